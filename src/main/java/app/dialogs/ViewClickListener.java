/*
 * A single click listener with two uses chosen by kind. Kind 0 treats owner as a BaseActivity and
 * opens TermsActivity with a boolean broadcasting extra. Any other kind treats owner as a
 * NotificationPopup and asks its holder to dismiss the popup.
 */
package app.dialogs;

import app.deviceinfo.CrashReporter;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.TermsActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ViewClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                final BaseActivity activity = (BaseActivity) owner;
                try {
                    final Intent intent = new Intent(activity, TermsActivity.class);
                    intent.putExtra("TYPE_BRODCASTING", true);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }

            break;
            default: {
                // Unlike the timed DismissRunnable, which passes the popup's callback, this manual
                // close passes a null callback.
                try {
                    ((NotificationPopup) owner).holder.dismissDialog(null);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
            break;
        }
    }
}
