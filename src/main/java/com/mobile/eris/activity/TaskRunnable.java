/*
 * Runs one small UI or setup job chosen by the kind code, against a target whose type depends on
 * that code. Each case casts target to the type it expects, so every kind must be paired with the
 * right target type. Several kinds chain: kinds 3, 11 and 15 post a new TaskRunnable that wraps
 * this one, for kinds 2, 10 and 14. The inner case then reaches the real object through
 * target.target. Most cases log their own exceptions instead of throwing.
 */
package com.mobile.eris.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.model.Order;

import net.midezo.yasea.SrsPublisher;

import app.billing.PaymentManager;
import app.billing.DiscountBanner;
import app.layout.Position;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DispatchTask;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;

public final class TaskRunnable implements Runnable {
	public final int kind;
	public final Object target;

    public TaskRunnable(Object target, int taskKind) {
        this.kind = taskKind;
        this.target = target;
    }

	@Override
	public final void run() {
		int taskKind = kind;
		Object taskTarget = target;
		switch (taskKind) {
			case 0: {
				ChatUiRunnable chatRunnable = (ChatUiRunnable) taskTarget;
				try {
					AppUtils.trackEvent(150);
					FrameLayout layout = (FrameLayout) chatRunnable.activity.findViewById(R.id.content_frame);
					// The chat layout is inflated into the content frame and the input controller
					// is initialized before the frame is made visible.
					chatRunnable.activity.getLayoutInflater().inflate(R.layout.view_chat, layout);
					chatRunnable.activity.inputController.initialize(chatRunnable.activity, chatRunnable.activity.findViewById(R.id.input_block), chatRunnable.activity.profileId);
					layout.setVisibility(View.VISIBLE);
					Order contact = chatRunnable.activity.contact;
					// For a contact flagged as the current user, the send view is hidden. Outside
					// groups, a voice-limit snackbar is also shown.
					if (contact != null && contact.isCurrentUser()) {
						chatRunnable.activity.findViewById(R.id.send_view).setVisibility(View.GONE);
						if (!chatRunnable.activity.isGroup()) {
							UiUtils.showSnackBar((TextView) chatRunnable.activity.findViewById(R.id.message_view), AppUtils.getString(R.string.msg_send_voice_limit), Position.TOP);
						}
					}
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
				return;
			}
			case 1: {
				try {
					AppUtils.trackEvent(151);
					ChatActivity chatActivity = ((ChatUiRunnable) taskTarget).activity;
					chatActivity.controller.setup(chatActivity, chatActivity.profileId, chatActivity.lastMessageId, chatActivity.lastUnreadCount, chatActivity.msgTabIndex);
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
				return;
			}
			case 2: {
				((FileCopyTask) ((TaskRunnable) taskTarget).target).progressHelper.showCompleted();
				return;
			}
			case 3: {
				FileCopyTask task = (FileCopyTask) taskTarget;
				ExternalSharingActivity activity = (ExternalSharingActivity) task.activity;
				try {
					// Case 2 gets this runnable as its target, which is how it finds the
					// FileCopyTask.
					activity.runOnUiThread(new TaskRunnable(this, 2));
					ExternalSharingActivity.openMediaEdit(activity, task.clipList);
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
				return;
			}
			case 4: {
				// The cast sits outside the try blocks, so a wrong target throws to the caller.
				LiveRestoreRunnable liveRestorer = (LiveRestoreRunnable) taskTarget;

				try {
					// If event tracking fails, all the pause handling below is skipped.
					AppUtils.trackEvent(152);
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
					return;
				}

				LiveVideoBroadcastActivity activity = liveRestorer.activity;
				try {
					// Only one path runs. In picture-in-picture, only pauseHandled is set.
					// Otherwise the pause handler receives the event. If there is no handler, a
					// publisher under a broadcast type other than 1 is marked paused.
					if (activity.enteredPipOnLeave || activity.isInPictureInPictureMode()) {
						activity.pauseHandled = true;
					} else if (activity.pauseHandler != null) {
						activity.pauseHandler.onActivityPaused(activity.broadcastType, activity.inPip);
					} else if (activity.broadcastType != 1 && activity.boundService != null) {
						SrsPublisher publisher = activity.boundService.serviceHelper.publisher;
						if (publisher != null) {
							publisher.setActivityPaused(true);
						}
					}

					// This is cleared on every path, so the leave-to-picture-in-picture flag
					// covers a single pause.
					activity.enteredPipOnLeave = false;
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
				return;
			}
			case 5: {
				LoginActivity activity = (LoginActivity) taskTarget;

				try {
					AppUtils.trackEvent(154);
					// An earlier dialog is dismissed before it is replaced, so the old one is not
					// left showing.
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}

					activity.progressDialog = new ProgressDialog(activity, 2132017166);
					activity.progressDialog.setIndeterminate(true);
					activity.progressDialog.setMessage(AppUtils.getString(R.string.msg_logging_in));
					// The dialog is built even while the activity is finishing, but it is only
					// shown when the activity is not finishing.
					if (!activity.isFinishing()) {
						activity.progressDialog.show();
					}
				} catch (Exception e) {
					CrashReporter.instance.logError(e, false);
				}
				return;
			}
			case 6: {
				MainActivity activity = (MainActivity) taskTarget;
				try {
					// POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU),
					// so older versions skip the request.
					if (!activity.isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						activity.requestPermission(new String[]{"android.permission.POST_NOTIFICATIONS"}, new EmptyWebViewListener());
					}
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}

				return;
			}
			case 7: {
				ActivityUiTask task = (ActivityUiTask) taskTarget;
				MediaCallActivity mediaCallActivity = (MediaCallActivity) task.target;
				ImageView imageView = (ImageView) task.payload;
				int defaultState = MediaCallActivity.DEFAULT_STATE;

				// This case has no try block, so a failure here reaches whoever runs this task.
				mediaCallActivity.toggleSpeaker(imageView);

				return;
			}
			case 8: {
				DispatchTask task = (DispatchTask) taskTarget;

				try {
					// owner holds the start time in milliseconds. Example: a start 3,725,000 ms
					// ago gives elapsed 3725, seconds 5, totalMinutes 62, minutes 2 and hours 1.
					long elapsed = (DateUtils.currentTimeMillis() - (Long) task.owner) / 1000;

					long seconds = elapsed >= 60 ? elapsed % 60 : elapsed;

					long totalMinutes = elapsed / 60;
					long minutes = totalMinutes >= 60 ? totalMinutes % 60 : totalMinutes;

					long hours = totalMinutes / 60;
					// Hours wrap at 24, so 25 hours shows as 1. When hours is 0 it is left out and
					// only minutes:seconds is shown.
					if (hours >= 24) {
						hours %= 24;
					}

					StringBuilder builder = new StringBuilder();
					if (hours > 0) {
						builder.append(MediaCallActivity.formatDuration((MediaCallActivity) task.data, hours) + ":");
					}

					builder.append(MediaCallActivity.formatDuration((MediaCallActivity) task.data, minutes) + ":").append(MediaCallActivity.formatDuration((MediaCallActivity) task.data, seconds));
					((TextView) task.extra).setText(builder.toString());
				} catch (Exception e) {
					CrashReporter.instance.logError(e, false);
				}

				return;
			}
			case 9: {
				((MediaCallActivity) taskTarget).hangupHandler.dismiss();
				return;
			}
			case 10: {
				try {
					AppUtils.trackEvent(158);
					// The target is the wrapper posted by case 11, and the wrapper's target is the
					// activity.
					PhotoStackActivity activity = (PhotoStackActivity) ((TaskRunnable) taskTarget).target;
					int photoCount = PhotoStackActivity.loadCount;
					activity.applyChoice(null, false, false);
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}

				return;
			}
			case 11: {
				((PhotoStackActivity) taskTarget).runOnUiThread(new TaskRunnable(this, 10));
				return;
			}
			case 12: {
				try {
					AppUtils.trackEvent(159);
					TopUpCoinsActivity activity = (TopUpCoinsActivity) taskTarget;
					// The coin product ids are queried with type "C", and the activity is passed
					// along.
					PaymentManager.queryProducts(DiscountBanner.coinProductIds(), "C", activity);
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}

				return;
			}
			case 13: {
				UMediaPickerActivity activity = (UMediaPickerActivity) taskTarget;

				try {
					activity.videoRecorder.startRecording(activity.settings, activity.selectionEnabled);
					// The timer starts only if startRecording returns without throwing.
					activity.startTimer();
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}

				return;
			}
			case 14: {
				((FileCopyTask) ((TaskRunnable) taskTarget).target).progressHelper.showCompleted();
				return;
			}
			case 15: {
				FileCopyTask mediaTask = (FileCopyTask) taskTarget;
				UMediaPickerActivity mediaActivity = (UMediaPickerActivity) mediaTask.activity;
				try {
					// Case 14 gets this runnable as its target so it can reach the FileCopyTask's
					// progress helper.
					mediaActivity.runOnUiThread(new TaskRunnable(this, 14));
					mediaActivity.mediaListener.launchMediaEdit(mediaTask.clipList);
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}

				return;
			}
			// Every kind above 15, and any negative kind, ends up here and needs a
			// WallpaperActivity target.
			default: {
				try {
					AppUtils.trackEvent(160);
					WallpaperActivity wallpaperActivity = (WallpaperActivity) taskTarget;
					wallpaperActivity.openOptionsMenu();
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}

				return;
			}
		}
    }
}
