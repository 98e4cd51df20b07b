/*
 * Runs several unrelated per-frame animations from one ValueAnimator listener, picking the
 * behaviour by the mode given at construction. Target and extra are untyped, and each mode casts
 * them to the types it expects, so a listener built with the wrong pair fails on its first frame.
 * Modes 0 and 1 slide chat input buttons by margin, mode 2 grows and spins a flying image, mode 3
 * flashes random letter tiles, and every other mode drives a circular progress bar.
 */
package app.ui;

import app.capture.FlyingObjectController;
import app.capture.ViewState;
import app.ui3.WordGameBase;

import android.animation.ValueAnimator;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.custom.CircularProgressBar;
import com.mobile.eris.profile.SettingsChangeListener2;

import java.util.Random;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;
    public final Object extra;

    public AnimationUpdateListener(Object target, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        switch (this.mode) {
            case 0: {
                // Modes 0 and 1 need the animator to produce Integer values, which are used
                // directly as margins in pixels; the same params object is changed and reapplied
                // each frame so the next layout pass picks it up.
                int animValue = (int) animator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.extra;
                layoutParams.rightMargin = animValue;
                ((ChatInputPanel) this.target).voiceToggleButton.setLayoutParams(layoutParams);
                return;
            }
            case 1: {
                int animValue = (int) animator.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.extra;
                layoutParams.topMargin = animValue;
                ((ChatInputPanel) this.target).cameraButton.setLayoutParams(layoutParams);
                return;
            }
            case 2: {
                FlyingObjectController controller = (FlyingObjectController) this.target;
                ViewState viewState = (ViewState) this.extra;
                try {
                    // Progress is play time over a 300 ms span and is not clamped: with flyingSize
                    // 100 and flyingWidth 200, 150 ms gives 0.5 and size 150, and 450 ms gives 1.5
                    // and size 250.
                    float progress = (float) animator.getCurrentPlayTime() / 300;
                    controller.getClass();
                    int endSize = controller.flyingWidth;
                    int startSize = controller.flyingSize;
                    // Grow linearly from the start size to the end size
                    int newSize = Math.round((endSize - startSize) * progress + startSize);
                    viewState.image.getLayoutParams().width = newSize;
                    viewState.image.getLayoutParams().height = newSize;
                    viewState.image.requestLayout();
                    // Rotation starts at viewState.width degrees and advances by viewState.height
                    // degrees per 300 ms, reduced modulo 360.
                    float rotationVal = Math.round(viewState.height * progress + viewState.width) % 360;
                    viewState.image.setRotation(rotationVal);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
                return;
            }
            case 3: {
                // Each frame picks one of the 26 capital letters and one colour resource from
                // game.counts, both uniformly at random; counts must be non-empty or nextInt
                // throws.
                Random random = new Random();
                char letter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt(26));
                WordGameBase game = (WordGameBase) this.target;
                int index = random.nextInt(game.counts.length);
                int colorRes = game.activity.getResources().getColor(game.counts[index]);
                TextView view = (TextView) this.extra;
                view.setBackgroundColor(colorRes);
                view.setText(String.valueOf(letter));
                return;
            }
            default: {
                CircularProgressBar progressBar = (CircularProgressBar) this.target;
                try {
                    // The animator must yield Float values; they are truncated, so 42.7 becomes
                    // 42, and work happens only when that integer differs from the bar's progress,
                    // which keeps fractional frames from repeating the log, update and title.
                    int progressValue = ((Float) animator.getAnimatedValue()).intValue();
                    if (progressValue != progressBar.getProgress()) {
                        Log.d("CircularProgressBar", progressValue + "");
                        progressBar.setProgress(progressValue);
                        SettingsChangeListener2 listener = (SettingsChangeListener2) this.extra;
                        if (listener != null) {
                            // The optional listener's target bar shows the same value as a percent
                            // title, such as "42%".
                            CircularProgressBar titleBar = (CircularProgressBar) listener.target;
                            if (titleBar != null) {
                                titleBar.setTitle(progressValue + "%");
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
