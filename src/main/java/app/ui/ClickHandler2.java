/*
 * Routes clicks from several unrelated screens through one View.OnClickListener. The int mode
 * picks a branch in onClick, and five Object slots carry that branch's collaborators, which are
 * cast to concrete types only when the click arrives. The branches fill a sticker grid, open a
 * chat sticker tab, send a staged message for an order, switch top-list period tabs, show an
 * overlay tooltip, open a team menu and, for any other mode, send an invite. Each branch runs in
 * its own try block, so exceptions, including a wrong cast, go to CrashReporter and never leave
 * onClick.
 */
package app.ui;

import app.bubble.EventRelay;
import app.broadcast.team.TeamPanel;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.group.GroupInfo;
import app.invite.InviteUi;
import app.ui3.LiveOverlayController;
import app.ui3.OverlayItem;
import app.ui4.AppSession;
import R.LiveBroadcastScreen;
import R.TopListPanel;
import app.layout.Position;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Order;

import java.util.ArrayList;
import java.util.List;

public final class ClickHandler2 implements View.OnClickListener {
    /**
     * Selects the onClick branch. The five slots below have no fixed meaning; each branch decides
     * which concrete type it casts each one to.
     */
    public final int mode;
    public final Object owner;
    public final Object host;
    public final Object anchor;
    public final Object switcher;
    public final Object container;

    /**
     * General constructor for any mode. The parameter order (owner, host, switcher, anchor,
     * container, mode) differs from the field order, so callers must match this signature and not
     * the field list.
     */
    public ClickHandler2(Object owner, Object host, Object switcher, Object anchor, Object container, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.host = host;
        this.switcher = switcher;
        this.anchor = anchor;
        this.container = container;
    }

    /**
     * Fixes mode 5. The group goes to host and the ImageView root goes to switcher, because those
     * are the slots that branch 5 casts them from.
     */
    public ClickHandler2(TeamPanel panel, GroupInfo group, ImageView root, LinearLayout options, View topic) {
        mode = 5;
        this.owner = panel;
        this.host = group;
        this.switcher = root;
        this.container = options;
        this.anchor = topic;
    }

    /**
     * Fixes mode 1. The ChatInputPanel is given twice: once as owner, whose draftStore is used,
     * and once as switcher, which is passed to toggleStickerPanel.
     */
    public ClickHandler2(ChatInputPanel owner, ViewGroup host, View view, ChatInputPanel switcher, ViewGroup container) {
        mode = 1;
        this.owner = owner;
        this.host = host;
        this.anchor = view;
        this.switcher = switcher;
        this.container = container;
    }

    /**
     * Fixes mode 4. The clicked element view goes to anchor, and the text switcher and tooltip
     * container go to the slots that branch 4 casts.
     */
    public ClickHandler2(LiveOverlayController owner, View view, OverlayItem host, TextSwitcher switcher, LinearLayout container) {
        mode = 4;
        this.owner = owner;
        this.anchor = view;
        this.host = host;
        this.switcher = switcher;
        this.container = container;
    }

    public final void onClick(View v) {
        switch (mode) {
            // The clicked view's sticker_emoji_pop_up tag is passed on through String.valueOf, so
            // a missing tag reaches populateGrid as the text "null" and not as a null reference.
            case 0:
                try {
                    ((StickerPanel) owner).populateGrid(
                        (BaseActivity) host,
                        (MainActivity) switcher,
                        (View) anchor,
                        (ArrayList) container,
                        String.valueOf(v.getTag(R.id.sticker_emoji_pop_up)));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1:
                ChatInputPanel picker = (ChatInputPanel) owner;
                ViewGroup cont = (ViewGroup) this.host;
                try {
                    // The tab is only toggled when the container has no tag yet and the anchor
                    // view is GONE. Any other state makes the click do nothing.
                    if (cont.getTag() == null && ((View) this.anchor).getVisibility() == View.GONE) {
                        picker.draftStore.toggleStickerPanel((ChatInputPanel) switcher);
                        // cont is passed as both the first and the third argument to selectTab.
                        ChatInputPanel.selectTab(cont, (ViewGroup) container, cont);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 2:
                AppCompatButton cb = (AppCompatButton) this.container;
                try {
                    Order order = (Order) this.anchor;
                    // The spinner's selected position indexes the String array in host. For
                    // example, position 2 picks host[2]. If nothing is selected, Spinner reports
                    // -1, the array access throws, and the error is logged without sending.
                    String threshold = ((String[]) this.host)[((Spinner) switcher).getSelectedItemPosition()];
                    String stage = "S";
                    // With threshold "10" this builds
                    // "<r_trialCount>10</r_trialCount><r_stage>S</r_stage>", which is sent for the
                    // order's user together with the number 433.
                    String msg = "<r_trialCount>" + threshold + "</r_trialCount>" + "<r_stage>" + stage + "</r_stage>";
                    ((LiveBroadcastScreen) this.owner).getChatController()
                        .sendToServer(order.getUserId(), msg, 433);
                    // The button's tag holds the dialog that contains it. The dialog is dismissed
                    // only after a successful send, because a send failure jumps to the catch
                    // first.
                    if (cb.getTag() != null &&  cb.getTag() instanceof AlertDialog) {
                        ((AlertDialog) cb.getTag()).dismiss();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            // All four tab buttons are first styled inactive and liveNow is cleared, and then only
            // the clicked one is reactivated. This keeps exactly one active tab when the id
            // matches. Paging is then reset and page 0 is loaded, so the list restarts from the
            // beginning under the new filter.
            case 3:
                try {
                    ((TopListPanel) owner).styleTabButton((AppCompatButton) host, R.style.ToggleButtonStyleInactive);
                    ((TopListPanel) owner).styleTabButton((AppCompatButton) switcher, R.style.ToggleButtonStyleInactive);
                    ((TopListPanel) owner).styleTabButton((AppCompatButton) anchor, R.style.ToggleButtonStyleInactive);
                    ((TopListPanel) owner).styleTabButton((AppCompatButton) container, R.style.ToggleButtonStyleInactive);
                    ((TopListPanel) owner).liveNow = false;
                    // Each tab id sets its own period code, or liveNow for the live tab. An id
                    // matching none of the four leaves all tabs inactive and period unchanged, yet
                    // the list still reloads.
                    if (v.getId() == R.id.cmdAllTime) {
                        ((TopListPanel) owner).period = "PDA";
                        ((TopListPanel) owner).styleTabButton((AppCompatButton) host, R.style.ToggleButtonStyle);
                    } else if (v.getId() == R.id.cmdAllPurchases) {
                        ((TopListPanel) owner).period = "PWE";
                        ((TopListPanel) owner).styleTabButton((AppCompatButton) switcher, R.style.ToggleButtonStyle);
                    } else if (v.getId() == R.id.cmdPeriod) {
                        ((TopListPanel) owner).period = "PMO";
                        ((TopListPanel) owner).styleTabButton((AppCompatButton) anchor, R.style.ToggleButtonStyle);
                    } else if (v.getId() == R.id.cmdLiveNow) {
                        ((TopListPanel) owner).liveNow = true;
                        ((TopListPanel) owner).styleTabButton((AppCompatButton) container, R.style.ToggleButtonStyle);
                    }
                    ((TopListPanel) owner).resetPaging();
                    ((TopListPanel) owner).loadPage(0);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 4:
                try {
                    // The score switcher is refreshed only while the controller's timer is null.
                    if (((LiveOverlayController) owner).timer == null) {
                        LiveOverlayController.updateScoreSwitcher(
                            (View) anchor, (OverlayItem) host, (TextSwitcher) switcher);
                    }
                    // An anchor whose element_id tag is "score" gets tooltipMessage1, and any
                    // other anchor gets tooltipMessage2. The tooltip is shown at the top of the
                    // container, with 4000 passed as the duration.
                    String message = "score".equals((String) ((View) anchor).getTag(R.id.element_id))
                        ? AppUtils.getString(R.string.tooltipMessage1)
                        : AppUtils.getString(R.string.tooltipMessage2);
                    UiUtils.showDialog((LinearLayout) container, message, Position.TOP, 4000, R.style.tooltip_live);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 5:
                try {
                    // Opens the team menu for this group anchored on the ImageView. The handler
                    // wraps itself in an EventRelay with code 15 as the menu's callback.
                    TeamPanel.showTeamMenu((TeamPanel) owner, (GroupInfo) host, null, (ImageView) switcher, 1, new EventRelay(this, 15));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            // Used for every mode not listed above. The dialog stored as host's tag is dismissed
            // before the invite is sent. If that tag is not an AlertDialog, the cast throws and no
            // invite is sent.
            default:
                try {
                    ((AlertDialog) ((ViewGroup) this.host).getTag()).dismiss();
                    InviteUi.sendInviteMessage((InviteUi) owner, (LiveRoom) switcher, AppSession.instance.currentUser, (List) anchor, ((AppCompatEditText) container).getText().toString());
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
}
