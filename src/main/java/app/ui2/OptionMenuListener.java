/*
 * Handles clicks on the story popup menu by sending each item id to an action on the StoryMenu it
 * was built with. The actions confirm turning comments off, edit the story, open label dialogs for
 * three settings, report the story, start the view task, change visibility, or capture the story's
 * media. Each action has its own try/catch that logs to CrashReporter, and every path, unknown ids
 * included, returns false, so the click is not reported as consumed.
 */
package app.ui2;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.callback.ActionCallback;
import app.callback.CallbackRouter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.TaskRunnable;
import app.dialogs.AppDialogs;
import app.ui4.PrefsHolder;

import com.mobile.eris.R;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.profile.ReportProfileTask;

public final class OptionMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * The menu's owner; each action reads its story, activity or helpers from this object.
     */
    public final StoryMenu host;

    public OptionMenuListener(StoryMenu storyMenu) {
        this.host = storyMenu;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        try {
            int itemId = menuItem.getItemId();
            StoryMenu storyMenu = this.host;
            switch (itemId) {
                // Turning comments off asks for confirmation first, and the answer goes to a
                // CallbackRouter built on the StoryMenu with code 6.
                case R.id.menu_comment_turnoff /* 2131364670 */:
                    try {
                        AppDialogs.showConfirm(null, AppUtils.getString(2131953291), new CallbackRouter(storyMenu, 6));
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    return false;
                case R.id.menu_edit /* 2131364671 */:
                    try {
                        StoryMenu.startMediaEdit(storyMenu);
                    } catch (Exception e2) {
                        CrashReporter.instance.logError(e2, true);
                    }
                    return false;
                // The three label dialogs have the same shape: a title, the current value of one
                // story setting, and a SettingToggleListener told apart by its code (2 here, 1 for
                // the status label, 0 for the story status).
                case R.id.menu_reaction_check /* 2131364672 */:
                    try {
                        storyMenu.showLabelDialog(AppUtils.getString(R.string.i_epsiode_emoji), PrefsHolder.getInstance().storyParams.showStoriesEnabled(), new SettingToggleListener(2));
                    } catch (Exception e3) {
                        CrashReporter.instance.logError(e3, true);
                    }
                    return false;
                default:
                    return false;
                case R.id.menu_status_label /* 2131364674 */:
                    try {
                        storyMenu.showLabelDialog(AppUtils.getString(R.string.i2_status_level), PrefsHolder.getInstance().appParams.storiesNotifyEnabled(), new SettingToggleListener(1));
                    } catch (Exception e4) {
                        CrashReporter.instance.logError(e4, true);
                    }
                    return false;
                case R.id.menu_status_report /* 2131364675 */:
                    try {
                        ItemRecord itemRecord = storyMenu.story;
                        try {
                            // The report is built from the story's group id and its own id. The
                            // abuse-type picker opens with "SP" and null.
                            ReportProfileTask reportProfileTask = new ReportProfileTask(storyMenu.activity, itemRecord.getGroupId(), itemRecord.getId());
                            reportProfileTask.showAbuseTypePicker("SP", null);
                        } catch (Exception e5) {
                            CrashReporter.instance.logError(e5, true);
                        }
                    } catch (Exception e6) {
                        CrashReporter.instance.logError(e6, true);
                    }
                    return false;
                case R.id.menu_status_view /* 2131364676 */:
                    try {
                        // Starts a new thread on every click, so TaskRunnable code 16 runs off the
                        // UI thread.
                        new Thread(new TaskRunnable(storyMenu, 16)).start();
                    } catch (Exception e7) {
                        CrashReporter.instance.logError(e7, true);
                    }
                    return false;
                case R.id.menu_status_visible /* 2131364677 */:
                    try {
                        // Passes null to the click handler's dialog.
                        storyMenu.clickHandler.showDialog(null);
                    } catch (Exception e8) {
                        CrashReporter.instance.logError(e8, true);
                    }
                    return false;
                case R.id.menu_story_all /* 2131364678 */:
                    try {
                        String mimeType = storyMenu.story.isCodeOne() ? "video/*" : "image/*";
                        storyMenu.activity.showProgressBar();
                        storyMenu.captureStory(new ActionCallback(storyMenu, mimeType, 7));
                    } catch (Exception e9) {
                        CrashReporter.instance.logError(e9, true);
                    }
                    return false;
                case R.id.menu_story_status /* 2131364680 */:
                    try {
                        // The label dialog opens only while the user has an active story; otherwise
                        // the user gets a message instead.
                        if (PrefsHolder.getInstance().storyParams.hasActivePostedStory()) {
                            storyMenu.showLabelDialog(AppUtils.getString(R.string.iepside_level), PrefsHolder.getInstance().storyParams.showMyStoryVisitsEnabled(), new SettingToggleListener(0));
                        } else {
                            storyMenu.activity.showMsg(R.string.i_no_episode);
                        }
                    } catch (Exception e11) {
                        CrashReporter.instance.logError(e11, true);
                    }
                    return false;
            }
        } catch (Exception e12) {
            CrashReporter.instance.logError(e12, true);
            return false;
        }
    }
}
