/*
 * Captures the screen as images and feeds shared content into the live broadcast. onStartCommand
 * attaches the service to the top LiveVideoBroadcastActivity as its screenSharing, goes foreground
 * and calls startProjection. That method mirrors the display at half resolution into an
 * ImageReader whose frames go to ScreenFrameListener. sharePhoto places a bitmap either into the
 * active session's effects or into the publisher's PhotoShareInfo, and notifyShareState undoes
 * that. stopSharing releases the projection, display and reader under lock and then clears the
 * shared state.
 */
package com.mobile.eris.broadcast;

import app.deviceinfo.CrashReporter;

import app.dialogs.NotificationReceiver;

import R.ProjectionCallback;
import R.ScreenFrameListener;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.face.EffectType;

import net.midezo.yasea.PhotoShareInfo;
import net.midezo.yasea.SrsPublisher;

import app.ui4.ActivityTracker;

import app.deviceinfo.PlatformCompat;

public class BroadcastScreenSharingService extends Service {

    public LiveVideoBroadcastActivity activity;
    public boolean sharing;

    /**
     * The field is static, so the projection is shared by every instance of this class and cleared
     * by stopSharing on any of them.
     */
    public static MediaProjection mediaProjection;
    public Handler handler;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;

    /**
     * stopSharing holds this lock while the projection, display and reader are released.
     */
    public final Object lock = new Object();

    public Bitmap latestBitmap;
    public Image latestImage;
    public boolean capturing;

    /**
     * Lets a caller supply the activity directly; the no-argument form gets it in onStartCommand
     * instead.
     */
    public BroadcastScreenSharingService(LiveVideoBroadcastActivity activity) {
        super();
        this.activity = activity;
    }

    public BroadcastScreenSharingService() {
        super();
    }

    /**
     * Registers "screenSharing" with the activity's sharing controller, then builds the capture
     * chain on the activity's handler. resultCode and data must be the grant returned by the
     * projection permission request. Errors are logged, not rethrown.
     */
    public final void startProjection(int resultCode, Intent data) {
        try {
            activity.getSharingController().startSharing("screenSharing", null);

            handler = activity.getHandler();
            MediaProjectionManager mpManager = (MediaProjectionManager) activity.getSystemService(MEDIA_PROJECTION_SERVICE);
            mediaProjection = mpManager.getMediaProjection(resultCode, data);

            Display defaultDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getMetrics(metrics);

            Point size = new Point();
            defaultDisplay.getRealSize(size);

            // Capture runs at half the real screen size with full density, e.g. 1080 x 2400
            // becomes 540 x 1200.
            int width = size.x / 2;
            int height = size.y / 2;
            int dpi = metrics.densityDpi;

            // With maxImages set to 1, the reader holds at most one image at a time.
            imageReader = ImageReader.newInstance(width, height, 1, 1);
            // new Handler() binds the callback to the looper of the thread running this method.
            mediaProjection.registerCallback(new ProjectionCallback(), new Handler());
            virtualDisplay = mediaProjection.createVirtualDisplay("screencap", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                    imageReader.getSurface(), null, handler);

            // Both flags are set only after the display exists, so an earlier failure leaves them
            // false.
            capturing = true;
            sharing = true;
            // The listener is attached last and is given the reader's width and height.
            imageReader.setOnImageAvailableListener(new ScreenFrameListener(BroadcastScreenSharingService.this, width, height), handler);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * When shareState is true the PHOTO effect is removed along with SCREEN_SHARING. The sharing
     * flag is cleared first, inside the lock.
     */
    public final void stopSharing(boolean shareState) {
        try {
            synchronized (lock) {
                sharing = false;
                if (mediaProjection != null) {
                    mediaProjection.stop();
                    mediaProjection = null;
                }
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
                if (imageReader != null) {
                    // The listener is detached before close, so no callback reaches a closed
                    // reader.
                    imageReader.setOnImageAvailableListener(null, null);
                    imageReader.close();
                    imageReader = null;
                }

                if (shareState) {
                    notifyShareState(EffectType.PHOTO, EffectType.SCREEN_SHARING);
                } else {
                    notifyShareState(EffectType.SCREEN_SHARING);
                }
            }
            if (!activity.lowBitrateMode) {
                activity.getController().publisher.performNormalBitrate();
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * With effects on, the given effects are removed and the photo's face reenactment is turned
     * off (CurrentSession.setFaceReenactMode) if PHOTO is among them. Otherwise the publisher's share info is cleared whatever types are passed.
     */
    public final void notifyShareState(EffectType... effectTypes) {
        if (activity.isSessionActive()) {
            if (null != activity.getCurrentSession()) {
                activity.getCurrentSession().removeFilters(effectTypes);
                for (EffectType effectType : effectTypes) {
                    if (EffectType.PHOTO.equals(effectType)) {
                        activity.getCurrentSession().setFaceReenactMode(false);
                    }
                }
            }
        } else {
            SrsPublisher publisher = activity.getController().publisher;
            if (null != publisher) {
                publisher.setPhotoShareInfo(null);
            }
        }
        if (!activity.lowBitrateMode) {
            activity.getController().publisher.performNormalBitrate();
        }
    }

    /**
     * isScreenShare picks the effect type. full reaches PhotoShareInfo only on the publisher path
     * and is unused when a session is active. Without a publisher the bitmap is not shared.
     */
    public final void sharePhoto(Bitmap bitmap, boolean isScreenShare, boolean full) {
        try {
            if (activity.isSessionActive()) {
                activity.getCurrentSession().addBitmap(bitmap, isScreenShare ? EffectType.SCREEN_SHARING : EffectType.PHOTO);
            } else {
                PhotoShareInfo photoShareInfo = new PhotoShareInfo();
                photoShareInfo.setBitmap(bitmap);
                photoShareInfo.setScreenShare(isScreenShare);
                photoShareInfo.setFirstObject(full);
                SrsPublisher publisher = activity.getController().publisher;
                if (null != publisher) {
                    publisher.setPhotoShareInfo(photoShareInfo);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null; //not using this feature
    }

    // Called when the service starts
    @Override
    public final int onStartCommand(Intent intent, int flags, int id) {
        // A null intent, as when the system restarts a sticky service, carries no projection
        // grant, so the service returns START_NOT_STICKY without capturing.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        try {
            int resultCode = intent.getIntExtra("resultCode", -1);
            Intent projectionData = intent.getParcelableExtra("data");

            activity = (LiveVideoBroadcastActivity) ActivityTracker.getTopActivity();
            activity.screenSharing = this;

            NotificationReceiver notificationReceiver = new NotificationReceiver();

            // The service goes foreground before startProjection obtains the MediaProjection, as
            // the platform requires of projection services on newer levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PlatformCompat.startScreenSharingForeground(this, notificationReceiver.buildScreenCaptureNotification(activity));
            } else {
                startForeground(2, notificationReceiver.buildScreenCaptureNotification(activity));
            }

            startProjection(resultCode, projectionData);
            return START_STICKY;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return START_STICKY;
        }
    }
}
