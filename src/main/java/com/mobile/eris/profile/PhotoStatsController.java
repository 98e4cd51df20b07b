/*
 * Tracks the comment, like and dislike counts for one item and keeps its on-screen views in step.
 * bind wires six views to ProfileActionClickListener2 codes, then either reuses counts from the
 * shared static cache or asks for them with request 66; sendReaction posts request 63.
 * onPreExecute builds the URL for each request code, and onPostExecute applies the result to
 * stats, the views and the cache. All state lives in fields that each bind overwrites, so the
 * single shared instance serves one item at a time.
 */
package com.mobile.eris.profile;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.net2.ResultListener;
import app.storage.ImageLoader;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.CommentActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.RangeStats;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoStatsController implements ResultListener {
	/**
	 * Shared by every bind and keyed by cacheKey(). It stores the RangeStats objects themselves,
	 * so later increments on this.stats also change the cached entry.
	 */
	public static final HashMap statsCache = new HashMap();

	public Long profileId;
	public Long typeId;
	public String type;

	/**
	 * RangeStats serves as a counter holder: minimum is the comment count, maximum the like count
	 * and average the dislike count, as refreshCounts and the request 66 parsing show.
	 */
	public RangeStats stats;

	public ImageView photoView;
	public ImageView shareView;
	public ImageView reportView;
	public TextView commentCountView;
	public TextView likeCountView;
	public TextView dislikeCountView;

	/**
	 * Set by sendReaction with an "A" prefix and compared in onPostExecute to pick which counter
	 * to raise.
	 */
	public String actionType;

	public static final PhotoStatsController INSTANCE = new PhotoStatsController();
	/**
	 * Both names refer to the same object.
	 */
	public static final PhotoStatsController instance = INSTANCE;

	/**
	 * Reads profileId, typeId and type from the controller, so bind must have run first. The
	 * action type travels as an extra to CommentActivity, which is started from the top activity.
	 */
	public static void openCommentActivity(PhotoStatsController controller, String actionType) {
		final BaseActivity topActivity = ActivityTracker.getTopActivity();
		Intent intent = new Intent(topActivity, CommentActivity.class);
		intent.putExtra("actionType", actionType);
		intent.putExtra("profileId", controller.profileId);
		intent.putExtra("typeId", controller.typeId);
		intent.putExtra("type", controller.type);
		topActivity.startActivity(intent);
	}

	public static void sendReaction(PhotoStatsController controller, String actionType) {
		// Example: "L" is stored as "AL", which onPostExecute matches to the like counter, while
		// the unprefixed "L" goes along as the request's extra argument.
		controller.actionType = "A".concat(actionType);
		((MainActivity) TaskHandler.getInstance().context).getClass();
		((ImageLoader) MainActivity.appState.imageLoader).execute(controller, 63, true, actionType);
	}

	/**
	 * Must run before any click or request, since the listeners, URL building and cache key all
	 * read the fields set here.
	 */
	public final void bind(PhotoActivity photoActivity, View view, Long profileId, Long typeId) {
		this.profileId = profileId;
		this.typeId = typeId;
		// The type is fixed to "PI" here, which also makes the socket branch in onPostExecute
		// reachable.
		this.type = "PI";
		// A new RangeStats is in place until a cached or fetched set replaces it.
		this.stats = new RangeStats();
		view.setVisibility(View.VISIBLE);
		this.photoView = (ImageView) view.findViewById(R.id.photoImage);
		this.shareView = (ImageView) view.findViewById(R.id.shareImage);
		this.reportView = (ImageView) view.findViewById(R.id.reportImage);
		this.commentCountView = (TextView) view.findViewById(R.id.addCommentText);
		this.likeCountView = (TextView) view.findViewById(R.id.likeText);
		this.dislikeCountView = (TextView) view.findViewById(R.id.dislikeText);
		TextView textView = this.likeCountView;
		// Codes 0 to 5 tell ProfileActionClickListener2 which view was tapped: like, dislike,
		// photo, comment, share and report.
		ProfileActionClickListener2 profileActionClickListener2 = new ProfileActionClickListener2(this, 0);
		textView.setOnClickListener(profileActionClickListener2);
		TextView textView2 = this.dislikeCountView;
		ProfileActionClickListener2 profileActionClickListener22 = new ProfileActionClickListener2(this, 1);
		textView2.setOnClickListener(profileActionClickListener22);
		ImageView imageView = this.photoView;
		ProfileActionClickListener2 profileActionClickListener23 = new ProfileActionClickListener2(this, 2);
		imageView.setOnClickListener(profileActionClickListener23);
		TextView textView3 = this.commentCountView;
		ProfileActionClickListener2 profileActionClickListener24 = new ProfileActionClickListener2(this, 3);
		textView3.setOnClickListener(profileActionClickListener24);
		ImageView imageView2 = this.shareView;
		ProfileActionClickListener2 profileActionClickListener25 = new ProfileActionClickListener2(this, 4);
		imageView2.setOnClickListener(profileActionClickListener25);
		ImageView imageView3 = this.reportView;
		ProfileActionClickListener2 profileActionClickListener26 = new ProfileActionClickListener2(this, 5);
		imageView3.setOnClickListener(profileActionClickListener26);
		// A cache hit skips the network: the cached stats are adopted and ProfileLayoutRunnable is
		// posted after 100 ms on a Handler for the current thread's looper. A miss sends request
		// 66 instead.
		RangeStats rangeStats = (RangeStats) statsCache.get(cacheKey());
		if (rangeStats != null) {
			this.stats = rangeStats;
			new Handler().postDelayed(new ProfileLayoutRunnable(this, photoActivity, 0), 100);
			return;
		}
		((MainActivity) TaskHandler.getInstance().context).getClass();
		((ImageLoader) MainActivity.appState.imageLoader).execute(this, 66, false, new Object[0]);
	}

	/**
	 * Replaces any earlier entry for the same item with the current stats object.
	 */
	public final void cacheStatsNow() {
		statsCache.put(cacheKey(), this.stats);
	}

	/**
	 * Each counter is written as decimal text; a null counter shows as "null" through
	 * String.valueOf.
	 */
	public final void refreshCounts() {
		this.commentCountView.setText(String.valueOf(this.stats.getMinimum()));
		this.likeCountView.setText(String.valueOf(this.stats.getMaximum()));
		this.dislikeCountView.setText(String.valueOf(this.stats.getAverage()));
	}

	/**
	 * Example: profileId 12 and typeId 34 give "12-34-PI"; a null id appears as the text "null".
	 */
	public final String cacheKey() {
		return this.profileId + "-" + this.typeId + "-" + this.type;
	}

	@Override
	public final void onPostExecute(MainActivity mainActivity, int i, ItemPayload payload) throws JSONException {
		// Results whose payload is not enabled are ignored, leaving views and cache untouched.
		if (payload.isEnabled()) {
			if (i == 63) {
				// Each matching action raises one counter by one locally, shows it and refreshes
				// the cache, without rereading the server's counts.
				if ("MC".equals(this.actionType)) {
					RangeStats rangeStats = this.stats;
					rangeStats.setMinimum(rangeStats.getMinimum().intValue() + 1);
					this.commentCountView.setText(String.valueOf(this.stats.getMinimum()));
					cacheStatsNow();
				} else if ("AL".equals(this.actionType)) {
					RangeStats rangeStats2 = this.stats;
					rangeStats2.setMaximum(rangeStats2.getMaximum().intValue() + 1);
					this.likeCountView.setText(String.valueOf(this.stats.getMaximum()));
					cacheStatsNow();
				} else if ("AD".equals(this.actionType)) {
					RangeStats rangeStats3 = this.stats;
					rangeStats3.setAverage(rangeStats3.getAverage().intValue() + 1);
					this.dislikeCountView.setText(String.valueOf(this.stats.getAverage()));
					cacheStatsNow();
				}
				// After a like on a "PI" item whose first result item is "L", a non-premium user's
				// like is told to that profile over the socket (message 52).
				if ("PI".equals(this.type) && "L".equals(payload.getItems()[0])) {
					if (!AppSession.instance.currentUser.isPremium()) {
						((MainActivity) TaskHandler.getInstance().context).getWebSocket()
								.sendSimpleMessage(this.profileId, "", 52);
						return;
					}
				}
			} else if (i == 66 && !payload.getExtras().isNull("data")) {
				// Only keys that are present and non-null are set on the new RangeStats; missing
				// counts keep whatever RangeStats starts with.
				JSONObject dataItem = payload.getExtras().getJSONObject("data");
				RangeStats rangeStats4 = new RangeStats();
				if (!dataItem.isNull("commentCount")) {
					rangeStats4.setMinimum(dataItem.getInt("commentCount"));
				}
				if (!dataItem.isNull("likeCount")) {
					rangeStats4.setMaximum(dataItem.getInt("likeCount"));
				}
				if (!dataItem.isNull("dislikeCount")) {
					rangeStats4.setAverage(dataItem.getInt("dislikeCount"));
				}
				// The new object replaces stats before refreshCounts reads it. It is cached last,
				// so later binds for the same key skip the request.
				this.stats = rangeStats4;
				refreshCounts();
				cacheStatsNow();
			}
		}
	}

	@Override
	public final String onPreExecute(MainActivity mainActivity, int i, Object... objArr) {
		// Request 66 asks for the bound item's counts, request 63 adds the reaction value, and any
		// other code yields null. Example: profileId 12 and typeId 34 append
		// "?profileId=12&typeId=34&type=PI" to the URL resource.
		if (i == 66) {
			StringBuilder sb = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.url_get_photo_stats, new Object[0], sb, "?profileId=");
			sb.append(this.profileId);
			sb.append("&typeId=");
			sb.append(this.typeId);
			sb.append("&type=");
			sb.append(this.type);
			return sb.toString();
		} else if (i != 63) {
			return null;
		} else {
			StringBuilder sb2 = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.url_react_photo, new Object[0], sb2, "?profileId=");
			sb2.append(this.profileId);
			sb2.append("&typeId=");
			sb2.append(this.typeId);
			sb2.append("&type=");
			sb2.append(this.type);
			sb2.append("&value=");
			// Request 63 needs at least one extra argument; an empty objArr throws
			// ArrayIndexOutOfBoundsException here.
			sb2.append(objArr[0]);
			return sb2.toString();
		}
	}

}
