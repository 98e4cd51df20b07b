package app.popup;

/** Told when a DialogView is dismissed (AnimationDispatcher's closing animation). */
public interface DismissListener {
    void onDismiss();
}
