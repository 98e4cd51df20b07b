/*
 * Shows the viewer's received gifts in a paged grid and talks to the server through the
 * ImageLoader task runner, which calls onPreExecute for the request path and onPostExecute with
 * the response. showGiftList builds the grid, adapter and click listener, then loadPage issues
 * action 45 for the list. Actions 47 and 46 send the approve and respond requests, and their
 * responses replace the list.
 */
package app.gifts;

import android.widget.GridView;

import app.deviceinfo.AppUtils;
import app.dialogs.NotificationBadge;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.GridPager;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Post;

public final class GiftListPage extends GridPager implements ResultListener {

    @Override
    public final void loadPage(int page) {
        // pageNumber is stored before executing because onPostExecute reads it to choose between
        // appending and replacing.
        this.pageNumber = page;

        ((ImageLoader) ((MainActivity) TaskHandler.getInstance().context).appState.imageLoader).execute(this, 45, this.pageNumber > 0);
    }

    public final void showGiftList() {
        MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;

        // Mode 0 gives the gift card layout, and the grid's listener uses kind 0 so taps come back
        // through this page's adapter.
        GiftAdapter giftListAdapter = new GiftAdapter((Object[]) null, 0);
        giftListAdapter.owner = this;

        adapter = giftListAdapter;
        GridView gridView = (GridView) ActivityTracker.getTopActivity().getViewFromLayout(Integer.valueOf((int) R.layout.grid_view), Integer.valueOf((int) R.id.gridView1));
        gridView.setOnItemClickListener(new GiftItemClickListener((Object) this, (Object) mainActivity, 0));

        mainActivity.showPage(gridView, (int) R.string.app_gifts);

        NotificationBadge.decrementBadge("TYPE_GIFT", Long.parseLong(String.valueOf(50)));
        attachTo(gridView);
        loadPage(0);
        reloadFirstPage("giftlist", "0", null);
    }

    @Override
    public final void onPostExecute(MainActivity invoker, int actionId, ItemPayload result) {
        if ((actionId == 45 || actionId == 47 || actionId == 46) && result.isEnabled()) {
            boolean update;
            // Only list loads past page 0 append; the first page and the results of approve and
            // respond replace the adapter's contents.
            if (this.pageNumber <= 0 || actionId == 47 || actionId == 46) {
                update = false;
            } else {
                update = true;
            }
            Post[] gifts = app.json.AppUtils.parseConversationArray(result.getExtras());
            AppUtils.prepareItems(gifts, true);
            this.adapter.addItems(gifts, update);
            this.adapter.notifyDataSetChanged();
            // Only list loads pass the gifts to loadRecords under the giftlist key.
            if (actionId == 45) {
                loadRecords(gifts, "giftlist", "0");
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity invoker, int actionId, Object... payload) {
        StringBuilder gBuilder;
        // Action 47 sends payload[0] as giftIds, and action 46 sends payload[0] as giftId and
        // payload[1] as action, each followed by the page query; any other action returns null.
        if (actionId == 45) {
            return AppUtils.getString(R.string.api_gift_list) + "?" + buildPageQuery();
        } else if (actionId == 47) {
            gBuilder = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.api_gift_approve, new Object[0], gBuilder, "?giftIds=");
            gBuilder.append(payload[0]);
            gBuilder.append("&");
            gBuilder.append(buildPageQuery());
            return gBuilder.toString();
        } else if (actionId != 46) {
            return null;
        } else {
            gBuilder = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.api_gift_respond, new Object[0], gBuilder, "?giftId=");
            gBuilder.append(payload[0]);
            gBuilder.append("&action=");
            gBuilder.append(payload[1]);
            gBuilder.append("&");
            gBuilder.append(buildPageQuery());
            return gBuilder.toString();
        }
    }
}
