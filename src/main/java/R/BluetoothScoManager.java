/*
 * Routes call audio to a Bluetooth headset over SCO through one shared INSTANCE. connect gets the
 * AudioManager if it is missing and runs init when needed. Only when A2DP audio is on and SCO is
 * usable off call does it request a profile proxy, handled by the BluetoothHeadsetListener that
 * init creates. startSco and stopSco switch SCO and the speakerphone, guarded by the scoOn flag.
 * disconnect stops SCO, closes the proxy and restores any saved speakerphone state. Errors inside
 * the try blocks are logged to CrashReporter rather than thrown.
 */
package R;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.deviceinfo.CrashReporter;

public final class BluetoothScoManager {

	public Context context;
	public BluetoothAdapter bluetoothAdapter;
	public BluetoothHeadset headset;
	public AudioManager audioManager;
	public BluetoothHeadsetListener profileListener;
	/**
	 * Boxed so that null means no speakerphone state was saved; disconnect writes it back only
	 * when it holds a value, and it starts null.
	 */
	public Boolean speakerphoneWasOn;
	public boolean initialized;
	public boolean scoOn;
	public boolean connected;
	public static final BluetoothScoManager INSTANCE;
	
	static {
		BluetoothScoManager manager = new BluetoothScoManager();
		manager.speakerphoneWasOn = null;
		manager.initialized = false;
		manager.scoOn = false;
		manager.connected = false;
		INSTANCE = manager;
	}

	public final void init(Context context) {
		try {
			this.context = context;
			if(this.audioManager == null) {
				this.audioManager = (AudioManager)context.getSystemService("audio");
			}
			BluetoothHeadsetListener listener = new BluetoothHeadsetListener(this);
			this.profileListener = listener;
			new Handler(Looper.getMainLooper());
			this.initialized = true;
		}
		catch(Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	public final void connect(Context context) {
		if(this.audioManager == null) {
			this.audioManager = (AudioManager)context.getSystemService("audio");
		}
		// All Bluetooth setup, including the lazy init, sits inside this branch, so a call made
		// while A2DP is off leaves initialized false.
		if(this.audioManager.isBluetoothA2dpOn()) {
			if(!this.initialized) {
				this.init(context);
			}
			try {
				this.headset = null;
				this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// The proxy is requested only when an adapter exists and SCO is usable outside a
				// call; disconnect closes it with the same profile id 1.
				if(this.bluetoothAdapter != null && this.audioManager.isBluetoothScoAvailableOffCall()) {
					this.bluetoothAdapter.getProfileProxy(this.context, this.profileListener, 1);
				}
			}
			catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
		}
		// Set even when A2DP is off or the proxy request threw, so it records that connect ran,
		// not that a headset is bound.
		this.connected = true;
	}

	public final void disconnect() {
		try {
			// With no adapter, for example after a connect that skipped the proxy request, nothing
			// is stopped or restored and only connected is cleared.
			if(this.bluetoothAdapter != null) {
				this.stopSco();
				BluetoothHeadset currentHeadset = this.headset;
				if(currentHeadset != null) {
					this.bluetoothAdapter.closeProfileProxy(1, currentHeadset);
					this.headset = null;
				}
				this.bluetoothAdapter = null;
				Boolean wasOn = this.speakerphoneWasOn;
				if(wasOn != null) {
					this.audioManager.setSpeakerphoneOn(wasOn);
				}
			}
		}
		catch(Exception e) {
			CrashReporter.instance.logError(e, true);
		}
		this.connected = false;
	}

	public final void startSco() {
		try {
			// The scoOn guard makes repeat calls do nothing; if a call throws, scoOn keeps its old
			// value, so a later call tries again.
			if(!this.scoOn) {
				this.audioManager.startBluetoothSco();
				this.audioManager.setBluetoothScoOn(true);
				this.audioManager.setSpeakerphoneOn(false);
				this.scoOn = true;
			}
		}
		catch(Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	public final void stopSco() {
		try {
			if(this.scoOn) {
				this.audioManager.setBluetoothScoOn(false);
				this.audioManager.stopBluetoothSco();
				this.scoOn = false;
			}
		}
		catch(Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}
}
