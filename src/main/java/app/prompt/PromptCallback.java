package app.prompt;

/** Answers a prompt; ActionClickListener's default kind calls it with no result. */
public interface PromptCallback {
    void onResult(Object result);
}
