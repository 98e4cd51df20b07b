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

/**
 * Paged grid loader with two variants. Mode 0 lists group members (request 102); any other mode
 * lists profile visits (request 68). The types of owner, item and params depend on the mode.
 */
public final class GroupMembersLoader extends GridPager implements ResultListener {
    public final int mode;
    public Object owner;
    public Serializable item;
    public Serializable params;
    public String loadType;

    public GroupMembersLoader(int i) {
        super();
        this.mode = i;
    }

    @Override
    public final void loadPage(int i) {
        int i2 = this.mode;
        switch (i2) {
            case 0:
                // The page is stored before the request, because the result handler passes page >
                // 0 to addItems.
                this.pageNumber = i;
                ((ImageLoader) MainActivity.appState.requestHandler).execute(this, 102, true);
                return;
            default:
                this.pageNumber = i;
                ((ImageLoader) MainActivity.appState.requestHandler).execute(this, 68, true);
                return;
        }
    }

    /**
     * Binds a mode-0 loader to the group screen. Owner is the activity, item the group profile,
     * loadType the list kind, and params optional search options. It then installs the adapter and
     * click listener and loads page 0.
     */
    public void bind(GroupMembersActivity groupMembersActivity, UserProfile userProfile, String str, HashMap hashMap) {
        this.owner = groupMembersActivity;
        this.item = userProfile;
        this.loadType = str;
        this.params = hashMap;
        MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
        GridView gridView = (GridView) ((GroupMembersActivity) this.owner).findViewById(R.id.mGrid);
        GroupMembersActivity groupMembersActivity2 = (GroupMembersActivity) this.owner;
        UserProfile userProfile2 = (UserProfile) this.item;
        String str2 = this.loadType;
        MembersAdapter groupMemberAdapter = new MembersAdapter(null);
        groupMemberAdapter.presenter = new ProfileListLoader();
        groupMemberAdapter.membersActivity = groupMembersActivity2;
        groupMemberAdapter.group = userProfile2;
        groupMemberAdapter.role = str2;
        this.adapter = groupMemberAdapter;
        gridView.setOnItemClickListener(new ProfileItemClickListener(this, mainActivity));
        attachTo(gridView);
        loadPage(0);
    }

    @Override
    public final void onPostExecute(MainActivity mainActivity, int i, ItemPayload itemPayload) throws JSONException {
        HashMap hashMap;
        int i2 = this.mode;
        switch (i2) {
            case 0:
                int count = 0;
                // Rows are processed only for request 102 with an enabled payload. Any other case
                // still reaches the title-count step below, with count 0.
                if (itemPayload != null && itemPayload.isEnabled() && i == 102) {
                    int i3 = 0;
                    boolean z = this.pageNumber > 0;
                    DatedRecord datedRecord = null;
                    DatedRecord[] datedRecordArr = null;
                    JSONObject j = itemPayload.getExtras();
                    // "data" may be an array, a single object or JSON null. An empty array leaves
                    // the batch null, and a null single value gives a one-element array holding
                    // null.
                    if (!j.isNull("data")) {
                        Object obj = j.get("data");
                        if (obj != null) {
                            if (obj instanceof JSONArray) {
                                JSONArray jSONArray = (JSONArray) obj;
                                if (jSONArray.length() > 0) {
                                    datedRecordArr = new DatedRecord[jSONArray.length()];
                                    while (i3 < jSONArray.length()) {
                                        datedRecordArr[i3] = app.json.AppUtils.parseGroupMember(jSONArray.getJSONObject(i3));
                                        i3++;
                                    }
                                }
                            } else {
                                if (!AppUtils.isJsonNull(obj)) {
                                    datedRecord = app.json.AppUtils.parseGroupMember((JSONObject) obj);
                                }
                                datedRecordArr = new DatedRecord[]{datedRecord};
                            }
                        }
                    }
                    this.adapter.addItems(datedRecordArr, z);
                    this.adapter.notifyDataSetChanged();
                    count = this.adapter.getCount();
                    if (((UserProfile) this.item) != null) {
                        // Load type "R" raises the group's rank, and "M" its level, to the loaded
                        // count; neither is ever lowered.
                        if ("R".equals(this.loadType) && this.adapter.getCount() > ((UserProfile) this.item).getRank()) {
                            ((UserProfile) this.item).setRank(this.adapter.getCount());
                        }
                        if ("M".equals(this.loadType) && this.adapter.getCount() > ((UserProfile) this.item).getLevel()) {
                            ((UserProfile) this.item).setLevel(this.adapter.getCount());
                        }
                        hashMap = (HashMap) this.params;
                        // The title is not refreshed in a details search, which shows a
                        // count-based title below instead.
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
                // The payload must be non-null here, since it is dereferenced without a check.
                if (i == 68 && itemPayload.isEnabled()) {
                    JSONObject j2 = itemPayload.getExtras();
                    int i4 = 0;
                    // i is already known to be 68 here, so this reduces to page > 0.
                    boolean z2 = i == 68 && this.pageNumber > 0;
                    ProfileVisit[] profileVisitArr = null;
                    ProfileVisit profileVisit = null;
                    if (!j2.isNull("data")) {
                        Object obj2 = j2.get("data");
                        if (obj2 instanceof JSONArray) {
                            JSONArray jSONArray2 = (JSONArray) obj2;
                            if (jSONArray2 != null && jSONArray2.length() > 0) {
                                profileVisitArr = new ProfileVisit[jSONArray2.length()];
                                while (i4 < jSONArray2.length()) {
                                    profileVisitArr[i4] = app.json.AppUtils.parseConnection(jSONArray2.getJSONObject(i4));
                                    i4++;
                                }
                            }
                        } else {
                            if (!AppUtils.isJsonNull(obj2)) {
                                profileVisit = app.json.AppUtils.parseConnection((JSONObject) obj2);
                            }
                            profileVisitArr = new ProfileVisit[]{profileVisit};
                        }
                    }
                    this.adapter.addItems(profileVisitArr, z2);
                    this.adapter.notifyDataSetChanged();
                    return;
                }
                return;
        }
    }

    @Override
    public final String onPreExecute(MainActivity mainActivity, int i, Object... objArr) {
        int i2 = this.mode;
        switch (i2) {
            case 0:
                // Only request 102 in mode 0, and 68 in other modes, build a URL; other codes
                // return null.
                if (i != 102) {
                    return null;
                }
                HashMap hashMap = (HashMap) this.params;
                String str2 = "";
                if (hashMap != null && "details".equals((String) hashMap.get("searchType"))) {
                    HashMap hashMap2 = (HashMap) this.params;
                    if (hashMap2.get("memberName") != null) {
                        str2 = "&memberName=" + Uri.encode((String) ((HashMap) this.params).get("memberName"));
                    }
                }
                StringBuilder builder = new StringBuilder();
                StringFormatter.appendFormatted(2131953156, new Object[0], builder, "?groupId=");
                // After the prefix come the id, "&loadType=", the type, the optional name part,
                // "&" and the page query. For example, group 5, type "M" and name "ann" add
                // "5&loadType=M&memberName=ann&".
                return builder.append(((UserProfile) this.item).getId()).append("&loadType=").append(this.loadType)
                        .append(str2).append("&").append(buildPageQuery()).toString();
            default:
                if (i != 68) {
                    return null;
                }
                StringBuilder builder2 = new StringBuilder();
                StringFormatter.appendFormatted(2131953243, new Object[0], builder2, "?profileId=");
                // In this mode, owner must be a Long profile id, item a Long type id and params a
                // String, or the casts throw.
                return builder2.append((Long) this.owner).append("&typeId=").append((Long) this.item).append("&type=").append(this.loadType)
                        .append("&value=").append((String) this.params).append("&").append(buildPageQuery()).toString();
        }
    }
}
