/*
 * Adapter whose behavior depends on a view type fixed at construction. Type 0 lists file paths as
 * video thumbnail rows, type 1 lists profile photos behind a leading placeholder cell that holds
 * the beauty filter checkbox, and any other type, including the default 2, lists healing items
 * taken from a live broadcast controller's board state. The untyped source and target fields are
 * cast differently in each mode, so the mode and the objects put in them must match. Each getView
 * branch catches its own failures and reports them to CrashReporter instead of throwing into the
 * list.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.bubble.ActionClickListener;
import app.callback.BeautyPhotoDialog;
import R.AppCallbacks;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.game2.HealingItem;
import app.live2.LiveBroadcastController;
import app.media2.AudioPlayer;
import app.media2.CameraRecorder;
import app.media2.ClickHandler;
import app.callback.ImageLoader;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;
import app.ui4.PrefsHolder;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.UserProfile3;
import com.mobile.eris.profile.ActionClickListener2;
import com.mobile.eris.profile.ActionClickListener3;
import com.mobile.eris.profile.ProfilePhotosFragment;

import overlay.PlayerRowViews;

import java.io.File;

public final class MediaListAdapter extends AdAwareAdapter {

    /**
     * Final and set only by a constructor, so one adapter instance never changes mode; every
     * switch below dispatches on it.
     */
    public final int viewType;
    /**
     * Read only by the healing item code, which needs it to be a LiveBroadcastController whose
     * delegate is the app.live.ui controller.
     */
    public Object source;
    /**
     * Type 0 casts it to AudioPlayer and type 1 to ProfilePhotosFragment. The healing item branch
     * overwrites it with the row holder of whichever row getView bound last.
     */
    public Object target;

    /**
     * Defaults to the healing item mode and passes no items, since that mode takes its count and
     * rows from the board state rather than from this.items.
     */
    public MediaListAdapter() {
        this.viewType = 2;
    }

    public MediaListAdapter(Object[] items, int i) {
        super(items);
        this.viewType = i;
    }

    /**
     * In type 1 the fragment is told to refresh its empty state after the items change, so target
     * must already hold the ProfilePhotosFragment.
     */
    @Override
    public void updateItems(Object[] items) {
        switch (this.viewType) {
            case 1:
                super.updateItems(items);
                ((ProfilePhotosFragment) this.target).updateEmptyState();
                return;
            default:
                super.updateItems(items);
                return;
        }
    }

    /**
     * In type 1 the list is one longer than the input, so three photos become [-1, p0, p1, p2],
     * and a null input still gives the single placeholder cell.
     */
    @Override
    public void setItems(Object[] itemsByPages) {
        Object[] itemsArray;

        switch (this.viewType) {
            case 1:
                // slot 0 holds a -1 placeholder in front of the real items
                itemsArray = new Object[itemsByPages != null ? itemsByPages.length + 1 : 1];
                // getView tests position 0 directly and never reads this value, so it only fills
                // the slot.
                itemsArray[0] = (long) -1;

                for (int i = 1; i < itemsArray.length; i++) {
                    itemsArray[i] = itemsByPages[i - 1];
                }

                // Assigned directly rather than through super.setItems, so only the shifted array
                // is kept.
                this.items = itemsArray;
                return;
            default:
                super.setItems(itemsByPages);
                return;
        }

    }

    @Override
    public int getCount() {
        switch (this.viewType) {
            case 2:
                // The count is the size of the game's healing item list, independent of
                // this.items. getView indexes the same list.
                return ((app.live.ui.LiveBroadcastController) ((LiveBroadcastController) this.source).delegate).boardState.callback.items.size();
            default:
                return super.getCount();
        }
    }

    /**
     * Recycles convertView in types 0 and 2 through a holder stored as the view tag. Type 1
     * inflates a new view on every call.
     */
    @Override
    public final View getView(int position, View view, ViewGroup root) {
        switch (this.viewType) {
            case 0:
                try {
                    ButtonRowHolder buttonHolder;

                    if (view == null) {
                        view = this.inflater.inflate(R.layout.gallery_list_item, null);
                        buttonHolder = new ButtonRowHolder();
                        buttonHolder.container = (RelativeLayout) view.findViewById(R.id.containerGalleryListItem);
                        buttonHolder.button = (AppCompatButton) view.findViewById(R.id.buttonGalleryListItem);
                        view.setTag(buttonHolder);
                    } else {
                        buttonHolder = (ButtonRowHolder) view.getTag();
                    }

                    // A recycled row may still carry the previous thumbnail, tag and listener.
                    // Clearing them first means a missing file leaves the row empty rather than
                    // showing stale content.
                    buttonHolder.container.removeAllViews();
                    buttonHolder.button.setTag(null);
                    buttonHolder.button.setOnClickListener(null);

                    String videoFile = (String) this.getItem(position);
                    File file = new File(videoFile);

                    if (file.exists()) {
                        String fileName = file.getName();
                        // The id is the name up to its first dot, so "12345.jpg" gives "12345".
                        // Long.parseLong then needs it to be numeric; otherwise the catch below
                        // logs the error and the row stays cleared.
                        String videoId = fileName.indexOf(".") != -1 ? fileName.substring(0, fileName.indexOf(".")) : fileName;
                        // This media path feeds both the duration lookup and the click handler,
                        // while the button tag keeps the thumbnail File itself.
                        String videoFileName = videoFile.replaceAll(".jpg", CameraRecorder.MEDIA_EXTENSION);
                        View thumbnurl = ((AudioPlayer) this.target).createThumbnailView(AppSession.instance.currentUser.getUserId(), Long.parseLong(videoId), CameraRecorder.getDuration(videoFileName));

                        ViewHelper.addViewQuietly(buttonHolder.container, thumbnurl);

                        buttonHolder.button.setTag(file);
                        buttonHolder.button.setOnClickListener(new ClickHandler(this, videoFileName, 11));
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                // Returned even after a caught error, in whatever state binding reached.
                return view;
            case 1:
                Context context = this.activity;

                View v = this.inflater.inflate(R.layout.photo_list_record, null);
                ImageView imageView = v.findViewById(R.id.imageViewPhotoListRecord);
                LabelWithCheckBox beautyCheckbox = v.findViewById(R.id.checkboxPhotoListRecord);
                TextView viewById = v.findViewById(R.id.textViewPhotoListRecord);
                ImageView imageViewActiveFlag = v.findViewById(R.id.imageViewFlagPhotoListRecord);
                imageViewActiveFlag.setVisibility(View.GONE);

                try {
                    int listPadding;
                    // Despite its name this is a 10dp margin. Each card is half the screen width
                    // minus that margin, with a 1.2 aspect: at 1080px width and density 3, s1 =
                    // 540 - 30 = 510 and s2 = 612.
                    int photoWidth = AppUtils.dpToPx(imageView.getContext(), 10);
                    int screenPlacementY = AppUtils.getScreenSize(imageView.getContext()).x / 2;
                    int s1 = screenPlacementY - photoWidth;
                    int s2 = Math.round(s1 * 1.2f);

                    imageView.getLayoutParams().width = s1;
                    imageView.getLayoutParams().height = s2;
                    imageView.setLayoutParams(imageView.getLayoutParams());

                    // Adds 2.5 margins below the image for the label, so the example gives
                    // round(612 + 75) = 687px.
                    int cardHeight = (int) Math.round(s2 + (photoWidth * 2.5D));
                    AbsListView.LayoutParams verticalMargin = new AbsListView.LayoutParams(s1, cardHeight);
                    v.setLayoutParams(verticalMargin);
                    viewById.getLayoutParams().width = s1;

                    boolean beautyFilterState;

                    // Position 0 is the placeholder from setItems. Its image is made square and
                    // padded by 30% of the width, 153px when s1 = 510, and it shows the checkbox
                    // instead of the status label.
                    if (position == 0) {
                        imageView.setImageResource(2131231076);
                        imageView.getLayoutParams().height = imageView.getLayoutParams().width;
                        imageView.setLayoutParams(imageView.getLayoutParams());
                        listPadding = (int) Math.round(s1 * 0.3D);
                        imageView.setPadding(listPadding, listPadding, listPadding, listPadding);
                        beautyCheckbox.setVisibility(View.VISIBLE);
                        PrefsHolder prefs = PrefsHolder.getInstance();
                        try {
                            // The filter counts as on unless the stored value is exactly "false",
                            // so a value that was never stored turns it on. A read error turns it
                            // off.
                            beautyFilterState = !"false".equals(prefs.store.getValue("BEAUTY_FILTER"));
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, false);
                            beautyFilterState = false;
                        }
                        // The static flag is refreshed from preferences every time this cell is
                        // bound, and the checkbox is then bound to that flag.
                        BeautyPhotoDialog.sharedFlag = beautyFilterState;
                        beautyCheckbox.bindLabel("checkbox_beauty", AppUtils.getString(2131951795), BeautyPhotoDialog.sharedFlag, true);
                        beautyCheckbox.setResultListener(new AppCallbacks(23));
                        beautyCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                        imageView.setOnClickListener(new ActionClickListener3(this, 6));
                        viewById.setVisibility(View.GONE);
                    } else {
                        beautyCheckbox.setVisibility(View.GONE);
                        viewById.setVisibility(View.VISIBLE);
                        // Every other position holds a UserProfile3 photo, which is looked up
                        // again in the current user's photo list on each bind.
                        UserProfile3 profilePhoto = (UserProfile3) this.getItem(position);
                        ProfilePhotosFragment photosFragment = (ProfilePhotosFragment) this.target;
                        Long photoId = profilePhoto.getId();
                        UserProfile3[] userPhotos = AppSession.instance.currentUser.getPhotos();
                        // Points the fragment at the session's current photo array on every bind.
                        photosFragment.profiles = userPhotos;
                        // TRUE if a matching photo has status "A", FALSE if it matches only with other statuses, null if none matches
                        Boolean mandatory = null;
                        boolean listed = false;
                        if (userPhotos != null && photoId != null) {
                            for (UserProfile3 userPhoto : userPhotos) {
                                // The first match with status "A" ends the scan. A match with
                                // another status only sets listed and the scan goes on, so a later
                                // duplicate id with "A" still gives TRUE.
                                if (photoId.equals(userPhoto.getId())) {
                                    if ("A".equals(userPhoto.getStatus())) {
                                        mandatory = Boolean.TRUE;
                                        break;
                                    }
                                    listed = true;
                                }
                            }
                        }
                        if (mandatory == null && listed) {
                            mandatory = Boolean.FALSE;
                        }
                        // A photo is loaded as a person whose file id (parentId) is the photo.
                        Order request = new Order();
                        request.setUserId(AppSession.instance.currentUser.getUserId());
                        request.setSessionKey(AppSession.instance.currentUser.getSessionKey());
                        request.setDeviceToken(AppSession.instance.currentUser.getDeviceToken());
                        request.setParentId(profilePhoto.getId());
                        // Marks the user's main photo; the flag was hidden at inflation, so other
                        // photos stay unmarked. A null id throws here, and the catch logs it with
                        // the row only partly bound.
                        if (profilePhoto.getId().equals(AppSession.instance.currentUser.getMainPhotoId())) {
                            imageViewActiveFlag.setVisibility(View.VISIBLE);
                        }

                        ((ImageLoader) MainActivity.instance.imageLoader).loadImage(request, "mobileApp=true", imageView);

                        imageView.setOnClickListener(new ActionClickListener2(this, profilePhoto, 3));

                        // When no id matches, neither the text nor the background of the label is
                        // set.
                        if (mandatory != null) {
                            if (mandatory) {
                                viewById.setText(AppUtils.getString(2131952903));
                                viewById.setBackground(context.getDrawable(2131231704));
                            } else {
                                viewById.setText(AppUtils.getString(2131953310));
                                viewById.setBackground(context.getDrawable(2131231705));
                            }
                        }
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return v;
            default:
                LiveBroadcastController broadcastController = (LiveBroadcastController) this.source;
                try {
                    // The holder is made only when a row is inflated and is reused from the tag
                    // afterwards.
                    if (view == null) {
                        view = ((app.live.ui.LiveBroadcastController) broadcastController.delegate).activity.getViewFromLayout(R.layout.broadcast_healing_item, null);
                        this.target = new PlayerRowViews();
                        ((PlayerRowViews) this.target).nameView = view.findViewById(R.id.textViewBroadcastInfosItem);
                        ((PlayerRowViews) this.target).iconView = view.findViewById(R.id.imageViewBroadcastInfosItem);
                        ((PlayerRowViews) this.target).statusView = view.findViewById(R.id.textViewBroadcastInfoStatusItem);
                        ((PlayerRowViews) this.target).weaponIconView = view.findViewById(R.id.imageViewBroadcastWeaponInfosItem);
                        ((PlayerRowViews) this.target).extraIconView = view.findViewById(R.id.imageViewBroadcastInfosItemBroken);
                        ((PlayerRowViews) this.target).detailView = view.findViewById(R.id.textViewStatusBroadcastInfosItem);
                        view.setTag(this.target);
                    } else {
                        this.target = (PlayerRowViews) view.getTag();
                    }

                    // Indexes the same board list that getCount sizes, so positions line up with
                    // it.
                    HealingItem healingItem = (HealingItem) ((app.live.ui.LiveBroadcastController) broadcastController.delegate).boardState.callback.items.get(position);
                    ((PlayerRowViews) this.target).nameView.setText(healingItem.name());

                    Bitmap bitmapSetting = ((app.live.ui.LiveBroadcastController) broadcastController.delegate).audioMixer.getMedicineIcon(healingItem);
                    ((PlayerRowViews) this.target).iconView.setImageBitmap(bitmapSetting);
                    ((PlayerRowViews) this.target).statusView.setText("+" + healingItem.price);
                    ((PlayerRowViews) this.target).detailView.setText(String.valueOf(healingItem.stock));

                    ((PlayerRowViews) this.target).weaponIconView.setOnClickListener(new ActionClickListener(this, healingItem, 8));
                    ((PlayerRowViews) this.target).iconView.setOnClickListener(new app.dialog.ClickHandler(29, this, healingItem, view, false));
                    // Set in both directions because a recycled row may still show the marker from
                    // an earlier item.
                    if (!healingItem.isAvailable()) {
                        ((PlayerRowViews) this.target).extraIconView.setVisibility(View.VISIBLE);
                    } else {
                        ((PlayerRowViews) this.target).extraIconView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    // A failed bind yields a blank, untagged View, so the list still receives a
                    // non-null row.
                    view = new View(((app.live.ui.LiveBroadcastController) broadcastController.delegate).activity);
                }
                return view;
        }
    }
}
