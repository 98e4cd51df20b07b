package app.prompt;

import android.content.Context;

/** A prompt opened from an activity; the callback answers it (null when none is given). */
public class PromptDialog {
    public final Context context;
    public final PromptCallback callback;

    public PromptDialog(Context context, PromptCallback callback) {
        this.context = context;
        this.callback = callback;
    }
}
