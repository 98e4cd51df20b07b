/*
 * Play/pause button of the mix dialog. It keeps its state in the image view's tag: null means not
 * playing, "playing" means playing. It drives the editor's shared ProgressBarTimer.
 */
package app.audiomix;

import app.deviceinfo.CrashReporter;

import android.view.View;
import android.widget.ImageView;

import java.io.File;

public final class PlayButtonListener implements View.OnClickListener {
	public final ImageView imageView;

	public final File file;
	public final AudioMixEditor editor;

	public PlayButtonListener(AudioMixEditor editor, ImageView imageView, File file) {
        this.editor = editor;
		this.imageView = imageView;
        this.file = file;
	}

	@Override
	public final void onClick(View v) {
		try {
			Object oo = imageView.getTag();
			try {
				if (oo == null) {
					// A paused timer resumes from where it stopped; otherwise the file starts from
					// the beginning.
					if (editor.getPlayer().paused) {
						editor.getPlayer().resume();
					} else {
                        String path = file.getPath();
                        editor.getPlayer().play(path, false, null, null);
					}
					imageView.setImageDrawable(editor.activity.getDrawable(2131231373));
					imageView.setTag("playing");
					return;
				}
				// Clearing the tag first means the next click takes the play branch again.
				imageView.setTag(null);
				editor.getPlayer().pause();
				imageView.setImageDrawable(editor.activity.getDrawable(2131231423));
			} catch (Exception e) {
				CrashReporter.instance.logError(e, true);
			}
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}
}
