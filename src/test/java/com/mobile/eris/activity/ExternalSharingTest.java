/*
 * Simulates other apps sharing into this one: each test signs up, builds an ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent, and `share` resolves it to the activity the manifest matches before
 * `open` launches it. A shared photo is handed on to the contact list as a file path. More than
 * ten photos are refused before any contact list is built. The contact picker's search opens and
 * closes from one button. A shared text is refused unless it holds a link, which is then queued
 * with the DownloadManager and can be cancelled from the progress dialog. A picture is sent to two
 * picked conversation partners. `downloadReceivers` counts the completion receivers registered on
 * the application, so a test can see one register while a download runs and unregister once the
 * system reports it ended.
 */
package com.mobile.eris.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.profile.AccountSettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing from another app: the ACTION_SEND that the manifest routes to ExternalSharingActivity. */
@RunWith(RobolectricTestRunner.class)
public class ExternalSharingTest extends AppRun {

    /** What another app sends: the share intent, resolved to the app's screen as the system does. */
    static ExternalSharingActivity share(Context context, Intent send) throws Exception {
        // The package manager picks the activity whose intent filter matches the intent's action
        // and MIME type; if nothing matches, `target` is null and the next line throws, failing
        // the test.
        ResolveInfo target = context.getPackageManager().resolveActivity(send, 0);
        // An explicit component sends the launch to exactly the resolved screen, as the system
        // does after choosing it.
        send.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        return open(send);
    }

    @Test
    public void aSharedPhotoGoesToTheContactList() throws Exception {
        // Signing up first gives a main screen to use as the context the share is opened from.
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        Uri photo = Uri.parse("file:///sdcard/DCIM/beach.jpg");
        // A single JPEG passed as EXTRA_STREAM, the form a gallery app sends.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
        ExternalSharingActivity sharing = share(main, send);

        // Taken from the sharing screen's started intents without launching it; the first one must
        // be the contact list.
        Intent contacts = shadowOf(sharing).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, contacts.getAction());
        // handed on by its file path, as sharing_realpaths tells the contact list
        assertEquals("/sdcard/DCIM/beach.jpg", ((Uri) contacts.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("true", contacts.getStringExtra("sharing_realpaths"));
        assertEquals("image/jpeg", contacts.getType());
        // The sharing screen closes itself once it has handed the share on.
        assertTrue(sharing.isFinishing());
    }

    @Test
    public void elevenSharedPhotosAreRefusedAndTheContactListIsNotBuilt() throws Exception {
        MainActivity main = signUp("Eve", "eve@example.org", "secret12");
        java.util.ArrayList<Uri> photos = new java.util.ArrayList<>();
        // Eleven URIs, one more than the cap of 10 that the too_many_images text is formatted
        // with.
        for (int i = 0; i < 11; i++) photos.add(Uri.parse("file:///sdcard/DCIM/beach" + i + ".jpg"));
        // The sharing screen still starts the contact list; the picker itself refuses the batch,
        // so it is the picker that gets checked.
        ContactListActivity picker = next(share(main, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos)));
        // the cap's word, and the screen closes with no list of contacts built
        assertEquals(main.getString(R.string.too_many_images, 10), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        // A null contactGrid shows the picker finished before its layout was ever set.
        assertEquals(null, picker.findViewById(R.id.contactGrid));
    }

    @Test
    public void theContactPickersButtonOpensItsSearchAndClosesItClearingTheText() throws Exception {
        MainActivity main = signUp("Dora", "dora@example.org", "secret12");
        ContactListActivity picker = next(share(main, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/DCIM/beach.jpg"))));
        // One button toggles the search: the first touch shows the field, the second hides it and
        // empties it, and the third shows it again.
        View button = picker.findViewById(R.id.clearTag);
        EditText search = picker.findViewById(R.id.search_contact);
        AccountSettingsTest.touch(button);
        assertTrue(search.isShown());
        type(picker, R.id.search_contact, "Bo");
        AccountSettingsTest.touch(button);
        assertFalse(search.isShown());
        assertEquals("", search.getText().toString());
        // With the search closed, the prompt to choose a contact is back in view.
        assertTrue(picker.findViewById(R.id.choose_contact_prompt).isShown());
        AccountSettingsTest.touch(button);
        assertTrue(search.isShown());
    }

    @Test
    public void aSharedTextIsDownloadedFromTheLinkInItOrRefused() throws Exception {
        MainActivity main = signUp("Bea", "bea@example.org", "secret12");
        // Text without any URL is refused with the activity_unsupported toast, and the screen
        // closes.
        ExternalSharingActivity plain = share(main, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here"));
        assertEquals(main.getString(R.string.activity_unsupported), ShadowToast.getTextOfLatestToast());
        assertTrue(plain.isFinishing());
        // a shared text file: its stream, no text
        ExternalSharingActivity file = share(main, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/notes.txt")));
        assertTrue(file.isFinishing());

        // The link sits between other words; the queued request's Uri below is the bare link, so
        // it is cut out of the text.
        share(main, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "watch http://127.0.0.1:8765/app/faq.xhtml now").putExtra(Intent.EXTRA_SUBJECT, "Clip"));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request means neither the plain text nor the text file queued one.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse("http://127.0.0.1:8765/app/faq.xhtml"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        // the system's word that it ended reaches the receiver the screen registered for it (TaskHandler), which then lets go
        shadowOf(shadowOf(downloads).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        // While the download is pending, exactly one DownloadCompletionReceiver is registered.
        assertEquals(1, downloadReceivers());
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Delivery of the broadcast runs on the main looper, so it is idled before the receivers
        // are counted again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Zero means the receiver unregistered itself after handling the completion.
        assertEquals(0, downloadReceivers());
    }

    @Test
    public void aSharedLinksDownloadIsStoppedByItsCancel() throws Exception {
        MainActivity main = signUp("Cleo", "cleo@example.org", "secret12");
        ExternalSharingActivity sharing = share(main, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:8765/app/faq.xhtml").putExtra(Intent.EXTRA_SUBJECT, "Clip"));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The progress dialog shown while the download runs is the latest dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        TextView cancel = progress.findViewById(R.id.cancel_text_view);
        assertEquals(main.getString(R.string.cancel), cancel.getText().toString());
        AccountSettingsTest.touch(cancel);
        // the download is dropped and the screen closed
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertTrue(sharing.isFinishing());
    }

    @Test
    public void aSharedPictureGoesToTwoPickedMembersByItsSendAndItsCancelClosesTheScreen() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.share@example.org"), cy = new ChatTest.Peer("Cy", "cy.share@example.org");
        MainActivity main = ChatTest.signedIn("Ada Share", "ada.share@example.org");
        // each wrote to her: her conversation list, opened by its Messages cell, holds them, the contacts the picker offers
        for (ChatTest.Peer peer : new ChatTest.Peer[]{bob, cy}) {
            // Each peer writes to her, so her conversation list holds two partners for the picker
            // to offer.
            ChatExtrasTest.say(peer, app.ui4.AppSession.instance.currentUser.getUserId(), peer.id, "Hi");
            assertTrue(peer.next("200").contains("successful\":true"));
        }
        AccountSettingsTest.touch((View) main.findViewById(R.id.bottomMessages).getParent());
        app.ui.GridFragment page = app.ui.TabController.INSTANCE.selectedItem;
        // One row per peer must be drawn before the share starts.
        assertTrue(await(() -> page.gridView.getChildCount() == 2));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        // Inside the app's own files directory.
        java.io.File picture = new java.io.File(main.getFilesDir(), "harbour.jpg");
        // shared twice, both members picked each time: the share screen's Cancel, then its Send, touched where drawn
        for (int control : new int[]{R.id.Button_photo_share_cancel, R.id.Button_photo_share_send}) {
            // Rewritten before each share, so both the Cancel pass and the Send pass start from a
            // real 6×4 JPEG file.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(6, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
            ContactListActivity picker = next(share(main, new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))));
            android.widget.GridView contacts = picker.findViewById(R.id.contactGrid);
            // Both partners must be drawn as cells before they can be touched.
            assertTrue(await(() -> contacts.getChildCount() == 2));
            // the lower row first: once one is picked, the bar under the list takes room from it
            AccountSettingsTest.touch(contacts.getChildAt(1));
            AccountSettingsTest.touch(contacts.getChildAt(0));
            // Opens the photo share screen with both picked members.
            AccountSettingsTest.touch(picker.findViewById(R.id.contact_picker_view_3));
            PhotoShareActivity screen = next(picker);
            // The address count shows both picked members.
            assertEquals("2", ((TextView) screen.findViewById(R.id.TextView_share_address_count)).getText().toString());
            // their name chips read on their ground
            android.view.ViewGroup names = screen.findViewById(R.id.LinearLayout_share_address_header);
            for (int i = 0; i < 2; i++) {
                // Each chip's background is a bitmap; its centre pixel is taken as the ground for
                // the 4.5:1 contrast check.
                android.graphics.Bitmap ground = ((android.graphics.drawable.BitmapDrawable) names.getChildAt(i).getBackground()).getBitmap();
                assertTrue(names.getChildAt(i).isShown() && androidx.core.graphics.ColorUtils.calculateContrast(((TextView) names.getChildAt(i)).getCurrentTextColor(), ground.getPixel(ground.getWidth() / 2, ground.getHeight() / 2)) >= 4.5);
            }
            // The first pass touches Cancel and the second touches Send; either way the screen
            // must finish.
            AccountSettingsTest.touch(screen.findViewById(control));
            assertTrue(await(screen::isFinishing));
        }
        // The sent toast can only come from the Send pass, because the cancelled pass sends
        // nothing.
        assertTrue(await(() -> "The messages were sent".equals(ShadowToast.getTextOfLatestToast())));
        // uploaded, then handed to each of them
        for (ChatTest.Peer peer : new ChatTest.Peer[]{bob, cy}) {
            // Each peer's next message must carry an uploaded image's file id.
            String got = peer.next("0");
            assertTrue(got, got != null && got.contains("img-fileid="));
        }
    }

    /**
     * Counts the application's registered broadcast receivers that are DownloadCompletionReceiver
     * instances; the count is read before and after the completion broadcast.
     */
    static long downloadReceivers() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof app.deviceinfo.DownloadCompletionReceiver).count();
    }
}
