/*
 * Builds the pages of a ViewPager effects grid. instantiateItem makes a vertical page of two rows
 * through createPageRow, and each row holds up to four tiles taken from that page's list in
 * pageItems. A tile's view depends on its actionType: an image loaded from an asset or a file, a
 * text tile, or a filter tile whose sliders are filled from saved filter settings. Every tile is
 * stored by its pager-wide index in pageViews or selectedPageViews, chosen by useSelectedViews.
 * The static selection indices let highlightSelected redraw the highlight each time a row is
 * rebuilt. If building a page throws, the error is reported and the page is null.
 */
package R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;

import app.gifts.MultiClickListener;
import config2.AppConfig;
import app.streaming.mux.TaskHandler;
import app.filter.DefaultFilterPanel;
import app.filter.EffectKind;
import app.filter.FilterManager;
import app.filter.FilterPanel;
import app.filter.SliderConfig;
import app.dialog.ClickHandler;
import app.callback.ImageLoader;
import app.bubble.ActionClickListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

// Pager adapter for the effects panel; each page shows two rows of up to four items.
public final class EffectPagerAdapter extends PagerAdapter {
    /**
     * Static, so it is shared by every adapter instance. It is the key into selectedPageViews that
     * is highlighted when useSelectedViews is true. The value -1 matches no tile, because tile
     * keys are pageIndex * 8 + itemIndex.
     */
    public static int selectedIndex = -1;
    /**
     * The key into pageViews that is highlighted in normal mode. Its tile's ActionData is passed
     * to selectionListener.
     */
    public static int lastSelectedId = -1;
    /**
     * A second pageViews key that highlightSelected also highlights and reports, after
     * lastSelectedId.
     */
    public static int previousSelectedId = -1;
    public MainActivity activity;
    /**
     * Maps a page index to that page's items. getCount returns the number of keys and
     * instantiateItem looks pages up by position, so the keys are expected to run from 0 to count
     * - 1.
     */
    public HashMap<Integer, List<ActionData>> pageItems;
    public LayoutInflater inflater;
    public LiveVideoBroadcastActivity liveActivity;
    /**
     * Used only as the top padding of each page's second row.
     */
    public int topPadding;
    // Notified of the highlighted items.
    public FaceEffectPanel selectionListener;
    /**
     * destroyItem only detaches the page, so entries stay in this map until the same index is
     * built again and overwrites them.
     */
    public HashMap<Integer, View> pageViews;
    public HashMap<Integer, View> selectedPageViews;
    public boolean useSelectedViews;
    public boolean initialized;

    /**
     * Clears the background of every stored tile in both maps. highlightSelected passes false, so
     * the static indices survive and can be highlighted again; passing true sets all three back to
     * -1.
     */
    public final void resetHighlights(boolean resetSelection) {
        for (View view : selectedPageViews.values()) {
            view.setBackgroundDrawable(null);
        }

        for (View view : pageViews.values()) {
            view.setBackgroundDrawable(null);
        }

        if(resetSelection) {
            selectedIndex = -1;
            lastSelectedId = -1;
            previousSelectedId = -1;
        }

    }

    /**
     * rowNumber is 1-based, so row 1 covers items 0 to 3 and row 2 covers items 4 to 7. For
     * example, rowNumber 2 gives itemIndex 4 and rowEnd 8. The weight sum is always 4, even for a
     * short row, so each weight-1 cell keeps a quarter of the width and a partial row is centred
     * rather than stretched.
     */
    public final LinearLayout createPageRow(int pageIndex, int rowNumber, ViewGroup viewGroup) {
        List pagerItems = (List)this.pageItems.get(pageIndex);
        LinearLayout rowLayout = new LinearLayout(this.liveActivity);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        rowLayout.setGravity(Gravity.CENTER);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        int itemIndex = (rowNumber - 1) * 4;
        int rowEnd = rowNumber * 4;
        rowLayout.setWeightSum((float)(rowEnd - itemIndex));

        // The loop stops at the end of the list. A page with five items therefore gives row 2 a
        // single tile and an empty list gives an empty row.
        for(; itemIndex < rowEnd && itemIndex < pagerItems.size(); ++itemIndex) {
            ActionData actionData = (ActionData)pagerItems.get(itemIndex);
            int atype = actionData.actionType;
            String assetPath = actionData.extras;
            View gridRow;
            // Every type except 4 becomes an image tile. Type 4 becomes either a text tile or a
            // filter tile, depending on the host package name checked below.
            if(atype != 4) {
                View itemView = this.inflater.inflate(2131558522, viewGroup, false);
                ImageView theimg = (GifImageView) itemView.findViewById(2131362342);

                boolean isAsset = actionData.enabled;
                String imagePath;
                if(isAsset) {
                    imagePath = "file:///android_asset/" + assetPath;
                } else {
                    imagePath = assetPath;
                }

                // Types 2 and 3 are decoded to a Bitmap here, scaled to 100dp wide and given
                // rounded corners of radius 20. All other image types go to loadWithOptions with
                // the full URL.
                if(atype != 2 && atype != 3) {
                    ImageLoader.getInstance().loadWithOptions(imagePath, theimg, "loadAsBitmap");
                } else {
                    Bitmap bmp;
                    // For type 3, text holds the local file path and extras holds the source path.
                    if(atype == 3) {
                        // Copy the source to the local path once, then load it from there
                        File file = new File(actionData.text);
                        if(!file.exists()) {
                            AppUtils.copyFile(new File(imagePath), file);
                        }
                        bmp = BitmapFactory.decodeFile(actionData.text);
                        // This extra child view is shown only on type-3 tiles.
                        itemView.findViewById(2131362343).setVisibility(View.VISIBLE);
                    } else if(isAsset) {
                        bmp = ImageLoader.getInstance().loadAsset(this.liveActivity, assetPath);
                    } else {
                        bmp = BitmapFactory.decodeFile(imagePath);
                    }
                    // If decoding returns null, the tile keeps whatever image the inflated layout
                    // had.
                    if(bmp != null) {
                        Bitmap resizedBmp = ImageLoader.getInstance().scaleToWidth(bmp, AppUtils.dpToPx(this.liveActivity, 100));
                        Drawable imgbmp = ImageLoader.getInstance().roundedDrawable(this.liveActivity, resizedBmp, 20.0F);
                        theimg.setImageDrawable(imgbmp);
                    }
                }

                gridRow = itemView;
            } else if("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                // Emoji item
                gridRow = this.inflater.inflate(2131558521, viewGroup, false);
                TextView emojiText = (TextView) gridRow.findViewById(2131362325);
                emojiText.setText(assetPath);
            } else {
                // extras must hold an EffectKind constant name. valueOf throws
                // IllegalArgumentException for any other name, which reaches the catch in
                // instantiateItem and turns the whole page into null.
                String actionKey = actionData.extras;
                FilterManager manager = FilterManager.getInstance();

                EffectKind effect = EffectKind.valueOf(actionKey);

                // The beauty tile gets two 0 to 10 sliders, ids 7 and 5. Each value comes from the
                // saved filter settings, and the third argument to getFilterValue matches that
                // slider's defaultValue (0 and 5).
                if(effect.equals(EffectKind.BEAUTY)) {
                    FilterPanel beautyPanel = new DefaultFilterPanel(this.liveActivity, EffectKind.BEAUTY, null);
                    ArrayList settings = new ArrayList<>();
                    SliderConfig firstSetting = new SliderConfig();
                    firstSetting.maxValue = 10;
                    firstSetting.value = AppConfig.getInstance().filterSettings.getFilterValue(EffectKind.BEAUTY, 7, 0);
                    firstSetting.defaultValue = 0;
                    firstSetting.sliderId = 7;
                    firstSetting.labelRes = 2131952422;
                    SliderConfig secondSetting = new SliderConfig();
                    secondSetting.maxValue = 10;
                    secondSetting.defaultValue = 5;
                    secondSetting.value = AppConfig.getInstance().filterSettings.getFilterValue(EffectKind.BEAUTY, 5, 5);
                    secondSetting.sliderId = 5;
                    secondSetting.labelRes = 2131952418;
                    settings.add(firstSetting);
                    settings.add(secondSetting);
                    beautyPanel.titleRes = 2131952411;
                    // The panel is enabled only when the stored string is exactly "true". A
                    // missing value gives false, because "true".equals(null) is false.
                    beautyPanel.enabled = "true".equals(AppConfig.getInstance().filterSettings.cache.store.getString("FF_BEAUTYEFFECTS"));
                    beautyPanel.iconRes = 2131231201;
                    beautyPanel.sliders = settings;
                    gridRow = beautyPanel.createItemView();
                } else if(effect.equals(EffectKind.RESHAPE)) {
                    FilterPanel reshapePanel = new DefaultFilterPanel(this.liveActivity, EffectKind.RESHAPE, null);
                    SliderConfig firstSetting = new SliderConfig();
                    firstSetting.maxValue = 30;
                    firstSetting.scale = 40; // the bar reads 0..30 as 0..0.75 (value / scale)
                    firstSetting.value = AppConfig.getInstance().filterSettings.getFilterValue(EffectKind.RESHAPE, 2, 3);
                    firstSetting.defaultValue = 3;
                    firstSetting.sliderId = 2;
                    firstSetting.labelRes = 2131952421;
                    SliderConfig secondSetting = new SliderConfig();
                    secondSetting.maxValue = 40;
                    secondSetting.value = AppConfig.getInstance().filterSettings.getFilterValue(EffectKind.RESHAPE, 3, 2);
                    secondSetting.defaultValue = 2;
                    secondSetting.sliderId = 3;
                    secondSetting.labelRes = 2131952420;
                    ArrayList settings = new ArrayList<>();
                    settings.add(firstSetting);
                    settings.add(secondSetting);
                    reshapePanel.titleRes = 2131952428;
                    reshapePanel.iconRes = 2131231209;
                    reshapePanel.sliders = settings;
                    gridRow = reshapePanel.createItemView();
                } else if(effect.equals(EffectKind.LIPSTICK)) {
                    FilterPanel lipstickPanel = new DefaultFilterPanel(this.liveActivity, EffectKind.LIPSTICK, null);
                    SliderConfig setting = new SliderConfig();
                    setting.maxValue = 40;
                    setting.value = AppConfig.getInstance().filterSettings.getFilterValue(EffectKind.LIPSTICK, 1, 5);
                    setting.defaultValue = 5;
                    setting.sliderId = 1;
                    setting.labelRes = 2131952419;
                    ArrayList settings = new ArrayList<>();
                    settings.add(setting);
                    lipstickPanel.titleRes = 2131952427;
                    lipstickPanel.iconRes = 2131231207;
                    lipstickPanel.sliders = settings;
                    gridRow = lipstickPanel.createItemView();
                } else if(effect.equals(EffectKind.BLUSHER)) {
                    FilterPanel blusherPanel = new DefaultFilterPanel(this.liveActivity, EffectKind.BLUSHER, null);
                    SliderConfig setting = new SliderConfig();
                    setting.maxValue = 40;
                    setting.value = AppConfig.getInstance().filterSettings.getFilterValue(EffectKind.BLUSHER, 1, 8);
                    setting.defaultValue = 8;
                    setting.sliderId = 1;
                    setting.labelRes = 2131952419;
                    ArrayList settings = new ArrayList<>();
                    settings.add(setting);
                    blusherPanel.titleRes = 2131952425;
                    blusherPanel.iconRes = 2131231202;
                    blusherPanel.sliders = settings;
                    gridRow = blusherPanel.createItemView();
                } else if(effect.equals(EffectKind.CARTOON)) {
                    gridRow = this.liveActivity.getViewFromLayout(Integer.valueOf(2131558525), null);
                    TextView titleText = (TextView) gridRow.findViewById(2131362331);
                    titleText.setText(AppUtils.getString(2131952426));
                    ImageView iconView = (ImageView) gridRow.findViewById(2131362324);
                    iconView.setImageDrawable(this.liveActivity.getDrawable(2131231203));

                    gridRow.setOnClickListener(new ActionClickListener(manager, this.liveActivity, gridRow));

                    FilterManager.updateSelection(this.liveActivity, gridRow,
                            effect, FilterPanel.appliedTypes.contains(effect));

                    gridRow.setTag(2131558525, effect);
                } else if(!effect.name().startsWith("EVNENEX_")) {
                    if(!effect.equals(EffectKind.VNN_DISNEY_FACE)
                            && !effect.equals(EffectKind.VNN_3DGAME_FACE)
                            && !effect.equals(EffectKind.VNN_COMIC)
                            && !effect.equals(EffectKind.VNN_CARTOON)
                            && !effect.equals(EffectKind.VNN_HAIR_SEG)) {
                        // Unsupported effect: empty placeholder
                        gridRow = new View(this.liveActivity);
                    } else {
                        gridRow = this.liveActivity.getViewFromLayout(Integer.valueOf(2131558525), null);
                        TextView titleText = (TextView) gridRow.findViewById(2131362331);
                        ImageView iconView = (ImageView) gridRow.findViewById(2131362324);
                        // The generic icon set here is always replaced, because the enclosing
                        // condition guarantees one of the five branches below runs.
                        iconView.setImageDrawable(this.liveActivity.getDrawable(2131231241));
                        if(effect.equals(EffectKind.VNN_DISNEY_FACE)) {
                            titleText.setText(AppUtils.getString(2131952413));
                            iconView.setImageDrawable(this.liveActivity.getDrawable(2131231205));
                        } else if(effect.equals(EffectKind.VNN_3DGAME_FACE)) {
                            titleText.setText(AppUtils.getString(2131952410));
                            iconView.setImageDrawable(this.liveActivity.getDrawable(2131231200));
                        } else if(effect.equals(EffectKind.VNN_CARTOON)) {
                            titleText.setText(AppUtils.getString(2131952424));
                            iconView.setImageDrawable(this.liveActivity.getDrawable(2131231208));
                        } else if(effect.equals(EffectKind.VNN_COMIC)) {
                            titleText.setText(AppUtils.getString(2131952412));
                            iconView.setImageDrawable(this.liveActivity.getDrawable(2131231204));
                        } else if(effect.equals(EffectKind.VNN_HAIR_SEG)) {
                            titleText.setText(AppUtils.getString(2131952423));
                            iconView.setImageDrawable(this.liveActivity.getDrawable(2131231206));
                        }

                        // VNN tiles are handled by ClickHandler, which is given the kind, unlike
                        // the cartoon tile's ActionClickListener.
                        gridRow.setOnClickListener(new ClickHandler(manager, this.liveActivity,
                                gridRow, effect));

                        FilterManager.updateSelection(this.liveActivity, gridRow,
                                effect, FilterPanel.appliedTypes.contains(effect));

                        gridRow.setTag(2131558525, effect);
                    }
                } else {
                    // A EVNENEX_ kind that none of the branches below matches keeps the generic
                    // icon and gets no title.
                    gridRow = this.liveActivity.getViewFromLayout(Integer.valueOf(2131558525), null);
                    TextView titleText = (TextView) gridRow.findViewById(2131362331);
                    ImageView iconView = (ImageView) gridRow.findViewById(2131362324);
                    iconView.setImageDrawable(this.liveActivity.getDrawable(2131231241));
                    if(effect.equals(EffectKind.EVNENEX_COLOR_TOON)) {
                        titleText.setText(AppUtils.getString(2131952923));
                        iconView.setImageDrawable(this.liveActivity.getDrawable(2131231205));
                    } else if(effect.equals(EffectKind.EVNENEX_COLOR_SKETCH)) {
                        titleText.setText(AppUtils.getString(2131952920));
                        iconView.setImageDrawable(this.liveActivity.getDrawable(2131231273));
                    } else if(effect.equals(EffectKind.EVNENEX_COLOR_SPHERE)) {
                        titleText.setText(AppUtils.getString(2131952922));
                        iconView.setImageDrawable(this.liveActivity.getDrawable(2131231218));
                    } else if(effect.equals(EffectKind.EVNENEX_COLOR_EMBOSS)) {
                        titleText.setText(AppUtils.getString(2131952917));
                        iconView.setImageDrawable(this.liveActivity.getDrawable(2131231214));
                    } else if(effect.equals(EffectKind.EVNENEX_COLOR_PIXELATION)) {
                        titleText.setText(AppUtils.getString(2131952919));
                        iconView.setImageDrawable(this.liveActivity.getDrawable(2131231216));
                    } else if(effect.equals(EffectKind.EVNENEX_COLOR_INVERT)) {
                        titleText.setText(AppUtils.getString(2131952918));
                        iconView.setImageDrawable(this.liveActivity.getDrawable(2131231215));
                    } else if(effect.equals(EffectKind.EVNENEX_COLOR_SOBEL)) {
                        titleText.setText(AppUtils.getString(2131952921));
                        iconView.setImageDrawable(this.liveActivity.getDrawable(2131231217));
                        // Only the Sobel tile also tints its icon, with a colour filter in
                        // SRC_ATOP mode.
                        iconView.setColorFilter(ContextCompat.getColor(this.liveActivity, 2131099678), PorterDuff.Mode.SRC_ATOP);
                    }

                    // Each EVNENEX_ tile gets its own FilterPanel, stored under a keyed tag, and
                    // is handled by MultiClickListener instead of ClickHandler.
                    FilterPanel filterPanel = new FilterPanel(this.liveActivity,
                            effect, gridRow);
                    gridRow.setOnClickListener(new MultiClickListener(manager,
                            this.liveActivity, effect, gridRow, filterPanel));

                    gridRow.setTag(2131362331, filterPanel);

                    FilterManager.updateSelection(this.liveActivity, gridRow,
                            effect, FilterPanel.appliedTypes.contains(effect));
                }
            }

            // Index across the whole pager: eight items per page
            int idx = pageIndex * 8 + itemIndex;
            // The plain tag holds the index as a string. The keyed tag holds the ActionData, which
            // highlightSelected reads back to notify selectionListener.
            gridRow.setTag(String.valueOf(idx));
            gridRow.setTag(2131558522, actionData);
            // The same index goes into only one of the two maps, so each map reflects a single
            // selection mode.
            if(this.useSelectedViews) {
                this.selectedPageViews.put(idx, gridRow);
            } else {
                this.pageViews.put(idx, gridRow);
            }

            // Types 1 to 3, and type-4 text tiles, get a ButtonClickHandler. Type-4 filter tiles
            // keep the listeners set above, and other types get no listener here.
            if(atype == 1
                    || atype == 2
                    || atype == 3
                    || atype == 4 && "com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                gridRow.setOnClickListener(new ButtonClickHandler(this, actionData, 3));
            }

            // Each tile sits in a FrameLayout of width 0 and weight 1. With the row's weight sum
            // of 4, every cell is a quarter of the row and the tile is centred in it at its own
            // size.
            LinearLayout.LayoutParams linearLayoutInner_LayoutParams = new LinearLayout.LayoutParams(0, -2);
            linearLayoutInner_LayoutParams.weight = 1.0F;
            linearLayoutInner_LayoutParams.gravity = Gravity.CENTER;
            FrameLayout container = new FrameLayout(this.liveActivity);
            container.setLayoutParams(linearLayoutInner_LayoutParams);
            FrameLayout.LayoutParams gridRowParams = new FrameLayout.LayoutParams(-2, -2);
            gridRowParams.gravity = Gravity.CENTER;
            gridRow.setLayoutParams(gridRowParams);
            ViewHelper.addViewQuietly(container, gridRow);
            ViewHelper.addViewQuietly(rowLayout, container);
        }

        // Runs after each row is built, so freshly created tiles show the current selection. It
        // first clears the backgrounds of every stored tile.
        this.highlightSelected(this.useSelectedViews);
        return rowLayout;
    }

    /**
     * In selected mode, only the tile at selectedIndex is highlighted. Otherwise the tiles at
     * lastSelectedId and then previousSelectedId are highlighted, and each one found is passed to
     * selectionListener, so the previous tile's data arrives last. Missing tiles are skipped, and
     * selectionListener is used only when a tile is found.
     */
    public final void highlightSelected(boolean useSelected) {
        this.resetHighlights(false);
        if(useSelected) {
            View selectedView = (View)this.selectedPageViews.get(selectedIndex);
            if(selectedView != null) {
                selectedView.setBackgroundDrawable(this.liveActivity.getDrawable(2131231738));
                return;
            }
        } else {
            View highlighted = (View)this.pageViews.get(lastSelectedId);
            FaceEffectPanel callback = this.selectionListener;
            if(highlighted != null) {
                highlighted.setBackgroundDrawable(this.liveActivity.getDrawable(2131231738));
                callback.updateActionButtons((ActionData)highlighted.getTag(2131558522));
            }

            highlighted = (View)this.pageViews.get(previousSelectedId);
            if(highlighted != null) {
                highlighted.setBackgroundDrawable(this.liveActivity.getDrawable(2131231738));
                callback.updateActionButtons((ActionData)highlighted.getTag(2131558522));
            }
        }

    }

    /**
     * Only detaches the page view. The tiles stay in pageViews and selectedPageViews.
     */
    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object object) {
        if(viewGroup != null) {
            viewGroup.removeView((View)object);
        }

    }

    /**
     * Returns 0 when pageItems is null or empty, and otherwise the number of page keys.
     */
    @Override
    public final int getCount() {
        return this.pageItems != null && this.pageItems.size() != 0?this.pageItems.keySet().size():0;
    }

    /**
     * Builds a vertical page from row 1 and row 2, adds it to the container and returns the page
     * itself as the key object. Any Throwable, including an unknown EffectKind name, is reported
     * and yields null.
     */
    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int pageIndex) {
        Object linearPage;
        try {
            LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(-1, -2);
            linearPage = new LinearLayout(this.liveActivity);
            ((LinearLayout) linearPage).setLayoutParams(pageParams);
            ((LinearLayout) linearPage).setOrientation(LinearLayout.VERTICAL);
            LinearLayout mRow1 = this.createPageRow(pageIndex, 1, viewGroup);
            View mRow2 = this.createPageRow(pageIndex, 2, viewGroup);
            ViewHelper.addViewQuietly((ViewGroup) linearPage, mRow1);
            mRow2.setPadding(0, topPadding, 0, 0);
            ViewHelper.addViewQuietly((ViewGroup) linearPage, mRow2);
            ViewHelper.addViewQuietly(viewGroup, (View) linearPage);
        } catch(Throwable e) {
            CrashReporter.instance.report(e, true);
            linearPage = null;
        }

        return linearPage;
    }

    /**
     * Compares by identity, because instantiateItem returns the page view itself as the key.
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
