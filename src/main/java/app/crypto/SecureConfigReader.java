/*
 * Serves several unrelated callbacks through one class, and the constructor picks the mode that
 * decides what the shared target, host and ready fields hold. In decryption modes, decryptValue
 * builds a SecretKeySpec into target once and then decodes hex ciphertext to UTF-8 text. With the
 * BroadcastController constructor, parseResponse turns a compressed move response into a
 * GameLayout and hands it to beginPlayback, which installs it on the session board. The
 * CountryFilter and LiveVideoLayoutManager constructors supply the data that onInput and onAction
 * forward.
 */
package app.crypto;

import app.bubble.BoardRenderer;
import app.bubble.BubbleAnimator;
import app.bubble.BubbleBoard;
import app.bubble.BubbleBoardController;
import app.bubble.StorageKeys;
import app.broadcast.ui.BroadcastController;
import app.deviceinfo.CrashReporter;
import app.gifts.GameHandler;
import app.game.BoardController;
import app.game.BoardState;
import app.game.BubbleType;
import app.game.ComboTimer;
import app.game.GameLayout;
import app.game.Tile;
import app.util.PairCombiner;
import app.deviceinfo.AppUtils;

import R.CountryFilter;
import R.GameCallbacks;
import R.LiveVideoLayoutManager;

import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.custom.InputCallback;
import com.mobile.eris.model.Member;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SecureConfigReader implements InputCallback, ActivityCallbacks {

   /**
    * Set only by the constructors: any value through the two-argument one, 2 for the filter, 3 for
    * the live session, 4 for broadcast and 5 for the no-argument one. decryptValue handles 0 on
    * its own and every other value in its default branch.
    */
   public final int mode;
   /**
    * The meaning depends on the mode: the cached SecretKeySpec in decryption modes (null after a
    * failed build), and the CountryFilter or LiveVideoLayoutManager in modes 2 and 3.
    */
   public Object target;
   /**
    * In decryption modes this turns true once a key build has been tried, even a failed one, so a
    * failure is not retried. Modes 2 and 3 pass it on as a flag.
    */
   public boolean ready;
   /**
    * Holds a PairCombiner or key source for decryption, a View, a Long id, or a
    * BroadcastController, depending on the constructor.
    */
   public Object host;


   /**
    * Pattern.matches needs the whole string to match, so text after the closing bracket fails.
    * "[!]" with no digits still passes.
    */
   public static boolean isMarked(String str) {
      return !TextUtils.isEmpty(str) && Pattern.matches("^\\[!([A-Fa-f0-9]*)]", str);
   }

   // Returns the hex payload of a "[!...]" marked value, or "" when there is none
   public static String extractPayload(String str) {
      try {
         // The matcher is built before any check, so str must not be null. Unlike isMarked, find
         // also accepts trailing text after the bracket.
         Matcher matcher = Pattern.compile("^\\[!([A-Fa-f0-9]*)]").matcher(str);
         if (matcher.find()) {
            return matcher.group(1);
         }
         return "";
      } catch (IllegalStateException | IndexOutOfBoundsException e) {
         Log.e("AGC_Mark", "getRawString exception");
         return "";
      }
   }

   /**
    * ready starts false, so the first decryptValue call builds the key from host.
    */
   public SecureConfigReader(Object arg, int mode) {
      this.mode = mode;
      this.ready = false;
      this.host = arg;
   }

   /**
    * Mode 2: acts as the input callback for a CountryFilter, and flag is passed on to saveFilter.
    */
   public SecureConfigReader(CountryFilter ctl, View view, boolean flag) {
      this.mode = 2;
      this.target = ctl;
      this.ready = flag;
      this.host = view;
   }

   /**
    * Mode 4: target is only a placeholder object, and ready stays false until beginPlayback
    * installs a layout.
    */
   public SecureConfigReader(BroadcastController controller) {
      this.mode = 4;
      this.target = new Object();
      this.host = controller;
   }

   /**
    * Mode 3: keeps the manager, the id and the flag that onAction passes to startLiveSession.
    */
   public SecureConfigReader(LiveVideoLayoutManager manager, Long id, boolean flag) {
      this.mode = 3;
      this.target = manager;
      this.host = id;
      this.ready = flag;
   }

   /**
    * Mode 5 sets nothing else, so target and host stay null.
    */
   public SecureConfigReader() {
      this.mode = 5;
   }

   @Override
   public boolean onInput(View view, String first, String second, List items) {

      // The cast runs outside the try, so only failures in saving or refreshing reach
      // CrashReporter.
      CountryFilter filter = (CountryFilter) this.target;
      try {
         CountryFilter.saveFilter(filter, items, ready);
         CountryFilter.refreshFilterViews(filter, (View) host);
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }

      // Returns true whether or not the save succeeded.
      return true;
   }

   /**
    * Takes the first cell whose level equals cellSize, builds a rowCount-sized square offset by
    * margins scaled to display density, and returns the angle from the focus tile to that square's
    * centre.
    */
   public int computeRotation(GameLayout layout) {
      Tile anchor = null;

      for (Object item : layout.cells) {
         Tile tile = (Tile) item;
         if (tile.level == layout.cellSize) {
            anchor = tile;
            break;
         }
      }

      // With no cell at the focus level there is no direction, which is reported as 0.
      if (anchor == null) {
         return 0;
      } else {
         BroadcastController controller = (BroadcastController) this.host;
         int size = controller.sessionHolder.rowCount;

         float density = controller.activity.getResources().getDisplayMetrics().density;

         // right and bottom are recomputed from left and top below, so the result is a
         // size-by-size square whatever the anchor's own width.
         RectF rect = app.json.AppUtils2.copyRect(anchor.bounds);
         // Margins are multiplied by display density; for example marginX 10 at density 2 shifts
         // the square by 20 pixels.
         rect.left += layout.marginX * density;
         rect.top += layout.marginY * density;
         rect.right = rect.left + (float)size;
         rect.bottom = rect.top + (float)size;

         float focusX = layout.focusTile.bounds.centerX();
         float rectX = rect.centerX();
         float focusY = layout.focusTile.bounds.centerY();
         float rectY = rect.centerY();
         // atan2 is turned so that 0 points up: a square straight above the focus tile gives
         // atan2(+,0) = 90 degrees and a result of 0, and one straight to the right gives 90.
         return 90 - (int) Math.round(Math.toDegrees(Math.atan2(focusY - rectY, rectX - focusX)));
      }
   }

   /**
    * Sets the focus tile's bounds to a square centred on the focus-level cell, shifted by gap and
    * scale times density. For example, centre (100,200), gap 5, scale 0, density 2 and size 40
    * give left 90, top 180, right 130, bottom 220.
    */
   public void placeMarker(GameLayout layout) {
      Tile anchor = null;

      BroadcastController controller = (BroadcastController) this.host;

      int size = controller.sessionHolder.rowCount;
      float density = controller.activity.getResources().getDisplayMetrics().density;

      for (Object item : layout.cells) {
         Tile tile = (Tile) item;
         if (tile.level == layout.cellSize) {
            anchor = tile;
            break;
         }
      }

      // A new RectF replaces the focus tile's bounds rather than changing the old one in place.
      RectF marker = new RectF();
      marker.left = anchor.bounds.centerX() + layout.gap * density - (float)size / 2.0F;
      marker.top = anchor.bounds.centerY() + layout.scale * density - (float)size / 2.0F;
      marker.right = marker.left + (float)size;
      marker.bottom = marker.top + (float)size;
      layout.focusTile.bounds = marker;
   }

   // Mode 0 builds its key from config entries and decodes "[!hex]" values; other modes use the key source held in host
   public String decryptValue(String str) {

      // Stays null when the key is missing, str is empty or decryption throws, so the default
      // branch returns null in each of these cases.
      String dec = null;
      SparkleEffect keySource;

      switch (this.mode) {

         case 0:
            // The key is built at most once per instance, and ready is set even after a failure,
            // so a bad config keeps returning null without retrying.
            if (!this.ready) {
               PairCombiner combiner = (PairCombiner) this.host;
               try {
                  // Four values read through PairCombiner with a null second argument go into a
                  // SparkleEffect, together with the algorithm name PBKDF2WithHmacSHA1 and 10000
                  // iterations. buildAesKey then turns that into the key.
                  String code1 = combiner.combine("/code/code1", null);
                  String code2 = combiner.combine("/code/code2", null);
                  String code3 = combiner.combine("/code/code3", null);
                  String code4 = combiner.combine("/code/code4", null);
                  keySource = new SparkleEffect(code1, code2, code3, code4, "PBKDF2WithHmacSHA1", 10000);
                  this.target = app.json.AppUtils.buildAesKey(keySource);
               } catch (NoSuchAlgorithmException | InvalidKeySpecException | IllegalArgumentException e) {
                  Log.e("AGC_Mark", "Exception when reading the 'K&I' for 'Config'.");
                  this.target = null;
               }

               this.ready = true;
            }

            // Catches both a failed build and a null result from buildAesKey.
            if ((SecretKeySpec) this.target == null) {
               Log.e("AGC_Mark", "mKey is null, return default value");
               return null;
            }

            // Only "[!hex]" values are decrypted. Unmarked strings fall through to the final
            // return null and are not returned as plain text.
            if (isMarked(str)) {
               try {
                  return new String(app.json.AppUtils.decrypt((SecretKeySpec) this.target, HexCodec.decodeHex(extractPayload(str))), "UTF-8");
               } catch (UnsupportedEncodingException | GeneralSecurityException | IllegalArgumentException e) {
                  Log.e("AGC_Mark", "UnsupportedEncodingException||GeneralSecurityException||IllegalArgumentException");
                  return null;
               }
            }
            break;

         default:
            if (!this.ready) {
               try {
                  // Other modes take host itself as the key source instead of building one from
                  // config entries.
                  keySource = (SparkleEffect) this.host;
                  this.target = app.json.AppUtils.buildAesKey(keySource);
               } catch (NoSuchAlgorithmException | InvalidKeySpecException | IllegalArgumentException e) {
                  Log.e("AGC_LocalResource", "Exception when reading the 'K&I' for 'Config'.");
                  this.target = null;
               }

               this.ready = true;
            }

            if ((SecretKeySpec) this.target != null && !TextUtils.isEmpty(str)) {
               try {
                  // Here the whole string is the hex ciphertext, with no "[!...]" wrapper.
                  dec = new String(app.json.AppUtils.decrypt((SecretKeySpec) this.target, HexCodec.decodeHex(str)), "UTF-8");
               } catch (UnsupportedEncodingException | GeneralSecurityException | IllegalArgumentException e) {
                  Log.e("AGC_LocalResource", "decrypt exception:" + e.getMessage());
               }
            }

            return dec;
      }
      // Reached only in mode 0, when str is not marked.
      return null;
   }

   /**
    * Under the session lock this resets the engine model, repopulates the rows, clears pending
    * board work, places the focus marker, stores its rotation and starts the bubble-group
    * animation. Nothing happens unless a board renderer and a session board exist and the surface
    * is valid.
    */
   public void beginPlayback(GameLayout layout) {
      BroadcastController controller = (BroadcastController) this.host;
      BoardState state = controller.stateHolder;

      try {
         if (controller.timerController.boardRenderer != null && controller.sessionHolder.getBoard() != null) {
            synchronized (((BroadcastController)this.host).sessionHolder.lock) {
               BubbleBoardController session = ((BroadcastController)this.host).sessionHolder;
               SurfaceView surfaceView = session.surfaceView;
               // Without a valid drawing surface the layout is dropped and ready is left
               // unchanged.
               if (surfaceView == null || surfaceView.getHolder().getSurface() == null || !session.surfaceView.getHolder().getSurface().isValid()) {
                  return;
               }

               state.alternateTiles = layout.cells;
               this.ready = true;
               ComboTimer comboTimer = new ComboTimer();
               // Both ends of the combo start at the focus tile.
               comboTimer.first = layout.focusTile;
               comboTimer.second = layout.focusTile;

               BroadcastController current = (BroadcastController) this.host;
               current.stateHolder.comboTimer = comboTimer;

               BoardRenderer engine = current.sessionHolder.engine;

               if (engine != null) {
                  BoardController model = (BoardController) engine.model;
                  model.animating = false;
                  model.paused = false;
                  // Rewinds scrolling to the model's phase before the redraw below.
                  model.scrollOffset = model.phase;
               }

               if (engine != null) {
                  engine.drawOnSurface();
               }

               ((BroadcastController)this.host).sessionHolder.getBoard().paused = false;
               ((BroadcastController)this.host).sessionHolder.getBoard().populateRows(layout.animated);

               ((BroadcastController)this.host).pendingActions.resetBlocks(true);
               BubbleBoard board = (BubbleBoard)((BroadcastController)this.host).timerController.boardRenderer;
               board.keyTriggered = false;
               // The board shares the session board's lock.
               board.lock = board.game.sessionHolder.getBoard().lock;

               // pending can be null, so it is cleared only when present.
               ConcurrentLinkedDeque pending = board.pending;
               if (pending != null) {
                  pending.clear();
               }

               ((BubbleBoard)((BroadcastController)this.host).timerController.boardRenderer).hotStreak = layout.offsetTop;

               // Must run before computeRotation, which measures from the focus tile bounds set
               // here.
               this.placeMarker(layout);
               ((BroadcastController)this.host).stateHolder.comboTimer.count = this.computeRotation(layout);
               ((BubbleAnimator)((BroadcastController)this.host).timerController.effectAnimator).popBubbleGroup(layout, new GameCallbacks(this, 28));
            }
            // Also reached when the renderer or the board is missing, so playback is skipped
            // without an error.
            return;
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }

   }

   /**
    * The KEY_POINTS value is Base64-compressed JSON whose "d" array lists "<block>-<level>"
    * entries. Tiles are stored by level, empty levels get fillers, and the focus tile and geometry
    * come from other JSON keys. The layout is then published to the screen and played. Any
    * exception is logged and ends parsing without playback.
    */
   public void parseResponse(Member host, HashMap resp) {
      GameLayout layout = new GameLayout();
      JSONObject json;
      JSONArray entries;
      ArrayList tiles;
      int index;
      try {
         layout.host = host;

         // position is required; if it is missing the parse throws and the response is dropped.
         // points is optional. The keys are the ones BoardController.sendMoveStats sends: the
         // points under KEY_TITLE and the compressed shot under KEY_POINTS.
         layout.position = Integer.parseInt(resp.get(StorageKeys.KEY_POSITION).toString());
         String pointsKey = StorageKeys.KEY_TITLE;
         if (resp.get(pointsKey) != null) {
            layout.points = Integer.parseInt(resp.get(pointsKey).toString());
         }

         String payload = AppUtils.decompressFromBase64((String) resp.get(StorageKeys.KEY_POINTS));
         json = new JSONObject(payload);

         // Entries have the form "<block>-<level>"
         entries = json.getJSONArray("d");
         // The first pass only finds the highest level, so the list can be sized before tiles are
         // placed by index.
         int maxLevel = 0;

         for(int i = 0; i < entries.length(); ++i) {
            int level = Integer.parseInt(entries.getString(i).split("-")[1]);
            if (level > maxLevel) {
               maxLevel = level;
            }
         }

         // Pre-filled with nulls because set() needs existing slots. For example, entries "a-0"
         // and "b-3" give four slots, with levels 1 and 2 empty.
         tiles = new ArrayList(maxLevel + 1);

         for(int i = 0; i < maxLevel + 1; ++i) {
            tiles.add(null);
         }

         index = 0;
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
         return;
      }

      // Each pass places one entry; once all are placed, the layout is finished and the method
      // returns.
      while(true) {
         int length;
         try {
            length = entries.length();
         } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
         }

         BroadcastController controller = (BroadcastController)this.host;

         try {
            if (index < length) {
               String[] parts = entries.getString(index).split("-");
               String block = parts[0];
               int level = Integer.parseInt(parts[1]);
               Tile tile = controller.pendingActions.parseBlock(block);
               tile.level = level;
               // A repeated level overwrites the earlier tile, so the last entry for that level
               // wins.
               tiles.set(level, tile);
               ++index;
               continue;
            }

            // Levels missing from the response get a filler block
            for(int i = 0; i < tiles.size(); ++i) {
               if (tiles.get(i) == null) {
                  GameHandler handler = controller.pendingActions;
                  BubbleType type = BubbleType.STANDARD;
                  // Each missing level gets a block "z" tile; in the example above, levels 1 and 2
                  // get fillers.
                  Tile filler = handler.parseBlock("z");
                  filler.level = i;
                  tiles.set(i, filler);
               }
            }

            String focusBlock = json.getString("s");
            int focusLevel = json.getInt("fti");
            float marginX = (float)json.getDouble("ldr");
            float marginY = (float)json.getDouble("tdr");
            float gap = (float)json.getDouble("srx");
            float scale = (float)json.getDouble("sry");

            layout.cells = tiles;
            layout.columns = json.getInt("plt");
            layout.offsetTop = json.getInt("fec");
            layout.animated = json.getInt("frs") == 1;

            // cellSize holds the focus level, which placeMarker and computeRotation use to find
            // the anchor cell.
            layout.cellSize = focusLevel;
            layout.marginX = marginX;
            layout.gap = gap;
            layout.scale = scale;
            layout.marginY = marginY;

            layout.focusTile = controller.pendingActions.parseBlock(focusBlock);
            // The layout is stored on the screen before playback, even if beginPlayback then skips
            // it.
            controller.screen.turnState = layout;
            this.beginPlayback(layout);
            return;
         } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
         }
      }
   }

   @Override
   public void onAction() {
      // Relies on the mode 3 constructor: target is the manager, host the Long id, and ready the
      // flag.
      try {
         LiveVideoLayoutManager.startLiveSession((LiveVideoLayoutManager)
                 this.target, (Long) this.host, this.ready);
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }

   }

   /**
    * Reset and refresh need no work here.
    */
   @Override
   public void onReset() {
   }

   @Override
   public void onRefresh() {
   }
}
