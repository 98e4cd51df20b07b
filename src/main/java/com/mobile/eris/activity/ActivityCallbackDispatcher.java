/*
 * Routes calls from many callback interfaces to the one object held in `target`. Methods that
 * switch on `kind` cast `target` to a different type per branch, so whoever builds an instance
 * must pair the target with the matching kind, or the cast throws. Methods that do not switch on
 * `kind` assume one fixed target type. Most work runs inside try blocks that pass any exception to
 * CrashReporter instead of throwing it on. The branches that run outside a try (the onId default,
 * onCancel, onToggled, onReset) let failures reach the caller.
 */
package com.mobile.eris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.projection.MediaProjectionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.IdCallback;
import app.ui4.AppSession;
import app.ui4.CallbackListener;
import common.TransitionSettings;
import app.dialog.ClickHandler;
import app.dispatch.UiActionTask;
import listener.ErrorListener;
import app.streaming.mux.TaskHandler;
import app.media2.CallViewManager;
import app.media2.CameraRecorder;
import app.camera.CameraPreviewController;
import app.media2.FileCallback;
import media.edit.ClipList;
import media.edit.EditSettings;
import app.storage.ImageLoader;
import app.draw.toolbar.ToggleListener;
import app.ui.CallsScreen;
import app.ui.GiftsCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.IntegrityChecker;
import app.deviceinfo.UiUtils;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.R;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.UserProfile2;
import com.mobile.eris.social.SignUpCallback;

import java.io.File;

/**
 * Implements nine callback interfaces at once, so one instance can be registered wherever any of
 * them is expected; the fields decide what each call does.
 */
public final class ActivityCallbackDispatcher implements ActivityCallbacks, IdCallback, SignUpCallback, BitmapCallback, FileCallback, GiftsCallback, CallbackListener, ToggleListener, ErrorListener {
    /**
     * Chooses the branch in onId, onAction and onReset. onError and onRefresh switch on it but
     * have no cases, and all other methods ignore it.
     */
    public final int kind;
    /**
     * Never null-checked; each method casts it to the type it expects, and that type must match
     * `kind`.
     */
    public final Object target;

    public ActivityCallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onId(Long id) {
        // Kind 3 delivers the id to a pending map message. Any other kind opens the user update
        // screen for that id.
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 3:
                // Kind 3 expects a SnapshotUploadCallback and works through its owner, using the
                // owner's callback to send and its context for the coordinates and finishing.
                LocationMapConfirmListener locationMapConfirmListener = ((SnapshotUploadCallback) obj).owner;
                try {
                    // With no callback set, nothing is sent and the screen stays open.
                    if (locationMapConfirmListener.callback != null) {
                        // The queue is cleared before adding, so exactly one id goes out with
                        // the map message.
                        locationMapConfirmListener.callback.sendQueue.selectedIds.clear();
                        locationMapConfirmListener.callback.sendQueue.selectedIds.add(id);
                        // The text carries the coordinates in "type=map<lat,lon>" form, e.g.
                        // latitude 41.0 and longitude 29.0 give "type=map<41.0,29.0>".
                        // ChatGestureListener.onSingleTapUp parses this same shape when it finds
                        // "type=map" in a drawable's url.
                        locationMapConfirmListener.callback.buildImageMessage("type=map<" + locationMapConfirmListener.context.latitude + "," + locationMapConfirmListener.context.longitude + ">", null, false, false);
                        // Finishes only after the message has been built, so a failure in
                        // buildImageMessage is logged and leaves the screen open.
                        locationMapConfirmListener.context.finish();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                ((PhotoValidatorActivity) obj).openUpdateUser(id);
                return;
        }
    }

    @Override
    public void onError(Exception exc) {
        // No case is defined for any kind, so every reported exception is dropped here.
        switch (this.kind) {
        }
    }

    /**
     * Requires a LoginActivity target. The integrity check runs first, and all seven values travel
     * inside the SocialSignupSubmitter given to it as the completion callback. Any throwable is only
     * logged.
     */
    public void loginWithCredentials(String email, String name, String password, String birthDate, String gender, String about, String photos) {
        try {
            // The site is read from the current session profile; if the session or profile is
            // null, the resulting exception is caught and only logged.
            IntegrityChecker.INSTANCE.requestIntegrityCheck((LoginActivity) this.target, AppSession.instance.userProfile.getSite(), email, false, new SocialSignupSubmitter(this, email, name, password, birthDate, gender, about, photos));
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // This method always casts the target to UiActionTask, whatever `kind` holds. The bitmap
        // itself is not used here; only the observer and its container are made visible.
        UiActionTask cacheListener = (UiActionTask) this.target;
        // Both args are cast on every call; if either has another type, the cast throws and the
        // failure is logged, leaving the views as they were.
        try {
            ((ImageViewObserver) cacheListener.arg1).setVisibility(View.VISIBLE);
            ((ViewGroup) cacheListener.arg2).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onFileReady(String path) {
        try {
            MediaPlayerActivity.setupVideo((MediaPlayerActivity) this.target, path);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Re-encodes the clip list into a fixed output file named "umedia_updated_video", using the
     * picker activity's transcodeVideo.
     */
    public void processVideoUpdate(ClipList clipList, File file) {
        UMediaPickerActivity uMediaPickerActivity = (UMediaPickerActivity) this.target;
        try {
            CameraPreviewController cameraRecorder = uMediaPickerActivity.videoRecorder;
            // getClass() serves only as a null check: a missing videoRecorder throws into the
            // catch before any file is touched.
            cameraRecorder.getClass();
            File outputFile = CameraRecorder.getVideoFile("umedia_updated_video");
            // Any earlier output at that path is deleted before transcodeVideo is handed the same
            // File.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            uMediaPickerActivity.transcodeVideo(clipList, -1, file, outputFile, false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Stops the picker's timer before leaving the screen.
     */
    public void launchMediaEdit(ClipList clipList) {
        UMediaPickerActivity uMediaPickerActivity = (UMediaPickerActivity) this.target;
        try {
            uMediaPickerActivity.stopTimer();
            EditSettings editSettings = uMediaPickerActivity.settings;
            // Only loop mode opens the editor with the clip list. Otherwise the options service is just
            // null-checked through getClass(). The picker finishes in both cases.
            if (editSettings.loop) {
                Intent intent = new Intent(uMediaPickerActivity, (Class<?>) UMediaEditActivity.class);
                intent.putExtra("mediaInfo", clipList);
                uMediaPickerActivity.startActivity(intent);
                // getClass() is only a null check on the settings singleton; the enter and exit
                // animations are applied either way.
                TransitionSettings.getInstance().getClass();
                uMediaPickerActivity.overridePendingTransition(R.anim.nav_next_enter, R.anim.nav_next_exit);
            } else {
                editSettings.options.service.getClass();
            }
            uMediaPickerActivity.finish();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onConfirm() {
        try {
            ((StoryDefinitionActivity) this.target).showMsg(AppUtils.getString(R.string.memory_deleted_cache));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onCancel() {
        ((StoryDefinitionActivity) this.target).finish();
    }

    @Override
    public void onToggled(View view, boolean keyboardVisible) {
        ((UMediaEditClickListener) this.target).activity.showPopup(view, keyboardVisible);
    }

    @Override
    public void onGiftsReady(final UserProfile2[] userProfileArr) {
        StickerActivity stickerActivity = (StickerActivity) this.target;
        if (userProfileArr != null) {
            try {
                LinearLayout linearLayout = (LinearLayout) stickerActivity.findViewById(R.id.sticker_group_container);
                for (final UserProfile2 profile : userProfileArr) {
                    LinearLayout row = new LinearLayout(stickerActivity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, AppUtils.dpToPx(stickerActivity, 5), 0, 0);
                    row.setLayoutParams(layoutParams);
                    // Image, name and action sit side by side.
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    int size = AppUtils.dpToPx(stickerActivity, 50);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(size, size);
                    layoutParams2.gravity = Gravity.CENTER_VERTICAL;
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams3.setMargins(AppUtils.dpToPx(stickerActivity, 10), 0, 0, 0);
                    layoutParams3.gravity = Gravity.CENTER_VERTICAL;
                    RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(stickerActivity, 40));
                    layoutParams4.setMargins(AppUtils.dpToPx(stickerActivity, 10), 0, 0, 0);
                    // The buy button or check mark sits at the row's right edge.
                    layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ImageView imageView = new ImageView(stickerActivity);
                    imageView.setLayoutParams(layoutParams2);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The image url is the session token, then "/img", then the profile's phone
                    // field.
                    String imageUrl = UiUtils.getSessionToken() + "/img" + profile.getPhone();
                    stickerActivity.mainActivity.getClass();
                    // appState supplies two loaders: activityRef displays the image, and callback
                    // reads stored values below.
                    VersusRoundController appState = MainActivity.appState;
                    ((ImageLoader) appState.activityRef).displayImage(imageUrl, imageView, "");
                    TextView textView = new TextView(stickerActivity);
                    textView.setLayoutParams(layoutParams3);
                    textView.setText(profile.getEmail());
                    textView.setTextSize(AppUtils.pxToSp(stickerActivity, stickerActivity.getResources().getDimensionPixelSize(R.dimen.comment_text_size)));
                    textView.setTypeface(null, Typeface.BOLD);
                    RelativeLayout relativeLayout = new RelativeLayout(stickerActivity);
                    LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams5.gravity = Gravity.CENTER;
                    relativeLayout.setLayoutParams(layoutParams5);
                    stickerActivity.mainActivity.getClass();
                    String groupCode = ((ImageLoader) appState.callback).readValue("STICKER_GROUP_CODES");
                    boolean owned = false;
                    // The stored codes form a comma-terminated list, and a match needs the name
                    // plus a trailing comma. For example, with "A1,B2," stored, the name "B2"
                    // counts as owned and "B3" does not.
                    if (groupCode != null && groupCode.contains(profile.getName() + ",")) {
                        owned = true;
                    }
                    // The check image is built in both cases. Owned rows show it at once; unowned
                    // rows hand it, with the container, to the buy button's ClickHandler.
                    ImageView checkImage = new ImageView(stickerActivity);
                    checkImage.setLayoutParams(layoutParams4);
                    checkImage.setImageResource(R.drawable.check_ok);
                    if (!owned) {
                        Button button = new Button(stickerActivity);
                        button.setLayoutParams(layoutParams4);
                        ViewHelper.addViewQuietly(relativeLayout, button);
                        button.setText(AppUtils.getString(R.string.sticker_buy_title));
                        button.setBackground(stickerActivity.getDrawable(R.drawable.button_mobile_select));
                        button.setTextColor(stickerActivity.getResources().getColor(R.color.color_white));
                        button.setOnClickListener(new ClickHandler(profile, relativeLayout, checkImage));
                    } else {
                        ViewHelper.addViewQuietly(relativeLayout, checkImage);
                    }
                    ViewHelper.addViewQuietly(row, imageView);
                    ViewHelper.addViewQuietly(row, textView);
                    ViewHelper.addViewQuietly(row, relativeLayout);
                    ViewHelper.addViewQuietly(linearLayout, row);
                    // A 2dp-high frame with a 10dp top margin holds the inflated divider,
                    // separating this row from the next.
                    FrameLayout frameLayout = new FrameLayout(stickerActivity);
                    LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(stickerActivity, 2));
                    layoutParams6.setMargins(0, AppUtils.dpToPx(stickerActivity, 10), 0, 0);
                    frameLayout.setLayoutParams(layoutParams6);
                    ViewHelper.addViewQuietly(frameLayout, stickerActivity.getLayoutInflater().inflate(R.layout.layout_horizontal_divider, null));
                    ViewHelper.addViewQuietly(linearLayout, frameLayout);
                }
            } catch (Throwable e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    @Override
    public void onAction() {
        // Each kind casts the target differently: 0 is a ChatActivity, 1 an ActivityClickListener
        // wrapping a GroupActivity, 2 a LiveVideoBroadcastActivity, 6 a MediaCallActivity, and any
        // other kind an ActivityClickListener wrapping a PhotoValidatorActivity.
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                try {
                    TaskHandler.getInstance().getClass();
                    // Starts a call to the chat's contact with the chat's source label; getClass()
                    // above only null-checks the singleton.
                    TaskHandler.startMediaCall(((ChatActivity) obj).contact, ((ChatActivity) obj).sourceLabel, false);
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    GroupActivity groupActivity = (GroupActivity) ((ActivityClickListener) obj).target;
                    // Request code 3 tags the picker result when it returns to the group screen.
                    groupActivity.startActivityForResult(groupActivity.resultHandler.buildPickerIntent(false, false, false, true), 3);
                    return;
                } catch (Throwable e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            case 2:
                LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) obj;
                try {
                    // On failure the exception message is toasted as well as logged.
                    liveVideoBroadcastActivity.startActivityForResult(((MediaProjectionManager) liveVideoBroadcastActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), 20);
                    return;
                } catch (Throwable e3) {
                    liveVideoBroadcastActivity.showToast(e3.getMessage());
                    CrashReporter.instance.logError(e3, true);
                    return;
                }
            case 6:
                MediaCallActivity mediaCallActivity = (MediaCallActivity) obj;
                try {
                    // The layout is set first, before resetPreviewLayout and the bar colours work
                    // on this screen's views.
                    mediaCallActivity.setContentView(R.layout.activity_media_call);
                    mediaCallActivity.mainActivity = (MainActivity) TaskHandler.getInstance().context;
                    // Missing intent extras make getExtras() null, so the call setup fails into
                    // the catch, which toasts and logs.
                    mediaCallActivity.callType = mediaCallActivity.getIntent().getExtras().getString("CALL_TYPE");
                    mediaCallActivity.contact = (Order) mediaCallActivity.getIntent().getExtras().getSerializable("PERSON");
                    mediaCallActivity.finishing = false;
                    CallViewManager callViewManager = new CallViewManager();
                    callViewManager.mainActivity = (MainActivity) TaskHandler.getInstance().context;
                    callViewManager.callActivity = mediaCallActivity;
                    // callSession must be assigned before startCall runs on it. A null contact
                    // starts the call with a null user id.
                    mediaCallActivity.callSession = callViewManager;
                    mediaCallActivity.callSession.startCall(mediaCallActivity.contact != null ? mediaCallActivity.contact.getUserId() : null);
                    mediaCallActivity.callId = null;
                    mediaCallActivity.callRecorder = new CallsScreen();
                    // State handling runs only after a fresh CallsScreen is in place and callId
                    // has been cleared.
                    MediaCallActivity.handleCallState(mediaCallActivity, false);
                    mediaCallActivity.changeNavigationBarColor(R.color.app_background);
                    mediaCallActivity.changeStatusBarColor(R.color.app_background);
                    mediaCallActivity.resetPreviewLayout();
                    return;
                } catch (Throwable e5) {
                    mediaCallActivity.showToast(e5.getMessage());
                    CrashReporter.instance.logError(e5, true);
                    return;
                }
            default:
                ActivityClickListener activityClickListener = (ActivityClickListener) obj;
                try {
                    // Request code 9 tags the photo taken by PhotoShotActivity when it returns to
                    // the validator screen.
                    Intent intent = new Intent(((PhotoValidatorActivity) activityClickListener.target).getApplicationContext(), PhotoShotActivity.class);
                    ((PhotoValidatorActivity) activityClickListener.target).startActivityForResult(intent, 9);
                    return;
                } catch (Throwable e4) {
                    CrashReporter.instance.logError(e4, true);
                    return;
                }
        }
    }

    @Override
    public void onRefresh() {
        // No case is defined for any kind, so refresh does nothing.
        switch (this.kind) {
        }
    }

    @Override
    public void onReset() {
        int i = this.kind;
        // Only kind 6 reacts, finishing the MediaCallActivity; every other kind returns without
        // touching the target.
        switch (i) {
            case 0:
            case 1:
            case 2:
                return;
            case 6:
                ((MediaCallActivity) this.target).finish();
                return;
            default:
                return;
        }
    }
}
