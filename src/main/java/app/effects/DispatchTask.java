/*
 * Runs one of many unrelated jobs, chosen by kind, against a single target object whose concrete
 * type each case casts to, so whoever builds the task must pair kind with the matching target. The
 * jobs include dialog and tooltip updates, team labels, per-second countdown ticks, frame
 * conversion and delivery, a render loop that runs until its renderer stops, an audio pump that
 * reposts itself through a handler, and a socket writer. Most cases catch exceptions and send them
 * to CrashReporter rather than letting them escape run. The two-client constructor always selects
 * the default socket-writer branch.
 */
package app.effects;

import app.ui.PopupHolder;
import app.ui.MatchScreen;

import R.ShareTaskCallback;
import R.ImageLoadCallbackImpl;
import R.ResultListener;

import app.ui3.ActionRunnable3;

import app.bubble.EventRelay;
import app.bubble.BoardRenderer;

import com.mobile.eris.R;
import com.mobile.eris.custom.ViewAnimatorBuilder;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.Member;

import app.ui4.LoadCallback;
import app.ui4.AppSession;
import app.ui4.PrefsHolder;

import game.board.MarkerType;

import app.streaming.mux.TaskHandler;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.DateUtils;

import app.gifts.GameHandler;

import app.render.RenderOptions;

import app.ui2.DispatchTimerTask;

import app.face.FrameResultHandler;
import app.face.EncodingVideoProcessor;
import app.face.FrameHolder;
import app.face.CurrentSession;

import app.tiles.UiTaskRunnable;

import app.dispatch.UiActionTask;

import app.broadcast.team.TeamPanel;

import app.group.GroupInfo;

import app.live.ui.LiveBroadcastController;
import app.live.ui.DialogShowListener;
import app.live.ui.EngineHolder;

import app.game2.TileGrid;
import app.game2.TileCell;
import app.game2.TileData;

import app.bubble2.BoardController;

import app.callback.ActionCallback;

import app.effect.InviteCallback;

import app.levels.TurnCodec;
import app.levels.BoardLayout;

import overlay.PopupHelper;

import video.CameraSession;


import app.layout.Position;

import app.wsclient.SocketClient;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLException;

// Runnable that performs one of several UI, rendering, audio or socket tasks, selected by kind.
public final class DispatchTask implements Runnable {
  /**
   * Cast to a different type in each case; some cases cast before entering their try block, so a
   * mismatched target can throw a ClassCastException out of run.
   */
  public final Object target;
  /**
   * Values 0 to 23 each have their own case; any other value runs the default socket-writer
   * branch.
   */
  public final int kind;

  /**
   * Nothing checks that kind and target agree; the match is checked only by the casts inside run.
   */
  public DispatchTask(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * Kind is fixed at 24, which has no case of its own and so reaches the default socket-writer
   * branch; only the first client is kept.
   */
  public DispatchTask(SocketClient second, SocketClient other) {
    super();
    this.kind = 24;
    this.target = second;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      // Goes through every MarkerType in declaration order, applying the value, the marker, a
      // refresh and a flush for each; an exception stops the remaining markers.
      case 0: {
        ChatState chatState = (ChatState) target;
        try {
          for (MarkerType marker : MarkerType.values()) {
            chatState.applyValue(marker.value);
            chatState.applyMarker(marker);
            chatState.refreshState();
            chatState.flushState();
          }
        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }

        return;
      }
      case 1: {
        DialogInterface dialogInterface = (DialogInterface) target;

        try {

          // The event is logged before the show call, so it is recorded even if showing throws;
          // the target must also be a Dialog for the cast to succeed.
          AppUtils.logEvent(282);
          ((Dialog) dialogInterface).show();
        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }


        break;
      }
      case 2: {
        // There is no try here, so an exception from reset propagates to whoever runs the task.
        CameraSession cameraSession = (CameraSession) ((ActionCallback) target).owner;
        cameraSession.reset();
        return;
      }
      case 3: {
        UiActionTask uiActionTask = (UiActionTask) target;
        // arg4 must be a LinearLayout for the cast to succeed, and arg2 must be a View.
        ViewGroup linearLayout = (LinearLayout) uiActionTask.arg4;
        try {

          ((View) uiActionTask.arg2).setVisibility(View.VISIBLE);
          for (int i = 0; i < linearLayout.getChildCount(); i++) {

            View view = linearLayout.getChildAt(i);

            ViewAnimatorBuilder animatorBuilder = new ViewAnimatorBuilder(view);
            animatorBuilder.setLeftMargin(0);
            // All children start animating at once, but their durations grow by 600 ms per index,
            // so they land in turn: child 0 takes 600 ms and child 2 takes 1800 ms.
            animatorBuilder.setDuration((i + 1) * 600L);
            animatorBuilder.start();


          }

        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }

        break;
      }

      case 4: {
        FrameResultHandler record = (FrameResultHandler) target;
        EncodingVideoProcessor processor = record.owner.preview;

        FrameHolder frame = record.frame;


        try {

          // The renderer is created on the first frame and reused for every later one.
          if (processor.renderer == null) {
            BaseActivity activity = processor.getOrCreateEncoder().activity;

            RenderOptions streamConfig = new RenderOptions(true, false);

            processor.renderer = new TaskHandler(null, streamConfig);
          }

          // Four bytes per pixel; for example, a 640 by 480 frame needs 1,228,800 bytes.
          int size = frame.width * frame.height * 4;

          // The buffer is reallocated only when the frame size changes, so frames of the same size
          // share one buffer.
          if (processor.argbBuffer == null || processor.argbBuffer.capacity() != size) {
            processor.argbBuffer = ByteBuffer.allocateDirect(size);
          }

          processor.renderer.renderFrame(frame.data, frame.width, frame.height, processor.argbBuffer);


          // The frame's data is replaced by the converted pixels before delivery, so deliverFrame
          // receives the rendered output and not the input bytes.
          frame.data = processor.argbBuffer.array();



          record.owner.deliverFrame(record.frame);


        } catch (Exception e) {

          CrashReporter.instance.logError(e, false);

        }

        break;
      }
      case 5: {

        // The payload is the captured frame and the target is the session that receives it.
        UiTaskRunnable uiTask = (UiTaskRunnable) target;
        FrameHolder capture = (FrameHolder) uiTask.payload;
        CurrentSession session = (CurrentSession) uiTask.target;

        try {

          session.deliverFrame(capture);

        } catch (Exception e) {

          // If delivery fails, the capture's bitmap is recycled before the error is logged.
          session.recycleBitmap(capture);


          CrashReporter.instance.logError(e, false);

        }
        break;

      }
      case 6: {
        TaskHandler taskHandler = (TaskHandler) target;
        taskHandler.releaseTextures();

        break;
      }
      case 7: {
        TeamPanel teamPanel = (TeamPanel) target;
        try {
          boolean isOwned = false;
          boolean isJoint = false;

          // With several teams, the user's ownership and membership are gathered across every team
          // before any label is chosen.
          if (teamPanel.hasMultipleTeams()) {

            ArrayList<GroupInfo> mTeamInfoList = (ArrayList) teamPanel.model.teamState.host;

            for (GroupInfo teamInfo : mTeamInfoList) {

              // The two hasMember calls differ only in their third argument; a single match in any
              // team is enough to set either flag.
              if (MatchScreen.hasMember(teamInfo, AppSession.instance.currentUser.getUserId(), true)) {
                isOwned = true;
              }

              if (MatchScreen.hasMember(teamInfo, AppSession.instance.currentUser.getUserId(), false)) {
                isJoint = true;
              }
            }


            TextView textView = teamPanel.rootView.findViewById(R.id.match_description_textview);

            // Owning a team takes priority; otherwise the member label appears only with an active
            // overlay and no joined team, and in any other case the text is hidden.
            if (isOwned) {
              textView.setText(AppUtils.getString(R.string.party_already_party_admin_information_label));
              textView.setVisibility(View.VISIBLE);
            } else {


              if (teamPanel.model.hasActiveOverlay() && !isJoint) {
                textView.setText(AppUtils.getString(R.string.party_already_party_member_information_label));
                textView.setVisibility(View.VISIBLE);

              } else {
                textView.setVisibility(View.GONE);
              }


              // The invite hint needs both no joined team and a static counter below 1; the
              // counter grows only when the button is found, so the hint appears at most once
              // while the counter is not reset.
              if (!isJoint && TeamPanel.instanceCount < 1) {

                ImageView imageView = teamPanel.rootView.findViewById(R.id.match_invite_want_to_give_invite_button);
                if (imageView != null) {

                  // The dialog is stored under the same tag key that case 9 uses before the
                  // tooltip is shown.
                  imageView.setTag(2131363750, teamPanel.dialog);
                  UiUtils.showDialog(imageView,
                      AppUtils.getString(R.string.party_already_party_user_want_give_invite_hint_label),
                      Position.TOP,
                      4000,
                      R.style.TextAppearance_MaterialComponents_Caption
                  );
                  TeamPanel.instanceCount++;
                }
              }
            }
          } else {

            // With a single team, the same description view always shows the "no party" text.
            TextView textView = teamPanel.rootView.findViewById(R.id.match_description_textview);
            String description = AppUtils.getString(R.string.party_already_party_user_dont_party_information_label);
            textView.setText(description);
            textView.setVisibility(View.VISIBLE);
          }
        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }
      case 8: {
        DialogShowListener dialogShowListener = (DialogShowListener) target;

        try {
          int message;
          // autoShow chooses between the sound-only label and the sound-and-camera label.
          if (dialogShowListener.autoShow) {
            message = R.string.party_game_creation_dialog_select_sound_label;
          } else {
            message = R.string.party_game_creation_dialog_select_sound_camera_label;
          }


          dialogShowListener.controller.endGamePresenter.showTooltip(message, true, false);

        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }

        break;
      }
      case 9: {

        try {
          // The count is stored as a string; a missing or empty value counts as 0, and a value
          // that is not numeric throws and is logged.
          String key = "SURVIVOR_WEAPON_INFO_COUNT";
          String countValue = PrefsHolder.getInstance().getValue(key);
          int showCount = 0;

          if (!AppUtils.isNullOrEmpty(countValue)) {
            showCount = Integer.parseInt(countValue);
          }

          // The count is raised only after the tooltip is shown, so the tooltip appears at most
          // three times: on counts 0, 1 and 2.
          if (showCount < 3) {
            ViewDialog dialog = ((EngineHolder) target).dialog;
            View view = dialog.contentView.findViewById(R.id.moving_dialog_game_two_icon);
            String message = AppUtils.getString(R.string.survivor_guide_select_weapon_button_tooltip);

            view.setTag(2131363750, dialog);
            UiUtils.showDialog(view, message, Position.TOP, 7000, R.style.TextAppearance_MaterialComponents_Caption);
            PrefsHolder.getInstance().putValue(key, String.valueOf(showCount + 1));
          }

        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }
      case 10: {
        DispatchTimerTask task = (DispatchTimerTask) target;
        EngineHolder holder = (EngineHolder) task.payload;
        try {

          // The time is shown before any decrement, so the view always lags the stored value by
          // one tick.
          holder.timerView.setText(DateUtils.formatMinutes(holder.owner.boardState.time));

          // Once the time goes negative or the board finishes, a local player below level 10 who
          // is not targeted gets finishRound(2); the label is refreshed in every case.
          if (holder.owner.boardState.time < 0 || holder.owner.boardState.finished) {

            TileCell cell = holder.owner.streamer.findLocalPlayer();

            if (cell != null && cell.level < 10) {
              if (!holder.owner.streamer.isTargeted(AppSession.instance.currentUser.getUserId())) {
                holder.finishRound(2);
              }
            }

            holder.refreshLabel();

          } else {

            // Colours change only on exact equality; because countdownSeconds is checked first,
            // the critical style wins if it is also 10.
            if (holder.owner.boardState.time == holder.countdownSeconds) {
              holder.timerView.setTextColor(holder.owner.activity.getColor(R.color.turn_duration_critical_text_color));
              holder.timerView.setBackground(AppCompatResources.getDrawable(holder.owner.activity, R.drawable.turn_duration_critical_time_bg));
            } else if (holder.owner.boardState.time == 10) {
              holder.timerView.setTextColor(holder.owner.activity.getColor(R.color.turn_duration_warning_text_color));
              holder.timerView.setBackground(AppCompatResources.getDrawable(holder.owner.activity, R.drawable.turn_duration_warning_time_bg));
            }


            // At exactly five seconds, a local player with column above 0, not targeted and at
            // level 10 or higher, with no highlighted selection, has an item dropped automatically
            // at a random cell index between 0 and size minus one.
            if (holder.owner.boardState.time == 5) {

              TileCell cell = holder.owner.streamer.findLocalPlayer();

              if (cell != null && cell.column > 0) {

                if (!holder.owner.streamer.isTargeted(AppSession.instance.currentUser.getUserId())) {

                  if (cell.level >= 10) {

                    if (holder.selection == null || !holder.selection.highlighted) {

                      int randomIndex = UiUtils.randomInRange(0, holder.owner.boardState.cells.size() - 1);
                      TileData turnItem = (TileData) (holder.owner.boardState.cells.get(randomIndex));
                      holder.owner.publisher.dropAt(cell, cell.type,turnItem.index);

                    }
                  }
                }
              }

            }

            // The decrement happens only in this branch, so once the time drops below zero the
            // ending branch repeats on every later tick without changing it.
            holder.owner.boardState.time--;
          }
        } catch (Throwable e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }
      case 11: {
        // The countdown keeps ticking while the board is unfinished and the time is positive; for
        // example, at time 1 the tick shows 0 and returns, and the next tick finds 0, stops the
        // timer and finishes the session.
        DispatchTimerTask task = (DispatchTimerTask) target;
        GameHandler handler = (GameHandler) task.payload;
        try {

          if (!((LiveBroadcastController) handler.owner).boardState.finished) {

            if (((LiveBroadcastController) handler.owner).boardState.time > 0) {

              ((LiveBroadcastController) handler.owner).boardState.time--;
              ((TextView) handler.extra).setText(DateUtils.formatMinutes(((LiveBroadcastController) handler.owner).boardState.time));

              ((LiveBroadcastController) handler.owner).holder.options.panel.statusPanel.setCountdown(((LiveBroadcastController) handler.owner).boardState.time);
              ((LiveBroadcastController) handler.owner).holder.getSession().overlay.refresh();
              ((LiveBroadcastController) handler.owner).recorder.showHints(false);


              // The return skips the stop-and-finish path below, which runs only when the time is
              // used up or the board is finished.
              return;
            }
          }

          handler.stopTimer();
          ((LiveBroadcastController) handler.owner).holder.options.finishSession(false);

        } catch (Throwable e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }
      case 12: {
        try {
          ActionRunnable3 callback = (ActionRunnable3) target;
          LoadCallback loadCallback = (LoadCallback) callback.second;


          // The load callback is always completed with a null result.
          loadCallback.onSuccesfull(null);


        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }

        break;
      }
      case 13: {
        // Render loop; runs until the renderer is stopped.
        try {

          while (true) {

            // The renderer is re-read on every pass, and the loop ends as soon as running is
            // false.
            BoardRenderer renderer = (BoardRenderer) target;
            if (!(renderer.running)) break;

            synchronized (renderer.surfaceLock) {

              // Drawing needs a surface that is present and valid; without one the entities are
              // released instead.
              if (((BoardRenderer) target).surface != null && ((BoardRenderer) target).surface.isValid()) {

                LiveBroadcastController host = (LiveBroadcastController) ((BoardRenderer) target).host;
                Dialog overlayDialog = host.embedded ? null : host.holder.getPreviewSession().controls.dialog;

                // While the overlay dialog is up, skip drawing unless the board is idle
                if (overlayDialog != null && overlayDialog.isShowing() && (!((TileGrid) ((BoardRenderer) target).model).pendingTiles.isEmpty() || (System.currentTimeMillis() - ((BoardRenderer) target).lastFrameTime <= 1000L))) {

                  ((BoardRenderer) target).releaseEntities();

                } else {
                  try {
                    // A failed frame is logged with the false flag and the loop continues with the
                    // next pass.
                    BoardRenderer.drawSurvivorFrame((BoardRenderer) target);
                  } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                  }
                }


              } else {

                ((BoardRenderer) target).releaseEntities();
              }

              // Pending callbacks are flushed on every pass, whether or not a frame was drawn, and
              // still under surfaceLock.
              BoardRenderer.flushSurvivorCallbacks((BoardRenderer) target);
            }

            synchronized (((BoardRenderer) target).threadLock) {

              // The loop sleeps 30 ms only when more than 300 ms have passed since the last frame
              // and the render thread exists and is not interrupted; otherwise it loops again at
              // once.
              if (((System.currentTimeMillis() - ((BoardRenderer) target).lastFrameTime) > 300L) && ((BoardRenderer) target).renderThread != null && !(((BoardRenderer) target).renderThread.isInterrupted())) {
                AppUtils.sleep(30L);
              }
            }
          }

          // Reached only after running turns false; an exception thrown inside the loop ends it
          // through the catch instead.
          break;

        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }

      case 14: {
        InviteCallback callback = (InviteCallback) target;
        try {
          callback.onFinished();
        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }
      case 15: {
        // The target game supplies the streamer lookups and the controls used below.
        TurnCodec codec = (TurnCodec) target;
        try {
          TileCell cellPlayer = codec.game.streamer.findLocalPlayer();


          // The fallback order is local player, then the cell found by the current user's id, then
          // the screen's selected cell. That last one may still be null.
          if (cellPlayer == null) {
            cellPlayer = codec.game.streamer.findItemById(AppSession.instance.currentUser.getUserId());
          }


          if (cellPlayer == null) {
            cellPlayer = codec.game.controls.selection.cell;
          }

          codec.game.controls.showItemDetails(cellPlayer);
          // Controls are disabled only after the details are shown, and only if no earlier step
          // threw.
          codec.game.controls.setEnabled(false);

        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }
      case 16: {
        BoardLayout boardLayout = (BoardLayout) target;

        try {

          // The grid is paused under the layout lock, and only when the layout is ready and has a
          // renderer.
          synchronized (boardLayout.lock) {
            if (boardLayout.ready) {
              if (boardLayout.renderer != null) {
                ((TileGrid) boardLayout.renderer.model).paused = true;
              }
            }
          }
        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }

      case 17: {
        // Its result depends on whether the controller is embedded; see notifySuccess.
        notifySuccess();
        break;
      }

      case 18: {

        try {

          // The target is an EventRelay wrapping a TaskHandler whose context carries the board
          // controller and, in its socket field, the cell to show.
          ShareTaskCallback context = (ShareTaskCallback) ((TaskHandler) ((EventRelay) target).target).context;

          ((LiveBroadcastController) ((BoardController) context.source).context).controls.showItemDetails((TileCell) context.socket);

        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }

        break;
      }
      case 19: {

        try {
          // The target here is the TaskHandler itself, not a relay as in cases 18 and 20.
          ShareTaskCallback context = (ShareTaskCallback) ((TaskHandler) target).context;

          ((LiveBroadcastController) ((BoardController) context.source).context).cameraController.clearDrag(false, true);

        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }
      case 20: {

        try {
          // The result listener carries the board controller as host and the cell to show as its
          // target.
          ResultListener resultListener = (ResultListener) ((EventRelay) target).target;
          ((LiveBroadcastController) ((BoardController) resultListener.host).context).controls.showItemDetails((TileCell) resultListener.target);

        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }
      case 21: {
        // Clearing ALT_FOCUSABLE_IM and NOT_FOCUSABLE lets the dialog window take focus and the
        // input method; NOT_TOUCH_MODAL sends outside touches to the windows behind, and
        // WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE.
        PopupHolder holder = (PopupHolder) target;
        try {

          ((PopupHelper) holder.helper).dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
          ((PopupHelper) holder.helper).dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
          ((PopupHelper) holder.helper).dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);


        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }

      case 22: {
        PopupHelper helper = (PopupHelper) target;

        try {
          // Dismiss is called only for a dialog that exists and is showing.
          if (helper.dialog != null && helper.dialog.isShowing()) {
            helper.dialog.dismiss();
          }
        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }
      case 23: {
        // Audio pump: mixes and writes while sounds are active, otherwise pauses and polls again later
        try {
          if (((AudioPlayer) target).playing) {
            // While sounds are active, a full mixed buffer is written and the task is reposted at
            // once; when idle, it is reposted after durationMs, and if playing is false nothing is
            // reposted and the pump stops.
            if (((AudioPlayer) target).bridge.hasActiveSounds()) {
              // running is true while the track is paused, so play and pause are each called once
              // per change of state rather than on every pass.
              if (((AudioPlayer) target).running) {
                ((AudioPlayer) target).track.play();
                ((AudioPlayer) target).running = false;

              }

              ((AudioPlayer) target).bridge.getMixedBuffer(((AudioPlayer) target).bufferSamples, 2, ((AudioPlayer) target).samples);
              ((AudioPlayer) target).track.write(((AudioPlayer) target).samples, 0, ((AudioPlayer) target).samples.length);
              ((AudioPlayer) target).handler.post(this);

            } else {

              // The track is paused only if it was playing, and running is then set true so the
              // next active pass calls play again.
              if (!((AudioPlayer) target).running) {
                ((AudioPlayer) target).track.pause();
                ((AudioPlayer) target).running = true;

              }

              ((AudioPlayer) target).handler.postDelayed(this, ((AudioPlayer) target).durationMs);
            }
          }
        } catch (Exception e) {
          // Errors here are printed rather than sent to CrashReporter, and because the catch posts
          // nothing, an exception stops the pump.
          e.printStackTrace();
        }
        break;
      }
      default: {
        // Socket writer: sends queued messages until the thread is interrupted, then closes the socket.
        SocketClient connection = (SocketClient) target;
        try {
          // Event 291 is logged before writing starts.
          AppUtils.logEvent(291);
          try {
            writeQueue();
          } catch (Exception inner) {
            // Errors that are not IOExceptions are reported; IOExceptions close the underlying
            // connection, and SSL failures first go to handleSslError.
            if (!(inner instanceof IOException)) {
              CrashReporter.instance.logError(inner, true);
            } else {
              if (inner instanceof SSLException) {
                connection.handleSslError();
              }
              connection.connection.close();
            }
          } finally {
            // The finally block runs after success or failure alike, so the socket is always
            // closed and the worker reference cleared.
            closeSocket();
            connection.worker = null;
          }
        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      }

    }
  }

  /**
   * Only an embedded controller can take the index branch, and only when the member's getJoinedAt
   * equals the current user's id; in every other case the extra ActionCallback is told the task
   * succeeded.
   */
  private final void notifySuccess() {
    EventRelay relay = (EventRelay) target;
    try {
      boolean shouldShow = false;
      ImageLoadCallbackImpl callback = (ImageLoadCallbackImpl) ((TaskHandler) relay.target).context;
      if (((LiveBroadcastController) ((BoardController) callback.owner).context).embedded) {
        Member member = (Member) callback.tertiary;
        shouldShow = member.getJoinedAt().equals(AppSession.instance.currentUser.getUserId());
      }
      if (shouldShow) {
        ((LiveBroadcastController) ((BoardController) ((ImageLoadCallbackImpl) ((TaskHandler) ((EventRelay) target).target).context).owner).context).controls.setIndex(1);
      } else {
        ((ActionCallback) ((ImageLoadCallbackImpl) ((TaskHandler) ((EventRelay) target).target).context).extra).onSuccesfull();
      }
    } catch (Exception e) {
      CrashReporter.instance.logError(e, true);
    }
  }

  /**
   * Close failures go to reportError instead of propagating, so the finally block in the default
   * case cannot throw from here.
   */
  public void closeSocket() {
    SocketClient connection = (SocketClient) target;
    try {
      if (connection.socket != null) {
        connection.socket.close();
      }
    } catch (Exception e) {
      connection.reportError(e);
    }
  }

  /**
   * take blocks until a message is queued; each message is written from index 0 to its limit and
   * flushed on its own.
   */
  public void writeQueue() throws IOException {
    SocketClient connection = (SocketClient) target;
    try {
      // Thread.interrupted clears the flag when it is set, so an interrupt seen here ends the loop
      // normally without reaching the catch.
      while (!Thread.interrupted()) {
        ByteBuffer message = (ByteBuffer) connection.connection.items.take();
        connection.output.write(message.array(), 0, message.limit());
        connection.output.flush();
      }
    } catch (InterruptedException e) {
      // Flush whatever is still queued before restoring the interrupt flag
      for (ByteBuffer message : (LinkedBlockingQueue<ByteBuffer>) connection.connection.items) {
        connection.output.write(message.array(), 0, message.limit());
        connection.output.flush();
      }
      // The flag is set again so code further up the thread can still see the interrupt.
      Thread.currentThread().interrupt();
    }
  }
}
