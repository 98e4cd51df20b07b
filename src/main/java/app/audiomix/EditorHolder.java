package app.audiomix;

import app.ui3.TaskHandler;
import app.video.CompletionHandler;

/**
 * Keeps the TaskHandler given at construction; the reference never changes afterwards. As the
 * listener of the handler's video compose job it passes progress, the end (onDone) and a failure
 * (onPlay) on to the handler's playback listener.
 */
public final class EditorHolder implements CompletionHandler {
	public final TaskHandler container;

	public EditorHolder(TaskHandler container) {
		this.container = container;
	}

	@Override
	public void onProgress(double progress) {
		((PlaybackListener) container.holder).onProgress((float) progress);
	}

	@Override
	public void onComplete() {
		((PlaybackListener) container.holder).onDone();
	}

	@Override
	public void onFailed(Exception exception) {
		((PlaybackListener) container.holder).onPlay();
	}
}
