/*
 * Hands work from a BuyCoinsScreen to its broadcast activity. onBitmapReady sends a bitmap to the
 * live session as a DRAWING effect when a session is active, and to the frame processor as a paint
 * frame otherwise. onAction opens a file picker for a result, and onReset and onRefresh do
 * nothing.
 */
package app.dialog;

import app.deviceinfo.CrashReporter;
import app.callback.FileChooser;
import app.face.EffectType;

import android.graphics.Bitmap;

import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.ixnono.magicfilter.base.GraphicFrame;

public final class BroadcastCallbacks implements BitmapCallback, ActivityCallbacks {
    public final BuyCoinsScreen owner;

    public BroadcastCallbacks(BuyCoinsScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // In WebRTC mode the session takes the drawing as its DRAWING filter. Otherwise the
        // bitmap becomes a paint frame of the frame processor.
        BuyCoinsScreen owner = this.owner;
        try {
            if (owner.activity.isSessionActive()) {
                owner.activity.getCurrentSession().addBitmap(bitmap, EffectType.DRAWING);
            } else {
                owner.activity.getFrameProcessor().processFrame(bitmap, GraphicFrame.TYPE_PAINT, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onAction() {
        BuyCoinsScreen owner = this.owner;
        try {
            LiveVideoBroadcastActivity activity = owner.activity;
            // pickerOpened is set only while the screen is broadcasting; otherwise it keeps its
            // prior value.
            if (activity.screen.isBroadcasting()) {
                activity.pickerOpened = true;
            }
            // The chooser is made on first use and reused on later calls.
            if(activity.fileChooser == null)
                activity.fileChooser =  new FileChooser();
            // The pick comes back to the activity's onActivityResult under request code 22.
            activity.startActivityForResult(activity.fileChooser.buildPickerIntent(false, false, false, false), 22);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }

    }
}
