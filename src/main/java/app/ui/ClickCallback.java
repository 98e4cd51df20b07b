package app.ui;

import androidx.appcompat.widget.AppCompatButton;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.media2.ClickHandler;

import com.mobile.eris.R;

/**
 * Told when a contact card's favourite button went through (ClickHandler opcode 4, which holds the
 * button as target and the contact as owner). Kind 0: the contact was added, so the button's tag
 * holds the contact and the next tap removes it. Kind 1: it was removed, so the tag is cleared and
 * the button offers adding again.
 */
public final class ClickCallback implements app.net2.ProfileActions {
    public final ClickHandler handler;
    public final int kind;

    public ClickCallback(ClickHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onAction() {
        try {
            AppCompatButton button = (AppCompatButton) this.handler.target;
            if (this.kind == 0) {
                button.setTag(this.handler.owner);
                button.setText(AppUtils.getString(R.string.title_remove_from_favorites));
            } else {
                button.setTag(null);
                button.setText("+ " + AppUtils.getString(R.string.add_favors));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
