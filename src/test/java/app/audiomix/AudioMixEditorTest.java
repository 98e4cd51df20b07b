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

import androidx.appcompat.app.AlertDialog;

import app.media2.CameraRecorder;

import com.google.android.material.slider.RangeSlider;
import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.UMediaEditActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import media.edit.ClipList;
import media.edit.EditJob;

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

    private static AudioMixEditor pick(UMediaEditActivity screen, File audio, float from, float to) {
        Intent picked = new Intent();
        picked.setData(Uri.fromFile(audio));
        screen.onActivityResult(27, Activity.RESULT_OK, picked);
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

    @Test
    public void pickedAudioPlaysOverTheMutedVideoInsideItsRange() throws Exception {
        Activity main = signUp("Mia", "mia@example.com", "secret12");
        // a story's video, opened in the editor as the story menu opens it
        File video = CameraRecorder.getVideoFile("story_file_1");
        Files.write(video.toPath(), new byte[1000]);
        File audio = new File(video.getParentFile(), "song.mp3");
        Files.write(audio.toPath(), new byte[100]);
        EditJob item = new EditJob();
        item.sourceFile = video;
        item.targetFile = CameraRecorder.getThumbnailFile("story_file_1");
        item.durationMs = 30000;
        item.mediaType = 3;
        ClipList list = new ClipList();
        list.items = new ArrayList<EditJob>();
        list.items.add(item);
        Intent intent = new Intent(main, UMediaEditActivity.class);
        intent.putExtra("mediaInfo", list);
        UMediaEditActivity screen = open(intent);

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
}
