package app.deviceinfo;

import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;

/**
 * Told when the follow command of a profile row went through (ClickActionHandler mode 0, which
 * holds the command's text as primary and the activity as extra). Kind 0: the profile is now
 * followed, so the command offers removing and its tag is FALSE. Kind 1: it was removed, so the
 * command offers following again and its tag is TRUE, as ViewHelper sets them.
 */
public final class BoardLayout implements app.net2.ProfileActions {
    public final ClickActionHandler handler;
    public final int kind;

    public BoardLayout(ClickActionHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onAction() {
        try {
            TextView command = (TextView) this.handler.primary;
            BaseActivity activity = (BaseActivity) this.handler.extra;
            if (this.kind == 0) {
                command.setText("- " + AppUtils.getContextString(activity, R.string.remove));
                command.setTag(Boolean.FALSE);
            } else {
                command.setText("+ " + AppUtils.getContextString(activity, R.string.Follow));
                command.setTag(Boolean.TRUE);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
