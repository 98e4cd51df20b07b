/*
 * Animation listener whose end action depends on which constructor ran. One path empties and hides
 * a RelativeLayout; the other reports a LinearLayout to a callback.
 */
package app.gifts;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.callback.CallbackRouter;

public final class AnimationEndHandler implements Animation.AnimationListener {
	
	public final Object payloadA;
	public final Object payloadB;
	/**
	 * Fixed at 0 or 1 by the constructor.
	 */
	public final int animationType;
	
	public AnimationEndHandler(CallbackRouter callback, LinearLayout layout) {
		animationType = 1;
		payloadA = callback;
		payloadB = layout;
	}
	
	/**
	 * The field order is reversed here: the layout goes into payloadA, which the type 0 branch
	 * reads.
	 */
	public AnimationEndHandler(ActionDispatcher dispatcher, RelativeLayout layout) {
		animationType = 0;
		payloadB = dispatcher;
		payloadA = layout;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		switch(animationType) {
		case 0:
			final RelativeLayout searchResultView = (RelativeLayout) payloadA;
			searchResultView.removeAllViews();
			// GONE, so the emptied layout also stops taking space.
			searchResultView.setVisibility(View.GONE);
			searchResultView.clearAnimation();
			searchResultView.setTag(null);
			break;
		default:
			CallbackRouter pagerDelegate = (CallbackRouter) payloadA;
			if(pagerDelegate != null) {
				// Skipped when the callback passed in was null.
				pagerDelegate.onSuccesfull((LinearLayout) payloadB);
			}
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {}

}
