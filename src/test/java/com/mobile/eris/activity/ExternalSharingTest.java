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
        ResolveInfo target = context.getPackageManager().resolveActivity(send, 0);
        send.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        return open(send);
    }

    @Test
    public void aSharedPhotoGoesToTheContactList() throws Exception {
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        Uri photo = Uri.parse("file:///sdcard/DCIM/beach.jpg");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
        ExternalSharingActivity sharing = share(main, send);

        Intent contacts = shadowOf(sharing).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, contacts.getAction());
        // handed on by its file path, as sharing_realpaths tells the contact list
        assertEquals("/sdcard/DCIM/beach.jpg", ((Uri) contacts.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("true", contacts.getStringExtra("sharing_realpaths"));
        assertEquals("image/jpeg", contacts.getType());
        assertTrue(sharing.isFinishing());
    }

    @Test
    public void theContactPickersButtonOpensItsSearchAndClosesItClearingTheText() throws Exception {
        MainActivity main = signUp("Dora", "dora@example.org", "secret12");
        ContactListActivity picker = next(share(main, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/DCIM/beach.jpg"))));
        View button = picker.findViewById(R.id.clearTag);
        EditText search = picker.findViewById(R.id.search_contact);
        AccountSettingsTest.touch(button);
        assertTrue(search.isShown());
        type(picker, R.id.search_contact, "Bo");
        AccountSettingsTest.touch(button);
        assertFalse(search.isShown());
        assertEquals("", search.getText().toString());
        assertTrue(picker.findViewById(R.id.choose_contact_prompt).isShown());
        AccountSettingsTest.touch(button);
        assertTrue(search.isShown());
    }

    @Test
    public void aSharedTextIsDownloadedFromTheLinkInItOrRefused() throws Exception {
        MainActivity main = signUp("Bea", "bea@example.org", "secret12");
        ExternalSharingActivity plain = share(main, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here"));
        assertEquals(main.getString(R.string.activity_unsupported), ShadowToast.getTextOfLatestToast());
        assertTrue(plain.isFinishing());

        share(main, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "watch http://127.0.0.1:8765/app/faq.xhtml now").putExtra(Intent.EXTRA_SUBJECT, "Clip"));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse("http://127.0.0.1:8765/app/faq.xhtml"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        // the system's word that it ended reaches the receiver the screen registered for it (TaskHandler), which then lets go
        shadowOf(shadowOf(downloads).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        assertEquals(1, downloadReceivers());
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, downloadReceivers());
    }

    @Test
    public void aSharedLinksDownloadIsStoppedByItsCancel() throws Exception {
        MainActivity main = signUp("Cleo", "cleo@example.org", "secret12");
        ExternalSharingActivity sharing = share(main, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:8765/app/faq.xhtml").putExtra(Intent.EXTRA_SUBJECT, "Clip"));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Dialog progress = ShadowDialog.getLatestDialog();
        TextView cancel = progress.findViewById(R.id.cancel_text_view);
        assertEquals(main.getString(R.string.cancel), cancel.getText().toString());
        AccountSettingsTest.touch(cancel);
        // the download is dropped and the screen closed
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertTrue(sharing.isFinishing());
    }

    static long downloadReceivers() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof app.deviceinfo.DownloadCompletionReceiver).count();
    }
}
