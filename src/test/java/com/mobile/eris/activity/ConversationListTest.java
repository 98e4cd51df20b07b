package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.mobile.eris.AppRun;
import com.mobile.eris.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import app.ui.MessageListLoader;
import app.ui4.AppSession;

/** The conversation list (a messages tab, loaded as GridFragment loads it) shows the partner's last message and its unread count. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest extends AppRun {

    @Test
    public void aConversationIsListedWithItsLastMessageAndUnreadCount() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "ada@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        for (String text : new String[]{"Hi Ada", "Are you there?"}) {
            bob.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + ada + "\",\"chatMsg\":\"<id>" + text.length() + "</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                    + "</tp><name>Bob</name><msg>" + text + "</msg><pt>0</pt><st>N</st><sb></sb>\"}", true).get(10, TimeUnit.SECONDS);
            assertTrue(bob.next("200").contains("successful\":true"));
        }

        MessageListLoader tab = new MessageListLoader(new GridView(main), 0);
        tab.prepare();
        tab.loadPage(0);
        assertTrue(await(() -> tab.adapter.getCount() == 1));
        Post row = (Post) tab.adapter.getItem(0);
        assertEquals("Bob", row.getOwner().getName());
        assertEquals("Are you there?", row.getTitle());
        assertEquals(Long.valueOf(2), row.getScore());
    }
}
