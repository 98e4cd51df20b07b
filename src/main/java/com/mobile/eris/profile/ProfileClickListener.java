/*
 * Click handler whose action code picks what a tap does on a person profile. 0 shows the person's
 * stories in a dialog; 1 and any unknown code open the person's zone link; 2 closes the activity;
 * 3 toggles the block and closes; 4 opens chat; 5 shows the contact dialog; 6 and 7 start a call;
 * 8 shows the photo dialog. Every case except 6 and 7 catches and logs its exceptions.
 */
package com.mobile.eris.profile;

import R.AppCallbacks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;
import app.ui2.StoryFeedLoader;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Order;

import java.util.HashMap;

public final class ProfileClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final PersonProfile profile;

    public ProfileClickListener(PersonProfile r, int i) {
        this.action = i;
        this.profile = r;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PersonProfile profile = this.profile;
                ProfileActivity activity = profile.activity;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132018019);
                    StoryFeedLoader feedLoader = new StoryFeedLoader(activity);
                    Order person = profile.person;
                    feedLoader.storyCollection = person;
                    // The story view gets the person's id and item list, and becomes the dialog
                    // body under the custom title built below.
                    View imageLayout = (ViewGroup) feedLoader.createFeedView(person.getUserId(), 1, person.getItems());
                    TextView titleView = new TextView(activity);
                    titleView.setText(AppUtils.getString(2131953313));
                    // Padding is 6dp on every side.
                    titleView.setGravity(Gravity.CENTER);
                    int dp = AppUtils.dpToPx(activity, 6);
                    titleView.setPadding(dp, dp, dp, dp);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    titleView.setBackgroundColor(ContextCompat.getColor(activity, 2131100820));
                    titleView.setTextColor(ContextCompat.getColor(activity, 2131099757));
                    builder.setCustomTitle(titleView);
                    builder.setView(imageLayout);
                    Dialog dialog = builder.create();
                    // Showing is skipped when the activity is finishing, but the runnable below is
                    // still posted.
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                    // View.post queues the runnable on the UI thread, so it runs after this method
                    // returns; it receives the dialog in mode 3.
                    imageLayout.post(new ProfileLayoutRunnable(profile, dialog, 3));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    PersonProfile selected = this.profile;
                    AppUtils.openLink(selected.person.getZone(), null, null);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            case 2:
                try {
                    this.profile.activity.finish();
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                    return;
                }
            case 3:
                PersonProfile profile2 = this.profile;
                try {
                    // The block flag is the opposite of isVerified, the same flag that makes the
                    // menu show unblock: a verified person gets block=false, an unverified one
                    // block=true. The activity finishes immediately, without waiting for the
                    // result.
                    ProfileActions.INSTANCE.requestBlockSelf(profile2.personId, !profile2.person.getPrivacySettings().isVerified(), new AppCallbacks(14));
                    profile2.activity.finish();
                    return;
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                    return;
                }
            case 4:
                PersonProfile profile3 = this.profile;
                try {
                    // The person reaches the chat through the task handler's shared map under the
                    // key "PERSON", not through intent extras. The intent uses the main activity
                    // as context but is started from the profile activity.
                    Intent intent = new Intent((MainActivity) TaskHandler.getInstance().context, ChatActivity.class);
                    ((HashMap) TaskHandler.getInstance().target).put("PERSON", profile3.person);
                    profile3.activity.startActivity(intent);
                    return;
                } catch (Exception e5) {
                    CrashReporter.instance.logError(e5, true);
                    return;
                }
            case 5:
                try {
                    PersonProfile.showContactDialog(this.profile);
                    return;
                } catch (Exception e6) {
                    CrashReporter.instance.logError(e6, true);
                    return;
                }
            case 6:
                PersonProfile profile4 = this.profile;
                // Cases 6 and 7 differ only in the text left in pendingText before startMediaCall.
                // They have no try block, so an exception from startMediaCall reaches the caller.
                profile4.pendingText = "CRV";
                PersonProfile.startMediaCall(profile4);
                return;
            case 7:
                PersonProfile profile5 = this.profile;
                profile5.pendingText = "CRA";
                PersonProfile.startMediaCall(profile5);
                return;
            case 8:
                try {
                    PersonProfile selected = this.profile;
                    // A new photo dialog is created on every click for this person's id.
                    new ProfilePhotoDialog(selected.activity, selected.personId).showDialog();
                    return;
                } catch (Exception e7) {
                    CrashReporter.instance.logError(e7, true);
                    return;
                }
            // Behaves exactly like case 1.
            default:
                try {
                    PersonProfile selected = this.profile;
                    AppUtils.openLink(selected.person.getZone(), null, null);
                    return;
                } catch (Exception e8) {
                    CrashReporter.instance.logError(e8, true);
                    return;
                }
        }
    }
}
