package app.billing;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.activity.WebPaymentActivity;
import com.mobile.eris.profile.UpdateUserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coin top-up screen: the config's coin packs, bought on the server's web page (the config's pay type), which takes no payment: no coins, but where the test says so. */
@RunWith(RobolectricTestRunner.class)
public class CoinPurchaseTest extends AppRun {

    @Test
    public void aCoinPackBoughtOnTheWebPageStaysUnpaid() throws Exception {
        MainActivity main = signUp("Buyer One", "buyer@example.org", "secret12");
        // the account's boost offers, one her coins don't cover: the coin shop
        BoostUpProfileActivity boost = com.mobile.eris.activity.BoostUpProfileTest.offers(main);
        ((ViewGroup) boost.findViewById(R.id.boost_up_profile_activity_view_2)).getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TopUpCoinsActivity top = next(boost);
        ViewGroup packs = top.findViewById(R.id.container_items);
        assertTrue(await(() -> packs.getChildCount() == 7));

        // the first pack: the order's page on the web payment screen, which says it is not paid
        ((ViewGroup) packs.getChildAt(0)).getChildAt(0).performClick();
        WebPaymentActivity web = next(main);
        String page = shadowOf((WebView) web.findViewById(R.id.payment_web_view)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://127.0.0.1:8765/pay?orderId="));
        try (java.io.InputStream in = new java.net.URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("is not paid"));
        }
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(await(() -> {
            try {
                return serverLog().contains("POST /rest/payment/webresult");
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals(0, UpdateUserFragment.getInstance().getCoinAmount());
    }

    @Test
    public void aWebOrderPaidWhereTheTestSaysSoCreditsThePacksCoins() throws Exception {
        MainActivity main = signUp("Buyer Two", "buyer2@example.org", "secret12");
        buyCoins(main);
        // the app's follow-up opens the account screen again, its balance the pack's coins
        UpdateUserActivity account = next(main);
        assertEquals(500, UpdateUserFragment.getInstance().getCoinAmount());
        assertTrue(((android.widget.TextView) account.findViewById(R.id.coinsView)).getText().toString().contains("500"));
    }

    @Test
    public void theCoinShopsLinkShowsThePacksWithTheirPrices() throws Exception {
        MainActivity main = signUp("Buyer Three", "buyer3@example.org", "secret12");
        // the drawer's profile button, the account's coin button: the coin shop, whose link says what it shows
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        click(account, R.id.refreshProfileView);
        android.widget.TextView link = ((TopUpCoinsActivity) next(account)).findViewById(R.id.plans_link);
        assertEquals("Coin packs and prices", link.getText().toString());
        assertTrue(link.getHeight() > 0);
        link.performClick();
        // the server's info on the coin packs (111), shown in a dialog
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.purchase_base_view) != null));
        String info = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.purchase_base_view)).getText().toString();
        assertTrue(info, info.contains("500 coins: 4.99 USD") && !info.contains("VIP"));
    }

    @Test
    public void theVipOffersReadWholeAndTheirCoinLinkShowsThePacks() throws Exception {
        MainActivity main = signUp("Buyer Four", "buyer4@example.org", "secret12");
        // the drawer's VIP row: the VIP screen's offers dialog, its five offers each as high as its words need
        click(main, R.id.linearLayoutInvite);
        com.mobile.eris.activity.VipActivity vip = next(main);
        assertTrue(await(() -> vip.dialog != null && vip.dialog.isShowing()));
        ViewGroup offers = vip.dialog.findViewById(R.id.vip_items_container);
        assertEquals(5, offers.getChildCount());
        for (int i = 0; i < 5; i++) {
            android.view.View offer = offers.getChildAt(i);
            offer.measure(android.view.View.MeasureSpec.makeMeasureSpec(offer.getWidth(), android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.UNSPECIFIED);
            assertTrue(offer.getHeight() > 0 && offer.getHeight() == offer.getMeasuredHeight());
        }
        // its coin link, touched where drawn: the server's info on the coin packs (111)
        com.mobile.eris.profile.AccountSettingsTest.touch(vip.dialog.findViewById(R.id.tv_share));
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.purchase_base_view) != null));
        String info = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.purchase_base_view)).getText().toString();
        assertTrue(info, info.contains("500 coins: 4.99 USD"));
    }
}
