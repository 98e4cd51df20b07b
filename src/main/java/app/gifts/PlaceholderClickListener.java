/*
 * Click listener whose kind, fixed at construction, decides the whole effect of a click. Kinds 0,
 * 1, 14, 20 and 21 open the coin dialog through CoinInfoDialog.showCoinDialog, and kind 7
 * dismisses the AlertDialog stored in the clicked view's tag. Every other kind returns without
 * doing anything. Each action logs its exception to CrashReporter instead of throwing.
 */
package app.gifts;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.CrashReporter;
import app.ui4.CoinInfoDialog;

public final class PlaceholderClickListener implements View.OnClickListener {
    /**
     * Chooses the onClick branch and cannot change after construction.
     */
    public final int kind;

    public PlaceholderClickListener(int kind) {
        this.kind = kind;
    }

    private final void reserved1(View view) {
    }

    private final void reserved2(View view) {
    }

    private final void reserved3(View view) {
    }

    private final void reserved4(View view) {
    }

    private final void reserved5(View view) {
    }

    private final void reserved6(View view) {
    }

    private final void reserved7(View view) {
    }

    private final void reserved8(View view) {
    }

    private final void reserved9(View view) {
    }

    private final void reserved10(View view) {
    }

    private final void reserved11(View view) {
    }

    private final void reserved12(View view) {
    }

    private final void reserved13(View view) {
    }

    private final void reserved14(View view) {
    }

    private final void reserved15(View view) {
    }

    private final void reserved16(View view) {
    }

    private final void reserved17(View view) {
    }

    @Override
    public final void onClick(View view) {
        // The coin-dialog action is repeated in the cases for kinds 0, 1, 14, 20 and 21, so a
        // change to it must be made in each of those cases.
        switch (kind) {
            case 0:
                try {
                    CoinInfoDialog.showCoinDialog();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            case 1:
                try {
                    CoinInfoDialog.showCoinDialog();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            // These kinds, like 8 to 13, 15 to 19 and any value without a case, return with no
            // effect.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return;
            case 7:
                try {
                    // A view without a tag is ignored; a tag must be an AlertDialog, otherwise the
                    // cast fails and the error is logged.
                    if (view.getTag() != null) {
                        ((AlertDialog) view.getTag()).dismiss();
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return;
            case 14:
                try {
                    CoinInfoDialog.showCoinDialog();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return;
            case 20:
                try {
                    CoinInfoDialog.showCoinDialog();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            case 21:
                try {
                    CoinInfoDialog.showCoinDialog();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            default:
                return;
        }
    }
}
