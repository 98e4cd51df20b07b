/*
 * Drives a tile-swap board game shown over a live broadcast room, and keeps the room's team join
 * lists. The class has no typed state, and each method casts the six Object slots to what it
 * needs. An instance only works with the methods whose slot types its owner filled in: onFinished
 * reads a move list from host and a BoardController from root, while the team methods read a list
 * of GroupInfo from host and a SessionController from root. Play starts with startGame, which
 * keeps a one-second Timer in worker, and restart, endGame and endM each stop that timer through
 * cancelTimer before doing their work.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import game.board.LevelState;
import game.board.Piece;
import app.broadcast.team.TeamPanel;
import app.broadcast.ui.MessagePoster;
import app.bubble2.ParticleFilter;
import app.bubble2.RingSprite;
import app.bubble2.BoardController;
import app.customgame.BroadcastOverlayController;
import app.customgame.GameDialogController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.effects.GameConstants;
import app.bubble.EventRelay;
import app.effects.ScreenListener;
import app.game.BubbleType;
import app.group.FrameInfo;
import app.group.GroupInfo;
import app.group.PendingRequest;
import app.group.RequestType;
import app.gifts.GameHandler;
import app.roster.TeamJson;
import R.GameCallbacks;
import R.LiveBroadcastScreen;
import game.board.BoardSnapshot;
import app.media.UiRunnable;
import app.candy.CandyCellAnimator;
import app.ui2.DispatchTimerTask;
import app.ui3.SessionController;
import app.ui4.AppSession;
import app.layout.Position;
import com.mobile.eris.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public final class MatchScreen
        implements ScreenListener {

    // Shared slots; what each one holds depends on the feature that uses this instance.
    public Object host;
    public Object root;
    public Object content;
    public Object worker;
    public Object label;
    public Object frame;

    /**
     * Splits the code on '-'. The first part picks one of two string resources, "CL" or anything
     * else, and the second part is appended after the " - " separator handed to the formatter. The
     * code needs a '-' with text after it, or reading parts[1] throws. For "CL-7", the first
     * resource is chosen and the result ends with "7".
     */
    public static String formatTeamLabel(String code) {
        String[] parts = code.split("-");
        StringBuilder sb = new StringBuilder();
        com.huawei.hms.activity.StringFormatter.appendFormatted("CL".equals(parts[0]) ? 2131951839 : 2131951852, new Object[0], sb, " - ");
        sb.append(parts[1]);
        return sb.toString();
    }

    /**
     * inMembers chooses the members list or the requests list, and a match is any entry whose user
     * host equals photoId. photoId must be non-null, and a null list gives false.
     */
    public static boolean hasMember(GroupInfo g, Long photoId, boolean inMembers) {
        List<PendingRequest> requests = inMembers ? g.members : g.requests;
        if (requests != null) {
            for (PendingRequest item : requests) {
                if (photoId.equals(item.user.getHost())) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Matches are gathered first and removed in a second loop, because removing from a list while
     * a for-each walks it throws ConcurrentModificationException. Every matching entry goes, so
     * duplicates are removed too.
     */
    public static void removeTeamMember(GroupInfo team, Long photoId, boolean inMembers) {
        List<PendingRequest> members = inMembers ? team.members : team.requests;
        if (members != null) {
            ArrayList<PendingRequest> remMembers = new ArrayList<PendingRequest>();
            for (PendingRequest m : members) {
                if (photoId.equals(m.user.getHost())) {
                    remMembers.add(m);
                }
            }
            for (PendingRequest rm : remMembers) {
                members.remove(rm);
            }
        }
    }

    /**
     * The swap is resolved only when cascadeCount reaches 2, so the earlier call only counts. host
     * holds the list of matches, root the swap's BoardController, frame the GameConstants, content
     * the EventRelay to notify, and worker and label the two cells' rectangles.
     */
    @Override
    public void onFinished() {
        EventRelay callback = (EventRelay) content;
        BoardController move = (BoardController) root;
        GameConstants cache = (GameConstants) frame;
        try {
            if (++cache.cascadeCount != 2) {
                return;
            }

            ArrayList moves = (ArrayList) host;
            boolean matched = moves.size() > 0;
            cache.game.board.bindMove(move);
            cache.game.animator.setRunning(false);

            // A non-empty match list commits the move. The host restores state from the move, the
            // matches are processed, and then the host spends one move and posts a UI refresh.
            if (matched) {
                cache.moveIndex = 0;
                cache.cancelRequested = false;
                if (cache.game.isHost) {
                    GameConstants.restoreState(cache, move);
                }
                cache.processMatches(moves, callback);
                BroadcastOverlayController overlay = cache.game;
                if (overlay.isHost) {
                    GameDialogController screen = overlay.gameDialog;
                    // Offline, each matched swap lowers the moves left by one before the UI
                    // refresh is posted.
                    screen.gameState.movesLeft--;
                    screen.host.activity.runOnUiThread(new UiRunnable(5, screen, false));
                }
                return;
            }

            // No match: animate both pieces back to their places
            EventRelay listener = new EventRelay(this, 10);
            cache.cascadeCount = 0;
            cache.animations.clear();
            long id = DateUtils.generateId();
            RectF first = (RectF) worker;
            RectF second = (RectF) label;
            // Both pieces share one animation id and move in opposite directions, first cell to
            // second and second to first, which puts the swapped pieces back. touchX goes with one
            // piece and touchY with the other.
            cache.animateTileMove(cache.animations, id, (Piece) move.context, first, second, move.touchX, false, listener, (EventRelay) content);
            cache.animateTileMove(cache.animations, id, (Piece) move.lock, second, first, move.touchY, false, listener, (EventRelay) content);
            cache.scheduleAnimations(cache.animations, null);
            cache.game.audioController.play("switch_fail");
            cache.notifyDone(callback);
        } catch (Exception ex) {
            cache.notifyDone(callback);
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Only non-host players see the message. It is posted to the game dialog's root view so it
     * runs on that view's thread, and nothing happens while that view is null.
     */
    public void showMessage(int messageId, boolean positive) {
        try {
            BroadcastOverlayController overlay = (BroadcastOverlayController) host;
            if (!overlay.isHost) {
                View view = overlay.gameDialog.rootView;
                if (view != null) {
                    view.post(new MessagePoster(this, messageId, positive, 1));
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Stops the tick timer and marks the board finished. The first flag also closes the session
     * when live is enabled. The second flag deactivates the setup settings, releases the overlay
     * and clears the content slot.
     */
    public void endM(boolean v, boolean v1) {
        BroadcastOverlayController overlay = (BroadcastOverlayController) host;
        try {
            cancelTimer();
            overlay.dialog.setFinished(true);
            SessionController roomController = overlay.overlayHost.options;
            // The room is told only when it is live and the first flag is set.
            if (roomController.liveEnabled && v) {
                roomController.closeSession();
            }

            if (v1) {
                overlay.setupDialog.settings.active = false;
                overlay.release();
                content = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * root must already hold a View. Afterwards frame holds a container, content holds the game
     * dialog's root view and label holds the TextView that showScore writes the time into, and
     * showScore then fills them.
     */
    public void bindViews() {
        try {
            View view = (View) root;
            if (view != null) {
                frame = (ViewGroup) view.findViewById(2131362363);
            }

            GameDialogController ds = ((BroadcastOverlayController) host).gameDialog;
            // The view must be built before rootView is read into content.
            ds.buildView(true);
            content = ds.rootView;
            label = (TextView) ((View) root).findViewById(2131362413);
            showScore();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * overlay.stateFlag makes this a toggle: a call while the flag is set only clears it and
     * finishes the transition. Otherwise any earlier slide kept in playServicesHelper is slid out
     * and cleared first. The new update is then stored, the flag is set and a new animation is
     * created.
     */
    public void startAnimation(Member member, HashMap st) {
        BroadcastOverlayController overlay = (BroadcastOverlayController) host;
        LevelState update = overlay.matchState.buildUpdate(member, st);
        androidx.credentials.playservices.b pending = null;
        EventRelay relay = null;
        try {
            if (overlay.stateFlag) {
                overlay.stateFlag = false;
                overlay.finishTransition(null);
            } else {
                androidx.credentials.playservices.b slideAnimation = overlay.playServicesHelper;
                if (slideAnimation != null) {
                    View panel = (View) slideAnimation.b;
                    Point startPosition = (Point) slideAnimation.c;
                    Point endPosition = (Point) slideAnimation.d;
                    CandyCellAnimator animator = (CandyCellAnimator) slideAnimation.a;
                    try {
                        animator.slideOutView(panel, startPosition, endPosition);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    overlay.playServicesHelper = null;
                }

                if (overlay.dialog == null) {
                    overlay.finishTransition(null);
                } else {
                    overlay.state.startItem = update.config;
                    overlay.sheet = update;
                    overlay.stateFlag = true;
                    relay = new EventRelay(overlay, 6);
                    GameConstants processor = overlay.processor;
                    BroadcastOverlayController cacheOwner = processor.game;

                    try {
                        cacheOwner.animator.commonStartAnimation();
                        pending = cacheOwner.board.animator.create(update, new app.ui3.TaskHandler(processor, 15, relay, false));
                    } catch (Exception e) {
                        processor.notifyDone(relay);
                        CrashReporter.instance.logError(e, true);
                    }

                    // A null result, whether create returned it or threw first, finishes the
                    // transition at once with the relay instead of waiting for an animation.
                    overlay.playServicesHelper = pending;
                    if (pending == null) {
                        overlay.finishTransition(relay);
                    }
                }
            }
        } catch (Exception e) {
            overlay.finishTransition(relay);
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Draws one frame of a particle burst over rect. worker holds the particle list, content the
     * Paint and label the Random, and host and root supply the bitmaps for bomb and other gems;
     * frame is overwritten with rect. Existing particles are drawn, shrunk and faded, then
     * filtered, and twelve new ones are added.
     */
    public void drawConfetti(Canvas canvas, BubbleType gemType, RectF rect, int cellSize) {
        frame = rect;
        ArrayList<RingSprite> particles = (ArrayList<RingSprite>) worker;
        for (RingSprite particle : particles) {
            Paint paint = (Paint) content;
            paint.setShader(particle.shader);
            paint.setAlpha(particle.alpha);
            canvas.drawBitmap(gemType == BubbleType.BOMB ? ((FrameInfo) host).toBitmap() : ((FrameInfo) root).toBitmap(), null, particle.bounds, paint);
            particle.size *= 0.9F;
            // Alpha drops by 16 per frame and is floored at 0. From 255 a particle is at 15 after
            // fifteen frames and at 0 after the sixteenth.
            if ((particle.alpha -= 16) < 0) {
                particle.alpha = 0;
            }
        }
        particles.removeIf(new ParticleFilter(2));

        float centerX = rect.centerX();
        float centerY = rect.centerY();
        // Example: cellSize = 100 gives maxSize 20. Sizes fall in [4, 24) and are capped at 20. Below
        // cellSize = 20, every particle gets maxSize.
        float maxSize = cellSize / 5.0F;
        for (int i = 0; i < 12; i++) {
            RectF area = (RectF) frame;
            Random random = (Random) label;
            RingSprite particle = new RingSprite();
            // Both coordinates fall within a quarter of the rect's width on each side of its
            // center: with width 100 and centerX 50, x lies in [25, 75). y also uses the width,
            // and only x is clamped to the rect's left and right edges.
            float x = particle.x = area.width() * random.nextFloat() / 2.0F + centerX - area.width() / 4.0F;
            float y = area.width() * random.nextFloat() / 2.0F + centerY - area.width() / 4.0F;
            float particleSize = particle.size = random.nextFloat() * maxSize + 4.0F;
            if (x < area.left) {
                particle.x = area.left;
            }
            if (particle.x > area.right) {
                particle.x = area.right;
            }
            if (particleSize > maxSize) {
                particle.size = maxSize;
            }
            RectF bounds = new RectF();
            particle.bounds = bounds;
            bounds.left = particle.x;
            bounds.top = y;
            bounds.right = particle.x + particle.size;
            bounds.bottom = particle.size + y;
            particle.alpha = 255;
            // The gradient runs from near-white at the center through orange at half alpha (255 /
            // 2 = 127) to transparent at the edge, over a radius equal to the particle size.
            int[] colors = {Color.argb(255, 255, 255, 200), Color.argb(particle.alpha / 2, 255, 140, 0), Color.argb(0, 100, 0, 0)};
            float[] stops = {0.0F, 0.5F, 1.0F};
            particle.shader = new RadialGradient(particle.x, y, particle.size, colors, stops, Shader.TileMode.CLAMP);
            particles.add(particle);
        }
    }

    /**
     * Searches only each team's requests, not its members, and returns the first team with a
     * matching request. equals is called on each request's user host value, so that value must be
     * non-null.
     */
    public GroupInfo findTeamById(Long photoId) {
        for (GroupInfo g : (ArrayList<GroupInfo>) host) {
            if (g.requests != null) {
                for (PendingRequest item : g.requests) {
                    if (item.user.getHost().equals(photoId)) {
                        return g;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as findTeamById but returns the matching request itself; here photoId must be
     * non-null.
     */
    public PendingRequest findMemberById(Long photoId) {
        for (GroupInfo g : (ArrayList<GroupInfo>) host) {
            if (g.requests != null) {
                for (PendingRequest item : g.requests) {
                    if (photoId.equals(item.user.getHost())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when no board exists or it is already finished, so repeated calls change
     * nothing. Live rooms get sendFinish(false), and the end message and sound play only when the
     * board's ended flag is set.
     */
    public void endGame() {
        BroadcastOverlayController overlay = (BroadcastOverlayController) host;
        try {
            BoardSnapshot state = overlay.dialog;
            if (state != null && !state.finished) {
                cancelTimer();
                overlay.dialog.setFinished(true);
                SessionController roomController = overlay.overlayHost.options;
                if (roomController.liveEnabled) {
                    roomController.sendFinish(false);
                }
                if (overlay.dialog.ended) {
                    showMessage(2131952230, false);
                    overlay.audioController.play("game_end");
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Applies a team action locally and then sends a teamUpdate message keyed by the team's
     * createdAt value. force stays true for every action except REQ_JOIN, REQ_CANCEL and REJ_REQ.
     */
    public void sendTeamUpdate(GroupInfo team, RequestType actionType, PendingRequest touch) {
        boolean force = (actionType == RequestType.REQ_JOIN || actionType == RequestType.REQ_CANCEL || actionType == RequestType.REJ_REQ) == false;
        SessionController roomController = (SessionController) root;
        boolean isHost = roomController.activity.screen.isHost();
        // A host's join becomes an approved request for the host: touch is rebuilt from the
        // current user and the message is forced. The REQ_JOIN branch below then does not run.
        if (isHost && actionType == RequestType.REQ_JOIN) {
            touch = new PendingRequest();
            touch.timestamp = team.createdAt;
            touch.user = LiveBroadcastScreen.toBroadcastModel(AppSession.instance.currentUser);
            force = true;
            actionType = RequestType.APP_REQ;
        }
        Long actionedId = null;
        String actionedJson = null;
        // APP_REQ and REM_USER send the touched request as JSON. REJ_REQ sends only the user's id,
        // after removing that user from the members list of every team.
        if (actionType == RequestType.APP_REQ || actionType == RequestType.REM_USER) {
            actionedJson = TeamJson.dbMem(touch);
        }
        if (actionType == RequestType.REJ_REQ) {
            actionedId = touch.user.getHost();
            removeMemberById(actionedId, true);
        }
        // A non-host join adds the current user to this team's members, creating the list if
        // needed and skipping the add when the user is already there.
        if (actionType == RequestType.REQ_JOIN) {
            if (team.members == null) {
                team.members = new ArrayList<>();
            }
            PendingRequest pr = new PendingRequest();
            pr.timestamp = team.createdAt;
            pr.user = LiveBroadcastScreen.toBroadcastModel(AppSession.instance.currentUser);
            if (hasMember(team, pr.user.getHost(), true) == false) {
                team.members.add(pr);
            }
        }
        if (actionType == RequestType.REQ_CANCEL) {
            removeMemberById(AppSession.instance.currentUser.getUserId(), true);
        }
        GameHandler session = roomController.bridge;
        Long teamId = team.createdAt;
        GameCallbacks connection = (GameCallbacks) session.primary;
        HashMap<String, Object> params = new HashMap<>();
        params.put("teamId", teamId);
        params.put("actionType", actionType);
        if (actionedJson != null) {
            params.put("actionedJson", actionedJson);
        }
        if (actionedId != null) {
            params.put("actionedId", actionedId);
        }
        session.sendRawMessage(connection.buildXml("teamUpdate", params, false, force));
    }

    /**
     * Same two-pass removal as removeTeamMember, applied to every team in host.
     */
    public void removeMemberById(Long photoId, boolean inMembers) {
        for (GroupInfo t : (ArrayList<GroupInfo>) host) {
            List<PendingRequest> members = inMembers ? t.members : t.requests;
            if (members != null) {
                ArrayList<PendingRequest> remMembers = new ArrayList<PendingRequest>();
                for (PendingRequest m : members) {
                    if (photoId.equals(m.user.getHost())) {
                        remMembers.add(m);
                    }
                }
                for (PendingRequest rm : remMembers) {
                    members.remove(rm);
                }
            }
        }
    }

    /**
     * Removes the child found under content and adds it back through ViewHelper, then restarts
     * without the start sound and with the restart message. The clock is reset to its initial time
     * after startGame, and a live room is told a new round began.
     */
    public void restart() {
        BroadcastOverlayController overlay = (BroadcastOverlayController) host;
        try {
            cancelTimer();
            View f = ((ViewGroup) content).findViewById(2131363168);
            ViewGroup v2 = (ViewGroup) content;
            v2.removeView(f);
            ViewHelper.addViewQuietly(v2, f);
            startGame(false, true);
            overlay.audioController.play("game_refresh");
            BoardSnapshot state = overlay.dialog;
            state.time = state.initTime;
            SessionController roomController = overlay.overlayHost.options;
            if (roomController.liveEnabled) {
                roomController.restartRound();
            }
            showScore();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * v plays the start sound, and v1 picks which of two messages is shown. A new Timer ticking
     * every second from now is kept in worker so cancelTimer can stop it; the cancel just before
     * it stops any earlier timer.
     */
    public void startGame(boolean v, boolean v1) {
        BroadcastOverlayController overlay = (BroadcastOverlayController) host;
        try {
            cancelTimer();
            overlay.clearViews();
            BoardSnapshot state = overlay.dialog;
            state.finished = false;
            state.ended = false;

            cancelTimer();
            Timer timer = new Timer();
            worker = timer;
            timer.schedule(new DispatchTimerTask(this, 10), 0L, 1000L);
            if (v) {
                overlay.audioController.play("game_start");
            }

            overlay.sessionHandler.reset();
            overlay.stateFlag = false;
            overlay.animator.reset();
            showMessage(v1 ? 2131951903 : 2131951906, true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Clearing worker after the cancel makes a second call do nothing.
     */
    public void cancelTimer() {
        try {
            Timer timer = (Timer) worker;
            if (timer != null) {
                timer.cancel();
                worker = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Writes the remaining time as minutes into the label view and shows the level's blocker
     * image. It then pops up the team label and the level number on two lines. A failure, such as
     * a label without '-', is reported instead of thrown.
     */
    public void showScore() {
        BroadcastOverlayController overlay = (BroadcastOverlayController) host;
        try {
            ((TextView) ((View) root).findViewById(2131362413)).setText(DateUtils.formatMinutes(overlay.dialog.time));
            ImageView imageView = (ImageView) ((View) root).findViewById(2131362370);
            imageView.setImageBitmap(overlay.gameDialog.getBlockerBitmap(overlay.dialog.level.number, 15));
            imageView.setVisibility(View.VISIBLE);
            String text = AppUtils.getString(2131951853) + " " + overlay.dialog.level.number;
            String s = formatTeamLabel(overlay.dialog.label) + "<br/>" + text;
            UiUtils.showDialog(imageView, s, Position.TOP, 4000, 2132018013);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Outside team mode this returns true. In team mode it returns true when the current user has
     * a request in any team; otherwise it sets up the TeamPanel held in worker and returns false.
     */
    public boolean hasPendingRequest(app.ui3.BaseState game) {
        if (game.teamMode) {
            for (GroupInfo item : (ArrayList<GroupInfo>) host) {
                if (item.requests != null) {
                    for (PendingRequest request : item.requests) {
                        if (AppSession.instance.currentUser.getUserId().equals(request.user.getHost())) {
                            return true;
                        }
                    }
                }
            }
            ((TeamPanel) worker).setup(game, null);
            return false;
        }
        return true;
    }
}
