package app.draw.toolbar;

import app.callback.ImageLoader;

import app.deviceinfo.CrashReporter;

import app.capture.ActionRunnable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mobile.eris.R;
import com.mobile.eris.activity.UMediaEditActivity;
import com.mobile.eris.drawing.DrawingCanvas;

import app.dialog.SeekListener;

/**
 * Builds the drawing toolbar of the {@link UMediaEditActivity} and controls its
 * {@link DrawingCanvas}.
 *
 */
public final class EditToolbar {

    /**
     * The {@link SeekListener} attached to the {@link SeekBar} component
     * handled by this toolbar.
     *
     * @see #sizeSeekBar
     */
    public final SeekListener seekListener = new SeekListener(this, 3);

    /**
     * Reference to the {@link UMediaEditActivity} enabling {@link DrawingCanvas} editing features.
     */
    public final UMediaEditActivity activity;

    /**
     * Reference to the {@link DrawingCanvas} for editing {@link Bitmap} resources.
     */
    public DrawingCanvas canvas;

    /**
     * Reference to the {@link SeekBar} used for the configuration of the drawing line size of the
     * {@link DrawingCanvas}.
     *
     * @see #inflateToolbar()
     */
    public SeekBar sizeSeekBar;

    /**
     * Reference to the {@link ImageView} used for the preview of the drawing line color of the
     * {@link DrawingCanvas}.
     *
     * @see #inflateToolbar()
     */
    public ImageView previewView;

    /**
     * The canvas is looked up in the activity's own layout, so the content view must already be
     * set. On failure the error is logged and canvas may stay null.
     */
    public EditToolbar(final UMediaEditActivity activity) {

        this.activity = activity;

        try {

            this.canvas = activity
                    .findViewById(R.id.drawing_canvas);

            this.canvas
                    .setVisibility(View.VISIBLE);
            this.canvas
                    .init();

            // ImagePickCallback also serves as the drawing listener. Its onReset and onRefresh do
            // nothing.
            this.canvas
                    .setOnDrawingListener(new ImagePickCallback(this));

            // Brush size 20 matches the seek bar's starting progress in inflateToolbar.
            this.canvas
                    .setBrushSize(20);

        } catch (final Exception ex) {

            /* Log the exception. */
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Highlights the {@link ImageView} which was last selected in the toolbar.
     *
     * @param toolbar The {@link EditToolbar} holding the view.
     * @param view The {@link View} which was selected.
     */
    public static void highlightSelected(final EditToolbar toolbar, final View view) {

        View selected;

        try {

            // Clicks on anything but an ImageView leave the current highlight unchanged.
            if (view == null ||
                    !(view instanceof ImageView)) {

                return;
            }

            // The parent must be a ViewGroup. Otherwise the ClassCastException is logged and
            // nothing is highlighted.
            final ViewGroup viewGroup =
                    ((ViewGroup)
                            view
                                    .getParent());

            // Clears the background of every sibling, the clicked view included. It also returns
            // undo and redo to grey before the new highlight is drawn.
            for(int i = 0; i < viewGroup.getChildCount(); i++) {

                selected = viewGroup.getChildAt(i);
                selected.setBackground(null);

                if (selected instanceof ImageView){

                    if ("undoredo".equals(selected.getTag())) {

                        ((ImageView) selected)
                                .setColorFilter(toolbar.activity.getResources().getColor(R.color.colorGrey90),
                                        PorterDuff.Mode.SRC_IN);

                    }
                }
            }

            // The selected view gets a circular background in the accent colour.
            final ImageView selectedView = (ImageView) view;

            @SuppressLint("ResourceType")
            final int mColor = toolbar.activity.getResources().getColor(R.color.colorAccent);

            final ImageLoader imageLoader = ImageLoader.getInstance();

            final Bitmap bitmap = ImageLoader
                    .drawableToBitmap(new ColorDrawable(mColor));

            selectedView.setBackground(imageLoader
                    .circularDrawable(toolbar.activity, bitmap));

        } catch (final Exception ex) {

            /* Log the exception. */
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Inflates the toolbar layout and attaches the click listeners to its buttons.
     *
     * @return The inflated toolbar {@link View}.
     * @see #highlightSelected(EditToolbar, View)
     */
    public final View inflateToolbar() {

        final UMediaEditActivity activity = this.activity;

        final LayoutInflater layoutInflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the root's layout params are ignored and the caller
        // attaches the returned view.
        @SuppressLint("InflateParams")
        final View view = layoutInflater
                .inflate(R.layout.activity_edit_toolbar, null);

        final ImageView drawButton = view
                .findViewById(R.id.draw_button);

        final ImageView undoButton = view
                .findViewById(R.id.undo_button);

        final ImageView redoButton = view
                .findViewById(R.id.redo_button);

        final ImageView clearButton = view
                .findViewById(R.id.clear_button);

        final ImageView penSizeButton = view
                .findViewById(R.id.line_size_button);

        final ImageView resetButton = view
                .findViewById(R.id.image_reset_button);

        final ImageView billButton = view
                .findViewById(R.id.color_picker_button);

        final ImageView saveButton = view
                .findViewById(R.id.save_button);

        final ImageView clipArtButton = view
                .findViewById(R.id.clip_art_button);

        final ImageView ellipseButton = view
                .findViewById(R.id.ellipse_mode);

        final ImageView rectangleButton = view
                .findViewById(R.id.rectangle_mode);

        final ImageView textButton = view
                .findViewById(R.id.text_button);

        final ImageView imageButton = view
                .findViewById(R.id.image_draw_button);

        final ToolbarClickListener drawClickListener = new ToolbarClickListener(this, 7);

        drawButton
                .setOnClickListener(drawClickListener);

        clipArtButton
                .setOnClickListener(new ToolbarClickListener(this, 8));

        ellipseButton
                .setOnClickListener(new ToolbarClickListener(this, 0));

        rectangleButton
                .setOnClickListener(new ToolbarClickListener(this, 1));

        textButton
                .setOnClickListener(new ToolbarClickListener(this, 2));

        imageButton
                .setOnClickListener(new ToolbarClickListener(this, 3));

        saveButton
                .setOnClickListener(new ToolbarClickListener(this, 4));

        // The tag must equal the "undoredo" string checked in highlightSelected, or these buttons
        // keep their red tint.
        undoButton
                .setTag("undoredo");
        undoButton
                .setOnClickListener(new ActionClickListener(this, undoButton, 0));

        redoButton
                .setTag("undoredo");
        redoButton
                .setOnClickListener(new ActionClickListener(this, redoButton, 1));

        clearButton
                .setOnClickListener(new ToolbarClickListener(this, 5));

        penSizeButton
                .setOnClickListener(new ToolbarClickListener(this, 6));

        resetButton
                .setOnClickListener(new ResetClickListener(this));

        // The preview shows the current brush colour before the first click. canvas must be
        // non-null here.
        updateColorPreview(billButton);

        billButton
                .setOnClickListener(new ActionClickListener(this, billButton, 2));

        @SuppressLint("ResourceType")
        final int mColor = activity.getResources().getColor(R.color.colorAccent);

        final ImageLoader imageLoader = ImageLoader.getInstance();

        final Bitmap bitmap = ImageLoader
                .drawableToBitmap(new ColorDrawable(mColor));

        // The draw button starts highlighted, with the same look highlightSelected gives a
        // selected button.
        drawButton.setBackground(imageLoader
                .circularDrawable(this.activity, bitmap));

        // Looked up in the activity, not in the inflated toolbar view.
        this.previewView = activity
                .findViewById(R.id.bill_preview);

        this.sizeSeekBar = view
                .findViewById(R.id.line_size);

        // The listener is attached before setProgress, so the change to 20 reaches seekListener.
        this.sizeSeekBar
                .setOnSeekBarChangeListener(this.seekListener);

        // Progress is set before max. With the default max of 100, 20 is not clamped, and it stays
        // 20 after max becomes 500.
        this.sizeSeekBar
                .setProgress(20);

        this.sizeSeekBar
                .setMax(500);

        // Hidden until the pen size button (action 6) shows it.
        this.sizeSeekBar
                .setVisibility(View.GONE);

        return view;
    }

    /**
     * Update the {@link ImageView} responsible for the previewing of the desired line color
     * of the {@link DrawingCanvas}.
     * <p>
     * This is performed by configuring the view using a {@link Drawable}
     * of the current brush color.
     *
     * @param view The {@link ImageView} responsible of the previewing capabilities.
     */
    public final void updateColorPreview(final ImageView view) {

        // Uses the current brush colour, so canvas must not be null.
        final Drawable drawable =
                new ColorDrawable(canvas.getBrushColorInt());

        /* Apply the drawable on the view. */
        view
                .setImageDrawable(drawable);

        /* Perform internal drawable operations. */
        view
                .post(new ActionRunnable
                        (this, view, 22));
    }

    /**
     * Sets the picked picture (a file path) as the canvas's background, loaded scaled with a
     * limit of 1200 as the live paint view loads its background.
     */
    public final void defaultBackground(final String path) {
        try {
            final Bitmap bitmap = ImageLoader.getInstance().loadCached(1200, path);
            canvas.setCanvasBackground(bitmap);
        } catch (final Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Clears the canvas's strokes and shapes, which it keeps in static lists, so the next editor
     * starts empty.
     */
    public final void clearAll() {
        try {
            canvas.clear();
        } catch (final Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
