/*
 * Watches an animation on a label of a LiveAnnouncementView and, once it ends, schedules follow-up
 * work two seconds later on the owner activity's handler.
 */
package R;

import android.animation.Animator;
import android.widget.TextView;

import app.dialog.TaskRunnable;
import app.deviceinfo.CrashReporter;

public final class TextViewFadeListener implements Animator.AnimatorListener
{
    public final TextView label;
    public final LiveAnnouncementView owner;

    public TextViewFadeListener(LiveAnnouncementView owner, TextView label)
    {
        this.owner = owner;
        this.label = label;
    }


    @Override
    public void onAnimationStart(Animator animation)
    {
        // No action needed
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        try
        {
            // Posts a TaskRunnable built from this listener and the value 20, delayed by 2000 ms;
            // a failure, such as a null activity, is logged rather than thrown.
            owner.activity.getHandler().postDelayed(new TaskRunnable(this, 20), 2000);
        }
        catch(Exception ex)
        {
            CrashReporter.instance.logError(ex,true);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) 
    {
        
    }

    @Override
    public void onAnimationRepeat(Animator animation) 
    {
        
    }
}
