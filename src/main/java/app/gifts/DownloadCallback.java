/*
 * Completes a paid gift once its file address has loaded. The first loaded value becomes the
 * gift's address, and the gift is then sent through the panel with the stored dialog, index and
 * flag.
 */
package app.gifts;

import androidx.appcompat.app.AlertDialog;

import app.ui4.LoadCallback;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.model.UserProfile2;

public final class DownloadCallback implements LoadCallback {
    public final String index;
    public final AlertDialog dialog;
    public final UserProfile2 item;
    public final boolean flag;
    public final GiftPanel outer;

    public DownloadCallback(GiftPanel gifpanel, UserProfile2 reviewItem, AlertDialog reviewDialog, String reviewString, boolean res) {
        this.outer = gifpanel;
        this.item = reviewItem;
        this.dialog = reviewDialog;
        this.index = reviewString;
        this.flag = res;
    }

    @Override
    public void onSuccesfull(Object... objects) {
        // index must be a decimal string; a non-String first value or a non-numeric index is
        // logged and the gift is not sent.
        try {
            this.item.setAddress((String) objects[0]);
            this.outer.sendPaidGift(this.dialog, this.item, Integer.parseInt(this.index), this.flag);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public void onFailed(Object... objects) {

    }
}
