/*
 * On a successful load, this moves the animation view stored as a tag on the overlay's battle
 * view. It shrinks the view to half its laid-out size, places it near the bottom of the battle
 * view, and moves the label just above it. Width, height, top margin and left margin each get
 * their own 300 ms animator builder. The tag key depends on useAltTag, offset shifts both views
 * sideways, and errors are logged instead of thrown. onFailed does nothing.
 */
package R;

import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.eris.custom.LayoutSizeUpdater;
import com.mobile.eris.custom.ViewAnimatorBuilder;

import java.lang.ref.WeakReference;

import app.callback.ImageCompareLayout;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class AnimatedPopupCallback implements LoadCallback {
   public final BattleOverlay host;
   public final boolean useAltTag;
   public final int offset;
   public final TextView label;

   public AnimatedPopupCallback(BattleOverlay host, boolean useAltTag, int offset, TextView label) {
      this.host = host;
      this.useAltTag = useAltTag;
      this.offset = offset;
      this.label = label;
   }

   @Override
   public final void onFailed(Object... errorInfo) {
   }

   @Override
   public final void onSuccesfull(Object... data) {
      BattleOverlay overlay = this.host;
      TextView labelView = this.label;
      View animView;

      int w;
      int h;
      int top;
      int left;

      try {
         // If the tag holds no view, or the view's params are not RelativeLayout params, the
         // callback ends quietly, because the sizes below are read from those params.
         animView = (LottieAnimationView) overlay.battleView.getTag(this.useAltTag ? 2131361930 : 2131362951);
         if (animView == null) {
            return;
         }
         if (!(animView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
         }

         RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) animView.getLayoutParams();
         // Targets are half the current layout size. For example, a 200x200 view in a 1000x800
         // battle view gives w=h=100, top=800-100-dpToPx(50), and left=(500-100)/2=200 plus
         // offset, which centres the shrunken view in the left half.
         w = lp.width / 2;
         h = lp.height / 2;
         top = (overlay.battleView.getMeasuredHeight() - h) - AppUtils.dpToPx(overlay.activity, 50);
         left = ((overlay.battleView.getMeasuredWidth() / 2) - w) / 2;
         left += offset;
      } catch (Exception x) {
         CrashReporter.instance.logError(x, true);
         return;
      }

      try {
         ViewAnimatorBuilder b1 = new ViewAnimatorBuilder(animView);
         b1.setWidth(w);
         b1.setDuration(300L);
         b1.start();

         // Second builder shrinks the view's height to half when a size updater is available
         ViewAnimatorBuilder b2 = new ViewAnimatorBuilder(animView);
         // The height animation is set up by hand. The updater is created lazily, and only while
         // the view is still alive. Its height range runs to h from the layout height, or from the
         // measured height when the layout value is not positive, or from 0 when the view is gone.
         boolean created = b2.widthUpdater != null;
         if (!created) {
            if (!b2.isViewAlive()) {
               created = false;
            } else {
               View v = (View) b2.viewRef.get();
               b2.widthUpdater = new LayoutSizeUpdater(v);
               created = true;
            }
         }

         if (created) {
            LayoutSizeUpdater u = b2.widthUpdater;
            int baseHeight = 0;
            if (u.layoutParams.height > 0) {
               baseHeight = u.layoutParams.height;
            } else if (((WeakReference) u.viewRef).get() != null) {
               baseHeight = ((View) ((WeakReference) u.viewRef).get()).getHeight();
            }
            u.heightRange = new ImageCompareLayout(baseHeight, h);
         }

         b2.setDuration(300L);
         b2.start();

         ViewAnimatorBuilder b3 = new ViewAnimatorBuilder(animView);
         b3.setTopMargin(top);
         b3.setDuration(300L);
         b3.start();

         ViewAnimatorBuilder b4 = new ViewAnimatorBuilder(animView);
         b4.setLeftMargin(left);
         b4.setDuration(300L);
         b4.start();

         // A count of 0 under this tag stops a counting AnimationCallback on the label from
         // playing its animation again.
         labelView.setTag(2130772047, 0);
         labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
         // Measuring with unspecified specs gives the label's natural size at 15sp. The label is
         // then placed just above the view's target top and centred in the left half, plus offset,
         // the same way as the view.
         labelView.measure(0, 0);

         int y = top - labelView.getMeasuredHeight();
         int x = (((overlay.battleView.getMeasuredWidth() / 2) - labelView.getMeasuredWidth()) / 2) + offset;

         ViewAnimatorBuilder a1 = new ViewAnimatorBuilder(labelView);
         a1.setTopMargin(y);
         a1.setDuration(300L);
         a1.start();

         ViewAnimatorBuilder a2 = new ViewAnimatorBuilder(labelView);
         a2.setLeftMargin(x);
         a2.setDuration(300L);
         a2.start();
      } catch (Exception x) {
         CrashReporter.instance.logError(x, true);
      }
   }
}
