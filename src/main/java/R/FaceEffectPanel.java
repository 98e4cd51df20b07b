/*
 * Builds the paged grid of face effects for the live broadcast screen and applies the item the
 * user taps. loadFaceItems gathers names from bundled assets, stored face-model records or filter
 * enums and cuts them into pages of eight, keyed by page index. It stores the pages in maskPages
 * or swapPages, which act as caches: a non-empty map is reused as is. bindControls then hands the
 * chosen map to the pager adapter through setPages and sets up the spinner and toggles.
 * onItemSelected records one selected name per group and forwards it to the screen.
 * applyEffectMode switches the renderer output and keeps the session's effect filter in step with
 * it.
 */
package R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.face.EffectType;
import app.galberio.FaceFilterController;
import app.galberio.GalbeRioRenderer;
import app.filter.EffectKind;
import app.filter.FilterManager;
import app.json.MediaUtils;
import app.layout.Position;
import app.media2.CameraRecorder;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;
import app.util2.StringMathUtils;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.StringSpinnerAdapter;
import com.mobile.eris.custom.viewpager.CustomViewPager;
import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.CharRecordList;
import com.ixnono.magicfilter.utils.MagicFilterType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FaceEffectPanel {

    /**
     * Page size for every grid built here. updatePageDots also compares item totals against a
     * literal 8, so the two must stay equal.
     */
    private static final int ITEMS_PER_PAGE    = 8;

    /**
     * Extension of the local thumbnail files that record and video items point to.
     */
    private static final String GENERATED_THUMB_EXT = ".jpg";

    /**
     * Modes for applyEffectMode: NONE toggles the renderer output, ENABLE turns it on, DISABLE
     * turns it off.
     */
    private static final int EFFECT_NONE     = 0;
    private static final int EFFECT_ENABLE   = 1;
    private static final int EFFECT_DISABLE  = 2;

    public LiveVideoBroadcastActivity activity;
    public View rootView;
    public ViewGroup listContainer;
    public View maskToggle;
    public View swapToggle;
    public View arrowView;
    public View hintView;

    public EffectPagerAdapter adapter;
    public CustomViewPager viewPager;
    public LinearLayout dotsContainer;
    public ImageView[] dots;
    public int pageCount;

    /**
     * Currently selected names, one per group: kinds 2 and 3 use selectedFaceA, kind 4 uses
     * selectedFaceB and kind 1 uses selectedCartoon. Null means nothing is selected in that group.
     */
    public String selectedFaceA;
    public String selectedFaceB;
    public String selectedCartoon;
    public ActionData selectedItem;

    public Spinner styleSpinner;
    /**
     * Set after the no-face-model error has been shown once, so it is not shown again.
     */
    public boolean hintShown;

    /**
     * Maps from page index to the list of items on that page. Once filled, a map is reused by
     * later calls to loadFaceItems.
     */
    public HashMap maskPages;
    public HashMap swapPages;

    /**
     * Set to the opposite of the swapped flag in loadFaceItems. It drives the spinner position and
     * the toggle visibility.
     */
    public boolean isFemale;

    // Adds the paths named "<filter1>/<index>_...", ordered by index, skipping "_connected" ones.
    public static void collectMatchingAssets(String[] src, ArrayList<String> out, String filter1, String filter2) {
        // The outer loop only reaches indexes up to src.length - 1, so an asset numbered at or
        // above the array length is never added. For example, "galberio/2_a_f.mp4" is added when i
        // is 2 if filter2 is "_f" or null.
        for (int i = 0; i < src.length; i++) {
            for (String path : src) {
                if (!path.startsWith(filter1 + "/" + i + "_")) {
                    continue;
                }
                if (path.contains("_connected")) {
                    continue;
                }
                if (filter2 == null || path.contains(filter2)) {
                    out.add(path);
                }
            }
        }
    }

    public static ActionData toFaceItem(CharRecord record) {
        // Records of kind 'V' become video items (kind 3) pointing at the media file, with the
        // ".jpg" thumbnail path in text. All other records become image items (kind 2) pointing at
        // the thumbnail.
        boolean isVideo = 'V' == record.getKind();
        int kind;
        String path;
        if (isVideo) {
            path = CameraRecorder.getLocalPhotoFile("media_type_face_model", record.getFirstId().toString(), CameraRecorder.MEDIA_EXTENSION).getAbsolutePath();
            kind = 3;
        } else {
            path = CameraRecorder.getLocalPhotoFile("media_type_face_model", record.getFirstId().toString(), GENERATED_THUMB_EXT).getAbsolutePath();
            kind = 2;
        }
        ActionData item = new ActionData(kind, path, false);
        if (isVideo) {
            item.text = CameraRecorder.getLocalPhotoFile("media_type_face_model", record.getFirstId().toString(), GENERATED_THUMB_EXT).getAbsolutePath();
        }
        item.time = record.getFirstId();
        return item;
    }

    public final void setPages(HashMap pages) {
        // The adapter is created once and then reused. Later calls only swap its page map.
        if (adapter == null) {
            EffectPagerAdapter pagerAdapter = new EffectPagerAdapter();
            pagerAdapter.inflater = null;
            pagerAdapter.pageViews = new HashMap<>();
            pagerAdapter.selectedPageViews = new HashMap<>();
            pagerAdapter.initialized = false;
            pagerAdapter.activity = (MainActivity) TaskHandler.getInstance().context;
            pagerAdapter.selectionListener = this;
            LiveVideoBroadcastActivity liveActivity = this.activity;
            pagerAdapter.liveActivity = liveActivity;
            pagerAdapter.inflater = (LayoutInflater) liveActivity.getSystemService("layout_inflater");
            pagerAdapter.topPadding = AppUtils.dpToPx(liveActivity, 16);
            adapter = pagerAdapter;
        }
        adapter.pageItems = pages;
        Object key = 0;
        // The literal 0 is boxed to Integer, which matches the Integer keys used when pages are
        // put. Page 0 must exist and hold at least one item.
        List list = (List) (pages.get(key));
        ActionData firstItem = (ActionData) list.get(0);
        // A page set whose first item is a filter (kind 4) makes the adapter use its
        // selected-views map, which onItemSelected and refreshCartoonSelection read.
        adapter.useSelectedViews = firstItem.actionType == 4;

        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pageCount = pages.keySet().size();
        updatePageDots();
        viewPager.setCurrentItem(0);
    }

    public final void bindControls(boolean swapped) {
        if (!swapped) {
            setPages(maskPages);
        } else {
            setPages(swapPages);
        }
        // On a repeat call, the old spinner is tagged and moved to the position for the current
        // list before it is looked up again and rebuilt.
        if (styleSpinner != null) {
            styleSpinner.setTag("auto-selection");
            int idx = isFemale ? 0 : 1;
            styleSpinner.setSelection(idx);
        }

        LinearLayout vbSpinner = null;
        styleSpinner = rootView.findViewById(R.id.effect_panel_style_spinner);
        vbSpinner = (LinearLayout) rootView.findViewById(R.id.effect_panel_spinner_container);
        String pkg = ((MainActivity) TaskHandler.getInstance().context).getPackageName();
        boolean isMainApp = ("com.mobile.android.eris".equals(pkg));

        // In the main app's audio-only mode, the spinner offers only the camera entry. The icons
        // below are built the same way so the two arrays stay the same length.
        String[] data = (isMainApp && activity.audioOnly) ? new String[]{AppUtils.getStringRes((int) R.string.cam)} : new String[]{AppUtils.getStringRes((int) R.string.cam), AppUtils.getStringRes((int) R.string.filters)};

        ItemSelectedListener spinnerListener = new ItemSelectedListener(this, 1);
        styleSpinner.setOnItemSelectedListener(spinnerListener);

        int[] icons = ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName()) && activity.audioOnly) ? new int[]{R.drawable.ic_masks} : new int[]{R.drawable.ic_masks, R.drawable.ic_filters};

        StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(activity, icons, data, 1);

        spinnerAdapter.tintColor = R.color.app_primary;
        spinnerAdapter.textColor = R.color.black;
        spinnerAdapter.textSize = 14;

        styleSpinner.setPopupBackgroundDrawable(styleSpinner.getContext().getDrawable(R.drawable.cp_loading_spinner));
        styleSpinner.setAdapter(spinnerAdapter);

        // The tag is set just before the programmatic selection: index 0 (camera) for the mask
        // list, index 1 (filters) for the swap list.
        styleSpinner.setTag("auto-selection");
        int idx2 = isFemale ? 0 : 1;
        styleSpinner.setSelection(idx2);

        ToolbarClickListener containerListener = new ToolbarClickListener(this, 3);

        vbSpinner.setOnClickListener(containerListener);

        if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName()) && activity.audioOnly) {
            rootView.findViewById(R.id.effect_panel_spinner_frame).setVisibility(View.GONE);
        }

        // maskToggle is hidden only in the main app while the swap list is shown.
        int swapVisibility = View.VISIBLE;
        if (isFemale) {
            swapVisibility = View.VISIBLE;
        } else {
            swapVisibility = "com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName()) ? View.GONE : View.VISIBLE;
        }

        maskToggle.setVisibility(swapVisibility);

        // swapToggle is always hidden in the main app. Elsewhere it shows only with the mask list.
        if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
            swapToggle.setVisibility(View.GONE);
        } else {
            swapToggle.setVisibility(isFemale ? View.VISIBLE : View.GONE);
        }

        arrowView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    /**
     * AssetManager.list returns bare names, so each one is prefixed with its folder. For example,
     * "0_cat.png" under "facemask" becomes "facemask/0_cat.png".
     */
    public final String[] listAssetPaths(String prefix) throws IOException {
        String[] paths = this.activity.getAssets().list(prefix);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = StringMathUtils.newBuilderPair(prefix, "/").append(paths[i]).toString();
        }
        return paths;
    }

    public final void loadFaceItems(boolean swapped) {
        try {
            // The list is rebuilt only when its map is empty. Otherwise the cached pages are
            // rebound and the method returns. So the map is always empty when it is filled below.
            isFemale = !swapped;
            listContainer.setVisibility(View.VISIBLE);

            HashMap swapCache = swapPages;
            HashMap maskCache = maskPages;

            String[] stored;
            if (swapped) {
                if (swapCache.size() > 0) {
                    bindControls(swapped);
                    return;
                }
            } else if (maskCache.size() > 0) {
                bindControls(swapped);
                return;
            } else if (!hintShown) {
                View anchor = rootView.findViewById(R.id.effect_panel_face_container);
                String error = AppUtils.getStringRes((int) R.string.no_face_model_error);
                UiUtils.showErrorDialog(anchor, error, Position.TOP);
                hintShown = true;
            }
            // The mask list uses facemask assets only in the main app. Other packages put galberio
            // assets in front.
            if (!swapped) {
                if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                    stored = listAssetPaths("facemask");
                } else {
                    String[] swapItems = listAssetPaths("galberio");
                    String[] maskItems = listAssetPaths("facemask");
                    int total = swapItems.length + maskItems.length;
                    String[] combined = new String[total];
                    System.arraycopy(swapItems, 0, combined, 0, swapItems.length);
                    System.arraycopy(maskItems, 0, combined, swapItems.length, maskItems.length);
                    stored = combined;
                }
            } else if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                stored = new String[MagicFilterType.values().length];
                int idx = 0;
                for (Object typeObj : MagicFilterType.values()) {
                    MagicFilterType type = (MagicFilterType) typeObj;
                    stored[idx] = type.name();
                    idx++;
                }
            } else {
                String[] netResults;
                ArrayList tmp = new ArrayList();

                for (EffectKind kind : EffectKind.values()) {
                    String name = kind.name();
                    if (!name.startsWith("VNN_")) {
                        tmp.add(name);
                    }
                }
                netResults = (String[]) tmp.toArray(new String[0]);

                stored = netResults;
            }
            if (stored.length > 0) {
                ArrayList results = new ArrayList();
                ArrayList<String> sortedNames = results;

                if (!swapped) {
                    // The user's gender decides whether "_f" or "_m" galberio assets come first.
                    // Facemask assets always follow.
                    boolean isFemale = "F".equals(
                            AppSession.instance.currentUser.getGender());
                    if (!"com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                        String pkg = "galberio";
                        if (isFemale) {
                            collectMatchingAssets(stored, sortedNames, pkg, "_f");
                            collectMatchingAssets(stored, sortedNames, pkg, "_m");
                        } else {
                            collectMatchingAssets(stored, sortedNames, pkg, "_m");
                            collectMatchingAssets(stored, sortedNames, pkg, "_f");
                        }
                    }
                    collectMatchingAssets(stored, sortedNames, "facemask", null);
                } else if (!"com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                    for (int j = 0; j < stored.length; j++) {
                        String filterName = stored[j];
                        sortedNames.add(filterName);
                    }
                } else {
                    for (int i = 0; i < stored.length; i++) {
                        String filterName = stored[i];
                        // Filters named in this list are not offered in the main app
                        if (!"GRAPHIC,FAIRYTALE,SKINWHITEN,SWEETS,CRAYON,HUDSON,LOCKUP,LOMO,CONTRAST,BRIGHTNESS,EXPOSURE,HUE,SATURATION,SHARPEN,IMAGE_ADJUST,AMARO,BRANNAN,BROOKLYN,EARLYBIRD,FREUD,HEFE,INKWELL,KEVIN,N1977,NASHVILLE,PIXAR,RISE,SIERRA,SUTRO,TOASTER2,VALENCIA,WALDEN,XPROII".contains(filterName)) {
                            sortedNames.add(filterName);
                        }
                    }
                }

                // This local pageCount hides the field. entryCount runs across records and assets,
                // so the assets continue on a record page that is not full. For example, 3 records
                // plus 10 assets give pages of 8 and 5.
                int entryCount = 0;
                int pageCount = 0;
                List<ActionData> page = null;

                if (!swapped) {
                    String recordType = MediaUtils.buildSuffixedName("media_type_face_model");
                    CharRecordList recordList = SyncManager.getInstance().getRecentItems(recordType);
                    // A missing list, missing records or an empty list all leave entryArray null,
                    // and the asset loop then starts at page 0.
                    boolean hasEntries = recordList != null && recordList.getRecords() != null && recordList.getRecords().size() > 0;
                    List<CharRecord> entries = null;
                    if (hasEntries) {
                        entries = recordList.getRecords();
                    }
                    CharRecord[] entryArray = null;
                    if (entries != null) {
                        entryArray = new CharRecord[entries.size()];
                        for (int k = 0; k < entries.size(); k++) {
                            entryArray[k] = entries.get(k);
                        }
                    }

                    // Models the user generated come before the bundled assets
                    if (entryArray != null && entryArray.length > 0) {
                        for (CharRecord rec : entryArray) {
                            if (entryCount % ITEMS_PER_PAGE == 0) {
                                page = new ArrayList();
                                HashMap<Integer, List<ActionData>> targetCache = maskCache;
                                targetCache.put(pageCount, (List<ActionData>) page);
                                pageCount++;
                            }
                            page.add(toFaceItem(rec));
                            entryCount++;
                        }
                    }
                }
                for (String assetPath : sortedNames) {
                    // A new page is opened at every multiple of ITEMS_PER_PAGE, so page is never
                    // null when the first item is added.
                    if (entryCount % ITEMS_PER_PAGE == 0) {
                        page = new ArrayList();
                        if (!swapped) {
                            maskCache.put(pageCount, (List) page);
                        } else {
                            swapCache.put(pageCount, (List) page);
                        }
                        pageCount++;
                    }
                    // Kind is chosen in this order: every swap item is 4, a "facemask/" path is 1,
                    // a ".png" path is 2, and anything else is 3.
                    boolean isImage = assetPath.contains(".png");
                    int kind;
                    if (swapped) {
                        kind = 4;
                    } else if (assetPath.contains("facemask" + "/")) {
                        kind = 1;
                    } else if (isImage) {
                        kind = 2;
                    } else {
                        kind = 3;
                    }

                    ActionData item = new ActionData(kind, assetPath, true);
                    if (kind == 3) {
                        // The thumbnail name is the text between the first "/" and the first ".",
                        // so the first "." must come after the first "/". For example,
                        // "galberio/3_x_f.mp4" gives "3_x_f" and a local ".jpg" file with that
                        // name.
                        int dot = assetPath.indexOf(".");
                        int slash = assetPath.indexOf("/");
                        String thumbName = assetPath.substring(slash + 1, dot);
                        item.text = CameraRecorder.getLocalPhotoFile("media_type_face_model", thumbName.toString(), GENERATED_THUMB_EXT).getAbsolutePath();
                    }
                    page.add(item);
                    entryCount++;
                }
            }
            // Every path that does not return early ends here, binding the pages just built.
            bindControls(swapped);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Both hint and arrow are hidden first, and selectedItem is cleared. Image and video items
     * (kinds 2 and 3) then show the arrow. If such an item is not enabled, it also shows the hint
     * and becomes selectedItem. Kinds 1 and 4 leave both hidden.
     */
    public final void updateActionButtons(ActionData item) {
        hintView.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
        this.selectedItem = null;

        if (!(item.enabled)) {
            int kind = item.actionType;
            if (2 == kind || 3 == kind) {
                this.selectedItem = item;
                hintView.setVisibility(View.VISIBLE);
            }
        }
        int kind2 = item.actionType;
        if (2 == kind2 || 3 == kind2) {
            arrowView.setVisibility(View.VISIBLE);
        }
    }

    public final void refreshItems(CharRecord[] All) {
        // This is the same map object as maskPages or swapPages, since setPages stores the
        // reference. Rebuilding it here also rewrites that cache.
        HashMap pages = adapter.pageItems;
        ArrayList items = new ArrayList();
        ArrayList selectedItems = new ArrayList();

        if (All != null && All.length > 0) {
            for (CharRecord el : All) {
                ActionData item = toFaceItem(el);
                items.add(item);
            }
        }

        // Drop the items that are not enabled, keep the rest
        Collection<List> pageLists = pages.values();
        for (List page : pageLists) {
            Iterator iter = page.listIterator();
            while (iter.hasNext()) {
                ActionData item = (ActionData) iter.next();
                if (!(item.enabled)) {
                    iter.remove();
                } else {
                    selectedItems.add(item);
                }
            }
        }

        // Items built from the given records go first, followed by the kept items in their old
        // page order.
        ArrayList merged = new ArrayList();
        if (items.size() > 0) {
            merged.addAll(items);
        }
        merged.addAll(selectedItems);
        pages.clear();

        int page = 0;
        List<ActionData> current = null;

        Iterator iter = merged.iterator();
        while (iter.hasNext()) {
            ActionData item = (ActionData) iter.next();
            // page counts items, not pages. Each multiple of 8 opens a new list keyed by page / 8.
            // For example, 13 items give key 0 with 8 items and key 1 with 5.
            if (page % ITEMS_PER_PAGE == 0) {
                current = new ArrayList();
                pages.put(Integer.valueOf(page / ITEMS_PER_PAGE), current);
            }
            current.add(item);
            page++;
        }

        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pageCount = pages.keySet().size();
        updatePageDots();
    }

    public final void applyEffectMode(int mode) {
        LiveVideoBroadcastActivity act = this.activity;
        LiveBroadcastScreen screen = act.screen;

        // The controller is created on demand. If it is still null afterwards, only the broadcast
        // filter sync below runs.
        if (screen.faceEffectController == null) {
            screen.initFaceEffect();
        }

        FaceFilterController controller = screen.faceEffectController;

        if (controller != null) {
            try {
                controller.initialize();
                GalbeRioRenderer renderer = controller.engine;

                // EFFECT_NONE toggles the output mode
                if (mode == EFFECT_NONE) {
                    // Turning the output off also resets the controller's mode to 0, but only when
                    // neither the galbeRio nor the mask effect is active. Turning it on leaves the
                    // mode alone.
                    if (renderer.outputMode == 1) {
                        renderer.outputMode = 0;

                        if (!renderer.galbeRioActive) {
                            if (!renderer.maskActive) {

                                controller.setMode(0);

                            }
                        }
                    } else {
                        renderer.outputMode = 1;
                    }
                } else if (mode == EFFECT_ENABLE) {
                    renderer.outputMode = 1;
                } else if (mode == EFFECT_DISABLE) {
                    renderer.outputMode = 0;

                    if (!renderer.galbeRioActive) {
                        if (!renderer.maskActive) {

                            controller.setMode(0);

                        }
                    }
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }

        // While broadcasting, the session's EFFECT filter follows the renderer: it is added when
        // outputMode is 1 and removed otherwise. Mode values other than 0, 1 and 2 only run this
        // sync.
        if (act.getController().broadcastStarted) {
            FaceFilterController ctrl = act.screen.faceEffectController;
            int enabled = (ctrl != null && 1 == ctrl.engine.outputMode) ? 1 : 0;

            EffectType type = EffectType.EFFECT;

            if (0 != enabled) {
                act.getCurrentSession().addFilter(type);
            } else {
                act.getCurrentSession().removeFilters(type);
            }
        }
    }

    public final void onItemSelected(ActionData item) {
        // extras must be non-null. A name that matches any of the three selected fields counts as
        // selected, and tapping it again deselects it.
        String n = item.extras;
        boolean currentlySelected = n.equals(selectedCartoon) || n.equals(selectedFaceA) || n.equals(selectedFaceB);
        int kind = item.actionType;
        if (currentlySelected) {
            // Deselect: clear the highlighted view of this item's group
            EffectPagerAdapter adapter = this.adapter;
            boolean isFilter = kind == 4;
            int caret;
            // Each group keeps its highlighted position in its own static field on
            // EffectPagerAdapter. Filters look up their view in selectedPageViews, other kinds in
            // pageViews.
            if (isFilter) {
                caret = EffectPagerAdapter.selectedIndex;
                EffectPagerAdapter.selectedIndex = -1;
            } else if (kind == 1) {
                caret = EffectPagerAdapter.lastSelectedId;
                EffectPagerAdapter.lastSelectedId = -1;
            } else {
                caret = EffectPagerAdapter.previousSelectedId;
                EffectPagerAdapter.previousSelectedId = -1;
            }
            View v = (View) (isFilter ? adapter.selectedPageViews : adapter.pageViews).get(caret);
            if (v != null) {
                v.setBackgroundDrawable(null);
            }
            if (kind == 4) {
                this.selectedFaceB = null;
            } else if (kind == 1) {
                this.selectedCartoon = null;
            } else if (kind == 3 || kind == 2) {
                this.selectedFaceA = null;
            }
        } else if (kind == 4) {
            this.selectedFaceB = n;
        } else if (kind == 1) {
            this.selectedCartoon = n;
        } else if (kind == 3 || kind == 2) {
            this.selectedFaceA = n;
        }

        LiveVideoBroadcastActivity actVar = this.activity;
        if (kind == 4) {
            // For CARTOON, a new selection calls mode 0, which toggles the output, and a
            // deselection calls mode 2, which switches it off.
            if (!currentlySelected && "CARTOON".equals(n)) {
                this.applyEffectMode(0);
                return;
            }
            if ("CARTOON".equals(n)) {
                this.applyEffectMode(2);
                return;
            }
            // This path runs for both selecting and deselecting a filter other than CARTOON. It
            // clears the face effect, resets the stream controls and stops painting before
            // switching filters.
            actVar.screen.resetFaceEffect();
            actVar.screen.getStreamControlHelper().reset();
            actVar.screen.stopPaint();
            BroadcastController ctrl = actVar.getController();

            // n must be the name of a MagicFilterType constant, because Enum.valueOf throws
            // IllegalArgumentException for any other name.
            MagicFilterType filterType = MagicFilterType.valueOf(n);
            if (filterType != null) {
                ctrl.publisher.switchCameraFilter(filterType, null);
            }
            return;
        }
        if (kind == 1) {
            actVar.screen.applyFaceEffect(n, null, null, currentlySelected);
            return;
        }
        // Kinds 2 and 3 end here. The selected flag tells the screen whether to remove the effect.
        actVar.screen.applyGalbeRio(n, currentlySelected);
    }

    public final void updatePageDots() {
        // This also overwrites the pageCount field with the adapter's count before the dots are
        // built.
        dots = new ImageView[pageCount = adapter.getCount()];
        dotsContainer.removeAllViews();
        final EffectPagerAdapter adp = adapter;
        int total = 0;

        HashMap m = adp.pageItems;
        if (m != null && m.size() != 0) {
            for (List list : adp.pageItems.values()) {
                total += list.size();
            }
        }

        // A single page needs no indicator
        if (total <= 8) {
            return;
        }

        LiveVideoBroadcastActivity owner = activity;
        LinearLayout.LayoutParams lp;
        for (int index = 0; index < pageCount; index++) {
            dots[index] = new ImageView(owner);
            dots[index].setImageDrawable(owner.getDrawable(R.drawable.ic_dot_deactive));
            // -2 is WRAP_CONTENT, and the 4 px side margins are raw pixels.
            lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(4, 0, 4, 0);
            ViewHelper.addViewWithParams(dotsContainer, dots[index], lp);
        }

        dots[0].setImageDrawable(owner.getDrawable(R.drawable.ic_dot_active));
    }

    // Turns the cartoon effect off again while it is active
    public final void refreshCartoonSelection() {
        Collection<View> views = adapter.selectedPageViews.values();
        for (View view : views) {
            Object tag = EffectKind.CARTOON;
            // Only views tagged with the CARTOON kind are handled. Views are skipped while there
            // is no controller or while the output is not on (mode 1).
            if (!tag.equals(view.getTag(2131558525))) {
                continue;
            }
            LiveVideoBroadcastActivity activity = this.activity;
            Object ctrl = activity.screen.faceEffectController;
            if (ctrl == null) {
                continue;
            }
            ctrl = ((FaceFilterController) ctrl).engine;
            int mode = ((GalbeRioRenderer) ctrl).outputMode;
            if (mode != EFFECT_ENABLE) {
                continue;
            }
            FilterManager.getInstance();

            // The view is unmarked before mode 2 switches the output off.
            FilterManager.updateSelection(activity, view, EffectKind.CARTOON, false);
            applyEffectMode(2);
        }
    }
}
