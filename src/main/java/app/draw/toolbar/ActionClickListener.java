package app.draw.toolbar;

import app.deviceinfo.CrashReporter;

import R.GameCallbacks;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import app.tasks.BackgroundTask;

/**
 * The {@link View.OnClickListener} implementation used for handling the click events on the
 * "Undo", "Redo" and color {@link ImageView} components of the {@link EditToolbar}.
 *
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Reference to the {@link EditToolbar} dispatching this {@link View.OnClickListener}.
     *
     * @see View.OnClickListener#onClick(View)
     */
    public final EditToolbar toolbar;

    /**
     * Reference to the {@link ImageView} to which this {@link View.OnClickListener}
     * is attached.
     *
     * @see View.OnClickListener#onClick(View)
     */
    public final ImageView button;

    /**
     * 0 undoes, 1 redoes, any other value (2 in EditToolbar) opens the colour picker.
     */
    public final int action;

    /**
     * Constructs an instance of the {@link ActionClickListener} dispatching the click events
     * on the {@link ImageView} components of the "Undo", "Redo" and color commands of the
     * {@link EditToolbar}.
     *
     * @param toolbar The reference to the {@link EditToolbar} holding the components which this click
     *                listener will handle their click events.
     * @param sender Reference to the {@link ImageView} component
     *               implementing this {@code View.OnClickListener}.
     * @param action The operation performed on click.
     */
    public ActionClickListener(final EditToolbar toolbar, final ImageView sender, int action) {

        this.action = action;
        this.toolbar = toolbar;
        this.button = sender;
    }

    /**
     * Performs the operation mapped to the clicked {@code View}.
     *
     * @param view The clicked {@code View}.
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public final void onClick(final View view) {

        switch (action) {

            case 0: {
                try {

                    toolbar.canvas
                            .undo();

                    // highlightSelected first tints every "undoredo" view grey. The red filter
                    // must come after it, or this button would end up grey as well.
                    EditToolbar.highlightSelected(toolbar, view);
                    button.setColorFilter(Color.RED,
                            PorterDuff.Mode.SRC_IN);

                } catch (final Exception ex) {

                    /* Log the exception. */
                    CrashReporter.instance.logError(ex, true);
                }

                break;
            }
            case 1: {
                try {

                    toolbar.canvas
                            .redo();

                    EditToolbar.highlightSelected(toolbar, view);
                    button.setColorFilter(Color.RED,
                            PorterDuff.Mode.SRC_IN);

                } catch (final Exception ex) {

                    /* Log the exception. */
                    CrashReporter.instance.logError(ex, true);
                }

                break;
            }
            default: {
                try {

                    // The picker starts from the current brush colour. GameCallbacks receives this
                    // listener as its owner.
                    new BackgroundTask(toolbar.activity,
                            toolbar.canvas.getBrushColorInt(), new GameCallbacks(this, 26))
                            .start();

                    // Highlights button rather than the clicked view. The two are the same when
                    // this listener sits on that button.
                    EditToolbar.highlightSelected(toolbar, button);

                } catch (final Exception ex) {

                    /* Log the exception. */
                    CrashReporter.instance.logError(ex, true);
                }

                break;
            }
        }
    }

}
