/*
 * Callback interface with a single no-argument method, onAnimationEnd.
 */
package app.ui3;

public interface AnimationEndCallback2
{
	void onAnimationEnd();
}
