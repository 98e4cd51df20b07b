package app.gifts;

import android.app.Dialog;

import com.mobile.eris.AppRun;
import com.mobile.eris.activity.LiveBroadcastTest;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.model.UserProfile2;
import com.mobile.eris.socket.WebSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live screen's gift panel: a paid gift goes out only when coins (or rewarded coins) cover its price. */
@RunWith(RobolectricTestRunner.class)
public class GiftPanelTest extends AppRun {

    @Test
    public void aPaidGiftNeedsTheCoinsItCosts() throws Exception {
        LiveBroadcastTest.bind(WebSocket.class);
        LiveBroadcastTest.bind(BroadcasterService.class);
        MainActivity main = signUp("Gift Giver", "giver@example.org", "secret12");
        LiveVideoBroadcastActivity live = LiveBroadcastTest.goLive(main);
        GiftPanel panel = live.screen.giftPanel;
        // the rose of the server's gift catalogue, as the sign-in's sticker sync keeps it
        UserProfile2[] rose = new UserProfile2[1];
        assertTrue(await(() -> app.ui.StickerManager.INSTANCE.loadStandardGifts() != null));
        for (UserProfile2 gift : app.ui.StickerManager.INSTANCE.loadStandardGifts()) if (gift.getAddress().endsWith("/rose_20.png")) rose[0] = gift;
        assertEquals("20", rose[0].getCity());

        // a new account has no coins: the panel offers coins in place of the gift
        panel.sendGift(null, rose[0], 20, false);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.dismiss();
    }
}
