/*
 * Turns a click into one of several announcement actions chosen by the actionId given at
 * construction: a confirmation dialog, opening the announcement panel, or telling the server to
 * enable or disable the announcement. Enable and disable both send a command through the broadcast
 * screen's chat command handler, update the owner's speaker-mode flag and then restart the
 * screen's program. Each branch catches and reports its own exceptions, so a failed click never
 * reaches the view system.
 */
package R;

import android.view.View;

import app.callback.CallbackRouter;
import app.dialogs.AppDialogs;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class ActionClickListener3 implements View.OnClickListener
{
    /**
     * Fixed for the listener's life; values 0 to 3 pick a branch, and any other value behaves like
     * 1.
     */
    public final int actionId;
    public final LiveAnnouncementView owner;


    public ActionClickListener3(LiveAnnouncementView view, int actionId)
    {
        this.actionId = actionId;
        this.owner = view;
    }

    @Override
    public void onClick(View view)
    {
        switch (actionId)
        {
            case 0:
            {
                try {
                    // The user's answer is not handled here; it goes to a CallbackRouter built
                    // with this listener and selector 7.
                    AppDialogs.showConfirm(null, AppUtils.getString(2131952652), new CallbackRouter(this, 7));
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
            // show announcement panel
            case 1:
            {
                try {
                    LiveAnnouncementView.showAnnouncementPanel(owner);
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
            // enable announcement
            case 2:
            {
                try
                {
                    ActivityActionHandler parser = owner.parser;
                    ProfileSummary profile = owner.currentAnnouncement;

                    // Assumes the parser's target is a LiveBroadcastScreen; any other type throws
                    // ClassCastException, which is logged and leaves isSpeakerMode unchanged.
                    LiveBroadcastScreen screen = (LiveBroadcastScreen)parser.target;
                    ChatCommandHandler cmdMgr = screen.chatCommandHandler;

                    String data = ActivityActionHandler.buildAnnouncementXml(profile);
                    // The announcement XML is nested inside an an_data element after an enable
                    // action, and is sent under command code 455 for the current stream.
                    data = "<an_action>enable</an_action><an_data>" + data + "</an_data>";
                    cmdMgr.sendToServer(cmdMgr.screen.room.getStreamId(), data, 455);
                    // Set only after sendToServer returns, so a throwing send leaves the flag as
                    // it was; the restart below runs with the new mode already set.
                    owner.isSpeakerMode = true;

                    owner.activity.screen.restartProgram(true);
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
            // disable announcement
            case 3:
            {
                try
                {
                    LiveBroadcastScreen screen = (LiveBroadcastScreen)owner.parser.target;
                    ChatCommandHandler cmdMgr = screen.chatCommandHandler;
                    // Disable sends just the action element with no data, under the same code 455
                    // as enable.
                    cmdMgr.sendToServer(cmdMgr.screen.room.getStreamId(), "<an_action>disable</an_action>", 455);
                    owner.isSpeakerMode = false;

                    owner.activity.screen.restartProgram(true);
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
            default:
                try {
                    LiveAnnouncementView.showAnnouncementPanel(owner);
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }
}
