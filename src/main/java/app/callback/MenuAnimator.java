/*
 * One callback class that serves several unrelated roles, with each method reading target as the
 * type it needs. These are a tooltip overlay for the tile animations and layoutItem, a video
 * session for frames, the game's engine holder, a dispatcher for translation results, a sync
 * manager, a media picker dialog and a retry task. kind picks the branch in onError and onSuccess.
 * expanded carries the one boolean each role needs. The cast of target sits outside any try in
 * most methods (startGame is the exception), so a target of the wrong type propagates as
 * ClassCastException.
 */
package app.callback;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import app.bubble.BoardRenderer;
import app.bubble.ShotRetryTask;
import app.bubble2.EventCallback;
import app.broadcast.ui.BroadcastController;
import app.overlay.CallOverlay;
import app.call.OverlayState;
import R.BroadcastPauseHandler;
import R.GameCallbacks;
import R.IntPair;
import app.crypto.SecureConfigReader;
import app.deviceinfo.ActionListener;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;
import app.deviceinfo.SyncManager;
import app.face.CurrentSession;
import app.face.EffectType;
import app.face.FrameData;
import app.gifts.ActionDispatcher;
import app.live.ui.EngineHolder;
import app.net2.ResultListener;
import app.overlay.OverlayItem;
import app.storage.DoneCallback;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.ContactStripPresenter;
import app.ui.TranslationPanel;
import app.ui2.TaskCallback;
import app.ui4.AppSession;

import com.common.nativecall.YuvNative;
import com.mobile.eris.R;
import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ProgressAnimatorListener;
import com.mobile.eris.model.ItemPayload;

import overlay.PopupHelper;

import game.board.TooltipOverlay;

import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuAnimator implements ActivityCallbacks, DoneCallback, ResultListener, EventCallback {

    /**
     * Only onError and onSuccess read this: 1 selects the SyncManager path and any other value the
     * default path. The no-argument constructor sets 7 and the TaskCallback constructor sets 2, so
     * both of them land in the default path.
     */
    public final int kind;
    /**
     * A flag whose meaning depends on the role. It holds showOriginal between translate and
     * onPostExecute, the accepted argument of the three-argument constructor, or audioOnly from
     * the TaskCallback constructor. It also chooses the picker mode in onAction and gates the
     * renderer check in onEvent. animateOpen and animateClose both set it to true.
     */
    public boolean expanded;
    /**
     * Held as Object and cast at each use. When it is null, the two animation methods throw their
     * NullPointerException before touching any tile.
     */
    public Object target;

    public MenuAnimator(int kind) {
        this.kind = kind;
    }

    public MenuAnimator(int kind, Object target, boolean accepted) {
        this.kind = kind;
        this.target = target;
        this.expanded = accepted;
    }

    /**
     * Sets kind 7, which onError ignores and onSuccess sends to the default branch. With expanded
     * false, that branch does nothing.
     */
    public MenuAnimator() {

        kind = 7;
        expanded = false;
    }

    /**
     * Kind 2 routes onSuccess to the default branch, so the callback only hears of success when
     * audioOnly is true.
     */
    public MenuAnimator(boolean audioOnly, TaskCallback callback) {

        kind = 2;
        this.expanded = audioOnly;
        target = callback;
    }

    private final void reset() {
    }

    /**
     * Pulls every tile from its offset into position, shrinking, fading and spinning it -720
     * degrees over 500 ms. translationX is position.x - offsetX - width/2, which puts the tile's
     * centre on position for a view laid out at its offset. For example, offsetX 300, width 40 and
     * position.x 100 give -220, which moves the left edge from 300 to 80.
     */
    public void animateOpen(Point position) {
        if (((TooltipOverlay) target) == null) {
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        }

        expanded = true;

        Animator lastAnimation = null;

        for (int i = 0; i < ((TooltipOverlay) target).tiles.size(); i++) {
            PropertyValuesHolder animTranslateX = PropertyValuesHolder.ofFloat(
                    View.TRANSLATION_X, -(((((OverlayItem) ((TooltipOverlay) target).tiles.get(i))).offsetX - position.x) + (((OverlayItem) ((TooltipOverlay) target).tiles.get(i)).width / 2)));
            PropertyValuesHolder animTranslateY = PropertyValuesHolder.ofFloat(
                    View.TRANSLATION_Y, -(((((OverlayItem) ((TooltipOverlay) target).tiles.get(i))).offsetY - position.y) + ((((OverlayItem) ((TooltipOverlay) target).tiles.get(i))).height / 2)));
            PropertyValuesHolder animRotate = PropertyValuesHolder.ofFloat(
                    View.ROTATION, -720);
            PropertyValuesHolder animScaleX = PropertyValuesHolder.ofFloat(
                    View.SCALE_X, 0f);
            PropertyValuesHolder animScaleY = PropertyValuesHolder.ofFloat(
                    View.SCALE_Y, 0f);
            PropertyValuesHolder animAlpha = PropertyValuesHolder.ofFloat(
                    View.ALPHA, 0f);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(((OverlayItem) ((TooltipOverlay) target).tiles.get(i)).view,
                    animTranslateX, animTranslateY, animRotate, animScaleX, animScaleY, animAlpha);
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addListener(new ProgressAnimatorListener(this, ((OverlayItem) ((TooltipOverlay) target).tiles.get(i)), 2));

            // Start delays are (size - i) * 20 ms, so three tiles start after 60, 40 and 20 ms.
            // Tile 0 waits longest, and because every animator runs 500 ms it also ends last, so
            // its animator is the one that gets the end listener.
            if (i == 0) {
                lastAnimation = anim;
            }

            anim.setStartDelay(((((TooltipOverlay) target)).tiles.size() - i) * 20);
            anim.start();
        }

        if (lastAnimation != null) {
            // Do something when the last subitem animation ends.
            lastAnimation.addListener(new ActionListener(this, 19));
        }
    }

    /**
     * The outward motion. Each tile is first forced to scale 0 and alpha 0 so it is not seen at
     * full size during its start delay. It then grows, fades in and spins 720 degrees with a
     * slight overshoot. translationX is offsetX - position.x + width/2, which carries a view
     * centred on position out to its offset. For example, offsetX 300, position.x 100 and width 40
     * give 220, which moves the left edge from 80 to 300.
     */
    public void animateClose(Point position) {
        if (((TooltipOverlay) target) == null) {
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        }

        expanded = true;

        Animator lastAnimation = null;

        for (int i = 0; i < ((TooltipOverlay) target).tiles.size(); i++) {
            ((OverlayItem) ((TooltipOverlay) target).tiles.get(i)).view.setScaleX(0f);
            ((OverlayItem) ((TooltipOverlay) target).tiles.get(i)).view.setScaleY(0f);
            ((OverlayItem) ((TooltipOverlay) target).tiles.get(i)).view.setAlpha(0f);

            PropertyValuesHolder animTranslateX = PropertyValuesHolder.ofFloat(
                    View.TRANSLATION_X, (((((OverlayItem) ((TooltipOverlay) target).tiles.get(i))).offsetX - position.x) + (((OverlayItem) ((TooltipOverlay) target).tiles.get(i)).width / 2)));
            PropertyValuesHolder animTranslateY = PropertyValuesHolder.ofFloat(
                    View.TRANSLATION_Y, (((((OverlayItem) ((TooltipOverlay) target).tiles.get(i))).offsetY - position.y) + ((((OverlayItem) ((TooltipOverlay) target).tiles.get(i))).height / 2)));
            PropertyValuesHolder animRotate = PropertyValuesHolder.ofFloat(
                    View.ROTATION, 720);
            PropertyValuesHolder animScaleX = PropertyValuesHolder.ofFloat(
                    View.SCALE_X, 1f);
            PropertyValuesHolder animScaleY = PropertyValuesHolder.ofFloat(
                    View.SCALE_Y, 1f);
            PropertyValuesHolder animAlpha = PropertyValuesHolder.ofFloat(
                    View.ALPHA, 1f);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(((OverlayItem) ((TooltipOverlay) target).tiles.get(i)).view,
                    animTranslateX, animTranslateY, animRotate, animScaleX, animScaleY, animAlpha);
            anim.setDuration(500);
            anim.setInterpolator(new OvershootInterpolator(0.9f));
            anim.addListener(new ProgressAnimatorListener(this, ((OverlayItem) ((TooltipOverlay) target).tiles.get(i)), 1));

            if (i == 0) {
                lastAnimation = anim;
            }

            anim.setStartDelay(((((TooltipOverlay) target)).tiles.size() - i) * 20);
            anim.start();
        }

        if (lastAnimation != null) {
            // Do something when the last subitem animation ends.
            lastAnimation.addListener(new ActionListener(this, 19));
        }
    }

    @Override
    public void onError() {
        switch (kind) {
            case 1:
                SyncManager sync = ((SyncManager) target);

                // drainQueue is called only when likeStack has entries, so an empty stack leaves
                // the manager untouched.
                if (!(((Stack) sync.likeStack).isEmpty())) sync.drainQueue();

                break;

            default:
        }
    }

    /**
     * Null or empty frames are ignored. The frame is fitted inside the preview size, rounded to
     * multiples of 16, adjusted by computeSize, converted to RGBA and queued on the session.
     */
    public void onVideoFrame(byte[] imageData, int width, int height, boolean scaleToFit, int rotationDegrees, int streamIndex) {
        CurrentSession session = (CurrentSession) target;
        try {
            if (imageData != null && imageData.length != 0) {
                int maxWidth = session.getTargetSize().first;
                int maxHeight = session.getTargetSize().second;
                int scaledWidth, scaledHeight;

                // A rotation of 90 or 270 swaps the axes before fitting, so the size limits apply
                // to the frame as it will be displayed.
                if (rotationDegrees % 180 != 0) {
                    scaledWidth = height;
                    scaledHeight = width;
                } else {
                    scaledWidth = width;
                    scaledHeight = height;
                }

                // The frame shrinks with its aspect ratio kept, width first and then height. For
                // example, a 1280x720 frame at 90 degrees with a 640x480 target becomes 720x1280,
                // then 640x1138, then 270x480.
                if (scaledWidth > maxWidth) {
                    scaledHeight = Math.round(((float) maxWidth / scaledWidth) * scaledHeight);
                    scaledWidth = maxWidth;
                }

                if (scaledHeight > maxHeight) {
                    scaledWidth = Math.round(((float) maxHeight / scaledHeight) * scaledWidth);
                    scaledHeight = maxHeight;
                }

                // With scaleToFit, a frame that reaches the full target height is cut to 70% of
                // it, and the width follows by integer division: 270x480 becomes 189x336, which
                // then rounds to 192x336. Without scaleToFit, 270x480 only rounds, to 272x480.
                if (scaleToFit) {
                    if (scaledHeight >= maxHeight) {
                        int tempHeight = Math.round(scaledHeight * 0.7f);
                        scaledWidth = (scaledWidth * tempHeight) / scaledHeight;
                        scaledHeight = tempHeight;
                    }
                    scaledHeight = 16 * Math.round(scaledHeight / 16f);
                    scaledWidth = 16 * Math.round(scaledWidth / 16f);
                } else {
                    scaledHeight = 16 * Math.round(scaledHeight / 16f);
                    scaledWidth = 16 * Math.round(scaledWidth / 16f);
                }

                // The dimensions returned by computeSize, not the rounded ones, drive the
                // conversion and the frame size.
                IntPair dimensions = session.computeSize(scaledWidth, scaledHeight, true);
                int finalWidth = dimensions.first;
                int finalHeight = dimensions.second;

                byte[] rgbaData = scaleToFit ?
                        YuvNative.a().yuvlib_NV420ToRGBA(imageData, width, height, finalWidth, finalHeight, false, rotationDegrees, streamIndex) :
                        YuvNative.a().yuvlib_NV420ToRGBA2(imageData, width, height, finalWidth, finalHeight, false, rotationDegrees, streamIndex);

                EffectType effectType = scaleToFit ? EffectType.VIDEO_SHARING : EffectType.VIDEO_MESSAGE;

                FrameData frameData = new FrameData();
                frameData.pixels = rgbaData;
                frameData.width = finalWidth;
                frameData.height = finalHeight;
                session.addEntry(frameData, effectType, true);
            }
        } catch (Exception ex) {
            // A failure drops only this frame. No field is changed here, so the next call starts
            // fresh.
            CrashReporter.instance.logError(ex, false);
        }
    }

    /**
     * target is the EngineHolder, and expanded decides whether the start sound effect is
     * requested.
     */
    public void startGame() {
        try {
            // The whole start sequence runs under EngineHolder's stateLock.
            synchronized (EngineHolder.stateLock) {
                // A host the board holds as killed ends his round (4, as a kill ends it). Anyone else gets a full engine restart.
                if (((EngineHolder) target).owner.streamer.isTargeted(AppSession.instance.currentUser.getUserId())) {
                    ((EngineHolder) target).finishRound(4);
                } else {
                    ((EngineHolder) target).engine.resourceManager.release();
                    // The order is: release resources, prepare, start, reset state, then resumeGame (the round's clock).
                    EngineHolder.syncState(((EngineHolder) target));
                    ((EngineHolder) target).engine.start();
                    ((EngineHolder) target).resetState();
                    ((EngineHolder) target).owner.audioManager.getClass();
                    ((EngineHolder) target).resumeGame(((EngineHolder) target).selection.cell);
                    // Any end-game dialog still showing is hidden only on the restart path. A host
                    // who ends his round keeps it.
                    PopupHelper pop = (((EngineHolder) target).endGamePresenter);

                    if (pop.dialog!= null && pop.dialog.isShowing()) {
                        pop.dialog.hide();
                    }

                    // The controller's enabled flag is copied from EngineHolder.soundOn before the
                    // start effect is requested, and the effect is requested only when expanded is
                    // set.
                    SceneController controller = ((EngineHolder) target).owner.audioManager;
                    controller.enabled = EngineHolder.soundOn;

                    if (expanded) {
                        controller.playSoundEffect("game_start");
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Finishes a tile by clearing every transform and then placing it by margins alone, so its
     * final spot does not depend on where an animator left it. State 1 puts the tile's top-left at
     * its offset. State 2 centres the tile on the overlay's anchor and removes it from the content
     * view. Any other state only clears the transform.
     */
    public void layoutItem(OverlayItem item, int state) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.view.getLayoutParams();

        // Reset view state
        item.view.setTranslationX(0f);
        item.view.setTranslationY(0f);
        item.view.setRotation(0f);
        item.view.setScaleX(1f);
        item.view.setScaleY(1f);
        item.view.setAlpha(1f);

        if (state == 1) {

            params.setMargins(item.offsetX, item.offsetY, 0, 0);
            item.view.setLayoutParams(params);

        } else if (state == 2) {

            Point position = ((TooltipOverlay) target).computeAnchor();
            // An anchor at (200, 300) with a 40x60 tile gives margins of 180 and 270.
            int finalLeft = position.x - item.width / 2;
            int finalTop = position.y - item.height / 2;

            params.setMargins(finalLeft, finalTop, 0, 0);
            item.view.setLayoutParams(params);

            ((ViewGroup) ((TooltipOverlay) target).getContentView()).removeView(item.view);
        }
    }

    /**
     * Stores showOriginal in expanded for onPostExecute. It then builds the request URL from the
     * configured base string and queues it on the app's loader, with this object as the listener
     * and task id 31, the only id onPreExecute answers.
     */
    public void translate(String text, String sourceLang, String targetLang, boolean showOriginal) {
        try {
            expanded = showOriginal;
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            // sourceLang and targetLang go into the query string as given; only the text passes
            // through cleanText and is encoded.
            String url = app.deviceinfo.AppUtils.getString(R.string.translate_api_url) + "/translate_a/single?dj=1&dt=t&dt=sp&dt=ld&dt=bd&client=dict-chrome-ex&sl=" + sourceLang + "&tl=" + targetLang + "&q=" + Uri.encode(TranslationPanel.cleanText(text));
            ((ImageLoader) MainActivity.appState.cacheManager).execute(this, 31, false, url, text);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPostExecute(MainActivity host, int taskId, ItemPayload data) throws JSONException {
        // Nothing happens unless data.isEnabled(). The translation is every sentences[i].trans
        // joined in order, so [{trans:"Hello, "},{trans:"world"}] yields "Hello, world". A missing
        // sentences array or trans key throws JSONException out of the method before the overlay
        // is touched.
        if (data.isEnabled()) {
            JSONObject root = data.getExtras();
            JSONArray sentences = root.getJSONArray("sentences");
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < sentences.length(); i++) {
                JSONObject sentence = sentences.getJSONObject(i);
                String segment = sentence.getString("trans");
                builder.append(segment);
            }

            String translatedSourceText = builder.toString();

            // expanded still holds showOriginal from translate, so the extra markup built with the
            // second payload item is added only when the caller asked for the original.
            if (expanded) {
                translatedSourceText = androidx.constraintlayout.motion.widget.a_2.C(translatedSourceText, "<font color=\"#fef1b5\"><small>&nbsp;{", (String) data.getItems()[1], "}</small></font>");
            }

            ActionDispatcher dispatcher = (ActionDispatcher) target;
            CallOverlay overlay = (CallOverlay) dispatcher.secondary;

            try {
                // The overlay is marked inactive, given the new text through its state object,
                // then applied and updated. A failure at any step is logged, and the remaining
                // steps are skipped.
                overlay.active = false;
                OverlayState state1 = (OverlayState) dispatcher.primary;
                state1.text = translatedSourceText;
                overlay.apply(state1);
                overlay.update();
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    @Override
    public String onPreExecute(MainActivity host, int taskId, Object... params) {
        // Only task 31, the id that translate uses, gets a value, which is the first parameter as
        // a String. Any other id gets null.
        if (taskId == 31) {
            return (String) params[0];
        } else return null;
    }

    @Override
    public void onSuccess() {
        switch (kind) {
            case 1:

                SyncManager sync = ((SyncManager) target);

                try {
                    // When expanded is set, the contact strip presenter is created on first use
                    // and rendered into parentView. Tag visibility is refreshed and likeStack is
                    // drained whether or not expanded is set.
                    if (expanded) {
                        MainActivity main = (MainActivity) TaskHandler.getInstance().context;
                        ViewGroup root = main.findViewById(R.id.parentView);

                        if (main.primaryTagGroup == null) {
                            main.primaryTagGroup = new ContactStripPresenter();
                        }
                        main.primaryTagGroup.renderContacts(root, false);
                    }
                    MainActivity main = (MainActivity) TaskHandler.getInstance().context;
                    main.refreshTagVisibility();

                    if (!(((Stack) sync.likeStack).isEmpty())) sync.drainQueue();

                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }

                break;
            default:
                // Only with expanded set is the progress bar hidden and the callback told of
                // success with a null result. A null target skips the call but the bar is still
                // hidden.
                if (expanded) {

                    MainActivity host = (MainActivity) TaskHandler.getInstance().context;
                    host.hideProgressBar();
                    TaskCallback callback = (TaskCallback) target;

                    if (callback != null) {
                        callback.onSuccesfull(null);
                    }
                }
        }
    }

    /**
     * target is the MediaPickerDialog. On a broadcast activity with a pause handler, that handler
     * is marked as handled before the picker opens. A picker intent is then started for result
     * with request code 24, and expanded chooses between its two modes. The dialog's FileChooser
     * is created on first use and reused after that.
     */
    @Override
    public void onAction() {
        MediaPickerDialog dialog = ((MediaPickerDialog) target);

        try {

            BroadcastPauseHandler pauseHandler;
            if (dialog.activity instanceof LiveVideoBroadcastActivity && (pauseHandler = ((LiveVideoBroadcastActivity) dialog.activity).pauseHandler) != null) {
                pauseHandler.pauseHandled = true;
            }

            FileChooser chooser;
            Intent intent;

            if (expanded) {
                if (dialog.fileChooser == null) dialog.fileChooser = new FileChooser();

                chooser = dialog.fileChooser;
                chooser.getClass();
                intent = FileChooser.createPickerIntent(6, true);
            } else {
                if (dialog.fileChooser == null) dialog.fileChooser = new FileChooser();

                chooser = dialog.fileChooser;
                chooser.getClass();
                intent = FileChooser.createPickerIntent(4, true);
            }

            dialog.activity.startActivityForResult(intent, 24);

        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * expanded decides whether to try sending at all. Only when the board renderer exists and
     * canDraw returns true is ready set to the result of trySend, and the method then returns. A
     * null renderer counts as unable to draw. Every other path, including expanded being false,
     * sets ready to false. An exception before either assignment leaves ready unchanged.
     */
    @Override
    public void onEvent(TaskHandler eventData) {
        boolean checkRenderer = expanded;

        ShotRetryTask retryTask = (ShotRetryTask) target;
        GameCallbacks callbacksHelper = retryTask.owner;

        try {

            if (checkRenderer) {

                BroadcastController controller = (BroadcastController) ((SecureConfigReader) callbacksHelper.owner).host;
                BoardRenderer renderer = controller.sessionHolder.engine;
                boolean canDraw = renderer != null ? renderer.canDraw() : false;

                if (canDraw) {

                    SecureConfigReader handler2 = (SecureConfigReader) callbacksHelper.owner;
                    BroadcastController controller2 = (BroadcastController) handler2.host;
                    handler2.ready = controller2.owner.options.panel.mediaCache.trySend(0, true, 8000, new GameCallbacks(this, 27));
                    return;
                }
            }

            SecureConfigReader handler2 = (SecureConfigReader) callbacksHelper.owner;
            handler2.ready = false;

        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
