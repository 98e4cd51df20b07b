package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.drawing.DrawingCanvas;

/**
 * The painting board of a live broadcast, laid over the stream in its paint area (PaintView.attach;
 * dialog, the window holding it, is null there): a DrawingCanvas, with a preview of the pen's
 * stroke and a bar to change its width. The tools open in optionsDialog, placed at dialogX and
 * dialogY (OptionClickListener) and dragged there (DragTouchListener). canvasView is the same
 * canvas as canvas.
 */
public final class BuyCoinsScreen {

    public final LiveVideoBroadcastActivity activity;
    public final Context context;
    public final Dialog dialog;
    public final DrawingCanvas canvas;
    public final DrawingCanvas canvasView;
    public final View strokePreview;
    public final View strokeBar;
    public Dialog optionsDialog;
    public int dialogX;
    public int dialogY;

    public BuyCoinsScreen(LiveVideoBroadcastActivity activity, Dialog dialog, DrawingCanvas canvas,
                          View strokePreview, View strokeBar) {
        this.activity = activity;
        this.context = activity;
        this.dialog = dialog;
        this.canvas = canvas;
        this.canvasView = canvas;
        this.strokePreview = strokePreview;
        this.strokeBar = strokeBar;
        canvas.init();
    }

    // Puts the tools dialog at dialogX and dialogY.
    public final void positionDialog() {
        place(optionsDialog, dialogX, dialogY);
    }

    private static void place(Dialog target, int x, int y) {
        if (target == null || target.getWindow() == null) {
            return;
        }
        Window window = target.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    // Closes the board and its tools; the drawing is dropped and painting ends.
    public final void close() {
        try {
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            canvas.clear();
            activity.screen.stopPaint();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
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
