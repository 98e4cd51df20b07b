/*
 * Reacts to three system broadcasts. Bluetooth adapter connection changes start or stop SCO audio
 * routing through the shared BluetoothScoManager singleton. Wired-headset plug events turn the
 * speakerphone off when a headset is in and on otherwise. Volume changes are acted on only while a
 * LiveVideoBroadcastActivity is the top activity: one AudioManager is cached in the receiver's
 * field, the call-stream level is copied onto the music stream, and in WebRTC mode the level goes
 * to each registered renderer's audio track. Exceptions raised anywhere in onReceive are caught
 * and logged to CrashReporter instead of reaching the broadcast dispatcher.
 */
package app.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.broadcast.VideoRendererRegistry;
import app.call2.CallSession;
import app.call2.Channel;
import app.deviceinfo.CrashReporter;
import R.AppCallbacks;
import R.BluetoothScoManager;
import R.ChatOverlayPanel;
import app.ui4.ActivityTracker;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.Iterator;

public final class AudioEventReceiver extends BroadcastReceiver {
    /**
     * Filled lazily from the broadcast activity's system service on the first volume event and
     * then reused by both volume branches below.
     */
    public AudioManager audioManager;

    public AudioEventReceiver() {
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // A broadcast with a null action throws on equals here and ends in the outer catch.
        try {
            if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")) {
                BluetoothScoManager bluetoothScoManager = BluetoothScoManager.INSTANCE;
                // Bluetooth events are ignored unless the manager reports itself connected, and
                // init runs only while its initialized flag is false, before SCO is toggled.
                if (bluetoothScoManager.connected) {
                    if (!bluetoothScoManager.initialized) {
                        bluetoothScoManager.init(context);
                    }
                    try {
                        if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")) {
                            // Values follow BluetoothAdapter: 2 is STATE_CONNECTED and starts SCO,
                            // 0 is STATE_DISCONNECTED and stops it, and the connecting and
                            // disconnecting states (1 and 3) change nothing. An intent with no
                            // extras throws here, and the inner catch logs it.
                            int i = intent.getExtras().getInt("android.bluetooth.adapter.extra.CONNECTION_STATE");
                            if (i == 2) {
                                bluetoothScoManager.startSco();
                                return;
                            } else if (i == 0) {
                                bluetoothScoManager.stopSco();
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        return;
                    }
                }
                return;
            }
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // State 1 means a headset is plugged in, so the speaker is turned off. State 0
                // (unplugged) and any other value, including the -1 default when the extra is
                // missing, turn the speakerphone on.
                int intExtra = intent.getIntExtra("state", -1);
                AudioManager audioManager2 = (AudioManager) context.getSystemService("audio");
                if (intExtra == 0) {
                    audioManager2.setSpeakerphoneOn(true);
                    return;
                } else if (intExtra != 1) {
                    audioManager2.setSpeakerphoneOn(true);
                    return;
                } else {
                    audioManager2.setSpeakerphoneOn(false);
                    return;
                }
            }
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                // The stream whose level changed, or -1 without the extra. Only stream 0, the
                // voice-call stream, is copied onto the music stream.
                int intExtra2 = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                BaseActivity topActivity = ActivityTracker.getTopActivity();
                if (topActivity instanceof LiveVideoBroadcastActivity) {
                    LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) topActivity;
                    if (intExtra2 == 0) {
                        ChatOverlayPanel chatOverlayPanel = liveVideoBroadcastActivity.screen;
                        // Stays -1 when no AudioManager can be obtained, and the scaling below
                        // then treats it like a level of 0 or 1.
                        int streamVolume = -1;
                        if (this.audioManager == null) {
                            this.audioManager = (AudioManager) liveVideoBroadcastActivity.getSystemService("audio");
                        }
                        AudioManager audioManager3 = this.audioManager;
                        if (audioManager3 != null) {
                            streamVolume = audioManager3.getStreamVolume(intExtra2);
                        }
                        if (intExtra2 == 0) {
                            AudioManager musicAudioManager = (AudioManager) chatOverlayPanel.activity.getSystemService("audio");
                            int musicVolume;
                            // Call levels of 0 or 1 mute the music stream (stream 3) completely.
                            if (streamVolume <= 1) {
                                musicVolume = 0;
                            } else {
                                // scale the call-stream volume onto the music stream's range
                                int streamMaxVolume = ((AudioManager) chatOverlayPanel.activity.getSystemService("audio")).getStreamMaxVolume(3);
                                // The ratio of maximums is computed in double before multiplying.
                                // With a music maximum of 15, a call maximum of 5 and a call level
                                // of 3 this gives 15/5*3 = 9. With a call maximum of 7 it gives
                                // 15/7*3 ≈ 6.43, which rounds to 6.
                                musicVolume = (int) Math.round((double) streamMaxVolume / ((AudioManager) chatOverlayPanel.activity.getSystemService("audio")).getStreamMaxVolume(0) * streamVolume);
                            }
                            // Flag 0 sets the level without showing the system volume panel.
                            musicAudioManager.setStreamVolume(3, musicVolume, 0);
                        }
                    }
                    // In WebRTC mode, the changed stream's level is applied to every registered
                    // renderer's track. A level of -1 means no AudioManager and skips this.
                    if (liveVideoBroadcastActivity.webRtcMode) {
                        int streamVolume3 = -1;
                        if (this.audioManager == null) {
                            this.audioManager = (AudioManager) liveVideoBroadcastActivity.getSystemService("audio");
                        }
                        AudioManager audioManager4 = this.audioManager;
                        if (audioManager4 != null) {
                            streamVolume3 = audioManager4.getStreamVolume(intExtra2);
                        }
                        if (streamVolume3 >= 0) {
                            // Each registered renderer is cast through Channel to CallSession. An
                            // entry of any other type throws ClassCastException, which stops the
                            // loop, and the outer catch logs it.
                            Iterator it = VideoRendererRegistry.getInstance().renderersById.values().iterator();
                            while (it.hasNext()) {
                                AppCallbacks.getInstance().setTrackVolume(liveVideoBroadcastActivity, ((CallSession) ((Channel) it.next())).audioTrack, intExtra2, streamVolume3);
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }
}
