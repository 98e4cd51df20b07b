/*
 * Applies a beauty or crop slider's position to the camera filter and saves it. The seek bar's tag
 * selects the target, the saved preference keeps the raw progress, and any change then turns the
 * paired switch off.
 */
package R;

import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.ixnono.magicfilter.advanced.MagicBeautyFilter;

import app.ui4.PrefsHolder;
import app.ui4.StorySettings;
import app.gifts.GameHandler;
import app.deviceinfo.CrashReporter;

public final class BeautySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final GameHandler filterController;
    public final SwitchCompat toggle;

    public BeautySeekBarListener(GameHandler filterController, SwitchCompat toggle) {
        this.filterController = filterController;
        this.toggle = toggle;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // Filter levels are progress divided by 100, so progress 45 becomes 0.45; the value
            // saved below stays 45.
            float level = progress / 100.0f;
            if ("CROP_LEVEL".equals(seekBar.getTag())) {
                // Crop goes straight to the controller and skips applyBeautyFilter.
                this.filterController.setCropRatio2(level);
            } else {
                if ("TONE_LEVEL".equals(seekBar.getTag())) {
                    MagicBeautyFilter.defaultToneLevel = level;
                } else if ("BEAUTY_LEVEL".equals(seekBar.getTag())) {
                    MagicBeautyFilter.defaultBeautyLevel = level;
                } else if ("BRIGHTNESS_LEVEL".equals(seekBar.getTag())) {
                    MagicBeautyFilter.defaultBrightLevel = level;
                } else if ("STEP_OFFSET".equals(seekBar.getTag())) {
                    MagicBeautyFilter.defaultStepoffset = level;
                }
                // Runs for every tag other than CROP_LEVEL, including unknown tags that changed no
                // default, so the filter picks up the current static levels.
                this.filterController.applyBeautyFilter();
            }
            StorySettings beautyParams = PrefsHolder.getInstance().beautyParams;
            // A tag that is not a String throws here and is logged, and the switch stays as it
            // was.
            String tag = (String) seekBar.getTag();
            beautyParams.cache.store.putString("BEAUTY_PARAM_" + tag, String.valueOf(progress));
            // Any change unchecks the toggle, including programmatic ones, since the fromUser flag
            // is ignored.
            this.toggle.setChecked(false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
