package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.drawing.DrawingCanvas;

/**
 * The painting board of a live broadcast: a window over the stream holding a DrawingCanvas, with
 * a preview of the pen's stroke, a bar to change its width and a dialog of tools (OptionClickListener).
 * The window can be dragged (DragTouchListener): windowX and windowY are its place. canvasView is
 * the same canvas as canvas.
 */
public final class BuyCoinsScreen {

    public final LiveVideoBroadcastActivity activity;
    public final Context context;
    public final View window;
    public final DrawingCanvas canvas;
    public final DrawingCanvas canvasView;
    public final View strokePreview;
    public final View strokeBar;
    public final Dialog optionsDialog;
    public int windowX;
    public int windowY;

    public BuyCoinsScreen(LiveVideoBroadcastActivity activity, View window, DrawingCanvas canvas,
                          View strokePreview, View strokeBar, Dialog optionsDialog) {
        this.activity = activity;
        this.context = activity;
        this.window = window;
        this.canvas = canvas;
        this.canvasView = canvas;
        this.strokePreview = strokePreview;
        this.strokeBar = strokeBar;
        this.optionsDialog = optionsDialog;
        this.windowX = (int) window.getX();
        this.windowY = (int) window.getY();
        canvas.init();
        window.setOnTouchListener(new DragTouchListener(this));
    }

    // Puts the window where it was dragged to.
    public final void updatePosition() {
        window.setX(windowX);
        window.setY(windowY);
    }

    // Marks the chosen color among the swatches next to it.
    public final void highlightColor(View rootView, ImageView chosen) {
        if (chosen.getParent() instanceof ViewGroup) {
            ViewGroup swatches = (ViewGroup) chosen.getParent();
            for (int i = 0; i < swatches.getChildCount(); i++) {
                swatches.getChildAt(i).setSelected(false);
            }
        }
        chosen.setSelected(true);
        if (strokePreview != null) {
            strokePreview.setBackgroundColor(canvas.getBrushColorInt());
        }
    }

    // A tool was chosen: the tools dialog closes.
    public static void onOptionChosen(BuyCoinsScreen screen) {
        if (screen.optionsDialog != null && screen.optionsDialog.isShowing()) {
            screen.optionsDialog.dismiss();
        }
    }

    // After the board was cleared: hides the stroke preview and redraws the board.
    public static void refreshTools(BuyCoinsScreen screen) {
        if (screen.strokePreview != null) {
            screen.strokePreview.setVisibility(View.GONE);
        }
        screen.canvas.invalidate();
    }
}
