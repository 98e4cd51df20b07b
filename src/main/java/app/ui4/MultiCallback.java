/*
 * A LoadCallback whose behaviour is chosen by the kind passed to the constructor; target must be
 * of the type that kind expects. Kind 0 forwards progress to a ProgressDialogHelper with a maximum
 * of 200. Kind 1 writes the diamond amount and the coin amount into two TextViews. Kind 2 passes
 * the coin and diamond amounts to a PairListener and a ReactionOverlay. Any other kind deletes the
 * player cache and refreshes its size label. Failures are logged, and onFailed does nothing.
 */
package app.ui4;

import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.profile.UpdateUserFragment;

import app.audiomix.StoryPlayer;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.live.overlay.ReactionOverlay;
import app.media2.CameraRecorder;
import app.invite.ActionClickListener;

import java.io.File;

public final class MultiCallback implements LoadCallback {
  /**
   * Only these three kinds have their own branch; every other value, negative ones included, takes
   * the cache-clearing default.
   */
  final static int CT_CONN_PROG = 0;
  final static int CT_BALANCE_UPDATED = 1;
  final static int CT_MAIN_BALANCE_UPDATED = 2;
  public final int kind;
  public final Object target;

  public MultiCallback(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override public void onSuccesfull(Object... args) {
    switch (kind) {
      case CT_CONN_PROG:
        try {
          // args[0] must be a boxed Integer; empty args or a different type throws, and the error
          // is logged.
          final int progress = (int) args[0];
          ((ProgressDialogHelper) target).setProgress(progress, 200);
        } catch (Exception e) {
          CrashReporter.instance.logError(e, false);
        }
        break;
      case CT_BALANCE_UPDATED:
        try {
          // The listener's payload receives the formatted diamond amount and its holder receives
          // the coin message, so both must be TextViews.
          ActionClickListener bdi = (ActionClickListener) target;
          ((TextView) bdi.payload).setText(UpdateUserFragment.getInstance().getFormattedDiamondAmount());
          ((TextView) bdi.holder).setText(AppUtils.getString(R.string.str_n_coins_available, UpdateUserFragment.getInstance().getFormattedCoinAmount()));
        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      case CT_MAIN_BALANCE_UPDATED:
        try {
          int balance = UpdateUserFragment.getInstance().getCoinAmount();
          int diamond = UpdateUserFragment.getInstance().getDiamondAmountInt();

          // target must be an app.bubble.ActionClickListener. Its target and context both receive the same coin and
          // diamond values, read once above.
          app.bubble.ActionClickListener bdi = (app.bubble.ActionClickListener) target;

          ((PairListener) bdi.target).onRangeChanged(balance, diamond);
          ((ReactionOverlay) bdi.context).updateCounters(balance, diamond);

        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
      default:
        // Here target's target must be a MainActivity and its context a TextView.
        try {
          app.bubble.ActionClickListener bdi = (app.bubble.ActionClickListener) target;
          //a. delete cache directory
          File p = new File(CameraRecorder.getMediaRoot(), "/playercache/");
          if (p.exists()) AppUtils.deleteDirectory(p);
          ((MainActivity) bdi.target).showToast(AppUtils.getString(R.string.str_cache_deleted));
          //b. refresh the cache size label
          ((TextView) bdi.context).setText(AppUtils.getString(R.string.str_delete_cache) + " (" + StoryPlayer.cacheSizeText() + ")");
        } catch (Exception e) {
          CrashReporter.instance.logError(e, true);
        }
        break;
    }
  }

  /**
   * Every kind ignores failure; the single case and the absent default both do nothing.
   */
  @Override public void onFailed(Object... msg) {
    switch (kind) {
      case CT_CONN_PROG:
        break;
    }

  }

}
