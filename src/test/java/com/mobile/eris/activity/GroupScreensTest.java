/*
 * Drives the group screens end to end. Most tests set up accounts, groups and join requests
 * directly through the server's REST endpoints with `post`, then reach the group list through
 * `groups`. That helper selects the live lists' Groups tab (tab index 6) and taps its groups
 * button. From the list, a group is made on the group screen through its name dialog, a dialog
 * that `confirm` accepts, and a save. Rows open the group's chat, its members and its requests,
 * where a request is accepted or a member removed. `actions` and `serverLogHas` read the server
 * log to check that a group action really reached the server. `row` maps a name to the drawn row,
 * because the list's order is not fixed.
 */
package com.mobile.eris.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.model.UserProfile;

import static com.mobile.eris.profile.AccountSettingsTest.firstEditText;
import static com.mobile.eris.profile.AccountSettingsTest.pick;
import static com.mobile.eris.profile.AccountSettingsTest.touch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Groups: one made on the group screen, found in the group list, and a member let in on its members screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest extends AppRun {

    /** The latest dialog's positive button, pressed. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The group list, as the main screen's live lists offer it: their Groups tab shows the groups button beside the go-live button. */
    static GroupListActivity groups(MainActivity main) throws Exception {
        // Tab index 6 is the live lists' Groups tab.
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(6).view.performClick();
        // A second of main-looper time lets the pager's scroll to that tab settle before the
        // groups button is checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Asserted before the click, so a hidden button fails here rather than as a silent click.
        assertTrue(main.findViewById(R.id.groupListButton).isShown());
        click(main, R.id.groupListButton);
        // The screen that the groups button started, returned as the group list.
        return next(main);
    }

    @Test
    public void theLiveListsGroupsTabKeepsItsGroupsButtonOnceItsScrollSettlesAndTheLiveTabItsGoLiveButton() throws Exception {
        MainActivity main = signUp("Lia Tab", "lia.tab@example.org", "secret12");
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tabs);
        // each touch draws a second of frames first: the pager's scroll to the tapped tab settles, the Live page detaches
        touch(tabs.getTabAt(6).view);
        touch(main.findViewById(R.id.groupListButton));
        assertTrue(main.findViewById(R.id.groupListButton).isShown());
        assertTrue(next(main) instanceof GroupListActivity);
        // Back to the Live tab (index 0); the broadcaster service is bound before the go-live form
        // is looked for.
        touch(tabs.getTabAt(0).view);
        LiveBroadcastTest.bind(com.mobile.eris.broadcast.BroadcasterService.class);
        assertTrue(LiveBroadcastTest.goLiveForm(main) != null);
    }

    @Test
    public void aNewGroupIsListedAndItsOwnerLetsAMemberIn() throws Exception {
        // Bob's account is made on the server with country and locality, which his member row
        // later shows as "Germany, Berlin".
        org.json.JSONObject made = new org.json.JSONObject(post("/createaccount", "name=Bob&email=bob@example.org&password=secret12&sex=M&countryCode=DE&countryName=Germany&locality=Berlin"));
        // The new account's id is the first entry of the data array.
        long bob = made.getJSONArray("data").getJSONObject(0).getLong("id");
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        GroupListActivity list = groups(main);

        // the group screen, opened by the list's add button (its art drawn): a name typed in its dialog makes the group, the save button activates it
        assertTrue(((com.google.android.material.floatingactionbutton.FloatingActionButton) list.findViewById(R.id.fabBack)).getDrawable() != null);
        click(list, R.id.fabBack);
        GroupActivity screen = next(list);
        // The name field opens a dialog; its first EditText takes the name.
        screen.findViewById(R.id.text_name).performClick();
        firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Readers");
        confirm();
        // The group gets an id only once the server has created it, so this waits for that.
        assertTrue(await(() -> screen.group.getId() != null));
        assertEquals("Readers", screen.group.getName());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.save_group_data_button).getVisibility());
        click(screen, R.id.save_group_data_button);
        // Accepts the save's confirmation dialog; the screen then finishes.
        confirm();
        assertTrue(await(screen::isFinishing));

        // Bob asks to join (his own phone), and the owner's list of her groups shows the request
        post("/rest/group/action", "action=request&groupId=" + screen.group.getId() + "&userId=" + bob + "&token=" + made.getJSONObject("state").getString("token"));
        // buttonCreate reloads the list with her own groups.
        click(list, R.id.buttonCreate);
        GridView groups = list.findViewById(R.id.profile_list_loader_view);
        // Rank 1 on her group's row is taken as the sign of Bob's one pending request.
        assertTrue(await(() -> groups.getAdapter().getCount() == 1 && ((UserProfile) groups.getAdapter().getItem(0)).getRank() == 1));

        // Built through the adapter with no convert view, so the row's panels can be clicked
        // without it being laid out.
        View row = groups.getAdapter().getView(0, null, groups);
        // The subscriptions panel opens the members screen on the join requests.
        row.findViewById(R.id.subsLY).performClick();
        GroupMembersActivity requests = next(list);
        GridView asking = requests.findViewById(R.id.mGrid);
        assertTrue(await(() -> asking.getAdapter().getCount() == 1));
        asking.getAdapter().getView(0, null, asking).findViewById(R.id.acceptButton).performClick();
        // The request leaves the list, and the server log shows a group action, so the accept was
        // sent.
        assertTrue(await(() -> asking.getAdapter().getCount() == 0 && serverLogHas("/rest/group/action")));

        // The same row's count panel opens the members screen on the members, Bob and the owner.
        row.findViewById(R.id.countLY).performClick();
        GroupMembersActivity members = next(list);
        GridView in = members.findViewById(R.id.mGrid);
        assertTrue(await(() -> in.getAdapter().getCount() == 2));
        // Bob's row names the place his phone signed up in; its button, worded Remove, removes him (ModerationClickListener 2)
        int at = bob == ((com.mobile.eris.model.DatedRecord) in.getAdapter().getItem(0)).getThirdId() ? 0 : 1;
        View bobs = in.getAdapter().getView(at, null, in);
        assertEquals("Germany, Berlin", ((android.widget.TextView) bobs.findViewById(R.id.locationView)).getText().toString());
        android.widget.Button remove = bobs.findViewById(R.id.promoteButton);
        assertEquals("Remove", remove.getText().toString());
        // The action count before the removal; exactly one more must follow it.
        int asked = actions();
        remove.performClick();
        assertTrue(await(() -> in.getAdapter().getCount() == 1 && actions() == asked + 1));
    }

    @Test
    public void aPhotoPickedByTheGroupScreensChooserBecomesTheGroups() throws Exception {
        MainActivity main = signUp("Flo Grant", "flo@example.org", "secret12");
        GroupListActivity list = groups(main);
        click(list, R.id.fabBack);
        GroupActivity screen = next(list);
        screen.findViewById(R.id.text_name).performClick();
        firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Painters");
        confirm();
        assertTrue(await(() -> screen.group.getId() != null));
        // the chooser, drawn with its picture, asks for the camera and the gallery, then opens the phone's picker
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        // The separator over the group's picture opens the chooser; `pick` then answers the
        // phone's picker with painters.jpg.
        touch(screen.findViewById(R.id.profile_image_separator));
        pick(screen, "painters.jpg");
        // The group's parent id is set once the picked photo is taken, and the header image is
        // drawn.
        assertTrue(await(() -> screen.group.getParentId() != null && ((android.widget.ImageView) screen.findViewById(R.id.chatter_img)).getDrawable() != null));
        // saved below it, the list shows the group with that photo
        touch(screen.findViewById(R.id.save_group_data_button));
        confirm();
        assertTrue(await(screen::isFinishing));
        click(list, R.id.buttonCreate);
        GridView groups = list.findViewById(R.id.profile_list_loader_view);
        // The listed group must carry the same parent id as the one on the group screen, that is,
        // the same photo.
        assertTrue(await(() -> groups.getAdapter().getCount() == 1 && screen.group.getParentId().equals(((UserProfile) groups.getAdapter().getItem(0)).getParentId())));
    }

    @Test
    public void aRowsPanelsOpenTheGroupsChatMembersAndRequestsAndItsArrowItsOptions() throws Exception {
        org.json.JSONObject dan = new org.json.JSONObject(post("/createaccount", "name=Dan&email=dan.row@example.org&password=secret12&sex=M"));
        org.json.JSONObject cy = new org.json.JSONObject(post("/createaccount", "name=Cy&email=cy.row@example.org&password=secret12&sex=M"));
        String dans = "&userId=" + dan.getJSONArray("data").getJSONObject(0).getLong("id") + "&token=" + dan.getJSONObject("state").getString("token");
        MainActivity main = signUp("Ivy Stone", "ivy@example.org", "secret12");
        long ivy = app.ui4.AppSession.instance.currentUser.getUserId();
        String hers = "&userId=" + ivy + "&token=" + app.ui4.AppSession.instance.currentUser.getAuthKey();
        // setup on the server: her group, whose member is Dan and which Cy asks to join; Dan's group, whose member she is
        long mine = new org.json.JSONObject(post("/rest/group/update", "name=group_name&value=Readers" + hers)).getJSONObject("data").getLong("id");
        long his = new org.json.JSONObject(post("/rest/group/update", "name=group_name&value=Walkers" + dans)).getJSONObject("data").getLong("id");
        // Dan asks to join Readers and she approves him, so her group has one member.
        post("/rest/group/action", "action=request&groupId=" + mine + dans);
        post("/rest/group/action", "action=approve&groupId=" + mine + "&profileId=" + dan.getJSONArray("data").getJSONObject(0).getLong("id") + hers);
        // Cy asks to join Readers but is never approved, leaving one pending request on her row.
        post("/rest/group/action", "action=request&groupId=" + mine + "&userId=" + cy.getJSONArray("data").getJSONObject(0).getLong("id") + "&token=" + cy.getJSONObject("state").getString("token"));
        // She asks to join Walkers and Dan approves her, so that list row is one she belongs to
        // but does not own.
        post("/rest/group/action", "action=request&groupId=" + his + hers);
        post("/rest/group/action", "action=approve&groupId=" + his + "&profileId=" + ivy + dans);

        GroupListActivity list = groups(main);
        click(list, R.id.buttonCreate);
        GridView groups = list.findViewById(R.id.profile_list_loader_view);
        // Both rows must be drawn, because `row` only searches drawn children.
        assertTrue(await(() -> groups.getChildCount() == 2));
        View own = row(groups, "Readers"), member = row(groups, "Walkers");
        // each row's chat (her own as its owner, Dan's as a member) opens that group's chat
        for (View row : new View[]{own, member}) {
            touch(row.findViewById(R.id.orderLayout_c));
            // Taken from the list's started intents without launching; its GROUP extra carries the
            // group that was opened.
            android.content.Intent chat = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(row == own ? mine : his, (long) ((UserProfile) chat.getSerializableExtra("GROUP")).getId());
        }
        // her row's members and its pending request open the members screen on each
        for (int panel : new int[]{R.id.countLY, R.id.subsLY}) {
            touch(own.findViewById(panel));
            android.content.Intent screen = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
            assertEquals(GroupMembersActivity.class.getName(), screen.getComponent().getClassName());
            // The members panel loads type M and the requests panel loads type R.
            assertEquals(panel == R.id.countLY ? "M" : "R", screen.getStringExtra("LOAD_TYPE"));
        }
        // The arrow reveals the row's options, whose checkbox then shows.
        touch(own.findViewById(R.id.arrow_img));
        assertTrue(own.findViewById(R.id.chk1).isShown());
    }

    @Test
    public void theOwnersSecondGroupIsANewOneListedBesideTheFirst() throws Exception {
        MainActivity main = signUp("Ana Pop", "ana.pop@example.org", "secret12");
        GroupListActivity list = groups(main);
        // each made by touch: the list's add button, the name typed in its dialog, then the screen's save
        for (String name : new String[]{"Drumeti din Brasov", "Corul de joi seara"}) {
            // Everything happens through touches on drawn views, including the dialogs' positive
            // buttons.
            touch(list.findViewById(R.id.fabBack));
            GroupActivity screen = next(list);
            touch(screen.findViewById(R.id.text_name));
            firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(name);
            touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(await(() -> screen.group.getId() != null));
            touch(screen.findViewById(R.id.save_group_data_button));
            touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(await(screen::isFinishing));
        }
        touch(list.findViewById(R.id.buttonCreate));
        GridView groups = list.findViewById(R.id.profile_list_loader_view);
        // A second group must be a new row beside the first, not a rename of it.
        assertTrue(await(() -> groups.getChildCount() == 2));
        assertTrue(row(groups, "Drumeti din Brasov") != null && row(groups, "Corul de joi seara") != null);
    }

    @Test
    public void theListsSearchFindsTheGroupWhoseNameHoldsAnAmpersand() throws Exception {
        // setup on the server: Dan's groups Rock & Roll and Rock Climbing
        org.json.JSONObject dan = new org.json.JSONObject(post("/createaccount", "name=Dan&email=dan.amp@example.org&password=secret12&sex=M"));
        String auth = "&userId=" + dan.getJSONArray("data").getJSONObject(0).getLong("id") + "&token=" + dan.getJSONObject("state").getString("token");
        // The values are form-encoded, and %26 encodes &, so the first group is stored as "Rock &
        // Roll".
        for (String name : new String[]{"Rock%20%26%20Roll", "Rock%20Climbing"}) post("/rest/group/update", "name=group_name&value=" + name + auth);
        GroupListActivity list = groups(signUp("Ina Rock", "ina.rock@example.org", "secret12"));
        // the list's search, its name typed: that group alone is listed
        org.robolectric.Shadows.shadowOf(list).clickMenuItem(R.id.action_show_input_dialog);
        firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Rock & Roll");
        confirm();
        GridView groups = list.findViewById(R.id.profile_list_loader_view);
        // Only one group is listed, though both names begin with "Rock".
        assertTrue(await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1 && "Rock & Roll".equals(((UserProfile) groups.getAdapter().getItem(0)).getName())));
    }

    /** The list's row, as drawn, of the group named name. */
    static View row(GridView groups, String name) {
        // Child i is the adapter item at the first visible position plus i; null is returned when
        // no drawn row has the name.
        for (int i = 0; i < groups.getChildCount(); i++)
            if (name.equals(((UserProfile) groups.getAdapter().getItem(groups.getFirstVisiblePosition() + i)).getName())) return groups.getChildAt(i);
        return null;
    }

    @Test
    public void aGroupNeedsANameFirstAndKeepsFiftyCharactersOfIt() throws Exception {
        MainActivity main = signUp("Cyril Moss", "cy@example.org", "secret12");
        GroupListActivity list = groups(main);
        click(list, R.id.fabBack);
        GroupActivity screen = next(list);
        // a setting before the name: a notice, nothing sent (the class's other tests' updates aside)
        int updates = serverLog().split("/rest/group/update").length;
        ((android.widget.CompoundButton) screen.findViewById(R.id.checkbox_broadcast_group_publiclivestream)).setChecked(true);
        assertEquals(screen.getString(R.string.enter_group_name_info), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(screen.group.getId() == null && serverLog().split("/rest/group/update").length == updates);

        // 57 characters long, so the group keeps its first 50.
        String name = "A reading circle for the long winter evenings by the sea";
        screen.findViewById(R.id.text_name).performClick();
        firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(name);
        confirm();
        assertTrue(await(() -> screen.group.getId() != null));
        // Both the stored name and the text the screen shows are cut to 50 characters.
        assertEquals(name.substring(0, 50), screen.group.getName());
        assertEquals(name.substring(0, 50), screen.nameInput.getTextView().getText().toString());
    }

    @Test
    public void aMemberJoinsAnOpenGroupFromItsOwnersGroupsAndLeavesIt() throws Exception {
        // setup on the server: Dan's group, open to all (public live stream)
        org.json.JSONObject dan = new org.json.JSONObject(post("/createaccount", "name=Dan&email=dan@example.org&password=secret12&sex=M"));
        String auth = "&userId=" + dan.getJSONArray("data").getJSONObject(0).getLong("id") + "&token=" + dan.getJSONObject("state").getString("token");
        long group = new org.json.JSONObject(post("/rest/group/update", "name=group_name&value=Walkers" + auth)).getJSONObject("data").getLong("id");
        // Sets the public live stream flag, which opens Dan's group to anyone.
        post("/rest/group/update", "groupId=" + group + "&name=checkbox_broadcast_group_publiclivestream&value=true" + auth);

        MainActivity main = signUp("Eve Hall", "eve@example.org", "secret12");
        // Dan's groups, as his profile's menu opens them (Groups: those he is a member of, his own among them)
        ProfileActivity profile = com.mobile.eris.profile.ProfileTest.profile(main, dan.getJSONArray("data").getJSONObject(0).getLong("id"));
        org.robolectric.Shadows.shadowOf(profile).clickMenuItem(R.id.notification_menu_item);
        GroupListActivity list = next(profile);
        GridView groups = list.findViewById(R.id.profile_list_loader_view);
        assertTrue(await(() -> groups.getAdapter().getCount() == 1));
        View row = groups.getAdapter().getView(0, null, groups);
        // She is not yet a member, so the row's button reads as join.
        assertEquals(main.getString(R.string.txt_amb_join), ((android.widget.TextView) row.findViewById(R.id.btnChat)).getText().toString());
        int asked = actions();
        row.findViewById(R.id.btnChat).performClick();
        // Accepts the join confirmation; the server log must then show a new group action.
        confirm();
        assertTrue(await(() -> actions() > asked));

        // her own groups now hold it, where its button leaves it
        click(list, R.id.buttonCreate);
        // In her own list the joined group appears with its archived flag set.
        assertTrue(await(() -> groups.getAdapter().getCount() == 1 && ((UserProfile) groups.getAdapter().getItem(0)).getArchived()));
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.btnChat).performClick();
        confirm();
        // Leaving sends a second action and clears the flag.
        assertTrue(await(() -> actions() > asked + 1 && !((UserProfile) groups.getAdapter().getItem(0)).getArchived()));
        click(list, R.id.buttonCreate);
        // A reload shows she no longer has the group.
        assertTrue(await(() -> groups.getAdapter().getCount() == 0));
    }

    /** How many group actions (join, approve, leave) the server answered so far. */
    static int actions() {
        try {
            // Counts the path followed by a space: the number of pieces minus one is the number of
            // matches. A log that cannot be read counts as 0.
            return serverLog().split("/rest/group/action ").length - 1;
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean serverLogHas(String text) {
        try {
            // Returns false when the server log cannot be read.
            return serverLog().contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void theChatsGroupsTabsButtonShowsItsArtAndOpensTheGroupList() throws Exception {
        MainActivity main = signUp("Gro Ups", "groups@example.org", "secret12");
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemPersons, 0);
        com.google.android.material.floatingactionbutton.FloatingActionButton groups = main.findViewById(R.id.main_panel_create_new);
        assertTrue(await(groups::isShown));
        assertTrue(groups.getDrawable() != null);
        groups.performClick();
        assertTrue(next(main) instanceof GroupListActivity);
    }
}
