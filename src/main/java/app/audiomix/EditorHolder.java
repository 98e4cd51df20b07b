package app.audiomix;

import app.ui3.TaskHandler;

/**
 * Keeps the TaskHandler given at construction; the reference never changes afterwards.
 */
public final class EditorHolder {
	public final TaskHandler container;

	public EditorHolder(TaskHandler container) {
		this.container = container;
	}
}
