/*
 * Loads and pages a grid of relations for one profile, and keeps a set of picked profiles in step
 * with a match list. init wires the grid, adapter and click listener, then loads page 0. loadPage
 * maps relationType 0, 1 and 2 to tasks 118, 35 and 117; onPreExecute builds their request strings
 * and onPostExecute puts their results into the adapter. loadFriendIds sends the picked records as
 * task 36, after which the grid is refilled and counters are adjusted. selectedIds and updateCount
 * track the picks and show them only when a callback was given.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.streaming.mux.TaskHandler;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.ui2.CallbackWrapper;
import app.ui2.MatchListFragment;
import match.MatchRepository;
import app.ui4.AppSession;
import app.ui4.GridPager;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.R;
import com.mobile.eris.activity.ActivityClickListener;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.LimitSettings;
import com.mobile.eris.model.SelectedRelation;
import com.mobile.eris.model.TimedRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RelationListLoader extends GridPager implements ResultListener{

	public RelationListActivity relationListActivity;
	public Long profileId;
	public String searchWord;
	public int relationType;
	public CallbackWrapper callback;
	/**
	 * Profile ids of picked records, added and removed by toggleSelection. Its size is what
	 * updateCount shows.
	 */
	public ArrayList selectedIds = new ArrayList();
	
	@Override
	public final String onPreExecute(MainActivity  ac, int taskId, Object... params) {
		if (taskId==36){
			// Resetting the page makes onPostExecute treat the task 36 result as a first page, so
			// it replaces the grid contents instead of appending. params[0] is the comma-separated
			// id string from loadFriendIds.
			pageNumber=0;
			StringBuilder builder = new StringBuilder();
			// Each request starts with what appendFormatted writes for a string resource and the
			// given query prefix. The query values and the paging part from buildPageQuery are
			// added after it.
			com.huawei.hms.activity.StringFormatter.appendFormatted(2131953216, new Object[0], builder, "?friendIds=");
			return builder.append(params[0]).append("&loadType=").append(relationType).append("&otherProfileId=").append(profileId)
					.append("&").append(buildPageQuery()).toString();			
		}else if (taskId==35){
			StringBuilder builder = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(2131953209, new Object[0], builder, "?profileId=");
			return builder.append(profileId).append(buildSearchParam())
					.append("&").append(buildPageQuery()).toString();
			
		}else if (taskId==117){
			StringBuilder builder = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(2131953208, new Object[0], builder, "?profileId=");
			return builder.append(profileId).append(buildSearchParam())
					.append("&").append(buildPageQuery()).toString();
		}else if (taskId==118){
			StringBuilder builder = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(2131953210, new Object[0], builder, "?profileId=");
			return builder.append(profileId).append(buildSearchParam())
					.append("&").append(buildPageQuery()).toString();
		}
		// Unknown task ids yield null.
		return null;
	}

	@Override
	public final void onPostExecute(MainActivity ac, int taskId, ItemPayload item) {
		// Results are used only for the four relation tasks and only when the payload is enabled.
		// Pages after the first are appended.
		if((taskId==35 || taskId==117 || taskId==118 || taskId==36) && item.isEnabled()){
			boolean append=(this.pageNumber>0);				
			TimedRecord[] profiles=app.json.AppUtils.parseRelationArray(item.getExtras());
			this.adapter.addItems(profiles,append);				
			this.adapter.notifyDataSetChanged();
			
			 if(taskId==36){
			    List<TimedRecord> matches = (List<TimedRecord>)item.getItems()[1];
			    // adjust the relation counters for each returned profile
			    for (Object o:matches){
			    	if (o instanceof TimedRecord){
						TimedRecord rec=(TimedRecord)o;
 						// The branches pass relationType itself, so only types 0, 1 and 2 change
 						// counters, one call per returned record.
 						if (this.relationType==0){
 							ViewHelper.updateRelationCounter(0, false, rec.getCategory());
 						}else if(this.relationType==1){
 							ViewHelper.updateRelationCounter(1, false, rec.getCategory());
 						}else if(this.relationType==2){
 							ViewHelper.updateRelationCounter(2, false, rec.getCategory());
 						}
					}
			    }
			    // Passes the negated number of records, e.g. 3 records call decrementCount(-3).
			    relationListActivity.decrementCount(matches.size()*-1);
			}else{
			    // On the first page, fewer than 50 results set the count to their number (e.g. 12
			    // gives 12), and no results set it to 0. Fifty or more leave the count as it was.
			    // In both set cases decrementCount is then called with a zero delta.
			    if(pageNumber==0 && profiles!=null && profiles.length<50){
				   this.relationListActivity.count=profiles.length;
				   this.relationListActivity.decrementCount(0);
			    }else if(pageNumber==0 && profiles==null){
				   this.relationListActivity.count=0;
				   this.relationListActivity.decrementCount(0);
			    }
			}
        }
	}

	public final void init(final RelationListActivity relationListActivity,
			Long profileId, int relationType, final CallbackWrapper callback) {
        this.relationListActivity=relationListActivity;
        this.profileId=profileId;
        this.relationType=relationType;
        this.callback=callback;
		final GridView phsList = (GridView)relationListActivity.findViewById(R.id.grvRelationList);
		// The adapter exists before the first load because onPostExecute writes results into
		// this.adapter.
		RelationAdapter relationAdapter = new RelationAdapter(null);
		relationAdapter.listActivity = this.relationListActivity;
		relationAdapter.controller = this;
		this.adapter = relationAdapter;
		phsList.setOnItemClickListener(new ProfileItemClickListener(this,3));
		this.attachTo(phsList);
		// Ads stay in the grid only when the list belongs to the current user.
		if(!AppSession.instance.currentUser.getProfileId().equals(this.profileId)){
			this.adapter.adHelper = null;
		}
		// The selection is cleared and the count refreshed before page 0 loads, so each init
		// starts with nothing picked.
		this.selectedIds.clear();
		this.updateCount();
		this.loadPage(0);
		
		// The pin button gets a listener only when a callback is given.
		if(this.callback!=null){
			relationListActivity.findViewById(R.id.btnPinToAds).setOnClickListener(new ActivityClickListener(relationListActivity, 4));
		}
	}

	public final String buildSearchParam(){
		String searchParam="";
		// Words shorter than 2 characters give an empty string. Longer ones are URL-encoded as
		// UTF-8, so "ann lee" becomes "&searchWord=ann+lee".
		if(!AppUtils.isEmpty(this.searchWord) && this.searchWord.length()>=2){
			try{
				searchParam="&searchWord="+URLEncoder.encode(this.searchWord, "UTF-8");
			}catch(UnsupportedEncodingException ex){
				searchParam="&searchWord="+this.searchWord;
			}
		}
		return searchParam;
	}
	
	public final void openProfile(TimedRecord record){
		final Intent intent = new Intent(this.relationListActivity, ProfileActivity.class);
		// The person object reaches the profile screen through the shared TaskHandler map under
		// PERSON, alongside the id in the intent.
		intent.putExtra("PROFILE_ID", record.getCategory().getProfileId());
		((HashMap) TaskHandler.getInstance().target).put("PERSON", record.getCategory());
		this.relationListActivity.startActivity(intent);
	}
	
	public final void toggleSelection(TimedRecord record, boolean isRemove){
		// callback must be non-null. It is read before the try, so without it this method throws
		// before changing anything.
		MatchListFragment fragment = (MatchListFragment) this.callback.target;
		try{
			SelectedRelation relation = new SelectedRelation();
			relation.setPerson(record.getCategory());
			// The deleted flag is the inverse of isRemove, so a record added with isRemove true is
			// saved with deleted false.
			relation.setDeleted(!isRemove);
			relation.setRelationId(record.getFirstId());
			((MatchRepository) fragment.repository).save(relation);
			if (isRemove){
				// update an entry that is already listed, otherwise append it
				boolean found=false;
				Object[] items=fragment.adapter.items;
				if (items!=null){
					for (Object o:items){
						if (o instanceof SelectedRelation){
							SelectedRelation existing=(SelectedRelation)o;
							// Entries match by profile id. A null id never matches, so such a
							// relation is always appended.
							if (relation.getPerson().getProfileId()!=null && relation.getPerson().getProfileId().equals(existing.getPerson().getProfileId())){
								existing.setDeleted(relation.isDeleted());
								found=true;
								break;
							}
						}
					}
				}
				if (!found){
					fragment.adapter.mergeItems(new Object[]{relation}, true, false);
				}
			}else{
				Object[] items=fragment.adapter.items;
				if (items!=null && items.length>0){
					// Only SelectedRelation entries with a different profile id are kept, so other
					// item types are dropped too. With a null id, every SelectedRelation stays.
					ArrayList remaining=new ArrayList<>();
					for (Object o:fragment.adapter.items){
						if (o instanceof SelectedRelation){
							SelectedRelation existing=(SelectedRelation)o;
							if (relation.getPerson().getProfileId()==null || !relation.getPerson().getProfileId().equals(existing.getPerson().getProfileId())){
								remaining.add(existing);
							}
						}
					}
					// The adapter's items are replaced only when the filter removed something.
					if (fragment.adapter.getCount()!=remaining.size()){
						fragment.adapter.setItems(remaining.toArray());
					}
				}
			}
			fragment.adapter.notifyDataSetChanged();
		}catch(Exception ex){
			CrashReporter.instance.logError(ex,true);
		}

		// selectedIds changes even when updating the fragment failed. A repeated add stores the id
		// twice, and a remove drops one occurrence.
		if (isRemove)
			selectedIds.add(record.getCategory().getProfileId());
		else
			selectedIds.remove(record.getCategory().getProfileId());

		updateCount();
	}
	
	public final void updateCount(){
		if(this.callback!=null){
			final View pinToAdsButton = this.relationListActivity.findViewById(R.id.btnPinToAds);
			final ArrayList selectedIds=this.selectedIds;
			// The pin button shows only while at least one id is selected.
			pinToAdsButton.setVisibility((!selectedIds.isEmpty())?View.VISIBLE:View.GONE);
			((TextView) this.relationListActivity.findViewById(R.id.txtSelectedCount)).setText(String.valueOf(selectedIds.size()));
		}
	}
	

	
	@Override
	public final void loadPage(int pageNumber){
		this.pageNumber=pageNumber;
		// Relation types other than 0, 1 and 2 start no task. The third argument is true for every
		// page after the first.
		if(this.relationType==0){
		    ((ImageLoader) MainActivity.appState.loader).execute(this, 118, this.pageNumber>0);
		}else if (this.relationType==1){
			((ImageLoader) MainActivity.appState.loader).execute(this, 35, this.pageNumber>0);
		}else if (this.relationType==2){
			((ImageLoader) MainActivity.appState.loader).execute(this, 117, this.pageNumber>0);
		}
	}
	
	public final void loadFriendIds(ArrayList selectedItems){
		try{
			if (selectedItems.size()>0){
				final StringBuilder builder= new StringBuilder();
				for (Object item:selectedItems){			
					if (item instanceof TimedRecord){
						TimedRecord rec=(TimedRecord)item;
						// Joins the first ids with a trailing comma, e.g. records with ids 7 and 9
						// give "7,9,". Other item types are skipped, and when none are records
						// nothing is sent.
						builder.append(rec.getFirstId()+",");
					}
				}
				if (builder.length()>0){								
                   ((ImageLoader) MainActivity.appState.loader).execute(this, 36, true, builder.toString(),selectedItems);
				}	
			}
		}catch(Exception ex){
			CrashReporter.instance.logError(ex,true);
		}
	}
	
	public final void loadDetails(TimedRecord dtl,TextView view){
		// A missing LimitSettings is created with 0 first, so the limitB check below never reads
		// null settings. A null limitB fetches limits through ProfileActionHandler; otherwise the
		// limits are updated through task 22, both for the same record and view.
		if (dtl.getCategory().getLimitSettings()==null){
			dtl.getCategory().setLimitSettings(new LimitSettings(0));
		} 
		if (dtl.getCategory().getLimitSettings().getLimitB()==null){
			ProfileRepository.instance.fetchLimits(dtl.getCategory(),new ProfileActionHandler(dtl,view));
		}else{
			
			ProfileRepository.instance.updateLimits(dtl.getCategory(), new TaskHandler(this, 22, dtl,view));
		}
	}
}
