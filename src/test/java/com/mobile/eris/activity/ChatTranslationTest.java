package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import app.broadcast.seats.SeatsTest;
import app.ui.TranslationPanel;
import app.ui4.AppSession;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Translation (the server's replacement answers each text untranslated): a live viewer's comment, from its long-press popup's
 * translate item, and a chat message, from its long press's selection bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTranslationTest extends AppRun {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aLongPressedCommentsTranslateItemKeepsHisMessagesTranslatedAndShowsHisCommentTranslated() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hosttr@example.org");
        ChatTest.Peer vic = LiveBroadcastTest.commented(live, "victr@example.org");

        // the viewer's comment long-pressed (the list's ItemLongClickListener): the comment popup shows the catalogue's seven
        // default stickers (the server's grp1), each drawn, and its more button, and its bar's translate button is tapped where it is drawn
        GridView list = live.screen.messageList;
        View row = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
        assertTrue(row.performLongClick());
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.ViewGroup stickers = popup.findViewById(R.id.sticker_picker_popup_view_3);
        assertTrue(await(() -> popup.isShowing() && stickers.getChildCount() == 8 && stickers.getHeight() > 0
                && java.util.stream.IntStream.range(0, 7).allMatch(i -> ChatTest.drawn((android.widget.ImageView) stickers.getChildAt(i), "/stickers/grp1/" + ChatTest.DEFAULT_STICKERS[i]))
                && ((android.widget.ImageView) stickers.getChildAt(7)).getDrawable() != null));
        // its more button opens the popup's sticker grid: every group's stickers (grp1 to grp5), each drawn
        app.ui2.StoryViewTest.tap(stickers.getChildAt(7));
        ChatTest.allDrawn(popup.findViewById(R.id.sticker_picker_popup_view_2), 21);
        app.ui2.StoryViewTest.tap(live.findViewById(R.id.sticker_picker_popup_view).findViewById(R.id.imageView));

        // his messages translated, OK: kept for him on the phone (the live's settings go to no server), the screen says so
        TranslationPanel panel = live.getLiveStreamController().session.paginator;
        assertTrue(panel.dialog.isShowing());
        ((CheckBox) panel.panelView.findViewById(R.id.fromTranslateToggle)).setChecked(true);
        panel.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> panel.session.messages.getDetails().isActive()));
        assertEquals(vic.id, panel.session.messages.getDetails().getOwnerId().longValue());
        ArrayList<View> said = new ArrayList<>();
        live.getWindow().getDecorView().findViewsWithText(said, live.getString(R.string.translation_panel_text_5), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, said.size());
        assertFalse(serverLog().contains("/rest/translation/settings"));
        // the dialog closed: his comment asked of the translation service (request 31), its row shows the answer, his words after it in braces
        // (a row, not the last: the popup's Lottie stickers play on while the room's later events come)
        assertTrue(await(() -> java.util.stream.IntStream.range(0, list.getChildCount()).anyMatch(i -> shows(list.getChildAt(i), "Hi all\u00a0{Hi all}"))));
    }

    /** Whether the row's shown words hold the text. */
    static boolean shows(View row, String text) {
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty() && found.get(0).isShown();
    }

    @Test
    public void aChatMessageLongPressedAndTranslatedShowsItsTranslation() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bobt@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "adat@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        ChatActivity chat = ChatTest.chatWith(main, bob.id);
        // her message, then his answer from his phone: a plain text, whose subject type the app sends as null
        type(chat, R.id.replySummary, "Hello Bob");
        click(chat, R.id.attachButton);
        bob.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + ada + "\",\"chatMsg\":\"<id>77</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                + "</tp><name>Bob</name><msg>Hola Ada</msg><pt>0</pt><st>null</st><sb></sb>\"}", true).get(10, TimeUnit.SECONDS);
        GridView list = chat.findViewById(R.id.messages_list);
        assertTrue(await(() -> list.getChildCount() == 2 && list.getChildAt(1).getHeight() > 0));

        // his message long-pressed: the selection bar's translate button (ActionClickListener 18) is drawn
        assertTrue(list.getChildAt(1).performLongClick());
        View translate = chat.findViewById(R.id.rs_forward_btn);
        assertTrue(await(() -> translate.isShown() && translate.getWidth() > 0));
        // beside it delete, select all, share and the options menu, each whole in the window with its art and word; edit (her own link's) hidden
        for (int id : new int[]{R.id.ls_chat_more_btn, R.id.btn_back_chat, R.id.ls_call_btn, R.id.rs_forward_btn, R.id.rs_action_btn}) {
            android.widget.ImageView button = chat.findViewById(id);
            android.graphics.Rect place = new android.graphics.Rect();
            assertTrue(button.getGlobalVisibleRect(place) && place.width() == button.getWidth() && place.width() > 0);
            assertTrue(button.getDrawable() != null && button.getContentDescription().length() > 0);
        }
        assertEquals(View.GONE, chat.findViewById(R.id.ls_chat_link_btn).getVisibility());
        // the selection's overlay over the header: its button that sends the messages to a contact says so
        assertEquals("Forward", ((TextView) chat.findViewById(R.id.sel_overflow_button)).getText().toString());
        assertTrue(chat.findViewById(R.id.sel_overflow_button).isShown());
        translate.performClick();
        // request 78 into her language: his row shows the answer, his words after it in braces
        assertTrue(await(() -> shows(list.getChildAt(1), "Hola Ada\u00a0{Hola Ada}")));
    }

    @Test
    public void withTranslationTurnedOnInAChatHerMessageShowsItsTranslation() throws Exception {
        // his phone speaks Spanish (the lang its sign-up sends), hers English
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bobes@example.org&lang=es");
        ChatActivity chat = ChatTest.chatWith(ChatTest.signedIn("Ada Lovelace", "adaes@example.org"), bob.id);
        // the empty chat offers his language's translation (showTranslationPrompt); its button turns it on, kept by the server (request 30)
        assertTrue(await(() -> chat.findViewById(R.id.headerTranslationLink).isShown()));
        assertEquals("Spanish", ((TextView) chat.findViewById(R.id.translatedTap)).getText().toString());
        click(chat, R.id.translatedNever);
        ArrayList<View> said = new ArrayList<>();
        assertTrue(await(() -> {
            chat.getWindow().getDecorView().findViewsWithText(said, chat.getString(R.string.translation_panel_msg), View.FIND_VIEWS_WITH_TEXT);
            return !said.isEmpty();
        }));
        // her message goes translated into Spanish (request 31): its row shows the answer, her words after it in braces, and so does his phone
        type(chat, R.id.replySummary, "Hello Bob");
        click(chat, R.id.attachButton);
        GridView list = chat.findViewById(R.id.messages_list);
        assertTrue(await(() -> list.getChildCount() == 1 && shows(list.getChildAt(0), "Hello Bob\u00a0{Hello Bob}")));
        assertTrue(bob.next("0").contains("<msg>Hello Bob<font color=\"#898989\"><small>&nbsp;{Hello Bob}</small></font></msg>"));
    }
}
