/*
 * When Lottie reports a composition loaded, asks the owning LottieLoader for a bitmap under key
 * and hands a non-null result to the callback's success method.
 */
package app.ui4;

import android.graphics.Bitmap;

import app.deviceinfo.CrashReporter;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.mobile.eris.activity.BaseActivity;

public final class CompositionBitmapListener implements LottieOnCompositionLoadedListener {

    public final LoadCallback callback;
    public final BaseActivity activity;
    public final String key;
    public final LottieLoader owner;

    public CompositionBitmapListener(LottieLoader owner, BaseActivity activity, String key, LoadCallback callback) {

        this.owner = owner;
        this.activity = activity;
        this.key = key;
        this.callback = callback;

    }

    @Override
    public final void onCompositionLoaded(LottieComposition lottieComposition) {
        try {
            // The loaded composition is not used; the bitmap comes from the owner's zip loader.
            final Bitmap bitmapAnim = owner.loadBitmapFromZip(this.activity, this.key);
            // A null bitmap produces no callback at all, not even onFailed.
            if (bitmapAnim != null) {
                this.callback.onSuccesfull(bitmapAnim);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }


}
