package app.ui2;

import android.content.Intent;
import android.graphics.Bitmap;

import com.mobile.eris.AppRun;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.model.SlotRecord;
import com.mobile.eris.profile.ProfileTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Another member's story: opened as its notification opens it, seen, reacted to and commented on. */
@RunWith(RobolectricTestRunner.class)
public class StoryViewTest extends AppRun {

    /** A photo story that member (signed in with token) posts as the app's upload does: its story post id. */
    public static long postStory(long member) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/fileUpload/" + member + "/SPF/" + member
                + "?extraParams=" + URLEncoder.encode("<hours>24</hours>", "UTF-8")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"story.jpg\"\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.write(jpeg.toByteArray());
            out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getLong("id");
    }

    /** What the story's owner sees of it: its views, reactions and comments, one row a member. */
    static JSONArray reactions(long owner, String token, long storyId) throws Exception {
        return new JSONObject(post("/rest/story/feed", "token=" + token + "&userId=" + owner + "&storyPostId=" + storyId)).getJSONArray("data");
    }

    @Test
    public void anotherMembersStoryIsSeenReactedToAndCommentedOn() throws Exception {
        JSONObject bob = new JSONObject(post("/createaccount", "name=Bob%20Stone&email=bob@example.org&password=secret12&sex=M&birthdate=1/1/1991"));
        long bobId = bob.getJSONArray("data").getJSONObject(0).getLong("id");
        String bobToken = bob.getJSONObject("state").getString("token");
        long storyId = postStory(bobId);
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");

        StoryActivity story = open(new Intent(main, StoryActivity.class).putExtra("source", "external").putExtra("storyPostId", storyId));
        assertTrue(await(() -> story.pagerAdapter != null && story.pagerAdapter.findCurrentHolder() != null));
        StoryViewHolder page = story.pagerAdapter.findCurrentHolder();
        // opening it is a view, which the owner's feed lists
        assertEquals(0, reactions(bobId, bobToken, storyId).getJSONObject(0).getInt("type"));

        // a reaction: the reaction picker that the play button opens, and an emoji chosen in it
        page.playButton.performClick();
        app.ui.StickerPickerPopup.onStickerSelected(story.dataHolder, null, "/stickers/grp1/heart.json");
        assertTrue(await(() -> story.currentStory.getWeight() == 1));
        assertEquals("/stickers/grp1/heart.json", reactions(bobId, bobToken, storyId).getJSONObject(0).getString("reaction"));
        // a second tap on the reaction button takes it back
        page.playButton.performClick();
        assertTrue(await(() -> story.currentStory.getWeight() == 0));

        page.commentInput.setText("Lovely colour");
        page.sendButton.performClick();
        assertTrue(await(() -> story.currentStory.getCount() == 1));
        JSONArray reactions = reactions(bobId, bobToken, storyId);
        assertEquals(1, reactions.length());
        assertEquals("Lovely colour", reactions.getJSONObject(0).getString("comment"));
        assertTrue(reactions.getJSONObject(0).isNull("reaction"));
    }

    @Test
    public void theOwnerOfAStorySeesWhoViewedAndReactedToIt() throws Exception {
        MainActivity main = signUp("Eve Hart", "eve@example.org", "secret12");
        // the session of this sign-up, not one an earlier test's app left behind
        assertTrue(await(() -> "Eve Hart".equals(app.ui4.AppSession.instance.currentUser.getName())));
        long eveId = app.ui4.AppSession.instance.currentUser.getUserId();
        long storyId = postStory(eveId);
        JSONObject bob = new JSONObject(post("/createaccount", "name=Bob%20Stone&email=bob2@example.org&password=secret12&sex=M&birthdate=1/1/1991"));
        long bobId = bob.getJSONArray("data").getJSONObject(0).getLong("id");
        post("/rest/story/react", "token=" + bob.getJSONObject("state").getString("token") + "&userId=" + bobId + "&storyPostId=" + storyId + "&type=1&iconData=/stickers/grp1/heart.json");

        StoryActivity story = open(new Intent(main, StoryActivity.class).putExtra("source", "external").putExtra("storyPostId", storyId));
        assertTrue(await(() -> story.viewerMap.get(storyId) != null));
        assertTrue(story.isOwnStory);
        SlotRecord[] viewers = (SlotRecord[]) story.viewerMap.get(storyId);
        assertEquals(1, viewers.length);
        assertEquals(bobId, (long) viewers[0].getOwnerId());
        assertEquals("/stickers/grp1/heart.json", viewers[0].getLabel());
        // her story's menu: its settings item opens the story's post settings
        click(story, com.mobile.eris.R.id.group_send_message_story_volume_icon);
        story.pendingTask.menu.getMenu().performIdentifierAction(com.mobile.eris.R.id.menu_status_visible, 0);
        android.app.Dialog settings = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(await(() -> settings.isShowing() && settings.findViewById(com.mobile.eris.R.id.sp_btn).getHeight() > 0));
    }
}
