package app.broadcast.seats;

import app.deviceinfo.CrashReporter;
import app.gifts.GiftPanel;

import android.view.View;

import com.mobile.eris.model.LiveRoom;

public final class ItemClickListener implements View.OnClickListener {
    public final int actionType;
    public final ParticipantGrid controller;
    public final LiveRoom item;

    public ItemClickListener(ParticipantGrid controller, LiveRoom item, int actionType) {
        this.actionType = actionType;
        this.controller = controller;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (actionType) {
            case 0:
                // This case has no try block, so its exceptions are not routed to the crash
                // reporter.
                this.controller.toggleMicrophone(this.item);
                return;
            case 1:
                try {
                    this.controller.session.openCategory(this.item.getCategory());
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    GiftPanel giftPanel = controller.session.giftPanel;
                    // selectedUserId is assigned before loadGiftData runs, so that call sees this
                    // item's host id.
                    giftPanel.selectedUserId = item.getHostId();
                    giftPanel.loadGiftData();
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }
}
