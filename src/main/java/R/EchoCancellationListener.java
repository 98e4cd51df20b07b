/*
 * Receives echo-check callbacks from the SRS publisher and warns the broadcaster when the check
 * comes back negative. Every callback records the reported state on the owner. The warning appears
 * at most once, because owner.busy is set before it is shown and is not cleared here. No warning
 * is shown while a wired headset is plugged in.
 */
package R;

import android.media.AudioRecord;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import net.midezo.yasea.SrsPublisher;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

// Видео-трансляция — колбэк проверки эха.
public final class EchoCancellationListener implements SrsPublisher.EchoListener {
    public final boolean echoCheckEnabled;

    public EchoCancellationListener(LiveVideoLayoutManager owner, boolean echoCheckEnabled) {
        this.owner = owner;
        this.echoCheckEnabled = echoCheckEnabled;
    }

    public final LiveVideoLayoutManager owner;

    @Override
    public final void onChanged(AudioRecord audioRecord, boolean echoDetected, int state) {
        try {
            // The state is stored before the condition, so it is kept even when no warning
            // follows.
            owner.requestState = state;
            if (echoCheckEnabled && !echoDetected && !owner.busy && !owner.audioManager.isWiredHeadsetOn()) {
                owner.busy = true;
                owner.activity.showMsg(AppUtils.getString(2131952184));
                LiveVideoBroadcastActivity act2 = owner.activity;
                // The English toast is an extra shown only when the activity's echoToastEnabled
                // flag is set; the resource message above appears either way.
                if (act2.echoToastEnabled) {
                    act2.showToast("Echo cancellation is not supported on your device");
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
