package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.ui4.AdAwareAdapter;

import com.airbnb.lottie.LottieAnimationView;

import pl.droidsonroids.gif.GifImageView;

/**
 * The sticker grid of a StickerPickerPopup (TaskDispatcher kind 17). Its items are the popup's
 * stickerList codes, set by loadStickers; each cell is a square image view of the popup's
 * cellSize (a GIF view for a GIF sticker), loaded as the popup's reaction row loads its emojis. ItemClickHandler kind 2 reads
 * the tapped cell as that image view.
 */
public final class MediaGridAdapter extends AdAwareAdapter {

    /** The popup whose sizes the cells take. */
    public StickerPickerPopup layoutConfig;

    public MediaGridAdapter(Object[] items) {
        super(items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        String code = (String) getItem(position);
        // a GIF sticker plays in a GIF view (loadUrl loads it into one), any other in a Lottie view
        boolean gif = AppUtils.isGifSticker(code);
        ImageView cell = gif ? (convertView instanceof GifImageView ? (ImageView) convertView : null)
                : (convertView instanceof LottieAnimationView ? (ImageView) convertView : null);
        try {
            StickerPickerPopup popup = layoutConfig;
            if (cell == null) {
                cell = gif ? new GifImageView(parent.getContext()) : new LottieAnimationView(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(popup.cellSize, popup.cellSize));
                cell.setPadding(popup.padding, popup.padding, popup.padding, popup.padding);
            }
            String imageUrl = UiUtils.getSessionToken() + "/img" + code;
            app.callback.ImageLoader.getInstance().loadUrl(imageUrl, cell, -1, null, null, null);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
        return cell;
    }
}
