/*
 * Handles the two actions offered for the member shown in a broadcast popup: kind 0 builds an
 * order model for that member and shows the screen's filter picker with both, and any other kind
 * opens the member's profile with its join time. The member is read from the popup at click time,
 * so it reflects whatever item the popup holds then. Exceptions are logged, not thrown.
 */
package app.ui;

import R.LiveBroadcastScreen;

import android.view.View;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;

import app.deviceinfo.CrashReporter;

public final class StreamActionClickListener implements View.OnClickListener {
   public final int kind;
   public final StickerPickerPopup stream;
   public final LiveVideoBroadcastActivity activity;

   public StreamActionClickListener(StickerPickerPopup stream, LiveVideoBroadcastActivity activity, int kind) {
      this.kind = kind;
      this.stream = stream;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      Exception e;
      switch (this.kind) {
         case 0:
            StickerPickerPopup popup = this.stream;
            try {
            	// If building the model throws, the picker is not shown.
            	Order profile = LiveBroadcastScreen.toProfileModel(popup.item);
            	 this.activity.screen.getFilterPicker().show(popup.item, profile);
               
            } catch (Exception ex) {
               e = ex;
               CrashReporter.instance.logError(e, true);
            }
            
            break;
         default:
            try {
            	 LiveBroadcastScreen screen = this.activity.screen;
                 Member member = this.stream.item;
                 screen.openProfile(member, member.getJoinedAt());
            } catch (Exception ex) {
               e = ex;
               CrashReporter.instance.logError(e, true);
            }
      }
   }
}
