/*
 * Handles a tap on a gift list entry and picks one of four actions by the kind fixed in the
 * constructor. Kind 0 opens the post owner's profile screen. Kind 1 shows the owner's profile
 * photo dialog. Kind 2 and every other value send the post id with the tag "AC" or "RJ" through
 * the app's ImageLoader, against the adapter's GiftListPage. The adapter supplies the activity and
 * the owner page, and the Post supplies the ids. Each branch catches its own exceptions and
 * reports them to CrashReporter, so a tap never throws out of onClick.
 */
package app.gifts;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Post;
import com.mobile.eris.profile.ProfilePhotoDialog;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;

import java.util.HashMap;

public final class ActionClickListener implements View.OnClickListener {
    public final GiftAdapter owner;
    public final Post person;
    /**
     * Selects the branch in onClick: 0, 1 and 2 are explicit, and any other value, negatives
     * included, takes the default branch.
     */
    public final int kind;

    public ActionClickListener(GiftAdapter owner, Post person, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.person = person;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                GiftAdapter adapterPostOne = this.owner;
                Post postOne = this.person;
                try {
                    // Nothing opens when UiUtils.isCurrentUser reports the owner's id.
                    if (UiUtils.isCurrentUser(postOne.getOwner().getUserId())) {
                        return;
                    }
                    Intent intent = new Intent(adapterPostOne.activity, ProfileActivity.class);
                    // The id travels as the PROFILE_ID extra. The whole owner object is also put
                    // under the key PERSON in the map TaskHandler holds, before the screen starts.
                    intent.putExtra("PROFILE_ID", postOne.getOwner().getUserId());
                    ((HashMap) TaskHandler.getInstance().target).put("PERSON", postOne.getOwner());
                    adapterPostOne.activity.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1:

                GiftAdapter adapterPostTwo = this.owner;
                try {
                    new ProfilePhotoDialog(adapterPostTwo.activity, this.person.getOwner().getUserId()).showDialog();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 2:
                final GiftAdapter adapter = this.owner;
                final Post post = this.person;
                try {
                    // The cast assumes the adapter's owner is a GiftListPage. Any other owner
                    // throws ClassCastException, which the Throwable catch logs.
                    GiftListPage canvasTarget = (GiftListPage) adapter.owner;
                    MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
                    // getClass() throws NullPointerException when TaskHandler has no context, so
                    // that case goes to the catch block instead of reaching the loader call.
                    activity.getClass();
                    ((ImageLoader) MainActivity.appState.imageLoader).execute(canvasTarget, 46, true, new Object[]{String.valueOf(post.getId()), "AC"});
                    return;
                } catch (Throwable error) {
                    CrashReporter.instance.logError(error, true);
                    return;
                }
            default:
                final GiftAdapter adapterPostFour = this.owner;
                final Post postFour = this.person;
                try {
                    GiftListPage canvasTarget = (GiftListPage) adapterPostFour.owner;
                    MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
                    activity.getClass();
                    ((ImageLoader) MainActivity.appState.imageLoader).execute(canvasTarget, 46, true, new Object[]{String.valueOf(postFour.getId()), "RJ"});
                    return;
                } catch (Throwable error) {
                    CrashReporter.instance.logError(error, true);
                    return;
                }
        }
    }
}
