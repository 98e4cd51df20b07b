/*
 * Turns the gift pager into a carousel across gift categories. When the pager sits still on its
 * first or last page, the next scroll event switches GiftPanel to the neighbouring tab, and page
 * selection updates the indicator dots. GiftPanel.isTabLoaded guards the switch in two steps: one
 * resting callback at an edge arms it, and the next armed callback performs the switch and disarms
 * it. currentTab, pageCount, giftPager and dotViews are all read from the shared panel.
 */
package app.gifts;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.deviceinfo.CrashReporter;

public final class PagerPageListener implements ViewPager.OnPageChangeListener {
    public final GiftPanel panel;

    public /* synthetic */ PagerPageListener(GiftPanel giftPanel) {
        this.panel = giftPanel;
    }

    /**
     * Scroll state changes are ignored; edge detection relies only on the offsets passed to
     * onPageScrolled.
     */
    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrollStateChanged(int i) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        GiftPanel giftPanel = this.panel;
        try {
            // Once the pager rests on its first or last page, scrolling further switches to the neighbouring category
            if (giftPanel.isTabLoaded) {
                // Going forward from a last page, the order is SVGA, STANDARD, FACE, the store
                // loader, then STORE to JSON and JSON back to SVGA. Going backward from a first
                // page, each tab moves to its predecessor and lands on that tab's last page.
                if ("SVGA".equals(giftPanel.currentTab)) {
                    // An offset of 0.0 and 0 pixels means the pager rests exactly on page position and is
                    // not mid-swipe.
                    if (position == giftPanel.pageCount - 1 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        giftPanel.showTab("STANDARD");
                    }
                } else if ("STANDARD".equals(giftPanel.currentTab)) {
                    if (position == 0 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        giftPanel.showTab("SVGA");
                        // After a backward switch the pager jumps to the last page, using
                        // pageCount as read after showTab.
                        giftPanel.giftPager.setCurrentItem(giftPanel.pageCount - 1);
                    } else if (position == giftPanel.pageCount - 1 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        giftPanel.showTab("FACE");
                    }
                } else if ("FACE".equals(giftPanel.currentTab)) {
                    if (position == 0 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        giftPanel.showTab("STANDARD");
                        giftPanel.giftPager.setCurrentItem(giftPanel.pageCount - 1);
                    } else if (position == giftPanel.pageCount - 1 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        giftPanel.loadStoreGifts(null, true);
                    }
                } else if ("STORE".equals(giftPanel.currentTab)) {
                    if (position == 0 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        // Going backward from STORE, a live broadcast returns to FACE and a chat
                        // returns to STANDARD. With neither set, the tab stays, but the pager
                        // still jumps to its last page.
                        if (giftPanel.liveBroadcast != null) {
                            giftPanel.showTab("FACE");
                        } else if (giftPanel.chatHolder != null) {
                            giftPanel.showTab("STANDARD");
                        }
                        giftPanel.giftPager.setCurrentItem(giftPanel.pageCount - 1);
                    } else if (position == giftPanel.pageCount - 1 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        // A live broadcast and a chat both move forward to JSON. With neither set,
                        // no switch happens.
                        if (giftPanel.liveBroadcast != null) {
                            giftPanel.showTab("JSON");
                        } else if (giftPanel.chatHolder != null) {
                            giftPanel.showTab("JSON");
                        }
                    }
                } else if ("JSON".equals(giftPanel.currentTab)) {
                    if (position == 0 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        // Going backward from JSON, a live broadcast skips STORE and returns to
                        // FACE, while a chat reloads the store gifts instead.
                        if (giftPanel.liveBroadcast != null) {
                            giftPanel.showTab("FACE");
                        } else if (giftPanel.chatHolder != null) {
                            giftPanel.loadStoreGifts(null, true);
                        }
                        giftPanel.giftPager.setCurrentItem(giftPanel.pageCount - 1);
                    } else if (position == giftPanel.pageCount - 1 && positionOffset == 0.0 && positionOffsetPixels == 0) {
                        giftPanel.showTab("SVGA");
                    }
                }
                // The flag is cleared after every armed callback, whether or not a switch
                // happened, so the next switch needs a fresh resting callback at an edge.
                giftPanel.isTabLoaded = false;
            } else if (giftPanel.giftPager.getCurrentItem() != 0 && giftPanel.giftPager.getCurrentItem() != giftPanel.pageCount - 1 || positionOffset != 0.0 || positionOffsetPixels != 0) {
                giftPanel.isTabLoaded = false;
            } else {
                giftPanel.isTabLoaded = true;
            }
            ((TextView) giftPanel.rootView.findViewById(2131362458)).setVisibility(!"FACE".equals(giftPanel.currentTab) ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageSelected(int position) {
        GiftPanel giftPanel = this.panel;
        // Resets every dot before highlighting the selected one. dotViews must hold at least
        // pageCount entries.
        for (int dot = 0; dot < giftPanel.pageCount; dot++) {
            giftPanel.dotViews[dot].setImageDrawable(giftPanel.activity.getDrawable(2131231638));
        }
        giftPanel.dotViews[position].setImageDrawable(giftPanel.activity.getDrawable(2131231720));
    }
}
