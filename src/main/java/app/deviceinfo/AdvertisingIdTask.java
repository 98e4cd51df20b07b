/*
 * Fetches the Google Play advertising id on a background thread and, when it is non-empty and
 * differs from the sentinel string checked below, stores it on the DeviceInfo2 object and saves it
 * under "DEVICE_ID2" through the ImageLoader's saveString. Any failure goes to
 * CrashReporter.instance.logError, and doInBackground returns null on every path.
 */
package app.deviceinfo;

import android.content.Context;
import android.os.AsyncTask;

import app.storage.ImageLoader;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class AdvertisingIdTask extends AsyncTask {
    public final DeviceInfo2 deviceInfo;

    public final Context context;

    public final ImageLoader taskRunner;

    public AdvertisingIdTask(DeviceInfo2 deviceInfo2, Context context, ImageLoader asyncTaskHandler) {
        this.deviceInfo = deviceInfo2;
        this.context = context;
        this.taskRunner = asyncTaskHandler;
    }

    @Override
    public Object doInBackground(Object[] params) {
        Void[] voidArr = (Void[]) params;
        DeviceInfo2 deviceInfo2 = this.deviceInfo;
        try {
            // The Play services lookup blocks and is documented to throw IllegalStateException on
            // the main thread, which is why it runs inside doInBackground.
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            if (idInfo != null && !AppUtils.isEmpty(idInfo.getId())) {
                String id = idInfo.getId();
                // An all-zero id means the user opted out of ad tracking
                if (!"00000000-0000-0000-0000-000000000000".equals(id)) {
                    // Only the field and the stored value change here, so a failed or opted-out
                    // lookup leaves any earlier deviceId2 as it was.
                    deviceInfo2.deviceId2 = idInfo.getId();
                    this.taskRunner.saveString("DEVICE_ID2", deviceInfo2.deviceId2);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        String id = (String) result;
    }
}
