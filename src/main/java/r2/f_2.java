package r2;

/** The getter of a reflected property. */
public interface f_2 {
}
