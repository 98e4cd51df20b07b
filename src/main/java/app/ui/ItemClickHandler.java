/*
 * Dispatches list item clicks to one of several screens chosen by mode, casting the stored target
 * to the type that mode expects. Each case reads the clicked row by position from that screen's
 * adapter or array and hands it to the screen's own handler. In most cases the cast sits outside
 * any try block, so a target of the wrong type throws to the AdapterView. Modes 6, 7 and 0 have no
 * try block at all.
 */
package app.ui;

import R.LiveBroadcastScreen;
import R.ProfileListLoader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.dispatch.TaskDispatcher;
import app.invite.InviteListener;
import searchdialog.SpinnerDialog;
import app.ui4.AppSession;
import app.ui2.ItemSelectListener;
import app.ui2.MatchListFragment;
import app.ui2.StoryFeedLoader;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.custom.spinner.SearchableSpinner;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.OrderSummary;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.SlotRecord;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.PersonListTask;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final Object target;
    /**
     * Selects the branch in onItemClick; any value not listed, negatives included, falls to the
     * searchable spinner branch.
     */
    public final int mode;
    public ItemClickHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 2: {
                try {
                    ImageView item = null;
                    // The tapped cell is either the ImageView itself or a FrameLayout whose first
                    // child is one; for any other layout item stays null and is passed on as null.
                    if (view instanceof ImageView) {
                        item = (ImageView) view;
                    } else if (view instanceof FrameLayout && ((FrameLayout)view).getChildAt(0) instanceof ImageView) {
                        item = ((ImageView)((FrameLayout)view).getChildAt(0));
                    }
                    // Here the target is a TaskDispatcher wrapping the popup, not the popup
                    // itself; position indexes the popup's stickerList directly, so the grid order
                    // must match that array.
                    StickerPickerPopup sic = ((StickerPickerPopup)((TaskDispatcher) target).target);
                    StickerPickerPopup.onStickerSelected(sic, item, sic.stickerList[position]);
                } catch (Throwable Ex) {
                    CrashReporter.instance.logError(Ex, true);
                }
                break;
            }
            case 5: {
                LiveBroadcastScreen screen = ((LiveBroadcastScreen) target);
                // Row 0 is ignored, so only positions from 1 upward reach onMemberSelected.
                if (position > 0) {
                    try {
                        screen.onMemberSelected((Member) screen.userList.getItem(position));
                    } catch (Throwable Ex) {
                        CrashReporter.instance.logError(Ex, true);
                    }
                }
                break;
            }
            case 6: {
                ProfileListLoader controller = ((ProfileListLoader) target);
                controller.onItemClick(view, position);
                break;
            }
            case 3: {
                MatchListFragment fragment = ((MatchListFragment)target);

                try {
                    // Skips when the fragment has no host; after the host handles the post, the
                    // adapter is notified so its rows are rebound.
                    if (((ItemSelectListener)fragment.host) != null) {
                        Post post = ((Post)fragment.adapter.getItem(position));
                        ((ItemSelectListener)fragment.host).onItemSelected(post);

                        fragment.adapter.notifyDataSetChanged();
                    }
                } catch (Throwable Ex) {
                    CrashReporter.instance.logError(Ex, true);
                }
                break;
            }
            case 1: {
                ContactPicker fragment = ((ContactPicker)target);
                try {
                    fragment.adapter.adHelper.onItemClick(view, position);
                } catch (Exception Ex) {
                    CrashReporter.instance.logError(Ex, true);
                }
                break;
            }
            case 7: {
                ((MatchListFragment)target).onItemClick(view, position);
                break;
            }
            case 8: {
                InviteListener manager = ((InviteListener)target);
                try {
                    Post item = (Post) manager.adapter.getItem(position);
                    // Opens the profile of the clicked post's owner through the host's list state.
                    manager.host.getListState().openProfile(item.getOwner());
                } catch (Exception Ex) {
                    CrashReporter.instance.logError(Ex, true);
                }
                break;
            }

            case 4: {
                StoryFeedLoader manager = ((StoryFeedLoader)target);
                try {
                    Object item = (Object) manager.adapter.getItem(position);
                    Order user;
                    // Stories and slot records can share this list; items of any other type are
                    // ignored.
                    if (item instanceof ItemRecord) {
                        Order appUser = AppSession.instance.currentUser;
                        // When the list belongs to the signed-in user, the session's own Order
                        // becomes the owner; otherwise the loader's storyCollection does.
                        if (appUser.getUserId().equals(manager.profileId)) {
                            user = appUser;
                        } else {
                            user = manager.storyCollection;
                        }

                        // The stories array is built on the first story click and reused
                        // afterwards; every adapter item must be an ItemRecord, or the cast throws
                        // and is logged. Each story gets a fresh OrderSummary of the chosen owner.
                        if (manager.stories == null) {
                            manager.stories = new ItemRecord[manager.adapter.getCount()];
                            int index = 0;
                            for (Object listItem : manager.adapter.items) {
                                ItemRecord story = (ItemRecord) listItem;
                                story.setOwner(new OrderSummary(user));

                                manager.stories[index] = story;
                                index++;
                            }
                        }
                        // Position is passed unchanged, so it indexes the array built above in
                        // adapter order.
                        PersonListTask.getInstance().openStoryViewer(manager.stories, position, true);
                    } else if (item instanceof SlotRecord) {
                        SlotRecord record = (SlotRecord) item;
                        Intent intent = new Intent(manager.activity, ProfileActivity.class);
                        intent.putExtra("PROFILE_ID", record.getOwner().getUserId());
                        manager.activity.startActivity(intent);
                    }
                } catch (Throwable Ex) {
                    CrashReporter.instance.logError(Ex, true);
                }
                break;
            }
            case 0: {
                MessageListController controller = ((MessageListController)target);
                // This mode forwards to the controller's long click handling.
                controller.handleLongClick(view, position);
                break;
            }
            default:
                try {
                    SpinnerDialog popup = ((SpinnerDialog) target);
                    // Stores the list's first visible row on the dialog before it closes.
                    popup.firstVisiblePosition = popup.listView.getFirstVisiblePosition();

                    SearchableSpinner spinner = (SearchableSpinner) popup.spinnerView;
                    // The chosen adapter item is pushed into the SearchableSpinner behind this
                    // dialog, and only then is the dialog dismissed.
                    spinner.setSelectionItem(popup.adapter.getItem(position));
                    popup.getDialog().dismiss();
                } catch (Exception Ex) {
                    CrashReporter.instance.logError(Ex, true);
                }
        }
    }
}
