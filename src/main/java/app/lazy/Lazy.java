/*
 * Value holder exposing its value and whether it is initialized.
 */
package app.lazy;

public interface Lazy {
   Object getValue();

   boolean isInitialized();
}
