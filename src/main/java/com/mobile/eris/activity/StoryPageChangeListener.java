/*
 * Tracks the page selected in the story pager and acts when scrolling settles. Each idle state
 * passes the last selected position to selectPage. On the first idle with a horizontal pager, a
 * VerticalPageTransformer is installed, once only. Selecting a page also hides the keyboard if it
 * is showing.
 */
package com.mobile.eris.activity;

import androidx.viewpager2.widget.ViewPager2;

import transition.VerticalPageTransformer;
import app.deviceinfo.CrashReporter;

public final class StoryPageChangeListener extends ViewPager2.OnPageChangeCallback {
  public StoryPageChangeListener(StoryActivity activity) {
    this.activity = activity;
    // Stays -1 until the first onPageSelected, so an idle state before any selection passes -1 to
    // selectPage.
    this.currentPage = -1;
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
    // The selection is applied only when scrolling goes idle, so pages swiped past mid-gesture are
    // never selected.
    if (state == ViewPager2.SCROLL_STATE_IDLE) {
      activity.selectPage(currentPage);
      if (!transformerApplied
          && activity.pagerAdapter.viewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL) {
        activity.pagerAdapter.viewPager.setPageTransformer(new VerticalPageTransformer());
        transformerApplied = true;
      }
    }
  }

  @Override
  public final void onPageSelected(int position) {
    BaseActivity activity = this.activity;
    try {
      currentPage = position;
      if (activity.isKeyboardVisible()) {
        activity.hideKeyboard(null);
      }
    } catch (Exception exception) {
      CrashReporter.instance.logError(exception, true);
    }
  }

  /**
   * Set once the transformer is installed and never reset here, so later idle states skip the
   * check.
   */
  public boolean transformerApplied;
  public int currentPage;
  public final StoryActivity activity;
}
