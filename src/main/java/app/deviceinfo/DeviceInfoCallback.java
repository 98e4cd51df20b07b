/*
 * Stores a fingerprint string delivered as a callback result on DeviceInfo2. Kind 0 writes
 * fingerprintInfo and saves it under "DEVICE_FPINFO"; any other kind writes fingerprintInfo2 under
 * "DEVICE_FPINFO2". Empty results are ignored and keep earlier values, and invoke always returns
 * null.
 */
package app.deviceinfo;

import app.storage.ImageLoader;

import callbacks.Invoker1;

public final class DeviceInfoCallback implements Invoker1 {
    public final int kind;

    public final DeviceInfo2 session;

    public final ImageLoader taskRunner;

    public DeviceInfoCallback(DeviceInfo2 deviceInfo2, ImageLoader asyncTaskHandler, int i) {
        this.kind = i;
        this.session = deviceInfo2;
        this.taskRunner = asyncTaskHandler;
    }

    @Override
    public Object invoke(Object result) {
        int kind = this.kind;
        String str = (String) result;
        switch (kind) {
            case 0:
                DeviceInfo2 deviceInfo2 = this.session;
                if (!AppUtils.isEmpty(str)) {
                    deviceInfo2.fingerprintInfo = str;
                    this.taskRunner.saveString("DEVICE_FPINFO", str);
                }
                return null;
            default:
                DeviceInfo2 deviceInfo = this.session;
                if (!AppUtils.isEmpty(str)) {
                    deviceInfo.fingerprintInfo2 = str;
                    this.taskRunner.saveString("DEVICE_FPINFO2", str);
                }
                return null;
        }
    }
}
