package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import app.ui4.AppSession;

/** A group's chat: the owner writes on the group's chat screen, a member's phone gets it, and the member's answer shows. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends AppRun {

    /** Her only group's chat, as her groups (the main screen's group list) open it: the row's chat touched where drawn. */
    static ChatActivity fromTheList(MainActivity main, String name) throws Exception {
        GroupListActivity list = GroupScreensTest.groups(main);
        click(list, R.id.buttonCreate);
        android.widget.GridView groups = list.findViewById(R.id.profile_list_loader_view);
        assertTrue(await(() -> groups.getAdapter().getCount() == 1));
        assertTrue(await(() -> groups.getChildCount() == 1));
        com.mobile.eris.profile.AccountSettingsTest.touch(groups.getChildAt(0).findViewById(R.id.orderLayout_c));
        ChatActivity chat = next(list);
        await(() -> chat.group != null && name.equals(chat.group.getName()) && chat.inputController.initialized);
        return chat;
    }

    @Test
    public void theGroupChatMenusGroupInfoOpensTheGroupsInfo() throws Exception {
        MainActivity main = ChatTest.signedIn("Ada Info", "ada.info@example.org");
        String auth = "&userId=" + AppSession.instance.currentUser.getUserId() + "&token=" + AppSession.instance.currentUser.getAuthKey();
        long group = new JSONObject(post("/rest/group/update", "name=group_name&value=Hikers" + auth)).getJSONObject("data").getLong("id");
        ChatActivity chat = fromTheList(main, "Hikers");
        // the header's menu button, then its Group info row, touched where drawn: the group's info, as the header's "Tap for group info" opens it
        com.mobile.eris.profile.AccountSettingsTest.touch(chat.findViewById(R.id.showMenu));
        android.widget.ListView items = (android.widget.ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++)
            if ("Group info".equals(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()))) com.mobile.eris.profile.AccountSettingsTest.touch(items.getChildAt(i));
        // the list's click comes once the row's pressed state has shown
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        GroupListActivity info = next(chat);
        android.widget.GridView rows = info.findViewById(R.id.profile_list_loader_view);
        assertTrue(await(() -> rows.getAdapter().getCount() == 1 && ((com.mobile.eris.model.UserProfile) rows.getAdapter().getItem(0)).getId() == group));
    }

    @Test
    public void theOwnersMessageReachesTheMembersAndTheirsShowsInTheGroupChat() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "ada@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        String auth = "&userId=" + ada + "&token=" + AppSession.instance.currentUser.getAuthKey();
        // setup on the server: Ada's group, which Bob asks to join and Ada lets in
        long group = new JSONObject(post("/rest/group/update", "name=group_name&value=Readers" + auth)).getJSONObject("data").getLong("id");
        post("/rest/group/action", "action=request&groupId=" + group + "&userId=" + bob.id + "&token=" + bob.token);
        post("/rest/group/action", "action=approve&groupId=" + group + "&profileId=" + bob.id + auth);

        ChatActivity chat = fromTheList(main, "Readers");
        assertEquals("group_owner", chat.getGroupRole());

        type(chat, R.id.replySummary, "Welcome");
        click(chat, R.id.attachButton);
        String got = bob.next("0");
        assertTrue(got, got != null && got.contains("<msg>Welcome</msg>") && got.contains("<grpId>" + group + "</grpId>") && got.contains("group_owner"));

        bob.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + group + "\",\"chatMsg\":\"<id>78</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + group
                + "</tp><name>Bob</name><msg>Thanks</msg><pt>0</pt><st>N</st><sb><sb_gt>group_member</sb_gt></sb>\"}", true).get(10, TimeUnit.SECONDS);
        assertTrue(await(() -> ChatTest.shows(chat, "Thanks")));

        // the photo button's gallery panel opens as high as ChatInputPanel.resizeView makes it (half the screen's longer side less 100 dp), the chat's rows drawn above it
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        com.mobile.eris.profile.AccountSettingsTest.touch(chat.findViewById(R.id.stickerButton));
        android.view.View panel = chat.findViewById(R.id.bp_wall_paper_picker_layout_id);
        assertTrue(panel.isShown());
        assertEquals(470 / 2 - 100, panel.getHeight());
        android.widget.GridView rows = chat.findViewById(R.id.messages_list);
        assertTrue(rows.getChildCount() > 0 && rows.getChildAt(rows.getChildCount() - 1).getHeight() > 0 && rows.getChildAt(rows.getChildCount() - 1).getBottom() <= rows.getHeight());
    }
}
