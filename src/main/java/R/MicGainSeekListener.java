/*
 * Drives a microphone-gain seek bar on the broadcast screen. While the thumb moves, a floating
 * label beside the thumb shows the value in db and the status label is hidden. When the touch
 * ends, the labels swap back and the mic is muted or unmuted depending on whether the value is
 * zero. The gain, reduced by the stream's GOP-seconds setting, then goes either to the WebRTC
 * board controller or to the SrsPublisher.
 */
package R;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.model.StreamConfig;

import net.midezo.yasea.SrsPublisher;

import app.broadcast.VideoRendererRegistry;
import app.call.RtcManager;
import app.ui4.AppSession;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import video.CaptureCallbacks;

public final class MicGainSeekListener implements SeekBar.OnSeekBarChangeListener
{
    public final LiveBroadcastScreen presenter;
    public final TextView valueLabel;
    public final int padding;
    public final LinearLayout trackLayout;
    public final TextView statusLabel;
    public final StreamConfig settings;
    public final BroadcasterService broadcaster;


    public MicGainSeekListener(LiveBroadcastScreen presenter, TextView textView, int padding, LinearLayout linearLayout, TextView textView2, StreamConfig settings, BroadcasterService broadcasterService)
    {
        this.presenter = presenter;
        this.valueLabel = textView;
        this.padding = padding;
        this.trackLayout = linearLayout;
        this.statusLabel = textView2;
        this.settings = settings;
        this.broadcaster = broadcasterService;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int x;
        // The seek bar's tag remembers the last progress seen and so gives the direction of
        // movement; it counts as 0 when no tag is set.
        int previousProgress = 0;

        try
        {
            if (seekBar.getTag() != null)
            {
                previousProgress = (Integer)seekBar.getTag();
            }

            valueLabel.setText(seekBar.getProgress() + " db");
            // The label goes on the trailing side of the thumb: with padding 10 and thumb bounds
            // 200 to 230, moving up gives x = 190 and moving down gives x = 240. If that x lands
            // within padding of the track layout's left or right edge, the label moves to the
            // thumb's other side.
            if (seekBar.getProgress() > previousProgress)
            {
                x = (seekBar.getThumb().getBounds().left - padding);
            }
            else
            {
                x = (seekBar.getThumb().getBounds().right + padding);
            }

            if (x <= (trackLayout.getLeft() + padding))
            {
                x = (seekBar.getThumb().getBounds().right + padding);
            }

            if (x >= (trackLayout.getRight() - padding))
            {
                x = (seekBar.getThumb().getBounds().left - padding);
            }

            valueLabel.setX(x);
            valueLabel.setVisibility(View.VISIBLE);
            statusLabel.setVisibility(View.GONE);

            // Stored after positioning, so the next change compares against this value.
            seekBar.setTag(seekBar.getProgress());
        }
        catch (Exception ex)
        {
            CrashReporter.instance.logError(ex, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        try
        {
            statusLabel.setVisibility(View.VISIBLE);
            valueLabel.setVisibility(View.GONE);

            AudioManager am = (AudioManager) presenter.activity.getSystemService(Context.AUDIO_SERVICE);
            // Progress 0 means mute. The result is applied both to the activity's controller and
            // to the system AudioManager, and it picks the status text, weight and colour.
            boolean isMute = seekBar.getProgress() == 0;

            presenter.activity.getController().setMicMuted(isMute);
            am.setMicrophoneMute(isMute);

            if (isMute)
            {
                statusLabel.setText(AppUtils.getString(2131952046));
                statusLabel.setTypeface(null, Typeface.BOLD);
                statusLabel.setTextColor(presenter.activity.getResources().getColor(2131100854));
            }
            else
            {
                statusLabel.setText(AppUtils.getString(2131952194));
                statusLabel.setTypeface(null, Typeface.NORMAL);
                statusLabel.setTextColor(presenter.activity.getResources().getColor(2131099691));
            }

            // The raw progress is kept in a static field on LiveBroadcastScreen and is shared by
            // all screens.
            LiveBroadcastScreen.savedBitrate = seekBar.getProgress();

            // Gain is the progress minus the stream's GOP seconds, floored at 0: progress 12 with
            // 5 gives 7, and progress 3 gives 0.
            int micGain = LiveBroadcastScreen.savedBitrate - settings.getGopSeconds();
            if (micGain < 0)
                micGain = 0;

            BroadcastController info = broadcaster.serviceHelper;
            // In WebRTC mode the gain is written to the board controller's touchY, but only when a
            // renderer exists for the current user. Otherwise it goes to the SrsPublisher if one
            // exists, and is dropped if not.
            if (info.liveActivity.webRtcMode)
            {
                CaptureCallbacks renderer = (CaptureCallbacks) VideoRendererRegistry.getInstance().renderersById.get(AppSession.instance.currentUser.getUserId());
                if (renderer != null)
                {
                    RtcManager.getInstance().boardController.touchY = micGain;
                }
            }
            else
            {
                SrsPublisher pub = info.publisher;
                if (pub != null)
                {
                    pub.setGain(micGain);
                }
            }
        }
        catch (Exception ex)
        {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
