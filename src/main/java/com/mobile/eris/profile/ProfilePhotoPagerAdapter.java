/*
 * Pages through a profile's photos in a ViewPager, with one page for each entry of the order's
 * links, in one of two layouts chosen by pageType. setProfile rebuilds imageUrls, whose size is
 * the page count. For "profilePage", instantiateItem creates an ImageViewObserver and asks the
 * PersonProfile callback to load photo i at the target size. For "photoPage", it takes a PhotoView
 * from an inflated layout and has the tracked PhotoActivity load it. destroyItem removes whichever
 * view was added.
 */
package com.mobile.eris.profile;

import app.ui3.TileClickListener;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui4.ActivityTracker;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import com.github.chrisbanes.photoview.PhotoView;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.viewpager.CustomViewPager;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.UserProfile3;

import java.util.ArrayList;

public final class ProfilePhotoPagerAdapter extends PagerAdapter {
    public Order profile;
    public LayoutInflater inflater = null;
    /**
     * Each entry is the getUserId() value of one link, in link order.
     */
    public final ArrayList imageUrls = new ArrayList();
    public final MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
    // The same activity, for the listeners that open screens from a photo.
    public final MainActivity context = this.activity;
    /**
     * Target photo size. If it is null, the first profilePage item sets it to a square of half the
     * display width.
     */
    public Point size;
    public final String pageType;
    public final PersonProfile callback;

    public ProfilePhotoPagerAdapter(PersonProfile personProfile, Point point, Order order, String pageType) {
        this.size = point;
        this.pageType = pageType;
        this.callback = personProfile;
        setProfile(order);
        // The inflater comes from the topmost tracked activity, and only photoPage items use it.
        this.inflater = (LayoutInflater) ActivityTracker.getTopActivity().getSystemService("layout_inflater");
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void destroyItem(ViewGroup viewGroup, int i, Object object) {
        if (viewGroup != null) {
            try {
                // PhotoView is an ImageView, so photoPage pages are removed by this first branch.
                if (object instanceof ImageView) {
                    ((ViewPager) viewGroup).removeView((ImageView) object);
                } else if (object instanceof RelativeLayout) {
                    ((ViewPager) viewGroup).removeView((RelativeLayout) object);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final int getCount() {
        return this.imageUrls.size();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        try {
            String type = this.pageType;
            if (type.equals("profilePage")) {
                if (this.size == null) {
                    // For example, a display 1080 pixels wide gives a 540 x 540 size, and later
                    // pages keep that size.
                    int half = AppUtils.getDisplaySize(this.activity).x / 2;
                    this.size = new Point(half, half);
                }
                ImageViewObserver imageViewObserver = new ImageViewObserver(ActivityTracker.getTopActivity());
                imageViewObserver.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
                imageViewObserver.setAdjustViewBounds(true);
                PersonProfile personProfile = this.callback;
                // Without a callback, the view is still returned but is never loaded or added to
                // the container.
                if (personProfile != null) {
                    personProfile.loadPhoto(imageViewObserver, i, this.size);
                    ViewHelper.addViewQuietly(viewGroup, imageViewObserver);
                }
                // The click listener gets this adapter and the position i of the tapped photo.
                imageViewObserver.setOnClickListener(new TileClickListener(this, i, 2));
                return imageViewObserver;
            }
            if (type.equals("photoPage")) {
                PhotoActivity photoActivity = (PhotoActivity) ActivityTracker.findActivity(PhotoActivity.class);
                // The layout is inflated only to obtain its PhotoView. The view is detached from
                // the layout's own pager and then inserted at index 0 of the real container.
                View inflate = this.inflater.inflate(2131558456, null);
                PhotoView photoView = (PhotoView) inflate.findViewById(R.id.imageView);
                ((CustomViewPager) inflate.findViewById(R.id.pager)).removeView(photoView);
                ViewHelper.addViewAt(0, photoView, viewGroup);
                // If no PhotoActivity is tracked, the empty PhotoView is still returned.
                if (photoActivity != null) {
                    photoActivity.loadPhoto(photoView, i);
                }
                return photoView;
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
        // Any other pageType, or a failure above, returns null, and isViewFromObject never matches
        // a null object.
        return null;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final boolean isViewFromObject(View view, Object object) {
        return object != null && view == object;
    }

    public final void setProfile(Order order) {
        this.profile = order;
        ArrayList arrayList = this.imageUrls;
        // The list is cleared first, so a new profile never mixes with the previous profile's
        // photos.
        arrayList.clear();
        // A null order or null links leaves the list empty, which means zero pages.
        if (order == null || order.getLinks() == null) {
            return;
        }
        for (UserProfile3 userProfile3 : order.getLinks()) {
            arrayList.add(userProfile3.getUserId());
        }
    }
}
