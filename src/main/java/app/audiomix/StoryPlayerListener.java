/*
 * Callbacks for AudioMixEditor. updateProgress moves the edit button along its parent's width in
 * step with playback, re-applies volume when the playhead crosses the selection bounds, and at the
 * end or while buffering hides the button and finishes the ProgressBarTimer. onAction opens a file
 * picker with request code 27, and onValueChanged stores the mix toggle in mixEnabled.
 */
package app.audiomix;

import app.deviceinfo.CrashReporter;

import android.view.View;
import android.view.ViewGroup;

import app.callback.FileChooser;
import app.media2.ProgressBarTimer;
import app.tiles.ProgressListener;

import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.custom.CheckValidator;

public final class StoryPlayerListener implements ActivityCallbacks, ProgressListener,
        CheckValidator {

    public final AudioMixEditor owner;

    public StoryPlayerListener(AudioMixEditor owner) {
        this.owner = owner;
    }

    public void updateProgress(long progressMs, int durationMs, boolean buffering) {
        AudioMixEditor o = owner;

        try {
            if (o.editButton.getVisibility() == View.GONE && progressMs > 0) {
                o.editButton.setVisibility(View.VISIBLE);
            }

            int trackW = ((ViewGroup) o.editButton.getParent()).getWidth();
            long knobX = 0;
            if (progressMs != 0 && durationMs != 0) {
                // Example: a 600-pixel track at 5000 of 20000 ms gives knobX 150, and the button
                // is placed paddingPx to the left of that point.
                knobX = (trackW * progressMs) / durationMs;
            }

            o.editButton.setX((knobX - o.paddingPx));
            // The cast applies before the division, so the playhead is in whole seconds; 5999 ms
            // gives 5.
            o.playheadPos = (int) progressMs / 1000;

            int ss = o.playheadPos;
            float pending = o.pendingSeek;
            // pendingSeek holds the previous playhead, so applyVolume runs only on the update
            // where the playhead enters or leaves selectionStart to selectionEnd.
            boolean wasInside = pending >= o.selectionStart && pending <= o.selectionEnd;
            boolean nowInside = ss >= o.selectionStart && ss <= o.selectionEnd;
            if (wasInside != nowInside) {
                o.applyVolume();
            }
            o.pendingSeek = o.playheadPos;

            if (progressMs < durationMs && !buffering) {
                return;
            }

            o.editButton.setVisibility(View.GONE);

            ProgressBarTimer pt = o.player;
            if (pt != null && !pt.cancelled && !pt.finished) {
                pt.finish();
            }
            // Reset to -1 once playback has finished or is buffering.
            o.pendingSeek = -1;
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onAction() {
        try {
            owner.activity.startActivityForResult(
                    FileChooser.createPickerIntent(9, true), 27);
        } catch (Throwable ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    @Override
    public boolean onValueChanged(String name, boolean checked) {
        owner.mixEnabled = checked;
        return false;
    }
}
