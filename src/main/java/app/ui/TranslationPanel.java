/*
 * Builds a translation settings dialog for one chat partner and keeps the user's choices in the
 * AccountRecord held as details on session.messages. setupSpinners fills two searchable language
 * spinners from the device's available locales and must run before any lookup by language name,
 * because it builds languageNames and languageNameToCode, which findLanguageIndex,
 * findLanguageName and applySettings read. Saving goes through submitSettings: a live broadcast
 * host handles the change locally, and any other host starts request 30 on the shared ImageLoader,
 * with this class acting as the ResultListener that builds the query and applies the reply.
 * translateMessage starts request 31 for one text, and the reply is joined, optionally given the
 * original, and handed to messageManager or resultListener.
 */
package app.ui;

import R.ChatOverlayPanel;

import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.callback.CallbackRouter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.dialog.ClickHandler;
import app.dialog.DialogDismissListener;
import app.dialog.PositiveClickListener;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.util2.StringMathUtils;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.spinner.SearchableSpinner;
import com.mobile.eris.model.AccountRecord;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.ProfileBundle2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Settings panel for translating chat with one partner, stored in session.messages details. The
 * query built for code 30 shows the field mapping: name is the from-language, label the
 * to-language, active is fromTranslate, hidden is toTranslate, verified is fromKeepOriginal and
 * pinned is toKeepOriginal. Request code 30 saves settings, 31 translates one incoming message and
 * 78 translates a message already in the list.
 */
public final class TranslationPanel implements ResultListener
{
    /**
     * Shared chat state: messages carries the header, read for the partner's id and language, and
     * the details record; adapter is refreshed after request 78.
     */
    public final MessageListController session;
    /**
     * Decides which stored language an incoming text is translated into (name when true, label
     * when false), skips storeMatchesForChat in submitSettings, and picks the message and duration
     * shown after a live broadcast save.
     */
    public final boolean isSecondPerson;
    public final BaseActivity activityHost;
    public final View panelView;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final CheckBox fromTranslateBox;
    public final CheckBox toTranslateBox;
    public final CheckBox fromKeepOriginalBox;
    public final CheckBox toKeepOriginalBox;
    public final SearchableSpinner fromSpinner;
    public final SearchableSpinner toSpinner;
    public final TextView fromLanguageText;
    public final TextView toLanguageText;
    public final TextView linkView;
    public final LinearLayout optionsLayout;
    /**
     * Set only when a setupSpinners run finishes without throwing; onPreExecute checks it so the
     * language maps exist before a save query is built.
     */
    public boolean initialized;
    /**
     * Sorted display names that back both spinner adapters, so a spinner position indexes straight
     * into this list.
     */
    public ArrayList languageNames;
    /**
     * Built on the first showDialog call and then reused, so the side and cancel listener from
     * that first call stay bound to its buttons and dismiss handler.
     */
    public AlertDialog dialog;
    /**
     * Display name to language code; if two locales share a display name, the later one overwrites
     * the earlier code.
     */
    public HashMap languageNameToCode;
    public ArrayList messages;
    /**
     * Receives the Post from a request 31 reply in the finally block; it is not assigned anywhere
     * in this class.
     */
    public ChatInputPanel messageManager;
    /**
     * Replaced by each translateMessage call, so Member results from request 31 go to the most
     * recent caller.
     */
    public ChatOverlayPanel resultListener;

    /**
     * Inflates the panel through the top tracked activity rather than activityHost and looks up
     * each child view once; the spinners stay without adapters until setupSpinners runs.
     */
    public TranslationPanel(final MessageListController session, final BaseActivity activityHost, boolean secondPerson) {
        this.dialog = null;
        this.languageNameToCode = null;
        this.languageNames = null;
        this.messageManager = null;
        this.resultListener = null;
        this.isSecondPerson = secondPerson;
        this.session = session;
        this.activityHost = activityHost;
        final View viewFromLayout = ActivityTracker.getTopActivity().getViewFromLayout(R.layout.translation_view, R.id.appHeader);
        this.panelView = viewFromLayout;
        // primaryButton is the layout's cancel button and secondaryButton its approve button;
        // setupSpinners shows exactly one of them.
        this.primaryButton = viewFromLayout.findViewById(R.id.cancelButton);
        this.secondaryButton = viewFromLayout.findViewById(R.id.approveButton);
        this.fromSpinner = viewFromLayout.findViewById(R.id.fromSelectSpinner);
        this.toSpinner = viewFromLayout.findViewById(R.id.toSelectSpinner);
        this.fromTranslateBox = viewFromLayout.findViewById(R.id.fromTranslateToggle);
        this.toTranslateBox = viewFromLayout.findViewById(R.id.toTranslateToggle);
        this.fromKeepOriginalBox = viewFromLayout.findViewById(R.id.fromKeepOriginalToggle);
        this.toKeepOriginalBox = viewFromLayout.findViewById(R.id.toKeepOriginalToggle);
        final TextView linkView = viewFromLayout.findViewById(R.id.translationLinkLabel);
        (this.linkView = linkView).setPaintFlags(linkView.getPaintFlags() | 0x8);
        this.optionsLayout = (LinearLayout)viewFromLayout.findViewById(R.id.matchingAcceptOptionsView);
        this.fromLanguageText = (TextView)viewFromLayout.findViewById(R.id.fromLanguageLabel);
        this.toLanguageText = (TextView)viewFromLayout.findViewById(R.id.toLanguageLabel);
        this.initialized = false;
    }

    /**
     * textSide true updates the from label and ticks both from boxes, and false does the same for
     * the to side, so picking a language turns translation and keep-original back on for that
     * side. The position indexes languageNames, which both adapters share. An out-of-range
     * position is caught and logged instead of thrown.
     */
    public static void showSelectedLanguage(TranslationPanel translationPanel, final boolean textSide, final int position) {
        try {
            if (textSide) {
                translationPanel.fromLanguageText.setText((CharSequence) translationPanel.languageNames.get(position));
                translationPanel.fromKeepOriginalBox.setChecked(true);
                translationPanel.fromTranslateBox.setChecked(true);
            }
            else {
                translationPanel.toLanguageText.setText((CharSequence) translationPanel.languageNames.get(position));
                translationPanel.toKeepOriginalBox.setChecked(true);
                translationPanel.toTranslateBox.setChecked(true);
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * side uses the encoding of getToggleState: null means both sections, TRUE the from section
     * only, FALSE the to section only. noneChecked is true when every translate box in scope is
     * off. Nothing is written or sent while the options layout is hidden.
     */
    public static void applySettings(final TranslationPanel translationPanel, final Boolean side) {
        final CheckBox toTranslateBox = translationPanel.toTranslateBox;
        final CheckBox fromTranslateBox = translationPanel.fromTranslateBox;
        // Example: side TRUE with fromTranslate off gives noneChecked true even when toTranslate
        // is on, because only the from box is in scope.
        final boolean noneChecked = (side == null && !fromTranslateBox.isChecked() && !toTranslateBox.isChecked()) || (side != null && side && !fromTranslateBox.isChecked()) || (side != null && !side && !toTranslateBox.isChecked());
        final View optionsLayout = translationPanel.optionsLayout;
        final MessageListController session = translationPanel.session;
        if (optionsLayout.getVisibility() != View.GONE && !noneChecked) {
            // A fresh record with both translate flags on replaces the stored one; the boxes and
            // the spinner choices below then overwrite its fields.
            final AccountRecord accountRecord = translationPanel.getOrCreateSettings(true, true);
            final SearchableSpinner toSpinner = translationPanel.toSpinner;
            final SearchableSpinner fromSpinner = translationPanel.fromSpinner;
            if (accountRecord != null && fromSpinner.getSelectedItemPosition() >= 0 || toSpinner.getSelectedItemPosition() >= 0) {
                accountRecord.setVerified(translationPanel.fromKeepOriginalBox.isChecked());
                accountRecord.setActive(fromTranslateBox.isChecked());
                // The spinner shows display names, so the stored value is the language code looked
                // up for that name in languageNameToCode.
                accountRecord.setName((String) translationPanel.languageNameToCode.get(fromSpinner.getSelectedItem().toString()));
                accountRecord.setPinned(translationPanel.toKeepOriginalBox.isChecked());
                accountRecord.setHidden(toTranslateBox.isChecked());
                accountRecord.setLabel((String) translationPanel.languageNameToCode.get(toSpinner.getSelectedItem().toString()));
            }
            final ProfileBundle2 profile = session.messages;
            if (profile != null) {
                profile.setDetails(accountRecord);
            }
            translationPanel.submitSettings();
            return;
        }
        // With every translate box in scope off, the record is rebuilt with the translate flags
        // left false and the keep-original flags true, which turns translation off before saving.
        if (optionsLayout.getVisibility() != View.GONE) {
            final AccountRecord accountRecord = translationPanel.getOrCreateSettings(true, false);
            session.messages.setDetails(accountRecord);
            translationPanel.submitSettings();
        }
    }

    public static boolean isTranslatable(final String text) {
        return !AppUtils.isEmpty(text) && ((AppUtils.isEmpty(text) || text.indexOf("/img/") == -1) && !text.contains("https://") && !text.contains("c_suspendMinutes="));
    }

    /**
     * highlighted picks the lighter of two font colours for a small braced trailer that holds the
     * original text; callers pass true only when a reply carried a Member.
     */
    public static String formatTranslatedText(final String translated, final String original, final boolean highlighted) {
        String prefix;
        if (!highlighted) {
            prefix = "<font color=\"#898989\"><small>&nbsp;{";
        }
        else {
            prefix = "<font color=\"#fef1b5\"><small>&nbsp;{";
        }
        return androidx.constraintlayout.motion.widget.a_2.C(translated, prefix, original, "}</small></font>");
    }

    /**
     * Strips @{…}, then @(…), then @[…] sections, trims, and returns null when nothing is left.
     * Example: "hi @{x} there" becomes "hi  there"; trim touches only the ends, so the inner
     * double space stays.
     */
    public static String cleanText(String text) {
        text = stripDelimitedSection(stripDelimitedSection(stripDelimitedSection(text, "{", "}"), "(", ")"), "[", "]").trim();
        if (AppUtils.isEmpty(text)) {
            text = null;
        }
        return text;
    }

    /**
     * Returns null when the text is empty after cleaning or rejected by isTranslatable; otherwise
     * the cleaned text is Uri.encode'd and placed after the q parameter of the endpoint from
     * R.string.translate_api_url, with the source set to auto and the target code after tl.
     */
    public static String buildTranslateUrl(String query, final String targetLanguage) {
        query = cleanText(query);
        if (!isTranslatable(query)) {
            query = null;
        }
        else {
            query = androidx.constraintlayout.motion.widget.a_2.s(AppUtils.getString(R.string.translate_api_url) + "/translate_a/single?client=gtx&sl=auto&tl=",
                    targetLanguage, "&dt=t&q=", Uri.encode(query));
        }
        return query;
    }

    // Removes every section that starts with "@" + open and ends with close.
    public static String stripDelimitedSection(String text, final String open, final String close) {
        // Each pass removes the span from the first marker through the first close found after it,
        // then looks again; an unclosed marker stops the loop and stays in place. Example with "("
        // and ")": "a @(b) c @(d" becomes "a  c @(d".
        while (true) {
            final StringBuilder sb = new StringBuilder();
            sb.append("@");
            sb.append(open);
            final int index = text.indexOf(sb.toString());
            if (index == -1) {
                return text;
            }
            final int end = text.indexOf(close, index);
            if (end == -1) {
                return text;
            }
            text = text.substring(0, index) + text.substring(end + 1);
        }
    }

    /**
     * In a live broadcast host, the header image id depends on isSecondPerson; elsewhere one fixed
     * id is used. The background is set when the stored toTranslate flag (hidden) is on and
     * cleared otherwise, and the set case also changes the header link through setLinkVisibility,
     * which acts only in a ChatActivity.
     */
    public final void updateHeaderIcon() {
        final BaseActivity activityHost = this.activityHost;
        final boolean isLiveBroadcast = activityHost instanceof LiveVideoBroadcastActivity;
        int iconId = 2131363014;
        ImageView imageView;
        if (isLiveBroadcast) {
            if (this.isSecondPerson) {
                iconId = 2131362272;
            }
            imageView = (ImageView)activityHost.findViewById(iconId);
        }
        else {
            imageView = (ImageView)activityHost.findViewById(2131363241);
        }
        if (imageView != null) {
            final MessageListController session = this.session;
            if (session.messages == null || session.messages.getDetails() == null || !session.messages.getDetails().isHidden()) {
                imageView.setBackgroundResource(0);
            }
            else {
                imageView.setBackgroundResource(2131231703);
                this.setLinkVisibility(8);
            }
        }
    }

    /**
     * Reverse lookup: finds the first name whose code equals the argument, then returns that name
     * only if it is in languageNames, or null otherwise. With duplicate codes, which name wins
     * follows HashMap iteration order.
     */
    public final String findLanguageName(final String code) {
        String languageName = "";
        final Iterator keys = this.languageNameToCode.keySet().iterator();
        while (keys.hasNext()) {
            final String key = (String) keys.next();
            if (((String) this.languageNameToCode.get(key)).equals(code)) {
                languageName = key;
                break;
            }
        }
        int index = 0;
        final Iterator names = this.languageNames.iterator();
        while (names.hasNext() && !languageName.equals((String) names.next())) {
            index++;
        }
        return index < this.languageNames.size() ? languageName : null;
    }

    /**
     * Same lookup as findLanguageName, but returns the position in the sorted list, which is also
     * the spinner position, or -1. Example: with [Dutch, English, French] and a code that maps to
     * English, the loop stops after one step, giving 1.
     */
    public final int findLanguageIndex(final String code) {
        String languageName = "";
        final Iterator keys = this.languageNameToCode.keySet().iterator();
        while (keys.hasNext()) {
            final String key = (String) keys.next();
            if (((String) this.languageNameToCode.get(key)).equals(code)) {
                languageName = key;
                break;
            }
        }
        int index = 0;
        final Iterator names = this.languageNames.iterator();
        while (names.hasNext() && !languageName.equals((String) names.next())) {
            index++;
        }
        return index < this.languageNames.size() ? index : -1;
    }

    /**
     * Recovers the side the dialog shows from section visibility: both visible gives null, only
     * from gives TRUE, anything else gives FALSE; this matches the side values setupSpinners
     * applies.
     */
    public final Boolean getToggleState() {
        final View panelView = this.panelView;
        Boolean toggleState;
        if (panelView.findViewById(R.id.fromTranslateView).getVisibility() == View.VISIBLE && panelView.findViewById(R.id.toTranslateView).getVisibility() == View.VISIBLE) {
            toggleState = null;
        }
        else if (panelView.findViewById(R.id.fromTranslateView).getVisibility() == View.VISIBLE) {
            toggleState = Boolean.TRUE;
        }
        else {
            toggleState = Boolean.FALSE;
        }
        return toggleState;
    }

    /**
     * Builds a record only when messages and its header exist and either replace is set or no
     * record with a parent id is stored. The new record takes the current user's id and language
     * as parent and name, and the partner's id and language as owner and label. Both keep-original
     * flags are on, and the translate flags are on only with enableTranslation. The record is
     * stored at once; the method returns whatever details messages now holds, or null without
     * messages.
     */
    public final AccountRecord getOrCreateSettings(final boolean replace, final boolean enableTranslation) {
        final MessageListController session = this.session;
        AccountRecord details;
        if (session.messages != null && session.messages.getHeader() != null
                && (replace || session.messages.getDetails() == null || session.messages.getDetails().getParentId() == null)) {
            details = new AccountRecord(0);
            final AppSession appSession = AppSession.instance;
            details.setParentId(appSession.currentUser.getId());
            details.setOwnerId(session.messages.getHeader().getId());
            details.setName(appSession.currentUser.getLanguage());
            details.setLabel(session.messages.getHeader().getLanguage());
            if (enableTranslation) {
                details.setActive(true);
                details.setHidden(true);
            }
            details.setVerified(true);
            details.setPinned(true);
            session.messages.setDetails(details);
        }
        else {
            details = null;
        }
        final ProfileBundle2 profile = session.messages;
        return profile != null ? profile.getDetails() : details;
    }

    public final void setupSpinners(final Boolean selectedItemPosition) {
        final BaseActivity activityHost = this.activityHost;
        final MessageListController session = this.session;
        try {
            final ProfileBundle2 profile = session.messages;
            // Worked out from the stored record before anything changes: for side null or FALSE it
            // is the toTranslate flag (hidden), for TRUE the fromTranslate flag (active).
            final boolean translating = profile != null && profile.getDetails() != null && ((selectedItemPosition == null || !selectedItemPosition) && session.messages.getDetails().isHidden()
                    || selectedItemPosition != null && selectedItemPosition && session.messages.getDetails().isActive());
            // Both maps are rebuilt from scratch on every call, replacing the lists any earlier
            // adapters held.
            final HashMap languageNameToCode = new HashMap();
            this.languageNameToCode = languageNameToCode;
            final ArrayList languageNames = new ArrayList();
            this.languageNames = languageNames;
            for (final Locale locale : Locale.getAvailableLocales()) {
                // Only locales whose toString has no underscore are kept, which leaves out country
                // and variant forms.
                if (locale.toString().indexOf("_") == -1) {
                    this.languageNames.add(locale.getDisplayLanguage());
                    this.languageNameToCode.put(locale.getDisplayLanguage(), locale.getLanguage());
                }
            }
            // Sorting must come before the adapters and restoreSelections, because positions from
            // findLanguageIndex index this sorted list.
            Collections.sort(this.languageNames);
            final ArrayAdapter arrayAdapter = new ArrayAdapter<>(activityHost, 17367048, this.languageNames);
            final ArrayAdapter arrayAdapter2 = new ArrayAdapter<>(activityHost, 17367048, this.languageNames);
            if (selectedItemPosition != null) {
                final View panelView = this.panelView;
                if (selectedItemPosition) {
                    panelView.findViewById(R.id.fromTranslateView).setVisibility(View.VISIBLE);
                    panelView.findViewById(R.id.toTranslateView).setVisibility(View.GONE);
                }
                else {
                    panelView.findViewById(R.id.fromTranslateView).setVisibility(View.GONE);
                    panelView.findViewById(R.id.toTranslateView).setVisibility(View.VISIBLE);
                }
            }
            arrayAdapter.setDropDownViewResource(17367049);
            arrayAdapter2.setDropDownViewResource(17367049);
            this.fromSpinner.setAdapter(arrayAdapter);
            this.toSpinner.setAdapter(arrayAdapter2);
            this.fromSpinner.setTitle(AppUtils.getString(2131952476));
            this.fromSpinner.setPositiveButton(AppUtils.getString(2131952460));
            this.toSpinner.setTitle(AppUtils.getString(2131952476));
            this.toSpinner.setPositiveButton(AppUtils.getString(2131952460));
            // Each spinner gets its own listener instance, told apart by the second argument.
            this.fromSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
            this.toSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
            // Runs only after the maps and adapters exist, since it turns stored codes into
            // spinner positions.
            this.restoreSelections(selectedItemPosition);
            final View secondaryButton = this.secondaryButton;
            final View primaryButton = this.primaryButton;
            // When translation is already on for the side shown, only the approve button is
            // visible; otherwise only the cancel button is.
            if (translating) {
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.VISIBLE);
            }
            else {
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.GONE);
            }
            final String html = AppUtils.getString(R.string.translation_panel_help_title);
            final String html2 = AppUtils.getString(R.string.translation_panel_help_body);
            this.linkView.setOnClickListener(new ClickHandler(this, 4, html2, html));
            primaryButton.setOnClickListener(new ButtonClickListener(this, 1));
            secondaryButton.setOnClickListener(new ButtonClickListener(this, 2));
            this.initialized = true;
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Puts stored settings back into the dialog. If details are missing or lack either language, a
     * record with translation off replaces them first, so the spinners start on the user's and the
     * partner's languages. A code not found in the list leaves that spinner unchanged. Side TRUE
     * hides the to-language label, and FALSE hides the from-language label.
     */
    public final void restoreSelections(final Boolean side) {
        final MessageListController session = this.session;
        if (session.messages != null) {
            if (session.messages.getDetails() == null || AppUtils.isEmpty(session.messages.getDetails().getName()) || AppUtils.isEmpty(session.messages.getDetails().getLabel())) {
                this.getOrCreateSettings(true, false);
            }
            if (session.messages.getDetails() != null) {
                final int languageIndex = this.findLanguageIndex(session.messages.getDetails().getName());
                final int languageIndex2 = this.findLanguageIndex(session.messages.getDetails().getLabel());
                if (languageIndex != -1) {
                    this.fromSpinner.setSelection(languageIndex);
                }
                if (languageIndex2 != -1) {
                    this.toSpinner.setSelection(languageIndex2);
                }
                this.fromTranslateBox.setChecked(session.messages.getDetails().isActive());
                this.fromKeepOriginalBox.setChecked(session.messages.getDetails().isVerified());
                this.toTranslateBox.setChecked(session.messages.getDetails().isHidden());
                this.toKeepOriginalBox.setChecked(session.messages.getDetails().isPinned());
                final String languageName = this.findLanguageName(session.messages.getDetails().getName());
                final TextView fromLanguageText = this.fromLanguageText;
                fromLanguageText.setText((CharSequence) languageName);
                final String languageName2 = this.findLanguageName(session.messages.getDetails().getLabel());
                final TextView toLanguageText = this.toLanguageText;
                toLanguageText.setText((CharSequence) languageName2);
                if (side != null) {
                    if (side) {
                        toLanguageText.setVisibility(View.GONE);
                    }
                    else {
                        fromLanguageText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Does nothing without messages and details. If both sections are shown, toTranslate is on and
     * both languages are equal, both translate flags are cleared locally, a message is shown and
     * no request is sent. Otherwise the first person's record goes to SyncManager; a live
     * broadcast host then only refreshes its icon and shows a message, and any other host sends
     * request 30.
     */
    public final void submitSettings() {
        final MessageListController session = this.session;
        if (session.messages != null) {
            if (session.messages.getDetails() != null) {
                final Boolean toggleState = this.getToggleState();
                final BaseActivity activityHost = this.activityHost;
                // Example: name "en" and label "en" with both sections visible and toTranslate on
                // take this branch, because translating into the same language has no effect.
                if (toggleState == null && session.messages.getDetails().isHidden() && session.messages.getDetails().getName() != null && session.messages.getDetails().getName().equals(session.messages.getDetails().getLabel())) {
                    session.messages.getDetails().setActive(false);
                    session.messages.getDetails().setHidden(false);
                    activityHost.showMsg(AppUtils.getString(2131952277), 2000, 48);
                }
                else {
                    final boolean isLiveBroadcast = activityHost instanceof LiveVideoBroadcastActivity;
                    final boolean isChat = activityHost instanceof ChatActivity;
                    final boolean secondPerson = this.isSecondPerson;
                    if (!secondPerson) {
                        SyncManager.getInstance().storeMatchesForChat(session.messages.getDetails().getOwnerId(), session.messages, isChat && ((ChatActivity)activityHost).isGroup(), true);
                    }
                    if (isLiveBroadcast) {
                        this.updateHeaderIcon();
                        // A toast is shown unless translation is on for the side in view. Example:
                        // side TRUE with fromTranslate on makes the first clause true and the
                        // second false, so the else message is shown.
                        if ((toggleState != null && toggleState || !session.messages.getDetails().isHidden()) && (toggleState == null || !toggleState || !session.messages.getDetails().isActive())) {
                            activityHost.showToast(AppUtils.getString(2131952278));
                        }
                        else {
                            activityHost.showMsg(AppUtils.getString(secondPerson ? 2131952567 : 2131952279), secondPerson ? 1000 : 2000, 48);
                        }
                    }
                    else {
                        ((ImageLoader) MainActivity.appState.imageLoader).execute(this, 30, true);
                    }
                }
            }
        }
    }

    /**
     * For request 30, a disabled reply only shows a toast. Otherwise the reply's data object
     * replaces the details, the icon is refreshed, a message or toast reflects toTranslate, and a
     * type 101 websocket message goes to the owner id. For 31 and 78 the translation is rebuilt
     * from the reply, and failures are logged.
     */
    @Override
    public void onPostExecute(final MainActivity mainActivity, final int requestCode, final ItemPayload itemPayload) throws JSONException {
        final boolean secondPerson = this.isSecondPerson;
        final MessageListController session = this.session;
        if (requestCode == 30) {
            if (!itemPayload.isEnabled()) {
                mainActivity.showToast(AppUtils.getString(2131952280));
                return;
            }
            session.messages.setDetails(app.json.AppUtils.parseTranslationPair(itemPayload.getExtras().getJSONObject("data")));
            this.updateHeaderIcon();
            final BaseActivity activityHost = this.activityHost;
            if (session.messages.getDetails().isHidden()) {
                activityHost.showMsg(AppUtils.getString(2131952279), 2000, 48);
            }
            else {
                activityHost.showToast(AppUtils.getString(2131952278));
            }
            if (session.messages.getDetails() != null) {
                ((MainActivity) TaskHandler.getInstance().context).getWebSocket().sendSimpleMessage(session.messages.getDetails().getOwnerId(), null, 101);
            }
        }
        else if (requestCode == 31 || requestCode == 78) {
            Post post = null;
            Member member = null;
            if (requestCode == 31) {
                final Object item = itemPayload.getItems()[1];
                if (item instanceof Post) {
                    post = (Post) itemPayload.getItems()[1];
                }
                else if (item instanceof Member) {
                    member = (Member) itemPayload.getItems()[1];
                }
            }
            try {
                if (itemPayload.isEnabled()) {
                    final String externalData = itemPayload.getExtras().getString("externalData");
                    // Only the first element of each inner array in the first top-level array is
                    // joined, and non-array entries are skipped. Example: [[["Hola ","Hi
                    // "],["amigo","friend"]]] gives "Hola amigo".
                    final JSONArray segments = new JSONArray(externalData).getJSONArray(0);
                    final StringBuffer sb = new StringBuffer();
                    for (int index = 0; index < segments.length(); index++) {
                        if (segments.get(index) instanceof JSONArray) {
                            sb.append(((JSONArray) segments.get(index)).get(0));
                        }
                    }
                    String translated = sb.toString();
                    // Items are read by position, which lines up with the argument order
                    // translateMessage passes to execute: item 1 is the Post or Member (or the
                    // message id for 78), item 2 a tag, and the last item the original text.
                    final String original = (String) itemPayload.getItems()[itemPayload.getItems().length - 1];
                    if (requestCode == 78) {
                        for (final Post message : (ArrayList<Post>) this.messages) {
                            // The id is compared as a string with items[1]. member is always null
                            // on this path, so the grey trailer is used, and the adapter is
                            // refreshed after each match.
                            if (String.valueOf(message.getId()).equals(itemPayload.getItems()[1])) {
                                translated = formatTranslatedText(translated, message.getTitle(), member != null);
                                message.setTitle(translated);
                                message.setPosition(2);
                                session.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    else {
                        final Boolean toggleState = this.getToggleState();
                        // The original is appended when keep-original is on for the side in view:
                        // toKeepOriginal (pinned) for side null or FALSE, and fromKeepOriginal
                        // (verified) for TRUE.
                        if ((toggleState == null || !toggleState) && session.messages.getDetails().isPinned() || toggleState != null && toggleState && session.messages.getDetails().isVerified()) {
                            translated = formatTranslatedText(translated, original, member != null);
                        }
                        if (post != null) {
                            post.setTitle(translated);
                            post.setPosition(2);
                        }
                        if (member != null) {
                            member.setAddress(translated);
                            member.setExperience(2);
                        }
                    }
                }
            }
            catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
            finally {
                // a single message is always handed on, whether or not the translation succeeded
                if (requestCode == 31) {
                    try {
                        if (post != null) {
                            this.messageManager.notifyNewMessage(post);
                        }
                        if (member != null) {
                            String prefix;
                            // A non-empty third item is put in front of the address with a |
                            // separator, e.g. tag "t1" and address "Hola" give "t1|Hola". This
                            // runs in finally, so after a failed translation the address is
                            // untranslated.
                            if (itemPayload.getItems() != null && itemPayload.getItems().length > 2 && itemPayload.getItems()[2] != null) {
                                prefix = String.valueOf(itemPayload.getItems()[2]);
                            }
                            else {
                                prefix = null;
                            }
                            if (!AppUtils.isEmpty(prefix)) {
                                member.setAddress(prefix + "|" + member.getAddress());
                            }
                            final ChatOverlayPanel resultListener = this.resultListener;
                            if (resultListener != null) {
                                // Goes to whichever listener the latest translateMessage stored;
                                // with none stored, the Member is not passed on.
                                resultListener.updateMessageStatus(member, secondPerson);
                            }
                        }
                    }
                    catch (Exception ex) {
                        CrashReporter.instance.logError(ex, true);
                    }
                }
            }
        }
    }

    /**
     * For request 30, returns the save query: a builder filled from a string resource and "?",
     * then the eight fields of the record from getOrCreateSettings(false, true), which keeps any
     * stored record with a parent id. Without a record, only that prefix remains. Requests 31 and
     * 78 return their first argument, the URL; any other code returns null.
     */
    @Override
    public String onPreExecute(final MainActivity mainActivity, final int requestCode, final Object... args) {
        if (requestCode == 30) {
            if (!this.initialized) {
                // Builds the spinners and language maps on the first save, even when the dialog
                // was never shown.
                this.setupSpinners(null);
            }
            final StringBuilder sb = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953130, new Object[0], sb, "?");
            final AccountRecord settings = this.getOrCreateSettings(false, true);
            return sb.append(settings != null
                    ? StringMathUtils.newBuilderPair(StringMathUtils.newBuilderPair(StringMathUtils.newBuilderPair(StringMathUtils.newBuilderPair(StringMathUtils.newBuilderPair(StringMathUtils.newBuilderPair(StringMathUtils.newBuilderPair("firstPersonId=" + settings.getParentId(),
                    "&secondPersonId=").append(settings.getOwnerId()).toString(), "&fromLanguage=").append(settings.getName()).toString(),
                    "&toLanguage=").append(settings.getLabel()).toString(), "&fromTranslate=").append(settings.isActive()).toString(),
                    "&toTranslate=").append(settings.isHidden()).toString(), "&fromKeepOriginal=").append(settings.isVerified()).toString(),
                    "&toKeepOriginal=").append(settings.isPinned()).toString() : "").toString();
        }
        if (!(requestCode == 31 || requestCode == 78)) {
            return null;
        }
        return (String)args[0];
    }

    /**
     * Only a ChatActivity host has the header link; the visibility is written only when it differs
     * from the current one.
     */
    public final void setLinkVisibility(final int visibility) {
        final AppCompatActivity activityHost = this.activityHost;
        if (activityHost instanceof ChatActivity) {
            if (activityHost.findViewById(R.id.headerTranslationLink).getVisibility() != visibility) {
                activityHost.findViewById(R.id.headerTranslationLink).setVisibility(visibility);
            }
        }
    }

    /**
     * Rebuilds the spinners for the given side on every call, creates the dialog only on the first
     * call, and then shows it; any throwable from these steps is logged, not rethrown.
     */
    public final void showDialog(final CallbackRouter cancelListener, final Boolean side) {
        try {
            this.setupSpinners(side);
            if (this.dialog == null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.activityHost, 2132017570);
                builder.setView(this.panelView);
                final PositiveClickListener listener = new PositiveClickListener(this, side, 2);
                final DialogDismissListener listener2 = new DialogDismissListener(8);
                builder.setPositiveButton(AppUtils.getString(2131952469), listener);
                builder.setNegativeButton(AppUtils.getString(2131952460), listener2);
                (this.dialog = builder.create()).setOnDismissListener(new DismissListener2(cancelListener, 0));
            }
            this.dialog.show();
        }
        catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * Needs session.messages with details, because the target is name when isSecondPerson and
     * label otherwise. Text that cleans to nothing or fails isTranslatable sends no request, so
     * for it neither messageManager nor resultListener is called.
     */
    public final void translateMessage(final ChatOverlayPanel resultListener, final String text, final Member member, final String tag) {
        this.resultListener = resultListener;
        final boolean secondPerson = this.isSecondPerson;
        final MessageListController session = this.session;
        final String translateUrl = buildTranslateUrl(text, secondPerson ? session.messages.getDetails().getName() : session.messages.getDetails().getLabel());
        if (translateUrl != null) {
            ((ImageLoader) MainActivity.appState.imageLoader).execute(this, 31, false, translateUrl, member, tag, text);
        }
    }
}
