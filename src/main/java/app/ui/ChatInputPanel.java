/*
 * Builds and runs the chat composer: initialize binds the input row's views and listeners, and the
 * other methods switch the row between the text box, the extra panel with its two tabs and a voice
 * or video recording layout, and turn typed text, stickers, GIFs, gallery images, recordings and
 * contact lists into Post messages. Each message passes through createMessage, which fills thread,
 * owner and time fields, inserts the post into the open chat's list when initialized and, for any
 * mode other than 1, hands it to sendMessage. sendMessage tags the summary and sends either over
 * the web socket or through a request with trigger 27, whose URL onPreExecute builds and whose
 * result onPostExecute handles. State is shared through public fields such as recipientId,
 * lastType, lastSubject, lastMessageId, isEditing and keyboardShown, and through the static
 * instance. initialize has to run before the view methods, because they read the view fields it
 * sets.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.giphy.sdk.core.models.Media;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.custom.ViewAnimatorBuilder;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.ProfileBundle2;
import com.mobile.eris.model.UserProfile3;
import com.mobile.eris.model.Order;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import app.deviceinfo.ActionListener;
import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.DeviceInfo2;
import app.deviceinfo.SyncManager;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.dialog.DialogDismissListener;
import app.dialog.TouchDispatcher;
import app.gifts.ActionDispatcher;
import app.gifts.GiftPanel;
import app.gifts.MultiClickListener;
import app.live.overlay.ReactionOverlay;
import app.media.RecordingStateTask;
import app.media2.CameraRecorder;
import app.media2.ClickHandler;
import app.media2.MediaDownloader;
import app.net2.ResultListener;
import R.ChatOverlayPanel;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.GridPager;
import app.util2.StringMathUtils;
import picker.GifPickerController;
import app.layout.Position;

import java.io.Serializable;
import java.util.ArrayList;

public final class ChatInputPanel implements ResultListener, Serializable {
    /**
     * Created on first use by getInstance, which then returns the same object; initialize rebinds
     * its views and recipient each time a screen calls it.
     */
    public static ChatInputPanel instance;
    public MultiTextWatcher inputWatcher;
    public ChatActivity chatActivity;
    public float dragStartX, dragStartY;
    /**
     * Set by initialize to whether ActivityTracker's anchor view exists and has one particular id.
     * When false, posts are still built and sent, but createMessage does not insert them into a
     * chat list or transcript.
     */
    public boolean initialized = false;
    /**
     * Created in initialize; buildImageMessage reads its selectedIds as the images to send and its
     * lastReminderTime to space out approval reminders.
     */
    public WallpaperPicker sendQueue = null;
    public StickerPanel draftStore = null;
    public GifPickerController recorder = null;
    public View rootView = null;
    /**
     * Set to true by initialize; until then setInputVisible returns without touching any view.
     */
    public boolean inputReady = false;
    public EditText inputEditText;
    public ShimmerTextView shimmerTimer;
    public TextView timerText;
    public ImageView emojiButton;
    public ImageView stickerButton;
    public ViewGroup inputContainer;
    public ImageView attachButton;
    public ViewGroup extraPanel;
    public ImageView cameraButton;
    public RelativeLayout rootLayout;
    public int shakeCount;
    public ImageView voiceToggleButton;
    /**
     * Set by slideInputPanel when it starts a slide; while it is true, further calls start no new
     * animation in either direction.
     */
    public boolean animating;
    /**
     * Picks the direction in slideInputPanel: true slides inputContainer right from slideOffset,
     * false slides it back to slideOffset.
     */
    public boolean panelVisible;
    /**
     * Resting X position of inputContainer. It starts at 0 and is replaced by the container's
     * current X when that has drifted more than one shift away.
     */
    public float slideOffset = 0.0F;
    /**
     * Popup that showMoreMenu builds and stores without showing; handleBackPress, onHostHidden and
     * hideEmojiPopup dismiss it when it is showing.
     */
    public RevealPopup emojiPopup;
    /**
     * showMoreMenu copies this into the popup as its verticalOffset.
     */
    public int inputMode;
    public ImageView keyboardToggleButton;
    public long startTime;
    /**
     * Three states for setTyping: null before any event, otherwise the state last sent. Events go
     * out only while it is null or true.
     */
    public Boolean pendingSend = null;
    /**
     * Created in initialize with the user's audio and video limits multiplied by 1000;
     * sendVoiceMessage uses its videoFile and thumbnailFile.
     */
    public CameraRecorder recordTimer;
    public Shimmer shimmer;
    /**
     * True from the end of showEditPanel until hideEditPanel. While set, sendText updates
     * editingMessage instead of creating a post, and a real back press closes the edit panel
     * first.
     */
    public boolean isEditing;
    public Post editingMessage;
    public GiftPanel attachmentHelper = null;
    public Long recipientId;
    /**
     * Count of the latest post built by createMessage; onPostExecute passes it to
     * removeMessagesByUser when an HTTP send is reported as not enabled.
     */
    public Long lastMessageId;
    /**
     * Takes the isVisible argument of each setInputVisible call that runs. While true, back press
     * closes the composer, and host visibility changes leave the extra panel alone.
     */
    public boolean keyboardShown;
    /**
     * While null, showPreviewDialog returns false at once and sendSticker sends directly;
     * otherwise it becomes the dialog's subject text.
     */
    public String profileName;
    /**
     * Countdown created and started by startRecording and cancelled by setRecordingState.
     */
    public ChatCountdownTimer countdown;
    /**
     * Note and summary of the latest post given to sendMessage, or set by sendSticker.
     * showPreviewDialog parses lastSubject as an int for "G" and "S" types, and sendContactList
     * reuses it as the summary.
     */
    public String lastType = null;
    public String lastSubject = null;
    public int panelHeight;
    /**
     * Raw content passed to the last createMessage call, before prepareContent; null for voice
     * replies.
     */
    public String lastText;
    // A pending access request's reason from the profile screen (PersonProfile), cleared on each reply.
    public String pendingLink;
    /**
     * One listener object shared by every slide animation in slideInputPanel; it is built with
     * this panel and the code 1.
     */
    public final ActionListener updateListener = new ActionListener(this, 1);
    public Intent pendingIntent = null;

    /**
     * Gives tab2 the selected look among three tab containers. tabActive and tab1 lose their tag
     * and background and their first child icon gets the first colour; tab2 then gets tag "A", a
     * background drawable and the second colour. Child 0 of each container must be an ImageView,
     * or the cast throws. initialize passes the emoji tab as both tabActive and tab2, so that tab
     * is cleared first and then selected, because tab2's settings come last.
     */
    public static void selectTab(ViewGroup tabActive, ViewGroup tab1, ViewGroup tab2) {
        tabActive.setTag(null);
        tab1.setTag(null);

        tabActive.setBackground(null);
        tab1.setBackground(null);

        ImageView iconActive = (ImageView) tabActive.getChildAt(0);
        ImageView icon1 = (ImageView) tab1.getChildAt(0);

        iconActive.setColorFilter(tab2.getResources().getColor(2131099678, null));
        icon1.setColorFilter(tab2.getResources().getColor(2131099678, null));

        tab2.setTag("A");
        tab2.setBackground(ResourcesCompat.getDrawable(tabActive.getResources(), 2131231694, null));
        ImageView iconTab2 = (ImageView) tab2.getChildAt(0);
        iconTab2.setColorFilter(tab2.getResources().getColor(2131100820, null));
    }

    /**
     * Flips the voice button between the "AI" and "VI" tags, each with its own icon. Any other
     * tag, such as the recording tags "AS" and "VS", leaves tag and icon unchanged, but the
     * slide-in and the snackbar below still run.
     */
    public static void toggleVoiceMode(ChatInputPanel panel) {
        if ("AI".equals(panel.voiceToggleButton.getTag())) {
            panel.voiceToggleButton.setTag("VI");
            panel.voiceToggleButton.setImageResource(2131231445);
        } else if ("VI".equals(panel.voiceToggleButton.getTag())) {
            panel.voiceToggleButton.setTag("AI");
            panel.voiceToggleButton.setImageResource(2131231446);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.voiceToggleButton.getLayoutParams();
        final int originalRightMargin = params.rightMargin;
        // The offset is 70 dp turned into pixels; on a 3x screen that is 210, so the right margin
        // becomes -210 before the animation.
        int offsetPixels = AppUtils.dpToPx(panel.voiceToggleButton.getContext(), 70);
        params.rightMargin = offsetPixels * -1; // Start off-screen to the right
        panel.voiceToggleButton.setLayoutParams(params);

        // Animates the right margin from the negative value back to the one saved above over 200
        // ms. The update listener is given the same params object; for an original margin of 12 px
        // the values run from -210 to 12.
        ValueAnimator animator = ValueAnimator.ofInt(params.rightMargin, originalRightMargin);
        animator.setDuration(200);
        animator.addUpdateListener(new AnimationUpdateListener(panel, params, 0));
        animator.start();

        // The snackbar is shown at the top of the button after each toggle, whatever the tag was.
        UiUtils.showSnackBar(panel.voiceToggleButton, AppUtils.getString(2131953054), Position.TOP);
    }

    /**
     * Inflates the overflow menu, wires each entry to a listener object with its own code, and
     * hides the two entries that depend on DeviceInfo2.isGooglePlayAvailable when it returns
     * false. The configured RevealPopup is stored in panel.emojiPopup but not shown here.
     */
    public static void showMoreMenu(ChatInputPanel panel, BaseActivity activity, ViewGroup parent) {
        int menuMargin = AppUtils.dpToPx(activity, 280);
        ViewGroup menu = (ViewGroup) activity.getLayoutInflater().inflate(2131558639, null);

        menu.findViewById(2131364039).setOnClickListener(new StickerClickListener(panel, 4));
        menu.findViewById(2131364037).setOnClickListener(new StickerClickListener(panel, 5));

        View actionFeat = menu.findViewById(2131364041);
        if (!DeviceInfo2.isGooglePlayAvailable()) {
            actionFeat.setVisibility(View.GONE);
        } else {
            actionFeat.setOnClickListener(new StickerClickListener(panel, 6));
        }

        View actionFeed = menu.findViewById(2131364040);
        boolean canShowFeed = false;

        // The feed entry appears only in a chat whose contact is not the current user and whose
        // recipientId differs from the signed-in profile's id; a null profile id or a missing chat
        // hides it.
        if (panel.chatActivity != null && panel.chatActivity.contact != null && !panel.chatActivity.contact.isCurrentUser()) {
            AppSession session = AppSession.instance;
            if (session.userProfile.getProfile().getUserId() != null
                    && !session.userProfile.getProfile().getUserId().equals(panel.recipientId)) {
                canShowFeed = true;
            }
        }

        if (!canShowFeed) {
            actionFeed.setVisibility(View.GONE);
        } else {
            actionFeed.setOnClickListener(new StickerClickListener(panel, 7));
        }

        menu.findViewById(2131364038).setOnClickListener(new ClickHandler(panel, activity, 2));

        View actionNotification = menu.findViewById(2131364042);
        if (!DeviceInfo2.isGooglePlayAvailable()) {
            actionNotification.setVisibility(View.GONE);
        } else {
            actionNotification.setOnClickListener(new StickerClickListener(panel, 0));
        }

        View actionReport = menu.findViewById(2131364043);
        actionReport.setOnClickListener(new StickerClickListener(panel, 1));

        // The popup is anchored at the emoji button inside parent, offset by inputMode, with
        // minHeight taken from the 280 dp value and touchY set to 1 dp.
        int offset = panel.inputMode;
        ImageView anchor = panel.emojiButton;
        RevealPopup popup = new RevealPopup(activity);
        popup.dismissing = false;

        // Two try blocks: an error in the window settings is logged and the fields set above stay
        // in place, and an error while filling the fields is logged too. In both cases the popup
        // is still stored on the panel below.
        try {
            popup.anchorParent = parent;
            popup.anchorView = anchor;
            popup.container = menu;
            popup.activity = activity;
            popup.verticalOffset = offset;
            popup.minHeight = menuMargin;
            popup.screenSize = AppUtils.getScreenSize(activity);
            popup.parentView = (ViewGroup) activity.findViewById(android.R.id.content);
            popup.touchY = AppUtils.dpToPx(activity, 1);

            try {
                // Asks for the soft keyboard to stay visible while the popup's window has focus.
                // Outside touches reach the popup, and the interceptor is built with the popup
                // itself.
                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                popup.setBackgroundDrawable(null);
                popup.setOutsideTouchable(true);
                popup.setTouchInterceptor(new DismissOnTouchListener(popup, 1));
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        panel.emojiPopup = popup;
    }

    /**
     * Slides inputContainer sideways over 100 ms by the sticker button's measured width plus 10
     * dp: right from slideOffset when panelVisible, or back to slideOffset otherwise.
     * updateSendButton runs first, so the attach or voice button switches at once, even when no
     * animation starts.
     */
    public static void slideInputPanel(ChatInputPanel panel) {
        int moreBtnWidth = AppUtils.dpToPx(panel.inputContainer.getContext(), 10);

        ActionListener listener = panel.updateListener;

        if (panel.panelVisible) {
            panel.updateSendButton(0);

            if (!panel.animating) {
                panel.animating = true;

                // Example: a 120 px sticker button and 10 dp at 3x (30 px) give a shift of 150 px,
                // so from slideOffset 0 the container moves to X 150.
                float shift = panel.stickerButton.getMeasuredWidth() + moreBtnWidth;

                // Take the current position as the resting one when the panel has moved away from it
                if (Math.abs(panel.inputContainer.getX() - panel.slideOffset) > shift) {
                    panel.slideOffset = panel.inputContainer.getX();
                }

                // With slideOffset 0 and the container already at X 400, the check above makes 400
                // the new resting position, so the target is 550 rather than 150.
                float translationX = panel.slideOffset + shift;

                ViewGroup view = panel.inputContainer;
                ViewAnimatorBuilder animator = new ViewAnimatorBuilder(view);
                animator.putPropertyValue(View.X, translationX);
                animator.addListener(listener);
                animator.setDuration(100);
                animator.start();
            }
        } else {
            // 8 shows the voice toggle and hides the attach button only while the text box is
            // empty; with text in it the attach button stays visible.
            panel.updateSendButton(8);

            // Slide the input back to its resting position
            if (!panel.animating && panel.slideOffset > 0) {
                // A slide back runs only when slideOffset is above 0; with slideOffset 0 the
                // container is not moved here.
                panel.animating = true;

                ViewGroup view = panel.inputContainer;
                ViewAnimatorBuilder animator = new ViewAnimatorBuilder(view);
                animator.putPropertyValue(View.X, panel.slideOffset);
                animator.addListener(listener);
                animator.setDuration(100);
                animator.start();
            }
        }
    }

    /**
     * Returns without asking when confirmSendAllowed has shown its restriction dialog. Otherwise
     * the top activity requests the camera permission with an ImageLoader callback built with code
     * 17. Any Throwable is logged.
     */
    public static void requestCameraPermission(ChatInputPanel panel) {
        try {
            if (!panel.confirmSendAllowed()) {
                return;
            }

            BaseActivity activity = ActivityTracker.getTopActivity();
            activity.requestPermission(new String[]{"android.permission.CAMERA"}, new ImageLoader(panel, 17));
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Leaves the recording layout. It vibrates, clears the panel background, and turns the
     * recording tag "AS" or "VS" back into the idle tag "AI" or "VI". With any other tag it
     * returns at once, so only the vibration and background change.
     */
    public static void setRecordingState(ChatInputPanel panel, boolean alreadyRecording) {
        ActivityTracker.getTopActivity().vibrate();
        panel.setPanelBackground(-1); // Transparent

        if ("AS".equals(panel.voiceToggleButton.getTag())) {
            panel.voiceToggleButton.setTag("AI");
        } else if ("VS".equals(panel.voiceToggleButton.getTag())) {
            panel.voiceToggleButton.setTag("VI");
        } else {
            return;
        }

        // RecordingStateTask runs on a new thread with code 1 and the flag; the layout changes
        // below run right away on the calling thread and do not wait for it.
        new Thread(new RecordingStateTask(1, panel, alreadyRecording)).start();

        LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) panel.rootLayout.getLayoutParams();
        // When alreadyRecording is true, the camera button gets a new icon and tint, its top
        // margin jumps to 50 dp and animates back to its old value in 100 ms, and the root
        // layout's right margin animates to 0 over 400 ms. When false, all root margins are
        // cleared at once and the two sections swap back the way startRecording swapped them.
        if (alreadyRecording) {
            panel.cameraButton.setImageResource(2131231450);
            panel.cameraButton.setColorFilter(panel.cameraButton.getResources().getColor(2131099691, null));

            // The old margin is saved before it is overwritten, so both animations can return the
            // button to it.
            final int oldTopMargin;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panel.cameraButton.getLayoutParams();
            oldTopMargin = params.topMargin;
            params.topMargin = AppUtils.dpToPx(panel.rootView.getContext(), 50);
            panel.cameraButton.setLayoutParams(params);

            ValueAnimator marginAnimator = ValueAnimator.ofInt(rootParams.rightMargin, 0);
            marginAnimator.setDuration(400);
            marginAnimator.addUpdateListener(new MarginAnimatorListener(panel, rootParams, params, oldTopMargin));
            marginAnimator.start();

            ValueAnimator topAnimator = ValueAnimator.ofInt(params.topMargin, oldTopMargin);
            topAnimator.setDuration(100);
            topAnimator.addUpdateListener(new AnimationUpdateListener(panel, params, 1));
            topAnimator.start();
        } else {
            // Remove all margins
            rootParams.setMargins(0, 0, 0, 0);
            panel.rootLayout.setLayoutParams(rootParams);

            panel.rootView.findViewById(2131363217).setVisibility(View.VISIBLE);
            panel.rootView.findViewById(2131364477).setVisibility(View.GONE);
        }

        panel.timerText.setVisibility(View.GONE);
        panel.shimmerTimer.setVisibility(View.GONE);

        // Restores the voice button to 40 dp square with a 12 dp right margin, undoing the 70 dp
        // wide, 80 dp tall size that startRecording sets.
        int size = AppUtils.dpToPx(panel.rootView.getContext(), 40);
        int margin = AppUtils.dpToPx(panel.rootView.getContext(), 12);

        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) panel.voiceToggleButton.getLayoutParams();
        btnParams.height = size;
        btnParams.width = size;
        btnParams.setMargins(0, 0, margin, 0);
        panel.voiceToggleButton.setLayoutParams(btnParams);

        // Stops the blinking camera animation, the shimmer and the countdown that startRecording
        // started; countdown is still null if no recording was ever started.
        if (panel.cameraButton != null) {
            panel.cameraButton.clearAnimation();
        }
        if (panel.shimmerTimer != null) {
            panel.shimmerTimer.clearAnimation();
        }
        if (panel.countdown != null) {
            panel.countdown.cancel();
        }
        if (panel.shimmer != null) {
            panel.shimmer.cancel();
        }
    }

    /**
     * Puts the input row into recording mode. It sets the recording background, vibrates, picks
     * the countdown length from the user's audio or video limit according to the voice button's
     * tag, swaps the two sections, enlarges the voice button, and starts the blinking camera icon,
     * the countdown and the shimmer.
     */
    public static void startRecording(ChatInputPanel panel) {
        panel.setPanelBackground(2131231695);
        ActivityTracker.getTopActivity().vibrate();

        // 1000 ms applies when the tag is neither "AS" nor "VS"; a 60 second audio limit gives 60
        // * 1000L = 60000 ms.
        long durationMillis = 1000;
        if ("AS".equals(panel.voiceToggleButton.getTag())) {
            durationMillis = AppSession.instance.userProfile.getMaxAudioSeconds() * 1000L;
        } else if ("VS".equals(panel.voiceToggleButton.getTag())) {
            durationMillis = AppSession.instance.userProfile.getMaxVideoSeconds() * 1000L;
        }

        // DeferredAction with code 1 runs on its own thread while this method goes on with the
        // layout.
        new Thread(new DeferredAction(panel, 1)).start();

        panel.rootView.findViewById(2131363217).setVisibility(View.GONE);
        panel.rootView.findViewById(2131364477).setVisibility(View.VISIBLE);

        int size = AppUtils.dpToPx(panel.rootView.getContext(), 80);
        int paddingSize = AppUtils.dpToPx(panel.rootView.getContext(), 70);
        // A right margin of 0 dp, so the enlarged button sits against its parent's right edge.
        int margin = AppUtils.dpToPx(panel.rootView.getContext(), 0);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.voiceToggleButton.getLayoutParams();
        params.height = size;
        params.width = paddingSize;
        params.setMargins(0, 0, margin, 0);
        // requestLayout is used instead of setLayoutParams, since the params object was changed in
        // place.
        panel.voiceToggleButton.requestLayout();

        panel.timerText.setVisibility(View.VISIBLE);
        panel.shimmerTimer.setVisibility(View.VISIBLE);

        panel.cameraButton.setImageResource(2131231448);
        panel.cameraButton.setColorFilter(0);

        // Fades the camera icon from opaque to transparent in 500 ms and reverses without end, so
        // it blinks until setRecordingState clears the animation.
        Animation fade = new AlphaAnimation(1, 0);
        fade.setDuration(500);
        fade.setInterpolator(new LinearInterpolator());
        fade.setRepeatCount(Animation.INFINITE);
        fade.setRepeatMode(Animation.REVERSE);
        panel.cameraButton.startAnimation(fade);

        // The countdown gets durationMillis for both of its time arguments, and is kept in the
        // field so setRecordingState can cancel it.
        panel.countdown = new ChatCountdownTimer(panel, durationMillis, durationMillis);
        panel.countdown.start();
        long shimmerDuration = 1000;
        // Starts the shimmer on shimmerTimer with direction 1 and a 1000 ms duration;
        // setRecordingState cancels it.
        panel.shimmer.setDirection(1).setDuration(shimmerDuration).start(panel.shimmerTimer);
    }

    /**
     * The extra panel is hidden even when no popup has been built yet.
     */
    public static void hideEmojiPopup(ChatInputPanel panel) {
        panel.hideExtraPanel();

        if (panel.emojiPopup != null) {
            panel.emojiPopup.dismiss();
        }
    }

    /**
     * Appends the tag that AppUtils.buildTag makes from tagName and newTag, or returns that tag
     * alone when input is null or empty. sendMessage chains calls, so each marker adds one tag to
     * the summary.
     */
    public static String appendTagged(String input, String tagName, String newTag) {
        if (!AppUtils.isEmpty(input)) {
            input = StringMathUtils.newBuilder(input).append(AppUtils.buildTag(tagName, newTag)).toString();
        } else {
            input = AppUtils.buildTag(tagName, newTag);
        }

        return input;
    }

    /**
     * Keeps a comma-separated, newest-first list of sticker hrefs under STICKER_ITEM_HISTORY,
     * moving a repeated sticker to the front and keeping at most 200 entries. Any error is logged
     * and the stored list is left as it was.
     */
    public static void addStickerToHistory(String other) {
        try {
            ImageLoader loader = (ImageLoader) MainActivity.appState.storageLoader;
            String history = loader.getValue("STICKER_ITEM_HISTORY");
            String newEntry = other + ",";

            if (history == null) {
                history = "";
            } else if (history.contains(newEntry)) {
                history = history.replaceAll(newEntry, "");
            }

            newEntry = newEntry + history;
            // split drops trailing empty pieces, and each entry is written back with its own
            // comma, so a non-empty result ends in a comma.
            String[] entries = newEntry.split(",");
            StringBuilder historyBuilder = new StringBuilder();
            int count = 0;

            for (String entry : entries) {
                historyBuilder.append(entry + ",");
                // The count check comes after the append, so the 200th entry is written before the
                // loop stops.
                if (++count >= 200) {
                    break;
                }
            }

            ((ImageLoader) MainActivity.appState.storageLoader).putValue("STICKER_ITEM_HISTORY", historyBuilder.toString());
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sets the view's height to half the screen's longer side minus 100 dp, or minus 50 dp when
     * smaller. A 1080 x 2400 screen at 3x gives 1200 - 300 = 900 px. Views without layout params
     * are left unchanged.
     */
    public static void resizeView(View v, boolean smaller) {
        if (v.getLayoutParams() != null) {
            Point screenSize = AppUtils.getScreenSize(v.getContext());
            int heightOffset = 100;
            if (smaller) {
                heightOffset = 50;
            }

            int calcHeight = (screenSize.x > screenSize.y ? screenSize.x : screenSize.y) / 2;
            calcHeight = calcHeight - AppUtils.dpToPx(v.getContext(), heightOffset);

            v.getLayoutParams().height = calcHeight;
            v.setLayoutParams(v.getLayoutParams());
        }
    }

    /**
     * Wraps each sticker path in the text in an img tag whose src is the server URL followed by
     * the path. A path runs from the search string to the next space, or to the end when no space
     * follows. Null input is returned as null.
     */
    public static String replaceStickerImages(String input) {
        if (input != null) {
            String search = "/img/stickers/grp1/";
            int idx = 0;

            while ((idx = input.indexOf(search, idx)) != -1) {
                int endIdx = input.indexOf(" ", idx);
                String url = input.substring(idx);

                if (endIdx != -1) {
                    url = input.substring(idx, endIdx);
                }

                url = "<img src=\"" + AppSession.instance.userProfile.getServerUrl() + url + "\" />";
                String after = "";
                if (endIdx != -1) {
                    after = input.substring(endIdx);
                }

                input = (input.substring(0, idx) + url) + after;
                // Moves the search past the inserted tag, so the path now inside src is not
                // matched again. With server S, "hi /img/stickers/grp1/x.png ok" becomes "hi " +
                // the img tag for S/img/stickers/grp1/x.png + " ok".
                idx = idx + url.length();
            }
        }

        return input;
    }

    public static ChatInputPanel getInstance() {
        if (instance == null) {
            instance = new ChatInputPanel();
        }

        return instance;
    }

    /**
     * Counts the posts in the bundle's thumbnails whose parentId differs from the current user's
     * id; a post with a null parentId is counted too. A null bundle, null array or empty array
     * gives 0.
     */
    public static int countIncomingMessages(ProfileBundle2 bundle) {
        int count = 0;

        if (bundle != null && bundle.getThumbnails() != null && bundle.getThumbnails().length > 0) {
            for (Post item : bundle.getThumbnails()) {
                if (!AppSession.instance.currentUser.getUserId().equals(item.getParentId())) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Reads the sb_da tag's value as an Integer. Without that tag, extractTag returns the whole
     * input, so a plain numeric input such as "5" also gives 5; anything non-numeric gives null.
     */
    public static Integer parseBatchCount(String input) {
        String countStr = extractTag(input, "sb_da", false);

        if (AppUtils.isNumber(countStr)) {
            return Integer.parseInt(countStr);
        }

        return null;
    }

    /**
     * Looks up the value for "<tag>" through AppUtils.getTagValue. When nothing is found, strict
     * returns null and non-strict returns the input unchanged, which may itself be null.
     */
    public static String extractTag(String input, String tag, boolean strict) {
        String fullTag = "<" + tag + ">";
        String result = AppUtils.getTagValue(input, fullTag);

        if (result == null && !strict) {
            result = input;
        }

        return result;
    }

    /**
     * Shows the contentEdit view again when the chat is initialized and the composer is closed,
     * dismisses a showing popup, and hides the extra panel unless the composer is open.
     */
    public final void onHostHidden() {
        if (initialized && !keyboardShown) {
            rootView.findViewById(2131363184).setVisibility(View.VISIBLE);
        }

        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }

        if (!keyboardShown) {
            hideExtraPanel();
        }
    }

    /**
     * Hides the contentEdit view in an initialized chat, and hides the extra panel unless the
     * composer is open.
     */
    public final void onHostVisibilityChanged(int visibility) {
        if (initialized) {
            rootView.findViewById(2131363184).setVisibility(View.GONE);
        }

        if (!keyboardShown) {
            hideExtraPanel();
        }
    }

    /**
     * Builds a Post for recipientId with the given content, note and summary. In mode 1 the post
     * gets a fresh generated id and is not sent; sendText uses this before translating. Any other
     * mode keeps the given id, which may be null, and calls sendMessage, which generates an id
     * when needed. The post is then marked read and owned by a copy of the current user, inserted
     * into the chat list when initialized, and added to the transcript unless the mode is 1.
     */
    public final Post createMessage(Long parentMsgCount, Long recipientId, String content, String type, String smiley, int mode) {
        Post msg = new Post();

        // If the thread panel is showing with a Post in its tag, the new post becomes a reply to
        // that Post and the panel is hidden, so only this one message takes the reply.
        if (initialized && chatActivity != null && chatActivity.controller != null) {
            View threadPanel = chatActivity.findViewById(2131363192);

            if (threadPanel.getVisibility() == View.VISIBLE &&
                    threadPanel.getTag() != null && threadPanel.getTag() instanceof Post) {
                Post thread =  (Post) threadPanel.getTag();
                msg.setParent(thread);

                threadPanel.setVisibility(View.GONE);
            }
        }

        msg.setUserId(recipientId);
        msg.setId(parentMsgCount);

        // Content is null for voice replies, so their title stays unset.
        if (content != null) {
            msg.setTitle(AppUtils.prepareContent(content));
        }
        msg.setNote(type);
        msg.setSummary(smiley);

        // In the else branch sendMessage runs before the read flag, parentId, tag, time and owner
        // below are set, so it only sees the fields set above.
        if (mode == 1) {
            msg.setId(DateUtils.generateId());
            msg.setCount(msg.getId());
        } else {
            msg.setCount(msg.getId());
            sendMessage(msg);
        }

        msg.setRead(true);
        msg.setParentId(AppSession.instance.currentUser.getUserId());
        msg.setTag("P");
        msg.setExtra("M");
        msg.setCreatedAt(DateUtils.now());

        // The owner is a new Order filled field by field from the current user. Later
        // changes to the session user do not alter this message's owner.
        Order originalUser = AppSession.instance.currentUser;
        Order clonedUser = new Order();

        clonedUser.setUserId(originalUser.getUserId());
        clonedUser.setCreatorId(originalUser.getCreatorId());
        clonedUser.setName(originalUser.getName());
        clonedUser.setAge(originalUser.getAge());
        clonedUser.setParentId(originalUser.getParentId());
        clonedUser.setGrade(originalUser.getGrade());
        clonedUser.setStatus(originalUser.getStatus());
        clonedUser.setPinned(originalUser.isAccessible());
        clonedUser.setMessage(originalUser.getMessage());
        clonedUser.setCountry(originalUser.getCountry());
        clonedUser.setRegion(originalUser.getRegion());
        clonedUser.setIdentifier(originalUser.getIdentifier());
        msg.setOwner(clonedUser);

        // The mode is also stored on the post, as its position.
        msg.setPosition(mode);

        if (initialized) {
            chatActivity.controller.insertMessage(msg);

            if (mode != 1) {
                chatActivity.controller.addMessageToTranscript(msg, chatActivity.isGroup(), false);
            }
        }

        // For modes 0 and 2 the count is the id that was passed in or the one sendMessage
        // generated.
        lastMessageId = msg.getCount();
        lastText = content;

        return msg;
    }

    /**
     * Gives the post an id if it has none and records its note and summary as lastType and
     * lastSubject. Unless the summary already holds sb_fn, it rewrites the summary with marker
     * tags. It then counts incoming messages, sends over the web socket or over HTTP, and in a
     * one-to-one chat queues the newest incoming post with a rank.
     */
    public final void sendMessage(Post message) {
        if (message.getId() == null) {
            message.setId(DateUtils.generateId());
            message.setCount(message.getId());
        }

        lastType = message.getNote();
        lastSubject = message.getSummary();

        // Gift "G" and sticker "S" posts wrap the old summary in sb_da, and audio "A" and video
        // "V" posts in sb_ml; group chats add sb_gt with the role code, and replies add sb_rd with
        // the parent's count. Other types start from null, so their old summary is dropped unless
        // it holds an sb_gt tag and nothing was added.
        if (!AppUtils.containsTag(message.getSummary(), "sb_fn")) {
            String summary = null;
            if ("G".equals(message.getNote()) || "S".equals(message.getNote())) {
                summary = appendTagged(null, "sb_da", message.getSummary());
            } else if ("A".equals(message.getNote()) || "V".equals(message.getNote())) {
                summary = appendTagged(null, "sb_ml", message.getSummary());
            }

            if (initialized && chatActivity != null && chatActivity.isGroup()) {
                String groupTypeCode = chatActivity.getGroupRole();

                if (groupTypeCode != null) {
                    summary = appendTagged(summary, "sb_gt", groupTypeCode);
                }
            }

            if (message.getParent() != null) {
                summary = appendTagged(summary, "sb_rd", String.valueOf(message.getParent().getCount()));
            }

            if (AppUtils.isEmpty(summary) && AppUtils.containsTag(message.getSummary(), "sb_gt")) {
                summary = message.getSummary();
            }

            message.setSummary(summary);
        }

        int unreadCount;

        // The incoming count comes from the open chat's loaded messages, or from SyncManager's
        // cached chat data for the recipient when no chat is initialized.
        if (initialized && chatActivity != null && chatActivity.controller != null) {
            unreadCount = countIncomingMessages(chatActivity.controller.messages);
        } else {
            unreadCount = countIncomingMessages(SyncManager.getInstance().getChatData(message.getUserId(), false));
        }

        // The cast needs TaskHandler's context to be a MainActivity.
        BaseActivity activity = (MainActivity) TaskHandler.getInstance().context;

        // With sockets enabled, the post goes out directly with type code 0, and a toast appears
        // only when sending from a profile screen outside a chat. Otherwise the request loader
        // runs trigger 27 with recipient, title, "C", note, id, summary and incoming count, the
        // order onPreExecute reads them in, and the socket is asked to connect.
        if (AppSession.instance.userProfile.isSocketEnabled()) {
            ((MainActivity) TaskHandler.getInstance().context).getWebSocket().send(message.getUserId(), message.getTitle(), message.getNote(),
                message.getSummary(), message.getId(), unreadCount, 0);

            if (!initialized && ActivityTracker.getTopActivity() instanceof ProfileActivity) {
                activity.showToast(AppUtils.getString(2131952274), 0);
            }
        } else {
            // Use Http request to send message
            try {
                ((ImageLoader) MainActivity.appState.requestLoader).execute(this, 27, true, String.valueOf(message.getUserId()), message.getTitle(),
                    "C", message.getNote(), String.valueOf(message.getId()), message.getSummary(), unreadCount);

                ((MainActivity) TaskHandler.getInstance().context).getWebSocket().connect(null);
            } catch (Throwable e) {
                // A failure here is only logged; createMessage still inserts the post into the
                // list afterwards.
                CrashReporter.instance.logError(e, true);
            }
        }

        // Only in a non-group chat with items in the adapter: the newest post from someone else
        // gets a rank equal to the number of own posts after it and is queued in SyncManager. A
        // list [theirs, mine, mine] gives rank 2.
        if (chatActivity != null && chatActivity.controller != null && !chatActivity.isGroup() &&
                chatActivity.controller.messages != null && chatActivity.controller.adapter.getCount() > 0) {
            int prevCount = 0;
            boolean hasIncoming = false;
            Post lastMessage = null;

            // Walks the adapter from newest to oldest and stops at the newest incoming post.
            // prevCount counts the own posts newer than it.
            for (int i = chatActivity.controller.adapter.getCount() - 1; i >= 0; i--) {
                Object item = chatActivity.controller.adapter.getItem(i);

                if (item instanceof Post) {
                    Post post = (Post) item;

                    // A post with a null parentId falls into the own-post count.
                    if (post.getParentId() != null && !post.getParentId().equals(AppSession.instance.currentUser.getUserId())) {
                        lastMessage = post;
                        hasIncoming = true;
                        break;
                    } else {
                        prevCount++;
                    }
                }
            }

            // A list holding only own posts queues nothing.
            if (hasIncoming) {
                long rank = Long.parseLong(String.valueOf(prevCount));
                lastMessage.setRank(rank);
                SyncManager.getInstance().enqueue(lastMessage, false);
            }
        }
    }

    /**
     * Closes the composer, then sends an "E" post holding an img tag marked giphy, with the small
     * fixed-width rendition's URL, height, width and the media id.
     */
    public final void sendGif(Media gif) {
        setInputVisible(null, false);

        StringBuilder stringBuilder = new StringBuilder();
        String data = gif.getImages().getFixedWidthSmall().getGifUrl();
        int h = gif.getImages().getFixedWidthSmall().getHeight();
        int w = gif.getImages().getFixedWidthSmall().getWidth();

        // When the small rendition has no URL, the tag uses the regular fixed-width rendition's
        // URL and size instead.
        if (AppUtils.isEmpty(data)) {
            data = gif.getImages().getFixedWidth().getGifUrl();
            h = gif.getImages().getFixedWidth().getHeight();
            w = gif.getImages().getFixedWidth().getWidth();
        }

        String gifTag = androidx.constraintlayout.motion.widget.a_2.w(
            "<img m-type=\"giphy\" m-height=\"", h, "\" m-width=\"", w, "\" " +
                "m-id=\""
        ).append(gif.getId()).append("\" src=\"").append(data).append("\" />").toString();

        stringBuilder.append(gifTag);
        createMessage(null, recipientId, stringBuilder.toString(), "E", null, 0);
    }

    /**
     * Replaces the post's summary with one whose sb_mr tag holds updatedText (see
     * buildMessageRecipients) and sends it over the web socket with type code 35 and the post's
     * count as id. It then saves the transcript and refreshes the list. Any error, including a
     * missing chat, is logged.
     */
    public final void editMessage(Post message, String updatedText) {
        try {
            MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
            String updatedSeq = buildMessageRecipients(message.getSummary(), updatedText);
            message.setSummary(updatedSeq);
            activity.getWebSocket().send(recipientId, message.getTitle(), null,
                message.getSummary(), message.getCount(), null, 35);

            chatActivity.controller.saveTranscript(false);
            MessageListController controller = chatActivity.controller;

            // When the edited post is the adapter's first item, the adapter is detached and
            // attached again instead of only notified, so the list rebinds from the top.
            if (message.equals(controller.adapter.getItem(0))) {
                controller.listView.setAdapter(null);
                controller.listView.setAdapter(controller.adapter);
            }

            controller.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds one HTML post with an image link for each id in sendQueue.selectedIds, followed by
     * subject as a paragraph, and sends it as a "P" post. Each image starts restricted as isAdult
     * and becomes restricted when an attachment with its id has motto "A"; restricted images get
     * the adult parameter and a blur class.
     */
    public final Post buildImageMessage(String fileId, String subject, boolean isAdult, boolean isBackend) {
        setInputVisible(null, false);
        StringBuilder messageText = new StringBuilder();
        boolean requiresApproval = false;

        for (Long id : (ArrayList<Long>) sendQueue.selectedIds) {
            boolean isRestricted = isAdult;

            if (AppSession.instance.currentUser.getAttachments() != null &&
                AppSession.instance.currentUser.getAttachments().length > 0) {

                for (UserProfile3 item : AppSession.instance.currentUser.getAttachments()) {
                    if (id.equals(item.getUserId()) && "A".equals(item.getMotto())) {
                        isRestricted = true;
                        break;
                    }
                }
            }

            // This block runs for the first image only, since fileId is set below. For a user with
            // identifier "M", an attachment with this id and a status other than "A" marks the
            // send as needing approval and the image as restricted. The image counts as approved
            // when isBackend is true or such an attachment has status "A".
            if (fileId == null) {
                try {
                    if ("M".equals(AppSession.instance.currentUser.getIdentifier())) {
                        if (AppSession.instance.currentUser.getAttachments() != null &&
                            AppSession.instance.currentUser.getAttachments().length > 0) {

                            for (UserProfile3 item : AppSession.instance.currentUser.getAttachments()) {
                                if (id.equals(item.getUserId()) && !"A".equals(item.getStatus())) {
                                    requiresApproval = true;
                                    isRestricted = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                boolean approved = isBackend;

                if (!approved) {
                    try {
                        if (AppSession.instance.currentUser.getAttachments() != null &&
                            AppSession.instance.currentUser.getAttachments().length > 0) {

                            for (UserProfile3 item : AppSession.instance.currentUser.getAttachments()) {
                                if (id.equals(item.getUserId()) && "A".equals(item.getStatus())) {
                                    approved = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }

                // The status found for the first image is kept for the following ones
                fileId = approved ? "approved=true" : "approved=false";
            }

            String adultTag;
            String cssClass;

            if (isRestricted) {
                adultTag = "&amp;adult=true";
                cssClass = " class=\"blurimage\"  ";
            } else {
                adultTag = "";
                cssClass  = "";
            }

            StringBuilder linkBuilder = new StringBuilder("<img src=\"");
            linkBuilder.append(AppSession.instance.userProfile.getServerUrl());
            linkBuilder.append("/image?fileId=");
            linkBuilder.append(id);
            // "&amp;" is used because the query string sits inside an HTML attribute.
            linkBuilder.append("&amp;attachmentImage=true");
            androidx.constraintlayout.motion.widget.a_2.A(linkBuilder, adultTag, "&amp;", fileId, "\" ");
            String link = StringMathUtils.appendTwoStrings(linkBuilder, cssClass, "  />");

            // Each image sits in a span carrying the recipient and file ids and an onclick
            // handler, with a line break on each side.
            messageText.append("<br/><span img-attach=\"T\" img-profileid=\"" + recipientId + "\" img-fileid=\"" + id +
                "\" onclick=\"openImageUrl(this);\" style=\"cursor: pointer;\"   >");
            messageText.append(link);
            messageText.append("</span><br/>");
        }

        if (!AppUtils.isEmpty(subject)) {
            messageText.append("<br/><p>" + subject + "</p><br/>");
        }

        Post message = createMessage(null, recipientId, messageText.toString(), "P", null, 0);
        WallpaperPicker queue = sendQueue;

        if (requiresApproval) {
            // Remind about pending approvals at most every two minutes
            try {
                // The first time approval is needed, only the time is recorded. A reminder request
                // goes out on a later send more than 120000 ms after the last recorded time.
                if (queue.lastReminderTime == null) {
                    queue.lastReminderTime = DateUtils.currentTimeMillis();
                } else if (DateUtils.currentTimeMillis() - queue.lastReminderTime > 120000L) {
                    queue.requestWallpapers((MainActivity) TaskHandler.getInstance().context, true);
                    queue.lastReminderTime = DateUtils.currentTimeMillis();
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }

        return message;
    }

    /**
     * Builds the sticker's img tag from thumbCount, the server URL, "/img" and href, and adds
     * non-gift stickers to the history. The post is created and sent only when showPreviewDialog
     * showed no dialog, and the return value tells the caller whether that direct send happened.
     */
    public final boolean sendSticker(int thumbCount, String href, String isGiftSticker, String subject) {
        String image = StringMathUtils.newBuilderWithInt(thumbCount, "<img gcnt=\"", "\" src=\"").append(AppSession.instance.userProfile.getServerUrl()).append("/img").append(href).append("\"  />").toString();

        if (!"G".equals(isGiftSticker)) {
            addStickerToHistory(href);
        }

        Long recipientId = this.recipientId;
        // lastType and lastSubject are set before showPreviewDialog, because it reads them to
        // decide whether to add points.
        lastType = isGiftSticker;
        lastSubject = subject;
        boolean isDirectSend = false;

        if (!showPreviewDialog(image, false)) {
            createMessage(null, recipientId, image, isGiftSticker, subject,0);
            isDirectSend = true;
        }

        return isDirectSend;
    }

    /**
     * Any non-zero show value with an empty text box shows the voice toggle and hides the attach
     * button; show 0, or text in the box, does the reverse.
     */
    public final void updateSendButton(int show) {
        EditText editText = (EditText) rootView.findViewById(2131363983);

        if (show != 0 && AppUtils.isNullOrEmpty(editText.getText())) {
            rootView.findViewById(2131363982).setVisibility(View.GONE);
            rootView.findViewById(2131363985).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(2131363982).setVisibility(View.VISIBLE);
            rootView.findViewById(2131363985).setVisibility(View.GONE);
        }
    }

    // The restriction's profile name was just set (ChatActivity): redraw the send row for it.
    public final void refreshInputState() {
        // View.VISIBLE is 0, so this call always shows the attach button and hides the voice
        // toggle.
        updateSendButton(View.VISIBLE);
    }

    // The panel without an extra panel named (MultiSelectController closes it while posts are
    // selected).
    public final void setInputEnabled(boolean isVisible) {
        setInputVisible(null, isVisible);
    }

    /**
     * Opens (isVisible true) or closes the composer panel. It first hides four fixed panels, then
     * shows or hides the reply panel and, when extraPanelId is given, that panel. It does nothing
     * until initialize has set inputReady.
     */
    public final void setInputVisible(Integer extraPanelId, boolean isVisible) {
        if (inputReady) {
            keyboardShown = isVisible;
            Context context = ActivityTracker.getTopActivity();
            View engagementCount = rootView.findViewById(2131363222);

            engagementCount.setVisibility(View.GONE);
            rootView.findViewById(2131363205).setVisibility(View.GONE);
            rootView.findViewById(2131363216).setVisibility(View.GONE);
            rootView.findViewById(2131363215).setVisibility(View.GONE);

            RelativeLayout replyPanel = (RelativeLayout) rootView.findViewById(2131363975);

            EditText replySummary = (EditText) rootView.findViewById(2131363983);
            View contentEdit = rootView.findViewById(2131363184);

            // Opening hides the soft keyboard. Unless extraPanelId is the preview panel's id, the
            // text box loses focus but stays focusable in touch mode, so a later tap can focus it
            // again.
            if (isVisible) {
                ((InputMethodManager) context.getSystemService("input_method"))
                    .hideSoftInputFromWindow(replySummary.getWindowToken(), 0);

                replyPanel.setVisibility(View.VISIBLE);

                if (extraPanelId == null || extraPanelId != 2131363205) {
                    replySummary.clearFocus();
                    replySummary.setFocusable(false);
                    replySummary.setFocusableInTouchMode(true);
                }

                updateSendButton(0);

                if (contentEdit != null) {
                    contentEdit.setVisibility(View.GONE);
                }

                // The extra panel is shown only when it was gone, and the toggle gets the tag
                // "keyboard", which hideExtraPanel resets to null.
                if (extraPanel != null && extraPanel.getVisibility() == View.GONE) {
                    extraPanel.setVisibility(View.VISIBLE);
                    keyboardToggleButton.setImageDrawable(ResourcesCompat.getDrawable(extraPanel.getResources(), 2131231347, null));
                    keyboardToggleButton.setTag("keyboard");
                }
            } else {
                updateSendButton(8);
                replyPanel.setVisibility(View.GONE);

                if (contentEdit != null) {
                    contentEdit.setVisibility(View.VISIBLE);
                }

                hideExtraPanel();
            }

            // Because the four fixed panels were hidden above, a requested one of them ends up the
            // only one showing.
            if (extraPanelId != null) {
                rootView.findViewById(extraPanelId).setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            // On the profile screen the floating button hides while the composer is open and shows
            // again when it closes; the classes are compared by name.
            if (context != null && context.getClass().getName().equals(ProfileActivity.class.getName())) {
                FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(2131363150);

                if (fab != null) {
                    if (isVisible) {
                        fab.hide();
                    } else {
                        fab.show();
                    }
                }
            }
        }
    }

    // Sends the text typed in the input box to this panel's recipient.
    public final void send() { send(null, null); }

    // Sends the text typed in the input box, to the given recipient (this panel's own when null) under the given subject.
    public final void send(Long recipient, String subject) {
        sendText(chatActivity, recipient != null ? recipient : recipientId, inputEditText.getText().toString(), subject);
    }

    /**
     * Sends non-empty text after turning sticker paths into img tags. In an initialized chat whose
     * loaded messages call for auto-translation into a set language, with translation on for the
     * user, text with words besides sticker markup goes through a request with trigger 31 instead
     * of being sent. An edit is otherwise resent through sendMessage, and new text becomes a post
     * through createMessage. Errors are logged.
     */
    public final void sendText(ChatActivity chatActivity, Long recipientId, String text, String subject) {
        try {
            if (!TextUtils.isEmpty(text)) {
                text = replaceStickerImages(text);
                boolean isGroup = false;
                // In an initialized chat whose controller has no messages object, nothing is sent.
                if (initialized) {
                    if (chatActivity.controller.messages != null) {
                        if (AppSession.instance.userProfile.isTranslationEnabled()
                            && !AppUtils.isEmpty(text)
                            && chatActivity.controller.messages.getDetails() != null
                            && chatActivity.controller.messages.getDetails().isAutoTranslate()
                            && !AppUtils.isEmpty(chatActivity.controller.messages.getDetails().getLanguage())) {
                            boolean markupOnly = false;

                            if (text != null && text.contains("/img/stickers/grp1/")) {
                                // Strip every tag to see whether any text is left besides the stickers
                                String plainText = text.trim();
                                int tagStart = plainText.indexOf('<');
                                int tagEnd = plainText.indexOf('>', tagStart + 1);

                                while (tagStart != -1 && tagEnd != -1) {
                                    // The increment makes the removed substring include the
                                    // closing '>'.
                                    tagEnd++;
                                    plainText = plainText.replace(plainText.substring(tagStart, tagEnd), "");
                                    tagStart = plainText.indexOf('<');
                                    tagEnd = plainText.indexOf('>', tagStart + 1);
                                }

                                // " <img a/> " trims to the tag alone, the loop removes it and
                                // nothing is left, so markupOnly is true; "hi <img a/>" leaves "hi
                                // " and stays false.
                                markupOnly = AppUtils.isEmpty(plainText);
                            }

                            if (!markupOnly && TranslationPanel.cleanText(text) != null
                                && TranslationPanel.isTranslatable(text)) {
                                isGroup = true;
                            }
                        }

                        if (isGroup) {
                            Post messageInstance;
                            // The isGroup flag is set only when translation applies. An edit
                            // reuses the post's count as its id and gets note 81; new text becomes
                            // a mode 1 post that is inserted but not yet sent.
                            if (isEditing) {
                                editingMessage.setTitle(text);
                                editingMessage.setId(editingMessage.getCount());
                                editingMessage.setNote(String.valueOf(81));
                                chatActivity.controller.addMessageToTranscript(editingMessage, chatActivity.isGroup(), false);
                                messageInstance = editingMessage;
                            } else {
                                messageInstance = createMessage(null, recipientId, text, subject, null, 1);
                            }

                            // The panel is stored on the paginator as messageManager before the
                            // request, and no request is made when buildTranslateUrl returns null.
                            TranslationPanel panel = chatActivity.controller.paginator;
                            panel.messageManager = this;
                            String url = TranslationPanel.buildTranslateUrl(text,
                                    panel.session.messages.getDetails().getLanguage());

                            if (url != null) {
                                ((ImageLoader) MainActivity.appState.requestLoader)
                                    .execute(panel, 31, false, url, messageInstance, text);
                            }
                        } else if (isEditing) {
                            editingMessage.setNote(String.valueOf(81));
                            editingMessage.setTitle(text);
                            editingMessage.setId(editingMessage.getCount());

                            chatActivity.controller.addMessageToTranscript(editingMessage, chatActivity.isGroup(), false);
                            sendMessage(editingMessage);
                        } else {
                            createMessage(null, recipientId, text, subject, null, 0);
                        }
                    }
                } else {
                    createMessage(null, recipientId, text, subject, null, 0);
                }

                // After an edit the edit panel closes; the list is refreshed right away only when
                // no translation request was involved.
                if (isEditing) {
                    hideEditPanel(!isGroup);
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Refreshes the open chat's list and adds the post to the transcript when a controller with an
     * adapter exists; the post is sent in every case.
     */
    public final void notifyNewMessage(Post item) {
        if (chatActivity != null && chatActivity.controller != null && chatActivity.controller.adapter != null) {
            chatActivity.controller.adapter.notifyDataSetChanged();
            chatActivity.controller.addMessageToTranscript(item, chatActivity.isGroup(), false);
        }

        sendMessage(item);
    }

    /**
     * Replaces the sb_mr tag in existingSummary. In a one-to-one chat the tag holds only
     * newRecipient. In a group chat newRecipient goes in front of the old comma-separated value,
     * and when that gives more than five entries the part after the last comma is removed once, so
     * six entries become five.
     */
    public final String buildMessageRecipients(String existingSummary, String newRecipient) {
        String summary = newRecipient;
        String recipients;

        if (!chatActivity.isGroup()) {
            String extracted = null;
            if (!AppUtils.isEmpty(existingSummary)) {
                extracted = AppUtils.removeTag(existingSummary, "sb_mr");
            }
            return appendTagged(extracted, "sb_mr", newRecipient);
        } else {
            // strict is true, so a summary without sb_mr gives null here rather than the whole
            // summary.
            recipients = extractTag(existingSummary, "sb_mr", true);

            if (!AppUtils.isEmpty(recipients)) {
                summary = StringMathUtils.joinThreeStrings(newRecipient, ",", recipients);
                int length = summary.split(",").length;
                if (length > 5) {
                    summary = summary.substring(0, summary.lastIndexOf(","));
                }
            }

            String extracted = null;
            if (!AppUtils.isEmpty(existingSummary)) {
                extracted = AppUtils.removeTag(existingSummary, "sb_mr");
            }
            return appendTagged(extracted, "sb_mr", summary);
        }
    }

    /**
     * Sends a finished recording whose duration comes from CameraRecorder.getDuration(mediaType).
     * A non-numeric filePath makes Long.parseLong throw, and this method does not catch it.
     */
    public final void sendVoiceMessage(String filePath, String mediaType, String salutation, boolean isReply) {
        long durationMillis = CameraRecorder.getDuration(mediaType);

        // For a reply, filePath is the post id, and a mode 2 post carrying the duration as its
        // summary is created and sent. Otherwise recordings under 100 ms are dropped, and the
        // media is uploaded under filePath's number, or the current time when filePath is null.
        if (isReply) {
            createMessage(Long.parseLong(filePath), recipientId, null, salutation, String.valueOf(durationMillis), 2);
        } else if (durationMillis >= 100) {
            Long parentMessageCount = DateUtils.currentTimeMillis();
            if (filePath != null) {
                parentMessageCount = Long.parseLong(filePath);
            }

            MediaDownloader downloader = new MediaDownloader();
            ReactionOverlay listener = new ReactionOverlay(this, salutation, parentMessageCount, durationMillis, 3);
            downloader.sendMediaRequest(listener, recipientId, mediaType, salutation, parentMessageCount, durationMillis, null);

            // Videos also get a thumbnail made from the recorder's video file, uploaded as "VP"
            // under the same id and duration.
            if ("V".equals(salutation)) {
                recordTimer.createThumbnail(filePath, 100, recordTimer.videoFile);

                downloader = new MediaDownloader();
                ActionDispatcher previewListener = new ActionDispatcher(this, parentMessageCount, 11);
                downloader.sendMediaRequest(previewListener, recipientId, recordTimer.thumbnailFile.getAbsolutePath(), "VP", parentMessageCount, durationMillis, null);
            }
        }
    }

    /**
     * Returns true outside group chats, when group images are not restricted for the user, or when
     * the current user is privileged or has account status "VE". Otherwise it shows a two-button
     * dialog on the top activity, unless that activity is finishing, and returns false. An error
     * while checking is logged and lets the send go ahead.
     */
    public final boolean confirmSendAllowed() {
        try {
            ChatActivity chat = chatActivity;
            if (chat == null || !chat.isGroup()) {
                return true;
            }

            AppSession session = AppSession.instance;
            if (!session.userProfile.isGroupImageRestricted()) {
                return true;
            }

            if (session.currentUser.isPrivileged() || "VE".equals(session.currentUser.getAccountStatus())) {
                return true;
            }

            BaseActivity activity = ActivityTracker.getTopActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
            builder.setPositiveButton(AppUtils.getString(2131951646), new DialogClickHandler(activity, 1))
                .setNegativeButton(AppUtils.getString(2131953402), new DialogClickHandler(activity, 0));
            builder.setMessage(AppUtils.getString(2131952495));

            if (!activity.isFinishing()) {
                builder.create().show();
                return false;
            }

            return false;

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return true;
        }
    }

    /**
     * Shows a paid-message confirmation and returns true, so sendSticker does not send directly.
     * It returns false with no dialog when profileName or the sticker price is null, or when the
     * chat list holds a post from anyone else. The positive button's listener receives the
     * content, the gift and sticker flags and the activity.
     */
    public final boolean showPreviewDialog(String htmlContent, final boolean isLimitedDialog) {
        boolean isDirectSend = false;

        try {
            if (profileName == null) {
                return false;
            }

            AppSession session = AppSession.instance;
            if (session.userProfile.getStickerPrice() == null) {
                return false;
            }

            if (initialized && chatActivity != null && chatActivity.controller != null) {
                GridPager recyclerView = chatActivity.controller;

                try {
                    if (recyclerView.adapter.items != null) {
                        Long currentUserId = AppSession.instance.currentUser.getUserId();

                        if (currentUserId != null) {
                            Object[] items = recyclerView.adapter.items;

                            // If an item is not a Post the cast throws; the error is logged and
                            // the method goes on to the dialog.
                            for (Object itemObj : items) {
                                if (!currentUserId.equals(((Post) itemObj).getParentId())) {
                                    return false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }

            BaseActivity activity = ActivityTracker.getTopActivity();
            AccountHelper.getInstance();
            AccountHelper.init(activity);

            boolean isGift = "G".equals(lastType);
            boolean isSticker = "S".equals(lastType);
            // In limited mode, gift and sticker sends add points parsed from lastSubject. A
            // non-numeric lastSubject throws, is caught below and returns false with no dialog.
            if (isLimitedDialog && (isGift || isSticker)) {
                ChatOverlayPanel.addPoints(session.currentUser.getUserId(), Integer.parseInt(lastSubject));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
            builder.setPositiveButton(AppUtils.getString(2131952484), new PaidMessageClickListener(this, isGift, isSticker, htmlContent, activity))
                .setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(5));

            View dialogView = activity.getViewFromLayout(Integer.valueOf(2131558757), null);

            // The limited dialog gets its own title and an extra button, while the normal dialog
            // shows a different section; both show profileName and the formatted price.
            if (isLimitedDialog) {
                TextView dialogTitle = (TextView) dialogView.findViewById(2131364030);
                dialogTitle.setText(AppUtils.getString(2131951706));
                dialogView.findViewById(2131364031).setVisibility(View.VISIBLE);
                dialogView.findViewById(2131364031)
                    .setOnClickListener(new app.media2.ClickHandler2(activity, 1));
            } else {
                dialogView.findViewById(2131364028).setVisibility(View.VISIBLE);
            }

            TextView subjectText = (TextView) dialogView.findViewById(2131364029);
            TextView messageText = (TextView) dialogView.findViewById(2131364027);
            subjectText.setText(profileName);
            messageText.setText(
                AppUtils.formatString(activity, 2131952723, session.userProfile.getStickerPrice()));

            AlertDialog alert = builder.setView(dialogView).create();

            if (!activity.isFinishing()) {
                alert.show();
            }

            isDirectSend = true;

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        return isDirectSend;
    }

    /**
     * Closes one layer per back press: the edit panel (only for a real back press), then a showing
     * popup, then the open composer, which also dismisses the popup. Returns true when it consumed
     * the press, false when nothing was open.
     */
    public final boolean handleBackPress(boolean isOnBackPressed) {
        if (isEditing && isOnBackPressed) {
            hideEditPanel(false);
            return true;
        } else if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            return true;
        } else if (keyboardShown) {
            setInputVisible(null, false);

            if (emojiPopup != null && emojiPopup.isShowing()) {
                emojiPopup.dismiss();
            }

            return true;
        }

        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            return true;
        }

        return false;
    }

    /**
     * While the text box is not bound yet, DeferredAction with code 2 is posted to the main looper
     * after 1000 ms; once it is bound, a snackbar appears at the top of the input.
     */
    public final void focusInput() {
        if (inputEditText == null) {
            new Handler(Looper.getMainLooper()).postDelayed(new DeferredAction(this, 2), 1000);
            return;
        }

        UiUtils.showSnackBar(inputEditText, AppUtils.getString(2131952725), Position.TOP);
    }

    /**
     * Enters edit mode. It fills the input with text, swaps the attach icon, hides inputContainer,
     * adds an action panel above another view, and focuses the input with the soft keyboard.
     * isEditing is set last, so if a step throws, the error is logged and edit mode is not entered
     * even though some views already changed.
     */
    public final void showEditPanel(Post item, String text) {
        try {
            editingMessage = item;
            inputEditText.setText(text);
            attachButton.setImageDrawable(chatActivity.getDrawable(2131231171));
            inputContainer.setVisibility(View.GONE);

            Integer layoutResId = 2131558640;
            View actionPanel = chatActivity.getViewFromLayout(layoutResId, null);
            actionPanel.findViewById(2131363199).setOnClickListener(new StickerClickListener(this, 3));

            ViewGroup editContainer = (ViewGroup) chatActivity.findViewById(2131363243);
            // The tag is how hideEditPanel finds this view and removes it later.
            actionPanel.setTag("msg-edit-tag");
            ViewHelper.addViewQuietly(editContainer, actionPanel);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, 2131363188);
            params.leftMargin = AppUtils.dpToPx(chatActivity, 6);
            params.rightMargin = AppUtils.dpToPx(chatActivity, 16);
            actionPanel.setLayoutParams(params);

            inputEditText.requestFocus();
            inputEditText.setFocusable(true);

            ((InputMethodManager) inputEditText.getContext().getSystemService("input_method"))
                .showSoftInput(inputEditText, 0);

            isEditing = true;

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Undoes showEditPanel only while editing: it clears the text, restores the attach icon and
     * inputContainer, removes the tagged action panel, and refreshes the list when
     * shouldUpdateView is true.
     */
    public final void hideEditPanel(boolean shouldUpdateView) {
        try {
            if (isEditing) {
                inputEditText.setText("");
                attachButton.setImageDrawable(chatActivity.getDrawable(2131231465));
                inputContainer.setVisibility(View.VISIBLE);

                ViewGroup editContainer = (ViewGroup) chatActivity.findViewById(2131363243);
                View actionPanel = editContainer.findViewWithTag("msg-edit-tag");

                if (actionPanel != null) {
                    editContainer.removeView(actionPanel);
                }

                isEditing = false;
                if (shouldUpdateView) {
                    chatActivity.controller.adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Handles the HTTP send of trigger 27. An enabled response shows a toast when sending from a
     * profile screen outside a chat; a response that is not enabled removes messages matching
     * lastMessageId, as that field stands when the response arrives, from the open chat.
     */
    @Override
    public final void onPostExecute(MainActivity activity, int progressBarTrigger, ItemPayload response) {
        if (progressBarTrigger == 27) {
            if (response.isEnabled() && !initialized && ActivityTracker.getTopActivity() instanceof ProfileActivity) {
                activity.showToast(AppUtils.getString(2131952274), -1);
            }

            if (!response.isEnabled() && chatActivity != null && chatActivity.controller != null) {
                chatActivity.controller.removeMessagesByUser(lastMessageId);
            }
        }
    }

    /**
     * Builds the request URL. Trigger 27 uses the parameters sendMessage passes: profileId,
     * content, msgType, subType, msgId, subject and rcnt. Trigger 121 uses three parameters plus
     * the group flag. Other triggers, or trigger 27 with empty content and an empty params[3],
     * return null.
     */
    @Override
    public final String onPreExecute(MainActivity activity, int progressBarTrigger, Object... params) {
        Object param = null;

        if (progressBarTrigger == 27) {
            String background = (String) params[1];

            if (!AppUtils.isEmpty(background) || !AppUtils.isNullOrEmpty(params[3])) {
                if (background != null) {
                    // Each "&" in the content becomes "^", so the content does not split the query
                    // string; "a&b" becomes "a^b".
                    param = background.replaceAll("\\&", "\\^");
                }

                StringBuilder builder = new StringBuilder();
                com.huawei.hms.activity.StringFormatter.appendFormatted(2131953187, new Object[0], builder, "?profileId=");
                String stringBuilder = builder.append(params[0]).append("&content=").append(param)
                    .append("&msgType=").append(params[2]).append("&subType=").append(params[3])
                    .append("&msgId=").append(params[4]).append("&subject=").append(params[5]).toString();

                // rcnt is added only when the count is non-null, and profilePhotoId comes from the
                // current user's parentId.
                if (params[6] != null) {
                    stringBuilder = StringMathUtils.newBuilderPair(stringBuilder, "&rcnt=").append(params[6]).toString();
                }

                return StringMathUtils.newBuilderPair(stringBuilder, "&profilePhotoId=").append(AppSession.instance.currentUser.getParentId()).toString();
            }
        } else if (progressBarTrigger == 121) {
            StringBuilder builder = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953180, new Object[0], builder, "?profileId=");
            return builder.append(params[0]).append("&msgId=").append(params[1]).append("&subject=").append(params[2])
                .append("&groupMessage=").append(chatActivity.isGroup()).toString();
        }

        return null;
    }

    /**
     * Hides the extra panel only when it is visible, restoring the toggle's icon and resetting its
     * tag to null.
     */
    public final void hideExtraPanel() {
        if (extraPanel != null && extraPanel.getVisibility() == View.VISIBLE) {
            extraPanel.setVisibility(View.GONE);
            keyboardToggleButton.setImageDrawable(ResourcesCompat.getDrawable(extraPanel.getResources(), 2131231193, null));
            keyboardToggleButton.setTag(null);
        }
    }

    /**
     * Binds the shared panel to a screen and does nothing without a loaded user profile. It stores
     * the recipient, root view and activity, looks up the input row's views, and creates the
     * helper objects; when the text box exists it also wires the click, touch and text listeners.
     */
    public final void initialize(ChatActivity activity, View anchor, final Long profileId) {
        if (AppSession.instance.userProfile != null) {
            recipientId = profileId;
            inputReady = true;
            rootView = anchor;
            chatActivity = activity;
            emojiButton = (ImageView) anchor.findViewById(2131363974);
            stickerButton = (ImageView) anchor.findViewById(2131363976);
            inputContainer = (ViewGroup) anchor.findViewById(2131363984);
            inputEditText = (EditText) anchor.findViewById(2131363983);
            attachButton = (ImageView) anchor.findViewById(2131363982);
            voiceToggleButton = (ImageView) anchor.findViewById(2131363985);
            keyboardToggleButton = (ImageView) anchor.findViewById(2131363977);
            cameraButton = (ImageView) anchor.findViewById(2131363979);
            timerText = (TextView) anchor.findViewById(2131363981);
            shimmerTimer = (ShimmerTextView) anchor.findViewById(2131363980);
            rootLayout = (RelativeLayout) anchor.findViewById(2131363196);
            shimmer = new Shimmer();
            panelHeight = AppUtils.dpToPx(anchor.getContext(), 70);

            View view = ActivityTracker.getAnchorView();
            // Methods that reach chatActivity.controller check this flag first.
            initialized = view != null && view.getId() == 2131363343;

            sendQueue = new WallpaperPicker();
            draftStore = new StickerPanel();
            recorder = new GifPickerController();
            recordTimer = new CameraRecorder(ActivityTracker.getTopActivity(),
                    AppSession.instance.userProfile.getMaxAudioSeconds() * 1000, AppSession.instance.userProfile.getMaxVideoSeconds() * 1000);

            if (inputEditText != null) {
                inputWatcher = new MultiTextWatcher(inputEditText);

                final View  previewPanel = anchor.findViewById(2131363205);
                final View  inputPanel = anchor.findViewById(2131363222);
                final View  sendBtn = anchor.findViewById(2131363215);

                // Without a chat activity, the panel gets the drawable background and the text
                // box's parent loses its own.
                if (activity == null) {
                    setPanelBackground(2131231695);
                    ((View) inputEditText.getParent()).setBackground(null);
                }

                attachButton.setOnClickListener(new MultiClickListener(this, inputPanel, activity, profileId, 4));

                extraPanel = (ViewGroup) anchor.findViewById(2131363203);
                // DeferredAction with code 0 is posted to rootLayout's queue, so it runs after
                // initialize returns, on the UI thread.
                rootLayout.post(new DeferredAction(this, 0));

                emojiButton.setOnClickListener(new ClickHandler(this, anchor, 1));

                stickerButton.setOnClickListener(new StickerClickListener(this, 2));

                ViewGroup emojiTab = (ViewGroup) anchor.findViewById(2131363201);
                ViewGroup stickerTab = (ViewGroup) anchor.findViewById(2131363202);

                keyboardToggleButton.setOnClickListener(new ClickAction(this, emojiTab, stickerTab, this));

                selectTab(emojiTab, stickerTab, emojiTab);

                emojiTab.setOnClickListener(new ClickHandler2(this, emojiTab, previewPanel, this, stickerTab));

                // When the stickers setting is "0", the sticker tab is hidden and gets no click
                // listener.
                if ("0".equals(AppSession.instance.userProfile.getStickersEnabled())) {
                    stickerTab.setVisibility(View.GONE);
                } else {
                    stickerTab.setOnClickListener(new ClickAction(this, stickerTab, this, emojiTab));
                }

                inputEditText.setOnTouchListener(new FocusTouchListener(this, previewPanel, inputPanel, sendBtn));
                inputEditText.addTextChangedListener(new MultiTextWatcher2(0, activity, this, profileId));

                // "AI" is the idle tag that toggleVoiceMode and the recording methods switch from.
                voiceToggleButton.setTag("AI");
                voiceToggleButton.setOnTouchListener(new TouchDispatcher(this, 1));
            }
        }
    }

    /**
     * -1 removes the background; any other value is loaded as a drawable resource id.
     */
    public final void setPanelBackground(int  resId) {
        if (resId == -1) {
            rootLayout.setBackground(null);
            return;
        }

        rootLayout.setBackground(ResourcesCompat.getDrawable(rootLayout.getResources(), resId, null));
    }

    /**
     * Sends a typing event over the web socket with a fresh id: code 102 when state is true and
     * 103 when false. Events go out while pendingSend is null or true, so after a false state is
     * sent, later calls send nothing until pendingSend changes.
     */
    public final void setTyping(Long profileId, boolean state) {
        int incomingTypeId = !state ? 103 : 102;

        if (pendingSend == null  || pendingSend) {
            pendingSend = state;

            MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
            activity.getWebSocket().send(profileId, null, null, null, DateUtils.generateId(), null, incomingTypeId);
        }
    }

    /**
     * Puts each post owner's fields into an sc element inside one cn payload and creates it as an
     * "N" post in mode 2, so it is sent, with lastSubject as the summary. A null or empty list
     * sends nothing, and each item must be a Post with an owner.
     */
    public final void sendContactList(ArrayList contacts) {
        if (contacts != null && contacts.size() > 0) {
            StringBuffer messageBuffer = null;
            String contactXmlPayload = null;

            if (contacts.size() > 0) {
                messageBuffer = new StringBuffer("<cn>");
                StringBuffer segment = null;

                for (Object item : contacts) {
                    Post message = (Post) item;
                    Order profile = message.getOwner();
                    segment = new StringBuffer();

                    segment.append("<cd_profileid>" + profile.getUserId() + "</cd_profileid>");
                    // Age is included only when the owner is not accessible and has an age.
                    if (!profile.isAccessible() && profile.getAge() != null) {
                        segment.append("<cd_age>" + profile.getAge() + "</cd_age>");
                    }

                    segment.append("<cd_city>" + profile.getMessage() + "</cd_city>");
                    segment.append("<cd_country>" + profile.getRegion() + "</cd_country>");
                    segment.append("<cd_countrycode>" + profile.getCity() + "</cd_countrycode>");
                    segment.append("<cd_gender>" + profile.getIdentifier() + "</cd_gender>");
                    segment.append("<cd_name>" + profile.getName() + "</cd_name>");
                    segment.append("<cd_profilephotoid>" + profile.getParentId() + "</cd_profilephotoid>");
                    segment.append("<cd_avatarid>" + profile.getCreatorId() + "</cd_avatarid>");

                    messageBuffer.append("<sc>");
                    messageBuffer.append(segment.toString());
                    messageBuffer.append("</sc>");
                }

                messageBuffer.append("</cn>");
                contactXmlPayload = messageBuffer.toString();
            }

            // One contact gives a payload of the form cn, one sc, closing cn, built in the same
            // order as the list.
            createMessage(null, recipientId, contactXmlPayload, "N", lastSubject, 2);
        }
    }
}
