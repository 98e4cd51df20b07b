package r2;

/** The getter of a property read without a receiver (h_2). */
public interface g_2 {
}
