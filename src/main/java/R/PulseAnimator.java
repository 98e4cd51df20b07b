/*
 * Binds grid cells for live rooms. getView fills a cached ProfileRowHolder with the room's name
 * and status labels and its activity, marker, badge and visibility icons, then sizes the cover
 * from the screen width and gridSpacing. When the running package name differs from the one
 * compared in getView, each cell also gets up to eight ring views from bindCircleImages, one per
 * badge record. Each ring's image loads through the shared ImageLoader, and its further setup runs
 * in a posted AppTask. bindPulsator colours such a ring from a user id and starts or resumes its
 * pulse animation.
 */
package R;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.capture.LiveGiftAnimator;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.dialog.AppTask;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AdAwareAdapter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CircleBorderPulsator;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.MessageRecord;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public final class PulseAnimator extends AdAwareAdapter {
    /**
     * Subtracted from the screen width before it is split between two columns in getView.
     */
    public int gridSpacing;
    /**
     * Set at the end of the second stage of getView, so it holds the latest row whose bind got
     * that far without an exception.
     */
    public View lastView;

    public PulseAnimator(Object[] items, BaseActivity screen) {
        super(items, screen);
    }

    public static void bindPulsator(PulseAnimator adapter, Long user_id, CircleBorderPulsator pulsator) {

        // the last digit of the id picks the ring color
        String key = String.valueOf(user_id);
        // The digit, 0 to 9, indexes bubbleTextColors; for id 1234 the key ends in "4", so entry 4
        // is used. A null id becomes the string "null", whose last character is not a digit, so
        // parseInt throws.
        int last_number = Integer.parseInt(key.substring(key.length() - 1));
        int color = adapter.activity.getResources().getColor(LiveGiftAnimator.bubbleTextColors[last_number]);

        pulsator.setColor(color);

        // A started pulsator without an animator set only gets its new colour. Otherwise its pulse
        // views and the pulsator itself are shown again and the animation resumes, reversing the
        // pause done in bindCircleImages.
        if (pulsator.isStarted()) {
            if(pulsator.animatorSet == null) {
                return;
            }

            for (View pulse : (ArrayList<View>) pulsator.pulseViews) {
                pulse.setVisibility(View.VISIBLE);
            }

            pulsator.animatorSet.resume();
            pulsator.setVisibility(View.VISIBLE);
        } else {
            pulsator.start();
        }

    }

    public static ProfileRowHolder createViewHolder(View row) {
        ProfileRowHolder holder = new ProfileRowHolder();

        holder.title = row.findViewById(2131364837);
        ViewHelper.applyTextOptions(holder.title);

        holder.avatar = row.findViewById(2131362100);
        holder.photo = row.findViewById(2131362492);
        holder.subtitle = row.findViewById(2131363028);
        holder.icon1 = row.findViewById(2131362515);
        holder.icon2 = row.findViewById(2131362514);
        holder.icon3 = row.findViewById(2131362513);
        holder.icon5 = row.findViewById(2131362742);

        GifImageView gifImageView = row.findViewById(2131363029);
        holder.icon4 = row.findViewById(2131362512);
        holder.label1 = row.findViewById(2131362731);
        holder.label2 = row.findViewById(2131362489);
        holder.icon6 = row.findViewById(2131363024);
        holder.icon7 = row.findViewById(2131363026);
        holder.rowContainer = row.findViewById(2131362510);

        return holder;
    }

    @Override
    public final View getView(int rowPosition, View row, ViewGroup parent) {

        LiveRoom info;
        ProfileRowHolder holder;

        try {

            if (row == null) {
                row = inflater.inflate(2131558543, null);
                holder = createViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ProfileRowHolder) row.getTag();
            }

            // A null item returns the row untouched, so a recycled row keeps what it showed
            // before.
            info = (LiveRoom) getItem(rowPosition);
            if (info == null) {
                return row;
            }

            if (info.getCategory() != null) {
                holder.title.setText(AppUtils.formatFullName(info.getCategory().getName(), info.getCategory().getAge(), info.getCategory().isAccessible()));
                ViewHelper.enableMarquee(holder.title);
            }

            // icon1 is reset to visible and icon2 to gone before the checks, so a recycled row
            // starts from a known state. For an active room, icon2 appears only when the room has
            // a non-empty title.
            holder.icon1.setVisibility(View.VISIBLE);
            holder.icon2.setVisibility(View.GONE);

            if (info.isActive()) {
                holder.icon1.setImageResource(2131231113);
                if (!AppUtils.isEmptyString(info.getTitle())) {
                    holder.icon2.setVisibility(View.VISIBLE);
                }
            } else {
                holder.icon1.setVisibility(View.GONE);
            }

            holder.icon4.setVisibility(View.VISIBLE);
            // icon4 shows one drawable for "M" and another for "F", and is hidden for any other
            // value, including null.
            if ("M".equals(info.getAnnouncement())) {
                holder.icon4.setImageResource(2131231234);
            } else if ("F".equals(info.getAnnouncement())) {
                holder.icon4.setImageResource(2131231233);
            } else {
                holder.icon4.setVisibility(View.GONE);
            }

            if (info.isActive()) {
                // The status comes from the static statusByTarget map keyed by host id. 3, 4 and 2
                // each map to a string; any other or missing status leaves the text null, and the
                // label is then hidden.
                Integer status = (Integer) ChatCommandHandler.statusByTarget.get(info.getHostId());
                String statusText = null;
                if (status != null) {
                    if (status.intValue() == 3) {
                        statusText = AppUtils.getResString(2131952052);
                    } else if (status.intValue() == 4) {
                        statusText = AppUtils.getResString(2131952063);
                    } else if (status.intValue() == 2) {
                        statusText = AppUtils.getResString(2131952065);
                    }
                }
                holder.label1.setText(statusText);
                if (AppUtils.isEmptyText(holder.label1.getText())) {
                    holder.label1.setVisibility(View.GONE);
                } else {
                    holder.label1.setVisibility(View.VISIBLE);
                }
            } else {
                holder.label1.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            // Binding stops here on error, because info and holder may not be set for the steps
            // below.
            CrashReporter.instance.logError(t, true);
            return row;
        }

        Context context = this.activity;
        try {
            // The icons share one slot, and the first matching case wins: quality 1 or more, then
            // pinned, then locked, then one of six cover codes. For example, a pinned room with
            // quality 2 shows the quality drawable, and an unknown cover code hides the slot.
            if (info.getQuality() >= 1) {
                holder.icon6.setImageDrawable(context.getDrawable(info.getQuality() >= 2 ? 2131231532 : 2131231533));
                holder.icon6.setVisibility(View.VISIBLE);
            } else if (info.isPinned()) {
                holder.icon6.setImageDrawable(context.getDrawable(2131231162));
                holder.icon6.setVisibility(View.VISIBLE);
            } else if (info.isLocked()) {
                holder.icon6.setImageDrawable(context.getDrawable(2131231493));
                holder.icon6.setVisibility(View.VISIBLE);
            } else if (!AppUtils.isEmptyString(info.getCoverUrl())) {
                holder.icon6.setVisibility(View.VISIBLE);
                if ("WG".equals(info.getCoverUrl())) {
                    holder.icon6.setImageDrawable(context.getDrawable(2131231554));
                } else if ("PZ".equals(info.getCoverUrl())) {
                    holder.icon6.setImageDrawable(context.getDrawable(2131231440));
                } else if ("BB".equals(info.getCoverUrl())) {
                    holder.icon6.setImageDrawable(context.getDrawable(2131231313));
                } else if ("CC".equals(info.getCoverUrl())) {
                    holder.icon6.setImageDrawable(context.getDrawable(2131231128));
                } else if ("SV".equals(info.getCoverUrl())) {
                    holder.icon6.setImageDrawable(context.getDrawable(2131231501));
                } else if ("BS".equals(info.getCoverUrl())) {
                    holder.icon6.setImageDrawable(context.getDrawable(2131231115));
                } else {
                    holder.icon6.setVisibility(View.GONE);
                }
            } else {
                holder.icon6.setVisibility(View.GONE);
            }

            if (info.isVisible()) {
                holder.icon7.setImageDrawable(context.getDrawable(2131231098));
                holder.icon7.setVisibility(View.VISIBLE);
            } else if (info.isHidden()) {
                holder.icon7.setImageDrawable(context.getDrawable(2131231212));
                holder.icon7.setVisibility(View.VISIBLE);
            } else {
                holder.icon7.setVisibility(View.GONE);
            }

            row.setTag(2131558543, info);

            // Rooms with metadata, or whose category has a parent id, fill the cover with no
            // padding. Others are inset by a tenth or a ninth of the screen width depending on the
            // package name, for example 108 or 120 pixels on a 1080-pixel-wide screen.
            if (info.getCategory().getParentId() != null || info.getMetadata() != null) {
                holder.avatar.setPadding(0, 0, 0, 0);
            } else {
                int padding;
                if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                    padding = AppUtils.getScreenSize(context).x / 10;
                } else {
                    padding = AppUtils.getScreenSize(context).x / 9;
                }

                holder.avatar.setPadding(padding, padding, padding, padding);
            }

            holder.subtitle.setText(AppUtils.formatNumber(info.getSeatCount()));
            // The seat count is shown upright only for rooms in mode one or mode two; all others
            // show it in italics.
            if (info.isModeTwo() || info.isModeOne()) {
                holder.subtitle.setTypeface(null, Typeface.NORMAL);
            } else {
                holder.subtitle.setTypeface(null, Typeface.ITALIC);
            }

            AppUtils.loadIcon(holder.icon5, info.getCategory().getCity(), false);

            int spacing = gridSpacing;
            // Each column gets half of the screen width minus gridSpacing, and w is that times
            // 1.05 or 1.2. For example, width 1080 and spacing 20 give h = 530 and w = 557 or 636.
            // h is applied as the width and w as the height.
            int h = (AppUtils.getScreenSize(context).x - spacing) / 2;

            int w;
            if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                w = Math.round(h * 1.05f);
            } else {
                w = Math.round(h * 1.2f);
            }

            holder.avatar.getLayoutParams().width = h;
            holder.avatar.getLayoutParams().height = w;

            holder.icon3.setVisibility(View.GONE);

            // Rooms whose metadata has an id swap the title and icon4 for a photo and label2, and
            // load the cover from a URL built from the session token and the metadata's parent id.
            // The icon3 drawable depends on whether the metadata is archived, owned by the current
            // user or locked.
            if (info.getMetadata() != null && info.getMetadata().getId() != null) {
                holder.icon3.setVisibility(View.VISIBLE);
                if (info.getMetadata().getArchived() || info.getMetadata().isOwnedByCurrentUser() || info.getMetadata().getLocked()) {
                    holder.icon3.setImageResource(2131231250);
                } else {
                    holder.icon3.setImageResource(2131231252);
                }

                holder.title.setVisibility(View.GONE);
                holder.icon4.setVisibility(View.GONE);
                holder.photo.setVisibility(View.VISIBLE);

                String url = UiUtils.getSessionToken() + "/image?fileId=" + info.getMetadata().getParentId() + "&mobileApp=true";
                ((ImageLoader) MainActivity.appServices.imageLoader).loadImage(url, holder.avatar, "bitmap_transition");
                ((ImageLoader) MainActivity.appServices.imageLoader).loadFromOrder(info.getCategory(), "smallImage=true", holder.photo, "circle");
                holder.label2.setText(info.getMetadata().getName());
                holder.label2.setVisibility(View.VISIBLE);

            } else {
                if (holder.icon1.getColorFilter() != null) {
                    holder.icon1.setColorFilter(null);
                }

                // Rooms without metadata show the title, hide the photo and label2, and load the
                // cover from the category.
                holder.title.setVisibility(View.VISIBLE);
                holder.label2.setVisibility(View.GONE);
                holder.photo.setVisibility(View.GONE);
                ((ImageLoader) MainActivity.appServices.imageLoader).loadFromOrder(info.getCategory(), "mobileApp=true", holder.avatar, "bitmap_transition");
            }

            if (!"com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                View overlay = row.findViewById(2131362716);
                if (overlay != null) {
                    Long matchedId = (Long) overlay.getTag();
                    // An overlay tagged with a different host id belongs to another room. It is
                    // removed from its parent, and the preview manager is asked to dismiss it by
                    // that id.
                    if (!info.getHostId().equals(matchedId)) {
                        ((ViewGroup) overlay.getParent()).removeView(overlay);
                        InlinePreviewManager.getInstance().dismissOverlay(matchedId);
                    }
                }

                bindCircleImages(row, holder.rowContainer, info);
            }

            lastView = row;
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }

        return row;
    }

    public final void bindCircleImages(View row, ViewGroup container, LiveRoom info) {

        MessageRecord[] users;
        try {
            // Before rebinding, every existing ring with an animator set has its pulse views
            // hidden and its animation paused. Then all rings are removed and the container is
            // hidden, so a recycled row keeps no rings or running animations from another room.
            if(container.getChildCount() > 0) {
                for (int i = 0; i < container.getChildCount(); ++i) {
                    CircleBorderPulsator lobby_btn = (CircleBorderPulsator) container.getChildAt(i);
                    if (lobby_btn.animatorSet == null) {
                        continue;
                    }

                    for (View pulse : (ArrayList<View>) lobby_btn.pulseViews) {
                        pulse.setVisibility(View.GONE);
                    }

                    lobby_btn.animatorSet.pause();
                    lobby_btn.setVisibility(View.GONE);
                }

                container.removeAllViews();
                container.setVisibility(View.GONE);
            }

            // Only inactive rooms with at least one badge get rings; active rooms and null or
            // empty badge lists leave the container empty.
            if (info.isActive() || info.getBadges() == null || info.getBadges().length <= 0) {
                return;
            }
            container.setVisibility(View.VISIBLE);
            users = info.getBadges();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
            return;
        }

        BaseActivity a = this.activity;
        try {
            int size;
            // An unmeasured row (width 0) uses a 60dp ring. Otherwise the ring size is half the
            // smaller screen side minus 30dp, divided among at most three rings and capped at 42%
            // of that amount.
            if (row.getMeasuredWidth() == 0) {
                size = AppUtils.dpToPx(a, 60);
            } else {
                Point screenSize = AppUtils.getScreenSize(a);
                int containerSize = (Math.min(screenSize.x, screenSize.y) / 2) - AppUtils.dpToPx(a, 30);
                // For example, on a 1080 by 1920 screen at 3px per dp, containerSize is 540 - 90 =
                // 450 and the cap is 189. Two users give 225, which is capped to 189; three or
                // more give 150.
                int smallestSize = Math.round(0.42f * containerSize);
                int targetWidth = containerSize / Math.min(3, users.length);
                if (targetWidth > smallestSize) {
                    targetWidth = smallestSize;
                }
                size = targetWidth;
            }

            // The image inside each ring is the ring size minus 30dp, but not below 35dp. With a
            // 189px ring at 3px per dp, 99 is raised to 105.
            int minSize = AppUtils.dpToPx(a, 35);
            int maxSize = size - AppUtils.dpToPx(a, 30);
            if (maxSize < minSize) {
                maxSize = minSize;
            }

            int count = 0;
            int outerSize = maxSize;

            for (MessageRecord user : users) {
                // Each user gets a ring inflated from a layout, sized size by size and added to
                // the container; its first child is taken as the image view.
                CircleBorderPulsator host_ring = (CircleBorderPulsator) a.getViewFromLayout(Integer.valueOf(2131558542), null);
                host_ring.setLayoutParams(new FrameLayout.LayoutParams(size, size));

                ViewHelper.addViewQuietly(container, host_ring);

                ImageView image = (ImageView) host_ring.getChildAt(0);
                image.getLayoutParams().width = outerSize;
                image.getLayoutParams().height = outerSize;
                image.setLayoutParams(image.getLayoutParams());

                ImageLoader loader = (ImageLoader) MainActivity.appServices.imageLoader;
                loader.loadWithOptions(ImageLoader.buildImageUrl(user.getAuthor(), "smallImage=true"), image, new String[]{"circle"});

                host_ring.setTag(user);

                // The ring keeps the user as its tag, and an AppTask built with kind 17, the user
                // and the ring is queued to run later on the ring's message queue.
                host_ring.post(new AppTask(this, 17, user, host_ring));

                ++count;
                // At most eight rings are added; any further users are ignored.
                if (count >= 8) {
                    break;
                }
            }

        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
    }
}
