/*
 * Runs one of five celebration animations on a BoardEffects instance, chosen by the kind code
 * fixed at construction, so a single Runnable type can be posted for each effect. Any exception
 * from the animation is passed to CrashReporter with the flag true instead of leaving run().
 */
package app.ui3;

import app.deviceinfo.CrashReporter;

public final class ActionRunnable2 implements Runnable {

    /**
     * Selects the animation: 0 excellent, 1 highscore4, 2 highscore3, 3 highscore, and every other
     * value highscore2.
     */
    public final int kind;
    public final BoardEffects target;

    public ActionRunnable2(BoardEffects target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                try {
                    // The animation methods are static and receive target as an argument rather
                    // than being called on it.
                    BoardEffects.playExcellentAnimation(target);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1: {
                try {
                    BoardEffects.playHighscore4Animation(target);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 2: {
                try {
                    BoardEffects.playHighscore3Animation(target);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 3: {
                try {
                    BoardEffects.playHighscoreAnimation(target);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            // Every value outside 0 to 3, including negatives, lands here.
            default: {
                try {
                    BoardEffects.playHighscore2Animation(target);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
