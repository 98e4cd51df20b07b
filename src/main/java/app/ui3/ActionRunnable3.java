/*
 * Runs one of many small UI and game steps, chosen by kind. Each constructor only stores three
 * untyped arguments, and the branch for each kind casts first, second and third to the types it
 * needs, so a caller must pair kind with matching objects. The branches fly views across the
 * board, attach and size game panels, place overlays, play sounds, cache story media, queue effect
 * waves and tick an invite countdown. Most branches catch any exception and report it through
 * CrashReporter instead of letting it propagate. Kinds outside 0 to 22 fall to the default branch,
 * which sends a socket message.
 */
package app.ui3;

import app.audiomix.StoryPlayer;
import app.billing.MultiAnimatorListener;
import app.broadcast.ui.BroadcastController;
import app.bubble.ActionRunner;
import app.bubble.BubbleAnimator;
import app.bubble.BubbleBoard;
import app.bubble2.BubbleLayer;
import app.bubble2.FlyingBubble;
import app.bubble2.GlowStroke;
import app.bubble2.LaserEffect;
import app.bubble2.OverlayTask;
import app.callback.DeferredAction;
import app.customgame.BroadcastOverlayController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.dispatch.UiActionTask;
import app.draw.toolbar.OverlayController;
import app.draw.toolbar.OverlayEditText;
import app.effects.DispatchTask;
import app.game.Tile;
import app.gifts.GameHandler;
import app.levels.DragController;
import app.levels.PointPair;
import R.AppCallbacks;
import R.GameCallbacks;
import app.live.ui.InviteHelper;
import app.live.ui.LiveBroadcastController;
import app.ui.AnimatorEndListener;
import app.ui.MatchScreen;
import app.ui.PhotoTask;
import app.ui2.GalbeRioRenderer;
import app.ui2.StoryMenu;
import app.ui4.LoadCallback;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.game.survivor.view.SVDropView;
import com.mobile.eris.custom.ParticleBurstView;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.socket.WebSocket;

import java.io.InterruptedIOException;
import java.util.ArrayList;

public final class ActionRunnable3 implements Runnable
{
	/**
	 * Selects the branch run() takes; kinds 0 to 22 each have their own branch, and any other
	 * value takes the default one.
	 */
	public final int kind;
	/**
	 * Untyped arguments whose meaning and type depend entirely on kind; a mismatch fails at the
	 * cast inside run().
	 */
	public final Object first;
	public final Object second;
	public final Object third;

	/**
	 * Stores the arguments as given; the flag is not kept.
	 */
	public ActionRunnable3(int kind, Object first, Object second, Object third, boolean flag)
	{
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	/**
	 * The view goes into second and the point into first, so the slots do not follow parameter
	 * order.
	 */
	public ActionRunnable3(View view, Point point, View otherView, int kind)
	{
		this.kind = kind;
		this.second = view;
		this.first = point;
		this.third = otherView;
	}

	public ActionRunnable3(Object third, int kind, Object first, Object second)
	{
		this.third = third;
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	/**
	 * Fixes kind 3, the particle burst played with the block_timeout sound; the Flexbox layout is
	 * accepted but not stored.
	 */
	public ActionRunnable3(JBlockView board, ImageView imageView, CellState cellState, FlexboxLayout flexboxLayout)
	{
		this.kind = 3;
		this.third = board;
		this.first = imageView;
		this.second = cellState;
	}

	@Override
	public void run()
	{
		switch (kind)
		{
			case 0:
			{
				// third is a UiActionTask whose arg3 is the view to fly and whose arg4 is the
				// BoardEffects that animates it.
				Point start = (Point) second;
				UiActionTask task = (UiActionTask) third;
				BoardEffects effects = (BoardEffects) task.arg4;
				Point end = (Point) first;
				try
				{
					// end takes start's old coordinates before start is overwritten, so the flight
					// begins where start pointed; reversing these steps would lose the origin.
					end.x = start.x;
					end.y = start.y;
					LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) effects.activity;
					Point screen = AppUtils.getScreenSize(activity);
					int margin = AppUtils.dpToPx((LiveVideoBroadcastActivity) effects.activity, 5);
					// Target x keeps the view inside the right edge: with a 1080 px screen, a 100
					// px wide view and a 15 px margin, flyX is 965.
					int flyX = screen.x - ((View) task.arg3).getWidth() - margin;
					start.x = flyX;
					// Target y is the on-screen top of the host board's root view.
					Point target = AppUtils.getLocationOnScreen(((JBlockView) effects.host).rootView);
					start.y = target.y;
					((BoardEffects) task.arg4).animateFlyTo((View) task.arg3, end, start, 500, null, new AvatarAnimationEndCallback(this, 0));
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 1:
			{
				try
				{
					// Walks third's owner chain to the ViewAnimRunnable, then flies its view from
					// first to second with 600 and a decelerating interpolator, handing this
					// runnable and 1 to the end callback.
					BoardEffects h = ((ViewAnimRunnable) ((AnimatorEndListener) third).owner).owner;
					h.animateFlyTo(((ViewAnimRunnable) ((AnimatorEndListener) third).owner).view, (Point) first, (Point) second, 600, new DecelerateInterpolator(), new AvatarAnimationEndCallback(this,
																																															 1));
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 2:
			{
				BoardManager board = (BoardManager) third;
				RelativeLayout.LayoutParams layoutParams = null;
				// Scans a fixed 9 by 9 grid, so first must hold at least 81 children in row-major
				// order; cell (2,3) is child 2*9+3 = 21.
				for (int row = 0; row < 9; row++)
				{
					for (int col = 0; col < 9; col++)
					{
						int index = row * 9 + col;
						try
						{
							ImageView imageView = (ImageView) ((FlexboxLayout) first).getChildAt(index);
							CellState cellState = (CellState) imageView.getTag();
							// Only cells whose state has width 2 get an animated copy; others are
							// skipped.
							if (cellState.width == 2)
							{
								ImageView imageView2 = new ImageView(board.activity);
								// One params object, sized from the first matching cell, is shared
								// by every copy, which assumes all cells are the same size.
								if (layoutParams == null)
								{
									layoutParams = new RelativeLayout.LayoutParams(imageView.getWidth(), imageView.getHeight());
								}
								imageView2.setLayoutParams(layoutParams);
								imageView2.setImageDrawable(cellState.frontImage);
								// The tag marks the copy as an animation view rather than a board
								// cell.
								imageView2.setTag("jblock-cell-animation");
								board.dragHelper.animateTileToTarget(imageView2, imageView, (PhotoTask) second);
							}
						}
						catch (Exception e)
						{
							CrashReporter.instance.report(e, true);
							// Any failure, such as a child without a CellState tag, ends the whole
							// scan, not just that cell.
							return;
						}
					}
				}
				return;
			}
			case 3:
			{
				JBlockView board2 = (JBlockView) third;
				// board2.context supplies the sound sink, the overlay and the host flag used
				// below.
				BoardEffects effects2 = board2.context;
				ImageView imageView3 = (ImageView) first;
				CellState cellState2 = (CellState) second;
				ViewGroup rootView = (ViewGroup) board2.rootView;
				try
				{
					((SoundPlayer) effects2.eventSink).playSound("block_timeout", 99997);
					// ensureOverlay runs first because the next step casts and uses
					// effects2.overlay.
					effects2.ensureOverlay(rootView);
					((ParticleBurstView) effects2.overlay).burst(imageView3, 10, null, !((JBlockView) effects2.host).isHost, new MultiAnimatorListener(effects2, cellState2, imageView3, 2));
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 4:
			{
				GameHandler handler = (GameHandler) third;
				try
				{
					// panelContent is the container, found by id in first, that the game view is
					// added to.
					ViewGroup panelContent = (ViewGroup) ((View) first).findViewById(2131362363);
					// The game view is built and sized only once, while the coordinator's target
					// is still null.
					if (((BroadcastController) handler.owner).viewCoordinator.target == null)
					{
						// Failures while wiring the handler's views are reported but do not stop
						// the layout setup that follows.
						try
						{
							if ((View) handler.secondary != null)
							{
								handler.primary = (ViewGroup) ((View) handler.secondary).findViewById(2131362363);
							}
							((BroadcastController) handler.owner).viewCoordinator.inflateView(true);
							handler.extra = (TextView) ((View) handler.secondary).findViewById(2131362413);
							handler.updateScoreLabel();
						}
						catch (Exception e)
						{
							CrashReporter.instance.report(e, true);
						}
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
						layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						((ViewGroup) ((BroadcastController) handler.owner).viewCoordinator.target).setLayoutParams(layoutParams);
						// Margins are set on the same params instance the target now holds, so
						// they still apply.
						layoutParams.setMargins(0, 0, 0, 0);
						View frame = ((ViewGroup) ((BroadcastController) handler.owner).viewCoordinator.target).findViewById(2131363143);
						BroadcastController controller = ((BroadcastController) handler.owner).sessionHolder.config;
						Point size = AppUtils.getScreenSize(controller.activity);
						int frameWidth;
						// Preview uses the full screen width; otherwise 96% rounded, e.g. 1080
						// becomes round(1036.8) = 1037; the frame is square.
						if (controller.isPreview)
						{
							frameWidth = size.x;
						}
						else
						{
							frameWidth = Math.round(size.x * 0.96F);
						}
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameWidth, frameWidth);
						frame.setLayoutParams(params);
					}
					// Adding only when parentless avoids adding a view that is already in a
					// hierarchy, which ViewGroup.addView rejects.
					if (((ViewGroup) ((BroadcastController) handler.owner).viewCoordinator.target).getParent() == null)
					{
						ViewHelper.addViewQuietly(panelContent, (ViewGroup) ((BroadcastController) handler.owner).viewCoordinator.target);
					}
					handler.startGame(false);
					((BroadcastController) handler.owner).sessionHolder.setState(null);
					// With a load callback present, a kind 9 ActionRunnable is posted to the
					// target's queue, so it runs after this pass.
					if ((LoadCallback) second != null)
					{
						((ViewGroup) ((BroadcastController) handler.owner).viewCoordinator.target).post(new ActionRunnable(this, 9));
					}
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 5:
			{
				try
				{
					boolean center = (boolean) first;
					View view = (View) second;
					OverlayController overlayController = (OverlayController) third;

					// Centered, or at a random spot in the upper half of the screen
					int x, y;

					if (center)
					{
						// Centering uses the parent's measured size: a 1000 px parent and a 200 px
						// view give x = 400.
						x = overlayController.parentView.getMeasuredWidth() / 2 - view.getWidth() / 2;
						y = overlayController.parentView.getMeasuredHeight() / 2 - view.getHeight() / 2;
					}
					else
					{
						int margin = AppUtils.dpToPx(overlayController.parentView.getContext(), 30);
						// The random branch uses measured sizes and the screen size; the upper
						// bound keeps the view's right edge on screen.
						x = UiUtils.randomInRange(margin, overlayController.screenSize.x - view.getMeasuredWidth());
						y = UiUtils.randomInRange(margin, overlayController.screenSize.y / 2 - view.getMeasuredHeight());
					}
					view.setX(x);
					view.setY(y);
					// The view is made visible only after its position is set, so it does not
					// appear at its old spot.
					view.setVisibility(View.VISIBLE);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 6:
			{
				try
				{
					Boolean center = (Boolean) first;
					OverlayEditText editText = (OverlayEditText) second;
					OverlayController overlayController = (OverlayController) third;
					// Any non-null value, even false, centers the text and activates input; null
					// skips both, and gestures are set up either way.
					if (center != null)
					{
						OverlayController.centerText(overlayController, editText);
						overlayController.activateInput();
					}
					overlayController.setupGestures();
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 7:
			{
				try
				{
					BubbleBoard board = ((BubbleBoard) third);
					GalbeRioRenderer renderer = board.game.timerController;
					RectF targetRect = (RectF) first;
					FlyingBubble flyingBubble = (FlyingBubble) second;
					// Builds a kind 9 UiActionTask for the bubble and target rectangle and posts
					// it to the activity's handler rather than running it here.
					AppCallbacks callback = new AppCallbacks(4);
					((BroadcastController) renderer.primary).activity.getHandler().post(new UiActionTask(renderer, flyingBubble.bubble, targetRect, callback, 9));
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			// first is the sound name and second a Float; third is the bubble SoundPlayer whose
			// engine plays it, with false as the last argument.
			case 8:
			{
				try
				{
					((app.bubble.SoundPlayer) third).soundEngine.playSound((String) first, (Float) second, false);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 9:
			{
				try
				{
					// first is the story id, the URL carries caching=true, and second is the local
					// key the file is cached under.
					String url = StoryMenu.buildPublishUrl((Long) first, null, true, "caching=true");
					StoryPlayer.cacheToFile((StoryPlayer) third, (String) second, url, null, true, null);
				}
				catch (Exception e)
				{
					// An interrupted transfer is only reported with false; any other failure first
					// drops the partial resource under that key from the cache, then reports with
					// true.
					if ((e instanceof InterruptedIOException))
					{
						CrashReporter.instance.report(e, false);
					}
					else
					{
						try
						{
							StoryPlayer.cache.removeResource((String) second);
						}
						catch (Exception ex)
						{
							CrashReporter.instance.report(ex, false);
						}
						CrashReporter.instance.report(e, true);
					}
				}
				return;
			}
			case 10:
			{
				GalbeRioRenderer renderer = (GalbeRioRenderer) third;
				try
				{
					GlowStroke effect = new GlowStroke((GameHandler) renderer.workMat, (Tile) first);
					ArrayList waves = new ArrayList();
					// Builds 20 wave slots, i = 0 to 19, each given 10L and the effect's creation
					// time.
					for (int i = 0; i < 20; i++)
					{
						try
						{
							OverlayTask job = new OverlayTask(effect, i, 1);
							Long l = effect.createdAt;
							waves.add(GameHandler.createSlot(job, null, i, 10L, l));
						}
						catch (Exception e)
						{
							CrashReporter.instance.report(e, true);
							// A failure stops the loop, but the slots built so far are still
							// handed to buildFaceGroups.
							break;
						}
					}
					renderer.buildFaceGroups(waves, (ActionRunner) second);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 11:
			{
				GalbeRioRenderer renderer = (GalbeRioRenderer) third;
				try
				{
					// Tasks come from LaserEffect and run with an AppCallbacks(10) callback
					// instead of one from the caller.
					LaserEffect particles = new LaserEffect((GameHandler) renderer.workMat, (Tile) first, (ArrayList) second);
					ArrayList waves = particles.buildTasks();
					AppCallbacks callback = new AppCallbacks(10);
					renderer.buildFaceGroups(waves, callback);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 12:
			{
				GalbeRioRenderer renderer = (GalbeRioRenderer) third;
				try
				{
					BubbleLayer layer = new BubbleLayer((GameHandler) renderer.workMat, (Tile) first);
					// Intro tasks are queued with no callback, then outro tasks with second as the
					// callback, so second is tied to the outro group.
					renderer.buildFaceGroups(layer.buildIntroTasks(), null);
					renderer.buildFaceGroups(layer.buildOutroTasks(), (ActionRunner) second);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 13:
			{
				try
				{
					BubbleAnimator animator = (BubbleAnimator) third;
					// Matching children are collected before any removal is scheduled, so the
					// index loop sees the container unchanged; first's onEvent runs with second
					// only after all removals are scheduled.
					ArrayList tiles = new ArrayList();
					for (int i = 0; i < animator.gameContext.owner.options.panel.getControlsContainer().getChildCount(); i++)
					{
						View child = animator.gameContext.owner.options.panel.getControlsContainer().getChildAt(i);
						if ("bubble-cell-animation".equals(child.getTag()))
						{
							tiles.add(child);
						}
					}
					for (Object tile : tiles)
					{
						animator.scheduleViewRemoval((View) tile);
					}
					((GameCallbacks) first).onEvent((app.streaming.mux.TaskHandler) second);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 14:
			{
				MatchScreen screen = (MatchScreen) third;
				try
				{
					ViewGroup panelContent = (ViewGroup) ((View) first).findViewById(2131362363);
					// Same attach sequence as kind 4, but for a MatchScreen: content is bound and
					// sized once, and the square frame takes its width from computeWidth().
					if (screen.content == null)
					{
						screen.bindViews();
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
						layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						((ViewGroup) screen.content).setLayoutParams(layoutParams);
						layoutParams.setMargins(0, 0, 0, 0);
						View frame = ((ViewGroup) screen.content).findViewById(2131363168);
						int frameWidth = ((BroadcastOverlayController) screen.host).sessionHandler.computeWidth();
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameWidth, frameWidth);
						frame.setLayoutParams(params);
					}
					if (((ViewGroup) screen.content).getParent() == null)
					{
						ViewHelper.addViewQuietly(panelContent, (ViewGroup) screen.content);
					}
					BroadcastOverlayController controller = (BroadcastOverlayController) screen.host;
					// An unloaded dialog starts the game; a loaded one only resets the session.
					if (!controller.dialog.loaded)
					{
						screen.startGame(true, false);
					}
					else
					{
						controller.sessionHandler.reset();
					}
					// With a load callback present, a kind 25 ActionRunnable is posted to the
					// content's queue.
					if ((LoadCallback) second != null)
					{
						((ViewGroup) screen.content).post(new ActionRunnable(this, 25));
					}
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			// Unlike the other branches, this call has no try block, so an exception propagates
			// out of run().
			case 15:
			{
				((BaseActivity) third).showSnackBarNow((String) first, (Integer) second);
				return;
			}
			case 16:
			{
				tickCountdown();
				return;
			}
			case 17:
			{
				Point size = (Point) first;
				View rootView = (View) second;
				try
				{
					rootView.getLayoutParams().width = size.x;
					// Height leaves room for third: a 1920 px tall size and a 150 px third give
					// 1770.
					rootView.getLayoutParams().height = size.y - ((View) third).getMeasuredHeight();
					// Reassigning the mutated params makes the view request a new layout.
					rootView.setLayoutParams(rootView.getLayoutParams());

				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				return;
			}
			case 18:
			{
				resizeSurface();
				return;
			}
			case 19:
			{
				updateBlockOverlay();
				return;
			}
			case 20:
			{
				attachOverlay();
				return;
			}
			case 21:
			{
				positionDropView();
				return;
			}
			case 22:
			{
				prepareDropView();
				return;
			}
			// Any kind not listed lands here and sends third to the room's host over the socket,
			// with the fixed values 457 and 400.
			default:
			{
				try
				{
					((WebSocket) first).send(((LiveRoom) second).getHostId(), (String) third, String.valueOf(457), null, null, null, 400);
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
			}
		}
	}

	/**
	 * Decrements an invite countdown kept in the text view's tag and shows it; first and second
	 * must both be visible or the tick is skipped.
	 */
	private final void tickCountdown()
	{
		ImageView inviteIcon = (ImageView) second;
		TextView countdownView = (TextView) third;
		try
		{
			if (((View) first).getVisibility() != View.VISIBLE || inviteIcon.getVisibility() != View.VISIBLE)
			{
				return;
			}
			// The first tick seeds the tag from InviteHelper.getInvitationCount() and decrements
			// at once, so a count of 5 shows 4.
			if (countdownView.getTag() == null)
			{
				countdownView.setTag(InviteHelper.getInvitationCount());
			}
			int remaining = (int) countdownView.getTag() - 1;
			countdownView.setTag(remaining);
			countdownView.setText(String.valueOf(remaining));
			// At zero or below, both the icon and the countdown are hidden; later ticks then
			// return early because the icon is no longer visible.
			if (remaining <= 0)
			{
				inviteIcon.setVisibility(View.GONE);
				countdownView.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			CrashReporter.instance.report(e, true);
		}
	}

	/**
	 * Same sizing as kind 17, applied to a SurfaceView: first's width, and first's height minus
	 * third's measured height.
	 */
	private final void resizeSurface()
	{
		Point screenSize = (Point) first;
		SurfaceView surfaceView = (SurfaceView) second;
		try
		{
			surfaceView.getLayoutParams().width = screenSize.x;
			surfaceView.getLayoutParams().height = screenSize.y - ((View) third).getMeasuredHeight();
			surfaceView.setLayoutParams(surfaceView.getLayoutParams());
		}
		catch (Exception e)
		{
			CrashReporter.instance.report(e, true);
		}
	}

	/**
	 * Creates the screen's TaskHandler on first use and stores it in screen.frame so later calls
	 * reuse it, then fills the overlay from first and second.
	 */
	private final void updateBlockOverlay()
	{
		try
		{
			MatchScreen screen = (MatchScreen) third;
			if ((TaskHandler) screen.frame == null)
			{
				screen.frame = new TaskHandler(screen);
			}
			((TaskHandler) screen.frame).populateOverlay((ViewGroup) first, (FrameLayout) second);
		}
		catch (Exception e)
		{
			CrashReporter.instance.report(e, true);
		}
	}

	/**
	 * Live-broadcast version of the kind 4 attach: builds and sizes the overlay delegate once,
	 * adds it to the panel if detached, then starts or reloads the game.
	 */
	private final void attachOverlay()
	{
		GameHandler handler = (GameHandler) third;
		try
		{
			ViewGroup panelContent = (ViewGroup) ((View) first).findViewById(2131362363);
			if (((LiveBroadcastController) handler.owner).overlayPanel.delegate == null)
			{
				try
				{
					if ((View) handler.secondary != null)
					{
						handler.primary = (ViewGroup) ((View) handler.secondary).findViewById(2131362363);
					}
					((LiveBroadcastController) handler.owner).overlayPanel.inflateOverlay(true);
					handler.extra = (TextView) ((View) handler.secondary).findViewById(2131362413);
					handler.updateScoreLabel();
				}
				catch (Exception e)
				{
					CrashReporter.instance.report(e, true);
				}
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				((ViewGroup) ((LiveBroadcastController) handler.owner).overlayPanel.delegate).setLayoutParams(layoutParams);
				layoutParams.setMargins(0, 0, 0, 0);
				View frame = ((ViewGroup) ((LiveBroadcastController) handler.owner).overlayPanel.delegate).findViewById(2131364783);
				int frameSize = ((LiveBroadcastController) handler.owner).recorder.computeAvailableWidth();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameSize, frameSize);
				frame.setLayoutParams(params);
			}
			if (((ViewGroup) ((LiveBroadcastController) handler.owner).overlayPanel.delegate).getParent() == null)
			{
				ViewHelper.addViewQuietly(panelContent, (ViewGroup) ((LiveBroadcastController) handler.owner).overlayPanel.delegate);
			}
			LiveBroadcastController controller = (LiveBroadcastController) handler.owner;
			// Starts the game when board state has not loaded; otherwise calls the recorder's
			// onDataLoaded(null, false).
			if (!controller.boardState.loaded)
			{
				handler.startGame(false);
			}
			else
			{
				controller.recorder.onDataLoaded(null, false);
			}
			// A kind 12 DispatchTask is posted to the delegate's queue when a load callback is
			// given.
			if ((LoadCallback) second != null)
			{
				((ViewGroup) ((LiveBroadcastController) handler.owner).overlayPanel.delegate).post(new DispatchTask(this, 12));
			}
		}
		catch (Exception e)
		{
			CrashReporter.instance.report(e, true);
		}
	}

	/**
	 * Centers the drag view in bounds, converted through toScreenX, and when a previous center
	 * exists, gives the SVDropView a start and end pair to draw.
	 */
	private final void positionDropView()
	{
		RectF bounds = (RectF) second;
		DragController controller = (DragController) third;
		View dragView = (View) first;
		try
		{
			float size = dragView.getMeasuredWidth();
			// The same offset, from the horizontal slack, is applied to top: left 100, right 300,
			// top 50 and a 120 px view give offset 40, so x maps from 140 and y from 90.
			float offset = (bounds.right - bounds.left - size) / 2.0f;
			dragView.setTranslationX(controller.toScreenX(bounds.left + offset, true));
			dragView.setTranslationY(controller.toScreenX(bounds.top + offset, false));
			Point centerPoint = new Point();
			// The center is the new translation plus half the width, e.g. translation 140 and
			// width 120 give x 200.
			centerPoint.x = Math.round(dragView.getTranslationX() + size / 2.0f);
			centerPoint.y = Math.round(dragView.getTranslationY() + size / 2.0f);
			// The previous center is kept in the tag as "x:y"
			if (dragView.getTag(2131362886) != null)
			{
				String[] coords = String.valueOf(dragView.getTag(2131362886)).split(":");
				Point startPoint = new Point();
				startPoint.x = Integer.parseInt(coords[0]);
				startPoint.y = Integer.parseInt(coords[1]);
				SVDropView overlay = (SVDropView) ((ViewGroup) controller.gameContext.overlayPanel.delegate).findViewById(2131362887);
				PointPair pointPair = new PointPair();
				pointPair.start = startPoint;
				pointPair.end = centerPoint;
				overlay.setDrawInfo(pointPair);
			}
			// The new center replaces the stored one, so the first call draws nothing and each
			// later call draws from the last center.
			dragView.setTag(2131362886, centerPoint.x + ":" + centerPoint.y);
		}
		catch (Exception e)
		{
			CrashReporter.instance.report(e, true);
		}
	}

	/**
	 * Resets the drag view and sizes its container before deferring further work to a
	 * DeferredAction.
	 */
	private final void prepareDropView()
	{
		View container = (ViewGroup) second;
		View dragView = (View) first;
		try
		{
			dragView.setTranslationX(0.0f);
			dragView.setTranslationY(0.0f);
			// The plain tag is set to 0; the keyed center tag used by positionDropView is a
			// separate slot and is left as is.
			dragView.setTag(0);
			// Container height is 1.2 times the view's measured height, e.g. 100 becomes 120, with
			// width -1, which is MATCH_PARENT.
			int height = Math.round(dragView.getMeasuredHeight() * 1.2f);
			container.setLayoutParams(new RelativeLayout.LayoutParams(-1, height));
			// The DeferredAction gets the computed height and runs from the container's queue,
			// after the new params are applied.
			container.post(new DeferredAction(this, height, 4));
		}
		catch (Exception e)
		{
			CrashReporter.instance.report(e, true);
		}
	}
}
