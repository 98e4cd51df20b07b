package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mobile.eris.model.AppSettings;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.ProfileBundle2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui4.AppSession;

/** The message rules the chat's send path rests on: the summary's tags, sticker links, incoming counts; the contacts the picker merges. */
@RunWith(RobolectricTestRunner.class)
public class ChatInputPanelTest {

    @Before
    public void signedIn() {
        Order me = new Order();
        me.setUserId(7L);
        AppSession.instance.currentUser = me;
        AppSession.instance.userProfile = new AppSettings();
        AppSession.instance.userProfile.setShareTitle("http://127.0.0.1:8765");
    }

    @Test
    public void aGiftsCountIsReadBackFromItsSummaryBesideTheGroupRole() {
        String summary = ChatInputPanel.appendTagged(ChatInputPanel.appendTagged(null, "sb_da", "5"), "sb_gt", "group_owner");
        assertEquals("<sb_da>5</sb_da><sb_gt>group_owner</sb_gt>", summary);
        assertEquals(Integer.valueOf(5), ChatInputPanel.parseBatchCount(summary));
        // without the tag the whole text is the count, if it is one
        assertEquals(Integer.valueOf(12), ChatInputPanel.parseBatchCount("12"));
        assertNull(ChatInputPanel.parseBatchCount("<sb_gt>group_owner</sb_gt>"));
        assertNull(ChatInputPanel.extractTag(summary, "sb_rd", true));
    }

    @Test
    public void eachStickerPathBecomesOneImageOnTheServer() {
        assertEquals("hi <img src=\"http://127.0.0.1:8765/img/stickers/grp1/a.png\" /> and <img src=\"http://127.0.0.1:8765/img/stickers/grp1/b.png\" />",
                ChatInputPanel.replaceStickerImages("hi /img/stickers/grp1/a.png and /img/stickers/grp1/b.png"));
    }

    @Test
    public void onlyTheOtherUsersMessagesCountAsIncoming() {
        ProfileBundle2 chat = new ProfileBundle2();
        assertEquals(0, ChatInputPanel.countIncomingMessages(chat));
        chat.setThumbnails(new Post[]{message(7L), message(9L), message(9L)});
        assertEquals(2, ChatInputPanel.countIncomingMessages(chat));
    }

    @Test
    public void thePickersContactsLeaveOutTheUserTheAppsAccountRejectedOnesAndRepeats() {
        Order app = new Order();
        app.setUserId(0L);
        AppSession.instance.userProfile.setProfile(app);
        java.util.ArrayList<Post> contacts = new java.util.ArrayList<>();
        PhotoTask.addUnique(contacts, new Post[]{from(9L, null), from(7L, null), from(0L, null), from(9L, null), from(11L, "R"), from(12L, null)});
        assertEquals(java.util.List.of(9L, 12L), contacts.stream().map(p -> p.getOwner().getUserId()).collect(java.util.stream.Collectors.toList()));
    }

    static Post from(long owner, String status) {
        Order person = new Order();
        person.setUserId(owner);
        person.setStatus(status);
        Post post = new Post();
        post.setOwner(person);
        return post;
    }

    static Post message(long from) {
        Post post = new Post();
        post.setParentId(from);
        return post;
    }
}
