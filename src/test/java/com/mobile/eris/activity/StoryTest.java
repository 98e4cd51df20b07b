package com.mobile.eris.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.model.ItemRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.ui2.StoryManager;
import app.ui2.StoryViewTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stories: a picked photo goes through the editor and the story screen to the server and the feed. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest extends AppRun {

    /**
     * The editor on a photo picked from the phone's gallery: the story bar's add-story slot opens
     * the media picker, whose gallery button asks the phone's picker, which answers with the photo.
     */
    static UMediaEditActivity picked(MainActivity main) throws Exception {
        return picked(main, 1);
    }

    /** As above, the phone's picker answering with that many photos (more than one in its ClipData, as a multiple pick does). */
    static UMediaEditActivity picked(MainActivity main, int photos) throws Exception {
        // the bar shows once each tile's picture (a member without a photo: his sex's default) has come
        assertTrue(await(() -> main.findViewById(R.id.fragment_storybar_row) != null && main.findViewById(R.id.fragment_storybar_row).isShown()));
        StoryViewTest.tap(((ViewGroup) main.findViewById(R.id.fragment_storybar_row)).getChildAt(0));
        UMediaPickerActivity picker = next(main);
        // its buttons are drawn, its modes worded, the recording ring hidden
        for (int id : new int[] {R.id.mediaBack, R.id.flashStatusLabel, R.id.multimedia_picker, R.id.mediaFlip})
            assertTrue(((android.widget.ImageView) picker.findViewById(id)).getDrawable() != null);
        assertEquals("Video", ((android.widget.TextView) picker.findViewById(R.id.picPic)).getText().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.progressView).getVisibility());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked_photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            PhotoEditorTest.photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        click(picker, R.id.mediaBack);
        // the phone's picker, started for its result, answers with the photo
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).getNextStartedActivity();
        Intent answer = new Intent().setData(Uri.fromFile(photo));
        for (int i = 1; i < photos; i++) {
            File copy = new File(photo.getParent(), "picked_photo_" + i + ".png");
            java.nio.file.Files.copy(photo.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            if (answer.getClipData() == null) answer.setClipData(android.content.ClipData.newRawUri(null, Uri.fromFile(photo)));
            answer.getClipData().addItem(new android.content.ClipData.Item(Uri.fromFile(copy)));
        }
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, answer);
        UMediaEditActivity editor = next(picker);
        // the editor opens once, with every photo picked
        assertTrue(shadowOf(picker).getNextStartedActivity() == null);
        assertEquals(photos, ((media.edit.ClipList) editor.getIntent().getSerializableExtra("mediaInfo")).items.size());
        return editor;
    }

    @Test
    public void twoPhotosPickedAtOnceOpenTheEditorOnce() throws Exception {
        JSONObject bob = new JSONObject(post("/createaccount", "name=Bob%20Stone&email=bob2@example.org&password=secret12&sex=M&birthdate=1/1/1991"));
        StoryViewTest.postStory(bob.getJSONArray("data").getJSONObject(0).getLong("id"));
        picked(signUp("Cleo Hart", "cleo@example.org", "secret12"), 2);
    }

    /** Two videos picked at once go to the editor each in a file of its own, holding that video. */
    @Test
    public void twoVideosPickedAtOnceKeepAFileEach() throws Exception {
        JSONObject bob = new JSONObject(post("/createaccount", "name=Bob%20Stone&email=bob3@example.org&password=secret12&sex=M&birthdate=1/1/1991"));
        StoryViewTest.postStory(bob.getJSONArray("data").getJSONObject(0).getLong("id"));
        MainActivity main = signUp("Vera Rubin", "vera@example.org", "secret12");
        assertTrue(await(() -> main.findViewById(R.id.fragment_storybar_row) != null && main.findViewById(R.id.fragment_storybar_row).isShown()));
        StoryViewTest.tap(((ViewGroup) main.findViewById(R.id.fragment_storybar_row)).getChildAt(0));
        UMediaPickerActivity picker = next(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        click(picker, R.id.mediaBack);
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).getNextStartedActivity();
        Intent answer = new Intent();
        for (String name : new String[] {"first.mp4", "second.mp4"}) {
            File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            java.nio.file.Files.write(video.toPath(), name.getBytes());
            if (answer.getClipData() == null) answer.setClipData(android.content.ClipData.newRawUri(null, Uri.fromFile(video)));
            else answer.getClipData().addItem(new android.content.ClipData.Item(Uri.fromFile(video)));
        }
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, answer);
        assertTrue(await(() -> shadowOf(picker).peekNextStartedActivity() != null));
        java.util.List<media.edit.EditJob> jobs = ((media.edit.ClipList) shadowOf(picker).peekNextStartedActivity().getSerializableExtra("mediaInfo")).items;
        assertTrue(await(() -> {
            try {
                return "first.mp4".equals(new String(java.nio.file.Files.readAllBytes(jobs.get(0).sourceFile.toPath())))
                        && "second.mp4".equals(new String(java.nio.file.Files.readAllBytes(jobs.get(1).sourceFile.toPath())));
            } catch (java.io.IOException e) {
                return false;
            }
        }));
        assertTrue(!jobs.get(0).targetFile.equals(jobs.get(1).targetFile));
    }

    @Test
    public void aPickedPhotoIsPublishedAsASixHourStory() throws Exception {
        JSONObject bob = new JSONObject(post("/createaccount", "name=Bob%20Stone&email=bob@example.org&password=secret12&sex=M&birthdate=1/1/1991"));
        StoryViewTest.postStory(bob.getJSONArray("data").getJSONObject(0).getLong("id"));
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        // the story bar of her sign-in: the add-story slot and Bob's story
        UMediaEditActivity editor = picked(main);
        ViewGroup row = main.findViewById(R.id.fragment_storybar_row);
        assertEquals(2, row.getChildCount());
        android.widget.ImageView his = row.getChildAt(1).findViewById(R.id.iv_image);
        assertTrue(his.isShown() && his.getWidth() > 0 && his.getDrawable() != null);
        click(editor, R.id.button_trim);
        StoryDefinitionActivity story = next(editor);
        // the story settings show the picture, start over, share, duration and settings above Next
        android.widget.ImageView picture = story.findViewById(R.id.task_runnable_view);
        assertTrue(await(() -> picture.isShown() && picture.getDrawable() != null && picture.getHeight() > story.findViewById(R.id.next_button).getHeight()));
        for (int id : new int[] {R.id.first_button_layout, R.id.second_button_layout, R.id.btnClose, R.id.btnUpgrade})
            assertTrue(story.findViewById(id).isShown() && story.findViewById(id).getWidth() > 0);

        StoryViewTest.tap(story.findViewById(R.id.next_button));
        // the duration dialog: its first option is six hours
        View options = story.durationDialog.findViewById(R.id.duration_option_1);
        options.performClick();
        assertEquals(6, story.storyConfig.index);
        StoryViewTest.tap(story.findViewById(R.id.next_button));
        story.storyEditor.dialog.dismiss();
        StoryViewTest.tap(story.findViewById(R.id.next_button));

        long ada = app.ui4.AppSession.instance.currentUser.getUserId();
        assertTrue(await(() -> StoryManager.cache.groups.size() == 2));
        app.ui2.StoryGroup mine = StoryManager.cache.groups.stream().filter(g -> g.author.getUserId() == ada).findFirst().get();
        ItemRecord posted = mine.stories.get(0);
        assertEquals(6, posted.getHeight());
        // the bar lists her story beside Bob's
        assertTrue(await(() -> row.getChildCount() == 3));
        assertTrue(serverLog().contains("POST /fileUpload/" + ada + "/SPF/"));
        // Bob's phone sees it among the stories
        String bobs = post("/rest/story/external", "token=" + bob.getJSONObject("state").getString("token") + "&userId=" + bob.getJSONArray("data").getJSONObject(0).getLong("id"));
        assertTrue(bobs.contains("\"id\":" + posted.getId() + ","));
        // the drawer's Stories item: the page of her posted stories lists it and her three more
        for (int i = 0; i < 3; i++) StoryViewTest.postStory(ada);
        com.google.android.material.navigation.NavigationView drawer = main.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.menuItemStories, 0);
        android.widget.GridView page = main.findViewById(R.id.gridview);
        assertTrue(await(() -> page.getAdapter() != null && page.getAdapter().getCount() == 4 && page.getChildCount() >= 3));
        assertTrue(java.util.stream.IntStream.range(0, 4).anyMatch(i -> posted.getId().equals(((ItemRecord) page.getItemAtPosition(i)).getId())));
        // a tap on the third tile opens that story; the bar's group still holds her story once
        long third = ((ItemRecord) page.getItemAtPosition(2)).getId();
        StoryViewTest.tap(page.getChildAt(2));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // (started from the app's top screen: the story's screens that a phone would have closed by now)
        StoryActivity opened = next(app.ui4.ActivityTracker.getTopActivity());
        assertTrue(await(() -> opened.currentStory != null && opened.currentStory.getId() == third));
        assertEquals(1, mine.stories.size());
    }
}
