package listener;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;

import org.json.JSONArray;

import app.deviceinfo.CrashReporter;
import app.net2.ResultListener;
import app.speech.TranslateActivity;

/**
 * The speech recognizer's listener (GameHost.listener): target is the TranslateActivity that shows
 * what is heard, and the translation requests (31) of that text answer here. The translation comes
 * as "externalData", a JSON array whose first entry lists the translated segments.
 */
public final class TranslationCallback implements ResultListener {
    public final Object target;

    public TranslationCallback(TranslateActivity target) {
        this.target = target;
    }

    @Override
    public final String onPreExecute(MainActivity activity, int requestCode, Object... args) {
        // args[0] is the whole translate URL.
        return requestCode == 31 ? (String) args[0] : null;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int requestCode, ItemPayload result) {
        if (requestCode != 31 || !result.isEnabled()) {
            return;
        }
        try {
            JSONArray segments = new JSONArray(result.getExtras().getString("externalData")).getJSONArray(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < segments.length(); i++) {
                if (segments.get(i) instanceof JSONArray) {
                    sb.append(((JSONArray) segments.get(i)).get(0));
                }
            }
            ((TranslateActivity) this.target).showTranslation(sb.toString());
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
