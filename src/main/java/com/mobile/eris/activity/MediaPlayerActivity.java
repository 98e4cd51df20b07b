/*
 * Plays a message's video. onCreate reads the profileId and msgId extras, wires the back button
 * and asks AudioPlayer.fetchAudioFile for the media with type "V", giving a dispatcher as the
 * callback. setupVideo then binds a VideoView to a media controller and the given path. The back
 * button stops playback before leaving.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mobile.eris.R;

import app.deviceinfo.CrashReporter;
import app.media2.AudioPlayer;

public class MediaPlayerActivity extends BaseActivity
{
	public VideoView videoView;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.content_media_player);
			Bundle extras = getIntent().getExtras();
			String profileId = extras.getString("profileId");
			String msgId = extras.getString("msgId");
			findViewById(R.id.iv_back_btn).setOnClickListener(new ActivityClickListener(this, 6));
			
			try
			{
				// String.valueOf turns a missing extra into the text "null" rather than a null
				// argument.
				AudioPlayer.fetchAudioFile(new ActivityCallbackDispatcher(this, 7), String.valueOf(profileId), String.valueOf(msgId), "V");
			}
			catch (Throwable th)
			{
				CrashReporter.instance.logError(th, true);
			}
		}
		catch (Throwable th)
		{
			CrashReporter.instance.logError(th, true);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		try
		{
			// videoView stays null until setupVideo runs, so a back press before that only leaves.
			if (videoView != null)
			{
				try
				{
					videoView.stopPlayback();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			super.onBackPressed();
		}
		catch (final Exception ex)
		{
			CrashReporter.instance.logError(ex, true);
		}
	}
	
	public static void setupVideo(final MediaPlayerActivity activity, final String path)
	{
		activity.videoView = activity.findViewById(R.id.iView_profile_image);
		
		// The same activity is passed to both constructor arguments.
		MediaController mediaController = new BackAwareMediaController(activity, activity);
		
		mediaController.setAnchorView(activity.videoView);
		
		activity.videoView.setMediaController(mediaController);
		
		activity.videoView.setVideoPath(path);
		activity.videoView.setOnPreparedListener(new VideoPreparedListener(activity));
	}
}
