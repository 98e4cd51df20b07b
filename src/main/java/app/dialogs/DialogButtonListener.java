/*
 * A single dialog button listener that serves two dialogs, chosen by the kind each constructor
 * sets. Kind 0 confirms the block request from AppDialogs.showPaymentConfirm, and kind 1 checks a
 * number typed into a TextView against a PeriodRecord's sort order. Fields are typed Object and
 * cast back in onClick according to kind, so each constructor's assignments decide what every
 * field holds.
 */
package app.dialogs;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;
import app.ui4.RectOp;

import R.AppCallbacks;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.PeriodRecord;
import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.profile.ProfileEditFragment;
import com.mobile.eris.profile.ProfileSaveCallback;

import android.content.DialogInterface;
import android.widget.TextView;

import java.io.Serializable;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object input;
    public final Object owner;
    public final Serializable target;
    public final Object callback;
    public final Object value;

    /**
     * In kind 0, owner is the AppDialogs whose paymentDialog the click dismisses, and target and
     * value hold the two ids for the block request.
     */
    public DialogButtonListener(AppDialogs owner, final app.net2.ProfileActions actions, Long startId, Long endId, AppCallbacks callback) {
        kind = 0;
        this.owner = owner;
        input = actions;
        target = startId;
        value = endId;
        this.callback = callback;
    }

    /**
     * In kind 1, input is the text field read on click, target is the record that gives the upper
     * bound, and owner is the activity used for the toast.
     */
    public DialogButtonListener(TextView input, PeriodRecord target,
                                ProfileEditFragment value, LoadCallback callback, BaseActivity owner) {
        kind = 1;
        this.input = input;
        this.target = target;
        this.value = value;
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                try {
                    // A null input is not told, but the block request is still sent.
                    if (input != null) {
                        ((app.net2.ProfileActions) input).onAction();
                    }
                    // The dialog is dismissed only after the request call returns; an exception
                    // from the request skips the dismiss and is logged.
                    ProfileActions.INSTANCE.requestBlockProfile((Long) target, (Long) value, true, (AppCallbacks) callback);
                    ((AppDialogs) owner).paymentDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
            break;
            // Any kind other than 0 takes this path.
            default: {
                CharSequence v;
                BaseActivity activity;
                try {
                    v = ((TextView) input).getText();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }

                activity = (BaseActivity) owner;

                try {
                    // The trimmed text must be numeric and lie between 1 and the record's sort
                    // order. With sort order 10, "  4 " sends request 4 tagged "su" and dismisses
                    // the dialog. Inputs such as "0", "11" or "abc", or a null sort order, fall
                    // through to the toast below.
                    if (v != null && ! AppUtils.isEmpty(v.toString().trim())
                            && AppUtils.isNumeric(v.toString().trim())) {
                        final int num = Integer.parseInt(v.toString().trim());
                        final PeriodRecord rec = (PeriodRecord) target;
                        if (num > 0 && rec != null && rec.getSortOrder() != null && num <= rec.getSortOrder().intValue()) {
                            RectOp.instance.sendRequest(num, new ProfileSaveCallback(this), "su");
                            dialog.dismiss();
                            return;
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }


                try {
                    activity.showToast(AppUtils.getString(2131951673));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
            break;
        }
    }
}
