/*
 * Handles the buttons of the story definition screen, with the constructor integer choosing the
 * action. The actions are: confirm a reset through a dialog, share the edited or original file,
 * open the duration dialog, open the story editor's dialog, or, by default, validate and publish.
 * The default branch checks in a fixed order: a duration must exist or its dialog is shown first;
 * non-VIP users must have opened the editor dialog and chosen items. A non-VIP story with positive
 * progress and either no start time or status -2 is routed to a coin offer. publishStory runs only
 * when none of these checks return early.
 */
package com.mobile.eris.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.R;

import java.util.ArrayList;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui2.DownloadTask;
import app.ui4.AppSession;
import app.ui4.CoinDialogs;

public final class StoryActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final StoryDefinitionActivity activity;

    public StoryActionClickListener2(StoryDefinitionActivity storyDefinitionActivity, int i) {
        this.action = i;
        this.activity = storyDefinitionActivity;
    }

    @Override
    public final void onClick(View view) {

        switch (action){

            case 0:
                StoryDefinitionActivity postDefinintionActivity = this.activity;
                int i = StoryDefinitionActivity.DEFAULT_INDEX;
                try{
                    // The confirm button passes the decision to DialogActionListener code 4 on the
                    // activity; the cancel button only uses DialogDismissListener code 11.
                    AlertDialog.Builder builder = new AlertDialog.Builder(postDefinintionActivity, R.style.AlertDialogTheme);
                    AlertDialog dialog = builder.setPositiveButton(AppUtils.getText(R.string.yesmsg), new DialogActionListener(postDefinintionActivity, 4)).
                            setNegativeButton(AppUtils.getText(R.string.cancel), new DialogDismissListener(11)).setTitle(AppUtils.getText(R.string.resetPostTitle)).
                            setMessage(AppUtils.getText(R.string.resetPostBody)).create();

                    // Skips showing the dialog when the activity is already closing; the builder
                    // work above still runs.
                    if (!postDefinintionActivity.isFinishing()) {
                        dialog.show();
                    }

                }catch (Exception e){
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.logError(e, true);
                }
                break;

            case 1:
                postDefinintionActivity = this.activity;
                i = StoryDefinitionActivity.DEFAULT_INDEX;
                try{

                    DownloadTask streamConfig = postDefinintionActivity.storyConfig;

                    // The edited temp file wins. When both files exist, the temp file is shared
                    // with type "V" and the pic_edited message. The original is shared with "P"
                    // only when there is no temp file. With neither file, nothing is shared and no
                    // message appears.
                    if(streamConfig.tempFile != null){
                        AppUtils.shareFile(postDefinintionActivity, streamConfig.tempFile, "V");
                        postDefinintionActivity.showMsg(AppUtils.getText(R.string.pic_edited));
                    }else if(streamConfig.file !=null){
                        AppUtils.shareFile(postDefinintionActivity, streamConfig.file, "P");
                        postDefinintionActivity.showMsg(AppUtils.getText(R.string.pic_shared));
                    }

                }catch (Exception e){
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.logError(e, true);
                }
                break;

            case 2:
                postDefinintionActivity = this.activity;
                i = StoryDefinitionActivity.DEFAULT_INDEX;
                // Cases 2 and 3 have no try block, so an exception thrown here leaves onClick
                // instead of reaching CrashReporter.
                postDefinintionActivity.showDurationDialog(view);
                break;

            case 3:
                postDefinintionActivity = this.activity;
                postDefinintionActivity.storyEditor.showDialog(view);
                break;

            default:

                postDefinintionActivity = this.activity;
                i = StoryDefinitionActivity.DEFAULT_INDEX;
                try {
                    // A first publish click with no start time and no duration dialog yet only
                    // opens that dialog, anchored on closeButton. Once the dialog exists or a
                    // start time is set, later clicks reach the checks below.
                    if (postDefinintionActivity.storyConfig.startTime == null && postDefinintionActivity.durationDialog == null){
                        postDefinintionActivity.showDurationDialog(postDefinintionActivity.closeButton);
                    }else {

                        // appSession is read once here and reused by the progress check below,
                        // which sits in the same else block.
                        AppSession appSession = AppSession.instance;
                        if (!appSession.currentUser.isVip()) {

                            // A non-VIP user whose editor dialog was never created sees it,
                            // anchored on upgradeButton, and publishing stops. After that the
                            // dialog field is non-null, so the next click goes past this check.
                            if (postDefinintionActivity.storyEditor.dialog == null) {
                                postDefinintionActivity.storyEditor.showDialog(postDefinintionActivity.upgradeButton);
                                return;
                            }
                            ArrayList items = postDefinintionActivity.storyConfig.items;
                            // A null or empty items list blocks publishing with err_empty_msg,
                            // before the selection check runs.
                            if (items == null || items.size() == 0) {
                                postDefinintionActivity.showMsg(AppUtils.getText(R.string.err_empty_msg));
                                return;
                            }
                            // Item 3 additionally requires a selection
                            if (postDefinintionActivity.storyConfig.items.contains(3)) {
                                // contains(3) autoboxes to Integer 3, so it matches a stored value
                                // of 3, not position 3 in the list.
                                ArrayList selectedItems = postDefinintionActivity.storyConfig.selectedItems;
                                if (selectedItems == null || selectedItems.size() == 0) {
                                    postDefinintionActivity.showMsg(AppUtils.getText(R.string.err_empty_msg));
                                    return;
                                }
                            }
                        }
                        // Example: a non-VIP user with progress 5 and startTime null gets a coin
                        // offer for 5 and nothing is published. With startTime set and status
                        // other than -2, publishStory runs.
                        if (postDefinintionActivity.storyConfig.progress > 0 && !appSession.currentUser.isVip()) {
                            DownloadTask config = postDefinintionActivity.storyConfig;
                            if (config.startTime == null || config.status == -2) {
                                CoinDialogs coinDialogs = CoinDialogs.INSTANCE;
                                int i2 = config.progress;
                                // The offer's outcome is delivered to ActivityCallbackDispatcher
                                // code 11 on the activity; this listener returns without
                                // publishing.
                                coinDialogs.showCoinOffer(i2, AppUtils.getText(R.string.resetPostTitle), null, AppUtils.getText(2131952469), null, new ActivityCallbackDispatcher(postDefinintionActivity, 11));
                                return;
                            }
                        }
                        postDefinintionActivity.publishStory();
                    }

                } catch (Exception e) {
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.logError(e, true);
                }
        }
    }
}
