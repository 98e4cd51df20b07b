package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;


import com.mobile.eris.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A chat video message's recording, as the chat's input panel runs it: the recorder made with the
 * profile's limits opens the front camera in its preview dialog and records once the preview's
 * surface is there.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraRecorderTest extends AppRun {

    private static Camera.CameraInfo camera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    static void touch(android.view.View view, int action) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A video message started in her chat with a new member on a phone with those cameras: its recorder, once it has opened one. */
    static CameraRecorder recording(String email, Camera.CameraInfo... cameras) throws Exception {
        com.mobile.eris.activity.ChatTest.Peer bob = new com.mobile.eris.activity.ChatTest.Peer("Bob", "bob." + email);
        com.mobile.eris.activity.MainActivity main = signUp("Mia", email, "secret12");
        await(() -> main.socket != null && main.socket.isConnected());
        com.mobile.eris.activity.ChatActivity chat = com.mobile.eris.activity.ChatTest.chatWith(main, bob.id);
        for (int i = 0; i < cameras.length; i++) ShadowCamera.addCameraInfo(i, cameras[i]);
        shadowOf(main.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // the chat's microphone button: a tap turns it to video; held, then slid half a second later, it records
        android.view.View button = chat.inputController.voiceToggleButton;
        touch(button, android.view.MotionEvent.ACTION_DOWN);
        touch(button, android.view.MotionEvent.ACTION_UP);
        assertEquals("VI", button.getTag());
        touch(button, android.view.MotionEvent.ACTION_DOWN);
        Thread.sleep(600);
        touch(button, android.view.MotionEvent.ACTION_MOVE);
        // the recorder made with the profile's limits (the config's 30 s of video)
        CameraRecorder recorder = chat.inputController.recordTimer;
        assertTrue(await(() -> recorder.progressDialog != null && recorder.camera != null));
        return recorder;
    }

    @Test
    public void videoMessageRecordsFromTheFrontCameraAtItsPreviewSize() throws Exception {
        CameraRecorder recorder = recording("mia@example.com", camera(Camera.CameraInfo.CAMERA_FACING_BACK, 90), camera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // the front camera's 270 degrees, mirrored for the portrait display
        assertEquals(90, ((ShadowCamera) Shadow.extract(recorder.camera)).getDisplayOrientation());
        assertEquals("270", recorder.camera.getParameters().get("rotation"));
        // of the sizes both of whose sides are multiples of 16, the one nearest 240 lines
        Camera.Size preview = recorder.camera.getParameters().getPreviewSize();
        assertEquals(320, preview.width);
        assertEquals(240, preview.height);

        SurfaceView surface = recorder.progressDialog.findViewById(com.mobile.eris.R.id.surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        assertTrue(holder.getCallbacks().contains(recorder));
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowMediaRecorder media = shadowOf(recorder.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
        assertEquals(recorder.videoFile.getAbsolutePath(), media.getOutputPath());
        assertEquals(30000, media.getMaxDuration());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, media.getOutputFormat());
        assertEquals(320, media.getVideoWidth());
        assertEquals(240, media.getVideoHeight());

        // the preview dialog going away stops the recording and gives the camera back
        ShadowCamera camera = Shadow.extract(recorder.camera);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());
        assertTrue(camera.isReleased());
    }

    /** On a phone with a back camera only, the video is recorded turned as that camera's photos are. */
    @Test
    public void aBackCameraOnlyRecordsTurnedAsItsPhotos() throws Exception {
        CameraRecorder recorder = recording("mia.back@example.com", camera(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        assertEquals("90", recorder.camera.getParameters().get("rotation"));
        assertEquals(90, recorder.orientationHint);
    }

    /** With the phone turned to its other landscape side, the front camera's preview is turned to stay upright. */
    @Test
    public void thePreviewOfAPhoneTurnedToItsOtherSideStaysUpright() throws Exception {
        shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_270);
        CameraRecorder recorder = recording("mia.turned@example.com", camera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        assertEquals(180, ((ShadowCamera) Shadow.extract(recorder.camera)).getDisplayOrientation());
    }
}
