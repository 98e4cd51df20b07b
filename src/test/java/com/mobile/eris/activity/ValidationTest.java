package com.mobile.eris.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone validation (a code sent to the number and typed back) from the server's notice screen, and photo validation. */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest extends AppRun {

    /**
     * The phone screen of a member whom the server's operator asked to validate her phone (its notice 1011) before she
     * signs in: the notice opens on the app's start, and its details button opens the phone screen.
     */
    static PhoneValidatorActivity phoneScreen(String email) throws Exception {
        post("/createaccount", "name=Ada&email=" + email + "&password=secret12&sex=F&countryCode=GB");
        post("/test/notice", "email=" + email + "&code=1011&msg=Please validate your phone number");
        InfoActivity info = next(signIn(email));
        assertEquals("Please validate your phone number", ((TextView) info.findViewById(R.id.contentView)).getText().toString());
        Button details = info.findViewById(R.id.detailsButton);
        assertEquals("Details", details.getText().toString());
        assertTrue(details.isShown() && details.getHeight() > 0);
        click(info, R.id.detailsButton);
        return next(info);
    }

    /** The number typed after the country picked in the spinner, confirmed in the dialog: the code the server sent. */
    static String askCode(PhoneValidatorActivity phone, int country, String number) throws Exception {
        ((Spinner) phone.findViewById(R.id.phone_validator_layout_country_spinner)).setSelection(country);
        type(phone, R.id.phone_validator_layout_country_number, number);
        click(phone, R.id.phone_validator_layout_countryPick);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> phone.serverCode != null);
        Matcher code = Pattern.compile("phone code for user \\d+ \\(.*" + number + "\\): (\\d{4})").matcher(serverLog());
        String last = null;
        while (code.find()) last = code.group(1);
        return last;
    }

    /** A member whose phone sent its location (in Great Britain) at sign-up, signed in on the sign-in screen. */
    static MainActivity signedIn(String email) throws Exception {
        post("/createaccount", "name=Ada&email=" + email + "&password=secret12&sex=F&countryCode=GB");
        return signIn(email);
    }

    static MainActivity signIn(String email) throws Exception {
        android.app.Activity login = launch();
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, "secret12");
        click(login, R.id.btn_login);
        await(() -> app.ui4.AppSession.instance.currentUser != null && app.ui4.AppSession.instance.currentUser.getUserId() != null);
        return (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;
    }

    /** The notice screen's status line, under its contact button, shows her uploads as the server counts them. */
    @Test
    public void theNoticeScreenShowsHerUploadsUnderItsContactButton() throws Exception {
        com.mobile.eris.profile.ProfileTest.photo(com.mobile.eris.profile.ProfileTest.member("Dee", "dee@example.org"));
        post("/test/notice", "email=dee@example.org&code=1011&msg=Please validate your phone number");
        InfoActivity info = next(signIn("dee@example.org"));
        TextView status = info.findViewById(R.id.statusView);
        assertTrue(info.findViewById(R.id.uploadsButton).isShown());
        assertTrue(await(() -> status.isShown() && status.getHeight() > 0 && status.getText().toString().startsWith("Uploads: ")));
    }

    @Test
    public void theCodeSentToTheNumberValidatesIt() throws Exception {
        PhoneValidatorActivity phone = phoneScreen("ada@example.org");
        MainActivity main = (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;
        // the spinner starts at the member's country
        assertEquals(2, ((Spinner) phone.findViewById(R.id.phone_validator_layout_country_spinner)).getSelectedItemPosition());
        String code = askCode(phone, 2, "7700900123");
        assertNotNull(serverLog(), code);
        assertEquals("+447700900123", phone.selectedCountryCode);
        // the server got the number with its plus sign
        assertTrue(serverLog(), serverLog().contains("(+447700900123): " + code));

        type(phone, R.id.phone_validator_layout_validation_code, code);
        click(phone, R.id.phone_validator_layout_reset_validation);
        assertTrue(await(phone::isFinishing));
        assertEquals(phone.getString(R.string.phone_validator_validated), ShadowToast.getTextOfLatestToast());
        // the main screen shows the profile's tabs again
        assertTrue(((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.pager)).getAdapter() instanceof app.ui.TabPagerAdapter);
    }

    @Test
    public void aWrongCodeOrNoNumberValidatesNothing() throws Exception {
        PhoneValidatorActivity phone = phoneScreen("bea@example.org");
        MainActivity main = (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;
        // no number typed: a notice, no code asked for
        click(phone, R.id.phone_validator_layout_countryPick);
        assertEquals(main.getString(2131952898), ShadowToast.getTextOfLatestToast());

        String code = askCode(phone, 2, "7700900123");
        type(phone, R.id.phone_validator_layout_validation_code, code.equals("0000") ? "1111" : "0000");
        click(phone, R.id.phone_validator_layout_reset_validation);
        await(() -> AccountTest.log().contains("/rest/phone/validate"));
        assertFalse(phone.isFinishing());
    }

    @Test
    public void aVerificationPhotoTakenAndUploadedOpensTheProfileEditorWithIt() throws Exception {
        // her profile photo, uploaded from her phone before (signedIn's own account request is refused then)
        com.mobile.eris.profile.ProfileTest.photo(com.mobile.eris.profile.ProfileTest.member("Cy", "cy@example.org"));
        MainActivity main = signedIn("cy@example.org");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // the drawer's settings: the security tab's only-verified switch, refused for the unverified, offers the validation
        click(main, R.id.imageViewSettingsMenu);
        android.app.Activity account = next(main);
        ((android.widget.CompoundButton) account.findViewById(R.id.ONLY_VERIFIED_BOX)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhotoValidatorActivity validator = next(account);
        click(validator, R.id.change_existing_item);
        ShadowActivity.IntentForResult shot = shadowOf(validator).peekNextStartedActivityForResult();
        assertEquals(9, shot.requestCode);

        PhotoShotActivity camera = next(validator);
        // the preview's surface comes up, as the system makes it
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((android.view.SurfaceView) camera.findViewById(R.id.sf_preview)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : surface.getCallbacks()) callback.surfaceCreated(surface);
        click(camera, R.id.iv_shoot);
        assertTrue(await(() -> camera.photoFile != null));
        click(camera, R.id.b_photo_shot_confirm);
        assertTrue(await(camera::isFinishing));
        assertTrue(AccountTest.log().contains("verificationPhoto") || AccountTest.log().contains("/fileUpload/"));

        shadowOf(validator).receiveResult(shot.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Intent editor = shadowOf(validator).getNextStartedActivity();
        assertEquals(UpdateUserActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getLongExtra("VERIFICATION_FILE_ID", -1) > 0);
        assertEquals("SP", app.ui4.AppSession.instance.currentUser.getLabel());
    }
}
