/*
 * List adapter for a media picker's gallery grid. Each cell shows a thumbnail loaded from a local
 * file named after the item's first id, a badge for items of kind 'V', and a remove button. Taps
 * on the thumbnail or the button go to GalleryClickListener together with the cell's position.
 */
package app.callback;

import android.view.View;
import android.view.ViewGroup;

import app.deviceinfo.CrashReporter;
import app.media2.CameraRecorder;
import app.storage.ImageLoader;
import app.ui4.AdAwareAdapter;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.CharRecord;

import java.io.File;

public final class GalleryAdapter extends AdAwareAdapter {
    public MediaPickerDialog owner;
    public int itemSize;

    public GalleryAdapter(Object[] items) {
        super(items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GalleryViewHolder holder;
        // itemSize is applied only when a cell is inflated. Recycled cells keep the size set at
        // that time, so a later change to itemSize only affects new cells.
        int normalSize = itemSize;
        
        try {
            if (view == null) {
                view = inflater.inflate(R.layout.chat_gallery_item, null);
                holder = new GalleryViewHolder();
                holder.thumbnail = view.findViewById(R.id.image);
                holder.badge = view.findViewById(R.id.badge);
                holder.removeButton = view.findViewById(R.id.removeButton);
                holder.thumbnail.getLayoutParams().width = normalSize;
                holder.thumbnail.getLayoutParams().height = normalSize;
                holder.thumbnail.setLayoutParams(holder.thumbnail.getLayoutParams());
                view.setTag(holder);
            } else {
                holder = (GalleryViewHolder) view.getTag();
            }

            // Items must be CharRecord; any other type fails the cast and is caught and logged
            // below.
            CharRecord post = (CharRecord) getItem(position);
            if ('V' == post.getKind()) holder.badge.setVisibility(View.VISIBLE);
            else holder.badge.setVisibility(View.GONE);

            File cacheFile = CameraRecorder.getLocalPhotoFile(owner.mediaType, String.valueOf(post.getFirstId()), ".jpg");
            activity.getClass();

            ImageLoader imageLoader = (ImageLoader) MainActivity.appState.cacheManager;
            imageLoader.loadInto(cacheFile.getAbsolutePath(), holder.thumbnail, "loadAsBitmap");

            // New listeners are made on every bind because a recycled cell moves to another
            // position, and old listeners would act on the wrong item.
            holder.thumbnail.setOnClickListener(new GalleryClickListener(this, position, 0));
            holder.removeButton.setOnClickListener(new GalleryClickListener(this, position, 1));
        } catch (Throwable t) {
            // A failure while binding is logged and the view is returned as far as it got. If
            // inflation itself failed, null is returned.
            CrashReporter.instance.logError(t, true);
        }
        return view;
    }
}
