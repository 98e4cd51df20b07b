/*
 * Pages a grid with results fetched through the app's request handler, in one of two modes fixed
 * at construction: mode 0 lists group members with request type 102, and any other mode lists
 * profile visit records with request type 68. loadPage stores the page number and queues the
 * request. onPreExecute then builds the query string from the loosely typed owner, item, params
 * and loadType fields, and onPostExecute parses the JSON "data" payload into adapter items. Those
 * fields hold different types per mode and must be set before the first loadPage; bind does this
 * for mode 0 and loads page 0.
 */
package R;

import android.net.Uri;
import android.widget.GridView;

import app.streaming.mux.TaskHandler;
import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.R;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.DatedRecord;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.ProfileVisit;
import com.mobile.eris.model.UserProfile;
import app.net2.ResultListener;
import app.ui4.GridPager;
import app.storage.ImageLoader;
import app.deviceinfo.AppUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupMembersLoader extends GridPager implements ResultListener {
    public final int mode;
    /**
     * In mode 0, owner is the GroupMembersActivity, item the group's UserProfile, params a HashMap
     * of search options or null, and loadType the role code. In other modes owner and item are
     * Long ids, params is a String, and loadType is sent as type.
     */
    public Object owner;
    public Serializable item;
    public Serializable params;
    public String loadType;

    public GroupMembersLoader(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final void loadPage(int page) {
        switch (this.mode) {
            case 0:
                // onPostExecute reads pageNumber to tell the first page from later ones, so it is
                // stored before the request is queued.
                this.pageNumber = page;
                ((ImageLoader) MainActivity.appState.requestHandler).execute(this, 102, true);
                return;
            default:
                this.pageNumber = page;
                ((ImageLoader) MainActivity.appState.requestHandler).execute(this, 68, true);
                return;
        }
    }

    /**
     * Sets the mode-0 fields, then builds the grid's adapter from the same activity, group and
     * role, wires item clicks to profile opening, attaches the pager to the grid and loads page 0.
     * The activity must already contain the mGrid view.
     */
    public void bind(GroupMembersActivity groupMembersActivity, UserProfile userProfile, String loadType, HashMap searchParams) {
        this.owner = groupMembersActivity;
        this.item = userProfile;
        this.loadType = loadType;
        this.params = searchParams;
        // The click listener gets the MainActivity held as TaskHandler's context, not the group
        // activity, and uses it to start the profile screen.
        MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
        GridView gridView = (GridView) ((GroupMembersActivity) this.owner).findViewById(R.id.mGrid);
        GroupMembersActivity groupMembersActivity2 = (GroupMembersActivity) this.owner;
        UserProfile userProfile2 = (UserProfile) this.item;
        String role = this.loadType;
        MembersAdapter groupMemberAdapter = new MembersAdapter(null);
        groupMemberAdapter.presenter = new ProfileListLoader();
        groupMemberAdapter.membersActivity = groupMembersActivity2;
        groupMemberAdapter.group = userProfile2;
        groupMemberAdapter.role = role;
        this.adapter = groupMemberAdapter;
        gridView.setOnItemClickListener(new ProfileItemClickListener(this, mainActivity));
        attachTo(gridView);
        loadPage(0);
    }

    @Override
    public final void onPostExecute(MainActivity mainActivity, int requestType, ItemPayload itemPayload) throws JSONException {
        HashMap hashMap;
        switch (this.mode) {
            case 0:
                // count stays 0 when the payload is null, disabled or for another request type, so
                // a details search then shows a count of zero.
                int count = 0;
                if (itemPayload != null && itemPayload.isEnabled() && requestType == 102) {
                    int index = 0;
                    // Only pages after the first pass true to addItems; for example, pageNumber 0
                    // gives false and 2 gives true.
                    boolean keepExisting = this.pageNumber > 0;
                    DatedRecord datedRecord = null;
                    DatedRecord[] datedRecordArr = null;
                    JSONObject extras = itemPayload.getExtras();
                    // A missing or JSON-null "data" key, or an empty array, passes null to
                    // addItems. A non-empty array gives one parsed record per element. A single
                    // value gives a one-element array, whose element is null when the value is
                    // JSON null.
                    if (!extras.isNull("data")) {
                        Object data = extras.get("data");
                        if (data != null) {
                            if (data instanceof JSONArray) {
                                JSONArray jSONArray = (JSONArray) data;
                                if (jSONArray.length() > 0) {
                                    datedRecordArr = new DatedRecord[jSONArray.length()];
                                    while (index < jSONArray.length()) {
                                        datedRecordArr[index] = app.json.AppUtils.parseGroupMember(jSONArray.getJSONObject(index));
                                        index++;
                                    }
                                }
                            } else {
                                if (!AppUtils.isJsonNull(data)) {
                                    // Any non-array value is cast to JSONObject, so another type
                                    // such as a string throws ClassCastException out of
                                    // onPostExecute.
                                    datedRecord = app.json.AppUtils.parseGroupMember((JSONObject) data);
                                }
                                datedRecordArr = new DatedRecord[]{datedRecord};
                            }
                        }
                    }
                    this.adapter.addItems(datedRecordArr, keepExisting);
                    this.adapter.notifyDataSetChanged();
                    count = this.adapter.getCount();
                    // The group's rank (loadType R) or level (loadType M) is raised to the loaded
                    // item count when smaller. For example, rank 5 with 8 loaded items becomes 8,
                    // while rank 8 with 5 loaded stays 8.
                    if (((UserProfile) this.item) != null) {
                        if ("R".equals(this.loadType) && this.adapter.getCount() > ((UserProfile) this.item).getRank()) {
                            ((UserProfile) this.item).setRank(this.adapter.getCount());
                        }
                        if ("M".equals(this.loadType) && this.adapter.getCount() > ((UserProfile) this.item).getLevel()) {
                            ((UserProfile) this.item).setLevel(this.adapter.getCount());
                        }
                        // refreshTitle runs for normal listings. A details search instead gets
                        // setTitleWithCount below, which runs even when no data arrived.
                        hashMap = (HashMap) this.params;
                        if (hashMap == null || !"details".equals(hashMap.get("searchType"))) {
                            ((GroupMembersActivity) this.owner).refreshTitle();
                        }
                    }
                }
                hashMap = (HashMap) this.params;
                if (hashMap != null && "details".equals(hashMap.get("searchType"))) {
                    ((GroupMembersActivity) this.owner).setTitleWithCount(count);
                }
                return;
            default:
                // Requires a non-null itemPayload whenever requestType is 68, since only mode 0
                // checks the payload for null.
                if (requestType == 68 && itemPayload.isEnabled()) {
                    JSONObject extras = itemPayload.getExtras();
                    int index = 0;
                    // requestType is already known to be 68 here, so this reduces to page > 0.
                    boolean keepExisting = requestType == 68 && this.pageNumber > 0;
                    ProfileVisit[] profileVisitArr = null;
                    ProfileVisit profileVisit = null;
                    // Data shapes map as in mode 0: a non-empty array gives one parsed visit per
                    // element, an empty array or null data gives null, and a single object gives a
                    // one-element array.
                    if (!extras.isNull("data")) {
                        Object data = extras.get("data");
                        if (data instanceof JSONArray) {
                            JSONArray jSONArray2 = (JSONArray) data;
                            if (jSONArray2 != null && jSONArray2.length() > 0) {
                                profileVisitArr = new ProfileVisit[jSONArray2.length()];
                                while (index < jSONArray2.length()) {
                                    profileVisitArr[index] = app.json.AppUtils.parseConnection(jSONArray2.getJSONObject(index));
                                    index++;
                                }
                            }
                        } else {
                            if (!AppUtils.isJsonNull(data)) {
                                profileVisit = app.json.AppUtils.parseConnection((JSONObject) data);
                            }
                            profileVisitArr = new ProfileVisit[]{profileVisit};
                        }
                    }
                    this.adapter.addItems(profileVisitArr, keepExisting);
                    this.adapter.notifyDataSetChanged();
                    return;
                }
                return;
        }
    }

    @Override
    public final String onPreExecute(MainActivity mainActivity, int requestType, Object... args) {
        switch (this.mode) {
            case 0:
                if (requestType != 102) {
                    return null;
                }
                HashMap hashMap = (HashMap) this.params;
                String memberNameQuery = "";
                // memberName is added only for a details search with a non-null name. It is
                // URI-encoded so spaces or & cannot break the query; for example, "a b" gives
                // &memberName=a%20b.
                if (hashMap != null && "details".equals((String) hashMap.get("searchType"))) {
                    HashMap hashMap2 = (HashMap) this.params;
                    if (hashMap2.get("memberName") != null) {
                        memberNameQuery = "&memberName=" + Uri.encode((String) ((HashMap) this.params).get("memberName"));
                    }
                }
                StringBuilder builder = new StringBuilder();
                StringFormatter.appendFormatted(2131953156, new Object[0], builder, "?groupId=");
                // After what appendFormatted writes, the group id, loadType, optional memberName
                // part, "&" and buildPageQuery's text follow; for example, id 7 and loadType M
                // give ...7&loadType=M&<page query>.
                return builder.append(((UserProfile) this.item).getId()).append("&loadType=").append(this.loadType)
                        .append(memberNameQuery).append("&").append(buildPageQuery()).toString();
            default:
                if (requestType != 68) {
                    return null;
                }
                StringBuilder builder2 = new StringBuilder();
                StringFormatter.appendFormatted(2131953243, new Object[0], builder2, "?profileId=");
                // owner and item are cast to Long and params to String here, so mode-1 fields must
                // hold those types. A null params appends the text null.
                return builder2.append((Long) this.owner).append("&typeId=").append((Long) this.item).append("&type=").append(this.loadType)
                        .append("&value=").append((String) this.params).append("&").append(buildPageQuery()).toString();
        }
    }
}
