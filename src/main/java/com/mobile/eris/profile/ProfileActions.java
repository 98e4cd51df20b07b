/*
 * Singleton that sends profile requests for block, open chat, remove and location through the
 * app's request service, and also acts as their ResultListener. Each request passes an integer
 * code plus arguments. onPreExecute turns the code and arguments into a request path, and
 * onPostExecute reacts to the payload returned for the same code. The callback field and the saved
 * coordinates are shared state: a request method stores them before sending, and onPostExecute
 * reads them when the result arrives. It also builds the chat profile popup menu and the report
 * confirmation dialog.
 */
package com.mobile.eris.profile;

import android.app.Activity;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.deviceinfo.ViewHelper;
import app.dialogs.AppDialogs;
import app.gifts.ActionDispatcher;
import app.streaming.mux.TaskHandler;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.DialogClickListener;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.PrivacySettings;

public final class ProfileActions implements ResultListener {

    /**
     * Holds only the callback of the most recent request. It is set by requestBlockProfile,
     * requestOpenChat, requestRemove and showReportDialog, and is invoked by onPostExecute on an
     * enabled result; requestLocation leaves it unchanged.
     */
    public app.net2.ProfileActions callback = null;
    /**
     * Copied from the order by requestLocation before the request is sent, and read back in
     * onPostExecute for code 58 to open the map.
     */
    public Double latitude;
    public Double longitude;
    public static final ProfileActions INSTANCE = new ProfileActions();
    public static final ProfileActions instance = INSTANCE;

    public static ProfileActions getInstance() {
        return INSTANCE;
    }

    public static void showConfirmDialog(ProfileActions profileActions, boolean flag) {
        // The result is unused; the call throws NullPointerException when profileActions is null.
        profileActions.getClass();
        // The flag picks one of two strings, a question mark is appended, and the same flag is
        // handed to ScreenSettingCallback.
        String confirmText = AppUtils.getString(flag ? 2131953278 : 2131952108) + "?";
        AppDialogs.INSTANCE.showConfirm(null, confirmText, new ScreenSettingCallback(flag));
    }


    /**
     * Shows exactly one item of the pair: unblockItem when the settings are verified, otherwise blockItem.
     * If any argument is null, visibility is left unchanged.
     */
    public static void updateBlockMenuItems(MenuItem blockItem, MenuItem unblockItem, PrivacySettings settings) {
        if (blockItem == null || unblockItem == null || settings == null)
            return;

        if (settings.isVerified()) {
            unblockItem.setVisible(true);
            blockItem.setVisible(false);
        } else {
            blockItem.setVisible(true);
            unblockItem.setVisible(false);
        }
    }

    /**
     * Shows unfollowItem when pinned and followItem otherwise. If any argument is null, nothing changes.
     */
    public static void updateFollowMenuItems(MenuItem followItem, MenuItem unfollowItem, PrivacySettings settings) {
        if (followItem == null || unfollowItem == null || settings == null)
            return;

        if (settings.isPinned()) {
            followItem.setVisible(false);
            unfollowItem.setVisible(true);
        } else {
            followItem.setVisible(true);
            unfollowItem.setVisible(false);
        }
    }

    /**
     * Sends request code 16. The two ids and the flag become strings, which onPreExecute appends
     * as fromProfileId, profileId and block; a null id becomes the text "null" through
     * String.valueOf.
     */
    public final void requestBlockProfile(Long myId, Long otherId, boolean block, app.net2.ProfileActions callback) {
        // Casting the task handler's context to MainActivity throws if it is another type; any
        // Throwable here, including that one, is logged and nothing is sent.
        try {
            //Sends block request
            this.callback = callback;
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ((ImageLoader) MainActivity.appState.requestService).execute(this, 16, false, String.valueOf(myId), String.valueOf(otherId), String.valueOf(block));

            // When blocking, the match is removed locally right after the request is queued,
            // without waiting for its result.
            if (block) {
                SyncManager.getInstance().removeMatch(otherId, false, null);
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void requestBlockSelf(Long otherId, boolean block, app.net2.ProfileActions callback) {
        this.requestBlockProfile(AppSession.instance.currentUser.getUserId(), otherId, block, callback);
    }

    /**
     * Inflates the popup menu for v, decides item visibility from the order's privacy settings,
     * sets item icons and installs the click handling. Any existing click listener on v is
     * replaced by ActionClickListener3 holding this popup.
     */
    public final PopupMenu createProfileMenu(ChatActivity activity, View v, Order order) {

        PopupMenu popUpMenu = ViewHelper.createPopupMenu(activity, v);
        popUpMenu.inflate(2131689492);

        // The menu is passed to this helper only on API level 28 (Android 9) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            com.bumptech.glide.load.resource.drawable.a_2.j(popUpMenu.getMenu());
        }

        // findItem returns null for an id that is not in the inflated menu; the two update helpers
        // below return early on null items.
        MenuItem unblockItem = popUpMenu.getMenu().findItem(2131361988);
        MenuItem blockItem = popUpMenu.getMenu().findItem(2131361916);
        MenuItem followItem = popUpMenu.getMenu().findItem(2131361950);
        MenuItem unfollowItem = popUpMenu.getMenu().findItem(2131361989);
        MenuItem notificationItem = popUpMenu.getMenu().findItem(2131361990);
        MenuItem viewreportItem = popUpMenu.getMenu().findItem(2131361941);
        MenuItem reportItem = popUpMenu.getMenu().findItem(2131361940);

        // Compares exact class names, so this branch runs only when the runtime class is
        // ChatActivity itself and not a subclass.
        if (activity.getClass().getName().equals(ChatActivity.class.getName())) {
            notificationItem.setVisible(true);
            reportItem.setVisible(true);
            viewreportItem.setVisible(true);
            activity.updateFavoriteMenuItem(popUpMenu, viewreportItem);
        }

        // Both pairs follow the same privacy settings; when those are null, the helpers keep the
        // visibility given by the menu resource.
        updateBlockMenuItems(blockItem, unblockItem, order.getPrivacySettings());
        updateFollowMenuItems(followItem, unfollowItem, order.getPrivacySettings());

        // Each call sets the icon of one menu item by id; the remaining arguments differ per item.
        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361965,
                2131231238, 8, 2131100755);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361916,
                2131231098, 7, -1);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361988,
                2131231525, 7, 2131100755);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361962,
                2131231549, 8, -1);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361950,
                2131231222, 8, 2131100755);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361989,
                2131231526, 8, 2131100755);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361940,
                2131231184, 6, 2131100755);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361934,
                2131231157, 8, -1);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361990,
                2131231077, 8, 2131100755);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361922,
                2131231254, 8, 2131100755);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361968,
                2131231235, 8, 2131100755);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361964,
                2131231457, 8, 2131100755);

        ViewHelper.setMenuItemIcon(popUpMenu.getMenu(),
                2131361963,
                2131231456, 8, 2131100755);


        popUpMenu.setOnMenuItemClickListener(new ChatMenuItemClickListener(this, activity, order, blockItem, unblockItem, followItem, unfollowItem, popUpMenu));
        v.setOnClickListener(new ActionClickListener3(popUpMenu, 2));


        return popUpMenu;
    }

    /**
     * Sends request code 34 with the order itself. onPreExecute reads the order's user id, and
     * onPostExecute takes the order back from the first item of the payload.
     */
    public final void requestOpenChat(Order order, app.net2.ProfileActions callback) {
        try {
            this.callback = callback;
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ((ImageLoader) MainActivity.appState.requestService).execute(this, 34, false, order);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds the message from type. "W" gives "Warn " plus the name; "S" and every other value
     * each use a stored prefix, followed by a space, the name and a question mark. For example,
     * type "W" with name Sam gives "Warn Sam?". The confirm button hands type, callback and order
     * to DialogClickListener in mode 1.
     */
    public final void showReportDialog(Order order, String type, app.net2.ProfileActions callback) {
        this.callback = callback;
        // The dialog is attached to whichever activity is on top at call time.
        Activity activity = ActivityTracker.getTopActivity();
        String appString;
        if ("W".equals(type)) {
            StringBuilder sb = new StringBuilder("Warn ");
            sb.append(order.getName());
            sb.append("?");
            appString = sb.toString();
        } else if ("S".equals(type)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(AppUtils.decryptString("S78ba0FfrQeFHqkvNOz3DvcBsOlSbD4LB486kp0OcLcdqXDYL02FTw=="));
            sb2.append(" ");
            sb2.append(order.getName());
            sb2.append("?");
            appString = sb2.toString();
        } else {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(AppUtils.decryptString("S78ba0FfrQeFHqkvNOz3DpTo1uSWTfIigaZo5CEcU2R1z3rhDZwV/AU1MCYpJ1sf"));
            sb3.append(" ");
            sb3.append(order.getName());
            sb3.append("?");
            appString = sb3.toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
        builder.setPositiveButton(AppUtils.getString(2131952484), new DialogClickListener(this, type, callback, order, 1))
                .setNegativeButton(AppUtils.getString(2131952468), new DismissDialogListener(3));
        // If the top activity is finishing, the builder is discarded and nothing is shown.
        if (!activity.isFinishing()) {
            builder.setTitle(AppUtils.getString(2131952461))
                    .setMessage(appString)
                    .create()
                    .show();
        }
    }

    /**
     * Sends request code 58 with the user id as a string; unlike the other request methods, this
     * one does not replace the callback.
     */
    public final void requestLocation(Order order) {
        try {
            /* Sends location request */
            latitude = order.getLatitude();
            longitude = order.getLongitude();

            /* Send location request */
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ((ImageLoader) MainActivity.appState.requestService).execute(this, 58, true, String.valueOf(order.getUserId()));
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void requestRemove(Order order, app.net2.ProfileActions callback) {
        try {
            this.callback = callback;
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ((ImageLoader) MainActivity.appState.requestService).execute(this, 36, false, order);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Dispatches by request code, and every branch ignores a null or not-enabled payload. Codes
     * 58, 34 and 36 have their own work; 16, 97 and 107 only notify the callback; any other code
     * does nothing.
     */
    @Override
    public final void onPostExecute(MainActivity activity, int i, ItemPayload itemPayload) {
        if (i == 58) {
            if (itemPayload == null || !itemPayload.isEnabled()) {
                return;
            }
            // Uses the coordinates held in the fields at the moment the result arrives.
            TaskHandler.getInstance().openLocationMap(latitude, longitude);
        } else if (i == 34 && itemPayload != null && itemPayload.isEnabled()) {
            // Expects at least one item whose first element is an Order; an empty array throws
            // here, and nothing in this method catches it.
            Order order = (Order) itemPayload.getItems()[0];
            activity.getClass();
            ActionDispatcher actionDispatcher = (ActionDispatcher) MainActivity.appState.actionDispatcher;
            Long userId = order.getUserId();
            actionDispatcher.getClass();
            // Guests skip the socket message; a signed-in user sends an empty message of type 46
            // to the other user.
            if (!AppSession.instance.currentUser.isGuest()) {
                ((MainActivity) TaskHandler.getInstance().context).getWebSocket().sendSimpleMessage(userId, "", 46);
            }
            if (this.callback != null) {
                this.callback.onAction();
            }

            // Runs after the callback; code 36 makes the same call with false instead of true.
            ViewHelper.updateRelationCounter(1, true, order);
        } else if (i == 36 && itemPayload != null && itemPayload.isEnabled()) {
            Order order2 = (Order) itemPayload.getItems()[0];
            if (this.callback != null) {
                this.callback.onAction();
            }

            ViewHelper.updateRelationCounter(1, false, order2);
        } else if ((i == 16 || i == 97 || i == 107) && itemPayload != null && itemPayload.isEnabled() && this.callback != null) {
            this.callback.onAction();
        }
    }

    /**
     * Builds the request path for a code from the arguments given to execute, in their order. Each
     * branch starts with appendFormatted on a code-specific string resource and the opening query
     * text. For example, code 16 with "5", "9", "true" ends with
     * "?fromProfileId=5&profileId=9&block=true".
     */
    @Override
    public final String onPreExecute(MainActivity activity, int i, Object... objArr) {
        if (i == 16) {
            StringBuilder sb = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953201, new Object[0], sb, "?fromProfileId=");
            sb.append(objArr[0]);
            sb.append("&profileId=");
            sb.append(objArr[1]);
            sb.append("&block=");
            sb.append(objArr[2]);
            return sb.toString();
        } else if (i == 97) {
            StringBuilder sb2 = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953202, new Object[0], sb2, "?fromProfileId=");
            sb2.append(objArr[0]);
            sb2.append("&profileId=");
            sb2.append(objArr[1]);
            sb2.append("&block=");
            sb2.append(objArr[2]);
            sb2.append("&id=");
            sb2.append(objArr[3]);
            sb2.append("&seconds=");
            sb2.append(objArr[4]);
            return sb2.toString();
        } else if (i == 34) {
            StringBuilder sb3 = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953205, new Object[0], sb3, "?profileId=");
            sb3.append(((Order) objArr[0]).getUserId());
            return sb3.toString();
        } else if (i == 36) {
            StringBuilder sb4 = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953216, new Object[0], sb4, "?profileId=");
            sb4.append(((Order) objArr[0]).getUserId());
            return sb4.toString();
        } else if (i == 58) {
            StringBuilder sb5 = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953215, new Object[0], sb5, "?profileId=");
            sb5.append(objArr[0]);
            return sb5.toString();
        } else if (i != 107) {
            return null;
        } else {
            StringBuilder sb6 = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953200, new Object[0], sb6, "?profileId=");
            sb6.append(objArr[0]);
            sb6.append("&type=");
            sb6.append(objArr[1]);
            return sb6.toString();
        }
    }
}
