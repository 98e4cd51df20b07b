/*
 * Builds a time-limited discount banner for store offers and supplies the lists and labels of
 * billing products from the session's billing config. buildBanner walks the static offers list and
 * asks findCheapestOffer whether each offer's lowest Play Billing one-time price undercuts its
 * regular price while getExpiryDate reports an open discount window. For each such offer it builds
 * a hidden card holding a hurry-up note, four countdown cells tagged from timeTag, a product
 * label, a discount percentage, a struck-out regular price and the discounted price tagged for
 * animatePrice. The instance's countdown field links the two entry points: buildBanner stores a
 * Countdown there, and updateCountdown later rewrites the tagged cells from it. applyPeriodLabels
 * writes the product labels into each Attachment's thumbnailUrl and caption, and buildBanner reads
 * thumbnailUrl back as the card's label text.
 */
package app.billing;

import app.gifts.ActionDispatcher;

import app.callback.ActionCallback;

import app.media2.ClickHandler;

import app.deviceinfo.AppUtils;
import app.deviceinfo.ViewHelper;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;

import app.capture.LiveGiftAnimator;

import app.util2.StringMathUtils;

import app.ui4.AppSession;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.android.billingclient.api.ProductDetails;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.Attachment;
import com.mobile.eris.model.Progress;
import com.mobile.eris.model.Option2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public final class DiscountBanner {
    /**
     * Raw list of offers that buildBanner reads with a cast to Attachment; buildBanner has no try
     * around that cast, so an element of another type throws out of it.
     */
    public static ArrayList offers = new ArrayList();
    /**
     * Prefix for the countdown digit views: buildTimeUnit appends the unit index 0 to 3, and
     * updateCountdown searches for tags built from the same prefix and those digits.
     */
    public static final String timeTag = "time-counter-tag";
    public static final String hurryUpTag = "hurryup-tag";
    /**
     * Set on each card's discounted-price TextView so that animatePrice can find it;
     * findViewWithTag returns the first match, so with several cards only one of them is reached.
     */
    public final static String discountPriceTag = "discount-price-view-tag";
    /**
     * Replaced by buildBanner for each card it builds, so after the loop it holds the Countdown of
     * the last card; it stays null until buildBanner builds a card, and updateCountdown does
     * nothing while it is null.
     */
    public Countdown countdown;
    public int tickCount;
    public Timer timer;

    /**
     * Animates the discounted-price view under view from the regular price down to the discounted
     * price, using the ItemEntry that buildBanner stored on it; without a tagged view or entry it
     * returns quietly, and other exceptions are logged rather than thrown.
     */
    public static void animatePrice(DiscountBanner animationHelper, View view) {
        TextView priceTextView;
        ItemEntry itemEntry;
        try {
            priceTextView = view.findViewWithTag(discountPriceTag);
            if (priceTextView == null) return;
            // Needs the keyed tag that buildBanner sets beside the plain tag; the plain tag only
            // locates the view and carries no offer data.
            itemEntry = (ItemEntry) priceTextView.getTag(R.id.offerHolder);
            if (itemEntry == null) return;
            Attachment attachment = itemEntry.item;
            // The start value is the offer's regular price (getSize) and the end value is the
            // rounded discounted price from findCheapestOffer, for example 9.99 down to 4.99; the
            // callback gets the view, the code 9 and the entry.
            AppUtils.animateValue(priceTextView, ((float) attachment.getSize()), ((float) itemEntry.entry.value), attachment.getChecksum(), new ActionCallback(priceTextView,9,itemEntry));
        }
        catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Copies each attachment's primary label into thumbnailUrl and its secondary label into
     * caption; run it before buildBanner, since the card label is read from thumbnailUrl.
     */
    public static void applyPeriodLabels(ArrayList arrayList) {
        try {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Attachment attachment = (Attachment) it.next();
                // The inner try lets one bad attachment, such as a price that cannot be parsed, be
                // logged without stopping the rest; a non-Attachment element fails the cast
                // outside it and ends the loop through the outer catch.
                try {
                    ActionDispatcher buildPeriodLabels = DiscountBanner.buildPeriodLabels(attachment);
                    attachment.setThumbnailUrl((String) buildPeriodLabels.primary);
                    attachment.setCaption((String) buildPeriodLabels.secondary);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Returns the labels of the configured duration products in config order, or five fixed ids
     * when that list is null or empty.
     */
    public static ArrayList durationProductIds() {
        ArrayList arrayList = new ArrayList();
        AppSession appContext = AppSession.instance;
        // A null user profile or billing config is not guarded here and throws to the caller.
        if (appContext.userProfile.getBillingConfig().getDurationProducts() != null && !appContext.userProfile.getBillingConfig().getDurationProducts().isEmpty()) {
            for (Option2 option2 : (List<Option2>) appContext.userProfile.getBillingConfig().getDurationProducts()) {
                arrayList.add(option2.getLabel());
            }
        } else {
            // These fallback ids are never matched by findDurationProduct, which returns null when
            // the config list is empty, so they get no period labels.
            arrayList.add("365");
            arrayList.add("7");
            arrayList.add("1");
            arrayList.add("2");
            arrayList.add("3");
        }
        return arrayList;
    }

    /**
     * Same pattern as durationProductIds for coin products, with seven fixed ids as the fallback.
     */
    public static ArrayList coinProductIds() {
        ArrayList arrayList = new ArrayList();
        AppSession appContext = AppSession.instance;
        if (appContext.userProfile.getBillingConfig().getCoinProducts() != null && !appContext.userProfile.getBillingConfig().getCoinProducts().isEmpty()) {
            for (Progress progress : (List<Progress>) appContext.userProfile.getBillingConfig().getCoinProducts()) {
                arrayList.add(progress.getLabel());
            }
        } else {
            arrayList.add("coin500");
            arrayList.add("coin2000");
            arrayList.add("coin5000");
            arrayList.add("coin10000");
            arrayList.add("coin15000");
            arrayList.add("coin20000");
            arrayList.add("coin50000");
        }
        return arrayList;
    }

    /**
     * Returns a discount Entry only when the payload is Play Billing ProductDetails with two or
     * more one-time offers, the lowest offer price is below the attachment's regular price, and a
     * discount window is open; otherwise, or on any exception, it returns null.
     */
    public static Entry findCheapestOffer(Attachment attachment) {
        try {
            if (attachment.getPayload() != null) {
                Object payload = attachment.getPayload();
                if (payload instanceof ProductDetails) {
                    ProductDetails productDetails = (ProductDetails) payload;
                    // A product with a single one-time offer is never treated as discounted, even
                    // when that offer is below getSize.
                    if (productDetails.getOneTimePurchaseOfferDetailsList() != null
                            && productDetails.getOneTimePurchaseOfferDetailsList().size() >= 2) {
                        long existingPriceMicros = Long.MAX_VALUE;
                        ProductDetails.OneTimePurchaseOfferDetails existingPriceDetails = null;
                        for (ProductDetails.OneTimePurchaseOfferDetails offerDetails : productDetails.getOneTimePurchaseOfferDetailsList()) {
                            // The strict comparison keeps the first offer among several with the
                            // same lowest price.
                            if (existingPriceMicros > offerDetails.getPriceAmountMicros()) {
                                existingPriceMicros = offerDetails.getPriceAmountMicros();
                                existingPriceDetails = offerDetails;
                            }
                        }
                        if (existingPriceDetails != null) {
                            // Micros are millionths of the currency unit: 4_990_000 micros becomes
                            // 4.99.
                            double discountedPrice = existingPriceDetails.getPriceAmountMicros() / 1_000_000.0;
                            // getSize holds the regular price in the same unit; equal or higher
                            // offer prices give no discount.
                            if (discountedPrice < attachment.getSize()) {
                                Date expiryDate = DiscountBanner.getExpiryDate();
                                // Every returned entry counts down to this one schedule-wide end,
                                // so all cards built in one pass share the same target.
                                if (expiryDate != null) {
                                    Entry entry = new Entry();
                                    entry.timestamp = expiryDate;
                                    double roundedPrice = UiUtils.roundTwoDecimals(discountedPrice);
                                    entry.name = existingPriceDetails.getFormattedPrice();
                                    entry.value = roundedPrice;
                                    // Percent saved, rounded to the nearest whole number: regular
                                    // 10.0 and discounted 7.49 give (10.0 - 7.49) * 100 / 10.0 =
                                    // 25.1, stored as 25.
                                    entry.count = (int) Math.round(((attachment.getSize() - roundedPrice) * 100.0) / attachment.getSize());
                                    return entry;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return null;
    }

    /**
     * Builds one countdown column 42dp wide: a 32dp square digit view that updateCountdown
     * rewrites later, above a small one-line unit name.
     */
    public static LinearLayout buildTimeUnit(Context context, String value, String unitName, long unitIndex) {
        int unitWidth = AppUtils.dpToPx(42);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(unitWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        int digitSize = AppUtils.dpToPx(32);
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(digitSize, digitSize));
        // The countdown strings can be null, so a missing value shows as "00", matching what
        // updateCountdown writes for null.
        if (value == null) {
            value = "00";
        }
        textView.setText(value);
        textView.setTextSize(14.0f);
        textView.setGravity(Gravity.CENTER);
        // String plus long concatenation gives, for index 2, the tag "time-counter-tag2".
        textView.setTag(timeTag + unitIndex);
        textView.setTextColor(context.getColor(R.color.textColor));
        TextView textView2 = new TextView(context);
        textView2.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        textView2.setText(unitName);
        textView2.setTextSize(9.0f);
        textView2.setMaxLines(1);
        textView2.setSingleLine(true);
        // A marquee only scrolls while the view is selected, hence setSelected(true) right after.
        textView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView2.setSelected(true);
        // Indexes 1 and 3 use fixed colours. Any other index reads bubbleTextColors, so unitIndex must
        // be a valid index into that array.
        textView2.setTextColor(context.getColor(unitIndex == 1 ? R.color.white : unitIndex == 3 ? R.color.buttonColorHoover : LiveGiftAnimator.bubbleTextColors[(int) unitIndex]));
        ViewHelper.applyAvatarGradient(textView, unitIndex);
        ViewHelper.addViewQuietly(linearLayout, textView);
        ViewHelper.addViewQuietly(linearLayout, textView2);
        return linearLayout;
    }

    /**
     * Returns an ActionDispatcher holding display labels for an attachment, choosing by mime type:
     * "V" takes a duration product matched by file name and "C" a coin product; with any other
     * type or no match, no label is set here.
     */
    public static ActionDispatcher buildPeriodLabels(Attachment attachment) {
        ActionDispatcher actionDispatcher = new ActionDispatcher(19);
        if ("V".equals(attachment.getMimeType())) {
            Option2 findDurationProduct = DiscountBanner.findDurationProduct(attachment.getFileName());
            if (findDurationProduct != null) {
                // Index 7 is handled as one week before the multiple-of-30 check, so it is never
                // shown as days.
                if (findDurationProduct.getIndex() == 7) {
                    actionDispatcher.primary = "1 " + AppUtils.getString(R.string.period_week);
                    actionDispatcher.secondary = attachment.getPath() + "/" + AppUtils.getString(R.string.period_week);
                } else {
                    // Multiples of 30 are shown as months with a per-month price: index 90 gives
                    // "3" plus the plural months string, and a price of 29.97 gives 29.97 / 3 =
                    // 9.99 per month.
                    if (findDurationProduct.getIndex() % 30 == 0) {
                        int index = findDurationProduct.getIndex() / 30;
                        // Only an index above 30 takes the plural string, so index 30 reads as one
                        // month.
                        int periodRes = findDurationProduct.getIndex() > 30 ? R.string.period_months : R.string.period_month;
                        actionDispatcher.primary = index + " " + AppUtils.getString(periodRes);
                        // When getSize is not positive, the price is parsed from the number
                        // extracted from getPath; if that text does not parse,
                        // NumberFormatException escapes to the caller.
                        double size = attachment.getSize() > 0.0d ? attachment.getSize() : Double.parseDouble(AppUtils.extractNumber(attachment.getPath()));
                        // The integer division is exact here because the index is a multiple of
                        // 30.
                        double monthlyPrice = UiUtils.roundTwoDecimals(size / (findDurationProduct.getIndex() / 30));
                        actionDispatcher.secondary = attachment.getChecksum() + " " + monthlyPrice + "/" + AppUtils.getString(R.string.period_month);
                    } else {
                        // Any other index is shown as that many days, for example index 3 gives
                        // "3" plus the day string.
                        actionDispatcher.primary = findDurationProduct.getIndex() + " " + AppUtils.getString(R.string.period_day);
                        actionDispatcher.secondary = attachment.getPath() + "/" + AppUtils.getString(R.string.period_day);
                    }
                }
                // Sets downloaded from the product's enabled flag, but only when a product
                // matched.
                attachment.setDownloaded(findDurationProduct.isEnabled());
            }
        } else if ("C".equals(attachment.getMimeType())) {
            Progress findCoinProduct = DiscountBanner.findCoinProduct(attachment.getFileName());
            if (findCoinProduct != null) {
                // Coin products get only a primary label, the coin amount as text; the secondary
                // label is not set here.
                actionDispatcher.primary = String.valueOf(findCoinProduct.getValue());
                attachment.setDownloaded(findCoinProduct.isDone());
            }
        }
        return actionDispatcher;
    }

    /**
     * Returns the first configured duration product whose label equals label, or null when none
     * are configured or none match; unlike durationProductIds it has no fallback list.
     */
    public static Option2 findDurationProduct(String label) {
        AppSession appContext = AppSession.instance;
        if (appContext.userProfile.getBillingConfig().getDurationProducts() == null || appContext.userProfile.getBillingConfig().getDurationProducts().isEmpty()) {
            return null;
        }
        for (Option2 option2 : (List<Option2>) appContext.userProfile.getBillingConfig().getDurationProducts()) {
            // Exact label match, and the first match wins. label must not be null.
            if (label.equals(option2.getLabel())) {
                return option2;
            }
        }
        return null;
    }

    /**
     * Coin counterpart of findDurationProduct: first exact label match, null when none are
     * configured or none match, and label must not be null.
     */
    public static Progress findCoinProduct(String label) {
        AppSession appContext = AppSession.instance;
        if (appContext.userProfile.getBillingConfig().getCoinProducts() == null || appContext.userProfile.getBillingConfig().getCoinProducts().isEmpty()) {
            return null;
        }
        for (Progress progress : (List<Progress>) appContext.userProfile.getBillingConfig().getCoinProducts()) {
            if (label.equals(progress.getLabel())) {
                return progress;
            }
        }
        return null;
    }

    // The schedule is "start millis,length[,gap]"; returns the end of the discount period that is still running.
    public static Date getExpiryDate() {
        try {
            // An empty schedule skips all parsing and gives null, meaning no discount is running.
            String c10 = AppSession.instance.userProfile.getBillingConfig().getDiscountSchedule();
            if (!AppUtils.isEmpty(c10)) {
                // Field 0 is the start in epoch milliseconds, field 1 the window length and
                // optional field 2 the gap, both passed to DateUtils.addHours; a missing or
                // non-numeric field throws and is caught below, giving null.
                String[] split = c10.split(",");
                Date date = new Date(Long.parseLong(split[0]));
                Locale locale = DateUtils.appLocale;
                // The same minute shift is applied to start and now, and date2 is the shifted
                // start moved back by however far the shift moved now, so the window start is
                // adjusted by the app's timezone offset.
                Date now = new Date(Calendar.getInstance().getTimeInMillis());
                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.setTime(now);
                nowCalendar.add(Calendar.MINUTE, DateUtils.timezoneOffset);
                Date shiftedNow = nowCalendar.getTime();
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(date);
                startCalendar.add(Calendar.MINUTE, DateUtils.timezoneOffset);
                Date shiftedStart = startCalendar.getTime();
                Date date2 = new Date(shiftedStart.getTime() - (shiftedNow.getTime() - now.getTime()));
                // Windows are compared against this unshifted current time.
                Date date3 = new Date(Calendar.getInstance().getTimeInMillis());
                int parseInt = Integer.parseInt(split[1]);
                // A gap of 0, or no third field, means a single window with no repeats.
                int parseInt2 = split.length > 2 ? Integer.parseInt(split[2]) : 0;
                if (parseInt2 == 0) {
                    // Single window: its end is returned while still in the future, otherwise the
                    // method falls through to null.
                    Date v3 = DateUtils.addHours(date2, parseInt);
                    if (v3.compareTo(date3) > 0) {
                        return v3;
                    }
                } else {
                    // With a gap, windows repeat as length on, then gap off. Example with length 2
                    // and gap 5, in DateUtils.addHours units (hours): windows end at start+2, start+9 and
                    // start+16. At start+4, now falls inside a gap, so the loop stops and null
                    // means no discount.
                    int i10 = 1;
                    while (true) {
                        // Stops after 9999 windows, so a schedule that started that many cycles
                        // ago gives null instead of looping on.
                        if (i10 >= 10000) {
                            break;
                        }
                        Date v4 = DateUtils.addHours(date2, parseInt);
                        if (v4.compareTo(date3) > 0) {
                            return v4;
                        }
                        // The next window starts one gap after this window's end; if that start is
                        // still ahead, now is inside a gap.
                        date2 = DateUtils.addHours(v4, parseInt2);
                        if (date2.compareTo(date3) > 0) {
                            break;
                        }
                        i10++;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return null;
    }

    /**
     * Returns a RelativeLayout holding one hidden card for each discounted offer, or null when no
     * offer qualifies; the passed relativeLayout only supplies the Context, and the result is not
     * added to it.
     */
    public static RelativeLayout buildBanner(DiscountBanner animationHelper, BaseActivity baseActivity, RelativeLayout relativeLayout) {
        RelativeLayout relativeLayout2 = null;
        int offerIndex = 0;
        // Cards are added to relativeLayout2 with no placement rules, so they all sit at its
        // top-left corner.
        for (Attachment attachment : (ArrayList<Attachment>) offers) {
            Entry findCheapestOffer = DiscountBanner.findCheapestOffer(attachment);
            if (findCheapestOffer != null) {
                if (relativeLayout2 == null) {
                    relativeLayout2 = new RelativeLayout(relativeLayout.getContext());
                }
                Context context = relativeLayout2.getContext();
                RelativeLayout relativeLayout3 = new RelativeLayout(context);
                int padding = AppUtils.dpToPx(16);
                relativeLayout3.setPadding(padding, padding, padding, padding);
                relativeLayout3.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout relativeLayout4 = new RelativeLayout(context);
                relativeLayout4.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout2.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // These put the countdown at the right.
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                linearLayout2.setLayoutParams(layoutParams);
                ViewHelper.addViewQuietly(relativeLayout4, linearLayout2);
                Date date = findCheapestOffer.timestamp;
                // updateCountdown runs before the time cells are built so they start with the
                // current values, not the "00" fallback.
                Countdown countdown = new Countdown();
                countdown.msPerMinute = 60000;
                countdown.msPerHour = 3600000;
                countdown.msPerDay = 86400000;
                countdown.targetDate = date;
                countdown.updateCountdown();
                // Overwritten for each card, so the updateCountdown entry point works from the
                // last card built.
                animationHelper.countdown = countdown;
                TextView textView = new TextView(context);
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // These put the hurry-up text at the top left.
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams2.topMargin = AppUtils.dpToPx(8);
                textView.setLayoutParams(layoutParams2);
                textView.setText(AppUtils.getString(R.string.hurry_up));
                textView.setTag(hurryUpTag);
                textView.setTextSize(14.0f);
                textView.setMaxLines(1);
                textView.setTextColor(context.getColor(R.color.red));
                ViewHelper.addViewQuietly(relativeLayout4, textView);
                // Indices 0 to 3 tag days, hours, minutes and seconds for updateCountdown, and
                // also pick each label's colour in buildTimeUnit.
                ViewHelper.addViewQuietly(linearLayout2, DiscountBanner.buildTimeUnit(context, animationHelper.countdown.days, AppUtils.getString(R.string.days), 0L));
                ViewHelper.addViewQuietly(linearLayout2, DiscountBanner.buildTimeUnit(context, animationHelper.countdown.hours, AppUtils.getString(R.string.hours_count, 1), 1L));
                ViewHelper.addViewQuietly(linearLayout2, DiscountBanner.buildTimeUnit(context, animationHelper.countdown.minutes, AppUtils.getString(R.string.minutes), 2L));
                ViewHelper.addViewQuietly(linearLayout2, DiscountBanner.buildTimeUnit(context, animationHelper.countdown.seconds, AppUtils.getString(R.string.seconds), 3L));
                RelativeLayout relativeLayout5 = new RelativeLayout(context);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams3.topMargin = AppUtils.dpToPx(8);
                relativeLayout5.setLayoutParams(layoutParams3);
                LinearLayout linearLayout3 = new LinearLayout(context);
                linearLayout3.setOrientation(LinearLayout.VERTICAL);
                linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The price column below uses ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT to sit at
                // the bottom right.
                layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                linearLayout3.setLayoutParams(layoutParams4);
                LinearLayout linearLayout4 = new LinearLayout(context);
                linearLayout4.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout4.setGravity(Gravity.CENTER_VERTICAL);
                ImageView imageView = new ImageView(context);
                int iconSize = AppUtils.dpToPx(14);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // thumbnailUrl carries the primary label written by applyPeriodLabels; for a coin
                // offer with primary "500" the text becomes "500 " plus the coins string, then
                // trimmed and lowercased.
                String thumbnailUrl = attachment.getThumbnailUrl() != null ? attachment.getThumbnailUrl() : "";
                if ("C".equals(attachment.getMimeType())) {
                    imageView.setImageDrawable(context.getDrawable(R.drawable.coins));
                    thumbnailUrl = thumbnailUrl + " " + AppUtils.getString(R.string.coins);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
                } else if ("V".equals(attachment.getMimeType())) {
                    imageView.setImageDrawable(context.getDrawable(R.drawable.movie));
                    thumbnailUrl = thumbnailUrl + " " + AppUtils.getString(R.string.movies);
                    // The movie icon is 1.3 times the coin icon, so 14dp becomes about 18dp after
                    // rounding.
                    float iconSide = iconSize;
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(iconSide * 1.3f), Math.round(iconSide * 1.3f)));
                }
                TextView textView2 = new TextView(context);
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams5.leftMargin = AppUtils.dpToPx(5);
                textView2.setLayoutParams(layoutParams5);
                // For a mime type other than "C" or "V" the image gets no drawable and the label
                // is shown without a suffix.
                textView2.setText(thumbnailUrl.trim().toLowerCase());
                textView2.setTextSize(14.0f);
                textView2.setMaxLines(1);
                textView2.setTextColor(context.getColor(R.color.hoverColor));
                ViewHelper.addViewQuietly(linearLayout4, imageView);
                ViewHelper.addViewQuietly(linearLayout4, textView2);
                TextView textView3 = new TextView(context);
                LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams6.topMargin = AppUtils.dpToPx(3);
                textView3.setLayoutParams(layoutParams6);
                // The percent sign comes before the number, so a count of 25 passes "%25" into the
                // format string.
                textView3.setText(AppUtils.getString(R.string.discount_percent, "%" + findCheapestOffer.count));
                textView3.setTextSize(14.0f);
                textView3.setMaxLines(1);
                textView3.setTextColor(context.getColor(R.color.primary_color));
                ViewHelper.addViewQuietly(linearLayout3, linearLayout4);
                ViewHelper.addViewQuietly(linearLayout3, textView3);
                LinearLayout linearLayout5 = new LinearLayout(context);
                linearLayout5.setOrientation(LinearLayout.VERTICAL);
                linearLayout5.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                linearLayout5.setLayoutParams(layoutParams7);
                TextView textView4 = new TextView(context);
                LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams8.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                textView4.setLayoutParams(layoutParams8);
                // getPath supplies the regular price text that is struck through, with the
                // discounted price shown under it.
                textView4.setText(attachment.getPath());
                textView4.setTextSize(12.0f);
                // Strikes out the regular price shown next to the discounted one.
                textView4.setPaintFlags(textView4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                textView4.setTextColor(context.getColor(R.color.hoverColor));
                TextView textView5 = new TextView(context);
                textView5.setText(findCheapestOffer.name);
                textView5.setTextSize(14.0f);
                textView5.setTypeface(null, Typeface.BOLD);
                textView5.setTextColor(context.getColor(R.color.primary_color));
                LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams9.topMargin = AppUtils.dpToPx(3);
                // The plain tag lets animatePrice find the view with findViewWithTag; the keyed
                // tag set next carries the offer and its discount entry.
                textView5.setTag(discountPriceTag);
                ItemEntry itemEntry = new ItemEntry();
                itemEntry.item = attachment;
                itemEntry.entry = findCheapestOffer;
                textView5.setTag(R.id.offerHolder, itemEntry);
                textView5.setLayoutParams(layoutParams9);
                ViewHelper.addViewQuietly(linearLayout5, textView4);
                ViewHelper.addViewQuietly(linearLayout5, textView5);
                ViewHelper.addViewQuietly(relativeLayout5, linearLayout3);
                ViewHelper.addViewQuietly(relativeLayout5, linearLayout5);
                ViewHelper.addViewQuietly(linearLayout, relativeLayout4);
                ViewHelper.addViewQuietly(linearLayout, relativeLayout5);
                ViewHelper.addViewQuietly(relativeLayout3, linearLayout);
                relativeLayout3.setOnClickListener(new ClickHandler(attachment, 19, baseActivity, false));
                // Every card is created hidden, so the animationHelper shows nothing until a card is made
                // visible.
                relativeLayout3.setVisibility(View.GONE);
                // Pick a colour slot from the offer's position, skipping slot 6
                int colorSlot = 9 - offerIndex % 10;
                // Example: the fourth card (offerIndex = 3) would get slot 6 and takes 3, the same slot
                // as the seventh card.
                if (colorSlot == 6) {
                    colorSlot = 3;
                }
                // colorSlot ranges over 0 to 9 except 6, so bubbleColorsAlt and
                // bubbleColorsPrimary need at least ten entries; for example, offerIndex 0 and 10
                // both take slot 9.
                int alphaComponent = ColorUtils.setAlphaComponent(baseActivity.getColor(LiveGiftAnimator.bubbleColorsAlt[colorSlot]), 180);
                ViewHelper.applyGradientBackground(relativeLayout3, alphaComponent, AppUtils.dpToPx(2), new int[]{alphaComponent, ColorUtils.setAlphaComponent(baseActivity.getColor(LiveGiftAnimator.bubbleColorsPrimary[colorSlot]), 250)}, 40);
                ViewHelper.addViewQuietly(relativeLayout2, relativeLayout3);
                // Counts only cards that were built, so offers without a discount do not shift the
                // colour sequence.
                offerIndex++;
            }
        }
        // Null here means no offer had a discount in an open window, and callers must handle it.
        return relativeLayout2;
    }

    /**
     * Recomputes the stored Countdown and writes its four strings into the digit views found under
     * view, showing "00" for null values and skipping views that are missing.
     */
    public static void updateCountdown(DiscountBanner animationHelper, View view) {
        Countdown countdown = animationHelper.countdown;
        if (countdown != null) {
            countdown.updateCountdown();
            StringBuilder sb2 = new StringBuilder();
            String daysTag = StringMathUtils.appendTwoStrings(sb2, timeTag, "0");
            String hoursTag = StringMathUtils.concatPair(timeTag, "1");
            String minutesTag = StringMathUtils.concatPair(timeTag, "2");
            String secondsTag = StringMathUtils.concatPair(timeTag, "3");
            // findViewWithTag returns the first view in the tree with the tag, so with several
            // cards only the first card's cells are rewritten.
            TextView findViewWithTag = view.findViewWithTag(daysTag);
            if (findViewWithTag != null) {
                String days = animationHelper.countdown.days;
                if (days != null) {
                    findViewWithTag.setText(days);
                } else {
                    findViewWithTag.setText("00");
                }
            }
            TextView findViewWithTag2 = view.findViewWithTag(hoursTag);
            if (findViewWithTag2 != null) {
                String hours = animationHelper.countdown.hours;
                if (hours != null) {
                    findViewWithTag2.setText(hours);
                } else {
                    findViewWithTag2.setText("00");
                }
            }
            TextView findViewWithTag3 = view.findViewWithTag(minutesTag);
            if (findViewWithTag3 != null) {
                String minutes = animationHelper.countdown.minutes;
                if (minutes != null) {
                    findViewWithTag3.setText(minutes);
                } else {
                    findViewWithTag3.setText("00");
                }
            }
            TextView findViewWithTag4 = view.findViewWithTag(secondsTag);
            if (findViewWithTag4 != null) {
                String seconds = animationHelper.countdown.seconds;
                if (seconds != null) {
                    findViewWithTag4.setText(seconds);
                } else {
                    findViewWithTag4.setText("00");
                }
            }
        }
    }
}
