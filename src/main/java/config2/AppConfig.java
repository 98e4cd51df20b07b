package config2;

import app.ui4.PrefsHolder;
import app.ui4.StorySettings;

/**
 * App-wide settings. The keys that the product's builds carry (for its encrypted values, push
 * tokens and the Huawei store) are not part of this source: they stay null, which AppUtils'
 * encrypt and decrypt pass over, since they hand their text back unchanged.
 */
public final class AppConfig {

    public static String defaultKey;
    public static String key;
    public static String tokenKey;
    public static String encryptKey;
    public static String huaweiKey;
    /** The key the image requests are signed with (AppUtils.encodeHash). */
    public static String sessionToken;

    private static AppConfig instance;

    /** The stored face-filter levels (the beauty settings' StorySettings). */
    public StorySettings filterSettings;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
            instance.filterSettings = PrefsHolder.getInstance().beautyParams;
        }
        return instance;
    }
}
