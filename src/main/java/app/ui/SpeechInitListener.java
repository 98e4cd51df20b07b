/*
 * Once the text-to-speech engine reports a successful init, builds a free-form speech recognition
 * intent for the user's language, stores it on the chat input panel and launches it from the
 * dispatcher's activity. Any status other than success returns without doing anything.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.gifts.ActionDispatcher;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;

import java.util.Locale;

public final class SpeechInitListener implements TextToSpeech.OnInitListener {
    public final ActionDispatcher host;

    public SpeechInitListener(ActionDispatcher dispatcher) {
        this.host = dispatcher;
    }

    @Override
    public void onInit(int status) {
        ActionDispatcher dispatcher = this.host;
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        try {
            // The stored locale wins; if reading it fails or gives null, the device's default
            // language code is used, and the display name falls back to "English" if its lookup
            // throws.
            String locale = null;
            try {
                locale = AccountHelper.getInstance().readLocale((BaseActivity) dispatcher.primary, true);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            if (locale == null)
                locale = Locale.getDefault().getLanguage();
            String displayLang = "English";
            try {
                displayLang = AccountHelper.getInstance().getDisplayLanguage(locale);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            // The tag joins the lowercased and uppercased code, so "en" becomes "en-EN", and the
            // same tag fills the language, preference, supported and only-preference extras.
            String langTag = locale.toLowerCase(AccountHelper.DEFAULT_LOCALE) + "-" + locale.toUpperCase();
            ChatInputPanel inptPanel = (ChatInputPanel) dispatcher.secondary;
            inptPanel.pendingIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            inptPanel.pendingIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            inptPanel.pendingIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, langTag);
            inptPanel.pendingIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, langTag);
            inptPanel.pendingIntent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, langTag);
            inptPanel.pendingIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, langTag);
            // At most three candidate transcriptions are requested.
            inptPanel.pendingIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
            String promptText = AppUtils.getString(R.string.voice_prompt, new Object[]{displayLang});
            inptPanel.pendingIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptText);
            BaseActivity activity = (BaseActivity) dispatcher.primary;
            try {
                Intent intent = inptPanel.pendingIntent;
                if (intent != null) {
                    // Request code 14 lets the activity match the recognition result; if no
                    // recognizer activity is installed, the launch throws
                    // ActivityNotFoundException and a toast is shown instead.
                    activity.startActivityForResult(intent, 14);
                }
            } catch (ActivityNotFoundException e) {
                activity.showToast(AppUtils.getString(2131953271));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
