/*
 * Handles clicks for two buttons, chosen by mode. Mode 0 flips the editor's volume flag and
 * reapplies it. Any other mode pauses the video and mix through updateProgress, then either
 * requests audio read permissions with a StoryPlayerListener callback when no audio file is set,
 * or reopens the mix dialog for the chosen file.
 */
package app.audiomix;

import app.deviceinfo.CrashReporter;

import android.view.View;

public final class EditModeClickListener implements View.OnClickListener {
	public final int mode;
	public final AudioMixEditor editor;

	public EditModeClickListener(AudioMixEditor editor, int tag) {
		this.mode = tag;
        this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		switch (this.mode) {
			case 0:
				try {
					AudioMixEditor audioMixEditor = editor;
					// Flipping before toggleVolume matters, because toggleVolume picks the icon
					// and message from the new value.
					audioMixEditor.volumeOn = audioMixEditor.volumeOn ^ true;
					AudioMixEditor.toggleVolume(audioMixEditor);
					return;
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
					return;
				}
			default:
				AudioMixEditor audioMixEditor2 = editor;
				try {
					audioMixEditor2.controller.updateProgress();
					if (audioMixEditor2.audioFile == null) {
                        String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_AUDIO"};
                        StoryPlayerListener listener = new StoryPlayerListener(audioMixEditor2);
						audioMixEditor2.activity.requestPermission(permissions,listener);
					} else {
						audioMixEditor2.showMixDialog(audioMixEditor2.audioFile);
					}
				} catch (Exception e2) {
					CrashReporter.instance.logError(e2, true);
				}
		}
	}
}
