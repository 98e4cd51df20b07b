/*
 * Pages through the profile-visit list in a grid. initGrid builds the grid and a fresh adapter,
 * then loadPage starts task 13 through the loader kept in the activity state. onPreExecute turns
 * the task into an endpoint, and onPostExecute parses the returned data into Booking items and
 * merges them into the adapter. Task 21 fetches by visitor ids and always replaces the list, while
 * task 13 appends for pages after the first and also hands the items to loadRecords. The adapter
 * must exist before any result arrives, because onPostExecute writes to it.
 */
package com.mobile.eris.profile;

import android.widget.GridView;

import app.ui.ListAdapter;
import app.storage.ImageLoader;
import app.net2.ResultListener;
import app.dialogs.NotificationBadge;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.GridPager;
import app.deviceinfo.AppUtils;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ItemPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileViewsLoader extends GridPager implements ResultListener {

    @Override
    public final void loadPage(int pageNumber) {
        // The page number is stored first because onPostExecute reads it to decide whether to
        // append; the third argument is true for every page after 0.
        this.pageNumber = pageNumber;
        MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
        ImageLoader imageLoader = (ImageLoader) activity.appState.activityRef;
        int task = 13;
        imageLoader.execute(this, task, this.pageNumber > 0);
    }

    public final void initGrid(ImageLoader imageLoader) {
        MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
        GridView gridView1 = (GridView) ActivityTracker.getTopActivity()
                .getViewFromLayout(Integer.valueOf(2131558815), Integer.valueOf(2131364254));
        adapter = new ListAdapter((Object[]) null, activity);
        gridView1.setOnItemClickListener(new ProfileItemClickListener2(this,
                activity, 2));
        activity.showPage(gridView1, 2131952555);
        // The visitor badge is lowered by 50 when the list opens.
        NotificationBadge.decrementBadge("TYPE_VISITOR", Long.parseLong(String.valueOf(50)));
        this.attachTo(gridView1);
        // Page 0 is requested before reloadFirstPage runs with the list key "profileviewlist" and
        // no callback.
        this.loadPage(0);
        this.reloadFirstPage("profileviewlist", "0", (app.ui4.LoadCallback) null);
    }

    @Override
    public final void onPostExecute(MainActivity activity, int task, ItemPayload result) throws JSONException {
        // Only tasks 13 and 21 with an enabled result are handled; any other result is ignored.
        if ((task == 13 || task == 21) && result.isEnabled()) {
            int index = 0;
            boolean append = task == 13 && this.pageNumber > 0;
            JSONObject extras = result.getExtras();
            // A missing or null data key leaves items null, and so does an empty array; addItems
            // then receives null.
            boolean noData = extras.isNull("data");
            Booking[] items = null;
            if (!noData) {
                Object data = extras.get("data");
                if (data instanceof JSONArray) {
                    JSONArray array = (JSONArray) data;
                    if (array != null && array.length() > 0) {
                        items = new Booking[array.length()];
                        for (; index < array.length(); index++) {
                            items[index] = app.json.AppUtils.parseRating(array.getJSONObject(index));
                        }
                    }
                } else {
                    // A single object is wrapped into a one-element array
                    items = new Booking[]{!AppUtils.isNullValue(data) ? app.json.AppUtils.parseRating((JSONObject) data) : null};
                }
            }

            adapter.addItems(items, append);
            adapter.notifyDataSetChanged();
            if (task == 13) {
                this.loadRecords(items, "profileviewlist", "0");
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int task, Object... params) {
        String endpoint = null;
        // Task 13 builds the visit-list endpoint for the current user, so a user id of 7 is
        // followed by "&" and the page query; task 21 uses params[0] as the visitor ids, and any
        // other task returns null.
        if (task == 13) {
            StringBuilder builder = new StringBuilder();
            StringFormatter.appendFormatted(2131953240, new Object[0], builder, "?accountId=");
            endpoint = builder.append(AppSession.instance.currentUser.getUserId()).append("&").append(this.buildPageQuery()).toString();
        }

        if (task == 21) {
            StringBuilder builder = new StringBuilder();
            StringFormatter.appendFormatted(2131953241, new Object[0], builder, "?visitorIds=");
            endpoint = builder.append(params[0]).append("&").append(this.buildPageQuery()).toString();
        }

        return endpoint;
    }
}
