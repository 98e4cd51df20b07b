/*
 * Routes touch events from many different views through one View.OnTouchListener: the kind given
 * at construction picks the handler, and that handler casts target to the type it needs. The
 * handlers cover freehand drawing and shape placement, hold-to-record gestures with permission
 * checks, dragging overlays by their layout margins, camera pinch zoom and tap focus, turning a
 * dial by touch angle, board tile selection, timer resets and a press-and-scale button. Gesture
 * state lives on each target, or in static DrawingCanvas fields, across the down, move and up
 * events. Failures go to CrashReporter and become a fixed return value. Returning false lets the
 * view's own onTouchEvent run, and if nothing consumes a down, the rest of that gesture is not
 * delivered.
 */
package app.dialog;

import app.gifts.PurchaseCallback;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SceneController;
import app.deviceinfo.UiUtils;

import app.ui.ChatInputPanel;
import app.ui.MessageListController;
import app.ui.StickerPickerPopup;

import app.ui2.DispatchTimerTask;
import app.ui2.TaskCallback;

import R.PipGestureController;
import R.ListItemHolder;
import R.PreviewOverlay;
import R.RecordingOverlay;

import app.broadcast.seats.BroadcastSeatManager;
import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.StreamState;

import app.ui3.CallbackHandler;

import app.camera.CameraPreviewController;
import app.camera.EmptyAutoFocusCallback;

import app.draw.toolbar.OverlayController;

import app.audiomix.PlayerController;

import app.bubble2.TrailEmitter;

import app.game.ComboTimer;

import app.levels.CallHolder;

import app.live.ui.LiveBroadcastController;

import app.game2.TileData;
import app.game2.TileSwap;

import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import app.utils.DrawingItem;

import app.layout.Position;

import app.widget.ScaleButton;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.StoryActivityCallback;
import com.mobile.eris.drawing.DrawingCanvas;
import com.mobile.eris.model.LiveRoom;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Holds no mutable state of its own, so one instance per view is enough. All gesture progress is
 * written to the target, which therefore must outlive the gesture.
 */
public final class TouchDispatcher implements View.OnTouchListener {
   // Selects which behaviour onTouch applies to the target.
   public final int kind;
   /**
    * Object each handler reads and mutates. Its runtime type must match the cast in the branch
    * that kind selects.
    */
   public final Object target;

   /**
    * The argument order is target first, then kind.
    */
   public TouchDispatcher(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Handler for kind 5, a press-and-hold recorder. On down it either timestamps a press while a
    * live broadcast is active, refuses when the room is muted, or starts a 200 ms polling timer
    * once camera and audio permissions are granted. On up or cancel it toggles the broadcast, or
    * it winds the recording down according to the image view's tag.
    */
   private final boolean onRecordTouch(MotionEvent event, View view) {
      int action;
      Throwable error;
      // If reading the action fails, the error is reported and false is returned, so this listener
      // does not consume the event.
      try {
         action = event.getAction();
      } catch (Throwable e) {
         error = e;
         CrashReporter.instance.logError(error, true);
         return false;
      }

      RecordingOverlay overlay = (RecordingOverlay)this.target;

      try {
         // Action 0 is MotionEvent.ACTION_DOWN.
         if (action == 0) {
            BroadcastSeatManager seatManager = (BroadcastSeatManager)overlay.activity.screen.getSeatManager();
            // While seats are enabled and the stream is live, the down only stamps profileId and
            // is consumed. The matching up then reaches the broadcast toggle further down instead
            // of starting a recording.
            if (seatManager.enabled && seatManager.session.stream.isLive()) {
               if (overlay.profileId != null) {
                  long elapsed = DateUtils.currentTimeMillis() - overlay.profileId;
                  int comparison = Long.compare(elapsed, 500L);
               }

               overlay.profileId = DateUtils.currentTimeMillis();
               return true;
            }

            LiveRoom room = overlay.activity.screen.room;
            // In a muted room a toast shows a string resource and false is returned, so no timer
            // starts for this press.
            if (room != null && room.isMuted()) {
               overlay.activity.showToast(AppUtils.getString(2131952034));
               return false;
            }

            // Clearing the tag resets the state that the up branch inspects. Unless the tag
            // changes before release, the up takes the null-tag path: snackbar, icon toggle and
            // timer stop.
            overlay.imageView.setTag(null);
            overlay.startTime = DateUtils.currentTimeMillis();
            BaseActivity activity = ActivityTracker.getTopActivity();
            if (activity.permissionGranted("android.permission.CAMERA") && activity.permissionGranted("android.permission.RECORD_AUDIO")) {
               // The Timer is created lazily and reused across presses. scheduleAtFixedRate with a
               // 0 delay runs DispatchTimerTask at once and then every 200 ms until the timer is
               // cancelled.
               if (overlay.timer == null) {
                  overlay.timer = new Timer();
               }

               overlay.timer.scheduleAtFixedRate(new DispatchTimerTask(overlay, 1), 0L, 200L);
               return true;
            }

            // Requests audio, audio-settings and camera permissions with a PurchaseCallback to
            // receive the result. Returning false ends this press, so the user has to press again
            // after granting.
            activity.requestPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.CAMERA"}, new PurchaseCallback(27));
            return false;
         }

         // Any action other than up (1) or cancel (3), such as a move, is consumed without effect.
         if (event.getAction() != 1 && event.getAction() != 3) {
            event.getAction();
            return true;
         }

         BroadcastSeatManager seatManager = (BroadcastSeatManager)overlay.activity.screen.getSeatManager();
         // Only a real ACTION_UP toggles the live broadcast. A cancel during a live broadcast
         // falls into the tag-based branch below.
         if (seatManager.enabled && seatManager.session.stream.isLive() && event.getAction() == MotionEvent.ACTION_UP) {
            // The toggle runs only while the seat manager is not transitioning. During a
            // transition, a message is shown instead of toggling twice.
            if (!((BroadcastSeatManager)overlay.activity.screen.getSeatManager()).transitioning) {
               ((BroadcastSeatManager)overlay.activity.screen.getSeatManager()).toggleBroadcast();
               return true;
            }

            if (((BroadcastSeatManager)overlay.activity.screen.getSeatManager()).enabled) {
               overlay.activity.showMsg(AppUtils.getString(2131951868));
               return true;
            }
         } else {
            // A null tag means nothing set it during the hold. A snackbar shows a string resource,
            // the camera icon flips back and the polling timer stops.
            if (overlay.imageView.getTag() == null) {
               UiUtils.showSnackBar(overlay.imageView, AppUtils.getString(2131953054), Position.TOP);
               RecordingOverlay.toggleCameraIcon(overlay);
               Timer timer = overlay.timer;
               if (timer != null) {
                  timer.cancel();
               }

               // Nulling the field after cancel is required because a cancelled java.util.Timer
               // rejects new tasks. The next down must therefore build a fresh timer.
               overlay.timer = null;
               return true;
            }

            // With the "RS" tag the dialog closes, the timer stops and the screen is told
            // recording ended. TaskRunnable kind 22 then runs on a new thread so its work stays
            // off the UI thread. Any other tag leaves everything as it is.
            if ("RS".equals(overlay.imageView.getTag())) {
               overlay.dialog.dismiss();
               Timer timer = overlay.timer;
               if (timer != null) {
                  timer.cancel();
               }

               overlay.timer = null;
               overlay.activity.screen.notifyRecordingChanged(false);
               new Thread(new TaskRunnable(overlay, 22)).start();
            }
         }

         return true;
      } catch (Throwable e) {
         error = e;
      }

      // Any failure after the action was read is reported, and false is returned.
      CrashReporter.instance.logError(error, true);
      return false;
   }

   /**
    * Handler for kind 7, which drags a preview view by rewriting its RelativeLayout margins. Down
    * stores the view and the grab offsets, move delegates to clampMargins, and up may hide the
    * preview before clearing the drag state. Raw screen coordinates are used because coordinates
    * relative to the view would shift as the view itself moves.
    */
   private final boolean onResizeTouch(MotionEvent event, View view) {
      int rawX;
      int rawY;
      int action;
      try {
         rawX = (int)event.getRawX();
         rawY = (int)event.getRawY();
         action = event.getAction();
      } catch (Exception e) {
         CrashReporter.instance.logError(e, false);
         return false;
      }

      PreviewOverlay overlay = (PreviewOverlay)this.target;

      try {
         // Masking with 0xff drops the pointer-index bits, so secondary-pointer events land in
         // default and are only consumed.
         switch(action & 0xff) {
         case 0:
            overlay.previewView = view;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
            // The offset is the finger's distance from the view's margins. For example, a down at
            // rawX 300 with leftMargin 120 stores 180.
            overlay.dragOffsetX = rawX - layoutParams.leftMargin;
            overlay.dragOffsetY = rawY - layoutParams.topMargin;
            layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
            Rect rect = new Rect();
            rect.left = layoutParams.leftMargin;
            rect.top = layoutParams.topMargin;
            // This Rect is used as a left, top, width and height record: right and bottom hold the
            // layout width and height, not edge positions. It is kept in the view's tag as the
            // starting bounds.
            rect.right = layoutParams.width;
            rect.bottom = layoutParams.height;
            view.setTag(rect);
            return true;
         case 1:
            // On release the preview is hidden only when isAtTagPosition reports a match against
            // the stored state. The drag reference and tag are then cleared in every up case.
            if (PreviewOverlay.isAtTagPosition(overlay)) {
               overlay.hidePreview(true);
            }

            View previewView = overlay.previewView;
            if (previewView != null) {
               previewView.setTag(null);
               overlay.previewView = null;
            }

            return true;
         case 2:
            PreviewOverlay.clampMargins(overlay, rawX, rawY);
            return true;
         default:
            return true;
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, false);
         return false;
      }
   }

   /**
    * Handler for kind 9, camera pinch zoom and tap focus. Every path returns true, even after an
    * error, so the preview keeps receiving the whole gesture.
    */
   private final boolean onZoomTouch(MotionEvent event, View view) {
      CameraPreviewController controller = (CameraPreviewController)this.target;
      try {
         // Camera.getParameters returns a snapshot, so the zoom change takes effect only when it
         // is written back with setParameters.
         Camera.Parameters parameters = controller.camera.getParameters();
         int action = event.getActionMasked();
         if (event.getPointerCount() > 1) {
            // Action 5 is ACTION_POINTER_DOWN. When a second finger lands, its spacing from the
            // first becomes the baseline that the moves compare against.
            if (action == 5) {
               controller.zoomLevel = CameraPreviewController.spacing(event);
               return true;
            }

            // Each multi-finger move changes zoom by exactly one step, whatever the size of the
            // spread change, and keeps it within 0 and getMaxZoom. For example, zoom 10 with max
            // 30 and spacing growing from 150 to 162 gives 11. At 30 it stays 30. Autofocus is
            // cancelled first so it does not run during the zoom change.
            if (action == 2 && parameters.isZoomSupported()) {
               controller.camera.cancelAutoFocus();
               int maxZoom = parameters.getMaxZoom();
               int zoom = parameters.getZoom();
               float spacing = CameraPreviewController.spacing(event);
               float previousSpacing = controller.zoomLevel;
               if (spacing > previousSpacing) {
                  if (zoom < maxZoom) {
                     zoom++;
                  }
               } else if (spacing < previousSpacing && zoom > 0) {
                  zoom--;
               }

               // The baseline moves to the current spacing, so the next move compares with this
               // event rather than with the first touch.
               controller.zoomLevel = spacing;
               parameters.setZoom(zoom);
               controller.camera.setParameters(parameters);
               return true;
            }
         } else if (action == 1) {
            int pointerIndex = event.findPointerIndex(event.getPointerId(0));
            event.getX(pointerIndex);
            event.getY(pointerIndex);
            // A single-finger up triggers autofocus only when the camera lists the "auto" focus
            // mode. The empty callback ignores the result.
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains("auto")) {
               controller.camera.autoFocus(new EmptyAutoFocusCallback());
               return true;
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }

      return true;
   }

   /**
    * Handler for kind 11, which turns a dial by touch angle. While not paused, and with a
    * TrailEmitter and an armed ComboTimer present, down and move store the finger's angle in
    * comboTimer.count and up launches the effect. While paused, an up shows a hint string. Every
    * path returns true.
    */
   private final boolean onRotateTouch(MotionEvent event, View view) {
      StreamState state = (StreamState)this.target;
      try {
         boolean paused = state.paused;
         if (!paused) {
            BroadcastController owner = (BroadcastController)state.player;
            if ((TrailEmitter)owner.timerController.maskMat != null) {
               ComboTimer comboTimer = owner.stateHolder.comboTimer;
               if (comboTimer != null && comboTimer.hasFirst) {
                  // Any action that is neither down nor move ends here. Only ACTION_UP can launch
                  // the effect, and cancel and the rest are just consumed.
                  if (event.getAction() != 0 && event.getAction() != 2) {
                     // muted makes launchEffect() run once per release. Further up events are consumed
                     // without calling it again.
                     if (event.getAction() == MotionEvent.ACTION_UP && !state.muted) {
                        state.muted = true;
                        ((BroadcastController)state.player).timerController.launchEffect();
                        return true;
                     }

                     return true;
                  }

                  // Each down or move re-arms muted, so the next up may launch the effect again.
                  state.muted = false;
                  float x = event.getX();
                  float y = event.getY();
                  TrailEmitter trail = (TrailEmitter)((BroadcastController)state.player).timerController.maskMat;
                  // trail.count is used as the centre x and trail.index as the centre y. Screen y
                  // grows downward, so it is subtracted from the centre, and the result runs
                  // clockwise. A touch right of centre gives 90, below gives 180 and left gives
                  // -90, so values span -90 to 270.
                  int centerX = trail.count;
                  // Angle of the touch point around the trail centre, measured from the top.
                  int angle = 90 - (int)Math.round(Math.toDegrees(Math.atan2(trail.index - y, x - centerX)));
                  ((BroadcastController)state.player).stateHolder.comboTimer.count = angle;
                  return true;
               }
            }
         }

         // While paused only an up does anything. Down and move fall through to the final return
         // true.
         if (paused && event.getAction() == MotionEvent.ACTION_UP) {
            ((BroadcastController)state.player).screen.hintPopup.showMessage(2131952230, false, false);
            return true;
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }

      return true;
   }

   /**
    * Handler for kind 13, which picks a board tile on down. The first tile in list order whose
    * padded bounds contain the touch, that has no locked items and has swap children, and that the
    * checks below do not skip, is passed to selectTile. If no tile qualifies, false is returned
    * and the event is not consumed.
    */
   private final boolean onSelectTouch(MotionEvent event, View view) {
      CallHolder holder = (CallHolder)this.target;
      try {
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            LiveBroadcastController controller = (LiveBroadcastController)holder.host;
            int padding = controller.recorder.touchPadding;
            for (TileData tile : (ArrayList<TileData>)controller.boardState.cells) {
               RectF bounds = tile.bounds;
               float left = bounds.left;
               float margin = padding;
               // Bounds are widened by touchPadding on every side. For example, left 100, right
               // 200 and padding 12 accept x from 88 to 212.
               if (x >= left - margin && x <= bounds.right + margin && y >= bounds.top - margin && y <= bounds.bottom + margin) {
                  List lockedItems = tile.lockedItems;
                  // A tile with locked items is skipped, and the search continues with the next
                  // tile.
                  if (lockedItems != null && !lockedItems.isEmpty()) {
                     continue;
                  }

                  List swaps = tile.children;
                  if (swaps != null && !swaps.isEmpty()) {
                     ArrayList pendingItems = tile.cells;
                     if (pendingItems != null && !pendingItems.isEmpty()) {
                        LiveBroadcastController current = (LiveBroadcastController)holder.host;
                        // A tile with pending cells is skipped while the controller is embedded
                        // and the board is not finished.
                        if (current.embedded && !current.boardState.finished) {
                           continue;
                        }
                     }

                     for (TileSwap swap : (ArrayList<TileSwap>)tile.children) {
                        // swap.duration is compared with the current time as a timestamp. If the
                        // current user made a swap on this tile less than 2000 ms ago, the touch
                        // is consumed without selecting.
                        if (System.currentTimeMillis() - swap.duration < 2000L && swap.sender.user.getId().equals(AppSession.instance.currentUser.getUserId())) {
                           return true;
                        }
                     }

                     CallHolder.selectTile(holder, tile, new CallbackHandler(this, 24));
                     return true;
                  }
               }
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }

      return false;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      Object target = this.target;
      // The kind chooses one branch per event. Cases 5, 7, 9, 11 and 13 delegate to the private
      // handlers above, and any value outside 0 to 13 is treated as a ScaleButton.
      switch(this.kind) {
      case 0:
         {
            // Kind 0 drives DrawingCanvas. Operations 0 and 1 draw freehand paths with the paint
            // or eraser paint, 4, 6, 7 and 8 place a label, circle, rectangle or ellipse on down,
            // and 20 moves the selected shape. Shape lists and the mode are static fields shared
            // by all canvases.
            DrawingCanvas canvas = (DrawingCanvas)target;
            try {
               int action = event.getAction();
               canvas.touchX = (int)event.getX();
               canvas.touchY = (int)event.getY();
               GestureDetector detector = canvas.gestureDetector;
               // Nothing is drawn until a GestureDetector exists. When one does, it sees every
               // event before the drawing logic runs.
               if (detector != null) {
                  canvas.touching = true;
                  detector.onTouchEvent(event);
                  // The raw action is compared here, not the masked one. Secondary-pointer events
                  // therefore match none of 0, 1 or 2 and only reach the detector and trigger a
                  // redraw.
                  if (action != 0) {
                     if (action != 1) {
                        if (action == 2) {
                           int operation = DrawingCanvas.operation;
                           if (operation != 0 && operation != 1) {
                              if (operation == 20) {
                                 int boundLeft = canvas.boundLeft;
                                 int x = canvas.touchX;
                                 // A moved shape follows the finger only while the touch is
                                 // strictly inside the canvas bounds. Outside them the shape stays
                                 // where it last was.
                                 if (boundLeft < x && x < canvas.boundRight) {
                                    int boundTop = canvas.boundTop;
                                    int y = canvas.touchY;
                                    if (boundTop < y && y < canvas.boundBottom) {
                                       DrawingItem moving = DrawingCanvas.movingShape;
                                       if (moving instanceof CircleShape) {
                                          ((CircleShape)moving).centerX = x;
                                          ((CircleShape)moving).centerY = y;
                                       } else if (moving instanceof RectOp) {
                                          int left = ((RectOp)moving).left;
                                          int right = ((RectOp)moving).right;
                                          int top = ((RectOp)moving).top;
                                          int bottom = ((RectOp)moving).bottom;
                                          // Rectangles keep their size and are recentred on the
                                          // finger. For example, left 10, right 50, top 20 and
                                          // bottom 40 touched at (100,100) give left 80, right
                                          // 120, top 90 and bottom 110.
                                          int width = Math.abs(right - left);
                                          int height = Math.abs(top - bottom);
                                          DrawingItem shape = DrawingCanvas.movingShape;
                                          RectOp rect = (RectOp)shape;
                                          int touchX = canvas.touchX;
                                          rect.left = touchX - width / 2;
                                          ((RectOp)shape).right = touchX + width / 2;
                                          RectOp rect1 = (RectOp)shape;
                                          int touchY = canvas.touchY;
                                          rect1.top = touchY - height / 2;
                                          ((RectOp)shape).bottom = touchY + height / 2;
                                       } else if (moving instanceof EllipseShape) {
                                          int left = ((EllipseShape)moving).left;
                                          int right = ((EllipseShape)moving).right;
                                          int top = ((EllipseShape)moving).top;
                                          int bottom = ((EllipseShape)moving).bottom;
                                          // Ellipses are recentred like rectangles, with width and
                                          // height taken as absolute differences so that swapped
                                          // edges still give a positive size.
                                          int width = Math.abs(right - left);
                                          int height = Math.abs(top - bottom);
                                          DrawingItem shape = DrawingCanvas.movingShape;
                                          EllipseShape ellipse = (EllipseShape)shape;
                                          int touchX = canvas.touchX;
                                          ellipse.left = touchX - width / 2;
                                          ((EllipseShape)shape).right = touchX + width / 2;
                                          EllipseShape ellipse1 = (EllipseShape)shape;
                                          int touchY = canvas.touchY;
                                          ellipse1.top = touchY - height / 2;
                                          ((EllipseShape)shape).bottom = touchY + height / 2;
                                       } else if (moving instanceof LabelShape) {
                                          ((LabelShape)moving).left = x;
                                          ((LabelShape)moving).bottom = y;
                                       }
                                    }
                                 }
                              }
                           } else {
                              // For freehand drawing and erasing, every move extends the current
                              // path to the finger.
                              canvas.path.lineTo(canvas.touchX, canvas.touchY);
                           }
                        }
                     } else {
                        int operation = DrawingCanvas.operation;
                        if (operation == 0) {
                           ArrayList shapes = DrawingCanvas.shapes;
                           Path path = canvas.path;
                           // On up the finished path is stored with the paint's colour and
                           // truncated stroke width. A fresh Path replaces it so that the stored
                           // one is not extended by the next stroke.
                           shapes.add(new BubbleGroup(canvas.paint.getColor(), (int)canvas.paint.getStrokeWidth(), path));
                           canvas.path = new Path();
                        } else if (operation == 1) {
                           ArrayList shapes = DrawingCanvas.shapes;
                           Path path = canvas.path;
                           // Erasing is stored the same way, but with the eraser paint's colour
                           // and width.
                           shapes.add(new BubbleGroup(canvas.eraserPaint.getColor(), (int)canvas.eraserPaint.getStrokeWidth(), path));
                           canvas.path = new Path();
                        } else if (operation == 20) {
                           // Ending a move restores the tool that was active before it. The shape
                           // at movingIndex is taken out and re-added at the end of the list.
                           // movingIndex must be a valid index here, and it is then reset to -1.
                           DrawingCanvas.operation = DrawingCanvas.previousOperation;
                           DrawingCanvas.shapes.remove(DrawingCanvas.movingIndex);
                           DrawingCanvas.shapes.add(DrawingCanvas.movingShape);
                           DrawingCanvas.movingIndex = -1;
                           DrawingCanvas.movingShape = null;
                        }
                     }
                  } else {
                     int operation = DrawingCanvas.operation;
                     if (operation != 0 && operation != 1) {
                        if (operation == 6) {
                           ArrayList shapes = DrawingCanvas.shapes;
                           int x = canvas.touchX;
                           int y = canvas.touchY;
                           int radius = canvas.circleRadius;
                           int color = canvas.paint.getColor();
                           CircleShape circle = new CircleShape();
                           circle.centerX = x;
                           circle.centerY = y;
                           circle.radius = radius;
                           circle.color = color;
                           shapes.add(circle);
                           // Resetting the operation to -1 makes each shape tool place one shape
                           // per selection.
                           canvas.setCurrentOperation(-1);
                        } else if (operation == 7) {
                           ArrayList shapes = DrawingCanvas.shapes;
                           int y = canvas.touchY;
                           int height = canvas.shapeHeight;
                           // Shapes are centred on the touch point. For example, y 300 with height
                           // 80 gives top 260 and bottom 340.
                           int top = y - height / 2;
                           int bottom = y + height / 2;
                           int x = canvas.touchX;
                           int width = canvas.shapeWidth;
                           int left = x - width / 2;
                           int right = x + width / 2;
                           int color = canvas.paint.getColor();
                           RectOp rect = new RectOp();
                           rect.top = top;
                           rect.bottom = bottom;
                           rect.left = left;
                           rect.right = right;
                           rect.color = color;
                           shapes.add(rect);
                           canvas.setCurrentOperation(-1);
                        } else if (operation == 8) {
                           ArrayList shapes = DrawingCanvas.shapes;
                           int y = canvas.touchY;
                           int height = canvas.shapeHeight;
                           int top = y - height / 2;
                           int bottom = y + height / 2;
                           int x = canvas.touchX;
                           int width = canvas.shapeWidth;
                           int left = x - width / 2;
                           int right = x + width / 2;
                           int color = canvas.paint.getColor();
                           EllipseShape ellipse = new EllipseShape();
                           ellipse.top = top;
                           ellipse.bottom = bottom;
                           ellipse.left = left;
                           ellipse.right = right;
                           ellipse.color = color;
                           shapes.add(ellipse);
                           canvas.setCurrentOperation(-1);
                        } else if (operation == 4) {
                           ArrayList shapes = DrawingCanvas.shapes;
                           String text = canvas.text;
                           int textSize = canvas.textSize;
                           int x = canvas.touchX;
                           int y = canvas.touchY;
                           int color = canvas.paint.getColor();
                           LabelShape label = new LabelShape();
                           label.label = text;
                           label.textSize = textSize;
                           label.left = x;
                           label.bottom = y;
                           label.color = color;
                           label.offsetX = 0;
                           label.offsetY = 0;
                           shapes.add(label);
                           canvas.setCurrentOperation(-1);
                        }
                     } else {
                        // moveTo followed by lineTo at the same point starts each stroke with a
                        // segment, so a tap without movement still leaves a mark in the path.
                        canvas.path.moveTo(canvas.touchX, canvas.touchY);
                        canvas.path.lineTo(canvas.touchX, canvas.touchY);
                     }
                  }

                  // The canvas is redrawn after every event it handled, and true is returned even
                  // after an error so the canvas keeps the whole gesture.
                  canvas.invalidate();
               }
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }

            return true;
         }
      case 1:
         {
            int action;
            Throwable error;
            try {
               action = event.getAction();
            } catch (Throwable e) {
               error = e;
               CrashReporter.instance.logError(error, true);
               return false;
            }

            // Kind 1 is hold-to-record with slide-to-cancel on the chat input. Down stores the raw
            // x in shakeCount along with the local position and start time. Holding for 500 ms
            // starts recording, sliding left moves the layout, and sliding beyond panelHeight sets
            // shakeCount to -1 and calls setRecordingState(true).
            ChatInputPanel panel = (ChatInputPanel)target;
            try {
               if (action == 0) {
                  panel.shakeCount = (int)event.getRawX();
                  panel.dragStartX = event.getX();
                  panel.dragStartY = event.getY();
                  panel.startTime = DateUtils.currentTimeMillis();
                  BaseActivity activity = ActivityTracker.getTopActivity();
                  if (activity.permissionGranted("android.permission.CAMERA") && activity.permissionGranted("android.permission.RECORD_AUDIO")) {
                     return true;
                  }

                  // Missing permissions are requested with a PurchaseCallback and the down is
                  // refused, so the user must press again once granted.
                  activity.requestPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.CAMERA"}, new PurchaseCallback(16));
                  return false;
               }

               if (event.getAction() != 1 && event.getAction() != 3) {
                  if (event.getAction() == MotionEvent.ACTION_MOVE) {
                     int rawX = (int)event.getRawX();
                     // The offset is positive when the finger slides left of where it went down.
                     int offset = panel.shakeCount - rawX;
                     if ("AI".equals(panel.voiceToggleButton.getTag()) || "VI".equals(panel.voiceToggleButton.getTag())) {
                        long elapsed = DateUtils.currentTimeMillis() - panel.startTime;
                        // Recording starts only after 500 ms of holding and only while shakeCount
                        // is not -1. The tag then switches to its "S" form, so the check does not
                        // fire again on later moves.
                        if (panel.shakeCount != -1 && elapsed >= 500) {
                           if ("AI".equals(panel.voiceToggleButton.getTag())) {
                              panel.voiceToggleButton.setTag("AS");
                           } else {
                              panel.voiceToggleButton.setTag("VS");
                           }

                           ChatInputPanel.startRecording(panel);
                        }
                     }

                     if (!"AS".equals(panel.voiceToggleButton.getTag()) && !"VS".equals(panel.voiceToggleButton.getTag())) {
                        return true;
                     }

                     // For example, a down at rawX 900 with panelHeight 250: a move to 700 gives
                     // offset 200 and a right margin of 200, and a move to 620 gives 280, which
                     // triggers the slide action. Afterwards the offset is computed from -1, so it
                     // is negative and the margin is no longer changed.
                     if (offset > panel.panelHeight) {
                        panel.shakeCount = -1;
                        ChatInputPanel.setRecordingState(panel, true);
                        return true;
                     }

                     if (offset >= 0) {
                        ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams)panel.rootLayout.getLayoutParams();
                        layoutParams.setMargins(0, 0, offset, 0);
                        panel.rootLayout.setLayoutParams(layoutParams);
                        return true;
                     }
                  }

                  return true;
               }

               float x = event.getX();
               float y = event.getY();
               float startX = panel.dragStartX;
               float startY = panel.dragStartY;
               float distanceX = Math.abs(startX - x);
               float distanceY = Math.abs(startY - y);
               float tapSlop = 200;
               // On up or cancel, a release within 200 px of the start on both axes while the tag
               // is still in its "I" form counts as a tap and toggles the voice mode.
               if (!(distanceX > tapSlop) && !(distanceY > tapSlop) && ("AI".equals(panel.voiceToggleButton.getTag()) || "VI".equals(panel.voiceToggleButton.getTag()))) {
                  ChatInputPanel.toggleVoiceMode(panel);
                  return true;
               }

               // If the slide threshold already fired, shakeCount is -1, so setRecordingState is
               // not called a second time.
               if (panel.shakeCount != -1) {
                  ChatInputPanel.setRecordingState(panel, false);
               }

               return true;
            } catch (Throwable e) {
               error = e;
            }

            CrashReporter.instance.logError(error, true);
            return false;
         }
      case 2:
         {
            // Kind 2 records the time and position of each down on the message list, then returns
            // false so the list's own touch handling still runs.
            MessageListController controller = (MessageListController)target;
            try {
               if (event.getAction() == MotionEvent.ACTION_DOWN) {
                  controller.lastRefreshTime = System.currentTimeMillis();
                  controller.recordTouchPoint(event);
               }
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }

            return false;
         }
      case 3:
         {
            StickerPickerPopup popup = (StickerPickerPopup)target;
            try {
               if (event.getAction() == MotionEvent.ACTION_DOWN) {
                  // Each down restarts the 6000 ms dismiss countdown. Removing the pending task
                  // first keeps an earlier post from dismissing the popup early.
                  popup.handler.removeCallbacks(popup.dismissTask);
                  popup.handler.postDelayed(popup.dismissTask, 6000);
               }
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }

            return false;
         }
      case 4:
         {
            TaskCallback callback = (TaskCallback)target;
            try {
               // The event is consumed only when the scene accepts the touch coordinates and an
               // owner exists to be told of the success. Otherwise false is returned.
               if (event.getAction() == MotionEvent.ACTION_DOWN && ((SceneController)callback.target).handleTouch((int)event.getX(), (int)event.getY())) {
                  StoryActivityCallback owner = (StoryActivityCallback)callback.owner;
                  if (owner != null) {
                     owner.onSuccesfull();
                     return true;
                  }
               }
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }

            return false;
         }
      case 5:
         return this.onRecordTouch(event, view);
      case 6:
         {
            // Kind 6 drags a picture-in-picture tile while the seat manager is disabled; when it
            // is enabled, false is returned. The scale detector sees every event. Down stores the
            // grab offsets and bounds, move drags only while the session is active, and up treats
            // a release near the original bounds as a tap.
            PipGestureController pip = (PipGestureController)target;
            try {
               if (!((BroadcastSeatManager)pip.activity.screen.getSeatManager()).enabled) {
                  pip.scaleDetector.onTouchEvent(event);
                  int rawX = (int)event.getRawX();
                  int rawY = (int)event.getRawY();
                  int maskedAction = event.getAction() & 0xff;
                  if (maskedAction != 0) {
                     if (maskedAction != 1) {
                        // Masked actions other than down, up and move, such as secondary pointers,
                        // are consumed without effect.
                        if (maskedAction != 2 || !pip.activity.screen.getSession().isActive()) {
                           return true;
                        }

                        PipGestureController.dragTo(pip, rawX, rawY);
                        return true;
                     }

                     if (PipGestureController.isNearOriginalRect(pip)) {
                        if (!pip.activity.screen.getSession().isActive()) {
                           // With the session inactive, a tap finds the tile whose item view is
                           // this view, or whose container has this view's id, and focuses that
                           // profile's user. refreshFocus runs even when no tile matched, leaving
                           // the previous focused user in place.
                           for (ListItemHolder item : (ArrayList<ListItemHolder>)pip.viewState.tiles) {
                              View itemView = item.itemView;
                              if (itemView == null || !itemView.equals(view)) {
                                 View container = item.container;
                                 if (container == null || container.getId() != view.getId()) {
                                    continue;
                                 }
                              }

                              pip.activity.screen.session.focusedUserId = item.profile.getUserId();
                              break;
                           }

                           pip.activity.screen.session.refreshFocus();
                        } else {
                           pip.select(view.getId(), false);
                        }
                     }

                     // After every release the dragged view's tag and reference are cleared,
                     // whether or not the release counted as a tap.
                     View dragged = pip.target;
                     if (dragged != null) {
                        dragged.setTag(null);
                        pip.target = null;
                     }

                     return true;
                  }

                  // A new drag starts at scale 1.0 and records how far the finger is from the
                  // view's margins.
                  pip.scale = 1.0F;
                  pip.target = view;
                  RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
                  pip.dragOffsetX = rawX - layoutParams.leftMargin;
                  pip.dragOffsetY = rawY - layoutParams.topMargin;
                  pip.storeBounds(view, false);
                  return true;
               }
            } catch (Exception e) {
               CrashReporter.instance.logError(e, false);
            }

            return false;
         }
      case 7:
         return this.onResizeTouch(event, view);
      case 8:
         // Kind 8 marks the TextView with a "clicked" tag on down and returns false, so normal
         // click handling still runs.
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((TextView)target).setTag("clicked");
         }

         return false;
      case 9:
         return this.onZoomTouch(event, view);
      case 10:
         {
            OverlayController controller = (OverlayController)target;
            try {
               // Kind 10 removes this listener from the parent view on its first event, so it acts
               // once. The input is then deactivated, and the event is passed on with visibility
               // false.
               controller.parentView.setOnTouchListener(null);
               controller.deactivateInput();
               OverlayController.dispatchVisibility(controller, event, false);
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }

            return false;
         }
      case 11:
         return this.onRotateTouch(event, view);
      case 12:
         // Kind 12 refreshes the player's progress on each down and never consumes the event.
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
               ((PlayerController)target).updateProgress();
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
         }

         return false;
      case 13:
         return this.onSelectTouch(event, view);
      default:
         {
            int action;
            Exception error;
            try {
               action = event.getAction();
            } catch (Exception e) {
               error = e;
               CrashReporter.instance.logError(error, true);
               return true;
            }

            // The default kind scales a ScaleButton's inner view to 0.8 on down and back to 1.0 on
            // up or cancel. Every path returns true.
            ScaleButton button = (ScaleButton)target;
            if (action != 0) {
               if (action != 1) {
                  if (action != 3) {
                     // Moves and other actions are consumed with no change, so a finger sliding
                     // off does not by itself cancel the press.
                     return true;
                  }

                  try {
                     // Cancel restores the size and clears the pressed state without clicking.
                     button.target.animate().scaleX(1.0F).scaleY(1.0F).setInterpolator(ScaleButton.pressInterpolator);
                     button.setPressed(false);
                     return true;
                  } catch (Exception e) {
                     error = e;
                  }
               } else {
                  try {
                     button.target.animate().scaleX(1.0F).scaleY(1.0F).setInterpolator(ScaleButton.pressInterpolator);
                     // Because this listener consumes every event, the view's own click handling
                     // never runs. The click is fired here, and only if the button is still
                     // pressed at release.
                     if (button.isPressed()) {
                        button.performClick();
                        button.setPressed(false);
                     }

                     return true;
                  } catch (Exception e) {
                     error = e;
                  }
               }
            } else {
               try {
                  // Only the press-down animation sets a 150 ms duration, while the release
                  // animations use the animator's default duration.
                  button.target.animate().scaleX(0.8F).scaleY(0.8F).setDuration(150L).setInterpolator(ScaleButton.pressInterpolator);
                  button.setPressed(true);
                  return true;
               } catch (Exception e) {
                  error = e;
               }
            }

            CrashReporter.instance.logError(error, true);
            return true;
         }
      }
   }
}
