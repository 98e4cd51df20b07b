/*
 * Feeds a ViewPager with pages of gift tiles built from pageItems. instantiateItem stacks two rows
 * from createRow, which filters items and derives each tile's label and image key. addItemView
 * then inflates the tile, loads its image, wires its listeners and may auto-select one tile as a
 * hint through handler. The static helpers open the picker dialog and keep a recent-gift list in
 * the NEW_STORE_GIFTS preference.
 */
package app.gifts;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.ChatInputPanel;
import app.ui4.LottieLoader;
import app.util2.StringMathUtils;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.UserProfile2;

import java.util.HashMap;
import java.util.List;

import picker.GifPickerController;
import pl.droidsonroids.gif.GifImageView;

/**
 * Pager of gift items; every page shows two rows of four items.
**/
public final class GiftPagerAdapter extends PagerAdapter
{
    /**
     * Receives selectGift calls both from the hint in addItemView and from tile taps via
     * GiftClickListener.
     */
    public GiftPanel handler;
    public GifPickerController loader;
    /**
     * Built once in showDialog and reused, so its root view must be detached before each new
     * dialog.
     */
    public ChatInputPanel dialogHolder;
    public AlertDialog dialog;

    /**
     * inflater, itemParams and rowParams are used without null checks, so they must be set before
     * the pager builds any page.
     */
    public LayoutInflater inflater; 
    public LinearLayout.LayoutParams itemParams;
    public LinearLayout.LayoutParams rowParams;
    
    /**
     * createRow looks pages up by position and getCount is the key count, so keys are expected to
     * be Integer indexes from 0 to count minus one.
     */
    public HashMap pageItems; // Gift items keyed by page
    public BaseActivity hostActivity;
    public MainActivity mainActivity;
    
    /**
     * While true, the next qualifying tile built is auto-selected; addItemView then clears it so
     * only one hint happens.
     */
    public boolean hintPending;
    public int paddingTop;
    
    @Override
    public int getCount()
    {
        if(pageItems == null || pageItems.size() == 0) return 0;
        return pageItems.keySet().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return (view == object);
    }
    
    /**
     * This method will display gift items for a given page
    **/
    @Override // This view group should be the 'ViewPager', used by the adapter
    public Object instantiateItem(ViewGroup container, int page)
    {
        // Any failure while building the page is logged and null is returned as the page key.
        try {
        LinearLayout.LayoutParams layoutParams0 = new LinearLayout
            .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout view0 = new LinearLayout(hostActivity);
        view0.setLayoutParams(layoutParams0);
        view0.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout row1 = createRow(page, 1);
        LinearLayout row2 = createRow(page, 2);
        
        ViewHelper.addViewQuietly(view0, row1);

        row2.setPadding(0, paddingTop, 0, 0);
        ViewHelper.addViewQuietly(view0, row2);
        ViewHelper.addViewQuietly(container, view0);
        return view0; }
        catch(Throwable e) { CrashReporter.instance.logError(e, true); }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view)
    {
        // Remove specified view from container
        if(container != null) container.removeView((View)view); 
    }
    
    /**
     * Builds the horizontal row (1 or 2) of the given page, four items per row.
    **/
    public final LinearLayout createRow(int page, int rowPosition)
    {
        LinearLayout view0 = new LinearLayout(hostActivity);
        if(pageItems != null)
        {
            List<UserProfile2> list = (List<UserProfile2>) pageItems.get(page);
            view0.setLayoutParams(rowParams); // Fill parent horizontally
            view0.setOrientation(LinearLayout.HORIZONTAL);

            // Row 1 covers list indexes 0 to 3 and row 2 indexes 4 to 7; with a six-item list, row
            // 2 shows indexes 4 and 5 and skips 6 and 7.
            int end = rowPosition * 4; // Display four items per row
            int startPos = (rowPosition - 1) * 4;

            for(int pos = startPos; pos < end; pos++)
            {
                if(pos >= list.size()) continue; // Avoid index out of range exception later
                UserProfile2 item = list.get(pos);
                // A null entry ends the row early, so later items in this row are not shown.
                if(item == null) return view0;
                
                if(item.isVerified())
                {
                    // Only the very first slot of page 0 can be the pack tile, and only when that
                    // item is verified.
                    boolean firstPick = (rowPosition == 1 && pos == 0 && page == 0);
                    addItemView(page, view0, firstPick, item, item.getCity(), item.getAddress());
                }
                else
                {
                    String safeThumbUri = item.getAddress();
                    String fileName = safeThumbUri.substring(
                        safeThumbUri.lastIndexOf("/") +1
                    );

                    String tag = item.getCity();
                    if(!fileName.contains(".")) continue;
                    // Without a city, the label is cut from the file name between the first
                    // underscore and the first dot: rose_big_2.gif gives big_2, trimmed below to
                    // big.
                    if(AppUtils.isEmpty(tag) && fileName.contains("_"))
                    {
                        tag = fileName.substring(fileName.indexOf("_") +1, fileName.indexOf("."));

                        if(tag.contains("_")) 
                        {
                            // Keep the part before the first underscore
                            tag = tag.substring(0, tag.indexOf("_"));
                        }
                    }

                    if(AppUtils.isValid(tag) == false)
                    {
                        continue;
                    }

                    // Get complete thumbnail URL for new item
                    String thumbUri = safeThumbUri;
                    // Non-premium items get their address prefixed with the value from
                    // UiUtils.getSessionToken() plus /img; premium items keep the address
                    // unchanged.
                    if(item.isPremium() == false)
                    {
                        thumbUri = UiUtils.getSessionToken();
                        thumbUri = thumbUri +"/img"+safeThumbUri;
                    }

                    addItemView(page, view0, false, item, tag, thumbUri); }
                }
            } 
        return view0; 
    }
    
    /**
     * Inflates one gift tile, loads its image and label and adds it to the row.
    **/
    public final void addItemView(int pageNumber, LinearLayout container 
    , boolean firstPick, UserProfile2 item, String tag, String mediaKey)
    {
        View customView = inflater.inflate(2131558538, null, false);

        GifImageView mediaFrame = customView.findViewById(R.id.image);
        TextView videoLabel = customView.findViewById(R.id.fulltext);
        LinearLayout textParent = customView.findViewById(R.id.text_parent);
        
        // The pack tile shows a fixed drawable with its label hidden. Other tiles pick a loader by
        // flag: GifImageLoader for deleted items, LottieLoader for hidden ones, and the app's
        // image loader for the rest.
        boolean packItem = (item.isVerified() && firstPick);
        if(packItem) { mediaFrame.setImageResource(2131231074); textParent.setVisibility(View.GONE); }
        else 
        {
            if(item.isDeleted()) { GifImageLoader.getInstance().loadImage(mediaFrame, mediaKey); }
            else if(item.isHidden()) 
            { 
                LottieLoader.instance.loadImage(hostActivity, mediaKey, new ImageLoadCallback(mediaFrame, 0));
            }
            else ((ImageLoader) mainActivity.appState.imageLoader).loadGif(mediaKey, mediaFrame, new ImageLoader(mediaFrame, 3), "loadAsBitmap");
            
            videoLabel.setText(tag); textParent.setVisibility(View.VISIBLE);
        }
        customView.setLayoutParams(itemParams);
        customView.setBackgroundDrawable(null);

        // The first gift on the page is selected once as a hint
        if(hintPending && ((pageNumber == 0 && !packItem) || (pageNumber == 1 && packItem)))
        {
            // mediaKey and tag are passed in the same order GiftClickListener uses, so the hint
            // selects just as a tap would. Clearing the flag stops later tiles and rebuilt pages
            // from selecting again.
            handler.selectGift(customView, item, mediaKey, tag);
            hintPending = false; 
        }
        
        // packItem becomes useDialog, so tapping the pack tile opens the picker dialog while other
        // tiles select their gift.
        customView.setOnClickListener(new GiftClickListener(this, packItem, customView, item, mediaKey, tag));
        if(item.isVerified()) customView.setOnLongClickListener(new GiftLongClickListener(this, mediaKey));
        ViewHelper.addViewQuietly(container, customView);
    }
    
    
    
    /**
     * Shows the picker dialog at 97% of the screen width.
    **/
    public static void showDialog(GiftPagerAdapter pagerAdapter)
    {
        // The loader and holder are made once and kept on the adapter, so repeated calls reuse the
        // same root view.
        if(pagerAdapter.loader == null) pagerAdapter.loader = new GifPickerController();
        ChatInputPanel holder = pagerAdapter.dialogHolder;
        Activity activity = pagerAdapter.hostActivity;

        if(holder == null)
        {
            // Create a new holder
            pagerAdapter.dialogHolder = holder = new ChatInputPanel();
            View chatView = activity.getLayoutInflater().inflate(2131558704, null);
            pagerAdapter.dialogHolder.rootView = chatView;
        }

        // Create the dialog and assign dialog a view
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The reused root view may still sit in a previous dialog's FrameLayout, and a view can
        // have only one parent, so that parent is emptied before setView attaches it again.
        if(pagerAdapter.dialogHolder.rootView.getParent() != null)
        {
            // Remove parent from previous view 
            ViewParent parent = pagerAdapter.dialogHolder.rootView.getParent();
            if(parent instanceof FrameLayout) ((FrameLayout)parent).removeAllViews();
        }

        builder.setView(pagerAdapter.dialogHolder.rootView);
        
        if(!activity.isFinishing()) 
        {
            // The window attributes are copied and overridden after show, so the new width applies
            // to the live window.
            pagerAdapter.dialog = builder.create();
            pagerAdapter.dialog.show();
            
            Point size = AppUtils.getScreenSize(activity);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(pagerAdapter.dialog.getWindow().getAttributes());
            // For a screen 1080 pixels wide, 0.97 times 1080 is 1047.6, floored to 1047.
            layoutParams.width = (int) Math.floor(0.97f * size.x);
            pagerAdapter.dialog.getWindow().setAttributes(layoutParams);
        }
        pagerAdapter.loader.init(pagerAdapter.dialogHolder, new ImageLoader(pagerAdapter, 2)); 
    }


    /**
     * Rewrites the |-separated NEW_STORE_GIFTS list without entries whose text from their first
     * dot onward equals that of storeItem. With x.1|y.2 stored and storeItem z.1, x.1 is dropped
     * and y.2 remains. A storeItem without a dot keeps every entry, and an empty result deletes
     * the key.
     */
    public static void removeGift(String storeItem)
    {
        TaskHandler handler = TaskHandler.getInstance();
        MainActivity mainActivity = (MainActivity) handler.context;
        
        ImageLoader prefs = (ImageLoader) mainActivity.appState.prefs;
        String giftList = prefs.get("NEW_STORE_GIFTS");
        if(!AppUtils.isEmpty(giftList))
        {
            // Drop every stored entry with the same extension part
            String[] partsList = giftList.split("\\|");
            StringBuffer buffer = new StringBuffer();

            String pathExt0 = (storeItem.indexOf(".") != -1)? 
                storeItem.substring(storeItem.indexOf(".")) : null;
            for(String uri : partsList)
            {
                String new_ext = (uri != null && uri.indexOf(".") != -1)? 
                    uri.substring(uri.indexOf(".")) : null;
                if(pathExt0 == null || !pathExt0.equals(new_ext)) 
                {
                    buffer.append(uri); buffer.append("|");
                }
            }

            String newValue = buffer.toString();
            if(newValue.endsWith("|")) 
            {
                // Remove last character of line separator
                newValue = newValue.substring(0, newValue.length() -1);
            }
            
            // Update the locally stored set of items
            if(AppUtils.isEmpty(newValue)) prefs.remove("NEW_STORE_GIFTS"); 
            else prefs.put("NEW_STORE_GIFTS", newValue);
        }
    }


    /**
     * Puts the given gift first in the stored recent list, trimming the last
     * entry when the list grows too long.
    **/
    public static String rememberGift(GiftPagerAdapter adapter, String assignUri)
    {
        removeGift(assignUri); // Prune duplicate rows
        
        // removeGift has already written the preference, so the list read below is the pruned one.
        TaskHandler handler = TaskHandler.getInstance();
        MainActivity mainActivity = (MainActivity) handler.context;

        ImageLoader prefs = (ImageLoader) mainActivity.appState.prefs;
        String giftList = prefs.get("NEW_STORE_GIFTS");
        if(!AppUtils.isEmpty(giftList))
        {
            // Append gift URL to the list of existing items on top
            assignUri = StringMathUtils.concatThree(assignUri, "|", giftList);
            int count = AppUtils.countOccurrences(assignUri, "|");
            // More than 70 separators means more than 71 entries; 71 stored entries plus the new
            // one make 72 with 71 separators, so the last is cut and 71 remain. Only one entry is
            // trimmed per call.
            if(count > 70)
            {
                // Remove last item from the string value
                int loc = assignUri.lastIndexOf("|");
                assignUri = assignUri.substring(0, loc);
            }
        }

        prefs.put("NEW_STORE_GIFTS", assignUri);
        return assignUri;
    }
}
