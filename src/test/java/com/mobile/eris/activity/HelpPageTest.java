package com.mobile.eris.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help page, opened from the Help of the drawer's avatar dialog (BottomMenuClickListener 7). */
@RunWith(RobolectricTestRunner.class)
public class HelpPageTest extends AppRun {

    @Test
    public void helpEntryOpensTheFaqPageInTheAppsLanguage() throws Exception {
        MainActivity main = signUp("He Lp", "help@example.org", "secret12");
        // the drawer's avatar item: the dialog of the user's name and photo, its Help
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemProfileAvatar, 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.addPhotoPlaceholder).performClick();
        HelpFaqActivity help = next(main);

        String page = shadowOf((WebView) help.findViewById(2131363699)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://127.0.0.1:8765/app/faq.xhtml?name=application&app="));
        assertTrue(page, page.endsWith("&lang=en"));
    }

    @Test
    public void theItemsDialogNamesTheAppsOwnAccountInWordsThatRead() throws Exception {
        MainActivity main = signUp("Su Pport", "support@example.org", "secret12");
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemProfileAvatar, 0);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();

        // the support account the config names (adminUser), its row opening the chat with it; words on the dialog's ground
        assertEquals("Eris", ((TextView) dialog.findViewById(R.id.userNamePlaceholder)).getText().toString());
        assertTrue(contrast(((TextView) dialog.findViewById(R.id.addPhotoPlaceholder)).getCurrentTextColor(), dialog.getContext(), android.R.attr.colorBackgroundFloating) >= 3);
        assertTrue(contrast(dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor(), dialog.getContext(), android.R.attr.colorBackgroundFloating) >= 3);
    }
}
