/*
 * Dialog button handler with two paths, both going through the AppDialogs singleton. The default
 * kind starts the in-app review request, while kind 0 closes the alert and runs the update check.
 */
package app.dialogs;

import app.deviceinfo.CrashReporter;

import android.content.DialogInterface;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.mobile.eris.activity.MainActivity;

public final class ReviewClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public ReviewClickListener(MainActivity activity, int importance) {
        kind = importance;
        // Both branches do the same thing, so the activity is stored whatever the kind.
        switch (importance) {
            default:
                AppDialogs dialog = AppDialogs.getInstance();
                this.activity = activity;
                break;
            case 1:
                AppDialogs dialog1 = AppDialogs.getInstance();
                this.activity = activity;
                break;
        }
    }



    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            default:
                AppDialogs dialog4 = AppDialogs.getInstance();
                try {
                    MainActivity activity = this.activity;
                    try {
                        // The request is asynchronous, and ReviewCallback kind 0 receives the
                        // outcome. A failure to start it is logged, and primaryDialog is still
                        // dismissed below.
                        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
                        Task requestReviewFlow = reviewManager.requestReviewFlow();

                        ReviewCallback reviewCallback = new ReviewCallback(reviewManager, activity);
                        requestReviewFlow.addOnCompleteListener(reviewCallback);
                    } catch (Exception e) {
                        CrashReporter adapter = CrashReporter.getInstance();
                        adapter.logError(e, true);
                    }
                    dialog4.primaryDialog.dismiss();
                } catch (Exception e4) {
                    CrashReporter adapter1 = CrashReporter.getInstance();
                    adapter1.logError(e4, true);
                }
                break;
            case 0:
                try {
                    AppDialogs dialog3 = AppDialogs.getInstance();
                    // If dismissing throws, the update check is skipped and the error is logged.
                    dialog3.alertDialog.dismiss();
                    dialog3.checkAppUpdate(activity);
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
        }
    }
}
