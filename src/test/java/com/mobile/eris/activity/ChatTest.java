package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.model.Post;

import app.ui4.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.net.http.HttpClient;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


/**
 * Chat between two users: the signed-in user on the chat screen, the other one a second phone
 * played by a plain WebSocket client of the server's replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppRun {

    /** The other phone: an account made on the server and its socket, with what the server hands it. */
    public static class Peer {
        public long id;
        public String token;
        public java.net.http.WebSocket socket;
        /** His profile photo, which his room messages name (<pid>), as the app's own do. */
        public Long photo;
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        public Peer(String name, String email) throws Exception {
            JSONObject made = new JSONObject(post("/createaccount", "name=" + name + "&email=" + email + "&password=secret12&sex=M"));
            id = made.getJSONArray("data").getJSONObject(0).getLong("id");
            token = made.getJSONObject("state").getString("token");
            socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(
                    URI.create("ws://127.0.0.1:8765/liveStream/" + id + "/M/true/am/" + token + "/" + token),
                    new java.net.http.WebSocket.Listener() {
                        final StringBuilder text = new StringBuilder();

                        @Override
                        public CompletionStage<?> onText(java.net.http.WebSocket ws, CharSequence data, boolean last) {
                            text.append(data);
                            if (last) {
                                received.add(text.toString());
                                text.setLength(0);
                            }
                            ws.request(1);
                            return null;
                        }
                    }).get(10, TimeUnit.SECONDS);
        }

        /** The next chat message handed to this peer whose pt is that type. */
        public String next(String pt) throws Exception {
            for (String m; (m = received.poll(10, TimeUnit.SECONDS)) != null; ) {
                String chatMsg = new JSONObject(m).getString("chatMsg");
                if (chatMsg.contains("<pt>" + pt + "</pt>")) return chatMsg;
            }
            return null;
        }
    }

    /** The signed-in user, once the main screen's socket is connected. */
    static MainActivity signedIn(String name, String email) throws Exception {
        MainActivity main = signUp(name, email, "secret12");
        await(() -> main.socket != null && main.socket.isConnected());
        return main;
    }

    /** The chat with a member as a user reaches it: the drawer's people tabs list him, his row opens his profile, its message button the chat. */
    public static ChatActivity chatWith(MainActivity main, long profileId) throws Exception {
        com.mobile.eris.activity.ProfileActivity profile = com.mobile.eris.profile.ProfileTest.profile(main, profileId);
        profile.profileManager.rootView.findViewById(R.id.messageBtn).performClick();
        ChatActivity chat = next(profile);
        await(() -> chat.contact != null && chat.contact.getName() != null && chat.inputController.initialized);
        return chat;
    }

    public static boolean shows(ChatActivity chat, String text) {
        for (int i = 0; i < chat.controller.adapter.getCount(); i++) {
            Object item = chat.controller.adapter.getItem(i);
            if (item instanceof Post && text.equals(((Post) item).getTitle())) return true;
        }
        return false;
    }

    @Test
    public void aTypedMessageReachesTheContactAndTheAnswerShowsInTheOpenChat() throws Exception {
        Peer bob = new Peer("Bob", "bob@example.org");
        MainActivity main = signedIn("Ada Lovelace", "ada@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        ChatActivity chat = chatWith(main, bob.id);
        assertEquals("Bob", chat.contact.getName());
        // the input's more menu, photo, send, camera and voice buttons, its emoji and sticker tabs
        // and the header's back and call buttons are drawn
        for (int id : new int[] {R.id.emojiButton, R.id.stickerButton, R.id.attachButton, R.id.cameraButton,
                R.id.voiceToggleButton, R.id.emojiTab, R.id.stickerTab, R.id.backButton, R.id.statusMenu}) {
            android.view.View v = chat.findViewById(id);
            if (v instanceof android.view.ViewGroup) v = ((android.view.ViewGroup) v).getChildAt(0);
            assertTrue(((android.widget.ImageView) v).getDrawable() != null);
        }

        type(chat, R.id.replySummary, "Hello Bob");
        click(chat, R.id.attachButton);
        String got = bob.next("0");
        assertTrue(got, got.contains("<msg>Hello Bob</msg>") && got.contains("<fp>" + ada + "</fp>"));
        assertTrue(shows(chat, "Hello Bob"));

        bob.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + ada + "\",\"chatMsg\":\"<id>77</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                + "</tp><name>Bob</name><msg>Hi Ada</msg><pt>0</pt><st>N</st><sb></sb>\"}", true).get(10, TimeUnit.SECONDS);
        assertTrue(await(() -> shows(chat, "Hi Ada")));
        // its row is laid out in the message list, on screen above the input
        android.widget.GridView list = chat.findViewById(R.id.messages_list);
        assertTrue(await(() -> list.getChildCount() > 0 && list.getChildAt(list.getChildCount() - 1).getHeight() > 0));
        android.view.View row = list.getChildAt(list.getChildCount() - 1);
        // his answer to her message has its bubble, not the clear ground its row starts with
        assertTrue(!(list.getAdapter().getView(1, null, list).findViewById(R.id.message_bubble).getBackground() instanceof android.graphics.drawable.ColorDrawable));
        int[] rowAt = new int[2], inputAt = new int[2];
        row.getLocationInWindow(rowAt);
        chat.findViewById(R.id.input_block).getLocationInWindow(inputAt);
        assertTrue(rowAt[1] + row.getHeight() <= inputAt[1] && inputAt[1] < chat.findViewById(R.id.content_chat).getHeight());
        // the open chat tells the sender it was read
        String read = bob.next("31");
        assertTrue(read, read != null && read.contains("<id>77</id>") && read.contains("<msg>R</msg>"));
        // an answer that begins with the word test shows its words
        bob.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + ada + "\",\"chatMsg\":\"<id>78</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                + "</tp><name>Bob</name><msg>test drive on Sunday?</msg><pt>0</pt><st>N</st><sb></sb>\"}", true).get(10, TimeUnit.SECONDS);
        assertTrue(await(() -> shows(chat, "test drive on Sunday?")));
        int at = chat.controller.adapter.getCount() - 1;
        assertEquals("test drive on Sunday?", ((Post) chat.controller.adapter.getItem(at)).getTitle());
        assertTrue(chat.controller.adapter.getView(at, null, list).findViewById(R.id.message_text).getVisibility() == android.view.View.VISIBLE);
    }

    /** A held message's popup: its reaction row drawn across it, its more button the grid of every group's stickers, each drawn, whose GIF reacts to that message (pt 35, heard by the partner); a hold on another message opens it again, the GIF first, a picture of which reacts to it; each reacted row shows its reaction, the GIF playing; the next hold's row leads with both, and its GIF reacts. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aHeldMessagesPopupReactsWithAStickerAndOpensAgain() throws Exception {
        Peer bob = new Peer("Bob", "bob7@example.org");
        ChatActivity chat = chatWith(signedIn("Ada Lovelace", "ada7@example.org"), bob.id);
        long ada = AppSession.instance.currentUser.getUserId();
        for (int id = 77; id <= 78; id++) {
            bob.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + ada + "\",\"chatMsg\":\"<id>" + id + "</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                    + "</tp><name>Bob</name><msg>Hi Ada " + id + "</msg><pt>0</pt><st>null</st><sb></sb>\"}", true).get(10, TimeUnit.SECONDS);
        }
        android.widget.GridView list = chat.findViewById(R.id.messages_list);
        assertTrue(await(() -> list.getChildCount() == 2 && list.getChildAt(1).getHeight() > 0));
        String gif = "/stickers/grp2/wave.gif", picture = "/stickers/grp1/" + DEFAULT_STICKERS[0];
        String[] grp1 = java.util.Arrays.stream(DEFAULT_STICKERS).map(s -> "/stickers/grp1/" + s).toArray(String[]::new);
        // each hold's row: grp1's seven, then the last reacted with first (the rest grp1's in order)
        String[][] rows = {grp1, {gif, grp1[0], grp1[1], grp1[2], grp1[3], grp1[4], grp1[5]}, {picture, gif, grp1[1], grp1[2], grp1[3], grp1[4], grp1[5]}};
        for (int show = 0; show < 3; show++) {
            assertTrue(await(() -> list.getChildCount() == 2));
            hold(list.getChildAt(show == 0 ? 0 : 1));
            android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.view.ViewGroup stickers = popup.findViewById(R.id.sticker_picker_popup_view_3);
            String[] row = rows[show];
            // the row's seven stickers and its more button, side by side across the popup
            assertTrue(await(() -> popup.isShowing() && stickers.getChildCount() == 8
                    && java.util.stream.IntStream.range(0, 7).allMatch(i -> drawn((android.widget.ImageView) stickers.getChildAt(i), row[i]))));
            for (int i = 0; i < 8; i++) {
                android.view.View reaction = stickers.getChildAt(i);
                assertTrue(reaction.getHeight() > 20 && reaction.getWidth() >= stickers.getWidth() / 9 && (i == 0 || reaction.getLeft() >= stickers.getChildAt(i - 1).getRight()));
            }
            String id = show == 0 ? "77" : "78", sent = show == 1 ? picture : gif;
            if (show == 0) {
                // the more button: the grid of every sticker group that the app reads, each sticker drawn; its GIF tapped
                app.ui2.StoryViewTest.tap(stickers.getChildAt(7));
                android.widget.GridView grid = popup.findViewById(R.id.sticker_picker_popup_view_2);
                allDrawn(grid, 21);
                int at = java.util.stream.IntStream.range(0, 21).filter(i -> gif.equals(grid.getAdapter().getItem(i))).findFirst().getAsInt();
                grid.setSelection(at);
                assertTrue(await(() -> at >= grid.getFirstVisiblePosition() && at <= grid.getLastVisiblePosition()));
                grid.performItemClick(grid.getChildAt(at - grid.getFirstVisiblePosition()), at, at);
            } else {
                // the row's second: grp1's picture, then the GIF
                app.ui2.StoryViewTest.tap(stickers.getChildAt(1));
            }
            String heard = bob.next("35");
            assertTrue(heard, heard != null && heard.contains("<id>" + id + "</id>") && heard.contains("<sb_mr>" + sent + "</sb_mr>"));
            if (show == 1) {
                // her two reacted rows: each shows its reaction under the bubble, the GIF's frames advancing with the clock
                for (int r = 0; r < 2; r++) {
                    int at = r;
                    String shown = rows[2][1 - r];
                    android.widget.ImageView[] reaction = new android.widget.ImageView[1];
                    assertTrue(shown, await(() -> list.getChildCount() == 2 && (reaction[0] = (android.widget.ImageView) ((android.view.ViewGroup) list.getChildAt(at).findViewById(R.id.media_reactions)).getChildAt(0)) != null
                            && reaction[0].isShown() && drawn(reaction[0], shown)));
                }
                pl.droidsonroids.gif.GifDrawable playing = (pl.droidsonroids.gif.GifDrawable) ((android.widget.ImageView) ((android.view.ViewGroup) list.getChildAt(0).findViewById(R.id.media_reactions)).getChildAt(0)).getDrawable();
                for (int tick = 0; tick < 3; tick++) {
                    int frame = playing.getCurrentFrameIndex();
                    assertTrue(await(() -> {
                        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                        return playing.getCurrentFrameIndex() != frame;
                    }));
                }
            }
        }
    }

    /** The reaction row's stickers with no reaction yet: grp1's seven, in the popup's order. */
    public static final String[] DEFAULT_STICKERS = {"v1_x11.png", "v1_o66.png", "v1_o40.png", "v1_l14.png", "v1_o58.png", "v1_l10.png", "v1_a6.png"};

    /**
     * Whether the view draws that sticker of the server's art (stubs/server/img + its path): a decoded picture holding the
     * colour of its one shape. Run with NATIVE graphics, which decode the bytes themselves (the default decodes any as a blank).
     */
    public static boolean drawn(android.widget.ImageView view, String sticker) {
        try {
            java.awt.image.BufferedImage art = javax.imageio.ImageIO.read(new java.io.File("stubs/server/img" + sticker));
            // a Lottie sticker's shape: its solid layer's colour; an animated one's picture: the view drawn
            int shape = sticker.endsWith(".json") ? 0xff000000 | Integer.parseInt(new String(java.nio.file.Files.readAllBytes(new java.io.File("stubs/server/img" + sticker).toPath())).replaceAll("(?s).*\"sc\":\"#(\\w{6})\".*", "$1"), 16)
                    : java.util.Arrays.stream(art.getRGB(0, 0, art.getWidth(), art.getHeight(), null, 0, art.getWidth())).filter(c -> c >>> 24 == 255).findFirst().getAsInt();
            android.graphics.Bitmap shown = view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap()
                    : android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            if (!(view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) view.draw(new android.graphics.Canvas(shown));
            int[] pixels = new int[shown.getWidth() * shown.getHeight()];
            shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
            return java.util.Arrays.stream(pixels).anyMatch(c -> c == shape);
        } catch (Exception notYet) {
            return false;
        }
    }

    /** The shown sticker grid holds that many stickers of the server's groups (grp1 to grp5), each drawn where the grid scrolls to it. */
    public static void allDrawn(android.widget.GridView grid, int count) {
        assertTrue(await(() -> grid.isShown() && grid.getWidth() > 0 && grid.getHeight() > 0 && grid.getChildCount() > 0));
        assertEquals(count, grid.getAdapter().getCount());
        for (int i = 0; i < count; i++) {
            String sticker = (String) grid.getAdapter().getItem(i);
            assertTrue(sticker, sticker.matches("/stickers/grp[1-5]/\\w+\\.(png|json|gif)"));
            int at = i;
            grid.setSelection(at);
            assertTrue(sticker, await(() -> at >= grid.getFirstVisiblePosition() && at <= grid.getLastVisiblePosition()
                    && drawn((android.widget.ImageView) grid.getChildAt(at - grid.getFirstVisiblePosition()), sticker)));
        }
    }

    /** A finger held on the view till its long press. */
    static void hold(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The chat's options menu (its menu button) offers the contact's actions; following and blocking reach the server. */
    @Test
    public void theChatMenuFollowsAndBlocksTheContact() throws Exception {
        long bob = com.mobile.eris.profile.ProfileTest.member("Bob Stone", "bob5@example.org");
        ChatActivity chat = chatWith(signUp("Ada Lovelace", "ada5@example.org", "secret12"), bob);
        android.view.View button = chat.findViewById(R.id.showMenu);
        assertTrue(button.getHeight() > 0 && button.getBottom() < chat.findViewById(R.id.content_chat).getHeight());
        click(chat, R.id.showMenu);
        android.view.Menu menu = chat.popupMenu.getMenu();
        for (int id : new int[] {R.id.block_user_menu_item, R.id.help_menu_item, R.id.mute_notification_menu_item, R.id.clear_messages_menu_item, R.id.clear_chat_menu_item}) {
            assertTrue(menu.findItem(id).getTitle().toString(), menu.findItem(id).isVisible());
        }
        // Bob is not blocked: the unblock item stays hidden
        assertTrue(!menu.findItem(R.id.unblock_user_menu_item).isVisible());
        menu.performIdentifierAction(R.id.help_menu_item, 0);
        assertTrue(await(() -> AccountTest.log().contains("/rest/relation/add")));
        menu.performIdentifierAction(R.id.block_user_menu_item, 0);
        assertTrue(await(() -> AccountTest.log().contains("/rest/profile/block")));
    }

    /** A long-pressed message's selection bar: Select all selects every message listed (hers and his), its count drawn beside the bar's buttons, its second tap clears them, and the delete then deletes them all, for good. */
    @Test
    public void selectAllSelectsEveryMessageAndTheSelectionIsDeleted() throws Exception {
        Peer bob = new Peer("Bob", "bob6@example.org");
        MainActivity main = signedIn("Ada Lovelace", "ada6@example.org");
        ChatActivity chat = chatWith(main, bob.id);
        long ada = AppSession.instance.currentUser.getUserId();
        android.widget.GridView list = chat.findViewById(R.id.messages_list);
        // her message, his answer, twice: her first message is the list's first row
        for (int i = 1; i <= 2; i++) {
            type(chat, R.id.replySummary, "Hello " + i);
            click(chat, R.id.attachButton);
            bob.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + ada + "\",\"chatMsg\":\"<id>7" + i + "</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                    + "</tp><name>Bob</name><msg>Hi " + i + "</msg><pt>0</pt><st>null</st><sb></sb>\"}", true).get(10, TimeUnit.SECONDS);
            int listed = 2 * i;
            assertTrue(await(() -> list.getAdapter().getCount() == listed));
        }
        assertTrue(await(() -> list.getChildCount() > 2));
        assertEquals("Hello 1", ((Post) list.getAdapter().getItem(0)).getTitle());
        int selection = chat.getResources().getColor(R.color.selection);
        // whether each row on screen is highlighted as selected, or each is not
        java.util.function.Predicate<Boolean> rows = selected -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                android.graphics.drawable.Drawable ground = list.getChildAt(i).getBackground();
                if (selected != (ground instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) ground).getColor() == selection)) return false;
            }
            return true;
        };
        androidx.appcompat.widget.Toolbar bar = chat.findViewById(R.id.toolbar_default);
        assertTrue(list.getChildAt(0).performLongClick() && await(bar::isShown));
        click(chat, R.id.btn_back_chat);
        assertEquals("4", bar.getTitle().toString());
        assertTrue(rows.test(true));
        // the count is drawn in the bar, before its delete button
        java.util.ArrayList<android.view.View> counts = new java.util.ArrayList<>();
        bar.findViewsWithText(counts, "4", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View count = counts.get(0), delete = chat.findViewById(R.id.ls_chat_more_btn);
        assertTrue(await(() -> count.isShown() && count.getWidth() > 0 && count.getHeight() > 0 && delete.getWidth() > 0));
        int[] countAt = new int[2], deleteAt = new int[2];
        count.getLocationInWindow(countAt);
        delete.getLocationInWindow(deleteAt);
        assertTrue(countAt[0] + count.getWidth() <= deleteAt[0]);
        click(chat, R.id.btn_back_chat);
        assertTrue(!bar.isShown() && rows.test(false));

        assertTrue(list.getChildAt(1).performLongClick() && await(bar::isShown));
        click(chat, R.id.btn_back_chat);
        click(chat, R.id.ls_chat_more_btn);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // each message is marked deleted ("D", its row drawn so) and the server is asked to delete them
        assertTrue(await(() -> AccountTest.log().contains("/rest/message/delete")));
        for (int i = 0; i < 4; i++) assertEquals("D", ((Post) list.getAdapter().getItem(i)).getTag());
        // they stay deleted, his as hers: his next message lists the chat in her inbox, and the chat opened from there shows only it
        ChatExtrasTest.say(bob, ada, 79, "Still there?");
        assertTrue(await(() -> shows(chat, "Still there?")));
        click(chat, R.id.backButton);
        ChatActivity again = app.ui2.StoryViewTest.conversation(main);
        assertTrue(await(() -> shows(again, "Still there?")));
        assertEquals(1, again.controller.adapter.getCount());
    }
}
