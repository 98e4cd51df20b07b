/*
 * Routes view attach and detach events to one of several owners, chosen by the integer kind given
 * with the owner object at construction. On attach, only kinds 0 and 2 act: each reveals a
 * fragment's container once it has a nonzero measured width. On detach, each kind casts target to
 * its own owner type and tears something down. That means hiding a container unless its tab is
 * selected, cancelling a timer, stopping a particle system, or unhooking and dismissing an
 * attachable view. Errors inside the guarded blocks go to the crash reporter instead of
 * propagating.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.mobile.eris.R;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Timer;

import app.billing.DiscountBanner;
import app.deviceinfo.CrashReporter;
import app.dialog.TaskRunnable;
import dialog.DialogHolder;
import app.particles.ParticleSystem;
import R.StreamFragment;
import app.ui2.TaskCallback;
import app.utils.ContextUtils;
import app.widget.AttachableView;

public final class AttachListener implements View.OnAttachStateChangeListener {

    /**
     * Owner the callbacks act on; its runtime type must match what kind selects, or the casts in
     * the callbacks cannot succeed.
     */
    public final Object target;
    /**
     * Picks the branch in both callbacks: 0 grid fragment, 2 stream fragment, and on detach 1
     * banner, 3 particle system and any other value an attachable view.
     */
    public final int kind;

    private void handleAttachA(View v) { }
    private void handleAttachB(View v) { }
    private void handleAttachC(View v) { }

    public AttachListener(Object obj, int code) {
        kind = code;
        target = obj;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        StreamFragment f;
        GridFragment ff;
        // Every kind other than 0 and 2 leaves the view untouched on attach.
        switch (kind) {
        case 0: // GridFragment
            ff = (GridFragment)target;
            try {
                // A zero measured width leaves the container's visibility as it was until a later
                // attach finds it measured.
                if (ff.container.getMeasuredWidth() > 0)
                    ff.container.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            break;
        case 1: // nothing
            return;
        case 2: // StreamFragment
            // Get reference to owner fragment
            f = (StreamFragment)target;
            try {
                if (f.controlsContainer.getMeasuredWidth() > 0)
                    f.controlsContainer.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            break;
        default:
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {

        ParticleSystem system;
        StreamFragment f;
        GridFragment ff;
        Integer res;
        Reference value;

        switch (kind) {
        case 0: // GridFragment
            ff = (GridFragment)target;
            try {
                // selectedTab holds a string resource id and may be null. The container stays
                // visible only while the market tab is selected; a null or different tab hides it.
                res = ff.activity.selectedTab;
                if (!(res != null && res == R.string.title_market)) // Not equals
                ff.container.setVisibility(View.GONE);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            return;
        case 1: // DiscountBanner
            ArrayList offerList = DiscountBanner.offers;
            // The banner is reached in two hops: target is a TaskRunnable whose target is a
            // TaskCallback whose owner is the banner.
            DiscountBanner banner = ((DiscountBanner)
                    ((TaskCallback)((TaskRunnable)target).target).owner);
            banner.getClass();
            try {
                Timer timer = banner.timer;
                if (timer != null) {
                    // Clearing the field after cancelling leaves banner.timer null, so a repeated
                    // detach skips the cancel.
                    timer.cancel();
                    banner.timer = null;
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            return;
        case 2: // StreamFragment
            f = (StreamFragment)target;
            try {
                res = f.activity.selectedTab;
                // Same rule as the grid case, checked against the stream tab's resource id.
                if (!(res != null && res == R.string.button_stream_text)) // Not equals
                f.controlsContainer.setVisibility(View.GONE);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            break;
        case 3:
            system = (ParticleSystem)target;
            system.stop();
            return;
        default:
            // Any kind not listed is treated as an AttachableView; detach and release run first
            // with the view as received, which may be null.
            AttachableView attachableView = (AttachableView)target;
            try {
                attachableView.detach(v);
                attachableView.release(v);
                // With no view from the callback, the anchor in anchorRef is used instead, if its
                // referent is still reachable.
                if (v == null) {
                    value = attachableView.anchorRef;
                    if (value != null)
                        v = (View) value.get();
                }
                if (v != null)
                    v.removeOnAttachStateChangeListener((attachableView.attachListener));
                // Dismissal needs three things: the hosting activity is found, it is neither
                // finishing nor destroyed, and DialogHolder holds no progress dialog.
                if (attachableView.autoDismiss) {
                    Activity activity = ContextUtils.getActivity(attachableView.getContext());
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
                    if (DialogHolder.progressDialog == null)
                    attachableView.dismiss(true);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
