package r2;

/** The getter of a property read from a receiver (j_2). */
public interface i_2 {
}
