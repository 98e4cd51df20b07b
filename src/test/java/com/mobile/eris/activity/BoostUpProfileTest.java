package com.mobile.eris.activity;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.model.NodeRecord;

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
        // the account screen's boost link opens the offers
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        click(account, R.id.boostProfileButton);
        BoostUpProfileActivity boost = next(account);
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
        // the phone counts 100 coins that the server's account does not hold
        NodeRecord coins = new NodeRecord();
        coins.setSortOrder(100);
        AppSession.instance.currentUser.setHandler(coins);
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        click(account, R.id.boostProfileButton);
        BoostUpProfileActivity boost = next(account);

        AlertDialog dialog = tapOffer(boost, 0);
        assertEquals(main.getString(2131952461), title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(VipActivityTest.logged("POST /rest/user/boost"));
        // the request's thread is done once a task queued after it has run: its answer is then on the main looper
        app.net2.ServerCall.EXECUTOR.submit(() -> { }).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(boost.isFinishing());
        assertNull(shadowOf(boost).getNextStartedActivity());
    }
}
