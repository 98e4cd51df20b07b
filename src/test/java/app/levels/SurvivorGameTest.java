package app.levels;

import android.graphics.Point;
import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import app.broadcast.ui.ControllerHolder;
import app.game2.BoardCallback;
import app.game2.BoardState;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.TileSwap;
import app.game2.WeaponType;
import app.live.ui.LiveBroadcastController;
import app.ui4.AppSession;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.game.survivor.view.SVSurfaceView;
import com.mobile.eris.model.Order;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The survivor game as a broadcast's controller holder builds it on the shipped first level: a board of tiles read from turn
 * messages as the game reads them, and a weapon placed on a tile as the weapon's arrival places it.
 */
@RunWith(RobolectricTestRunner.class)
public class SurvivorGameTest extends app.ui3.LiveScreenRun {

    LiveBroadcastController game;

    static String player(long id, int life) {
        return "{pli:" + life + ",pki:0,pwo:0,pto:0,psc:10,pbr:{pid:" + id + ",nam:'p" + id + "',gen:'m',cit:'c',cou:'x',cco:'xx'}}";
    }

    /** The board of the rules' tests: players on the shipped first level's tiles, as their turn messages name them. */
    void board() throws Exception {
        Order me = new Order();
        me.setUserId(99L);
        AppSession.instance.currentUser = me;
        LiveVideoBroadcastActivity activity = Robolectric.buildActivity(LiveVideoBroadcastActivity.class).get();
        game = new ControllerHolder(null, activity, 0).getSession();
        BoardState state = new BoardState();
        state.cells = new ArrayList<>();
        state.cells.add(game.eventSink.parseTurn(new JSONObject("{tpo:0,tpe:[" + player(13, 80) + "]}")));
        state.cells.add(game.eventSink.parseTurn(new JSONObject("{tpo:1,tpe:[" + player(11, 100) + "," + player(12, 40) + "]}")));
        state.cells.add(game.eventSink.parseTurn(new JSONObject("{tpo:2}")));
        // The shipped first level's settings, read as its setup dialog reads them.
        game.dialogs.holder.loadLevel(new LevelEntry("game/survivor/levels/level_1.json", false));
        state.callback = (BoardCallback) game.dialogs.holder.level;
        game.boardState = state;
        // The board laid out when its surface appears in the window.
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(window);
        SVSurfaceView view = new SVSurfaceView(window, null);
        parent.addView(view, new FrameLayout.LayoutParams(1, 1));
        window.setContentView(parent);
        view.setSVHandler(game);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    TileCell on(int tile, int i) {
        return game.boardState.cells.get(tile).cells.get(i);
    }

    /** Places weapon on tile as its arrival does, then lets the round's results be applied. */
    void place(TileCell thrower, WeaponType weapon, int tile, long shotId) throws Exception {
        long before = thrower.size;
        game.streamer.dispatchPlacement(null, thrower, weapon, new Point(10, 10), new Point(10, 10), game.boardState.cells.get(tile), shotId, false);
        for (int i = 0; i < 50 && thrower.size == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bombOnATileHitsEveryoneThereKillsTheWeakAndCreditsTheThrower() throws Exception {
        board();
        TileCell thrower = on(0, 0);
        TileData target = game.boardState.cells.get(1);

        place(thrower, WeaponType.BOMB, 1, -1L);

        assertEquals(40, on(1, 0).column);
        assertTrue(game.streamer.isTargeted(12L));
        assertFalse(game.streamer.isTargeted(11L));
        assertEquals(1, thrower.row);
        assertEquals(2, thrower.size);
        assertEquals(120, thrower.index);
        TileSwap kill = (TileSwap) target.children.get(0);
        assertEquals(12L, (long) kill.from.model.getId());
        assertSame(thrower, kill.to);
    }

    @Test
    public void aimedShotHitsOnlyItsTargetAndTheDeadAreNotHitAgain() throws Exception {
        board();
        TileCell thrower = on(0, 0);
        TileCell strong = on(1, 0);
        TileCell weak = on(1, 1);

        place(thrower, WeaponType.GRENADE, 1, 12L);
        assertEquals(100, strong.column);
        assertEquals(15, weak.column);

        place(thrower, WeaponType.BOMB, 1, -1L);
        place(thrower, WeaponType.BOMB, 1, -1L);

        // The first bomb kills the weak one, the second the strong one and leaves the dead alone.
        assertEquals(-20, strong.column);
        assertEquals(-45, weak.column);
        assertEquals(2, thrower.row);
        assertEquals(2, game.boardState.cells.get(1).children.size());
        assertTrue(game.boardState.cells.get(1).cells.isEmpty());
    }

    @Test
    public void mineLaidOnATileHurtsNobodyUntilItGoesOff() throws Exception {
        board();
        game.streamer.dispatchPlacement(null, on(0, 0), WeaponType.MINE, new Point(10, 10), new Point(10, 10), game.boardState.cells.get(1), -1L, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, on(1, 0).column);
        assertEquals(40, on(1, 1).column);
        assertFalse(game.streamer.isTargeted(12L));
    }

    @Test
    public void playerAReceivedTurnReportsKilledIsOutAndNotHitAgain() throws Exception {
        board();
        game.boardState.cells.set(2, game.eventSink.parseTurn(new JSONObject("{tpo:2,tde:[{tki:" + player(11, 0) + ",tkl:" + player(13, 80) + "}]}")));
        TileCell thrower = on(0, 0);
        TileCell out = on(1, 0);
        TileCell weak = on(1, 1);

        place(thrower, WeaponType.BOMB, 1, -1L);

        assertTrue(game.streamer.isTargeted(11L));
        assertEquals(100, out.column);
        assertEquals(-20, weak.column);
        assertEquals(1, thrower.row);
    }

    @Test
    public void theGamesListOpensTheSurvivorSetupOnTheShippedLevels() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        openGame(live, com.mobile.eris.R.id.session_btn_auto);
        app.live.ui.GameSetupDialog setup = live.screen.getGuestListController().screenMode.getSession().dialogs;
        assertTrue(setup.dialog.isShowing());
        assertEquals("[Level - 1, Level - 2]", setup.holder.levels.toString());
        // its words read on its ground, and its start, below the fields, is in reach
        assertTrue(contrast(setup.coinField.getCurrentTextColor(), setup.dialog.getContext(), android.R.attr.colorBackgroundFloating) >= 3);
        assertTrue(setup.dialog.findViewById(com.mobile.eris.R.id.dltv).getHeight() > 0);
        // the first level's settings, read from its file
        BoardCallback level = (BoardCallback) setup.holder.level;
        assertEquals(3, level.cols);
        assertEquals(120, level.time);
        assertEquals(java.util.Arrays.asList(WeaponType.BOMB, WeaponType.GRENADE, WeaponType.MINE), level.weapons);
        // the dialog shows them; the host holds no coins to stake, so start is refused
        android.view.ViewGroup weapons = setup.dialog.findViewById(com.mobile.eris.R.id.layout_weapons);
        assertEquals(3, weapons.getChildCount());
        // each with the shots its level gives it
        for (int i = 0; i < 3; i++) {
            android.view.View cell = weapons.getChildAt(i);
            WeaponType shown = (WeaponType) cell.findViewById(com.mobile.eris.R.id.ivWeapon).getTag();
            assertEquals(String.valueOf(shown.remaining), ((android.widget.TextView) cell.findViewById(com.mobile.eris.R.id.tvWeaponCount)).getText().toString());
        }
        assertEquals(String.valueOf(level.cols), setup.sizeField.getText().toString());
        // its options, switched on, keep Pause as paused and Next level as not, as BroadcastTask reads it for the next round
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.dialog.findViewById(com.mobile.eris.R.id.session_controller_view_3));
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.toggle);
        // they stand on an opaque ground that fills their window, each word on it reading at 4.5:1 (a button's on its fill)
        android.view.View options = (android.view.View) setup.toggle.getParent();
        assertTrue(options.getBackground() instanceof android.graphics.drawable.ColorDrawable);
        int ground = ((android.graphics.drawable.ColorDrawable) options.getBackground()).getColor();
        assertEquals(255, android.graphics.Color.alpha(ground));
        android.graphics.Rect whole = new android.graphics.Rect(), word = new android.graphics.Rect();
        options.getGlobalVisibleRect(whole);
        assertEquals(new android.graphics.Rect(0, 0, options.getRootView().getWidth(), options.getRootView().getHeight()), whole);
        for (int id : new int[] {com.mobile.eris.R.id.ntis_profile_switch, com.mobile.eris.R.id.ntis_generated_user_name, com.mobile.eris.R.id.rbBoy,
                com.mobile.eris.R.id.rbGirl, com.mobile.eris.R.id.tvGo, com.mobile.eris.R.id.tvCancel}) {
            android.widget.TextView shown = setup.confirmDialog.findViewById(id);
            assertTrue(shown.getGlobalVisibleRect(word) && whole.contains(word));
            int behind = shown.getBackgroundTintList() == null ? ground : shown.getBackgroundTintList().getColorForState(shown.getDrawableState(), 0);
            assertTrue(shown.getText() + " on its ground", androidx.core.graphics.ColorUtils.calculateContrast(shown.getCurrentTextColor(), behind) >= 4.5);
        }
        for (int choice : new int[] {com.mobile.eris.R.id.rbBoy, com.mobile.eris.R.id.rbGirl}) {
            com.mobile.eris.profile.AccountSettingsTest.touch(setup.confirmDialog.findViewById(choice));
            assertEquals(choice == com.mobile.eris.R.id.rbBoy, setup.settings.paused);
        }
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.confirmDialog.findViewById(com.mobile.eris.R.id.tvGo));
        setup.dialog.findViewById(com.mobile.eris.R.id.dltv).performClick();
        assertEquals(android.view.View.VISIBLE, setup.errorView.getVisibility());
        assertTrue(setup.dialog.isShowing());
        // the next level's arrow shows that level's time; a length she types stays when the arrow picks another level
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.dialog.findViewById(com.mobile.eris.R.id.session_controller_view_4));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("180", setup.lengthField.getText().toString());
        long now = android.os.SystemClock.uptimeMillis();
        setup.lengthField.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        setup.lengthField.setText("200");
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.dialog.findViewById(com.mobile.eris.R.id.session_controller_view_4));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(120, ((BoardCallback) setup.holder.level).time);
        assertEquals("200", setup.lengthField.getText().toString());
        assertEquals(200, setup.amount);
    }

    /** The host's stake starts the shipped level; the game overlay's arrow opens the host's own game on its board. */
    app.ui3.SessionController hostsGame(String email, boolean specialTiles) throws Exception {
        LiveVideoBroadcastActivity live = stakedLive(email);
        openGame(live, com.mobile.eris.R.id.session_btn_auto);
        app.ui3.SessionController games = live.screen.getGuestListController();
        app.live.ui.GameSetupDialog setup = games.screenMode.getSession().dialogs;
        // the level's time is filled in; the host types the stake, the board's size and the move limit
        assertEquals("120", setup.lengthField.getText().toString());
        String[] typed = {"50", "4", "100"};
        android.widget.EditText[] fields = {setup.coinField, setup.sizeField, setup.limitField};
        for (int i = 0; i < 3; i++) {
            long now = android.os.SystemClock.uptimeMillis();
            fields[i].dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            fields[i].setText(typed[i]);
        }
        if (specialTiles) setup.dialog.findViewById(com.mobile.eris.R.id.cb_thrd_times).performClick();
        setup.dialog.findViewById(com.mobile.eris.R.id.dltv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(setup.dialog.isShowing());
        assertEquals("SV", games.modeCode);
        BoardState board = games.screenMode.getSession().boardState;
        assertEquals(50, board.coins);
        assertEquals(120, board.initTime);
        assertEquals(16, board.cells.size());
        // the game overlay's arrow opens the host's own game on it
        com.mobile.eris.profile.AccountSettingsTest.touch(games.panel.overlayView.findViewById(com.mobile.eris.R.id.arrow_down_frame));
        shadowOf(Looper.getMainLooper()).idle();
        game = games.screenMode.getPreviewSession();
        assertTrue(game.controls.dialog.isShowing());
        // the host's own game keeps the game's clock
        assertEquals(board.initTime, game.boardState.initTime);
        assertTrue(game.boardState.time >= board.initTime - 3);
        // the live screen's overlay holds the game's board, and the arrow's restart shows the game's time on it (or a few
        // seconds less: its clock is a real one-second timer, which a loaded machine lets run on)
        android.view.View overlay = games.panel.overlayView;
        assertNotNull(overlay.findViewById(com.mobile.eris.R.id.frame).findViewById(com.mobile.eris.R.id.sv_surface_view));
        String time = ((android.widget.TextView) overlay.findViewById(com.mobile.eris.R.id.label)).getText().toString();
        boolean shown = false;
        for (int s = 0; s <= 3; s++) shown |= time.equals(app.deviceinfo.DateUtils.formatMinutes(board.initTime - s));
        assertTrue(time, shown);
        return games;
    }

    @Test
    public void theHostsStakeStartsTheShippedLevelWhoseBoardTakesTheHostsMove() throws Exception {
        hostsGame("survivor@x.org", false);
        // its dialog shows the weapon bar: the power-up first, then the level's weapons in the game's own order
        android.view.View root = (android.view.View) game.overlayPanel.delegate;
        android.view.ViewGroup bar = root.findViewById(com.mobile.eris.R.id.weaponTopLayout);
        assertEquals(4, bar.getChildCount());
        assertSame(game.controls.overlayView, bar.getChildAt(0));
        assertSame(WeaponType.BOMB, bar.getChildAt(1).findViewById(com.mobile.eris.R.id.ivWeapon).getTag());
        assertSame(WeaponType.GRENADE, bar.getChildAt(3).findViewById(com.mobile.eris.R.id.ivWeapon).getTag());
        // once its board's surface is up (the system's callback) the host steps onto a tile; the laid-out tiles are drawn
        // on the level's floor tile
        SVSurfaceView view = root.findViewById(com.mobile.eris.R.id.sv_surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(view.getHolder());
        assertTrue(play(() -> game.streamer.findLocalPlayer() != null));
        ArrayList tiles = ((app.game2.TileGrid) game.recorder.renderer.model).visibleTiles;
        assertEquals(game.boardState.cells.size(), tiles.size());
        for (Object tile : tiles) assertNotNull(((app.game2.TileFrame) tile).bitmap);
        // at the level's full life: the health its move placed it with is the one the weapons' hits are taken from
        assertEquals(game.boardState.callback.initialLife, game.streamer.findLocalPlayer().column);
        // the host's game's clock runs from the game's time: its timer shows the seconds left, counting down (real seconds)
        int left = game.boardState.time;
        for (int i = 0; i < 20 && game.boardState.time >= left; i++) { Thread.sleep(250); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(game.boardState.time < left);
        android.widget.TextView clock = root.findViewById(com.mobile.eris.R.id.gamePlayTimerTv);
        assertEquals(app.deviceinfo.DateUtils.formatMinutes(game.boardState.time + 1), clock.getText().toString());
        // its words read on its ground
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(clock.getCurrentTextColor(), ((android.graphics.drawable.BitmapDrawable) clock.getBackground()).getBitmap().getPixel(0, 0)) >= 3);
        // the host drags the piece onto the next tile: the move comes back from the room and the piece stands there
        int from = game.streamer.findLocalPlayer().cellIndex;
        TileData to = (TileData) game.boardState.cells.get(from == 0 ? 1 : from - 1);
        android.view.View drop = root.findViewById(com.mobile.eris.R.id.dropArea), piece = root.findViewById(com.mobile.eris.R.id.dragClone);
        int[] at = new int[2], surface = new int[2];
        piece.getLocationOnScreen(at);
        view.getLocationOnScreen(surface);
        // the piece is held above the finger: it is dropped on the tile its centre is over
        float x = surface[0] + to.bounds.centerX(), y = surface[1] + to.bounds.centerY() + piece.getHeight() / 2f;
        touch(drop, android.view.MotionEvent.ACTION_DOWN, at[0] + piece.getWidth() / 2f, at[1] + piece.getHeight() / 2f);
        touch(drop, android.view.MotionEvent.ACTION_MOVE, x, y);
        touch(drop, android.view.MotionEvent.ACTION_UP, x, y);
        assertTrue(play(() -> game.streamer.findLocalPlayer().cellIndex == to.index));
        assertTrue(((TileData) game.boardState.cells.get(from)).cells.isEmpty());
    }

    @Test
    public void aKillAViewersPhoneReportsTakesTheHostOffTheRoomsBoard() throws Exception {
        app.ui3.SessionController games = hostsGame("killed@x.org", false);
        LiveBroadcastController room = steppedOn(games);
        // a viewer's phone tells the room he killed the host, as its TurnCodec sends a kill
        long host = AppSession.instance.currentUser.getUserId();
        com.mobile.eris.activity.ChatTest.Peer killer = app.broadcast.seats.SeatsTest.viewer("killer@x.org", host);
        java.util.HashMap kill = new java.util.HashMap();
        kill.put("id", room.boardState.id);
        kill.put(SyncManager.PARAM_KEY, 6);
        kill.put(SyncManager.FRAME_KEY, killer.id);
        kill.put(SyncManager.TOUCH_DOWN_KEY, host);
        app.broadcast.seats.SeatsTest.send(killer, host, 447, ((R.GameCallbacks) games.bridge.primary).buildXml("player", kill, false, true));
        assertTrue(play(() -> room.streamer.findLocalPlayer() == null));
        assertTrue(room.streamer.isTargeted(host));
        // the kill's notice ends his own game's round; its menu restarts it, and its start, once its board is up again, ends
        // his round at once (4, as the kill does) and leaves him off the board
        assertTrue(play(() -> game.boardState.finished));
        android.view.View root = (android.view.View) game.overlayPanel.delegate;
        app.ui2.StoryViewTest.tap(root.findViewById(com.mobile.eris.R.id.openSizeOptionsimageView));
        android.widget.ListView items = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Restart the game", items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 0, 0);
        SVSurfaceView view = root.findViewById(com.mobile.eris.R.id.sv_surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(view.getHolder());
        assertTrue(play(() -> game.boardState.finished));
        assertNull(game.streamer.findLocalPlayer());
    }

    @Test
    public void theGameListsResultsCarryEachPlayersOwnKills() throws Exception {
        app.ui3.SessionController games = hostsGame("results@x.org", false);
        R.GameCallbacks lists = (R.GameCallbacks) games.bridge.primary;
        // two players' results, the first with one kill, the second with two
        ArrayList results = games.panel.mediaCache.sentHistory;
        results.clear();
        for (long id = 21; id <= 22; id++) {
            R.BattlePlayerEntry entry = new R.BattlePlayerEntry();
            entry.profile = new com.mobile.eris.model.UserProfile();
            entry.profile.setId(id);
            entry.killInfo = new R.KillInfo();
            entry.killInfo.count = (int) id - 20;
            results.add(entry);
        }
        // the game's lists as the host's new game carries them to the room, read back as a viewer's phone reads them
        java.util.HashMap message = new java.util.HashMap();
        message.put("gl", R.GameCallbacks.parseNestedTags(lists.buildGameLists()));
        lists.applyGameLists(message);
        assertEquals(2, results.size());
        assertEquals(1, ((R.BattlePlayerEntry) results.get(0)).killInfo.count);
        assertEquals(2, ((R.BattlePlayerEntry) results.get(1)).killInfo.count);
    }

    /** The host's and the room's boards are up (the system's callbacks): the host steps onto both. */
    LiveBroadcastController steppedOn(app.ui3.SessionController games) throws Exception {
        LiveBroadcastController room = games.screenMode.getSession();
        for (android.view.View root : new android.view.View[] {(android.view.View) game.overlayPanel.delegate, games.panel.overlayView}) {
            SVSurfaceView view = root.findViewById(com.mobile.eris.R.id.sv_surface_view);
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(view.getHolder());
        }
        assertTrue(play(() -> room.streamer.findLocalPlayer() != null));
        return room;
    }

    @Test
    public void theGamesClockStartedByTheArrowsRestartKeepsRunningAndMovesTheSpecialTiles() throws Exception {
        app.ui3.SessionController games = hostsGame("clock@x.org", true);
        BoardState board = games.screenMode.getSession().boardState;
        // the clock (a timer of real seconds) goes on ticking and the round is not over
        assertTrue(play(() -> board.time <= board.initTime - 2));
        assertFalse(board.over);
        // the host's step brings a special tile (the setup's box is ticked), which the room's clock moves on once its seconds
        // (6 to 10) are up
        LiveBroadcastController room = steppedOn(games);
        int special = -1;
        for (TileData tile : room.boardState.cells) if (tile.achievement != null) special = tile.index;
        assertNotEquals(-1, special);
        for (int i = 0; i < 30 && room.boardState.cells.get(special).achievement != null; i++) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(room.boardState.cells.get(special).achievement);
    }

    @Test
    public void theItemsGridShowsTheLevelsItemWhichHerCoinsBuy() throws Exception {
        hostsGame("items@x.org", false);
        // a long press on the power-up cell opens the items grid: the level's item in a row laid out in the dialog
        android.view.ViewGroup bar = ((android.view.View) game.overlayPanel.delegate).findViewById(com.mobile.eris.R.id.weaponTopLayout);
        bar.getChildAt(0).performLongClick();
        android.app.Dialog grid = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.GridView items = grid.findViewById(com.mobile.eris.R.id.gv_media_collection);
        assertTrue(play(() -> items.getHeight() > 0 && items.getChildCount() == 1));
        app.game2.HealingItem bandage = (app.game2.HealingItem) game.boardState.callback.items.get(0);
        android.view.View row = items.getChildAt(0), finish = grid.findViewById(com.mobile.eris.R.id.iv_media_finish);
        assertTrue(finish.getHeight() > 0);
        // its picture and words read on the grid's ground
        int ground = ((android.graphics.drawable.ColorDrawable) ((android.view.View) items.getParent()).getBackground()).getColor();
        android.widget.ImageView picture = row.findViewById(com.mobile.eris.R.id.imageViewBroadcastInfosItem);
        android.graphics.Bitmap drawn = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap();
        assertTrue(picture.getHeight() > 0 && androidx.core.graphics.ColorUtils.calculateContrast(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2), ground) >= 3);
        int[] words = {com.mobile.eris.R.id.textViewBroadcastInfosItem, com.mobile.eris.R.id.textViewBroadcastInfoStatusItem, com.mobile.eris.R.id.textViewStatusBroadcastInfosItem};
        for (int id : words) assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(((android.widget.TextView) row.findViewById(id)).getCurrentTextColor(), ground) >= 3);
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(((android.widget.TextView) finish).getCurrentTextColor(), ground) >= 3);
        assertEquals("BANDAGE", ((android.widget.TextView) row.findViewById(com.mobile.eris.R.id.textViewBroadcastInfosItem)).getText().toString());
        // the row's buy control opens its quantity dialog; more than her coins is refused, one is paid and joins her stock
        android.view.View buy = row.findViewById(com.mobile.eris.R.id.imageViewBroadcastWeaponInfosItem);
        app.ui2.StoryViewTest.tap(buy);
        assertEquals(bandage.cooldown - bandage.uses, quantities().getAdapter().getCount());
        bought(3, bandage.sellValue, 0);
        app.ui2.StoryViewTest.tap(buy);
        bought(1, bandage.sellValue, 1);
        assertTrue(play(() -> bandage.stock == 3));
        // the grid shown again holds it; its Close, drawn whole within the grid's window, closes it
        android.app.Dialog shown = (android.app.Dialog) game.controls.taskHandler.holder;
        android.widget.GridView again = shown.findViewById(com.mobile.eris.R.id.gv_media_collection);
        assertTrue(play(() -> again.getChildCount() == 1));
        assertEquals("3", ((android.widget.TextView) again.getChildAt(0).findViewById(com.mobile.eris.R.id.textViewStatusBroadcastInfosItem)).getText().toString());
        android.view.View close = shown.findViewById(com.mobile.eris.R.id.iv_media_finish);
        android.graphics.Rect whole = new android.graphics.Rect();
        assertTrue(close.getGlobalVisibleRect(whole) && whole.height() == close.getHeight());
        app.ui2.StoryViewTest.tap(close);
        assertFalse(shown.isShowing());
        // opened again, a tap on its picture uses one: its row's stock reads one less
        bar.getChildAt(0).performLongClick();
        android.widget.GridView reopened = shown.findViewById(com.mobile.eris.R.id.gv_media_collection);
        assertTrue(play(() -> reopened.getChildCount() == 1));
        android.view.View used = reopened.getChildAt(0);
        app.ui2.StoryViewTest.tap(used.findViewById(com.mobile.eris.R.id.imageViewBroadcastInfosItem));
        assertEquals(2, bandage.stock);
        assertEquals("2", ((android.widget.TextView) used.findViewById(com.mobile.eris.R.id.textViewStatusBroadcastInfosItem)).getText().toString());
    }

    @Test
    public void aWeaponsQuantityDialogOffersItsRangeAndTheBoughtWeaponJoinsHerStock() throws Exception {
        // the boards up, the round's clock runs
        steppedOn(hostsGame("weapons@x.org", false));
        android.view.ViewGroup bar = ((android.view.View) game.overlayPanel.delegate).findViewById(com.mobile.eris.R.id.weaponTopLayout);
        WeaponType bomb = (WeaponType) bar.getChildAt(1).findViewById(com.mobile.eris.R.id.ivWeapon).getTag();
        int held = bomb.count;
        app.ui2.StoryViewTest.tap(bar.getChildAt(1));
        // the range: five times the shots the level gives it (BOMB: 3), as a medicine's
        assertEquals(15, quantities().getAdapter().getCount());
        bought(1, bomb.price, 1);
        assertTrue(play(() -> bomb.count == held + 1));
        // the weapon bar shows her stock
        android.view.ViewGroup shown = ((android.view.View) game.overlayPanel.delegate).findViewById(com.mobile.eris.R.id.weaponTopLayout);
        assertEquals(String.valueOf(held + 1), ((android.widget.TextView) shown.getChildAt(1).findViewById(com.mobile.eris.R.id.tvWeaponCount)).getText().toString());
        // its dialog again: Cancel, tapped where drawn, closes it, and the round's clock keeps running
        app.ui2.StoryViewTest.tap(shown.getChildAt(1));
        app.ui2.StoryViewTest.tap(quantities().getRootView().findViewById(com.mobile.eris.R.id.tv_sq_cancel));
        assertFalse(game.controls.quantityDialog.isShowing());
        int left = game.boardState.time;
        assertTrue(play(() -> game.boardState.time < left));
    }

    android.widget.Spinner quantities() {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.controls.quantityDialog.isShowing());
        return game.controls.quantityDialog.findViewById(com.mobile.eris.R.id.sp_sq_val);
    }

    /**
     * She picks quantity in the quantity dialog's picker (its picture, picker, cost and buttons drawn, read on its ground),
     * Buy offers its cost and OK pays it: paid says how many of it her coins (app and server) pay.
     */
    void bought(int quantity, int cost, int paid) throws Exception {
        int coins = com.mobile.eris.profile.UpdateUserFragment.getInstance().getCoinAmount();
        android.app.Dialog dialog = game.controls.quantityDialog;
        app.ui2.StoryViewTest.tap(quantities());
        ((android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, quantity - 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView total = dialog.findViewById(com.mobile.eris.R.id.tv_sq_quantity), picked = quantities().getSelectedView().findViewById(com.mobile.eris.R.id.infoTitle);
        assertEquals(quantity * cost + " coins", total.getText().toString());
        assertEquals(String.valueOf(quantity), picked.getText().toString());
        int ground = ((android.graphics.drawable.ColorDrawable) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
        for (int id : new int[] {com.mobile.eris.R.id.tv_sq_quantity, com.mobile.eris.R.id.tv_sq_cancel, com.mobile.eris.R.id.tv_sq_buy}) {
            android.widget.TextView word = dialog.findViewById(id);
            assertTrue(word.getHeight() > 0 && androidx.core.graphics.ColorUtils.calculateContrast(word.getCurrentTextColor(), ground) >= 3);
        }
        assertTrue(shown(picked, ground));
        assertTrue(dialog.findViewById(com.mobile.eris.R.id.iv_sq_image).getHeight() > 0);
        app.ui2.StoryViewTest.tap(dialog.findViewById(com.mobile.eris.R.id.tv_sq_buy));
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Costs " + quantity * cost + " coins", ((android.widget.TextView) offer.findViewById(com.mobile.eris.R.id.txt_cost)).getText().toString());
        assertEquals(paid > 0, coins >= quantity * cost);
        offer.findViewById(com.mobile.eris.R.id.btn_choice_2).performClick();
        int left = coins - paid * cost;
        assertTrue(play(() -> com.mobile.eris.profile.UpdateUserFragment.getInstance().getCoinAmount() == left));
        String user = "userId=" + AppSession.instance.currentUser.getUserId() + "&token=" + AppSession.instance.currentUser.getAuthKey();
        assertTrue(post("/rest/wallet/get", user).contains("\"coins\":" + left + ","));
        // refused: its prompt and the offer closed (Cancel, which closes the quantity dialog too)
        if (paid == 0) org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        if (paid == 0) offer.findViewById(com.mobile.eris.R.id.btn_choice_1).performClick();
    }

    /** A finger's touch at a point of the screen, as the window hands it to the view. */
    static void touch(android.view.View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        event.offsetLocation(-at[0], -at[1]);
        view.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSetupWeaponCellsTradeDialogSetsThePriceItShows() throws Exception {
        LiveVideoBroadcastActivity live = goLive();
        openGame(live, com.mobile.eris.R.id.session_btn_auto);
        app.live.ui.GameSetupDialog setup = live.screen.getGuestListController().screenMode.getSession().dialogs;
        android.view.View cell = ((android.view.ViewGroup) setup.dialog.findViewById(com.mobile.eris.R.id.layout_weapons)).getChildAt(0);
        // she drags the setup up (slowly) until its weapons show; a weapon cell's tap opens its trade dialog: its picture, two
        // pickers, Cancel and OK drawn, read on its ground
        android.view.View window = cell.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 14; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 14 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE, 150, 440 - Math.min(i, 12) * 30, 0));
        }
        // the drag's scroll settles
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        app.ui2.StoryViewTest.tap(cell);
        android.app.Dialog trade = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(trade.isShowing() && trade != setup.dialog);
        int ground = ((android.graphics.drawable.ColorDrawable) ((android.view.ViewGroup) trade.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
        assertTrue(trade.findViewById(com.mobile.eris.R.id.iv_st_image).getHeight() > 0);
        for (int id : new int[] {com.mobile.eris.R.id.tv_st_cancel, com.mobile.eris.R.id.tv_st_select}) {
            android.widget.TextView word = trade.findViewById(id);
            assertTrue(word.getHeight() > 0 && androidx.core.graphics.ColorUtils.calculateContrast(word.getCurrentTextColor(), ground) >= 3);
        }
        for (int id : new int[] {com.mobile.eris.R.id.sp_st_quant2sell, com.mobile.eris.R.id.sp_st_price}) {
            android.widget.TextView picked = ((android.widget.Spinner) trade.findViewById(id)).getSelectedView().findViewById(com.mobile.eris.R.id.infoTitle);
            assertTrue(shown(picked, ground));
        }
        // Cancel closes it; opened again, the price picked (its first picker) and OK tapped, the cell shows that price
        app.ui2.StoryViewTest.tap(trade.findViewById(com.mobile.eris.R.id.tv_st_cancel));
        assertFalse(trade.isShowing());
        app.ui2.StoryViewTest.tap(cell);
        android.app.Dialog again = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        app.ui2.StoryViewTest.tap(again.findViewById(com.mobile.eris.R.id.sp_st_quant2sell));
        ((android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 6, 0);
        app.ui2.StoryViewTest.tap(again.findViewById(com.mobile.eris.R.id.tv_st_select));
        assertFalse(again.isShowing());
        assertEquals("-7", ((android.widget.TextView) cell.findViewById(com.mobile.eris.R.id.tvWeaponPoints)).getText().toString());
    }

    @Test
    public void theWeaponsBarsPickedWeaponDraggedOntoATileFiresTillNoneAreLeftOneBoughtFiresAndANewRoundGivesItsShotsAgain() throws Exception {
        app.ui3.SessionController games = hostsGame("bar@x.org", false);
        steppedOn(games);
        com.mobile.eris.activity.ChatTest.Peer viewer = app.broadcast.seats.SeatsTest.viewer("barviewer@x.org", AppSession.instance.currentUser.getUserId());
        android.view.View root = (android.view.View) game.overlayPanel.delegate;
        android.view.ViewGroup bar = root.findViewById(com.mobile.eris.R.id.icons_left);
        // the bar under the board shows the level's weapons, each its icon and its shots, drawn and readable
        assertEquals(java.util.Arrays.asList(WeaponType.BOMB, WeaponType.GRENADE, WeaponType.MINE), game.boardState.callback.weapons);
        assertEquals(3, bar.getChildCount());
        for (int i = 0; i < 3; i++) {
            android.widget.ImageView icon = bar.getChildAt(i).findViewById(com.mobile.eris.R.id.img);
            assertSame(game.boardState.callback.weapons.get(i), icon.getTag());
            assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0 && icon.getDrawable() != null);
            assertEquals(String.valueOf(((WeaponType) icon.getTag()).defaultCount), count(bar.getChildAt(i)));
        }
        android.view.View mine = bar.getChildAt(2);
        android.widget.TextView shots = mine.findViewById(com.mobile.eris.R.id.result_listener_view);
        assertTrue(shots.getWidth() > 0 && androidx.core.graphics.ColorUtils.calculateContrast(shots.getCurrentTextColor(), ground(mine)) >= 3);
        int[] at = new int[2];
        mine.getLocationOnScreen(at);
        assertTrue(at[1] + mine.getHeight() <= root.getRootView().getHeight());
        // once the board is up the bar marks its first weapon; a tap picks the mine: it alone is marked
        assertTrue(play(() -> marks(bar, 0)));
        app.ui2.StoryViewTest.tap(mine);
        assertTrue(marks(bar, 2));
        // dragged onto an empty tile, it fires there: the room hears the mine on that tile, and its count shows one less
        for (int shot = 1; shot <= 2; shot++) {
            dragOnto(root, mine, empty(shot));
            assertTrue(heard(viewer, empty(shot)));
            assertEquals(String.valueOf(2 - shot), count(mine));
        }
        // with none left, it is refused: nothing goes out, and its count stays at none
        dragOnto(root, mine, empty(3));
        assertEquals("0", count(mine));
        // one bought from its cell in the row below (her coins pay it) shows in the bar and fires: the next shot the room
        // hears is this one, the refused one never went out
        android.view.ViewGroup cells = root.findViewById(com.mobile.eris.R.id.weaponTopLayout);
        app.ui2.StoryViewTest.tap((android.view.View) cells.findViewWithTag(WeaponType.MINE).getParent());
        bought(1, WeaponType.MINE.price, 1);
        assertEquals("1", count(mine));
        dragOnto(root, mine, empty(4));
        assertTrue(heard(viewer, empty(4)));
        assertEquals("0", count(mine));
        // she picks the grenade; the menu's restart begins a new round: the bar shows the level's shots again, its board, up
        // again, marks its first weapon again, and the mine fires again
        app.ui2.StoryViewTest.tap(bar.getChildAt(1));
        assertTrue(marks(bar, 1));
        app.ui2.StoryViewTest.tap(root.findViewById(com.mobile.eris.R.id.openSizeOptionsimageView));
        android.widget.ListView items = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", count(mine));
        steppedOn(games);
        assertTrue(play(() -> marks(bar, 0)));
        TileData next = empty(0);
        dragOnto(root, mine, next);
        assertTrue(heard(viewer, next));
        assertEquals("1", count(mine));
    }

    /** The board's nth tile that nobody stands on. */
    TileData empty(int n) {
        for (int i = 0; i < game.boardState.cells.size(); i++) if (game.boardState.cells.get(i).cells == null || game.boardState.cells.get(i).cells.isEmpty()) if (n-- == 0) return game.boardState.cells.get(i);
        return null;
    }

    static String count(android.view.View cell) {
        return ((android.widget.TextView) cell.findViewById(com.mobile.eris.R.id.result_listener_view)).getText().toString();
    }

    /** Whether the bar's ith cell alone is marked: its ground differs from the others', which are alike. */
    static boolean marks(android.view.ViewGroup bar, int i) {
        int other = ground(bar.getChildAt(i == 0 ? 1 : 0));
        for (int j = 0; j < bar.getChildCount(); j++) if ((ground(bar.getChildAt(j)) == other) == (j == i)) return false;
        return true;
    }

    static int ground(android.view.View cell) {
        return ((android.graphics.drawable.BitmapDrawable) cell.getBackground()).getBitmap().getPixel(0, 0);
    }

    /** Whether the next mine laid that the room hears (a game event of the host's, as the viewer gets it) lies on that tile. */
    static boolean heard(com.mobile.eris.activity.ChatTest.Peer viewer, TileData tile) throws Exception {
        String cell = "<g_" + SyncManager.KEY_CELL + ">";
        for (String got; (got = app.broadcast.seats.SeatsTest.heard(viewer, 447)) != null; ) {
            if (got.contains("<g_" + SyncManager.KEY_WEAPON + ">MINE<") && got.contains(cell)) return got.contains(cell + tile.index + "<");
        }
        return false;
    }

    /** A finger on the window at the point of view (plus dx, dy from its centre), as the window hands it down to what is drawn there. */
    static void press(android.view.View window, int action, android.view.View view, float dx, float dy) {
        int[] at = new int[2], origin = new int[2];
        view.getLocationOnScreen(at);
        window.getRootView().getLocationOnScreen(origin);
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, at[0] - origin[0] + view.getWidth() / 2f + dx, at[1] - origin[1] + view.getHeight() / 2f + dy, 0);
        window.getRootView().dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the bar's cell and drags it onto the tile, her finger at its centre: the icon, drawn twice its size above the finger, lies mostly over it. */
    void dragOnto(android.view.View root, android.view.View cell, TileData tile) throws Exception {
        dragOnto(root, cell, tile, 0);
    }

    /** The same with her finger that far under the tile's centre. */
    void dragOnto(android.view.View root, android.view.View cell, TileData tile, float below) throws Exception {
        android.view.View surface = root.findViewById(com.mobile.eris.R.id.sv_surface_view);
        int[] from = new int[2], to = new int[2];
        cell.getLocationOnScreen(from);
        surface.getLocationOnScreen(to);
        float dx = to[0] + tile.bounds.centerX() - from[0] - cell.getWidth() / 2f, dy = to[1] + tile.bounds.centerY() + below - from[1] - cell.getHeight() / 2f;
        press(root, android.view.MotionEvent.ACTION_DOWN, cell, 0, 0);
        Thread.sleep(250);
        press(root, android.view.MotionEvent.ACTION_MOVE, cell, dx, dy);
        press(root, android.view.MotionEvent.ACTION_UP, cell, dx, dy);
    }

    /** A picker's picked number drawn whole (its text's width and height), read on the dialog's ground. */
    static boolean shown(android.widget.TextView picked, int ground) {
        return picked.getWidth() >= picked.getPaint().measureText(picked.getText().toString()) && picked.getHeight() > 0
                && androidx.core.graphics.ColorUtils.calculateContrast(picked.getCurrentTextColor(), ground) >= 3;
    }

    /** A viewer's phone steps onto the tile from off the board at full life, as its sendMove tells the room. */
    static void steps(app.ui3.SessionController games, com.mobile.eris.activity.ChatTest.Peer viewer, String name, TileData tile) throws Exception {
        java.util.HashMap move = new java.util.HashMap();
        move.put("id", games.screenMode.getSession().boardState.id);
        move.put(SyncManager.KEY_ACTION, 0);
        move.put(SyncManager.POSITION, 100);
        move.put(SyncManager.FROM, -1);
        move.put(SyncManager.TO, tile.index);
        app.broadcast.seats.SeatsTest.send(viewer, name, AppSession.instance.currentUser.getUserId(), 447, ((R.GameCallbacks) games.bridge.primary).buildXml("player", move, false, true));
    }

    /** Whether a mine lies on the tile of that board. */
    static boolean hasMine(LiveBroadcastController board, TileData tile) {
        ArrayList links = board.boardState.cells.get(tile.index).links;
        return links != null && !links.isEmpty();
    }

    @Test
    public void aMineLaidOnATileGoesOffOnceWhenAViewerStepsOntoIt() throws Exception {
        app.ui3.SessionController games = hostsGame("mined@x.org", false);
        LiveBroadcastController room = steppedOn(games);
        com.mobile.eris.activity.ChatTest.Peer viewer = app.broadcast.seats.SeatsTest.viewer("minedviewer@x.org", AppSession.instance.currentUser.getUserId());
        android.view.View root = (android.view.View) game.overlayPanel.delegate;
        android.view.View mine = ((android.view.ViewGroup) root.findViewById(com.mobile.eris.R.id.icons_left)).getChildAt(2);
        assertTrue(play(() -> marks((android.view.ViewGroup) mine.getParent(), 0)));
        app.ui2.StoryViewTest.tap(mine);
        // an empty tile without the mine the level lays at random (its minePercent)
        TileData tile = empty(0);
        for (int n = 1; hasMine(room, tile) || hasMine(game, tile); n++) tile = empty(n);
        // her finger half an icon under the tile: the icon, drawn twice its size with its bottom at the finger, lies over the
        // tile's lower part, and the mine is laid there
        dragOnto(root, mine, tile, tile.bounds.height() / 2 + mine.findViewById(com.mobile.eris.R.id.img).getHeight() / 2f);
        assertTrue(heard(viewer, tile));
        TileData mined = room.boardState.cells.get(tile.index);
        assertTrue(play(() -> mined.links != null && !mined.links.isEmpty()));
        // he steps onto it: it goes off once, hitting him by its damage, and is gone from the tile
        steps(games, viewer, "Vic", tile);
        assertTrue(play(() -> mined.cells != null && !mined.cells.isEmpty() && (mined.links == null || mined.links.isEmpty())));
        assertTrue(play(() -> mined.cells.get(0).column == 100 - WeaponType.MINE.damage));
    }

    @Test
    public void aGrenadeOnATileOfTwoViewersOffersThemOnTheTargetPickerReadOnItsGround() throws Exception {
        app.ui3.SessionController games = hostsGame("picker@x.org", false);
        steppedOn(games);
        long host = AppSession.instance.currentUser.getUserId();
        // two viewers' phones step onto one empty tile, as their sendMove tells the room
        TileData tile = empty(0);
        for (String name : new String[] {"Vic", "Ann"}) steps(games, app.broadcast.seats.SeatsTest.viewer(name + "picker@x.org", host), name, tile);
        assertTrue(play(() -> tile.cells != null && tile.cells.size() == 2));
        // the host's grenade (an aimed weapon) dragged there asks which of them it hits: the picker lists both, its words and
        // its Close read on its ground
        android.view.View root = (android.view.View) game.overlayPanel.delegate;
        android.view.View grenade = ((android.view.ViewGroup) root.findViewById(com.mobile.eris.R.id.icons_left)).getChildAt(1);
        assertSame(WeaponType.GRENADE, grenade.findViewById(com.mobile.eris.R.id.img).getTag());
        assertTrue(play(() -> marks((android.view.ViewGroup) grenade.getParent(), 0)));
        app.ui2.StoryViewTest.tap(grenade);
        // the board, drawn whole, ends above the bar: no piece on its fourth row covers the grenade's cell
        android.view.View board = root.findViewById(com.mobile.eris.R.id.sv_surface_view);
        int[] top = new int[2], cell = new int[2];
        board.getLocationOnScreen(top);
        grenade.getLocationOnScreen(cell);
        assertTrue(top[1] + board.getHeight() <= cell[1]);
        dragOnto(root, grenade, tile);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.GridView players = picker.findViewById(com.mobile.eris.R.id.player_list);
        assertTrue(play(() -> players.getChildCount() == 2));
        int ground = ((android.graphics.drawable.ColorDrawable) ((android.view.View) players.getParent()).getBackground()).getColor();
        java.util.List<String> words = new ArrayList<>();
        java.util.List<android.widget.TextView> seen = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            seen.add(players.getChildAt(i).findViewById(com.mobile.eris.R.id.select_name_row_o));
            seen.add(players.getChildAt(i).findViewById(com.mobile.eris.R.id.info_row_o));
        }
        android.widget.TextView close = picker.findViewById(com.mobile.eris.R.id.close);
        seen.add(close);
        for (android.widget.TextView word : seen) {
            words.add(word.getText().toString());
            assertTrue(word.isShown() && word.getWidth() > 0 && androidx.core.graphics.ColorUtils.calculateContrast(word.getCurrentTextColor(), ground) >= 3);
        }
        // the rows come in the order the two moves reached the host (two phones' sockets, an order the app doesn't set)
        assertEquals("Close", words.remove(4));
        assertTrue(words.toString(), words.equals(java.util.Arrays.asList("Vic", "+100", "Ann", "+100")) || words.equals(java.util.Arrays.asList("Ann", "+100", "Vic", "+100")));
        app.ui2.StoryViewTest.tap(close);
        assertFalse(picker.isShowing());
    }

    /** Her own bomb on her tile leaves her at 40; a bomb bought from its row cell lays the row out again, led by the power-up cell. */
    android.view.ViewGroup hurt(String email) throws Exception {
        steppedOn(hostsGame(email, false));
        android.view.View root = (android.view.View) game.overlayPanel.delegate;
        android.view.ViewGroup bar = root.findViewById(com.mobile.eris.R.id.icons_left), row = root.findViewById(com.mobile.eris.R.id.weaponTopLayout);
        assertTrue(play(() -> marks(bar, 0)));
        dragOnto(root, bar.getChildAt(0), game.boardState.cells.get(game.streamer.findLocalPlayer().cellIndex));
        assertTrue(play(() -> game.streamer.findLocalPlayer().column == 40));
        app.ui2.StoryViewTest.tap(row.getChildAt(1));
        bought(1, WeaponType.BOMB.price, 1);
        assertTrue(row.getChildAt(0).isShown());
        return row;
    }

    /** A finger's slow swipe by dx along the row, held still before its lift. */
    static void swipe(android.view.View row, float dx) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = row.getRootView().getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            row.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, action, x + Math.min(i, 6) * dx / 6, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void theWeaponRowLedByThePowerUpCellScrollsItsLastCellIntoReach() throws Exception {
        android.view.ViewGroup row = hurt("row@x.org");
        // the row outgrows the window: its last cell, the grenade's, lies partly past its edge; a swipe brings it in and its tap
        // buys one
        android.view.View last = row.getChildAt(3);
        assertSame(WeaponType.GRENADE, last.findViewById(com.mobile.eris.R.id.ivWeapon).getTag());
        int[] at = new int[2];
        last.getLocationOnScreen(at);
        assertTrue(at[0] + last.getWidth() > row.getRootView().getWidth());
        swipe(row, -150);
        last.getLocationOnScreen(at);
        assertTrue(at[0] >= 0 && at[0] + last.getWidth() <= row.getRootView().getWidth());
        int grenades = WeaponType.GRENADE.count;
        app.ui2.StoryViewTest.tap(last);
        bought(1, WeaponType.GRENADE.price, 1);
        assertEquals(grenades + 1, WeaponType.GRENADE.count);
    }

    @Test
    public void aLongPressOnThePowerUpCellOpensTheGridWhichShowsTheStockItsLiftPlayed() throws Exception {
        android.view.View power = hurt("lift@x.org").getChildAt(0), root = (android.view.View) game.overlayPanel.delegate;
        app.game2.HealingItem bandage = (app.game2.HealingItem) game.boardState.callback.items.get(0);
        assertEquals(2, bandage.stock);
        // she holds the cell: the items grid opens; her lift plays a random item too (her only one, the bandage), which the room
        // hears: it heals her by its 10, shown on the title row
        press(root, android.view.MotionEvent.ACTION_DOWN, power, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        android.app.Dialog grid = (android.app.Dialog) game.controls.taskHandler.holder;
        assertTrue(grid.isShowing());
        press(root, android.view.MotionEvent.ACTION_UP, power, 0, 0);
        assertTrue(play(() -> game.streamer.findLocalPlayer().column == 50));
        assertEquals(1, bandage.stock);
        android.widget.TextView life = root.findViewById(com.mobile.eris.R.id.itemCostTV2);
        assertTrue(play(() -> "+50".equals(life.getText().toString())));
        // the grid, still open, shows the one left
        assertTrue(grid.isShowing());
        android.widget.GridView items = grid.findViewById(com.mobile.eris.R.id.gv_media_collection);
        assertTrue(play(() -> items.getChildCount() == 1));
        assertEquals("1", ((android.widget.TextView) items.getChildAt(0).findViewById(com.mobile.eris.R.id.textViewStatusBroadcastInfosItem)).getText().toString());
    }

}
