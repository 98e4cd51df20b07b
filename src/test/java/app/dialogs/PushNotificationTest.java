/*
 * Signs up one member, then creates a second member, Bob, through the local test server and
 * uploads a 32×32 PNG as his profile photo. It then hands a chat-type data message from Bob to a
 * freshly created FirebaseNotifier service. Finally it waits until the notification manager holds
 * a notification and checks that exactly one was posted, titled with the sender's name and
 * carrying the message text. The helper post sends raw bytes with a chosen content type, so the
 * same code serves both the form request and the multipart upload.
 */
package app.dialogs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;
import com.mobile.eris.AppRun;
import com.mobile.eris.alert.FirebaseNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pushed data message becomes a notification once the sender's picture is in. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends AppRun {

    @Test
    public void aPushedChatMessageIsNotified() throws Exception {
        signUp("Ada Lovelace", "ada@example.org", "secret12");
        String bob = post("/createaccount", "application/x-www-form-urlencoded", "name=Bob&email=bob@example.org&password=secret34&sex=M&birthdate=1/1/1990".getBytes(StandardCharsets.UTF_8));
        // The non-greedy pattern keeps the first "id" number in the reply, so a body such as
        // {"id":42,...} yields "42"; if nothing matches, replaceAll returns the whole body
        // unchanged.
        String bobId = bob.replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
        // his profile photo, uploaded as his phone would
        Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff884422);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("--*****\r\nContent-Disposition: form-data;name=\"image/png\";filename=\"bob.png\"\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        body.write(png.toByteArray());
        body.write("\r\n--*****--\r\n".getBytes(StandardCharsets.ISO_8859_1));
        post("/fileUpload/" + bobId + "/profilePhoto/" + bobId + "?msgId=1", "multipart/form-data;boundary=*****", body.toByteArray());

        FirebaseNotifier service = Robolectric.buildService(FirebaseNotifier.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("type", "1");
        data.put("fromName", "Bob");
        data.put("fromProfileId", bobId);
        data.put("userMsg", "see you at noon");
        data.put("info", "<msgId>7</msgId>");
        service.onMessageReceived(new RemoteMessage(data, null));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification can be posted after onMessageReceived returns, so the test polls rather
        // than checking at once.
        assertTrue(await(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Bob", String.valueOf(shadowOf(shown.get(0)).getContentTitle()));
        assertEquals("see you at noon", String.valueOf(shadowOf(shown.get(0)).getContentText()));
    }

    private static String post(String path, String type, byte[] form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // try-with-resources closes the request body before the reply is read; getInputStream
        // throws on an error status, which fails the test.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form);
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
