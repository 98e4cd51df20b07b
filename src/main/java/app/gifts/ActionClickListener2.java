/*
 * Confirms a gift send on click by passing the panel, flags, profile and path given at
 * construction to GiftPanel.onSendConfirmed.
 */
package app.gifts;

import android.view.View;

import com.mobile.eris.model.UserProfile2;

public final class ActionClickListener2 implements View.OnClickListener {
    public final boolean reload;
    public final boolean silent;
    public final boolean keepOpen;
    public final UserProfile2 item;
    public final GiftPanel outer;
    public final String path;

    public ActionClickListener2(GiftPanel gifpanel, boolean reviewKeepOpen, boolean reviewReload, UserProfile2 reviewItem, String reviewString, boolean reviewSilent) {
        this.outer = gifpanel;
        this.keepOpen = reviewKeepOpen;
        this.reload = reviewReload;
        this.item = reviewItem;
        this.path = reviewString;
        this.silent = reviewSilent;
    }

    @Override
    public final void onClick(View view) {
        GiftPanel giftPanel = this.outer;
        // The dialog is read from the panel at click time, not at construction, so whichever
        // giftDialog the panel holds when the user taps is the one passed on.
        GiftPanel.onSendConfirmed(giftPanel, this.keepOpen, this.reload, this.item, this.path, this.silent, giftPanel.giftDialog);
    }
}
