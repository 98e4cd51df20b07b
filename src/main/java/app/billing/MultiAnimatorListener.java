/*
 * Routes animator start, end and cancel events to one behaviour per kind, casting host, target and
 * view to different types for each. Kind 0 hides the target view and animates the banner price at
 * end. Kind 1 removes a text view from its layout at end. Kind 2 swaps in an empty drawable at
 * start and posts a view task at end. Any other kind attaches a Lottie view and notifies its
 * callback on end or cancel.
 */
package app.billing;

import app.capture.LiveGiftAnimator;
import app.capture.ViewTask;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DispatchTask;
import app.dialog.TaskRunnable;
import app.ui3.BoardEffects;
import app.ui3.CellState;
import app.ui3.JBlockView;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

// One listener shared by several animations; kind selects the behaviour.
public final class MultiAnimatorListener implements Animator.AnimatorListener{
    /**
     * Values 0, 1 and 2 pick fixed behaviours; every other value takes the default Lottie path.
     */
    public final int kind;
    public final View view;
    public final Object host;
    /**
     * Host and target types depend on kind, for example BoardEffects and CellState for kind 2; a
     * mismatched pairing throws ClassCastException, and for kinds 1 and 2 no handler catches it.
     */
    public final Object target; 
    
    public MultiAnimatorListener(Object host,Object target, View view, int kind) {
        this.kind=kind;
        this.host=host;
        this.target=target;
        this.view=view;
    }
    
    private void ignoreEventB(Animator animator) {
        
    }

    private void ignoreEventA(Animator animator) {
        
    }
    
    private void ignoreEventC(Animator animator) {
        
    }
    
    private void ignoreEventD(Animator animator) {
        
    }
    
    private void ignoreEventE(Animator animator) {
        
    }
    
    private void ignoreEventF(Animator animator) {
        
    }
    
    private void ignoreEventG(Animator animator) {
        
    }
    
    private void ignoreEventH(Animator animator) {
        
    }
    
    private void ignoreEventI(Animator animator) {
        
    }
    
    private void ignoreEventJ(Animator animator) {
        
    }

    public void onAnimationStart(Animator animator) {
        switch(kind) {
        case 0:
            break;
        case 1:
            break;
        case 2:
            // The empty drawable comes from the board view behind BoardEffects and is set both on
            // the cell state and on the image view so the two agree.
            Drawable emptyDrawable=((JBlockView)((BoardEffects)host).host).emptyDrawable;
            ((CellState)target).frontImage=emptyDrawable;
            ((ImageView)view).setImageDrawable(emptyDrawable);
            break;
        }
    }

    public void onAnimationEnd(Animator animator) {
        switch(kind) {
        case 0:
            try{
                ((View)target).setVisibility(View.GONE);
                // The banner is reached through the runnable's DispatchTask data; any failure here
                // is logged, not thrown.
                DiscountBanner.animatePrice((DiscountBanner) ((DispatchTask)((TaskRunnable)host).target).data,view);
            }catch(Exception e) {
                CrashReporter.instance.logError(e,true);
            }
            break;
        case 1:
            // This local shadows the field; this.target is the parent RelativeLayout.
            TextView target=(TextView) view;
            LiveGiftAnimator.removeViewSafely((RelativeLayout) this.target,target,null);
            break;
        case 2:
            // The Handler binds to the current thread's looper, so the view task runs later on
            // that thread.
            new Handler().post(new ViewTask(this, 29));
            break;
        default:
            try {
                ViewConfig v=(ViewConfig) this.target;
                // The Lottie view is added to the container only when caching is off and a
                // container exists.
                if (!v.cacheEnabled&&v.container!=null) {
                    LottieLoader.addViewOnUiThread((LottieLoader)host,v.activity, v.container,(LottieAnimationView) view);
                }
                if(v.callback!=null) {
                    v.callback.onSuccesfull();
                    // Clearing the callback after one call keeps a cancel, which Android follows
                    // with an end event, from notifying twice.
                    v.callback=null;
                }
            }catch(Exception e) {
                CrashReporter.instance.logError(e,true);
            }
            break;
        }
    }

    public void onAnimationCancel(Animator animator) {
        switch(kind) {
        case 0:
            break;
        case 1:
            break;
        case 2:
            break;
        default:
            try {
                ViewConfig v=(ViewConfig) target;
                if (!v.cacheEnabled&&v.container!=null) {
                    LottieLoader.addViewOnUiThread((LottieLoader)host,v.activity, v.container,(LottieAnimationView) view);
                }
                if(v.callback!=null) {
                    v.callback.onSuccesfull();
                    v.callback=null;
                }
            }catch(Exception e) {
                CrashReporter.instance.logError(e,true);
            }
            break;
        }
    }

    public void onAnimationRepeat(Animator animator) {
    }

}
