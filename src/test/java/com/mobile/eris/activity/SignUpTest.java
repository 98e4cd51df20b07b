/*
 * Drives the sign-up screen through AppRun's helpers and checks two things afterwards: the shared
 * session singleton AppSession.instance.currentUser, and the test server's request log. Four tests
 * sign up a fresh account with signUp, which returns the MainActivity it reaches. The toggle test
 * instead stops on the sign-up form, reached from the sign-in screen.
 */
package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mobile.eris.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui4.AppSession;

/** Sign-up on its screen: the account is made on the server and the app signs in with it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppRun {

    @Test
    public void signUpSignsTheNewAccountIn() throws Exception {
        // Signing up must produce both requests in the log: the account creation, then the login
        // that follows it.
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        assertNotNull(main);
        assertEquals("Ada Lovelace", AppSession.instance.currentUser.getName());
        assertTrue(serverLog().contains("POST /createaccount") && serverLog().contains("POST /dologin"));
    }

    @Test
    public void aPasswordWithAnAmpersandAndAPlusSignsTheNewAccountIn() throws Exception {
        // In form-encoded data & separates fields and + reads as a space, so this password checks
        // that both sign-up and its sign-in still go through.
        signUp("Hedy Lamarr", "hedy@example.org", "s&cret+12");
        assertNotNull(AppSession.instance.currentUser);
        assertEquals("Hedy Lamarr", AppSession.instance.currentUser.getName());
    }

    @Test
    public void thePasswordOfSignUpAndSignInTravelsInNoRequestsAddress() throws Exception {
        // The password is a word found nowhere else, so any occurrence in the log can only come
        // from a request carrying it.
        signUp("Ida Quiet", "ida@example.org", "unseen77");
        assertNotNull(AppSession.instance.currentUser);
        // the server's log names each request's address with its query
        assertTrue(serverLog().contains("POST /createaccount") && serverLog().contains("POST /dologin") && !serverLog().contains("unseen77"));
    }

    @Test
    public void theRulesNoticeAfterSigningInReads() throws Exception {
        signUp("Ru Les", "rules@example.org", "secret12");
        // the lives' rules, its words put on the screen's own theme, on the dialog's ground, its buttons too
        androidx.appcompat.app.AlertDialog[] notice = {null};
        // Polls the shown dialogs until one holds the rules text view; the one-element array lets
        // the lambda hand that dialog out.
        assertTrue(await(() -> {
            for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (shown.findViewById(com.mobile.eris.R.id.holiday_ends_textView) != null) notice[0] = (androidx.appcompat.app.AlertDialog) shown;
            return notice[0] != null;
        }));
        android.widget.TextView rules = notice[0].findViewById(com.mobile.eris.R.id.holiday_ends_textView);
        // Contrast is taken against colorBackgroundFloating resolved in the dialog's own context,
        // and both the rules text and the OK button must reach a ratio of at least 3.
        assertTrue(contrast(rules.getCurrentTextColor(), notice[0].getContext(), android.R.attr.colorBackgroundFloating) >= 3);
        assertTrue(contrast(notice[0].getButton(android.content.DialogInterface.BUTTON_POSITIVE).getCurrentTextColor(), notice[0].getContext(), android.R.attr.colorBackgroundFloating) >= 3);
    }

    @Test
    public void thePasswordsToggleBesideItShowsItAndHidesItAgain() throws Exception {
        android.app.Activity login = launch();
        // This link opens SignupActivity from the sign-in screen, as next(login) shows.
        click(login, com.mobile.eris.R.id.forgotPwdLink);
        SignupActivity signup = next(login);
        type(signup, com.mobile.eris.R.id.passwordText, "secret12");
        // the toggle drawn with its picture beside the password, touched where drawn: the password shown, then hidden
        android.widget.ImageView toggle = signup.findViewById(com.mobile.eris.R.id.login_back_btn);
        assertNotNull(toggle.getDrawable());
        // The first touch switches the field to HideReturnsTransformationMethod, so the text
        // shows; the second restores PasswordTransformationMethod.
        com.mobile.eris.profile.AccountSettingsTest.touch(toggle);
        assertTrue(signup._passwordText.getTransformationMethod() instanceof android.text.method.HideReturnsTransformationMethod);
        com.mobile.eris.profile.AccountSettingsTest.touch(toggle);
        assertTrue(signup._passwordText.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }
}
