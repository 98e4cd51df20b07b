/*
 * Builds and wires the editing toolbar for one overlay view in the media editor. It also holds the
 * static actions its buttons call: rotating by 20 degrees, setting text gravity, and growing or
 * shrinking text, images and containers. inflateToolbar inflates the toolbar layout once and
 * reuses it. On each call it shows or hides the text-only buttons by overlay type, highlights the
 * buttons that match the overlay's bold, italic, gravity and background state, and attaches new
 * listeners bound to that view. Rotation and alignment call refreshLayout themselves; size changes
 * leave that call to the caller. activity and highlightDrawable are read but not assigned in this
 * class.
 */
package media.edit;

import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import R.DeferredTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.draw.toolbar.OverlayEditText;
import app.gifts.PlaceholderClickListener;
import app.tasks.BackgroundTask;
import app.ui2.ResultCallback;
import app.ui4.LoadCallback;

import com.mobile.eris.R;
import com.mobile.eris.activity.UMediaEditActivity;

// Toolbar for resizing, rotating and styling an overlay view in the media editor.
public final class TextStyleToolbar {

    /**
     * Used for view lookups, layout inflation, dp conversion, and as the context for dialogs and
     * the colour picker.
     */
    public UMediaEditActivity activity;
    /**
     * Set as a button's background to mark its style as active; a null background unmarks it.
     */
    public Drawable highlightDrawable;
    /**
     * The cached toolbar. It is inflated on the first visible request and reused after that, with
     * its listeners replaced on each call.
     */
    public View toolbarView;

    /**
     * Adds to the current rotation, so repeated clicks accumulate. A true flag subtracts 20
     * degrees, which turns a View counter-clockwise; false adds 20. For example, 30 becomes 10 or
     * 50.
     */
    public static void rotateView(TextStyleToolbar self, View view, View target, boolean counterClockwise) {
        try {
            // The cast runs before the rotation, so a clicked view that is not an ImageView goes
            // to the logged catch and nothing rotates.
            ImageView button = (ImageView) view;
            target.setRotation(target.getRotation() + (counterClockwise ? -20 : 20));
            self.refreshLayout(target);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Finds the overlay's text: the view itself if it is an OverlayEditText, or a LinearLayout's
     * second child. Other view types get no gravity and no highlight, but the layout is still
     * refreshed.
     */
    public static void setAlignment(TextStyleToolbar self, View view, View target, int gravity) {
        try {
            ImageView button = (ImageView) view;
            TextView textView = target instanceof OverlayEditText ? (TextView) target
                         : target instanceof LinearLayout ? (TextView) ((LinearLayout) target).getChildAt(1)
                         : null;
            if (textView != null) {
                textView.setGravity(gravity);
                // remembers the chosen gravity for highlighting the toolbar buttons
                textView.setTag(R.id.view_height, gravity);
                // The clicked button gets the highlight. AlignmentClickListener cleared all three
                // buttons just before.
                button.setBackground(self.highlightDrawable);
            }
            self.refreshLayout(target);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Resizes by overlay type. Text size is read in pixels and divided by scaledDensity to get sp
     * before the step is added. At scaledDensity 3, 48 px is 16 sp, so an OverlayEditText moves to
     * 18 or 14 sp.
     */
    public static void adjustTextSize(View view, boolean enlarge) {
        try {
            if (view instanceof OverlayEditText) {
                int dir = enlarge ? 2 : -2;
                TextView tv = (OverlayEditText) view;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tv.getTextSize() / view.getContext().getResources().getDisplayMetrics().scaledDensity + 1.0f * dir);
                // This caps only the view's layout width and height at the screen size. The text
                // size itself has no limit, and the sp value can go below zero.
                clampToScreen(tv);
            } else if (view instanceof LinearLayout) {
                ImageView iv = (ImageView) ((LinearLayout) view).getChildAt(0);
                TextView tv = (TextView) ((LinearLayout) view).getChildAt(1);
                // Image-and-text overlays move by 1 sp. The image grows by one scaledDensity in
                // pixels and the container by seven. At scaledDensity 3, that is 3 px and 21 px.
                int dir = enlarge ? 1 : -1;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tv.getTextSize() / view.getContext().getResources().getDisplayMetrics().scaledDensity + 1.0f * dir);
                int imgDelta = Math.round(dir * view.getContext().getResources().getDisplayMetrics().scaledDensity);
                iv.getLayoutParams().width += imgDelta;
                iv.getLayoutParams().height += imgDelta;
                // The cap is applied before setLayoutParams, so the capped value is what gets laid
                // out.
                clampToScreen(iv);
                // Reassigning the same params object makes the view request a new layout, which
                // changing the fields alone does not.
                iv.setLayoutParams(iv.getLayoutParams());
                int ctrlDelta = Math.round((dir * 7) * view.getContext().getResources().getDisplayMetrics().scaledDensity);
                // Starting from the measured size gives pixel values even when the old params held
                // a MATCH_PARENT or WRAP_CONTENT constant.
                view.getLayoutParams().width = view.getMeasuredWidth() + ctrlDelta;
                view.getLayoutParams().height = view.getMeasuredHeight() + ctrlDelta;
                clampToScreen(view);
                view.setLayoutParams(view.getLayoutParams());
            } else {
                // Any other view type changes width by 10 dp converted to pixels, and height
                // follows in proportion.
                int ctrlDelta = AppUtils.dpToPx(view.getContext(), Math.round(1.0f * (enlarge ? 10 : -10)));
                int w = view.getLayoutParams().width;
                int h = view.getLayoutParams().height;
                // For 200x100 params with +30 px, the width becomes 230 and the height 100 * 230 /
                // 200 = 115, using integer division. A width of zero throws ArithmeticException,
                // which the catch logs.
                int newW = w + ctrlDelta;
                // keeps the aspect ratio
                int newH = h * newW / w;
                view.getLayoutParams().width = newW;
                view.getLayoutParams().height = newH;
                clampToScreen(view);
                view.setLayoutParams(view.getLayoutParams());
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Only lowers values, so the negative MATCH_PARENT and WRAP_CONTENT constants pass unchanged.
     * It does not request a layout itself; callers follow it with setLayoutParams.
     */
    public static void clampToScreen(View view) {
        Point screen = AppUtils.getScreenSize(view.getContext());
        if (view.getLayoutParams().width > screen.x) view.getLayoutParams().width = screen.x;
        if (view.getLayoutParams().height > screen.y) view.getLayoutParams().height = screen.y;
    }


    /**
     * Hides the style layout when the view has no parent, for example once it has been removed.
     * Otherwise it posts a DeferredTask with a 10 dp margin to the view's message queue rather
     * than running it immediately. If styleLayout is missing, the exception is logged.
     */
    public final void refreshLayout(View view) {
        AppCompatActivity act = activity;
        try {
            View styleLayout = act.findViewById(R.id.styleLayout);
            if (view.getParent() == null) { styleLayout.setVisibility(View.GONE); return; }
            int margin = AppUtils.dpToPx(act, 10);
            view.post(new DeferredTask(view, styleLayout, margin));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final View inflateToolbar(View view, boolean visible) {
        // Returns null without building anything when visible is false. Otherwise it returns the
        // cached toolbar, which may be null or only partly wired if an exception was logged
        // partway.
        if (!visible) return null;
        try {
            if (toolbarView == null) {
                // Inflated only once; later calls reuse this view and just refresh button state
                // and listeners.
                toolbarView = activity.getViewFromLayout(Integer.valueOf(2131558866), null);
                toolbarView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
                // Giving the root a click listener makes it clickable, so taps on empty toolbar
                // space are handled by the toolbar and not by views beneath it.
                toolbarView.setOnClickListener(new PlaceholderClickListener(17));
            }
            ImageView increaseButton = (ImageView) toolbarView.findViewById(R.id.increaseButton);
            ImageView decreaseButton = (ImageView) toolbarView.findViewById(R.id.decreaseButton);
            ImageView rotateRightButton = (ImageView) toolbarView.findViewById(R.id.rotateRightButton);
            ImageView rotateLeftButton = (ImageView) toolbarView.findViewById(R.id.rotateLeftButton);
            ImageView boldButton = (ImageView) toolbarView.findViewById(R.id.boldButton);
            ImageView italicButton = (ImageView) toolbarView.findViewById(R.id.italicButton);
            ImageView alignLeftButton = (ImageView) toolbarView.findViewById(R.id.alignLeftButton);
            ImageView alignRightButton = (ImageView) toolbarView.findViewById(R.id.alignRightButton);
            ImageView alignCenterButton = (ImageView) toolbarView.findViewById(R.id.alignCenterButton);
            ImageView backgroundButton = (ImageView) toolbarView.findViewById(R.id.colorButton);
            ImageView backgroundColorButton = (ImageView) toolbarView.findViewById(R.id.textColorButton);
            ImageView textColorButton = (ImageView) toolbarView.findViewById(2131364954);
            ImageView deleteButton = (ImageView) toolbarView.findViewById(R.id.deleteButton);
            // Resize, rotate and delete apply to every overlay type, so these buttons are always
            // shown.
            increaseButton.setVisibility(View.VISIBLE);
            decreaseButton.setVisibility(View.VISIBLE);
            rotateRightButton.setVisibility(View.VISIBLE);
            rotateLeftButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            // Style, alignment and colour buttons are hidden for any view that is neither an
            // OverlayEditText nor a LinearLayout.
            if (!(view instanceof OverlayEditText) && !(view instanceof LinearLayout)) {
                boldButton.setVisibility(View.GONE);
                italicButton.setVisibility(View.GONE);
                alignLeftButton.setVisibility(View.GONE);
                alignRightButton.setVisibility(View.GONE);
                alignCenterButton.setVisibility(View.GONE);
                backgroundButton.setVisibility(View.GONE);
                backgroundColorButton.setVisibility(View.GONE);
                textColorButton.setVisibility(View.GONE);
            } else {
                boldButton.setVisibility(View.VISIBLE);
                italicButton.setVisibility(View.VISIBLE);
                alignLeftButton.setVisibility(View.VISIBLE);
                alignRightButton.setVisibility(View.VISIBLE);
                alignCenterButton.setVisibility(View.VISIBLE);
                backgroundButton.setVisibility(View.VISIBLE);
                backgroundColorButton.setVisibility(View.VISIBLE);
                textColorButton.setVisibility(View.VISIBLE);
                // The toolbar view is shared across overlays, so old highlights are cleared before
                // this overlay's state is drawn.
                boldButton.setBackground(null);
                italicButton.setBackground(null);
                alignLeftButton.setBackground(null);
                alignRightButton.setBackground(null);
                alignCenterButton.setBackground(null);
                backgroundButton.setBackground(null);
                backgroundColorButton.setBackground(null);
                textColorButton.setBackground(null);
                TextView tv = view instanceof OverlayEditText ? (TextView) view
                             : view instanceof LinearLayout ? (TextView) ((LinearLayout) view).getChildAt(1)
                             : null;
                if (tv != null) {
                    Typeface tf = tv.getTypeface();
                    Drawable hl = highlightDrawable;
                    if (tf != null) {
                        if (tv.getTypeface().isBold()) boldButton.setBackground(hl);
                        if (tv.getTypeface().isItalic()) italicButton.setBackground(hl);
                    }
                    // Reads the gravity tag written by setAlignment. An absent tag counts as -1.
                    int grav = tv.getTag(R.id.view_height) != null ? (int) tv.getTag(R.id.view_height) : -1;
                    // Left is highlighted when no gravity is stored or the stored gravity is LEFT.
                    // RIGHT and CENTER highlight their own button, and any other stored value
                    // highlights none.
                    if (grav != -1 && grav != Gravity.LEFT) {
                        if (grav == Gravity.RIGHT) alignRightButton.setBackground(hl);
                        else if (grav == Gravity.CENTER) alignCenterButton.setBackground(hl);
                    } else {
                        alignLeftButton.setBackground(hl);
                    }
                    // The background button is highlighted while the text view has no background
                    // drawable.
                    if (tv.getBackground() == null) backgroundButton.setBackground(hl);
                }
            }
            // New listeners are created on every call, so they act on the view passed now rather
            // than on the overlay the cached toolbar was first built for.
            increaseButton.setOnClickListener(new ToolbarClickListener(this, view, 4));
            decreaseButton.setOnClickListener(new ToolbarClickListener(this, view, 5));
            rotateRightButton.setOnClickListener(new ToolbarClickListener(this, view, 6));
            rotateLeftButton.setOnClickListener(new ToolbarClickListener(this, view, 7));
            boldButton.setOnClickListener(new ToolbarClickListener(this, view, 8));
            italicButton.setOnClickListener(new ToolbarClickListener(this, view, 9));
            // Alignment modes are 1 for left, 2 for right and 0 for center. Each listener receives
            // all three buttons so it can clear them.
            alignLeftButton.setOnClickListener(new AlignmentClickListener(this, alignLeftButton, alignRightButton, alignCenterButton, view, 1));
            alignRightButton.setOnClickListener(new AlignmentClickListener(this, alignLeftButton, alignRightButton, alignCenterButton, view, 2));
            alignCenterButton.setOnClickListener(new AlignmentClickListener(this, alignLeftButton, alignRightButton, alignCenterButton, view, 0));
            // In ToolbarClickListener, modes 0 to 3 toggle the overlay background, pick the
            // overlay's colour, pick the text colour, and ask to delete.
            backgroundButton.setOnClickListener(new ToolbarClickListener(this, view, 0));
            backgroundColorButton.setOnClickListener(new ToolbarClickListener(this, view, 1));
            textColorButton.setOnClickListener(new ToolbarClickListener(this, view, 2));
            deleteButton.setOnClickListener(new ToolbarClickListener(this, view, 3));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return toolbarView;
    }

    /**
     * Wraps onPick in a ResultCallback and starts a BackgroundTask with the initial colour and the
     * activity. Only a failure to start is caught here.
     */
    public final void showColorPicker(int initial, LoadCallback onPick) {
        try {
            new BackgroundTask(activity, initial, new ResultCallback(3, onPick)).start();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
