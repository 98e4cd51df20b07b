package app.audiomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.media2.CameraRecorder;
import app.ui2.StoryViewTest;

import com.google.android.material.slider.RangeSlider;
import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.UMediaEditActivity;
import com.mobile.eris.profile.AccountSettingsTest;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A story video's audio mix, as the media editor runs it: a picked audio file and a range of
 * seconds from the mix dialog; while the video plays inside the range the mix plays and the
 * video itself is muted.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMixEditorTest extends AppRun {

    /** The mix bar's music button (once reading audio is allowed), the phone's picker answering its request (27), the mix dialog's range. */
    private static AudioMixEditor pick(UMediaEditActivity screen, File audio, float from, float to) {
        shadowOf(screen.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        tap(screen, R.id.playButton);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(27, asked.requestCode);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RangeSlider) dialog.findViewById(R.id.slider)).setValues(from, to);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.videoEditor;
    }

    private static float videoVolume(AudioMixEditor editor) {
        return editor.controller.player.currentPlayer().player.getVolume();
    }

    /**
     * Her own 30-second video story (uploaded with the settings SyncManager.uploadStory sends for a new one, its file
     * kept on the phone as story_file_ and its device id, as PostTask keeps the file of an upload of the phone's),
     * opened in the editor by the story menu's Edit: the story bar's slot of her story, its page's menu button, whose
     * menu shows Edit (a story that allows screenshots, kept by the server as active).
     */
    private static UMediaEditActivity videoEditor(String name, String email) throws Exception {
        long id = new JSONObject(post("/createaccount", "name=" + name + "&email=" + email + "&password=secret12&sex=F&birthdate=1/1/1990")).getJSONArray("data").getJSONObject(0).getLong("id");
        StoryViewTest.postStory(id, "<storyDeviceId>1</storyDeviceId><config>null</config><allowScreenshot>true</allowScreenshot>"
                + "<keepOnProfile>true</keepOnProfile><commentType>1</commentType><hours>24</hours><duration>30000</duration>"
                + "<requiredCoins>0</requiredCoins><postType>1</postType><shareTypes>0,1,2</shareTypes>");
        MainActivity main = StoryViewTest.signIn(launch(), email);
        Files.write(CameraRecorder.getVideoFile("story_file_1").toPath(), new byte[1000]);
        ViewGroup bar = main.findViewById(R.id.fragment_storybar_row);
        assertTrue(await(() -> bar.getChildCount() > 1));
        bar.getChildAt(1).performClick();
        StoryActivity story = next(main);
        assertTrue(await(() -> story.pagerAdapter != null && story.pagerAdapter.findCurrentHolder() != null));
        // the video's sound button, drawn beside the menu button, turns its sound off
        android.widget.ImageView sound = story.findViewById(R.id.audioButton);
        assertTrue(await(() -> sound.isShown()));
        StoryViewTest.tap(sound);
        assertEquals(R.drawable.ic_mute, shadowOf(sound.getDrawable()).getCreatedFromResId());
        StoryViewTest.tap(story.findViewById(R.id.group_send_message_story_volume_icon));
        assertTrue(story.pendingTask.menu.getMenu().findItem(R.id.menu_edit).isVisible());
        story.pendingTask.menu.getMenu().performIdentifierAction(R.id.menu_edit, 0);
        return next(story);
    }

    @Test
    public void pickedAudioPlaysOverTheMutedVideoInsideItsRange() throws Exception {
        UMediaEditActivity screen = videoEditor("Mia", "mia@example.com");
        File audio = new File(CameraRecorder.getVideoFile("story_file_1").getParentFile(), "song.mp3");
        Files.write(audio.toPath(), new byte[100]);

        AudioMixEditor editor = pick(screen, audio, 5, 10);
        assertEquals(audio, editor.audioFile);
        // outside the range the video keeps its sound and the mix waits
        PlayerController.seekAndPlay(editor.controller, 12000);
        assertTrue(await(() -> editor.playheadPos == 12));
        assertFalse(editor.getPlayer().active);
        assertEquals(1f, videoVolume(editor), 0);
        // crossing into it starts the mix and mutes the video
        PlayerController.seekAndPlay(editor.controller, 6000);
        assertTrue(await(() -> editor.playheadPos == 6));
        assertTrue(editor.getPlayer().active);
        assertEquals(0f, videoVolume(editor), 0);
        // and leaving it pauses the mix and gives the video its sound back
        PlayerController.seekAndPlay(editor.controller, 11000);
        assertTrue(await(() -> editor.playheadPos == 11));
        assertTrue(editor.getPlayer().paused);
        assertEquals(1f, videoVolume(editor), 0);
        editor.controller.running = false;
    }

    @Test
    public void theEditorsButtonsSayWhatTheyOpenAndItsMusicButtonPicksTheSound() throws Exception {
        UMediaEditActivity screen = videoEditor("Max", "max@example.com");
        // each tool button's word names what its tap opens
        int overlays = screen.canvasContainer.getChildCount();
        assertEquals("Text", tap(screen, R.id.button_sticker));
        assertEquals(overlays + 1, screen.canvasContainer.getChildCount());
        assertEquals("Stickers", tap(screen, R.id.button_draw));
        assertTrue(screen.stickerView != null);
        assertEquals("Shapes", tap(screen, R.id.button_mix));
        assertTrue(screen.shapeToolView != null);
        assertEquals("GIFs", tap(screen, R.id.button_text));
        assertTrue(screen.stickerHelper != null);

        // the video's sound button starts on its sound-on image
        assertTrue(((android.widget.ImageView) screen.findViewById(R.id.volumeIcon)).getDrawable() != null);
        // the mix bar's music button asks for the audio and takes the picked sound
        assertEquals("Add music", String.valueOf(screen.findViewById(R.id.playButton).getContentDescription()));
        File audio = new File(CameraRecorder.getVideoFile("story_file_1").getParentFile(), "tune.mp3");
        Files.write(audio.toPath(), new byte[100]);
        assertEquals(audio, pick(screen, audio, 0, 5).audioFile);
    }

    @Test
    public void aPausedVideoPlaysAgainFromThePlayButtonInsideItsRange() throws Exception {
        UMediaEditActivity screen = videoEditor("Pia", "pia@example.com");
        PlayerController controller = screen.mediaEditor;
        android.view.View play = screen.findViewById(R.id.playPauseButton);
        AccountSettingsTest.touch(play);
        assertEquals(StoryPlayer.STATE_PLAYING, controller.player.state);
        assertFalse(play.isShown());
        // a touch on the video pauses it and shows the button, whose touch plays it again from within the range
        AccountSettingsTest.touch(controller.playerView);
        assertFalse(controller.player.currentPlayer().player.getPlayWhenReady());
        AccountSettingsTest.touch(play);
        assertTrue(controller.player.currentPlayer().player.getPlayWhenReady());
        assertTrue(controller.running);
        long at = controller.player.currentPosition();
        assertTrue(at >= controller.startOffset && at < controller.endOffset);
        controller.running = false;
    }

    /** Taps the editor's button: the word it shows. */
    private static String tap(UMediaEditActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(screen.findViewById(id).getContentDescription());
    }
}
