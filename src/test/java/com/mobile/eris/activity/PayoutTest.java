package com.mobile.eris.activity;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.profile.AccountSettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui4.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payouts: the payment method they go to, the wallet that pays out diamonds from a minimum, and the diamond transactions. */
@RunWith(RobolectricTestRunner.class)
public class PayoutTest extends AppRun {

    /**
     * The payment method screen as the wallet's link opens it (the drawer's profile button, the diamond balance, the coin
     * dialog's convert link: the wallet, which shows the link once it lists a transaction), with the type of that row of
     * its spinner picked: the spinner and its row tapped where they are drawn.
     */
    static PaymentMethodActivity paymentMethod(MainActivity main, int type) throws Exception {
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        AccountSettingsTest.touch(wallet(account).findViewById(R.id.faqInfo));
        PaymentMethodActivity methods = next(account);
        Spinner types = methods.findViewById(R.id.payment_method_layout_spinner);
        assertTrue(await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2));
        AccountSettingsTest.touch(types);
        AccountSettingsTest.touch(((android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(type));
        // the list takes its row's tap once it has shown the row pressed (a tap's timeout and the pressed state's time)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(type, types.getSelectedItemPosition());
        return methods;
    }

    /** What the server's replacement keeps in its store. */
    static String kept() throws Exception {
        return new String(java.nio.file.Files.readAllBytes(store.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    @Test
    public void eachPaymentTypeFilledByTouchIsSavedAndOneWithoutItsAccountRefused() throws Exception {
        MainActivity main = signUp("Pay Ee", "payee@example.org", "secret12");
        buyCoins(main);
        // the bank transfer: each of its rows filled where drawn, the column scrolled to it; its Save, with the IBAN empty, refused
        PaymentMethodActivity bank = paymentMethod(main, 0);
        assertEquals(View.GONE, bank.findViewById(R.id.payment_method_layout_field).getVisibility());
        int[] rows = {R.id.payment_method_layout_nameonaccount, R.id.payment_method_layout_swift, R.id.payment_method_layout_bankname, R.id.payment_method_layout_bankaddress,
                R.id.payment_method_layout_bankcity, R.id.payment_method_layout_bankcountry, R.id.payment_method_layout_phonenumber, R.id.payment_method_layout_emailaddress,
                R.id.payment_method_layout_intermediaryswift, R.id.payment_method_layout_intermediarybankname, R.id.payment_method_layout_intermediaryaccountnumber};
        for (int i = 0; i < rows.length; i++) AccountSettingsTest.edit(bank.findViewById(rows[i]), "Bank" + i);
        AccountSettingsTest.touch(bank.findViewById(R.id.payment_method_layout_saveButton));
        app.net2.ServerCall.EXECUTOR.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AccountTest.log().contains("/rest/payment/savemethod") && !bank.isFinishing() && !kept().contains("Bank10"));
        // with it, saved: the server keeps every row
        AccountSettingsTest.edit(bank.findViewById(R.id.payment_method_layout_iban), "NL91ABNA0417164300");
        AccountSettingsTest.touch(bank.findViewById(R.id.payment_method_layout_saveButton));
        assertTrue(await(bank::isFinishing));
        for (int i = 0; i < rows.length; i++) assertTrue(kept().contains("Bank" + i));
        assertTrue(kept().contains("NL91ABNA0417164300"));

        // the online account: its name and account e-mail, saved; shown when the screen opens again
        PaymentMethodActivity online = paymentMethod(main, 1);
        AccountSettingsTest.edit(online.findViewById(R.id.payment_method_layout_nameonaccount), "PayEe");
        AccountSettingsTest.edit(online.findViewById(R.id.payment_method_layout_field), "payee@bank.example.org");
        AccountSettingsTest.touch(online.findViewById(R.id.payment_method_layout_saveButton));
        assertTrue(await(online::isFinishing));
        TextWithLabel again = paymentMethod(main, 1).findViewById(R.id.payment_method_layout_field);
        assertEquals("payee@bank.example.org", again.getTextView().getText().toString());
    }

    /** The wallet: the account screen's diamond balance opens the coin dialog, whose convert link opens it. */
    static AlertDialog wallet(UpdateUserActivity account) throws Exception {
        click(account, R.id.diamondAmountText);
        ShadowDialog.getLatestDialog().findViewById(R.id.diamondConvertButton).performClick();
        AlertDialog[] wallet = new AlertDialog[1];
        assertTrue(await(() -> (wallet[0] = (AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.bonusStatusText) != null));
        return wallet[0];
    }

    @Test
    public void theWalletOffersNoPayoutUnderTheMinimum() throws Exception {
        MainActivity main = signUp("Di Amond", "diamond@example.org", "secret12");
        click(main, R.id.btnViewProfile);
        AlertDialog[] wallet = {wallet(next(main))};

        // the server's account holds no diamonds: the config's minimum of 1000 is told, no payout offered
        assertEquals("0", ((TextView) wallet[0].findViewById(R.id.userDiamond)).getText().toString());
        assertEquals(main.getString(R.string.txt_diamond_sub, "1000"), ((TextView) wallet[0].findViewById(R.id.bonusStatusText)).getText().toString());
        assertEquals(View.GONE, wallet[0].findViewById(R.id.bonusLayout).getVisibility());
        assertTrue(wallet[0].findViewById(R.id.bonusStatusText).getHeight() > 0);
    }

    /** The Gifts page's row of two, scrolled to as its user scrolls, once its Accept and its two pictures show. */
    static View giftRow(GridView gifts, int row) throws Exception {
        assertTrue(await(() -> gifts.getCount() == 2));
        gifts.setSelection(row);
        assertTrue(await(() -> shown(gifts, row, R.id.acceptAction) == View.VISIBLE));
        View item = gifts.getChildAt(row - gifts.getFirstVisiblePosition());
        // its two pictures load apart: laid out with both, as he sees it
        assertTrue(await(() -> ((android.widget.ImageView) item.findViewById(R.id.giftImage)).getDrawable() != null
                && ((android.widget.ImageView) item.findViewById(R.id.giftOwnerImage)).getDrawable() != null && !item.isLayoutRequested()));
        return item;
    }

    @Test
    public void aReceivedGiftAcceptedOnTheGiftsPageCreditsHerDiamondsAndOneDeclinedReturnsHisCoins() throws Exception {
        // bob's coins, bought by a web order (paid as the test's own call says); his phone sends her two gifts of 100 diamonds
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.gifts@example.org");
        String as = "token=" + bob.token + "&userId=" + bob.id;
        webCoins(as, "coin500");
        MainActivity main = ChatTest.signedIn("Ada Gifts", "ada.gifts@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        for (int id = 81; id <= 82; id++) {
            bob.socket.sendText(new org.json.JSONObject().put("mtype", "chat").put("targetUserId", String.valueOf(ada)).put("chatMsg", "<id>" + id + "</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                    + "</tp><name>Bob</name><msg><img diamond=\"100\" gcnt=\"1\" src=\"http://127.0.0.1:8765/img/stickers/grpg/rose_20.png\"  /></msg><pt>0</pt><st>G</st><sb>100</sb>").toString(), true).get(10, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue(bob.next("200").contains("successful\":true"));
        }

        // the drawer's Gifts: each row offers Accept and Decline; the first accepted, the second declined, and neither is offered again
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemGifts, 0);
        GridView gifts = main.findViewById(R.id.gridView1);
        for (int row = 0; row < 2; row++) {
            int at = row;
            // scrolled to its row, as she scrolls
            View item = giftRow(gifts, row);
            TextView accept = item.findViewById(R.id.acceptAction), decline = item.findViewById(R.id.declineAction);
            assertEquals("Accept", accept.getText().toString());
            assertEquals("Decline", decline.getText().toString());
            // the row shows the gift's picture, the rose her message named, and no note (he wrote none)
            assertTrue(await(() -> ((android.widget.ImageView) item.findViewById(R.id.giftImage)).getDrawable() != null));
            assertEquals("", ((TextView) item.findViewById(R.id.giftMessage)).getText().toString());
            // its giver's link says what it does, and tapped where drawn opens the photo gift dialog to him
            TextView giver = item.findViewById(R.id.userName);
            assertEquals("Send the giver a gift", giver.getText().toString());
            AccountSettingsTest.touch(giver);
            AlertDialog toHim = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Send", toHim.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
            toHim.dismiss();
            // its Accept and Decline drawn in the page, each tapped there
            AccountSettingsTest.touch(row == 0 ? accept : decline);
            assertTrue(await(() -> shown(gifts, at, R.id.acceptAction) == View.GONE && shown(gifts, at, R.id.declineAction) == View.GONE));
        }
        // bob has his 100 coins back; her diamond history lists the accepted gift alone (the declined one credited her nothing), +100 with her 100 diamonds after it
        assertTrue(post("/rest/wallet/get", as).contains("\"coins\":400,"));
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        click(account, R.id.diamondAmountText);
        ShadowDialog.getLatestDialog().findViewById(R.id.coinPackages).performClick();
        GridView list = ((BalanceTrnActivity) next(account)).findViewById(R.id.grid_packages);
        assertTrue(await(() -> list.getChildCount() > 0));
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.txtDetails)).getText().toString().startsWith("Bob"));
        assertEquals("+100", ((TextView) row.findViewById(R.id.txtRank)).getText().toString());
        assertEquals("100", ((TextView) row.findViewById(R.id.txtVotes)).getText().toString());
        // its giver's place (none given) prints no "null"
        assertTrue(!((TextView) row.findViewById(R.id.txtLocation)).getText().toString().contains("null"));
    }

    /** The visibility of the view id in the grid's row at position, -1 while that row is off the page. */
    static int shown(GridView grid, int position, int id) {
        View row = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return row == null ? -1 : row.findViewById(id).getVisibility();
    }

    /** The wallet menu, touched where drawn, and its first item touched there: the payout e-mail's code dialog. */
    static AlertDialog codeDialog(View menu) {
        AccountSettingsTest.touch(menu);
        android.widget.ListView items = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Change the payout e-mail", String.valueOf(((android.view.MenuItem) items.getItemAtPosition(0)).getTitle()));
        AccountSettingsTest.touch(items.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theWalletsMenuChangesThePayoutEmailOnceItsMailedCodeIsGiven() throws Exception {
        MainActivity main = signUp("Mon Ey", "money@example.org", "secret12");
        // the drawer's profile button, the diamond balance, the coin dialog's convert link: the wallet, whose menu button is tapped where drawn
        click(main, R.id.btnViewProfile);
        View menu = wallet(next(main)).findViewById(R.id.walletClose);
        assertEquals("Wallet options", menu.getContentDescription().toString());
        // the code dialog's worded close, at a button's own size, touched where drawn, closes it
        AlertDialog first = codeDialog(menu);
        TextView close = first.findViewById(R.id.alertClose2);
        assertEquals("Close", close.getText().toString());
        assertEquals(first.findViewById(R.id.btnAck).getHeight(), close.getHeight());
        AccountSettingsTest.touch(close);
        assertTrue(!first.isShowing());

        // opened again, the mailed code: a wrong one refused (a touch on the words below the fields leaves it open), the right one changes the payout e-mail the server keeps
        AlertDialog code = codeDialog(menu);
        ((EditText) code.findViewById(R.id.emailEdit)).setText("payouts@example.org");
        AccountSettingsTest.touch(code.findViewById(R.id.btnMailSend));
        assertTrue(await(() -> code.findViewById(R.id.mailCodeText).getVisibility() == View.VISIBLE));
        String mailed = serverLog().replaceAll("(?s).*mail to payouts@example.org: your code is (\\d+).*", "$1");
        ((EditText) code.findViewById(R.id.codeEdit)).setText(mailed + "0");
        AccountSettingsTest.touch(code.findViewById(R.id.btnAck));
        assertEquals(main.getString(R.string.entered_code_not_correct), ((TextView) code.findViewById(R.id.errorText)).getText().toString());
        AccountSettingsTest.touch(code.findViewById(R.id.codeInfo));
        assertTrue(code.isShowing());
        ((EditText) code.findViewById(R.id.codeEdit)).setText(mailed);
        AccountSettingsTest.touch(code.findViewById(R.id.btnAck));
        String as = "token=" + AppSession.instance.currentUser.getBadge() + "&userId=" + AppSession.instance.currentUser.getUserId();
        assertTrue(await(() -> { try { return post("/rest/wallet/get", as).contains("\"email\":\"payouts@example.org\""); } catch (Exception e) { return false; } }));
    }

    @Test
    public void theAccountsRefreshButtonSaysSoAndFetchesTheBalances() throws Exception {
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        TextView refresh = account.findViewById(R.id.addDiamondButton);
        assertEquals("Refresh coins and diamonds", refresh.getText().toString());
        refresh.performClick();
        // the earnings request (108) asked, its answer taken: the balances fetched, no longer pending
        assertTrue(AppSession.instance.isGuest);
        assertTrue(await(() -> !AppSession.instance.isGuest));
    }

    @Test
    public void theAccountsCoinDialogShowsItsBalancesAndWordedLinks() throws Exception {
        MainActivity main = signUp("Co In", "coins@example.org", "secret12");
        click(main, R.id.btnViewProfile);
        click(next(main), R.id.diamondAmountText);
        AlertDialog coins = (AlertDialog) ShadowDialog.getLatestDialog();
        // the balances read on the dialog's ground; the links say where they go, the buy button laid out below them
        TextView balance = coins.findViewById(R.id.currentCoinAmount);
        assertTrue(contrast(balance.getCurrentTextColor(), coins.getContext(), android.R.attr.colorBackgroundFloating) >= 3);
        assertEquals("Diamond transactions", ((TextView) coins.findViewById(R.id.coinPackages)).getText().toString());
        assertEquals("Free coins", ((TextView) coins.findViewById(R.id.dynamicPromoteItem)).getText().toString());
        assertTrue(coins.findViewById(R.id.buyDiamondsPopupButton).getHeight() > 0);
    }

    @Test
    public void coinsConvertedInTheAccountsCoinDialogBecomeHerDiamonds() throws Exception {
        MainActivity main = signUp("Con Vert", "convert@example.org", "secret12");
        buyCoins(main);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        click(account, R.id.diamondAmountText);
        ShadowDialog.getLatestDialog().findViewById(R.id.popupMembershipButton).performClick();
        AlertDialog convert = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) convert.findViewById(R.id.coinAmountView)).setText("200");
        convert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // the server's exchange: 200 of her 500 coins are her diamonds, the account screen shows both
        assertTrue(await(() -> "Diamonds: 200".equals(((TextView) account.findViewById(R.id.diamondAmountText)).getText().toString())));
        assertEquals("Coins: 300", ((TextView) account.findViewById(R.id.coinsView)).getText().toString());
    }

    @Test
    public void aPhotoGiftPickedFromTheServersPicturesReachesHisGiftsWithHerNote() throws Exception {
        long bob = com.mobile.eris.profile.ProfileTest.member("Bob Photo", "bob.photo@example.org");
        MainActivity main = signUp("Ada Photo", "ada.photo@example.org", "secret12");
        long adaId = AppSession.instance.currentUser.getUserId();
        buyCoins(main);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        View gift = com.mobile.eris.profile.ProfileTest.profile(main, bob).profileManager.rootView.findViewById(R.id.ivGift);
        // his profile's gift icon: the server's gift pictures, each drawn; Send with none chosen tells her to choose one
        gift.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<android.widget.ImageView> pictures = new java.util.ArrayList<>();
        for (View v : dialog.getWindow().getDecorView().getTouchables()) if (v instanceof pl.droidsonroids.gif.GifImageView) pictures.add((android.widget.ImageView) v);
        assertTrue(pictures.size() >= 2);
        assertTrue(await(() -> pictures.stream().allMatch(v -> v.getDrawable() != null && v.getWidth() > 0 && v.getHeight() > 0)));
        assertEquals("Cancel", dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Send", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Choose a picture first", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // again: a tap marks the second picture alone; her note; Send's coin offer, paid
        gift.performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<View> shown = again.getWindow().getDecorView().getTouchables();
        shown.removeIf(v -> !(v instanceof pl.droidsonroids.gif.GifImageView));
        shown.get(1).performClick();
        assertTrue(shown.get(1).getBackground() != null && shown.get(0).getBackground() == null);
        for (View v : again.getWindow().getDecorView().getFocusables(View.FOCUS_DOWN)) if (v instanceof EditText) ((EditText) v).setText("For you");
        again.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_2).performClick();
        assertTrue(await(() -> { try { return serverLog().contains("/rest/gift/photo"); } catch (Exception e) { return false; } }));
        // he signs in: his Gifts page lists hers, her name, her note and the picture; Accept and Decline offered
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemSettings, 0);
        MainActivity his = app.ui2.StoryViewTest.signIn(next(main), "bob.photo@example.org");
        ((com.google.android.material.navigation.NavigationView) his.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemGifts, 0);
        GridView gifts = his.findViewById(R.id.gridView1);
        assertTrue(await(() -> gifts.getCount() == 1 && shown(gifts, 0, R.id.acceptAction) == View.VISIBLE));
        View row = gifts.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.userAge)).getText().toString().startsWith("Ada Photo"));
        assertEquals("For you", ((TextView) row.findViewById(R.id.giftMessage)).getText().toString());
        assertTrue(await(() -> ((android.widget.ImageView) row.findViewById(R.id.giftImage)).getDrawable() != null));
        assertTrue(row.findViewById(R.id.declineAction).getHeight() > 0);
        // her coins paid the offer's price at the server too
        String ada = new org.json.JSONObject(post("/dologin", "userName=ada.photo@example.org&password=secret12")).getJSONObject("state").getString("token");
        assertTrue(post("/rest/wallet/get", "token=" + ada + "&userId=" + adaId).contains("\"coins\":495,"));
    }

    @Test
    public void aPhotoGiftSentTellsHimOnHisSocket() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.told@example.org");
        MainActivity main = signUp("Ada Told", "ada.told@example.org", "secret12");
        buyCoins(main);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        com.mobile.eris.profile.ProfileTest.profile(main, bob.id).profileManager.rootView.findViewById(R.id.ivGift).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<View> pictures = dialog.getWindow().getDecorView().getTouchables();
        pictures.removeIf(v -> !(v instanceof pl.droidsonroids.gif.GifImageView));
        pictures.get(0).performClick();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_2).performClick();
        // the sent gift's notice (socket action 44) reaches him while he is online
        assertTrue(await(() -> bob.received.stream().anyMatch(m -> m.contains("<pt>44<"))));
    }

    @Test
    public void aPhotoGiftAcceptedCreditsHimItsPriceInDiamondsAndOneDeclinedReturnsHerCoins() throws Exception {
        // her phone buys coins and sends him two photo gifts of a config's picture, as the app sends them: 5 coins each
        ChatTest.Peer ada = new ChatTest.Peer("Ada", "ada.back@example.org");
        String as = "token=" + ada.token + "&userId=" + ada.id;
        webCoins(as, "coin500");
        MainActivity main = signUp("Bob Back", "bob.back@example.org", "secret12");
        for (int i = 0; i < 2; i++) post("/rest/gift/photo", as + "&profileId=" + AppSession.instance.currentUser.getUserId() + "&note=&imageName=rose_20.png");
        // his Gifts page: the first accepted, the second declined, each tapped where drawn
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemGifts, 0);
        GridView gifts = main.findViewById(R.id.gridView1);
        for (int row = 0; row < 2; row++) {
            int at = row;
            View item = giftRow(gifts, row);
            AccountSettingsTest.touch(item.findViewById(row == 0 ? R.id.acceptAction : R.id.declineAction));
            assertTrue(await(() -> shown(gifts, at, R.id.acceptAction) == View.GONE));
        }
        // his account screen, its balances refreshed: the accepted gift's price in diamonds; her coins: 500, less two gifts, the declined one back
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        AccountSettingsTest.touch(account.findViewById(R.id.addDiamondButton));
        assertTrue(await(() -> "Diamonds: 5".equals(((TextView) account.findViewById(R.id.diamondAmountText)).getText().toString())));
        assertTrue(post("/rest/wallet/get", as).contains("\"coins\":495,"));
    }
}
