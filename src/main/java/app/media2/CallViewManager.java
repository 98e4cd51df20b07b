/*
 * Sets up and lays out the screen of a one-to-one media call. startCall must run first: it hands
 * any earlier session to a background task, builds a new MediaCall, CallEngine and CallConnection,
 * and initialises both video renderers on one shared EGL context. It then links the call state
 * with the connection and this object. showVideoLayout, layoutRenderer and layoutRenderers later
 * move the two renderers between full-screen, a small draggable inset and a side-by-side split,
 * all offset by the status-bar based top margin. startRingtone plays a looping tone chosen by the
 * activity's call type.
 */
package app.media2;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DeviceInfo2;
import app.deviceinfo.ViewHelper;

import app.callback.DeferredAction;

import app.dialog.TaskRunnable;

import app.streaming.mux.TaskHandler;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import java.util.Map;

import org.json.JSONException;
import org.webrtc.EglBase;

public final class CallViewManager
{
    public MainActivity mainActivity;
    public CallConnection callSession;
    /**
     * Call state created by startCall for the person id; it gets back-references to callSession
     * and to this manager.
     */
    public MediaCall callState;
    public Map callInfo;
    public CallEngine recorder;
    public MediaCallActivity callActivity;
    /**
     * Both renderers are looked up and initialised in startCall, so every layout method expects
     * startCall to have run already.
     */
    public CustomSurfaceViewRenderer localView;
    public CustomSurfaceViewRenderer remoteView;
    /**
     * The view mode the call views were last laid out for (a call controller compares its own).
     */
    public int mode;
    /**
     * Shown over the call views while a connection result is awaited; cleared once it arrives.
     */
    public Object overlay;

    /**
     * Lays the call views out again for the controller's mode.
     */
    public final void refresh(boolean force) {
        layoutRenderers();
    }

    public final void setOverlay(Object overlay) {
        this.overlay = overlay;
    }
    
    /**
     * Cancels the call state only when withChildView is true. The session, when present, is handed
     * to a new thread running TaskRunnable with code 7, so that work stays off the caller's
     * thread.
     */
    public final void release(boolean withChildView)
    {
        // Cancel Call
        try
        {
            // A failure here is logged, and the session below is still passed on.
            if(withChildView && callState != null) callState.cancelCall();
        }
        catch (Exception e)
        {
            CrashReporter.instance.logError(e, true);
        }
        
        // The field is copied first so the thread keeps this session even when callSession is
        // replaced right after, as startCall does.
        final CallConnection tempSession = callSession;
        if (null != tempSession) {
            new Thread(new TaskRunnable(tempSession, 7)).start();
        }
    }
    
    /**
     * Status-bar height times 1.2, rounded: a 63 px status bar gives 75.6, which rounds to 76 px.
     * The same margin offsets the dial panel, the status label and the renderers.
     */
    public final int computeTopMargin() {
        return Math.round(1.2f * AppUtils.getStatusBarHeight(callActivity));
    }
    
    /**
     * release(false) runs first, so any previous session goes to its background task without
     * cancelling the old call state; every call field is then replaced.
     */
    public final void startCall(Long personId) throws JSONException
    {
        //create call
        release(false);
        callState = new MediaCall(personId);
        recorder = new CallEngine();
        // The factory gets its own try so a loading failure does not stop setup; it is only
        // printed, and the connection receives whatever recorder.factory then holds.
        try {
            recorder.factory = CallEngine.createFactory();
        }
        catch (Throwable loadError) {
            loadError.printStackTrace();
        }
        
        // init callInfo
        callInfo = callState.createMediaConstraints(callActivity.callType);
        
        ViewGroup panel2 = (ViewGroup) callActivity.findViewById(R.id.incomingCallDialPanel);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panel2.getLayoutParams();
        layoutParams.topMargin = computeTopMargin();
        panel2.setLayoutParams(layoutParams);
        
        TextView statusView = (TextView) callActivity.findViewById(2131363953);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)statusView.getLayoutParams();
        layoutParams2.topMargin = computeTopMargin();
        statusView.setLayoutParams(layoutParams2);
        
        // Video renderer
        localView = (CustomSurfaceViewRenderer) callActivity.findViewById(2131365064);
        remoteView = (CustomSurfaceViewRenderer) callActivity.findViewById(2131365063);
        // One EGL context is shared by both renderers and the CallConnection; each renderer is
        // initialised with it before use.
        EglBase.Context context = EglBase.create().getEglBaseContext();
        remoteView.init(context, null);
        localView.init(context, null);
        // At first only the remote renderer shows, full-screen; the local one stays invisible
        // until showVideoLayout changes it.
        localView.setVisibility(View.INVISIBLE);
        remoteView.setVisibility(View.VISIBLE);
        layoutRenderer(remoteView, true);
        
        //attach client
        callSession = new CallConnection(callActivity, remoteView, localView, recorder.factory, callState, callInfo, this, context);
        callState.callHandler = callSession;
        callState.callUi = this;
        callState.callStarted = true;
        
        // CRA and CRV send a call status with the contact's id and bind the view with false; CAA
        // and CAV bind it with true and send nothing; any other type binds nothing.
        if (!"CRA".equals(callActivity.callType) && !"CRV".equals(callActivity.callType)) {
            if ("CAA".equals(callActivity.callType) || "CAV".equals(callActivity.callType)) {
                callActivity.bindCallView(true, false, callInfo);
            }
        }
        else {
            final MediaCall callState = this.callState;
            final Long value = callActivity.contact.getId();
            callState.sendCallStatus(callActivity.callType, value);
            callActivity.bindCallView(false, false, callInfo);
        }
    }
    
    /**
     * Returns the player it started or set up, or null when the audio service is missing or the
     * ringer is not in normal mode (2, RINGER_MODE_NORMAL). The player is not kept here, so the
     * caller must stop and release it. Errors are logged and whatever player exists at that point
     * is returned.
     */
    public final MediaPlayer startRingtone() {
        MediaPlayer p = null;
        try {
            final AudioManager am = (AudioManager)mainActivity.getSystemService("audio");
            if (am != null && am.getRingerMode() == 2) {
                // CRA and CRV loop the bundled ring resource; MediaPlayer.create hands back an
                // already prepared player, or null.
                if ("CRA".equals(callActivity.callType) || "CRV".equals(callActivity.callType)) {
                    p = MediaPlayer.create((Context)mainActivity, R.raw.ring);
                    if (p != null) {
                        p.setLooping(true);
                        p.start();
                    }
                }
                else {
                    p = new MediaPlayer();
                    Uri ringtoneUrl = null;
                    boolean needsPrepare = true;
                    try {
                        ringtoneUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    }
                    catch (Exception ex) {}
                    // Fall back to the system default ringtone when the data source can't be set
                    ringtoneSource: {
                        // A successful setDataSource leaves the labelled block with needsPrepare
                        // still true. A null URI or a failure releases that player and uses one
                        // created from the system default ringtone, which create has already
                        // prepared.
                        if (ringtoneUrl != null) {
                            try {
                                p.setDataSource((Context)mainActivity, ringtoneUrl);
                                break ringtoneSource;
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        p.release();
                        p = MediaPlayer.create((Context)mainActivity, Settings.System.DEFAULT_RINGTONE_URI);
                        needsPrepare = false;
                    }
                    if (p == null) {
                        p = new MediaPlayer();
                    }
                    // Player volume follows the music stream's level as a fraction: music at 5 of
                    // 15 gives 5 / 15.0 = 0.333 on both channels.
                    final float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    p.setVolume(volume, volume);
                    // With the ring stream at zero the player is returned unstarted; otherwise it
                    // loops on the ring stream and is prepared first only when it came from
                    // setDataSource.
                    if (am.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                        p.setAudioStreamType(AudioManager.STREAM_RING);
                        p.setLooping(true);
                        if (needsPrepare) {
                            p.prepare();
                        }
                        p.start();
                    }
                }
            }
        }
        catch (Throwable saveError) {
            CrashReporter.instance.logError(saveError, true);
        }
        return p;
    }
    
    /**
     * remote true makes the view fill its parent at the origin with no touch handling. False makes
     * it a draggable inset whose surface is a media overlay, drawn above the other renderer. The
     * flag picks the layout, not the stream: showVideoLayout passes localView with true to swap
     * roles.
     */
    public final void layoutRenderer(CustomSurfaceViewRenderer view, boolean remote) {
        view.setX(0.0f);
        view.setZOrderMediaOverlay(!remote);
        view.setOnClickListener(null);
        if (remote) {
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            view.setOnTouchListener(null);
            view.setY(0.0f);
        }
        else {
            view.setY(computeTopMargin());
            Point screenSize = AppUtils.getScreenSize(callActivity);
            // The inset is 30% of screen width in a 720:1280 shape. On a 1080 px wide screen that
            // is 324 wide and round(324 × 1280 / 720) = 576 high, placed 5 dp in from the right
            // edge.
            final int localWidth = Math.round(screenSize.x * 0.3f);
            final int localHeight = Math.round((float) localWidth * 1280 / 720);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(localWidth, localHeight);
            view.setX(screenSize.x - localWidth - AppUtils.dpToPx(callActivity, 5));
            view.setLayoutParams(params);
            // Removing and re-adding the view, then bringing it to front, stacks the inset above
            // the full-screen renderer in the same parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
            ViewHelper.addViewQuietly(parent, view);
            parent.bringChildToFront(view);
            view.setOnTouchListener(new DragTouchListener(this, view));
            ViewHelper.setRoundedOutline(view, 12);
        }
    }
    
    /**
     * Places localView and remoteView side by side, each half the screen width and 60% of its
     * height, below the top margin. On 1080 × 1920 each is 540 × 1152, localView at x 0 and
     * remoteView at x 540. Any failure is logged and the remaining steps are skipped.
     */
    public final void layoutRenderers() {
        try
        {
            CustomSurfaceViewRenderer[] views = new CustomSurfaceViewRenderer[] { localView, remoteView };
            Point screenSize = AppUtils.getScreenSize(callActivity);
            int index = 0;
            for (int j = 0; j < 2; ++j) {
                CustomSurfaceViewRenderer view = views[j];
                view.setOnTouchListener(null);
                view.setZOrderMediaOverlay(true);
                int height = (int) Math.round(0.6 * screenSize.y);
                int width = screenSize.x / 2;
                int left;
                // index is 0 only on the first pass, so only the second view, remoteView, is
                // shifted right by one width.
                if (index == 1) {
                    left = width;
                }
                else {
                    left = 0;
                }
                view.setX((float)left);
                view.setY((float)computeTopMargin());
                view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                view.setOnClickListener((View.OnClickListener)new ClickHandler(this, view, 0));
                view.post((Runnable)new DeferredAction(view, left, 1));
                ViewHelper.setRoundedOutline(view, 0);
                index = 1;
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
    
    /**
     * main true makes localView full-screen and remoteView the inset, shows both and swaps the
     * dial panels for the countdown panel. False puts remoteView full-screen, hides localView and
     * brings the status label and dial panel back.
     */
    public final void showVideoLayout(boolean main) {
        MediaCallActivity activity = callActivity;
        // Only CRA and CAA set the connected text and start the call timer; other types just hide
        // the incoming status label.
        final boolean isOutgoing = "CRA".equals(activity.callType) || "CAA".equals(activity.callType);

        if (main) {
            layoutRenderer(localView, true);
            layoutRenderer(remoteView, false);
            localView.setVisibility(View.VISIBLE);
            remoteView.setVisibility(View.VISIBLE);
            if (isOutgoing) {
                final TextView callStatus = (TextView)activity.findViewById(2131363956);
                callStatus.setText(AppUtils.getString(R.string.status_connected));
                activity.startCallTimer();
            }
            else {
                activity.findViewById(R.id.incomingCallStatusLabel).setVisibility(View.GONE);
            }
            
            activity.findViewById(R.id.incomingAvatarImageSwitcher).setVisibility(View.GONE);
            activity.findViewById(R.id.incomingNameTextView).setVisibility(View.GONE);
            activity.findViewById(R.id.incomingCallDialPanel).setVisibility(View.GONE);
            activity.findViewById(R.id.countdownTimerPanel).setVisibility(View.VISIBLE);
            final ImageView camSwitchBtn = (ImageView)activity.findViewById(R.id.camSwitchBtn);
            final DeviceInfo2 deviceInfo2 = DeviceInfo2.instance;
            // The camera switch button shows only when Google Play is available and the running
            // package name differs from the literal checked; TaskHandler's context must be a
            // MainActivity for this cast.
            if(DeviceInfo2.isGooglePlayAvailable() && !"com.mobile.android.eris".equals(((MainActivity)TaskHandler.getInstance().context).getPackageName())) {
                camSwitchBtn.setVisibility(View.VISIBLE);
                camSwitchBtn.setOnClickListener((View.OnClickListener)new ClickHandler2(this, 0));
            }
            else {
                camSwitchBtn.setVisibility(View.GONE);
            }
        }
        else {
            layoutRenderer(remoteView, true);
            layoutRenderer(localView, false);
            localView.setVisibility(View.GONE);
            activity.findViewById(R.id.incomingCallStatusLabel).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.incomingCallDialPanel).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.countdownTimerPanel).setVisibility(View.GONE);
        }
    }
}
