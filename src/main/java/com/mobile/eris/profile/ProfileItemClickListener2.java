/*
 * Routes a tap on an item of one of four grid pagers to a matching screen, and mode says which
 * pager subclass the GridPager is. Each branch first offers the tap to the pager's handleLongClick
 * and stops there if it returns true. Otherwise it finds the tapped user's id and, unless that is
 * the current user, puts the user object under "PERSON" in the TaskHandler's shared target map. It
 * then starts ProfileActivity with that id as PROFILE_ID. Errors inside each branch are logged and
 * the tap is dropped.
 */
package com.mobile.eris.profile;

import R.GroupMembersLoader;
import R.ProfileListLoader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.ui4.GridPager;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.model.ArticleRecord;
import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.ProfileVisit;

import java.util.HashMap;

public final class ProfileItemClickListener2 implements AdapterView.OnItemClickListener {
    public final GridPager adapter;
    public final MainActivity activity;
    /**
     * 0 means ProfileListLoader, 1 PersonListTask, 2 ProfileViewsLoader, and any other value
     * GroupMembersLoader. The mode must match the pager passed, because each cast runs before its
     * try block and a mismatch throws to the caller.
     */
    public final int mode;

    public ProfileItemClickListener2(GridPager gridPager, MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.adapter = gridPager;
        this.activity = mainActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        boolean handleLongClick;
        GridPager gridPager = this.adapter;
        BaseActivity baseActivity = this.activity;
        switch (this.mode) {
            case 0: {
                ProfileListLoader profileListLoader = (ProfileListLoader) gridPager;
                try {
                    handleLongClick = profileListLoader.handleLongClick(view, i);
                    // Only ArticleRecord items open a profile; any other item type at position i
                    // is ignored.
                    if (!handleLongClick && (profileListLoader.adapter.getItem(i) instanceof ArticleRecord)) {
                        // The person shown is the record's category object, so its user id and the
                        // object itself are what the profile screen receives.
                        Long userId = ((ArticleRecord) profileListLoader.adapter.getItem(i)).getCategory().getUserId();
                        if (!UiUtils.isCurrentUser(userId)) {
                            Intent intent = new Intent(baseActivity, (Class<?>) ProfileActivity.class);
                            intent.putExtra("PROFILE_ID", userId);
                            ((HashMap) TaskHandler.getInstance().target).put("PERSON", ((ArticleRecord) profileListLoader.adapter.getItem(i)).getCategory());
                            baseActivity.startActivity(intent);
                        }
                        // The list is redrawn even when the tapped user is the current user and no
                        // screen opened.
                        profileListLoader.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            }
            case 1: {
                PersonListTask personListTask = (PersonListTask) gridPager;
                try {
                    handleLongClick = personListTask.handleLongClick(view, i);
                    if (!handleLongClick) {
                        // Items here are either Order or ItemRecord; any other type is ignored.
                        BaseModel item = (BaseModel) personListTask.adapter.getItem(i);
                        if (item instanceof Order) {
                            Order order = (Order) item;
                            if (order != null) {
                                int searchState = personListTask.searchType;
                                // A user id of -1 does not open a profile. Instead the order's
                                // grade picks a screen: 0 opens VipActivity, 1 opens
                                // BoostUpProfileActivity, and a null grade or any other grade does
                                // nothing.
                                if (!Long.valueOf(-1L).equals(order.getUserId())) {
                                    // The tapped photo's current pixel size goes to the profile
                                    // screen as WIDTH and HEIGHT, together with fromSearchResults
                                    // set to "true".
                                    ImageView imageView = (ImageView) view.findViewById(R.id.imgPhoto);
                                    if (!UiUtils.isCurrentUser(order.getUserId())) {
                                        Intent intent = new Intent(baseActivity, (Class<?>) ProfileActivity.class);
                                        intent.putExtra("PROFILE_ID", order.getUserId());
                                        intent.putExtra("WIDTH", imageView.getWidth());
                                        intent.putExtra("HEIGHT", imageView.getHeight());
                                        intent.putExtra("fromSearchResults", "true");
                                        ((HashMap) TaskHandler.getInstance().target).put("PERSON", order);
                                        baseActivity.startActivity(intent);
                                    }
                                } else if (order.getGrade() != null) {
                                    if (order.getGrade().intValue() == 0) {
                                        baseActivity.startActivity(new Intent(baseActivity, (Class<?>) VipActivity.class));
                                    } else if (order.getGrade().intValue() == 1) {
                                        baseActivity.startActivity(new Intent(baseActivity, (Class<?>) BoostUpProfileActivity.class));
                                    }
                                }
                            }
                        } else if (item instanceof ItemRecord) {
                            // The entries are built once from all adapter items and kept on the
                            // pager, so later taps reuse them without rebuilding. openStoryViewer
                            // then starts at the tapped position i.
                            if (personListTask.storyEntries == null) {
                                personListTask.storyEntries = PersonListTask.buildStoryEntries(personListTask.adapter.items);
                            }
                            personListTask.openStoryViewer(null, i, true);
                        }
                    }
                    return;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    return;
                }
            }
            case 2: {
                ProfileViewsLoader profileViewsLoader = (ProfileViewsLoader) gridPager;
                try {
                    handleLongClick = profileViewsLoader.handleLongClick(view, i);
                    // Only Booking items open a profile, and the person comes from the booking's
                    // status object.
                    if (!handleLongClick && (profileViewsLoader.adapter.getItem(i) instanceof Booking)) {
                        Long userId = ((Booking) profileViewsLoader.adapter.getItem(i)).getStatus().getUserId();
                        if (!UiUtils.isCurrentUser(userId)) {
                            Intent intent = new Intent(baseActivity, (Class<?>) ProfileActivity.class);
                            intent.putExtra("PROFILE_ID", userId);
                            ((HashMap) TaskHandler.getInstance().target).put("PERSON", ((Booking) profileViewsLoader.adapter.getItem(i)).getStatus());
                            baseActivity.startActivity(intent);
                        }
                        // As in mode 0, the list is redrawn whether or not a screen was started.
                        profileViewsLoader.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    return;
                }
            }
            default: {
                GroupMembersLoader groupMembersLoader = (GroupMembersLoader) gridPager;
                try {
                    handleLongClick = groupMembersLoader.handleLongClick(view, i);
                    if (!handleLongClick) {
                        // This branch has no type check: every item is cast to ProfileVisit and
                        // its visitor's id is used. Any other item type throws ClassCastException,
                        // which the catch below logs.
                        Long userId = ((ProfileVisit) groupMembersLoader.adapter.getItem(i)).getVisitor().getUserId();
                        if (!UiUtils.isCurrentUser(userId)) {
                            Intent intent = new Intent(baseActivity, (Class<?>) ProfileActivity.class);
                            intent.putExtra("PROFILE_ID", userId);
                            ((HashMap) TaskHandler.getInstance().target).put("PERSON", ((ProfileVisit) groupMembersLoader.adapter.getItem(i)).getVisitor());
                            baseActivity.startActivity(intent);
                        }
                        // The list is redrawn whether or not a screen was started.
                        groupMembersLoader.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    return;
                }
            }
        }
    }
}
