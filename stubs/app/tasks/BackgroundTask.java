package app.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import app.events.EventListener;

/**
 * Stand-in for the colour picker dialog the app bundles (AmbilWarna's hue and saturation picker):
 * a row of swatches sharing the dialog's width, the starting colour first, on a dark grey ground that
 * shows black and white apart. A picked colour goes to the listener's onSuccess; Cancel picks nothing.
 */
public final class BackgroundTask {
    private static final int[] SWATCHES = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    public final Context context;
    public final int color;
    public final EventListener listener;

    public BackgroundTask(Context context, int color, EventListener listener) {
        this.context = context;
        this.color = color;
        this.listener = listener;
    }

    public void start() {
        LinearLayout row = new LinearLayout(context);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(row)
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        int[] colors = new int[SWATCHES.length + 1];
        colors[0] = color;
        System.arraycopy(SWATCHES, 0, colors, 1, SWATCHES.length);
        for (int swatch : colors) {
            View view = new View(context);
            view.setBackgroundColor(swatch);
            view.setOnClickListener(v -> {
                dialog.dismiss();
                listener.onSuccess(swatch);
            });
            row.addView(view, new LinearLayout.LayoutParams(0, size, 1));
        }
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
    }
}
