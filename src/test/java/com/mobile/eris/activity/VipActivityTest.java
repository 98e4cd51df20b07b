package com.mobile.eris.activity;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui4.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * VIP membership: the VIP screen's store offers, whose purchase the server does not confirm (on its web page, the
 * config's pay type), and the VIP bought with diamonds from the account screen, which needs the diamonds it costs.
 */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest extends AppRun {

    static ViewGroup offers(VipActivity vip) {
        assertTrue(await(() -> vip.dialog != null && vip.dialog.isShowing()));
        return vip.dialog.findViewById(R.id.vip_items_container);
    }

    static boolean logged(String request) {
        return await(() -> {
            try {
                return serverLog().contains(request);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aWebPaymentShowsTheOrdersPageAndClosingItUnpaidLeavesTheMembership() throws Exception {
        MainActivity main = signUp("Wendy Web", "wendy@example.org", "secret12");
        // the drawer's VIP row
        click(main, R.id.linearLayoutInvite);
        VipActivity vip = next(main);
        ViewGroup offers = offers(vip);
        assertEquals(5, offers.getChildCount());

        offers.getChildAt(0).performClick();
        WebPaymentActivity web = next(main);
        String page = shadowOf((WebView) web.findViewById(R.id.payment_web_view)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://127.0.0.1:8765/pay?orderId="));

        // while the payment is under way, back asks before leaving the VIP screen
        vip.onBackPressed();
        assertEquals(main.getString(2131952877), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(vip.isFinishing());

        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(logged("POST /rest/payment/webresult"));
        assertEquals("N", AppSession.instance.currentUser.getStatus());
        vip.onBackPressed();
        assertTrue(vip.isFinishing());
    }

    /** The account screen, once it shows the diamonds the server holds for her. */
    static UpdateUserActivity account(MainActivity main, int diamonds) throws Exception {
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        assertTrue(await(() -> AppSession.instance.currentUser.getListener() != null && AppSession.instance.currentUser.getListener().getSortOrder() == diamonds));
        return account;
    }

    /** The account screen's VIP-by-diamonds offers: its diamond balance, then the coin dialog's diamonds button. */
    static AlertDialog vipForDiamonds(UpdateUserActivity account) {
        click(account, R.id.diamondAmountText);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyDiamondsPopupButton).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aMonthOfVipForDiamondsNeedsTheDiamondsTheServerHolds() throws Exception {
        // a host, live, with no diamonds yet
        LiveVideoBroadcastActivity live = app.broadcast.seats.SeatsTest.hostLive("divip@example.org");
        MainActivity main = (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;
        AlertDialog offers = vipForDiamonds(account(main, 0));
        // the config's monthly price, three and six months
        assertEquals("3000", ((TextView) offers.findViewById(R.id.toDouble)).getText().toString());
        assertEquals("18000", ((TextView) offers.findViewById(R.id.toHex)).getText().toString());
        offers.findViewById(R.id.buyDoubleIncrease).performClick();
        assertEquals(main.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());

        // a viewer's gifts bring her 3000 diamonds, which the account's answer to her next coin purchase tells the phone; her other
        // phone cashes them out: the phone counts 3000 diamonds that the server's account does not hold, and the server refuses the month
        app.broadcast.seats.SeatsTest.diamonds(live, 3000);
        buyCoins(main);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        UpdateUserActivity account = account(main, 3000);
        String token = post("/dologin", "userName=divip@example.org&password=secret12").replaceAll("(?s).*\"token\":\"(\\w+)\".*", "$1");
        post("/rest/wallet/diamondstocash", "userId=" + AppSession.instance.currentUser.getUserId() + "&token=" + token);
        offers = vipForDiamonds(account);
        offers.findViewById(R.id.buyDoubleIncrease).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("POST /rest/wallet/diamondstovip"));
        app.net2.ServerCall.EXECUTOR.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("N", AppSession.instance.currentUser.getStatus());
        assertEquals(3000, (int) AppSession.instance.currentUser.getListener().getSortOrder());
    }

    @Test
    public void aSearchLocationInAnotherCountryAsksANonVipUserForVip() throws Exception {
        // her profile's place, set on another phone, is in Germany; the search settings' selector: a city in Albania
        SearchSettingsActivity settings = SearchAndThemeTest.searchSettings("novip@example.org", "DE|BE|Berlin|2101");
        LocationSelectorActivity where = SearchAndThemeTest.selector(settings);
        assertTrue(com.mobile.eris.profile.AccountSettingsTest.pick(where, "Albania"));
        assertTrue(await(() -> com.mobile.eris.profile.AccountSettingsTest.pick(where, "Durres")));
        com.mobile.eris.profile.AccountSettingsTest.returned(settings, where);
        MainActivity main = (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;

        VipActivity vip = next(main);
        assertTrue(vip.getIntent().getBooleanExtra("fromVipRequired", false));
        // the paywall's message, under the store's offers that the VIP screen then shows
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(told -> told.isShowing() && told.findViewById(android.R.id.message) != null
                && "Searching outside Germany is for VIP members".equals(((TextView) told.findViewById(android.R.id.message)).getText().toString())));
    }

    @Test
    public void theVipScreensPagesShowAndItsCancelClosesIt() throws Exception {
        MainActivity main = signUp("Ca Ncel", "cancel@example.org", "secret12");
        click(main, R.id.linearLayoutInvite);
        VipActivity vip = next(main);
        // the pages of what VIP gives laid out under the cancel link, which closes the screen
        assertTrue(vip.findViewById(R.id.viewpager).getHeight() > 0);
        TextView cancel = vip.findViewById(R.id.tv_cancel);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertTrue(vip.isFinishing());
    }

    @Test
    public void theCoinDialogsVipButtonOffersItsThreeSpansEachWithItsPrice() throws Exception {
        MainActivity main = signUp("Spa Ns", "spans@example.org", "secret12");
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        click(account, R.id.diamondAmountText);
        assertEquals("VIP membership", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.buyDiamondsPopupButton)).getText().toString());
        AlertDialog offers = vipForDiamonds(account);
        // 180 days (CoinConversionClickListener 2) laid out as a row holding its price, six months' worth
        android.view.View longest = offers.findViewById(R.id.buyHexIncrease);
        assertTrue(await(() -> longest.getHeight() > 0));
        assertEquals(longest, offers.findViewById(R.id.toHex).getParent());
    }
}
