/*
 * Drives a paged, ranked top-list screen. It builds request queries for a list page (request 114)
 * and for one entry's detail overlay (request 115), then turns the responses into grid rows, a
 * three-place podium header and up to four overlay rows. createView must run first, because it
 * creates the grid, its TopListAdapter, the podium header panelView and the period buttons that
 * later responses and arrangePodium use. Paging state (pageNumber, pageResult, adapter) is
 * inherited from GridPager. loadPage and reloadList start list loads, and first-page results are
 * cached under topListWrapper with a type_period key. bindSelectedItem fills and slides in the
 * overlay at once and starts request 115, whose response adds the detail rows.
 */
package R;

import android.graphics.Typeface;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.callback.CallbackRouter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.deviceinfo.ViewHelper;
import app.gifts.AnimationDispatcher;
import app.gifts.PlaceholderClickListener;
import app.gifts.SlideInTask;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.ClickHandler2;
import app.ui.ItemClickListener;
import app.ui4.GridPager;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.custom.CustomGridView;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.StringSpinnerAdapter;
import com.mobile.eris.model.GroupRecord;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.MediaBundle;
import com.mobile.eris.model.ToggleItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TopListPanel extends GridPager implements ResultListener {
    public CustomGridView gridView4;
    public final TopListActivity hostActivity;
    /**
     * Sent as the liveNow parameter on both request types.
     */
    public boolean liveNow;
    public String type;
    /**
     * Added as updDateTime only to first-page queries, and reloadList clears it.
     */
    public Long updateTime;
    /**
     * Profile to highlight. It is passed to the adapter as selectedId, appended to list queries
     * when set, and looked for in the first page on the first load.
     */
    public Long profileId = null;
    public final ArrayList items = new ArrayList<>();
    /**
     * Counts the list responses handled so far. The not-found notice can appear only while this is
     * still zero.
     */
    public int loadCount = 0;
    public String period;
    /**
     * Key under which the first page is cached and restored. reloadList builds it as type,
     * underscore, period, e.g. TGE_PMO.
     */
    public String cacheKey;
    public LiveBroadcastPresenter dataLoader;
    /**
     * Podium header, added to the grid once by createView. Each first-page response hides it, and
     * only arrangePodium shows it again.
     */
    public View panelView;
    /**
     * Entry whose details request 115 fetches. onPostExecute merges its category into the parsed
     * record's type.
     */
    public ToggleItem selectedItem;
    public final View rootView;
    public final MainActivity activity;

    public TopListPanel(TopListActivity hostActivity, Long profileId, String type, String period) {
        this.profileId = profileId;
        this.type = type;
        this.period = period;
        // The MainActivity comes from the shared TaskHandler context, not from hostActivity. Its
        // appState loader is used for every image load here.
        this.activity = (MainActivity) TaskHandler.getInstance().context;
        this.hostActivity = hostActivity;
        this.rootView = hostActivity.getLayoutInflater().inflate(2131558616, null);
        // Defaults are applied after assignment. A null type or period therefore becomes TDI or
        // PWE before any query, spinner selection or cache key uses it.
        if (this.type == null) {
            this.type = "TDI";
        }
        if (this.period == null) {
            this.period = "PWE";
        }
    }

    @Override // app.net2.ResultListener
    public final String onPreExecute(MainActivity mainActivity, int requestType, Object... params) {
        StringBuilder sb = new StringBuilder();
        // List request: after appendFormatted prepares the builder, the type, period and paging
        // query are added. For example, with type TDI, period PWE, profileId 42 and liveNow false
        // on page 0 with no updateTime, the tail is type=TDI&period=PWE&, then the page query,
        // then &profileId=42&liveNow=false.
        if (requestType == 114) {
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953129, new Object[0], sb, "?action=0&type=");
            String query = sb.append(this.type).append("&period=").append(this.period).append("&").append(buildPageQuery()).toString();
            // updDateTime goes only with page 0, so later pages do not carry it.
            if (this.pageNumber == 0 && this.updateTime != null) {
                query = query + "&updDateTime=" + this.updateTime;
            }
            Long profileId = this.profileId;
            return (profileId != null ? query + "&profileId=" + profileId : query) + "&liveNow=" + this.liveNow;
        } else if (requestType == 115) {
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953129, new Object[0], sb, "?action=1&type=");
            String query = sb.append(this.type).append("&period=").append(this.period).append("&").append(buildPageQuery()).toString();
            if (this.pageNumber == 0 && this.updateTime != null) {
                query = query + "&updDateTime=" + this.updateTime;
            }
            return query + "&profileId=" + params[0] + "&liveInfo=" + params[1] + "&liveNow=" + this.liveNow;
        } else {
            // Any other request type yields no query.
            return null;
        }
    }

    @Override // app.net2.ResultListener
    public final void onPostExecute(MainActivity mainActivity, int requestType, ItemPayload itemPayload) {
        if (requestType == 114) {
            // A first page hides the podium header first. arrangePodium shows it again only if
            // this page qualifies.
            if (this.pageNumber == 0) {
                this.panelView.setVisibility(View.GONE);
            }
            GroupRecord groupRecord = null;
            Object[] entries = null;
            // Rows are added only for an enabled payload that is not yet ready. Otherwise
            // groupRecord stays null, and both the caching and the not-found check below are
            // skipped.
            if (itemPayload.isEnabled() && !itemPayload.isReady()) {
                // requestType is already 114 here, so this is true exactly for pages after the
                // first. It goes to addItems together with the entries.
                boolean nextPage = requestType == 114 && this.pageNumber > 0;
                groupRecord = app.json.AppUtils.parseBroadcastSchedule(itemPayload.getExtras());
                // entries stays null when the record or its list is missing or empty, and addItems
                // then receives null.
                if (groupRecord != null && groupRecord.getEntries() != null && groupRecord.getEntries().size() > 0) {
                    entries = arrangePodium(groupRecord.getEntries());
                }
                // The adapter lock is taken before the panel lock. The grid is bound to the
                // adapter on the first response that finds it unattached.
                synchronized (this.adapter) {
                    synchronized (this) {
                        if (this.gridView4.getAdapter() == null) {
                            attachTo(this.gridView4);
                        }
                    }
                    this.adapter.adsEnabled = false;
                    this.adapter.addItems(entries, nextPage);
                    this.adapter.notifyDataSetChanged();
                }
                int page = this.pageNumber;
                String cacheKey = this.cacheKey;
                // Only the first page is cached. The parsed record goes into a fresh MediaBundle
                // stored as topListWrapper with the current cacheKey, the same pair reloadList
                // passes to reloadFirstPage. A failed save is logged and does not stop the rest.
                if (page == 0) {
                    try {
                        this.pageResult = new MediaBundle(0);
                        this.pageResult.setLocation(groupRecord);
                        SyncManager.getInstance().saveWrapperData(this.pageResult, "topListWrapper", cacheKey);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
            }
            // Tell the user when the requested profile is not in the first page of the list.
            Long profileId = this.profileId;
            if (profileId != null && this.pageNumber == 0 && this.loadCount == 0 && groupRecord != null && groupRecord.getEntries() != null && groupRecord.getEntries().size() > 0) {
                // Walks the first page. A match ends the loop quietly, and reaching the end
                // without one shows the snackbar. Ids are compared with equals, so boxed values
                // match by value.
                Iterator it = groupRecord.getEntries().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        String message = AppUtils.getString(2131952173);
                        this.hostActivity.showSnackBar(message);
                        break;
                    }
                    ToggleItem next = (ToggleItem) it.next();
                    if (next.getId().equals(profileId)) {
                        break;
                    }
                }
            }
            // Counted for every list response, even an empty or disabled one, so the not-found
            // check runs at most once per panel.
            this.loadCount++;
            return;
        }
        if (requestType == 115) {
            ((RelativeLayout) this.hostActivity.findViewById(2131362996)).findViewById(2131363003).setVisibility(View.GONE);
            if (itemPayload.isEnabled()) {
                GroupRecord details = app.json.AppUtils.parseBroadcastSchedule(itemPayload.getExtras());
                if (details != null) {
                    try {
                        View overlay = (RelativeLayout) this.hostActivity.findViewById(2131362996);
                        // The parsed type is updated from selectedItem's category, so selectedItem
                        // must be set by the time this response arrives. The button then gets a
                        // ButtonClickHandler holding the parsed record, with code 11.
                        if (details.getType() != null) {
                            details.getType().updateFrom(this.selectedItem.getCategory());
                            overlay.findViewById(2131364872).setVisibility(View.VISIBLE);
                            View findViewById = overlay.findViewById(2131363008);
                            findViewById.setVisibility(View.VISIBLE);
                            findViewById.setOnClickListener(new ButtonClickHandler(this, details, 11));
                        }
                        if (details.getEntries() != null && details.getEntries().size() > 0) {
                            View firstRow = overlay.findViewById(2131362998);
                            View secondRow = overlay.findViewById(2131362999);
                            View thirdRow = overlay.findViewById(2131363000);
                            View fourthRow = overlay.findViewById(2131363001);
                            // Each of the four fixed rows is bound when an entry exists at its
                            // index and hidden otherwise. With two entries, rows one and two show
                            // and rows three and four are hidden.
                            if (details.getEntries().size() > 0) {
                                bindItemRow(firstRow, details, 0);
                                firstRow.setVisibility(View.VISIBLE);
                            } else {
                                firstRow.setVisibility(View.GONE);
                            }
                            if (details.getEntries().size() > 1) {
                                bindItemRow(secondRow, details, 1);
                                secondRow.setVisibility(View.VISIBLE);
                            } else {
                                secondRow.setVisibility(View.GONE);
                            }
                            if (details.getEntries().size() > 2) {
                                bindItemRow(thirdRow, details, 2);
                                thirdRow.setVisibility(View.VISIBLE);
                            } else {
                                thirdRow.setVisibility(View.GONE);
                            }
                            if (details.getEntries().size() > 3) {
                                bindItemRow(fourthRow, details, 3);
                                fourthRow.setVisibility(View.VISIBLE);
                            } else {
                                fourthRow.setVisibility(View.GONE);
                            }
                            // Shown once the rows are bound. bindSelectedItem hides it while the
                            // request runs.
                            overlay.findViewById(2131363002).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e2) {
                        CrashReporter.instance.logError(e2, true);
                    }
                }
            }
        }
    }

    /**
     * Fills one overlay row from entry i of the record, so i must be a valid index into its
     * entries. The caller sets the row's own visibility.
     */
    public final void bindItemRow(View view, GroupRecord groupRecord, int i) {
        ToggleItem toggleItem2 = (ToggleItem) groupRecord.getEntries().get(i);
        TextView textView = (TextView) view.findViewById(2131364874);
        TextView textView2 = (TextView) view.findViewById(2131364873);
        TextView textView3 = (TextView) view.findViewById(2131364868);
        ImageView imageView = (ImageView) view.findViewById(2131364869);
        ImageView imageView2 = (ImageView) view.findViewById(2131364870);
        ImageView imageView3 = (ImageView) view.findViewById(2131364877);
        View findViewById = view.findViewById(2131364872);
        ImageView imageView4 = (ImageView) view.findViewById(2131364876);
        // Both the name and the location field get a maximum length of 20.
        ViewHelper.setMaxLength(textView, 20);
        ViewHelper.setMaxLength(textView2, 20);
        imageView4.setVisibility(View.VISIBLE);
        // Indexes 0 to 2 get the same three badge drawables that arrangePodium gives ranks 1 to 3.
        // The fourth row hides the badge.
        if (i == 0) {
            imageView4.setImageDrawable(this.hostActivity.getDrawable(2131231519));
        } else if (i == 1) {
            imageView4.setImageDrawable(this.hostActivity.getDrawable(2131231520));
        } else if (i == 2) {
            imageView4.setImageDrawable(this.hostActivity.getDrawable(2131231518));
        } else {
            imageView4.setVisibility(View.GONE);
        }
        String displayName = AppUtils.formatDisplayName(toggleItem2.getCategory().getName(), toggleItem2.getCategory().getAge(), toggleItem2.getCategory().getGender());
        // Location starts as the city and gets the country code appended when one exists. For
        // example, city Lyon with code FR gives Lyon, FR, code FR alone gives FR, and no code
        // leaves the city or null. The flag shows only when a code exists.
        String location = null;
        if (!AppUtils.isEmpty(toggleItem2.getCategory().getCity())) {
            location = toggleItem2.getCategory().getCity();
        }
        ViewHelper.applyTextOptions(textView);
        textView.setText(displayName);
        if (!AppUtils.isEmpty(toggleItem2.getCategory().getCountryCode())) {
            String cityPrefix = "";
            if (!AppUtils.isEmpty(location)) {
                cityPrefix = location + ", ";
            }
            location = cityPrefix + toggleItem2.getCategory().getCountryCode();
            AppUtils.setCountryFlag(imageView, toggleItem2.getCategory().getCountryCode(), false);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        findViewById.setVisibility(toggleItem2.isEnabled() ? View.VISIBLE : View.GONE);
        imageView3.setVisibility(toggleItem2.getCategory().isLive() ? View.VISIBLE : View.GONE);
        textView2.setText(location);
        textView3.setText(AppUtils.formatCount(toggleItem2.getCount()));
        ((ImageLoader) this.activity.appState.loader).loadImage(toggleItem2.getCategory(), "smallImage=true", imageView2, "circle");
        // Tapping the row goes to NotificationClickListener with this entry and code 3.
        view.setOnClickListener(new NotificationClickListener(this, toggleItem2, 3));
    }

    /**
     * Builds the panel. It must run before any list response, because onPostExecute and
     * arrangePodium use the gridView4, adapter and panelView set here.
     */
    public final View createView() {
        View rootView = this.rootView;
        this.gridView4 = (CustomGridView) rootView.findViewById(2131364867);
        // The adapter gets the host activity, the highlighted profile id and this panel as its
        // controller, and is kept in the inherited adapter field. The grid itself is attached
        // later, on the first list response.
        TopListAdapter topListAdapter = new TopListAdapter(null);
        TopListActivity activity = topListAdapter.activity4 = this.hostActivity;
        topListAdapter.selectedId = this.profileId;
        topListAdapter.controller = this;
        this.adapter = topListAdapter;
        this.gridView4.setOnItemClickListener(new ItemClickListener(1));
        try {
            setupSpinner();
            rootView.findViewById(2131362982).setOnClickListener(new app.media2.ClickHandler2(this, 14));
            AppCompatButton appCompatButton = (AppCompatButton) rootView.findViewById(2131362986);
            AppCompatButton appCompatButton2 = (AppCompatButton) rootView.findViewById(2131362985);
            AppCompatButton appCompatButton3 = (AppCompatButton) rootView.findViewById(2131362983);
            AppCompatButton appCompatButton4 = (AppCompatButton) rootView.findViewById(2131362984);
            appCompatButton4.setText(AppUtils.getString(2131952175));
            // Two buttons are labelled by putting 7 and 30 in front of the same string. The fourth
            // button in the array keeps the text from its layout.
            appCompatButton.setText("7 " + AppUtils.getString(2131952171));
            appCompatButton2.setText("30 " + AppUtils.getString(2131952171));
            AppCompatButton[] appCompatButtonArr = {appCompatButton4, appCompatButton, appCompatButton2, appCompatButton3};
            // One handler instance, given all four buttons, serves each of them.
            ClickHandler2 clickHandler2 = new ClickHandler2(this, appCompatButton4, appCompatButton, appCompatButton2, appCompatButton3, 3);
            // Highlights the button for the current period: PDA the first, PWE the 7 button, PMO
            // the 30 button. Any other period leaves none highlighted.
            if ("PDA".equals(this.period)) {
                styleTabButton(appCompatButton4, 2132018419);
            } else if ("PWE".equals(this.period)) {
                styleTabButton(appCompatButton, 2132018419);
            } else if ("PMO".equals(this.period)) {
                styleTabButton(appCompatButton2, 2132018419);
            }
            for (int i = 0; i < 4; i++) {
                appCompatButtonArr[i].setOnClickListener(clickHandler2);
            }
            // The header is inflated, added and hidden only once. A repeat call reuses it.
            if (this.panelView == null) {
                View inflate = activity.getLayoutInflater().inflate(2131558618, null);
                this.panelView = inflate;
                this.gridView4.addHeader(inflate);
                this.panelView.setVisibility(View.GONE);
            }
            // Runs after panelView exists, because updateBackground reads a view inside it.
            updateBackground();
            // Posted, so UiTask code 23 runs later on the UI thread rather than during view
            // creation.
            rootView.post(new UiTask(this, 23));
            return rootView;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return rootView;
        }
    }

    // Moves the first three ranked entries onto the podium header.
    public final Object[] arrangePodium(List list) {
        // The podium is built only on the first page with at least three entries whose ranks are
        // exactly 1, 2 and 3 in that order. Otherwise the header stays as onPostExecute left it.
        if (this.pageNumber == 0 && list != null && list.size() >= 3) {
            ToggleItem first = (ToggleItem) list.get(0);
            ToggleItem second = (ToggleItem) list.get(1);
            ToggleItem third = (ToggleItem) list.get(2);
            if (first.getRank().intValue() == 1 && second.getRank().intValue() == 2 && third.getRank().intValue() == 3) {
                ImageView imageView = (ImageView) this.panelView.findViewById(2131362987);
                // Sizes derive from screen width. On a 1080-pixel screen the banner is 972 by 216
                // with a top margin of 130, and each column is 972/3 = 324 wide.
                Point P = AppUtils.getScreenSize(this.hostActivity);
                int round = Math.round(P.x * 0.9f);
                int round2 = Math.round(P.x * 0.2f);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(round, round2);
                layoutParams.topMargin = Math.round(round2 * 0.6f);
                imageView.setLayoutParams(layoutParams);
                TopListAdapter topListAdapter = (TopListAdapter) this.adapter;
                View view = this.hostActivity.getLayoutInflater().inflate(2131558617, null);
                View view2 = this.hostActivity.getLayoutInflater().inflate(2131558617, null);
                View view3 = this.hostActivity.getLayoutInflater().inflate(2131558617, null);
                // Each card's click goes through ItemClickListener2 with the adapter and its
                // entry. Codes 2, 3 and 1 go to first, second and third place.
                view.setOnClickListener(new ItemClickListener2(topListAdapter, first, 2));
                view2.setOnClickListener(new ItemClickListener2(topListAdapter, second, 3));
                view3.setOnClickListener(new ItemClickListener2(topListAdapter, third, 1));
                // initHolder must run before bindRow, which reads the holder from the view tag.
                // Rank 2 is bound first, then 1, then 3.
                TopListAdapter.initHolder(view2);
                topListAdapter.bindRow((RowHolder) view2.getTag(), second, 2);
                TopListAdapter.initHolder(view);
                topListAdapter.bindRow((RowHolder) view.getTag(), first, 1);
                TopListAdapter.initHolder(view3);
                topListAdapter.bindRow((RowHolder) view3.getTag(), third, 3);
                ((ImageView) view.findViewById(2131364876)).setImageDrawable(this.hostActivity.getDrawable(2131231519));
                ((ImageView) view2.findViewById(2131364876)).setImageDrawable(this.hostActivity.getDrawable(2131231520));
                ((ImageView) view3.findViewById(2131364876)).setImageDrawable(this.hostActivity.getDrawable(2131231518));
                FrameLayout frameLayout = (FrameLayout) this.panelView.findViewById(2131363009);
                // Each column is cleared first, so a repeated first-page load replaces the old
                // card instead of adding another.
                frameLayout.removeAllViews();
                ViewHelper.addViewQuietly(frameLayout, view2);
                // The left column holds second place. At width 972 its margins are left -19 and
                // top 68. The middle column, first place, gets 292 and 0. The right column, third
                // place, gets right 0 and top 87.
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                layoutParams3.width = round / 3;
                layoutParams3.leftMargin = -Math.round(round * 0.02f);
                layoutParams3.topMargin = Math.round(round * 0.07f);
                frameLayout.setLayoutParams(layoutParams3);
                FrameLayout frameLayout2 = (FrameLayout) this.panelView.findViewById(2131363010);
                frameLayout2.removeAllViews();
                ViewHelper.addViewQuietly(frameLayout2, view);
                RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) frameLayout2.getLayoutParams();
                layoutParams5.width = round / 3;
                layoutParams5.leftMargin = Math.round(round * 0.3f);
                layoutParams5.topMargin = Math.round(round * 0.0f);
                frameLayout2.setLayoutParams(layoutParams5);
                FrameLayout frameLayout3 = (FrameLayout) this.panelView.findViewById(2131363011);
                frameLayout3.removeAllViews();
                ViewHelper.addViewQuietly(frameLayout3, view3);
                RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) frameLayout3.getLayoutParams();
                layoutParams7.width = round / 3;
                layoutParams7.rightMargin = Math.round(round * 0.0f);
                layoutParams7.topMargin = Math.round(round * 0.09f);
                frameLayout3.setLayoutParams(layoutParams7);
                // Inner layouts get top margins of 13, 20 and 11 percent of the banner width, e.g.
                // 126, 194 and 107 at 972.
                LinearLayout linearLayout = (LinearLayout) frameLayout.findViewById(2131364880);
                LinearLayout linearLayout2 = (LinearLayout) frameLayout2.findViewById(2131364880);
                LinearLayout linearLayout3 = (LinearLayout) frameLayout3.findViewById(2131364880);
                RelativeLayout.LayoutParams layoutParams9 = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams9.topMargin = Math.round(round * 0.13f);
                linearLayout.setLayoutParams(layoutParams9);
                RelativeLayout.LayoutParams layoutParams11 = (RelativeLayout.LayoutParams) linearLayout2.getLayoutParams();
                layoutParams11.topMargin = Math.round(round * 0.2f);
                linearLayout2.setLayoutParams(layoutParams11);
                RelativeLayout.LayoutParams layoutParams13 = (RelativeLayout.LayoutParams) linearLayout3.getLayoutParams();
                layoutParams13.topMargin = Math.round(round * 0.11f);
                linearLayout3.setLayoutParams(layoutParams13);
                // The three entries are marked ready but stay in the returned array with the rest
                // of the list.
                first.markReady();
                second.markReady();
                third.markReady();
                this.panelView.setVisibility(View.VISIBLE);
            }
        }
        // A null list gives null. Otherwise the whole list is copied into an array.
        if (list == null) {
            return null;
        }
        return list.toArray();
    }

    public final void hideOverlay() {
        try {
            View overlay = (RelativeLayout) this.hostActivity.findViewById(2131362996);
            // Only a visible overlay animates. It slides down by its own height over 300 ms,
            // fillAfter holds the end position, and AnimationDispatcher code 4 gets the overlay
            // for the animation callbacks. A lookup failure is logged.
            if (overlay.getVisibility() == View.VISIBLE) {
                final TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, overlay.getHeight());
                translateAnimation.setDuration(300L);
                translateAnimation.setFillAfter(true);
                Animation.AnimationListener animationListener = new AnimationDispatcher(overlay, 4);
                translateAnimation.setAnimationListener(animationListener);
                overlay.startAnimation(translateAnimation);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void setupSpinner() {
        // Labels and icons are parallel arrays. Their order fixes the positions that the type
        // mapping below depends on.
        String[] labels = {AppUtils.getString(2131952176), AppUtils.getString(2131952178)};
        int[] icons = {2131231157, 2131231231};
        Spinner spinner = (Spinner) this.rootView.findViewById(2131363006);
        // MultiPurposeSelectionListener gets this panel and the spinner, with code 2, before the
        // adapter and selection are set.
        spinner.setOnItemSelectedListener(new MultiPurposeSelectionListener(this, spinner, 2));
        spinner.setAdapter(new StringSpinnerAdapter(this.hostActivity, icons, labels, 1));
        // TDI selects position 0 and TGE position 1. Any other type leaves the spinner at its
        // default position.
        if ("TDI".equals(this.type)) {
            spinner.setSelection(0);
        } else if ("TGE".equals(this.type)) {
            spinner.setSelection(1);
        }
        View findViewById2 = this.rootView.findViewById(2131363004);
        findViewById2.setOnClickListener(new ButtonClickHandler(this, spinner, 12));
    }

    public final void styleTabButton(AppCompatButton appCompatButton, int styleRes) {
        // Only these two style ids are handled; any other id leaves the button unchanged.
        if (styleRes == 2132018419) {
            appCompatButton.setBackgroundDrawable(this.hostActivity.getDrawable(2131231674));
            appCompatButton.setTextColor(this.hostActivity.getResources().getColor(2131100705));
            appCompatButton.setTypeface(null, Typeface.BOLD);
            return;
        }
        // The second id sets the other background, the other colour and normal weight, the
        // counterpart of the bold highlight that createView applies.
        if (styleRes == 2132018418) {
            appCompatButton.setBackgroundDrawable(this.hostActivity.getDrawable(2131231684));
            appCompatButton.setTextColor(this.hostActivity.getResources().getColor(2131100924));
            appCompatButton.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public final void loadPage(int page) {
        // pageNumber is set before the request because onPreExecute and onPostExecute read it to
        // build the query and to tell first pages from later ones.
        this.pageNumber = page;
        ((ImageLoader) ((MainActivity) TaskHandler.getInstance().context).appState.loader).execute(this, 114, false);
    }

    public final void updateBackground() {
        try {
            View findViewById = this.rootView.findViewById(2131363005);
            // If panelView is still null this throws. The update is then logged and no background
            // is set.
            View findViewById2 = this.panelView.findViewById(2131363012);
            Drawable drawable;
            // TDI gets one background and every other type the other. Each view gets its own
            // instance of it.
            if ("TDI".equals(this.type)) {
                drawable = this.hostActivity.getDrawable(2131230866);
            } else {
                drawable = this.hostActivity.getDrawable(2131230870);
            }
            if (findViewById != null) {
                findViewById.setBackground(drawable);
                // startBackgroundFade expects an AnimationDrawable background, and any other kind
                // is logged there.
                startBackgroundFade(findViewById);
            }
            if (findViewById2 != null) {
                findViewById2.setBackground(drawable.getConstantState().newDrawable());
                startBackgroundFade(findViewById2);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void reloadList() {
        try {
            resetPaging();
            // The key joins type and period, e.g. TDI and PWE give TDI_PWE. It matches the key
            // that onPostExecute saves page 0 under.
            this.cacheKey = this.type + "_" + this.period;
            // Clearing updateTime keeps updDateTime out of the next first-page query.
            this.updateTime = null;
            // reloadFirstPage gets the same topListWrapper name used when saving, with
            // CallbackRouter code 17 as its callback.
            reloadFirstPage("topListWrapper", this.cacheKey, new CallbackRouter(this, 17));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public static void startBackgroundFade(View view) {
        try {
            // A background that is not an AnimationDrawable fails the cast, and a null one fails
            // on the next call. Both are logged and the view is left as it is.
            AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
            // Frames fade over 2000 ms on entry and on exit.
            animationDrawable.setEnterFadeDuration(2000);
            animationDrawable.setExitFadeDuration(2000);
            animationDrawable.start();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void bindSelectedItem(ToggleItem toggleItem) {
        try {
            // The id and enabled flag become params[0] and params[1] in onPreExecute, sent as
            // profileId and liveInfo.
            Object[] objArr = {toggleItem.getId(), toggleItem.isEnabled()};
            // The loading indicator shows before request 115 starts. A failure to start is logged,
            // and the overlay is still filled from the entry.
            try {
                ((RelativeLayout) this.hostActivity.findViewById(2131362996)).findViewById(2131363003).setVisibility(View.VISIBLE);
                ((ImageLoader) ((MainActivity) TaskHandler.getInstance().context).appState.loader).execute(this, 115, false, objArr);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            // Set after the request starts. onPostExecute reads it when the detail response
            // arrives.
            this.selectedItem = toggleItem;
            RelativeLayout relativeLayout = (RelativeLayout) this.hostActivity.findViewById(2131362996);
            ImageViewObserver imageView = (ImageViewObserver) relativeLayout.findViewById(2131362990);
            ((ImageLoader) this.activity.appState.loader).loadImage(toggleItem.getCategory(), "smallImage=true", imageView, "circle");
            relativeLayout.findViewById(2131362994).setVisibility(toggleItem.getCategory().isLive() ? View.VISIBLE : View.GONE);
            TextView textView = (TextView) relativeLayout.findViewById(2131362992);
            ViewHelper.applyTextOptions(textView);
            TextView textView2 = (TextView) relativeLayout.findViewById(2131362991);
            String displayName = AppUtils.formatDisplayName(toggleItem.getCategory().getName(), toggleItem.getCategory().getAge(), toggleItem.getCategory().getGender());
            String location = null;
            if (!AppUtils.isEmpty(toggleItem.getCategory().getCity())) {
                location = toggleItem.getCategory().getCity();
            }
            // Location follows the same rules as in bindItemRow. A null result hides the location
            // text below.
            if (!AppUtils.isEmpty(toggleItem.getCategory().getCountryCode())) {
                if (!AppUtils.isEmpty(location)) {
                    location = location + ", ";
                } else {
                    location = "";
                }
                location = location + toggleItem.getCategory().getCountryCode();
                AppUtils.setCountryFlag((ImageView) relativeLayout.findViewById(2131362989), toggleItem.getCategory().getCountryCode(), false);
            }
            // Flag visibility depends on the country code alone, not on the city.
            relativeLayout.findViewById(2131362989).setVisibility(AppUtils.isEmpty(toggleItem.getCategory().getCountryCode()) ? View.GONE : View.VISIBLE);
            textView.setText(displayName);
            if (location != null) {
                textView2.setText(location);
                textView2.setVisibility(View.VISIBLE);
            } else {
                textView2.setVisibility(View.GONE);
            }
            ((TextView) relativeLayout.findViewById(2131364878)).setText(AppUtils.formatCount(toggleItem.getCount()));
            relativeLayout.findViewById(2131364879).setVisibility(toggleItem.isEnabled() ? View.VISIBLE : View.GONE);
            // Enabled entries show both views. 2131363002 stays hidden until the detail rows are
            // bound.
            relativeLayout.findViewById(2131363008).setVisibility(toggleItem.isEnabled() ? View.VISIBLE : View.GONE);
            relativeLayout.findViewById(2131363002).setVisibility(View.GONE);
            // One listener with code 0 serves both 2131362995 and the avatar. Codes 1 and 2 go to
            // the other two views.
            NotificationClickListener notificationClickListener = new NotificationClickListener(this, toggleItem, 0);
            relativeLayout.findViewById(2131362995).setOnClickListener(notificationClickListener);
            relativeLayout.findViewById(2131362990).setOnClickListener(notificationClickListener);
            relativeLayout.findViewById(2131362993).setOnClickListener(new NotificationClickListener(this, toggleItem, 1));
            TextView textView3 = (TextView) relativeLayout.findViewById(2131362988);
            textView3.setText("+ " + AppUtils.getString(2131953060));
            textView3.setOnClickListener(new NotificationClickListener(this, toggleItem, 2));
            // Clicks on the overlay itself go to PlaceholderClickListener code 15.
            relativeLayout.setOnClickListener(new PlaceholderClickListener(15));
            // INVISIBLE, unlike GONE, keeps the overlay in layout, so it has a size when the
            // posted SlideInTask runs.
            relativeLayout.setVisibility(View.INVISIBLE);
            relativeLayout.post(new SlideInTask(relativeLayout, 1));
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }
}
