package R;

import androidx.viewpager.widget.ViewPager;

/**
 * Page listener that turns the panel's dot row into a page indicator by highlighting the selected
 * page's dot.
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener
{
    public final FaceEffectPanel owner;

    public PageChangeListener(final FaceEffectPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(final int n, final float n2, final int n3) {
    }

    @Override
    public void onPageScrollStateChanged(final int n) {
    }

    @Override
    public void onPageSelected(final int n) {
        // Every dot is reset before the selected one is set, so exactly one dot is highlighted.
        // pageCount must not exceed dots.length.
        for (int i = 0; i < this.owner.pageCount; ++i) {
            this.owner.dots[i].setImageDrawable(this.owner.activity.getDrawable(2131231638));
        }
        this.owner.dots[n].setImageDrawable(this.owner.activity.getDrawable(2131231720));
    }
}
