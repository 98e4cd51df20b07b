/*
 * Loads pages of server results into a grid in one of three modes picked by kind: groups (0),
 * comments (1), or any other value for a profile's list. A setup method stores the host activity
 * and query data, installs the adapter and click listener, attaches the grid and loads page 0.
 * loadPage records pageNumber and hands this loader to the shared ImageLoader with a request code.
 * onPreExecute builds the URL for that code, and onPostExecute parses the reply into the adapter.
 * A reply replaces the adapter contents on page 0 and appends on later pages.
 */
package R;

import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import app.ui4.AppSession;
import app.ui4.GridPager;
import app.storage.ImageLoader;
import app.net2.ResultListener;
import app.streaming.mux.TaskHandler;
import app.util2.StringMathUtils;
import app.ui.ItemClickHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.OtherProfilesActivity;
import com.mobile.eris.model.ArticleRecord;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Label;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.UserProfile;
import com.mobile.eris.profile.ProfileItemClickListener;
import com.mobile.eris.profile.ProfileListAdapter4;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileListLoader extends GridPager
implements ResultListener {

	// 0: groups, 1: comments, other: profiles
	public final int kind;
	/**
	 * The setup methods store the hosting activity here; for kind 1, onPreExecute appends it as
	 * the profileId value.
	 */
	public Object host;
	/**
	 * Holds the MainActivity taken from TaskHandler's context; kind 1 appends it as typeId.
	 */
	public Object mainActivity;
	/**
	 * Query input: a HashMap of search options for groups and a profile id for profiles; kind 1
	 * appends it as type.
	 */
	public Serializable data;

	/**
	 * Fixes kind to 0 (groups) and picks up the MainActivity straight away.
	 */
	public ProfileListLoader() {
		super();
		this.kind = 0;
		this.data = null;
		this.mainActivity = (MainActivity)TaskHandler.getInstance().context;
	}
	
	/**
	 * Leaves host, mainActivity and data null until they are assigned.
	 */
	public ProfileListLoader(int kind) {
		super();
		this.kind = kind;
	}

	@Override  // app.ui4.GridPager
	public final void loadPage(int page) {
		switch(kind) {
		case 0: {
			// Each mode stores the page before the request, because onPostExecute reads pageNumber
			// to choose between append and replace. Request codes are 98 for groups, 67 for
			// comments and 95 for profiles.
			this.pageNumber = page;
			((ImageLoader)MainActivity.appState.instance).execute(this, 98, true);
			break;
		}
		case 1: {
			this.pageNumber = page;
			((ImageLoader)MainActivity.appState.instance).execute(this, 67, true);
			break;
		}
		default: {
			this.pageNumber = page;
			((ImageLoader)MainActivity.appState.instance).execute(this, 95, true);
		}
		}
	}

	/**
	 * host and data are set before loadPage(0) because the group URL is built from data. The
	 * adapter is linked to this loader and the activity before the grid is attached.
	 */
	public void setupGroupList(GroupListActivity groupListActivity, HashMap params) {
		this.host = groupListActivity;
		this.mainActivity = (MainActivity)TaskHandler.getInstance().context;
		this.data = params;
		GridView gridView = (GridView)((GroupListActivity)host).findViewById(2131363673);
		GroupListActivity listActivity = (GroupListActivity)host;
		GroupListAdapter groupListAdapter = new GroupListAdapter(null);
		groupListAdapter.groupListActivity = listActivity;
		groupListAdapter.itemHelper = this;
		this.adapter = groupListAdapter;
		gridView.setOnItemClickListener(new ItemClickHandler(this, 6));
		this.attachTo(gridView);
		this.loadPage(0);
	}

	public void setupProfileList(OtherProfilesActivity otherProfilesActivity, Long profileId) {
		this.host = otherProfilesActivity;
		this.mainActivity = (MainActivity)TaskHandler.getInstance().context;
		// The id stored here becomes the profileId query value for request 95.
		this.data = profileId;
		GridView gridView = (GridView)((OtherProfilesActivity)host).findViewById(2131364254);
		this.adapter = new ProfileListAdapter4(null);
		gridView.setOnItemClickListener(new ProfileItemClickListener(this, 2));
		this.attachTo(gridView);
		this.loadPage(0);
	}

	/**
	 * A tapped group row (ItemClickHandler kind 6) opens or closes its options, the row's expand
	 * layout that each bind of GroupListAdapter collapses.
	 */
	public final void onItemClick(android.view.View view, int position) {
		try {
			ViewHolder holder = (ViewHolder) view.getTag();
			// Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE.
			holder.topLayout.setVisibility(holder.topLayout.getVisibility() == android.view.View.VISIBLE ? android.view.View.GONE : android.view.View.VISIBLE);
		}
		catch(Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	public void sendProfileAction(Long groupId, Long profileId, String action) {
		// String.valueOf turns a null id into the text null. Only the kind 0 branch of
		// onPreExecute builds a URL for code 101.
		try {
			((ImageLoader)MainActivity.appState.instance).execute(this, 101, true, String.valueOf(groupId), String.valueOf(profileId), action);
		}
		catch(Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	@Override  // app.net2.ResultListener
	public final void onPostExecute(MainActivity activity, int requestCode, ItemPayload payload) throws JSONException {
		switch(kind) {
		case 0: {
			// Only list replies are parsed; a 101 action reply changes nothing here.
			if(requestCode == 98) {
				if(payload.isEnabled()) {
					// Page 0 replaces the adapter contents; page 2, for example, appends.
					boolean append = this.pageNumber > 0;
					JSONObject response = payload.getExtras();
					UserProfile[] userProfiles = null;
					// A null data field passes a null array to addItems.
					if(!response.isNull("data")) {
						userProfiles = app.json.AppUtils.parseGroupArray(response.get("data"));
					}
					adapter.addItems(userProfiles, append);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
		case 1: {
			if((requestCode == 67 || requestCode == 70) && payload.isEnabled()) {
				// Replies to 70 never append, even past page 0.
				boolean append = requestCode == 67 && this.pageNumber > 0;
				ArticleRecord[] moderatedItems = app.json.AppUtils.parseMessageArray(payload.getExtras());
				String[] quotes = {"'", "\""};
				if(moderatedItems != null) {
					for(ArticleRecord record : moderatedItems) {
						if(record != null && record.getSubtitle() != null) {
							String token = UiUtils.getSessionToken();
							record.setSubtitle(AppUtils.formatText(record.getSubtitle(), true));
							// insert the token before quoted image paths
							for(int j = 0; j < 2; ++j) {
								String quote = quotes[j];
								record.setSubtitle(record.getSubtitle().replaceAll(StringMathUtils.concatPair(quote, "/img/"), quote + token + "/img/"));
								record.setSubtitle(record.getSubtitle().replaceAll(StringMathUtils.concatPair(quote, "/image"), quote + token + "/image"));
							}
						}
					}
				}
				this.adapter.addItems(moderatedItems, append);
				this.adapter.notifyDataSetChanged();
			}
			break;
		}
		default: {
			if(requestCode == 95 && payload.isEnabled()) {
				boolean append = this.pageNumber > 0;
				Order[] orders = app.json.AppUtils.parseProfileList(payload.getExtras());
				this.adapter.addItems(orders, append);
				this.adapter.notifyDataSetChanged();
				TextView countView = (TextView)((OtherProfilesActivity)host).findViewById(2131364196);
				int count = 0;
				// Counts over the whole adapter after the merge, so appended pages add to the
				// total. Orders with user ids 5, null and 0 give a count of 1.
				for(int index = 0; index < this.adapter.getCount(); ++index) {
					Object item = this.adapter.getItem(index);
					if(item instanceof Order) {
						Order order = (Order)item;
						if(order.getUserId() != null && order.getUserId().longValue() > 0L) {
							++count;
						}
					}
				}
				countView.setText(String.valueOf(count));
			}
		}
		}
	}

	@Override  // app.net2.ResultListener
	public final String onPreExecute(MainActivity activity, int requestCode, Object... args) {
		// Stays null for any code this kind does not handle, and that null is returned.
		String url = null;
		switch(kind) {
		case 0: {
			if(requestCode == 98) {
				StringBuilder stringBuilder = new StringBuilder();
				String string = AppUtils.getString(2131953155);
				stringBuilder.append(string);
				stringBuilder.append("?");
				StringBuffer buffer = new StringBuffer();
				HashMap map = (HashMap)this.data;
				if(map != null) {
					String searchType = (String)map.get("searchType");
					// searchType always comes first, and every parameter ends with &, so the page
					// query follows directly. For example, group with groupId 7 gives
					// searchType=group&groupId=7& before the page part.
					StringBuilder stringBuilder1 = new StringBuilder();
					stringBuilder1.append("searchType=");
					stringBuilder1.append(searchType);
					stringBuilder1.append("&");
					buffer.append(stringBuilder1.toString());
					if("owner".equals(searchType) || "member".equals(searchType)) {
						buffer.append(("profileId=" + map.get("profileId") + "&"));
					}
					else if("user_groups".equals(searchType) || "member_groups".equals(searchType)) {
						buffer.append(("profileId=" + map.get("profileId") + "&"));
					}
					else if("details".equals(searchType)) {
						if(map.get("groupName") != null) {
							// Only the group name is URI-encoded; the id and gender values are
							// appended as they are.
							buffer.append(("groupName=" + Uri.encode(String.valueOf(map.get("groupName"))) + "&"));
						}
					}
					else if("group".equals(searchType)) {
						if(map.get("groupId") != null) {
							buffer.append(("groupId=" + map.get("groupId") + "&"));
						}
					}
					else if("gender".equals(searchType)) {
						if(map.get("gender") != null) {
							buffer.append(("gender=" + map.get("gender") + "&"));
						}
					}
					url = buffer.toString();
				}
				stringBuilder.append(url);
				stringBuilder.append(this.buildPageQuery());
				url = stringBuilder.toString();
			}
			else if(requestCode == 101) {
				StringBuilder stringBuilder3 = new StringBuilder();
				com.huawei.hms.activity.StringFormatter.appendFormatted(2131953157, new Object[0], stringBuilder3, "?groupId=");
				// args must arrive in the order sendProfileAction passes them: group id, profile
				// id, action.
				stringBuilder3.append(args[0]);
				stringBuilder3.append("&profileId=");
				stringBuilder3.append(args[1]);
				stringBuilder3.append("&action=");
				stringBuilder3.append(args[2]);
				url = stringBuilder3.toString();
			}
			break;
		}
		case 1: {
			if(requestCode == 67) {
				StringBuilder stringBuilder5 = new StringBuilder();
				com.huawei.hms.activity.StringFormatter.appendFormatted(2131953133, new Object[0], stringBuilder5, "?profileId=");
				stringBuilder5.append(this.host);
				stringBuilder5.append("&typeId=");
				stringBuilder5.append(this.mainActivity);
				stringBuilder5.append("&type=");
				stringBuilder5.append(this.data);
				stringBuilder5.append("&");
				stringBuilder5.append(this.buildPageQuery());
				url = stringBuilder5.toString();
			}
			else if(requestCode == 70) {
				// Same as 67 plus commentId from args[0] before the page query.
				StringBuilder stringBuilder6 = new StringBuilder();
				com.huawei.hms.activity.StringFormatter.appendFormatted(2131953134, new Object[0], stringBuilder6, "?profileId=");
				stringBuilder6.append(this.host);
				stringBuilder6.append("&typeId=");
				stringBuilder6.append(this.mainActivity);
				stringBuilder6.append("&type=");
				stringBuilder6.append(this.data);
				stringBuilder6.append("&commentId=");
				stringBuilder6.append(args[0]);
				stringBuilder6.append("&");
				stringBuilder6.append(this.buildPageQuery());
				url = stringBuilder6.toString();
			}
			else if(requestCode == 119) {
				// Needs an ArticleRecord, a Label and a String in args, otherwise the casts throw.
				// Text, description and user details are URI-encoded; ids and the abuse code are
				// not.
				url = AppUtils.getString(2131953135) + "?id=" + ((ArticleRecord)args[0]).getId() + "&fromProfileId=" + ((ArticleRecord)args[0]).getParentId() + "&toProfileId=" + ((ArticleRecord)args[0]).getOwnerId() + "&text=" + Uri.encode(((ArticleRecord)args[0]).getSubtitle()) + "&abuseType=" + ((Label)args[1]).getCode() + "&abuseDescription=" + Uri.encode(String.valueOf(((Label)args[1]).getTitle())) + "&userDetails=" + Uri.encode((String)args[2]) + "&lang=" + AppSession.instance.currentUser.getLanguage();
			}
			break;
		}
		default: {
			// data holds the profile id stored by setupProfileList.
			if(requestCode == 95) {
				StringBuilder stringBuilder4 = new StringBuilder();
				com.huawei.hms.activity.StringFormatter.appendFormatted(2131953188, new Object[0], stringBuilder4, "?profileId=");
				stringBuilder4.append(this.data);
				stringBuilder4.append("&");
				stringBuilder4.append(this.buildPageQuery());
				url = stringBuilder4.toString();
			}
		}
		}
		return url;
	}
}
