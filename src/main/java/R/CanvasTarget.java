/*
 * Packs one of eight UI jobs into a Runnable. The constructor stores an owner, a payload and a
 * kind, and run() switches on the kind, casting holder and payload to the types that job expects.
 * The jobs are: show the keyboard for an edit field, merge a member into a chat list, slide a
 * panel into view, record a view's screen position on an adapter or controller, hide a loading
 * indicator or dismiss a preview, send a chat message, cycle a progress bar while a player
 * prepares, and save a bitmap as a JPEG file. Most jobs wrap their work in a try block that logs
 * through CrashReporter.
 */
package R;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import app.callback.CallbackRouter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.dialog.TaskRunnable;
import app.gifts.AnimationDispatcher;
import app.gifts.PlaceholderClickListener;

import com.google.android.exoplayer2.Player;
import com.mobile.eris.model.Member;

import java.io.File;
import java.io.FileOutputStream;

public final class CanvasTarget implements Runnable {
    /**
     * Picks the job in run(). Values 0 to 7 select a case, and any other value falls to the
     * bitmap-saving default.
     */
    public final int kind;
    /**
     * Owner of the job. Its runtime type must match what the chosen case casts it to, or the cast
     * throws ClassCastException.
     */
    public final Object holder;
    public final Object payload;

    public CanvasTarget(Object holder, Object payload, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AppCompatEditText appCompatEditText = (AppCompatEditText) this.payload;
                try {
                    // showSoftInput needs the field to hold focus, so requestFocus runs first. The
                    // input manager comes from the holder's activity, so the holder must be a
                    // LiveAnnouncementView here.
                    appCompatEditText.requestFocus();
                    ((InputMethodManager) ((LiveAnnouncementView) this.holder).activity.getSystemService("input_method")).showSoftInput(appCompatEditText, 0);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    AppUtils.markStep(168);
                    // The holder is a TaskRunnable that carries the panel in its target field.
                    ChatOverlayPanel chatOverlayPanel = (ChatOverlayPanel) ((TaskRunnable) this.holder).target;
                    Member member = (Member) this.payload;
                    // Without an adapter the member is not stored anywhere. refreshList runs only
                    // after a merge.
                    if (chatOverlayPanel.messageAdapter != null) {
                        chatOverlayPanel.messageAdapter.mergeItems(new Object[]{member}, true, true);
                        chatOverlayPanel.refreshList(false);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    return;
                }
            case 2:
                RelativeLayout relativeLayout = (RelativeLayout) this.payload;
                try {
                    AppUtils.markStep(171);
                    // The panel is laid out and made visible before the slide starts. The slide
                    // distance is one panel height, resolved when the animation starts, so a
                    // panel that has not been laid out yet still slides.
                    relativeLayout.requestLayout();
                    relativeLayout.setVisibility(View.VISIBLE);
                    relativeLayout.setTag("showing");
                    ((ChatOverlayPanel) this.holder).lastMessageId = DateUtils.currentTimeMillis();
                    // Y goes from 1.0 to 0.0 of the panel's own height while X stays at 0, over
                    // 300 ms.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    translateAnimation.setDuration(300);
                    // setFillAfter keeps the final offset of 0 once the animation ends. The
                    // listener is an AnimationDispatcher built with this runnable and kind 2.
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setAnimationListener(new AnimationDispatcher(this, 2));
                    relativeLayout.startAnimation(translateAnimation);
                    relativeLayout.setOnClickListener(new PlaceholderClickListener(8));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 3:
                try {
                    // getLocationOnScreen fills the array with the view's left and top in screen
                    // pixels.
                    int[] location = new int[2];
                    ((View) this.payload).getLocationOnScreen(location);
                    StreamListAdapter streamListAdapter = (StreamListAdapter) this.holder;
                    streamListAdapter.rowPadding = location[0];
                    // The top is moved up by 32 dp in pixels. For example, a top of 500 px where
                    // 32 dp is 84 px gives rowMargin 416.
                    streamListAdapter.rowMargin = location[1] - AppUtils.dpToPixels(streamListAdapter.activity, 32);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 4:
                VideoItemState videoItemState = (VideoItemState) this.payload;
                try {
                    // The indicator is hidden only if there is no source or its first frame was
                    // seen, and the player is absent or playing. For example, a source whose first
                    // frame is unseen skips to setting muted false and dismissing the overlay at
                    // this item's position.
                    if (videoItemState.source == null || videoItemState.source.firstFrameSeen) {
                        Player player = videoItemState.player;
                        if (player == null || player.isPlaying()) {
                            StreamPlayerManager.hideLoadingGif((StreamPlayerManager) this.holder, videoItemState);
                            return;
                        }
                    }
                    videoItemState.muted = false;
                    InlinePreviewManager.getInstance().dismissOverlay(videoItemState.position);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 5:
                try {
                    // Same position capture as kind 3, stored in this controller's retryCount and
                    // retryLimit fields instead.
                    int[] location = new int[2];
                    ((View) this.payload).getLocationOnScreen(location);
                    SharingController sharingController = (SharingController) this.holder;
                    sharingController.retryCount = location[0];
                    sharingController.retryLimit = location[1] - AppUtils.dpToPixels(sharingController.activity, 32);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 6:
                try {
                    BroadcastController broadcastController = (BroadcastController) this.holder;
                    ChatOverlayPanel chatOverlayPanel = broadcastController.liveActivity.screen;
                    // While isSending is set, the text is neither sent nor kept.
                    if (!chatOverlayPanel.isSending) {
                        chatOverlayPanel.chatCommandHandler.sendMessage((String) this.payload);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 7:
                ProgressBar progressBar = (ProgressBar) this.payload;
                AppUtils.markStep(172);
                int i = 0;
                // Blocks the thread that calls run() for as long as the holder's preparing flag
                // stays true, with a 30 ms sleep per step.
                while (((LivePlayerController) this.holder).preparing) {
                    int next = i + 1;
                    try {
                        progressBar.setProgress(i, false);
                        Thread.sleep(30);
                        // Wraps after the bar's max. With max 100, progress runs 0 to 100, then
                        // next is 101, which exceeds 100, so i resets to 0.
                        if (next > progressBar.getMax()) {
                            // start the progress over from the beginning
                            i = 0;
                            continue;
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, false);
                    }
                    i = next;
                }
                return;
            default:
                try {
                    AppUtils.markStep(207);
                    // The payload is an Object array whose first element is the bitmap. A null
                    // bitmap writes nothing.
                    Bitmap bitmap = (Bitmap) ((Object[]) this.payload)[0];
                    if (bitmap != null) {
                        // The file is looked up from the Long held in the CallbackRouter holder's
                        // target field.
                        File nextMatchImageFile = NextMatchController.getNextMatchImageFile((Long) ((CallbackRouter) this.holder).target);
                        if (!nextMatchImageFile.exists()) {
                            nextMatchImageFile.createNewFile();
                        }
                        // FileOutputStream opened this way replaces any earlier contents of the
                        // file.
                        FileOutputStream fileOutputStream = new FileOutputStream(nextMatchImageFile);
                        try {
                            // JPEG at quality 80. The finally block closes the stream even when
                            // compress or flush throws, and that exception then reaches the outer
                            // catch.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
