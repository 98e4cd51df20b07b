/*
 * Builds and runs a gift-picking panel that appears either over a live broadcast screen or inside
 * a chat screen. The constructor picks the mode by creating a LevelManager for a broadcast
 * activity or an ActionDispatcher for a chat activity, and most methods branch on which of the two
 * is set. loadGiftData must run first: it asks StickerManager for three gift groups and calls
 * setupViews once all three are present, and setupViews wires the tabs and opens the SVGA tab.
 * Gift lists are split into pages of eight in per-tab maps, which showTab hands to one shared
 * GiftPagerAdapter and one of five pagers. Picking a gift opens a dialog, and sending goes through
 * sendGift, sendPaidGift or a download callback, with free coins and per-stream free-gift counts
 * kept in stored preferences.
 */
package app.gifts;

import app.deviceinfo.VersusRoundController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;

import app.dialog.AppTask;
import app.dialog.DialogActionListener;
import app.dialog.DialogDismissListener;

import app.bubble.SpinnerSelectListener;


import app.capture.LiveGiftAnimator;
import com.mobile.eris.model.Lookups;

import app.ui.ChatInputPanel;
import app.ui.StickerManager;

import app.ui4.AppSession;
import app.ui4.CoinInfoDialog;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;

import app.storage.ImageLoader;

import app.streaming.mux.TaskHandler;

import app.media2.MediaDownloader;

import app.util2.StringMathUtils;


import config2.AppConfig;

import R.ChatCommandHandler;
import R.ChatOverlayPanel;
import R.GameCallbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.StringSpinnerAdapter;
import com.mobile.eris.custom.viewpager.CustomViewPager;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.UserProfile2;
import com.mobile.eris.profile.UpdateUserFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pl.droidsonroids.gif.GifImageView;

public final class GiftPanel {
    /**
     * Set only when the activity is a LiveVideoBroadcastActivity. The constructor returns before
     * it could set chatHolder, so at most one of the two mode holders is non-null. Both stay null
     * for any other activity type.
     */
    public LevelManager liveBroadcast;
    public ActionDispatcher chatHolder;
    public final BaseActivity activity;
    public final Long guestId;
    public View rootView = null;
    /**
     * Number of free gifts already sent. canSendFreeGift and sendGift re-read it from the stored
     * key "STREAM_FREE_GIFT_COUNT_PREFIX_" plus the broadcast's best score. showGiftDialog shows
     * the free-gift limit minus this value.
     */
    public int freeGiftCount = 0;
    /**
     * Each tab map is keyed by page number, starting at 0. Each value is a list of at most eight
     * UserProfile2 items, as built by groupIntoPages.
     */
    public HashMap jsonGiftMap = null;
    public HashMap svgaGiftMap = null;
    public HashMap standardGiftMap = null;
    public HashMap storeGiftMap = null;
    public HashMap faceGiftMap = null;
    /**
     * Holds one of "SVGA", "STANDARD", "STORE", "FACE" or "JSON". It is null until setupViews
     * first opens the SVGA tab, and setupViews checks it to decide whether to refresh the face
     * page.
     */
    public String currentTab = null;
    public ArrayList unusedList = null;
    /**
     * Reset to false by showTab and setupViews.
     */
    public boolean isTabLoaded = false;
    /**
     * Item views that currently carry the selection background. selectGift clears all of them
     * before adding one, so at most one item stays highlighted.
     */
    public ArrayList selectedViews = null;
    /**
     * Taken on first send from the broadcast overlay's chatCommandHandler, or created fresh when
     * the overlay has none.
     */
    public ChatCommandHandler giftSource;
    /**
     * Cached by getOrCreateDataHelper.
     */
    public LiveGiftAnimator dataHelper;
    public final Object lock = new Object();
    public View tabSvga;
    public View tabStickers;
    public View tabFace;
    public View tabStore;
    public View tabJson;
    /**
     * Guards the one-time lookup of tab views and the creation of the adapter in setupViews.
     */
    public boolean isViewInitialized = false;
    public GiftPagerAdapter giftPagerAdapter;
    public CustomViewPager giftPager;
    /**
     * Page count of the tab on show. updatePageDots reads it to decide how many dots to draw.
     */
    public int pageCount;
    /**
     * True while the four face-fly items from addFaceItem sit at the front of the face map.
     */
    public boolean isFaceItemsAdded;
    public TextView coinsText;
    public TextView freeCoinsText;
    public LinearLayout dotsContainer;
    public ImageView[] dotViews;
    public int pageIndex;
    /**
     * Counts gift groups that loadGiftData still has to request. setupViews runs directly from
     * loadGiftData only when this count is zero.
     */
    public int pageItemCount;
    public boolean isLoading;
    /**
     * Hold the results of loadStandardGifts, loadJsonGifts and loadSvgaGifts, in that order, as
     * loadGiftData assigns them.
     */
    public UserProfile2[] stickerGifts;
    public UserProfile2[] storeGifts;
    public UserProfile2[] faceGifts;
    public Spinner userSpinner;
    public StringSpinnerAdapter userAdapter;
    /**
     * Pixel size from sizeGiftImage, at 90% of the fitted size. In chat mode, sendGift writes it
     * into a giphy message as m-width and m-height.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Starts at 1. sendGift multiplies the price by it in the coin check, sends it as the gift
     * count, and multiplies the points subtracted in chat mode by it.
     */
    public int coinMultiplier = 1;
    /**
     * Host id of the stream chosen in the user spinner. Spinner positions are matched against
     * LiveRoom.getHostId.
     */
    public Long selectedUserId;
    /**
     * showGiftDialog sets it to false, and onSendConfirmed sets it to true when a send starts.
     */
    public boolean isSending;
    public AlertDialog giftDialog;
    /**
     * Set when showGiftDialog starts, so a repeated call returns at once instead of building a
     * second dialog.
     */
    public boolean isShowingDialog;
    /**
     * One shared listener instance. Because of this, showTab can remove it from the old pager
     * before adding it to the new one, so only one pager reports page changes.
     */
    public final PagerPageListener pageChangeListener = new PagerPageListener(this);

    /**
     * The mode is fixed here. A broadcast activity gets a LevelManager bound to it, and a chat
     * activity gets an ActionDispatcher. The guest id is kept for face-gift routing and gift
     * sends.
     */
    public GiftPanel(BaseActivity activity, Long guestId) {
        this.guestId = guestId;
        this.activity = activity;
        if (activity instanceof LiveVideoBroadcastActivity) {
            LevelManager broadcast = new LevelManager(0);
            if (activity != null) {
                broadcast.activity = (LiveVideoBroadcastActivity) activity;
            }

            this.liveBroadcast = broadcast;
            // Returning here keeps chatHolder null for broadcast panels, so later branches never
            // see both modes set.
            return;
        }

        if (activity instanceof ChatActivity) {
            this.chatHolder = new ActionDispatcher(this, activity);
        }
    }

    /**
     * Keeps the face tab in step with guest presence. When a guest is present, the four face-fly
     * items go to the front. When no guest is present, every item carrying a status is removed.
     * Either way all items are then regrouped into pages of eight. Returns true only when the map
     * was changed. Returns false without a broadcast or face map, when the items are already in
     * the wanted state, or after a reported exception.
     */
    public final boolean refreshFaceItems() {
        try {
            LevelManager broadcast = this.liveBroadcast;
            if (broadcast != null && this.faceGiftMap != null) {
                if (broadcast.activity.screen.hasGuest()) {
                    if (this.isFaceItemsAdded) {
                        return false;
                    }

                    ArrayList faceFlyItems = new ArrayList();
                    addFaceItem(1, "facefly/1_hammer.png", faceFlyItems);
                    addFaceItem(2, "facefly/2_egg.png", faceFlyItems);
                    addFaceItem(3, "facefly/3_snowball.png", faceFlyItems);
                    addFaceItem(4, "facefly/4_apple.png", faceFlyItems);
                    ((List) this.faceGiftMap.get(0)).addAll(0, faceFlyItems);
                    this.isFaceItemsAdded = true;
                } else {
                    if (!this.isFaceItemsAdded) {
                        return false;
                    }

                    // Without a guest the items that fly to someone are removed again
                    for (Integer page : (Set<Integer>) this.faceGiftMap.keySet()) {
                        Iterator iterator = ((List) this.faceGiftMap.get(page)).iterator();

                        while (iterator.hasNext()) {
                            // Only addFaceItem sets a status in this class, so this removes just
                            // the face-fly items and leaves the regular face gifts alone.
                            if (((UserProfile2) iterator.next()).getStatus() != null) {
                                iterator.remove();
                            }
                        }
                    }

                    this.isFaceItemsAdded = false;
                }

                // The items are flattened and then regrouped so every page holds eight again. For
                // example, 16 face gifts plus 4 face-fly items give 20 items, which become pages
                // 0, 1 and 2 with 8, 8 and 4 items.
                ArrayList allItems = new ArrayList();
                for (Integer page : (Set<Integer>) this.faceGiftMap.keySet()) {
                    allItems.addAll((Collection) this.faceGiftMap.get(page));
                }

                this.faceGiftMap = groupIntoPages((UserProfile2[]) allItems.toArray(new UserProfile2[allItems.size()]));
                return true;
            }
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }

        return false;
    }

    /**
     * Builds one face-fly gift from a bundled asset through createGift, so it is premium and
     * carries the face-gift price. The price is doubled, and the gift is tagged with a status
     * whose index later becomes the face type sent with the gift. For example, a face-gift price
     * of 10 stores "20", and index 3 is later sent as f_type 3.
     */
    public static void addFaceItem(int index, String assetPath, ArrayList items) {
        app.callback.ImageLoader helper = app.callback.ImageLoader.getInstance();
        helper.getClass();
        UserProfile2 gift = createGift(null, app.callback.ImageLoader.assetUrl(assetPath));
        Lookups.StatusCode status = new Lookups.StatusCode();
        // The price is held as a string in the city field. A non-numeric value is left as it is,
        // without doubling.
        if (AppUtils.isNumeric(gift.getCity())) {
            gift.setCity(String.valueOf(Integer.parseInt(gift.getCity()) * 2));
        }

        status.index = index;
        gift.setStatus(status);
        items.add(gift);
    }

    /**
     * When assetUrl is null, the address is built from stickerName under "/stickers/grpg/". When
     * assetUrl is given, stickerName is ignored and the gift is marked premium. Every gift is
     * active and priced at the current user's face-gift price.
     */
    public static UserProfile2 createGift(String stickerName, String assetUrl) {
        UserProfile2 gift = new UserProfile2(0);
        gift.setActive(true);
        if (assetUrl != null) {
            gift.enablePremium();
        }

        gift.setAddress(assetUrl == null ? StringMathUtils.concatTwo("/stickers/grpg/", stickerName) : assetUrl);
        gift.setCity(String.valueOf(AppSession.instance.userProfile.getFaceGiftPrice()));
        return gift;
    }

    /**
     * Splits items into pages of eight, keyed 0, 1, 2 and so on. A new page starts at item indexes
     * 0, 8, 16 and so on. For example, 20 items give keys 0, 1 and 2 holding 8, 8 and 4 items. A
     * null or empty array gives an empty map.
     */
    public static HashMap groupIntoPages(UserProfile2[] items) {
        HashMap pageMap = new HashMap();
        if (items != null && items.length > 0) {
            int index = 0;
            int pageNum = 0;

            for (UserProfile2 item : items) {
                if (index % 8 == 0) {
                    pageMap.put(pageNum, new ArrayList());
                    ++pageNum;
                }

                ((List) pageMap.get(pageNum - 1)).add(item);
                ++index;
            }
        }

        return pageMap;
    }

    /**
     * Checks whether the stored free-coin amount covers the price and returns true if it does.
     * When consume is true, it also writes back what is left. For example, with 50 free coins and
     * a price of 20, the result is true and a consuming call stores 30; with a price of 60 the
     * result is false and nothing changes. An empty stored amount always gives false.
     */
    public static boolean tryUseFreeGift(Integer price, boolean consume) {
        String amount = CoinInfoDialog.INSTANCE.getCoinAmount();
        if (!AppUtils.isEmpty(amount)) {
            int coinAmount = Integer.parseInt(amount);
            if (coinAmount >= price.intValue()) {
                int remaining = coinAmount - price.intValue();
                if (consume) {
                    // An exact spend removes the stored key instead of writing a zero.
                    if (remaining == 0) {
                        ((MainActivity) TaskHandler.getInstance().context).getClass();
                        ((ImageLoader) MainActivity.appState.callback).removeKey("REWARDED_COIN_AMOUNT");
                    } else {
                        // The remainder is stored encrypted with AppConfig.defaultKey under the
                        // same key.
                        String remainingStr = String.valueOf(remaining);

                        try {
                            ((MainActivity) TaskHandler.getInstance().context).getClass();
                            ((ImageLoader) MainActivity.appState.callback).putString(
                                    "REWARDED_COIN_AMOUNT", AppUtils.encrypt(remainingStr, AppConfig.defaultKey)
                            );
                        } catch (Exception ex) {
                            // A failure to store the remainder is reported as non-fatal, and the
                            // method still returns true.
                            CrashReporter.instance.report(ex, false);
                        }
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * coinsText must already be set, which setupViews does before its first call here. The
     * free-coin view is looked up again from rootView on every call. The free-coin line is shown
     * only when a free amount is stored, and hidden otherwise.
     */
    public final void updateCoinText() {
        this.freeCoinsText = (TextView) this.rootView.findViewById(2131362431);
        this.coinsText.setText(AppUtils.getString(2131951649, UpdateUserFragment.getInstance().getFormattedCoinAmount()));
        String freeAmount = CoinInfoDialog.INSTANCE.getCoinAmount();
        if (!AppUtils.isEmpty(freeAmount)) {
            this.freeCoinsText.setText(
                    AppUtils.getString(
                            2131951893,
                            UpdateUserFragment.getInstance().getFormattedFreeCoins(Integer.valueOf(Integer.parseInt(freeAmount)))
                    )
            );
            this.freeCoinsText.setVisibility(View.VISIBLE);
            return;
        }

        this.freeCoinsText.setVisibility(View.GONE);
    }

    /**
     * Sets the tab background and recolors only the direct TextView children. A null background
     * gets one text color and any other background gets the second, so label color follows the
     * selection set by highlightTab.
     */
    public final void applyTabBackground(View tab, Drawable background) {
        tab.setBackground(background);
        if (tab instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) tab;

            for (int i = 0; i < group.getChildCount(); ++i) {
                if (group.getChildAt(i) instanceof TextView) {
                    TextView label = (TextView) group.getChildAt(i);
                    AppCompatActivity activity = this.activity;
                    if (background == null) {
                        label.setTextColor(activity.getResources().getColor(2131099872));
                    } else {
                        label.setTextColor(activity.getResources().getColor(2131099691));
                    }
                }
            }
        }
    }

    /**
     * Returns the current room first and then each guest room, so index 0 is always the host.
     * Missing ids are copied between getHostId and the category's user id in both directions, so
     * later comparisons by host id work. Returns null in chat mode.
     */
    public final ArrayList getStreamUsers() {
        LevelManager broadcast = this.liveBroadcast;
        if (broadcast != null) {
            ArrayList users = broadcast.activity.screen.guests;
            ArrayList mergedList = new ArrayList();
            LiveRoom current = broadcast.activity.screen.room;
            if (current.getHostId() == null) {
                current.setHostId(current.getCategory().getUserId());
            }

            if (current.getCategory().getUserId() == null) {
                current.getCategory().setUserId(current.getHostId());
            }

            mergedList.add(current);
            if (users != null) {
                for (LiveRoom stream : (ArrayList<LiveRoom>) users) {
                    if (stream.getHostId() == null) {
                        stream.setHostId(stream.getCategory().getUserId());
                    }

                    if (stream.getCategory().getUserId() == null) {
                        stream.getCategory().setUserId(stream.getHostId());
                    }

                    mergedList.add(stream);
                }
            }

            return mergedList;
        }

        return null;
    }

    /**
     * Builds one small circular image URL per room, in list order. Spinner position i therefore
     * shows the image for users[i].
     */
    public static String[] buildSmallImageUrls(ArrayList users) {
        String[] urls = new String[users.size()];
        int index = 0;

        for (LiveRoom room : (ArrayList<LiveRoom>) users) {
            app.callback.ImageLoader helper = app.callback.ImageLoader.getInstance();
            Order profile = room.getCategory();
            helper.getClass();
            urls[index] = app.callback.ImageLoader.buildUrl(profile, "smallImage=true&circle=true");
            ++index;
        }

        return urls;
    }

    /**
     * Fits a drawable in three steps: to at most 300 wide, then to at most 70% of the screen
     * height in dp, then converts to pixels at 90%. For example, a 600x400 drawable becomes
     * 300x200. On an 800dp-tall screen the limit is 560, so that size fits. At density 2 the
     * result is 540x360 pixels. Errors are reported and leave the previous size in place.
     */
    public static void sizeGiftImage(GiftPanel panel, Context context, Drawable drawable) {
        try {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            if (intrinsicWidth > 300) {
                // This is integer arithmetic, so a very wide and very short image can round to a
                // height of 0. That case falls back to a 300x300 square.
                intrinsicHeight = Math.round(intrinsicHeight * 300 / intrinsicWidth);
                if (intrinsicHeight == 0) {
                    intrinsicHeight = 300;
                    intrinsicWidth = 300;
                } else {
                    intrinsicWidth = 300;
                }
            }

            BaseActivity activity = panel.activity;
            // The height limit is computed in dp so it can be compared with the intrinsic size
            // before the pixel conversion below.
            int maxHeight = (int) Math.round(AppUtils.pxToDp(activity, AppUtils.getScreenSize(activity).y) * 0.7);
            if (intrinsicHeight > maxHeight) {
                intrinsicWidth = Math.round(intrinsicWidth * maxHeight / intrinsicHeight);
                intrinsicHeight = maxHeight;
            }

            panel.imageWidth = (int) Math.round(AppUtils.dpToPx(context, intrinsicWidth) * 0.9);
            panel.imageHeight = (int) Math.round(AppUtils.dpToPx(context, intrinsicHeight) * 0.9);
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Refreshes the existing user spinner in place instead of building a new adapter. It swaps in
     * new image URLs and shows the multi-user view when there is more than one user. It then moves
     * the selection to the position of selectedUserId. If that id is not in the list, the
     * selection is left as it was. Does nothing in chat mode.
     */
    public final void updateUserSelection(ArrayList users) {
        try {
            if (this.liveBroadcast != null && this.userSpinner != null && users != null) {
                if (this.userAdapter != null) {
                    // The cache is cleared because a position may now belong to a different user,
                    // and a cached image could show the wrong face.
                    this.userAdapter.imageCache.clear();
                    this.userAdapter.imageUrls = buildSmallImageUrls(users);
                    this.userAdapter.notifyDataSetChanged();
                    if (this.rootView != null) {
                        this.rootView.findViewById(2131362443).setVisibility(
                                users.size() > 1 ? View.VISIBLE : View.GONE);
                    }
                }

                int index = 0;

                for (LiveRoom stream : (ArrayList<LiveRoom>) users) {
                    // The selection is changed only when it differs, which avoids firing the
                    // item-selected listener again for the same position.
                    if (this.selectedUserId != null && this.selectedUserId.equals(stream.getHostId())) {
                        if (index != this.userSpinner.getSelectedItemPosition()) {
                            this.userSpinner.setSelection(index);
                        }

                        return;
                    }

                    ++index;
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Lays out the audio or video preview for a BAM or BVM gift inside the dialog view. Audio gets
     * a 120dp strip with an icon and the play button to its right. Video gets a box half the
     * screen wide, with a preview image loaded from the path in the email field. Broadcast mode
     * only.
     */
    public final void showVideoGift(UserProfile2 gift, View giftView, boolean isAudio) {
        LevelManager broadcast = this.liveBroadcast;
        if (broadcast != null) {
            try {
                giftView.findViewById(2131362426).setVisibility(View.GONE);
                View videoArea = giftView.findViewById(2131362661);
                ImageView previewImage = (ImageView) giftView.findViewById(2131363016);
                ImageView audioIcon = (ImageView) giftView.findViewById(2131362098);
                ImageView playIcon = (ImageView) giftView.findViewById(2131362666);
                View playButton = (LinearLayout) giftView.findViewById(2131362667);
                StyledPlayerView playerView = (StyledPlayerView) giftView.findViewById(2131363020);
                RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
                playParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                playParams.removeRule(RelativeLayout.RIGHT_OF);
                // The address is captured before the video branch can rewrite it, so the play
                // listener always receives the original address.
                String address = gift.getAddress();
                Context context = this.activity;
                if (isAudio) {
                    // The audio branch drops centering and places the play button 40dp to the
                    // right of the audio icon.
                    videoArea.getLayoutParams().height = AppUtils.dpToPx(context, 120);
                    playParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    playParams.addRule(RelativeLayout.RIGHT_OF, 2131362098);
                    playerView.setVisibility(View.GONE);
                    previewImage.setVisibility(View.GONE);
                    audioIcon.setVisibility(View.VISIBLE);
                    audioIcon.setImageDrawable(context.getDrawable(2131231270));
                    playParams.leftMargin = AppUtils.dpToPx(context, 40);
                } else {
                    playParams.removeRule(RelativeLayout.RIGHT_OF);
                    playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    playParams.leftMargin = 0;
                    Point screenSize = AppUtils.getScreenSize(context);
                    int width = screenSize.x / 2;
                    int height = screenSize.y / 2;
                    if (broadcast.getStorage() != null && broadcast.getStorage().previewSize != null) {
                        // The height follows the camera preview's aspect ratio. For example, a
                        // 1280x720 preview on a 1080-wide screen gives width 540 and height
                        // round(720 × 540 / 1280) = 304. Without preview size data, the height is
                        // half the screen height.
                        height = Math.round((float) broadcast.getStorage().previewSize.height * width / broadcast.getStorage().previewSize.width);
                    }

                    videoArea.getLayoutParams().height = height;
                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width, height);
                    imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    previewImage.setLayoutParams(imgParams);
                    playerView.setLayoutParams(imgParams);
                    previewImage.setVisibility(View.VISIBLE);
                    audioIcon.setVisibility(View.GONE);
                    String filePath = gift.getEmail();
                    File imageFile = new File(filePath);
                    if (imageFile.exists()) {
                        File preparedFile = app.json.AppUtils.prepareImageFile(imageFile);
                        previewImage.setImageBitmap(BitmapFactory.decodeFile(preparedFile.getAbsolutePath()));
                        // The gift's address becomes the prepared image path, a "|" and then the
                        // original address.
                        gift.setAddress(preparedFile.getAbsolutePath() + "|" + address);
                    }
                }

                // Setting the same params object again makes the height change above take effect.
                videoArea.setLayoutParams(videoArea.getLayoutParams());
                playButton.setLayoutParams(playParams);
                videoArea.setVisibility(View.VISIBLE);
                ((TextView) giftView.findViewById(2131362663)).setText(gift.getPhone() + "s");
                playButton.setOnClickListener(new PlayToggleListener(this, isAudio, previewImage, playerView, videoArea, playIcon, address));
            } catch (Exception ex) {
                CrashReporter.instance.report(ex, true);
            }
        }
    }

    /**
     * Shows the price for a gift and prepares two pickers: a count spinner with a fixed list from
     * 1 to 50, and a user spinner. The amount is kept as a tag on contentView. The count spinner
     * is built only on the first call for a view, while it is still hidden. The user spinner is
     * rebuilt only when it is hidden or when the broadcast user list has changed.
     */
    public final void setupAmountPicker(View contentView, TextView amountText, int amount) {
        Spinner spinner = (Spinner) contentView.findViewById(2131362428);
        contentView.setTag(2131362428, Integer.valueOf(amount));
        amountText.setText(AppUtils.getString(2131951932, Integer.valueOf(amount)));
        ActionDispatcher chatHolder = this.chatHolder;
        LevelManager broadcast = this.liveBroadcast;
        BaseActivity activity = this.activity;
        // A hidden count spinner means this view has not been set up yet. Later calls reuse the
        // existing adapter and listener.
        if (spinner.getVisibility() != View.VISIBLE) {
            spinner.setVisibility(View.VISIBLE);
            View toggleButton = contentView.findViewById(2131362429);
            toggleButton.setVisibility(View.VISIBLE);
            String[] amounts = new String[]{"1", "2", "3", "5", "8", "10", "15", "20", "30", "50"};
            spinner.setOnItemSelectedListener(new ValueSelectListener(this, amounts, amountText, contentView));
            StringSpinnerAdapter popupAdapter = new StringSpinnerAdapter(activity, null, amounts, 1);
            popupAdapter.textColor = 2131100921;
            if (broadcast != null) {
                spinner.setPopupBackgroundDrawable(spinner.getContext().getDrawable(2131231670));
            } else if (chatHolder != null) {
                spinner.setPopupBackgroundDrawable(spinner.getContext().getDrawable(2131231670));
            }

            spinner.setAdapter(popupAdapter);
            spinner.setSelection(0);
            toggleButton.setOnClickListener(new SpinnerOpenListener(spinner, 0));
        }

        this.userSpinner = (Spinner) contentView.findViewById(2131362442);
        ArrayList streamUsers;
        boolean usersChanged;
        if (broadcast != null) {
            streamUsers = this.getStreamUsers();
            StringBuilder changes = new StringBuilder();
            if (streamUsers != null && streamUsers.size() > 0) {
                contentView.findViewById(2131362443).setVisibility(streamUsers.size() > 1 ? View.VISIBLE : View.GONE);

                for (LiveRoom stream : (ArrayList<LiveRoom>) streamUsers) {
                    // The host ids are joined into a signature. For example, host 5 with guests 7
                    // and 9 gives "5-7-9-". If guest 9 leaves, the signature becomes "5-7-", which
                    // differs from the stored one, so the spinner is rebuilt below.
                    changes.append(stream.getHostId() + "-");
                }
            }

            String lastUsers = (String) this.userSpinner.getTag(2131362442);
            usersChanged = !changes.toString().equals(lastUsers);
            // The new signature is stored on the spinner itself, so the next call compares against
            // what is actually shown.
            this.userSpinner.setTag(2131362442, changes.toString());
        } else {
            streamUsers = null;
            // In chat mode there is no user list to compare, so once the spinner is visible it is
            // never rebuilt. The updateUserSelection call below does nothing in this mode.
            usersChanged = false;
        }

        // When the list is unchanged, only the images and the selection are refreshed. This keeps
        // the existing adapter and listener.
        if (this.userSpinner.getVisibility() == View.VISIBLE && !usersChanged) {
            this.updateUserSelection(streamUsers);
            return;
        }

        this.userSpinner.setVisibility(View.VISIBLE);
        ArrayList userIds = new ArrayList();
        String[] profileUrls;
        int selectedIdx;
        if (broadcast != null) {
            if (streamUsers != null && streamUsers.size() > 0) {
                profileUrls = buildSmallImageUrls(streamUsers);
                // The default selection is 0, the host, because getStreamUsers puts the current
                // room first.
                selectedIdx = 0;
                int index = 0;

                for (LiveRoom room : (ArrayList<LiveRoom>) streamUsers) {
                    userIds.add(room.getHostId());
                    if (this.selectedUserId != null && this.selectedUserId.equals(room.getHostId())) {
                        selectedIdx = index;
                    }

                    ++index;
                }
            } else {
                profileUrls = null;
                selectedIdx = 0;
            }
        } else {
            if (chatHolder != null) {
                // Chat mode offers exactly one recipient: the chat contact, with one image.
                profileUrls = new String[1];
                ChatActivity chatActivity = (ChatActivity) chatHolder.primary;
                userIds.add(chatActivity.contact.getUserId());
                app.callback.ImageLoader helper = app.callback.ImageLoader.getInstance();
                Order profile = chatActivity.contact;
                helper.getClass();
                profileUrls[0] = app.callback.ImageLoader.buildUrl(profile, "smallImage=true&circle=true");
            } else {
                profileUrls = null;
            }

            selectedIdx = 0;
        }

        View expandButton = contentView.findViewById(2131362444);
        expandButton.setVisibility(View.VISIBLE);
        // The id list is built in the same order as the image URLs, so a spinner position maps to
        // the right user id.
        this.userSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, userIds, 2));
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, null, null, 0);
        this.userAdapter = adapter;
        adapter.imageUrls = profileUrls;
        adapter.textColor = 2131100921;
        // User images are drawn at 46dp.
        adapter.imageSize = AppUtils.dpToPx(activity, 46);
        Spinner spinnerView = this.userSpinner;
        spinnerView.setPopupBackgroundDrawable(spinnerView.getContext().getDrawable(2131231670));
        this.userSpinner.setAdapter(this.userAdapter);
        this.userSpinner.setSelection(selectedIdx);
        expandButton.setOnClickListener(new OptionClickListener(this, 7));
    }

    /**
     * Builds the face-gift map once, when it is null or empty. It starts with 16 named sticker
     * gifs, then adds one premium gift per bundled asset, and groups everything into pages of
     * eight. For example, 3 galberio and 5 facemask assets give 24 gifts on 3 pages. The FACE tab
     * opens only when showTab is true. Asset listing errors are reported.
     */
    public final void loadFaceGifts(boolean showTab) {
        try {
            HashMap faceMap = this.faceGiftMap;
            if (faceMap == null || faceMap.isEmpty()) {
                String[] assetFiles;
                // For this package name only facemask assets are offered. Otherwise galberio files
                // come before facemask files.
                if ("com.mobile.android.eris".equals(
                        ((MainActivity) TaskHandler.getInstance().context).getPackageName())
                ) {
                    // The package name of the running app decides which asset folders are listed.
                    assetFiles = this.listAssetFiles("facemask");
                } else {
                    String[] swapFiles = this.listAssetFiles("galberio");
                    String[] maskFiles = this.listAssetFiles("facemask");
                    // The two folder listings are joined into one array, galberio files first.
                    assetFiles = new String[swapFiles.length + maskFiles.length];
                    System.arraycopy(swapFiles, 0, assetFiles, 0, swapFiles.length);
                    System.arraycopy(maskFiles, 0, assetFiles, swapFiles.length, maskFiles.length);
                }

                // The array leaves room for the 16 fixed stickers in slots 0 to 15, followed by
                // every asset file.
                UserProfile2[] gifts = new UserProfile2[assetFiles.length + 16];
                gifts[0] = createGift("1_1_facekisslips.gif", null);
                gifts[1] = createGift("2_1_facehammerhead.gif", null);
                gifts[2] = createGift("14_1_facefunnyeyes.gif", null);
                gifts[3] = createGift("10_1_faceheartsshape.gif", null);
                gifts[4] = createGift("4_1_facekisscheeks.gif", null);
                gifts[5] = createGift("13_1_facemoneyhead.gif", null);
                gifts[6] = createGift("7_1_facehearteyes.gif", null);
                gifts[7] = createGift("8_1_faceflowershead.gif", null);
                gifts[8] = createGift("9_1_faceheartsrain.gif", null);
                gifts[9] = createGift("5_1_facepuncheyes.gif", null);
                gifts[10] = createGift("6_1_facepinchnose.gif", null);
                gifts[11] = createGift("11_1_faceheartsorbit.gif", null);
                gifts[12] = createGift("12_1_facelongtongue.gif", null);
                gifts[13] = createGift("3_1_faceslapcheeks.gif", null);
                gifts[14] = createGift("15_1_facenecklace.gif", null);
                gifts[15] = createGift("16_1_facemakeup.gif", null);
                int giftIndex = 16;

                for (String assetFile : assetFiles) {
                    app.callback.ImageLoader.getInstance().getClass();
                    gifts[giftIndex] = createGift(null, app.callback.ImageLoader.assetUrl(assetFile));
                    ++giftIndex;
                }

                this.faceGiftMap = groupIntoPages(gifts);
            }

            if (showTab) {
                this.showTab("FACE");
            }
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Marks one gift item as selected in the panel. It clears the background on earlier
     * selections, highlights this item and shows the control and price views. It then prepares the
     * pickers with the gift's price and attaches two send listeners. The price string must parse
     * as an int; otherwise the exception is reported and the listeners are not attached.
     */
    public final void selectGift(View itemView, UserProfile2 gift, String mediaKey, String price) {
        try {
            if (this.selectedViews == null) {
                this.selectedViews = new ArrayList();
            }

            for (View selected : (ArrayList<View>) this.selectedViews) {
                selected.setBackground(null);
            }

            this.selectedViews.clear();
            this.selectedViews.add(itemView);
            itemView.setBackgroundDrawable(this.activity.getDrawable(2131231738));
            this.rootView.findViewById(2131362465).setVisibility(View.VISIBLE);
            View controlArea = this.rootView.findViewById(2131362441);
            // The control area is only made visible here, never hidden, so it stays visible after
            // the first selection.
            if (controlArea.getVisibility() == View.GONE) {
                controlArea.setVisibility(View.VISIBLE);
            }

            TextView priceTextView = (TextView) this.rootView.findViewById(2131362457);
            View promoLabel = (TextView) this.rootView.findViewById(2131362458);
            // Active gifts show the promo label. Every gift from createGift is active.
            if (gift.isActive()) {
                promoLabel.setVisibility(View.VISIBLE);
            } else {
                promoLabel.setVisibility(View.GONE);
            }

            priceTextView.setVisibility(View.VISIBLE);
            this.setupAmountPicker(this.rootView, priceTextView, Integer.parseInt(price));
            controlArea.setOnClickListener(new MultiClickListener(this, gift, mediaKey, price, 0));
            this.rootView.findViewById(2131362446).setOnClickListener(new MultiClickListener(this, itemView, gift, price));
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Switches the panel to one tab. The other pagers are hidden, the shared adapter is pointed at
     * this tab's map and the pager, page count and dots are reset to the first page. The tab
     * highlight is set only when the SVGA, store, stickers and JSON tab views are all present;
     * setupViews looks these up together with the face tab. Errors are reported and leave the tab
     * partly switched.
     */
    public final void showTab(String tabName) {
        ViewPager pager;
        try {
            this.currentTab = tabName;
            this.isTabLoaded = false;
            pager = this.giftPager;
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
            return;
        }

        PagerPageListener listener = this.pageChangeListener;
        try {
            if (pager != null) {
                // The same adapter instance moves to a different pager, so it is detached from the
                // old one first, and the shared listener is removed there.
                pager.setAdapter(null);
                this.giftPager.removeOnPageChangeListener(listener);
            }

            if ("SVGA".equals(tabName)) {
                if (this.tabSvga != null && this.tabStore != null && this.tabStickers != null && this.tabJson != null) {
                    this.highlightTab(this.tabSvga);
                }

                this.rootView.findViewById(2131362464).setVisibility(View.GONE);
                this.rootView.findViewById(2131362463).setVisibility(View.GONE);
                this.rootView.findViewById(2131362460).setVisibility(View.GONE);
                this.rootView.findViewById(2131362461).setVisibility(View.GONE);
                this.giftPager = (CustomViewPager) this.rootView.findViewById(2131362462);
                this.giftPagerAdapter.pageItems = this.svgaGiftMap;
                this.pageCount = this.svgaGiftMap.keySet().size();
            } else if ("STANDARD".equals(tabName)) {
                if (this.tabSvga != null && this.tabStore != null && this.tabStickers != null && this.tabJson != null) {
                    this.highlightTab(this.tabStickers);
                }

                this.rootView.findViewById(2131362462).setVisibility(View.GONE);
                this.rootView.findViewById(2131362463).setVisibility(View.GONE);
                this.rootView.findViewById(2131362460).setVisibility(View.GONE);
                this.rootView.findViewById(2131362461).setVisibility(View.GONE);
                this.giftPager = (CustomViewPager) this.rootView.findViewById(2131362464);
                this.giftPagerAdapter.pageItems = this.standardGiftMap;
                this.pageCount = this.standardGiftMap.keySet().size();
            } else if ("STORE".equals(tabName)) {
                if (this.tabSvga != null && this.tabStore != null && this.tabStickers != null && this.tabJson != null) {
                    this.highlightTab(this.tabStore);
                }

                if (this.storeGiftMap == null) {
                    // STORE and FACE fall back to an empty map so the tab can open before
                    // loadStoreGifts or loadFaceGifts has run, showing zero pages.
                    this.storeGiftMap = new HashMap();
                }

                this.rootView.findViewById(2131362464).setVisibility(View.GONE);
                this.rootView.findViewById(2131362462).setVisibility(View.GONE);
                this.rootView.findViewById(2131362460).setVisibility(View.GONE);
                this.rootView.findViewById(2131362461).setVisibility(View.GONE);
                this.giftPager = (CustomViewPager) this.rootView.findViewById(2131362463);
                this.giftPagerAdapter.pageItems = this.storeGiftMap;
                if (this.storeGiftMap.keySet() != null) {
                    this.pageCount = this.storeGiftMap.keySet().size();
                } else {
                    this.pageCount = 0;
                }
            } else if ("FACE".equals(tabName)) {
                if (this.tabSvga != null && this.tabStore != null && this.tabStickers != null && this.tabJson != null) {
                    this.highlightTab(this.tabFace);
                }

                if (this.faceGiftMap == null) {
                    this.faceGiftMap = new HashMap();
                }

                this.rootView.findViewById(2131362464).setVisibility(View.GONE);
                this.rootView.findViewById(2131362462).setVisibility(View.GONE);
                this.rootView.findViewById(2131362463).setVisibility(View.GONE);
                this.rootView.findViewById(2131362461).setVisibility(View.GONE);
                this.giftPager = (CustomViewPager) this.rootView.findViewById(2131362460);
                // Face-fly items depend on whether a guest is present, so they are re-synced
                // before the map is handed to the adapter.
                this.refreshFaceItems();
                this.giftPagerAdapter.pageItems = this.faceGiftMap;
                if (this.faceGiftMap.keySet() != null) {
                    this.pageCount = this.faceGiftMap.keySet().size();
                } else {
                    this.pageCount = 0;
                }
            } else if ("JSON".equals(tabName)) {
                if (this.tabSvga != null && this.tabStore != null && this.tabStickers != null && this.tabJson != null) {
                    this.highlightTab(this.tabJson);
                }

                this.rootView.findViewById(2131362464).setVisibility(View.GONE);
                this.rootView.findViewById(2131362462).setVisibility(View.GONE);
                this.rootView.findViewById(2131362463).setVisibility(View.GONE);
                this.rootView.findViewById(2131362460).setVisibility(View.GONE);
                this.giftPager = (CustomViewPager) this.rootView.findViewById(2131362461);
                this.giftPagerAdapter.pageItems = this.jsonGiftMap;
                this.pageCount = this.jsonGiftMap.keySet().size();
            }

            // pageCount is already set by the branch above, so updatePageDots draws the dots for
            // the new tab. The listener is added last, after the reset to page 0.
            this.giftPager.setVisibility(View.VISIBLE);
            this.giftPager.setAdapter(this.giftPagerAdapter);
            this.giftPagerAdapter.notifyDataSetChanged();
            this.updatePageDots();
            this.giftPager.setCurrentItem(0);
            this.giftPager.addOnPageChangeListener(listener);
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Clears all five tabs first and then marks the selected one, so exactly one tab looks
     * selected whichever of the five is passed.
     */
    public final void highlightTab(View selectedTab) {
        this.applyTabBackground(this.tabSvga, null);
        this.applyTabBackground(this.tabStickers, null);
        this.applyTabBackground(this.tabFace, null);
        this.applyTabBackground(this.tabStore, null);
        this.applyTabBackground(this.tabJson, null);
        this.applyTabBackground(selectedTab, this.activity.getDrawable(2131231674));
    }

    /**
     * Rebuilds one dot per page with 4px side margins and marks the first dot as current. For 0 or
     * 1 pages the container is made INVISIBLE rather than GONE, so it keeps its space in the
     * layout.
     */
    public final void updatePageDots() {
        this.dotViews = new ImageView[this.pageCount];
        this.dotsContainer.removeAllViews();

        for (int i = 0; i < this.pageCount; ++i) {
            this.dotViews[i] = new ImageView(this.activity);
            this.dotViews[i].setImageDrawable(this.activity.getDrawable(2131231638));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            ViewHelper.addViewWithParams(this.dotsContainer, this.dotViews[i], params);
        }

        if (this.pageCount > 0) {
            this.dotViews[0].setImageDrawable(this.activity.getDrawable(2131231720));
        }

        if (this.pageCount <= 1) {
            this.dotsContainer.setVisibility(View.INVISIBLE);
            return;
        }

        this.dotsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a dialog with the user's current coin count and two buttons. It is skipped while the
     * activity is finishing, because showing a dialog on a finishing activity can fail.
     */
    public final void showNotEnoughCoins(Integer coins) {
        Activity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
        builder.setTitle(2131952483);
        builder.setMessage(AppUtils.getString(2131951931, String.valueOf(coins)));
        builder.setPositiveButton(AppUtils.getString(2131952469), new DialogActionListener(this, 4))
                .setNegativeButton(AppUtils.getString(2131952465), new DialogDismissListener(4));
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * In broadcast mode the flag goes straight to the screen's hidePanel. In chat mode the flag is
     * not read: if the gift layout is visible, it slides down by its own height over 300ms. An
     * AppTask is also posted after 100ms.
     */
    public final void setGiftLayoutVisible(boolean visible) {
        LevelManager broadcast = this.liveBroadcast;
        if (broadcast != null) {
            LiveVideoBroadcastActivity broadcastActivity = broadcast.activity;
            if (broadcastActivity != null && broadcastActivity.screen != null) {
                broadcastActivity.screen.hidePanel(visible);
            }
        } else if (this.chatHolder != null) {
            RelativeLayout giftLayout = (RelativeLayout) ((ChatActivity) this.chatHolder.primary).findViewById(2131364560);
            if (giftLayout.getVisibility() == View.VISIBLE) {
                Animation slideOut = new TranslateAnimation(0.0F, 0.0F, 0.0F, giftLayout.getHeight());
                slideOut.setDuration(300L);
                // setFillAfter keeps the layout at its slid-out position after the animation ends,
                // instead of snapping back.
                slideOut.setFillAfter(true);
                slideOut.setAnimationListener(new AnimationEndHandler(this.chatHolder, giftLayout));
                giftLayout.startAnimation(slideOut);
                new Handler().postDelayed(new AppTask(this.chatHolder, 1, slideOut, giftLayout), 100L);
            }
        }
    }

    /**
     * Prefers the animator already owned by the broadcast overlay, so gift sounds go through the
     * screen's shared instance. A new LiveGiftAnimator is created only when none is available. The
     * result is cached in dataHelper.
     */
    public final LiveGiftAnimator getOrCreateDataHelper() {
        if (this.dataHelper == null) {
            LevelManager broadcast = this.liveBroadcast;
            if (broadcast != null) {
                LiveVideoBroadcastActivity broadcastActivity = broadcast.activity;
                ChatOverlayPanel overlay;
                if (broadcastActivity != null && (overlay = broadcastActivity.screen) != null) {
                    this.dataHelper = overlay.giftAnimator;
                } else {
                    this.dataHelper = null;
                }
            }

            if (this.dataHelper == null) {
                this.dataHelper = new LiveGiftAnimator(this.activity);
            }
        }

        return this.dataHelper;
    }

    /**
     * Sends a confirmed gift by one of three routes. When neither flag is set, it calls sendGift.
     * When hasFreeGift is set, the gift address is compressed by the broadcast storage and
     * DownloadCallback continues. When only canSendFree is set, it calls sendPaidGift. The
     * hasFreeGift route needs broadcast mode. After any route the gift layout is updated and the
     * dialog is dismissed.
     */
    public static void onSendConfirmed(GiftPanel panel, boolean canSendFree, boolean hasFreeGift, UserProfile2 target, String price, boolean confirmed, AlertDialog dialog) {
        try {
            // isSending is set before any route runs, so it is true even if the send later fails
            // or is rejected.
            panel.isSending = true;
            if (!canSendFree && !hasFreeGift) {
                panel.sendGift(dialog, target, Integer.parseInt(price), confirmed);
            } else if (hasFreeGift) {
                panel.liveBroadcast.getStorage()
                        .compressIfNeeded(target.getAddress(), new DownloadCallback(panel, target, dialog, price, canSendFree));
            } else {
                panel.sendPaidGift(dialog, target, Integer.parseInt(price), canSendFree);
            }

            panel.setGiftLayoutVisible(true);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Returns "folder/name" for each asset file in the folder. Names containing "_connected" are
     * left out. Order follows the asset manager's listing. An empty folder gives an empty array.
     */
    public final String[] listAssetFiles(String folder) throws IOException {
        String[] fileNames = this.activity.getAssets().list(folder);
        ArrayList paths = new ArrayList();

        for (int i = 0; i < fileNames.length; ++i) {
            if (!fileNames[i].contains("_connected")) {
                paths.add(StringMathUtils.newBuilderPair(folder, "/").append(fileNames[i]).toString());
            }
        }

        return (String[]) paths.toArray(new String[paths.size()]);
    }

    /**
     * Builds and shows the dialog for one gift. It fills the coin lines, picks a preview for the
     * gift's kind, chooses a dialog theme for the mode, sets the price or free-gift label, and
     * shows the dialog at the bottom of the screen. A second call while a dialog is being shown
     * returns at once. Errors are reported.
     */
    public final void showGiftDialog(UserProfile2 gift, String mediaKey, String price, GameCallbacks callbacks) {
        BaseActivity activity = this.activity;
        try {
            if (this.isShowingDialog) {
                return;
            }

            this.isShowingDialog = true;
            this.isSending = false;
            // BAM and BVM gifts are recognized by their name and get the audio or video preview
            // instead of an image.
            boolean isBam = "BAM".equals(gift.getName());
            boolean isBvm = "BVM".equals(gift.getName());
            // canSendFreeGift also refreshes freeGiftCount, which the free-gift label below reads.
            boolean canSendFree = this.canSendFreeGift(Integer.parseInt(price));
            View giftView = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(2131558539, null);
            TextView amountText = (TextView) giftView.findViewById(2131362437);
            View promoLabel = (TextView) giftView.findViewById(2131362438);
            View sendButton = (TextView) giftView.findViewById(2131362446);
            ((TextView) giftView.findViewById(2131362423))
                    .setText(AppUtils.getString(2131951649, UpdateUserFragment.getInstance().getFormattedCoinAmount()));
            String freeAmount = CoinInfoDialog.INSTANCE.getCoinAmount();
            TextView freeCoinsTextView = (TextView) giftView.findViewById(2131362431);
            // BAM and BVM gifts never show the free-coin line.
            if (!AppUtils.isEmpty(freeAmount) && !isBam && !isBvm) {
                freeCoinsTextView.setText(AppUtils.getString(2131951893,
                        UpdateUserFragment.getInstance().getFormattedFreeCoins(Integer.parseInt(freeAmount))));
                freeCoinsTextView.setVisibility(View.VISIBLE);
            } else {
                freeCoinsTextView.setVisibility(View.GONE);
            }

            View verifiedIcon = giftView.findViewById(2131362440);
            if (gift.isVerified()) {
                verifiedIcon.setVisibility(View.VISIBLE);
            }

            giftView.findViewById(2131362424).setOnClickListener(new PlaceholderClickListener(0));
            GifImageView giftImageView = (GifImageView) giftView.findViewById(2131362439);
            if (isBam || isBvm) {
                // isBam is passed as the audio flag, so BAM previews as audio and BVM as video.
                this.showVideoGift(gift, giftView, isBam);
            } else if (mediaKey.endsWith(".gif")) {
                ((MainActivity) TaskHandler.getInstance().context).getClass();
                ((ImageLoader) MainActivity.appState.activityRef).loadGif(
                        mediaKey, giftImageView,
                        new GameHandler(this, gift, verifiedIcon, giftImageView, mediaKey, 0)
                );
            } else if (gift.isHidden()) {
                // The sticker id is the part of the file name before the first underscore. For
                // example, a key ending in "/33_wave" gives "33", which is passed to the sound
                // player.
                String stickerId = mediaKey.substring(mediaKey.lastIndexOf("/") + 1).split("_")[0];
                this.getOrCreateDataHelper().playGiftSound(DateUtils.generateId(), stickerId, true);
                ViewGroup container = (LinearLayout) giftView.findViewById(2131362426);
                container.removeAllViews();
                Point screenSize = AppUtils.getScreenSize(activity);
                // The animation area takes 30% of the screen height. For example, a 2000px-tall
                // screen gives 600px, drawn at full screen width.
                int animationHeight = (int) Math.round(screenSize.y * 0.3);
                ViewConfig config = ViewConfig.create();
                config.activity = activity;
                config.container = container;
                config.tag = mediaKey;
                config.width = screenSize.x;
                config.height = animationHeight;
                config.rightMargin = 50;
                config.cacheEnabled = true;
                LottieLoader.instance.createAnimation(config);
            } else if (gift.isDeleted()) {
                LinearLayout container = (LinearLayout) giftView.findViewById(2131362426);
                Point screenSize = AppUtils.getScreenSize(activity);
                int animationHeight = (int) Math.round(screenSize.y * 0.3);
                Rect bounds = new Rect();
                bounds.right = screenSize.x;
                bounds.bottom = animationHeight;
                container.getLayoutParams().height = animationHeight;
                // The small gif icon is fixed at 30dp square, while the animation fills the
                // container bounds.
                int iconWidth = Math.round(AppUtils.dpToPx(giftImageView.getContext(), 30));
                int iconHeight = Math.round(AppUtils.dpToPx(giftImageView.getContext(), 30));
                giftImageView.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
                GifImageLoader.getInstance().display(container, mediaKey, bounds, -1, null, null, giftImageView);
            } else {
                ((MainActivity) TaskHandler.getInstance().context).getClass();
                ((ImageLoader) MainActivity.appState.activityRef).loadImage(mediaKey, giftImageView);
            }

            AlertDialog.Builder builder;
            // The dialog theme depends on the mode.
            if (this.liveBroadcast != null) {
                builder = new AlertDialog.Builder(activity, 2132018017);
            } else if (this.chatHolder != null) {
                builder = new AlertDialog.Builder(activity, 2132017464);
            } else {
                builder = null;
            }

            giftView.setLayoutParams(new RelativeLayout.LayoutParams(AppUtils.getScreenSize(activity).x, -2));
            giftView.findViewById(2131362441).setVisibility(View.GONE);
            giftView.findViewById(2131362465).setVisibility(View.VISIBLE);
            builder.setView(giftView);
            sendButton.setOnClickListener(new ActionClickListener2(this, isBam, isBvm, gift, price, canSendFree));
            amountText.setVisibility(View.VISIBLE);
            if (!canSendFree) {
                // With consume set to false this only checks the free coins; nothing is spent.
                // When they cover the price, the price label is hidden.
                if (tryUseFreeGift(Integer.parseInt(price), false)) {
                    amountText.setVisibility(View.GONE);
                } else {
                    amountText.setText(AppUtils.getString(2131951932, price));
                    if (!isBam && !isBvm) {
                        this.setupAmountPicker(giftView, amountText, Integer.parseInt(price));
                    }
                }
            } else {
                // Shows the free gifts left. For example, a limit of 5 with freeGiftCount 2 shows
                // 3.
                amountText.setText(AppUtils.getString(2131951934,
                        String.valueOf(AppSession.instance.userProfile.getFreeGiftLimit().intValue() - this.freeGiftCount)));
            }

            if (gift.isActive()) {
                promoLabel.setVisibility(View.VISIBLE);
            } else {
                promoLabel.setVisibility(View.GONE);
            }

            if (!activity.isFinishing()) {
                this.giftDialog = builder.create();
                this.giftDialog.setOnDismissListener(new DismissListener(this, mediaKey, callbacks, isBam));
                // The background is not dimmed, and the dialog sits at the bottom, centered
                // horizontally.
                this.giftDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                Window window = this.giftDialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                window.setAttributes(attributes);
                this.giftDialog.show();
                // A DelayedHideTask in mode 0 is posted 200ms after the dialog is shown.
                new Handler().postDelayed(new DelayedHideTask(this, 0), 200L);
            }
        } catch (Throwable ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Builds the store-gift pages. Without an argument, the URL list comes from the stored
     * "NEW_STORE_GIFTS" value, with a built-in list as the fallback. Each URL becomes a verified
     * gift priced at the store-gift price, placed after a blank verified entry in slot 0. For
     * example, 3 URLs give 4 items on one page.
     */
    public final void loadStoreGifts(String giftUrls, boolean showTab) {
        String urls;
        if (giftUrls == null) {
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ImageLoader prefs = (ImageLoader) MainActivity.appState.callback;
            urls = prefs.getString("NEW_STORE_GIFTS");
            if (AppUtils.isEmpty(urls)) {
                urls = "https://media0.giphy.com/media/l1HFYV09ZLDZwO1b7T/200w.gif|https://media2.giphy.com/media/l1BgT4M5bQq84JhXq/200w.gif|https://media0.giphy.com/media/7E2CD5Fx7OKCaSCGkT/200w.gif|https://media2.giphy.com/media/xUPGcgvoipFxRtpMl2/200w.gif|https://media2.giphy.com/media/X9G9ZKWo7N2G1z127y/200w.gif|https://media3.giphy.com/media/5q2dpT172KqVjMCCZ4/200w.gif|https://media1.giphy.com/media/26xBuIHicttQ1U91e/200w.gif|https://media2.giphy.com/media/3ohzdOFMQHd15lOOdO/200w.gif|https://media1.giphy.com/media/xT0Gqy7anzYIGRwKpG/200w.gif|https://media3.giphy.com/media/jSPiV5MJIFRQ4V2YU0/200w.gif|https://media1.giphy.com/media/1xObMfsqR5PhzNnY61/200w.gif|https://media2.giphy.com/media/8rEUdhFjcH6AJNkBCG/200w.gif|https://media1.giphy.com/media/l1J9ux9VAWe6FMPmg/200w.gif|https://media0.giphy.com/media/l3vRhV6Tg2nIFpECA/200w.gif|https://media2.giphy.com/media/THrYHnFwR5b45nlpUS/200w.gif|https://media2.giphy.com/media/AhS2bXe7uE3qcqugt9/200w.gif|https://media1.giphy.com/media/l0IymSDP57po9hc8o/200w.gif|https://media0.giphy.com/media/xUPGcHTMTMQMaoPHry/200w.gif|https://media2.giphy.com/media/L4H4y2M6ryFOa5Fbri/200w.gif|https://media1.giphy.com/media/9xjPYG7Djg81yei67L/200w.gif|https://media2.giphy.com/media/3zglsOuPE5u7WbgqHV/200w.gif|https://media0.giphy.com/media/3o752n7afVPrhCHUcg/200w.gif|https://media2.giphy.com/media/3V2N2ZiF8sRfa/200w.gif|https://media1.giphy.com/media/3og0IwLqC23vBu9kLm/200w.gif|https://media1.giphy.com/media/n0lnosk5JX8Dm/200w.gif|https://media2.giphy.com/media/jO2IHm9rCjuSyEOiyf/200w.gif|https://media0.giphy.com/media/3o7aDe7KmC2rZA20Mg/200w.gif|https://media2.giphy.com/media/dw4RwNBfqYhNNFQsKh/200w.gif|https://media2.giphy.com/media/1yiOrnRCCsTEwCoMw9/200w.gif|https://media1.giphy.com/media/3tFeUNyqVTKr3lWKDZ/200w.gif|https://media2.giphy.com/media/PPA6WYcbMMNX425boY/200w.gif|https://media2.giphy.com/media/1zlCNH9Vyc271QuzMh/200w.gif|https://media3.giphy.com/media/3ov9jCNV5rD8mCjsNG/200w.gif|https://media0.giphy.com/media/l0IyaxKjZqenpMIQ8/200w.gif|https://media2.giphy.com/media/3wB3QcqXDMt20/200w.gif|https://media0.giphy.com/media/65ODCwM00NVmEyLsX3/200w.gif|https://media3.giphy.com/media/FMJIaIm1CWbss/200w.gif|https://media2.giphy.com/media/dK0tjRx03fhlK/200w.gif|https://media1.giphy.com/media/xThtae4qPrHpDK5mta/200w.gif|https://media0.giphy.com/media/l1J9QSZBcp9YqNtC0/200w.gif|https://media1.giphy.com/media/xULW8ow0a1eZjl6taw/200w.gif|https://media1.giphy.com/media/l0IynMFPmZKjgei2c/200w.gif|https://media2.giphy.com/media/1gdztl9gWkRqKhGgKx/200w.gif|https://media3.giphy.com/media/3ohze3K1ZJ35yFDgsw/200w.gif|https://media3.giphy.com/media/3oKIPu8QCfgXYS7I3K/200w.gif|https://media0.giphy.com/media/PRnJd9y9M4tRZgA7cW/200w.gif|https://media3.giphy.com/media/8TCWcOcocBO3UuxuDt/200w.gif|https://media3.giphy.com/media/oabMc4R2hZmz6/200w.gif|https://media2.giphy.com/media/duLAn9C6q5UJyXw2TF/200w.gif|https://media2.giphy.com/media/5th7gvNFk2gfQc5fmo/200w.gif|https://media1.giphy.com/media/dADVOzQ6vrQCFQkTQq/200w.gif|https://media2.giphy.com/media/l0IyfURyJDqZrXIFG/200w.gif|https://media1.giphy.com/media/1fccezsvR0ppyAufzs/200w.gif|https://media1.giphy.com/media/l3q2XyZgnd2qzwx6o/200w.gif|https://media3.giphy.com/media/ZE5XiHMFj9ZKLxUVqw/200w.gif";
                // The built-in list is also written back, so later calls read it from storage.
                prefs.putString(
                        "NEW_STORE_GIFTS",
                        "https://media0.giphy.com/media/l1HFYV09ZLDZwO1b7T/200w.gif|https://media2.giphy.com/media/l1BgT4M5bQq84JhXq/200w.gif|https://media0.giphy.com/media/7E2CD5Fx7OKCaSCGkT/200w.gif|https://media2.giphy.com/media/xUPGcgvoipFxRtpMl2/200w.gif|https://media2.giphy.com/media/X9G9ZKWo7N2G1z127y/200w.gif|https://media3.giphy.com/media/5q2dpT172KqVjMCCZ4/200w.gif|https://media1.giphy.com/media/26xBuIHicttQ1U91e/200w.gif|https://media2.giphy.com/media/3ohzdOFMQHd15lOOdO/200w.gif|https://media1.giphy.com/media/xT0Gqy7anzYIGRwKpG/200w.gif|https://media3.giphy.com/media/jSPiV5MJIFRQ4V2YU0/200w.gif|https://media1.giphy.com/media/1xObMfsqR5PhzNnY61/200w.gif|https://media2.giphy.com/media/8rEUdhFjcH6AJNkBCG/200w.gif|https://media1.giphy.com/media/l1J9ux9VAWe6FMPmg/200w.gif|https://media0.giphy.com/media/l3vRhV6Tg2nIFpECA/200w.gif|https://media2.giphy.com/media/THrYHnFwR5b45nlpUS/200w.gif|https://media2.giphy.com/media/AhS2bXe7uE3qcqugt9/200w.gif|https://media1.giphy.com/media/l0IymSDP57po9hc8o/200w.gif|https://media0.giphy.com/media/xUPGcHTMTMQMaoPHry/200w.gif|https://media2.giphy.com/media/L4H4y2M6ryFOa5Fbri/200w.gif|https://media1.giphy.com/media/9xjPYG7Djg81yei67L/200w.gif|https://media2.giphy.com/media/3zglsOuPE5u7WbgqHV/200w.gif|https://media0.giphy.com/media/3o752n7afVPrhCHUcg/200w.gif|https://media2.giphy.com/media/3V2N2ZiF8sRfa/200w.gif|https://media1.giphy.com/media/3og0IwLqC23vBu9kLm/200w.gif|https://media1.giphy.com/media/n0lnosk5JX8Dm/200w.gif|https://media2.giphy.com/media/jO2IHm9rCjuSyEOiyf/200w.gif|https://media0.giphy.com/media/3o7aDe7KmC2rZA20Mg/200w.gif|https://media2.giphy.com/media/dw4RwNBfqYhNNFQsKh/200w.gif|https://media2.giphy.com/media/1yiOrnRCCsTEwCoMw9/200w.gif|https://media1.giphy.com/media/3tFeUNyqVTKr3lWKDZ/200w.gif|https://media2.giphy.com/media/PPA6WYcbMMNX425boY/200w.gif|https://media2.giphy.com/media/1zlCNH9Vyc271QuzMh/200w.gif|https://media3.giphy.com/media/3ov9jCNV5rD8mCjsNG/200w.gif|https://media0.giphy.com/media/l0IyaxKjZqenpMIQ8/200w.gif|https://media2.giphy.com/media/3wB3QcqXDMt20/200w.gif|https://media0.giphy.com/media/65ODCwM00NVmEyLsX3/200w.gif|https://media3.giphy.com/media/FMJIaIm1CWbss/200w.gif|https://media2.giphy.com/media/dK0tjRx03fhlK/200w.gif|https://media1.giphy.com/media/xThtae4qPrHpDK5mta/200w.gif|https://media0.giphy.com/media/l1J9QSZBcp9YqNtC0/200w.gif|https://media1.giphy.com/media/xULW8ow0a1eZjl6taw/200w.gif|https://media1.giphy.com/media/l0IynMFPmZKjgei2c/200w.gif|https://media2.giphy.com/media/1gdztl9gWkRqKhGgKx/200w.gif|https://media3.giphy.com/media/3ohze3K1ZJ35yFDgsw/200w.gif|https://media3.giphy.com/media/3oKIPu8QCfgXYS7I3K/200w.gif|https://media0.giphy.com/media/PRnJd9y9M4tRZgA7cW/200w.gif|https://media3.giphy.com/media/8TCWcOcocBO3UuxuDt/200w.gif|https://media3.giphy.com/media/oabMc4R2hZmz6/200w.gif|https://media2.giphy.com/media/duLAn9C6q5UJyXw2TF/200w.gif|https://media2.giphy.com/media/5th7gvNFk2gfQc5fmo/200w.gif|https://media1.giphy.com/media/dADVOzQ6vrQCFQkTQq/200w.gif|https://media2.giphy.com/media/l0IyfURyJDqZrXIFG/200w.gif|https://media1.giphy.com/media/1fccezsvR0ppyAufzs/200w.gif|https://media1.giphy.com/media/l3q2XyZgnd2qzwx6o/200w.gif|https://media3.giphy.com/media/ZE5XiHMFj9ZKLxUVqw/200w.gif"
                );
            }
        } else {
            urls = giftUrls;
        }

        // With an empty URL string the array keeps its single slot, and only the store entry is
        // paged.
        UserProfile2[] gifts = new UserProfile2[1];
        if (!AppUtils.isEmpty(urls)) {
            // The pipe is escaped because split takes a regular expression, where a bare "|" would
            // match an empty string.
            String[] urlParts = urls.split("\\|");
            gifts = new UserProfile2[urlParts.length + 1];
            int index = 1;

            for (String url : urlParts) {
                UserProfile2 gift = new UserProfile2(0);
                gift.setAddress(url);
                gift.setCity(String.valueOf(AppSession.instance.userProfile.getStoreGiftPrice()));
                gift.setVerified(true);
                gifts[index] = gift;
                ++index;
            }
        }

        // The first slot stays an empty store entry
        UserProfile2 storeEntry = new UserProfile2(0);
        storeEntry.setVerified(true);
        gifts[0] = storeEntry;
        this.storeGiftMap = groupIntoPages(gifts);
        if (showTab) {
            if (giftUrls != null) {
                // When an explicit URL list arrives, the tab switch is deferred by 500ms on the
                // main looper through DelayedHideTask mode 1. It is not shown right away.
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedHideTask(this, 1), 500L);
                return;
            }

            this.showTab("STORE");
        }
    }

    /**
     * Starts a loading pass unless one is already running. setupViews clears isLoading again. It
     * inflates the panel once, reads the three gift groups from StickerManager, and requests every
     * missing group through one shared loader callback. When all groups are already present, views
     * are set up right away. When any group is missing, setupViews is not called here.
     */
    public final void loadGiftData() {
        try {
            if (!this.isLoading) {
                this.isLoading = true;
                if (this.rootView == null) {
                    this.rootView = this.activity.getLayoutInflater().inflate(2131558541, null);
                }

                StickerManager manager = StickerManager.INSTANCE;
                this.stickerGifts = manager.loadStandardGifts();
                this.storeGifts = manager.loadJsonGifts();
                this.faceGifts = manager.loadSvgaGifts();
                this.pageIndex = 0;
                this.pageItemCount = 0;
                if (this.stickerGifts == null) {
                    // Assignment rather than increment works here because the count was just
                    // zeroed. Each later null group adds one, so the count ends between 0 and 3.
                    this.pageItemCount = 1;
                }

                if (this.storeGifts == null) {
                    ++this.pageItemCount;
                }

                if (this.faceGifts == null) {
                    ++this.pageItemCount;
                }

                // One loader instance serves all group requests made in this pass.
                ImageLoader loader = new ImageLoader(this, 4);
                if (this.stickerGifts == null) {
                    UserProfile2 item = new UserProfile2(0);
                    item.setName(StickerManager.standardGroupKey);
                    manager.requestGiftGroup(loader, item);
                }

                if (this.storeGifts == null) {
                    UserProfile2 item = new UserProfile2(0);
                    item.setName(StickerManager.jsonGroupKey);
                    manager.requestGiftGroup(loader, item);
                }

                if (this.faceGifts == null) {
                    UserProfile2 item = new UserProfile2(0);
                    item.setName(StickerManager.svgaGroupKey);
                    manager.requestGiftGroup(loader, item);
                }

                if (this.pageItemCount == 0) {
                    this.setupViews(this.stickerGifts, this.storeGifts, this.faceGifts);
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Decides whether a gift can be sent free. This is possible only in broadcast mode. It first
     * reloads freeGiftCount from the stored counter for this stream's best score. It then returns
     * true when there is no maximum free price or the price is within it, a limit is set, and the
     * count is below the limit. For example, with limit 3 and maximum 100: price 50 with count 2
     * gives true, count 3 gives false, and price 150 gives false.
     */
    public final boolean canSendFreeGift(Integer price) {
        LevelManager broadcast = this.liveBroadcast;
        if (broadcast != null) {
            Long bestScore = broadcast.getBestScore();
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            String count = ((ImageLoader) MainActivity.appState.callback).getString("STREAM_FREE_GIFT_COUNT_PREFIX_" + bestScore);
            if (!AppUtils.isEmpty(count)) {
                this.freeGiftCount = Integer.parseInt(count);
            } else {
                this.freeGiftCount = 0;
            }

            AppSession session = AppSession.instance;
            if ((session.userProfile.getFreeGiftMaxPrice() == null
                    || price.intValue() <= session.userProfile.getFreeGiftMaxPrice().intValue())
                    && session.userProfile.getFreeGiftLimit() != null
                    && this.freeGiftCount < session.userProfile.getFreeGiftLimit().intValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends a gift by either coins, free coins or a free gift. It checks the coin balance and
     * builds a gift key. It then sends through the broadcast command handler or the chat input,
     * adjusting free coins and points. Afterwards it dismisses the dialog, counts a free broadcast
     * send, and updates the gift layout.
     */
    public final void sendGift(Dialog dialog, UserProfile2 gift, Integer amount, boolean isFree) {
        int coinAmount = UpdateUserFragment.getInstance().getCoinAmount();
        Integer coins = coinAmount;
        // This only checks free coins; they are spent later, once the send is past its remaining
        // checks.
        boolean freeGiftUsed = !isFree && tryUseFreeGift(amount, false);
        // Paid sends need the price times the count. For example, with 100 coins, a price of 30
        // and a count of 4, 120 is needed, so the not-enough-coins dialog shows and nothing is
        // sent.
        if (!isFree && !freeGiftUsed && coinAmount < amount.intValue() * this.coinMultiplier) {
            this.showNotEnoughCoins(coins);
            return;
        }

        String giftKey;
        if (!isFree && !freeGiftUsed) {
            // Paid gifts carry their price in front of the address, for example
            // "30@/stickers/grpg/x.gif". Free and free-coin gifts send the address alone.
            giftKey = amount + "@" + gift.getAddress();
        } else {
            giftKey = gift.getAddress();
        }

        LevelManager broadcast = this.liveBroadcast;
        Long senderId = null;
        String facePayload = null;
        if (broadcast != null) {
            // Face-fly gifts carry a status and need a guest to fly to, so without one the send
            // stops with a message and no coins are spent.
            if (gift.getStatus() != null && !broadcast.activity.screen.hasGuest()) {
                broadcast.activity.showMsg("Gift can not be sent! There is no guest");
                return;
            }

            if (freeGiftUsed) {
                tryUseFreeGift(amount, true);
            }

            // The locked flag is appended, so a paid sticker becomes for example
            // "30@/stickers/grpg/x.gif@false".
            String giftData = StringMathUtils.newBuilderPair(giftKey, "@").append(gift.isLocked()).toString();
            if (this.giftSource == null) {
                LiveVideoBroadcastActivity broadcastActivity = broadcast.activity;
                ChatOverlayPanel overlay;
                if (broadcastActivity != null && (overlay = broadcastActivity.screen) != null) {
                    this.giftSource = overlay.chatCommandHandler;
                } else {
                    this.giftSource = null;
                }
            }

            if (this.giftSource == null) {
                this.giftSource = new ChatCommandHandler();
            }

            ChatCommandHandler sender = this.giftSource;
            Long hostId = this.selectedUserId;
            int multiplier = this.coinMultiplier;
            // The kind code is checked in order: deleted 0, hidden 1, active 3, verified 2,
            // otherwise 4. A gift with several flags takes the first match.
            int giftPresence = gift.isDeleted() ? 0 : gift.isHidden() ? 1 : gift.isActive() ? 3 : gift.isVerified() ? 2 : 4;
            if (gift.getStatus() != null) {
                // A face gift goes from the selected user to the host, or from the first other guest to the host
                Long targetId = this.guestId;
                if (this.selectedUserId != null && !this.selectedUserId.equals(targetId)) {
                    senderId = targetId;
                    targetId = this.selectedUserId;
                } else {
                    ArrayList guests = broadcast.activity.screen.guests;
                    if (guests != null) {
                        for (LiveRoom room : (ArrayList<LiveRoom>) guests) {
                            if (!targetId.equals(room.getHostId())) {
                                senderId = room.getHostId();
                                break;
                            }
                        }
                    }
                }

                // The face type is the index 1 to 4 that addFaceItem stored.
                int faceType = gift.getStatus().index;
                // Wraps the sender, target and type in an f_info tag. For example, sender 7,
                // target 5 and type 2 give f_from 7, f_to 5 and f_type 2 inside f_info.
                facePayload = AppUtils.xmlTag("f_info",
                        AppUtils.xmlTag("f_from", senderId.toString()) + AppUtils.xmlTag("f_to", targetId.toString())
                        + AppUtils.xmlTag("f_type", String.valueOf(faceType)));
            }

            sender.sendGiftCount(this.guestId, hostId, giftData, multiplier, giftPresence, facePayload);
        } else {
            ActionDispatcher chatHolder = this.chatHolder;
            if (chatHolder != null) {
                int multiplier = this.coinMultiplier;
                if (giftKey != null) {
                    Order currentUser = AppSession.instance.currentUser;
                    String giftData = giftKey;
                    Integer giftPrice;
                    // In chat mode the price prefix is split off again. For example, "30@/a.gif"
                    // gives price 30 and data "/a.gif". A key without "@" has no price, which
                    // marks a free or free-coin send.
                    if (giftData.contains("@")) {
                        String pricePart = giftData.substring(0, giftData.indexOf("@"));
                        if (AppUtils.isNumeric(pricePart)) {
                            giftPrice = Integer.parseInt(pricePart);
                        } else {
                            giftPrice = null;
                        }

                        giftData = giftData.substring(giftData.indexOf("@") + 1);
                    } else {
                        giftPrice = null;
                    }

                    String giftCount = null;
                    if (giftPrice != null) {
                        giftCount = String.valueOf(giftPrice);
                    }

                    ChatActivity chatActivity = (ChatActivity) chatHolder.primary;
                    boolean sent;
                    // Giphy addresses go as an img message carrying the sized width and height and
                    // the count. Everything else goes through sendSticker.
                    if (giftData.contains(".giphy")) {
                        ChatInputPanel inputPanel = chatActivity.inputController;
                        GiftPanel panel = (GiftPanel) chatHolder.panel;
                        int width = panel.imageWidth;
                        int height = panel.imageHeight;
                        String message = "<img m-type=\"giphy\" m-height=\"" + height + "\" m-width=\"" + width
                                + "\" gcnt=\"" + multiplier + "\" src=\"" + giftData + "\"  />";
                        Long chatId = inputPanel.recipientId;
                        inputPanel.lastType = "G";
                        inputPanel.lastSubject = giftCount;
                        // When a preview dialog is shown instead, no message is created here. sent
                        // stays false, so no points are subtracted and no info is sent.
                        if (!inputPanel.showPreviewDialog(message, false)) {
                            inputPanel.createMessage(null, chatId, message, "G", giftCount, 0);
                            sent = true;
                        } else {
                            sent = false;
                        }
                    } else {
                        sent = chatActivity.inputController.sendSticker(multiplier, giftData, "G", giftCount);
                    }

                    if (sent) {
                        if (giftPrice != null) {
                            // Points go down by the price times the count, for example 30 × 4 =
                            // 120. Free coins are spent only for sends without a price.
                            ChatOverlayPanel.subtractPoints(currentUser.getUserId(), giftPrice.intValue() * multiplier);
                        } else if (freeGiftUsed) {
                            tryUseFreeGift(amount, true);
                        }
                        chatHolder.sendVideoInfo(currentUser, giftData, giftPrice, String.valueOf(multiplier));
                    }
                }
            }
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        // The per-stream counter is re-read from storage before the increment, so storage stays
        // the count of record. For example, a stored "2" becomes "3".
        if (broadcast != null && isFree) {
            Long bestScore = broadcast.getBestScore();
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            VersusRoundController state = MainActivity.appState;
            String count = ((ImageLoader) state.callback).getString("STREAM_FREE_GIFT_COUNT_PREFIX_" + bestScore);
            if (!AppUtils.isEmpty(count)) {
                this.freeGiftCount = Integer.parseInt(count);
            } else {
                this.freeGiftCount = 0;
            }

            ++this.freeGiftCount;
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ((ImageLoader) state.callback).putString(
                    "STREAM_FREE_GIFT_COUNT_PREFIX_" + bestScore, String.valueOf(this.freeGiftCount)
            );
        }

        this.setGiftLayoutVisible(true);
    }

    /**
     * Sends a gift through a media request in broadcast mode. It checks the coin balance against
     * the price alone, without the count. It then builds a ParticleRenderer callback holding the
     * price, a fresh request id, the free flag and the id parsed from the phone field. A
     * non-numeric phone value throws and is reported. The dialog is then dismissed and the panel
     * hidden.
     */
    public final void sendPaidGift(Dialog dialog, UserProfile2 gift, Integer price, boolean canSendFree) {
        LevelManager broadcast = this.liveBroadcast;
        if (broadcast != null) {
            try {
                int coinAmount = UpdateUserFragment.getInstance().getCoinAmount();
                Integer coins = coinAmount;
                if (coinAmount < price.intValue()) {
                    this.showNotEnoughCoins(coins);
                    return;
                }

                Long requestId = DateUtils.generateId();
                String dataPath = gift.getName();
                Long addressId = Long.parseLong(gift.getPhone());
                String giftData = gift.getAddress();
                Long senderId = AppSession.instance.currentUser.getUserId();
                // The stream's best score is sent as a string alongside the gift name and address.
                String streamVersion = String.valueOf(broadcast.getBestScore());
                MediaDownloader downloader = new MediaDownloader();
                ParticleRenderer callback = new ParticleRenderer();
                callback.owner = this;
                callback.serializable = price;
                callback.lock = requestId;
                callback.ready = canSendFree;
                callback.object = addressId;
                downloader.sendMediaRequest(callback, senderId, giftData, dataPath, requestId, addressId, streamVersion);
                if (dialog != null) {
                    dialog.dismiss();
                }

                LiveVideoBroadcastActivity broadcastActivity = broadcast.activity;
                if (broadcastActivity != null && broadcastActivity.screen != null) {
                    broadcastActivity.screen.hidePanel(true);
                }
            } catch (Exception ex) {
                CrashReporter.instance.report(ex, true);
            }
        }
    }

    /**
     * Attaches the panel to its host and wires it up. It first clears the loading flags. In chat
     * mode the panel is placed in the gift layout, which slides in. In broadcast mode it is shown
     * on the screen panel. On first use it finds the tab views, creates the adapter and listeners,
     * and builds the standard pages. JSON and SVGA pages are built once each when their items
     * arrive. Face pages are built if missing, and the SVGA tab opens the first time.
     */
    public final void setupViews(UserProfile2[] standardItems, UserProfile2[] jsonItems, UserProfile2[] svgaItems) {
        this.isLoading = false;
        this.isTabLoaded = false;
        ActionDispatcher chatHolder = this.chatHolder;
        if (chatHolder != null) {
            View panelView = this.rootView;
            AppCompatActivity chatActivity = (ChatActivity) chatHolder.primary;
            RelativeLayout giftLayout = (RelativeLayout) chatActivity.findViewById(2131364560);
            giftLayout.removeAllViews();
            // INVISIBLE rather than GONE keeps the layout measured, and the slide-in task is
            // posted so it runs after the view is attached.
            giftLayout.setVisibility(View.INVISIBLE);
            ViewHelper.addViewQuietly(giftLayout, panelView);
            giftLayout.setBackgroundColor(chatActivity.getResources().getColor(2131100820));
            giftLayout.post(new SlideInTask(giftLayout, 0));
        } else {
            LevelManager broadcast = this.liveBroadcast;
            if (broadcast != null) {
                // The "gift" tag marks this view inside the broadcast screen's panel.
                this.rootView.setTag("gift");
                View panelView = this.rootView;
                Integer backgroundColor = 2131099700;
                Integer cornerRadius = 16;
                LiveVideoBroadcastActivity broadcastActivity = broadcast.activity;
                if (broadcastActivity != null && broadcastActivity.screen != null) {
                    broadcastActivity.screen.showPanel(panelView, backgroundColor, cornerRadius);
                }

                // The face page is refreshed only while the face tab is shown. refreshFaceItems
                // returns true only on a change, so the adapter is notified only then.
                if ("FACE".equals(this.currentTab) && this.refreshFaceItems()) {
                    GiftPagerAdapter adapter = this.giftPagerAdapter;
                    adapter.pageItems = this.faceGiftMap;
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // This block runs while the views are not yet wired or no standard map exists. It ends by
        // setting both, so later calls skip it.
        if (this.standardGiftMap == null || !this.isViewInitialized) {
            this.tabSvga = this.rootView.findViewById(2131362449);
            this.tabStickers = this.rootView.findViewById(2131362447);
            this.tabFace = this.rootView.findViewById(2131362430);
            this.tabStore = this.rootView.findViewById(2131362448);
            this.tabJson = this.rootView.findViewById(2131362436);
            View faceButton = this.rootView.findViewById(2131362445);
            // Chat mode hides the face tab and face button.
            if (chatHolder != null) {
                this.tabFace.setVisibility(View.GONE);
                faceButton.setVisibility(View.GONE);
            }

            // The default pager is the same view that showTab uses for the SVGA tab.
            this.giftPager = (CustomViewPager) this.rootView.findViewById(2131362462);
            this.dotsContainer = (LinearLayout) this.rootView.findViewById(2131365042);
            this.coinsText = (TextView) this.rootView.findViewById(2131362423);
            this.rootView.findViewById(2131362456).setOnClickListener(new OptionClickListener(this, 0));
            this.rootView.findViewById(2131362424).setOnClickListener(new PlaceholderClickListener(1));
            GiftPagerAdapter adapter = new GiftPagerAdapter();
            adapter.inflater = null;
            adapter.loader = null;
            adapter.dialog = null;
            adapter.dialogHolder = null;
            adapter.mainActivity = (MainActivity) TaskHandler.getInstance().context;
            adapter.handler = this;
            BaseActivity activity = this.activity;
            adapter.hostActivity = activity;
            adapter.pageItems = null;
            adapter.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
            adapter.paddingTop = AppUtils.dpToPx(activity, 15);
            adapter.rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            (adapter.itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)).weight = 1.0F;
            this.giftPagerAdapter = adapter;
            // The first coin update needs coinsText, which is looked up just above.
            this.updateCoinText();
            this.tabStickers.setOnClickListener(new OptionClickListener(this, 1));
            this.tabFace.setOnClickListener(new OptionClickListener(this, 2));
            this.tabStore.setOnClickListener(new OptionClickListener(this, 3));
            this.tabJson.setOnClickListener(new OptionClickListener(this, 4));
            this.tabSvga.setOnClickListener(new OptionClickListener(this, 5));
            faceButton.setOnClickListener(new OptionClickListener(this, 6));
            this.isViewInitialized = true;
            // groupIntoPages never returns null, so after this line standardGiftMap stays set even
            // when standardItems is null.
            this.standardGiftMap = groupIntoPages(standardItems);
        }

        if (this.jsonGiftMap == null && jsonItems != null) {
            this.jsonGiftMap = groupIntoPages(jsonItems);
            // Every JSON item gets hideAccount and every SVGA item gets deleteAccount, once, when
            // its map is first built.
            for (UserProfile2 item : jsonItems) {
                item.hideAccount();
            }
        }

        if (this.svgaGiftMap == null && svgaItems != null) {
            this.svgaGiftMap = groupIntoPages(svgaItems);
            for (UserProfile2 item : svgaItems) {
                item.deleteAccount();
            }
        }

        if (this.faceGiftMap == null) {
            // Face pages are built without opening the face tab.
            this.loadFaceGifts(false);
        }

        if (this.currentTab == null) {
            // currentTab is set before showTab, though showTab sets it again.
            this.currentTab = "SVGA";
            this.showTab("SVGA");
        }

        this.updateCoinText();
        // Refreshes the user spinner with the current host and guests. In chat mode getStreamUsers
        // returns null, so this does nothing.
        this.updateUserSelection(this.getStreamUsers());
    }
}
