/*
 * Forwards a click to the SocialNetwork singleton's gender selection for the stored radio button,
 * with a null first argument.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.RadioButton;

import com.mobile.eris.social.SocialNetwork;

public final class GenderClickListener implements View.OnClickListener {

    public final int mode;
    public final RadioButton button;

    public GenderClickListener(RadioButton button, int mode) {
        this.mode = mode;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // Mode 0 passes true as the last argument; every other mode, negatives included,
            // passes false.
            case 0 -> SocialNetwork.getInstance().onGenderSelected(null, button, true);
            default -> SocialNetwork.getInstance().onGenderSelected(null, button, false);
        }
    }
}
