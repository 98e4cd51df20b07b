/*
 * Applies one of three quality presets to the dialog's shared static qualityConfig when the radio
 * selection changes, then refreshes the dialog. The checked button id picks the preset; each
 * preset sets the audio encoder label, bitrate cap, video height and preview size. Afterwards the
 * hint view and the resolution list are rebuilt from the updated config.
 */
package R;

import android.view.View;
import android.widget.RadioGroup;

public final class QualityRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final ResolutionPickerDialog owner;
    public final View view;
    public QualityRadioListener(ResolutionPickerDialog owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getCheckedRadioButtonId() == 2131364461) {
            ResolutionPickerDialog.qualityConfig.setAudioEncoder("low");
            // 614 * 1024 = 628,736. The other presets give 1,048,576 and 1,638,400.
            ResolutionPickerDialog.qualityConfig.setMaxBitrate(614 * 1024);
            ResolutionPickerDialog.qualityConfig.setVideoHeight(320);
            ResolutionPickerDialog.qualityConfig.setPreviewWidth(320);
            ResolutionPickerDialog.qualityConfig.setPreviewHeight(480);
        } else if (group.getCheckedRadioButtonId() == 2131364462) {
            ResolutionPickerDialog.qualityConfig.setAudioEncoder("normal");
            ResolutionPickerDialog.qualityConfig.setMaxBitrate(1024 * 1024);
            ResolutionPickerDialog.qualityConfig.setVideoHeight(480);
            ResolutionPickerDialog.qualityConfig.setPreviewWidth(480);
            ResolutionPickerDialog.qualityConfig.setPreviewHeight(720);
        } else if (group.getCheckedRadioButtonId() == 2131364460) {
            ResolutionPickerDialog.qualityConfig.setAudioEncoder("high");
            ResolutionPickerDialog.qualityConfig.setMaxBitrate(1600 * 1024);
            ResolutionPickerDialog.qualityConfig.setVideoHeight(720);
            ResolutionPickerDialog.qualityConfig.setPreviewWidth(720);
            ResolutionPickerDialog.qualityConfig.setPreviewHeight(1080);
        }
        // Runs even when no id matches, so the hint and list are redrawn from the unchanged
        // config.
        ResolutionPickerDialog.updateQualityHint(this.view, ResolutionPickerDialog.qualityConfig);
        ResolutionPickerDialog dialog = this.owner;
        dialog.populateResolutions(ResolutionPickerDialog.qualityConfig);
        // Cleared after repopulating, so the flag is false once this handler returns.
        dialog.changed = false;
    }
}
