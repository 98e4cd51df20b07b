/*
 * Runs one toolbar button's action on one overlay view, using the mode chosen when inflateToolbar
 * creates the listener. Modes 0 to 3 toggle the overlay's background, open colour pickers for the
 * overlay and its text, and show a delete confirmation. Modes 4 and 5 resize, 6 and 7 rotate, 8
 * toggles bold, and any other value toggles italic. Most actions end with the toolbar's
 * refreshLayout, either here or inside the static helper they call. Most modes cast the clicked
 * view to ImageView, so a click from another view type goes to the logged catch.
 */
package media.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.callback.CallbackRouter;
import R.DialogDismissListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.PositiveClickListener;
import app.draw.toolbar.OverlayEditText;

// Click handler for the buttons of TextStyleToolbar; mode picks the action.
public final class ToolbarClickListener implements View.OnClickListener {

    public final int mode;
    public final TextStyleToolbar toolbar;
    /**
     * The overlay the actions apply to, fixed when the toolbar was wired for it.
     */
    public final View target;

    public ToolbarClickListener(TextStyleToolbar toolbar, View target, int mode) {
        this.mode = mode;
        this.toolbar = toolbar;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                View target = this.target;
                TextStyleToolbar tb = this.toolbar;
                try {
                    ImageView iv = (ImageView) view;
                    // The highlight is cleared first and set again only when the background is
                    // being removed, so a highlighted button means the overlay has no background.
                    view.setBackground(null);
                    boolean isTextView = target instanceof OverlayEditText;
                    Drawable highlight = tb.highlightDrawable;
                    Context ctx = tb.activity;
                    // Text overlays and LinearLayout overlays get different background drawables.
                    // Any other view type keeps its background, and its button stays
                    // unhighlighted.
                    if (isTextView) {
                        if (target.getBackground() == null) {
                            target.setBackground(ctx.getDrawable(2131231674));
                        } else {
                            target.setBackground(null);
                            view.setBackground(highlight);
                        }
                    } else if (target instanceof LinearLayout) {
                        if (target.getBackground() == null) {
                            target.setBackground(ctx.getDrawable(2131231666));
                        } else {
                            target.setBackground(null);
                            view.setBackground(highlight);
                        }
                    }
                    tb.refreshLayout(target);
                } catch (Exception e) { CrashReporter.instance.logError(e, true); }
                return;
            }
            case 1: {
                View target = this.target;
                TextStyleToolbar tb = this.toolbar;
                try {
                    ImageView iv = (ImageView) view;
                    // Only a plain ColorDrawable supplies a starting colour. Any other background,
                    // or none, starts the picker at 0, which is transparent black.
                    int b = target.getBackground() instanceof ColorDrawable ? ((ColorDrawable) target.getBackground()).getColor() : 0;
                    // The overlay view itself goes to the callback here, whereas mode 2 passes the
                    // inner text view.
                    tb.showColorPicker(b, new CallbackRouter(target, 25));
                    // The button is highlighted as soon as the picker starts, not after a colour
                    // is chosen.
                    iv.setBackground(tb.highlightDrawable);
                    tb.refreshLayout(target);
                } catch (Exception e) { CrashReporter.instance.logError(e, true); }
                return;
            }
            case 2: {
                View target = this.target;
                TextStyleToolbar tb = this.toolbar;
                try {
                    ImageView iv = (ImageView) view;
                    // Uses the same text lookup as setAlignment: the view itself, or a
                    // LinearLayout's second child.
                    TextView tv = target instanceof OverlayEditText ? (TextView) target : target instanceof LinearLayout ? (TextView) ((LinearLayout) target).getChildAt(1) : null;
                    if (tv != null) {
                        // The picker starts from the text's current colour. Views without text
                        // open no picker but are still refreshed.
                        tb.showColorPicker(tv.getCurrentTextColor(), new CallbackRouter(tv, 26));
                        iv.setBackground(tb.highlightDrawable);
                    }
                    tb.refreshLayout(target);
                } catch (Exception e) { CrashReporter.instance.logError(e, true); }
                return;
            }
            case 3: {
                View target = this.target;
                TextStyleToolbar tb = this.toolbar;
                Activity act = tb.activity;
                try {
                    ImageView iv = (ImageView) view;
                    try {
                        // The dialog only asks for confirmation. The positive button's listener
                        // receives the toolbar and the target and handles the confirmed choice.
                        AlertDialog.Builder b = new AlertDialog.Builder(act, 2132017570);
                        b.setPositiveButton(AppUtils.getStringRes(2131952484), new PositiveClickListener(tb, target, 4)).
                                setNegativeButton(AppUtils.getStringRes(2131952468), new DialogDismissListener(15)).
                                setTitle(AppUtils.getStringRes(2131952461)).
                                setMessage(AppUtils.getStringRes(2131952652));
                        AlertDialog d = b.create();
                        // Showing a dialog for a finishing activity can fail on its window, so the
                        // dialog is not shown in that case.
                        if (!act.isFinishing()) d.show();
                    } catch (Exception e) { CrashReporter.instance.logError(e, true); }
                } catch (Exception e) { CrashReporter.instance.logError(e, true); }
                return;
            }
            case 4: {
                View target = this.target;
                // adjustTextSize catches its own exceptions, so refreshLayout runs even if
                // resizing failed.
                TextStyleToolbar.adjustTextSize(target, true);
                this.toolbar.refreshLayout(target);
                return;
            }
            case 5: {
                View target = this.target;
                TextStyleToolbar.adjustTextSize(target, false);
                this.toolbar.refreshLayout(target);
                return;
            }
            case 6: {
                View target = this.target;
                // rotateView refreshes the layout itself. Passing true subtracts 20 degrees.
                TextStyleToolbar.rotateView(this.toolbar, view, target, true);
                return;
            }
            case 7: {
                View target = this.target;
                TextStyleToolbar.rotateView(this.toolbar, view, target, false);
                return;
            }
            case 8: {
                View target = this.target;
                TextStyleToolbar tb = this.toolbar;
                try {
                    ImageView iv = (ImageView) view;
                    TextView tv = target instanceof OverlayEditText ? (TextView) target : target instanceof LinearLayout ? (TextView) ((LinearLayout) target).getChildAt(1) : null;
                    if (tv != null) {
                        // A null typeface counts as plain. When the text is not bold, bold is
                        // added and italic kept: NORMAL becomes BOLD, ITALIC becomes BOLD_ITALIC,
                        // and the button is highlighted. When it is bold, bold is removed, italic
                        // is kept, and the highlight is cleared.
                        if (tv.getTypeface() == null || !tv.getTypeface().isBold()) {
                            // A null family with a style falls back to the default font family, so
                            // any custom font on the text is dropped.
                            if (tv.getTypeface() == null || !tv.getTypeface().isItalic()) tv.setTypeface(null, Typeface.BOLD);
                            else tv.setTypeface(null, Typeface.BOLD_ITALIC);
                            view.setBackground(tb.highlightDrawable);
                        } else {
                            if (tv.getTypeface().isItalic()) tv.setTypeface(null, Typeface.ITALIC);
                            else tv.setTypeface(null, Typeface.NORMAL);
                            view.setBackground(null);
                        }
                    }
                    tb.refreshLayout(target);
                } catch (Exception e) { CrashReporter.instance.logError(e, true); }
                return;
            }
            default: {
                View target = this.target;
                TextStyleToolbar tb = this.toolbar;
                try {
                    ImageView iv = (ImageView) view;
                    TextView tv = target instanceof OverlayEditText ? (TextView) target : target instanceof LinearLayout ? (TextView) ((LinearLayout) target).getChildAt(1) : null;
                    // The style is changed only when there is a text view. The layout is refreshed
                    // either way.
                    if (tv != null) {
                        // This mirrors mode 8 with the roles swapped. Italic is added or removed,
                        // bold is kept as it is, and the button's highlight follows whether the
                        // text is italic.
                        if (tv.getTypeface() == null || !tv.getTypeface().isItalic()) {
                            if (tv.getTypeface() == null || !tv.getTypeface().isBold()) tv.setTypeface(null, Typeface.ITALIC);
                            else tv.setTypeface(null, Typeface.BOLD_ITALIC);
                            view.setBackground(tb.highlightDrawable);
                        } else {
                            if (tv.getTypeface().isBold()) tv.setTypeface(null, Typeface.BOLD);
                            else tv.setTypeface(null, Typeface.NORMAL);
                            view.setBackground(null);
                        }
                    }
                    tb.refreshLayout(target);
                } catch (Exception e) { CrashReporter.instance.logError(e, true); }
            }
        }
    }
}
