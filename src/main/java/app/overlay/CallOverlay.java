package app.overlay;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import app.call.OverlayState;
import app.callback.MenuAnimator;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.AppTask;
import app.gifts.ActionDispatcher;
import app.speech.CheckBoxListener;
import app.speech.ConvertedFrame;
import app.speech.GameHost;
import app.speech.ItemSelectedListener;
import app.speech.WindowDragListener;
import app.ui.DismissListener2;
import listener.TranslationCallback;

/**
 * The live translation window of a call or a broadcast: a floating dialog that shows, as captions,
 * what the speech recognizer hears in the spoken language (frame.sourceLanguage) and replaces each
 * finished phrase with its translation into frame.language (MenuAnimator.translate). The window
 * can be dragged (WindowDragListener); its two spinners pick the languages (ItemSelectedListener),
 * its two check boxes whether the heard text is kept beside the translation (primaryChecked) and
 * whether phrases are translated at all (secondaryChecked). frame also holds the window's place
 * and size, which AppTask kind 7 applies once the content is laid out.
 */
public final class CallOverlay {
    // the captions shown, oldest first; at most MAX_ITEMS stay
    public static final int MAX_ITEMS = 3;

    public ConvertedFrame frame;
    public LinkedList items;
    public BaseActivity activity;
    public Point screenSize;
    public Dialog dialog;
    public View contentView;
    public LinearLayout captionList;
    public GestureDetector gestureDetector;
    public GameHost gameHost;
    // true while the last caption is still being spoken (partial text)
    public boolean active;
    public boolean primaryChecked = true;
    public boolean secondaryChecked = true;
    // display name to language code, and the sorted names the spinners show
    public HashMap languageCodes;
    public ArrayList languageNames;

    /**
     * Shows heard text: partial text replaces the open caption while it is spoken; final text
     * closes it and, with secondaryChecked, sends it for translation.
     */
    public static void showText(CallOverlay overlay, String text, boolean partial) {
        try {
            OverlayState state;
            if (overlay.active && !overlay.items.isEmpty()) {
                state = (OverlayState) overlay.items.getLast();
            } else {
                state = new OverlayState();
                overlay.items.add(state);
            }
            state.text = text;
            overlay.active = partial;
            overlay.apply(state);
            overlay.update();
            if (!partial && overlay.secondaryChecked) {
                ConvertedFrame frame = overlay.frame;
                new MenuAnimator(0, new ActionDispatcher(overlay, state, 0), overlay.primaryChecked)
                        .translate(text, (String) frame.sourceLanguage, (String) frame.language, overlay.primaryChecked);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Puts the state's text into its caption view, creating the view on first use. Translations
     * carry HTML (the heard text in a small font).
     */
    public final void apply(OverlayState state) {
        if (state.view == null) {
            TextView view = new TextView(this.activity);
            view.setTextColor(Color.WHITE);
            view.setTextSize(15.0F);
            this.captionList.addView(view);
            state.view = view;
        }
        state.view.setText(Html.fromHtml(state.text == null ? "" : state.text));
    }

    /**
     * Drops the oldest captions beyond MAX_ITEMS, with their views.
     */
    public final void update() {
        while (this.items.size() > MAX_ITEMS) {
            OverlayState oldest = (OverlayState) this.items.removeFirst();
            if (oldest.view != null) {
                this.captionList.removeView(oldest.view);
            }
        }
    }

    /**
     * Builds the window on the first call, shows it and starts listening.
     */
    public final void show() {
        try {
            if (this.dialog == null) {
                build();
            }
            if (!this.activity.isFinishing()) {
                this.dialog.show();
                this.contentView.post(new AppTask(this, 7, this.contentView, this.dialog.getWindow().getAttributes()));
            }
            if (this.gameHost == null) {
                GameHost host = new GameHost();
                host.context = this.activity;
                host.audioManager = this.activity.getSystemService(AudioManager.class);
                host.resultBuffer = new StringBuilder();
                GameHost.createRecognizer(host);
                host.listener = new TranslationCallback(this);
                this.gameHost = host;
            }
            refresh();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Listens again, in the spoken language last chosen.
     */
    public final void refresh() {
        if (this.gameHost != null) {
            this.gameHost.language = this.frame.sourceLanguage;
            this.gameHost.setActive(false);
        }
    }

    /**
     * Hides the window and pauses listening; show brings both back.
     */
    public final void hide() {
        try {
            if (this.gameHost != null) {
                this.gameHost.setActive(true);
            }
            if (this.dialog != null) {
                this.dialog.hide();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Closes the window and ends listening; the dismiss listener turns the muted streams back on.
     */
    public final void dismiss() {
        try {
            if (this.gameHost != null) {
                this.gameHost.setActive(true);
                SpeechRecognizer recognizer = (SpeechRecognizer) this.gameHost.recognizer;
                if (recognizer != null) {
                    recognizer.destroy();
                }
            }
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void build() {
        BaseActivity context = this.activity;
        this.languageCodes = new HashMap();
        this.languageNames = new ArrayList();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.toString().indexOf("_") == -1) {
                this.languageNames.add(locale.getDisplayLanguage());
                this.languageCodes.put(locale.getDisplayLanguage(), locale.getLanguage());
            }
        }
        Collections.sort(this.languageNames);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.argb(180, 0, 0, 0));
        int padding = AppUtils.dpToPx(context, 8);
        content.setPadding(padding, padding, padding, padding);

        LinearLayout languages = new LinearLayout(context);
        languages.setOrientation(LinearLayout.HORIZONTAL);
        languages.addView(languageSpinner("from", (String) this.frame.sourceLanguage), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        languages.addView(languageSpinner("to", (String) this.frame.language), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        content.addView(languages);

        LinearLayout options = new LinearLayout(context);
        options.setOrientation(LinearLayout.HORIZONTAL);
        CheckBox keepOriginal = new CheckBox(context);
        keepOriginal.setText(AppUtils.getString(R.string.translation_panel_text_2));
        keepOriginal.setChecked(this.primaryChecked);
        keepOriginal.setOnClickListener(new CheckBoxListener(this, keepOriginal, 0));
        CheckBox translate = new CheckBox(context);
        translate.setText(AppUtils.getString(R.string.translation_panel_text_3));
        translate.setChecked(this.secondaryChecked);
        translate.setOnClickListener(new CheckBoxListener(this, translate, 1));
        options.addView(keepOriginal);
        options.addView(translate);
        content.addView(options);

        this.captionList = new LinearLayout(context);
        this.captionList.setOrientation(LinearLayout.VERTICAL);
        content.addView(this.captionList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.contentView = content;

        Dialog window = new Dialog(context);
        window.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(content);
        // Touches outside go to the call screen below, which stays undimmed.
        window.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setOnDismissListener(new DismissListener2(this, 2));
        this.dialog = window;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        content.setOnTouchListener(new WindowDragListener(this, content));
    }

    /**
     * A spinner of the language names, tagged with its side and set to the given code.
     */
    public final Spinner languageSpinner(String side, String code) {
        Spinner spinner = new Spinner(this.activity);
        spinner.setTag(side);
        spinner.setAdapter(new ArrayAdapter<>(this.activity, android.R.layout.simple_spinner_item, this.languageNames));
        for (int i = 0; i < this.languageNames.size(); i++) {
            if (code != null && code.equals(this.languageCodes.get(this.languageNames.get(i)))) {
                spinner.setSelection(i);
                break;
            }
        }
        spinner.setOnItemSelectedListener(new ItemSelectedListener(this, 0));
        return spinner;
    }
}
