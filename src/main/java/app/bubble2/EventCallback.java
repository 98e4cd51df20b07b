/*
 * Callback contract with a single method that is handed a TaskHandler.
 */
package app.bubble2;

import app.streaming.mux.TaskHandler;

public interface EventCallback {
    void onEvent(TaskHandler taskHandler);
}
