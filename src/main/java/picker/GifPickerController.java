/*
 * Drives a media picker panel. It finds the tab, search and grid views in the host panel, requests
 * pages of 100 gifs, stickers, emoji, text or search results through MediaClient, and shows them
 * in a three-column staggered grid. ButtonClickListener handles tab and search clicks, each
 * PickerCallback hands its result to showMedia, and ScrollListener calls loadMore near the end of
 * the loaded items. The fields offset, query, mediaType and loading are the paging state those
 * classes share. init must run first, since it sets host, activity, the views and the grid.
 */
package picker;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.gifts.PlaceholderClickListener;
import app.live2.GiphyActionHandler;
import app.streaming.mux.TaskHandler;
import app.ui.ChatInputPanel;
import app.ui.MultiTextWatcher;
import app.ui.PaddingAnimatorListener;
import app.ui.VisibilityEndListener;
import app.ui4.ActivityTracker;
import network.SslHelper;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.MediaHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public final class GifPickerController {
    public BaseActivity activity;
    public MediaAdapter adapter;
    public ImageView emojiTab;
    public ImageView gifTab;
    public ImageView stickerTab;
    public StaggeredGridLayoutManager layoutManager;
    /**
     * Set by the first init; later calls skip the view lookup, the first load and the click
     * wiring.
     */
    public boolean loaded = false;
    /**
     * Set when loadMore starts a page, so later scroll events add no duplicate request; only
     * showMedia clears it, when it receives a non-empty list.
     */
    public boolean loading;
    /**
     * Kind of list on screen; null while recent items are shown, so none of loadMore's trending
     * branches match.
     */
    public MediaType mediaType;
    /**
     * Page number, not an item index: requests start at offset * 100, so page 2 starts at item
     * 200.
     */
    public int offset = 0;
    public RecyclerView recyclerView;
    /**
     * When non-null, loadMore pages through searchMedia instead of trending results.
     */
    public String query = null;
    public EditText searchInput;
    public ImageView searchButton;
    public MediaSelectionListener listener;
    public LinearLayout tabBar;
    public LinearLayout searchBar;
    public ImageView textTab;
    public Timer timer;
    public ChatInputPanel host;
    public ImageView trendingTab;

    public GifPickerController() {
        this.loading = false;
    }

    /**
     * Advances one page and repeats the request for what is on screen: a search if a query is set,
     * otherwise the trending request for the current mediaType, with the same callback mode its
     * tab click used. Calls made while loading is true are dropped.
     */
    public static void loadMore(GifPickerController controller) {
        if (controller.loading) {
            return;
        }
        controller.loading = true;
        controller.offset ++;
        if (controller.query != null) {
            controller.searchMedia();
        } else if (controller.mediaType == MediaType.gif) {
            controller.loadGifs();
        } else if (controller.mediaType == MediaType.sticker) {
            controller.mediaType = MediaType.sticker;
            MediaClient.INSTANCE.fetchMedia(controller.mediaType, controller.offset * 100, new PickerCallback(controller, 2));
        } else if (MediaType.emoji == controller.mediaType) {
            controller.mediaType = MediaType.emoji;
            MediaClient.INSTANCE.fetchMedia(controller.mediaType, controller.offset * 100, new PickerCallback(controller, 3));
        } else if (MediaType.text == controller.mediaType) {
            controller.mediaType = MediaType.text;
            MediaClient.INSTANCE.fetchMedia(controller.mediaType, controller.offset * 100, new PickerCallback(controller, 4));
        }
    }

    /**
     * Swaps the tab bar for the search bar, focuses the search field and opens the soft keyboard,
     * then wires the back button to mode 6 and the clear button to mode 7.
     */
    public static void openSearch(GifPickerController gifPickerController) {
        try {
            gifPickerController.tabBar.setVisibility(View.GONE);
            gifPickerController.searchBar.setVisibility(View.VISIBLE);
            EditText previousInput = gifPickerController.searchInput;
            ImageView imageView = gifPickerController.host.rootView.findViewById(R.id.search_back);
            RelativeLayout relativeLayout = gifPickerController.host.rootView.findViewById(R.id.search_clear);
            gifPickerController.searchInput = gifPickerController.host.rootView.findViewById(R.id.search_input);
            gifPickerController.searchInput.requestFocus();
            gifPickerController.searchInput.setFocusable(true);
            ((InputMethodManager)gifPickerController.activity.getSystemService("input_method")).showSoftInput(gifPickerController.searchInput, 0);
            if (AppUtils.isTextEmpty(gifPickerController.searchInput.getText())) {
                relativeLayout.setVisibility(View.GONE);
            }
            imageView.setOnClickListener(new ButtonClickListener(gifPickerController, 6));
            relativeLayout.setOnClickListener(new ButtonClickListener(gifPickerController, 7));
            // A text watcher is added only when the looked-up field differs from the one held
            // before, so reopening search on the same EditText does not stack watchers.
            if (previousInput != gifPickerController.searchInput) {
                gifPickerController.searchInput.addTextChangedListener(new MultiTextWatcher(relativeLayout, 10, gifPickerController));
            }
            return;
        }
        catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
    }

    /**
     * A null or empty list at offset 0 empties an existing grid; at a later offset the loaded
     * items stay. Otherwise the layout manager and adapter are built on the first result, offset 0
     * replaces the items, and later offsets append. The progress bar is hidden either way.
     */
    public final void showMedia(List<Media> mediaList) {
        try {
            if (mediaList != null && mediaList.size() != 0) {
                // The adapter keeps its items as a Media array, so the list is copied in order.
                Media[] mediaArray = new Media[mediaList.size()];
                int index = 0;
                Iterator<Media> media = mediaList.iterator();
                while (media.hasNext()) {
                    Media mediaitem = media.next();
                    mediaArray[index] = mediaitem;
                    ++index;
                }
                if (this.layoutManager == null) {
                    // Three spans, orientation 1 (vertical); created once and reused for every
                    // later list.
                    this.layoutManager = new StaggeredGridLayoutManager(3, 1);
                    this.recyclerView.setLayoutManager(this.layoutManager);
                }
                if (this.adapter == null) {
                    // Built on the first non-empty list; each cell is a third of the screen width,
                    // so a 1080 px wide screen gives 360 px cells.
                    MainActivity mainActivity = (MainActivity)TaskHandler.getInstance().context;
                    MediaAdapter adapterR = new MediaAdapter();
                    adapterR.cellWidth = -1;
                    adapterR.sizeMeasured = false;
                    adapterR.items = mediaArray;
                    adapterR.controller = this;
                    adapterR.activity = ActivityTracker.getTopActivity();
                    adapterR.mainActivity = mainActivity;
                    adapterR.cellWidth = AppUtils.getScreenSize(adapterR.activity).x / 3;
                    adapterR.sizeMeasured = false;
                    this.adapter = adapterR;
                    this.recyclerView.setAdapter(this.adapter);
                    // The scroll listener is attached only together with the new adapter, so
                    // paging can start only after a first page has been shown.
                    ScrollListener scrollListener = new ScrollListener(this);
                    this.recyclerView.setOnScrollListener(scrollListener);
                } else if (this.offset == 0) {
                    this.adapter.items = mediaArray;
                    this.adapter.notifyDataSetChanged();
                } else {
                    this.adapter.appendMedia(mediaArray);
                }
                if (this.offset == 0) {
                    // A first page scrolls back to the top; appended pages keep the scroll
                    // position.
                    this.recyclerView.scrollToPosition(0);
                }
                // 0 is View.VISIBLE: each new page brings the media panel back if scrolling had
                // hidden it.
                this.animateBar(this.recyclerView, 0);
                this.loading = false;
            } else if (this.adapter != null && this.offset == 0) {
                this.adapter.items = null;
                this.adapter.notifyDataSetChanged();
            }
            this.activity.hideProgressBar();
        }
        catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Searches the current query and mediaType for 100 results from item offset * 100, with
     * callback mode 0. When the top activity is a LiveVideoBroadcastActivity the rating is limited
     * to pg; otherwise null is passed as the rating.
     */
    public final void searchMedia() {
        MediaClient mediaClient = MediaClient.INSTANCE;
        String text = this.query;
        MediaType mediaType = this.mediaType;
        int offsets = this.offset * 100;
        String adapter = ActivityTracker.getTopActivity() instanceof LiveVideoBroadcastActivity ? "L" : "C";
        PickerCallback retryPageR = new PickerCallback(this, 0);
        SslHelper.ensureDefaultSslSocketFactory();
        RatingType ratingType = "L".equals(adapter) ? RatingType.pg : null;
        mediaClient.apiClient.search(text, mediaType, 100, offsets, ratingType, null, new GiphyActionHandler(retryPageR, 13));
    }

    /**
     * Each call updates listener and host and shows the panel. The view lookup, the first load and
     * the click wiring run only on the first call. showPanel runs first because it sets
     * recyclerView, which showMedia uses during loadRecent.
     */
    public final void init(ChatInputPanel paneL, MediaSelectionListener listener) {
        try {
            this.listener = listener;
            this.host = paneL;
            this.showPanel();
            if (!this.loaded) {
                this.loaded = true;
                // activity must be set before loadRecent and selectTab, which use it for the
                // progress bar and the tab background.
                this.activity = ActivityTracker.getTopActivity();
                this.activity.showProgressBar();
                this.gifTab = paneL.rootView.findViewById(R.id.image_gif);
                this.stickerTab = paneL.rootView.findViewById(R.id.image_sticker);
                this.emojiTab = paneL.rootView.findViewById(R.id.image_emoji);
                this.textTab = paneL.rootView.findViewById(R.id.image_text);
                this.searchButton = paneL.rootView.findViewById(R.id.image_search);
                this.trendingTab = paneL.rootView.findViewById(R.id.image_trending);
                // With no stored recent items the gif tab opens instead and the trending tab is
                // hidden.
                if (!this.loadRecent()) {
                    this.loadGifs();
                    this.selectTab(this.gifTab);
                    this.trendingTab.setVisibility(View.GONE);
                } else {
                    this.selectTab(this.trendingTab);
                }
                this.tabBar = paneL.rootView.findViewById(R.id.giphy_tab_bar);
                this.searchBar = paneL.rootView.findViewById(R.id.search_bar);
                this.tabBar.setOnClickListener(new PlaceholderClickListener(22));
                this.tabBar.setVisibility(View.VISIBLE);
                this.searchBar.setVisibility(View.GONE);
                this.offset = 0;
                this.query = null;
                // Modes 0 to 5 select the ButtonClickListener branch for each tab and for the
                // search button.
                this.gifTab.setOnClickListener(new ButtonClickListener(this, 0));
                this.stickerTab.setOnClickListener(new ButtonClickListener(this, 1));
                this.emojiTab.setOnClickListener(new ButtonClickListener(this, 2));
                this.textTab.setOnClickListener(new ButtonClickListener(this, 3));
                this.searchButton.setOnClickListener(new ButtonClickListener(this, 4));
                this.trendingTab.setOnClickListener(new ButtonClickListener(this, 5));
            }
        }
        catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sets mediaType so that loadMore keeps paging gifs, then requests trending gifs from item
     * offset * 100 with callback mode 1.
     */
    public final void loadGifs() {
        this.mediaType = MediaType.gif;
        MediaClient.INSTANCE.fetchMedia(this.mediaType, this.offset * 100, new PickerCallback(this, 1));
    }

    /**
     * Shows the stored recent list for the top activity's kind and returns true. It returns false
     * when nothing is stored, after showMedia(null) empties a grid shown from offset 0, or when an
     * exception was logged. mediaType is cleared first, so loadMore issues no trending request for
     * this list.
     */
    public final boolean loadRecent() {
        try {
            this.mediaType = null;
            SyncManager syncManager = SyncManager.getInstance();
            boolean overLive = ActivityTracker.getTopActivity() instanceof LiveVideoBroadcastActivity;
            MediaHolder holder = syncManager.getGiphyMedia(overLive ? "L" : "C");
            if (holder != null && holder.getMedia() != null) {
                this.showMedia(holder.getMedia());
                return true;
            }
            this.showMedia(null);
        }
        catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return false;
    }

    /**
     * Clears the background of all five tabs, then highlights only the given one; activity must
     * already be set.
     */
    public final void selectTab(ImageView imageView) {
        this.gifTab.setBackground(null);
        this.stickerTab.setBackground(null);
        this.trendingTab.setBackground(null);
        this.emojiTab.setBackground(null);
        this.textTab.setBackground(null);
        imageView.setBackground(this.activity.getDrawable(R.drawable.primary_rounded_background));
    }

    /**
     * n is a View visibility value. 0 (VISIBLE) slides the media panel up and fades it in over 300
     * ms. Any other value slides it down by its own height and fades it out. The method returns at
     * once when the panel already has that visibility.
     */
    public final void animateBar(RecyclerView recyclerView, int n) {
        RelativeLayout panel = this.host.rootView.findViewById(R.id.media_panel);
        if (panel.getVisibility() == n) {
            return;
        }
        if (n == 0) {
            // Made visible before the animation starts so the fade-in can be seen.
            panel.setVisibility(n);
            panel.animate().translationY(0.0f).alpha(1.0f).setDuration(300L).setListener(new PaddingAnimatorListener(recyclerView, panel, n, 1));
        } else {
            if (recyclerView != null) {
                // The grid's bottom padding drops to 0 as soon as hiding begins.
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), 0);
            }
            panel.animate().translationY(panel.getHeight()).alpha(0.0f).setDuration(300L).setListener(new VisibilityEndListener(n, 1, panel));
        }
    }

    /**
     * Without a selection listener the input panel's visibility is toggled through the host; with
     * one it is always made visible. The method then looks up the grid, shows it and brings in the
     * media panel.
     */
    public final void showPanel() {
        View view = this.host.rootView.findViewById(R.id.input_panel);
        boolean visible = view.getVisibility() == View.VISIBLE;
        if (this.listener == null) {
            this.host.setInputVisible(R.id.input_panel, !visible);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        ChatInputPanel.resizeView(view, this.listener != null);
        this.recyclerView = this.host.rootView.findViewById(R.id.giphy_grid);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.animateBar(this.recyclerView, 0);
    }
}
