/*
 * Load callback whose mode decides what target and owner are and what a result does. Mode 0
 * expects a DialogClickListener target wrapping a ReportProfileTask and a
 * LiveVideoBroadcastActivity owner: success shows the screenshot dialog for the bitmap, and
 * failure shows a toast. Mode 1 expects a ProfileEditFragment target and a View owner. Any other
 * mode expects a ProfilePhotosFragment target and an ImageView owner. Only mode 0 reacts to
 * failure.
 */
package com.mobile.eris.profile;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.DialogClickListener;

public final class ProfileCallback implements LoadCallback {
    public final int mode;
    public final Object target;
    public final KeyEvent.Callback owner;

    public ProfileCallback(Object target, KeyEvent.Callback owner, int i) {
        this.mode = i;
        this.target = target;
        this.owner = owner;
    }

    private final void ignoreResult(Object... objArr) {
    }

    private final void ignoreFailure(Object... objArr) {
    }

    @Override
    public final void onFailed(Object... objArr) {
        switch (this.mode) {
            case 0:
                try {
                    ((LiveVideoBroadcastActivity) this.owner).showToast("Screenshot failed");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onSuccesfull(Object... objArr) {
        switch (this.mode) {
            case 0:
                try {
                    Bitmap bitmap = (Bitmap) objArr[0];
                    // A null bitmap skips the dialog without any message.
                    if (bitmap != null) {
                        ReportProfileTask reportProfileTask = (ReportProfileTask) ((DialogClickListener) this.target).target;
                        ReportProfileTask.showScreenshotDialog(reportProfileTask, reportProfileTask, bitmap);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1: {
                Object[] qtyArgs = new Object[1];
                Object[] amountArgs = new Object[1];
                ProfileEditFragment fragment = (ProfileEditFragment) this.target;
                try {
                    // Both text views get the same resource formatted with the fragment's diamond
                    // amount: one is found under the owner view, the other under the fragment's
                    // root view.
                    TextView textView = (TextView) ((View) this.owner).findViewById(2131361881);
                    amountArgs[0] = fragment.getDiamondAmount();
                    textView.setText(AppUtils.getString(2131951650, amountArgs));
                    TextView textView2 = (TextView) fragment.rootView.findViewById(2131361878);
                    qtyArgs[0] = fragment.getDiamondAmount();
                    textView2.setText(AppUtils.getString(2131951650, qtyArgs));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default:
                try {
                    // The cast works only when the caller passed a String[] as the varargs array;
                    // otherwise the ClassCastException is logged and no dialog opens.
                    String[] strArr = (String[]) objArr;
                    ProfilePhotosFragment.showPhotosDialog((ProfilePhotosFragment) this.target, (ImageView) this.owner, strArr);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
        }
    }
}
