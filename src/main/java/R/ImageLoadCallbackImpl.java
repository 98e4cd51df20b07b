/*
 * Implements one LoadCallback with three behaviours, picked by whichever constructor sets kind.
 * For kind 0 a battle overlay puts the loaded drawable into whichever of two image views is still
 * empty and tagged with its Order, and starts its animation once both are filled. For kind 1 a
 * stream list writes downloaded bytes to a file for the member's role, reports the path, hides the
 * GIF placeholder and starts or stops playback. For kind 2 a board cracks a tile's bitmap and
 * loads a portal GIF that runs from a start point to the tile's centre.
 */
package R;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;

import java.io.File;

import app.callback.ActionCallback;
import app.callback.ImageLoader;
import app.game2.TileCell;
import app.game2.TileData;
import app.ui4.LoadCallback;
import app.ui4.ProgressDialogHelper;
import app.live.ui.LiveBroadcastController;
import app.bubble2.BoardController;
import app.media2.CameraRecorder;
import pl.droidsonroids.gif.GifImageView;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

public final class ImageLoadCallbackImpl implements LoadCallback {
   // selects which of the three callbacks this instance implements
   public final int kind;
   /**
    * These Object fields hold different types for each constructor, and each branch casts them
    * back for its own kind, so a field's meaning is fixed only together with kind.
    */
   public final Object owner;
   public final Object target;
   public final Object secondary;
   public final Object subject;
   public final Object tertiary;
   public final Object extra;

   /**
    * Kind 0: each image view is paired with the Order its tag must equal, and extra is the
    * container the animation runs in.
    */
   public ImageLoadCallbackImpl(BattleOverlay owner, ImageView target, Order secondary, ImageView subject, Order tertiary, ViewGroup extra) {
      this.kind = 0;
      this.owner = owner;
      this.target = target;
      this.secondary = secondary;
      this.subject = subject;
      this.tertiary = tertiary;
      this.extra = extra;
   }

   public ImageLoadCallbackImpl(StreamListAdapter owner, Member subject, GifImageView secondary, ImageView target, StyledPlayerView tertiary, ProgressDialogHelper extra) {
      this.kind = 1;
      this.owner = owner;
      this.subject = subject;
      this.secondary = secondary;
      this.target = target;
      this.tertiary = tertiary;
      this.extra = extra;
   }

   /**
    * Kind 2: target and subject are the tile and its data, and secondary is the tile the portal
    * starts from, or null for a random edge point.
    */
   public ImageLoadCallbackImpl(BoardController owner, TileCell target, TileData subject, TileData secondary, Member tertiary, ActionCallback extra) {
      this.kind = 2;
      this.owner = owner;
      this.target = target;
      this.subject = subject;
      this.secondary = secondary;
      this.tertiary = tertiary;
      this.extra = extra;
   }

   private void onCleared(Object... in) {
   }

   private void onStarted(Object... in) {
   }

   @Override
   public final void onFailed(Object... in) {
      // Only kind 1 reacts to a failure: it completes the progress dialog and shows the image view
      // so the cell is not left hidden.
      switch (this.kind) {
         case 0:
            break;
         case 1:
            try {
               ProgressDialogHelper progress = (ProgressDialogHelper) this.extra;
               if (progress != null) {
                  progress.showCompleted();
               }
               ((ImageView) this.target).setVisibility(View.VISIBLE);
               break;
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
               break;
            }
         default:
            return;
      }
   }

   @Override
   public final void onSuccesfull(Object... in) {
      switch (this.kind) {
         case 0: {
            ImageView first = (ImageView) this.target;
            Drawable drawable;
            Drawable current;
            try {
               drawable = (Drawable) in[0];
               current = first.getDrawable();
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
               return;
            }
            ImageView second = (ImageView) this.subject;
            try {
               // A view takes the drawable only while it is empty and still tagged with its Order;
               // the first view is tried before the second, so when both qualify the first is
               // filled and the second waits for the next load.
               if (current == null && ((Order) this.secondary).equals(first.getTag())) {
                  first.setImageDrawable(drawable);
               } else if (second.getDrawable() == null && ((Order) this.tertiary).equals(second.getTag())) {
                  second.setImageDrawable(drawable);
               }
               // The animation starts on whichever load fills the second of the two views.
               if (first.getDrawable() != null && second.getDrawable() != null) {
                  ((BattleOverlay) this.owner).showActiveAnimation((ViewGroup) this.extra, first, second);
               }
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         }
         case 1: {
            ImageView imageView = (ImageView) this.target;
            Member member = (Member) this.subject;
            String path;
            try {
               byte[] data = (byte[]) in[0];
               // The file name joins the role key, the member's joinedAt and the role code with
               // underscores, e.g. key k, joinedAt 7 and code c give k_7_c.
               File file = CameraRecorder.getLiveFile(member.getRole().getKey() + "_" + member.getJoinedAt() + "_" + member.getRole().getCode(), null);
               AppUtils.writeBytes(data, file);
               member.getRole().setFile(file);
               path = member.getRole().getPath();
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
               return;
            }
            StreamListAdapter adapter = (StreamListAdapter) this.owner;
            try {
               // The path is read after setFile, and only a non-null path is sent to the server
               // with command 437.
               if (path != null) {
                  adapter.activity5.screen.chatCommandHandler.sendOrQueue(member.getMemberId(), member.getJoinedAt(), member.getRole().getPath(), 437);
               }
               View gifView = (GifImageView) this.secondary;
               if (gifView != null) {
                  gifView.setVisibility(View.GONE);
               }
               // When playback cannot start it is stopped for this member; otherwise the view is
               // tagged videoStarted under the resource key.
               if (!adapter.tryStartPlayback(member, imageView, (StyledPlayerView) this.tertiary)) {
                  adapter.stopPlayback(member, imageView, false);
               } else {
                  imageView.setTag(2131363018, "videoStarted");
               }
               // The progress dialog is completed and the view shown whatever the playback
               // outcome.
               ProgressDialogHelper progress = (ProgressDialogHelper) this.extra;
               if (progress != null) {
                  progress.showCompleted();
               }
               imageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         }
         default: {
            TileCell tile = (TileCell) this.target;
            TileData tileData = (TileData) this.subject;
            BoardController board = (BoardController) this.owner;
            float half;
            Point start;
            Point end;
            try {
               tile.bitmap = BoardController.applyCrackEffect(board, tile, (Bitmap) in[0]);
               RectF bounds = tileData.bounds;
               // Half the tile's width is added to both left and top to find the centre: bounds
               // left 100, right 160, top 40 give half 30 and centre (130, 70).
               half = (bounds.right - bounds.left) / 2.0F;
               start = new Point();
               end = new Point();
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
               return;
            }
            TileData source = (TileData) this.secondary;
            try {
               if (source != null) {
                  start.x = Math.round(source.bounds.left + half);
                  start.y = Math.round(source.bounds.top + half);
               } else {
                  // no source tile: start from a random point on the top or left edge
                  start.x = UiUtils.randomInRange(0, ((LiveBroadcastController) board.context).recorder.width - 1);
                  start.y = UiUtils.randomInRange(0, ((LiveBroadcastController) board.context).recorder.height - 1);
                  // The coin flip zeroes one coordinate, so a random (300, 200) becomes (0, 200)
                  // on the left edge or (300, 0) on the top edge.
                  if (UiUtils.randomInRange(0, 1) == 0) {
                     start.x = 0;
                  } else {
                     start.y = 0;
                  }
               }
               end.x = Math.round(tileData.bounds.left + half);
               end.y = Math.round(tileData.bounds.top + half);
               Point target = app.json.AppUtils2.copyPoint(end);
               String url = ImageLoader.assetUrl("game/survivor/img/gif/portal.gif");
               // The portal GIF goes to a TaskHandler with code 28, this callback, the start point
               // and the point returned by copyPoint.
               ImageLoader.getInstance().loadGif(url, null, new TaskHandler(this, 28, start, target));
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         }
      }
   }
}
