/*
 * Builds, places and animates the short-lived views of the in-broadcast game overlay on top of the
 * activity's layouts. Most views it creates carry the tag "game" under key 99883322, and
 * clearGameViews later removes the children of a group that carry that tag, so this tag is what
 * links creation to cleanup. Work that needs measured positions is posted to the view (CatRunTask,
 * ViewAnimationTask, SpringMoveTask, AppTask), so it runs after layout; several views are added
 * invisible until that task runs. gameState.panel.layoutHost.primary is shared state:
 * showNumberAnimation sets it, and restoreLayoutAnimated and clearGameViews read it. Exceptions
 * are logged through CrashReporter and not rethrown.
 */
package app.ui3;

import R.LiveBroadcastScreen;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import app.callback.ActionCallback;
import app.callback.CallbackRouter;
import app.capture.ActionRunnable;
import app.capture.MarginSlideAnimation;
import app.capture.ShowNumberClick;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.dialog.AppTask;
import app.gifts.AnimationEndHandler;
import app.ui2.ViewAnimationTask;
import app.ui4.LoadCallback;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;
import com.airbnb.lottie.LottieAnimationView;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import payment.ui.NoOpCallback;

import java.util.ArrayList;
import java.util.List;
import com.mobile.eris.R;

public final class GameOverlayController {
    /**
     * Session state whose modeCode, panel and scoreNotifier are read by the methods below; it must
     * be set before any of them runs.
     */
    public SessionController gameState;
    public LiveBroadcastScreen sceneHelper;
    /**
     * Only showFloatingScore and showTimedIcon check this for null; every other method assumes it
     * is set.
     */
    public LiveVideoBroadcastActivity activity;

    /**
     * Static, with the controller passed in explicitly. Builds a 100dp square badge, adds it
     * invisible to containerLayout, and posts CatRunTask with all the arguments plus the screen
     * size and badge size. Posting means the task runs after the badge is attached, so it can read
     * the badge's measured geometry.
     */
    public static void showBonusBadge(GameOverlayController controller, View sourceView, TextView targetScoreView, int slotNumber, RelativeLayout containerLayout, Point targetPoint, int scoreToAdd, CallbackHandler onComplete) {
        RelativeLayout bonusBadge = new RelativeLayout(controller.activity);
        RelativeLayout.LayoutParams badgeParams;
        bonusBadge.setTag(99883322, "game");
        int badgeSize = AppUtils.dpToPx(controller.activity, 100);
        badgeParams = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
        Point screenSize = AppUtils.getScreenSize(controller.activity);
        bonusBadge.setLayoutParams(badgeParams);

        // When the mode is allowed, the badge stays an empty 100dp box, but it is still added and
        // handed to CatRunTask.
        if(!SessionController.isAllowed(controller.gameState.modeCode)) {
            LinearLayout bonusContent = new LinearLayout(controller.activity);
            bonusContent.setOrientation(LinearLayout.HORIZONTAL);
            // -2 is WRAP_CONTENT, so the row is only as wide as the icon, text and close button it
            // holds.
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-2, -2);
            bonusContent.setLayoutParams(contentParams);
            bonusContent.setGravity(Gravity.CENTER);
            ((RelativeLayout.LayoutParams) contentParams).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            ((RelativeLayout.LayoutParams) contentParams).addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            ImageView bonusIcon = new ImageView(controller.activity);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(controller.activity,20), AppUtils.dpToPx(controller.activity,20));
            bonusIcon.setLayoutParams(iconParams);
            ((LinearLayout.LayoutParams) iconParams).gravity = Gravity.CENTER;

            TextView bonusScoreText = new TextView(controller.activity);
            LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(-2, -2);
            bonusScoreText.setLayoutParams(scoreParams);

            bonusIcon.setImageDrawable(controller.activity.getDrawable(2131231157));
            // For example, a scoreToAdd of 25 shows "+25".
            bonusScoreText.setText("+" + String.valueOf(scoreToAdd));
            bonusScoreText.setTypeface(null, Typeface.BOLD);
            bonusScoreText.setTextColor(controller.activity.getResources().getColor(2131100324));
            bonusScoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            ((LinearLayout.LayoutParams) scoreParams).gravity = Gravity.CENTER;
            ((LinearLayout.LayoutParams) scoreParams).bottomMargin = AppUtils.dpToPx(controller.activity, 2);

            ImageView closeButton = new ImageView(controller.activity);
            LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(controller.activity,26), AppUtils.dpToPx(controller.activity,26));
            closeButton.setLayoutParams(closeParams);
            closeButton.setImageDrawable(controller.activity.getDrawable(2131231266));
            ((LinearLayout.LayoutParams) closeParams).gravity = Gravity.CENTER;

            closeButton.setPadding(AppUtils.dpToPx(controller.activity,5),AppUtils.dpToPx(controller.activity,5),AppUtils.dpToPx(controller.activity,5),AppUtils.dpToPx(controller.activity,5));
            ((LinearLayout.LayoutParams) closeParams).leftMargin = AppUtils.dpToPx(controller.activity, 5);

            ViewHelper.addViewQuietly(bonusContent, bonusIcon);
            ViewHelper.addViewQuietly(bonusContent, bonusScoreText);
            ViewHelper.addViewQuietly(bonusContent, closeButton);
            // The close button gets a ShowNumberClick that carries the same score, with mode 1.
            closeButton.setOnClickListener(new ShowNumberClick(scoreToAdd,1));
            ViewHelper.addViewQuietly(bonusBadge, bonusContent);
        }
        ViewHelper.addViewQuietly(containerLayout, bonusBadge);
        bonusBadge.setVisibility(View.INVISIBLE);

        bonusBadge.post(new CatRunTask(controller,  bonusBadge, screenSize, badgeSize, targetPoint, sourceView, targetScoreView, slotNumber,  scoreToAdd,  containerLayout,  onComplete));
    }

    /**
     * Static. Spreads the views vertically around basePoint.y with low-stiffness (50) springs on
     * translationY. Slots are round(spacing * 1.5) apart; for example, a spacing of 40 gives 60.
     * An empty list does nothing.
     */
    public static void springViewsToSlots(GameOverlayController controller, ArrayList<View> viewsToAnimate, Point basePoint, int spacing, boolean placeOnTop) {
        if (viewsToAnimate.size() > 0) {
            int slotDistance = (int) Math.round(spacing * 1.5);
            for (int i = 0; i < viewsToAnimate.size(); i++) {
                View ChildView = viewsToAnimate.get(i);
                int targetY = 0;
                // Views alternate above and below the base point, moving one slot further out each pair
                if ((i + 1) % 2 == 1) {
                    // Here i is even, so integer division gives the pair number (Math.round on an
                    // int changes nothing). For example, with a slot distance of 60 and placeOnTop
                    // false, indexes 0, 1, 2, 3 and 4 go to y, y+60, y-60, y+120 and y-120.
                    // placeOnTop shifts only the even indexes one slot up, so 0 goes to y-60 and 2
                    // to y-120.
                    int slotPosition=Math.round(i / 2);
                    if(placeOnTop) slotPosition++;
                    targetY = basePoint.y - (slotPosition) * slotDistance;
                } else {
                    targetY = basePoint.y + (Math.round((i - 1) / 2) + 1) * slotDistance;
                }

                // The spring's start value is the view's on-screen y from
                // AppUtils.getViewLocation, not its current translationY.
                Point childPosition = AppUtils.getViewLocation(ChildView);
                int currentY = childPosition.y;

                try {
                    // A failure on one view is logged and the loop moves on to the next one.
                    SpringAnimation animation = new SpringAnimation(ChildView, DynamicAnimation.TRANSLATION_Y, targetY);
                    animation.setStartValue(currentY);
                    animation.getSpring().setStiffness(50);
                    animation.start();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }

    /**
     * Static. Slides the status panel's featured row to a new left margin over 300 ms. If the list
     * is non-empty, viewToRestore is null or there is no featured row, it skips the animation: it
     * hides the primary layoutHost view and, when both a callback and the row exist, reports
     * success at once.
     */
    public static void restoreLayoutAnimated(GameOverlayController controller, ArrayList<View> viewsToAnimate, View viewToRestore, int targetX, boolean moveToRight, CallbackRouter onComplete) {
        try {
            LinearLayout groupView = controller.gameState.panel.statusPanel.getFeaturedRow();
            RelativeLayout gameImageView = (RelativeLayout) controller.gameState.panel.layoutHost.primary;
            if (viewsToAnimate.size() > 0 || viewToRestore == null || groupView == null) {
                if (gameImageView != null) {
                    gameImageView.setVisibility(View.GONE);
                }
                if (onComplete != null&& groupView != null) {
                    onComplete.onSuccesfull(groupView);
                }
                return;
            }
            int leftMargin;
            FrameLayout.LayoutParams baseParams = (FrameLayout.LayoutParams) groupView.getLayoutParams();
            // The original left margin is remembered on the view so repeated animations start from it
            final Object originalMargin = groupView.getTag(2131362363);
            // The first call stores the row's margin under this tag key, and later calls reuse it.
            // For example, if the first seen margin is 12, a call with moveToRight false animates
            // back to 12 even after earlier slides moved the row.
            if (originalMargin != null) {
                leftMargin = (int) originalMargin;
            } else {
                leftMargin = baseParams.leftMargin;
                groupView.setTag(2131362363, leftMargin);
            }
            // Picks the margin that puts the marked child at targetX. With the row at x 100, the
            // child at x 130 and targetX 400, the offset is 30 and the margin is 370. The
            // dpToPx(…, 0) term adds nothing.
            if (moveToRight) {
                Point childPosition = AppUtils.getViewLocation(groupView.getChildAt(0).findViewById(2131362378));
                int originalX = AppUtils.getViewLocation(groupView).x;
                int offsetNeeded = childPosition.x - originalX;
                leftMargin = ((targetX - offsetNeeded) + -AppUtils.dpToPx(controller.activity, 0));
                if(gameImageView!=null) gameImageView.setVisibility(View.GONE);
            }else{
                // When restoring, the Lottie view kept as the primary container's tag is replayed
                // and the container is shown.
                if(gameImageView!=null) {
                    LottieAnimationView animationView = (LottieAnimationView) gameImageView.getTag();
                    if (animationView != null) {
                        animationView.playAnimation();
                    }
                    gameImageView.setVisibility(View.VISIBLE);
                }
            }
            // AnimationEndHandler passes the animation's end to onComplete, together with the row.
            MarginSlideAnimation restoreAnim = new MarginSlideAnimation(baseParams, leftMargin, groupView, 1);
            restoreAnim.setAnimationListener(new AnimationEndHandler(onComplete, groupView));
            restoreAnim.setDuration(300);
            groupView.startAnimation(restoreAnim);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Inflates a "+points" label into the overlay container and hands it to moveViewTo. Note the
     * order of the points: moveViewTo first jumps the view to its beforePos argument, here the
     * point centred over the score container, and SpringMoveTask gets targetPoint as afterPost.
     * RewardCallback receives everything that is needed once the move finishes.
     */
    public final void showFloatingScore(OverlayItem item, View gradientView, TextView scoreText, int points,int srcSlotId, Point targetPoint, CallbackHandler onComplete) {
        if(activity!=null) {
            try {
                RelativeLayout overlayContainer = activity.findViewById(2131362422);
                View floatingView = activity.getLayoutInflater().inflate(2131558527, null);
                floatingView.setTag(99883322, "game");
                TextView scoreTextView = floatingView.findViewById(2131362365);
                scoreTextView.setText("+" + String.valueOf(points));

                // Index 0 puts the label first in drawing order, behind siblings that are added
                // later.
                ViewHelper.addViewAt(0, floatingView, overlayContainer);
                // Measuring with unspecified specs gives the label's width before layout, which
                // the centring below needs. For example, a container at x 200 with width 120 and a
                // label width of 40 gives x = 200 + 60 - 20 = 240.
                scoreTextView.measure(0, 0);
                View scoreContainer = activity.findViewById(2131362315);
                Point sourcePoint = AppUtils.getViewLocation(scoreContainer);
                Point floatingScoreEndPoint = new Point();
                floatingScoreEndPoint.x = sourcePoint.x + (scoreContainer.getMeasuredWidth() / 2)- scoreTextView.getMeasuredWidth() / 2;
                floatingScoreEndPoint.y = sourcePoint.y;

                Point floatingScoreStartPoint = new Point();
                floatingScoreStartPoint.x = targetPoint.x;
                floatingScoreStartPoint.y = targetPoint.y;

                RewardCallback moveHandler = new RewardCallback(this, onComplete, gradientView, scoreText, points, overlayContainer, floatingScoreEndPoint, floatingScoreStartPoint, srcSlotId,item);
                // The score notifier fires before the floating label starts to move, not when it
                // arrives.
                gameState.scoreNotifier.notifyScore();
                moveViewTo(floatingView, floatingScoreEndPoint, floatingScoreStartPoint, moveHandler, -1.0F, -1.0F);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }

    }

    /**
     * Centres a container in parent that holds the image and, if given, the textView. The
     * container is added invisible and handed to ViewAnimationTask mode 5, which also receives
     * onComplete.
     */
    public final void showTimedIcon(RelativeLayout parent, int imageResId, LinearLayout textView, NoOpCallback onComplete) {
        if(activity!=null) {
            try {
                RelativeLayout.LayoutParams containerParams;
                RelativeLayout iconContainer = new RelativeLayout(activity);
                iconContainer.setTag(99883322, "game");
                ImageView gradientOverlay = new ImageView(activity);
                ViewHelper.addViewQuietly(iconContainer, gradientOverlay);
                if (textView != null) ViewHelper.addViewQuietly(iconContainer, textView);

                containerParams = new RelativeLayout.LayoutParams(-2, -2);

                gradientOverlay.setImageDrawable(activity.getDrawable(imageResId));
                containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                containerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                iconContainer.setLayoutParams(containerParams);
                ViewHelper.addViewQuietly(parent, iconContainer);
                iconContainer.setVisibility(View.INVISIBLE);

                iconContainer.post(new ViewAnimationTask(this, iconContainer, parent, textView, onComplete, 5));
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Places a 50dp Lottie container near dropSlot and makes it the layoutHost's primary view. The
     * LottieAnimationView returned by LottieLoader is kept as the container's tag, which is where
     * restoreLayoutAnimated and clearGameViews look for it. A null dropSlot does nothing.
     */
    public final void showNumberAnimation( View dropSlot) {
        try {
            if (dropSlot != null) {
                int animWidth = AppUtils.dpToPx(activity, 50);
                int animHeight = animWidth;
                RelativeLayout CaroussellAnim = new RelativeLayout(activity);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(animWidth, animHeight);
                RelativeLayout ContainerDefault = (RelativeLayout) activity.findViewById(2131362422);
                CaroussellAnim.setTag(99883322, "game");
                ViewHelper.addViewQuietly(ContainerDefault, CaroussellAnim);
                Point startP = AppUtils.getViewLocation(dropSlot);
                // At density 1, a slot at (300, 500) gives a left margin of 270 and a top margin
                // of 500 - 25 + 10 = 485.
                params.leftMargin = startP.x - AppUtils.dpToPx(activity, 30);
                params.topMargin = (startP.y - (animHeight / 2)) + AppUtils.dpToPx(activity, 10);
                CaroussellAnim.setLayoutParams(params);
                CaroussellAnim.setVisibility(View.VISIBLE);
                ViewConfig config = ViewConfig.create();
                config.activity = activity;
                config.container = CaroussellAnim;
                config.tag = "number1.zip";
                config.width = animWidth;
                config.height = animHeight;
                config.scale = 1f;
                config.ready = false;
                config.cacheEnabled = true;
                config.rightMargin = 0;
                CaroussellAnim.setTag(LottieLoader.instance.createAnimation(config));
                gameState.panel.layoutHost.primary = CaroussellAnim;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    /**
     * Adds an invisible 55dp entry view for the item, moves the item from the pending queue into
     * the recent items, and posts AppTask mode 26 to the panel of type "3". The entry view and an
     * ActionCallback (mode 15) are passed to that task.
     */
    public final void removeCompletedItem(OverlayItem item) {
        try {
            View vw_lay05 = gameState.panel.statusPanel.createEntryView(null,item,AppUtils.dpToPx(activity,55));
            ViewHelper.addViewQuietly(gameState.panel.statusPanel.getOverlayContainer(), vw_lay05);
            vw_lay05.setVisibility(View.INVISIBLE);
            BroadcastQueueManager recentItems = gameState.panel.mediaCache;
            // Holding the lock makes the removal and the redisplay of the top entries see the same
            // queue contents.
            synchronized (recentItems.lock) {
                recentItems.pendingQueue.remove(item);
                recentItems.state.panel.statusPanel.showTopEntries(recentItems.pendingQueue);
            }
            gameState.panel.mediaCache.addRecent(item);
            ActionCallback callback=new ActionCallback(this,item,15);
            // If no panel of type "3" is found, the exception is caught and logged. By then the
            // item has already been moved and the entry view stays added, invisible.
            View targetView=gameState.panel.statusPanel.findPanelByType("3");
            targetView.post(new AppTask(this,26,vw_lay05,callback));
        }catch(Exception e){
            CrashReporter.instance.logError(e,true);
        }

    }

    /**
     * Removes every child of dropSlot tagged "game", then tears down the primary Lottie container.
     */
    public final void clearGameViews(ViewGroup dropSlot) {
        try {
            if(dropSlot!=null) {
                for(int a = 0; a < dropSlot.getChildCount(); a++) {
                    View childView=dropSlot.getChildAt(a);
                    if("game".equals(childView.getTag(99883322))) {
                        try {
                            if (childView.getAnimation() != null) {
                                // The listener is detached before the cancel, because
                                // Animation.cancel reports an end to its listener, and that end
                                // handler would otherwise run.
                                childView.getAnimation().setAnimationListener(null);
                                childView.getAnimation().cancel();
                                childView.clearAnimation();
                            }
                        }catch(Exception e){
                            CrashReporter.instance.logError(e,true);
                        }
                        // The removal goes through removeViewSafely, which posts work to the
                        // activity handler instead of removing in place, so the child count stays
                        // stable while this loop runs.
                        removeViewSafely(dropSlot, childView,null);
                    }
                }
            }
            // The Lottie view is cancelled and the container emptied only when the tag holds one.
            // The container is detached from its parent either way, and primary itself is not
            // reset.
            RelativeLayout animationList=(RelativeLayout) gameState.panel.layoutHost.primary;
            if(animationList!=null){
                LottieAnimationView animationView=(LottieAnimationView)animationList.getTag();
                if(animationView!=null){
                    animationView.cancelAnimation();
                    ((RelativeLayout)gameState.panel.layoutHost.primary).removeAllViews();
                }
                if(((RelativeLayout)gameState.panel.layoutHost.primary).getParent()!=null){
                    ((RelativeLayout)((RelativeLayout)gameState.panel.layoutHost.primary).getParent()).removeView(((RelativeLayout)gameState.panel.layoutHost.primary));
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e,true);
        }
    }

    /**
     * Makes the view visible and jumps it to beforePos through its translation. It then posts
     * SpringMoveTask with both points, the damping, the stiffness and the finalizer, so the spring
     * starts after the jump has been applied.
     */
    public final void moveViewTo(View vw_lay29, Point beforePos, Point afterPost, LoadCallback finalizer, float damping, float stiffness) {
        try {
            vw_lay29.setVisibility(View.VISIBLE);
            vw_lay29.setTranslationX(beforePos.x);
            vw_lay29.setTranslationY(beforePos.y);
            vw_lay29.post(new SpringMoveTask(this, vw_lay29, finalizer, afterPost, damping, stiffness, beforePos));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void removeViewSafely(ViewGroup dropSlot, View view_to_remove, CallbackHandler continuation) {
        try {
            // With no dropSlot or no parent there is nothing to remove, so the continuation runs
            // at once on the calling thread. Otherwise AppTask mode 25 is posted and the
            // continuation goes with it.
            if (dropSlot == null || view_to_remove.getParent() == null) {
                if (continuation != null) {
                    continuation.onSuccesfull();
                }
            } else {
                activity.getHandler().post(new AppTask(dropSlot, view_to_remove,continuation,25));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * overlayLayout only guards the call. Two Lottie animations are loaded into parent, and 3
     * seconds later ActionRunnable mode 12 runs on parent.
     */
    public final void playSparkleEffect(RelativeLayout parent, LinearLayout overlayLayout) {
        if(overlayLayout!=null) {
            ViewConfig config = ViewConfig.create();
            config.activity = activity;
            config.container = parent;
            config.tag = "sparkle2.zip";
            config.rightMargin = 1;
            LottieLoader.instance.createAnimation(config);

            config = ViewConfig.create();
            config.activity = activity;
            config.container = parent;
            config.tag = "sparkle.zip";
            config.rightMargin = 1;
            LottieLoader.instance.createAnimation(config);

            // The no-argument Handler binds to the calling thread's Looper, so this method must be
            // called on a thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new ActionRunnable(this, parent, 12), 3000);
        }
    }

    public final synchronized void showMessage(final ViewGroup targetLayout, final String text, final Point startPoint, final int messageType) {
        // Uses the default text size of 16sp.
        showMessageOnUiThread(targetLayout, text, startPoint, messageType, 16);
    }

    public final synchronized void showMessageOnUiThread(final ViewGroup targetLayout, final String text, final Point startPoint, final int messageType, final int textSize) {
        // On the main thread the view is built directly. Otherwise the work is moved to the UI
        // thread only when the layout's context is a BaseActivity, and is dropped silently in any
        // other case.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            addMessageView(targetLayout, text, startPoint, messageType, textSize);
        } else if (targetLayout.getContext() instanceof BaseActivity) {
            ((BaseActivity) targetLayout.getContext()).runOnUiThread(new CanvasTarget(this, targetLayout, text, startPoint, messageType, textSize));
        }
    }

    /**
     * Keeps one message per messageType: earlier children tagged with the same type are removed
     * first. text is parsed as HTML. The new view stays invisible until ViewAnimationTask mode 6
     * runs.
     */
    public final void addMessageView(ViewGroup targetLayout, String text, Point startPoint, int messageType, int textSize) {
        // Matching children are collected first and removed afterwards, because removing by index
        // during the scan would skip the child that follows each removed one.
        List<View> removeList = null;
        try {
            for (int a = 0; a < targetLayout.getChildCount(); a++) {
                View child = targetLayout.getChildAt(a);
                Object tag = child.getTag(2131362946);
                if (tag != null && (int) tag == messageType) {
                    if (removeList == null) {
                        removeList = new ArrayList<>();
                    }
                    removeList.add(child);
                }
            }
            if (removeList != null) {
                for (View view : removeList) {
                    targetLayout.removeView(view);
                }
            }
            RelativeLayout.LayoutParams containerParams;
            View textLayout = activity.getViewFromLayout(2131558611, null);
            TextView textView = textLayout.findViewById(2131362946);
            textView.setText(Html.fromHtml(text));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            containerParams = new RelativeLayout.LayoutParams(-2, -2);

            textLayout.setLayoutParams(containerParams);
            ViewHelper.addViewQuietly(targetLayout, textLayout);
            textLayout.setTag(99883322, "game");
            // This type tag is what the next call for the same messageType matches on.
            textLayout.setTag(2131362946, messageType);
            textLayout.setVisibility(View.INVISIBLE);
            textLayout.post(new ViewAnimationTask(this, startPoint, textLayout, targetLayout, text, 6));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
