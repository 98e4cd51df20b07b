/*
 * Handles the server reply to a SyncManager request once it arrives; kind chooses between two
 * kinds of reply. Kind 0 finishes a story post. On success it updates the stored original file,
 * deletes temporary media, records that a story was posted, adds the returned story to
 * StoryManager and schedules a header refresh. The request's executor is shut down whatever
 * happens. Any other kind settles a points action: it subtracts points and marks its progress
 * dialog completed, or marks it failed.
 */
package app.ui2;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.OrderSummary;

import org.json.JSONObject;

import R.ChatOverlayPanel;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.ui4.PrefsHolder;
import app.ui4.AppSession;
import app.ui4.StorySettings;
import app.ui4.ProgressDialogHelper;
import media.edit.EditJob;

public final class PostTask implements Runnable {
    public final int kind;
    public final SyncManager request;
    public final ItemPayload response;

    public PostTask(SyncManager syncManager, ItemPayload apiResponse, int i) {
        this.kind = i;
        this.request = syncManager;
        this.response = apiResponse;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                try {
                    if (this.response.isEnabled()) {
                        app.json.AppUtils2.updateStoryOriginalFile((DownloadTask) this.request.likeStack, (EditJob) this.request.storage, this.request.locked);
                        app.json.AppUtils2.deleteTempMediaFiles();
                        // The posted flag is written only the first time, stored as the string
                        // "true" under the story key.
                        if (!PrefsHolder.getInstance().storyParams.hasPostedStory()) {
                            PrefsHolder.getInstance().storyParams.cache.putValue(StorySettings.storyKey("HAS_POSTED_STORY"), String.valueOf(true));
                        }
                        ((MainActivity) this.request.userProfile).showToast(AppUtils.getString(this.request.locked ? 2131953303 : 2131953326));
                        // The reply's data object is parsed into a story and given the current
                        // user as owner before StoryManager receives it.
                        JSONObject jdata = this.response.getExtras().getJSONObject("data");
                        ItemRecord stiem = app.json.AppUtils.parseStory(jdata);
                        stiem.setOwner(new OrderSummary(AppSession.instance.currentUser));
                        StoryManager.getInstance().addStory(stiem);
                        // false means the header is rebuilt without resetting the app bar's
                        // collapse offset.
                        TitleBarController.getInstance().scheduleUpdate(false);
                    } else if (!AppUtils.isBlank(this.response.getLabel())) {
                        ((MainActivity) this.request.userProfile).showMsg(this.response.getLabel());
                    }
                } catch (Exception error) {
                    CrashReporter.instance.logError(error, true);
                } finally {
                    try {
                        // Shutdown sits in finally, so the executor is released after success,
                        // failure and exceptions alike; its own errors are only printed.
                        this.request.executor.shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            default:
                if (this.response.isEnabled()) {
                    // The amount deducted is the DownloadTask's progress field, and points are
                    // only deducted when the reply is enabled.
                    ChatOverlayPanel.subtractPoints(AppSession.instance.currentUser.getUserId(), ((DownloadTask) this.request.likeStack).progress);
                    ((ProgressDialogHelper) this.request.singleCls).showCompleted();
                } else {
                    ((ProgressDialogHelper) this.request.singleCls).showFailed();
                }
        }
    }
}
