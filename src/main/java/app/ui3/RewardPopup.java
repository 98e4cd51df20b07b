/*
 * Holds the state of a reward board dialog and, while that dialog is open, shows a text message
 * centered on its anchor view. The message is drawn by the GameOverlayController reached through
 * the presenter's session panel.
 */
package app.ui3;

import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.speech.GameHost;

public final class RewardPopup 
{
   public BoardState settings;
   public View anchorView;
   public JBlockView controller;
   public LiveVideoBroadcastActivity activity;
   public GameHost presenter;
   public AlertDialog dialog;
   public Long lastShown;
   
   public boolean visible;
   // Read by AppTask 27: while the board is expanded, attaching it to the live screen's overlay
   // leaves its visibility as it is (nothing expands it at present).
   public boolean expanded;
   
   public final void showRewardDialog(int id)
   {
      var self = this;
      
      try
      {
         // Nothing is shown unless the dialog exists and is showing and an anchor view is set.
         if (!self.isDialogShowing() || self.anchorView == null)
            return;
         
         var loc = new Point();
         
         // The point is in the anchor's own coordinates; for example, a 400 by 300 anchor gives
         // (200, 150).
         loc.x = self.anchorView.getWidth() / 2;
         loc.y = self.anchorView.getHeight() / 2;
         
         ((GameOverlayController)((SessionController) self.presenter.session).panel.layoutHost.extra)
            .showMessage((RelativeLayout) self.anchorView, 
               AppUtils.getMessageText(id), 
                  loc, 1001);
      }
      catch (Exception ex)
      {
         CrashReporter.instance.logError(ex, true);
      }
   }
   
   public final boolean isDialogShowing()
   {
      Dialog dlg = dialog;
      
      return dlg != null && dlg.isShowing();
   }
}
