/*
 * Lottie listener that writes a failure's message to the Android log, choosing the tag by source:
 * 0 gives the animate tag, any other value the preview tag.
 */
package app.ui4;

import android.util.Log;

import app.deviceinfo.CrashReporter;

import com.airbnb.lottie.LottieListener;

public final class LottieErrorLogger implements LottieListener {

    public final int source;

    public LottieErrorLogger(int source) {
        this.source = source;
    }

    private void logPreviewError(Throwable error) {
        try {
            // A null message still logs, as the text Memo:null.
            Log.e("LottieErrorPreview", "Memo:" + error.getMessage());
        } catch (Exception ex) {
            // A failure while logging is reported to CrashReporter with the flag false rather than
            // rethrown.
            CrashReporter.instance.logError(ex, false);
        }
    }

    private void logAnimateError(Throwable error) {
        try {
            Log.e("LottieErrorAnimate", "Memo:" + error.getMessage());
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
    }

    @Override
    public final void onResult(Object obj) {
        switch (this.source){
            case 0:
                logAnimateError((Throwable) obj);
                return;
            default:
                logPreviewError((Throwable) obj);
                return;
        }
    }
}
