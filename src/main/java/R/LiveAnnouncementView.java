/*
 * Drives the announcement UI of the live video broadcast activity. refreshAnnouncements reads the
 * stored announcement list and either shows a spinner that previews the first entry or, when the
 * list is empty, shows a message with a mute button. showAnnouncement keeps a single tagged
 * announcement view, removes older tagged copies from the layout and slides the view in. The
 * backgroundColor and textColor hex strings are shared state: applyColor writes them,
 * updateCurrentAnnouncement copies them into currentAnnouncement, and applyColors paints them on
 * the view. showAnnouncementPanel resets that state and opens the composer, which the user's
 * settings can block.
 */
package R;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import app.ui2.ResultCallback;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.ViewAnimatorBuilder;
import com.mobile.eris.custom.spinner.SearchableSpinner;
import com.mobile.eris.profile.UpdateUserFragment;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.ui4.PrefsHolder;
import app.dialog.AppTask;
import app.ui.MultiTextWatcher2;
import app.tasks.BackgroundTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public final class LiveAnnouncementView {
    public LiveVideoBroadcastActivity activity;
    public ActivityActionHandler parser;
    public View container;
    public View announcementView;
    public ProfileSummary currentAnnouncement;
    /**
     * A color string such as "#FF0000"; it and textColor must be parseable by Color.parseColor
     * before applyColors or showAnnouncementPanel runs.
     */
    public String backgroundColor;
    public String textColor;
    /**
     * Decides which button refreshAnnouncements shows: the stop button when false, the
     * mute-speaker button when true.
     */
    public boolean isSpeakerMode;
    /**
     * The spinner position restored when refreshAnnouncements is called with useLatest set to
     * false.
     */
    public int selectedIndex;
    public AppTask callback;

    public final void refreshAnnouncements(boolean useLatest) {
        SearchableSpinner spinner = container.findViewById(R.id.spListAn);
        ImageView searchImage = container.findViewById(R.id.searchImage);
        ImageView announcementsImage = container.findViewById(R.id.announceImage);
        RelativeLayout layout = container.findViewById(R.id.layout2);
        AppCompatButton muteButton = container.findViewById(R.id.btnMute);
        AppCompatButton stopButton = container.findViewById(R.id.btnStp);
        AppCompatButton muteSpeakerButton = container.findViewById(R.id.btnMuteSpeaker);
        TextView messageText = container.findViewById(R.id.text);
        // A null result covers both "nothing stored" and "the read failed"; an empty list falls
        // into the same branch below.
        List<ProfileSummary> announcements = loadAnnouncements();
        LiveVideoBroadcastActivity currentActivity = activity;

        if (announcements != null && announcements.size() > 0) {
            spinner.setVisibility(View.VISIBLE);
            announcementsImage.setVisibility(View.VISIBLE);
            searchImage.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            // Each button gets an ActionClickListener3 with its own mode: 0 for search, 1 for
            // mute, 2 for stop, 3 for mute-speaker and 4 for the announcements image.
            stopButton.setOnClickListener(new ActionClickListener3(this, 2));
            muteSpeakerButton.setOnClickListener(new ActionClickListener3(this, 3));
            if (!isSpeakerMode) {
                stopButton.setVisibility(View.VISIBLE);
                muteSpeakerButton.setVisibility(View.GONE);
            } else {
                stopButton.setVisibility(View.GONE);
                muteSpeakerButton.setVisibility(View.VISIBLE);
            }
            // The first entry is previewed with updateInPlace false, so it slides in, and with a
            // null point, so a newly created view keeps its delete button hidden.
            showAnnouncement(layout, announcements.get(0), false, null);
            // This looks up the same spListAn id again, so speakerSpinner and spinner refer to one
            // view.
            SearchableSpinner speakerSpinner = container.findViewById(R.id.spListAn);
            ArrayList<String> adapterItems = new ArrayList<>();
            for (ProfileSummary item : announcements) {
                adapterItems.add(item.displayName);
            }
            speakerSpinner.setAdapter(new ArrayAdapter<>(currentActivity, android.R.layout.simple_spinner_item, adapterItems));
            speakerSpinner.setTitle(AppUtils.getString(R.string.selectionplz));
            speakerSpinner.setPositiveButton(AppUtils.getString(R.string.btnOk));
            speakerSpinner.setOnItemSelectedListener(new ItemSelectionListener(this, useLatest, (ArrayList) announcements));
            speakerSpinner.setSelection(useLatest ? 0 : selectedIndex);
            announcementsImage.setOnClickListener(new ActionClickListener3(this, 4));
            searchImage.setOnClickListener(new ActionClickListener3(this, 0));
        } else {
            spinner.setVisibility(View.GONE);
            announcementsImage.setVisibility(View.GONE);
            searchImage.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            muteSpeakerButton.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);
            muteButton.setOnClickListener(new ActionClickListener3(this, 1));
        }

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the panel takes full width, and its height
        // wraps its content.
        container.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        currentActivity.screen.showPanel(container, 2131099855, 0);
    }

    private List<ProfileSummary> loadAnnouncements() {
        try {
            String value = PrefsHolder.getInstance().getValue("LIVE_ANNOUNCEMENT");
            if (value != null) {
                // Entries are separated by '|', escaped because split takes a regex, and entries
                // that parse to null are dropped. For example, "a|b|c" yields three parts; if b
                // fails to parse, the list holds two.
                String[] parts = value.split("\\|");
                List<ProfileSummary> result = new ArrayList<>();
                for (String part : parts) {
                    ProfileSummary profileSummary = ActivityActionHandler.parseAnnouncement(part);
                    if (profileSummary != null) {
                        result.add(profileSummary);
                    }
                }
                return result;
            }
            return null;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }

    /**
     * An existing announcementView is reused, and colors, tag and delete button are set up only
     * when the view is first created. A point passed on a later call is therefore ignored.
     */
    public final View showAnnouncement(RelativeLayout layout, ProfileSummary profileSummary, boolean updateInPlace, Point point) {
        TextView titleText;
        if (announcementView == null) {
            announcementView = activity.getViewFromLayout(R.layout.viewer_layout5, null);
            announcementView.setTag("announcement_tag");
            announcementView.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
            applyColors();
            View deleteButton = announcementView.findViewById(R.id.btnDel);
            titleText = announcementView.findViewById(R.id.tv);
            // A point places the view at point.y and shows the delete button; post defers AppTask
            // 10 until the view's message queue runs it.
            if (point != null) {
                announcementView.setTranslationY(point.y);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new ButtonClickHandler(this, titleText, 0));
                announcementView.post(new AppTask(this, 10, deleteButton, titleText));
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            titleText = announcementView.findViewById(R.id.tv);
        }

        TextView announcementText = announcementView.findViewById(R.id.tv);
        announcementText.setText(profileSummary.displayName);
        announcementText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        announcementText.setSingleLine(true);
        // Older tagged views are removed from the layout, and the view is also detached from any
        // other parent, since adding a view that still has a parent throws IllegalStateException.
        removeAnnouncementViews(layout);
        if (announcementView.getParent() != null) {
            ((ViewGroup) announcementView.getParent()).removeView(announcementView);
        }
        ViewHelper.addViewQuietly(layout, announcementView);
        if (!updateInPlace) {
            // Slide the announcement in from the right edge of the layout
            announcementView.setTranslationX((float) layout.getMeasuredWidth());
            ViewAnimatorBuilder animator = new ViewAnimatorBuilder(announcementView);
            animator.putPropertyValue(View.TRANSLATION_X, 0.0f);
            animator.setDuration(2000L);
            animator.addListener(new TextViewFadeListener(this, titleText));
            animator.start();
        } else {
            // Selecting the single-line marquee text is what lets it scroll; on the animated path,
            // titleText goes to TextViewFadeListener instead.
            titleText.setSelected(true);
        }
        return announcementView;
    }

    /**
     * currentAnnouncement is created lazily, and a null displayName keeps the old name. The two
     * color strings are always copied into its avatarUrl and status fields.
     */
    public final void updateCurrentAnnouncement(String displayName) {
        if (currentAnnouncement == null) {
            currentAnnouncement = new ProfileSummary();
        }
        if (displayName != null) {
            currentAnnouncement.displayName = displayName;
        }
        currentAnnouncement.avatarUrl = backgroundColor;
        currentAnnouncement.status = textColor;
    }

    /**
     * Needs announcementView to exist, and both strings go through Color.parseColor, which throws
     * on a string it cannot parse.
     */
    public final void applyColors() {
        CardView cardView = announcementView.findViewById(R.id.cv);
        TextView titleText = announcementView.findViewById(R.id.tv);
        cardView.setCardBackgroundColor(Color.parseColor(backgroundColor));
        titleText.setTextColor(Color.parseColor(textColor));
    }

    public static void removeAnnouncementViews(RelativeLayout layout) {
        List<View> viewsToRemove = null;
        // Matching children are collected first and removed afterwards, because removing them
        // inside this index loop would shift the children and skip the one after each removed
        // view.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if ("announcement_tag".equals(layout.getChildAt(i).getTag())) {
                if (viewsToRemove == null) {
                    viewsToRemove = new ArrayList<>();
                }
                viewsToRemove.add(layout.getChildAt(i));
            }
        }
        if (viewsToRemove != null) {
            for (View view : viewsToRemove) {
                layout.removeView(view);
            }
        }
    }

    public static void requestWithCallback(LiveAnnouncementView container, int actionType, LoadCallback callback) {
        try {
            // The task's result is routed through ResultCallback mode 1 to callback; a failure to
            // create or start the task is only logged here.
            BackgroundTask task = new BackgroundTask(container.activity, actionType, new ResultCallback(1, callback));
            task.start();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public static void applyColor(LiveAnnouncementView container, CardView cardView, Object colorValue, boolean isBackground) {
        try {
            // colorValue is parsed from its string form as a decimal int, and only the low 24 bits
            // go into the stored hex string. For example, -65536, which is 0xFFFF0000, becomes
            // "#FF0000".
            int colorInt = Integer.parseInt(String.valueOf(colorValue));
            if (isBackground) {
                container.backgroundColor = String.format("#%06X", colorInt & 0xFFFFFF);
            } else {
                container.textColor = String.format("#%06X", colorInt & 0xFFFFFF);
            }
            // The swatch gets the full int including its alpha, while the stored string keeps only
            // the RGB part.
            cardView.setCardBackgroundColor(colorInt);
            // The order matters: the new string is stored first, then copied into
            // currentAnnouncement, then painted on the view.
            container.updateCurrentAnnouncement(null);
            container.applyColors();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public static void showAnnouncementPanel(LiveAnnouncementView container) {
        LiveVideoBroadcastActivity currentActivity = container.activity;
        // Controls are disabled and the announcement state is reset before the panel is built.
        // currentAnnouncement is recreated right away holding only the current colors, and
        // announcementView is dropped so the next showAnnouncement builds a fresh view.
        currentActivity.screen.setControlsEnabled(false);
        container.currentAnnouncement = null;
        container.updateCurrentAnnouncement(null);
        container.announcementView = null;
        View panelView = currentActivity.getViewFromLayout(R.layout.viewer_layout3, null);
        AppCompatEditText messageInput = panelView.findViewById(R.id.editText);
        RelativeLayout pricingLayout = panelView.findViewById(R.id.layout2);
        View actionLayout = panelView.findViewById(R.id.llMain);
        View sendButton = panelView.findViewById(R.id.btnSend);
        View historyButton = panelView.findViewById(R.id.txtHisto);
        TextView hintText = panelView.findViewById(R.id.txtHint);

        AppSession session = AppSession.instance;
        String settings = session.userProfile.getSettings().getAudioCodec(); // the announcement settings (anCfg)
        // Settings may require premium ("V1") and/or a minimum coin amount ("E<n>") before posting
        if (!AppUtils.isEmpty(settings)) {
            String normalized = settings.trim();
            StringBuilder builder = new StringBuilder();
            Boolean premiumWarning = null;
            if (normalized.contains("V1")) {
                if (!session.currentUser.isPremium()) {
                    premiumWarning = true;
                    builder.append(AppUtils.getString(R.string.premium_work_1)).append("\n");
                } else {
                    premiumWarning = false;
                }
            }
            Boolean insufficientCoins = null;
            // Any "E0" skips the coin check. The amount runs from just after the first E to the
            // next comma or the end of the string. For example, "V1,E50" gives start 4, end -1 and
            // amount 50. A non-numeric amount makes parseInt throw, and this method does not catch
            // it.
            if (!normalized.contains("E0") && normalized.contains("E")) {
                int start = normalized.indexOf("E") + 1;
                int end = normalized.indexOf(",", start);
                int requiredAmount = Integer.parseInt(normalized.substring(start, end == -1 ? normalized.length() : end));
                if (requiredAmount > 0) {
                    int coinAmount = UpdateUserFragment.getInstance().getCoinAmount();
                    int diamondAmount = UpdateUserFragment.getInstance().getDiamondAmountInt();
                    // Either balance reaching the amount is enough; the check fails only when
                    // coins and diamonds are both below it.
                    if (coinAmount < requiredAmount && diamondAmount < requiredAmount) {
                        insufficientCoins = true;
                        // The premium_work_3 line is added only when the premium check has also
                        // failed.
                        if (premiumWarning != null && premiumWarning) {
                            builder.append(AppUtils.getString(R.string.premium_work_3)).append("\n");
                        }
                        builder.append(AppUtils.getString(R.string.premium_work_2, requiredAmount)).append("\n");
                    } else {
                        insufficientCoins = false;
                    }
                }
            }
            // Posting is blocked only when at least one check ran and none of the checks that ran
            // passed. For example, V1 for a non-premium user with no E gives true and null, so
            // posting is blocked. V1 for a premium user with E50, 20 coins and 20 diamonds gives
            // false and true, so posting is not blocked.
            if ((premiumWarning == null || premiumWarning) && (insufficientCoins == null || insufficientCoins) && (premiumWarning != null || insufficientCoins != null)) {
                // The heading goes in front of the collected lines, and trim removes the last
                // newline.
                builder.insert(0, AppUtils.getString(R.string.premium_work_4) + "\n\n");
                hintText.setText(builder.toString().trim());
                hintText.setVisibility(View.VISIBLE);
                historyButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                pricingLayout.setVisibility(View.GONE);
                messageInput.setVisibility(View.GONE);
                // Only the hint stays visible, and the method returns before any input listener or
                // color swatch is set up.
                currentActivity.screen.showPanel(panelView, 2131099855, 0);
                return;
            }
        }

        hintText.setVisibility(View.GONE);
        messageInput.post(new CanvasTarget(container, messageInput, 0));
        // 140 is passed as the format argument of the profanity_hint string.
        messageInput.setHint(AppUtils.getString(R.string.profanity_hint, 140));
        messageInput.addTextChangedListener(new MultiTextWatcher2(1, messageInput, container, pricingLayout));

        CardView backgroundColorView = panelView.findViewById(R.id.cardV1);
        CardView textColorView = panelView.findViewById(R.id.cardV2);
        // The swatches start from the container's color strings. Each CardClickListener gets the
        // starting int and its card, plus 0 for the background swatch or 1 for the text swatch.
        int backgroundColor = Color.parseColor(container.backgroundColor);
        int textColor = Color.parseColor(container.textColor);
        backgroundColorView.setCardBackgroundColor(backgroundColor);
        textColorView.setCardBackgroundColor(textColor);
        backgroundColorView.setOnClickListener(new CardClickListener(container, backgroundColor, backgroundColorView, 0));
        textColorView.setOnClickListener(new CardClickListener(container, textColor, textColorView, 1));
        sendButton.setOnClickListener(new ButtonClickHandler(container, messageInput, 1));
        panelView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        currentActivity.screen.showPanel(panelView, 2131099855, 0);
    }
}
