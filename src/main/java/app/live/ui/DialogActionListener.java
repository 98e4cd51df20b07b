/*
 * Routes clicks from the game setup dialogs by a fixed action code. Codes 0 and 1 close the
 * confirm dialog and 2 closes the main dialog. Code 3 submits the setup: it sends the parsed coin
 * amount to RectOp.instance.request when coin mode is on and the field holds a valid number, and
 * otherwise runs validateInputs. Any other code builds or re-shows the confirm dialog, which wires
 * its toggle, count label, radio group and buttons into the shared GameSetupDialog. Its Go and
 * Cancel buttons are instances of this class with codes 0 and 1.
 */
package app.live.ui;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.live.overlay.ReactionOverlay;
import app.ui.MultiTextWatcher;
import app.ui3.ActionAdapter;
import app.ui4.RectOp;
import app.broadcast.ui.CheckedChangeListener;

import com.mobile.eris.R;
import com.mobile.eris.custom.LabelWithCheckBox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class DialogActionListener implements View.OnClickListener {
    public final int action;
    public final GameSetupDialog dialogs;

    public DialogActionListener(GameSetupDialog dialogs, int action) {
        this.action = action;
        this.dialogs = dialogs;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                this.dialogs.confirmDialog.dismiss();
                return;
            case 1:
                this.dialogs.confirmDialog.dismiss();
                return;
            case 2:
                this.dialogs.dialog.dismiss();
                return;
            case 3:
                try {
                    // checkedByDefault is a static flag on ReactionOverlay, so the coin branch
                    // depends on global state rather than on anything held by this dialog.
                    boolean isCoinEnabled = ReactionOverlay.checkedByDefault;
                    GameSetupDialog gameSetupDialog2 = this.dialogs;
                    // Both conditions must hold; an empty or non-numeric coin field falls through
                    // to validateInputs and is never parsed.
                    if (isCoinEnabled && AppUtils.isValidNumber(gameSetupDialog2.coinField.getText().toString())) {
                        // validateInputs is not called on this path; instead an ActionAdapter
                        // built with code 5 is handed to the request as its callback.
                        RectOp.instance.request(GameSetupDialog.parseIntField(gameSetupDialog2.coinField), new ActionAdapter(this, 5));
                        return;
                    }

                    GameSetupDialog.validateInputs(gameSetupDialog2);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                GameSetupDialog gameSetupDialog3 = this.dialogs;
                // Synchronising on the GameSetupDialog makes the null check and the assignment of
                // confirmDialog a single step for any thread holding the same lock.
                synchronized (gameSetupDialog3) {
                    try {
                        // Nothing is built or shown once the activity is finishing, so a click at
                        // that point does nothing.
                        if (!gameSetupDialog3.controller.activity.isFinishing()) {
                            // A new dialog is built when none exists; an existing one is
                            // refreshed and shown again.
                            if (gameSetupDialog3.confirmDialog == null) {
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(gameSetupDialog3.controller.activity, R.style.ResizableDialog);
                                View view2 = gameSetupDialog3.controller.activity.getLayoutInflater().inflate(R.layout.dialog_permission, (ViewGroup) null);
                                builder2.setView(view2);
                                gameSetupDialog3.confirmDialog = builder2.create();

                                TextView titleText = (TextView) view2.findViewById(R.id.permissionTextOne);
                                // The text starts hidden and is handed to the text
                                // watcher below.
                                titleText.setVisibility(View.GONE);
                                gameSetupDialog3.toggle = (LabelWithCheckBox) view2.findViewById(R.id.ntis_profile_switch);
                                gameSetupDialog3.toggleLabel = (TextView) view2.findViewById(R.id.ntis_generated_user_name);
                                gameSetupDialog3.radioGroup = (RadioGroup) view2.findViewById(R.id.rgGenderType);
                                RadioButton radioButton = (RadioButton) view2.findViewById(R.id.rbBoy);
                                RadioButton rb1 = (RadioButton) view2.findViewById(R.id.rbGirl);
                                // The toggle's starting state comes from settings.active.
                                // DialogCallbacks, set as its result listener, holds the handler
                                // that writes the checked state back to settings.active and shows
                                // or hides the count label's parent and the radio group.
                                gameSetupDialog3.toggle.bindLabel((String) null, AppUtils.getString(R.string.enable_global_live_chat), gameSetupDialog3.settings.active, true);
                                gameSetupDialog3.toggle.setResultListener(new DialogCallbacks(gameSetupDialog3));
                                gameSetupDialog3.updateToggle();
                                gameSetupDialog3.toggleLabel.setText(String.valueOf(gameSetupDialog3.settings.count));
                                gameSetupDialog3.toggleLabel.addTextChangedListener(new MultiTextWatcher(titleText, 8, gameSetupDialog3));
                                gameSetupDialog3.radioGroup.setOnCheckedChangeListener(new CheckedChangeListener(gameSetupDialog3, 2));
                                // settings.paused selects rbBoy when true and rbGirl otherwise, so
                                // exactly one radio button starts checked.
                                if (gameSetupDialog3.settings.paused) radioButton.setChecked(true);
                                else rb1.setChecked(true);
                                view2.findViewById(R.id.tvGo).setOnClickListener(new DialogActionListener(gameSetupDialog3, 0));
                                view2.findViewById(R.id.tvCancel).setOnClickListener(new DialogActionListener(gameSetupDialog3, 1));
                                gameSetupDialog3.confirmDialog.show();
                                ViewHelper.setSoftInputAdjustResize(gameSetupDialog3.confirmDialog);
                            } else {
                                // A reused dialog keeps its existing views, and only updateToggle
                                // runs before it is shown again. The count label and the radio
                                // selection are therefore not reloaded from settings.
                                gameSetupDialog3.updateToggle();
                                gameSetupDialog3.confirmDialog.show();
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                return;
        }
    }
}
