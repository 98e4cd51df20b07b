package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import app.ui.GridFragment;
import app.ui.TabController;
import app.ui4.AppSession;

/** The conversation list (the main screen's messages button) shows the partner's last message and its unread count; its row opens the chat with the partner. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest extends AppRun {

    @Test
    public void aConversationIsListedAndItsRowOpensTheChatWithThePartner() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "ada@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        for (String text : new String[]{"Hi Ada", "Are you there?"}) {
            bob.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + ada + "\",\"chatMsg\":\"<id>" + text.length() + "</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                    + "</tp><name>Bob</name><msg>" + text + "</msg><pt>0</pt><st>N</st><sb></sb>\"}", true).get(10, TimeUnit.SECONDS);
            assertTrue(bob.next("200").contains("successful\":true"));
        }

        // the start's live list is marked on the bottom bar by its Live cell; the messages button, worded Messages, opens the conversation list on its first tab
        assertEquals(Integer.valueOf(R.string.button_stream_text), main.selectedTab);
        assertEquals("Live", marked(main));
        com.mobile.eris.profile.AccountSettingsTest.touch((View) main.findViewById(R.id.bottomMessages).getParent());
        assertEquals("Messages", marked(main));
        GridFragment page = TabController.INSTANCE.selectedItem;
        assertTrue(await(() -> page.adapter != null && page.adapter.adapter.getCount() == 1));
        Post row = (Post) page.adapter.adapter.getItem(0);
        assertEquals("Bob", row.getOwner().getName());
        assertEquals("Are you there?", row.getTitle());
        assertEquals(Long.valueOf(2), row.getScore());

        // the list is laid out on the main screen, and a tap on its row opens the chat with Bob: what is typed there reaches him, his answer shows
        assertTrue(await(() -> page.gridView.getChildCount() == 1 && page.gridView.getChildAt(0).getHeight() > 0));
        // his message that comes while the list is open goes into his row
        ChatExtrasTest.say(bob, ada, 99, "Hello?");
        assertTrue(await(() -> "Hello?".equals(row.getTitle()) && row.getScore() == 3));
        page.gridView.performItemClick(page.gridView.getChildAt(0), 0, 0);
        ChatActivity chat = next(main);
        assertTrue(await(() -> chat.contact != null && "Bob".equals(chat.contact.getName()) && chat.inputController.initialized));
        for (String text : new String[]{"Hello Bob", "Yes, here"}) {
            type(chat, R.id.replySummary, text);
            click(chat, R.id.attachButton);
            String got = bob.next("0");
            assertTrue(got, got.contains("<msg>" + text + "</msg>") && got.contains("<tp>" + bob.id + "</tp>"));
        }
        ChatExtrasTest.say(bob, ada, 78, "Good to see you");
        assertTrue(await(() -> ChatTest.shows(chat, "Good to see you")));
    }
    @Test
    public void theMessagesCellTouchedAgainKeepsTheTabShown() throws Exception {
        MainActivity main = signUp("Ada Again", "ada.again@example.org", "secret12");
        View messages = (View) main.findViewById(R.id.bottomMessages).getParent();
        com.mobile.eris.profile.AccountSettingsTest.touch(messages);
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tabs);
        com.mobile.eris.profile.AccountSettingsTest.touch(tabs.getTabAt(1).view);
        GridFragment second = TabController.INSTANCE.selectedItem;
        // the cell of the page shown rebuilds nothing: the second tab stays, its list the same
        com.mobile.eris.profile.AccountSettingsTest.touch(messages);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(second == TabController.INSTANCE.selectedItem && second.gridView.isShown());
    }

    @Test
    public void anUnreadRowsAndASelectedRowsWordsRead() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.read@example.org");
        MainActivity main = ChatTest.signedIn("Ada Read", "ada.read@example.org");
        ChatExtrasTest.say(bob, AppSession.instance.currentUser.getUserId(), 83, "Hi Ada");
        assertTrue(bob.next("200").contains("successful\":true"));
        com.mobile.eris.profile.AccountSettingsTest.touch((View) main.findViewById(R.id.bottomMessages).getParent());
        GridFragment page = TabController.INSTANCE.selectedItem;
        assertTrue(await(() -> page.gridView.getChildCount() == 1 && page.gridView.getChildAt(0).getHeight() > 0));
        // his unread row, in its colour, then held till it is selected
        assertEquals(main.getColor(R.color.theme_light_10), ((android.graphics.drawable.ColorDrawable) page.gridView.getChildAt(0).getBackground()).getColor());
        assertTrue(LiveViewerTest.read(page.gridView.getChildAt(0)) > 0);
        ChatTest.hold(page.gridView.getChildAt(0));
        assertEquals(main.getColor(R.color.selection), ((android.graphics.drawable.ColorDrawable) page.gridView.getChildAt(0).getBackground()).getColor());
        assertTrue(LiveViewerTest.read(page.gridView.getChildAt(0)) > 0);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theSelectionBarsSelectAllSelectsEveryRow() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.all@example.org"), cy = new ChatTest.Peer("Cy", "cy.all@example.org"), di = new ChatTest.Peer("Di", "di.all@example.org");
        MainActivity main = ChatTest.signedIn("Ada All", "ada.all@example.org");
        // the sign-up screen has closed itself: the phone brings the main screen back to the front
        android.app.Instrumentation phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(main);
        phone.callActivityOnResume(main);
        for (ChatTest.Peer peer : new ChatTest.Peer[]{bob, cy, di}) {
            ChatExtrasTest.say(peer, AppSession.instance.currentUser.getUserId(), 84, "Hi Ada");
            assertTrue(peer.next("200").contains("successful\":true"));
        }
        com.mobile.eris.profile.AccountSettingsTest.touch((View) main.findViewById(R.id.bottomMessages).getParent());
        GridFragment page = TabController.INSTANCE.selectedItem;
        assertTrue(await(() -> page.gridView.getChildCount() == 3 && page.gridView.getChildAt(2).getHeight() > 0));
        // a held row opens the selection bar, a tap adds the next row: its drawn title counts 2; its select-all, drawn and named, selects all three rows
        ChatTest.hold(page.gridView.getChildAt(0));
        com.mobile.eris.profile.AccountSettingsTest.touch(page.gridView.getChildAt(1));
        androidx.appcompat.widget.Toolbar bar = main.findViewById(R.id.toolbar_default);
        assertEquals("2", drawnTitle(bar));
        android.widget.ImageView all = main.findViewById(R.id.btn_back_chat);
        assertTrue(all.getDrawable() != null && "Select all".contentEquals(all.getContentDescription()));
        com.mobile.eris.profile.AccountSettingsTest.touch(all);
        assertEquals("3", drawnTitle(bar));
        for (int i = 0; i < 3; i++)
            assertEquals(main.getColor(R.color.selection), ((android.graphics.drawable.ColorDrawable) page.gridView.getChildAt(i).getBackground()).getColor());
    }

    /** The words of the bar's title once a touch's pressed time is over, laid out wide enough for them, shown inside the window. */
    static String drawnTitle(androidx.appcompat.widget.Toolbar bar) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (!(bar.getChildAt(i) instanceof android.widget.TextView) || !bar.getChildAt(i).isShown()) continue;
            android.widget.TextView title = (android.widget.TextView) bar.getChildAt(i);
            int[] at = new int[2];
            title.getLocationInWindow(at);
            assertTrue(title.getText() + " is " + title.getWidth() + " px wide", title.getWidth() >= title.getPaint().measureText(title.getText().toString()) && at[0] >= 0 && at[0] + title.getWidth() <= title.getRootView().getWidth());
            return title.getText().toString();
        }
        return null;
    }

    /** The words of the bottom bar's marked cell (its top line shown), readable on its highlight over the screen's ground. */
    static String marked(MainActivity main) {
        for (int id : new int[]{R.id.bottomSearch, R.id.bottomProfile, R.id.bottomMessages, R.id.bottomGame, R.id.storyBtn}) {
            android.view.ViewGroup cell = (android.view.ViewGroup) main.findViewById(id).getParent();
            android.view.ViewGroup frame = (android.view.ViewGroup) cell.getParent();
            if (frame.getChildAt(1).getVisibility() != View.VISIBLE) continue;
            android.widget.TextView label = (android.widget.TextView) cell.getChildAt(1);
            assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());
            int ground = androidx.core.graphics.ColorUtils.compositeColors(((android.graphics.drawable.ColorDrawable) frame.getChildAt(0).getBackground()).getColor(),
                    main.obtainStyledAttributes(new int[]{android.R.attr.colorBackground}).getColor(0, 0));
            assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(label.getCurrentTextColor(), ground) >= 3);
            return label.getText().toString();
        }
        return null;
    }

    /** Her chat with bob, whose "Hi Ada" came before she signed in, opened from the conversations list. */
    private static ChatActivity fromTheList(ChatTest.Peer bob, String name, String email) throws Exception {
        MainActivity main = ChatTest.signedIn(name, email);
        ChatExtrasTest.say(bob, AppSession.instance.currentUser.getUserId(), 81, "Hi Ada");
        assertTrue(bob.next("200").contains("successful\":true"));
        com.mobile.eris.profile.AccountSettingsTest.touch((View) main.findViewById(R.id.bottomMessages).getParent());
        GridFragment page = TabController.INSTANCE.selectedItem;
        assertTrue(await(() -> page.gridView.getChildCount() == 1 && page.gridView.getChildAt(0).getHeight() > 0));
        page.gridView.performItemClick(page.gridView.getChildAt(0), 0, 0);
        ChatActivity chat = next(main);
        assertTrue(await(() -> ChatTest.shows(chat, "Hi Ada") && chat.inputController.initialized));
        return chat;
    }

    @Test
    public void herAnswerInAChatOpenedFromTheListKeepsThePartnerAsHerContact() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.pick@example.org");
        ChatActivity chat = fromTheList(bob, "Ada Pick", "ada.pick@example.org");
        ChatExtrasTest.say(bob, AppSession.instance.currentUser.getUserId(), 82, "Still there?");
        assertTrue(await(() -> ChatTest.shows(chat, "Still there?")));
        // her answer keeps bob, the sender of the chat's first message (loaded with the chat, his profile with it), as her
        // contact: the people the contact picker offers first, and the chat menu's favourite
        type(chat, R.id.replySummary, "Yes");
        click(chat, R.id.attachButton);
        // it counts the chat's two messages from him (rcnt)
        String got = bob.next("0");
        assertTrue(got, got != null && got.contains("<rcnt>2</rcnt>"));
        assertTrue(await(() -> app.deviceinfo.SyncManager.getInstance().isMatchedUser(bob.id)));
    }

    @Test
    public void theContactPickerOffersTheListsPartner() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.list@example.org");
        ChatActivity chat = fromTheList(bob, "Ada List", "ada.list@example.org");
        click(chat, R.id.emojiButton);
        chat.inputController.emojiPopup.container.findViewById(R.id.chat_input_panel_view_10).performClick();
        ContactListActivity picker = next(chat);
        assertTrue(await(() -> picker.contactHelper.contacts != null && picker.contactHelper.contacts.size() == 1));
        assertEquals(Long.valueOf(bob.id), ((Post) picker.contactHelper.contacts.get(0)).getOwner().getUserId());
    }
}
