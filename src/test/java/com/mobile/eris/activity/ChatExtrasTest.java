package com.mobile.eris.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The chat screen beyond typed text: a reply quoting the contact's message, a sticker of the server's art (and the sticker screen's groups), a GIF found by a search and shown, the contact picker, a location picked on the map, a received location shown as its snapshot that a tap opens on the map. */
@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest extends AppRun {

    /** bob's chat message to ada, as his phone sends it. */
    public static void say(ChatTest.Peer bob, long ada, long id, String text) throws Exception {
        bob.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + ada + "\",\"chatMsg\":\"<id>" + id + "</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                + "</tp><name>Bob</name><msg>" + text + "</msg><pt>0</pt><st>N</st><sb></sb>\"}", true).get(10, TimeUnit.SECONDS);
    }

    /** Her chat with bob, who has written text to her: it is shown there. */
    private static ChatActivity written(MainActivity main, ChatTest.Peer bob, long id, String text) throws Exception {
        long ada = AppSession.instance.currentUser.getUserId();
        ChatActivity chat = ChatTest.chatWith(main, bob.id);
        say(bob, ada, id, text);
        assertTrue(await(() -> ChatTest.shows(chat, text)));
        return chat;
    }

    static int position(ChatActivity chat, String text) {
        for (int i = 0; i < chat.controller.adapter.getCount(); i++) {
            Object item = chat.controller.adapter.getItem(i);
            if (item instanceof Post && text.equals(((Post) item).getTitle())) return i;
        }
        return -1;
    }

    @Test
    public void theReplyActionQuotesTheSelectedMessageAndTheNextMessageAnswersIt() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.reply@example.org");
        ChatActivity chat = written(ChatTest.signedIn("Ada Reply", "ada.reply@example.org"), bob, 77, "Hi Ada");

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

        // the next message goes out as the reply to it, and the quote goes away
        type(chat, R.id.replySummary, "Hello again");
        click(chat, R.id.attachButton);
        String got = bob.next("0");
        assertTrue(got, got != null && got.contains("<msg>Hello again</msg>") && got.contains("<sb_rd>77</sb_rd>"));
        assertEquals(View.GONE, chat.findViewById(R.id.threadPanel).getVisibility());
        // and its row in the chat shows the message it answers
        at = position(chat, "Hello again");
        FrameLayout answered = list.getAdapter().getView(at, null, list).findViewById(R.id.reply_preview);
        assertEquals(View.VISIBLE, answered.getVisibility());
        assertEquals("Hi Ada", ((TextView) answered.findViewById(R.id.body_text)).getText().toString());

        // the reply ended the selection: a reply to her own message quotes that one
        at = position(chat, "Hello again");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, at);
        await(() -> chat.findViewById(R.id.sel_count_view).isShown());
        click(chat, R.id.sel_count_view);
        assertEquals("Hello again", ((TextView) quote.findViewById(R.id.body_text)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aStickerFromThePanelReachesTheContactAsTheServersImage() throws Exception {
        // the server's sticker art: its grp1 group, the seven default stickers it ships
        File art = new File("stubs/server/img/stickers/grp1/v1_a6.png");
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.sticker@example.org");
        MainActivity main = ChatTest.signedIn("Ada Sticker", "ada.sticker@example.org");
        ChatActivity chat = ChatTest.chatWith(main, bob.id);

        // the input's more menu, its stickers item, the sticker: it goes into the message, which is sent
        click(chat, R.id.emojiButton);
        assertTrue(chat.inputController.emojiPopup.isShowing());
        chat.inputController.emojiPopup.container.findViewById(R.id.chat_input_panel_view_11).performClick();
        GridView grid = chat.findViewById(R.id.stickerGridView2);
        assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(await(() -> chat.inputController.inputEditText.getText().toString().contains("/img/stickers/grp1/v1_a6.png")));
        click(chat, R.id.attachButton);
        String got = bob.next("0");
        String link = "http://127.0.0.1:8765/img/stickers/grp1/v1_a6.png";
        assertTrue(got, got.contains("<img src=\"" + link + "\" />"));
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            assertArrayEquals(Files.readAllBytes(art.toPath()), in.readAllBytes());
        }

        // the bar's tabs after the (hidden) history tab: grp1 to grp5, each tapped where it is drawn shows its own stickers, each drawn
        android.view.ViewGroup bar = chat.findViewById(R.id.sticker_grp_layout);
        String picked = null;
        for (int g = 1; g <= 5; g++) {
            app.ui2.StoryViewTest.tap(bar.getChildAt(g));
            GridView shown = chat.findViewById(g == 1 ? R.id.stickerGridView2 : R.id.stickerGridView1);
            ChatTest.allDrawn(shown, g == 1 ? 7 : g == 2 ? 5 : 3);
            for (int i = 0; i < shown.getAdapter().getCount(); i++) assertTrue(((String) shown.getAdapter().getItem(i)).startsWith("/stickers/grp" + g + "/"));
            if (g == 4) {
                // one of grp4's, tapped, is sent to bob as its own message
                picked = (String) shown.getAdapter().getItem(1);
                shown.performItemClick(shown.getChildAt(1), 1, 1);
                got = bob.next("0");
                assertTrue(got, got.contains("<img gcnt=\"1\" src=\"http://127.0.0.1:8765/img" + picked + "\""));
            }
        }
        // the history tab, shown once a sticker is sent, shows the two sent, each drawn
        app.ui2.StoryViewTest.tap(bar.getChildAt(0));
        GridView history = chat.findViewById(R.id.stickerGridView1);
        ChatTest.allDrawn(history, 2);
        assertEquals(picked, history.getAdapter().getItem(0));
        assertEquals("/stickers/grp1/v1_a6.png", history.getAdapter().getItem(1));

        // grp2's Lottie sticker and GIF sticker, each playing in its cell as the clock goes on (the test moves the clock: a cell
        // plays its Lottie 50 times, which frames that each move it run through at once)
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        app.ui2.StoryViewTest.tap(bar.getChildAt(2));
        GridView animated = chat.findViewById(R.id.stickerGridView1);
        playing(animated);
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // a new account has no coins: the offer's OK refuses, its other button closes it (sending nothing: bob's next message is the paid one below)
        android.app.Dialog offer = offer(animated, 2, "You have 0 coins");
        offer.findViewById(R.id.btn_choice_2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog refusal = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("You don't have enough coins", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        refusal.dismiss();
        offer.findViewById(R.id.btn_choice_1).performClick();
        assertTrue(!offer.isShowing());

        // with the coins she buys, back in the chat: the GIF's offer closed by its other button sends nothing, the Lottie's OK sends it, paid in her coins
        while (shadowOf(main).getNextStartedActivity() != null) ;
        buyCoins(main);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        ChatActivity again = ChatTest.chatWith(main, bob.id);
        click(again, R.id.emojiButton);
        again.inputController.emojiPopup.container.findViewById(R.id.chat_input_panel_view_11).performClick();
        android.widget.ImageView grp2 = (android.widget.ImageView) ((android.view.ViewGroup) again.findViewById(R.id.sticker_grp_layout)).getChildAt(2);
        assertTrue(await(() -> grp2.getWidth() > 0 && grp2.getDrawable() != null));
        app.ui2.StoryViewTest.tap(grp2);
        GridView paid = again.findViewById(R.id.stickerGridView1);
        assertTrue(await(() -> paid.isShown() && paid.getAdapter().getCount() == 5 && paid.getChildCount() == 5));
        int coins = com.mobile.eris.profile.UpdateUserFragment.getInstance().getCoinAmount();
        offer(paid, 4, "You have " + coins + " coins").findViewById(R.id.btn_choice_1).performClick();
        offer = offer(paid, 2, "You have " + coins + " coins");
        offer.findViewById(R.id.btn_choice_2).performClick();
        assertTrue(!offer.isShowing());
        got = bob.next("0");
        assertTrue(got, got.contains("gcnt=\"1\" src=\"http://127.0.0.1:8765/img/stickers/grp2/pulse.json\"") && got.contains("<st>S</st>"));
        assertEquals(coins - 5, com.mobile.eris.profile.UpdateUserFragment.getInstance().getCoinAmount());
        assertTrue(post("/rest/wallet/get", "userId=" + AppSession.instance.currentUser.getUserId() + "&token=" + AppSession.instance.currentUser.getAuthKey()).contains("\"coins\":" + (coins - 5) + ","));
    }

    /** grp2's Lottie cell (2) and GIF cell (4): each plays its sticker, its frames going on as the clock does. */
    static void playing(GridView grid) {
        View[] cells = new View[2];
        assertTrue(await(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return grid.isShown() && grid.getChildCount() == 5 && (cells[0] = grid.getChildAt(2)) instanceof com.airbnb.lottie.LottieAnimationView
                    && ((com.airbnb.lottie.LottieAnimationView) cells[0]).getComposition() != null
                    && (cells[1] = grid.getChildAt(4)) instanceof pl.droidsonroids.gif.GifImageView && ((pl.droidsonroids.gif.GifImageView) cells[1]).getDrawable() instanceof pl.droidsonroids.gif.GifDrawable;
        }));
        assertEquals("/stickers/grp2/pulse.json", grid.getAdapter().getItem(2));
        assertEquals("/stickers/grp2/wave.gif", grid.getAdapter().getItem(4));
        com.airbnb.lottie.LottieAnimationView lottie = (com.airbnb.lottie.LottieAnimationView) cells[0];
        pl.droidsonroids.gif.GifDrawable gif = (pl.droidsonroids.gif.GifDrawable) ((pl.droidsonroids.gif.GifImageView) cells[1]).getDrawable();
        assertTrue(lottie.isAnimating());
        for (int tick = 0; tick < 3; tick++) {
            float frame = lottie.getFrame();
            int gifFrame = gif.getCurrentFrameIndex();
            assertTrue(await(() -> {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return ChatTest.drawn((android.widget.ImageView) cells[1], "/stickers/grp2/wave.gif") && ChatTest.drawn(lottie, "/stickers/grp2/pulse.json")
                        && lottie.getFrame() != frame && gif.getCurrentFrameIndex() != gifFrame;
            }));
        }
    }

    /** The coin offer a tap on the grid's animated sticker at that position opens: her balance and the price, each shown line and button worded and read on the ground the dialog draws under it. */
    static android.app.Dialog offer(GridView grid, int at, String balance) {
        grid.performItemClick(grid.getChildAt(at - grid.getFirstVisiblePosition()), at, at);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(balance, ((TextView) offer.findViewById(R.id.txtBox)).getText().toString());
        assertEquals("Costs 5 coins", ((TextView) offer.findViewById(R.id.txt_cost)).getText().toString());
        assertEquals("Cancel", ((TextView) offer.findViewById(R.id.btn_choice_1)).getText().toString());
        View root = offer.getWindow().getDecorView();
        assertTrue(await(() -> root.getWidth() > 0 && root.getHeight() > 0));
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(drawn));
        for (TextView line : lines(root, new java.util.ArrayList<>())) {
            int[] place = new int[2];
            line.getLocationInWindow(place);
            // the ground: the line's right end, past its words
            int ground = drawn.getPixel(place[0] + line.getWidth() - 3, place[1] + line.getHeight() / 2);
            assertTrue(line.getText() + " " + (line.getId() > 0 ? line.getResources().getResourceEntryName(line.getId()) : ""), line.length() > 0 && line.getHeight() > 0
                    && androidx.core.graphics.ColorUtils.calculateContrast(line.getCurrentTextColor(), ground) >= 3);
        }
        return offer;
    }

    /** The shown text views under view (buttons among them). */
    static java.util.List<TextView> lines(View view, java.util.List<TextView> found) {
        if (view instanceof TextView && view.isShown()) found.add((TextView) view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) lines(((android.view.ViewGroup) view).getChildAt(i), found);
        return found;
    }
    @Test
    public void aStickerGroupTheServerAddsIsFetchedFromTheStickerScreen() throws Exception {
        ChatTest.signedIn("Ada Hearts", "ada.hearts@example.org");
        // a group that came after the sign-in's sync: the sticker screen lists it to fetch
        File art = new File(store.getParentFile(), "img/stickers/hearts/h1.png");
        art.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", art);
        StickerActivity screen = open(new android.content.Intent(RuntimeEnvironment.getApplication(), StickerActivity.class));
        android.widget.LinearLayout groups = screen.findViewById(R.id.sticker_group_container);
        assertTrue(await(() -> groups.getChildCount() > 0));
        android.view.ViewGroup row = null;
        for (int i = 0; i < groups.getChildCount(); i += 2) {  // each row, then its divider
            android.view.ViewGroup group = (android.view.ViewGroup) groups.getChildAt(i);
            if ("hearts".equals(((TextView) group.getChildAt(1)).getText().toString())) row = group;
        }
        android.view.ViewGroup action = (android.view.ViewGroup) row.getChildAt(2);
        action.getChildAt(0).performClick();
        app.storage.ImageLoader settings = (app.storage.ImageLoader) MainActivity.appState.callback;
        assertTrue(await(() -> String.valueOf(settings.getString("STICKER_GROUP_CODES")).contains("hearts,")));
        assertEquals("/stickers/hearts/h1.png,", settings.getString("STICKER_GROUP_ITEM_PREFIX_hearts"));
    }

    /** A tap on the picker's cell at that position, as RecyclerView binds it: the GIF message the contact then gets. */
    static String tap(androidx.recyclerview.widget.RecyclerView grid, int at, ChatTest.Peer to) throws Exception {
        androidx.recyclerview.widget.RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(cell, at);
        cell.itemView.performClick();
        for (String m; (m = to.received.poll(10, TimeUnit.SECONDS)) != null; ) {
            String chatMsg = new org.json.JSONObject(m).getString("chatMsg");
            if (chatMsg.contains("<img")) return chatMsg;
        }
        return null;
    }

    /** The GIFs that the view's rows show: a GifImageView holding a GifDrawable, of that width. */
    static int gifsShown(View view, int width) {
        if (view instanceof pl.droidsonroids.gif.GifImageView) {
            android.graphics.drawable.Drawable gif = ((pl.droidsonroids.gif.GifImageView) view).getDrawable();
            return gif instanceof pl.droidsonroids.gif.GifDrawable && gif.getIntrinsicWidth() == width ? 1 : 0;
        }
        int n = 0;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            n += gifsShown(((android.view.ViewGroup) view).getChildAt(i), width);
        }
        return n;
    }

    @Test
    public void aGifFoundByASearchIsSentAndShownOnBothSides() throws Exception {
        // the server's GIFs: files in its img folder, found by their names (a 3x2 image)
        byte[] gif = java.util.Base64.getDecoder().decode("R0lGODlhAwACAIAAAP8AAP///yH5BAAAAAAALAAAAAADAAIAAAIDhI9WADs=");
        new File(store.getParentFile(), "img").mkdirs();
        Files.write(new File(store.getParentFile(), "img/party.gif").toPath(), gif);
        Files.write(new File(store.getParentFile(), "img/cat.gif").toPath(), gif);
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.gif@example.org");
        MainActivity main = ChatTest.signedIn("Ada Gif", "ada.gif@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        ChatActivity chat = ChatTest.chatWith(main, bob.id);

        // the input's GIF tab opens the picker on the trending GIFs; its search finds one by name, a tap sends it
        click(chat, R.id.stickerTab);
        androidx.recyclerview.widget.RecyclerView grid = chat.findViewById(R.id.giphy_grid);
        assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2));
        click(chat, R.id.image_search);
        type(chat, R.id.search_input, "party");
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 1));
        String got = tap(grid, 0, bob);
        String link = "http://127.0.0.1:8765/img/party.gif";
        assertTrue(got, got != null && got.contains("m-type=\"giphy\" m-height=\"2\" m-width=\"3\" m-id=\"party\" src=\"" + link + "\""));
        // the chat's row shows it (its first frame, by the decoder's stand-in), and the same GIF from bob
        GridView list = chat.controller.listView;
        View sent = list.getAdapter().getView(0, null, list);
        assertTrue(await(() -> gifsShown(sent, 3) == 1));
        bob.socket.sendText(new org.json.JSONObject().put("mtype", "chat").put("targetUserId", String.valueOf(ada)).put("chatMsg", "<id>79</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                + "</tp><name>Bob</name>" + got.substring(got.indexOf("<msg>"), got.indexOf("</msg>") + 6) + "<pt>0</pt><st>E</st><sb></sb>").toString(), true).get(10, TimeUnit.SECONDS);
        assertTrue(await(() -> list.getAdapter().getCount() == 2));
        View received = list.getAdapter().getView(1, null, list);
        assertTrue(await(() -> gifsShown(received, 3) == 1));
    }

    @Test
    public void aGifSearchScrolledPastItsLastPageKeepsItsGifs() throws Exception {
        // a hundred GIFs by one name, a full page of the picker's search; the next page is empty
        byte[] gif = java.util.Base64.getDecoder().decode("R0lGODlhAwACAIAAAP8AAP///yH5BAAAAAAALAAAAAADAAIAAAIDhI9WADs=");
        new File(store.getParentFile(), "img").mkdirs();
        File[] dogs = new File[100];
        for (int i = 0; i < 100; i++) {
            Files.write((dogs[i] = new File(store.getParentFile(), String.format("img/dog%03d.gif", i))).toPath(), gif);
        }
        try {
            ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.page@example.org");
            ChatActivity chat = ChatTest.chatWith(ChatTest.signedIn("Ada Page", "ada.page@example.org"), bob.id);
            click(chat, R.id.stickerTab);
            androidx.recyclerview.widget.RecyclerView grid = chat.findViewById(R.id.giphy_grid);
            assertTrue(await(() -> grid.getAdapter() != null));
            click(chat, R.id.image_search);
            type(chat, R.id.search_input, "dog");
            assertTrue(await(() -> grid.getAdapter().getItemCount() == 100));
            // her finger swipes the grid up to its end, which asks for the next page
            picker.GifPickerController picker = chat.inputController.recorder;
            for (int i = 0; i < 40 && !picker.loading; i++) {
                int[] at = new int[2];
                grid.getLocationInWindow(at);
                float x = at[0] + grid.getWidth() / 2f, y = at[1] + grid.getHeight() * 0.8f;
                long t = android.os.SystemClock.uptimeMillis();
                // slowly: a scroll of more than 20 px at once slides the panel away
                for (int step = 0; step <= 21; step++) {
                    int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 21 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                    grid.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 100, action, x, y - Math.min(step, 20) * 15, 0));
                }
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            assertTrue("last shown " + java.util.Arrays.toString(picker.layoutManager.findLastVisibleItemPositions(null)) + ", grid shown " + grid.isShown(), picker.loading);
            assertEquals(1, picker.offset);
            // the empty page, once answered, leaves the hundred GIFs in the grid
            assertFalse(await(() -> grid.getAdapter().getItemCount() != 100));
        } finally {
            // the other tests' searches see the server's GIFs without these
            for (File dog : dogs) dog.delete();
        }
    }

    /** Her answer typed and sent in the chat: bob's phone gets it. */
    static ChatActivity answered(ChatActivity chat, ChatTest.Peer bob, String answer) throws Exception {
        type(chat, R.id.replySummary, answer);
        click(chat, R.id.attachButton);
        String got = bob.next("0");
        assertTrue(got, got != null && got.contains("<msg>" + answer + "</msg>"));
        return chat;
    }

    @Test
    public void theContactPickerOffersTheContactsTheUserChatsWith() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.pick@example.org");
        // ada answers: bob is a contact she chats with
        ChatActivity chat = answered(written(ChatTest.signedIn("Ada Pick", "ada.pick@example.org"), bob, 78, "Hi Ada"), bob, "Hello Bob");

        // the picker the input's more menu opens to send a contact (ClickHandler, request 32)
        click(chat, R.id.emojiButton);
        chat.inputController.emojiPopup.container.findViewById(R.id.chat_input_panel_view_10).performClick();
        ContactListActivity picker = next(chat);
        assertTrue(await(() -> picker.contactHelper.contacts != null && !picker.contactHelper.contacts.isEmpty()));
        assertEquals(1, picker.contactHelper.contacts.size());
        assertEquals(Long.valueOf(bob.id), ((Post) picker.contactHelper.contacts.get(0)).getOwner().getUserId());
        // his row is on the picker's screen
        assertTrue(await(() -> picker.contactGrid.getChildCount() == 1 && picker.contactGrid.getChildAt(0).getHeight() > 0));
    }

    @Test
    public void aForwardedMessageReachesThePickedContact() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.fwd@example.org");
        ChatActivity chat = answered(written(ChatTest.signedIn("Ada Fwd", "ada.fwd@example.org"), bob, 80, "Look at this"), bob, "Seen");

        // a long press selects the message, the selection's forward button opens the picker
        GridView list = chat.controller.listView;
        int at = position(chat, "Look at this");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, at);
        await(() -> chat.findViewById(R.id.sel_overflow_button).isShown());
        click(chat, R.id.sel_overflow_button);
        ContactListActivity picker = next(chat);
        GridView contacts = picker.findViewById(R.id.contactGrid);
        assertTrue(await(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1));

        // picking bob names him and offers send; un-picking takes send away
        View send = picker.findViewById(R.id.contact_picker_view_3);
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        assertTrue(await(send::isShown));
        assertEquals("Bob", ((TextView) picker.findViewById(R.id.contact_picker_view_4)).getText().toString());
        assertTrue(contacts.getHeight() > 0);
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        assertTrue(await(() -> !send.isShown()));
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        assertTrue(await(send::isShown));
        send.performClick();
        String got = bob.next("0");
        assertTrue(got, got != null && got.contains("<msg>Look at this</msg>"));
    }

    /** A photo taken by the camera that the chat's camera button asks for, uploaded as the chat's file. */
    static void cameraPhoto(ChatActivity chat) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");

        // the input's camera button asks the camera for a photo (request 3)
        click(chat, R.id.stickerButton);
        // (it opens the chat's gallery panel too, which, empty, asks to read the phone's photos)
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        if (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(3, camera.requestCode);
        // the camera app writes the photo where it was asked to, and answers OK
        File photo = chat.inputController.sendQueue.gridController.tempFile;
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(6, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(chat).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(await(() -> GroupScreensTest.serverLogHas("/fileUpload/" + AppSession.instance.currentUser.getUserId() + "/fileSendUploaderForMsg")));
    }

    @Test
    public void aPhotoFromTheChatsCameraIsUploadedAndSentFromTheGalleryPanel() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.cam@example.org");
        MainActivity main = ChatTest.signedIn("Ada Cam", "ada.cam@example.org");
        ChatActivity chat = ChatTest.chatWith(main, bob.id);
        cameraPhoto(chat);
        assertTrue(await(() -> AppSession.instance.currentUser.getAttachments() != null && AppSession.instance.currentUser.getAttachments().length == 1));
        // the gallery panel the camera opened lists the photo after its add tile: picked, then sent
        android.widget.GridView grid = chat.findViewById(R.id.bp_wall_paper_grid_id);
        grid.getAdapter().getView(1, null, grid).performClick();
        click(chat, R.id.attachButton);
        String got = bob.next("0");
        assertTrue(got, got != null && got.contains("img-fileid=\"" + AppSession.instance.currentUser.getAttachments()[0].getUserId() + "\""));
    }

    @Test
    public void aMansCameraPhotoIsPreviewedAndAddedToHisGallery() throws Exception {
        long bea = new org.json.JSONObject(post("/createaccount", "name=Bea%20Cam&email=bea.cam@example.org&password=secret12&sex=F&birthdate=1/1/1991")).getJSONArray("data").getJSONObject(0).getLong("id");
        post("/createaccount", "name=Al%20Cam&email=al.cam@example.org&password=secret12&sex=M&birthdate=1/1/1990");
        ChatActivity chat = ChatTest.chatWith(app.ui2.StoryViewTest.signIn(launch(), "al.cam@example.org"), bea);
        cameraPhoto(chat);
        // a man's photo is shown before it joins his gallery: its Add, drawn beside Cancel, approves it
        android.app.Dialog preview = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ImageView photo = preview.findViewById(R.id.bp_wall_paper_preview_id);
        assertTrue(await(() -> preview.isShowing() && photo.getDrawable() != null && photo.getHeight() > 0));
        assertTrue(preview.findViewById(R.id.bp_cancel_wall_paper_id).isShown());
        app.ui2.StoryViewTest.tap(preview.findViewById(R.id.bp_add_wall_paper_id));
        assertTrue(await(() -> GroupScreensTest.serverLogHas("POST /rest/photo/status")));
        assertTrue(!preview.isShowing());
    }

    /** The phone's fix: the location permissions granted, a last known location. */
    static void phoneAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
    }

    @Test
    public void theLocationPickedOnTheMapReachesTheContactAsTheMapMessage() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.map@example.org");
        MainActivity main = ChatTest.signedIn("Ada Map", "ada.map@example.org");
        ChatActivity chat = ChatTest.chatWith(main, bob.id);
        phoneAt(41.5, 29.25);

        // the more menu's location item (showMoreMenu wires it where Play services are): the map opens to pick
        new app.ui.StickerClickListener(chat.inputController, 6).onClick(null);
        LocationMapActivity map = next(chat);
        assertEquals(false, map.mapOnlyView);
        assertEquals(41.5, map.latitude, 0);
        // Play services' map (absent here): its snapshot of the picked point
        map.map = new com.google.android.gms.maps.GoogleMap((com.google.android.gms.maps.internal.IGoogleMapDelegate) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{com.google.android.gms.maps.internal.IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("snapshot")) {
                        for (java.lang.reflect.Method ready : args[0].getClass().getMethods())
                            if (java.util.Arrays.equals(ready.getParameterTypes(), new Class<?>[]{android.graphics.Bitmap.class})) {
                                ready.setAccessible(true);
                                ready.invoke(args[0], android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
                            }
                    }
                    return null;
                }));
        click(map, R.id.add_location);
        // the snapshot is uploaded, then its image goes to bob with the picked point
        String[] got = new String[1];
        await(() -> {
            for (String m; (m = bob.received.poll()) != null; )
                if (m.contains("type=map")) got[0] = m;
            return got[0] != null;
        });
        assertTrue(got[0], got[0] != null && got[0].contains("/image?fileId=") && got[0].contains("type=map<41.5,29.25>"));
    }

    @Test
    public void aReceivedLocationShowsItsSnapshotAndATapOpensTheMapOnItsPointWithNothingToSend() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.view@example.org");
        MainActivity main = ChatTest.signedIn("Ada View", "ada.view@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        ChatActivity chat = ChatTest.chatWith(main, bob.id);
        phoneAt(41.5, 29.25);
        // bob's map message as his buildImageMessage writes it, its snapshot held by the server
        File snapshot = new File(store.getParentFile(), "files/9101");
        snapshot.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", snapshot);
        say(bob, ada, 79, "<br/><span img-attach=\\\"T\\\" img-fileid=\\\"9101\\\"><img src=\\\"http://127.0.0.1:8765/image?fileId=9101&amp;attachmentImage=true&amp;type=map<40.25,28.5>\\\" /></span><br/>");

        // its row shows the snapshot loaded from the server as an image in the message text
        TextView text = app.ui2.StoryViewTest.rowText(chat, "type=map");
        android.text.style.ImageSpan[] spans = ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.ImageSpan.class);
        assertEquals(1, spans.length);
        app.callback.ChatImageDrawable image = (app.callback.ChatImageDrawable) spans[0].getDrawable();
        assertTrue(await(() -> image.drawable != null && image.getBounds().width() > 0));
        assertEquals(Long.valueOf(9101), image.messageId);

        // a tap on it opens the map on bob's point, not the phone's own fix, and offers nothing to send
        long now = android.os.SystemClock.uptimeMillis();
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        LocationMapActivity map = next(chat);
        assertTrue(map.mapOnlyView);
        assertEquals(40.25, map.latitude, 0);
        assertEquals(28.5, map.longitude, 0);
        assertEquals(View.GONE, map.findViewById(R.id.add_location).getVisibility());
    }

    @Test
    public void theChatsGiftPanelListsTheServersPricedGiftsAndRefusesOneWithoutCoins() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.gift@example.org");
        MainActivity main = ChatTest.signedIn("Ada Gift", "ada.gift@example.org");
        ChatActivity chat = ChatTest.chatWith(main, bob.id);
        // the input's more menu, its gift item, the panel's standard gifts tab
        click(chat, R.id.emojiButton);
        TextView gift = chat.inputController.emojiPopup.container.findViewById(R.id.actionFeed);
        assertEquals("Gift", gift.getText().toString());
        // the menu shows its worded items only
        android.view.ViewGroup items = (android.view.ViewGroup) gift.getParent();
        for (int i = 0; i < items.getChildCount(); i++)
            assertTrue(items.getChildAt(i).getVisibility() != View.VISIBLE || ((TextView) items.getChildAt(i)).length() > 0);
        gift.performClick();
        app.gifts.GiftPanel panel = chat.inputController.attachmentHelper;
        assertTrue(await(() -> panel.tabStickers != null));
        assertEquals("Gifts", ((TextView) panel.tabStickers).getText().toString());
        panel.tabStickers.performClick();
        java.util.List<TextView> prices = new java.util.ArrayList<>();
        assertTrue(await(() -> { prices.clear(); return labels(panel.giftPager, prices).size() == 3; }));
        assertEquals("[50, 20, 100]", prices.stream().map(t -> t.getText().toString()).toList().toString());  // heart, rose, star

        // a new account has no coins: the gift is not sent, coins are offered in its place, told her balance (what showNotEnoughCoins is passed)
        ((View) prices.stream().filter(t -> "20".contentEquals(t.getText())).findFirst().get().getParent()).performClick();
        TextView send = panel.rootView.findViewById(2131362446);
        assertEquals("Send", send.getText().toString());
        send.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("You have 0 coins, not enough for this gift. Buy coins?", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
    }

    /** bob's phone uploads his recording of kind type for ada as the chat's send does (request 75), the server keeping it. */
    static void upload(ChatTest.Peer bob, long ada, String type, long msgId, String mime, byte[] data) throws Exception {
        java.net.HttpURLConnection up = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8765/fileUpload/" + ada + "/" + type + "/" + bob.id + "?msgId=" + msgId + "&duration=3000").openConnection();
        up.setDoOutput(true);
        up.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        up.getOutputStream().write(("--b0\r\nContent-Disposition: form-data; name=\"" + mime + "\"; filename=\"" + msgId + "\"\r\n\r\n" + new String(data, java.nio.charset.StandardCharsets.ISO_8859_1)
                + "\r\n--b0--\r\n").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        assertTrue(new String(up.getInputStream().readAllBytes()).contains("fileId"));
    }

    /** bob's media message (st: A a voice message, V a video) of length ms reaching ada's chat: its row, once it is drawn in the list. */
    static View mediaRow(ChatActivity chat, ChatTest.Peer bob, long ada, long msgId, String st, long ms) throws Exception {
        bob.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + ada + "\",\"chatMsg\":\"<id>" + msgId + "</id><fp>" + bob.id + "</fp><sex>M</sex><tp>" + ada
                + "</tp><name>Bob</name><msg></msg><pt>0</pt><st>" + st + "</st><sb><sb_ml>" + ms + "</sb_ml></sb>\"}", true).get(10, TimeUnit.SECONDS);
        GridView list = chat.controller.listView;
        View[] row = {null};
        assertTrue(await(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).getTag(R.id.tag_item) instanceof Post && Long.valueOf(msgId).equals(((Post) list.getChildAt(i).getTag(R.id.tag_item)).getCount())) row[0] = list.getChildAt(i);
            return row[0] != null && row[0].isShown();
        }));
        return row[0];
    }

    @Test
    public void aReceivedVideoMessagePlaysItsRecording() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.video@example.org");
        MainActivity main = ChatTest.signedIn("Ada Video", "ada.video@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        ChatActivity chat = ChatTest.chatWith(main, bob.id);
        // ada's recording for bob is uploaded as the chat's send does (request 75), and bob's phone downloads it
        File mine = new File(main.getCacheDir(), "80.mp4");
        Files.write(mine.toPath(), "ada's recording".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        boolean[] sent = {false};
        new app.media2.MediaDownloader().sendMediaRequest(ok -> sent[0] = ok, bob.id, mine.getPath(), "V", 80L, 3000L, null);
        assertTrue(await(() -> sent[0]));
        assertArrayEquals(Files.readAllBytes(mine.toPath()), new java.net.URL("http://127.0.0.1:8765/fileUpload?action=mediaDownload&profileId=" + bob.id + "&msgId=80&mediaType=V").openStream().readAllBytes());
        // bob's phone uploads his recording for ada the same way, and its preview (a 64 x 48 frame, VP), then sends the video message
        byte[] video = "bob's recording".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        upload(bob, ada, "V", 79, "video/mp4", video);
        java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", frame);
        upload(bob, ada, "VP", 79, "image/jpeg", frame.toByteArray());
        View row = mediaRow(chat, bob, ada, 79, "V", 3000);

        // its row shows the preview, 180 dp wide as its frame's aspect keeps it, with the play button on it and the duration below, all on screen
        android.widget.ImageView preview = row.findViewById(R.id.iv_vp_tumbnail), play = row.findViewById(R.id.play_btn);
        TextView duration = row.findViewById(R.id.tv_duration);
        assertTrue(await(() -> preview.getDrawable() != null && preview.getWidth() == 180 && preview.getHeight() == 135));
        android.graphics.Rect screen = new android.graphics.Rect(0, 0, chat.getWindow().getDecorView().getWidth(), chat.getWindow().getDecorView().getHeight());
        assertTrue(LiveViewerTest.drawn(preview, screen) && LiveViewerTest.drawn(play, screen) && LiveViewerTest.drawn(duration, screen));
        assertTrue(play.getDrawable() != null && play.getWidth() > 0 && play.getWidth() < preview.getWidth());
        android.graphics.Rect on = new android.graphics.Rect(), under = new android.graphics.Rect();
        play.getGlobalVisibleRect(on);
        preview.getGlobalVisibleRect(under);
        assertTrue(under.contains(on));
        assertTrue(LiveViewerTest.apart(preview, duration));
        assertEquals("00:03", duration.getText().toString());
        assertEquals(1, duration.getLineCount());

        // a tap on its play button opens the player, which plays the downloaded recording
        app.ui2.StoryViewTest.tap(play);
        MediaPlayerActivity player = next(chat);
        assertTrue(await(() -> player.videoView != null));
        File file = app.media2.CameraRecorder.getVideoFile("79");
        assertEquals(file.getAbsolutePath(), shadowOf(player.videoView).getVideoPath());
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aReceivedVoiceMessagePlaysOnItsRowAndItsBarFollowsIt() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.voice@example.org");
        MainActivity main = ChatTest.signedIn("Ada Voice", "ada.voice@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        ChatActivity chat = ChatTest.chatWith(main, bob.id);
        // bob's phone uploads his 2.4 s recording for ada and sends the voice message
        byte[] voice = "bob's voice".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        upload(bob, ada, "A", 81, "audio/mp4", voice);
        View row = mediaRow(chat, bob, ada, 81, "A", 2400);

        // its row shows the play button, the seek bar and the duration side by side, each drawn on screen, the duration on one line
        android.widget.ImageView play = row.findViewById(R.id.thumbnail);
        android.widget.SeekBar bar = row.findViewById(R.id.seekBar);
        TextView duration = row.findViewById(R.id.tv_duration);
        android.graphics.Rect screen = new android.graphics.Rect(0, 0, chat.getWindow().getDecorView().getWidth(), chat.getWindow().getDecorView().getHeight());
        assertTrue(LiveViewerTest.drawn(play, screen) && LiveViewerTest.drawn(bar, screen) && LiveViewerTest.drawn(duration, screen));
        assertTrue(LiveViewerTest.apart(play, bar) && LiveViewerTest.apart(bar, duration) && LiveViewerTest.apart(play, duration));
        assertTrue(bar.getWidth() > 2 * play.getWidth() && play.getTop() < bar.getBottom() && bar.getTop() < play.getBottom() && duration.getTop() < bar.getBottom());
        assertEquals(R.drawable.video_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals("00:02", duration.getText().toString());
        assertEquals(1, duration.getLineCount());

        // a tap on the play button downloads the recording, which the phone's player reads as 2.4 s, and plays it
        File file = app.media2.CameraRecorder.getVideoFile("81");
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(file.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2400, 0));
        app.ui2.StoryViewTest.tap(play);
        assertTrue(await(() -> "playing".equals(play.getTag())));
        assertArrayEquals(voice, Files.readAllBytes(file.toPath()));
        assertEquals(R.drawable.icon_sound_playing, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(2400, bar.getMax());
        // the bar and the time follow the clock
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 1450 && bar.getProgress() <= 1600);
        assertEquals("00:01", duration.getText().toString());
    }

    static java.util.List<TextView> labels(View view, java.util.List<TextView> found) {
        if (view != null && view.getId() == R.id.fulltext) found.add((TextView) view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) labels(((android.view.ViewGroup) view).getChildAt(i), found);
        return found;
    }
}
