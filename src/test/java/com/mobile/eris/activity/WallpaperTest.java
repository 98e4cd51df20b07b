/*
 * Robolectric tests of the chat's wallpaper screen. withPicture writes a JPEG to the cache
 * directory and hands it back as the picker's result; the menu's picker item adds the server's
 * wallpapers instead. Each test then clicks or touches a panel's preview (child 0) or remove icon
 * (child 1). Because the screen is not started for real, each test hands its result back to the
 * chat by hand. It then checks the shared WallpaperManager.instance: its currentPath, and whether
 * its background is the chat window's background.
 */
package com.mobile.eris.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.profile.ProfileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.ui.WallpaperManager;
import java.io.FileOutputStream;

import static com.mobile.eris.profile.AccountSettingsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat wallpapers: a picture added on the wallpaper screen and chosen there is what the chat shows. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest extends AppRun {

    /** The wallpaper screen, opened from the chat's options menu, with a picture from the phone's gallery added, as its menu's picker adds it. */
    static WallpaperActivity withPicture(ChatActivity chat) throws Exception {
        // A solid green 120 by 200 JPEG at quality 100; try-with-resources closes the stream, so
        // the file is complete before its URI is handed over.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meadow.jpg");
        Bitmap green = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xff22aa44);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            green.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Camera and media-read permissions are granted on the application's shadow before the
        // chat menu leads to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        click(chat, R.id.showMenu);
        // Despite its id, this popup item is the one that opens the wallpaper screen, as
        // next(chat) expects.
        chat.popupMenu.getMenu().performIdentifierAction(R.id.mute_notification_menu_item, 0);
        WallpaperActivity wallpapers = next(chat);
        shadowOf(wallpapers).clickMenuItem(R.id.ctx_menu_wall_default);
        // The default-wallpaper menu item starts an activity for result; no picker runs, and the
        // test answers it with RESULT_OK and the picture's file URI, as a gallery would.
        ShadowActivity.IntentForResult picker = shadowOf(wallpapers).getNextStartedActivityForResult();
        shadowOf(wallpapers).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return wallpapers;
    }

    /** A new account's chat with another member. */
    static ChatActivity chat(String name, String email, String member, String memberEmail) throws Exception {
        long him = ProfileTest.member(member, memberEmail);
        return ChatTest.chatWith(signUp(name, email, "secret12"), him);
    }

    @Test
    public void aChosenWallpaperIsSavedAndShownBehindTheChat() throws Exception {
        ChatActivity chat = chat("Ada Lovelace", "ada@example.org", "Bob Stone", "bob@example.org");
        WallpaperActivity wallpapers = withPicture(chat);
        ViewGroup list = wallpapers.findViewById(R.id.wallpaper_items);
        // One picture added gives exactly one panel.
        assertEquals(1, list.getChildCount());
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(wallpapers.isFinishing());
        // The chat gets the result with the wallpaper screen's own intent as its request and no
        // data intent.
        shadowOf(chat).receiveResult(wallpapers.getIntent(), Activity.RESULT_OK, null);
        // A picture added from the phone is expected to be saved under a path beginning with
        // "ls_".
        assertTrue(WallpaperManager.instance.currentPath.startsWith("ls_"));
        assertNotNull(WallpaperManager.instance.background);
        // assertSame checks the very drawable object, not an equal copy.
        assertSame(WallpaperManager.instance.background, chat.getWindow().getDecorView().getBackground());
    }

    @Test
    public void theServersWallpapersPickedFromTheMenuJoinTheList() throws Exception {
        ChatActivity chat = chat("Eve Moss", "eve@example.org", "Finn Oak", "finn@example.org");
        click(chat, R.id.showMenu);
        chat.popupMenu.getMenu().performIdentifierAction(R.id.mute_notification_menu_item, 0);
        WallpaperActivity wallpapers = next(chat);
        // its menu's Pick a wallpaper: the server's two wallpapers, each downloaded into the list
        shadowOf(wallpapers).clickMenuItem(R.id.ctx_menu_wall_picker);
        ViewGroup list = wallpapers.findViewById(R.id.wallpaper_items);
        assertTrue(await(() -> list.getChildCount() == 2));
    }

    @Test
    public void theWallpapersBelowTheFirstAreSwipedToRemovedAndChosen() throws Exception {
        ChatActivity chat = chat("Gus Reed", "gus@example.org", "Hal Burr", "hal@example.org");
        WallpaperActivity wallpapers = withPicture(chat);
        shadowOf(wallpapers).clickMenuItem(R.id.ctx_menu_wall_picker);
        ViewGroup list = wallpapers.findViewById(R.id.wallpaper_items);
        // Three panels: the phone's picture, then the server's two.
        assertTrue(await(() -> list.getChildCount() == 3));
        // The third panel's path is read from its click listener before the removal shifts it to
        // index 1.
        String third = ((WallpaperClickListener) shadowOf(((ViewGroup) list.getChildAt(2)).getChildAt(0)).getOnClickListener()).path;
        // each panel is half the window high: the second's remove icon and the third's preview are swiped to, then touched
        touch(((ViewGroup) list.getChildAt(1)).getChildAt(1));
        assertEquals(2, list.getChildCount());
        // After the removal, child 1 is the former third panel.
        touch(((ViewGroup) list.getChildAt(1)).getChildAt(0));
        assertTrue(wallpapers.isFinishing());
        shadowOf(chat).receiveResult(wallpapers.getIntent(), Activity.RESULT_OK, null);
        assertEquals(third, WallpaperManager.instance.currentPath);
    }

    @Test
    public void aRemovedPictureLeavesTheListAndResetGivesTheChatItsDefaultBackground() throws Exception {
        ChatActivity chat = chat("Dora Fox", "dora@example.org", "Carl Moss", "carl@example.org");
        WallpaperActivity wallpapers = withPicture(chat);
        ViewGroup list = wallpapers.findViewById(R.id.wallpaper_items);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        // The same file is added again after the first was chosen, so the list holds two panels:
        // the chosen one stays.
        wallpapers = withPicture(chat);
        list = wallpapers.findViewById(R.id.wallpaper_items);
        assertEquals(2, list.getChildCount());

        // the panel's action icon removes its picture from the list
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, list.getChildCount());
        // Reset finishes the screen like a choice does, and the chat then gets its result the same
        // way.
        shadowOf(wallpapers).clickMenuItem(R.id.ctx_menu_wall_reset);
        assertTrue(wallpapers.isFinishing());
        shadowOf(chat).receiveResult(wallpapers.getIntent(), Activity.RESULT_OK, null);
        // After reset, the window's background is no longer the manager's drawable.
        assertNotSame(WallpaperManager.instance.background, chat.getWindow().getDecorView().getBackground());
    }
}
