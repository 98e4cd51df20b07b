/*
 * Runs one of two dialog actions on click: code 0 shows the coin info dialog, and any other code
 * shows a lazily created, shared RectOp.
 */
package app.ui4;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class ClickHandler implements View.OnClickListener {
    public final int action;

    public ClickHandler(int action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                try {
                    CoinInfoDialog.showCoinDialog();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            default:
                // The RectOp is created once with argument 3 and then reused; unlike code 0,
                // failures here are not caught.
                if (RectOp.instance == null) {
                    RectOp.instance = new RectOp(3);
                }
                RectOp.instance.show();
                break;
        }
    }
}
