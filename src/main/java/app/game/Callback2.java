/*
 * One-method callback type; FallingTile keeps one in its onDone field.
 */
package app.game;

public abstract interface Callback2 {
   public abstract void onFinished();
}
