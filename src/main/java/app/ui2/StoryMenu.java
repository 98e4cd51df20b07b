/*
 * Builds the overflow menu of a story and holds the actions behind it. showMenu builds the popup
 * once and hands clicks to an OptionMenuListener that receives this object. captureStory saves the
 * current frame or video to a file for a callback, and startMediaEdit opens the editor on the
 * story's stored file. buildPublishUrl builds a signed server link, and showLabelDialog asks for a
 * checkbox choice. activity and story must be set before these run, and captureStory reads the
 * feed that showMenu sets.
 */
package app.ui2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import app.audiomix.MediaItemInfo;
import app.audiomix.StoryPlayer;
import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.media2.CameraRecorder;
import app.ui4.AppSession;
import app.ui4.LoadCallback;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.StoryLoadCallback;
import com.mobile.eris.activity.UMediaEditActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.Order;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import media.edit.ClipList;
import media.edit.EditJob;

public final class StoryMenu {
    public BaseActivity activity;
    /**
     * Set by showMenu, and captureStory takes the player from it.
     */
    public StoryViewController feed;
    public ItemRecord story;
    public PostSettingsDialog clickHandler;
    public Order owner;
    /**
     * Built on the first showMenu call and reused afterwards, so its item visibility is not
     * recomputed for a later story.
     */
    public PopupMenu menu;
    public StoryLoadCallback dialog;
    /**
     * When true, menu_status_view is hidden as the menu is first built.
     */
    public boolean readOnly;

    /**
     * Shows a dialog with one LabelWithCheckBox row and a close button. The title and add flag go
     * to bindLabel, and the row's result reaches callback through ResultCallback with kind 0.
     */
    public final void showLabelDialog(final String title, boolean add,
            final LoadCallback callback) {
        final BaseActivity baseact =  this.activity;
        try {
            final AlertDialog.Builder alert = new AlertDialog.Builder(baseact,R.style.ErisDialogTheme);
            alert.setPositiveButton(AppUtils.getString(R.string.close), new DismissClickListener());
            final int pad = AppUtils.dpToPx(baseact,24);
            LabelWithCheckBox root = (LabelWithCheckBox) baseact
                .getViewFromLayout(R.layout.control_label_checkbox,null);
            root.setPadding(pad,pad,pad,pad);
            root.bindLabel(null,title,add,true);
            root.setResultListener(new ResultCallback(0,callback));
            // Showing a dialog on a finishing activity fails because its window is going away, so
            // the dialog is created and shown only while the activity is alive.
            if (!baseact.isFinishing()) {
                final AlertDialog dlg = alert.setView(root).create();
                dlg.show();
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e,true);
        }
    }

    public final void captureStory(final LoadCallback callback) {
        // saves the current video or image of the story to a file
        // and passes that file to the callback
        if (story.isCodeOne()) {
            final StoryPlayer player = this.feed.player;
            final File temp = CameraRecorder.getVideoFile("story_post");
            try {
                // copy in the background
                if (StoryPlayer.cache != null) {
                    // The item at currentIndex is the one being played, and its cacheKey is turned
                    // into the file key passed to the task.
                    final MediaItemInfo item = (MediaItemInfo) player.items.get(player.currentIndex);
                    final Long cacheKey = item.cacheKey;
                    final String filekey = StoryPlayer.cacheKey(cacheKey);
                    // The executor is created once per player and runs its tasks one at a time, so
                    // repeated captures queue instead of overlapping.
                    if (player.executor == null) {
                        player.executor = Executors.newSingleThreadExecutor();
                    }
                    // A file from an earlier capture at the same path is removed before the task
                    // is queued.
                    if (temp.exists()) { temp.delete(); }
                    // ViewAnimationTask with kind 7 receives the callback, so the callback is not
                    // called here and this method returns at once.
                    player.executor.submit(new ViewAnimationTask(
                        player,cacheKey,filekey,temp,callback,7));
                } else {
                    // Without a player cache, the callback gets the file path straight away and no
                    // copy is made.
                    callback.onSuccesfull(temp);
                }
            } catch (final Exception e) {
                CrashReporter.instance.logError(e,true);
            }
        } else {
            final StoryPlayer player = this.feed.player;
            Bitmap scaled = null;
            File file = null;
            try {
                file = CameraRecorder.getThumbnailFile("story_post");
                final ViewGroup layer = (ViewGroup) player.activity
                    .findViewById(R.id.layerUpper);
                scaled = ImageLoader.getInstance().viewToBitmap(
                    player.imageObserver.getMeasuredWidth(),
                    player.imageObserver,
                    player.imageObserver.getMeasuredHeight());
                if (layer != null) {
                    final Bitmap top = ImageLoader.getInstance().viewToBitmap(
                        layer.getMeasuredWidth(),layer,layer.getMeasuredHeight());
                    // Both layers are drawn onto a fresh ARGB_8888 bitmap the size of the base
                    // image, base first and layerUpper second, so the upper layer appears on top.
                    // Overlay pixels beyond the base size are cut off.
                    final Bitmap out = Bitmap.createBitmap(scaled.getWidth(),
                        scaled.getHeight(),Bitmap.Config.ARGB_8888);
                    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    final Canvas canvas = new Canvas(out);
                    canvas.drawBitmap(scaled,0.0F,0.0F,paint);
                    canvas.drawBitmap(top,0.0F,0.0F,paint);
                    scaled = out;
                }

                // write bitmap to file
                ImageLoader.writePng(scaled,file);
            } catch (final Exception e) {
                CrashReporter.instance.logError(e,true);
            }
            // The callback runs after the try block, so it is reached even when drawing or writing
            // failed. file is null only when getThumbnailFile threw.
            callback.onSuccesfull(file);
        }
    }

    /**
     * Static and given the menu as a parameter, so self.activity and self.story must be set.
     */
    public static void startMediaEdit(final StoryMenu self) {
        // open the media editor with the stored file of this story
        final BaseActivity act = self.activity;
        final Intent intent = new Intent(act,UMediaEditActivity.class);
        final ClipList list = new ClipList();
        final EditJob item = new EditJob();
        final ItemRecord story = self.story;
        // getDepth becomes the edit duration in milliseconds.
        item.durationMs = story.getDepth();
        if (story.isCodeOne()) {
            // Both names come from getTotal, so for 42 the files are named from "story_file_42".
            // Video stories use the video file as source and the thumbnail file as target with
            // mediaType 3. Image stories use the thumbnail as source with mediaType 2 and no
            // target.
            final File file = CameraRecorder.getVideoFile(
                "story_file_"+story.getTotal());
            item.targetFile = CameraRecorder.getThumbnailFile(
                "story_file_"+story.getTotal());
            item.sourceFile = file;
            item.mediaType = 3;
        } else {
            item.sourceFile = CameraRecorder.getThumbnailFile(
                "story_file_"+story.getTotal());
            item.mediaType = 2;
        }
        // If the stored file is missing, the failure message is shown and no editor starts.
        if (!item.sourceFile.exists()) {
            act.showMsg(AppUtils.getString(R.string.uadd_post_failed));
        } else {
            list.items = new ArrayList<EditJob>();
            list.items.add(item);
            // The editor receives the one-item ClipList under "mediaInfo" and the story itself
            // under "storyPost".
            intent.putExtra("mediaInfo",list);
            intent.putExtra("storyPost",story);
            act.startActivity(intent);
        }
    }

    /**
     * Builds a link of the form serverUrl?aId=..&fId=..&action=..&sdk=..&time=.., where aId is the
     * signed current user id and time is the signed current GMT time. A non-empty query is
     * appended after one more &.
     */
    public static String buildPublishUrl(Long origId, String action, boolean enc,
            final String query) {
        // every parameter is signed with the key before it goes into the url
        String result = null;
        try {
            // A null origId throws here, is logged by the catch below and makes the method return
            // null, as does any other failure.
            if (origId == null) {
                throw new IllegalArgumentException(
                    "getVideoPublishUrl action:"+action+" fileId can not be null");
            }
            // A null action defaults to "streamfile" before signing.
            if (action == null) { action = "streamfile"; }
            final AppSession app = AppSession.instance;
            String userIdSt = String.valueOf(app.currentUser.getUserId());
            String fileId = String.valueOf(origId);
            String tSt = String.valueOf(DateUtils.nowGmt());
            final String p = "URL_SIGN_KEY";
            String hash = AppUtils.sign(userIdSt, p);
            fileId = AppUtils.sign(fileId, p);
            tSt = AppUtils.sign(tSt, p);
            action = AppUtils.sign(action, p);
            // When enc is true, each signed value is URL-encoded as UTF-8, so characters with
            // meaning in a query string, such as & or =, are escaped.
            if (enc) {
                Charset cs = StandardCharsets.UTF_8;
                hash = URLEncoder.encode(hash,cs.name());
                if (fileId != null) {
                    fileId = URLEncoder.encode(fileId,cs.name());
                }
                tSt = URLEncoder.encode(tSt,cs.name());
                action = URLEncoder.encode(action,cs.name());
            }
            // sdk carries the device's Android API level and is neither signed nor encoded.
            final String link = app.userProfile.getServerUrl() + "?aId="+hash+"&fId="+
                fileId+"&action="+action+"&sdk="+Build.VERSION.SDK_INT
                +"&time="+tSt;
            if (AppUtils.isEmpty(query)) {
                result = link;
            } else {
                result = link + "&" + query;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e,true);
        }
        return result;
    }

    /**
     * Sets the item's icon through ViewHelper with 8 and the secondary text color, then makes the
     * item visible. Items never passed here keep the visibility given by the menu resource.
     */
    public final void showMenuItem(MenuItem item, int icon) {
        final int color = R.color.textColorSecondary;
        final PopupMenu popup = this.menu;
        ViewHelper.setMenuItemIcon(popup.getMenu(),
            item.getItemId(),icon,8,color);
        item.setVisible(true);
    }

    /**
     * Synchronized so that two overlapping calls cannot build two popups.
     */
    public final synchronized void showMenu(final ImageView menuButton,
            final StoryViewController display, final Order owner, final boolean left) {
        // show story menu button and menu options
        try {
            // feed and owner are updated on every call, even when the existing menu is reused, so
            // the listener holding this object sees the latest values.
            this.feed = display;
            this.owner = owner;
            // A menu built earlier is shown again unchanged, and the visibility checks below run
            // only on the first call.
            if (this.menu != null) {
                this.menu.show();
                return;
            }
            this.menu = ViewHelper
                .createPopupMenu(this.activity, menuButton);
            this.menu.inflate(R.menu.story);
            final MenuItem edit = this.menu.getMenu().findItem(
                R.id.menu_edit);
            final MenuItem title = this.menu.getMenu().findItem(
                R.id.menu_status_report);
            final MenuItem location = this.menu.getMenu().findItem(
                R.id.menu_story_all);
            final MenuItem follow = this.menu.getMenu().findItem(
                R.id.menu_status_label);
            final MenuItem remove = this.menu.getMenu().findItem(
                R.id.menu_reaction_check);
            final MenuItem settings = this.menu.getMenu().findItem(
                R.id.menu_status_visible);
            final MenuItem delete = this.menu.getMenu().findItem(
                R.id.menu_status_view);
            final MenuItem share = this.menu.getMenu().findItem(
                R.id.menu_comment_turnoff);
            final MenuItem appSettings = this.menu.getMenu().findItem(
                R.id.menu_story_status);
            // Icons and visibility are applied only when the menu is a MenuBuilder. Otherwise none
            // of these items is made visible here.
            if (this.menu.getMenu() instanceof MenuBuilder) {
                ((MenuBuilder) this.menu.getMenu())
                    .setOptionalIconsVisible(true);
                this.showMenuItem(edit,R.drawable.ic_edit_dark);
                this.showMenuItem(location,R.drawable.ic_share_dark);
                // left picks the item set. false shows menu_status_report, menu_status_label and
                // menu_reaction_check, and true shows menu_status_visible, menu_status_view,
                // menu_story_status and menu_comment_turnoff.
                if (!left) {
                    this.showMenuItem(title,R.drawable.ic_remove_dark);
                    this.showMenuItem(follow,R.drawable.ic_follow_dark);
                    this.showMenuItem(remove,R.drawable.ic_location_dark);
                } else {
                    this.showMenuItem(settings,R.drawable.ic_settings_dark);
                    this.showMenuItem(delete,R.drawable.ic_message_dark);
                    this.showMenuItem(appSettings,R.drawable.ic_location_dark);
                    this.showMenuItem(share,R.drawable.ic_delete_dark);
                    final SpannableString help = new SpannableString(
                        share.getTitle().toString());
                    // The menu_comment_turnoff title is colored red along its full length.
                    help.setSpan(new ForegroundColorSpan(Color.RED),0,help.length(),0);
                    share.setTitle(help);
                }
            }
            // These hides run after showMenuItem, so they override the visibility it set.
            if (this.readOnly) {
                delete.setVisible(false);
            }
            if (!this.story.isVisible()) {
                edit.setVisible(false);
                location.setVisible(false);
            }
            // A story with a width of 0 or less never offers menu_edit.
            if (this.story.getWidth() <= 0) {
                edit.setVisible(false);
            }
            final OptionMenuListener listener = new OptionMenuListener(this);
            this.menu.setOnMenuItemClickListener(listener);
            this.menu.show();
        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

}
