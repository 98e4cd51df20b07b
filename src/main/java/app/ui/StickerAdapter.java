/*
 * Grid adapter that shows an array of sticker codes as square cells of itemSize pixels.
 * createItemView picks the view class from the code's type: a LottieAnimationView, a GifImageView
 * or a plain ImageView. It tags each view with its IconHolder, so getView can reuse a recycled
 * view only when its class still fits the new code. Images are requested through ImageLoader from
 * the session token plus "/img" plus the code. The positions map remembers which position each
 * view last requested, so a view shown again at the same position is not reloaded.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.ui4.AdAwareAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;

import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public final class StickerAdapter extends AdAwareAdapter {
    /**
     * Side of each square cell in pixels: 35 dp for the "grp1" group and 60 dp for every other
     * group.
     */
    public final int itemSize;


    /**
     * Group this adapter shows; the value "history" turns on the per-item padding rule in getView.
     */
    public final String groupKey;

    public StickerAdapter(BaseActivity bas, MainActivity activity, String[] sticks, String grp) {
        super(sticks, bas);

        this.groupKey = grp;

        int size = AppUtils.dpToPx(activity, 35);
        final String key = "grp1";

        // Only an exact "grp1" match gets the smaller 35 dp cell; a null grp falls to the 60 dp
        // branch, since equals is called on the constant.
        if (key.equals(grp)) {
            this.itemSize = size;
        } else {
            this.itemSize = AppUtils.dpToPx(activity, 60);
        }
    }


    /**
     * Lottie is tested before GIF, so a code that matched both would get a Lottie view. Every
     * branch gives FIT_XY scaling and size-by-size layout params, so only the view class differs.
     */
    public final ImageView createItemView(String code) {
        int size = itemSize;

        IconHolder holder;
        if (AppUtils.isLottieSticker(code)) {
            holder = new IconHolder();
            LottieAnimationView lottie = new LottieAnimationView(inflater.getContext());
            lottie.setScaleType(ImageView.ScaleType.FIT_XY);
            lottie.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            holder.iconView = lottie;
        } else if (AppUtils.isGifSticker(code)) {
            holder = new IconHolder();
            GifImageView gifView = new GifImageView(inflater.getContext());
            gifView.setScaleType(ImageView.ScaleType.FIT_XY);
            gifView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            holder.iconView = gifView;
        } else {
            holder = new IconHolder();
            ImageView image = new ImageView(inflater.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            holder.iconView = image;
        }

        // getView casts every recycled view's tag back to IconHolder, so each view built here must
        // carry it.
        holder.iconView.setTag(holder);
        return holder.iconView;
    }

    @Override
    public final View getView(int pos, View convert, ViewGroup parent) {
        try {
            String code = (String) getItem(pos);
            if (convert == null) {
                convert = createItemView(code);
            } else {
                IconHolder tag = (IconHolder) convert.getTag();
                boolean needNew = false;

                // A recycled view is replaced when its class does not fit the code: a GIF view for
                // a non-GIF code, a Lottie view for a non-Lottie code, or a plain view for a GIF
                // or Lottie code. For example, a recycled GifImageView asked to show a static
                // sticker gets a new plain ImageView.
                if (tag.iconView instanceof GifImageView && !AppUtils.isGifSticker(code)) {
                    needNew = true;
                } else if (tag.iconView instanceof LottieAnimationView && !AppUtils.isLottieSticker(code)) {
                    needNew = true;
                } else
                    needNew = !(tag.iconView instanceof GifImageView ||
                                    tag.iconView instanceof LottieAnimationView) &&
                            (AppUtils.isGifSticker(code) || AppUtils.isLottieSticker(code));

                if (needNew) {
                    // A freshly built view has no entry in positions, so the image load below
                    // always runs for it.
                    convert = createItemView(code);
                }
            }

            IconHolder holder = (IconHolder) convert.getTag();
            View img = (View) holder.iconView;


            // Padding is set on every call in the history group because views are recycled across
            // items. Codes under "/stickers/grp1/" get 8 dp on each side and all others get 0.
            if ("history".equals(groupKey)) {
                int pad = 0;
                if (code != null && code.contains("/stickers/grp1/")) {
                    pad = AppUtils.dpToPx(img.getContext(), 8);
                }
                img.setPadding(pad, pad, pad, pad);
            }
            // Load the image only when the view is not already bound to this position
            HashMap<View, Integer> positions = this.positions;
            Integer lastPos = positions.get(holder.iconView);
            // lastPos is unboxed here, so the comparison is by value. A view that last loaded
            // position 3 and is asked for 3 again skips the load; if it is recycled to position 7,
            // it loads.
            if (lastPos == null || lastPos != pos) {
                String fileName = UiUtils.getSessionToken() + "/img" + code;

                app.callback.ImageLoader.getInstance().loadUrl(fileName, holder.iconView, -1, null, null, null);

                positions.put(holder.iconView, pos);
            }
        } catch (Throwable e) {
            // Any failure is logged, and whatever view convert holds at that point is returned.
            CrashReporter.instance.logError(e, true);
        }
        return convert;
    }

    /**
     * Keyed by item view; getView reads and writes it to decide whether an image request is
     * needed.
     */
    public final HashMap<View, Integer> positions = new HashMap<>();
}
