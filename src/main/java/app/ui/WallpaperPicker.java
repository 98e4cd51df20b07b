/*
 * Drives the wallpaper picker panel of a ChatInputPanel. The first attachHost fetches the user's
 * wallpaper files with request 11 and builds a GridView over the session user's media files
 * through a GiftAdapter. It also creates the click handlers; later calls only show the panel
 * again. onPostExecute handles the results: request 11 stores the parsed files on the session user
 * and refreshes the grid, asking for camera and storage permissions when the first list is empty.
 * Request 9 forces a reload, and request 82 sets one file's status and approval state to A.
 * onPreExecute builds the URL for each of these three types.
 */
package app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.callback.BeautyPhotoDialog;
import app.callback.CallbackRouter;
import app.callback.FileChooser;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.gifts.GiftAdapter;
import app.gifts.PurchaseCallback;
import app.net2.ResultListener;
import app.callback.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.UserProfile3;

import java.util.ArrayList;
import java.util.Iterator;

public final class WallpaperPicker implements ResultListener {

    /**
     * Static, so once any picker has loaded the list, requestWallpapers skips the fetch for every
     * instance unless forceReload is set.
     */
    public static boolean loaded;
    public AlertDialog dialog;
    /**
     * Selected file ids as Long; each is written into the fileIds list of request 9, and the count
     * badge shows the list's size.
     */
    public final ArrayList selectedIds;
    public FileChooser gridController;
    /**
     * Views shown for the current selection; clearSelection hides each of them before emptying the
     * list.
     */
    public final ArrayList imageViews;
    public GiftAdapter adapter;
    /**
     * Reset to false whenever a preview dialog opens, and set to true by the add button before it
     * dismisses the dialog.
     */
    public boolean previewLoaded;
    public ClickHandler addClickAction;
    /**
     * True from the first attachHost until the first request 11 result, so only that result can
     * start the permission request on an empty list.
     */
    public boolean pendingLoad;
    public ShowCountDialogListener permissionController;
    public app.media2.ClickHandler cameraLauncher;
    public ChatInputPanel host;
    public GridView grid;
    public boolean attached;
    public Long lastReminderTime;
    public int index;
    /**
     * Queue of file ids for loadNextImage, read at index; requestPermissions empties it and resets
     * index to 0.
     */
    public final ArrayList pendingIds;

    public WallpaperPicker() {
        this.selectedIds = new ArrayList();
        this.gridController = null;
        this.imageViews = new ArrayList();
        this.adapter = null;
        this.addClickAction = null;
        this.permissionController = null;
        this.cameraLauncher = null;
        this.host = null;
        this.grid = null;
        this.dialog = null;
        this.attached = false;
        this.lastReminderTime = null;
        this.index = 0;
        this.pendingIds = new ArrayList();
    }

    /**
     * Opens a preview for the id at index with a CallbackRouter in mode 1, and does nothing once
     * index reaches the end of the queue; it does not advance index itself.
     */
    public static void loadNextImage(WallpaperPicker picker) {
        if (picker.index < picker.pendingIds.size()) {
            Long id = (Long) picker.pendingIds.get(picker.index);
            LoadCallback callback = new CallbackRouter(picker, 1);
            picker.showPreviewDialog(id, false, callback);
        }
    }

    /**
     * Needs setupGrid to have run first, since adapter is null until then.
     */
    public final void clearSelection() {
        ArrayList<ImageView> checkBoxes = this.imageViews;
        for (ImageView imgCheck : checkBoxes) {
            imgCheck.setVisibility(View.GONE);
        }
        this.imageViews.clear();
        this.selectedIds.clear();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Unlike clearSelection, this empties the lists without hiding their views.
     */
    public final void setupGrid() {
        this.selectedIds.clear();
        this.imageViews.clear();
        RelativeLayout layout = (RelativeLayout) this.host.rootView.findViewById(R.id.bp_wall_paper_picker_layout_id);
        ChatInputPanel.resizeView(layout, false);
        this.grid = (GridView) this.host.rootView.findViewById(R.id.bp_wall_paper_grid_id);
        Object obj = TaskHandler.getInstance().context;
        AppSession session = AppSession.instance;
        // Reads the media files of the session's current user, which must be non-null; a throw
        // here propagates to attachHost, which logs it.
        UserProfile3[] data = session.currentUser.getMediaFiles();
        GiftAdapter giftAdapter = new GiftAdapter(data, 1);
        giftAdapter.owner = this;
        this.adapter = giftAdapter;
        this.grid.setAdapter(this.adapter);
        // The FileChooser wraps the new adapter with a PermissionCallback bound to this picker and
        // is kept as gridController.
        FileChooser fileChooser = new FileChooser(
                this.adapter, new PermissionCallback(this)
        );
        this.gridController = fileChooser;
    }

    public final void attachHost(ChatInputPanel host) {
        try {
            // host is replaced and its panel made visible on every call, not only the first.
            this.host = host;
            host.setInputVisible(R.id.bp_wall_paper_picker_layout_id, true);
            // attached is set only after the request and grid setup succeed, so a throw there
            // leaves it false and the next call runs the setup again.
            if (!this.attached) {
                this.pendingLoad = true;
                MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
                boolean forceReload = false;
                this.requestWallpapers(activity, forceReload);
                this.setupGrid();
                this.attached = true;
                cameraLauncher = new app.media2.ClickHandler(this, host, 7);
                addClickAction = new ClickHandler(this, 0);
                permissionController = new ShowCountDialogListener(this, host);
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    public final void requestWallpapers(MainActivity activity, boolean forceReload) {
        AppSession session = AppSession.instance;
        // Skipped when there is no current user, or when the list is already loaded and
        // forceReload is false; the user's id is sent as the first argument of request 11.
        if ((session.currentUser != null) && ((!loaded) || forceReload)) {
            String userId = String.valueOf(session.currentUser.getId());
            ((app.storage.ImageLoader) MainActivity.appState.activityRef).execute(
                    this, 11, true, userId, null
            );
        }
    }

    public final void updateCountBadge(ChatInputPanel host, boolean updateSelection) {
        // With updateSelection the selection is cleared first, so the badge then shows 0 and is
        // hidden.
        if (updateSelection) {
            this.clearSelection();
        }
        int count = this.selectedIds.size();
        TextView lblCount = (TextView) host.rootView.findViewById(R.id.bp_wall_paper_count_id);
        lblCount.setText(String.valueOf(count));
        if (count > 0) {
            lblCount.setVisibility(View.VISIBLE);
        } else {
            lblCount.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and shows a preview of fileId loaded from the session URL. Add sends request 82
     * through ActionClickListener with showBeautyFlag, and Cancel uses a ClickHandler. A
     * DismissHandler receives the flag, activity, id and callback when the dialog closes.
     */
    public final void showPreviewDialog(Long fileId, boolean showBeautyFlag, LoadCallback callback) {
        try {
            BaseActivity activity = ActivityTracker.getTopActivity();
            MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BP_DIALOG_THEME);
            View layout = ActivityTracker.getTopActivity().getViewFromLayout(R.layout.bp_item_wall_paper, null);
            ImageView preview = (ImageView) layout.findViewById(R.id.bp_wall_paper_preview_id);
            AppCompatButton btnAdd = (AppCompatButton) layout.findViewById(R.id.bp_add_wall_paper_id);
            AppCompatButton btnCancel = (AppCompatButton) layout.findViewById(R.id.bp_cancel_wall_paper_id);
            // The preview is capped at 40 percent of the display height; a 2000 pixel display
            // gives 800.
            int maxHeight = Math.round(AppUtils.getDisplaySize(activity).y * 0.4f);
            preview.setMaxHeight(maxHeight);
            String imageUrl = UiUtils.getSessionToken() + "/image?fileId=" + fileId;
            ImageLoader.getInstance()
                    .loadWithOptions(imageUrl, preview, "loadAsBitmap");
            // Cleared before the buttons are wired, so the dismiss handler sees true only after
            // Add was pressed.
            this.previewLoaded = false;
            btnAdd.setOnClickListener(new ActionClickListener(0, this, mainActivity, fileId, showBeautyFlag));
            btnCancel.setOnClickListener(new ClickHandler(this, 1));
            builder.setView(layout);
            this.dialog = builder.create();
            DialogInterface.OnDismissListener dismissListener =
                    new DismissHandler(this, showBeautyFlag, activity, fileId, callback);
            this.dialog.setOnDismissListener(dismissListener);
            // The dialog is not shown while the top activity is finishing, though it is still
            // stored in dialog.
            if (!activity.isFinishing()) {
                this.dialog.show();
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    public final void requestPermissions() {
        try {
            // The preview queue is reset before asking for camera and external storage read
            // access; the PermissionCallback receives the outcome.
            this.pendingIds.clear();
            this.index = 0;
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            BaseActivity activity = ActivityTracker.getTopActivity();
            PermissionCallback callback = new PermissionCallback(this);
            activity.requestPermission(permissions, callback);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * Switches the add tile by selection size. With nothing selected it shows the photo icon,
     * opens addClickAction on click and shows the beauty checkbox. Otherwise it shows a red close
     * icon, uses permissionController and hides the checkbox. A null imgAdd does nothing, and both
     * handlers stay null until attachHost has run.
     */
    public final void updateAddButton(ImageView imgAdd, LabelWithCheckBox chkBeauty, View parent) {
        if (imgAdd != null) {
            if (this.selectedIds.size() == 0) {
                // Padding is 40 percent of the tile's layout width on each side; a 100 pixel wide
                // tile gets 40 pixels.
                int padding = Math.round(imgAdd.getLayoutParams().width * 0.4f);
                imgAdd.setPadding(padding, padding, padding, padding);
                imgAdd.setImageResource(R.drawable.ic_media_photo);
                parent.setOnClickListener(addClickAction);
                chkBeauty.setVisibility(View.VISIBLE);
                // The checkbox is bound to the checkbox_beauty key with
                // BeautyPhotoDialog.sharedFlag, and a PurchaseCallback with code 17 receives its
                // result.
                chkBeauty.bindLabel(
                        "checkbox_beauty",
                        AppUtils.getString(R.string.bp_sent_beauty_photo),
                        BeautyPhotoDialog.sharedFlag,
                        true
                );
                PurchaseCallback purchaseCallback = new PurchaseCallback(17);
                chkBeauty.setResultListener(purchaseCallback);
                chkBeauty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            } else {
                // With a selection the padding is a fixed 40dp instead of a share of the width.
                int padding = AppUtils.dpToPx(imgAdd.getContext(), 40);
                imgAdd.setPadding(padding, padding, padding, padding);
                imgAdd.setImageResource(R.drawable.ic_close_red);
                parent.setOnClickListener(permissionController);
                chkBeauty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onPostExecute(MainActivity activity, int requestType, ItemPayload payload) {
        try {
            // A null payload throws here and is logged; an unsuccessful one only shows its message
            // as a toast.
            if (payload.isSuccess()) {
                if (requestType == 9) {
                    MainActivity mainActivity = activity;
                    // After request 9 the list is fetched again with forceReload, bypassing the
                    // static loaded flag.
                    this.requestWallpapers(mainActivity, true);
                } else if (requestType != 11) {
                    if (requestType == 82) {
                        AppSession session = AppSession.instance;
                        UserProfile3[] users = session.currentUser.getMediaFiles();
                        if (users != null) {
                            // values[0] is read through its string form and parsed as a long; a
                            // non-numeric value throws and is logged.
                            Long targetId = Long.parseLong(String.valueOf(payload.getValues()[0]));
                            UserProfile3[] profiles = users;
                            int length = profiles.length;

                            for (int i = 0; i < length; ++i) {
                                UserProfile3 profile = profiles[i];
                                Long id = profile.getId();
                                // Only the first profile with that id is updated; the loop breaks
                                // right after refreshing the adapter.
                                if (id.equals(targetId)) {
                                    profile.setStatus("A");
                                    profile.setApprovalState("A");
                                    GiftAdapter giftAdapter = this.adapter;
                                    if (giftAdapter != null) {
                                        AppSession appSession = AppSession.instance;
                                        UserProfile3[] profileData = appSession.currentUser.getMediaFiles();
                                        giftAdapter.updateItems(profileData);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    UserProfile3[] data = app.json.AppUtils.parseMediaFileArray(payload.getData());
                    // A null or empty parsed list is stored as null; only then, and only while
                    // pendingLoad is set, are permissions requested.
                    if (data != null && data.length > 0) {
                        AppSession session = AppSession.instance;
                        session.currentUser.setMediaFiles(data);
                    } else {
                        AppSession session2 = AppSession.instance;
                        session2.currentUser.setMediaFiles(null);
                        if (this.pendingLoad) {
                            this.requestPermissions();
                        }
                    }

                    GiftAdapter giftAdapter = this.adapter;
                    if (giftAdapter != null) {
                        AppSession session3 = AppSession.instance;
                        giftAdapter.updateItems(session3.currentUser.getMediaFiles());
                    }

                    // Set after any successful request 11 result, empty or not.
                    loaded = true;
                    this.pendingLoad = false;
                }
            } else {
                activity.showToast(payload.getMessage());
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int requestType, Object... args) {
        // Ids are joined with a trailing pipe: ids 5 and 8 give fileIds=5|8|, and an empty
        // selection gives an empty fileIds value.
        if (requestType == 9) {
            StringBuilder sb = new StringBuilder();
            Iterator iterator = this.selectedIds.iterator();

            while (iterator.hasNext()) {
                Long id = (Long) iterator.next();
                sb.append(id + "|");
            }

            return (AppUtils.getString(R.string.bp_path_delete_wallpapers) +
                    "?fileIds=" + sb.toString());
        } else if (requestType == 11) {
            StringBuilder sb = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.bp_path_load_profile_files, new Object[0], sb, "?profileId=");
            sb.append(args[0]);
            sb.append("&albumId=");
            sb.append(args[1]);
            sb.append("&photoType=T");
            return sb.toString();
        } else if (requestType == 82) {
            StringBuilder sb = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.bp_path_update_wallpaper_status, new Object[0], sb, "?profileId=");
            AppSession session = AppSession.instance;
            Long userId = session.currentUser.getId();
            sb.append(userId);
            sb.append("&fileId=");
            sb.append(args[0]);
            return sb.toString();
        }

        // Any other request type has no URL and returns null.
        return null;
    }

}
