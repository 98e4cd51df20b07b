package com.mobile.eris.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.custom.LabelWithCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui4.AppSession;
import app.ui4.PrefsHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen (UpdateUserActivity): the name on the account tab, the photos tab, the notification switches. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends AppRun {

    /** The drawer's profile button opens the account screen; then its tab is tapped. */
    static UpdateUserActivity account(MainActivity main, int tab) throws Exception {
        click(main, R.id.btnViewProfile);
        UpdateUserActivity account = next(main);
        account.tabLayout.getTabAt(tab).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return account;
    }

    public static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A user's tap on view where the screen shows it: scrolled into sight, then touched at its middle. */
    public static void touch(View view) {
        // the frames a phone draws in a second: a pager's scroll to a tapped tab runs in them
        View root = view.getRootView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            root.draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue("shown with a size", view.getGlobalVisibleRect(shown) && shown.height() > 0);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types value into the edit dialog of the field, tapped where it is drawn, and confirms it. */
    public static void edit(View field, String value) {
        touch(field);
        answer(value);
    }

    /** Types value into the edit dialog shown and taps its OK where it is drawn. */
    static void answer(String value) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(dialog.getWindow().getDecorView()).setText(value);
        touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void nameShorterThanThreeIsRefusedALongerOneSaved() throws Exception {
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        UpdateUserActivity account = account(main, 0);
        // the About tab's name row, its label readable, tapped where it shows (the tab scrolls to it)
        com.mobile.eris.custom.TextWithLabel name = account.findViewById(R.id.nameTextWithLabel);
        assertTrue(contrast(name.getLabel().getCurrentTextColor(), account, android.R.attr.colorBackground) >= 3);

        touch(name);
        answer("Al");
        assertEquals(main.getString(2131953268), ShadowToast.getTextOfLatestToast());
        assertEquals("Ada Lovelace", AppSession.instance.currentUser.getName());

        touch(name);
        answer("Ada King");
        assertTrue(await(() -> "Ada King".equals(AppSession.instance.currentUser.getName())));
        // her verification status says where its tap leads: the VIP membership screen
        android.widget.TextView status = account.findViewById(R.id.profileVerifiedStatus);
        assertEquals("Not verified: tap for VIP membership", status.getText().toString());
        touch(status);
        assertEquals(com.mobile.eris.activity.VipActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationSwitchIsKeptOff() throws Exception {
        MainActivity main = signUp("Eve Noether", "eve@example.org", "secret12");
        UpdateUserActivity account = account(main, 5);
        LabelWithCheckBox alerts = account.findViewById(R.id.settings_entry_4);
        assertTrue(alerts.isChecked());
        alerts.performClick();
        assertEquals("false", PrefsHolder.getInstance().appParams.cache.store.getValue("NOTIFY_ALERTS"));

        account.onBackPressed();
        LabelWithCheckBox again = account(main, 5).findViewById(R.id.settings_entry_4);
        assertFalse(again.isChecked());
    }

    /** The phone's picker that screen started for its result, answering with the JPEG files it writes. */
    public static void pick(Activity screen, String... names) throws Exception {
        Intent picked = new Intent();
        for (String name : names) {
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(120, 160, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xffcc6633);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            if (picked.getClipData() == null) picked.setClipData(android.content.ClipData.newRawUri("", Uri.fromFile(file)));
            else picked.getClipData().addItem(new android.content.ClipData.Item(Uri.fromFile(file)));
        }
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new member's account screen on its photos tab, one photo picked there and uploaded. */
    UpdateUserActivity photosTabWithOnePhoto(String name, String email) throws Exception {
        MainActivity main = signUp(name, email, "secret12");
        // the drawer header's icon opens the account screen on its photos tab; with no photo, it asks for
        // the camera and the gallery, then offers the phone's picker (request 3)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.imageViewSettingsMenu).performClick();
        UpdateUserActivity account = next(main);
        pick(account, "one.jpg");
        assertTrue(await(() -> AppSession.instance.currentUser.getLinks() != null && AppSession.instance.currentUser.getLinks().length == 1));
        return account;
    }

    @Test
    public void photosPickedOnThePhotosTabAreUploadedAndListed() throws Exception {
        UpdateUserActivity account = photosTabWithOnePhoto("Ida Rhodes", "ida@example.org");
        // the grid's first tile (its beauty filter on) picks two more, each shown in the filter's preview and taken by its OK
        android.widget.GridView grid = account.mediaFragment.rootView.findViewById(2131363654);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageViewPhotoListRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(account, "two.jpg", "three.jpg");
        assertEquals("OK", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.okButton)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertTrue(await(() -> AppSession.instance.currentUser.getLinks().length == 3));
        assertEquals(3, serverLog().split("POST /fileUpload/" + AppSession.instance.currentUser.getUserId() + "/profilePhoto/").length - 1);
        assertEquals(4, grid.getAdapter().getCount());
    }

    /** A picked file that is no picture is passed over by the beauty filter: the photo picked with it is previewed and uploaded. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPickedFileThatIsNoPictureIsPassedOverAndThePhotoAfterItPreviewed() throws Exception {
        UpdateUserActivity account = photosTabWithOnePhoto("Ida Tarbell", "ida.t@example.org");
        android.widget.GridView grid = account.mediaFragment.rootView.findViewById(2131363654);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageViewPhotoListRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.io.File notes = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        java.nio.file.Files.write(notes.toPath(), "no picture".getBytes());
        Intent picked = new Intent();
        picked.setClipData(android.content.ClipData.newRawUri("", Uri.fromFile(notes)));
        picked.getClipData().addItem(new android.content.ClipData.Item(Uri.fromFile(new java.io.File(notes.getParent(), "one.jpg"))));
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivity(), Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.okButton);
        assertTrue(ok != null && ShadowDialog.getLatestDialog().isShowing());
        touch(ok);
        assertTrue(await(() -> AppSession.instance.currentUser.getLinks().length == 2));
    }

    /** With no photo, the photos tab offers the server's stock avatars: the one picked is her picture. */
    @Test
    public void aStockAvatarPickedOnTheEmptyPhotosTabIsHerPicture() throws Exception {
        MainActivity main = signUp("Ada Byron", "ada.avatar@example.org", "secret12");
        UpdateUserActivity account = account(main, 2);
        View empty = account.mediaFragment.rootView.findViewById(R.id.profile_photos_fragment_view_2);
        assertTrue(await(() -> empty.isShown() && empty.getHeight() > 0));
        empty.performClick();
        // the dialog of the three avatars, each drawn; the second one tapped
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.linearlayout) != null));
        ViewGroup avatars = ShadowDialog.getLatestDialog().findViewById(R.id.linearlayout);
        assertTrue(await(() -> avatars.getChildCount() == 3 && ((android.widget.ImageView) avatars.getChildAt(1)).getDrawable() != null));
        app.ui2.StoryViewTest.tap(avatars.getChildAt(1));
        android.widget.ImageView picture = account.mediaFragment.rootView.findViewById(R.id.profile_photos_fragment_view_4);
        assertTrue(String.valueOf(picture.getTag(2131364290)).contains("avatarId=2&"));
        // the avatar's own picture (img/avatars/2.png, 64 x 64 px), not her sex's default (48 x 48)
        assertTrue(await(() -> pictured(picture, 64, 64)));
        // the server keeps it: her next sign-in's answer names it
        assertTrue(await(() -> {
            try {
                return post("/dologin", "userName=ada.avatar@example.org&password=secret12").contains("\"avatarId\":2,");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** A photo made the main one from the photos tab shows in the drawer header (the reloaded list names it: PhotoActivity method 11). */
    @Test
    public void aPhotoMadeTheMainOneShowsInTheDrawerHeader() throws Exception {
        MainActivity main = signUp("Ida Rhodes", "ida2@example.org", "secret12");
        ProfileTest.photo(AppSession.instance.currentUser.getUserId());
        ProfileTest.photo(AppSession.instance.currentUser.getUserId());
        UpdateUserActivity account = account(main, 2);
        android.widget.GridView grid = account.mediaFragment.rootView.findViewById(2131363654);
        assertTrue(await(() -> grid.getAdapter().getCount() == 3));
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageViewPhotoListRecord).performClick();
        com.mobile.eris.activity.PhotoActivity photo = next(account);
        click(photo, R.id.ImageView_btn_options);
        photo.popupMenu.getMenu().performIdentifierAction(R.id.menu_make_main, 0);
        assertTrue(await(photo::isFinishing));
        shadowOf(account).receiveResult(photo.getIntent(), Activity.RESULT_OK, null);
        View header = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.imageViewProfileMenu);
        assertTrue(String.valueOf(header.getTag(2131364290)).contains("fileId=" + photo.currentPhotoId + "&"));
    }

    /** The choices of an InputDialog's dialog (its list), one row each. */
    static android.widget.ListView choices(AlertDialog dialog) {
        return firstOf(dialog.getWindow().getDecorView(), android.widget.ListView.class);
    }

    static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = firstOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row of the list whose words are text. */
    static void tap(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text.equals(list.getAdapter().getItem(i))) list.getAdapter().getView(i, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aProfileChoiceIsPickedFromItsCatalogueAndKept() throws Exception {
        // the server's catalogues came with the sign-up's person (personSelect.lookUp): drinking offers its choices
        MainActivity main = signUp("Lise Meitner", "lise@example.org", "secret12");
        com.mobile.eris.custom.TextWithLabel drinking = account(main, 1).findViewById(2131364357);
        touch(drinking);
        tap(choices((AlertDialog) ShadowDialog.getLatestDialog()), "Socially");
        assertTrue(await(() -> "Socially".equals(AppSession.instance.currentUser.getProfile().getDrinkingType())));
        assertEquals("Socially", drinking.getTextView().getText().toString());
        assertTrue(post("/dologin", "userName=lise@example.org&password=secret12").contains("\"drinkingType\":\"Socially\""));
    }

    @Test
    public void allowedCountriesOfferTheCountriesAndKeepThePicked() throws Exception {
        MainActivity main = signUp("Grace Hopper", "grace@example.org", "secret12");
        View allowed = account(main, 3).findViewById(R.id.ALLOWED_COUNTRIES);
        allowed.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView countries = choices(dialog);
        // the most used countries first (CountryFilter.filterCountries), then the rest by name
        assertEquals("India", countries.getAdapter().getItem(0));
        tap(countries, "Germany");
        tap(countries, "Japan");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> "Germany, Japan".equals(((com.mobile.eris.custom.TextWithLabel) allowed).getTextView().getText().toString())));
        // the codes, as the server kept them
        assertTrue(await(() -> "DE,JP".equals(UpdateUserFragment.getInstance().getUserSettingValue(AppSession.instance.currentUser.getSettings(), "ALLOWED_COUNTRIES"))));
        assertTrue(post("/dologin", "userName=grace@example.org&password=secret12").contains("\"parameter\":\"ALLOWED_COUNTRIES\",\"value\":\"DE,JP\""));
    }

    /** Taps the location selector's row of that name (a country, a region or a city); false if none shows. */
    public static boolean pick(com.mobile.eris.activity.LocationSelectorActivity selector, String name) {
        android.widget.GridView grid = selector.gridView;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            String shown = item instanceof com.mobile.eris.model.EntryItem ? ((com.mobile.eris.model.EntryItem) item).getDescription()
                    : item instanceof com.mobile.eris.model.Contact ? ((com.mobile.eris.model.Contact) item).getName()
                    : item instanceof com.mobile.eris.model.GeoPlace ? ((com.mobile.eris.model.GeoPlace) item).getAddress() : null;
            if (name.equals(shown)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return true;
            }
        }
        return false;
    }

    /** The selector's result, handed back to the screen that asked for it (as the system does). */
    public static void returned(android.app.Activity to, android.app.Activity selector) {
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlacePickedForTheProfileIsKept() throws Exception {
        // the sign-up sent no location: the profile's location field offers the countries, then the regions and cities of the picked one
        MainActivity main = signUp("Rosa Parks", "rosa@example.org", "secret12");
        UpdateUserActivity account = account(main, 1);
        touch(account.findViewById(2131364388));
        com.mobile.eris.activity.LocationSelectorActivity selector = (com.mobile.eris.activity.LocationSelectorActivity) Robolectric.buildActivity(
                com.mobile.eris.activity.LocationSelectorActivity.class, shadowOf(account).peekNextStartedActivityForResult().intent).setup().get();
        // its rows' words read on the list's ground
        android.widget.TextView row = (android.widget.TextView) selector.gridView.getAdapter().getView(0, null, selector.gridView);
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(row.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) selector.gridView.getBackground()).getColor()) >= 3);
        assertTrue(pick(selector, "Albania"));
        assertTrue(await(() -> pick(selector, "Tirana")));
        assertTrue(await(() -> pick(selector, "Kamez")));
        returned(account, selector);
        assertTrue(await(() -> "Tirana, Kamez".equals(AppSession.instance.currentUser.getCityName())));
        assertEquals("AL", AppSession.instance.currentUser.getCountryCode());
        assertTrue(post("/dologin", "userName=rosa@example.org&password=secret12").contains("\"currCity\":\"Tirana, Kamez\""));
    }

    @Test
    public void aSettingTheServerKeepsIsShownAtSignIn() throws Exception {
        // turned off on another phone: the server keeps it and the sign-in's person brings it (personSelect's userSettingList)
        long id = ProfileTest.member("Mae Jemison", "mae@example.org");
        String token = post("/dologin", "userName=mae@example.org&password=secret12").replaceAll("(?s).*\"token\":\"(\\w+)\".*", "$1");
        post("/rest/user/update", "userId=" + id + "&token=" + token + "&type=setting&key=SHOW_ME_ONLINE&value=false");

        android.app.Activity login = launch();
        type(login, R.id.input_email, "mae@example.org");
        type(login, R.id.input_password, "secret12");
        click(login, R.id.btn_login);
        assertTrue(await(() -> AppSession.instance.currentUser != null && AppSession.instance.currentUser.getUserId() != null));
        LabelWithCheckBox online = account((MainActivity) app.streaming.mux.TaskHandler.getInstance().context, 4).findViewById(2131364320);
        assertFalse(online.isChecked());
        // the tab's last switch is reached and set by a touch
        LabelWithCheckBox last = online.getRootView().findViewById(R.id.settings_fragment_view_5);
        boolean was = last.isChecked();
        touch(last);
        assertEquals(!was, last.isChecked());
    }

    @Test
    public void thePrivacyTabsSwitchesSayWhatTheySetReadably() throws Exception {
        UpdateUserActivity account = account(signUp("Pri Vacy", "privacy@example.org", "secret12"), 3);
        com.mobile.eris.custom.LabelWithCheckBox verified = account.findViewById(R.id.ONLY_VERIFIED_BOX);
        assertEquals("Only verified people", verified.getText().toString());
        assertTrue(contrast(verified.getCurrentTextColor(), account, android.R.attr.colorBackground) >= 3);
    }

    @Test
    public void aUsernameTakenByAnotherMemberIsToldWhileTyped() throws Exception {
        long bob = ProfileTest.member("Bob Stone", "bobname@example.org");
        UpdateUserActivity account = account(signUp("Ada Lovelace", "adaname@example.org", "secret12"), 0);
        touch(account.findViewById(R.id.usernameTextWithLabel));
        EditText name = firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        name.setText("bobstone" + bob);
        // typing paused: the server is asked whether the name is free, and says it is his
        assertTrue(await(() -> ("The username bobstone" + bob + " is taken").equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("false", name.getTag());
    }

    @Test
    public void anAccountDeletedFromItsInfoNoLongerSignsIn() throws Exception {
        UpdateUserActivity account = account(signUp("Del Ete", "delete@example.org", "secret12"), 0);
        touch(account.findViewById(R.id.userInfoLayout));
        // the account info's row, then its confirmation's OK
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, "Delete my account", View.FIND_VIEWS_WITH_TEXT);
        // its words read on the dialog's ground
        assertTrue(contrast(((android.widget.TextView) rows.get(0)).getCurrentTextColor(), ShadowDialog.getLatestDialog().getContext(), android.R.attr.colorBackground) >= 4.5);
        touch((View) rows.get(0).getParent());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your account and all your data will be deleted. Go on?", ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> com.mobile.eris.activity.AccountTest.log().contains("/rest/user/delete")));
        assertTrue(post("/dologin", "userName=delete@example.org&password=secret12").contains("\"successful\":false"));
    }
}
