package com.mobile.eris.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.profile.ProfileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui4.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account's own ways in and out: a forgotten password mailed anew, signing out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppRun {

    /** What the server's replacement printed so far ("" while it cannot be read). */
    public static String log() {
        try {
            return serverLog();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void forgottenPasswordIsMailedAndSignsIn() throws Exception {
        ProfileTest.member("Bob Stone", "bob@example.org");
        Activity login = launch();
        click(login, R.id.signupLink);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("bob@example.org");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> log().contains("mail to bob@example.org")));
        assertTrue(await(() -> "A new password was sent to bob@example.org".equals(ShadowToast.getTextOfLatestToast())));

        Matcher mailed = Pattern.compile("your new password is (\\w+)").matcher(log());
        assertTrue(mailed.find());
        type(login, R.id.input_email, "bob@example.org");
        type(login, R.id.input_password, mailed.group(1));
        click(login, R.id.btn_login);
        assertTrue(await(() -> AppSession.instance.currentUser != null && "Bob Stone".equals(AppSession.instance.currentUser.getName())));
    }

    @Test
    public void signingOutEndsTheSession() throws Exception {
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        // the drawer's Log out item asks first; its yes signs out
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemLogout, 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> AppSession.instance.currentUser == null));
        assertTrue(log().contains("/rest/user/logout"));
    }
}
