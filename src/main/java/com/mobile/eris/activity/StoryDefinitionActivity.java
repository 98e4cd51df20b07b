/*
 * Final step before posting a story: turns the edited media passed as an EditJob extra into a
 * story configuration, previews it, lets the user pick a duration and publishes it. onCreate
 * builds storyConfig from an existing post or from defaults, copies the media files into it and
 * calls setupViews, which wires the action buttons and preview player. The duration dialog and
 * selectDuration update storyConfig.index and its derived progress. publishStory hands storyConfig
 * and mediaType to a background upload and closes the editing screens; a non-null
 * storyConfig.startTime switches the screen into update mode.
 */
package com.mobile.eris.activity;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mobile.eris.R;
import com.mobile.eris.model.ItemRecord;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SceneController;
import app.deviceinfo.SyncManager;
import app.storage.ImageLoader;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import common.TransitionSettings;
import media.edit.EditJob;
import media.edit.MarkupApplyTask;
import app.audiomix.PlayerController;
import app.audiomix.StoryPlayer;
import app.ui2.DownloadTask;
import app.ui2.TaskCallback;
import app.ui2.PostSettingsDialog;
import app.ui3.IndexUtils;
import app.ui3.ActionRunnable3;

public class StoryDefinitionActivity extends BaseActivity {

	public static final int DEFAULT_INDEX = 0;
	/**
	 * Media being posted, read from the "mediaType" extra; its type decides whether the story is
	 * handled as video or image.
	 */
	public EditJob mediaType;
	/**
	 * Preview player, whose players are released in finish().
	 */
	public PlayerController storyController;
	public ImageView closeButton;
	public ImageView upgradeButton;
	public Button nextButton;
	/**
	 * Settings sent by publishStory; index holds the chosen duration and progress is always
	 * derived from it.
	 */
	public DownloadTask storyConfig;
	/**
	 * Built once by showDurationDialog and reused on later calls.
	 */
	public AlertDialog durationDialog;
	public PostSettingsDialog storyEditor;

	/**
	 * Stores the duration, recomputes progress from it, resets every option to normal color and
	 * weight, bolds the chosen one and closes the dialog found through the anchor's tag, which
	 * showDurationDialog sets on the container passed here.
	 */
	public static void selectDuration(StoryDefinitionActivity tempContext, ArrayList<TextView> options, TextView value, View anchor, int duration) {
		try {
			tempContext.storyConfig.index = duration;
			tempContext.storyConfig.progress = ImageLoader.getInstance().getProgress(duration);
			for (TextView option : options) {
				option.setTextColor(tempContext.getResources().getColor(R.color.topSelectFace));
				option.setTypeface(null, Typeface.NORMAL);
			}
			tempContext.highlightSelected(value);
			AlertDialog dialog = (AlertDialog) anchor.getTag();
			dialog.dismiss();
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	@Override
	public final void finish() {
		// Players are released before closing; the finally block makes super.finish() run even if
		// releasing throws.
		try {
			if (storyController != null) {
				storyController.player.releasePlayers();
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		} finally {
			super.finish();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_story_definition);
			// Change status bar color
			changeStatusBarColor(R.color.fourth_color);
			changeNavigationBarColor(R.color.fourth_color);
			// Both extras are needed: a missing bundle or mediaType throws, is only logged and
			// leaves the screen unset.
			ItemRecord content = (ItemRecord) getIntent().getExtras().getSerializable("storyPost");
			mediaType = (EditJob) getIntent().getExtras().getSerializable("mediaType");
			if (content != null) {
				storyConfig = ImageLoader.getInstance().fromStoryPost(content);
			} else {
				// New-story defaults: 48-hour duration with matching progress, items 0 to 2, and
				// an endTime from DateUtils.generateId().
				storyConfig = new DownloadTask();
				storyConfig.index = 48;
				storyConfig.progress = ImageLoader.getInstance().getProgress(storyConfig.index);
				if (storyConfig.items == null) {
					storyConfig.items = new ArrayList<>();
				}
				storyConfig.items.clear();
				storyConfig.items.add(0);
				storyConfig.items.add(1);
				storyConfig.items.add(2);
				storyConfig.cancelled = true;
				storyConfig.loaded = true;
				storyConfig.state = 1;
				storyConfig.endTime = DateUtils.generateId();
			}
			// The "config" extra holds page markup that setupViews renders when it is not empty.
			storyConfig.url = getIntent().getExtras().getString("config", null);
			// postType 1 is later passed to PostPageTask as the video flag. Both branches
			// prefer resultFile, falling back to targetFile here and to sourceFile in the else
			// branch.
			if (IndexUtils.matches(7, mediaType.mediaType) || IndexUtils.matches(3, mediaType.mediaType)) {
				storyConfig.postType = 1;
				storyConfig.total = mediaType.durationMs;
				storyConfig.tempFile = (mediaType.resultFile != null) ? (mediaType.resultFile) : (mediaType.targetFile);
				// Only this branch also records the source file alongside the temp file.
				storyConfig.file = mediaType.sourceFile;
			} else {
				storyConfig.postType = 0;
				storyConfig.tempFile = (mediaType.resultFile != null) ? (mediaType.resultFile) : (mediaType.sourceFile);
			}
			setupViews(content);
			TextView nextButton = (TextView) findViewById(R.id.second_button_text);
			// startTime is non-null only for an existing post; it switches to update mode: this
			// label, a hidden close button and, on publish, closing StoryActivity.
			if (storyConfig.startTime != null)
				nextButton.setText(AppUtils.getString(R.string.story_update));
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	@Override
	/***
	 * Callback triggered when user clicks the home button
	 */
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == android.R.id.home)
				finish();
			return super.onOptionsItemSelected(item);
		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}
		// Reached only when handling throws, marking the item as handled.
		return true;
	}

	public final void setupViews(ItemRecord content) {
		// Ids 0 to 4 passed to StoryActionClickListener2 tell it which control was tapped.
		storyEditor = new PostSettingsDialog(this, content, storyConfig, false, null);
		findViewById(R.id.first_button_layout).setOnClickListener(new StoryActionClickListener2(this, 0));
		findViewById(R.id.second_button_layout).setOnClickListener(new StoryActionClickListener2(this, 1));
		storyController = new PlayerController(this);
		storyController.setup(StoryPlayer.buildItems(mediaType));
		View coverBg = findViewById(R.id.coverBg);
		View container = findViewById(R.id.storyContainer);
		Point size = AppUtils.getDisplaySize(this);
		// Posted to the container's queue so it runs after the current setup pass rather than
		// during it.
		container.post(new ActionRunnable3(coverBg, size, container, 17));
		closeButton = (ImageView) findViewById(R.id.btnClose);
		upgradeButton = (ImageView) findViewById(R.id.btnUpgrade);
		nextButton = (Button) findViewById(R.id.next_button);
		if (storyConfig.startTime == null)
			closeButton.setOnClickListener(new StoryActionClickListener2(this, 2));
		else {
			closeButton.setVisibility(View.GONE);
		}
		// Restricted users get no upgrade button.
		if (!AppSession.instance.currentUser.isRestricted())
			upgradeButton.setOnClickListener(new StoryActionClickListener2(this, 3));
		else
			upgradeButton.setVisibility(View.GONE);
		nextButton.setOnClickListener(new StoryActionClickListener2(this, 4));
		ImageLoader.getInstance();
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.story_page_layout);
		DownloadTask styleParams = storyConfig;
		String config = styleParams.url;
		boolean isVideo = (styleParams.postType == 1);
		// Cleared first so calling setupViews again does not stack old markup views.
		viewGroup.removeAllViews();
		if (!AppUtils.isNullOrEmpty(config)) {
			SceneController pageHelper = new SceneController(this, viewGroup, false);
			TaskCallback pageCallback = new TaskCallback(pageHelper, viewGroup, null);
			// Markup is applied later on the page container, using the video flag taken from
			// postType.
			MarkupApplyTask pageTask = new MarkupApplyTask(pageHelper, config, isVideo, pageCallback);
			((ViewGroup) pageHelper.container).post(pageTask);
		}
	}

	/***
	 * Publishes the story and closes the editing screens
	 */
	public final void publishStory() {
		try {
			// Each publish gets its own single-thread executor, so upload work runs off the UI
			// thread.
			SyncManager asyncUploader = new SyncManager();
			ExecutorService publisher = Executors.newSingleThreadExecutor();
			asyncUploader.executor = publisher;
			asyncUploader.startStoryUpload(storyConfig, mediaType);
			// Closes the media editor and, when updating, the story viewer, so the user returns
			// past the whole editing flow.
			UMediaEditActivity editContext = (UMediaEditActivity) ActivityTracker.findActivity(UMediaEditActivity.class);
			if (editContext != null)
				editContext.finish();
			if (storyConfig.startTime != null) {
				BaseActivity storyActivity = ActivityTracker.findActivity(StoryActivity.class);
				if (storyActivity != null) {
					storyActivity.finish();
				}
			}
			MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
			// A separate try keeps a navigation drawer error from stopping this screen from
			// finishing.
			try {
				NavigationView navigationView = (NavigationView) mainActivity.findViewById(R.id.nav_view);
				if (navigationView != null) {
					navigationView.setNavigationItemSelectedListener(mainActivity);
					DrawerLayout drawerLayout = (DrawerLayout) mainActivity.findViewById(R.id.drawer_layout);
					if (drawerLayout.isOpen()) {
						drawerLayout.close();
					}
				}
			} catch (Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			finish();
			TransitionSettings.getInstance();
			// Called right after finish() so the story animations replace the default exit
			// transition.
			overridePendingTransition(R.anim.story_enter, R.anim.story_exit);
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Shows the story duration dialog above the anchor view
	 */
	public final void showDurationDialog(View anchor) {
		try {
			// A cached dialog is shown again as it is, keeping its earlier position and highlight.
			if (durationDialog != null) {
				durationDialog.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DurationDialog);
				View container = getViewFromLayout(R.layout.duration_layout_new, null);
				TextView tOption1 = (TextView) container.findViewById(R.id.text_option_1);
				TextView tOption2 = (TextView) container.findViewById(R.id.text_option_2);
				TextView tOption3 = (TextView) container.findViewById(R.id.text_option_3);
				TextView tOption4 = (TextView) container.findViewById(R.id.text_option_4);
				ViewGroup durationOption1 = (ViewGroup) container.findViewById(R.id.duration_option_1);
				ViewGroup durationOption2 = (ViewGroup) container.findViewById(R.id.duration_option_2);
				ViewGroup durationOption3 = (ViewGroup) container.findViewById(R.id.duration_option_3);
				ViewGroup durationOption4 = (ViewGroup) container.findViewById(R.id.duration_option_4);
				TextView total = (TextView) container.findViewById(R.id.total_balance_tv);
				TextView available = (TextView) container.findViewById(R.id.available_balance_tv);
				TextView bonus = (TextView) container.findViewById(R.id.bonus_balance_tv);
				TextView premium = (TextView) container.findViewById(R.id.premium_balance_tv);
				ArrayList<TextView> options = new ArrayList<>();
				options.add(tOption1);
				options.add(tOption2);
				options.add(tOption3);
				options.add(tOption4);
				tOption1.setText(AppUtils.getString(R.string.story_hours, "6"));
				tOption2.setText(AppUtils.getString(R.string.story_hours, "12"));
				tOption3.setText(AppUtils.getString(R.string.story_hours, "24"));
				tOption4.setText(AppUtils.getString(R.string.story_hours, "48"));
				// Only 6, 12, 24 and 48 get a highlight; any other index leaves all four options
				// normal.
				int index = storyConfig.index;
				if (index == 6) {
					highlightSelected(tOption1);
				} else if (index == 12) {
					highlightSelected(tOption2);
				} else if (index == 24) {
					highlightSelected(tOption3);
				} else if (index == 48) {
					highlightSelected(tOption4);
				}
				AppSession session = AppSession.instance;
				total.setText(String.valueOf(session.userProfile.getCoinStats().getTotalCoins()));
				available.setText(String.valueOf(session.userProfile.getCoinStats().getAvailableCoins()));
				bonus.setText(String.valueOf(session.userProfile.getCoinStats().getBonusCoins()));
				premium.setText(String.valueOf(session.userProfile.getCoinStats().getPremiumCoins()));
				durationOption1.setOnClickListener(new TimeRangeClickListener(this, options, tOption1, container, 2));
				durationOption2.setOnClickListener(new TimeRangeClickListener(this, options, tOption2, container, 3));
				durationOption3.setOnClickListener(new TimeRangeClickListener(this, options, tOption3, container, 0));
				durationOption4.setOnClickListener(new TimeRangeClickListener(this, options, tOption4, container, 1));
				builder.setView(container);
				// When the activity is finishing no dialog is kept, so durationDialog stays null
				// and the next call builds it again.
				if (!isFinishing()) {
					durationDialog = builder.create();
					// The tag lets selectDuration reach and dismiss this dialog from the
					// container.
					container.setTag(durationDialog);
					// Measured without limits so its size is known before the window is placed.
					container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					durationDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					int[] locationOnScreen = new int[2];
					anchor.getLocationOnScreen(locationOnScreen);
					Window window = durationDialog.getWindow();
					WindowManager.LayoutParams params = window.getAttributes();
					window.setBackgroundDrawable(getDrawable(R.drawable.upload_edit_frame_bg));
					params.gravity = Gravity.TOP | Gravity.LEFT;
					// Centers the dialog over the anchor and lifts it above: with anchor x 300,
					// width 100 and dialog width 400, x = 300 - (400 - 100) / 2 = 150; with anchor
					// y 1500, height 100, dialog height 600 and 40 dp = 120 px, y = 1500 - 600 -
					// 100 - 120 = 680.
					params.x = locationOnScreen[0] - (container.getMeasuredWidth() - anchor.getMeasuredWidth()) / 2;
					params.y = locationOnScreen[1] - container.getMeasuredHeight() - anchor.getMeasuredHeight() - AppUtils.dpToPx(this, 40);
					window.setAttributes(params);
					// Not touch-modal, so touches outside the dialog reach the screen behind,
					// while outside touches are still reported to the dialog.
					window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
					window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					if (!isFinishing())
						durationDialog.show();
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/***
	 * Highlights the duration on selection
	 */
	public final void highlightSelected(TextView text) {
		// selectDuration resets the other options before this is applied.
		text.setTextColor(getResources().getColor(R.color.selectedTop));
		text.setTypeface(null, Typeface.BOLD);
	}
}
