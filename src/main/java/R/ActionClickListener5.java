/*
 * Handles a click on a member entry of a live broadcast screen, with the constructor's mode
 * choosing the action. Modes 0 and 1 both open that member's profile card. Any other mode opens
 * the comment popup for the member, anchored to the clicked view, and then makes the panel
 * visible. Each branch logs a thrown exception to the crash reporter and returns, so the exception
 * never reaches the click dispatch.
 */
package R;

import android.view.View;

import com.mobile.eris.model.Member;
import app.deviceinfo.CrashReporter;

public final class ActionClickListener5 implements View.OnClickListener {
    public final int mode;
    public final LiveBroadcastScreen screen;
    public final Member member;

    public ActionClickListener5(LiveBroadcastScreen liveBroadcastScreen, Member member, int i) {
        this.mode = i;
        this.screen = liveBroadcastScreen;
        this.member = member;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        LiveBroadcastScreen liveBroadcastScreen = this.screen;
        Member member = this.member;
        switch (i) {
            case 0:
                try {
                    liveBroadcastScreen.showProfileCard(member);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    liveBroadcastScreen.showProfileCard(member);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            default:
                try {
                    // The popup is shown before the panel is made visible, so if showPopup throws,
                    // setPanelVisible is skipped.
                    liveBroadcastScreen.getCommentHelper().showPopup(view, member, true, 80);
                    liveBroadcastScreen.setPanelVisible(true);
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                    return;
                }
        }
    }
}
