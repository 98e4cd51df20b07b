/*
 * On a click, sends the text field's content as a story comment through the owner's StoryActivity,
 * with a CallbackRouter code 4 on this listener as the callback. When the owner's activity is any
 * other type, the click is ignored, and exceptions are logged.
 */
package app.ui2;

import android.view.View;
import android.widget.EditText;

import app.callback.CallbackRouter;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.StoryActivity;

public final class StoryInputClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(View view) {

        try
        {
            BaseActivity activity = this.owner.activity;
            // Because of the instanceof check, a null activity also makes the click a no-op.
            if (!(activity instanceof StoryActivity)) {
                return;
            } else {
                StoryActivity actualActivity = ((StoryActivity) activity);
                EditText targetText = this.inputField;
                CallbackRouter callbackRouter = new CallbackRouter(this, 4);
                actualActivity.sendComment(targetText, callbackRouter);
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final StoryFeedLoader owner;
    public final EditText inputField;

    public StoryInputClickListener(StoryFeedLoader owner, EditText inputField)
    {
        this.owner = owner;
        this.inputField = inputField;
    }
}
