/*
 * Scales the owner's view uniformly on each animation frame, setting both axes to the animator's
 * current value; both kinds behave the same.
 */
package app.ui3;

import android.animation.ValueAnimator;

import app.deviceinfo.CrashReporter;

public final class ScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
	public final int kind;
	public final ViewAnimRunnable owner;

	public ScaleAnimatorListener(ViewAnimRunnable owner, int kind)
	{
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator)
	{
		switch (kind)
		{
			case 0:
			{
				try
				{
					// The animated value must be a Float, as from ValueAnimator.ofFloat; any other
					// type fails the cast and is reported.
					owner.view.setScaleX((Float) valueAnimator.getAnimatedValue());
					owner.view.setScaleY((Float) valueAnimator.getAnimatedValue());
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			default:
			{
				try
				{
					owner.view.setScaleX((Float) valueAnimator.getAnimatedValue());
					owner.view.setScaleY((Float) valueAnimator.getAnimatedValue());
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
			}
		}
	}
}
