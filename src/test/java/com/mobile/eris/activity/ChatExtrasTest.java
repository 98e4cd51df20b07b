package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.model.Post;

import app.ui4.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The chat screen beyond typed text: a reply quoting a message of the contact's. */
@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest extends AppRun {

    /** bob's chat message to ada, as his phone sends it. */
    static void say(ChatTest.Peer bob, long ada, long id, String text) throws Exception {
        bob.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + ada + "\",\"chatMsg\":\"<id>" + id + "</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                + "</tp><name>Bob</name><msg>" + text + "</msg><pt>0</pt><st>N</st><sb></sb>\"}", true).get(10, TimeUnit.SECONDS);
    }

    static int position(ChatActivity chat, String text) {
        for (int i = 0; i < chat.controller.adapter.getCount(); i++) {
            Object item = chat.controller.adapter.getItem(i);
            if (item instanceof Post && text.equals(((Post) item).getTitle())) return i;
        }
        return -1;
    }

    @Test
    public void theReplyActionQuotesTheSelectedMessageAboveTheInput() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.reply@example.org");
        MainActivity main = ChatTest.signedIn("Ada Reply", "ada.reply@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        ChatActivity chat = ChatTest.chatWith(main, bob.id);
        say(bob, ada, 77, "Hi Ada");
        assertTrue(await(() -> ChatTest.shows(chat, "Hi Ada")));

        // a long press selects the message, the reply action quotes it above the input
        GridView list = chat.controller.listView;
        int at = position(chat, "Hi Ada");
        View row = list.getAdapter().getView(at, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, at, at);
        await(() -> chat.findViewById(R.id.sel_count_view).isShown());
        click(chat, R.id.sel_count_view);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.threadPanel).getVisibility());
        FrameLayout quote = chat.findViewById(R.id.frameLayoutReply);
        assertEquals("Hi Ada", ((TextView) quote.findViewById(R.id.body_text)).getText().toString());

        // its close button takes the quote away
        click(chat, R.id.message_list_controller_view);
        assertEquals(View.GONE, chat.findViewById(R.id.threadPanel).getVisibility());
    }
}
