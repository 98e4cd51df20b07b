/*
 * Builds and shows two floating dialogs for a story post's settings; each is cached after its
 * first creation, so later calls only show it again. showDialog binds four labelled toggles and
 * four checkboxes to the DownloadTask settings and gives listener objects the dialog and every
 * control. It places the window relative to an anchor through positionDialog. saveSettings writes
 * the controls' state back into that same settings object. showPopup builds a list popup centred
 * on screen, and both windows are non-modal and undimmed.
 */
package app.ui2;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.callback.ImageLoader;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.StoryLoadCallback;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.ItemRecord;

import java.util.ArrayList;

public final class PostSettingsDialog {
    /**
     * Cached list popup; once it is set, showPopup only re-shows it.
     */
    public AlertDialog popupDialog;
    /**
     * Cached settings dialog; once it is set, showDialog only re-shows it, so the controls keep
     * their last state instead of being rebound from settings.
     */
    public AlertDialog dialog;
    public final BaseActivity activity;
    /**
     * Settings being edited. saveSettings writes into this object, so the caller sees the changes
     * without any return value.
     */
    public final DownloadTask settings;
    public final ItemRecord profile;
    /**
     * When true, showDialog hides six rows of its layout.
     */
    public final boolean isSelf;
    /**
     * Only decides whether the extra button in showDialog is shown; it is not invoked in this
     * class.
     */
    public final StoryLoadCallback listener;
    /**
     * Set in showDialog and rewritten by saveSettings, so saveSettings needs showDialog to have
     * run first.
     */
    public TextView countText;

    public PostSettingsDialog(BaseActivity baseActivity, ItemRecord itemRecord, DownloadTask mediaSettings, boolean isSelf, StoryLoadCallback loadCallback) {
        this.activity = baseActivity;
        this.profile = itemRecord;
        this.settings = mediaSettings;
        this.isSelf = isSelf;
        this.listener = loadCallback;
    }

    public static void showPopup(PostSettingsDialog postSettingsDialog, View anchorView) {
        if (postSettingsDialog.popupDialog != null) {
            postSettingsDialog.popupDialog.show();
            return;
        }
        BaseActivity activity = postSettingsDialog.activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, 2132017570);
        // The list content comes from MatchListFragment.createListView, and the close control gets
        // a DismissDialogListener of kind 1.
        View dialogViews = new MatchListFragment(activity).createListView(new app.storage.ImageLoader(postSettingsDialog, 27));
        dialogViews.findViewById(2131363318).setOnClickListener(new DismissDialogListener(postSettingsDialog, 1));

        dialogBuilder.setView(dialogViews);
        // Nothing is created or shown while the activity is finishing, so popupDialog stays null
        // and the next call tries again.
        if (!activity.isFinishing()) {
            postSettingsDialog.popupDialog = dialogBuilder.create();
            // The tag links the content view back to its dialog.
            dialogViews.setTag(postSettingsDialog.popupDialog);
            // measure(0, 0) uses unspecified specs, giving the content's natural size before it is
            // shown.
            dialogViews.measure(0, 0);
            // The screen behind the popup is not dimmed.
            postSettingsDialog.popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            Window window = postSettingsDialog.popupDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            Drawable bg;
            bg = activity.getDrawable(2131231668);
            window.setBackgroundDrawable(bg);
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            // Touches outside the popup still reach the activity.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            postSettingsDialog.popupDialog.show();
        }
    }

    /**
     * Writes the position into wlp without applying it, so the caller must pass wlp to
     * setAttributes afterwards. With an anchor, gravity is top-start, so x and y are screen
     * coordinates.
     */
    public void positionDialog(View anchorView, View body, WindowManager.LayoutParams wlp, boolean trim) {
        if (anchorView != null) {
            // Place the dialog above the anchor view
            wlp.gravity = Gravity.TOP | Gravity.START;
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // Without trim, the body is centred over the anchor: an anchor at x 500 and 100 px
            // wide, with a 300 px body, gives 500 - 200/2 = 400, putting both centres at 550. With
            // trim, half of wlp.width is subtracted instead.
            wlp.x = (location[0] - ((trim ? wlp.width : body.getMeasuredWidth() - anchorView.getMeasuredWidth()) / 2));
            // For example, an anchor top of 1200, a 400 px body, a 100 px anchor and 40 dp at 120
            // px give y = 1200 - 400 - 100 - 120 = 580.
            wlp.y = (((location[1] - body.getMeasuredHeight()) - anchorView.getMeasuredHeight()) - AppUtils.dpToPx(activity, 40));
            return;
        }
        // Centred when there is no anchor.
        wlp.gravity = Gravity.CENTER;
    }


    /**
     * Failures anywhere in the build are logged instead of thrown. A dialog that is never created
     * leaves this.dialog null, so the next call rebuilds it.
     */
    public void showDialog(final View anchorView) {
        try {
            if (this.dialog != null) {
                this.dialog.show();
                return;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity, 2132018022);
            View body = this.activity.getViewFromLayout(Integer.valueOf(2131558846), null);
            LabelWithCheckBox showProEnabled = (LabelWithCheckBox) body.findViewById(2131364653);
            // Toggle states come from settings. loaded and cancelled map directly. state encodes
            // comments as 0 (active, not visible), 1 (active and visible) or 2 (off), which is
            // exactly what saveSettings writes.
            showProEnabled.bindLabel("checkbox_keeoonprofile", AppUtils.getString(2131953286), this.settings.loaded, true);
            LabelWithCheckBox saveEnabled = (LabelWithCheckBox) body.findViewById(2131364648);
            saveEnabled.bindLabel("checkbox_allowscreenshots", AppUtils.getString(2131953278), this.settings.cancelled, true);
            LabelWithCheckBox commentEnabled = (LabelWithCheckBox) body.findViewById(2131364650);
            commentEnabled.bindLabel("checkbox_commentsactive", AppUtils.getString(2131953281), this.settings.state < 2, true);
            LabelWithCheckBox commentShowEnabled = (LabelWithCheckBox) body.findViewById(2131364651);
            commentShowEnabled.bindLabel("checkbox_commentsvisible", AppUtils.getString(2131953282), this.settings.state == 1, true);
            final CheckBox saveCheckBox = (CheckBox) body.findViewById(2131364708);
            final CheckBox contactCheckBox = (CheckBox) body.findViewById(2131364706);

            final CheckBox eProfileView = (CheckBox) body.findViewById(2131364704);
            final CheckBox selectContactCheckBox = (CheckBox) body.findViewById(2131364701);
            this.countText = (TextView) body.findViewById(2131364703);
            // When isSelf is true these six views are hidden, but the checkboxes are still filled
            // and wired below.
            if (this.isSelf) {
                body.findViewById(2131364709).setVisibility(View.GONE);
                body.findViewById(2131364707).setVisibility(View.GONE);
                body.findViewById(2131364705).setVisibility(View.GONE);
                body.findViewById(2131364702).setVisibility(View.GONE);
                body.findViewById(2131364710).setVisibility(View.GONE);
                body.findViewById(2131364711).setVisibility(View.GONE);
            }
            // items holds codes 0 to 3, one per checkbox. A null list leaves all four unchecked,
            // and duplicate codes have no extra effect.
            if (this.settings.items != null) {
                if (this.settings.items.contains(0)) {
                    saveCheckBox.setChecked(true);
                }
                if (this.settings.items.contains(1)) {
                    contactCheckBox.setChecked(true);
                }
                if (this.settings.items.contains(2)) {
                    eProfileView.setChecked(true);
                }
                if (this.settings.items.contains(3)) {
                    selectContactCheckBox.setChecked(true);
                }
            }
            GalbeRioRenderer resultListener = new GalbeRioRenderer(this, saveCheckBox, contactCheckBox, eProfileView, selectContactCheckBox, showProEnabled, saveEnabled, commentEnabled, commentShowEnabled);
            showProEnabled.setResultListener(resultListener);
            showProEnabled.setTextColor(this.activity.getResources().getColor(2131100816));
            showProEnabled.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            saveEnabled.setResultListener(resultListener);
            saveEnabled.setTextColor(this.activity.getResources().getColor(2131100816));
            saveEnabled.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            commentEnabled.setResultListener(resultListener);
            commentEnabled.setTextColor(this.activity.getResources().getColor(2131100816));
            commentEnabled.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            commentShowEnabled.setResultListener(resultListener);
            commentShowEnabled.setTextColor(this.activity.getResources().getColor(2131100816));
            commentShowEnabled.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            final TextView title = (TextView) body.findViewById(2131364654);
            // The heading is hidden when ImageLoader reports the profile as restricted; otherwise
            // it shows settings.index through a formatted string.
            if (ImageLoader.getInstance().isRestricted(this.profile)) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(AppUtils.getString(2131953287, String.valueOf(this.settings.index)));
            }
            saveCheckBox.setOnClickListener(new CheckBoxGroupListener(this, selectContactCheckBox, saveCheckBox, contactCheckBox, eProfileView, showProEnabled, saveEnabled, commentEnabled, commentShowEnabled, 1));
            contactCheckBox.setOnClickListener(new CheckBoxGroupListener(this, selectContactCheckBox, saveCheckBox, contactCheckBox, eProfileView, showProEnabled, saveEnabled, commentEnabled, commentShowEnabled, 2));
            eProfileView.setOnClickListener(new CheckBoxGroupListener(this, selectContactCheckBox, saveCheckBox, contactCheckBox, eProfileView, showProEnabled, saveEnabled, commentEnabled, commentShowEnabled, 3));
            // Each row gets a CheckBoxProxyListener for its checkbox. It carries the same code as
            // that checkbox's CheckBoxGroupListener. These codes are not the item codes used in
            // settings.items, where saveCheckBox is 0 but its listener code is 1.
            body.findViewById(2131364709).setOnClickListener(new CheckBoxProxyListener(saveCheckBox, 1));
            body.findViewById(2131364707).setOnClickListener(new CheckBoxProxyListener(contactCheckBox, 2));
            body.findViewById(2131364705).setOnClickListener(new CheckBoxProxyListener(eProfileView, 3));
            selectContactCheckBox.setOnClickListener(new CheckBoxGroupListener(this, saveCheckBox, contactCheckBox, eProfileView, selectContactCheckBox, showProEnabled, saveEnabled, commentEnabled, commentShowEnabled, 0));
            body.findViewById(2131364702).setOnClickListener(new CheckBoxProxyListener(selectContactCheckBox, 0));
            AppCompatButton sp_btn = (AppCompatButton) body.findViewById(2131364649);
            // The extra button appears only when a listener was supplied, and then gets a
            // DismissDialogListener of kind 0.
            if (this.listener != null) {
                sp_btn.setVisibility(View.VISIBLE);
                sp_btn.setOnClickListener(new DismissDialogListener(this, 0));
            } else {
                sp_btn.setVisibility(View.GONE);
            }
            dialogBuilder.setView(body);
            // If the activity is finishing, dialog stays null and a later call builds it again.
            if (this.activity.isFinishing()) {
                return;
            }
            this.dialog = dialogBuilder.create();
            body.setTag(this.dialog);
            body.measure(0, 0);
            this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            Window window = this.dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            Drawable bg = activity.getDrawable(2131231669);
            window.setBackgroundDrawable(bg);
            // The position is computed before setAttributes so its gravity and offsets take
            // effect; a null anchor centres the window.
            this.positionDialog(anchorView, body, wlp, false);
            window.setAttributes(wlp);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The posted ViewAnimationTask receives the same wlp, window, anchor and body, and
            // runs on the UI thread after this show call.
            body.post(new ViewAnimationTask(this, wlp, anchorView, body, window, 0));
            this.dialog.show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Copies the dialog's controls back into the shared settings object and refreshes the count
     * label. There is no return value.
     */
    public static void saveSettings(PostSettingsDialog postSettingsDialog, CheckBox saveCheckBox, CheckBox contactCheckBox, CheckBox eProfileView, CheckBox selectContactCheckBox, LabelWithCheckBox updateProfile, LabelWithCheckBox availableSave, LabelWithCheckBox allowComments, LabelWithCheckBox showComments) {

        DownloadTask fcs = postSettingsDialog.settings;

        try {
            // Comments cannot be visible while they are off, so unchecking allow also unchecks
            // show before state is computed below.
            if (!allowComments.isChecked()) {
                showComments.setChecked(false);
            }
            // A null list is created here. Clearing it first means codes never pile up across
            // saves: checking the first and fourth boxes always yields [0, 3].
            if(fcs.items == null)
                fcs.items= new ArrayList<>();
            fcs.items.clear();
            if(saveCheckBox.isChecked())
                fcs.items.add(0);
            if(contactCheckBox.isChecked())
                fcs.items.add(1);
            if(eProfileView.isChecked())
                fcs.items.add(2);
            if(selectContactCheckBox.isChecked())
                fcs.items.add(3);

            // For example, with the fourth box checked and 4 selectedItems the label is followed
            // by "(4)". With none selected, or with the box unchecked, only the plain label is
            // shown.
            if (!selectContactCheckBox.isChecked()) {
                postSettingsDialog.countText.setText(AppUtils.getString(2131953280));
            } else if (fcs.selectedItems == null || fcs.selectedItems.size() <= 0) {
                postSettingsDialog.countText.setText(AppUtils.getString(2131953280));
            } else {
                postSettingsDialog.countText.setText(AppUtils.getString(2131953280) + "(" + fcs.selectedItems.size() + ")");
            }
            fcs.loaded = updateProfile.isChecked();
            fcs.cancelled = availableSave.isChecked();

                // Visible wins (1), then allowed only (0), otherwise off (2); showDialog reads
                // back this same encoding.
                if (showComments.isChecked()) {
                    fcs.state = 1;
                } else if (allowComments.isChecked()) {
                    fcs.state = 0;
                } else {
                    fcs.state = 2;
                }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

}
