/*
 * Shows one action on a profile item, chosen by the "actionType" extra: "LC" gives a comment list
 * with a send button, and "LL" and "LD" give a grid of profiles. onCreate reads the ids from the
 * intent and sets the toolbar title, icon and counter from the shared RangeStats held by
 * PhotoStatsController. setupGrid then builds a paging loader and adapter and puts the inflated
 * grid into gridContainer. Task code 69 builds a query from the stored ids in onPreExecute and
 * appends the parsed reply to gridHelper's adapter in onPostExecute.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import R.GroupMembersLoader;
import R.ProfileListLoader;
import app.net2.ResultListener;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.GridPager;

import com.mobile.eris.model.ArticleRecord;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.RangeStats;
import com.mobile.eris.profile.PhotoStatsController;
import com.mobile.eris.profile.ProfileItemClickListener2;
import com.mobile.eris.profile.ProfileListAdapter2;
import com.mobile.eris.profile.VisitListAdapter;

import org.json.JSONException;

public class CommentActivity extends BaseActivity implements ResultListener {

   

    public MainActivity mainActivity = null;
    public String actionType;
    public String type;
    public Long profileId;
    public Long typeId;
	/**
	 * Set only in the "LC" branch of setupGrid; onPostExecute appends new messages through it.
	 */
	public ProfileListLoader gridHelper;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.comment_activity);
            mainActivity = (MainActivity) TaskHandler.getInstance().context;
            Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
			// Missing numeric extras come back from Bundle.getLong as 0; a missing extras bundle
			// throws and is logged by the catch below.
			actionType = getIntent().getExtras().getString("actionType");
            profileId = getIntent().getExtras().getLong("profileId");
            typeId = getIntent().getExtras().getLong("typeId");
            type = getIntent().getExtras().getString("type");
			ImageView icon = (ImageView) findViewById(R.id.actionIcon);
			TextView stat = (TextView) findViewById(R.id.stat);
			{PhotoStatsController controller = PhotoStatsController.instance;
			// The stats object lives on a shared controller instance, so it is created here on
			// first use and the getters below never run on null.
			if (controller.stats == null) {
				controller.stats = new RangeStats();
			}
			// Each action code picks its own counter: "LC" shows the minimum, "LL" the maximum and
			// "LD" the average; any other code keeps the layout's default title, icon and text.
			if ("LC".equals(actionType)) {
				toolbar.setTitle(AppUtils.getString(R.string.chat_with));
				icon.setImageResource(R.drawable.img_chat);
				stat.setText(String.valueOf(controller.stats.getMinimum()));
			} else if ("LL".equals(actionType)) {
				toolbar.setTitle(AppUtils.getString(R.string.like_by));
				icon.setImageResource(R.drawable.img_like);
				stat.setText(String.valueOf(controller.stats.getMaximum()));
			} else if ("LD".equals(actionType)) {
				toolbar.setTitle(AppUtils.getString(R.string.dislike_by));
				icon.setImageResource(R.drawable.img_dislike);
				stat.setText(String.valueOf(controller.stats.getAverage()));
			}}
			// Runs after actionType is read because setupGrid branches on it.
			setupGrid();
            // The toolbar becomes the action bar after its title is set; the up arrow is handled
            // in onOptionsItemSelected.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

        } catch (Throwable t) {
            // A failure anywhere above is logged, and the screen may stay partly built.
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // Closes the screen and still passes the item to the superclass.
                finish();
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
            return true;
        }
    }


    @Override
    public void onPostExecute(MainActivity context, int taskCode, ItemPayload payload) throws JSONException {
        // Null or disabled payloads are ignored for every task code.
        if (payload != null && payload.isEnabled()) {
            switch (taskCode) {
                
                case 69:
                    ArticleRecord[] chats = app.json.AppUtils.parseMessageArray(payload.getExtras());
                    GridPager pager = gridHelper;
					pager.adapter.addItems(chats, false);
                    pager.adapter.notifyDataSetChanged();
                    // Unless the session settings are disabled, a message of type 48 with empty
                    // text goes to profileId over the main activity's web socket.
                    if (!AppSession.instance.settings.isDisabled()) {
                        ((MainActivity) TaskHandler.getInstance().context).getWebSocket().sendSimpleMessage(profileId, "", 48);
                    }
                    break;
            }
        }
    }

    @Override
    public String onPreExecute(MainActivity context, int taskCode, Object... params) {
        String postData = null;
        switch (taskCode) {
          
            case 69:
                StringBuilder builder = new StringBuilder();
                // resource string followed by the query prefix
                com.huawei.hms.activity.StringFormatter.appendFormatted(2131953136, new Object[0], builder, "?profileId=");
				// Example: profileId 5, typeId 7, type "P" and params[0] "hi" append
				// "?profileId=5&typeId=7&type=P&message=hi" after the formatted prefix; params
				// must hold at least one element.
				postData = builder.append(profileId).append("&typeId=").append(typeId).append("&type=").append(type)
                        .append("&message=").append(params[0]).toString();
            break;
        }
        // Any task code other than 69 returns null.
        return postData;
    }
	
	public void setupGrid() {
	
		FrameLayout gridContainer = findViewById(R.id.gridContainer);
		// This container is shown only for "LC"; gridView is then replaced in both branches by a
		// freshly inflated grid.
		View gridView = findViewById(R.id.commentListContainer);
		if ("LC".equals(actionType)) {
			gridView.setVisibility(View.VISIBLE);
			ImageView sendButton = (ImageView) findViewById(R.id.sendButton);
			TextView commentBox = (TextView) findViewById(R.id.lastComment);
			sendButton.setOnClickListener(new ClickDispatcher(this,commentBox,3));
		
			ProfileListLoader responder = new ProfileListLoader(1);
			// Stored so later replies for task 69 reach this loader's adapter.
			gridHelper = responder;
			Long profileId = this.profileId;
			Long typeId = this.typeId;
			String type = this.type;
			responder.host = profileId;
			// typeId is kept in the loader's field named mainActivity.
			responder.mainActivity = typeId;
			responder.data = type;
			MainActivity context = (MainActivity) TaskHandler.getInstance().context;
			// The grid layout is inflated through the activity at the top of ActivityTracker's
			// stack.
			BaseActivity activity1 = ActivityTracker.getTopActivity();
			gridView = activity1.getViewFromLayout(R.layout.flirt_grid, null);
			GridView gridview1 = (GridView) gridView.findViewById(2131364033);
			ProfileListAdapter2 adapter = new ProfileListAdapter2(null);
			adapter.host = responder;
			adapter.contextActivity = activity1;
			gridview1.setOnItemClickListener(
					new ProfileItemClickListener2(responder,
							context,
							0));
			responder.adapter = adapter;
			responder.attachTo(gridview1);
			// Starts paging at page 0.
			responder.loadPage(0);
		} else {
			GroupMembersLoader gridloader = new GroupMembersLoader(1);
				Long profileId = this.profileId;
				Long typeId = this.typeId;
				String type = this.type;
				// Drops the first letter of the action code, so "LL" gives "L" and "LD" gives "D".
				String params = actionType.substring(1);
				gridloader.owner = profileId;
				gridloader.item = typeId;
				gridloader.loadType = type;
				gridloader.params = params;
				MainActivity main = (MainActivity) TaskHandler.getInstance().context;
				gridView = ActivityTracker.getTopActivity().getViewFromLayout(R.layout.visitor_grid, null);
				GridView gridview2 = (GridView) gridView.findViewById(R.id.visitorGrid);
				VisitListAdapter visitadapter = new VisitListAdapter(null);
				gridloader.adapter = visitadapter;
				gridview2.setOnItemClickListener(
						new ProfileItemClickListener2(gridloader,
								main,
								3));
				gridloader.attachTo(gridview2);
				gridloader.loadPage(0);
		}	
		// The container is emptied first so each call to setupGrid leaves exactly one grid in it.
		gridContainer.removeAllViews();
		ViewHelper.addViewQuietly(gridContainer, gridView);
    }

}
