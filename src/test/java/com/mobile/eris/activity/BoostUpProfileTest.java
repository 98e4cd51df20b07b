package com.mobile.eris.activity;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui4.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile boost: the config's top-of-search offers, each bought with coins that the user must have. */
@RunWith(RobolectricTestRunner.class)
public class BoostUpProfileTest extends AppRun {

    /** The boost offers, as the account screen's boost link opens them (the drawer's profile button: the account screen). */
    public static BoostUpProfileActivity offers(MainActivity main) throws Exception {
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        click(account, R.id.boostProfileButton);
        return next(account);
    }

    static AlertDialog tapOffer(BoostUpProfileActivity boost, int row) {
        ((ViewGroup) boost.findViewById(R.id.boost_up_profile_activity_view_2)).getChildAt(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void withoutCoinsAnOfferLeadsToTheCoinShop() throws Exception {
        MainActivity main = signUp("Bo Ost", "boost@example.org", "secret12");
        BoostUpProfileActivity boost = offers(main);
        assertEquals(2, ((ViewGroup) boost.findViewById(R.id.boost_up_profile_activity_view_2)).getChildCount());

        AlertDialog dialog = tapOffer(boost, 0);
        assertEquals(main.getString(2131952483), title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(TopUpCoinsActivity.class.getName(), shadowOf(boost).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServerRefusesABoostTheAccountsCoinsDoNotCover() throws Exception {
        MainActivity main = signUp("Co In", "coin@example.org", "secret12");
        buyCoins(main);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        // on her other phone she spends them all on two week-long boosts: the phone counts coins the server's account no longer holds
        String token = post("/dologin", "userName=coin@example.org&password=secret12").replaceAll("(?s).*\"token\":\"(\\w+)\".*", "$1");
        for (int i = 0; i < 2; i++) post("/rest/user/boost", "userId=" + AppSession.instance.currentUser.getUserId() + "&token=" + token + "&duration=168&amount=250");
        click(account, R.id.boostProfileButton);
        BoostUpProfileActivity boost = next(account);

        AlertDialog dialog = tapOffer(boost, 0);
        assertEquals(main.getString(2131952461), title(dialog));
        int asked = AccountTest.log().split("POST /rest/user/boost").length;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> AccountTest.log().split("POST /rest/user/boost").length > asked));
        // the request's thread is done once a task queued after it has run: its answer is then on the main looper
        app.net2.ServerCall.EXECUTOR.submit(() -> { }).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(boost.isFinishing());
        assertNull(shadowOf(boost).getNextStartedActivity());
    }
}
