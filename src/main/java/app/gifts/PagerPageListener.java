package app.gifts;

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
    public final void onPageScrolled(int i, float f, int i2) {
        GiftPanel callSettings = this.this$0;
        try {
            // Once the pager rests on its first or last page, scrolling further switches to the neighbouring category
            if (callSettings.isTabLoaded) {
                if ("SVGA".equals(callSettings.currentTab)) {
                    // An offset of 0.0 and 0 pixels means the pager rests exactly on page i and is
                    // not mid-swipe.
                    if (i == callSettings.pageCount - 1 && f == 0.0 && i2 == 0) {
                        callSettings.showTab("STANDARD");
                    }
                } else if ("STANDARD".equals(callSettings.currentTab)) {
                    if (i == 0 && f == 0.0 && i2 == 0) {
                        callSettings.showTab("SVGA");
                        // After a backward switch the pager jumps to the last page, using
                        // pageCount as read after showTab.
                        callSettings.giftPager.setCurrentItem(callSettings.pageCount - 1);
                    } else if (i == callSettings.pageCount - 1 && f == 0.0 && i2 == 0) {
                        callSettings.showTab("FACE");
                    }
                } else if ("FACE".equals(callSettings.currentTab)) {
                    if (i == 0 && f == 0.0 && i2 == 0) {
                        callSettings.showTab("STANDARD");
                        callSettings.giftPager.setCurrentItem(callSettings.pageCount - 1);
                    } else if (i == callSettings.pageCount - 1 && f == 0.0 && i2 == 0) {
                        callSettings.loadStoreGifts(null, true);
                    }
                } else if ("STORE".equals(callSettings.currentTab)) {
                    if (i == 0 && f == 0.0 && i2 == 0) {
                        if (callSettings.liveBroadcast != null) {
                            callSettings.showTab("FACE");
                        } else if (callSettings.chatHolder != null) {
                            callSettings.showTab("STANDARD");
                        }
                        callSettings.giftPager.setCurrentItem(callSettings.pageCount - 1);
                    } else if (i == callSettings.pageCount - 1 && f == 0.0 && i2 == 0) {
                        if (callSettings.liveBroadcast != null) {
                            callSettings.showTab("JSON");
                        } else if (callSettings.chatHolder != null) {
                            callSettings.showTab("JSON");
                        }
                    }
                } else if ("JSON".equals(callSettings.currentTab)) {
                    if (i == 0 && f == 0.0 && i2 == 0) {
                        if (callSettings.liveBroadcast != null) {
                            callSettings.showTab("FACE");
                        } else if (callSettings.chatHolder != null) {
                            callSettings.loadStoreGifts(null, true);
                        }
                        callSettings.giftPager.setCurrentItem(callSettings.pageCount - 1);
                    } else if (i == callSettings.pageCount - 1 && f == 0.0 && i2 == 0) {
                        callSettings.showTab("SVGA");
                    }
                }
                // A switch takes two resting events at an edge: the first sets the flag, the
                // second acts and clears it.
                callSettings.isTabLoaded = false;
            } else if (callSettings.giftPager.getCurrentItem() != 0 && callSettings.giftPager.getCurrentItem() != callSettings.pageCount - 1 || f != 0.0 || i2 != 0) {
                callSettings.isTabLoaded = false;
            } else {
                callSettings.isTabLoaded = true;
            }
            ((TextView) callSettings.rootView.findViewById(2131362458)).setVisibility(!"FACE".equals(callSettings.currentTab) ? 8 : 0);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageSelected(int i) {
        GiftPanel callSettings = this.this$0;
        // Resets every dot before highlighting the selected one. dotViews must hold at least
        // pageCount entries.
        for (int i2 = 0; i2 < callSettings.pageCount; i2++) {
            callSettings.dotViews[i2].setImageDrawable(callSettings.activity.getDrawable(2131231638));
        }
        callSettings.dotViews[i].setImageDrawable(callSettings.activity.getDrawable(2131231720));
    }
}
