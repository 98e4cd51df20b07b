/*
 * Runs the call screen for a ringing or connected call. onCreate requests camera, audio and
 * network permissions, creates the call-log recorder and looks up the proximity sensor.
 * bindCallView wires the controls, starts a ring vibration, and sets whether the proximity sensor
 * may turn the screen off. While the activity is resumed, sensor readings take or release a
 * screen-off wake lock. Shutdown always passes through endCall, which sets finishing, frees the
 * call resources and calls finish, whose second pass closes the activity; handleCallState turns
 * the call type into a log state.
 */
package com.mobile.eris.activity;

import app.storage.ImageLoader;
import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Order;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.DispatchTask;
import app.deviceinfo.ViewHelper;
import app.dialog.ClickHandler;
import app.dispatch.UiActionTask;
import app.media.AudioModeRunnable;
import app.media2.CallViewManager;
import app.overlay.CallOverlay;
import app.streaming.mux.TaskHandler;
import app.ui.CallsScreen;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import java.util.Map;
import java.util.Timer;

public class MediaCallActivity extends BaseActivity implements SensorEventListener
{
	/**
	 * Released in endCall; its inner session supplies the media player and switches video on and
	 * off.
	 */
	public CallViewManager callSession;
	/**
	 * Created by startCallTimer and cancelled by hideVideoViews and endCall.
	 */
	public Timer callTimer;
	public MainActivity mainActivity = null;
	public Order contact;
	public String callType;
	public CallsScreen callRecorder;
	public boolean paused = false;
	/**
	 * Guard between finish() and endCall(): false sends finish() into endCall, true lets it reach
	 * super.finish().
	 */
	public boolean finishing = false;
	public Vibrator vibrator = null;
	/**
	 * Current video state, flipped by toggleVideo; videoSession keeps the value bindCallView set
	 * first.
	 */
	public boolean videoActive;
	public boolean videoSession;
	/**
	 * Holds the id from saveCallLog so that a later cancelable handleCallState can mark that entry
	 * read.
	 */
	public Long callId = null;
	public SensorManager sensorManager;
	public Sensor proximitySensor;
	public PowerManager.WakeLock proximityWakeLock;
	/**
	 * Set in bindCallView, true only when the "video" parameter is false; onSensorChanged ignores
	 * readings while it is false.
	 */
	public boolean proximityEnabled = false;
	public CallOverlay hangupHandler;

	public static final int DEFAULT_STATE = '\0';

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS };

			requestPermission(permissions, new ActivityCallbackDispatcher(this, 6));

			callRecorder = new CallsScreen();

			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

			TaskHandler.getInstance().setKeepScreenOn(this, AppSession.instance.userProfile.hasAppSettings());
		}
		catch (final Throwable th)
		{
			CrashReporter.instance.logError(th, true);
		}
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy)
	{
	}

	@Override
	public void onPause()
	{
		try
		{
			super.onPause();
			paused = true;
			stopVibration();
			sensorManager.unregisterListener(this);

			// The held screen-off lock is released too. The next near reading after onResume
			// acquires it again.
			if (proximityWakeLock != null && proximityWakeLock.isHeld())
			{
				proximityWakeLock.release();
			}
		}
		catch (final Exception ex)
		{
			CrashReporter.instance.logError(ex, false);
		}
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			paused = false;
			// SENSOR_DELAY_FASTEST makes the screen go off quickly when the phone is raised to the
			// ear.
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
		catch (final Exception ex)
		{
			CrashReporter.instance.logError(ex, false);
		}
	}

	@Override
	public void onSensorChanged(final SensorEvent event)
	{
		try
		{
			if (proximityEnabled)
			{
				// For a proximity sensor, values[0] is the distance to the nearest object.
				final float distance = event.values[0];

				// Many sensors report only near or far, and far equals the maximum range. With a
				// range of 5.0, a reading of 0.0 takes the lock and 5.0 releases it.
				if (distance < proximitySensor.getMaximumRange())
				{
					try
					{
						PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

						if (powerManager != null)
						{
							// Created once and reused, so acquire and release always act on the
							// same lock.
							if (proximityWakeLock == null)
							{
								proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getClass().getName());
							}

							// Wake locks count references by default, so checking isHeld keeps
							// repeated near readings from stacking acquires that a single release
							// would not undo.
							if (proximityWakeLock != null && !proximityWakeLock.isHeld())
							{
								proximityWakeLock.acquire();
							}
						}
					}
					catch (final Exception ex)
					{
						CrashReporter.instance.logError(ex, false);
					}
				}
				else
				{
					if (proximityWakeLock != null && proximityWakeLock.isHeld())
					{
						proximityWakeLock.release();
					}
				}
			}
		}
		catch (final Exception t)
		{
			CrashReporter.instance.logError(t, true);
		}
	}

	@Override
	public void finish()
	{
		// The first call ends the call session, which calls finish() again
		if (!finishing)
		{
			endCall();
		}
		else
		{
			super.finish();
		}

		// Runs on both passes, including the one that only starts endCall.
		paused = false;
	}

	public void bindCallView(final boolean handleBusy, boolean silentRing, final Map params)
	{
		// Rings by vibration only when the ring is not silent and isAudioCall is true.
		if (!silentRing && isAudioCall())
		{
			try
			{
				// Vibrate while ringing
				final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				// Silent ringer mode skips vibration; vibrate and normal modes both vibrate.
				if (audioManager != null && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL))
				{
					vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

					// Vibrator timings: wait 2000 ms, vibrate 1000 ms, wait 3000 ms, vibrate 1000
					// ms. Repeat index 0 loops the whole pattern until stopVibration cancels it.
					long[] pattern = { 2000, 1000, 3000, 1000 };

					vibrator.vibrate(pattern, 0);
				}
			}
			catch (final Exception ex)
			{
				CrashReporter.instance.logError(ex, true);
			}
		}

		ImageView imageView = findViewById(R.id.iv_profile_image);
		ImageView btnMinimize = findViewById(R.id.ibt_minimize);
		ImageView btnAccept = findViewById(R.id.ibt_accept);
		TextView txtCallStatus = findViewById(R.id.tv_call_status);
		ImageView btnSwitchCam = findViewById(R.id.ibt_switch_cam);
		ImageView btnHangUp = findViewById(R.id.ibt_hang_up);
		ImageView btnMute = findViewById(R.id.ibt_mute);
		ImageView btnVideo = findViewById(R.id.ibt_video);
		ImageView btnSpeaker = findViewById(R.id.ibt_speaker);
		TextView tv_contact_name = findViewById(R.id.tv_contact_name);
		TextView txtDistrict = findViewById(R.id.tv_profile_district);
		TextView call_control_text = findViewById(R.id.call_control_text);

		// A busy call shows the accept and decline controls; otherwise they are hidden and the
		// label tells the user to tap to end.
		if (handleBusy)
		{
			View controlBtns = findViewById(R.id.llInComingControlBtns);
			controlBtns.setVisibility(View.VISIBLE);
			btnAccept.setOnClickListener(new ClickHandler(20, this, btnAccept, call_control_text, false));
			btnAccept.setVisibility(View.VISIBLE);
			call_control_text.setText(AppUtils.getString(R.string.Call_control_tap_accept));
			TextView txtDecline = findViewById(R.id.tv_decline);
			TextView txtcallControlText = findViewById(R.id.txtCallContolText);
			txtDecline.setOnClickListener(new MediaCallClickListener(this, 1));
			txtcallControlText.setOnClickListener(new MediaCallClickListener(this, 2));
		}
		else
		{
			findViewById(R.id.llInComingControlBtns).setVisibility(View.GONE);
			btnAccept.setVisibility(View.GONE);
			call_control_text.setText(AppUtils.getString(R.string.Call_control_tap_to_end));
		}

		// params must hold a Boolean under "video". A missing key fails on unboxing, and this
		// method does not catch it.
		if ((Boolean) params.get("video"))
		{
			txtCallStatus.setText(AppUtils.getString(R.string.Connecting_H_video, AppUtils.getString(R.string.Call).toUpperCase()));
			btnSwitchCam.setVisibility(View.VISIBLE);
			proximityEnabled = false;
		}
		else
		{
			txtCallStatus.setText(AppUtils.getString(R.string.Connecting_H, AppUtils.getString(R.string.Call).toUpperCase()));
			btnSwitchCam.setVisibility(View.GONE);

			proximityEnabled = true;

			// Audio calls stay in portrait, where the proximity sensor is meant to be used.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		btnMinimize.setOnClickListener(new MediaCallClickListener(this, 3));

		btnSwitchCam.setOnClickListener(new MediaCallClickListener(this, 4));

		// Button tags hold on/off state. Mute starts false and speaker starts true, and
		// toggleSpeaker reads the speaker tag as the current state.
		btnMute.setTag(false);

		btnMute.setOnClickListener(new MediaCallControlClickListener(this, btnMute, 0));

		// Taken from callType, not from params: "CRV" and "CAV" start with video on.
		videoActive = ("CRV".equals(callType) || "CAV".equals(callType));
		videoSession = videoActive;

		if (videoActive)
		{
			btnVideo.setImageDrawable(getDrawable(R.drawable.btnvideo));
		}
		else
		{
			btnVideo.setImageDrawable(getDrawable(R.drawable.btnnovideo));
		}

		btnVideo.setOnClickListener(new MediaCallControlClickListener(this, btnVideo, 1));

		btnSpeaker.setTag(true);
		btnSpeaker.setOnClickListener(new MediaCallControlClickListener(this, btnSpeaker, 2));

		// Holds only when params say no video but callType is "CRA" or "CRV". The speaker task
		// then runs one second later.
		if (proximityEnabled && !isAudioCall())
		{
			new Handler().postDelayed(new ActivityUiTask(this, btnSpeaker, 1), 1000);
		}

		btnHangUp.setOnClickListener(new MediaCallClickListener(this, 0));

		((ImageLoader) MainActivity.appState.activityRef).loadImage(contact, "smallImage=true", imageView, "circle");

		// An empty region leaves the district text as set by the layout.
		if (!AppUtils.isNullOrEmpty(contact.getRegion()))
		{
			txtDistrict.setText(contact.getRegion());
		}

		ViewHelper.applyTextOptions(tv_contact_name);

		tv_contact_name.setText(AppUtils.formatContact(contact.getName(), contact.getAge(), contact.isAccessible()));
	}

	public void endCall()
	{
		try
		{
			stopVibration();

			// Set before the finally block calls finish(), so that call reaches super.finish() and
			// does not loop back here.
			finishing = true;

			if (callSession != null)
			{
				callSession.release(true);
			}

			if (callTimer != null)
			{
				callTimer.cancel();
			}

			ChatActivity chatActivity = (ChatActivity) ActivityTracker.findActivity(ChatActivity.class);

			if (chatActivity != null && !chatActivity.isFinishing())
			{
				// The chat screen's task is run on that activity's own UI thread, and only while
				// it is not finishing.
				chatActivity.runOnUiThread(new ChatUiRunnable(chatActivity, 0));
			}

			if (hangupHandler != null)
			{
				// Dismissing runs here only on the main thread; from any other thread a
				// TaskRunnable is posted to the main looper instead.
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					hangupHandler.dismiss();
				}
				else
				{
					new Handler(Looper.getMainLooper()).post(new TaskRunnable(this, 9));
				}
			}
		}
		catch (final Throwable th)
		{
			CrashReporter.instance.logError(th, true);
		}
		finally
		{
			// Runs even if cleanup throws, so the activity still closes.
			finish();
		}
	}

	public void hideVideoViews()
	{
		try
		{
			// Does nothing unless one of the video flags is set.
			if (!(videoActive || videoSession))
			{
				return;
			}

			ViewGroup videoViewContainer = findViewById(R.id.video_preview_container);
			ImageViewObserver imgViewVideo = findViewById(R.id.handle_video);

			imgViewVideo.setVisibility(View.GONE);

			videoViewContainer.setVisibility(View.GONE);

			if (callTimer != null)
			{
				callTimer.cancel();
			}

			findViewById(R.id.call_timer).setVisibility(View.GONE);
		}
		catch (final Exception ex)
		{
			CrashReporter.instance.logError(ex, true);
		}
	}

	public boolean isAudioCall()
	{
		// True for every callType except "CRA" and "CRV", null included. So "CAV" counts as audio
		// yet starts with video on, while "CRA" is neither.
		return (!("CRA".equals(callType) || "CRV".equals(callType)));
	}

	@Override
	public boolean isPaused()
	{
		return paused;
	}

	public void resetPreviewLayout()
	{
		try
		{
			ViewGroup videoViewContainer = findViewById(R.id.video_preview_container);
			ImageViewObserver imgViewVideo = findViewById(R.id.handle_video);

			// The parent must be a RelativeLayout. The task is posted to it so it runs after that
			// layout's pending layout pass.
			if (!videoActive)
			{
				RelativeLayout layout = (RelativeLayout) imgViewVideo.getParent();
				layout.post(new UiActionTask(this, imgViewVideo, layout, videoViewContainer, 12));
			}
			else
			{
				imgViewVideo.setVisibility(View.GONE);
				videoViewContainer.setVisibility(View.GONE);
			}
		}
		catch (final Exception ex)
		{
			CrashReporter.instance.logError(ex, true);
		}
	}

	@Override
	public void setPaused(final boolean p)
	{
		this.paused = p;
	}

	public void showVideoViews()
	{
		try
		{
			// Acts only when both flags are false. A call whose videoSession was set at start
			// therefore never shows these views, even after video is turned off.
			if (!videoActive && !videoSession)
			{
				ViewGroup videoViewContainer = findViewById(R.id.video_preview_container);
				ImageViewObserver imgViewVideo = findViewById(R.id.handle_video);

				imgViewVideo.setVisibility(View.VISIBLE);
				videoViewContainer.setVisibility(View.VISIBLE);

				startCallTimer();

				findViewById(R.id.call_timer).setVisibility(View.VISIBLE);

				// The preview is reset only while the video image has no drawable yet.
				if (imgViewVideo.getDrawable() == null)
				{
					resetPreviewLayout();
				}
			}
		}
		catch (final Exception ex)
		{
			CrashReporter.instance.logError(ex, true);
		}
	}

	public void startCallTimer()
	{
		try
		{
			TextView tv = findViewById(R.id.call_timer);

			tv.setVisibility(View.VISIBLE);

			// Start time handed to the timer task, which works out elapsed time from it.
			final Long createdAt = DateUtils.currentTimeMillis();

			callTimer = new Timer();

			DispatchTask timerTask = new DispatchTask(4, tv, this, createdAt);

			// The task runs at once and then every 1000 ms on the Timer's own thread, not on the
			// UI thread.
			callTimer.schedule(timerTask, 0, 1000);

			// The tag is forced to true before toggling, so the speaker always ends up off. Trace:
			// isSpeaker true, the mode changes, speakerphone off, tag false.
			if (proximityEnabled && isAudioCall())
			{
				ImageView toggleButton = findViewById(R.id.ibt_speaker);
				toggleButton.setTag(true);
				toggleSpeaker(toggleButton);
			}
		}
		catch (final Exception e)
		{
			CrashReporter.instance.logError(e, true);
		}
	}

	public void stopVibration()
	{
		try
		{
			if (vibrator != null)
			{
				vibrator.cancel();
				vibrator = null;
			}
		}
		catch (final Exception e)
		{
			CrashReporter.instance.logError(e, false);
		}
	}

	public void toggleSpeaker(final ImageView toggleButton)
	{
		try
		{
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// The tag holds the state before the toggle; the button's new state is the opposite.
			boolean isSpeaker = (Boolean) toggleButton.getTag();

			boolean newSpeakerState = !isSpeaker;

			toggleButton.setTag(newSpeakerState);

			MediaPlayer mediaPlayer = callSession.callSession.getPlayer();

			// From API level 31 the earpiece path uses MODE_NORMAL and the new state is then
			// applied by a posted AudioModeRunnable. Older levels use MODE_IN_CALL.
			boolean useCommMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

			if (isSpeaker)
			{
				if (useCommMode)
				{
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
				else
				{
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}

				toggleButton.setImageResource(R.drawable.speaker_off);

				if (mediaPlayer != null && mediaPlayer.isPlaying())
				{
				}
			}
			else
			{
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

				toggleButton.setImageResource(R.drawable.speaker_on);

				if (mediaPlayer != null && mediaPlayer.isPlaying())
				{
				}
			}

			// The speakerphone turns on only when switching to speaker and no Bluetooth A2DP
			// output is active; switching away always turns it off.
			audioManager.setSpeakerphoneOn(!isSpeaker && !audioManager.isBluetoothA2dpOn());

			if (useCommMode)
			{
				new Handler().post(new AudioModeRunnable(7, audioManager, newSpeakerState));
			}
		}
		catch (Exception e)
		{
			CrashReporter.instance.logError(e, true);
		}
	}

	public void toggleVideo(final ImageView btnVideo)
	{
		try
		{
			// Each branch works from the old value, and the icon below follows the new value.
			final boolean wasActive = videoActive;

			videoActive = !wasActive;

			if (wasActive)
			{
				callSession.callSession.setVideoEnabled(false);

				// Tells the contact the new video state: "CSA" when video turns off, "CSV" when it
				// turns on.
				callSession.callState
						.sendCallStatus("CSA", contact.getUserId());

				showVideoViews();
			}
			else
			{
				callSession.callSession.setVideoEnabled(true);

				hideVideoViews();

				// The remote renderer is laid out again after the local views are hidden.
				callSession.layoutRenderer(callSession.remoteView, false);

				callSession.callState
						.sendCallStatus("CSV", contact.getUserId());
			}

			if (videoActive)
			{
				btnVideo.setImageDrawable(getDrawable(R.drawable.btnvideo));
			}
			else
			{
				btnVideo.setImageDrawable(getDrawable(R.drawable.btnnovideo));
			}
		}
		catch (Exception e)
		{
			CrashReporter.instance.logError(e, true);
		}
	}

	public static void handleCallState(final MediaCallActivity activity, boolean cancelable)
	{
		try
		{
			final boolean video = ("CRV".equals(activity.callType) || "CAV".equals(activity.callType));
			final char cancelCallState;

			// A cancelable call is always 'R'. Otherwise "CRV"/"CRA" give 'S', "CAV"/"CAA" give
			// 'M', and any other type, null included, gives 'X'.
			if (cancelable)
			{
				cancelCallState = 'R';
			}
			else if ("CRV".equals(activity.callType) || "CRA".equals(activity.callType))
			{
				cancelCallState = 'S';
			}
			else if ("CAV".equals(activity.callType) || "CAA".equals(activity.callType))
			{
				cancelCallState = 'M';
			}
			else
			{
				cancelCallState = 'X';
			}

			// 'R' marks the saved entry, 'X' records nothing, the other states save a log entry
			switch (cancelCallState)
			{
				case 'S':
					activity.callId = activity.callRecorder.saveCallLog(activity.contact, cancelCallState, video);
					// The id is cleared after saving, so a later 'R' will not mark this entry.
					activity.callId = null;
					break;

				case 'R':
					if (activity.callId != null)
					{
						activity.callRecorder.markCallsRead(activity.callId);
					}
					break;

				case 'X':
					break;

				default:
					// Reached only by 'M'. The id is kept so that a later cancelable call can mark
					// the entry read.
					activity.callId = activity.callRecorder.saveCallLog(activity.contact, cancelCallState, video);
			}
		}
		catch (Exception e)
		{
			CrashReporter.instance.logError(e, true);
		}
	}

	public static String formatDuration(final MediaCallActivity activity, long i)
	{
		// Pads to two digits for the timer display: 5 gives "05", 12 gives "12".
		if (i <= 9)
			return "0" + i;
		else
			return String.valueOf(i);
	}
}
