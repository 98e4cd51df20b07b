/*
 * Serves as the button handler for several confirmation dialogs, with kind deciding how target and
 * argument are cast and used. The actions are playing a room, deleting a member's message,
 * switching the broadcast's audio state, or removing a match from the matches list. A target or
 * argument of the wrong type for its kind throws ClassCastException, which is caught and logged
 * like any other failure.
 */
package R;

import android.content.DialogInterface;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.ProfileInfo;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final Object argument;
    public final int kind;
    public final Object target;

    public DialogClickListener2(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is never read, so every button of a dialog takes the same action.
        switch (kind) {
            case 0: {
                try {
                    LiveBroadcastPresenter broadcast = (LiveBroadcastPresenter) target;
                    LiveRoom room = (LiveRoom) argument;
                    broadcast.playBroadcast(room);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
            return;
            case 1: {
                try {
                    // The static warned flag is set first, so it stays set even if the dismissal
                    // or the deletion below throws.
                    UserPickerPanel.warned = true;
                    dialog.dismiss();
                    UserPickerPanel sel = (UserPickerPanel) target;
                    Member member = (Member) argument;
                    sel.chatFragment.deleteMessage(member,true, true);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
            return;
            case 2: {
                final LiveBroadcastScreen screen = (LiveBroadcastScreen) target;
                try {
                    // The screen's audio state becomes 406 before anything else. The same code is
                    // then sent to the server for the room's parent id, and finally the audio icon
                    // is refreshed with false.
                    screen.audioState = 406;
                    screen.activity.showSnackBar(2131951828);
                    ((ImageView) argument).setImageDrawable(screen.activity.getDrawable(2131231072));
                    ChatCommandHandler handler = screen.chatCommandHandler;
                    handler.sendToServer(handler.screen.room.getParentId(), "", 406);
                    dialog.dismiss();
                    screen.updateAudioIcon(false);
                } catch(Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
            return;
            default: {
                try {
                    dialog.dismiss();
                    MatchesAdapter adapter = (MatchesAdapter) target;
                    ProfileInfo order = (ProfileInfo) argument;
                    MatchesAdapter.removeMatch(adapter, order);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
        }
    }
}
