/*
 * Runs a deferred action when an animator finishes, unless it was cancelled, then unregisters
 * itself from the owning ViewAnimatorBuilder's listeners. The cancelled flag works because Android
 * calls onAnimationCancel before onAnimationEnd.
 */
package com.mobile.eris.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.capture.ViewTask;
import app.deviceinfo.CrashReporter;

public final class AnimationEndListener extends AnimatorListenerAdapter {

	public AnimationEndListener(final ViewAnimatorBuilder owner, final ViewTask action) {
		this.owner = owner;
		endAction = action;
	}

	@Override
	public final void onAnimationCancel(final Animator animator) {
		cancelled = true;
	}

	@Override
	public final void onAnimationEnd(final Animator animator) {
		try {
			if (!cancelled) {
				endAction.run();
			}
			// Removal happens whether or not the action ran; an exception from the action skips it
			// and is only logged.
			owner.listeners.remove(this);
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/* Fields */

	public final ViewAnimatorBuilder owner;
	public final ViewTask endAction;
	public boolean cancelled;
}
