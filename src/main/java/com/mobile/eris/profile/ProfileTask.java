/*
 * Runs one of six profile-screen jobs on whichever thread executes it, with mode choosing both the
 * job and the type of data. Several modes form chains. Mode 4 reposts a mode 3 task onto
 * PersonProfile's activity UI thread, where that task loads a bitmap. Mode 2 inflates the stats
 * area and then posts a ProfileLayoutRunnable in mode 1 to size it. Mode 1 advances the photo
 * carousel and reschedules itself, mode 0 refreshes photo stats, and any unmatched mode resizes
 * tabs.
 */
package com.mobile.eris.profile;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.live.overlay.ReactionOverlay;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Order;

/**
 * Mode fixes data's type. 0 is a ProfileLayoutRunnable owned by PhotoStatsController. 1 is
 * ProfileCarouselIndicator. 2 is a ProfileLayoutRunnable holding the root view and PersonProfile.
 * 3 is a ProfileTask wrapping a ReactionOverlay. 4 is a ReactionOverlay. Anything else is
 * CustomTabLayout.
 */
public final class ProfileTask implements Runnable {
    public final int mode;
    public final Object data;

    public ProfileTask(Object data, int mode) {
        this.mode = mode;
        this.data = data;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object payload = this.data;
        switch (this.mode) {
            case 0:
                try {
                    AppUtils.markCheckpoint(272);
                    PhotoStatsController photoStatsController = (PhotoStatsController) ((ProfileLayoutRunnable) payload).owner;
                    PhotoStatsController photoStatsController2 = PhotoStatsController.INSTANCE;
                    // The owner of the posting ProfileLayoutRunnable is the PhotoStatsController
                    // whose counts are refreshed.
                    photoStatsController.refreshCounts();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                ProfileCarouselIndicator carouselIndicatorManager = (ProfileCarouselIndicator) payload;
                try {
                    AppUtils.markCheckpoint(273);
                    // Stops silently when there is no pager or auto-scroll has been turned off,
                    // and then nothing is rescheduled.
                    if (carouselIndicatorManager.viewPager != null && carouselIndicatorManager.isRunning) {
                        ProfileCarouselIndicator scrollState = carouselIndicatorManager;
                        scrollState.scrollState++;
                        ProfileCarouselIndicator pageCount = carouselIndicatorManager;
                        // Wraps to the first page after the last: with pageCount 3, a scrollState
                        // of 2 becomes 3, which is past 2, so it resets to 0.
                        if (scrollState.scrollState > pageCount.pageCount - 1) {
                            pageCount.scrollState = 0;
                        }
                        carouselIndicatorManager.viewPager.setCurrentItem(pageCount.scrollState);
                        ProfileCarouselIndicator scrollState2 = carouselIndicatorManager;
                        // Keeps rescheduling every 2000 ms until the page comes back round to
                        // position, then stops. With position 0 and 3 pages, the sequence 0, 1, 2,
                        // 0 ends the cycle.
                        if (scrollState2.scrollState != scrollState2.position) {
                            scrollState2.handler.postDelayed(scrollState2.autoScrollRunnable, 2000L);
                            return;
                        }
                        scrollState2.stopAutoScroll();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 2:
                ProfileLayoutRunnable layoutRunnable = (ProfileLayoutRunnable) payload;
                View root = (View) layoutRunnable.callback;
                PersonProfile personProfile2 = (PersonProfile) layoutRunnable.owner;
                try {
                    FrameLayout frameLayout = (FrameLayout) root.findViewById(2131363187);
                    if (frameLayout != null) {
                        // The stats layout is inflated into the frame before
                        // statsHelper.initialize, which receives the root view holding that frame.
                        personProfile2.activity.getLayoutInflater().inflate(2131558638, frameLayout);
                        personProfile2.statsHelper.initialize(null, root, personProfile2.personId);
                        Order order = personProfile2.person;
                        // A banned person's stats frame is hidden, while a null person counts as
                        // not banned and keeps the frame visible.
                        if (order != null && order.isBanned()) {
                            frameLayout.setVisibility(View.GONE);
                        } else {
                            frameLayout.setVisibility(View.VISIBLE);
                        }
                        // Posting through the frame defers the sizing until after this inflate has
                        // run. The runnable reaches the root view through this task.
                        frameLayout.post(new ProfileLayoutRunnable(this, frameLayout, 1));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 3:
                ProfileTask task = (ProfileTask) payload;
                try {
                    AppUtils.markCheckpoint(278);
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    ImageLoader imageLoader = (ImageLoader) MainActivity.appState.imageLoader;
                    ReactionOverlay reactionOverlay = (ReactionOverlay) task.data;
                    // The overlay's state Point supplies x and y as strings, and the image is
                    // loaded as a bitmap with the overlay's host as the observer.
                    imageLoader.loadImage((Order) reactionOverlay.target, "", (ImageViewObserver) reactionOverlay.host, "loadAsBitmap", "profilePage", String.valueOf(((Point) reactionOverlay.state).x), String.valueOf(((Point) ((ReactionOverlay) task.data).state).y));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 4:
                try {
                    AppUtils.markCheckpoint(277);
                    ((PersonProfile) ((ReactionOverlay) payload).store).activity.runOnUiThread(new ProfileTask(this, 3));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                ((CustomTabLayout) payload).resizeTabs();
                return;
        }
    }
}
