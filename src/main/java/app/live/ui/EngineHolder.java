/*
 * Drives a survivor game screen shown in a full-screen dialog over a live broadcast. It lays out
 * the level's weapons, places the local player on a board cell, runs a one-second countdown, shows
 * the end-of-round popup and sound, and opens the item quantity and trade dialogs. Board data
 * flows from the session held by owner.holder: beginGame copies it into owner.boardState,
 * bindViews and layoutItemRows draw that copy, and applyStateChanges compares the session and
 * preview boards and hands a copy of a changed one to the other side. owner must be set before any
 * method runs. beginGame must run before showItemDetails or resumeGame, because it creates the
 * selection they write to.
 */
package app.live.ui;

import app.callback.MenuAnimator;
import app.callback.ImageLoader;

import app.deviceinfo.AppUtils;
import app.deviceinfo.ClickActionHandler;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import app.ui.DismissListener2;
import app.ui.ShowListener;
import app.ui.MatchScreen;

import R.SpinnerSelectionListener2;
import R.ChatOrDialogClickListener;
import R.LongPressListener;

import app.ui3.IndexUtils;
import app.ui3.TaskHandler;
import app.ui3.SessionController;
import app.ui3.GameOverlayController;
import app.ui3.BaseState;

import app.bubble.DialogButtonListener;
import app.bubble.EventRelay;

import app.bubble2.BoardController;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import app.effects.DispatchTask;

import com.mobile.eris.R;
import com.mobile.eris.activity.SpinnerSelectionListener;
import com.mobile.eris.broadcast.game.survivor.view.SVDropView;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.custom.StringSpinnerAdapter;
import com.mobile.eris.model.NodeRecord;
import com.mobile.eris.profile.UpdateUserFragment;

import app.ui2.DispatchTimerTask;

import app.tiles.UiTaskRunnable;

import app.live2.LiveBroadcastController;

import app.levels.DragController;
import app.levels.SyncManager;

import app.game2.Achievement;
import app.game2.BoardState;
import app.game2.BoardCallback;
import app.game2.CellSelection;
import app.game2.HealingItem;
import app.game2.MineSpawn;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.WeaponType;

import overlay.PopupRunnable;
import overlay.PopupHelper;

import app.broadcast.team.TeamPanel;

import app.ui4.AppSession;
import app.ui4.LoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public final class EngineHolder {

    /**
     * Built on the first showPowerUpPopup call, with owner as its delegate; it makes the power-up
     * grid view each time the grid opens.
     */
    public LiveBroadcastController liveController;
    // The survivor game this screen belongs to; LiveBroadcastController sets it when it builds the screen.
    public app.live.ui.LiveBroadcastController owner;
    /**
     * Created once by openGameDialog and reused by later opens; until then it is null, and most
     * methods check it before acting.
     */
    public ViewDialog dialog;
    /**
     * Created on the first showPowerUpPopup call; its holder is read as a ViewDialog to tell
     * whether the power-up grid is open.
     */
    public TaskHandler taskHandler;
    /**
     * Looked up by bindViews; startTimer and refreshLabel assume bindViews has already set it.
     */
    public TextView timerView;
    /**
     * Static, so one lock is shared by every holder; syncState holds it while it picks and posts
     * the player's cell.
     */
    public static final Object stateLock = new Object();
    /**
     * At most one per holder, because startTimer cancels the previous timer before it creates a
     * new one.
     */
    public Timer timer;
    /**
     * Replaced by each beginGame; its cell is the board piece whose details are shown.
     */
    public CellSelection selection;
    /**
     * The power-up button. populateItems builds it only for a non-shopping row that starts at
     * index 0, and updateOverlay does nothing while it is null.
     */
    public View overlayView;
    /**
     * Set once adjustWindowHeight applies a positive offset, so later calls leave the window
     * alone; beginGame clears it for the next round.
     */
    public boolean sizeAdjusted=false;
    /**
     * Only the bitmap from the latest decodeBoardImage call is kept; the earlier one is recycled
     * before the next is built.
     */
    public Bitmap cachedBitmap;
    /**
     * Fixed display order for weapons. populateItems keeps only the level's weapons whose names
     * appear here and puts them in this order.
     */
    public static final WeaponType[] weapons={WeaponType.LASER,WeaponType.MACHINE_GUN,WeaponType.TANK,WeaponType.FIGHTER_JET,
            WeaponType.ROCKET,WeaponType.DRONE,WeaponType.BOMB,WeaponType.MINE,WeaponType.GRENADE,WeaponType.SWORD,
    WeaponType.SHURIKEN,WeaponType.GUN,WeaponType.AXE,WeaponType.POISON,WeaponType.ARROW,WeaponType.w};
    /**
     * Static, so the sound choice carries across screens; updateSoundMenuItem copies it into
     * owner.audioManager.enabled.
     */
    public static boolean soundOn=true;
    /**
     * Working list for useRandomItem, cleared and refilled with the available healing items on
     * each call.
     */
    public ArrayList inventoryItems;
    /**
     * gameId of the board that beginGame last loaded. openGameDialog reuses the round while it
     * matches; refreshGame sets it to null so the next open begins anew.
     */
    public Long lastGameId;
    /**
     * startTimer sets countdownSeconds to a fifth of the board's initTime, rounded.
     */
    public int counter, countdownSeconds;
    /**
     * Replaced by each beginGame with a PopupHelper whose activity is owner; it shows the result
     * popup, tooltips and the purchase message.
     */
    public PopupHelper endGamePresenter;
    /**
     * Rebuilt on each showQuantityDialog call; the previous instance is not reused.
     */
    public ViewDialog quantityDialog;
    // The quantity picked in the quantity dialog; the buy button charges level times the cost.
    public int level;
    // Whether a move sent to the server awaits its answer (setLoading keeps it).
    public boolean loading;
    // Whether the item buttons take taps (setEnabled keeps it).
    public boolean enabled = true;
    // The page shown in the game panel (setIndex keeps it).
    public int index;
    // The highest sheet level the portal opens for.
    public int maxLevel;
    // The node last moved to (refreshNode keeps it).
    public TileData currentNode;
    // The game engine this screen drives (MenuAnimator.startGame restarts it).
    public final Engine engine = new Engine();
    // The game state (resetState puts it back to 0).
    public int state;

    // The engine: the resources it holds, and whether it runs.
    public static final class Engine {
        // The resources the engine holds.
        public final ResourceManager resourceManager = new ResourceManager();
        // Whether the engine runs.
        public boolean running;
        // Marks the engine running.
        public void start() { running = true; }
    }

    // The resources held by the engine.
    public static final class ResourceManager {
        // Whether resources are held.
        public boolean held;
        // Releases the held resources.
        public void release() { held = false; }
    }

    // Puts the game state back to 0.
    public final void resetState() { state = 0; }

    // Keeps the waiting state of a sent move.
    public final void setLoading(boolean loading, boolean block) { this.loading = loading; }

    // Keeps the node last moved to.
    public final void refreshNode(TileData data) { currentNode = data; }

    // Hides the entry's details: drops it from the selection when it is the selected one.
    public final void hideEntry(TileCell entry) { if (selection != null && selection.cell == entry) selection.cell = null; }

    // Removes the entry from the inventory list.
    public final void removeEntry(TileCell entry) { if (inventoryItems != null) inventoryItems.remove(entry); }

    // Sets the page shown in the game panel.
    public final void setIndex(int index) { this.index = index; }

    // Sets whether the item buttons take taps.
    public final void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * Static entry point for the options button. It anchors a popup menu to view, inflates the
     * menu resource, lets updateSoundMenuItem set the sound entry, sets icons on two more entries
     * and hands clicks to MenuItemHandler. Any exception, including a null owner, is logged
     * instead of thrown.
     */
    public static void showOptionsMenu(EngineHolder holder, ImageView view) {
        try {
            PopupMenu menu = ViewHelper.createPopupMenu(holder.owner.activity, view);
            menu.getMenuInflater().inflate(2131689496, menu.getMenu());
            holder.updateSoundMenuItem(menu);
            ViewHelper.setMenuItemIcon(menu.getMenu(), 2131361974, 2131231266, 8, 2131100755);
            ViewHelper.setMenuItemIcon(menu.getMenu(), 2131361973, 2131231133, 8, 2131100755);
            // MenuItemHandler gets both the holder and the menu, so a click can change soundOn and
            // refresh the menu through updateSoundMenuItem.
            menu.setOnMenuItemClickListener(new MenuItemHandler(holder, menu));
            menu.show();
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Points the camera portal at the local player's cell. With no local piece yet, a cell from
     * pickBestNode is used and removed from the streamer with flag true. Otherwise the cell
     * holding the current user's piece is used and that player's details are shown. The static
     * lock serialises this across all holders.
     */
    public static void syncState(EngineHolder holder){
        synchronized (stateLock){
            TileData node;
            TileCell player=holder.owner.streamer.findLocalPlayer();
            // findLocalPlayer returning null means the user has no piece on the board yet, so a
            // free cell has to be chosen.
            if (player==null){
                node=holder.pickBestNode();
                holder.owner.cameraController.postPortalBounds(node.bounds);
                holder.owner.streamer.removeNode(node, true);
            }
            else{
                // The current user's id doubles as the piece id used to find the cell they are on.
                node=holder.owner.streamer.findNodeByPieceId(AppSession.instance.currentUser.getId());
                holder.owner.cameraController.postPortalBounds(node.bounds);
                holder.showItemDetails(player);
            }
        }

    }

    /**
     * Called by beginGame after the board copy is made. It lays out the weapon rows with counts
     * reset to their defaults, refills each healing item's stock to its uses, shows the heal
     * screen and hides the shop panel.
     */
    public final void bindViews() {
        ViewGroup root = (ViewGroup) owner.overlayPanel.delegate;
        timerView = (TextView) root.findViewById(R.id.gamePlayTimerTv);
        // Passing true makes populateItems reset each weapon's count to its defaultCount for the
        // new round.
        layoutItemRows( true);
        // Stock is reset from uses at every round start, so items bought or used in an earlier
        // round do not carry over.
        for (HealingItem item: (ArrayList<HealingItem>) owner.boardState.callback.items)
            item.stock=item.uses;

        ImageView poweredImage = (ImageView) root.findViewById(R.id.healPoweredImg);
        poweredImage.setImageBitmap(owner.audioMixer.getImage("skull"));
        root.findViewById(R.id.shopDeductLayout).setVisibility(View.GONE);
        root.findViewById(R.id.healScreen).setVisibility(View.VISIBLE);
    }
    /**
     * Adds weapon cells to wpLayout for positions start (inclusive) to end (exclusive) of the
     * level's weapons, after they are put in display order with available ones first. A
     * non-shopping call that starts at 0 also puts the power-up button at the front of the row.
     * end must not exceed the number of matched weapons.
     */
    public final void populateItems(ViewGroup wpLayout, BoardCallback callback, boolean deactivate,
                               boolean shopping, int start, int end){

        // dest ends up holding the callback's weapons in the order of the static weapons array;
        // weapons whose name is not in that array are left out.
        ArrayList copy= callback.weapons, dest=new ArrayList();
        for (WeaponType wp:weapons){
            for (WeaponType t:(ArrayList<WeaponType>)copy){
                // Matches by name, and the callback's own instance is the one kept, so later count
                // changes apply to it.
                if (wp.name().equals(t.name())) {
                    dest.add(t);
                    break;
                }
            }
        }
        // deactivate puts every listed weapon back to its defaultCount, as at the start of a
        // round.
        if (deactivate) {
            for (WeaponType wp : (ArrayList<WeaponType>) dest) {
                wp.count = wp.defaultCount;
            }
        }
        int margin =AppUtils.dp(3);
        // tmp keeps the display order within each group: available weapons first, then the locked
        // ones.
        ArrayList tmp=new ArrayList();
        // available weapons first, locked ones after them
        for (WeaponType wp : (ArrayList<WeaponType>) dest) {
            if ( wp.isAvailable() )
                tmp.add(wp);
        }
        for (WeaponType wp : (ArrayList<WeaponType>) dest) {
            if (! wp.isAvailable() )
                tmp.add(wp);
        }
        // Indices point into tmp, so the top and bottom rows can each take a slice of the same
        // sorted list.
        for (int ind = start; ind < end; ind++) {
            WeaponType wp = (WeaponType) tmp.get(ind);
            final View cellView=owner.activity.getViewFromLayout(R.layout.power_up_cell_layout,null);
            ImageView imgV = (ImageView) cellView.findViewById(R.id.ivWeapon);
            TextView txtC = (TextView) cellView.findViewById(R.id.tvWeaponCount);
            TextView pc = (TextView) cellView.findViewById(R.id.tvWeaponPoints);
            ImageView lock = (ImageView) cellView.findViewById(R.id.ivLock);
            // Only unavailable weapons show the lock icon; the cell stays clickable and
            // ItemClickListener decides what a tap does.
            if ( ! wp.isAvailable() ) lock.setVisibility(View.VISIBLE);
            imgV.setImageBitmap(owner.audioMixer.getIcon(wp.name(), true));
            // The weapon object is stored as the icon's tag so click handlers can find the weapon
            // behind the view.
            imgV.setTag(wp);
            txtC.setText(String.valueOf(wp.count));
            pc.setText("-" + wp.price);
            // The listener gets the count and price labels so it can update them after a use or
            // purchase.
            ItemClickListener ut = new ItemClickListener(this,shopping, wp, txtC, pc);
            cellView.setOnClickListener(ut);
            // Shop cells are 75x55 dp and play-screen cells are 92x60 dp.
            int w = shopping?75:92, h = shopping?55:60;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpWith(owner.activity, w), AppUtils.dpWith(owner.activity, h));
            // The right margin is dropped only for the last weapon of the whole list. For example,
            // with 12 weapons the top row's last cell (index 5) keeps its margin and index 11 in
            // the bottom row loses it.
            params.rightMargin = ind == tmp.size() - 1 ? 0 : margin;
            // Shop cells get a 40 dp square icon and a price in the primary colour.
            if (shopping) {
                imgV.getLayoutParams().width = AppUtils.dp(40);
                imgV.getLayoutParams().height = AppUtils.dp(40);
                imgV.setLayoutParams(imgV.getLayoutParams());
                pc.setTextColor(owner.activity.getColor(R.color.primary));
            }
            cellView.setLayoutParams(params);
            ViewHelper.addViewQuietly(wpLayout, cellView);
        }
        // the first row starts with the power-up button
        if (start==0 && !shopping){
            // A new button replaces any earlier one each time row 0 is rebuilt, so overlayView
            // always refers to the button on screen.
            overlayView = owner.activity.getViewFromLayout(R.layout.power_up_cell_layout,null);
            ImageView imgV = (ImageView) overlayView.findViewById(R.id.ivWeapon);
            TextView v = (TextView) overlayView.findViewById(R.id.tvWeaponCount), v1 = (TextView) overlayView.findViewById(R.id.tvWeaponPoints);
            ImageView lock = (ImageView) overlayView.findViewById(R.id.ivLock);
            v.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
            lock.setVisibility(View.GONE);
            imgV.setImageDrawable(owner.activity.getDrawable(R.drawable.ic_power_up));
            // A null tag marks this cell as the power-up button, unlike weapon cells, whose tag is
            // a WeaponType.
            overlayView.setTag(null);
            overlayView.setBackground(owner.activity.getDrawable(R.drawable.power_up_item_bk1));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpWith(owner.activity, 92), AppUtils.dpWith(owner.activity, 60));
            params.rightMargin = margin;
            overlayView.setLayoutParams(params);
            // Inserted at position 0 so the button stays ahead of the weapons already added to the
            // row.
            ViewHelper.addViewAt(0, overlayView, wpLayout);
            // The long press and the click both use code 1; the long press path leads to
            // showPowerUpPopup.
            overlayView.setOnLongClickListener(new LongPressListener(this, 1));
            overlayView.setOnClickListener(new ActionClickListener(this, 1));
            // Starts with the 70% threshold used by updateOverlay.
            updateOverlay( false);
        }
    }
    /**
     * Sizes the game dialog to the board height plus the column-title row, plus offsetHeight when
     * it is positive, and docks the window at the bottom centre. Example: a 600 px board, a 40 px
     * title row and a 300 px offset give 940 px, and sizeAdjusted then blocks further changes
     * until beginGame clears it. A call with offset 0 resizes without setting the flag.
     */
    public final void adjustWindowHeight(int offsetHeight) {
        if (sizeAdjusted) return;
        int height = owner.recorder.getBoardHeight() ;
        View row = ((ViewGroup) owner.overlayPanel.delegate).findViewById(R.id.colTitleRow);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = height + row.getLayoutParams().height;
        if (offsetHeight>0){
            lp.height=lp.height+offsetHeight;
            sizeAdjusted=true;
        }
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }
    /**
     * Splits the weapons into one or two rows. num counts the weapons plus one slot for the
     * power-up button. Below 10 slots (up to 8 weapons), every weapon goes in the top row and the
     * bottom row is hidden. Otherwise the top row takes ceil(num/2)-1 weapons and the bottom row
     * takes the rest. Example: 12 weapons give num 13 and mid 6, so the top row shows weapons 0-5
     * after the power-up button and the bottom row shows weapons 6-11.
     */
    public final void layoutItemRows( boolean r) {
        ViewGroup root = (ViewGroup) owner.overlayPanel.delegate;
        View content = root.findViewById(R.id.contentLayout);
        ViewGroup topGrid = (ViewGroup) root.findViewById(R.id.weaponTopLayout), bottomGrid=(ViewGroup) root.findViewById(R.id.weaponBottomLayout);
        topGrid.removeAllViews();
        int num = owner.boardState.callback.weapons.size()+1;
        double total = Math.ceil(num / 2d)-1;
        boolean capped = num < 10;
        // total already holds a whole number, so this only turns it into an int.
        int mid=Math.round((int)total);
        // In the single-row case mid becomes the weapon count, so the top row gets all the
        // weapons.
        if (capped) mid= num-1;
        populateItems(topGrid, owner.boardState.callback, r, false, 0, mid);
        topGrid.setVisibility(View.VISIBLE);
        bottomGrid.removeAllViews();
        int start = mid;
        // end equals the weapon count, so the bottom row runs from mid to the last weapon.
        int end = num -1;
        if ( ! capped) {
            populateItems( bottomGrid, owner.boardState.callback, r, false, start, end);
            bottomGrid.setVisibility(View.VISIBLE);
        }
        else{
            bottomGrid.setVisibility(View.GONE);
        }
        // The content area's full height is saved in its tag on the first call, so later calls can
        // halve it or restore it from the saved value instead of from an already changed height.
        if (content.getTag()==null)
            content.setTag(content.getLayoutParams().height);
        int ch=(Integer) content.getTag();
        // With one row the content shrinks once to half its saved height minus 4 dp; the height
        // check stops a second call from halving it again. The offset passed to adjustWindowHeight
        // is then 60 dp less than the saved height.
        if (capped) {
            if (content.getLayoutParams().height==ch){
                content.getLayoutParams().height = ch / 2 - AppUtils.dp(4);
                content.setLayoutParams(content.getLayoutParams());
            }
            ch=ch-AppUtils.dp(60);
        }
        else{
            // With two rows the content goes back to its saved height when an earlier one-row
            // layout shrank it.
            if (content.getLayoutParams().height!=ch){
                content.getLayoutParams().height=ch;
                content.setLayoutParams(content.getLayoutParams());
            }
        }
        // ch is normally positive, so this fixes the window size; only the first call after
        // beginGame actually resizes the window, and later rebuilds such as after a purchase keep
        // it.
        adjustWindowHeight(ch);
        // Keeps the bar's counts in step with the counts just used in the rows.
        showWeaponBar(root);
    }

    // The weapons bar that DragController picks the weapon to fire from: a wrapper per weapon of the level, its icon
    // (img) tagged with the weapon, its count in result_listener_view, which ResultListener sets after a shot.
    public final void showWeaponBar(ViewGroup root) {
        ViewGroup bar = (ViewGroup) root.findViewById(R.id.icons_left);
        for (WeaponType wp : (ArrayList<WeaponType>) owner.boardState.callback.weapons) {
            // An icon already tagged with this weapon is reused, so repeated calls do not add
            // duplicate cells.
            View icon = bar.findViewWithTag(wp);
            if (icon == null) {
                View cell = owner.activity.getViewFromLayout(R.layout.sv_weapon_item, null);
                icon = cell.findViewById(R.id.img);
                ((ImageView) icon).setImageBitmap(owner.audioMixer.getWeaponIcon(wp));
                icon.setTag(wp);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = AppUtils.dp(3);
                cell.setLayoutParams(params);
                ViewHelper.addViewQuietly(bar, cell);
            }
            ((TextView) ((View) icon.getParent()).findViewById(R.id.result_listener_view)).setText(String.valueOf(wp.count));
        }
    }

    /**
     * Ends the round without a featured piece; see finishRoundWith.
     */
    public final synchronized void finishRound(int reason) {
        finishRoundWith(reason, null);
    }

    /**
     * Ends the round once per board: the finished flag is set before the timer is cancelled and
     * the result shown. Both finish methods lock on this holder, so a timer tick and a UI event
     * cannot both get past the check. Exceptions are logged.
     */
    public final synchronized void finishRoundWith(int reason, TileCell featured) {
        try {
            BaseState board = owner.boardState;
            if (board !=null && ! board.finished){
                board.setFinished(true);
                cancelTimer();
                showResultDialog(reason, featured);
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }



    /**
     * Opens the game screen. On the first call it builds the dialog, but only when the current
     * user is neither a player nor an item on the session board; otherwise it shows a toast. On
     * later calls it reuses the dialog. For the same game it syncs the session and preview boards
     * and marks the recorder finished when they differed. For a different game it calls beginGame
     * and stays closed if that fails.
     */
    public final void openGameDialog() {
        app.live.ui.LiveBroadcastController v= owner;
        try {
            BaseState panel=v.holder.getSession().boardState;
            if (dialog==null) {
                BoardController cont= v.holder.getSession().streamer;
                // Both lookups must miss; a user already on the board as a player or an item gets
                // the toast instead of a new dialog.
                if (cont.findLocalPlayer()==null && cont.findItemById(AppSession.instance.currentUser.getId()) == null) {
                    dialog = new ViewDialog(v.activity, R.style.custom_dialog_full);
                    try {
                        v.overlayPanel.inflateOverlay(false);
                        ((ViewGroup) v.overlayPanel.delegate).findViewById(R.id.openSizeOptionsimageView).setOnClickListener(new ActionClickListener(this, 0));
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, true);
                    }
                    dialog.setContentView((ViewGroup) v.overlayPanel.delegate);
                    ((ViewGroup) v.overlayPanel.delegate).setTag(dialog);
                    // Code 9 of DispatchTask runs after the content is laid out.
                    dialog.contentView.post(new DispatchTask(this,9));
                    // Showing a dialog for an activity that is finishing would fail, so the dialog
                    // stays built but unshown in that case.
                    if (!v.activity.isFinishing()) {
                        dialog.setOnDismissListener(new DismissListener2(this,15));
                        dialog.show();
                        // The round begins after show(), and the window is then sized with offset
                        // 0, which does not set sizeAdjusted.
                        beginGame(false);
                        adjustWindowHeight(0);
                    }
                }else{
                    v.activity.showToast(AppUtils.getString(2131952458));
                }
            }else{
                // A matching lastGameId means the same round is being reopened, so its state is
                // kept and only compared.
                if (lastGameId != null && lastGameId.equals(panel.gameId)) {
                    boolean changed = applyStateChanges( true, v.holder.getSession().boardState, v.holder.getPreviewSession().boardState);
                    if (changed) {
                        v.recorder.markFinished();
                    }
                    if (v.boardState.finished) {
                        // When the round is already over, ShowListener code 10 runs once the
                        // dialog shows.
                        dialog.setOnShowListener(new ShowListener(this,10));
                    }
                }else if(!beginGame(false)){
                    return;
                }
                dialog.show();
            }
        }catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Puts a finished round back into play: it clears finished, takes the remaining time from the
     * session board, restarts the timer, shows the chart's lost_bkg view and selects featured. It
     * does nothing unless both the board copy and the dialog exist.
     */
    public final void resumeGame( TileCell featured){
        app.live.ui.LiveBroadcastController r=owner;
        BaseState board = r.boardState;
        if (board!=null && dialog!=null) {
            board.finished=false;
            board.time=r.holder.getSession().boardState.time;
            startTimer();
            ViewGroup root = (ViewGroup) r.cameraController.gameContext.overlayPanel.delegate;
            if (root!=null){
                SVDropView chart= (SVDropView) root.findViewById(R.id.gamePlayChart);
                // showResultDialog hides this view, so resuming shows it again.
                chart.findViewById(R.id.lost_bkg).setVisibility(View.VISIBLE);
            }
            selection.cell = featured;
        }
    }
    /**
     * Shows the end-of-round popup and sound for reason, but only while the game dialog is
     * showing. Reason 6 is checked first, then 4, 2, 3, 5 and 1, each with its own icon, text,
     * background and colour. A reason matching none of them leaves text and background at 0, and
     * no popup is shown. After that, the drag is cleared and lost_bkg is hidden whether or not the
     * dialog was showing.
     */
    public final void showResultDialog(int reason, TileCell featured) {
        Dialog dialog1 = dialog;
        app.live.ui.LiveBroadcastController r=owner;
        if (dialog1 != null && dialog1.isShowing()) {
            ViewGroup root = (ViewGroup) r.overlayPanel.delegate;
            Point sz= AppUtils.screenSize(root);
            PopupHelper result=endGamePresenter;

            // The popup anchor is half the screen width plus half the root width across, and the
            // full screen height plus half the root height down.
            int x=sz.x/2+root.getMeasuredWidth()/2;
            int y=sz.y+root.getMeasuredHeight()/2;
            // icon starts at 0 so the no-match branch, which does not set it, still fails the
            // check below.
            int icon = 0;
            int text;
            int background;
            int color;
            if (IndexUtils.matches(6, reason)) {
                icon = 2131231135;
                text = 2131951898;
                background = 2131231691;
                color = 0;
            } else {
                // This background is the default for every reason except 6; reasons 3 and 5
                // override it.
                background = 2131231705;
                if (IndexUtils.matches(4, reason)) {
                    icon = 2131231226;
                    text = 2131952141;
                    color = 2131099691;
                } else if (IndexUtils.matches(2, reason)) {
                    icon = 2131231499;
                    text = 2131951857;
                    color = 2131100924;
                } else if (IndexUtils.matches(3, reason)) {
                    icon = 2131231502;
                    text = 2131951856;
                    background = 2131231708;
                    color = 2131100816;
                } else if (IndexUtils.matches(5, reason)) {
                    icon = 2131231388;
                    text = 2131951841;
                    background = 2131231706;
                    color = 0;
                } else if (!IndexUtils.matches(1, reason)) {
                    text = 0;
                    color = 0;
                    background = 0;
                } else {
                    icon = 2131231556;
                    text = 2131952151;
                    background = 2131231704;
                    color = 0;
                }
            }
            // All three resources must be set; colour may stay 0.
            if (background != 0 && icon != 0 && text != 0) {
                // The popup is built on the UI thread because this method can be reached from the
                // timer thread through finishRound.
                result.activity.activity.runOnUiThread(new PopupRunnable(result, icon, color, text, background, x, y, reason, featured));
            }
            // The sound check runs in its own order (6, 5, 3, 2, 1, 4), apart from the popup's
            // order; reasons 2 and 4 share one sound, as do 6 and 5.
            if (IndexUtils.matches(6, reason))
                r.audioManager.playSoundEffect("game_end");
            else
            if (IndexUtils.matches(5, reason))
                r.audioManager.playSoundEffect("game_end");
            else
            if (IndexUtils.matches(3, reason))
                r.audioManager.playSoundEffect("game_failure");
            else
            if (IndexUtils.matches(2, reason))
                r.audioManager.playSoundEffect("game_looser");
            else
            if (IndexUtils.matches(1, reason))
                r.audioManager.playSoundEffect("asset:///game/candy/sounds/game_completed.ogg");
            else
            if (IndexUtils.matches(4, reason))
                r.audioManager.playSoundEffect("game_looser");
        }
        // Runs even when the dialog is closed, so a finished round always leaves no drag in
        // progress and lost_bkg hidden.
        DragController drag=r.cameraController;
        drag.clearDrag(true, true);
        SVDropView pv=(SVDropView) ((ViewGroup) drag.gameContext.overlayPanel.delegate).findViewById(R.id.gamePlayChart);
        if (pv!=null){
            pv.findViewById(R.id.lost_bkg).setVisibility(View.GONE);
        }
    }
    // Picks a cell for the local player, preferring free cells with the fewest pieces.
    public final TileData pickBestNode() {
        // First choice: cells with no achievement, no pieces and no links.
        ArrayList<TileData> emptySpots = new ArrayList<>();
        app.live.ui.LiveBroadcastController single= owner;
        for (TileData node : (ArrayList<TileData>) single.boardState.cells) {
            if (node.achievement!=null)
                continue;
            if (node.cells!=null && !node.cells.isEmpty() || node.links!=null)
                continue;
            emptySpots.add(node);
        }
        // Fallback: any cell without links, even one holding pieces or an achievement.
        if (emptySpots.isEmpty()) {
            for (TileData node : (ArrayList<TileData>) single.boardState.cells) {
                if (node.links!=null)
                    continue;
                emptySpots.add(node);
            }
        }
        // Next fallback: any cell without pieces.
        if (emptySpots.isEmpty()) {
            for (TileData node : (ArrayList<TileData>) single.boardState.cells) {
                if (node.cells==null || node.cells.isEmpty())
                    emptySpots.add(node);
            }
        }
        // Last resort: every cell is a candidate.
        if (emptySpots.isEmpty()) {
            emptySpots.addAll(single.boardState.cells);
        }
        ArrayList<TileData> weakestSpots = new ArrayList<>();
        int min = Integer.MAX_VALUE;
        TileData best = null;
        // best follows the first candidate with the smallest piece count seen so far; candidates
        // taken as empty by this test are also collected for a random choice. Example: counts 2,
        // 1, 3 make best the second cell and leave weakestSpots empty.
        for (int i = 0; i < emptySpots.size(); i++) {
            TileData node = emptySpots.get(i);
            if (node.cells==null || node.cells.size() < min) {
                int size=node.cells == null ? 0 : node.cells.size();
                min = size; best = node;
                if (size==0)
                    weakestSpots.add(node);
            }
        }
        if (!weakestSpots.isEmpty()) {
            // Among the empty candidates, one is chosen at random with an index from 0 to size-1,
            // which spreads players over equally free cells.
            int index = UiUtils.randomInRange(0, weakestSpots.size() - 1);
            best = weakestSpots.get(index);
        }
        if (best == null) {
            int index = UiUtils.randomInRange(0, single.boardState.cells.size() - 1);
            return (TileData) single.boardState.cells.get(index);
        }
        return best;
    }
    /**
     * Returns an 18 dp bitmap that draws value, built by ImageLoader. The previous bitmap is
     * recycled first, so callers must not keep drawing a bitmap from an earlier call. The method
     * is synchronized so two calls cannot recycle the same bitmap while both are building.
     */
    public final synchronized Bitmap decodeBoardImage(int value){
        Bitmap ret;
        int sz= AppUtils.dpWith(owner.activity,18);
        Bitmap cb=cachedBitmap;
        if (cb!=null && !cb.isRecycled()){
            cachedBitmap.recycle();
        }
        cachedBitmap=ImageLoader.getInstance().buildNumberBitmap(1, value, sz, owner.activity,null);
        ret=cachedBitmap;
        return ret;
    }
    /**
     * Selects featured and fills the details panel: the name field shows its row, the description
     * its size, the count its index and the cost its column. The image shows the level number.
     * When the shop is enabled and the level is high enough, the shop panel replaces the heal
     * screen. Exceptions are logged, including the one from a selection not yet created by
     * beginGame.
     */
    public final void showItemDetails( final TileCell featured){
        app.live.ui.LiveBroadcastController r= owner;
        try {
            selection.cell=featured;
            ViewGroup container= (ViewGroup) r.overlayPanel.delegate;
            TextView d=(TextView) container.findViewById(R.id.itemNameTV2);
            TextView desc=(TextView) container.findViewById(R.id.itemDescTV2);
            TextView count=(TextView) container.findViewById(R.id.itemCountTV2);
            TextView c=(TextView) container.findViewById(R.id.itemCostTV2);
            ImageView img=(ImageView) container.findViewById(R.id.incWpImg);
            View shopView=container.findViewById(R.id.shopDeductLayout);
            View healView=container.findViewById(R.id.healScreen);
            d.setText(String.valueOf(featured.row));
            desc.setText(String.valueOf(featured.size));
            count.setText(String.valueOf(featured.index));
            // A positive column is shown with a plus sign; zero and negative values both show "0".
            if (featured.column>0)
                c.setText("+"+featured.column);
            else
                c.setText("0");
            r.streamer.select(featured);
            img.setImageBitmap(decodeBoardImage(featured.level));
            BoardCallback callback=r.boardState.callback;
            if (callback.shopEnabled &&
                    ( featured.level >=10 || featured.level >= callback.limit*0.1f)){

                // Only acts when the shop panel is hidden, so showing details again does not reset
                // a switch the user has already set.
                if (shopView.getVisibility()==View.GONE){
                    healView.setVisibility(View.GONE);
                    SwitchCompat switchV=(SwitchCompat) shopView.findViewById(R.id.switch_shopping);
                    // The listener is removed before unchecking, so the reset does not fire
                    // CheckedChangeHandler; a fresh handler for this piece is attached afterwards.
                    switchV.setOnCheckedChangeListener(null);
                    switchV.setChecked(false);
                    switchV.setOnCheckedChangeListener(new CheckedChangeHandler(this,featured));
                    shopView.setVisibility(View.VISIBLE);
                    // Code 13 of UiTaskRunnable is posted so it runs after the shop panel has been
                    // laid out.
                    shopView.post(new UiTaskRunnable(this,shopView,13));
                }
            }

        } catch (Exception e) {
            CrashReporter.instance.log(e,true);
        }
    }

    /**
     * Starts a round from the session board. It returns true once the copy, selection, presenter,
     * recorder load and views are set up. It returns false when an exception is logged, or when in
     * team mode a non-member's open dialog is dismissed and the live dialog controller or the team
     * panel takes over. continuing goes to the MenuAnimator passed to the recorder.
     */
    public final boolean beginGame(boolean continuing) {
        app.live.ui.LiveBroadcastController r= owner;
        try {
            sizeAdjusted = false;
            final BoardState pn= r.holder.getSession().boardState;
            // The copy replaces owner.boardState before the team check, so the false paths also
            // leave the new copy in place.
            r.boardState =pn.copy(false);
            // A non-member is turned away only while the dialog is showing; with the dialog
            // closed, the round is set up as usual.
            if (pn.teamMode && r.holder.options.teamState.findMemberById(AppSession.instance.currentUser.getId()) == null) {
                Dialog shown = dialog;
                if (shown !=null && shown.isShowing()) {
                    dialog.dismiss();
                    SessionController g3= r.holder.options;
                    if (g3.liveEnabled) {
                        r.dialogController.dismissDialog();
                        return false;
                    }
                    MatchScreen st=g3.teamState;
                    ((TeamPanel) st.worker).setup(r.boardState, null);
                    return false;
                }
            }
            // A new selection per round, so nothing selected in the previous round carries over.
            selection = new CellSelection();

            // Recorded so openGameDialog can tell a reopen of this round from a new game.
            lastGameId=r.boardState.gameId;
            PopupHelper presenter =endGamePresenter;
            if (presenter !=null) {
                Dialog chatDialog=presenter.dialog;
                // The previous round's popup is hidden before its presenter is replaced, so it
                // does not stay on screen with no owner.
                if (chatDialog!=null && chatDialog.isShowing()) {
                    presenter.dialog.hide();
                }
            }
            presenter =new PopupHelper();
            presenter.activity =r;
            endGamePresenter =presenter;
            // The recorder loads the board and calls back into MenuAnimator code 6, which restarts
            // the engine for this round.
            r.recorder.onDataLoaded(new MenuAnimator(6,this,continuing),true);
            // Runs after the board copy exists, because bindViews reads the items and weapons of
            // owner.boardState.
            bindViews();
            return true;
        } catch (Exception e) {
           CrashReporter.instance.log(e,true);
        }
        return false;
    }

    /**
     * Starts the per-second countdown. Any earlier timer is cancelled, the label gets its normal
     * background, colour and remaining time, and DispatchTimerTask code 12 runs at once and then
     * every 1000 ms on the timer's own thread. timerView must already be bound by bindViews.
     */
    public final void startTimer() {
        cancelTimer();
        timer=new Timer();
        app.live.ui.LiveBroadcastController r= owner;
        timerView.setBackground(AppCompatResources.getDrawable(r.activity, R.drawable.score_time_bk));
        timerView.setText(DateUtils.formatMinutes(r.boardState.time));
        timerView.setTextColor(r.activity.getColor(2131099879));
        // A fifth of the starting time, rounded. Example: initTime 47 gives 9.4, which rounds to
        // 9.
        countdownSeconds = Math.round(r.boardState.initTime * 0.2f);
        timer.schedule(new DispatchTimerTask(this,12), 0, 1000);
    }
    // The timer label back in the look startTimer gives it, once the round's time is out.
    public final void refreshLabel() {
        timerView.setBackground(AppCompatResources.getDrawable(owner.activity, R.drawable.score_time_bk));
        timerView.setTextColor(owner.activity.getColor(2131099879));
    }
    /**
     * Cancels and forgets the timer, so calling it again, or calling it with no timer, does
     * nothing.
     */
    public final void cancelTimer() {
        try {
            if (timer!=null){
                timer.cancel();
                timer=null;
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Spends one available healing item of this level, chosen at random, on the local player. It
     * returns true after sending the item and lowering its stock by one. It returns false when
     * none is available or the send throws; in that case the stock is unchanged, because it is
     * lowered only after the send.
     */
    public final boolean useRandomItem() {
        try {
            if (inventoryItems ==null){
                inventoryItems =new ArrayList();
            }
            else{
                inventoryItems.clear();
            }
            // only the level's own items: the enum's stock outlives a game, so another level's items may still hold some
            for (HealingItem item: (ArrayList<HealingItem>) owner.boardState.callback.items) {
                if (item.isAvailable()) {
                    inventoryItems.add(item);
                }
            }
            if (! inventoryItems.isEmpty()) {
                // Uniform pick over the available items; an item's stock does not weight the
                // choice.
                HealingItem item = (HealingItem) inventoryItems.get(UiUtils.randomInRange(0, inventoryItems.size() - 1));
                app.live.ui.LiveBroadcastController p= owner;
                p.publisher.sendPlayerEnd(p.streamer.findLocalPlayer(), item);
                item.stock--;
                return true;
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
        return false;
    }

    /**
     * quickPlay first tries to use a random item. When that works, the power-up button is
     * re-checked against the full limit, and the method returns unless the grid is already open.
     * The open grid is then rebuilt so it shows the new stock. A quick play with nothing to use
     * falls through and opens the grid. Any open grid is dismissed before the new one is shown, so
     * at most one is open.
     */
    public final void showPowerUpPopup( boolean quickPlay) {
        try {
            if (quickPlay && useRandomItem()){
                // true uses the full limit rather than 70%, so the button stays visible longer
                // after an item is used.
                updateOverlay( true);
                // the lift of the long press that opened the grid plays too: the open grid shows the stock left
                ViewDialog grid = taskHandler == null ? null : (ViewDialog) taskHandler.holder;
                if (grid == null || !grid.isShowing()) return;
            }
            if (liveController == null) {
                LiveBroadcastController popupLayout = new LiveBroadcastController();
                popupLayout.delegate = owner;
                liveController = popupLayout;
            }
            if (taskHandler == null) {
                taskHandler = new TaskHandler(owner.activity);
            }
            taskHandler.dismissDialog();
            // EventRelay code 19 carries taps on grid entries back to this holder.
            View view = liveController.createGridView( new EventRelay(this, 19));
            // The grid is sized to the game panel's current width and height.
            taskHandler.showDialog(((ViewGroup) owner.overlayPanel.delegate).getWidth(), view, ((ViewGroup) owner.overlayPanel.delegate).getHeight());
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }


    /**
     * Restarts the round shown in an open dialog: beginGame(true), the refresh sound, then a
     * dismiss and re-show so DialogShowListener runs with onTop. lastGameId is cleared first, even
     * when the dialog is closed, so the next openGameDialog treats the board as a new game.
     */
    public final void refreshGame( boolean onTop) {
        lastGameId = null;
        if (! isDialogShowing() ){
            return;
        }
        app.live.ui.LiveBroadcastController r=owner;
        try {
            boolean ready = beginGame(true);
            if (!ready) {
                return;
            }
            r.audioManager.playSoundEffect("game_refresh");
            if (dialog != null) {
                dialog.dismiss();
                dialog.setOnShowListener(new DialogShowListener(this,onTop));
                dialog.show();
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e,true);
        }
    }



    /**
     * While the dialog shows and the session round is still running, copies each cell's
     * achievement by index from the session board to this screen's board, then redraws through the
     * recorder. The session board must have at least as many cells as the local copy.
     */
    public final void copyPlacements( ) {
        boolean shown=isDialogShowing();
        if (!shown || owner.holder.getSession().boardState.finished ){
            return;
        }
        BoardState source= owner.holder.getSession().boardState,dest= owner.boardState;
        int min=0;
        for (int i=min;i<dest.cells.size();i++){
            TileData sn = (TileData) source.cells.get(i);
            TileData dn = (TileData) dest.cells.get(i);
            Achievement lc= sn.achievement;
            dn.achievement = lc;
        }
        owner.recorder.refresh(true);
    }

    // Returns true when newState differs from current; a copy of newState then replaces the other side's board.
    public final boolean applyStateChanges(  boolean join, BoardState newState, BoardState current) {
        // A null newState means nothing to compare, so no change is reported.
        if (newState==null) return false;
        try {
            boolean force=false;
            // Locks newState so the comparison and copy see a single consistent board.
            synchronized (newState) {
                // A missing current board or a different game id counts as changed without looking
                // at cells.
                if (current == null || ! isSameValue(newState.gameId, current.gameId))
                    force=true;
                else{
                    // Cells are compared by position. isSameValue only checks list sizes, so piece
                    // and link details are compared one by one below.
                    for (int i=0;i<newState.cells.size();i++){
                        TileData n=(TileData) newState.cells.get(i), curr=(TileData) current.cells.get(i);
                        if (! isSameValue(n.achievement,curr.achievement)
                                || ! isSameValue(n.items,curr.items)
                                ||! isSameValue(n.cells,curr.cells)
                                || ! isSameValue(n.links,curr.links)){
                            force=true;
                            break;
                        }
                        // Pieces are compared field by field, and their model keys must match; an
                        // empty list on either side skips this, since the sizes already matched
                        // above.
                        if (n.cells!=null && ! n.cells.isEmpty() && ! curr.cells.isEmpty()) {
                            for (int k = 0; k < n.cells.size(); k++) {
                                TileCell c1 = (TileCell) n.cells.get(k), c2 = (TileCell) curr.cells.get(k);
                                // the local player's own piece is only compared when joining
                                boolean ownCell=!join && c1.model!=null && AppSession.instance.currentUser.getId().equals(c1.model.key());
                                if (!ownCell && (c1.column != c2.column || c1.row != c2.row
                                        || c1.size != c2.size || c1.index != c2.index ||
                                        c1.level != c2.level || c1.shown != c2.shown ||
                                        c2.model == null || !c1.model.key().equals(c2.model.key()))) {
                                   force=true;
                                   break;
                                }
                            }
                            if (force) break;
                        }
                        if (! isSameValue(n.children, curr.children)
                                || ! isSameValue(n.text,curr.text)){
                            force=true;
                            break;
                        }
                        // Links match only when kind, start key and end key are all equal.
                        if (n.links!=null && ! n.links.isEmpty() && ! curr.links.isEmpty()) {
                            for (int k=0;k<n.links.size();k++){
                                MineSpawn l1=(MineSpawn) n.links.get(k), l2=(MineSpawn) curr.links.get(k);
                                if (! isSameValue(l1.kind,l2.kind)
                                        || !isSameValue(l1.startKey,l2.startKey)
                                        || !isSameValue(l1.endKey,l2.endKey)){
                                    force=true;
                                    break;
                                }
                            }
                            if (force) break;
                        }
                    }
                }

                // e tells whether newState is the session board rather than the preview board.
                boolean e=newState.equals(owner.holder.getSession().boardState);
                // A replacement needs a local player on the side newState belongs to.
                boolean hasPlayer= e? owner.holder.getSession().streamer.findLocalPlayer()!=null:owner.holder.getPreviewSession().streamer.findLocalPlayer()!=null;
                // force is returned even when no copy is made because that side has no local
                // player.
                if ((force && hasPlayer)) {
                    List bp=null;
                    if (current!=null) bp=current.cells;
                    TileCell lc=null;
                    if (! join)
                        lc=owner.holder.getPreviewSession().streamer.findLocalPlayer();
                    // The copy goes to the opposite side: a session board replaces the preview
                    // board, and a preview board replaces the session board.
                    BoardState copy = newState.copy(true);
                    if (e)
                        owner.holder.getPreviewSession().boardState=copy;
                    else owner.holder.getSession().boardState=copy;
                    // When a session board replaces the preview outside a join, the preview's own
                    // local piece object is put back in place of the copied piece with the same
                    // model key, so the user's in-progress piece is kept.
                    boolean exchanged=e && ! join && lc!=null;
                    if (exchanged) {
                        for (int i = 0; i < copy.cells.size(); i++) {
                            TileData n = (TileData) copy.cells.get(i);
                            if (n.cells != null && !n.cells.isEmpty()) {
                                for (int j = 0; j < n.cells.size(); j++) {
                                    TileCell c = (TileCell) n.cells.get(j);
                                    if (c.model.key().equals(lc.model.key())) {
                                        n.cells.set(j, lc);
                                        // Setting i to the list size ends the outer loop after the
                                        // first match.
                                        i = copy.cells.size();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Cell bounds from the replaced board are copied onto the new copy by index,
                    // but only when the cell counts match, so on-screen positions stay put.
                    if (bp!=null && ! bp.isEmpty()) {
                        if (bp.size() == newState.cells.size()) {
                            for (int i = 0; i < bp.size(); i++) {
                                ((TileData) copy.cells.get(i)).bounds = ((TileData) bp.get(i)).bounds;
                            }
                        }
                    }

                }
            }
            return force;
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
        return false;
    }

    /**
     * Shows the power-up button only while the local player's column is at most the limit times
     * 0.7, or times 1.0 when fullWidth is set; with no local player the button is hidden. Example:
     * limit 100 and column 80 hide it at 0.7 and show it at 1.0.
     */
    public final void updateOverlay( boolean fullWidth) {
        app.live.ui.LiveBroadcastController pv= owner;
        TileCell local=pv.streamer.findLocalPlayer();
        if (overlayView == null)
            return;
        if (local == null) {
            overlayView.setVisibility(View.GONE);
            return;
        }
        float val=fullWidth ? 1.0f : 0.7f;
        if (local.column <= val * pv.boardState.callback.limit) {
            overlayView.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the sound entry's icon and title from soundOn and copies soundOn into the audio
     * manager, so toggling soundOn and then calling this applies the change.
     */
    public final void updateSoundMenuItem(PopupMenu menu) {
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131361975, soundOn ? 2131231483 : 2131231484, 8, 2131100755);
        menu.getMenu().findItem(2131361975).setTitle(soundOn ? AppUtils.getString(2131952013) : AppUtils.getString(2131952019));
        owner.audioManager.enabled = soundOn;
    }

    /**
     * Applies a purchase described by msg: item type, count and price as decimal strings, which
     * Integer.parseInt reads without a catch here. Nothing changes unless the user's coins cover
     * price. When they do, the count is added to the named healing item ("M") or weapon ("W"), the
     * matching view is rebuilt, coins drop by price and a message shows in the centre of the root
     * view.
     */
    public final void completePurchase( HashMap msg) {
        int gold = UpdateUserFragment.getInstance().getCoinAmount();
        String pt = (String) msg.get(SyncManager.KEY_ITEM_TYPE);
        String pc = (String) msg.get(SyncManager.KEY_COUNT);
        int count = Integer.parseInt(pc);
        String pp = (String) msg.get(SyncManager.KEY_PRICE);
        int price = Integer.parseInt(pp);
        // price is the whole charge, taken once. Example: 120 coins and price 50 leave 70.
        if (gold >= price) {
            if ("M".equals(pt)) {
                String y = (String) msg.get(SyncManager.KEY_HEALING_ITEM);
                HealingItem healingItem = HealingItem.valueOf(y);
                healingItem.stock = healingItem.stock + count;
                // Reopening the grid shows the healing item's new stock.
                showPowerUpPopup( false);
            } else if ("W".equals(pt)) {
                String y = (String) msg.get(SyncManager.KEY_WEAPON);
                WeaponType weaponType = WeaponType.valueOf(y);
                weaponType.count = weaponType.count + count;
                // Passing false keeps the bought counts rather than resetting them to defaults.
                layoutItemRows( false);
            }
            AppSession up= AppSession.instance;
            NodeRecord node=up.currentUser.getWallet();
            // A user without a wallet gets a new one created with 0 before the coins are set.
            if (node == null) {
                node = new NodeRecord(0);
                up.currentUser.setCurrentUser(node);
            }
            node.setCoins(gold - price);
            // Only "W" uses the weapon wording; any other type uses the second string.
            int type0 = "W".equals(pt) ? 2131952161 : 2131952145;
            String text0 = AppUtils.getString(2131952149, count, AppUtils.getString(type0));
            PopupHelper pr= endGamePresenter;
            Point pos = new Point();
            pos.x = pr.activity.controls.getRootView().getWidth() / 2;
            pos.y = pr.activity.controls.getRootView().getHeight() / 2;
            ((GameOverlayController)pr.activity.holder.options.panel.layoutHost.extra).showMessageOnUiThread(pr.activity.controls.getRootView(), text0, pos, 1002, 16);

        } else {
            owner.activity.showMsg("Something is wrong. Purchase not validated!");
        }
    }

    /**
     * Returns true while the game dialog is showing. Once the dialog exists but is hidden, it
     * returns true only when lb holds state 5 together with the current user's id. The id is read
     * from the value's string form, so a non-numeric id throws NumberFormatException.
     */
    public final boolean isPendingPurchase( HashMap lb) {
        Dialog d= dialog;
        if (d!=null && d.isShowing()) return true;
        if (dialog !=null) {
            String lg = SyncManager.KEY_STATE;
            if (lb.containsKey(lg)) {
                int sg = IndexUtils.getMapInt(lg, lb);
                String counterId = SyncManager.KEY_USER_ID;
                if (lb.containsKey(counterId)) {
                    Long id = Long.parseLong(String.valueOf(lb.get(counterId)));
                    boolean me = AppSession.instance.currentUser.getId().equals(id);
                    if (me && sg == 5) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens the quantity dialog for buying up to max of the item named by pt and pk at cost each.
     * A finished round shows a tooltip instead, and max of 0 or less shows a message. The spinner
     * offers 1..max; for example, max 3 gives "1", "2", "3", with index 0 (quantity 1) selected.
     */
    public final void showQuantityDialog( String pt, String pk, int cost, int max, final Bitmap img){
        app.live.ui.LiveBroadcastController r= owner;
        try {
            if (r.boardState.finished){
                endGamePresenter.showTooltip(2131952230, false,  false);
                return;
            }
            if (max<=0){
                r.activity.showMsg(AppUtils.getString(2131952148));
                return;
            }
            quantityDialog = new ViewDialog(r.activity, R.style.RoundedCornersDialog);
            View content =r.activity.getViewFromLayout(R.layout.dlg_quantity_purchase,null);
            quantityDialog.setContentView(content);
            TextView txtQuantity = (TextView) content.findViewById(R.id.tv_sq_quantity);
            ImageView imgView=  (ImageView) content.findViewById(R.id.iv_sq_image);
            imgView.setImageBitmap(img);
            TextView txtCancel = (TextView) content.findViewById(R.id.tv_sq_cancel);
            txtCancel.setOnClickListener(new ActionClickListener(this,2));
            View txtBuy = content.findViewById(R.id.tv_sq_buy);
            // The buy button gets the unit cost and item keys; the chosen quantity is in level,
            // set by the spinner listener.
            txtBuy.setOnClickListener(new ChatOrDialogClickListener(this,cost, pt,pk));
            Spinner sp=(Spinner) content.findViewById(R.id.sp_sq_val);
            // The spinner listener gets the quantity label and the unit cost so it can show the
            // total for each choice.
            sp.setOnItemSelectedListener(new SpinnerSelectionListener(this, txtQuantity, cost));
            String [] data=new String[max];
            for (int i2=1;i2<=max;i2++){data[i2-1]=String.valueOf(i2);}
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(r.activity, null, data,0);
            sp.setAdapter(adapter);
            adapter.gravity=Gravity.CENTER;
            adapter.textColorRes=R.color.white;
            sp.setSelection(0);
            quantityDialog.show();
        } catch (Exception e) {
            CrashReporter.instance.log(e,true);
        }

    }
    /**
     * Opens the trade dialog for the weapon ("W") or healing item ("M") named by pk. Both spinners
     * offer 1..99, and ClickActionHandler reads them when select is tapped, then calls callback
     * and closes trDialog. Exceptions are logged.
     */
    public final void showTradeDialog(final String pt, final String pk, Bitmap img, final LoadCallback callback){
        app.live.ui.LiveBroadcastController r= owner;
        try {
            final ViewDialog trDialog = new ViewDialog(r.activity, R.style.RoundedCornersDialog);
            View rootView =r.activity.getViewFromLayout(R.layout.dlg_trade_weapon,null);
            trDialog.setContentView(rootView);
            ImageView imgView=  (ImageView) rootView.findViewById(R.id.iv_st_image);
            imgView.setImageBitmap(img);
            TextView txtCancel = (TextView) rootView.findViewById(R.id.tv_st_cancel);
            // DialogButtonListener code 2 acts on trDialog itself, not on the game dialog.
            txtCancel.setOnClickListener(new DialogButtonListener(trDialog,2));
            final Spinner spQuant =(Spinner) rootView.findViewById(R.id.sp_st_quant2sell);
            final Spinner spPrice =(Spinner) rootView.findViewById(R.id.sp_st_price);
            View btnSelect =(View) rootView.findViewById(R.id.tv_st_select);
            btnSelect.setOnClickListener(new ClickActionHandler(pt,pk, spQuant, spPrice, callback, trDialog));
            spQuant.setOnItemSelectedListener(new SpinnerSelectionListener2(1));
            // Position i shows i+1, so a spinner index is always one less than the value it shows.
            String [] data=new String[99];
            for (int i2=0;i2<data.length;i2++){data[i2]=String.valueOf(i2+1);}
            int price=0, count=0;
            // Weapons take their price and count; healing items take their price and stock. Any
            // other type leaves both at 0.
            if ("W".equals(pt)) {
                WeaponType sw = WeaponType.valueOf(pk);
                price = (int) sw.price;
                count = (int) sw.count;
            } else if ("M".equals(pt)) {
                HealingItem item = HealingItem.valueOf(pk);
                price = (int) item.price;
                count = (int) item.stock;
            }
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(r.activity, null, data,0);
            spQuant.setAdapter(adapter);
            adapter.gravity=Gravity.CENTER;
            adapter.textColorRes=R.color.white;
            spQuant.setSelection(price-1);

            spPrice.setOnItemSelectedListener(new SpinnerSelectionListener2(2));
            String [] data2=new String[99];
            for (int i2=0;i2<data2.length;i2++){data2[i2]=String.valueOf(i2+1);}

            StringSpinnerAdapter adapter2 = new StringSpinnerAdapter(r.activity, null, data2,0);
            spPrice.setAdapter(adapter2);
            adapter2.gravity=Gravity.CENTER;
            adapter2.textColorRes=R.color.white;
            spPrice.setSelection(Math.max(0, count-1));
            trDialog.show();
        } catch (Exception e) {
            CrashReporter.instance.log(e,true);
        }
    }

    /**
     * True only for a created dialog that is on screen.
     */
    public final boolean isDialogShowing() {
        return dialog!=null && dialog.isShowing();
    }
    // Lists count as equal when they have the same size.
    public static boolean isSameValue( Object a, Object b){
        boolean r=true;
        // Two nulls are equal, and a null and a non-null value are not. Two lists are equal when
        // their sizes match, so [a, b] and [c, d] count as the same; anything else uses equals.
        if (a!=null || b!=null){
            if (a==null || b==null)
                r=false;
            else if (a instanceof List && b instanceof List){
                r=((List) a).size()==((List) b).size();
            }
            else r=a.equals(b);
        }
        return r;
    }

    /**
     * The overlay panel's view, the same root the other methods search for their child views.
     */
    public final ViewGroup getRootView() {
        return (ViewGroup) owner.overlayPanel.delegate;
    }
}
