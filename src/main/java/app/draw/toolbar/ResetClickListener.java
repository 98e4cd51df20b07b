package app.draw.toolbar;

import app.dialog.DialogActionListener;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import R.DialogDismissListener;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.R;

/**
 * The {@link View.OnClickListener} implementation used for handling the click events on the
 * {@link android.widget.ImageView} for "reset" operations of the {@link EditToolbar}.
 *
 */
public final class ResetClickListener implements View.OnClickListener {

    /**
     * Reference to the {@link EditToolbar} dispatching this {@link View.OnClickListener}.
     *
     * @see View.OnClickListener#onClick(View)
     */
    public final EditToolbar toolbar;

    /**
     * Constructs an instance of the {@link ResetClickListener} dispatching the click events
     * on the {@link android.widget.ImageView} component of the "Reset" command of the
     * {@link EditToolbar}.
     *
     * @param toolbar The reference to the {@link EditToolbar} holding the components which this click
     *                listener will handle their click events.
     *
     */
    public ResetClickListener(final EditToolbar toolbar) {

        this.toolbar = toolbar;
    }

    /**
     * Asks for confirmation before resetting the image.
     *
     * @param view The clicked {@code View}.
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public final void onClick(final View view) {

        // Nothing is reset here. The reset only happens through DialogActionListener once the
        // positive button is pressed, and the negative button just dismisses.
        try {

            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(toolbar.activity, R.style.DialogTheme);

            builder
                    .setMessage(R.string.image_editor_confirm_reset);

            builder
                    .setPositiveButton(AppUtils.getString(R.string.image_editor_reset_image),
                            new DialogActionListener(this, 15));

            builder
                    .setNegativeButton(AppUtils.getString(R.string.text_no),
                            new DialogDismissListener(23));

            final AlertDialog dialog = builder
                    .create();

            dialog.show();

            // Runs only if the dialog was shown. An exception while building it skips the
            // highlight.
            EditToolbar.highlightSelected(toolbar, view);

        } catch (final Exception ex) {

            /* Log the exception. */
            CrashReporter.instance.logError(ex, true);
        }
    }

}
