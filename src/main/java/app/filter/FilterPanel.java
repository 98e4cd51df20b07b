/*
 * Drives one face-effect entry: its tile in the effect list, its settings dialog with switches and
 * sliders, and the shared record of which effect kinds are active. The static lists activeTypes
 * and appliedTypes are shared by all panels and by FilterManager. createItemView clears them
 * whenever it runs for a different activity. Taps and toggles come back through ClickHandler and
 * CheckChangeHandler as applyAction codes. Adding or removing a kind makes refreshFilters rebuild
 * the list of active names, pass it to the render thread or queue it for runPendingTasks, and then
 * turn the face-filter stage on or off.
 */
package app.filter;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.broadcast.VideoRendererRegistry;
import app.face.EffectType;
import app.face.EncodingVideoProcessor;
import app.galberio.FaceFilterController;
import app.tiles.UiTaskRunnable;
import app.ui.ShowListener;
import app.ui3.IndexUtils;
import app.ui3.SeekBarChangeListener;
import app.ui4.PrefsHolder;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.ViewDialog;
import com.evnenex.gpupixel.GPUPixelSourceErra;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

public class FilterPanel {
    /**
     * Hash of the activity that last built an item view. A different hash makes createItemView
     * clear both static lists.
     */
    public static int activityHash = 0;
    /**
     * Per-panel monitor. refreshFilters waits on it for up to 500 ms after posting work to the
     * render handler.
     */
    public final Object lock;
    /**
     * Kinds whose filter is active. addToActive and removeFromActive keep each kind in the list at
     * most once.
     */
    public static final ArrayList activeTypes = new ArrayList();
    /**
     * Kinds whose tile is shown as selected. updateSelection adds and removes entries and never
     * stores a kind twice.
     */
    public static final ArrayList appliedTypes = new ArrayList();
    /**
     * Filter updates built while no render handler existed. runPendingTasks runs them and then
     * drains the queue.
     */
    public static final ConcurrentLinkedDeque pendingTasks = new ConcurrentLinkedDeque();
    public final BaseActivity activity;
    public SwitchCompat beautySwitch;
    /**
     * Built once by showDialog and reused on every later open.
     */
    public ViewDialog dialog;
    public View dialogView;
    /**
     * Set by applyAction to whether its code matches 5, and saved to preferences at the same time.
     */
    public boolean enabled;
    public int iconRes;
    public View itemView;
    public SwitchCompat mainSwitch;
    /**
     * Iterated by showDialog, syncSliders and the reset path, so it must be set before any of them
     * runs.
     */
    public ArrayList sliders;
    /**
     * Set when showDialog starts. showDialog clears it only on the reuse path.
     */
    public boolean showPending;
    public int titleRes;
    public final EffectKind type;

    public FilterPanel(BaseActivity baseActivity, EffectKind filterType, View view) {
        this.lock = new Object();
        this.type = filterType;
        this.activity = baseActivity;
        this.itemView = view;
    }

    /**
     * Pushes each SliderConfig.value back onto its seek bar, found by the tag showDialog gave it.
     * For BEAUTY it also mirrors enabled onto the beauty switch. It does nothing before the dialog
     * view exists. Any failure, such as a missing tagged bar, is logged.
     */
    public static void syncSliders(FilterPanel panel) {
        try {
            if (panel.dialogView != null) {
                for (SliderConfig cfg : (ArrayList<SliderConfig>) panel.sliders) {
                    ((AppCompatSeekBar) panel.dialogView.findViewWithTag(StringFormatter.propertyKey(cfg.sliderId))).setProgress(cfg.value);
                }
                if (EffectKind.BEAUTY.equals(panel.type)) {
                    SwitchCompat beautySwitch = panel.beautySwitch;
                    if (beautySwitch != null) {
                        beautySwitch.setChecked(panel.enabled);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Opens the panel's settings dialog and builds it on first use. Building activates the kind,
     * inflates the layout, wires the switches and buttons, adds one labelled seek bar per
     * SliderConfig and shows the window at the bottom of the screen. Later calls only reshow the
     * cached dialog, so its slider rows match the sliders list as it was at the first build.
     */
    public static void showDialog(FilterPanel panel) {
        panel.showPending = true;
        Dialog existing = panel.dialog;
        // Reuse path: the view tree and listeners from the first build are kept unchanged.
        if (existing != null) {
            panel.showPending = false;
            existing.show();
            return;
        }
        GPUPixelSourceErra pixelSource = GPUPixelSourceErra.get();
        BaseActivity activity = panel.activity;
        pixelSource.init(activity, null);
        // The kind becomes active as soon as the dialog is first built, before any apply tap.
        panel.addToActive();
        panel.dialogView = activity.getViewFromLayout(Integer.valueOf(R.layout.filter_dialog), null);
        panel.mainSwitch = (SwitchCompat) panel.dialogView.findViewById(R.id.filter_switch);
        panel.beautySwitch = (SwitchCompat) panel.dialogView.findViewById(R.id.beauty_switch);
        // The main switch sends codes 3 and 4 through CheckChangeHandler, and the beauty switch
        // sends codes 5 and 6.
        panel.mainSwitch.setOnCheckedChangeListener(new CheckChangeHandler(panel, 0));
        if (EffectKind.BEAUTY.equals(panel.type)) {
            panel.beautySwitch.setVisibility(View.VISIBLE);
            panel.beautySwitch.setOnCheckedChangeListener(new CheckChangeHandler(panel, 1));
            panel.beautySwitch.setTag("auto");
            // The listener is already attached here. If this call changes the switch state, it
            // runs the code-5 or code-6 path and saves enabled to preferences again.
            panel.beautySwitch.setChecked(panel.enabled);
        } else {
            panel.beautySwitch.setVisibility(View.GONE);
        }
        View applyButton = (AppCompatButton) panel.dialogView.findViewById(R.id.apply_button);
        View removeButton = (AppCompatButton) panel.dialogView.findViewById(R.id.remove_button);
        // The apply button uses ClickHandler action 1 and the remove button uses action 2.
        applyButton.setOnClickListener(new ClickHandler(panel, 1));
        removeButton.setOnClickListener(new ClickHandler(panel, 2));
        TextView titleView = (TextView) panel.dialogView.findViewById(R.id.filter_title);
        ((ImageView) panel.dialogView.findViewById(R.id.item_icon)).setImageDrawable(activity.getDrawable(panel.iconRes));
        titleView.setText(AppUtils.getString(panel.titleRes));
        LinearLayout container = (LinearLayout) panel.dialogView.findViewById(R.id.slider_container);
        int margin = AppUtils.dpToPx(activity, 8);
        // The dialog is 90% of the screen width, rounded. For example, a screen 1080 px wide gives
        // a dialog 972 px wide.
        int dialogWidth = (int) Math.round(AppUtils.getScreenSize(activity).x * 0.9);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        for (SliderConfig cfg : (ArrayList<SliderConfig>) panel.sliders) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            row.setLayoutParams(params);
            TextView label = new TextView(activity);
            label.setGravity(Gravity.RIGHT);
            label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            int labelRes = cfg.labelRes;
            // A label resource of 0 leaves the label with no text.
            if (labelRes != 0) {
                label.setText(AppUtils.getString(labelRes));
                label.setTextColor(activity.getResources().getColor(R.color.filter_label_text));
                label.setTextSize(13.0F);
            }
            AppCompatSeekBar bar = new AppCompatSeekBar(activity);
            // This tag is how syncSliders and the reset path find the bar again.
            bar.setTag(StringFormatter.propertyKey(cfg.sliderId));
            Drawable thumb = bar.getThumb();
            int color = activity.getResources().getColor(R.color.filter_seek_thumb);
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            thumb.setColorFilter(color, mode);
            bar.getProgressDrawable().setColorFilter(activity.getResources().getColor(R.color.filter_seek_progress), mode);
            bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bar.setPadding(margin, margin, margin, margin);
            // Max is set before progress because the bar clamps progress to its max. With the
            // default max of 100, a value of 150 set first would be stored as 100.
            bar.setMax(cfg.maxValue);
            bar.setOnSeekBarChangeListener(new SeekBarChangeListener(panel, cfg, 2));
            bar.setProgress(cfg.value);
            ViewHelper.addViewQuietly(row, label);
            ViewHelper.addViewQuietly(row, bar);
            ViewHelper.addViewQuietly(container, row);
        }
        panel.dialog = new ViewDialog(activity, R.style.FilterDialog);
        panel.dialog.setContentView(panel.dialogView);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        panel.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams attributes = panel.dialog.getWindow().getAttributes();
        panel.dialog.getWindow().setBackgroundDrawable(activity.getDrawable(R.drawable.filter_dialog_bg));
        attributes.width = dialogWidth;
        // Anchors the narrowed window to the bottom centre of the screen.
        attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        panel.dialog.getWindow().setAttributes(attributes);
        panel.dialog.setOnShowListener(new ShowListener(panel, 9));
        panel.dialog.show();
    }

    /**
     * Dispatches an action code. The branch for 1 or 2 refreshes filters and marks the tile
     * selected or not. The branch for 3 resets all sliders to their defaults. The branch for 5 or
     * 6 sets and saves enabled. The branch for 7 unchecks the main switch. Exceptions are logged.
     */
    public final void applyAction(int i) {
        try {
            if (IndexUtils.matches(1, i) || IndexUtils.matches(2, i)) {
                refreshFilters();
                if (EffectKind.BEAUTY.equals(this.type) && isLiveBroadcast()) {
                    // For BEAUTY in a live session, bitmap input is on only when enabled is true
                    // and the code matches 1. In every other case it is set off.
                    getEffectState().isBitmapInput = this.enabled && IndexUtils.matches(1, i);
                }
                FilterManager.getInstance().updateSelection(this.activity, this.itemView, this.type, IndexUtils.matches(1, i));
            } else if (IndexUtils.matches(3, i)) {
                // Reset: each slider value goes back to defaultValue, and its tagged bar is moved
                // to match.
                Iterator it = this.sliders.iterator();
                while (it.hasNext()) {
                    SliderConfig cfg = (SliderConfig) it.next();
                    cfg.value = cfg.defaultValue;
                    ((AppCompatSeekBar) this.dialogView.findViewWithTag(StringFormatter.propertyKey(cfg.sliderId))).setProgress(cfg.value);
                }
                if (EffectKind.BEAUTY.equals(this.type)) {
                    // For BEAUTY, re-enters applyAction with 6. The branch below handles that
                    // code, stores the new enabled state and saves it.
                    applyAction(6);
                }
            } else {
                if (!IndexUtils.matches(5, i) && !IndexUtils.matches(6, i)) {
                    // Code 7 only unchecks the main switch. A code that matches none of these
                    // branches does nothing.
                    if (IndexUtils.matches(7, i)) {
                        this.mainSwitch.setChecked(false);
                        return;
                    }
                    return;
                }
                this.enabled = IndexUtils.matches(5, i);

                if (isLiveBroadcast()) {
                    getEffectState().isBitmapInput = this.enabled;
                }

                // Enabling unchecks the main switch. If the switch was checked, its listener then
                // calls applyAction with 4.
                if (this.enabled) {
                    this.mainSwitch.setChecked(false);
                }
                // The preference key is built from the kind name, so for BEAUTY the stored pair is
                // "FF_BEAUTYEFFECTS" with "true" or "false".
                PrefsHolder.getInstance().beautyParams.cache.store.saveString("FF_" + this.type.name() + "EFFECTS", String.valueOf(this.enabled));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * True only for a LiveVideoBroadcastActivity whose session is active. Every other activity
     * gives false.
     */
    public final boolean isLiveBroadcast() {
        if (this.activity instanceof LiveVideoBroadcastActivity) {
            return ((LiveVideoBroadcastActivity) this.activity).isSessionActive();
        }
        return false;
    }

    /**
     * Returns the processor that holds effect state. In WebRTC mode that is the registry's current
     * session. Otherwise it is the controller's texture interceptor target. For any other activity
     * it returns null, so callers check isLiveBroadcast first.
     */
    public final EncodingVideoProcessor getEffectState() {
        if (this.activity instanceof LiveVideoBroadcastActivity) {
            LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) this.activity;
            if (activity.webRtcMode) {
                return VideoRendererRegistry.getInstance().getCurrentSession();
            }
            return (EncodingVideoProcessor) activity.getController().textureInterceptor.target;
        }
        return null;
    }

    /**
     * Adds the kind once and runs the code-1 path. Calling it again while the kind is active does
     * nothing.
     */
    public final void addToActive() {
        if (!activeTypes.contains(this.type)) {
            activeTypes.add(this.type);
            applyAction(1);
        }
    }

    /**
     * Removes the kind and runs the code-2 path only when the kind was active.
     */
    public final void removeFromActive() {
        if (activeTypes.contains(this.type)) {
            activeTypes.remove(this.type);
            applyAction(2);
        }
    }

    /**
     * Rebuilds the list of active kind names and passes it to the renderer. It then turns the
     * face-filter stage on when any kind is active and off when none is.
     */
    public final void refreshFilters() throws InterruptedException {
        Handler handler;
        // Names are collected in EffectKind declaration order, not in activation order. The array
        // is sized to activeTypes, which holds each kind once, so idx never goes past its end.
        // Example: active kinds [VNN_COMIC, BEAUTY] give ["BEAUTY", "VNN_COMIC"].
        String[] active = new String[activeTypes.size()];
        int idx = 0;
        EffectKind[] types = EffectKind.values();
        int len = types.length;
        for (int i2 = 0; i2 < len; i2++) {
            EffectKind type = types[i2];
            if (activeTypes.contains(type)) {
                active[idx++] = type.name();
            }
        }
        synchronized (this.lock) {
            // Only WebRTC mode on a broadcast activity supplies a render handler. Every other case
            // queues the task instead.
            if (this.activity instanceof LiveVideoBroadcastActivity && ((LiveVideoBroadcastActivity) this.activity).webRtcMode) {
                handler = VideoRendererRegistry.getInstance().getCurrentSession().encoderConfig.renderer.getHandler();
            } else {
                handler = null;
            }
            UiTaskRunnable uiTaskRunnable = new UiTaskRunnable(this, active, 12);
            if (handler == null) {
                // No render thread yet: run later from runPendingTasks()
                pendingTasks.add(uiTaskRunnable);
            } else {
                handler.post(uiTaskRunnable);
                // Waits on lock for at most about 500 ms. wait releases the monitor meanwhile, so
                // other threads can enter it. The method carries on after the timeout whether or
                // not it was notified.
                this.lock.wait(500L);
            }
        }
        if (activeTypes.size() > 0) {
            // In a live session the face-filter stage is added to the current session.
            // isLiveBroadcast is true only for LiveVideoBroadcastActivity, so the null arm of the
            // ternary is not taken here.
            if (isLiveBroadcast()) {
                BaseActivity baseActivity = this.activity;
                (baseActivity instanceof LiveVideoBroadcastActivity ? ((LiveVideoBroadcastActivity) baseActivity).getCurrentSession() : null).addFilter(EffectType.FACE_FILTER);
                return;
            }
            FaceFilterController faceFilterController = null;
            BaseActivity baseActivity2 = this.activity;
            if (baseActivity2 instanceof LiveVideoBroadcastActivity) {
                LiveVideoBroadcastActivity aActivity = (LiveVideoBroadcastActivity) baseActivity2;
                // Outside a live session, the screen's face-effect controller is created on first
                // use and then enabled.
                if (aActivity.screen.faceEffectController == null) {
                    aActivity.screen.initFaceEffect();
                }
                faceFilterController = aActivity.screen.faceEffectController;
            }
            if (faceFilterController != null) {
                faceFilterController.setEnabled(true);
            }
            return;
        }
        // No kinds remain, so the stage is removed from the live session, or the local controller
        // is disabled.
        if (isLiveBroadcast()) {
            BaseActivity baseActivity3 = this.activity;
            (baseActivity3 instanceof LiveVideoBroadcastActivity ? ((LiveVideoBroadcastActivity) baseActivity3).getCurrentSession() : null).removeFilters(EffectType.FACE_FILTER);
            return;
        }
        FaceFilterController faceFilterController2 = null;
        if (this.activity instanceof LiveVideoBroadcastActivity) {
            LiveVideoBroadcastActivity aActivity2 = (LiveVideoBroadcastActivity) this.activity;
            if (aActivity2.screen.faceEffectController == null) {
                aActivity2.screen.initFaceEffect();
            }
            faceFilterController2 = aActivity2.screen.faceEffectController;
        }
        if (faceFilterController2 != null) {
            faceFilterController2.setEnabled(false);
        }
    }

    /**
     * Inflates the tile for this kind, sets its title, icon and tap handler, and shows it as
     * selected when the kind is already in appliedTypes.
     */
    public final View createItemView() {
        FilterManager instance;
        // The static lists outlive activities. A new activity hash starts them empty, so
        // selections from a previous screen do not carry over.
        if (activityHash != this.activity.hashCode()) {
            activeTypes.clear();
            appliedTypes.clear();
        }
        activityHash = this.activity.hashCode();
        this.itemView = this.activity.getViewFromLayout(Integer.valueOf(R.layout.filter_base), null);
        ((TextView) this.itemView.findViewById(R.id.filter_title)).setText(AppUtils.getString(this.titleRes));
        ((ImageView) this.itemView.findViewById(R.id.item_icon)).setImageDrawable(this.activity.getDrawable(this.iconRes));
        this.itemView.setOnClickListener(new ClickHandler(this, 0));
        instance = FilterManager.getInstance();
        instance.updateSelection(this.activity, this.itemView, this.type, appliedTypes.contains(this.type));
        // Tags the tile with this panel under the R.layout.filter_base key.
        this.itemView.setTag(R.layout.filter_base, this);
        return this.itemView;
    }

    /**
     * Runs the queued tasks on the calling thread in insertion order, then empties the queue. A
     * task that throws stops the loop, and the queue is then left uncleared.
     */
    public static void runPendingTasks() {
        if (!pendingTasks.isEmpty()) {
            final Iterator iter = pendingTasks.iterator();
            while (iter.hasNext()) {
                final Runnable task = (Runnable) iter.next();
                task.run();
            }
            pendingTasks.clear();
        }
    }
}
