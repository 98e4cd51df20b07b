/*
 * Receives a parsed Lottie composition and either plays it in a view or hands it to an
 * ImageCallback2 as a drawable. Without a callback, the given view is used if it is a
 * LottieAnimationView, otherwise a new one is created for the activity. With a callback, a
 * LottieDrawable is built, passed to onSuccesfull and then started. Errors are logged.
 */
package app.callback;

import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

import app.deviceinfo.CrashReporter;
import com.mobile.eris.activity.BaseActivity;

public final class LottieResultListener implements LottieListener {

  public final BaseActivity activity;
  public final ImageCallback2 callback;
  public final int repeatCount;
  public final ImageView view;

  public LottieResultListener(ImageCallback2 callback, int repeatCount, ImageView view, BaseActivity activity) {
           this.callback = callback;
           this.repeatCount = repeatCount;
           this.view = view;
          this.activity = activity;
       }
    @Override
    public final void onResult(Object object) {
      LottieComposition result = (LottieComposition) object;
      ImageCallback2 callback = this.callback;
      // Count used whenever the requested count is -1.
      int repeatCount = 50;
        int result2 = this.repeatCount;
        try {
         if (callback == null) {
            ImageView imageView = this.view;
            LottieAnimationView lottieView = imageView != null && imageView instanceof LottieAnimationView ? (LottieAnimationView)imageView : new LottieAnimationView(this.activity);
            // -1, the platform value for infinite repeats, becomes 50, so this path never loops
            // endlessly; other counts pass through.
            if (result2 == -1) {
                result2 = repeatCount;
                }
                lottieView.setRepeatCount(result2);
                lottieView.setComposition(result);
                lottieView.playAnimation();
                return;
                }
                LottieDrawable lottieDrawable = new LottieDrawable();
                lottieDrawable.setComposition(result);
                if (result2 != -1) {
                        repeatCount = result2;
                    }
                 lottieDrawable.setRepeatCount(repeatCount);
                 callback.onSuccesfull(lottieDrawable);
                 // Started only after the callback has received the drawable.
                 lottieDrawable.start();
          }catch (Exception e) {
               CrashReporter.instance.logError(e, true);
              }
    }
}
