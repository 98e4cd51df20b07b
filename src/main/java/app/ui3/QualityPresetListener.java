/*
 * Fills three text fields from a fixed preset whenever the radio group's selection changes, but
 * only while the dialog's maxPrice, maxViewers and minPrice are all zero. The checked button picks
 * a tier from 0 to 2, stored in the dialog's coinBalance, and each tier derives its three numbers
 * from one base value.
 */
package app.ui3;

import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;

import app.deviceinfo.CrashReporter;

/** Listens for radio group changes and fills in the preset values */
public final class QualityPresetListener implements RadioGroup.OnCheckedChangeListener {

    public final AppCompatEditText durationField;
    public final AppCompatEditText bitrateField;
    public final AppCompatEditText fpsField;
    public final RadioGroup radioGroup;
    public final BroadcastSettingsDialog dialog;

    public QualityPresetListener(BroadcastSettingsDialog dialog, RadioGroup radioGroup, AppCompatEditText durationField, AppCompatEditText bitrateField, AppCompatEditText fpsField) {
        this.dialog = dialog;
        this.radioGroup = radioGroup;
        this.durationField = durationField;
        this.bitrateField = bitrateField;
        this.fpsField = fpsField;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            // A group without a tag clears the three custom values, so the preset always applies;
            // with a tag, any non-zero custom value stops the fields from changing.
            if (radioGroup.getTag() == null) {
                dialog.maxPrice = 0;
                dialog.maxViewers = 0;
                dialog.minPrice = 0;
            }
            if (dialog.maxPrice == 0 && dialog.maxViewers == 0 && dialog.minPrice == 0) {
                // Map the checked radio button to a preset
                if (checkedId == 2131362570) {
                    dialog.coinBalance = 0;
                } else if (checkedId == 2131362571) {
                    dialog.coinBalance = 1;
                } else if (checkedId == 2131362572) {
                    dialog.coinBalance = 2;
                }

                // An unrecognised id keeps the previously stored tier, and a tier outside 0 to 2
                // writes zeros to all three fields.
                int tier = dialog.coinBalance;
                int duration = 0;
                int bitrate = 0;
                int fps = 0;

                if (tier == 0) {
                    duration = 30;
                    bitrate = Math.round(120);
                    fps = Math.round(15 * 2.0f);
                } else if (tier == 1) {
                    // Tier 1 gives 54, round(54 * 3.2) = round(172.8) = 173, and 108.
                    duration = Math.round(54.0f);
                    bitrate = Math.round(duration * 1.6f * 2.0f);
                    fps = Math.round(duration * 2.0f);
                } else if (tier == 2) {
                    // Tier 2 gives 72, round(72 * 2.4) = round(172.8) = 173, and round(72 * 3.0) =
                    // 216; tier 0 gives 30, 120 and 30.
                    duration = Math.round(72.0f);
                    bitrate = Math.round(duration * 1.2f * 2.0f);
                    fps = Math.round(duration * 1.5f * 2.0f);
                }

                durationField.setText(String.valueOf(duration));
                bitrateField.setText(String.valueOf(bitrate));
                fpsField.setText(String.valueOf(fps));
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }
}
