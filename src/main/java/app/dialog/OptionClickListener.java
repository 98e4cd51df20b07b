/*
 * Handles every click in the painting options popup of a BuyCoinsScreen; the action number fixed
 * at construction selects the behavior. Actions 0 to 10 change the owner's canvas mode, brush or
 * shape size, open a text, permission or save dialog, or step undo and redo. Any other number
 * toggles the popup itself, building it on first use and binding its views to new listeners of
 * this class and of sibling listener classes. All state passes through the owner's public fields:
 * canvas, activity, optionsDialog, strokeBar, dialogX and dialogY.
 */
package app.dialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.ui4.ActivityTracker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.misc.ApplicationExt;

public final class OptionClickListener implements View.OnClickListener {
    /**
     * Fixed per instance and read only by the switch in onClick, so one class serves every option
     * view, each with its own number.
     */
    public final int action;
    public final BuyCoinsScreen owner;

    public OptionClickListener(BuyCoinsScreen owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        BuyCoinsScreen screen = this.owner;
        switch (this.action) {
            // Action 0 sets canvas operation 0 and then hands off to onOptionChosen, as actions 1,
            // 2, 3, 9 and 10 also do; actions 4 to 6 dismiss the popup themselves, and 7 and 8
            // leave it open.
            case 0:
                screen.canvas.setCurrentOperation(0);
                BuyCoinsScreen.onOptionChosen(screen);
                return;
            // Action 1 selects operation 6 with a line width of 2 and a circle radius of 100dp,
            // converted to pixels for this device by dpToPx.
            case 1:
                screen.canvas.setCurrentOperation(6);
                screen.canvas.setLineWidth(2);
                screen.canvas.circleRadius = AppUtils.dpToPx(screen.activity, 100);
                BuyCoinsScreen.onOptionChosen(screen);
                return;
            // Actions 2 and 3 differ only in the operation number, 7 versus 8; both preset a 200
            // by 100 dp shape size, converted to pixels before being stored on the canvas.
            case 2: {
                screen.canvas.setCurrentOperation(7);
                screen.canvas.setLineWidth(2);
                int width = AppUtils.dpToPx(screen.activity, 200);
                int height = AppUtils.dpToPx(screen.activity, 100);
                screen.canvas.shapeWidth = width;
                screen.canvas.shapeHeight = height;
                BuyCoinsScreen.onOptionChosen(screen);
                return;
            }
            case 3: {
                screen.canvas.setCurrentOperation(8);
                screen.canvas.setLineWidth(2);
                int width = AppUtils.dpToPx(screen.activity, 200);
                int height = AppUtils.dpToPx(screen.activity, 100);
                screen.canvas.shapeWidth = width;
                screen.canvas.shapeHeight = height;
                BuyCoinsScreen.onOptionChosen(screen);
                return;
            }
            // Action 4 asks for a line of text in a dialog; the EditText goes to
            // PositiveClickListener in mode 0, and the negative button goes to
            // DialogActionListener in mode 2.
            case 4:
                LiveVideoBroadcastActivity activity = screen.activity;
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity, 2132017575);
                    alert.setTitle(AppUtils.getString(2131952336));
                    RelativeLayout layout = new RelativeLayout(activity);
                    EditText editText = new EditText(activity);
                    // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the field spans the
                    // container's width and wraps its text height, while 16dp side padding on the
                    // container keeps it away from the dialog edges.
                    editText.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
                    int paddingPx = AppUtils.dpToPx(activity, 16);
                    layout.setPadding(paddingPx, 0, paddingPx, 0);
                    ViewHelper.addViewQuietly(layout, editText);
                    alert.setView(layout);
                    alert.setPositiveButton(AppUtils.getString(2131952469), new PositiveClickListener(screen, editText, 0));
                    alert.setNegativeButton(AppUtils.getString(2131952460), new DialogActionListener(screen, 2));
                    alert.create().show();
                } catch (Exception e) {
                    // A failure while building the dialog is only logged; execution still
                    // continues to the dismiss below.
                    CrashReporter.instance.logError(e, true);
                }
                // Sits outside the try, so the options popup closes whether or not the text dialog
                // managed to open.
                screen.optionsDialog.dismiss();
                return;
            // Action 5 requests camera and external-storage read permission through the top
            // activity, with BroadcastCallbacks receiving the outcome. Throwable is caught, so
            // errors as well as exceptions are only logged.
            case 5:
                try {
                    String[] permissions = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};
                    ActivityTracker.getTopActivity().requestPermission(permissions, new BroadcastCallbacks(screen));
                } catch (Throwable e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                screen.optionsDialog.dismiss();
                return;
            // Action 6 asks for confirmation before saving; Yes passes the proposed name to
            // PositiveClickListener in mode 1, and No uses DialogDismissListener in mode 2.
            case 6:
                try {
                    AlertDialog.Builder alert2 = new AlertDialog.Builder(screen.activity, 2132017575);
                    alert2.setMessage(AppUtils.getString(2131952339));
                    // The proposed name is the application name, then "_painting_", then the value
                    // returned by DateUtils.currentTimeMillis().
                    String sb = ApplicationExt.getInstance().appName + "_painting_" + DateUtils.currentTimeMillis();
                    alert2.setPositiveButton("Yes", new PositiveClickListener(screen, sb, 1));
                    alert2.setNegativeButton("No", new DialogDismissListener(2));
                    alert2.create().show();
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                }
                screen.optionsDialog.dismiss();
                return;
            // Actions 7 and 8 step the canvas history back or forward and neither dismiss nor hand
            // off, so the popup stays open for repeated presses.
            case 7:
                screen.canvas.undo();
                return;
            case 8:
                screen.canvas.redo();
                return;
            // Action 9 only switches the canvas to operation 1 before handing off.
            case 9:
                screen.canvas.setCurrentOperation(1);
                BuyCoinsScreen.onOptionChosen(screen);
                return;
            // Action 10 only makes the owner's strokeBar visible; no brush value is changed here.
            case 10:
                screen.strokeBar.setVisibility(View.VISIBLE);
                BuyCoinsScreen.onOptionChosen(screen);
                return;
            // Any action number outside 0 to 10 reaches this branch.
            default:
                // Toggles the options popup, building it on first use.
                synchronized (screen) {
                    try {
                        // Three states: a showing popup is dismissed, a built but hidden popup is
                        // shown again with its listeners and position intact, and null leads to
                        // the one-time build below. The lock on screen stops two concurrent
                        // toggles from both seeing null and building two popups.
                        if (screen.optionsDialog != null && screen.optionsDialog.isShowing()) {
                            screen.optionsDialog.dismiss();
                        } else if (screen.optionsDialog != null) {
                            screen.optionsDialog.show();
                        } else {
                            // The panel is inflated with no parent and is not yet laid out; every
                            // view is looked up in it before the dialog exists.
                            LayoutInflater inflater = (LayoutInflater) screen.activity.getSystemService("layout_inflater");
                            View optionsView = inflater.inflate(2131558685, null);
                            ImageView boxButton = (ImageView) optionsView.findViewById(2131363464);
                            ImageView circleButton = (ImageView) optionsView.findViewById(2131363448);
                            ImageView gateButton = (ImageView) optionsView.findViewById(2131363443);
                            ImageView printButton = (ImageView) optionsView.findViewById(2131363438);
                            ImageView printTxtButton = (ImageView) optionsView.findViewById(2131363449);
                            ImageView eraseAllButton = (ImageView) optionsView.findViewById(2131363439);
                            View yellowButton = optionsView.findViewById(2131363446);
                            View blackButton = optionsView.findViewById(2131363465);
                            View greenButton = optionsView.findViewById(2131363447);
                            View skyBlueButton = optionsView.findViewById(2131363436);
                            View whiteButton = optionsView.findViewById(2131363445);
                            View orangeButton = optionsView.findViewById(2131363466);
                            View redButton = optionsView.findViewById(2131363435);
                            View primaryButton = optionsView.findViewById(2131363437);
                            View eraseCurveView = optionsView.findViewById(2131363459);
                            // Color indices 0 to 7 match the cases ColorOptionClickListener
                            // switches on; every color listener shares optionsView so highlighting
                            // can reach the whole panel.
                            yellowButton.setOnClickListener(new ColorOptionClickListener(screen, optionsView, 0));
                            blackButton.setOnClickListener(new ColorOptionClickListener(screen, optionsView, 1));
                            greenButton.setOnClickListener(new ColorOptionClickListener(screen, optionsView, 2));
                            // Marks the view wired to color index 2 as highlighted from the start;
                            // the canvas color itself is not set by this call.
                            screen.highlightColor(optionsView, (ImageView) optionsView.findViewById(2131363447));
                            skyBlueButton.setOnClickListener(new ColorOptionClickListener(screen, optionsView, 3));
                            whiteButton.setOnClickListener(new ColorOptionClickListener(screen, optionsView, 4));
                            orangeButton.setOnClickListener(new ColorOptionClickListener(screen, optionsView, 5));
                            redButton.setOnClickListener(new ColorOptionClickListener(screen, optionsView, 6));
                            primaryButton.setOnClickListener(new ColorOptionClickListener(screen, optionsView, 7));
                            // This view is hidden and given no listener.
                            eraseCurveView.setVisibility(View.GONE);
                            View eraseView = optionsView.findViewById(2131363454);
                            // Views are bound to actions 0 through 10 in turn; the switch branch
                            // for each number, not the variable name, decides what the view does
                            // when tapped.
                            eraseView.setOnClickListener(new OptionClickListener(screen, 0));
                            View strokePlusView = optionsView.findViewById(2131363452);
                            strokePlusView.setOnClickListener(new OptionClickListener(screen, 1));
                            View strokeMinusView = optionsView.findViewById(2131363455);
                            strokeMinusView.setOnClickListener(new OptionClickListener(screen, 2));
                            View rectZoomPlusView = optionsView.findViewById(2131363453);
                            rectZoomPlusView.setOnClickListener(new OptionClickListener(screen, 3));
                            View rectZoomMinusView = optionsView.findViewById(2131363456);
                            rectZoomMinusView.setOnClickListener(new OptionClickListener(screen, 4));
                            View undoView = optionsView.findViewById(2131363460);
                            undoView.setOnClickListener(new OptionClickListener(screen, 5));
                            View redoView = optionsView.findViewById(2131363462);
                            redoView.setOnClickListener(new OptionClickListener(screen, 6));
                            boxButton.setOnClickListener(new OptionClickListener(screen, 7));
                            circleButton.setOnClickListener(new OptionClickListener(screen, 8));
                            gateButton.setOnClickListener(new OptionClickListener(screen, 9));
                            printButton.setOnClickListener(new OptionClickListener(screen, 10));
                            // These two views use separate listener classes; ClickHandler receives
                            // mode 0 together with the panel and its own view.
                            printTxtButton.setOnClickListener(new AlertShowListener(screen));
                            eraseAllButton.setOnClickListener(new ClickHandler(screen, 0, optionsView, eraseAllButton));
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(screen.activity, 2132017575);
                            dialogBuilder.setView(optionsView);
                            // Created once and stored on the owner so later toggles reuse it; the
                            // window animation style is set on the dialog's window before it is
                            // shown.
                            screen.optionsDialog = dialogBuilder.create();
                            screen.optionsDialog.getWindow().getAttributes().windowAnimations = 2132017470;
                            // Anchors the popup up and left of the tapped view: its on-screen x
                            // minus the panel's measured width, and its y minus the measured
                            // height plus 20dp. Example: view at (900, 1200), panel measured 600
                            // by 400, and 20dp taken as 40px give dialogX 300 and dialogY 840.
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            screen.dialogX = location[0] - optionsView.getMeasuredWidth();
                            screen.dialogY = location[1] - optionsView.getMeasuredHeight() + AppUtils.dpToPx(screen.activity, 20);
                            screen.positionDialog();
                            // Copies the current window attributes first so only the size changes:
                            // a fixed 250dp width and WRAP_CONTENT (-2) height, applied to the
                            // window once the dialog is showing.
                            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                            layoutParams.copyFrom(screen.optionsDialog.getWindow().getAttributes());
                            layoutParams.width = AppUtils.dpToPx(screen.activity, 250);
                            layoutParams.height = -2;
                            screen.optionsDialog.show();
                            screen.optionsDialog.getWindow().setAttributes(layoutParams);
                            // DragTouchListener receives the owner screen, which gives it access
                            // to optionsDialog and the stored dialog position.
                            optionsView.setOnTouchListener(new DragTouchListener(screen));
                        }
                    } catch (Exception e4) {
                        // If the failure comes after optionsDialog was assigned, the next toggle
                        // shows that stored dialog instead of rebuilding it.
                        CrashReporter.instance.logError(e4, true);
                    }
                }
                return;
        }
    }
}
