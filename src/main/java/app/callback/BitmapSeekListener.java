/*
 * Re-renders the beauty-filtered preview as a slider moves, keeping the chosen level in the
 * dialog's mode and the rendered bitmap in its beautifiedBitmap. While the user drags, it renders
 * only after large jumps. On release it renders at the final position every time, so small last
 * moves are not lost.
 */
package app.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.deviceinfo.CrashReporter;

public final class BitmapSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final BeautyPhotoDialog dialog;
    public final Bitmap source;
    public final ImageView imageView;

    public BitmapSeekListener(BeautyPhotoDialog beautyPhotoDialog, Bitmap bitmap, ImageView imageView) {
        this.dialog = beautyPhotoDialog;
        this.source = bitmap;
        this.imageView = imageView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // only re-render once the slider moved by more than 20 steps
            if (Math.abs(seekBar.getProgress() - this.dialog.mode) > 20) {
                this.dialog.mode = seekBar.getProgress();
                this.dialog.beautifiedBitmap = BeautyPhotoDialog.applyBeauty(this.source, this.dialog.mode);
                this.imageView.setImageBitmap(this.dialog.beautifiedBitmap);
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // Renders without the threshold, so a final move of 20 steps or fewer still takes
            // effect.
            this.dialog.mode = seekBar.getProgress();
            this.dialog.beautifiedBitmap = BeautyPhotoDialog.applyBeauty(this.source, this.dialog.mode);
            this.imageView.setImageBitmap(this.dialog.beautifiedBitmap);
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }
}
