/*
 * Places a small hint button beside the tiles of the MenuAnimator's target as the menu animates.
 * The constructor takes the overlay from the tracked anchor view only when that view is a
 * ViewGroup; otherwise no hint view is ever created. animateClose creates the 40 dp tinted button
 * once and slides it in next to the right-most tile. animateOpen slides it back out toward the
 * screen origin.
 */
package app.ui3;

import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.callback.MenuAnimator;
import app.deviceinfo.ActionListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.ViewHelper;
import app.media2.ClickHandler2;
import app.overlay.OverlayItem;
import app.ui.StickerPickerPopup;
import app.ui4.ActivityTracker;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.ViewAnimatorBuilder;
import game.board.TooltipOverlay;

public final class HintPresenter extends MenuAnimator {
    public ImageView hintView;
    public StickerPickerPopup hintAnimator;
    public final BaseActivity activity;
    public final ViewGroup container;
    public ViewGroup overlay;
    public final Point origin;

    public HintPresenter(BaseActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        View anchor = ActivityTracker.getAnchorView();
        if(anchor != null && anchor instanceof ViewGroup) {
            this.overlay = (ViewGroup)anchor;
        }
        this.origin = AppUtils.getScreenOrigin(activity);
    }

    @Override  // app.callback.MenuAnimator
    public final void animateClose(Point point) {
        super.animateClose(point);
        ViewGroup overlay = this.overlay;
        // The hint view is created only once, and later calls reuse it.
        if(overlay != null && this.hintView == null) {
            ImageView imageView = new ImageView(this.activity);
            int size = AppUtils.dpToPx(this.activity, 40);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setVisibility(View.INVISIBLE);
            imageView.setImageDrawable(this.activity.getDrawable(2131231542));
            imageView.getDrawable().setColorFilter(this.activity.getResources().getColor(2131100816), PorterDuff.Mode.SRC_IN);
            int padding = AppUtils.dpToPx(this.activity, 5);
            imageView.setPadding(padding, padding, padding, padding);
            ViewHelper.addViewQuietly(overlay, imageView);
            this.hintView = imageView;
            // A tap on the hint goes to ClickHandler2 with this presenter and the value 15.
            imageView.setOnClickListener(new ClickHandler2(this, 15));
        }
        if(this.hintView != null) {
            // Place the hint next to the right-most tile
            int maxRight = 0;
            int top = 0;
            // The tile with the greatest offsetX + width wins, and on ties the first one is kept.
            // With no tiles, maxRight and top stay 0, so the hint moves to 10 dp from the left
            // edge.
            for(int i = 0; i < ((TooltipOverlay)this.target).tiles.size(); ++i) {
                OverlayItem item = (OverlayItem)((TooltipOverlay)this.target).tiles.get(i);
                int right = item.offsetX + item.width;
                if(maxRight < right) {
                    top = item.offsetY;
                    maxRight = right;
                }
            }
            // Example: tile right edges of 100 and 220 px on a 2x-density screen give targetX = 20
            // + 220 = 240.
            int targetX = AppUtils.dpToPx(this.activity, 10) + maxRight;
            this.hintView.setVisibility(View.VISIBLE);
            // The slide starts at the screen origin's x plus the hint's own width and lasts 400
            // ms.
            this.hintView.setX(this.origin.x + this.hintView.getLayoutParams().width);
            this.hintView.setY(((float)top));
            ViewAnimatorBuilder animatorBuilder = new ViewAnimatorBuilder(this.hintView);
            animatorBuilder.putPropertyValue(View.X, ((float)targetX));
            animatorBuilder.putPropertyValue(View.Y, ((float)top));
            animatorBuilder.setDuration(400L);
            animatorBuilder.start();
        }
    }

    @Override  // app.callback.MenuAnimator
    public final void animateOpen(Point point) {
        super.animateOpen(point);
        ImageView imageView = this.hintView;
        // The slide-out runs only when the hint exists. It moves the view back to its starting x
        // in 300 ms, and ActionListener(this, 15) is told when the animation ends.
        if(imageView != null && this.overlay != null) {
            ViewAnimatorBuilder animatorBuilder = new ViewAnimatorBuilder(imageView);
            animatorBuilder.putPropertyValue(View.X, ((float)(this.origin.x + this.hintView.getLayoutParams().width)));
            animatorBuilder.addListener(new ActionListener(this, 15));
            animatorBuilder.setDuration(300L);
            animatorBuilder.start();
        }
    }
}
