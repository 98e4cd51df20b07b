/*
 * Click listener for one gender radio button that forwards the dialog and that button to
 * SocialNetwork.onGenderSelected. Mode 0 passes true and any other mode passes false, which picks
 * which of two messages is shown.
 */
package com.mobile.eris.social;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

public final class GenderClickListener implements View.OnClickListener {
   public final int mode;
   public final SocialNetwork network;
   public final Dialog dialog;
   public final RadioButton button;

   public GenderClickListener(SocialNetwork socialNetwork, Dialog dialog, RadioButton radioButton, int mode) {
        this.mode = mode;
      this.network = socialNetwork;
      this.dialog = dialog;
      this.button = radioButton;
   }
   @Override
   public final void onClick(View view) {
      // SocialNetwork gives the male button mode 0 and the female button mode 1.
      switch (mode) {
         case 0: {
            RadioButton clickedButton = this.button;
            this.network.onGenderSelected(this.dialog, clickedButton, true);
            break;
         }
         default: {
            RadioButton clickedButton = this.button;
            this.network.onGenderSelected(this.dialog, clickedButton, false);
            break;
         }
      }
   }

}
