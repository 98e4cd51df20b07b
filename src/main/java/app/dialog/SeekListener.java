/*
 * One SeekBar listener type serves five controls, with kind deciding how target is cast and what a
 * drag does: kinds 0 and 3 set a brush size and size a square preview, 1 restarts an AudioPlayer,
 * 2 sets chat density levels on a LiveBroadcastScreen, and any other kind seeks a
 * PlayerController. Start and stop of tracking show and hide previews or stamp timing state for
 * the same targets. The target must be the class its kind expects; several casts sit outside any
 * try, so a mismatch throws ClassCastException.
 */
package app.dialog;

import app.audiomix.PlayerController;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.draw.toolbar.EditToolbar;
import R.LiveBroadcastScreen;
import app.media2.AudioPlayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Fixed per instance; decides the cast of target in all three callbacks.
     */
    public final int kind;
    /**
     * Untyped; cast on each use according to kind.
     */
    public final Object target;

    public SeekListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void ignoreProgress(SeekBar seekBar) {
    }

    private final void ignoreTracking(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (kind) {
            case 0:
                // Kind 0 makes the preview side progress plus 5 px, so progress 20 yields a 25 by
                // 25 square and even 0 keeps a 5 px square. The layout params are edited in place,
                // which is why requestLayout is called for the change to take effect.
                try {
                    ((BuyCoinsScreen) target).canvas.setBrushSize(progress);
                    View view = ((BuyCoinsScreen) target).strokePreview;
                    int widthSpec = progress + 5;
                    view.getLayoutParams().width = widthSpec;
                    view.getLayoutParams().height = widthSpec;
                    ((BuyCoinsScreen) target).strokePreview.requestLayout();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1:
                // Kind 1 reacts only to user drags and ignores the progress value: it stops the
                // player, pauses the callback's thread for 100 ms, then restarts playback through
                // the static startPlayback.
                if (fromUser) {
                    try {
                        ((AudioPlayer) target).stopPlayback(false);
                        Thread.sleep(100L);
                        AudioPlayer.startPlayback((AudioPlayer) target);
                    } catch (Throwable th) {
                        CrashReporter.instance.logError(th, true);
                    }
                }
                return;
            case 2:
                // Kind 2 also runs for programmatic changes. Levels 0 to 5 map to adapter limits
                // 13, 15, 17, 20, 24 and 30; chat background and visibility are off at 0 and 1 and
                // on from 2. Any other value changes nothing but is still stored in seekLevel.
                if (progress == 0) {
                    ((LiveBroadcastScreen) target).setAdapterLimits(13);
                    ((LiveBroadcastScreen) target).setChatBackground(false);
                    ((LiveBroadcastScreen) target).setChatVisibility(false);
                } else if (progress == 1) {
                    ((LiveBroadcastScreen) target).setAdapterLimits(15);
                    ((LiveBroadcastScreen) target).setChatBackground(false);
                    ((LiveBroadcastScreen) target).setChatVisibility(false);
                } else if (progress == 2) {
                    ((LiveBroadcastScreen) target).setAdapterLimits(17);
                    ((LiveBroadcastScreen) target).setChatBackground(true);
                    ((LiveBroadcastScreen) target).setChatVisibility(true);
                } else if (progress == 3) {
                    ((LiveBroadcastScreen) target).setAdapterLimits(20);
                    ((LiveBroadcastScreen) target).setChatBackground(true);
                    ((LiveBroadcastScreen) target).setChatVisibility(true);
                } else if (progress == 4) {
                    ((LiveBroadcastScreen) target).setAdapterLimits(24);
                    ((LiveBroadcastScreen) target).setChatBackground(true);
                    ((LiveBroadcastScreen) target).setChatVisibility(true);
                } else if (progress == 5) {
                    ((LiveBroadcastScreen) target).setAdapterLimits(30);
                    ((LiveBroadcastScreen) target).setChatBackground(true);
                    ((LiveBroadcastScreen) target).setChatVisibility(true);
                }
                ((LiveBroadcastScreen) target).seekLevel = progress;
                return;
            case 3:
                // Kind 3 mirrors kind 0 for EditToolbar but skips a null preview; passing the same
                // params back through setLayoutParams triggers the relayout.
                try {
                    ((EditToolbar) target).canvas.setBrushSize(progress);
                    if (((EditToolbar) target).previewView != null) {
                        int newWidthVal = progress + 5;
                        ((EditToolbar) target).previewView.getLayoutParams().width = newWidthVal;
                        ((EditToolbar) target).previewView.getLayoutParams().height = newWidthVal;
                        ImageView imageView = ((EditToolbar) target).previewView;
                        imageView.setLayoutParams(imageView.getLayoutParams());
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                return;
            default:
                // Any other kind seeks to startOffset plus progress, for user drags only;
                // startOffset 5000 and progress 1200 seek to 6200.
                if (fromUser) {
                    try {
                        ((PlayerController) target).seekTo(((PlayerController) target).startOffset + progress);
                    } catch (Exception e3) {
                        CrashReporter.instance.logError(e3, true);
                    }
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Each change made here is reversed in onStopTrackingTouch for the same kind.
        switch (kind) {
            case 0:
                ((BuyCoinsScreen) target).strokePreview.setVisibility(View.VISIBLE);
                return;
            case 1:
                return;
            case 2:
                ((LiveBroadcastScreen) target).lastAdjustTime = null;
                return;
            case 3:
                // updateColorPreview runs on the preview before it becomes visible; a null preview
                // is left alone.
                if (((EditToolbar) target).previewView != null) {
                    ((EditToolbar) target).updateColorPreview(((EditToolbar) target).previewView);
                    ((EditToolbar) target).previewView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                ((PlayerController) target).thumbnailsShown = true;
                ((PlayerController) target).progressView.setTag("hide");
                ((PlayerController) target).playPauseButton.setVisibility(View.GONE);
                return;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0:
                ((BuyCoinsScreen) target).strokePreview.setVisibility(View.GONE);
                // Kind 0 leaves the bar INVISIBLE, keeping its space in the layout, whereas kind 3
                // uses GONE and releases that space.
                seekBar.setVisibility(View.INVISIBLE);
                return;
            case 1:
                return;
            case 2:
                // Paired with the clear on touch start: during a drag lastAdjustTime is null, and
                // after release it holds the release time.
                Long currentTimeMillis = DateUtils.currentTimeMillis();
                ((LiveBroadcastScreen) target).lastAdjustTime = currentTimeMillis;
                return;
            case 3:
                if (((EditToolbar) target).previewView != null) {
                    ((EditToolbar) target).previewView.setVisibility(View.GONE);
                }
                seekBar.setVisibility(View.GONE);
                return;
            default:
                ((PlayerController) target).thumbnailsShown = false;
                ((PlayerController) target).progressView.setTag(null);
                ((PlayerController) target).playPauseButton.setVisibility(View.VISIBLE);
                return;
        }
    }
}
