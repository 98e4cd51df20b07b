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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account's own ways in and out: a forgotten password mailed anew, signing out; a search of her country. */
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

    /** A woman of Tirana, Albania, born then (d/m/y), with a photo, joined on another phone: her id. */
    static long albanian(String email, String born) throws Exception {
        String joined = post("/createaccount", "name=Ana%20Marku&email=" + email + "&password=secret12&sex=F&birthdate=" + born);
        long id = Long.parseLong(joined.replaceFirst("(?s).*?\"id\":(\\d+).*", "$1"));
        com.mobile.eris.profile.ProfileTest.photo(id);
        return SearchAndThemeTest.placed(id, email, "AL|11|Tirana|1101");
    }

    @Test
    public void aSearchOfHerCountryWithAgesShowsItsMembersOfThoseAgesInThePhotoStack() throws Exception {
        // nobody near her: the search settings; meanwhile three women of her country join, two 25 to 40 years old, one older
        // (in this class: SearchAndThemeTest's searches want nobody near)
        SearchSettingsActivity search = SearchAndThemeTest.searchSettings("mae.ages@example.org", "AL|11|Tirana|1101");
        long young = albanian("lena@example.org", "1/1/1991"), younger = albanian("mira@example.org", "1/1/1995");
        albanian("vera@example.org", "1/1/1950");
        LocationSelectorActivity where = SearchAndThemeTest.selector(search);
        assertTrue(com.mobile.eris.profile.AccountSettingsTest.pick(where, "Albania"));
        assertTrue(await(() -> com.mobile.eris.profile.AccountSettingsTest.pick(where, "Tirana")));
        com.mobile.eris.profile.AccountSettingsTest.returned(search, where);
        ((com.google.android.material.slider.RangeSlider) search.findViewById(R.id.rangeSlider)).setValues(25f, 40f);
        click(search, R.id.button_reset);
        // the photo stack searches again with them
        PhotoStackActivity stack = (PhotoStackActivity) app.ui4.ActivityTracker.findActivity(PhotoStackActivity.class);
        shadowOf(stack).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(await(() -> stack.people != null && stack.people.length == 2));
        // the top card, the newest of them: her name, city and photo drawn whole; its like shows the other's card
        assertEquals(younger, (long) stack.getCurrentPhoto().getUserId());
        android.view.View card = stack.getCurrentCard();
        for (int id : new int[] {R.id.card_name, R.id.profile_city, R.id.card_photo}) {
            android.view.View shown = card.findViewById(id);
            android.graphics.Rect place = new android.graphics.Rect();
            assertTrue(shown.getGlobalVisibleRect(place) && place.height() == shown.getHeight() && place.height() > 0);
        }
        assertTrue(((android.widget.TextView) card.findViewById(R.id.card_name)).getText().toString().startsWith("Ana Marku"));
        assertEquals("Albania, Tirana", ((android.widget.TextView) card.findViewById(R.id.profile_city)).getText().toString());
        // her photo (ProfileTest.photo's 40 x 30 px), from the config's photoUrl
        assertTrue(await(() -> pictured(card.findViewById(R.id.card_photo), 40, 30)));
        app.ui2.StoryViewTest.tap(stack.findViewById(R.id.left_action));
        // the card's fade runs in the frames the phone draws
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue(await(() -> {
            stack.getWindow().getDecorView().draw(frame);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return stack.getCurrentPhoto().getUserId() == young;
        }));
        assertTrue(await(() -> log().contains("/rest/match/choice ->")));
        // the toolbar's button, worded as the menu it opens, tapped where it is drawn: its Report profile (with its icon) reports the card's member
        assertEquals("Profile options", stack.findViewById(R.id.change_search_filter).getContentDescription().toString());
        app.ui2.StoryViewTest.tap(stack.findViewById(R.id.change_search_filter));
        android.widget.ListView items = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.view.MenuItem report = (android.view.MenuItem) items.getItemAtPosition(0);
        assertEquals(1, items.getCount());
        assertTrue("Report profile".equals(String.valueOf(report.getTitle())) && report.getIcon() != null);
        items.performItemClick(null, 0, 0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        com.mobile.eris.profile.AccountSettingsTest.firstEditText(picker.getWindow().getDecorView()).setText("not her photo");
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> log().contains("/rest/report/profile")));
        String kept = new String(java.nio.file.Files.readAllBytes(store.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(kept.contains("not her photo") && kept.contains("IPH"));
    }

    /** The top card dragged down and a little to the right, where its tint shows a like: its member is liked. */
    @Test
    public void aCardDraggedALittleToTheRightIsLiked() throws Exception {
        for (String email : new String[] {"sif@example.org", "una@example.org"})
            ProfileTest.photo(Long.parseLong(post("/createaccount", "name=Sif%20Berg&email=" + email + "&password=secret12&sex=F&birthdate=1/1/1991").replaceFirst("(?s).*?\"id\":(\\d+).*", "$1")));
        ProfileTest.member("Jon Berg", "jon@example.org");
        MainActivity main = app.ui2.StoryViewTest.signIn(launch(), "jon@example.org");
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemUploadedPhotos, 0);
        PhotoStackActivity stack = next(main);
        assertTrue(await(() -> stack.people != null && stack.people.length >= 2 && stack.getCurrentCard().isShown()));
        int choices = log().split("/rest/match/choice ->").length;
        android.view.View card = stack.getCurrentCard(), window = card.getRootView();
        // the drag's threshold is half the screen: down by half of it, right by an eighth (a tilt of 2 degrees)
        float threshold = window.getWidth() / 2f, x = card.getWidth() / 2f, y = card.getHeight() / 2f;
        int[] at = new int[2];
        card.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, at[0] + x + threshold / 8, at[1] + y + threshold / 2, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, at[0] + x + threshold / 8, at[1] + y + threshold / 2, 0));
        assertTrue(await(() -> log().split("/rest/match/choice ->").length > choices));
    }

    /** Her own photo page from her profile's pager: its more button touched where drawn, then the item titled title in its menu. */
    static PhotoActivity photoMenu(MainActivity main, String title) throws Exception {
        ProfileActivity profile = ProfileTest.ownProfile(main);
        assertTrue(await(() -> profile.profileManager != null && profile.profileManager.person != null));
        PhotoActivity photo = ProfileTest.photoOf(main, profile.profileManager.rootView.findViewById(R.id.personProfilePager));
        com.mobile.eris.profile.AccountSettingsTest.touch(photo.findViewById(R.id.ImageView_btn_options));
        android.widget.ListView items = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++)
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()))) com.mobile.eris.profile.AccountSettingsTest.touch(items.getChildAt(i));
        // the list's click comes once the row's pressed state has shown
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return photo;
    }

    @Test
    public void herPhotoPagesMenuDeletesOneAndMakesAnotherMainAndItsCloseClosesIt() throws Exception {
        MainActivity main = signUp("Pho To", "photo.page@example.org", "secret12");
        long me = AppSession.instance.currentUser.getUserId();
        for (int i = 0; i < 3; i++) ProfileTest.photo(me);
        String auth = "userId=" + me + "&token=" + AppSession.instance.currentUser.getAuthKey() + "&profileId=" + me;
        // the photo shown deleted: the server no longer holds it, and the page closes
        PhotoActivity photo = photoMenu(main, "Delete");
        long deleted = photo.currentPhotoId;
        assertTrue(await(photo::isFinishing));
        org.json.JSONArray files = new org.json.JSONObject(post("/rest/photo/list", auth)).getJSONArray("data");
        assertEquals(2, files.length());
        for (int i = 0; i < files.length(); i++) assertFalse(files.getJSONObject(i).getLong("id") == deleted);
        // the one shown next made her main photo
        photo = photoMenu(main, "Make main photo");
        long main2 = photo.currentPhotoId;
        assertTrue(await(photo::isFinishing));
        files = new org.json.JSONObject(post("/rest/photo/list", auth)).getJSONArray("data");
        for (int i = 0; i < files.length(); i++) assertEquals(files.getJSONObject(i).getLong("id") == main2, "A".equals(files.getJSONObject(i).optString("indicator")));
        // the page's close, touched where drawn, closes it
        ProfileActivity profile = ProfileTest.ownProfile(main);
        assertTrue(await(() -> profile.profileManager != null && profile.profileManager.person != null));
        photo = ProfileTest.photoOf(main, profile.profileManager.rootView.findViewById(R.id.personProfilePager));
        com.mobile.eris.profile.AccountSettingsTest.touch(photo.findViewById(R.id.ImageView_btn_close));
        assertTrue(photo.isFinishing());
    }

    @Test
    public void aSecondInitializeUnbindsTheSocketServiceItBoundFirst() throws Exception {
        MainActivity main = signUp("Ada", "ada.bind@example.org", "secret12");
        assertTrue(await(() -> main.socket != null));
        // the socket service the main screen started, as the phone's system lists it running
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(main, com.mobile.eris.socket.WebSocket.class);
        org.robolectric.Shadows.shadowOf(main.getSystemService(android.app.ActivityManager.class)).setServices(java.util.List.of(running));
        MainServiceConnection first = main.serviceConnection;

        // refreshSession's initialize(true) on a restored session
        main.initialize(true);
        assertTrue(org.robolectric.Shadows.shadowOf(main.getApplication()).getUnboundServiceConnections().contains(first));
    }
}
