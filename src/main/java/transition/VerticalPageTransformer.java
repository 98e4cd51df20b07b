package transition;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Makes the story pager's pages move up and down although the pager scrolls sideways: each page
 * is shifted back by its horizontal offset and moved by the same fraction of its height. Position
 * -1 is the page above, 0 the page shown, 1 the page below.
 */
public final class VerticalPageTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        page.setAlpha(1f);
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(page.getHeight() * position);
    }
}
