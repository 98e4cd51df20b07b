/*
 * Seek bar listener that moves the divider of an ImageCompareLayout while the user drags. Each
 * user change stores the progress as halfWidth, asks the layout to update the divider for the
 * container and anchor view, then writes halfWidth back to the bar. Mode 0 catches and logs
 * exceptions; every other mode lets them propagate. Touch start and stop do nothing.
 */
package app.callback;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.deviceinfo.CrashReporter;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

  public final int mode;
 public final ViewGroup container;
 public final View anchorView;
  public final ImageCompareLayout owner;
  public final AppCompatSeekBar seekBar;

  public SeekBarListener(ImageCompareLayout imagecomparelayout, ViewGroup viewgroup, View view,
      AppCompatSeekBar appcompatseekbar, int mode) {
          this.mode = mode;
          owner = imagecomparelayout;
          container = viewgroup;
          anchorView = view;
          seekBar = appcompatseekbar;
      }

  private final void onSeekA(SeekBar seekbar) {}
  private final void onSeekB(SeekBar seekbar) {}
  private final void onSeekC(SeekBar seekbar) {}
  private final void onSeekD(SeekBar seekbar) {}

  @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
     switch (mode) {
      case 0:
        ImageCompareLayout imageComparelayout = owner;
        // Skipping non-user changes keeps the setProgress call below, which reports fromUser as
        // false, from repeating this work.
        if (fromUser) {
         try {
                imageComparelayout.halfWidth = progress;
                imageComparelayout.updateDivider(this.container, this.anchorView);
                // Writes back halfWidth rather than progress, so if updateDivider adjusts it, the
                // bar follows the layout's value.
                this.seekBar.setProgress(imageComparelayout.halfWidth);
             }catch (Exception e) {
                 CrashReporter.instance.logError(e, true);
              }
         }
        break;
        default:
        if (fromUser) {
             ImageCompareLayout comparelayout = owner;
             comparelayout.halfWidth = progress;
             comparelayout.updateDivider(container, anchorView);
             this.seekBar.setProgress(comparelayout.halfWidth);
         }
        break;
       }
   }

   @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
       }

   @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
     }
 }
