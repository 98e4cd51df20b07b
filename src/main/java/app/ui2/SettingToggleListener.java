/*
 * Writes a boolean story setting after a load succeeds. The constructor's kind picks the settings
 * object and key that receive the value. onSuccesfull parses args[0], stores it as a string and
 * logs any exception through CrashReporter instead of throwing. A failed load writes nothing.
 */
package app.ui2;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;
import app.ui4.PrefsHolder;
import app.ui4.StorySettings;

public final class SettingToggleListener implements LoadCallback {

    /**
     * 0 writes the storyKey form of "STORY_SHOW_MYSTORY_VISITS" in storyParams, 1 writes
     * "NOTIFY_STORIES" in appParams, and every other value writes "STORY_SHOW_STORIES" in
     * storyParams.
     */
    public final int kind;

    public SettingToggleListener(int i) {
        this.kind = i;
    }

    private final void noOp(Object... objArr) {
    }

    private final void skip(Object... objArr) {
    }

    private final void ignore(Object... objArr) {
    }

    /**
     * For every kind, onFailed reads kind but stores nothing.
     */
    @Override // app.ui4.LoadCallback
    public final void onFailed(Object... args) {
        int i = this.kind;
    }

    @Override // app.ui4.LoadCallback
    public final void onSuccesfull(Object... args) {
        switch (this.kind) {
            case 0:
                try {
                    StorySettings settings = PrefsHolder.getInstance().storyParams;
                    // Boolean.valueOf gives true only for "true" in any letter case, so "1" or
                    // "yes" store "false". An empty args array or a null args[0] throws, and the
                    // catch logs it.
                    boolean enabled = Boolean.valueOf(args[0].toString()).booleanValue();
                    // Only this key goes through storyKey; the other kinds write their key
                    // unchanged.
                    settings.cache.store.putString(StorySettings.storyKey("STORY_SHOW_MYSTORY_VISITS"), String.valueOf(enabled));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    StorySettings settings = PrefsHolder.getInstance().appParams;
                    boolean enabled = Boolean.valueOf(args[0].toString()).booleanValue();
                    settings.cache.store.putString("NOTIFY_STORIES", String.valueOf(enabled));
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            default:
                try {
                    StorySettings settings = PrefsHolder.getInstance().storyParams;
                    boolean enabled = Boolean.valueOf(args[0].toString()).booleanValue();
                    settings.cache.store.putString("STORY_SHOW_STORIES", String.valueOf(enabled));
                    // Only this kind refreshes the title bar, passing false, and it does so after
                    // the value is stored.
                    TitleBarController.getInstance().scheduleUpdate(false);
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                    return;
                }
        }
    }
}
