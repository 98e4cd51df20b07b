/*
 * Runs the audio-mix strip of a media edit screen. It binds views from the activity and sets a
 * range slider over the video's length. The user picks an audio file and a second range, in whole
 * seconds, in which that audio plays. applyVolume combines the volume toggle, that selection and
 * the PlayerController's play state: inside the selection the audio plays through a lazily created
 * ProgressBarTimer and the video is muted, otherwise the audio is paused. initRange must run
 * before the buttons work and before durationMs is used as a divisor, since it wires the listeners
 * and sets durationMs.
 */
package app.audiomix;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.media2.ProgressBarTimer;
import app.net.DeferredTask;
import app.ui.DismissListener2;
import app.bubble.ActionClickListener;
import app.dialogs.MultiActionClickListener;

import R.DialogDismissListener;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.activity.UMediaEditActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.umedia.video.frame.RangeSlider;
import com.mobile.eris.umedia.video.frame.TileView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class AudioMixEditor {
	public final UMediaEditActivity activity;
	public final String path;

	public final TileView tileView;
	public final ImageView volumeIcon;
	public final ImageView playButton;
	public final TextView durationText;
	public final RangeSlider rangeSlider;
	public final ImageView editButton;
	public final TextView infoText;
	public final File sourceFile;
	public final int paddingPx;
	/**
	 * End of the trimmed range in milliseconds; initRange sets it to the full duration, and with
	 * rangeStart (0 unless changed) it drives updateSizeLabel.
	 */
	public int rangeEnd;
	public int durationMs;
	public int rangeStart;
	public int playheadPos;

	public ProgressBarTimer player;
	public File audioFile;

	/**
	 * The mix selection bounds are in whole seconds, not milliseconds; initRange sets the end to
	 * the duration in seconds.
	 */
	public float selectionEnd = 0.0f;
	public float selectionStart = 0.0f;
	public boolean volumeOn = true;
	public boolean mixEnabled;
	/**
	 * A negative value means no volume has been chosen yet; applyVolume replaces it with 1.0 on
	 * first use.
	 */
	public float volume = -1.0f;
     /**
      * Reset to -1 by PlayerController.updateProgress whenever the video is paused.
      */
     public int pendingSeek = -1;

    public final PlayerController controller;


	/**
	 * Expects volumeOn to be flipped already, as EditModeClickListener does, so the icon and
	 * message shown match the new state before the volume is applied.
	 */
	public static void toggleVolume(AudioMixEditor editor) {
		try {
			boolean volumeOn = editor.volumeOn;
			try {
                ImageView imageView = editor.volumeIcon;
                UMediaEditActivity activity = editor.activity;
                if (volumeOn) {
					imageView.setImageDrawable(activity.getDrawable(2131231484));
					activity.showMsg(AppUtils.getString(2131952654));
				} else {
					imageView.setImageDrawable(activity.getDrawable(2131231483));
					activity.showMsg(AppUtils.getString(2131952653));
				}
				editor.applyVolume();
			} catch (Exception e) {
				CrashReporter.instance.logError(e, true);
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Copies the slider's two thumbs, index 0 as start and index 1 as end, into the selection and
	 * truncates them to ints for the label; values 3.7 and 12.0 give "3" and "12".
	 */
	public static void updateRangeLabel(AudioMixEditor editor, com.google.android.material.slider.RangeSlider slider, TextView textView) {
		try {
            editor.selectionStart = (Float) slider.getValues().get(0);
            editor.selectionEnd = (Float) slider.getValues().get(1);
			textView.setText(AppUtils.getString(2131952650, String.valueOf((int) editor.selectionStart), String.valueOf((int) editor.selectionEnd)));
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	public AudioMixEditor(UMediaEditActivity activity, String path, PlayerController controller) {
		this.activity = activity;
		this.tileView = activity.findViewById(2131364994);
		this.volumeIcon = activity.findViewById(2131364991);
		this.playButton = activity.findViewById(2131364982);
		this.durationText = activity.findViewById(2131364990);
		this.rangeSlider = activity.findViewById(2131364976);
		activity.findViewById(2131364970);
		this.editButton = activity.findViewById(2131364993);
		this.infoText = activity.findViewById(2131364995);
		this.sourceFile = new File(path);
        this.path = path;
        this.controller = controller;
		// A fixed 20 dp converted to pixels, used as the edit button's x position in initRange.
		this.paddingPx = AppUtils.dpToPx(this.activity, 20);
	}

	/**
	 * Lazily creates one ProgressBarTimer and then reuses it, so play, pause and resume from
	 * applyVolume and the dialog's play button all act on the same instance; the field stays null
	 * until the first call.
	 */
	public final ProgressBarTimer getPlayer() {
		if (this.player == null) {
			this.player = new ProgressBarTimer();
		}
		return this.player;
	}

	// While the mixed audio plays inside the selected range, the video itself is muted.
	public final void applyVolume() {
		PlayerController playerController = this.controller;
		try {
			// State 1 is what seekAndPlay sets just before starting the video, so it is read here
			// as playing.
			boolean isPlaying = playerController.player.state == 1;
			if (this.volume < 0.0f) {
				this.volume = 1.0f;
			}
			float videoVolume = this.volume;
			if (!this.volumeOn) {
				videoVolume = 0.0f;
			}
			if (this.audioFile != null) {
				// Both bounds are inclusive: with a selection of 5 to 10, a playhead at 10 still
				// plays the mix.
				if (isPlaying && ((float) this.playheadPos) >= this.selectionStart && ((float) this.playheadPos) <= this.selectionEnd) {
					// A paused timer is resumed rather than restarted, so the mix continues from
					// where it stopped.
					if (getPlayer().paused) {
						getPlayer().resume();
					} else {
                        String path = this.audioFile.getPath();
                        getPlayer().play(path, true, null, null);
					}
					// The video is muted only while the mix is actually playing.
					videoVolume = 0.0f;
				} else {
					getPlayer().pause();
				}
			}
			// The computed volume reaches only the current item's player, and only if one exists.
			StoryPlayer audioPlayer = playerController.player;
			if (audioPlayer != null) {
				if (audioPlayer.currentPlayer() != null) {
					audioPlayer.currentPlayer().player.setVolume(videoVolume);
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Takes the duration in milliseconds and sets it as the full slider range and as the
	 * size-label divisor.
	 */
	public final void initRange(int duration) {
		this.rangeEnd = duration;
        this.durationMs = duration;
		// Integer division runs before Math.round, so 12,900 ms becomes 12, not 13.
		this.selectionEnd = (float) Math.round(duration / 1000);
        this.rangeSlider.setRangeStart(this.rangeStart);
        this.rangeSlider.setRangeEnd(this.rangeEnd);
        this.infoText.setVisibility(View.GONE);
		this.editButton.setVisibility(View.GONE);
		this.editButton.setX((float) this.paddingPx);
        // The slider listener and controller.editor each get their own StoryPlayerListener; the
        // controller's one lets updateProgress reach this editor.
        this.rangeSlider.setRangeChangeListener(new StoryPlayerListener(this));
		StoryPlayerListener playerListener = new StoryPlayerListener(this);
        this.controller.editor = playerListener;
		// Mode 0 makes the volume icon toggle the volume; mode 1 makes the play button open the
		// mix flow.
		EditModeClickListener editModeClickListener = new EditModeClickListener(this, 0);
        this.volumeIcon.setOnClickListener(editModeClickListener);
		EditModeClickListener modeClickListener = new EditModeClickListener(this, 1);
        this.playButton.setOnClickListener(modeClickListener);
		updateSizeLabel();
		// Posting to the tile view defers the task to the UI thread's queue, so it runs after
		// initRange returns.
		DeferredTask deferredTask = new DeferredTask(this,2);
        this.tileView.post(deferredTask);
	}

	public final void showMixDialog(File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, 2132017570);
		UMediaEditActivity UMediaEditActivity = this.activity;
		View v = UMediaEditActivity.getViewFromLayout(Integer.valueOf(2131558864), null);
		TextView textView = v.findViewById(2131364929);
        ImageView imageView = v.findViewById(2131364930);
        ImageView imageView2 = v.findViewById(2131364931);
        com.google.android.material.slider.RangeSlider slider = v.findViewById(2131364933);
        LabelWithCheckBox labelWithCheckBox = v.findViewById(2131364928);
        TextView textView2 = v.findViewById(2131364932);
		// The label and thumbs start from the current selection, so reopening the dialog shows the
		// last chosen range.
		textView2.setText(AppUtils.getString(2131952650, String.valueOf((int) this.selectionStart), String.valueOf((int) this.selectionEnd)));
		labelWithCheckBox.setVisibility(View.GONE);
		slider.setValues(Float.valueOf(this.selectionStart), Float.valueOf(this.selectionEnd));
		slider.setValueFrom(0.0f);
		// Uses the same truncating seconds as initRange, so an untouched selectionEnd equals the
		// slider's upper bound.
		slider.setValueTo((float) Math.round(this.durationMs / 1000));
		textView.setText(file.getName());
		// The checkbox is bound to mixEnabled even though the line above hides it.
		labelWithCheckBox.bindLabel("audio_mix", AppUtils.getString(2131952649), this.mixEnabled, true);
		labelWithCheckBox.setResultListener(new StoryPlayerListener(this));
        PlayButtonListener playButtonListener = new PlayButtonListener(this, imageView, file);
        imageView.setOnClickListener(playButtonListener);
		ActionClickListener actionClickListener = new ActionClickListener(this, v, 2);
        imageView2.setOnClickListener(actionClickListener);
		RangeTouchListener rangeTouchListener = new RangeTouchListener(this, textView2);
        slider.addOnSliderTouchListener(rangeTouchListener);
		MultiActionClickListener multiActionClickListener = new MultiActionClickListener(this, 5, file, slider);
        DialogDismissListener dismissListener = new DialogDismissListener(25);
        builder.setPositiveButton(AppUtils.getString(2131952648), multiActionClickListener).setNegativeButton(AppUtils.getString(2131952460), dismissListener);
		builder.setView(v);
		Dialog dialog = builder.create();
		DismissListener2 dismissListener2 = new DismissListener2(this, 11);
		dialog.setOnDismissListener(dismissListener2);
		// Storing the dialog as the view's tag lets handlers that were given v, such as the
		// ActionClickListener, fetch the dialog from it.
		v.setTag(dialog);
		// Showing a dialog on a finishing activity can fail, so the dialog is skipped then.
		if (!this.activity.isFinishing()) {
			dialog.show();
		}
	}

	// Estimates the size of the trimmed range from the source file size.
	public final void updateSizeLabel() {
		try {
			long length = this.sourceFile.length();
			// Scales the file size by the share of the duration kept: a 10,000,000-byte file of
			// 20,000 ms trimmed to 0..5,000 gives 2,500,000 bytes, shown as "2.38 MB"; a zero
			// durationMs throws nothing here but yields a non-finite value.
			double sizeBytes = ((double) ((this.rangeEnd - this.rangeStart) * length)) / ((double) this.durationMs);
			NumberFormat decimalFormat = new DecimalFormat("0.00");
            // The thresholds are strict, so exactly 1024 bytes shows as "1024.00 B".
            this.durationText.setText(sizeBytes > 1048576.0d ? decimalFormat.format(sizeBytes / 1048576.0d) + " MB" : sizeBytes > 1024.0d ? decimalFormat.format(sizeBytes / 1024.0d) + " KB" : decimalFormat.format(sizeBytes) + " B");
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}
}
