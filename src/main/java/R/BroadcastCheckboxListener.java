/*
 * Routes checkbox changes from a broadcast settings panel to the LiveBroadcastScreen it was built
 * with, and reacts to a downward swipe by starting that screen's watch timer. Chat visibility,
 * chat background and echo are applied locally, while the media-blocked and secured flags are also
 * stored as string preferences and sent to the server with the current user id.
 */
package R;

import android.view.MotionEvent;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CheckValidator;

import app.ui4.SwipeListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.CrashReporter;

public final class BroadcastCheckboxListener implements CheckValidator, SwipeListener
{
    public final LiveBroadcastScreen controller;
    public BroadcastCheckboxListener(LiveBroadcastScreen controller)
    {
        this.controller = controller;
    }

    
    @Override
    public boolean onValueChanged(String elementKey, boolean newValue)
    {
        try
        {
            // The literal is on the left of each equals, so a null elementKey matches no branch
            // instead of throwing, and an unknown key changes nothing.
            if("checkbox_fullchat".equals(elementKey))
            {
                controller.setChatVisibility(newValue);
            }
            else if("checkbox_chatbackground".equals(elementKey))
            {
                controller.setChatBackground(newValue);
            }
            else if("checkbox_mediablocked".equals(elementKey))
            {
                // Order matters: the room takes the new value first, then it is persisted as the
                // string "true" or "false", then sent with numeric code 439, so a failure in the
                // storage cast leaves the room changed but the server untold.
                controller.room.setBlockMedia(newValue);
                ImageLoader preferences = (ImageLoader) MainActivity.appState.storage;
                preferences.putString("BROADCAST_BLOCK_MEDIA", String.valueOf(newValue));
                controller.chatCommandHandler.sendToServer(controller.session.getUserId(), String.valueOf(newValue),439);
            }
            else if("checkbox_secured".equals(elementKey))
            {
                controller.room.setReported(newValue);
                ImageLoader preferences = (ImageLoader) MainActivity.appState.storage;
                preferences.putString("BROADCAST_SECURED", String.valueOf(newValue));
                // Reads the flag back from the room instead of using newValue.
                TaskHandler.getInstance().setSecureFlag(controller.activity,controller.room.isReported());
                controller.chatCommandHandler.sendToServer(controller.session.getUserId(), "<secured>" + newValue + "</secured>",449);
            }
            else if("checkbox_echoenabled".equals(elementKey))
            {
                controller.audio.setEchoEnabled(newValue);
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,true);}
        // Returns true whether or not a branch ran and whether or not an exception was logged.
        return true;
    }

    @Override
    public void onSwipeLeft(MotionEvent e) 
    {
        
    }

    @Override
    public void onSwipeRight(MotionEvent e) 
    {
        
    }

    @Override
    public void onSwipeUp(MotionEvent e) 
    {
    
    }

    @Override
    public void onSwipeDown(MotionEvent e) 
    {
        try
        {
            // Reaches the screen again through the activity rather than through the field, and
            // skips the timer when the activity or its screen is null.
            LiveVideoBroadcastActivity activity = this.controller.activity;
            if(activity != null)
            {
                LiveBroadcastScreen controller = activity.screen;
                if(controller != null)
                {
                    controller.startWatchTimer();
                }
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,true);}
    }

}
