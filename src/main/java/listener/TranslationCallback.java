package listener;

import app.overlay.CallOverlay;

/**
 * The speech recognizer's listener (GameHost.listener) in the call translation: target is the
 * CallOverlay that shows what is heard (CallOverlay.showText).
 */
public final class TranslationCallback {
    public final Object target;

    public TranslationCallback(CallOverlay target) {
        this.target = target;
    }
}
