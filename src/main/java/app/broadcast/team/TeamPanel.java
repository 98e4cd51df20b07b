/*
 * Shows the team panel of a live broadcast as a dialog and keeps it in step with the team list
 * held at `model.teamState.host`. `setup` must run first. It records the `createdAt` of each team
 * in `originalIds` as the baseline, inflates the root view, wires the buttons and then builds the
 * cards through `refreshTeams`. `refreshTeams` rebuilds one card per team through
 * `createTeamCard`, and each member row is filled by `bindMemberView`. The static helpers take the
 * panel as an argument and read its shared fields. `hasTeamChanges` compares the current ids with
 * the baseline, and `submitTeams` sends the list as an XML message only when it changed.
 */
package app.broadcast.team;

import app.gifts.GameHandler;
import app.gifts.MultiClickListener;

import app.callback.ImageLoader;

import app.deviceinfo.AppUtils;
import app.deviceinfo.ViewHelper;
import app.deviceinfo.CrashReporter;

import app.ui.DismissListener2;
import app.ui.MatchScreen;
import app.ui.ClickHandler2;

import app.bubble.DialogShowListener;
import app.bubble.EventRelay;
import app.bubble.MenuTarget;

import R.LiveBroadcastScreen;
import R.GameCallbacks;

import app.ui3.TaskHandler;
import app.ui3.BaseState;
import app.ui3.SessionController;

import app.live.ui.DialogCallbacks;

import app.effects.DispatchTask;

import app.ui4.AppSession;

import app.group.GroupInfo;
import app.group.PendingRequest;

import app.roster.TeamJson;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.model.Order;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * TeamPanel — renders the team management panel.
 * Lists the teams with their members and lets users create, join and leave teams.
 */
public final class TeamPanel {

    public static int instanceCount;

    public LiveVideoBroadcastActivity activity;
    public SessionController model;
    /**
     * Gates every editing path: `canAddTeam` returns false, `submitTeams` does nothing, member
     * removal stays hidden and no dismiss listener is attached while this is false.
     */
    public boolean editable;
    public TaskHandler controller;

    /**
     * Holds the `createdAt` values of the teams present when `setup` ran. It stays null until
     * then, so `hasTeamChanges` and anything calling it need `setup` first.
     */
    public ArrayList originalIds;
    /**
     * Team limits passed to `setup`; when null, `canAddTeam` falls back to
     * `model.panel.getCurrentStats()`.
     */
    public BaseState rules;
    public ViewDialog dialog;
    public View rootView;
    /**
     * Listener from `setup`; `submitTeams` calls its `dialogs.fetchSettings()` when no overlay is
     * active.
     */
    public DialogCallbacks callback;

    // Colour palette for new teams; the first colour no team uses yet is preselected
    public static final int[] teamColorIds = {
        2131100842, 2131100359, 2131100688, 2131100507, 2131100674,
        2131100403, 2131100581, 2131100344, 2131100370, 2131100916
    };

    /**
     * Shows the popup menu of a team card (mode 1) or of a member row (mode 2).
     */
    public static void showTeamMenu(TeamPanel panel, GroupInfo team, PendingRequest request, ImageView anchor,
                                    int mode, MenuTarget target) {
        // Any exception while building the menu, including a failing cast of `target`, is logged
        // through `CrashReporter` and no menu appears.
        try {
            PopupMenu menu = ViewHelper.createPopupMenu(panel.activity, anchor);
            menu.inflate(2131689482);
            MenuItem editTeamItem = menu.getMenu().findItem(2131363629);
            MenuItem removeMemberItem = menu.getMenu().findItem(2131363628);
            MenuItem joinItem = menu.getMenu().findItem(2131363626);
            MenuItem leaveItem = menu.getMenu().findItem(2131363627);
            MenuItem pendingItem = menu.getMenu().findItem(2131363625);
            // All five items start hidden and the branches below reveal only the ones that apply,
            // so a mode other than 1 or 2 opens an empty menu.
            editTeamItem.setVisible(false);
            removeMemberItem.setVisible(false);
            joinItem.setVisible(false);
            leaveItem.setVisible(false);
            pendingItem.setVisible(false);

            // Is the current user already in this team?
            ArrayList members = team.requests;
            // Membership is tested against `team.requests`, the same list `createTeamCard` renders
            // as member rows, by comparing each user id with the current user's id.
            boolean isMember = false;
            if (members != null && !members.isEmpty()) {
                for (PendingRequest member : (ArrayList<PendingRequest>) team.requests) {
                    if (member.user.getUserId().equals(AppSession.instance.currentUser.getId())) {
                        isMember = true;
                        break;
                    }
                }
            }

            // Team card: editors who may still add teams get the edit item. A non-member sees the
            // pending item when `MatchScreen.hasMember(team, userId, true)` holds, otherwise the
            // join item only while an overlay is active. A member sees the leave item.
            if (mode == 1) {
                if (panel.canAddTeam()) {
                    editTeamItem.setVisible(true);
                    ViewHelper.setMenuItemIcon(menu.getMenu(), 2131363629, 2131231450, 8, 2131100755);
                }
                if (!isMember) {
                    Long userId = AppSession.instance.currentUser.getId();
                    if (MatchScreen.hasMember(team, userId, true)) {
                        pendingItem.setVisible(true);
                        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131363625, 2131231086, 8, 2131100755);
                    } else if (panel.model.hasActiveOverlay()) {
                        joinItem.setVisible(true);
                        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131363626, 2131231086, 8, 2131100755);
                    }
                } else {
                    leaveItem.setVisible(true);
                    ViewHelper.setMenuItemIcon(menu.getMenu(), 2131363627, 2131231089, 8, 2131100755);
                }
            } else if (mode == 2) {
                // Member row: an editor gets the remove item on someone else's row, anyone gets
                // leave on their own row, and a non-editor on another user's row gets no item.
                boolean isSelf = request.user.getUserId().equals(AppSession.instance.currentUser.getId());
                if (panel.editable && !isSelf) {
                    removeMemberItem.setVisible(true);
                    ViewHelper.setMenuItemIcon(menu.getMenu(), 2131363628, 2131231133, 8, 2131100755);
                } else if (isSelf) {
                    leaveItem.setVisible(true);
                    ViewHelper.setMenuItemIcon(menu.getMenu(), 2131363627, 2131231089, 8, 2131100755);
                }
            }
            // Item clicks are handled by `MenuItemClickListener`, which receives the panel and the
            // target as an `EventRelay`.
            menu.setOnMenuItemClickListener(new MenuItemClickListener(panel, (EventRelay) target));
            menu.show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Shows the dialog for creating a new team.
     */
    public static void showAddTeamDialog(TeamPanel panel) {
        SessionController model = panel.model;
        int size = ((ArrayList) model.teamState.host).size();
        LiveVideoBroadcastActivity activity = panel.activity;
        // Hard cap of ten teams: at ten or more the limit message, formatted with 10, is shown and
        // no dialog is built.
        if (size >= 10) {
            activity.showMsg(AppUtils.formatString(2131951912, new Object[]{10}));
            return;
        }

        ViewDialog dialog = new ViewDialog(activity, 2132017575);
        View dialogView = activity.getViewFromLayout(Integer.valueOf(2131558532), null);
        dialog.setContentView(dialogView);

        View saveButton   = dialogView.findViewById(2131362394);
        CardView colorCard = (CardView) dialogView.findViewById(2131362393);

        // Picks the first palette colour that matches no team's `memberCount`, the field
        // `createTeamCard` uses as the card colour. Example: teams coloured with palette entries 0
        // and 1 give index 2. If all ten are taken, the loop never assigns and index 0 stays.
        int colorIdx = 0;
        for (int i = 0; i < 10; i++) {
            boolean colorAllocated = false;
            for (GroupInfo team : (ArrayList<GroupInfo>) model.teamState.host) {
                if (team.memberCount == activity.getColor(teamColorIds[i])) {
                    colorAllocated = true;
                    break;
                }
            }
            if (!colorAllocated) {
                colorIdx = i;
                break;
            }
        }

        int[] idx = teamColorIds;
        if (colorIdx >= 10) {
            colorIdx = 0;
        }
        int defaultColor = activity.getColor(idx[colorIdx]);
        colorCard.setCardBackgroundColor(defaultColor);
        // The colour is kept as the card's Integer tag as well as its background, and the same
        // card is handed to both the colour-picker listener (code 5) and the save listener.
        colorCard.setTag(Integer.valueOf(defaultColor));
        colorCard.setOnClickListener(new app.bubble.ActionClickListener((Object) panel, (Object) colorCard, 5));

        TextView teamNameInput = (AppCompatEditText) dialogView.findViewById(2131362401);
        teamNameInput.setHint(AppUtils.formatString(2131951920, new Object[]{10}));
        // The save listener receives the name input, the colour card and the dialog, with code 15.
        saveButton.setOnClickListener(new MultiClickListener(panel, teamNameInput, colorCard, dialog, 15));

        // The dialog resizes when the keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setOnShowListener(new DialogShowListener(teamNameInput, 1, panel));
        dialog.show();
    }

    /**
     * Shows the pending join requests of a team with accept/decline buttons.
     */
    public static void showTeamMembers(TeamPanel panel, GroupInfo team) {
        LiveVideoBroadcastActivity activity = panel.activity;
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout container = new LinearLayout(activity);
        ViewHelper.addViewQuietly(scrollView, container);
        container.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        // The title counts `team.members`, the same list whose entries become request rows below.
        title.setText(AppUtils.formatString(2131951911, new Object[]{team.members.size()}));
        ViewHelper.addViewQuietly(container, title);
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = AppUtils.dpToPx(16);
        title.setLayoutParams(titleParams);
        int unit = AppUtils.dpToPx(4);
        title.setPadding(unit * 3, unit, unit * 3, unit);
        title.setTextColor(activity.getColor(2131100816));
        title.setBackground(activity.getDrawable(2131231683));
        ViewDialog dialog = new ViewDialog(activity, 2132017571);
        dialog.setContentView(scrollView);
        int padding = AppUtils.dpToPx(16);
        container.setPadding(padding, padding, padding, padding);
        // Rows are bound with `participant` true, so they show the accept button instead of the
        // remove button. Two child views get `RequestClickListener` codes 0 and 1, and both
        // listeners also get the dialog.
        for (final PendingRequest request : (ArrayList<PendingRequest>) team.members) {
            View row = activity.getViewFromLayout(Integer.valueOf(2131558531), null);
            panel.bindMemberView(team, request, row, true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(params);
            // Changing the margin after `setLayoutParams` still takes effect, because the same
            // params object is mutated before the row is laid out; the value is half the 16dp
            // padding.
            params.bottomMargin = padding / 2;
            row.findViewById(2131362937).setOnClickListener(new RequestClickListener(panel, dialog, team, request, 0));
            row.findViewById(2131362935).setOnClickListener(new RequestClickListener(panel, dialog, team, request, 1));
            ViewHelper.addViewQuietly(container, row);
        }
        dialog.show();
    }

    /**
     * Sends the edited team list, or notifies the callback when the session is not active.
     */
    public static void submitTeams(TeamPanel panel) {
        // When the panel is not editable, this method does nothing, not even the fewer-than-two-teams
        // message.
        if (panel.editable) {
            // With fewer than two teams nothing is sent and the minimum-teams message is shown
            // instead.
            if (panel.hasMultipleTeams()) {
                boolean changed = panel.hasTeamChanges();
                SessionController model = panel.model;
                // The list is serialised by `TeamJson.toJsonString`, wrapped by `buildXml` under
                // the key "teamList" and sent raw through the session's `GameHandler`. This
                // happens only when the list changed and an overlay is active.
                if (changed && model.hasActiveOverlay() && panel.editable) {
                    MatchScreen teamState = model.teamState;
                    String teamList = ((TeamJson) teamState.content).toJsonString();
                    GameHandler handler = ((SessionController) teamState.root).bridge;
                    GameCallbacks callbacks = (GameCallbacks) handler.primary;
                    HashMap map = new HashMap<>();
                    map.put("teamList", teamList);
                    handler.sendRawMessage(callbacks.buildXml("teamList", map, false, true));
                }
                // This branch does not depend on changes. It runs only when no overlay is active,
                // so if the overlay state holds between the two checks, at most one of the two
                // branches acts per call.
                if (panel.callback != null && !model.hasActiveOverlay()) {
                    DialogCallbacks callback = panel.callback;
                    try {
                        callback.dialogs.fetchSettings();
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
            } else {
                String message = AppUtils.formatString(2131951923);
                panel.activity.showMsg(message);
            }
        }
    }

    public final boolean canAddTeam() {
        // Without unlimited teams, adding stops once two teams exist; a null list counts as
        // allowed. Example: limited rules with 1 team give true, with 2 teams give false.
        if (!editable) return false;
        BaseState rulesToCheck = rules != null ? rules : model.panel.getCurrentStats();
        if (!rulesToCheck.unlimitedTeams) {
            List teams = (ArrayList) model.teamState.host;
            if (teams != null && teams.size() >= 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates a team card and adds it to the team holder.
     */
    public final View createTeamCard(GroupInfo team) {
        // This is the same holder that `refreshTeams` clears before rebuilding.
        LinearLayout container = (LinearLayout) this.rootView.findViewById(2131362399);
        Integer layoutId = 2131558530;
        BaseActivity baseActivity = this.activity;
        View teamView = baseActivity.getViewFromLayout(layoutId, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = AppUtils.dpToPx(12);
        teamView.setLayoutParams(params);
        teamView.setTag(team);

        View requestsButton = teamView.findViewById(2131364811);
        TextView requestCountLabel = (TextView) teamView.findViewById(2131364812);
        ArrayList members;
        // The requests button appears only for editors when the team has pending entries. It shows
        // their count, and clicking it sends code 4.
        if (editable && (members = team.members) != null && !members.isEmpty()) {
            requestsButton.setVisibility(View.VISIBLE);
            requestCountLabel.setText(AppUtils.formatString(2131951911, new Object[]{team.members.size()}));
            requestsButton.setOnClickListener(new app.bubble.ActionClickListener(this, team, 4));
        } else {
            requestsButton.setVisibility(View.GONE);
        }

        ((TextView) teamView.findViewById(2131362400)).setText(team.groupId);
        ((CardView) teamView.findViewById(2131362393)).setCardBackgroundColor(team.memberCount);
        ImageView menuButton = (ImageView) teamView.findViewById(2131364810);
        menuButton.setOnClickListener(new ClickHandler2(this, team, menuButton, container, teamView));

        // Member rows are bound with `participant` false, so each row gets the remove button wired
        // to `MultiClickListener` code 16.
        ArrayList reqs = team.requests;
        if (reqs != null && !reqs.isEmpty()) {
            LinearLayout memberRows = (LinearLayout) teamView.findViewById(2131362402);
            for (PendingRequest request : (ArrayList<PendingRequest>) team.requests) {
                View row = baseActivity.getViewFromLayout(Integer.valueOf(2131558531), null);
                bindMemberView(team, request, row, false);
                row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ViewHelper.addViewQuietly(memberRows, row);
            }
        }
        ViewHelper.addViewQuietly(container, teamView);
        // `measure(0, 0)` uses UNSPECIFIED specs, so the card gets its wrap-content size before
        // layout and callers can read the measured dimensions right away.
        teamView.measure(0, 0);
        return teamView;
    }

    public final void refreshTeams() {
        LinearLayout parent = (LinearLayout) rootView.findViewById(2131362399);
        // Clearing first keeps repeated refreshes from stacking duplicate cards.
        parent.removeAllViews();

        Iterator it = ((ArrayList) model.teamState.host).iterator();
        while (it.hasNext()) {
            GroupInfo current = (GroupInfo) it.next();
            createTeamCard(current);
        }

        // The posted task (code 7) runs on the UI thread after the current pass, once the new
        // cards are attached.
        rootView.post(new DispatchTask(this, 7));
        updateButtons();
    }

    /**
     * Fills a member row; a request row ({@code participant} true) shows the accept/decline
     * buttons instead of the member menu.
     */
    public final void bindMemberView(GroupInfo userTeam, PendingRequest request, View requestView,
                                   boolean participant) {
        Context ctx = this.activity;
        // Any failure while binding is logged and leaves the row partly filled instead of breaking
        // the whole list.
        try {
            ImageView imageView = (ImageView) requestView.findViewById(2131362938);
            TextView userName = (TextView) requestView.findViewById(2131362075);
            TextView userProfession = (TextView) requestView.findViewById(2131362940);
            View acceptButton = requestView.findViewById(2131362936);
            // The accept button is hidden by default and shown only for request rows.
            acceptButton.setVisibility(View.GONE);
            ImageView removeUser = (ImageView) requestView.findViewById(2131363972);
            if (!participant) {
                removeUser.setOnClickListener(new MultiClickListener(this, userTeam, request, removeUser, 16));
            } else {
                userName.setTextColor(ctx.getColor(2131100890));
                userProfession.setTextColor(ctx.getColor(2131100890));
                removeUser.setVisibility(View.GONE);
                acceptButton.setVisibility(View.VISIBLE);
            }
            ImageLoader loader = ImageLoader.getInstance();
            Order profile = LiveBroadcastScreen.toProfileModel(request.user);
            String[] options = {"circle"};
            // The avatar URL is built from the user's profile model with the small, circular
            // options.
            loader.loadWithOptions(ImageLoader.buildUrl(profile, "smallImage=true&circle=true"), imageView, options);
            userName.setText(request.user.getName());
            ViewHelper.applyTextOptions(userName);
            if (request.user.getSignature() != null) {
                // The signature is appended to the current text after a comma, giving for example
                // "Ann, hello".
                userName.setText(((Object) userName.getText()) + ", " + request.user.getSignature());
            }
            // The second line appears only when both attachments and date of birth are non-empty;
            // attachments are cut to 30 characters by `AppUtils.truncate`.
            if (!AppUtils.isEmpty(request.user.getAttachments()) && !AppUtils.isEmpty(request.user.getDateOfBirth())) {
                userProfession.setVisibility(View.VISIBLE);
                userProfession.setText(AppUtils.truncate(30, request.user.getAttachments(), true) + ", " + request.user.getDateOfBirth());
            } else {
                userProfession.setVisibility(View.GONE);
            }
            // A click on the whole row sends code 3 together with the request and the
            // `participant` flag.
            requestView.findViewById(2131362939).setOnClickListener(new R.ActionClickListener(this, 3, request, participant));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final boolean hasMultipleTeams() {
        int minTeams = 2;
        return (((ArrayList) model.teamState.host).size() >= minTeams);
    }

    public final boolean hasTeamChanges() {
        for (GroupInfo current : (ArrayList<GroupInfo>) model.teamState.host) {
            Long id = current.createdAt;
            // A current id missing from the baseline means a team was added. Example: baseline [1,
            // 2] and now [1, 2, 3] gives true at id 3.
            if (!originalIds.contains(id)) {
                return true;
            }
        }
        // With every id present, only the count can differ. Example: baseline [1, 2] and now [1]
        // gives true, while the same ids in another order give false.
        return originalIds.size() != ((ArrayList) model.teamState.host).size();
    }

    public final void updateButtons() {
        View submitButton = rootView.findViewById(2131362387);
        View submitDivider = rootView.findViewById(2131362388);
        View teamsHeader = rootView.findViewById(2131362412);

        // Submitting is offered only for changed lists with at least two teams
        if (hasTeamChanges() && hasMultipleTeams() && editable) {
            submitButton.setVisibility(View.VISIBLE);
            submitDivider.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
            submitDivider.setVisibility(View.GONE);
        }

        // Header visibility
        if (!((ArrayList) model.teamState.host).isEmpty()) {
            teamsHeader.setVisibility(View.VISIBLE);
        } else {
            teamsHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the panel dialog and fills it with the current teams.
     */
    public final void setup(BaseState limitData, DialogCallbacks listener) {
        // The limits are stored before any `canAddTeam` call below reads them.
        this.rules = limitData;

        // Original team ids, used to detect changes
        this.originalIds = new ArrayList<>();
        // Captures the baseline before the view is built, so teams added later count as changes.
        for (GroupInfo group : (ArrayList<GroupInfo>) model.teamState.host) {
            this.originalIds.add(Long.valueOf(group.createdAt));
        }
        this.callback = listener;

        // `rootView` must be set before any `findViewById` call below and before `updateButtons`
        // and `refreshTeams`, which both read it.
        this.rootView = this.activity.getViewFromLayout(Integer.valueOf(2131558535), null);
        ViewHelper.underlineText((TextView) rootView.findViewById(2131362412));

        View submitButton = rootView.findViewById(2131362387);
        View submitDivider = rootView.findViewById(2131362388);
        View addButton = rootView.findViewById(2131362394);
        View addLabel = rootView.findViewById(2131362395);
        LinearLayout teamRows = (LinearLayout) rootView.findViewById(2131362399);

        // 0 and 8 are the values of `View.VISIBLE` and `View.GONE`. Click listeners are attached
        // only when adding is allowed.
        int visibility;
        if (canAddTeam()) {
            submitButton.setOnClickListener(new ActionClickListener(this, 0));
            addButton.setOnClickListener(new ActionClickListener(this, teamRows));
            visibility = 0;
        } else {
            visibility = 8;
        }
        // The submit button and divider start hidden when nothing changed and either fewer than
        // two teams exist or adding is not allowed. `updateButtons` later recomputes both.
        if (!hasTeamChanges() && (!hasMultipleTeams() || !canAddTeam())) {
            submitButton.setVisibility(View.GONE);
            submitDivider.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(visibility);
            submitDivider.setVisibility(visibility);
        }
        addButton.setVisibility(visibility);
        addLabel.setVisibility(visibility);

        Point screenSize = AppUtils.getScreenSize();
        View content = this.rootView;
        int dialogWidth = screenSize.x;
        // The dialog takes the full screen width and 70% of the height, rounded. Example: a
        // 2000px-high screen gives 1400px.
        int dialogHeight = Math.round(screenSize.y * 0.7F);
        ViewDialog createdDialog = this.dialog = controller.showDialog(dialogWidth, content, dialogHeight);
        if (this.editable) {
            // The dismiss listener (code 14) is attached only for editors.
            createdDialog.setOnDismissListener(new DismissListener2(this, 14));
        }

        // The view with this id gets `ActionClickListener` code 2.
        this.rootView.findViewById(2131362392).setOnClickListener(new ActionClickListener(this, 2));
        updateButtons();
        // `refreshTeams` ends with another `updateButtons` call, once the cards exist.
        refreshTeams();
    }
}
