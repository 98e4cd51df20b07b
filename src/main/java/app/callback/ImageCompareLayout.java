/*
 * Builds a before/after comparison view from two bitmaps: the original goes in a layout cut to
 * half the media width, the modified image fills the full size, and a 2dp divider marks the split.
 * Two seek bars, each spanning the media width and starting at the middle, get SeekBarListener
 * instances that share the clipping layout, the divider and each other. updateDivider applies the
 * current halfWidth to the clipping layout and centres the divider on it.
 */
package app.callback;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.ui4.ActivityTracker;

public final class ImageCompareLayout {
    public static ImageCompareLayout instance;
    public int width;
    public int halfWidth;

    /**
     * createView overwrites both fields from the media width.
     */
    public ImageCompareLayout(int width, int halfWidth) {
        this.width = width;
        this.halfWidth = halfWidth;
    }

    public View createView(int mediaWidth, int mediaHeight, Bitmap original, Bitmap modified) {
        View view = ActivityTracker.getTopActivity().getViewFromLayout(Integer.valueOf(R.layout.storyedit_afterbefore_layout), null);
        ImageView beforVideoImageView = (ImageView)view.findViewById(R.id.beforVideoImageView);
        ImageView afterVideoImageView = (ImageView)view.findViewById(R.id.afterVideoImageView);
        ViewGroup beforLayout = (ViewGroup)view.findViewById(R.id.beforLayout);
        AppCompatSeekBar seekbar = (AppCompatSeekBar)view.findViewById(R.id.beforSeekbar);
        AppCompatSeekBar seekbar2 = (AppCompatSeekBar)view.findViewById(R.id.afterSeekbar);
        ViewGroup afterLayout = (ViewGroup)view.findViewById(R.id.afterLayout);
        View anchorView = view.findViewById(R.id.anchorView);

        beforVideoImageView.setLayoutParams(new RelativeLayout.LayoutParams(mediaWidth, mediaHeight));
        afterVideoImageView.setLayoutParams(new FrameLayout.LayoutParams(mediaWidth, mediaHeight));
        // The before layout starts at half the media width, matching the halfWidth set just below.
        beforLayout.setLayoutParams(new RelativeLayout.LayoutParams(mediaWidth/2, mediaHeight));
        afterLayout.setLayoutParams(new FrameLayout.LayoutParams(mediaWidth, mediaHeight));
        // divider line, 2dp wide, spanning the full media height
        anchorView.setLayoutParams(new RelativeLayout.LayoutParams(AppUtils.dpToPx(anchorView.getContext(), 2), mediaHeight));

        beforVideoImageView.setImageBitmap(original);
        afterVideoImageView.setImageBitmap(modified);
        this.width = mediaWidth;
        this.halfWidth = mediaWidth/2;

        seekbar.setOnSeekBarChangeListener(new SeekBarListener(this, beforLayout, anchorView, seekbar2, 0));
        seekbar2.setOnSeekBarChangeListener(new SeekBarListener(this, beforLayout, anchorView, seekbar, 1));
        // Max and progress come from the fields set above, so for a 1080-pixel media width both
        // bars run from 0 to 1080 and start at 540.
        seekbar.setMax(width);
        seekbar.setProgress(halfWidth);
        seekbar2.setMax(width);
        seekbar2.setProgress(halfWidth);
        // Applies the starting split before the view is returned.
        updateDivider(beforLayout, anchorView);

        return view;
    }

    public void updateDivider(View view, View anchor) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = halfWidth;
        // Centres the divider on the boundary: with halfWidth 540 and a 6-pixel divider, it moves
        // to x 537.
        anchor.setTranslationX((float)(halfWidth - (anchor.getLayoutParams().width / 2)));
        view.setLayoutParams(params);
    }

    public ImageCompareLayout() {}
}
