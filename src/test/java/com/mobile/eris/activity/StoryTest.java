package com.mobile.eris.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.model.ItemRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.media2.CameraRecorder;
import app.ui2.StoryManager;
import media.edit.ClipList;
import media.edit.EditJob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stories: a picked photo goes through the editor and the story screen to the server and the feed. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest extends AppRun {

    @Test
    public void aPickedPhotoIsPublishedAsASixHourStory() throws Exception {
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        File photo = CameraRecorder.getThumbnailFile("picked_photo");
        Bitmap bitmap = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the picked photo, as the picker hands it to the editor (ActivityCallbackDispatcher.launchMediaEdit)
        EditJob job = new EditJob();
        job.sourceFile = photo;
        job.mediaType = 2;
        ClipList clips = new ClipList();
        clips.items = new ArrayList<>();
        clips.items.add(job);
        UMediaEditActivity editor = open(new Intent(main, UMediaEditActivity.class).putExtra("mediaInfo", clips));
        click(editor, R.id.button_trim);
        StoryDefinitionActivity story = next(editor);

        click(story, R.id.next_button);
        // the duration dialog: its first option is six hours
        View options = story.durationDialog.findViewById(R.id.duration_option_1);
        options.performClick();
        assertEquals(6, story.storyConfig.index);
        click(story, R.id.next_button);
        story.storyEditor.dialog.dismiss();
        click(story, R.id.next_button);

        assertTrue(await(StoryManager::hasStories));
        ItemRecord posted = StoryManager.cache.groups.get(0).stories.get(0);
        assertEquals(6, posted.getHeight());
        assertTrue(serverLog().contains("POST /fileUpload/" + app.ui4.AppSession.instance.currentUser.getUserId() + "/SPF/"));
    }
}
