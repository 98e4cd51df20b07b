package app.deviceinfo;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.mobile.eris.misc.ApplicationExt;

import java.util.Locale;

/**
 * The app's language: the one chosen in the app (ApplicationExt.languageCode), else the device's.
 * Asset names and codes are lower-cased with the fixed English locale so that they do not change
 * with the language.
 */
public final class AccountHelper {

    public static final Locale locale = Locale.ENGLISH;
    public static final Locale LOCALE = Locale.ENGLISH;
    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
    public static final Locale defaultLocale = Locale.ENGLISH;

    private static AccountHelper instance;

    public static synchronized AccountHelper getInstance() {
        if (instance == null) {
            instance = new AccountHelper();
        }
        return instance;
    }

    /**
     * The chosen language code, e.g. "tr"; with none chosen, the device's language when
     * deviceFallback is set, else null.
     */
    public static String getLanguage(Context context, boolean deviceFallback) {
        String code = ApplicationExt.getInstance().languageCode;
        if (AppUtils.isEmpty(code) && deviceFallback) {
            Locale device = context != null
                    ? context.getResources().getConfiguration().locale : Locale.getDefault();
            code = device.getLanguage();
        }
        return code;
    }

    public String getLangCode(Context context, boolean deviceFallback) {
        return getLanguage(context, deviceFallback);
    }

    public String readLocale(Context context, boolean deviceFallback) {
        return getLanguage(context, deviceFallback);
    }

    /** The language's own name for itself, capitalised: "tr" gives "Türkçe". */
    public static String getDisplayName(String languageCode) {
        if (AppUtils.isEmpty(languageCode)) {
            return languageCode;
        }
        Locale language = new Locale(languageCode);
        String name = language.getDisplayLanguage(language);
        if (name.isEmpty()) {
            return languageCode;
        }
        return name.substring(0, 1).toUpperCase(language) + name.substring(1);
    }

    public String getDisplayLanguage(String languageCode) {
        return getDisplayName(languageCode);
    }

    /** Puts the chosen language on the context's resources, so its strings follow it. */
    public static void init(Context context) {
        String code = ApplicationExt.getInstance().languageCode;
        if (context == null || AppUtils.isEmpty(code)) {
            return;
        }
        Locale chosen = new Locale(code);
        Locale.setDefault(chosen);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(chosen);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void refresh(Context context) {
        init(context);
    }

    public void register(Context context) {
        init(context);
    }
}
