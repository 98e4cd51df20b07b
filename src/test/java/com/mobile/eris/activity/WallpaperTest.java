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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat wallpapers: a picture added on the wallpaper screen and chosen there is what the chat shows. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest extends AppRun {

    @Test
    public void aChosenWallpaperIsSavedAndShownBehindTheChat() throws Exception {
        long bob = ProfileTest.member("Bob Stone", "bob@example.org");
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meadow.jpg");
        Bitmap green = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xff22aa44);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            green.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        WallpaperActivity wallpapers = open(new Intent(main, WallpaperActivity.class));
        shadowOf(wallpapers).clickMenuItem(R.id.ctx_menu_wall_default);
        ShadowActivity.IntentForResult picker = shadowOf(wallpapers).getNextStartedActivityForResult();
        shadowOf(wallpapers).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ViewGroup list = wallpapers.findViewById(R.id.wallpaper_items);
        assertEquals(1, list.getChildCount());
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(wallpapers.isFinishing());

        ChatActivity chat = ChatTest.chatWith(main, bob);
        assertTrue(WallpaperManager.instance.currentPath.startsWith("ls_"));
        assertNotNull(WallpaperManager.instance.background);
        assertSame(WallpaperManager.instance.background, chat.getWindow().getDecorView().getBackground());
    }
}
