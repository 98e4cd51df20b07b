package app.bubble;

import android.view.View;
import android.widget.ImageView;

import com.mobile.eris.R;
import com.mobile.eris.broadcast.game.bubble.core.BSLevelView;
import com.mobile.eris.custom.ViewDialog;

import app.deviceinfo.CrashReporter;
import app.group.FrameInfo;
import app.ui.PhotoTask;

/**
 * Applies the chosen image and value, then closes the picker dialog.
 */
public final class TileClickListener implements View.OnClickListener {

    public final ViewDialog dialog;
    public final LevelController owner;
    public final PhotoTask state;
    public final FrameInfo bitmap;
    public final ImageView image;
    public final int value;

    public TileClickListener(LevelController host, ImageView view, FrameInfo bmp, PhotoTask p, int v, ViewDialog d) {
        this.owner = host;
        this.image = view;
        this.bitmap = bmp;
        this.state = p;
        this.value = v;
        this.dialog = d;
    }

    @Override
    public final void onClick(View v) {
        try {
            this.image.setImageBitmap(bitmap.toBitmap());
            // The chosen value is stored in the task's height field.
            state.height = value;
            // The board is redrawn after the dialog closes so the new value shows.
            dialog.dismiss();
            ((BSLevelView)owner.rootView.findViewById(R.id.cardView)).invalidate();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
