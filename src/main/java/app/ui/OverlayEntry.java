package app.ui;

import android.view.View;
import android.widget.GridView;

import app.deviceinfo.CrashReporter;

/**
 * Buttons of the sticker popup's reaction bar (StickerPickerPopup.showReactionBar). Mode 0, the
 * bar's more button, opens the sticker grid that outside mode 4 starts hidden, at the popup's full
 * height. Mode 1 closes the popup; its dismiss listener slides the bar away.
 */
public final class OverlayEntry implements View.OnClickListener {
    public final StickerPickerPopup popup;
    public final int mode;

    public OverlayEntry(StickerPickerPopup popup, int mode) {
        this.popup = popup;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        StickerPickerPopup popup = this.popup;
        try {
            if (popup.dialog == null) {
                return;
            }
            if (this.mode == 0) {
                GridView gridView = (GridView) popup.dialog.contentView.findViewById(2131364470);
                gridView.setVisibility(View.VISIBLE);
                popup.dialog.getWindow().setLayout(popup.popupWidth, popup.popupHeight);
                return;
            }
            popup.dialog.dismiss();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
