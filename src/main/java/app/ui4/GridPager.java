/*
 * Base for paged grid screens: a subclass supplies loadPage, and attachTo wires a GridView to the
 * adapter, a PagingScrollListener that calls loadPage while scrolling, optional multi-select with
 * long-click handling, pull-to-refresh and a floating banner. Page 0 results are cached through
 * SyncManager by loadRecords and read back by reloadFirstPage. The banner view, its animation flag
 * and the per-orientation banner positions are static, so one banner is shared by every pager, and
 * PagingScrollListener reads and updates them as the grid scrolls.
 */
package app.ui4;

import app.ui.ContactListAdapter;
import app.ui.MediaGridAdapter;
import app.ui.MessageAdapter;
import app.ui2.FeedAdapter;
import app.ui2.MatchItemAdapter;
import app.ui2.TaskCallback;

import R.GroupListAdapter;
import R.MembersAdapter;
import R.PulseAnimator;
import R.TopListAdapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.streaming.mux.TaskHandler;
import app.dispatch.TaskDispatcher;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.DrawerBaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.MediaBundle;
import com.mobile.eris.profile.ProfileGridAdapter;
import com.mobile.eris.profile.ProfileListAdapter;
import com.mobile.eris.profile.ProfileListAdapter2;
import com.mobile.eris.profile.OrderListAdapter;
import com.mobile.eris.profile.ProfileListAdapter4;
import com.mobile.eris.profile.RelationAdapter;
import com.mobile.eris.profile.VisitListAdapter;

import java.util.concurrent.Executors;

public abstract class GridPager {

    /**
     * Page counter used by buildPageQuery and by the page-0 cache checks; it is separate from the
     * scroll listener's pageIndex, and resetPaging zeroes both.
     */
    public int pageNumber = 0;
    
    /**
     * Cached on-screen banner Y for each orientation, where 0 means not captured yet;
     * captureBannerY fills a value only while it is still 0 or less.
     */
    public static float portraitTopY,landscapeTopY;
    public static boolean isAnimating=false;
    public AdAwareAdapter adapter = null;	
    public static View floatingView;				
    public PagingScrollListener scrollListener = null;
    public MediaBundle pageResult = null;
    public GridView gridView;
    public void onScrolled(int i,int j){}
    public void onScrollState(int pb){}
    // The live list (LiveBroadcastPresenter) asks before switching away from an open live screen.
    public void showJoinConfirmDialog(com.mobile.eris.model.LiveRoom broadcast){}
    
    
    /**
     * Synchronized. Forwards a long click to the multi-select controller only while a selection is
     * already active and the row is not tagged "no-row-select". It returns true only in that case
     * and false otherwise, including after a logged error.
     */
    public final synchronized boolean handleLongClick(View view, int pos) {
    	
    		
        	try {
        		if(adapter!= null && adapter.adHelper!=null && adapter.adHelper.hasSelection()) {
                   if(!"no-row-select".equals(view.getTag(R.id.selectable_row))){
                	adapter.adHelper.onItemClick(view, pos);
                	return true;
                   }
                 
                   
                   	
        		}
        	
        		
        	}
        	catch(Exception ex) {CrashReporter.instance.logError(ex,true);}
        	return false;
        	
        
    	
    }
    
    public abstract void loadPage(int pageNumber);
    
    /**
     * With pageNumber 2 this gives "page=2&recordCount=50", and 50 matches the page size the
     * scroll listener counts in.
     */
    public final String buildPageQuery() {
        return "page=" + String.valueOf(pageNumber) +
               "&recordCount=" + String.valueOf(50);
    }
    
    
    //attaches the adapter to the grid view
    public final void attachTo(GridView grid) {
        try {
            grid.setAdapter(adapter);

            // A message adapter turns on the scroll listener's paged mode, which loads when the
            // first rows are visible instead of the last.
            boolean isChat = adapter instanceof MessageAdapter;

            boolean mainApp = "com.mobile.android.eris"
                    .equals(((MainActivity) TaskHandler.getInstance().context).getPackageName());
            scrollListener = new PagingScrollListener(this, isChat, mainApp);

            grid.setOnScrollListener(scrollListener);

            // Set up multi-select
            if (
                    !(adapter instanceof ProfileGridAdapter) && !(adapter instanceof PulseAnimator)
                            && !(adapter instanceof ProfileListAdapter4) && !(adapter instanceof ProfileListAdapter2)
                            && !(adapter instanceof VisitListAdapter) && !(adapter instanceof GroupListAdapter) && !(adapter instanceof TopListAdapter)
                            && !(adapter instanceof RelationAdapter) && !(adapter instanceof OrderListAdapter) && !(adapter instanceof ProfileListAdapter) && !(adapter instanceof MembersAdapter) && !(adapter instanceof FeedAdapter) && !(adapter instanceof MatchItemAdapter) && (!(adapter instanceof MediaGridAdapter))
                            && !((adapter instanceof ContactListAdapter) && ((ContactListAdapter) adapter).viewType == 5)
                            && !((adapter instanceof MessageAdapter) && ((MessageAdapter) adapter).chatState.isServiceChat))
                
            {
            	
                // Multi-select is attached only for adapters missing from the exclusion list
                // above, and never for contact lists of view type 5 or for service chats; only
                // then is the long-click listener installed.
                adapter.adHelper = new MultiSelectController();
                adapter.adHelper.attachSelection(adapter, this);
                grid.setOnItemLongClickListener(new ItemLongClickListener(this, grid));
            }

            // Pull-to-refresh
            try {
                ViewParent parent = grid.getParent();
                // Exact class names are compared, so a subclass of SwipeRefreshLayout as parent
                // gets no refresh listener.
                if (parent != null
                        && parent.getClass().getName().equals(SwipeRefreshLayout.class.getName())) {
                    SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) parent;
                    swipeRefresh.setOnRefreshListener(new SwipeRefreshHandler(this, swipeRefresh));
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }

            // Set up floating banner view
            setupBanner(grid);

        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }
    
    
    
    /**
     * Call this before reloading from the start, so the next qualifying scroll requests page 1
     * again; it also moves the grid back to the first row.
     */
    public final void resetPaging() {
    	
    	pageNumber=0;
    	if(gridView != null) {
    	    gridView.setSelection(0);	
    	}
    	if(scrollListener != null) {
    		scrollListener.loadPending = false;
    		scrollListener.pageIndex = 0;
    	}
    	
    }
    
    
    
    
    /**
     * Only the first page is cached. The records are wrapped and saved under key and prefix, then
     * handed to TaskDispatcher code 10 on SyncManager's single-thread executor. That executor is
     * created on first use and shared, so dispatches run in submission order.
     */
    public final void loadRecords(BaseModel[] records,String key,String prefix) {
    	
    	
    	if(pageNumber==0) {
    		
    		try {
    			
    			pageResult=new MediaBundle(0);
    			pageResult.assignArray(records);
    			SyncManager.getInstance().saveWrapperData(pageResult, key, prefix);
    			SyncManager syncManager = SyncManager.getInstance();
    			try {
    				if(syncManager.executor == null) {
    					syncManager.executor = Executors.newSingleThreadExecutor();
    				}
    				syncManager.executor.submit(new TaskDispatcher((Object) syncManager, (Object) records, 10));
    			}
    			catch(Exception ex) {CrashReporter.instance.logError(ex,true);}
    		}
    		catch(Exception ex) {CrashReporter.instance.logError(ex,true);}


    	}
    	

    }	
    
   
    
    /**
     * Runs only for page 0: it clears the previous result and asks SyncManager for the cached
     * data, which is delivered to TaskCallback code 13 with the key and the caller's callback.
     */
    public final void reloadFirstPage(String key,String prefix,LoadCallback callback) {
    	
    	if(pageNumber==0) {
    		pageResult=null;
    	    SyncManager.getInstance().fetchWrapperData(key,prefix,
    		    	        new TaskCallback(this, 13, key, callback));	
    	
    	}	
    	
    	
    }
    
    public final void setupBanner(GridView gridView) {
        try {
            this.gridView = gridView;
            BaseActivity activity = ActivityTracker.getTopActivity();

            if (activity instanceof MainActivity) {
                MainActivity main = (MainActivity) activity;
                View banner = main.findViewById(R.id.interstitial_banner_view);
                int bannerHeight = 0;

                // The banner height counts only while the banner is visible; the grid then gets
                // that much bottom padding with clipping off, so its last rows can scroll clear of
                // the banner.
                if (banner != null && banner.getVisibility() == View.VISIBLE) {
                    bannerHeight = banner.getHeight();
                }

                // Add bottom padding to grid for banner clearance
                if (bannerHeight > 0) {
                    gridView.setPadding(0, 0, 0, bannerHeight);
                    gridView.setClipToPadding(false);
                }

                DrawerBaseActivity.expandAppBarIfIdle();

                floatingView = (View) main.findViewById(R.id.interstitial_banner_view);
                floatingView.setVisibility(View.VISIBLE);

                float bannerY = computeBannerY(floatingView);
                if (bannerY > 0) {
                    floatingView.setY(bannerY);
                }
            }

            gridView.setNestedScrollingEnabled(true);

        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * A Y equal to the screen height or width means the banner is parked off screen. In that case
     * the cached top for the current orientation is used, or one is derived: a 1920 screen height
     * with a 150 toolbar and a 100 banner gives 1670. Otherwise the current Y is returned as is.
     */
    public static float computeBannerY(View bannerView) {
        Point screen = AppUtils.getDisplaySize(bannerView.getContext());

        if (bannerView.getY() == screen.y || bannerView.getY() == screen.x) {
            Context ctx = bannerView.getContext();
            boolean isPortrait = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            float cachedY = isPortrait ? portraitTopY : landscapeTopY;

            if (cachedY > 0) {
                return cachedY;
            } else {
                MainActivity main = (MainActivity) TaskHandler.getInstance().context;
                int toolbarHeight = main.findViewById(R.id.indicator).getMeasuredHeight();
                int screenDim = isPortrait ? screen.y : screen.x;
                return screenDim - toolbarHeight - bannerView.getMeasuredHeight();
            }
        }

        return bannerView.getY();
    }

    /**
     * Requires floatingView to be set by setupBanner. Records the banner's Y only while it is on
     * screen and only the first time for each orientation, so later scrolling never overwrites it.
     */
    public static void captureBannerY() {
        Point screen = AppUtils.getDisplaySize(floatingView.getContext());

        if (floatingView.getY() != screen.y && floatingView.getY() != screen.x) {
            if (floatingView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (portraitTopY <= 0) {
                    portraitTopY = floatingView.getY();
                }
            } else if (landscapeTopY <= 0) {
                landscapeTopY = floatingView.getY();
            }
        }
    }
    
    
}
