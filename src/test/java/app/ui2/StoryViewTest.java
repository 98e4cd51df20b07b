package app.ui2;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import app.callback.ChatImageDrawable;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ChatTest;
import com.mobile.eris.activity.ContactListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.model.Post;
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

/** A story opened by its link that the story page's more button sends into a chat: another member's seen, reacted to and commented on; the owner's, its viewers; each one's page menu. */
@RunWith(RobolectricTestRunner.class)
public class StoryViewTest extends AppRun {

    /** A photo story that member (signed in with token) posts as the app's upload does: its story post id. */
    public static long postStory(long member) throws Exception {
        return postStory(member, "<hours>24</hours>");
    }

    /** A story with the upload's settings (SyncManager.uploadStory's tags): its story post id. */
    public static long postStory(long member, String settings) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/fileUpload/" + member + "/SPF/" + member
                + "?extraParams=" + URLEncoder.encode(settings, "UTF-8")).openConnection();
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

    /** A member's sign-in on the sign-in screen: the main screen, its socket connected. */
    public static MainActivity signIn(android.app.Activity login, String email) throws Exception {
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, "secret12");
        click(login, R.id.btn_login);
        assertTrue(await(() -> app.ui4.AppSession.instance.currentUser != null && app.ui4.AppSession.instance.currentUser.getUserId() != null));
        MainActivity main = (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;
        assertTrue(await(() -> main.socket != null && main.socket.isConnected()));
        return main;
    }

    /**
     * The signed-in member's story sent to a member who wrote to her (the picker offers those she answered), by the story
     * page's more button (forwardStory): her chat with him, the story bar's slot of her story, the button, the member
     * picked in the contact list and its send: the chat it opens.
     */
    static ChatActivity forward(MainActivity main, ChatTest.Peer to) throws Exception {
        ChatActivity chat = ChatTest.chatWith(main, to.id);
        // her message, then his answer: she is a contact (ChatInputPanel records the partner of an answered message)
        com.mobile.eris.activity.ChatExtrasTest.say(to, app.ui4.AppSession.instance.currentUser.getUserId(), 5, "Hi");
        assertTrue(await(() -> ChatTest.shows(chat, "Hi")));
        type(chat, R.id.replySummary, "Hello");
        click(chat, R.id.attachButton);
        android.view.ViewGroup bar = main.findViewById(R.id.fragment_storybar_row);
        assertTrue(await(() -> bar.getChildCount() > 1));
        bar.getChildAt(1).performClick();
        StoryActivity story = next(main);
        assertTrue(await(() -> story.pagerAdapter != null && story.pagerAdapter.findCurrentHolder() != null));
        tap(story.pagerAdapter.findCurrentHolder().moreButton);
        ContactListActivity picker = next(story);
        GridView contacts = picker.findViewById(R.id.contactGrid);
        assertTrue(await(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1));
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        click(picker, R.id.contact_picker_view_3);
        return next(picker);
    }

    /**
     * A finger's tap at the middle of view as the screen's window takes it: whatever is drawn on top there gets it (a
     * control of no size, or one under another, is missed); an image button must show its image.
     */
    public static void tap(android.view.View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        if (view instanceof android.widget.ImageView) assertTrue(((android.widget.ImageView) view).getDrawable() != null);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The chat that the only row of the messages list (the bottom bar's messages button) opens. */
    public static ChatActivity conversation(MainActivity main) throws Exception {
        ((android.view.View) main.findViewById(R.id.bottomMessages).getParent()).performClick();
        app.ui.GridFragment page = app.ui.TabController.INSTANCE.selectedItem;
        assertTrue(await(() -> page.adapter != null && page.adapter.adapter.getCount() == 1 && page.gridView.getChildCount() == 1));
        page.gridView.performItemClick(page.gridView.getChildAt(0), 0, 0);
        return next(main);
    }

    /** The message text of the chat's row whose message holds marker, once the chat lists it. */
    public static TextView rowText(ChatActivity chat, String marker) {
        int[] at = {-1};
        assertTrue(await(() -> {
            for (int i = 0; i < chat.controller.adapter.getCount(); i++)
                if (chat.controller.adapter.getItem(i) instanceof Post && String.valueOf(((Post) chat.controller.adapter.getItem(i)).getTitle()).contains(marker)) at[0] = i;
            return at[0] != -1;
        }));
        GridView list = chat.controller.listView;
        return list.getAdapter().getView(at[0], null, list).findViewById(R.id.message_text);
    }

    /** The story link in the chat (its image, storyPostId<id>) tapped: the story screen it opens. */
    static StoryActivity tapped(ChatActivity chat) throws Exception {
        TextView text = rowText(chat, "storyPostId");
        ImageSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
        ChatImageDrawable image = (ChatImageDrawable) spans[0].getDrawable();
        assertTrue(await(() -> image.drawable != null && image.getBounds().width() > 0));
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        return next(chat);
    }

    /** The page of the story bar's slot at (1: the first after her add-story slot) that she taps, once it shows. */
    static StoryActivity opened(MainActivity main, int at) throws Exception {
        android.view.ViewGroup bar = main.findViewById(R.id.fragment_storybar_row);
        assertTrue(await(() -> bar.getChildCount() > at));
        tap(bar.getChildAt(at));
        StoryActivity story = next(main);
        assertTrue(await(() -> story.pagerAdapter != null && story.pagerAdapter.findCurrentHolder() != null));
        return story;
    }

    /** Her tap on the story page's menu button, then on the item titled title in the menu it shows: the titles listed. */
    static java.util.List<String> menu(StoryActivity story, String title) {
        tap(story.findViewById(R.id.group_send_message_story_volume_icon));
        android.widget.ListView items = (android.widget.ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) titles.add(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()));
        assertTrue(titles.toString(), titles.contains(title));
        // its row drawn in the list on the screen
        android.view.View row = items.getChildAt(titles.indexOf(title) - items.getFirstVisiblePosition());
        assertTrue(row != null && row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        items.performItemClick(row, titles.indexOf(title), 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return titles;
    }

    /** The switch in the dialog that the menu's item titled title opens, tapped and the dialog closed: the switch that it shows opened again. */
    static com.mobile.eris.custom.LabelWithCheckBox toggled(StoryActivity story, String title) {
        menu(story, title);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.mobile.eris.custom.LabelWithCheckBox toggle = switchOf(dialog);
        assertTrue(toggle.isChecked());
        tap(toggle);
        dialog.dismiss();
        menu(story, title);
        return switchOf(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /** The dialog's switch (the first found, breadth first). */
    static com.mobile.eris.custom.LabelWithCheckBox switchOf(android.app.Dialog dialog) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>(java.util.List.of(dialog.getWindow().getDecorView()));
        while (!(views.peek() instanceof com.mobile.eris.custom.LabelWithCheckBox)) {
            android.view.View v = views.pop();
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return (com.mobile.eris.custom.LabelWithCheckBox) views.peek();
    }

    @Test
    public void theBottomBarsStoriesShowTheMembersStories() throws Exception {
        long beaId = new JSONObject(post("/createaccount", "name=Bea%20Bar&email=bea.bar@example.org&password=secret12&sex=F&birthdate=1/1/1991")).getJSONArray("data").getJSONObject(0).getLong("id");
        postStory(beaId, "<hours>24</hours><allowScreenshot>true</allowScreenshot>");
        MainActivity main = signUp("Al Bar", "al.bar@example.org", "secret12");
        // the bottom bar's Stories cell (BottomMenuClickListener 5) opens the story page of her story
        tap((android.view.View) main.findViewById(R.id.bottomGame).getParent());
        StoryActivity story = next(main);
        assertTrue(await(() -> story.pagerAdapter != null && story.pagerAdapter.findCurrentHolder() != null));
        StoryViewHolder page = story.pagerAdapter.findCurrentHolder();
        android.widget.ImageView picture = page.itemView.findViewById(R.id.image);
        assertTrue(await(() -> picture.isShown() && picture.getDrawable() != null && "Bea Bar".equals(page.username.getText().toString())));
        // his menu of her story: no Delete; its Report, the story's reason picked, his words beside it, kept by the server
        assertTrue(!menu(story, "Report").contains("Delete"));
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText words = com.mobile.eris.profile.AccountSettingsTest.firstEditText(picker.getWindow().getDecorView());
        android.view.ViewGroup form = (android.view.ViewGroup) words.getParent();
        assertEquals("Inappropriate story", ((android.widget.Spinner) form.getChildAt(form.indexOfChild(words) - 1)).getSelectedItem().toString());
        words.setText("spam story");
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> com.mobile.eris.activity.AccountTest.log().contains("/rest/report/profile")));
        String kept = new String(java.nio.file.Files.readAllBytes(store.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(kept.contains("spam story") && kept.contains("IST"));
        // its Share: her picture's file, with a line of whose story it is, in the phone's share chooser
        menu(story, "Share");
        android.content.Intent[] chooser = new android.content.Intent[1];
        assertTrue(await(() -> (chooser[0] = org.robolectric.Shadows.shadowOf(story).getNextStartedActivity()) != null));
        android.content.Intent shared = chooser[0].getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(android.content.Intent.EXTRA_TEXT).startsWith("Bea Bar's story on "));
        assertTrue(shared.getParcelableExtra(android.content.Intent.EXTRA_STREAM) != null);
        // its toggles: new stories' notifications and the stories shown, each turned off and kept
        assertTrue(!toggled(story, "Story notifications").isChecked());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        assertTrue(!toggled(story, "Show stories").isChecked());
    }

    @Test
    public void anotherMembersStoryIsSeenReactedToAndCommentedOn() throws Exception {
        JSONObject bea = new JSONObject(post("/createaccount", "name=Bea%20Stone&email=bea@example.org&password=secret12&sex=F&birthdate=1/1/1991"));
        long beaId = bea.getJSONArray("data").getJSONObject(0).getLong("id");
        long storyId = postStory(beaId);
        ChatTest.Peer al = new ChatTest.Peer("Al%20Lovelace", "al@example.org");
        // Bea sends him her story from her phone and signs out; he signs in and taps it in their chat
        MainActivity hers = signIn(launch(), "bea@example.org");
        forward(hers, al);
        // the drawer's item that signs her out to the sign-in screen
        ((com.google.android.material.navigation.NavigationView) hers.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemSettings, 0);
        StoryActivity story = tapped(conversation(signIn(next(hers), "al@example.org")));
        // her phone's session ended with her sign-out: her feed is read under a new one
        String beaToken = new JSONObject(post("/dologin", "userName=bea@example.org&password=secret12")).getJSONObject("state").getString("token");
        assertTrue(await(() -> story.pagerAdapter != null && story.pagerAdapter.findCurrentHolder() != null));
        StoryViewHolder page = story.pagerAdapter.findCurrentHolder();
        // her picture fills the page, under the progress strip only (the video player, for video stories, is not shown)
        android.widget.ImageView picture = page.itemView.findViewById(R.id.image);
        assertTrue(await(() -> picture.isShown() && picture.getDrawable() != null && picture.getHeight() == page.itemView.getHeight()));
        assertTrue(!page.itemView.findViewById(R.id.story_feed_video_playerview).isShown() && page.itemView.findViewById(R.id.group_send_message_stories).getHeight() < picture.getHeight() / 10);
        // opening it is a view, which the owner's feed lists
        assertEquals(0, reactions(beaId, beaToken, storyId).getJSONObject(0).getInt("type"));

        // the member's name at the top, clear of the comment box in the bar at the bottom
        android.graphics.Rect name = new android.graphics.Rect(), box = new android.graphics.Rect();
        page.username.getGlobalVisibleRect(name);
        page.commentInput.getGlobalVisibleRect(box);
        assertTrue(name.bottom <= box.top);
        // a reaction: the reaction picker that the reaction button opens, and an emoji chosen in it
        tap(page.playButton);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // its row: the seven default emojis of the server's catalogue (its grp1 sticker group), each drawn, and its more button;
        // its first emoji: with no reaction yet in his history, the first default one
        android.view.ViewGroup emojis = story.dataHolder.dialog.findViewById(2131364472);
        assertTrue(await(() -> emojis.getChildCount() == 8 && emojis.getHeight() > 0
                && java.util.stream.IntStream.range(0, 8).allMatch(i -> ((android.widget.ImageView) emojis.getChildAt(i)).getDrawable() != null)));
        emojis.getChildAt(0).performClick();
        assertTrue(await(() -> story.currentStory.getWeight() == 1));
        assertEquals("/stickers/grp1/v1_x11.png", reactions(beaId, beaToken, storyId).getJSONObject(0).getString("reaction"));
        // a second tap on the reaction button takes it back
        tap(page.playButton);
        assertTrue(await(() -> story.currentStory.getWeight() == 0));

        tap(page.commentInput);
        assertTrue(page.commentInput.isFocused());
        page.commentInput.setText("Lovely colour");
        tap(page.sendButton);
        assertTrue(await(() -> story.currentStory.getCount() == 1));
        JSONArray reactions = reactions(beaId, beaToken, storyId);
        assertEquals(1, reactions.length());
        assertEquals("Lovely colour", reactions.getJSONObject(0).getString("comment"));
        assertTrue(reactions.getJSONObject(0).isNull("reaction"));
        // a comment with an ampersand reaches the server whole
        page.commentInput.setText("Tea & cake");
        tap(page.sendButton);
        assertTrue(await(() -> story.currentStory.getCount() == 2));
        assertEquals("Tea & cake", reactions(beaId, beaToken, storyId).getJSONObject(0).getString("comment"));
    }

    @Test
    public void theOwnerOfAStorySeesWhoViewedAndReactedToIt() throws Exception {
        long eveId = new JSONObject(post("/createaccount", "name=Eve%20Hart&email=eve@example.org&password=secret12&sex=F&birthdate=1/1/1990")).getJSONArray("data").getJSONObject(0).getLong("id");
        long storyId = postStory(eveId);
        ChatTest.Peer bob = new ChatTest.Peer("Bob%20Stone", "bob2@example.org");
        long bobId = bob.id;
        post("/rest/story/react", "token=" + bob.token + "&userId=" + bobId + "&storyPostId=" + storyId + "&type=1&iconData=/stickers/grp1/heart.json");
        MainActivity main = signIn(launch(), "eve@example.org");
        // the session of this sign-in, not one an earlier test's app left behind
        assertTrue(await(() -> "Eve Hart".equals(app.ui4.AppSession.instance.currentUser.getName())));

        // she sends her story to Bob, captioned as the forward it is, and taps it in the chat that the sending opens
        ChatActivity sent = forward(main, bob);
        assertTrue(rowText(sent, "storyPostId").getText().toString().contains("Forwarded a story"));
        StoryActivity story = tapped(sent);
        assertTrue(await(() -> story.viewerMap.get(storyId) != null));
        assertTrue(story.isOwnStory);
        SlotRecord[] viewers = (SlotRecord[]) story.viewerMap.get(storyId);
        assertEquals(1, viewers.length);
        assertEquals(bobId, (long) viewers[0].getOwnerId());
        assertEquals("/stickers/grp1/heart.json", viewers[0].getLabel());
        // her page's reactions count opens their sheet: Bob's row, whose arrow's menu's Delete takes his reaction back
        tap((android.view.View) story.pagerAdapter.findCurrentHolder().viewCount.getParent());
        GridView rows = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.mobile.eris.R.id.gridview);
        assertTrue(await(() -> rows.getChildCount() == 1));
        assertTrue(((TextView) rows.getChildAt(0).findViewById(com.mobile.eris.R.id.teamName)).getText().toString().startsWith("Bob Stone"));
        tap(rows.getChildAt(0).findViewById(com.mobile.eris.R.id.gotoLive));
        android.widget.ListView items = (android.widget.ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Delete", String.valueOf(((android.view.MenuItem) items.getItemAtPosition(0)).getTitle()));
        items.performItemClick(null, 0, 0);
        assertTrue(await(() -> rows.getAdapter().getCount() == 0));
        assertEquals(0, reactions(bobId, bob.token, storyId).length());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // her story's menu: its settings item opens the story's post settings
        tap(story.findViewById(com.mobile.eris.R.id.group_send_message_story_volume_icon));
        story.pendingTask.menu.getMenu().performIdentifierAction(com.mobile.eris.R.id.menu_status_visible, 0);
        android.app.Dialog settings = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(await(() -> settings.isShowing() && settings.findViewById(com.mobile.eris.R.id.sp_btn).getHeight() > 0));
    }

    @Test
    public void herViewersSheetShowsWhoCommentedAndHisWords() throws Exception {
        long zoeId = new JSONObject(post("/createaccount", "name=Zoe%20Lane&email=zoe@example.org&password=secret12&sex=F&birthdate=1/1/1990")).getJSONArray("data").getJSONObject(0).getLong("id");
        postStory(zoeId);
        post("/createaccount", "name=Tom%20Lane&email=tom@example.org&password=secret12&sex=M&birthdate=1/1/1990");
        // he opens her story from his story bar and sends his comment from its page, then goes back and signs out by the drawer's item
        MainActivity his = signIn(launch(), "tom@example.org");
        StoryActivity seen = opened(his, 1);
        StoryViewHolder it = seen.pagerAdapter.findCurrentHolder();
        tap(it.commentInput);
        it.commentInput.setText("Lovely colour");
        tap(it.sendButton);
        assertTrue(await(() -> seen.currentStory.getCount() == 1));
        seen.onBackPressed();
        ((com.google.android.material.navigation.NavigationView) his.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemSettings, 0);
        // she signs in on the sign-in screen: her story in her bar (his seen stories no longer hide it); its page counts his view and comment,
        // and its comments count opens her viewers sheet on its comments tab: his name and words
        StoryActivity story = opened(signIn(next(his), "zoe@example.org"), 1);
        StoryViewHolder page = story.pagerAdapter.findCurrentHolder();
        assertEquals("1", page.commentCount.getText().toString());
        tap((android.view.View) page.commentCount.getParent());
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.google.android.material.tabs.TabLayout tabs = sheet.findViewById(R.id.tabHost);
        assertEquals("1/1/0", tabs.getTabAt(0).getText() + "/" + tabs.getTabAt(1).getText() + "/" + tabs.getTabAt(2).getText());
        GridView rows = sheet.findViewById(R.id.gridview);
        assertTrue(await(() -> rows.getChildCount() == 1));
        TextView name = rows.getChildAt(0).findViewById(R.id.teamName), words = rows.getChildAt(0).findViewById(R.id.score);
        assertTrue(name.isShown() && name.getText().toString().startsWith("Tom Lane"));
        assertTrue(words.isShown() && "Lovely colour".equals(words.getText().toString()));
    }

    @Test
    public void herStorysMenuDeletesItAfterItsConfirmation() throws Exception {
        long kimId = new JSONObject(post("/createaccount", "name=Kim%20Ray&email=kim@example.org&password=secret12&sex=F&birthdate=1/1/1990")).getJSONArray("data").getJSONObject(0).getLong("id");
        long storyId = postStory(kimId);
        ChatTest.Peer bob = new ChatTest.Peer("Bob%20Ray", "bob.ray@example.org");
        String bobs = "token=" + bob.token + "&userId=" + bob.id;
        assertTrue(post("/rest/story/external", bobs).contains("\"id\":" + storyId + ","));
        StoryActivity story = opened(signIn(launch(), "kim@example.org"), 1);
        assertTrue(story.isOwnStory);
        // her story's menu: its toggle of who viewed it, turned off and kept
        com.mobile.eris.custom.LabelWithCheckBox visits = toggled(story, "Who viewed my story");
        assertEquals("Show who viewed my story", visits.getText().toString());
        assertTrue(!visits.isChecked());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // its Save or share: her picture's file in the phone's share chooser
        menu(story, "Save or share");
        android.content.Intent[] chooser = new android.content.Intent[1];
        assertTrue(await(() -> (chooser[0] = org.robolectric.Shadows.shadowOf(story).getNextStartedActivity()) != null));
        assertTrue(((android.content.Intent) chooser[0].getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getParcelableExtra(android.content.Intent.EXTRA_STREAM) != null);
        // its Delete, asked first, then the server drops it and the page closes
        assertTrue(!menu(story, "Delete").contains("Report"));
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Delete this story?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(story::isFinishing));
        assertEquals(storyId, org.robolectric.Shadows.shadowOf(story).getResultIntent().getLongExtra("deletedStoryPostId", -1));
        assertTrue(!post("/rest/story/external", bobs).contains("\"id\":" + storyId + ","));
    }
}
