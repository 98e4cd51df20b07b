/*
 * Each callback checks kind and casts the four Object fields back to the types that kind was built
 * with; the general constructor takes kind from its caller, while the four-argument one fixes kind
 * 1 for the gift animator. Several kinds hand on to further callbacks: kind 4 passes failures to
 * another ResultListener held in target, kind 6 loads an avatar through a CallbackHandler, and the
 * default branch plays energy through an EventRelay. Only kinds 3 and 4 act on failure.
 */
package R;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.model.Member;

import java.util.HashMap;

import org.json.JSONObject;

import app.capture.LiveGiftAnimator;
import app.capture.SlideInTask;
import app.game2.HealingItem;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.WeaponType;
import app.levels.DragController;
import app.ui4.LoadCallback;
import app.bubble.EventRelay;
import app.bubble2.BoardController;
import app.ui3.CallbackHandler;
import app.call.HttpSender;
import app.call.SignalCallback;
import app.live.overlay.ReactionOverlay;
import pl.droidsonroids.gif.GifImageView;
import app.deviceinfo.CrashReporter;

/**
 * One load callback for several callers, with kind choosing the behaviour: 0 takes the battle
 * intro's views out of their container, 1 runs the gift queue and clears the sender's images, 2 slides a view, 3 repeats a post on failure, 4 applies reactions, 5 uses a
 * weapon, 6 and the default crack board tiles. The fields hold different types for each kind, and
 * the five-argument constructor takes kind from its caller, so its arguments must match that kind.
 */
public final class ResultListener implements LoadCallback {
   // selects which of the callbacks this instance implements
   public final int kind;
   /**
    * For kind 3, as an example, host is the HttpSender, item the URL string, target the JSON body
    * and extra the SignalCallback that is reused.
    */
   public final Object host;
   public final Object item;
   public final Object extra;
   public final Object target;

   public ResultListener(Object host, Object item, Object target, Object extra, int kind) {
      this.kind = kind;
      this.host = host;
      this.item = item;
      this.target = target;
      this.extra = extra;
   }

   /**
    * Unlike the general constructor, this one takes extra before target.
    */
   public ResultListener(LiveGiftAnimator host, Member item, GifImageView extra, ImageView target) {
      this.kind = 1;
      this.host = host;
      this.item = item;
      this.extra = extra;
      this.target = target;
   }

   private void skipOverlay(Object... in) {
   }

   private void skipAvatar(Object... in) {
   }

   private void skipSlide(Object... in) {
   }

   private void skipRequest(Object... in) {
   }

   private void skipReactions(Object... in) {
   }

   private void skipWeapon(Object... in) {
   }

   private void skipTile(Object... in) {
   }

   @Override
   public final void onFailed(Object... in) {
      switch (this.kind) {
         case 0:
         case 1:
         case 2:
            break;
         case 3:
            // A failed post is sent again with the same URL, body and callback.
            try {
               ((HttpSender) this.host).post2((String) this.item, (JSONObject) this.target, (SignalCallback) this.extra);
               break;
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
               break;
            }
         case 4:
            // The pending entry keyed by extra's Long is dropped from the overlay's store before
            // the failure is forwarded, with no arguments, to the listener in target.
            try {
               ((HashMap) ((ReactionOverlay) this.host).store).remove((Long) this.extra);
               ((ResultListener) this.target).onFailed();
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         default:
            return;
      }
   }

   @Override
   public final void onSuccesfull(Object... in) {
      Object extra = this.extra;
      Object item = this.item;
      Object target = this.target;
      Object host = this.host;
      switch (this.kind) {
         case 0: {
            ViewGroup group = (ViewGroup) item;
            try {
               // in[0] is the view that finished; it and both stored image views are removed from
               // the group held in item.
               View view = (View) in[0];
               LiveGiftAnimator.removeViewSafely(group, view, null);
               LiveGiftAnimator.removeViewSafely(group, (ImageView) target, null);
               LiveGiftAnimator.removeViewSafely(group, (ImageView) extra, null);
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         }
         case 1: {
            // the key queueGift files the gift's thread under
            Long profileId = ((Member) item).getLastSeen();
            // The GIF view comes first in the array handed to runNextThread and the image view
            // second.
            ImageView[] views = {(GifImageView) extra, (ImageView) target};
            ((LiveGiftAnimator) host).runNextThread(profileId, views);
            return;
         }
         case 2: {
            SlideInTask task = (SlideInTask) host;
            View container = task.container;
            try {
               // The container's tag is cleared before the move; item keeps its own y but takes
               // target's x, so item (0, 50) and target (200, 10) give (200, 50).
               container.setTag(null);
               Point point = (Point) item;
               point.x = ((Point) target).x;
               task.host.moveTo(container, (Point) extra, point, task.doneCallback, null, true);
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         }
         case 3:
            // Kind 3 has nothing to do on success.
            break;
         case 4:
            // If sending the compressed reaction throws, the chained listener's onFailed runs
            // first and the error is logged after it.
            try {
               ((ReactionOverlay) host).sendCompressed((JSONObject) item);
               break;
            } catch (Exception e) {
               Object[] args = new Object[0];
               ((ResultListener) target).onFailed(args);
               CrashReporter.instance.logError(e, true);
               break;
            }
         case 5: {
            DragController controller = (DragController) host;
            WeaponType weapon = (WeaponType) item;
            try {
               // in[0] goes through its string form into a Long, so 42 and "42" both give 42; a
               // non-numeric value throws, is logged, and nothing is sent.
               Long value = Long.parseLong(String.valueOf(in[0]));
               // Availability is read before sendNodeAction so the check below can tell whether
               // this use exhausted the weapon.
               boolean wasAvailable = weapon.isAvailable();
               controller.gameContext.streamer.sendNodeAction((TileData) target, weapon, value);
               TextView countView = (TextView) ((View) extra).findViewById(2131364781);
               // The count view under extra shows weapon.count as it stands after the send, and is
               // skipped when extra has no such child.
               if (countView != null) {
                  countView.setText(String.valueOf(weapon.count));
               }
               // the last use of the weapon resets the targets
               if (!weapon.isAvailable() && wasAvailable) {
                  controller.gameContext.controls.setEnabled(false);
                  controller.initTargets();
               }
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         }
         case 6: {
            TileCell tile = (TileCell) item;
            BoardController board = (BoardController) host;
            try {
               // Kind 6 cracks the tile in item, then loads the avatar for the tile in target with
               // a CallbackHandler of code 23 wrapping this listener.
               tile.bitmap = BoardController.applyCrackEffect(board, tile, (Bitmap) in[0]);
               TileCell other = (TileCell) target;
               BoardController.loadAvatar(other.bitmap, other.model, new CallbackHandler(this, 23));
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         }
         default: {
            // Here target is the tile and item its data, the reverse of kind 6; half the width is
            // added to both left and top to get the centre passed to playEnergy.
            TileCell tile = (TileCell) target;
            TileData tileData = (TileData) item;
            try {
               RectF bounds = tileData.bounds;
               float half = (bounds.right - bounds.left) / 2.0F;
               Point center = new Point();
               center.x = Math.round(tileData.bounds.left + half);
               center.y = Math.round(tileData.bounds.top + half);
               Bitmap bitmap = (Bitmap) in[0];
               tile.bitmap = BoardController.applyCrackEffect((BoardController) host, tile, bitmap);
               // The healing item in extra is passed as a one-element array, together with an
               // EventRelay of code 28 wrapping this listener.
               BoardController.playEnergy((BoardController) host, tile, app.json.AppUtils2.copyPoint(center), new EventRelay(this, 28), false, new HealingItem[]{(HealingItem) extra});
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         }
      }
   }
}
