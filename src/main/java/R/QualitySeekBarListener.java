/*
 * Turns a seek bar drag into a quality choice for the broadcaster. While the bar moves, a level
 * label is picked by checking progress against four thresholds and is placed beside the thumb, and
 * the hint text is hidden. On release, the progress plus an offset goes to the publisher's
 * handleBitrateChanged, and the hint comes back in place of the label. The seek bar's tag carries
 * the previous progress between calls so the label can tell which way the thumb is moving. Any
 * exception is logged to CrashReporter and not rethrown.
 */
package R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.broadcast.BroadcasterService;

public final class QualitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Added to the raw progress before it is sent, so progress 40 with offset 100 is sent as 140.
     */
    public final int bitrateOffset;
    public final BroadcasterService broadcasterService;
    public final int highThreshold;
    public final TextView hintView;
    public final TextView levelLabel;
    public final int lowThreshold;
    public final int mediumThreshold;
    public final int poorThreshold;
    public final LinearLayout trackContainer;
    public final int vqmProgress;
    public final int thumbMargin;

    public QualitySeekBarListener(int highThreshold, TextView levelLabel, int mediumThreshold, int lowThreshold, int poorThreshold, int thumbMargin, LinearLayout trackContainer, TextView hintView, int bitrateOffset, BroadcasterService broadcasterService, int vqmProgress) {
        this.highThreshold = highThreshold;
        this.levelLabel = levelLabel;
        this.mediumThreshold = mediumThreshold;
        this.lowThreshold = lowThreshold;
        this.poorThreshold = poorThreshold;
        this.thumbMargin = thumbMargin;
        this.trackContainer = trackContainer;
        this.hintView = hintView;
        this.bitrateOffset = bitrateOffset;
        this.broadcasterService = broadcasterService;
        this.vqmProgress = vqmProgress;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LinearLayout linearLayout = this.trackContainer;
        try {
            // The tag holds the progress stored at the end of the previous call, or 0 before any
            // call has stored it; the cast assumes nothing else writes a non-Integer tag.
            int lastProgress = seekBar.getTag() != null ? ((Integer) seekBar.getTag()).intValue() : 0;
            // Thresholds are tested from high to poor and the first match wins, so they must
            // descend; progress below poorThreshold leaves the label's previous text unchanged.
            if (seekBar.getProgress() >= this.highThreshold) {
                this.levelLabel.setText(AppUtils.getString(2131952191));
            } else if (seekBar.getProgress() >= this.mediumThreshold) {
                this.levelLabel.setText(AppUtils.getString(2131952188));
            } else if (seekBar.getProgress() >= this.lowThreshold) {
                this.levelLabel.setText(AppUtils.getString(2131952190));
            } else if (seekBar.getProgress() >= this.poorThreshold) {
                this.levelLabel.setText(AppUtils.getString(2131952189));
            }
            int margin = this.thumbMargin;
            // place the label beside the thumb, keeping it inside the track
            int labelX;
            // Moving forward puts the label left of the thumb, otherwise to its right; with thumb
            // bounds 200..240 and margin 10 that gives 190 forward or 250 backward or unchanged.
            if (seekBar.getProgress() > lastProgress) {
                labelX = seekBar.getThumb().getBounds().left - margin;
            } else {
                labelX = seekBar.getThumb().getBounds().right + margin;
            }
            // Near the container's left edge the label flips to the thumb's right side.
            if (labelX <= linearLayout.getLeft() + margin) {
                labelX = seekBar.getThumb().getBounds().right + margin;
            }
            // This check runs last, so when both edge tests hit, the left-of-thumb position wins.
            if (labelX >= linearLayout.getRight() - margin) {
                labelX = seekBar.getThumb().getBounds().left - margin;
            }
            this.levelLabel.setX(labelX);
            this.levelLabel.setVisibility(View.VISIBLE);
            this.hintView.setVisibility(View.GONE);
            // Saving the progress here is what lets the next call compare against it for
            // direction.
            seekBar.setTag(Integer.valueOf(seekBar.getProgress()));
            return;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // The mode string below compares the raw progress with vqmProgress, not this offset
            // value.
            int progress = seekBar.getProgress() + this.bitrateOffset;
            this.broadcasterService.serviceHelper.publisher.handleBitrateChanged(progress, this.vqmProgress == seekBar.getProgress() ? "VQM" : "VQC");
            // Restores the resting state that the drag hid, hint visible and label gone.
            this.hintView.setVisibility(View.VISIBLE);
            this.levelLabel.setVisibility(View.GONE);
            return;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
    }
}
