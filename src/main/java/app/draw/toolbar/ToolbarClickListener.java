package app.draw.toolbar;

import app.dialog.DialogActionListener;
import app.dialog.PositiveClickListener;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;

import R.DialogDismissListener;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.R;
import com.mobile.eris.misc.ApplicationExt;

import app.ui4.ActivityTracker;

/**
 * The {@link View.OnClickListener} implementation used for handling the click events on the
 * {@link android.widget.ImageView} components of the {@link EditToolbar}.
 *
 */
public final class ToolbarClickListener implements View.OnClickListener {

    /**
     * Reference to the {@link EditToolbar} dispatching this {@link View.OnClickListener}.
     *
     * @see View.OnClickListener#onClick(View)
     */
    public final EditToolbar toolbar;

    /**
     * Selects the branch in onClick. EditToolbar uses 0 ellipse, 1 rectangle, 2 text, 3 image, 4
     * save, 5 clear, 6 pen size and 7 draw. Any other value, such as 8 for clip art, takes the
     * default branch.
     */
    public final int action;

    /**
     * Constructs an instance of the {@link ToolbarClickListener} dispatching the click events
     * on the {@link android.widget.ImageView} components of the {@link EditToolbar}.
     *
     * @param toolbar The reference to the {@link EditToolbar} holding the components which this click
     *                listener will handle their click events.
     * @param action The operation performed on click.
     */
    public ToolbarClickListener(final EditToolbar toolbar,
                                final int action) {

        this.action = action;
        this.toolbar = toolbar;
    }

    /**
     * Performs the operation mapped to the clicked {@code View}.
     *
     * @param view The clicked {@code View}.
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public final void onClick(final View view) {

        // Every branch ends by highlighting the clicked view. In branches 2, 3 and 4 the highlight
        // sits outside the try, so it happens even if the dialog or permission request throws.
        switch (action) {

            // Ellipse and rectangle differ only in the operation code. Both reset the shape size
            // to 200 by 100 dp through dpToPx.
            case 0: {

                toolbar.canvas
                        .setCurrentOperation(7);
                toolbar.canvas
                        .setPaintStyle(2);

                toolbar.canvas.shapeWidth = AppUtils.dpToPx(toolbar.activity, 200);
                toolbar.canvas.shapeHeight = AppUtils.dpToPx(toolbar.activity, 100);
                EditToolbar.highlightSelected(toolbar, view);
                break;
            }
            case 1: {

                toolbar.canvas
                        .setCurrentOperation(8);
                toolbar.canvas
                        .setPaintStyle(2);

                toolbar.canvas.shapeWidth = AppUtils.dpToPx(toolbar.activity, 200);
                toolbar.canvas.shapeHeight = AppUtils.dpToPx(toolbar.activity, 100);
                EditToolbar.highlightSelected(toolbar, view);
                break;
            }
            case 2: {

                // A new dialog and EditText are built on every click.
                try {
                    /*
                     * Initialize an instance of the AlertDialog.Builder passing the
                     * Dialog style Id enabling the default dialog style.
                     */
                    final AlertDialog.Builder builder =
                            new AlertDialog.Builder(toolbar.activity, R.style.DialogTheme);

                    builder.setTitle(AppUtils.getString(R.string.overlay_text_note));

                    /*
                     * Initialize a RelativeLayout param to hold the EditText component
                     * to be added to the AlertDialog.Builder view.
                     */
                    RelativeLayout relativeLayout = new RelativeLayout(toolbar.activity);

                    /* The EditText component for the text input. */
                    EditText editText = new EditText(toolbar.activity);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // 16 dp padding on the left and right only, none above or below.
                    int r = AppUtils.dpToPx(toolbar.activity, 16);
                    relativeLayout.setPadding(r,
                            0,
                            r,
                            0);

                    editText.setLayoutParams(params);
                    ViewHelper.addViewQuietly(relativeLayout, editText);

                    builder.setView(relativeLayout);

                    // The EditText itself, not its text, is handed over, so its content can only
                    // be read once OK is pressed.
                    builder.setPositiveButton(AppUtils.getString(R.string.text_ok),
                            new PositiveClickListener(toolbar, editText, 6));

                    builder.setNegativeButton(AppUtils.getString(R.string.dialog_text_cancel), new DialogActionListener(
                            toolbar, 16));

                    final AlertDialog dialog = builder
                            .create();

                    dialog.show();
                } catch (final Exception ex) {

                    /* Log the exception. */
                    CrashReporter.instance.logError(ex, true);
                }

                EditToolbar.highlightSelected(toolbar, view);
                break;
            }
            case 3: {

                try {

                    // Camera and storage permissions are requested together. ImagePickCallback is
                    // passed as the callback, and its onAction opens the picker. Throwable is
                    // caught so errors are logged too.
                    ActivityTracker.getTopActivity()
                            .requestPermission(new String[]{"android.permission.CAMERA",
                                    "android.permission.READ_EXTERNAL_STORAGE"}, new ImagePickCallback(toolbar));

                } catch (final Throwable ex) {

                    /* Log the exception. */
                    CrashReporter.instance.logError(ex, true);
                }

                EditToolbar.highlightSelected(toolbar, view);
                break;
            }
            case 4: {

                try {

                    /*
                     * Initialize an instance of the AlertDialog.Builder passing the
                     * Dialog style Id enabling the default dialog style.
                     */
                    final AlertDialog.Builder builder =
                            new AlertDialog.Builder(toolbar.activity, R.style.DialogTheme);

                    builder.setMessage(AppUtils.getString(R.string.image_editor_confirm_save));

                    final String appName = ApplicationExt.getInstance().appName;

                    // The name has the form <appName>_painting_<millis>. It is fixed when the
                    // dialog opens, not when Yes is pressed.
                    final String name = appName + "_painting_" + DateUtils.currentTimeMillis();

                    builder.setPositiveButton("Yes",
                            new PositiveClickListener(toolbar, name, 7));

                    builder.setNegativeButton("No",
                            new DialogDismissListener(24));

                    final AlertDialog dialog = builder
                            .create();

                    dialog.show();

                } catch (final Exception ex) {

                    /* Log the exception. */
                    CrashReporter.instance.logError(ex, true);
                }

                EditToolbar.highlightSelected(toolbar, view);
                break;
            }
            case 5: {

                toolbar.canvas
                        .setCurrentOperation(1);

                EditToolbar.highlightSelected(toolbar, view);
                break;
            }
            case 6: {

                try {

                    // sizeSeekBar is null until inflateToolbar has run, so the button only
                    // highlights then.
                    if (toolbar.sizeSeekBar != null) {

                        toolbar
                                .sizeSeekBar.setVisibility(View.VISIBLE);
                    }

                    EditToolbar.highlightSelected(toolbar, view);
                } catch (final Exception ex) {

                    /* Log the exception. */
                    CrashReporter.instance.logError(ex, true);
                }

                break;
            }
            case 7: {

                toolbar.canvas
                        .setCurrentOperation(0);

                EditToolbar.highlightSelected(toolbar, view);

                break;
            }
            // Also reached by the clip-art button (8). The item size is reset to 100 dp through
            // dpToPx.
            default: {

                toolbar.canvas
                        .setCurrentOperation(6);
                toolbar.canvas
                        .setPaintStyle(2);

                toolbar.canvas.circleRadius = AppUtils.dpToPx(toolbar.activity, 100);

                EditToolbar.highlightSelected(toolbar, view);
                break;
            }
        }
    }

}
