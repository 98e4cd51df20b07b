/*
 * Shows a bottom-sheet grid of recent media records, which SyncManager stores under a key derived
 * from the media type, and reports a tapped record to MediaSelectListener. loadMedia shows the
 * list when records exist; otherwise it requests camera and storage or video permissions, and
 * MenuAnimator handles the result. The dialog and adapter are built once and refreshed on later
 * calls. updateItemTimestamp edits both the stored records and the shown adapter items so they
 * agree.
 */
package app.callback;

import android.Manifest;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SyncManager;
import app.json.MediaUtils;
import app.ui4.AppSession;
import app.ui4.GridPager;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.CharRecordList;

import java.util.List;

public final class MediaPickerDialog extends GridPager {

    public MediaSelectListener listener;
    public MediaPickerCallback pickerCallback;
    /**
     * Key for SyncManager's recent items, built from mediaType in the constructor.
     */
    public final String chatId;
    public final BaseActivity activity;
    public final String mediaType;
    /**
     * True after loadMedia found no records and asked for permissions; reset whenever a list is
     * shown.
     */
    public boolean permissionRequested;
    public AlertDialog dialog = null;
    /** Reads the files picked for request 24; made on first use (MenuAnimator, LiveVideoBroadcastActivity). */
    public FileChooser fileChooser;

    /**
     * Also refreshes the current user's data through AppSession.
     */
    public MediaPickerDialog(BaseActivity baseWallActivity, String type) {

        super();

        activity = baseWallActivity;

        AppSession.instance.currentUser.refresh();

        this.mediaType = type;

        this.chatId = MediaUtils.buildSuffixedName(type);
    }

    /**
     * Only records the page number; nothing is fetched here.
     */
    @Override
    public final void loadPage(int pageNumber) {

        this.pageNumber = pageNumber;
    }

    /**
     * Returns false, showing nothing, for a null list or one without records, so the caller can
     * request permissions instead. The first call builds the dialog and adapter; later calls only
     * replace the adapter's items and show the same dialog again.
     */
    public final boolean showMediaList(CharRecordList cr) {

        boolean forLiveSharing;
        List items;
        CharRecord[] chars;
        int i;
        AlertDialog.Builder builder;

        if(cr != null) {
            items = cr.getRecords();
            i = (items.size() > 0)? 1 : 0;
            if(i != 0) {
                if(dialog == null) {

                     builder = new AlertDialog.Builder(activity, R.style.AppTheme_BottomSheetDialog);
                     final ConstraintLayout view = (ConstraintLayout) activity.getViewFromLayout(R.layout.gallery_layout, null);
                     final GridView gv = view.findViewById(R.id.mediaList);

                    // Caps the sheet at 70% of screen height; the same cap goes to DeferredAction,
                    // which is posted to run on the view's queue.
                    int maxHeight = Math.round(0.7f * AppUtils.getScreenSize(activity).y);
                    view.setMaxHeight(maxHeight);
                    view.post(new DeferredAction(view, maxHeight, 0));
                    try {
                        View videoLibrary, liveSharingView;

                        videoLibrary = view.findViewById(R.id.videoLibrary);
                        liveSharingView = view.findViewById(R.id.liveSharingView);
                        // The live sharing type shows the go-live option and the info text instead
                        // of the video library link.
                        forLiveSharing = "media_type_live_sharing".equals(mediaType);

                        if(forLiveSharing) {

                                videoLibrary.setVisibility(View.GONE);
                                liveSharingView.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.info).setVisibility(View.VISIBLE);

                                TextView locationTextView = view.findViewById(R.id.goLiveLabel);
                                locationTextView.setPaintFlags(locationTextView
                                        .getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                                // The live sharing, library and cancel controls all use
                                // DialogDismissListener, with codes 0, 1 and 2.
                                liveSharingView.setOnClickListener(new DialogDismissListener(this, 0));

                        }
                        else{

                            videoLibrary.setVisibility(View.VISIBLE);
                            liveSharingView.setVisibility(View.GONE);
                            view.findViewById(R.id.info).setVisibility(View.GONE);

                            TextView span = view.findViewById(R.id.videoLibraryLabel);
                            span.setPaintFlags(span.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                            videoLibrary.setOnClickListener(new DialogDismissListener(this, 1));
                            liveSharingView = view.findViewById(R.id.liveSharingView);
                            liveSharingView.setVisibility(View.GONE);

                        }

                        View cancel = view.findViewById(R.id.videoLibraryCancel);
                        cancel.setOnClickListener(new DialogDismissListener(this, 2));

                        items = cr.getRecords();
                        if(items == null)
                            chars = null;
                        else {
                            // Copies the records into an array for the adapter; a null list gives
                            // a null array.
                            chars = new CharRecord[items.size()];
                            i = 0;
                            while(i < items.size()) {
                                chars[i] = (CharRecord)items.get(i);
                                ++i;
                            }
                        }

                        GalleryAdapter sync4 = new GalleryAdapter(chars);
                        sync4.owner = this;

                        // Two columns share 90% of the screen width, each less 20dp. Example: a
                        // 1080px width at 2x density gives 972/2 - 40 = 446px per item.
                        sync4.itemSize = Math.round((float)AppUtils.getScreenSize(activity).x*0.9f);
                        sync4.itemSize = sync4.itemSize/2- AppUtils.dpToPx(activity,20);
                        this.adapter = sync4;

                        // Binds the adapter to the grid. Any failure while building is logged, and
                        // the dialog is still created from the view.
                        this.attachTo(gv);
                    }
                    catch(Exception e) {

                        CrashReporter.instance.logError(((Throwable)e), true);

                    }

                    builder.setView(view);
                    this.dialog = builder.create();

                }
                else {
                  // Without an adapter, the reused dialog is shown as it was.
                  if(this.adapter != null) {

                      items = cr.getRecords();
                      if(items == null)
                          chars = null;
                      else {
                          chars = new CharRecord[items.size()];
                          i = 0;
                          while(i < items.size()) {
                              chars[i] = (CharRecord)items.get(i);
                              ++i;
                          }
                      }

                      this.adapter.updateItems(chars);
                  }
                }

                this.dialog.show();
                return true;
            }
        }

        return false;
    }

    /**
     * The listener gets the record, and the dialog closes, only when both the listener and the
     * record are non-null.
     */
    public final void onItemClick(int index) {

        try {

            CharRecord selection = (CharRecord)adapter.getItem(index);
            if(this.listener != null && selection != null) {
                this.listener.onMediaSelected(selection);
                if(this.dialog != null)
                    this.dialog.dismiss();
            }
        }
        catch(Exception e) {
            CrashReporter.instance.logError(e, true);
            return;

        }
    }

    /**
     * avoidPermission is passed through to requestPermissions, where true forces the older storage
     * permission.
     */
    public final void loadMedia(boolean avoidPermission) {

        try {
            CharRecordList history2 = SyncManager.getInstance().getRecentItems(this.chatId);

            if(showMediaList(history2))
                permissionRequested = false;
            else {
                permissionRequested = true;
                requestPermissions(avoidPermission);
                return;
            }

        }
        catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    public final void requestPermissions(boolean permission) {

        int sdkVersion = Build.VERSION.SDK_INT;

        // Below Android 13 (API 33), or when the flag is true, READ_EXTERNAL_STORAGE is requested;
        // newer versions ask for READ_MEDIA_VIDEO. CAMERA is always requested as well.
        String permission2 = (sdkVersion < Build.VERSION_CODES.TIRAMISU || permission)?
                Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_VIDEO;

        String[] permissions = {Manifest.permission.CAMERA, permission2};
        // MenuAnimator with code 0 receives the grant result, along with this dialog and the flag.
        MenuAnimator tp = new MenuAnimator(0, this, permission);
        this.activity.requestPermission(permissions, tp);
    }

    /**
     * Sets thirdId to the time from DateUtils.addDays(days) on every stored record whose firstId
     * equals postId, saves the list, then applies the same change to the adapter's items so the
     * open grid matches. Nothing happens when no records are stored, and postId must be non-null.
     */
    public final void updateItemTimestamp(int days, Long postId) {
        SyncManager syncManager = SyncManager.getInstance();
        String additionalId = this.chatId;
        CharRecordList recentItems = syncManager.getRecentItems(additionalId);
        if(recentItems != null && recentItems.getRecords() != null && recentItems.getRecords().size() > 0) {
            Long timestamp = DateUtils.addDays(days).getTime();
            for(CharRecord record : (List<CharRecord>) recentItems.getRecords()) {
                if(postId.equals(record.getFirstId()))
                    record.setThirdId(timestamp);
            }

            SyncManager.getInstance().saveRecentItems(additionalId, recentItems);
            if((this.adapter) != null) {
                for(int count = 0; count < adapter.getCount(); count++) {
                    CharRecord item = (CharRecord)adapter.getItem(count);
                    if(postId.equals(item.getFirstId()))
                        item.setThirdId(timestamp);
                }
            }
        }
    }
}
