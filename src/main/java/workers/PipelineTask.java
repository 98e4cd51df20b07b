package workers;

import app.streaming.mux.TaskHandler;

/**
 * One stage (0, 1 or 2) of a type-26 mux TaskHandler, started on the shared pool by its
 * constructor (common.Helpers.runAsync) once the handler's sources and callbacks are set. The
 * app builds no type-26 handler and holds no stage's work, so a stage does nothing.
 */
public final class PipelineTask implements Runnable {

    public final TaskHandler handler;
    public final int stage;

    public PipelineTask(TaskHandler handler, int stage) {
        this.handler = handler;
        this.stage = stage;
    }

    @Override
    public void run() {
    }
}
