package ui.animation;

/** A running animation that reports to an AnimationCallback (AnimationBridge). */
public interface AnimationHandle {
}
