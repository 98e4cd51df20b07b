package app.ui3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.text.Html;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;
import com.mobile.eris.custom.BurstAnimator;
import com.mobile.eris.custom.Particle;
import com.mobile.eris.custom.ParticleBurstView;

/**
 * Mode 0 expects a WordGameBase owner, a TextView listener and String extra text. Other modes
 * expect a ParticleBurstView owner, a wrapped AnimatorListener and its BurstAnimator.
 */
public final class AnimationEndCallback3 extends AnimatorListenerAdapter {
    public final Object extra;
    public final Object listener;
    public final int mode;
    public final Object owner;

    public AnimationEndCallback3(Object owner, int mode, Object listener, Object extra) {
        this.mode = mode;
        this.owner = owner;
        this.listener = listener;
        this.extra = extra;
    }

    @Override  // android.animation.AnimatorListenerAdapter
    public final void onAnimationEnd(Animator animator) {
        switch(this.mode) {
            case 0: {
                WordGameBase game = (WordGameBase)this.owner;
                int color = game.activity.getResources().getColor(2131099691);
                TextView textView = (TextView)this.listener;
                textView.setTextColor(color);
                textView.setBackground(game.activity.getDrawable(2131231712));
                // This branch has no try, so an exception here reaches the animator.
                textView.setText(Html.fromHtml(((String)this.extra).toUpperCase()));
                game.refreshBoughtLetters();
                return;
            }
            default: {
                BurstAnimator params = (BurstAnimator)this.extra;
                // The animator is removed from the view's list before the wrapped listener is told
                // that it ended.
                try {
                    ((ParticleBurstView)this.owner).particles.remove(animator);
                    ((Animator.AnimatorListener)this.listener).onAnimationEnd(animator);
                    Particle[] particles = params.particles;
                    if(particles != null) {
                        // Free particle bitmaps except the shared one
                        for(Particle particle : particles) {
                            Bitmap bitmap = particle.bitmap;
                            // The isRecycled check prevents recycling a bitmap twice when
                            // particles share one. the burst's bitmap must be non-null whenever a live
                            // bitmap is present, or the throw stops recycling the remaining
                            // particles.
                            if(bitmap != null && !bitmap.isRecycled() && !params.bitmap.equals(particle.bitmap)) {
                                particle.bitmap.recycle();
                            }
                        }
                    }
                }
                catch(Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
        }
    }

    @Override  // android.animation.AnimatorListenerAdapter
    public void onAnimationStart(Animator animator) {
        switch(this.mode) {
            // Only mode 1 forwards the start. Wrapped listeners in modes above 1 receive the end
            // but never the start.
            case 1: {
                ((Animator.AnimatorListener)this.listener).onAnimationStart(animator);
                return;
            }
            default: {
                super.onAnimationStart(animator);
            }
        }
    }
}
