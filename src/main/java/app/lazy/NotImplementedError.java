/*
 * Error whose no-argument form uses a fixed not-implemented message.
 */
package app.lazy;

public final class NotImplementedError extends Error {
   public NotImplementedError() {
      super("An operation is not implemented: Not yet implemented");
   }

   public NotImplementedError(String message) {
      super(message);
   }
}
