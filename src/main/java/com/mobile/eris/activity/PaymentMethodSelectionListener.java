/*
 * Fills the payment form when a spinner item is picked. The position indexes the bundle's tags to
 * get an Option, whose code is matched against the names of the bundle's users to find stored
 * details. When none match, a new UserDetail carrying the activity's email is used. Either way,
 * PaymentMethodActivity.populateDetails receives the detail and the option.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import android.view.View;
import android.widget.AdapterView;

import com.mobile.eris.model.Option;
import com.mobile.eris.model.ProfileBundle;
import com.mobile.eris.model.UserDetail;

public final class PaymentMethodSelectionListener implements AdapterView.OnItemSelectedListener {
    public final PaymentMethodActivity activity;

    public final ProfileBundle model;

    public PaymentMethodSelectionListener(PaymentMethodActivity activity, ProfileBundle model) {
        super();
        this.activity = activity;
        this.model = model;
    }

    @Override
    public final void onItemSelected(
            final AdapterView<?> parent,
            final View view,
            final int position,
            final long id) {
        final ProfileBundle model = this.model;
        final PaymentMethodActivity activity = this.activity;

        try {
            // Expects the tag list in the same order as the spinner entries; a position out of
            // range throws and is logged, leaving the form unchanged.
            final Option option = (Option) model.getTags().get(position);
            final String code = option.getCode();

            UserDetail detail = null;

            int validValue = PaymentMethodActivity.DEFAULT_VALUE;

            if (model.getUsers() != null && model.getUsers().size() > 0) {

                for (final Object obj : model.getUsers()) {
                    final UserDetail user = (UserDetail) obj;

                    // The first user whose name equals the code wins and later duplicates are
                    // ignored; a null code throws here when users exist.
                    if (code.equals(user.getName())) {
                        detail = user;
                        break;
                    }
                }
            }

            // no stored entry for this option yet
            if (detail == null) {
                final UserDetail newUser = new UserDetail(0);

                // The activity's email is placed in the district field of the new entry.
                newUser.setDistrict(activity.email);

                detail = newUser;
            }

            PaymentMethodActivity.populateDetails(activity, detail, option);

        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Clearing the selection leaves the form as it was.
     */
    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {

    }
}
