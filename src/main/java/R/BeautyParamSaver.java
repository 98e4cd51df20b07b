/*
 * Resets a group of beauty sliders to their defaults when a switch is turned on. For each
 * SliderConfig in the list, it restores value from defaultValue, moves the seek bar whose tag
 * equals the config's text to that value, and saves the value under "BEAUTY_PARAM_" plus the tag.
 * Turning the switch off does nothing.
 */
package R;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui4.PrefsHolder;
import app.ui4.StorySettings;
import app.filter.SliderConfig;
import app.deviceinfo.CrashReporter;

public final class BeautyParamSaver implements CompoundButton.OnCheckedChangeListener {
    public final View container;
    public final ArrayList params;

    public BeautyParamSaver(ArrayList arrayList, View view) {
        this.params = arrayList;
        this.container = view;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            try {
                Iterator it = this.params.iterator();
                while (it.hasNext()) {
                    SliderConfig config = (SliderConfig) it.next();
                    config.value = config.defaultValue;
                    // If no view has this tag, findViewWithTag returns null. The resulting
                    // exception ends the loop through the outer catch, and configs already handled
                    // keep their reset.
                    AppCompatSeekBar appCompatSeekBar = (AppCompatSeekBar) this.container.findViewWithTag(config.text);
                    appCompatSeekBar.setProgress(config.value);
                    StorySettings beautyParams = PrefsHolder.getInstance().beautyParams;
                    String tag = (String) appCompatSeekBar.getTag();
                    beautyParams.cache.store.putString("BEAUTY_PARAM_" + tag, String.valueOf(config.value));
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
