package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;
import app.ui2.StoryPageAdapter;

/**
 * Callback that forwards load results to a StoryActivity
 */
public final class StoryActivityCallback implements LoadCallback {
	/**
	 * type selects what onSuccesfull does. 0 forwards to storyDisplay.onError(), and any other
	 * value sends a reaction.
	 */
	private final int type;
	private final StoryActivity storyActivity;

	/***
	 * Constructor of the current class
	 * 
	 * @param context Context of the StoryActivity
	 * @param type  Type of the callback
	 */
	public StoryActivityCallback(StoryActivity context, int type) {
		this.type = type;
		this.storyActivity = context;
	}

	private void handleEvent(Object... params) {
	}

	private void handleResult(Object... params) { }

	@Override
	/***
	 * Event triggered when event is failed
	 */
	public void onFailed(Object... params) {
		// Failures are ignored for every type.
		int taskId = type;
	}

	@Override
	/***
	 * Event triggered when event succeeded
	 */
	public void onSuccesfull(Object... params) {
		
		StoryActivity context = storyActivity;
		switch (type) {
		case 0:
			context.storyDisplay.onError();
			break;
		default:
			try {
				// params[0] must be a String. A missing or wrong value is logged rather than
				// thrown.
				String voteUrl = (String) params[0];
				context.sendReaction(1, voteUrl, null, null);
				StoryPageAdapter pagerAdapter = context.pagerAdapter;
				pagerAdapter.updateVoteIcon(pagerAdapter.findCurrentHolder(), true);
			} catch (Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			break;
		}
	}
}
