package com.mobile.eris.activity;

import android.view.View;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.model.ItemRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.ui2.StoryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stories: a picked photo goes through the editor and the story screen to the server and the feed. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest extends AppRun {

    @Test
    public void aPickedPhotoIsPublishedAsASixHourStory() throws Exception {
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        // the picked photo, as the picker hands it to the editor
        UMediaEditActivity editor = PhotoEditorTest.editor(main);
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
        // the main screen's story bar: the add-story tile, then her story
        android.view.ViewGroup bar = main.findViewById(R.id.topContainer);
        assertTrue(await(() -> bar.getChildCount() == 1 && ((android.view.ViewGroup) bar.findViewById(R.id.fragment_storybar_row)).getChildCount() == 2));
        assertTrue(serverLog().contains("POST /fileUpload/" + app.ui4.AppSession.instance.currentUser.getUserId() + "/SPF/"));
    }
}
