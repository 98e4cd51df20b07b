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
import com.mobile.eris.profile.ProfileTest;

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
     * dialog's convert link: the wallet, which shows the link once it lists a transaction), with the online account (the second type) chosen.
     */
    static PaymentMethodActivity onlineAccount(MainActivity main) throws Exception {
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        AlertDialog wallet = wallet(account);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.faqInfo).getVisibility());
        wallet.findViewById(R.id.faqInfo).performClick();
        PaymentMethodActivity methods = next(account);
        Spinner types = methods.findViewById(R.id.payment_method_layout_spinner);
        assertTrue(await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2));
        types.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        return methods;
    }

    @Test
    public void aSavedPaymentMethodIsShownWhenTheScreenOpensAgain() throws Exception {
        MainActivity main = signUp("Pay Ee", "payee@example.org", "secret12");
        buyCoins(main);
        PaymentMethodActivity methods = onlineAccount(main);
        TextWithLabel account = methods.findViewById(R.id.payment_method_layout_field);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals(View.GONE, methods.findViewById(R.id.payment_method_layout_iban).getVisibility());

        AccountSettingsTest.edit(account, "payee@bank.example.org");
        click(methods, R.id.payment_method_layout_saveButton);
        assertTrue(await(methods::isFinishing));

        TextWithLabel again = onlineAccount(main).findViewById(R.id.payment_method_layout_field);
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

    @Test
    public void theDiamondTransactionsListTheGiftsReceived() throws Exception {
        long giver = ProfileTest.member("Gi Ver", "giver@example.org");
        String token = post("/dologin", "userName=giver@example.org&password=secret12").replaceAll("(?s).*\"token\":\"(\\w+)\".*", "$1");
        MainActivity main = signUp("Re Ceiver", "receiver@example.org", "secret12");
        post("/rest/gift/photo", "userId=" + giver + "&token=" + token + "&profileId=" + AppSession.instance.currentUser.getUserId() + "&imageName=rose.png");

        // the drawer's profile button, the diamond balance, the coin dialog's packages link
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        click(account, R.id.diamondAmountText);
        ShadowDialog.getLatestDialog().findViewById(R.id.coinPackages).performClick();
        BalanceTrnActivity balance = next(account);
        GridView list = balance.findViewById(R.id.grid_packages);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertTrue(await(() -> list.getChildCount() == 1));
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txtDetails)).getText().toString().startsWith("Gi Ver"));
        // beside its amount, her diamonds after it (the gift waits for her answer: none yet); its giver's place (none given) prints no "null"
        assertEquals("0", ((TextView) list.getChildAt(0).findViewById(R.id.txtVotes)).getText().toString());
        assertTrue(!((TextView) list.getChildAt(0).findViewById(R.id.txtLocation)).getText().toString().contains("null"));
    }

    @Test
    public void theWalletsMenuMailsACodeAndRefusesAWrongOne() throws Exception {
        MainActivity main = signUp("Mon Ey", "money@example.org", "secret12");
        // the drawer's profile button, the diamond balance, the coin dialog's convert link: the wallet
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        wallet(account).findViewById(R.id.walletClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView items = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Change the payout e-mail", String.valueOf(((android.view.MenuItem) items.getItemAtPosition(0)).getTitle()));
        items.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.emailEdit)).setText("payouts@example.org");
        code.findViewById(R.id.btnMailSend).performClick();
        assertTrue(await(() -> code.findViewById(R.id.mailCodeText).getVisibility() == View.VISIBLE));
        String mailed = serverLog().replaceAll("(?s).*mail to payouts@example.org: your code is (\\d+).*", "$1");
        ((EditText) code.findViewById(R.id.codeEdit)).setText(mailed + "0");
        code.findViewById(R.id.btnAck).performClick();
        assertEquals(main.getString(R.string.entered_code_not_correct), ((TextView) code.findViewById(R.id.errorText)).getText().toString());
        assertTrue(code.isShowing());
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
}
