/*
 * Keeps a list of selected filter option ids, 0 to 4, in selectedOptions and shows it in two
 * places: a checkbox dialog opened by showFilterDialog and a one-line summary written by
 * updateSummary. Ids 0, 1 and 2 map to the first, second and third checkboxes, 3 to the custom one
 * and 4 to the extra one. resetOptions sets a preset selection and applyCheckedOptions reads the
 * checkboxes back; both then refresh the summary. Both dialogs are non-modal and undimmed. The
 * filter dialog is placed above its anchor by positionDialog, while showListDialog creates its
 * centred dialog once and shows that same dialog again later. applyCheckedOptions, resetOptions
 * and showFilterDialog report exceptions to CrashReporter instead of throwing.
 */
package R;

import android.app.Dialog;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.mobile.eris.activity.BaseActivity;

import app.ui2.MatchListFragment;
import app.ui2.ViewAnimationTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;

public final class FilterMenu {
    public BaseActivity activity;
    public TextView customLabel;
    public AlertDialog filterDialog;
    public AlertDialog listDialog;
    /**
     * Only its size is read here, for the count shown next to the custom label and in the summary.
     */
    public ArrayList customItems;
    /**
     * Holds Integer ids. It must exist before any method runs. Each rebuild clears it first, so an
     * id never appears twice.
     */
    public ArrayList selectedOptions;
    public CheckBox extraOptionCheck;
    public CheckBox firstOptionCheck;
    public CheckBox secondOptionCheck;
    public CheckBox thirdOptionCheck;
    public CheckBox customOptionCheck;
    /**
     * When false, the extra option's row is hidden. Its checkbox is still looked up and checked
     * from id 4, so applyCheckedOptions keeps a preselected 4.
     */
    public boolean showExtraOption;
    /**
     * When null, updateSummary does nothing, so selection changes still work without a summary
     * view.
     */
    public TextView summaryView;

    /**
     * Rebuilds the list from the checkboxes in id order 0, 1, 2, 3, 4. The checkbox fields are set
     * by showFilterDialog, so it must have run first; the list is cleared before the first
     * checkbox is read.
     */
    public static void applyCheckedOptions(FilterMenu menu) {
        ArrayList selected = menu.selectedOptions;
        try {
            selected.clear();
            if(menu.firstOptionCheck.isChecked()) {
                selected.add(Integer.valueOf(0));
            }
            if(menu.secondOptionCheck.isChecked()) {
                selected.add(Integer.valueOf(1));
            }
            if(menu.thirdOptionCheck.isChecked()) {
                selected.add(Integer.valueOf(2));
            }
            if(menu.customOptionCheck.isChecked()) {
                selected.add(Integer.valueOf(3));
            }
            if(menu.extraOptionCheck.isChecked()) {
                selected.add(Integer.valueOf(4));
            }
            // With the custom option checked and, for example, 3 custom items, the label reads the
            // custom text followed by "(3)".
            if(!menu.customOptionCheck.isChecked()) {
                menu.customLabel.setText(AppUtils.getString(2131953280));
            } else {
                menu.customLabel.setText(AppUtils.getString(2131953280) + "(" + menu.customItems.size() + ")");
            }
            menu.updateSummary();
        } catch(Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * Once the list dialog exists, later calls only show it again and never rebuild its view.
     */
    public static void showListDialog(FilterMenu menu, View anchor) {
        Dialog existing = menu.listDialog;
        if(existing != null) {
            existing.show();
            return;
        }
        BaseActivity activity = menu.activity;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, 2132017570);
        MatchListFragment fragment = new MatchListFragment(activity);
        View adapter = fragment.createListView(new GameCallbacks(menu, 7));

        adapter.findViewById(2131363318).setOnClickListener(new ActionClickListener2(menu, 3));

        alertBuilder.setView(adapter);
        // When the activity is finishing, no dialog is created and listDialog stays null, so the
        // next call tries again.
        if(!activity.isFinishing()) {
            menu.listDialog = alertBuilder.create();
            adapter.setTag(menu.listDialog);
            adapter.measure(0, 0);
            menu.listDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            anchor.getLocationOnScreen(new int[2]);
            Window window = menu.listDialog.getWindow();
            WindowManager.LayoutParams attribs = window.getAttributes();
            window.setBackgroundDrawable(activity.getDrawable(2131231668));
            // Centred on screen, unlike the filter dialog, which is placed by positionDialog.
            attribs.gravity = Gravity.CENTER;
            window.setAttributes(attribs);
            // Non-modal, no dimming, watch touches outside
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            menu.listDialog.show();
        }
    }

    /**
     * Writes the dialog's gravity and x and y offsets into params. The content view must already
     * be measured so that its measured size is valid.
     */
    public final void positionDialog(View anchor, View content, WindowManager.LayoutParams params, boolean useWindowWidth) {
        if(anchor != null) {
            // Place the dialog centred above the anchor
            params.gravity = 49;
            int[] loc = new int[2]; //xy
            anchor.getLocationOnScreen(loc);
            // The ternary is divided by 2 as a whole. For a content width of 300 and an anchor
            // width of 100, deltaW is 100. With useWindowWidth set, it is half of params.width.
            int deltaW = (useWindowWidth ? params.width : content.getMeasuredWidth() -
                    anchor.getMeasuredWidth()) / 2;
            params.x = loc[0] - deltaW;

            int sca = AppUtils.dpToPx(activity, 16);
            // Lifts the dialog above the anchor with a 16dp gap. For an anchor at y 800 and 100
            // high, content 400 high and 16dp equal to 48px, y is 800 - 400 - 100 - 48 = 252.
            params.y = loc[1] - content.getMeasuredHeight() - anchor.getMeasuredHeight() - sca;
        } else {
            // Without an anchor, the dialog is centred and x and y are left unchanged.
            params.gravity = Gravity.CENTER;
        }

    }

    /**
     * allSelected true leaves selectedOptions empty. Otherwise ids 0, 1 and 2 are selected, plus 4
     * when includeE is set. The custom option 3 is never selected here.
     */
    // The stream-type and group pickers' names for resetOptions (a private stream leaves the
    // options empty, a chosen group adds option 4).
    public final void setStreamMode(boolean allSelected, boolean includeE) {
        resetOptions(allSelected, includeE);
    }

    /**
     * Has the same effect as setStreamMode; both only forward to resetOptions.
     */
    public final void refresh(boolean allSelected, boolean includeE) {
        resetOptions(allSelected, includeE);
    }

    /**
     * Clears the list and refreshes the summary even when nothing is added. Failures are reported
     * rather than thrown.
     */
    public final void resetOptions(boolean allSelected, boolean includeE) {
        ArrayList selected = this.selectedOptions;
        try {
            selected.clear();
            if(!allSelected) {
                selected.add(Integer.valueOf(0));
                selected.add(Integer.valueOf(1));
                selected.add(Integer.valueOf(2));
                if(includeE) {
                    selected.add(Integer.valueOf(4));
                }
            }
            updateSummary();
        } catch(Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * Builds a new dialog view on every call, unlike showListDialog. It binds the checkbox fields
     * that applyCheckedOptions reads, wires each control to an ActionClickListener2 code and then
     * checks the boxes whose ids are in selectedOptions.
     */
    public final void showFilterDialog(View view) {
        BaseActivity baseActivity = this.activity;
        AlertDialog.Builder builder;
        View alertView;
        try {
            builder = new AlertDialog.Builder(baseActivity, 2132018022);
            alertView = baseActivity.getViewFromLayout(Integer.valueOf(2131558587), null);
            this.extraOptionCheck = (CheckBox)alertView.findViewById(2131364171);
            this.firstOptionCheck = (CheckBox)alertView.findViewById(2131364169);
            this.secondOptionCheck = (CheckBox)alertView.findViewById(2131364167);
            this.thirdOptionCheck = (CheckBox)alertView.findViewById(2131364165);
            this.customOptionCheck = (CheckBox)alertView.findViewById(2131364162);
            this.customLabel = (TextView)alertView.findViewById(2131364164);
            if(showExtraOption) {
                this.extraOptionCheck.setOnClickListener(new ActionClickListener2(this, 4));
                alertView.findViewById(2131364172).setOnClickListener(new ActionClickListener2(this, 5));
            } else {
                alertView.findViewById(2131364172).setVisibility(View.GONE);
            }

            this.firstOptionCheck.setOnClickListener(new ActionClickListener2(this, 6));
            this.secondOptionCheck.setOnClickListener(new ActionClickListener2(this, 7));
            this.thirdOptionCheck.setOnClickListener(new ActionClickListener2(this, 8));
            alertView.findViewById(2131364170).setOnClickListener(new ActionClickListener2(this, 9));
            alertView.findViewById(2131364168).setOnClickListener(new ActionClickListener2(this, 10));
            alertView.findViewById(2131364166).setOnClickListener(new ActionClickListener2(this, 11));
            this.customOptionCheck.setOnClickListener(new ActionClickListener2(this, 12));
            alertView.findViewById(2131364163).setOnClickListener(new ActionClickListener2(this, 0));

            View mButtonConfirm = (AppCompatButton) alertView.findViewById(2131364151);
            mButtonConfirm.setVisibility(View.VISIBLE);
            mButtonConfirm.setOnClickListener(new ActionClickListener2(this, 1));
        } catch(Exception e) {
            CrashReporter.instance.report(e, true);
            return;
        }

        ArrayList selected = this.selectedOptions;
        try {
            if(selected.contains(0)) {
                firstOptionCheck.setChecked(true);
            }
            if(selected.contains(1)) {
                secondOptionCheck.setChecked(true);
            }
            if(selected.contains(2)) {
                thirdOptionCheck.setChecked(true);
            }
            if(selected.contains(3)) {
                customOptionCheck.setChecked(true);
            }
            if(selected.contains(4)) {
                extraOptionCheck.setChecked(true);
            }

            builder.setView(alertView);
            if(!baseActivity.isFinishing()) {
                this.filterDialog = builder.create();
                alertView.setTag(this.filterDialog);
                // Measuring with MeasureSpec 0, which is UNSPECIFIED, gives the content its
                // natural size, which positionDialog needs before the window has laid anything
                // out.
                alertView.measure(0, 0);
                this.filterDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                Window window2 = this.filterDialog.getWindow();
                WindowManager.LayoutParams param = window2.getAttributes();
                window2.setBackgroundDrawable(baseActivity.getDrawable(2131231669));
                this.positionDialog(view, alertView, param, false);
                window2.setAttributes(param);
                // Non-modal, no dimming, watch touches outside
                window2.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window2.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                window2.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                // post queues the task on the UI thread, so it runs after this method returns
                // rather than during it.
                ViewAnimationTask task = new ViewAnimationTask(this, param, view, alertView, window2, 1);
                alertView.post(task);

                this.filterDialog.show();
            }
        } catch(Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * If option 3 is selected and there are custom items, only the custom label with its count is
     * shown. Otherwise the names for ids 0, 1, 2 and 4 are joined with ", ". If option 3 is
     * selected but customItems is empty, the other ids are used.
     */
    public final void updateSummary() {
        TextView summary = this.summaryView;
        if(summary == null) return;

        String placeholder = AppUtils.getString(2131953392);
        ArrayList selectedBoards = this.selectedOptions;
        ArrayList items;
        String selectedText;

        if(selectedBoards.contains(3) && (items = this.customItems).size() > 0) {
            selectedText = AppUtils.getString(2131953280) + "(" + items.size() + ")";
        } else {
            String text1 = "";

            if (selectedBoards.contains(0)) {
                text1 = AppUtils.getString(2131953285) + ", ";
            }

            if (selectedBoards.contains(1)) {
                text1 = text1 + AppUtils.getString(2131953284) + ", ";
            }

            if (selectedBoards.contains(2)) {
                text1 = text1 + AppUtils.getString(2131953283) + ", ";
            }

            if (selectedBoards.contains(4)) {
                text1 = text1 + AppUtils.getString(2131952846) + ", ";
            }

            // Drop the trailing separator
            if(!AppUtils.isEmpty(text1)) {
                // lastIndexOf removes only the final separator; for example, "X, Y, " becomes "X,
                // Y". An empty join leaves selectedText null.
                selectedText = text1.substring(0, text1.lastIndexOf(", "));
            } else {
                selectedText = null;
            }
        }

        // With no selection, only the placeholder is shown. Otherwise the placeholder and HTML
        // fragments that wrap the selection in small coloured text after a line break go to a
        // helper, and its result is parsed as HTML.
        summary.setText(Html.fromHtml(selectedText != null
                ? androidx.constraintlayout.motion.widget.a_2.C(placeholder,
                "<br/><font color='#c0f227'><small> ", selectedText, "</small></font>")
                : placeholder));
    }

}
