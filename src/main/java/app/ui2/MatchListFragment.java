/*
 * Pager fragment whose content depends on which bind method set it up. createListView builds a
 * post list with two toggle buttons that open relation lists, and bindMatches shows the stored
 * matches. bindBalance shows a grid whose pages come from request 120. For that request,
 * onPreExecute builds the URL from the request type in activityRef, and onPostExecute parses the
 * returned data for the adapter. activityRef and host are untyped and hold whatever the last setup
 * stored, so each method casts them to the type it expects.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import app.callback.ImageCallback;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.deviceinfo.ViewHelper;
import R.ItemClickListener;
import R.MatchesAdapter;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.ItemClickHandler;
import app.ui.PhotoTask;
import app.ui4.AppSession;
import app.ui4.GridPager;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.BalanceTrnActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MatchesActivity;
import com.mobile.eris.model.Envelope;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.ProfileInfo;
import com.mobile.eris.model.ProfileInfoList;
import com.mobile.eris.profile.ProfileItemClickListener;
import com.mobile.eris.profile.ProfileListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MatchListFragment extends GridPager implements ResultListener {
  /**
   * Set once, 0 from the activity constructor. loadPage fetches only for modes other than 0 and 1.
   */
  private final int mode;
  /**
   * Holds a BaseActivity, a MatchesActivity or, after bindBalance, the String request type
   * appended to the URL.
   */
  public Object activityRef;
  /**
   * Static, so only the fragment of the latest sync request is kept; each request overwrites it.
   */
  public static CallbackWrapper pendingTask;
  /**
   * Holds the listener from createListView or the MainActivity from bindMatches; bindBalance
   * expects a BalanceTrnActivity here.
   */
  public Object host;
  // The relation list's toggle saves its picks here (RelationListLoader.toggleSelection).
  public Object repository = new match.MatchRepository();

  private void onStateReset(int pageIndex) {}

  private void onStateChange(int reqCode) {}

  public MatchListFragment(final BaseActivity trListActivity) {
    this.mode = 0;
    activityRef = trListActivity;
  }

  public MatchListFragment(final int i) {
    this.mode = i;
  }

  public static void sendSyncRequest(final MatchListFragment mm, final boolean joinLeague) {
    // minAge comes from the current user's counters: incoming when joining a league, outgoing
    // otherwise. It stays 0 when the counters or that value are missing.
    int minAge = 0;
    final int requestMode = joinLeague ? 0 : 2;
    try {
      final AppSession app = AppSession.instance;
      if (app.currentUser.getCounters() != null) {
        if (joinLeague) {
          if (app.currentUser.getCounters().getIncoming() != null) {
            minAge = app.currentUser.getCounters().getIncoming();
          }
        } else if (app.currentUser.getCounters().getOutgoing() != null) {
          minAge = app.currentUser.getCounters().getOutgoing();
        }
      }
      pendingTask = new CallbackWrapper(mm, 0);
      // activityRef must be a BaseActivity here. Any failure, a bad cast included, is logged and
      // not rethrown.
      ViewHelper.openRelationList((BaseActivity) mm.activityRef, app.currentUser, "S", requestMode, minAge);
    } catch (final Exception e) {
      CrashReporter.instance.logError(e, true);
    }
  }

  @Override
  public final void loadPage(int pageNum) {
    switch (mode) {
      case 0:
        break;
      case 1:
        break;
      default:
        // Stored first because onPostExecute reads it to tell the first page from later ones.
        pageNumber = pageNum;
        MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
        activity.getClass();
        ((ImageLoader) MainActivity.appState.loader).execute(this, 120, true);
        break;
    }
  }

  public final View createListView(final ItemSelectListener itemClickListener) {
    this.host = itemClickListener;
    Integer mediaKeyCode = R.layout.row_message_list;
    BaseActivity activity = (BaseActivity) activityRef;
    View listLayout = activity.getViewFromLayout(mediaKeyCode, null);
    GridView grid = (GridView) listLayout.findViewById(R.id.grid);
    adapter = new MatchItemAdapter(activity, null);
    grid.setOnItemClickListener(new ItemClickHandler(this, 3));
    attachTo(grid);
    int unreadCount = 2;
    PhotoTask countRequest = new PhotoTask();
    countRequest.target = new ImageLoader(this, 25);
    countRequest.height = 1;
    // Requests "msglist" data with the value 2; the callback wraps a PhotoTask aimed back at this
    // fragment with code 25.
    SyncManager.getInstance().fetchWrapperData("msglist", String.valueOf(unreadCount), new ImageCallback(countRequest, unreadCount, 1));
    View sent = listLayout.findViewById(R.id.btn_sent);
    View btn_sync = listLayout.findViewById(R.id.btn_sync);
    // Action 0 passes joinLeague true; the sent button's action 1 passes false.
    btn_sync.setOnClickListener(new ToggleClickListener(this, 0));
    sent.setOnClickListener(new ToggleClickListener(this, 1));
    return listLayout;
  }

  @Override
  public final void onPostExecute(MainActivity activity, int reqCode, ItemPayload response) throws JSONException {
    switch (reqCode) {
      case 120:
        // A disabled response leaves the adapter untouched.
        if (response.isEnabled()) {
          // Any page after the first is added with loadMore true; page 0 gives false.
          boolean loadMore = pageNumber > 0;
          final JSONObject extras = response.getExtras();
          Envelope[] event = null;
          // A missing or JSON-null data field leaves event null.
          if (!extras.isNull("data")) {
            Object data = extras.get("data");
            if (data instanceof JSONArray) {
              JSONArray array = (JSONArray) data;
              // An empty array also leaves event null. Two objects give a two-element array parsed
              // in order.
              if (array != null && array.length() > 0) {
                event = new Envelope[array.length()];
                for (int i = 0; i < array.length(); i++) {
                  event[i] = app.json.AppUtils.parseCoinTransaction(array.getJSONObject(i));
                }
              }
            } else {
              // A single value becomes a one-element array; a null-like value gives an array
              // holding one null.
              event = new Envelope[]{!AppUtils.isNullValue(data) ? app.json.AppUtils.parseCoinTransaction((JSONObject) data) : null};
            }
          }
          adapter.addItems(event, loadMore);
          adapter.notifyDataSetChanged();
        }
        break;
    }
  }

  @Override
  public final String onPreExecute(MainActivity activity, int reqCode, Object... requestData) {
    switch (reqCode) {
      case 120:
        StringBuilder _url = new StringBuilder();
        final int formatResId = R.string.messages_ttype_url;
        Object[] formatArgs = new Object[0];
        StringFormatter.appendResource(formatResId, formatArgs, _url, "?ttype=");
        // A non-String in activityRef makes this cast throw. The URL ends with the type, "&" and
        // the current page's query.
        _url.append((String) activityRef);
        _url.append("&");
        _url.append(buildPageQuery());
        return _url.toString();
      default:
        break;
    }
    // Any other request code yields no URL.
    return null;
  }

  public void bindMatches(final MatchesActivity act) {
    activityRef = act;
    // host becomes the app's MainActivity, which gets the badge update below.
    host = (MainActivity) TaskHandler.getInstance().context;
    final int gridViewId = R.id.matchesgrid;
    final MatchesActivity matchesAct = (MatchesActivity) activityRef;
    GridView grid = (GridView) matchesAct.findViewById(gridViewId);
    ProfileInfoList profileInfoList = SyncManager.getInstance().getMatches();
    ProfileInfo[] dataset = null;
    // With no stored list or no items, the adapter gets a null dataset and nothing is saved.
    if (profileInfoList != null) {
      if (profileInfoList.getItems() != null) {
        dataset = new ProfileInfo[profileInfoList.getItems().size()];
        for (int i = 0; i < profileInfoList.getItems().size(); i++) {
          dataset[i] = (ProfileInfo) profileInfoList.getItems().get(i);
          ((ProfileInfo) profileInfoList.getItems().get(i)).setActive(true);
        }
        // Every match is marked active before the list is saved back, and the badge is updated
        // from the same list.
        SyncManager.getInstance().saveMatches(profileInfoList);
        MainActivity mainAct = (MainActivity) host;
        mainAct.updateMatchesBadge(null, profileInfoList);
      }
    }
    MatchesActivity matchesAct2 = (MatchesActivity) activityRef;
    MatchesAdapter m = new MatchesAdapter(dataset);
    m.activity3 = matchesAct2;
    new ArrayList<>();
    new ArrayList<>();
    TaskHandler.getInstance().getClass();
    MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
    mainActivity.getClass();
    VersusRoundController appState = MainActivity.appState;
    adapter = m;
    grid.setOnItemClickListener(new ItemClickHandler(this, 7));
    attachTo(grid);
  }

  /**
   * A tap on a match row opens that match's profile, as the row's menu area does.
   */
  public final void onItemClick(View view, int position) {
    try {
      // adapter must be the MatchesAdapter from bindMatches; a wrong adapter or position is
      // logged, not thrown.
      MatchesAdapter matches = (MatchesAdapter) adapter;
      new ItemClickListener(matches, (ProfileInfo) matches.getItem(position), 1).onClick(view);
    } catch (Exception e) {
      CrashReporter.instance.logError(e, true);
    }
  }

  public View bindBalance(final String requestType) {
    activityRef = requestType;
    int gridViewId = R.id.grid_packages;
    Integer layoutResId = R.layout.listview_friendly_coins;
    // host must already hold a BalanceTrnActivity; the inflated section is sized to fill its
    // parent.
    Object balanceSection = ((BalanceTrnActivity) host).getViewFromLayout(layoutResId, null);
    ((View) balanceSection)
            .setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
    GridView grid = (GridView) ((View) balanceSection).findViewById(gridViewId);
    adapter = new ProfileListAdapter(null);
    int clickMode = 0;
    grid.setOnItemClickListener(new ProfileItemClickListener(this, clickMode));
    attachTo(grid);
    // Loads the first page; with mode 0 or 1, nothing is requested.
    loadPage(0);
    return (View) balanceSection;
  }
}
