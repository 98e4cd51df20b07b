/*
 * Click handler with three uses chosen by kind. Kind 0 serves the letter tiles built by
 * TileLayoutRunnable: index is the tile position, and a search of the round's entries for that row
 * decides between offering a letter purchase and showing the player dialog. Kind 1 works on an
 * InfoActivity and maps the index codes 1011 and 1010 to the phone and photo validation screens.
 * Kind 2 and any other kind open a profile photo full screen in PhotoActivity, putting the profile
 * in a shared map under "PERSON".
 */
package app.ui3;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.R;
import com.mobile.eris.activity.InfoActivity;
import com.mobile.eris.activity.PhoneValidatorActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;
import com.mobile.eris.profile.ProfilePhotoPagerAdapter;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class TileClickListener implements View.OnClickListener {
    /**
     * kind also fixes the type of data: TileLayoutRunnable for 0, InfoActivity for 1,
     * ProfilePhotoPagerAdapter otherwise.
     */
    public final int kind;
    public final Object data;
    public final int index;

    public TileClickListener(Object data, int index, int kind) {
        this.kind = kind;
        this.data = data;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        Object data = this.data;
        switch (kind) {
            case 0: {
                WordGameManager manager = ((TileLayoutRunnable) data).owner;
                try {
                    ArrayList entries = manager.round.entries;
                    boolean found = false;
                    // The labelled block lets an exhausted iterator leave with found false, while
                    // a match breaks out with found true; a null or empty list skips the search.
                    l1: {
                        if (entries != null && entries.size() > 0) {
                            Iterator iterator = manager.round.entries.iterator();
                            for (; ; ) {
                                if (!iterator.hasNext()) {
                                    break l1;
                                }
                                PlacementState entry = (PlacementState) iterator.next();
                                // Linear scan where the first match wins; with entries at rows 2
                                // and 5, tapping tile 5 sets found to true.
                                if (entry.row == index) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    // A tile with no entry while hints are enabled leads to a purchase offer, or
                    // to a waiting snackbar once the round is over; every other case shows the
                    // player dialog, passing found.
                    if (!found && manager.hintsEnabled) {
                        if (!manager.isRoundOver()) {
                            manager.confirmLetterPurchase(index);
                        } else {
                            manager.activity.showSnackBar(AppUtils.getString(R.string.str_waiting));
                        }
                    } else {
                        WordGameManager.showPlayerDialog(manager, index, found);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1: {
                InfoActivity activity = (InfoActivity) data;
                try {
                    int defaultValue = InfoActivity.DEFAULT_VALUE;
                    // Runs for every index, including those that match neither code.
                    activity.leaveScreen(false);
                    if (index == 1011) {
                        activity.startActivity(new Intent(activity,
                                PhoneValidatorActivity.class));
                        return;
                    }
                    if (index == 1010) {
                        AppSession session = AppSession.instance;
                        // A user with no photos gets the notice dialog in place of the validator
                        // screen.
                        if (session.currentUser.getPhotos() != null && session.currentUser.getPhotos().length != 0) {
                            activity.startActivity(new Intent(activity,
                                    PhotoValidatorActivity.class));
                            return;
                        }
                        AppDialogs instance = AppDialogs.INSTANCE;
                        instance.showNoticeDialog();
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                ProfilePhotoPagerAdapter adapter = (ProfilePhotoPagerAdapter) data;
                try {
                    Intent intent = new Intent(adapter.context, PhotoActivity.class);
                    intent.putExtra("actionType", "ACTION_SHOW_PHOTOS_FULLSCREEN");
                    // index picks from imageUrls; an index past the end throws, which is logged,
                    // and no activity starts.
                    Serializable photo = (Serializable) adapter.imageUrls.get(index);
                    intent.putExtra("currentPhoto", photo);
                    TaskHandler instance = TaskHandler.getInstance();
                    ((HashMap) instance.target).put("PERSON", adapter.profile);
                    adapter.context.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
