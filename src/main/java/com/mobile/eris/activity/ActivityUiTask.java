/*
 * Runs one of several UI jobs picked by taskId, each casting the target and payload to the types
 * that job needs. Cases 0 to 6 adjust drawer, anchor, text field, dialog and editor canvas sizes,
 * build coin top-up rows, or hand the task on, and any other id builds and shows the VIP purchase
 * dialog. Several cases read measured or laid-out sizes, which are zero until layout has run, so
 * callers post or queue the task rather than run it inline. Most cases catch their own exceptions
 * and report them through CrashReporter, so a failed job leaves the screen as it was.
 */
package com.mobile.eris.activity;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mobile.eris.R;
import com.mobile.eris.model.Attachment;

import app.billing.DiscountBanner;
import app.billing.Entry;
import media.edit.MarkupApplyTask;
import app.dialog.AppTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;
import app.deviceinfo.ViewHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public final class ActivityUiTask implements Runnable {
    /**
     * Picks the switch case; any value outside 0 to 6, such as the 7 that VipActivity passes,
     * falls to the VIP dialog branch.
     */
    public final int taskId;
    /**
     * Its type depends on taskId: a NavigationView, an anchor View, an ImageView, a dialog View or
     * an ArrayList of Attachment.
     */
    public final Object payload;
    /**
     * Typed as KeyEvent.Callback because both View and Activity implement it, so one field can
     * hold either kind of target.
     */
    public final KeyEvent.Callback target;
    /**
     * Used for view-to-view jobs; note that the payload comes before the target here, the reverse
     * of the other constructor.
     */
    public ActivityUiTask(View payload, View target, int taskId) {
        this.taskId = taskId;
        this.payload = payload;
        this.target = target;
    }
    /**
     * Used for jobs that act on an activity, with the target first and the payload second.
     */
    public ActivityUiTask(BaseActivity target, Object payload, int taskId) {
        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
    }
    /**
     * The casts in cases 0, 1 and 4 sit outside any try block, so a mismatched target or payload
     * type throws out of run instead of being logged.
     */
    public final void run() {
        KeyEvent.Callback t = this.target;
        Object p = this.payload;
        switch (this.taskId) {
            case 0: {
                DrawerBaseActivity.applyHeaderTopMargin((DrawerBaseActivity) t, (NavigationView) p);
                break;
            }
            case 1: {
                MediaCallActivity act = (MediaCallActivity) t;
                // Wraps this task in a TaskRunnable with code 7; runOnUiThread runs it at once
                // when already on the UI thread and queues it otherwise.
                TaskRunnable tr = new TaskRunnable(this, 7);
                act.runOnUiThread(tr);
                break;
            }
            case 2: {
                View v = (View) t;
                View anchor = (View) p;
                try {
                    // Both views must carry RelativeLayout params, or the cast fails and is
                    // logged. Example: anchor measured 48 px with margins 8 and 4 gives v a bottom
                    // margin of 60 px, clearing the anchor's full footprint.
                    RelativeLayout.LayoutParams mlp2 = (RelativeLayout.LayoutParams) anchor.getLayoutParams();
                    RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    ((RelativeLayout.LayoutParams) mlp).bottomMargin = anchor.getMeasuredHeight() + mlp2.topMargin + mlp2.bottomMargin;
                    v.setLayoutParams(mlp);
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 3: {
                ImageView icon = (ImageView) p;
                EditText textId = (EditText) t;
                try {
                    // Width is the icon's x minus the field's x. For example, a field at x 20 and
                    // an icon at x 300 give 280 px, so the field ends where the icon begins.
                    int space = (int)(AppUtils.getViewLocation(icon).x - AppUtils.getViewLocation(textId).x);
                    textId.getLayoutParams().width = space;
                    // Setting the same params object back triggers a new layout pass; changing
                    // width alone does not.
                    textId.setLayoutParams(textId.getLayoutParams());
                    textId.setHint(null);
                }
                catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                break;
            }
            case 4: {
                View dialogView = (View) p;
                StoryActivity act2 = (StoryActivity) t;
                int margin = StoryActivity.INITIAL_INDEX;
                // StoryActivity.resizeDialog does all the resizing of the dialog view.
                act2.resizeDialog(dialogView);
                break;
            }
            case 5: {
                // The do-while(false) gives the empty-list break a target, so it skips the rest of
                // the case and control goes on to the outer break.
                do {
                    int n = TopUpCoinsActivity.DEFAULT_PROFILE_ID;
                    TopUpCoinsActivity act3 = (TopUpCoinsActivity) t;
                    ArrayList<Attachment> items = (ArrayList<Attachment>)p;
                    try {
                        // Returns before removeAllViews, so an empty product list leaves any rows
                        // already shown in place.
                        if (items.isEmpty()) break;
                        LinearLayout container = act3.findViewById(R.id.container_items);
                        // Clears earlier rows so that running the task again does not duplicate
                        // them.
                        container.removeAllViews();
                        // The sort order matters below, because the first coin pack after sorting
                        // becomes the base for every scaled old price.
                        Collections.sort(items, new MultiKeyComparator(1));
                        // Two fixed decimals, so 9.949 formats as "9.95" and 1.5 as "1.50".
                        DecimalFormat df = new DecimalFormat("0.00");
                        int thumb = AppUtils.dpToPx(act3, 25);
                        Attachment prev = null;

                        for (Attachment att : items) {
                            Attachment ref = att;
                            // Only "C" items get a row; any other item is skipped and never
                            // becomes the price base.
                            if ("C".equals(ref.getMimeType())) {
                                // One params object is shared by the icon frame, the title and the
                                // price column, so a change to it affects all three. Weight 1
                                // splits the row evenly between them, and the gravity centres them
                                // vertically.
                                LinearLayout.LayoutParams fullWeight = new LinearLayout.LayoutParams(-1, -2);
                                fullWeight.weight = 1.0F;
                                fullWeight.gravity = Gravity.CENTER_VERTICAL;
                                // Square 25 dp icon, converted to pixels once before the loop.
                                ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(thumb, thumb);
                                RelativeLayout rowView = new RelativeLayout(act3);
                                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                                int pad = AppUtils.dpToPx(act3.getApplicationContext(), 10);
                                rowParams.setMargins(pad, pad, pad, pad);
                                rowView.setLayoutParams(rowParams);
                                // Minimum row height of 66, converted through AppUtils.toPixels.
                                rowView.setMinimumHeight(AppUtils.toPixels(66));


                                LinearLayout inner = new LinearLayout(act3);
                                ViewHelper.addViewQuietly(rowView, inner);
                                inner.setOrientation(LinearLayout.HORIZONTAL);

                                RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(-1, -2);
                                int innerPad = AppUtils.dpToPx(act3.getApplicationContext(), 12);
                                // Centres the horizontal content strip inside the row, both across
                                // and down.
                                innerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                inner.setLayoutParams(innerParams);
                                inner.setPadding(innerPad, innerPad, innerPad, innerPad);
                                // Highlighted items get a different row background from ordinary
                                // ones.
                                if (ref.isHighlighted()) rowView.setBackground(act3.getDrawable(R.drawable.bg_coin_topup_downloaded));
                                else rowView.setBackground(act3.getDrawable(R.drawable.bg_coin_topup));
                                Entry entry = DiscountBanner.findCheapestOffer(ref);
                                if (ref.isHighlighted() || entry != null) {
                                    // Posting runs AppTask code 9 after the row has been laid out,
                                    // passing the offer (which may be null) and the item.
                                    rowView.post(new AppTask(rowView, entry, ref, 9));
                                }
                                inner.setGravity(Gravity.CENTER);
                                ImageView iconView = new ImageView(act3);
                                iconView.setImageResource(R.drawable.ic_coin_topup);
                                iconView.setLayoutParams(iconParams);
                                FrameLayout frame = new FrameLayout(act3);
                                frame.setLayoutParams(fullWeight);
                                ViewHelper.addViewQuietly(frame, iconView);
                                ViewHelper.addViewQuietly(inner, frame);

                                TextView tv = new TextView(act3);
                                // The dimension arrives in pixels and is converted to sp, because
                                // setTextSize with no unit takes sp; the text then renders at the
                                // dimension's size.
                                tv.setTextSize(AppUtils.pxToSp(act3.getApplicationContext(), act3.getResources().getDimensionPixelSize(R.dimen._42dp)));
                                tv.setTextColor(act3.getResources().getColor(R.color.white_primary));
                                tv.setTypeface(Typeface.DEFAULT_BOLD);
                                tv.setGravity(Gravity.CENTER);
                                // The pack title is taken from the item's thumbnail URL field.
                                tv.setText(ref.getThumbnailUrl());
                                tv.setLayoutParams(fullWeight);
                                ViewHelper.addViewQuietly(inner, tv);

                                LinearLayout right = new LinearLayout(act3);
                                right.setOrientation(LinearLayout.VERTICAL);
                                right.setLayoutParams(fullWeight);
                                right.setGravity(Gravity.CENTER);

                                // The first coin pack is the base; later packs get an old price scaled from it by coin count
                                if (prev == null) {
                                    prev = ref;
                                } else {
                                    try {
                                        String sCur = ref.getFileName().replace("coin", "");
                                        String sPrev = prev.getFileName().replace("coin", "");
                                        // prev is set only once, so every pack is scaled from the
                                        // first. Example: "coin100" priced 1.99 and "coin500" give
                                        // ratio 500/100 = 5 and an old price of "9.95". The
                                        // isNumeric checks keep parseInt away from names that are
                                        // not numbers after "coin" is removed.
                                        if (AppUtils.isNumeric(sCur) && AppUtils.isNumeric(sPrev)) {
                                            // Uses the base pack's numeric size when it is
                                            // positive, otherwise parses a price from its path
                                            // string.
                                            double priceVal = prev.getSize() > 0.0 ? prev.getSize() : AppUtils.parsePrice(prev.getPath());
                                            int nCur = Integer.parseInt(sCur);
                                            int nPrev = Integer.parseInt(sPrev);
                                            double ratio = (double) nCur / nPrev;
                                            priceVal *= ratio;
                                            try {
                                                ref.setDescription(df.format(priceVal));
                                            } catch (Exception e) {
                                                CrashReporter.instance.logError(e, true);
                                            }
                                        }
                                    } catch (Exception e) {
                                        CrashReporter.instance.logError(e, true);
                                    }
                                }
                                // Any description set on the item shows as a struck-through old
                                // price, whether it was computed above or was already present.
                                if (ref.getDescription() != null) {
                                    try {
                                        TextView origPrice = new TextView(act3);
                                        // The paint flag strikes the text through.
                                        origPrice.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                        // Shows the checksum value and then the description,
                                        // padded with a space on each side.
                                        origPrice.setText(" " + ref.getChecksum() + " " + ref.getDescription() + " ");
                                        origPrice.setTextColor(act3.getResources().getColor(R.color.offer_price_orig));
                                        origPrice.setPaintFlags(origPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                        // Explicitly 12 sp, smaller than the 14 sp current price
                                        // below it.
                                        origPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                                        origPrice.setLayoutParams(fullWeight);
                                        ViewHelper.addViewQuietly(right, origPrice);
                                    } catch (Exception e) {
                                        CrashReporter.instance.logError(e, true);
                                    }
                                }
                                TextView priceView = new TextView(act3);

                                priceView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                // The current price text comes from the item's path.
                                priceView.setText(ref.getPath());
                                priceView.setTextColor(act3.getResources().getColor(R.color.offer_price_orig));
                                priceView.setLayoutParams(fullWeight);
                                priceView.setTextSize(14.0F);
                                ViewHelper.addViewQuietly(right, priceView);
                                ViewHelper.addViewQuietly(inner, right);
                                // When an offer exists, its name shows under the price and the
                                // base price is struck through (16 equals
                                // Paint.STRIKE_THRU_TEXT_FLAG) and shrunk to 12 sp.
                                Entry offer = DiscountBanner.findCheapestOffer(ref);
                                if (offer != null) {
                                    TextView discountView = new TextView(act3);
                                    discountView.setTextSize(14.0F);
                                    discountView.setTextColor(act3.getResources().getColor(R.color.offer_price_orig));
                                    discountView.setLayoutParams(fullWeight);
                                    discountView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                    discountView.setText(offer.name);
                                    ViewHelper.addViewQuietly(right, discountView);
                                    priceView.setPaintFlags(priceView.getPaintFlags() | 16);
                                    priceView.setTextSize(12.0F);
                                }

                                // The row joins the container only after all its children are
                                // built.
                                ViewHelper.addViewQuietly(container, rowView);
                                // The click listener sits on the inner strip, not on the row, with
                                // code 12 and the item.
                                inner.setOnClickListener(new ClickDispatcher(act3, ref, 12));
                            }
                        }
                    } catch (Throwable e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                while (false);
                break;
            }
            case 6: {
                View trackView = (View) p;
                UMediaEditActivity act = (UMediaEditActivity) t;
                try {
                    // Stores the canvas container on the activity so that later editor code
                    // reaches the same view.
                    act.canvasContainer = act.findViewById(R.id.container_track);
                    // The canvas takes the keyboard root's measured size, while the track view
                    // below takes its laid-out width and height; both are zero before layout.
                    act.canvasContainer.setLayoutParams(new RelativeLayout.LayoutParams(act.keyboardRoot.getMeasuredWidth(), act.keyboardRoot.getMeasuredHeight()));
                    trackView.getLayoutParams().width = act.keyboardRoot.getWidth();
                    trackView.getLayoutParams().height = act.keyboardRoot.getHeight();
                    trackView.setLayoutParams(trackView.getLayoutParams());
                    // With a story post loaded, its caption and video flag go to a MarkupApplyTask
                    // posted to the scene's container, so they are applied after that container's
                    // next layout.
                    if (act.storyPost != null) {
                        SceneController scene = new SceneController(act, act.canvasContainer, true);
                        String caption = act.storyPost.getCaption();
                        boolean video = act.storyPost.isVideo();
                        MarkupApplyTask loadTask = new MarkupApplyTask(scene, caption, video, null);
                        ((ViewGroup) scene.container).post(loadTask);
                    }
                }
                catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                }
                break;
            }
            default: {
                // Same do-while(false) pattern as the coin case: an empty list breaks out without
                // building a dialog.
                do {
                    int n2 = VipActivity.INITIAL_PAGE;
                    VipActivity act2 = (VipActivity) t;
                    ArrayList<Attachment> items2 = (ArrayList<Attachment>)p;
                    try {
                        if (items2.isEmpty()) break;

                        // The builder is created before the loop, and the dialog is created from
                        // it only after every row is in place.
                        AlertDialog.Builder builder = new AlertDialog.Builder(act2, R.style.ThemeMidnightCustomAlertDialog);
                        // Inflated with no parent; the view becomes the dialog's content through
                        // setView.
                        View vipDialogView = act2.getViewFromLayout(R.layout.vip_dialog, null);
                        LinearLayout container = vipDialogView.findViewById(R.id.vip_items_container);
                        container.removeAllViews();


                        for (Attachment item : items2) {
                            // onProductsLoaded marks every loaded product "V", so on that path
                            // each item gets a row.
                            if ("V".equals(item.getMimeType())) {
                                RelativeLayout itemLayout = new RelativeLayout(act2);
                                LinearLayout innerLayout = new LinearLayout(act2);
                                ViewHelper.addViewQuietly(itemLayout, innerLayout);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                                int margin = AppUtils.dpToPx(act2, 10);
                                params.setMargins(margin, margin, margin, margin);
                                itemLayout.setLayoutParams(params);
                                itemLayout.setMinimumHeight(AppUtils.toPixels(80));

                                RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(-1, -2);
                                innerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                innerLayout.setLayoutParams(innerParams);
                                int innerPadding = AppUtils.dpToPx(act2, 10);
                                innerLayout.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                                innerLayout.setOrientation(LinearLayout.VERTICAL);


                                TextView durationText = new TextView(act2);
                                durationText.setTextSize(16.0F);
                                durationText.setTextColor(act2.getResources().getColor(R.color.white_primary));
                                durationText.setTypeface(Typeface.DEFAULT_BOLD);
                                durationText.setGravity(Gravity.CENTER);
                                // The duration label comes from the thumbnail URL field and the
                                // price from the caption.
                                durationText.setText(item.getThumbnailUrl());

                                TextView priceText = new TextView(act2);
                                priceText.setTextSize(15.0F);
                                priceText.setTextColor(act2.getResources().getColor(R.color.white_primary));
                                priceText.setGravity(Gravity.CENTER);
                                priceText.setText(item.getCaption());
                                // Wrap-content and centred with a small top gap; the offer label
                                // below reuses this same params object.
                                LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(-2, -2);
                                priceParams.topMargin = AppUtils.toPixels(4);
                                priceParams.gravity = Gravity.CENTER;
                                priceText.setLayoutParams(priceParams);

                                ViewHelper.addViewQuietly(innerLayout, durationText);
                                ViewHelper.addViewQuietly(innerLayout, priceText);

                                Entry topOffer = DiscountBanner.findCheapestOffer(item);
                                if (topOffer != null) {
                                    TextView topDurationText = new TextView(act2);
                                    topDurationText.setTextSize(15.0F);
                                    topDurationText.setTextColor(act2.getResources().getColor(R.color.white_primary));
                                    topDurationText.setGravity(Gravity.CENTER);
                                    topDurationText.setLayoutParams(priceParams);
                                    // A temporary Attachment copies the item's name, type and
                                    // checksum but takes its size and path from the offer, so
                                    // buildPeriodLabels produces labels for the discounted price.
                                    Attachment tempItem = new Attachment(0);
                                    tempItem.setFileName(item.getFileName());
                                    tempItem.setMimeType(item.getMimeType());
                                    tempItem.setChecksum(item.getChecksum());
                                    tempItem.setSize(topOffer.value);
                                    tempItem.setPath(topOffer.name);
                                    String labels = (String) DiscountBanner.buildPeriodLabels(tempItem).primary;
                                    topDurationText.setText(labels);
                                    ViewHelper.addViewQuietly(innerLayout, topDurationText);
                                    // When an offer exists, the regular price is struck through
                                    // and shrunk to 12 sp.
                                    priceText.setPaintFlags(priceText.getPaintFlags() | 16);
                                    priceText.setTextSize(12.0F);
                                }

                                ViewHelper.addViewQuietly(container, itemLayout);
                                if (item.isHighlighted()) {
                                    itemLayout.setBackground(act2.getDrawable(R.drawable.bg_vip_highlighted));
                                } else {
                                    itemLayout.setBackground(act2.getDrawable(R.drawable.bg_coin_topup));
                                }
                                Entry offerToShow = DiscountBanner.findCheapestOffer(item);
                                if (item.isHighlighted() || offerToShow != null) {
                                    // As with coin rows, AppTask code 9 runs after layout for
                                    // highlighted items or items with an offer.
                                    itemLayout.post(new AppTask(itemLayout, offerToShow, item, 9));
                                }
                                // Here the whole item is clickable, with code 13, whereas coin
                                // rows put the listener on the inner strip.
                                itemLayout.setOnClickListener(new ClickDispatcher(act2, item, 13));
                            }
                        }

                        TextView shareText = (TextView) vipDialogView.findViewById(R.id.tv_share);
                        ViewHelper.underlineText(shareText);
                        shareText.setOnClickListener(new ActionClickListener2(2));
                        builder.setView(vipDialogView);
                        // Skips showing while the activity is finishing; the dialog is kept in
                        // act2.dialog so that VipActivity's finish and onDestroy can dismiss it.
                        if (!act2.isFinishing()) {
                            act2.dialog = builder.create();
                            act2.dialog.show();
                        }
                    }
                    catch (Throwable e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                while (false);
            }
        }
    }
}
