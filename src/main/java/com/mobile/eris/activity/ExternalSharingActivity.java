/*
 * Takes content that another app shares into this one and routes it. onCreate collects the shared
 * URIs. Image types go to ContactListActivity through shareToContacts, and a first URI starting
 * with "http" is enqueued as a download behind a progress dialog. Anything else goes to
 * shareToBroadcast, which hands the video to a running LiveVideoBroadcastActivity whose broadcast
 * has started, or else has prepareVideoForEdit transcode or copy it for the editor that
 * openMediaEdit opens. sharedUris is filled first in onCreate, and the later sharing steps read
 * it, the video paths using only its first element.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.mobile.eris.R;

import app.ui4.ActivityTracker;
import common.TransitionSettings;
import app.ui4.ProgressConfig;
import app.ui4.ProgressDialogHelper;
import media.edit.ClipList;
import media.edit.EditJob;
import app.media2.CameraRecorder;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.io.File;
import java.util.ArrayList;

public class ExternalSharingActivity extends BaseActivity {

	/**
	 * Raw list that onCreate replaces; shareToContacts passes it as a parcelable array list, so
	 * its elements are sent as Parcelables.
	 */
	public ArrayList sharedUris = new ArrayList<>();
	/**
	 * Reset to 0 in prepareVideoForEdit before each processing run.
	 */
	public float progress;

	@Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A null or empty result means nothing usable was shared, so the user gets a toast and
			// the activity closes without routing.
			sharedUris = TaskHandler.collectSharedUris(this, getIntent(), false);
			if (sharedUris == null || sharedUris.size() == 0) {
				showToast(AppUtils.getContextString(this, R.string.activity_unsupported));
				finish();
				return;
			}

			String sharingTitle;
			// Any image MIME type, one item or many, goes to the contacts picker, and this
			// activity closes at once.
			if (getIntent().getType().startsWith("image/")) {
				shareToContacts();
				finish();
				return;
			} else {
				// Only the first URI decides the route; its string form starting with "http" also
				// matches "https", and that counts as a remote video to download.
				String downloadUrl = sharedUris.get(0).toString();
				if (downloadUrl != null && downloadUrl.startsWith("http")) {
					sharingTitle = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);

					String downloadLabel = AppUtils.getString(R.string.label_video_downloading);

					ProgressConfig progressConfig = ProgressDialogHelper.createConfig(this);
					progressConfig.title = downloadLabel;
					progressConfig.showCancelButton = true;
					progressConfig.maxValue = 10;

					ProgressDialogHelper progressDialog = progressConfig.dialogHelper;
					progressDialog.show(true);

					// The id returned by the download queue is kept so that the cancel listener
					// below refers to this same download; the activity stays open behind the
					// dialog.
					long downloadId = TaskHandler.getInstance().enqueueDownload(this, downloadUrl, new PermissionResultCallback(this, progressDialog, 1), null, sharingTitle, downloadLabel);
					progressDialog.listener = new DownloadCancelListener(this, downloadId, 0);
				} else {
					shareToBroadcast();
				}
			}
		} catch (Throwable e) {
			// Any failure during routing is only reported, and the activity is left as it is.
			CrashReporter.instance.logError(e, true);
		}
    }

	public final void shareToContacts() {
		Intent shareIntent = new Intent(this, ContactListActivity.class);

		// One item is sent as ACTION_SEND with a single EXTRA_STREAM, and several as
		// ACTION_SEND_MULTIPLE with the whole list, matching Android's standard share intents.
		if (sharedUris.size() == 1) {
			shareIntent.putExtra(Intent.EXTRA_STREAM, (Parcelable) sharedUris.get(0));
			shareIntent.setAction(Intent.ACTION_SEND);
		} else {
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sharedUris);
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		}

		// Sent as the string "true", not a boolean extra.
		shareIntent.putExtra("sharing_realpaths", "true");
		shareIntent.setType(getIntent().getType());

		// The sharing shortcut id is forwarded only when the incoming intent carries one.
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("android.intent.extra.shortcut.ID") != null) {
			shareIntent.putExtra("android.intent.extra.shortcut.ID", getIntent().getExtras().getString("android.intent.extra.shortcut.ID"));
		}

		startActivity(shareIntent);
	}

	public final void shareToBroadcast() {
		try {
			// A broadcast screen that exists but has not started broadcasting falls through to the
			// edit path.
			LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) ActivityTracker.findActivity(LiveVideoBroadcastActivity.class);
			if (activity != null && activity.controller.broadcastStarted) {
				sendVideoToBroadcast(activity);
			} else {
				prepareVideoForEdit();
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	public final void sendVideoToBroadcast(LiveVideoBroadcastActivity activity) {
		// The URI's string form is used directly as a file path.
		File sourceFile = new File(sharedUris.get(0).toString());

		// Any file left at this fixed name is deleted first, so a previous share's file is not
		// reused.
		File targetFile = CameraRecorder.getThumbnailFile("umedia_recorded_video");

		if (targetFile.exists()) {
			targetFile.delete();
		}

		CameraRecorder.saveThumbnail(this, sourceFile, targetFile);

		// The broadcast screen gets both the new thumbnail path and the source path, and is then
		// brought to the front before this activity closes.
		activity.getSharingController().restartPreview(targetFile.getAbsolutePath(), sourceFile.getAbsolutePath());
		TaskHandler.getInstance().openActivity(activity, LiveVideoBroadcastActivity.class);

		finish();
	}

	public final void prepareVideoForEdit() {
		// The edit request is a ClipList holding exactly one EditJob, which later steps fill in.
		ClipList gob = new ClipList();
		EditJob sob = new EditJob();
		gob.items = new ArrayList<>();
		gob.items.add(sob);
		sob.mediaType = 7;

		File sourceFile = new File(sharedUris.get(0).toString());

		File targetFile = CameraRecorder.getThumbnailFile("umedia_recorded_video");

		if (targetFile.exists()) {
			targetFile.delete();
		}

		CameraRecorder.saveThumbnail(this, sourceFile, targetFile);

		sob.targetFile = targetFile;

		// The duration is capped at 60000 ms below, e.g. a 95000 ms clip gets durationMs 60000 and
		// a 30000 ms clip keeps 30000.
		int duration = (int) CameraRecorder.getDuration(sourceFile.getAbsolutePath());
		int maxSupportedDuration = 60000;

		File outputFile = CameraRecorder.getVideoFile("umedia_updated_video");

		if (outputFile.exists()) {
			outputFile.delete();
		}

		// The job points at the processed output file, not at the shared original.
		sob.sourceFile = outputFile;

		if (duration > 60000) {
			sob.durationMs = 60000;
		} else {
			sob.durationMs = duration;
		}

		EditJob job = (EditJob) gob.items.get(0);
		job.sourceFile = outputFile;

		// prepare progress dialog
		String title = AppUtils.getString(R.string.processing_video);

		ProgressConfig progressConfig = ProgressDialogHelper.createConfig(this);
		progressConfig.title = title;
		progressConfig.showCancelButton = true;
		progressConfig.maxValue = 10;

		progress = 0f;

		ProgressDialogHelper progressDialog = progressConfig.dialogHelper;

		app.ui3.TaskHandler videoHandler = new app.ui3.TaskHandler(this, new TaskHandler(this, 19, gob, progressDialog));

		// transcodeVideo reports whether conversion started, and the 60000 ms limit is passed
		// along with the measured duration.
		boolean converting = videoHandler.transcodeVideo(progressDialog, sourceFile, outputFile, duration < 0 ? job.durationMs.intValue() : duration, maxSupportedDuration, true);

		// transcoding was not started: copy the file on a background thread instead
		if (!converting) {
			progressDialog.show(false);
			progressDialog.progressView.reset();

			// The copy runs on its own thread with the same dialog and ClipList that the transcode
			// path would use.
			Thread thread = new Thread(new FileCopyTask(this, sourceFile, outputFile, progressDialog, gob, 0));

			thread.start();
		}
	}

	/**
	 * Opens the editor with the ClipList as the "mediaInfo" extra. The slide transition is set
	 * right after startActivity, and this activity is finished so that going back skips it.
	 */
	public static void openMediaEdit(ExternalSharingActivity activity, ClipList gob) {
		Intent editIntent = new Intent(activity, UMediaEditActivity.class);
		editIntent.putExtra("mediaInfo", gob);
		activity.startActivity(editIntent);

		TransitionSettings.getInstance().getClass();
		activity.overridePendingTransition(R.anim.slide_up_to_center, R.anim.hold_visible);
		activity.finish();
	}
}
