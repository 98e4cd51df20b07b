/*
 * Handles list item taps for four screens, picking the screen by mode and casting the stored
 * GridPager to it: 0 is MatchListFragment, 1 is ProfileSelectDialog, 2 is ProfileListLoader, and
 * anything else is RelationListLoader. Three branches open ProfileActivity for the tapped person.
 * They pass the user id as the PROFILE_ID extra and put the person object into the shared map held
 * by TaskHandler under "PERSON" before the activity starts. The select-dialog branch instead moves
 * a single selection marker, and the relation branch can toggle multi-selection. Each branch logs
 * failures instead of letting them leave the click handler.
 */
package com.mobile.eris.profile;

import R.ProfileListLoader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.streaming.mux.TaskHandler;
import app.ui2.MatchListFragment;
import app.ui4.GridPager;

import com.mobile.eris.activity.BalanceTrnActivity;
import com.mobile.eris.activity.OtherProfilesActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Envelope;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.TimedRecord;

import java.util.HashMap;

public final class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    /**
     * Declared as GridPager but cast in each branch, so it must be the class that matches mode.
     * Otherwise the cast throws and the error is logged.
     */
    public final GridPager target;

    public ProfileItemClickListener(GridPager fragment, int mode) {
        this.mode = mode;
        this.target = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (this.mode) {
            case 0:
                MatchListFragment matchListFragment = (MatchListFragment) this.target;
                try {
                    // A true result from handleLongClick means the fragment handled the tap itself,
                    // and nothing else happens.
                    if (!matchListFragment.handleLongClick(view, position)) {
                        Order person = ((Envelope) matchListFragment.adapter.getItem(position)).getOrder();
                        // Tapping the signed-in user's own entry opens nothing.
                        if (!UiUtils.isCurrentUser(person.getUserId())) {
                            Intent intent = new Intent((BalanceTrnActivity) matchListFragment.host, ProfileActivity.class);
                            intent.putExtra("PROFILE_ID", person.getUserId());
                            ((HashMap) TaskHandler.getInstance().target).put("PERSON", person);
                            ((BalanceTrnActivity) matchListFragment.host).startActivity(intent);
                        }
                        // The adapter is refreshed whether or not a profile was opened, including
                        // for the user's own entry.
                        matchListFragment.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                ProfileSelectDialog selectDialog = (ProfileSelectDialog) this.target;
                try {
                    Order order = (Order) selectDialog.adapter.getItem(position);
                    // Limit 2 marks the selected row and 1 an unselected one, and a null limit
                    // counts as unselected. A first tap selects a row, and a second tap on the
                    // same row shows the confirmation.
                    if (order.getLimit() == null || order.getLimit().intValue() != 2) {
                        // Every row is reset to 1 first so that at most one row holds 2. With A at
                        // 2 and B tapped, A drops to 1 and B becomes 2.
                        for (int index = 0; index < selectDialog.adapter.getCount(); index++) {
                            ((Order) selectDialog.adapter.getItem(index)).setLimit(1);
                        }
                        order.setLimit(2);
                        selectDialog.adapter.notifyDataSetChanged();
                        return;
                    }
                    ProfileSelectDialog.showConfirmDialog(selectDialog);
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 2:
                ProfileListLoader listLoader = (ProfileListLoader) this.target;
                try {
                    // Rows that are not Order are ignored even when handleLongClick declines them.
                    if (!listLoader.handleLongClick(view, position) && listLoader.adapter.getItem(position) instanceof Order) {
                        Long profileId = ((Order) listLoader.adapter.getItem(position)).getUserId();
                        // As in mode 0, the user's own entry is skipped, but this branch does not
                        // refresh the adapter.
                        if (!UiUtils.isCurrentUser(profileId)) {
                            Intent intent2 = new Intent((OtherProfilesActivity) listLoader.host, ProfileActivity.class);
                            intent2.putExtra("PROFILE_ID", profileId);
                            ((HashMap) TaskHandler.getInstance().target).put("PERSON", (Order) listLoader.adapter.getItem(position));
                            ((OtherProfilesActivity) listLoader.host).startActivity(intent2);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                RelationListLoader relationLoader = (RelationListLoader) this.target;
                try {
                    // A null callback means plain browsing that opens the profile, while a set
                    // callback turns each tap into a selection toggle.
                    if (relationLoader.callback == null) {
                        if (!relationLoader.handleLongClick(view, position)) {
                            Object item = relationLoader.adapter.getItem(position);
                            if (item instanceof TimedRecord) {
                                TimedRecord record = (TimedRecord) item;
                                Intent intent3 = new Intent(relationLoader.relationListActivity, ProfileActivity.class);
                                // The person comes from the record's category, which supplies both
                                // the id and the object placed in the shared map.
                                intent3.putExtra("PROFILE_ID", record.getCategory().getUserId());
                                ((HashMap) TaskHandler.getInstance().target).put("PERSON", record.getCategory());
                                relationLoader.relationListActivity.startActivity(intent3);
                                return;
                            }
                        }
                        return;
                    } else {
                        Object item = relationLoader.adapter.getItem(position);
                        if (item instanceof TimedRecord) {
                            TimedRecord record2 = (TimedRecord) item;
                            // The row view's tag must be a RelationViewHolder for the label to be
                            // updated.
                            RelationViewHolder holder = (RelationViewHolder) view.getTag();
                            // Membership is read before toggling, so contains is the old state and
                            // !contains is the new one.
                            boolean contains = relationLoader.selectedIds.contains(record2.getCategory().getUserId());
                            relationLoader.toggleSelection(record2, !contains);
                            if (!contains) {
                                // A newly selected row gets a highlight colour and one label.
                                // Deselecting restores the other label and a transparent
                                // background (colour 0).
                                holder.actionText.setText(AppUtils.getString(2131952460));
                                view.setBackgroundColor(relationLoader.relationListActivity.getResources().getColor(2131099879));
                                return;
                            }
                            holder.actionText.setText(AppUtils.getString(2131952476));
                            view.setBackgroundColor(0);
                            return;
                        }
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
