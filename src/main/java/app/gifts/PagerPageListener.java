package app.gifts;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.deviceinfo.CrashReporter;

/**
 * Links the gift categories into a chain. Resting on the first or last page and scrolling again
 * moves to the neighbouring category. The first page of SVGA has no neighbour, and from STORE and
 * JSON the neighbour depends on whether a live broadcast or a call is active.
 */
public final class PagerPageListener implements ViewPager.OnPageChangeListener {
    public final GiftPanel this$0;

    public /* synthetic */ PagerPageListener(GiftPanel callSettings) {
        this.this$0 = callSettings;
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrollStateChanged(int i) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        GiftPanel callSettings = this.this$0;
        try {
            // Once the pager rests on its first or last page, scrolling further switches to the neighbouring category
            if (callSettings.isTabLoaded) {
                if ("SVGA".equals(callSettings.currentTab)) {
                    // An offset of 0.0 and 0 pixels means the pager rests exactly on page position and is
                    // not mid-swipe.
                    if (position == callSettings.pageCount - 1 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        callSettings.showTab("STANDARD");
                    }
                } else if ("STANDARD".equals(callSettings.currentTab)) {
                    if (position == 0 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        callSettings.showTab("SVGA");
                        // After a backward switch the pager jumps to the last page, using
                        // pageCount as read after showTab.
                        callSettings.giftPager.setCurrentItem(callSettings.pageCount - 1);
                    } else if (position == callSettings.pageCount - 1 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        callSettings.showTab("FACE");
                    }
                } else if ("FACE".equals(callSettings.currentTab)) {
                    if (position == 0 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        callSettings.showTab("STANDARD");
                        callSettings.giftPager.setCurrentItem(callSettings.pageCount - 1);
                    } else if (position == callSettings.pageCount - 1 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        callSettings.loadStoreGifts(null, true);
                    }
                } else if ("STORE".equals(callSettings.currentTab)) {
                    if (position == 0 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        if (callSettings.liveBroadcast != null) {
                            callSettings.showTab("FACE");
                        } else if (callSettings.chatHolder != null) {
                            callSettings.showTab("STANDARD");
                        }
                        callSettings.giftPager.setCurrentItem(callSettings.pageCount - 1);
                    } else if (position == callSettings.pageCount - 1 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        if (callSettings.liveBroadcast != null) {
                            callSettings.showTab("JSON");
                        } else if (callSettings.chatHolder != null) {
                            callSettings.showTab("JSON");
                        }
                    }
                } else if ("JSON".equals(callSettings.currentTab)) {
                    if (position == 0 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        if (callSettings.liveBroadcast != null) {
                            callSettings.showTab("FACE");
                        } else if (callSettings.chatHolder != null) {
                            callSettings.loadStoreGifts(null, true);
                        }
                        callSettings.giftPager.setCurrentItem(callSettings.pageCount - 1);
                    } else if (position == callSettings.pageCount - 1 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        callSettings.showTab("SVGA");
                    }
                }
                // A switch takes two resting events at an edge: the first sets the flag, the
                // second acts and clears it.
                callSettings.isTabLoaded = false;
            } else if (callSettings.giftPager.getCurrentItem() != 0 && callSettings.giftPager.getCurrentItem() != callSettings.pageCount - 1 || positionOffset != 0.0 || positionOffsetPixels != 0) {
                callSettings.isTabLoaded = false;
            } else {
                callSettings.isTabLoaded = true;
            }
            ((TextView) callSettings.rootView.findViewById(2131362458)).setVisibility(!"FACE".equals(callSettings.currentTab) ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageSelected(int position) {
        GiftPanel callSettings = this.this$0;
        // Resets every dot before highlighting the selected one. dotViews must hold at least
        // pageCount entries.
        for (int dot = 0; dot < callSettings.pageCount; dot++) {
            callSettings.dotViews[dot].setImageDrawable(callSettings.activity.getDrawable(2131231638));
        }
        callSettings.dotViews[position].setImageDrawable(callSettings.activity.getDrawable(2131231720));
    }
}
