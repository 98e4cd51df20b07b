/*
 * Watches the Bluetooth headset profile proxy and drives a BluetoothScoManager from it. On
 * connect, it stores the headset proxy, records whether the speakerphone was on, starts SCO and
 * then asks the top activity for the BLUETOOTH_CONNECT permission. On disconnect, it stops SCO.
 * Other profile numbers are ignored in both callbacks.
 */
package R;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import app.ui4.ActivityTracker;
import app.gifts.PurchaseCallback;
import app.deviceinfo.CrashReporter;

public final class BluetoothHeadsetListener implements BluetoothProfile.ServiceListener {
    public final BluetoothScoManager controller;

    public BluetoothHeadsetListener(BluetoothScoManager bluetoothScoManager) {
        this.controller = bluetoothScoManager;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        BluetoothScoManager bluetoothScoManager = this.controller;
        // 1 is the headset profile
        if (profile == 1) {
            try {
                bluetoothScoManager.headset = (BluetoothHeadset) proxy;
                // The speakerphone state is captured before startSco runs, so the stored value
                // reflects the state from before SCO routing.
                bluetoothScoManager.speakerphoneWasOn = bluetoothScoManager.audioManager.isSpeakerphoneOn();
                bluetoothScoManager.startSco();
                ActivityTracker.getTopActivity().requestPermission(new String[]{"android.permission.BLUETOOTH_CONNECT"}, new PurchaseCallback(26));
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(int i) {
        if (i == 1) {
            try {
                this.controller.stopSco();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
