/*
 * Runs a 9x9 block-placing board inside the live broadcast screen, either as the playing side
 * (isHost true, with touch, buttons and score) or as a watching side that mirrors another player's
 * board. The grid is a FlexboxLayout whose child at row * 9 + col carries a CellState tag;
 * buildGrid (through createView or getView) must run before clearBoard, tickCellCountdowns,
 * submitMove or onResult read those tags, and state must be assigned before createView,
 * placeNextBlock or updateStatus read it. The playing side pulls pieces from state.choices into
 * three slots, advancing state.level, and sends each move through submitMove as an 81-cell
 * comma-separated string. onResult parses that same string back into CellStates on the watching
 * side. Two Timers, tickTimer from startGame and countdownTimer from resumeGame, run RefreshTask
 * once a second until stopTicking or stopCountdown cancels them.
 */
package app.ui3;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.ImageLoader;
import app.capture.ActionRunnable;
import app.deviceinfo.ActionListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.media2.AudioPlayer;
import app.media2.ClickHandler;
import app.ui.BoardTouchListener;
import app.ui.PhotoTask;

import app.speech.GameHost;

import com.mobile.eris.model.Preferences;

import R.AppCallbacks;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.game.JBlockEvent$CustomDragLayout;
import com.mobile.eris.custom.RoundedProgressBar;
import com.mobile.eris.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import xyz.schwaab.avvylib.AvatarView;

import app.layout.Position;

/**
 * Owns the collaborators wired in the constructor: board (a BoardManager), context (its
 * BoardEffects) and a SoundPlayer set as the effects' eventSink, all pointing back at this view.
 */
public final class JBlockView {
   /**
    * Chooses which controls layoutViews keeps and wires; setScore acts only when true,
    * showMoveHint only when false.
    */
   public final boolean isHost;
   public final GameHost host;
   public final LiveVideoBroadcastActivity activity;
   /**
    * Read here for level, choices, rows, columns, time, finished and gameId but never assigned in
    * this class.
    */
   public RoundState state;
   /**
    * Front image of every empty cell, set by buildGrid, clearBoard and onResult.
    */
   public final Drawable emptyDrawable;
   public final Drawable hintDrawable;
   public final Drawable highlightDrawable;
   public final Drawable errorDrawable;
   /**
    * Found only on the playing side in layoutViews; startGame dereferences it, so it needs that
    * layout first.
    */
   public TextView hintText;
   /**
    * Null until createView inflates it; showMoveHint and updateProgress check for null, other
    * methods assume it is set.
    */
   public View rootView;
   public View parentView;
   public final BoardManager board;
   public final BoardEffects context;
   /**
    * Repeating one-second RefreshTask(this, 0) from startGame; replaced only after stopTicking
    * clears it.
    */
   public Timer tickTimer;
   /**
    * Repeating one-second RefreshTask(this, 1) from resumeGame; reset stops only this timer.
    */
   public Timer countdownTimer;
   public TextView infoText;
   /**
    * Time of the last full pass of tickCellCountdowns; null lets the first call run.
    */
   public Long lastTapTime;
   // The player whose moves this board shows; "player" updates are applied only while it is set.
   public Member opponent;
   // Set while the board waits for the game to (re)start.
   public boolean waiting;
   // The overlay helper, whose dialog (the overlay's arrow) opens the board whole.
   public RewardPopup overlay;
   /**
    * Static, so one choice of rules-button icon is shared by every JBlockView.
    */
   public static boolean showAltIcon = true;

   /**
    * Builds the object graph before any view exists: the board, its effects and the sound player
    * each hold a reference back to this instance or the activity.
    */
   public JBlockView(GameHost host, LiveVideoBroadcastActivity activity, boolean isHost) {
      this.isHost = isHost;
      this.host = host;
      this.activity = activity;
      BoardManager tileBoard = new BoardManager();
      tileBoard.placedItems = new ArrayList<>();
      tileBoard.activity = activity;
      tileBoard.renderer = this;
      BoardEffects effects = new BoardEffects(0);
      effects.activity = activity;
      effects.host = this;
      effects.game = tileBoard;
      SoundPlayer soundPlayer = new SoundPlayer();
      soundPlayer.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      soundPlayer.enabled = true;
      soundPlayer.player = new AudioPlayer();
      soundPlayer.owner = this;
      effects.eventSink = soundPlayer;
      // The board's dragHelper is the same BoardEffects instance later stored in context, so both
      // names reach one object.
      tileBoard.dragHelper = effects;
      // Each loop adds nine lines, so the board holds 18 FrameAnimator entries.
      for(int i = 0; i < 9; ++i) {
         tileBoard.placedItems.add(new FrameAnimator(tileBoard));
      }
      for(int i = 0; i < 9; ++i) {
         tileBoard.placedItems.add(new FrameAnimator(tileBoard));
      }
      this.board = tileBoard;
      this.context = this.board.dragHelper;
      // The four drawables are loaded once here and shared by every cell that shows them.
      this.emptyDrawable = activity.getDrawable(2131231307);
      this.hintDrawable = activity.getDrawable(2131231309);
      this.highlightDrawable = activity.getDrawable(2131231298);
      this.errorDrawable = activity.getDrawable(2131231344);
   }

   /**
    * Static pass over all 81 cells that fades cells whose CellState.width is 2: each pass lowers
    * index by one and sets alpha index / 10, clamped to 0.3..1. Example: index 6 becomes 5 and
    * alpha 0.5; index 2 becomes 1, giving 0.1, raised to 0.3. A cell whose index is already 0 when
    * the pass reaches it gets an ActionRunnable3 on the UI thread instead; negative indexes are
    * left alone.
    */
   public static void tickCellCountdowns(JBlockView instance) {
      // runs at most once every two seconds
      if(instance.lastTapTime != null && DateUtils.currentTimeMillis() - instance.lastTapTime <= 2000L) {
         return;
      }

      FlexboxLayout grid = instance.rootView.findViewById(R.id.gsgrd);
      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            int cellIndex = row * 9 + col;
            ImageView cell = (ImageView)grid.getChildAt(cellIndex);
            CellState info = (CellState)cell.getTag();
            // Only width-2 cells take part; all others keep their alpha.
            if(info.width != 2) {
               continue;
            }

            if(info.index > 0) {
               info.index--;
               float alpha = (float)info.index / 10f;
               // fading cells stay between 30% and full opacity
               if(alpha > 1f) {
                  alpha = 1f;
               } else if(alpha < 0.3f) {
                  alpha = 0.3f;
               }
               cell.setAlpha(alpha);
               continue;
            }

            // Reached only when index was 0 at the start of this pass, so a cell that just dropped
            // from 1 to 0 fires on the next pass.
            if(info.index == 0) {
               ActionRunnable3 runnable = new ActionRunnable3(instance, cell, info, grid);
               instance.activity.runOnUiThread(runnable);
            }
         }
      }
      // Stamped after the whole pass, so a call within 2000 ms of this moment returns at once.
      instance.lastTapTime = DateUtils.currentTimeMillis();
   }

   /**
    * Static; builds one player entry: a score badge drawn over a drawable, the player's avatar,
    * and an arc that grows with progress. Any failure, including a failed inflate that leaves
    * itemView null, is logged and yields null.
    */
   public static View buildPlayerItem(JBlockView instance, BoardState playerState) {
      View itemView = null;
      try {
         itemView = instance.activity.getLayoutInflater().inflate(2131558559, null);
      } catch(Exception e) {
         CrashReporter.instance.logError(e, true);
      }
      try {
         ImageView scoreBadge = itemView.findViewById(R.id.pscrs);
         AvatarView avatarView = itemView.findViewById(R.id.gjpavt);
         avatarView.setAnimating(true);
         Drawable drawable = instance.activity.getDrawable(2131231343);
         int yOffset = AppUtils.dp(instance.activity, 15);
         int bWidth = AppUtils.dp(instance.activity, 55);
         int bHeight = AppUtils.dp(instance.activity, 25);
         // Badge bitmap is 55x25 dp with the score drawn 15 dp down, and the ImageView is sized to
         // the same 55x25 dp.
         Bitmap mini = ImageLoader.getInstance().drawBadge(
                  instance.activity,
                  drawable,
                  playerState.score,
                  bWidth,
                  bHeight,
                  yOffset
         );
         scoreBadge.setVisibility(View.VISIBLE);
         scoreBadge.setImageBitmap(mini);
         RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(bWidth, bHeight);
         badgeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
         badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         scoreBadge.setLayoutParams(badgeParams);
         ((SessionController)instance.host.session)
                  .panel.loadImage(avatarView, playerState.model);
         int viewSize = AppUtils.dp(instance.activity, 55);
         RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(viewSize, viewSize);
         avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
         avatarParams.addRule(RelativeLayout.BELOW, R.id.pscrs);
         avatarParams.setMargins(0, 0, 0, 0);
         avatarView.setLayoutParams(avatarParams);
         // Integer arc share of 360 degrees, floored at 90. Example: blockIndex 5 of rows 20 gives
         // 90 and 5 arches; blockIndex 15 gives 270 and 16 arches. rows 0 throws and the catch
         // returns null.
         int arcDegree = (playerState.blockIndex * 360) /
                  instance.state.rows;
         if(arcDegree < 90) {
            arcDegree = 90;
         }
         avatarView.setTotalArchesDegreeArea(arcDegree);
         avatarView.setNumberOfArches(arcDegree / 16);
         // The source BoardState stays on the view as its tag.
         itemView.setTag(playerState);
         return itemView;
      } catch(Exception e) {
         CrashReporter.instance.logError(e, true);
      }
      return null;
   }

   /**
    * Shows a string resource centred on the board for the watching side only, through the overlay
    * controller's showMessage with duration argument 1000. The centre uses the root's current
    * size, so before layout it is 0,0, and the root must be a RelativeLayout for the cast.
    */
   public final void showMoveHint(int messageRes) {
      try {
         if(this.isHost || this.rootView == null) {
            return;
         }
         Point center = new Point();
         center.x = this.rootView.getWidth() / 2;
         center.y = this.rootView.getHeight() / 2;
         GameOverlayController overlay = (GameOverlayController)((SessionController)this.host.session)
                  .panel.layoutHost.extra;
         String message = AppUtils.getString(messageRes);
         overlay.showMessage((RelativeLayout)this.rootView, message, center, 1000);
      } catch(Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   public final void setWaiting(boolean waiting) {
      this.waiting = waiting;
   }

   /**
    * Stops only the countdown timer, optionally empties the grid, then forces the progress bar
    * back to zero through updateProgress's reset path.
    */
   public final void reset(boolean clearBoard) {
      this.stopCountdown();
      if(clearBoard) {
         this.clearBoard(this.rootView);
      }
      this.updateProgress(0, true);
   }

   /**
    * Pairs serialized[i] with sizes[i]; sizes must be at least as long, an unknown type name makes
    * valueOf throw, and a non-numeric size makes parseInt throw.
    */
   public final ArrayList parseBlocks(String[] serialized, String[] sizes) {
      ArrayList result = new ArrayList();
      for(int i = 0; i < serialized.length; ++i) {
         result.add(AppCallbacks.createPiece(
                  BlockType.valueOf(serialized[i]),
                  Integer.parseInt(sizes[i])));
      }
      return result;
   }

   /**
    * Each piece type is drawn uniformly from BlockType.types with the shared random, and created
    * with size -1; count 0 returns an empty list.
    */
   public final ArrayList randomBlocks(int count) {
      ArrayList<TileTag> result = new ArrayList<>();
      for(int i = 0; i < count; ++i) {
         int typeIdx = BlockType.random.nextInt(BlockType.typeCount);
         BlockType type = (BlockType)BlockType.types.get(typeIdx);
         result.add(AppCallbacks.createPiece(type, -1));
      }
      return result;
   }

   /**
    * Rebuilds the 81 board cells from scratch, so any earlier CellState tags are discarded; every
    * new cell starts at width 0 with the empty image.
    */
   public final void buildGrid() {
      int cellSize = this.board.getCellSize();
      FlexboxLayout board = this.rootView.findViewById(R.id.gsgrd);
      board.removeAllViews();
      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(cellSize, cellSize);
            ImageView cell = new ImageView(this.activity);
            CellState cellInfo = new CellState();
            cellInfo.width = 0;
            cellInfo.frontImage = this.emptyDrawable;
            cell.setTag(cellInfo);
            cell.setImageDrawable(cellInfo.frontImage);
            // Forcing a wrap at column 0 makes every row exactly 9 cells whatever the container
            // width. Other methods rely on the child order row * 9 + col, with each child tagged
            // by a CellState.
            params.setWrapBefore(col == 0);
            cell.setLayoutParams(params);
            ViewHelper.addViewQuietly(board, cell);
         }
      }
   }

   /**
    * Picks the gauge and text views from host.gameView, inflates the board, builds the grid and
    * sizes it. The playing side gets a rules button with ClickHandler code 24; the watching side
    * shows state.columns as a number bitmap on the game view and a four-second tooltip naming
    * state.rows. Errors are logged and null is returned.
    */
   public final View createView() {
      try {
         // Clears the effects' flexLayout so nothing from an earlier view is reused.
         this.context.flexLayout = null;
         View parent = (View)this.host.gameView;
         if(parent != null) {
            this.parentView = parent.findViewById(R.id.analoggauge);
            // the countdown (ActionRunnable 4) shows on the game view's time text, the host's too
            this.infoText = parent.findViewById(R.id.pgm);
         }
         this.rootView = this.activity.getLayoutInflater().inflate(2131558560, null);
         this.buildGrid();
         this.layoutViews();
         ImageView boardIcon;
         if(this.isHost) {
            boardIcon = this.rootView.findViewById(R.id.rules);
            boardIcon.setImageDrawable(JBlockView.showAltIcon ?
                  this.activity.getDrawable(2131231484) :
                  this.activity.getDrawable(2131231483));
            boardIcon.setOnClickListener(new ClickHandler(this, boardIcon, 24));
         } else {
            boardIcon = ((View)this.host.gameView).findViewById(R.id.scrb);
            ImageLoader loader = ImageLoader.getInstance();
            LiveVideoBroadcastActivity activity = this.activity;
            boardIcon.setImageBitmap(loader.buildNumberBitmap(
                     1,
                     this.state.columns,
                     AppUtils.dp(activity, 15),
                     activity,
                     null
            ));
            boardIcon.setVisibility(View.VISIBLE);
            // Two strings joined by a <br/> tag form the tooltip text.
            String info = AppUtils.getString(2131951987) + " " + this.state.rows;
            info += "<br/>" + AppUtils.getString(2131952003);
            UiUtils.showDialog(boardIcon, info, Position.TOP, 4000, 2132018013);
         }
         return this.rootView;
      } catch(Exception e) {
         CrashReporter.instance.logError(e, true);
      }
      return null;
   }

   // The board's view, built on first use: the live screen's overlay holds it (AppTask 27).
   public final View getView() {
      if(this.rootView == null) {
         this.createView();
      }
      return this.rootView;
   }

   /**
    * GONE rather than INVISIBLE, so a hidden board takes no layout space; the view is built on the
    * first call.
    */
   public final void setVisible(boolean visible) {
      this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   /**
    * Draws up to three upcoming pieces into the slots, in order, each advancing state.level.
    * Example: level 7 with 9 choices fills slot1 with choice 7 and slot2 with choice 8, and slot3
    * reports false. The slots start INVISIBLE and RowRevealTask is posted on their parent so the
    * reveal runs after the next layout pass.
    */
   public final void fillBlockSlots(final View rootView) {
      FlexboxLayout slot1 = rootView.findViewById(R.id.jbgbs1);
      FlexboxLayout slot2 = rootView.findViewById(R.id.jbgbs2);
      FlexboxLayout slot3 = rootView.findViewById(R.id.jbgbs3);
      boolean filled1 = this.placeNextBlock(slot1);
      boolean filled2 = this.placeNextBlock(slot2);
      boolean filled3 = this.placeNextBlock(slot3);
      slot1.setVisibility(View.INVISIBLE);
      slot2.setVisibility(View.INVISIBLE);
      slot3.setVisibility(View.INVISIBLE);
      ViewGroup parent = (ViewGroup)slot1.getParent();
      parent.post(new RowRevealTask(this, filled1, filled2, filled3, slot1, slot2, slot3));
      // Checked after filling, so it matches when the slots just took level up to 9.
      if(this.state.level == 9) {
         try {
            MainActivity mainActivity = (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;
            app.storage.ImageLoader storage = (app.storage.ImageLoader) mainActivity.appState.storage;
            String val = storage.getValue("GAME_JBLOCK_DINFO_DISPLAY_COUNT");
            int ctr = 0;
            // A missing or non-numeric stored count counts as 0.
            if (!AppUtils.isBlank(val) && AppUtils.isNumeric(val)) {
               ctr = Integer.parseInt(val);
            }
            // the info is shown at most three times
            if (ctr < 3) {
               // ActionRunnable code 18 runs 100 ms later on slot1, and the stored count goes up
               // by one each time.
               Runnable action = new ActionRunnable(this, slot1, 18);
               this.rootView.postDelayed(action, 100);
               storage.putString("GAME_JBLOCK_DINFO_DISPLAY_COUNT", String.valueOf(++ctr));
            }
         } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
         }
      }
   }

   /**
    * Sizes the board as a square of 9 cells plus 8 dp padding on each side. Example: 40 px cells
    * and 16 px padding give 9 * 40 + 32 = 392 px. The watching side hides the controls; the
    * playing side sizes the two full-width containers and wires touch and buttons.
    */
   public final void layoutViews() {
      BoardManager board = this.board;
      int cell = board.getCellSize();
      Point screenSize = AppUtils.screenSize(this.activity);
      int boardSize = board.getCellSize();
      int padding = AppUtils.dp(this.activity, 8);
      int totalWidth = boardSize * 9 + padding * 2;
      boolean isHost = this.isHost;
      if(!isHost) {
         this.rootView.findViewById(R.id.gpcont).setPadding(0, 0, 0, 0);
         this.rootView.findViewById(R.id.ptko).setVisibility(View.GONE);
         this.rootView.findViewById(R.id.cntbtm).setVisibility(View.GONE);
         this.rootView.findViewById(R.id.collyt).setVisibility(View.GONE);
         this.rootView.findViewById(R.id.dmlyt).setVisibility(View.GONE);
      } else {
         this.hintText = this.rootView.findViewById(2131362620);
         // Containers are screen width by nine cells plus 180 dp; one params object is shared by
         // both.
         int cContainerHeight = cell * 9 + AppUtils.dp(this.activity, 180);
         RelativeLayout.LayoutParams cContainerParams = new RelativeLayout.LayoutParams(
                  screenSize.x,
                  cContainerHeight
         );
         this.rootView.findViewById(R.id.collyt).setLayoutParams(cContainerParams);
         this.rootView.findViewById(R.id.dmlyt).setLayoutParams(cContainerParams);
      }
      RelativeLayout boardLayout = this.rootView.findViewById(R.id.tcll);
      RelativeLayout.LayoutParams boardParams = new RelativeLayout.LayoutParams(
               totalWidth,
               totalWidth
      );
      boardLayout.setPadding(padding, padding, padding, padding);
      boardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      boardParams.addRule(RelativeLayout.BELOW, R.id.ptko);
      if(!isHost) {
         int offset = AppUtils.dp(this.activity, 7);
         boardParams.setMargins(0, offset, 0, 0);
      }
      boardLayout.setLayoutParams(boardParams);
      RelativeLayout.LayoutParams progressParams;
      // The same square params go on cdRcol so it covers exactly the board area.
      this.rootView.findViewById(R.id.cdRcol).setLayoutParams(boardParams);
      // The progress bar is as wide as the board and 4 dp tall.
      int plen = boardParams.width;
      progressParams = new RelativeLayout.LayoutParams(
               plen,
               AppUtils.dp(this.activity, 4)
      );
      progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      // The watching side lays the bar over the board's top edge; the playing side puts it just
      // under the board, pulled up 1 dp.
      if(!isHost) {
         progressParams.addRule(RelativeLayout.ALIGN_TOP, R.id.tcll);
         progressParams.setMargins(0, 0, 0, 0);
      } else {
         progressParams.addRule(RelativeLayout.BELOW, R.id.tcll);
         progressParams.setMargins(
                  0,
                  -AppUtils.dp(this.activity, 1),
                  0,
                  0
         );
      }
      this.rootView.findViewById(R.id.gjplb).setLayoutParams(progressParams);
      this.rootView.findViewById(R.id.tlsn).setVisibility(View.GONE);
      if(isHost) {
         // Board container is set before ActionRunnable code 17 is posted, so it runs after layout
         // with the container known.
         board.container = this.rootView.findViewById(R.id.tlatu);
         this.rootView.post(new ActionRunnable(board, this.rootView, 17));
         JBlockEvent$CustomDragLayout cDrag = this.rootView.findViewById(R.id.dmlyt);
         cDrag.setOnTouchListener(new BoardTouchListener(board,
                  2, this.rootView, cDrag)
         );
         // Three buttons share ClickHandler3, told apart by codes 0, 1 and 2.
         this.rootView.findViewById(2131362616)
                  .setOnClickListener(new ClickHandler3(this, 0));
         this.rootView.findViewById(R.id.pwup)
                  .setOnClickListener(new ClickHandler3(this, 1));
         this.rootView.findViewById(R.id.grtr)
                  .setOnClickListener(new ClickHandler3(this, 2));
      }
   }

   /**
    * Synchronized, so updates from another player are applied one at a time. Score and time are
    * parsed for every action; action 0 rebuilds the whole board, action 1 plays a sound and queues
    * the state on the panel's mediaCache. A missing key turns into the string "null", parseInt
    * throws, and the whole update is logged and dropped.
    */
   public final synchronized void onResult(int action, Member member, HashMap data) {
      try {
         BoardState boardState = new BoardState();
         boardState.model = member;
         boardState.extras = data;
         boardState.score = Integer.parseInt(String.valueOf(data.get("score")));
         boardState.timeLeft = Integer.parseInt(String.valueOf(data.get("time")));
         if(action == 0) {
            this.clearBoard(this.rootView);
            // Fields written by submitMove for action 0: bindex, sdindex, btype, brotated and
            // cells.
            boardState.blockIndex = Integer.parseInt(String.valueOf(data.get("bindex")));
            int blockSize = Integer.parseInt(String.valueOf(data.get("sdindex")));
            BlockType type = BlockType.valueOf(String.valueOf(data.get("btype")));
            TileTag original = AppCallbacks.createPiece(type, blockSize);
            boardState.tileTag = original;
            original.rotation = Integer.parseInt(String.valueOf(data.get("brotated")));
            boardState.cells = new CellState[9][9];
            FlexboxLayout grd = this.rootView.findViewById(R.id.gsgrd);
            String fullText = data.get("cells").toString();
            // cells are comma separated, each as "state-countdown-height-size-type"
            String[] parts = fullText.split(",", -1);
            // Both start at 9, one past the last index, meaning no width-1 cell was seen.
            int holesCount = 9;
            int lastHolesRow = 9;
            for(int idx = 0; idx < parts.length; ++idx) {
               // The limit of -1 keeps trailing empty fields. An empty cell serialized as "0----"
               // still yields five fields; without it the split returns only "0", and sAttrs[1]
               // throws. Blank fields keep the CellState defaults.
               String[] sAttrs = parts[idx].split("-", -1);
               // idx % 9 and idx / 9 land in cells[idx / 9][idx % 9], the same slot submitMove
               // read for child idx. Example: idx 12 gives row 3, col 1, stored at cells[1][3].
               int row = (int)(idx % 9);
               int col = (int)(idx / 9);
               boardState.cells[col][row] = new CellState();
               CellState cell = boardState.cells[col][row];
               if(!AppUtils.isBlank(sAttrs[0])) {
                  cell.width = Integer.parseInt(sAttrs[0]);
               }
               if(!AppUtils.isBlank(sAttrs[1])) {
                  cell.index = Integer.parseInt(sAttrs[1]);
               }
               if(!AppUtils.isBlank(sAttrs[2])) {
                  cell.height = Integer.parseInt(sAttrs[2]);
               }
               // Field 4 is the piece type and field 3 its size; size defaults to -1 when blank.
               String token = sAttrs[4];
               int boardCell = -1;
               if(!AppUtils.isBlank(sAttrs[3])) {
                  boardCell = Integer.parseInt(sAttrs[3]);
               }
               cell.frontImage = this.emptyDrawable;
               if(!AppUtils.isEmpty(token)) {
                  type = BlockType.valueOf(String.valueOf(token));
                  TileTag s = AppCallbacks.createPiece(type, boardCell);
                  cell.tileTag = s;
                  Drawable shapeImage = this.activity.getDrawable(s.resId);
                  // Width 2 shows the piece image; width 1 keeps the empty image and gets an empty
                  // back image.
                  if(cell.width == 2) {
                     cell.frontImage = shapeImage;
                  } else if(cell.width == 1) {
                     cell.backImage = this.emptyDrawable;
                  }
               }
               // Keeps the smallest idx % 9 and smallest idx / 9 over width-1 cells, which may
               // come from different cells. Example: width-1 cells at idx 21 and 28 give
               // holesCount 1 and lastHolesRow 2.
               if(cell.width == 1) {
                  if(holesCount > row) {
                     holesCount = row;
                  }
                  if(lastHolesRow > col) {
                     lastHolesRow = col;
                  }
               }
               ((ImageView)grd.getChildAt(idx)).setTag(cell);
            }
            // Applies the rotation as quarter turns; 270 gives three calls to BoardManager.rotate.
            if(boardState.tileTag.rotation > 0) {
               int times = boardState.tileTag.rotation / 90;
               for(int i = 0; i < times; ++i) {
                  BoardManager.rotate(boardState.tileTag);
               }
            }
            this.context.getBoardLayout().setTag(boardState.tileTag);
            this.drawShape(this.context.getBoardLayout(),
                     boardState.tileTag,
                     this.board.getCellSize(),
                     false,
                     true);
            // The piece is drawn into the board layout but left INVISIBLE, keeping its space.
            this.context.getBoardLayout().setVisibility(View.INVISIBLE);
            // Progress bar moves only when blockIndex is a positive multiple of 3.
            this.updateProgress(boardState.blockIndex, false);
            BoardManager dragger = this.board;
            PhotoTask runnable = new PhotoTask(0);
            runnable.target = this;
            runnable.extra = grd;
            runnable.source = boardState;
            runnable.width = holesCount;
            runnable.height = lastHolesRow;
            // resetBoard receives the parsed state and the width-1 minima through PhotoTask.
            dragger.resetBoard(grd, runnable);
         } else if(action == 1) {
            ((SoundPlayer)this.context.eventSink)
                  .playSound("new_reply", 999917);
            ((SessionController)this.host.session)
                  .panel.mediaCache.enqueue(boardState);
         }
      } catch(Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   /**
    * Returns while the round continues: not finished, pieces left in choices, and time above zero.
    * Otherwise it shows the result panel: a win needs score >= state.columns and level >=
    * state.rows, and a win also sends action 1 through submitMove. A snackbar follows whenever the
    * reward dialog is showing.
    */
   public final void updateStatus() {
      boolean maxScoreReached = this.host.getOverlayHelper()
               .settings.score >= this.state.columns;
      boolean maxLevelReached = this.state.level >= this.state.rows;
      if(!this.state.finished && this.state.level < this.state.choices.size() &&
               this.state.time > 0) {
         return;
      }
      this.rootView.findViewById(R.id.cntbtm).setVisibility(View.GONE);
      this.rootView.findViewById(R.id.gwnr).setVisibility(View.VISIBLE);
      ImageView icon = this.rootView.findViewById(R.id.wnrgif);
      TextView text = this.rootView.findViewById(R.id.wnrt);
      Context ctx = this.activity;
      if(maxScoreReached && maxLevelReached) {
         icon.setImageDrawable(ctx.getDrawable(2131231354));
         text.setText(AppUtils.getString(2131951995));
         text.setTextColor(ctx.getResources().getColor(2131100508));
         // Action 1 skips the cell snapshot, so the null piece and views are never read.
         this.submitMove(1, null, null, null);
         ((GameOverlayController)((SessionController)this.host.session)
            .panel.layoutHost.extra)
               .showTimedIcon((RelativeLayout) this.rootView, 2131231354, null, null);
      } else {
         icon.setImageDrawable(ctx.getDrawable(2131231158));
         if(!maxScoreReached) {
            String scoreText = AppUtils.getString(2131951994,
                     String.valueOf(this.state.columns));
            text.setText(scoreText);
         } else if(!maxLevelReached) {
            // Share of rows reached, rounded. Example: level 6 of rows 8 gives 75, passed as
            // "%75".
            String hitRate = String.valueOf(Math.round((this.state.level * 100f) / this.state.rows));
            String levelText = AppUtils.getString(2131951993, "%" + hitRate);
            text.setText(levelText);
         }
         text.setTextColor(ctx.getResources().getColor(2131100705));
         GameOverlayController panel = (GameOverlayController)((SessionController)this.host.session)
                  .panel.layoutHost.extra;
         panel.showTimedIcon((RelativeLayout) this.rootView, 2131231158, null, null);
      }
      RewardPopup response = this.host.getOverlayHelper();
      if(response.isDialogShowing()) {
         View btn = this.rootView.findViewById(R.id.gscl);
         String text1 = AppUtils.getString(2131952230);
         UiUtils.showSnackBar(btn, text1, Position.TOP);
      }
   }

   /**
    * Clears the canvas, tags it with the shape, and adds one cell per grid entry, setting the
    * piece image only where the entry is 1, so blank cells still keep their space. Rows take their
    * width from grid[0], so the grid must be rectangular.
    */
   public final void drawShape(FlexboxLayout canvas,
                         TileTag shape,
                         int cellSize,
                         boolean checkHoles,
                         boolean visible) {
      canvas.removeAllViews();
      canvas.setTag(shape);
      Context ctx = this.activity;
      Drawable img = ctx.getDrawable(shape.resId);
      int rows = shape.grid.length;
      for(int row = 0; row < rows; ++row) {
         int cols = shape.grid[0].length;
         for(int col = 0; col < cols; ++col) {
            FlexboxLayout.LayoutParams params = new FlexboxLayout
                     .LayoutParams(cellSize, cellSize);
            ImageView cell = new ImageView(ctx);
            // Wrapping before column 0 of every row after the first gives the shape its rows.
            params.setWrapBefore(row > 0 && col == 0);
            cell.setLayoutParams(params);
            if(shape.grid[row][col] == 1) {
               cell.setImageDrawable(img);
            }
            ViewHelper.addViewQuietly(canvas, cell);
         }
      }
      // false leaves the current visibility as it is rather than hiding the canvas.
      if(visible) {
         canvas.setVisibility(View.VISIBLE);
      }
      // The result of canPlacePiece is not used here.
      if(checkHoles) {
         FlexboxLayout targetLayout = this.rootView.findViewById(R.id.gsgrd);
         BoardManager.canPlacePiece(canvas, targetLayout);
      }
   }

   /**
    * Takes choices[level], then increments level and lets updateProgress refresh every third
    * piece. Returns false once choices run out, leaving the slot's old content in place. Slot
    * pieces use the keeper size, not the board cell size.
    */
   public final boolean placeNextBlock(FlexboxLayout slot) {
      TileTag shape = null;
      if(this.state.level < this.state.choices.size()) {
         shape = (TileTag)this.state.choices.get(this.state.level);
         this.updateProgress(++this.state.level, false);
      }
      if(shape != null) {
         this.drawShape(slot, shape, this.board.getKeeperSize(), true, true);
         return true;
      }
      return false;
   }

   /**
    * Refills the slots when all three are hidden, then checks each slot's piece against the board.
    * When a piece cannot be placed and no visible slot holds a revealed piece, a tip image slides
    * from that slot toward the board container.
    */
   public final void playDropAnimation() {
      FlexboxLayout targetBoard = this.rootView.findViewById(R.id.gsgrd);
      FlexboxLayout slot1 = this.rootView.findViewById(R.id.jbgbs1);
      FlexboxLayout slot2 = this.rootView.findViewById(R.id.jbgbs2);
      FlexboxLayout slot3 = this.rootView.findViewById(R.id.jbgbs3);
      if(slot1.getVisibility() != View.VISIBLE && slot2.getVisibility() != View.VISIBLE
               && slot3.getVisibility() != View.VISIBLE) {
         this.fillBlockSlots(this.rootView);
      }
      // last slot whose block cannot be placed on the board
      FlexboxLayout checkSlot = BoardManager.canPlacePiece(slot1, targetBoard) ? null : slot1;
      checkSlot = BoardManager.canPlacePiece(slot2, targetBoard) ? checkSlot : slot2;
      checkSlot = BoardManager.canPlacePiece(slot3, targetBoard) ? checkSlot : slot3;
      // The result of this check on the keeper is not used.
      FlexboxLayout targetLayout = this.board.findKeeper();
      if(targetLayout != null) {
         BoardManager.canPlacePiece(targetLayout, targetBoard);
      }
      if(checkSlot != null) {
         View parent1 = this.rootView.findViewById(R.id.jbgbs1);
         View sibling1 = this.rootView.findViewById(R.id.jbgbs2);
         View sibling2 = this.rootView.findViewById(R.id.jbgbs3);
         int potionsAvail = 0;
         // Each slot's tag must be a TileTag, as drawShape sets it. A visible slot holding a
         // solid shape suppresses the tip.
         if(((TileTag)parent1.getTag()).revealed && parent1.getVisibility() == View.VISIBLE) {
            ++potionsAvail;
         }
         if(((TileTag)sibling1.getTag()).revealed && sibling1.getVisibility() == View.VISIBLE) {
            ++potionsAvail;
         }
         if(((TileTag)sibling2.getTag()).revealed && sibling2.getVisibility() == View.VISIBLE) {
            ++potionsAvail;
         }
         if(potionsAvail == 0) {
            BoardEffects effects = this.context;
            ImageView tip = this.rootView.findViewById(2131362624);
            Point initialPos = AppUtils.locationOnScreen(this.rootView);
            Point keepPos = AppUtils.locationOnScreen(checkSlot);
            BoardManager effectsBoard = (BoardManager)effects.game;
            Point targetPos = AppUtils.locationOnScreen(effectsBoard.container);
            // Positions are relative to rootView: slot centre minus half the tip width. Example:
            // root x 0, slot x 100 and 120 wide, tip 40 wide gives 100 + 60 - 20 = 140.
            Point dropPos = new Point();
            dropPos.x = keepPos.x + checkSlot.getMeasuredWidth() / 2 -
                     tip.getMeasuredWidth() / 2 - initialPos.x;
            dropPos.y = keepPos.y + checkSlot.getMeasuredHeight() / 2 - initialPos.y;
            Point slidePos = new Point();
            slidePos.x = targetPos.x + effectsBoard.container.getMeasuredWidth() / 2 -
                     tip.getMeasuredWidth() / 2 - initialPos.x;
            // Only x changes, so the tip moves sideways.
            slidePos.y = dropPos.y;
            tip.setVisibility(View.VISIBLE);
            tip.setX(dropPos.x);
            tip.setY(dropPos.y);
            // Kept on effects.pendingView; 1500 ms with repeat count 1 plays the slide twice, and
            // ActionListener code 16 is attached.
            ObjectAnimator animator = ObjectAnimator.ofFloat(tip, "translationX", new float[]{(float)slidePos.x});
            effects.pendingView = animator;
            animator.setDuration(1500L);
            ((ObjectAnimator)effects.pendingView).setRepeatCount(1);
            ((ObjectAnimator)effects.pendingView).addListener(new ActionListener(tip, 16));
            ((ObjectAnimator)effects.pendingView).start();
         }
      }
   }

   /**
    * Always stops the tick timer; only the out-of-time path plays the end sound and shows the
    * result through updateStatus.
    */
   public final void finishGame(boolean outOfTime) {
      try {
         this.stopTicking();
         if(outOfTime) {
            ((SoundPlayer)this.context.eventSink)
                     .playSound("game_end", 99992);
            this.updateStatus();
            return;
         }
      } catch(Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   /**
    * For action 0, returns without sending anything while media channel 0 is busy. Otherwise it
    * snapshots the 81 cells of initialView into settings, with blankIndices cells forced to width
    * 1, and sends id, score, time and paction. Action 0 also sends the piece and the cell string.
    */
   public final void submitMove(int action,
                          TileTag shape,
                          FlexboxLayout initialView,
                          ArrayList blankIndices) {
      if(action == 0) {
         SessionController s = (SessionController) this.host.session;
         if(s.panel.mediaCache.getChannel(0).busy) {
            return;
         }
         this.host.getOverlayHelper().settings.tileTag = shape;
         this.host.getOverlayHelper().settings.blockIndex = this.state.level;
         BoardState hostState = this.host.getOverlayHelper().settings;
         hostState.cells = new CellState[9][9];
         for(int row = 0; row < 9; ++row) {
            for(int col = 0; col < 9; ++col) {
               int cellIdx = row * 9 + col;
               ImageView cellView = (ImageView)initialView.getChildAt(cellIdx);
               CellState cellState = (CellState)cellView.getTag();
               CellState backupState = new CellState();
               // contains autoboxes cellIdx to Integer, so blankIndices must hold Integers to
               // match.
               if(blankIndices.contains(cellIdx)) {
                  backupState.width = 1;
               } else {
                  backupState.width = cellState.width;
               }
               backupState.height = cellState.height;
               backupState.index = cellState.index;
               backupState.tileTag = cellState.tileTag;
               this.host.getOverlayHelper().settings.cells[row][col] = backupState;
            }
         }
      }
      SessionController sessionController = (SessionController) this.host.session;
      RewardPopup response = this.host.getOverlayHelper();
      HashMap data = new HashMap();
      data.put("id", this.state.gameId);
      data.put("score", response.settings.score);
      data.put("time", this.state.time);
      data.put("paction", action);
      if(action == 0) {
         data.put("bindex", response.settings.blockIndex);
         data.put("btype", response.settings.tileTag.stats.name());
         data.put("sdindex", response.settings.tileTag.index);
         data.put("brotated", response.settings.tileTag.rotation);
         // Each cell becomes "width-index-height-size-type". index and height are written only
         // when above 0, and a cell without a piece gets two empty fields. Example: width 2, index
         // 5, no height, size 3, type T gives "2-5--3-T"; an empty width-0 cell gives "0----".
         StringBuilder cellsStr = new StringBuilder();
         if(response.settings.cells != null &&
                  response.settings.cells.length > 0) {
            for(int i = 0; i < response.settings.cells.length; ++i) {
               for(int j = 0; j < response.settings.cells[0].length; ++j) {
                  CellState c = response.settings.cells[i][j];
                  cellsStr.append(c.width + "-");
                  if(c.index > 0) {
                     cellsStr.append(c.index + "-");
                  } else {
                     cellsStr.append("-");
                  }
                  if(c.height > 0) {
                     cellsStr.append(c.height + "-");
                  } else {
                     cellsStr.append("-");
                  }
                  if(c.tileTag != null) {
                     cellsStr.append(c.tileTag.index + "-");
                     cellsStr.append(c.tileTag.stats.name() + "-");
                  } else {
                     cellsStr.append("-");
                     cellsStr.append("-");
                  }
                  // Drops the trailing "-" left by the last field.
                  cellsStr.deleteCharAt(cellsStr.length() - 1);
                  cellsStr.append(",");
               }
            }
            // Drops the final comma; this relies on at least one cell having been written.
            cellsStr.deleteCharAt(cellsStr.length() - 1);
            data.put("cells", cellsStr.toString());
         }
      }
      sessionController.sendPlayerState(data);
   }

   /**
    * Puts every cell tag back to empty: width 0, index -1, no piece or back image, full opacity,
    * so fades from tickCellCountdowns are undone.
    */
   public final void clearBoard(View root) {
      FlexboxLayout board = root.findViewById(R.id.gsgrd);
      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            int cellIdx = row * 9 + col;
            ImageView cell = (ImageView)board.getChildAt(cellIdx);
            CellState cellInfo = (CellState)cell.getTag();
            cellInfo.frontImage = this.emptyDrawable;
            cellInfo.width = 0;
            cellInfo.backImage = null;
            cellInfo.height = 0;
            cellInfo.index = -1;
            cellInfo.tileTag = null;
            cell.setAlpha(1f);
            cell.setImageDrawable(cellInfo.frontImage);
         }
      }
   }

   /**
    * An unfinished round restarts without the start sound but plays the refresh sound. A finished
    * round with a view shows a snackbar, and with a null view does nothing.
    */
   public final void refreshGame(View view) {
      try {
         if(!this.state.finished) {
            this.startGame(false);
            ((SoundPlayer) this.context.eventSink)
                     .playSound("game_refresh", 999911);
            return;
         }

         if(view != null) {
            String msg = AppUtils.getString(2131952230);
            UiUtils.showSnackBar(view, msg, Position.TOP);
            return;
         }
      } catch(Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   /**
    * Clears overlay views, resets score and level, clears the grid, drops any keeper, refills the
    * slots and starts the tick timer. setScore runs after settings is replaced, so the zero lands
    * in the new BoardState, and level is zeroed before fillBlockSlots so pieces come from the
    * start of choices. Needs hintText, which only the playing side's layout sets.
    */
   public final void startGame(boolean showIntro) {
      try {
         GameOverlayController panel = (GameOverlayController)((SessionController)this.host.session)
                  .panel.layoutHost.extra;
         panel.clearGameViews((ViewGroup) this.rootView);
         this.host.getOverlayHelper().settings = new BoardState();
         this.setScore(0);
         this.state.level = 0;
         this.stopTicking();
         this.clearBoard(this.rootView);
         BoardManager board = this.board;
         FlexboxLayout keeper = board.findKeeper();
         if(keeper != null) {
            board.container.removeView(keeper);
         }
         this.fillBlockSlots(this.rootView);
         // Stopped again just before the new Timer, so only one tick timer runs.
         this.stopTicking();
         this.tickTimer = new Timer();
         this.hintText.setBackground(this.activity.getDrawable(2131231683));
         // First tick runs at once, then every 1000 ms.
         this.tickTimer.schedule(new RefreshTask(this, 0), 0L, 1000L);
         if(showIntro) {
            ((SoundPlayer) this.context.eventSink)
                     .playSound("game_start", 99991);
         }
         this.rootView.findViewById(R.id.cntbtm).setVisibility(View.VISIBLE);
         this.rootView.findViewById(R.id.gwnr).setVisibility(View.GONE);
      } catch(Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   /**
    * Clears finished and started, replaces the countdown timer with RefreshTask(this, 1) every
    * second, and optionally plays the start sound and opens the reward dialog. A null player state
    * is sent whenever that dialog is showing, and holiday animations run last.
    */
   public final void resumeGame(boolean showIntro) {
      try {
         GameOverlayController overlay = (GameOverlayController)((SessionController)this.host.session)
                  .panel.layoutHost.extra;
         overlay.clearGameViews((ViewGroup) this.rootView);
         this.state.finished = false;
         this.state.started = false;
         this.stopCountdown();
         this.countdownTimer = new Timer();
         this.countdownTimer.schedule(new RefreshTask(this, 1),
                  0L,
                  1000L);
         BoardEffects dragHelper = this.context;
         if(showIntro) {
            ((SoundPlayer)dragHelper.eventSink)
                     .playSound("game_start", 99991);
            this.host.getOverlayHelper().showRewardDialog(2131951906);
         }
         RewardPopup response = this.host.getOverlayHelper();
         if(response.isDialogShowing()) {
            ((SessionController) response.presenter.session).sendPlayerState(null);
         }
         dragHelper.playHolidayAnimations();
      } catch(Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   // Pauses the game: its tick and countdown timers stop.
   public final void pause() { stopTicking(); stopCountdown(); }

   /**
    * Timer.cancel drops scheduled ticks, and nulling the field makes repeat calls no-ops.
    */
   public final void stopTicking() {
      try {
         if(this.tickTimer != null) {
            this.tickTimer.cancel();
            this.tickTimer = null;
         }
      } catch(Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   public final void stopCountdown() {
      try {
         if(this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
         }
      } catch(Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   public final void updateProgress(int level, boolean isReset) {
      // progress is refreshed on reset or after every third block
      if(this.rootView == null || !isReset && (level <= 0 || level % 3 != 0)) {
         return;
      }
      // The bar's maximum is the number of choices, so progress reads as pieces used out of all
      // pieces.
      RoundedProgressBar pb = this.rootView.findViewById(R.id.gjplb);
      pb.setMax(this.state.choices.size());
      TextView label = this.rootView.findViewById(R.id.tlsn);
      if(isReset) {
         pb.setProgress(0);
         label.setVisibility(View.GONE);
         return;
      }
      // Non-reset updates are posted to the bar's UI queue with the level and label.
      pb.post(new UiUpdateTask(this, pb, level, label));
   }

   /**
    * Only the playing side stores the score, in settings.score, and redraws it as an 18 dp number
    * bitmap; on the watching side the call does nothing.
    */
   public final void setScore(int value) {
      if(this.isHost) {
         this.host.getOverlayHelper().settings.score = value;
         ImageView scoreIcon = this.rootView.findViewById(R.id.sscr);
         ImageLoader loader = ImageLoader.getInstance();
         int val = this.host.getOverlayHelper().settings.score;
         LiveVideoBroadcastActivity activity = this.activity;
         scoreIcon.setImageBitmap(loader.buildNumberBitmap(
                  1,
                  val,
                  AppUtils.dp(activity, 18),
                  activity,
                  null
         ));
      }
   }
}
