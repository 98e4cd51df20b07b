package R;

import android.view.View;

import com.mobile.eris.model.LiveRoom;

import app.deviceinfo.CrashReporter;

/**
 * Click handler of a next-match candidate's tile buttons: hands the target room to the screen's
 * NextMatchController (updateMatch; mode 0 matched, any other mode not).
 */
public final class ActionClickListener4 implements View.OnClickListener
{
    public final LiveVideoLayoutManager owner;
    public final LiveRoom target;
    public final int mode;

    public ActionClickListener4(LiveVideoLayoutManager owner, LiveRoom liveRoom, int mode)
    {
       this.mode = mode;
       this.owner = owner;
       this.target = liveRoom;
    }

    @Override
    public void onClick(View view) 
    {
        // Mode 0 passes true as the second updateMatch argument and every other mode passes false;
        // exceptions are logged, never rethrown.
        if(mode == 0)
        {
            try
            {
                this.owner.controller.nextMatchController.updateMatch(this.target,true,false);
            }
            catch(Exception ex){CrashReporter.instance.logError(ex,true);}
        }
        else
        {
            try
            {
                this.owner.controller.nextMatchController.updateMatch(this.target,false,false);
            }
            catch(Exception ex){CrashReporter.instance.logError(ex,true);}
        }
    }
}
