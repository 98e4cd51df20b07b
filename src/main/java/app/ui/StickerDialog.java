package app.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

/**
 * The sticker popup's dialog. It keeps the view it shows, so a later show can refresh the grid in
 * place.
 */
public final class StickerDialog extends AppCompatDialog {
    public View contentView;

    public StickerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        this.contentView = view;
    }
}
