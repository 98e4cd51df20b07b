package app.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A dialog drawn as a view over the screen. Its closing animation (AnimationDispatcher) hides it,
 * tells dismissListener and, through handler, removes it from its parent shortly after.
 */
public class DialogView extends FrameLayout {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DismissListener dismissListener;

    public DialogView(Context context) {
        super(context);
    }
}
