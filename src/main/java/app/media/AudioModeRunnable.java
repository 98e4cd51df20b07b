package app.media;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import java.util.List;

import app.deviceinfo.CrashReporter;

/**
 * Routes call audio after the call screen's speaker button was toggled (kind 7). From API 31 the
 * route is chosen as the communication device: the built-in speaker when speakerOn is set, else
 * the earpiece; before that speakerphone is switched on or off.
 */
public final class AudioModeRunnable implements Runnable {
    public final int kind;
    public final AudioManager audioManager;
    public final boolean speakerOn;

    public AudioModeRunnable(int kind, AudioManager audioManager, boolean speakerOn) {
        this.kind = kind;
        this.audioManager = audioManager;
        this.speakerOn = speakerOn;
    }

    @Override
    public void run() {
        if (this.kind != 7) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                int wanted = this.speakerOn ? AudioDeviceInfo.TYPE_BUILTIN_SPEAKER : AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
                List<AudioDeviceInfo> devices = this.audioManager.getAvailableCommunicationDevices();
                for (AudioDeviceInfo device : devices) {
                    if (device.getType() == wanted) {
                        this.audioManager.setCommunicationDevice(device);
                        return;
                    }
                }
                // Without the wanted device the system's choice is kept.
                this.audioManager.clearCommunicationDevice();
            } else {
                this.audioManager.setSpeakerphoneOn(this.speakerOn);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
