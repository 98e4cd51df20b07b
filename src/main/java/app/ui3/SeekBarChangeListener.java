/*
 * A seek bar listener whose mode chooses both the handler and what owner and target are cast to.
 * Modes 0 and 1 write bonus or weight into BroadcastSettingsDialog.sharedSettings, update a label,
 * and mirror the value into the live state's minScore or maxScore. Any other mode updates a filter
 * slider: it sends the scaled value either to the renderer's handler or to
 * FilterPanel.pendingTasks, and saves the raw progress. Only progress changes are handled; the
 * tracking callbacks do nothing.
 */
package app.ui3;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import app.broadcast.VideoRendererRegistry;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.filter.FilterPanel;
import app.filter.FilterPropertyUpdater;
import app.filter.SliderConfig;
import app.ui4.PrefsHolder;
import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final Object owner;
    public final Object target;
    public final int mode;

    public SeekBarChangeListener(Object t, Object t1, int mode) {
        this.mode = mode;
        this.owner = t;
        this.target = t1;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        switch (this.mode) {
            case 0:
                barHandlerA(seekBar);
                break;
            case 1:
                barHandlerB(seekBar);
                break;
            default:
                barHandlerC(progress,  seekBar,  fromUser);
        }
    }

    /**
     * In mode 0, owner must be a BroadcastSettingsDialog and target a TextView.
     */
    private void barHandlerA(final SeekBar seekBar) {
        try {
            // The label gets "%" plus the value, e.g. "%40". The live round state is updated only
            // when it exists.
            BroadcastSettingsDialog.sharedSettings.bonus = seekBar.getProgress();
            ((TextView) this.target).setText(AppUtils.getString(2131952533, "%" + BroadcastSettingsDialog.sharedSettings.bonus));
            if( ((BroadcastSettingsDialog)this.owner).broadcastState.state!=null) {
                ((BroadcastSettingsDialog)this.owner).broadcastState.state.minScore = BroadcastSettingsDialog.sharedSettings.bonus;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Mirrors barHandlerA for the weight. For example, progress 70 gives the label "%70" and, if a
     * live state exists, a maxScore of 70.
     */
    private void barHandlerB(final SeekBar seekBar) {
        try {
            BroadcastSettingsDialog.sharedSettings.weight = seekBar.getProgress();
            ((TextView) this.target).setText(AppUtils.getString(2131952538, "%" + BroadcastSettingsDialog.sharedSettings.weight));
            if( ((BroadcastSettingsDialog)this.owner).broadcastState.state!=null) {
                ((BroadcastSettingsDialog)this.owner).broadcastState.state.maxScore = BroadcastSettingsDialog.sharedSettings.weight;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * In this mode, target must be a SliderConfig and owner a FilterPanel.
     */
    private void barHandlerC(final int progress, final SeekBar seekBar, final boolean fromUser) {
        SliderConfig config = (SliderConfig) this.target;
        final FilterPanel filterPanel = (FilterPanel) this.owner;
        int value = progress;
        try {
            config.value = value;
            int index = config.sliderId;
            // For example, progress 40 with a scale of 100 gives 0.4.
            float finalValue = (float) value / config.scale;

            // While the broadcast renderer is running the update goes to its thread, otherwise it is queued
            Handler videoHandler = null;
            boolean rendererActive = false;
            BaseActivity currentActivity = filterPanel.activity;
            if (currentActivity instanceof LiveVideoBroadcastActivity) {
                rendererActive = ((LiveVideoBroadcastActivity) currentActivity).webRtcMode;
            }
            if (rendererActive) {
                // The current session's renderer context is cast to a Handler, so the update runs
                // on that handler's thread.
                videoHandler = (Handler) VideoRendererRegistry.getInstance().getCurrentSession().renderer.context;
            }
            FilterPropertyUpdater filterPropertyUpdater = new FilterPropertyUpdater(filterPanel, index, finalValue);
            if (videoHandler == null) {
                FilterPanel.pendingTasks.add(filterPropertyUpdater);
            } else {
                videoHandler.post(filterPropertyUpdater);
            }

            int sliderId = config.sliderId;
            // The key is "FF_" followed by the filter type name and the formatted slider index.
            // The stored value is the raw progress string, not the scaled value.
            String key = "FF_" + filterPanel.type.name() + StringFormatter.formatIndex(sliderId);
            String value1 = String.valueOf(progress);
            PrefsHolder.getInstance().beautyParams.cache.store.putString(key,value1);

            // Programmatic setProgress calls arrive with fromUser false, so they update and save
            // the value without triggering applyAction(7).
            if (fromUser) {
                filterPanel.applyAction(7);
            }
        } catch (Exception paramSeekBar) {
            CrashReporter.instance.logError(paramSeekBar, true);
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
