package app.voice;

import android.content.Context;
import android.media.AudioManager;

import app.deviceinfo.CrashReporter;
import app.speech.GameHost;

/**
 * A voice search panel: its mic icon starts listening (ClickHandler kind 6) through a speech
 * recognizer (GameHost, as the call's translation window uses one), and stops it again.
 */
public final class VoiceSearchPanel {
    public Context context;
    public GameHost speechController;
    public boolean listening;
    public boolean resultShown;

    public VoiceSearchPanel(Context context) {
        this.context = context;
    }

    /** Makes the recognizer on the first call, as CallOverlay.show does, and listens. */
    public final void startListening() {
        try {
            if (this.speechController == null) {
                GameHost host = new GameHost();
                host.context = this.context;
                host.audioManager = this.context.getSystemService(AudioManager.class);
                host.resultBuffer = new StringBuilder();
                GameHost.createRecognizer(host);
                this.speechController = host;
            }
            this.speechController.setActive(false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
