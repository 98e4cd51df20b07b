/*
 * Handles clicks in the coin dialogs, with the action code given at construction choosing what a
 * click does. Actions 0 and 1 close the settings dialog, 2 closes the wager dialog, and 3 submits
 * the wager form. Action 4 builds or re-shows the settings dialog and gives its buttons listeners
 * with actions 0 and 1. Action 5 starts the level controller and any other code resets it, both
 * only when no board is in progress. Every path works on the fields of the given
 * CoinDialogController, and exceptions are logged rather than thrown.
 */
package app.broadcast.ui;

import app.ui4.RectOp;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import app.live.overlay.ReactionOverlay;

import app.ui.MultiTextWatcher;

import app.ui3.ActionAdapter;
import app.ui3.BaseState;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.R;
import com.mobile.eris.custom.LabelWithCheckBox;

public final class DialogClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch of onClick; 0 to 5 have their own cases and every other value takes the
     * reset path.
     */
    public final int action;
    public final CoinDialogController dialog;

    public DialogClickListener2(CoinDialogController coinDialogController, int i) {
        this.action = i;
        this.dialog = coinDialogController;
    }

    @Override
    public final void onClick(View view) {
        Exception exc;
        int i = this.action;
        final CoinDialogController coinDialogController = this.dialog;
        switch (i) {
            case 0:
                coinDialogController.confirmDialog.dismiss();
                return;
            case 1:
                coinDialogController.confirmDialog.dismiss();
                return;
            case 2:
                coinDialogController.wagerDialog.dismiss();
                return;
            case 3: {
                boolean enabled;
                try {
                    // Reading the static overlay flag has its own try, so a failure there ends the
                    // click before any check runs.
                    enabled = ReactionOverlay.checkedByDefault;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                try {
                    // With the overlay enabled, a numeric amount is checked against the coin balance first
                    if (enabled && AppUtils.isNumeric(coinDialogController.wagerInput.getText().toString())) {
                        // The parsed amount goes to RectOp with an ActionAdapter for this
                        // listener, and this branch returns without calling validate itself.
                        RectOp.instance.checkAmount(CoinDialogController.parseAmount(coinDialogController.wagerInput), new ActionAdapter(this, 3));
                        return;
                    }
                    // Reached when the flag is off or the wager text is not numeric; validate then
                    // reports the problem or submits.
                    CoinDialogController.validate(coinDialogController);
                    return;
                } catch (Exception e) {
                    exc = e;
                    CrashReporter.instance.logError(exc, true);
                    return;
                }
            }
            case 4:
                // The whole check-and-create of confirmDialog runs under the controller's monitor.
                synchronized (coinDialogController) {
                    try {
                        // Showing a dialog for a finishing activity can fail with a window token
                        // error, so nothing is shown then.
                        if (!coinDialogController.session.activity.isFinishing()) {
                            Dialog dialog = coinDialogController.confirmDialog;
                            // First use builds the dialog; later clicks reuse it and only refresh
                            // the switch and show it again if it is hidden.
                            if (dialog == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(coinDialogController.session.activity, R.style.CoinDialogTheme);
                                View inflate = coinDialogController.session.activity.getLayoutInflater().inflate(R.layout.view_coin_settings, (ViewGroup) null);
                                builder.setView(inflate);
                                coinDialogController.confirmDialog = builder.create();
                                TextView textView = (TextView) inflate.findViewById(R.id.error_text_view);
                                // The error text starts hidden (8 is View.GONE) and is passed to
                                // the MultiTextWatcher below.
                                textView.setVisibility(8);
                                coinDialogController.toggle = (LabelWithCheckBox) inflate.findViewById(R.id.coin_switch);
                                coinDialogController.valueDisplay = (TextView) inflate.findViewById(R.id.time_label);
                                coinDialogController.radioGroup = (RadioGroup) inflate.findViewById(R.id.coin_radio_group);
                                RadioButton radioButton = (RadioButton) inflate.findViewById(R.id.radio_selection_one);
                                RadioButton radioButton2 = (RadioButton) inflate.findViewById(R.id.radio_selection_two);
                                LabelWithCheckBox labelWithCheckBox = coinDialogController.toggle;
                                labelWithCheckBox.bindLabel(null, AppUtils.getString(R.string.coin_option_title), coinDialogController.initialSettings.active, true);
                                labelWithCheckBox.setResultListener(new BoardCallbacks(coinDialogController));
                                // updateSwitch needs toggle, valueDisplay and radioGroup, which
                                // are assigned just above.
                                coinDialogController.updateSwitch();
                                coinDialogController.valueDisplay.setText(String.valueOf(coinDialogController.initialSettings.count));
                                // The watcher is added after the count is written, so the initial
                                // text does not reach it.
                                coinDialogController.valueDisplay.addTextChangedListener(new MultiTextWatcher(textView, 5, coinDialogController));
                                coinDialogController.radioGroup.setOnCheckedChangeListener(new CheckedChangeListener(coinDialogController, 0));
                                // The group listener is attached first, so this initial check is
                                // also reported to CheckedChangeListener.
                                if (coinDialogController.initialSettings.paused) {
                                    radioButton.setChecked(true);
                                } else {
                                    radioButton2.setChecked(true);
                                }
                                // Both buttons map to actions that only dismiss the dialog.
                                inflate.findViewById(R.id.negative_button).setOnClickListener(new DialogClickListener2(coinDialogController, 0));
                                inflate.findViewById(R.id.positive_button).setOnClickListener(new DialogClickListener2(coinDialogController, 1));
                                coinDialogController.confirmDialog.show();
                                ViewHelper.setSoftInputAdjustResize(coinDialogController.confirmDialog);
                            } else if (!dialog.isShowing()) {
                                coinDialogController.updateSwitch();
                                coinDialogController.confirmDialog.show();
                            }
                        }
                    } catch (Exception e2) {
                        CrashReporter.instance.logError(e2, true);
                    }
                }
                return;
            case 5:
                try {
                    // getController().game is the session, so this reads session.stateHolder, the
                    // same field buildRequest replaces; a null state counts as not busy.
                    BaseState baseState = coinDialogController.getController().game.stateHolder;
                    boolean busy = baseState != null && baseState.inProgress;
                    if (busy) {
                        coinDialogController.errorView.setText(AppUtils.getString(R.string.provided_amount_not_sufficient_msg));
                        coinDialogController.errorView.setVisibility(0);
                        return;
                    } else {
                        // A fresh board replaces the state before the controller starts, then the
                        // error line is cleared and hidden.
                        coinDialogController.buildRequest();
                        coinDialogController.getController().start(false);
                        coinDialogController.errorView.setText("");
                        coinDialogController.errorView.setVisibility(8);
                        return;
                    }
                } catch (Exception e3) {
                    exc = e3;
                    CrashReporter.instance.logError(exc, true);
                    return;
                }
            // Every action code other than 0 to 5 lands here and resets the controller instead of
            // starting it, under the same busy check as action 5.
            default:
                try {
                    BaseState baseState2 = coinDialogController.getController().game.stateHolder;
                    boolean busy2 = baseState2 != null && baseState2.inProgress;
                    if (busy2) {
                        coinDialogController.errorView.setText(AppUtils.getString(R.string.provided_amount_not_sufficient_msg));
                        coinDialogController.errorView.setVisibility(0);
                        return;
                    } else {
                        coinDialogController.getController().reset();
                        coinDialogController.errorView.setText("");
                        coinDialogController.errorView.setVisibility(8);
                        return;
                    }
                } catch (Exception e4) {
                    exc = e4;
                    CrashReporter.instance.logError(exc, true);
                    return;
                }
        }
    }
}
