package app.callback;

/**
 * Work handed to a DeferredTask under any code outside its own cases; run() calls invoke().
 */
public interface Action {

    void invoke();
}
