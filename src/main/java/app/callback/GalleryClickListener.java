/*
 * Click handler for a gallery cell. Action 0 passes the position to the picker dialog's
 * onItemClick, and any other action deletes that cell's item and refreshes the list.
 */
package app.callback;

import android.view.View;

import com.mobile.eris.model.CharRecord;

import app.json.MediaUtils;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;

public final class GalleryClickListener implements View.OnClickListener {
    public final int action;
    public final GalleryAdapter adapter;
    public final int position;

    public GalleryClickListener(GalleryAdapter adapter, int position, int action) {
        this.action = action;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:

                adapter.owner.onItemClick(position);
                break;

            default:

                MediaPickerDialog dialog = adapter.owner;
                int pos = position;

                try {
                    CharRecord post = (CharRecord) dialog.adapter.getItem(pos);
                    Long id = post.getFirstId();
                    ArrayList<Object> ids = new ArrayList<Object>();
                    ids.add(id);
                    // The delete call takes a list, here holding the one id. The array it returns
                    // becomes the adapter's whole item set, so the grid is rebuilt from that
                    // result rather than from the old items.
                    CharRecord[] data = MediaUtils.deleteMediaItems(dialog.mediaType, dialog.chatId, ids);
                    dialog.adapter.updateItems(data);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
        }
    }
}
