/*
 * Routes a click on a team-panel control to one of three actions on its owning TeamPanel, chosen
 * by the kind fixed when the listener is built. The panel is read on every click, so the action
 * targets the panel's current controller or dialog at that moment.
 */
package app.broadcast.team;

import android.view.View;
import android.widget.LinearLayout;

import app.deviceinfo.CrashReporter;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Picks the branch onClick takes and cannot change after construction.
     */
    public final int kind;
    public final TeamPanel owner;


    public ActionClickListener(TeamPanel teamPanel, int kind) {
    	this.kind = kind;
        this.owner = teamPanel;
    }
    /**
     * Always builds the add-team variant (kind 1).
     */
    public ActionClickListener(TeamPanel teamPanel, LinearLayout linearLayout){
    	this.kind = 1;
        this.owner = teamPanel;
    }

    @Override
    public final void onClick(View view) {
        // 0 closes the controller's dialog (its dismiss listener submits the teams), 1 opens the
        // add-team dialog and any other value dismisses the panel's dialog; each failure is
        // logged, never rethrown.
        switch (kind) {
            case 0:
                try {
                    owner.controller.dismissDialog();
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            case 1:
                try {
                    TeamPanel teamPanel = owner;
                    TeamPanel.showAddTeamDialog(teamPanel);
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            default:
                try {
                    owner.dialog.dismiss();
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
        }
    }
}
