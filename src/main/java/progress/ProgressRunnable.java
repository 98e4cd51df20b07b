package progress;

import com.mobile.eris.activity.BaseActivity;

/**
 * Runs a progress step of a screen on its UI thread. Kind 6, the one BaseActivity posts, shows the
 * shared progress dialog over the activity, indeterminate or not.
 */
public final class ProgressRunnable implements Runnable {
    public final int kind;
    public final BaseActivity activity;
    public final boolean indeterminate;

    public ProgressRunnable(int kind, BaseActivity activity, boolean indeterminate) {
        this.kind = kind;
        this.activity = activity;
        this.indeterminate = indeterminate;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 6:
                BaseActivity.showProgressDialog(this.activity, this.indeterminate);
                break;
            default:
                break;
        }
    }
}
