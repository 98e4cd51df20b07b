/*
 * Checks numeric text typed into a settings field and passes it either to a callback or to a tip.
 * The mode picks one of three owner and callback pairs: 0 for CoinDialogController with
 * RangeCallback, 1 for CustomLevelDialog with GameSettingsListener, and any other value for
 * GameSetupDialog with ValueChangeListener. Each pair has its own tag key for the tip flag. Only
 * afterTextChanged does work, and only after TagTouchListener has set the field's tag to
 * "clicked", so text written by code before the first touch is ignored. The owner and callback are
 * cast on each change, so they must match the mode.
 */
package app.broadcast.ui;

import app.customgame.CustomLevelDialog;
import app.customgame.GameSettingsListener;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

import app.live.ui.GameSetupDialog;
import app.live.ui.ValueChangeListener;

import app.layout.Position;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.eris.R;

/**
 * Passes a typed value within [min, max] to the callback; otherwise shows the message
 * as a tip next to the input, once per input.
 */
public final class InputWatcher implements TextWatcher {
    /**
     * 0, 1 or any other value; decides how owner and callback are cast and which tag key marks the
     * tip.
     */
    public final int mode;
    public final Object owner;
    public final AppCompatEditText input;
    /**
     * min and max are inclusive: with 30 and 300, both "30" and "300" are passed on while "301"
     * shows the tip.
     */
    public final int min;
    public final int max;
    public final Object callback;
    /**
     * Text of the tip shown for a value that is out of range or not numeric.
     */
    public final String msg;

    public InputWatcher(Object owner, AppCompatEditText appCompatEditText, int min, int max, Object callback, String msg, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.input = appCompatEditText;
        this.min = min;
        this.max = max;
        this.callback = callback;
        this.msg = msg;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0: {
                AppCompatEditText appCompatEditText = this.input;
                String trim;
                boolean isNumeric;
                try {
                    trim = appCompatEditText.getText().toString().trim();
                    // The default tag is "clicked" only after a touch, so the initial setText from
                    // applyLevel triggers neither a callback nor a tip.
                    if (!"clicked".equals(appCompatEditText.getTag())) {
                        return;
                    }
                    isNumeric = AppUtils.isNumeric(trim);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                Position position = Position.TOP;
                String str = this.msg;
                CoinDialogController coinDialogController = (CoinDialogController) this.owner;
                try {
                    if (isNumeric) {
                        // If isNumeric accepts text that parseInt rejects, such as a number beyond
                        // int range, the exception is caught below and only logged.
                        int parseInt = Integer.parseInt(trim);
                        if (parseInt >= this.min && parseInt <= this.max) {
                            ((RangeCallback) this.callback).onValueSet(parseInt);
                            return;
                        }
                        // The flag lives on this field's own tag under that key, so the wager and
                        // time-limit fields each get one tip. It is not cleared here, so a later
                        // bad value shows no new tip.
                        if (appCompatEditText.getTag(R.id.input_coins_minimum_value) == null) {
                            // For both inputs wired by CoinDialogController the tip appears in
                            // wagerDialog.
                            UiUtils.showDialogInView(coinDialogController.wagerDialog, appCompatEditText, str, position);
                            appCompatEditText.setTag(R.id.input_coins_minimum_value, "tipped");
                        }
                        return;
                    }
                    // Non-numeric text takes the same tip path as an out-of-range number and never
                    // reaches the callback.
                    if (appCompatEditText.getTag(R.id.input_coins_minimum_value) == null) {
                        UiUtils.showDialogInView(coinDialogController.wagerDialog, appCompatEditText, str, position);
                        appCompatEditText.setTag(R.id.input_coins_minimum_value, "tipped");
                    }
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            }
            // Same steps as mode 0, with CustomLevelDialog's dialog as tip host and
            // tag_tip_shown_custom_game as the flag key.
            case 1: {
                AppCompatEditText appCompatEditText = this.input;
                String trim2;
                boolean isNumeric2;
                try {
                    trim2 = appCompatEditText.getText().toString().trim();
                    if (!"clicked".equals(appCompatEditText.getTag())) {
                        return;
                    }
                    isNumeric2 = AppUtils.isNumeric(trim2);
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                    return;
                }
                Position position2 = Position.TOP;
                String str = this.msg;
                CustomLevelDialog customLevelDialog = (CustomLevelDialog) this.owner;
                try {
                    if (isNumeric2) {
                        int parseInt2 = Integer.parseInt(trim2);
                        if (parseInt2 >= this.min && parseInt2 <= this.max) {
                            ((GameSettingsListener) this.callback).applyValue(parseInt2);
                            return;
                        }
                        if (appCompatEditText.getTag(R.id.tag_tip_shown_custom_game) == null) {
                            UiUtils.showDialogInView(customLevelDialog.dialog, appCompatEditText, str, position2);
                            appCompatEditText.setTag(R.id.tag_tip_shown_custom_game, "tipped");
                        }
                        return;
                    }
                    if (appCompatEditText.getTag(R.id.tag_tip_shown_custom_game) == null) {
                        UiUtils.showDialogInView(customLevelDialog.dialog, appCompatEditText, str, position2);
                        appCompatEditText.setTag(R.id.tag_tip_shown_custom_game, "tipped");
                    }
                    return;
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                    return;
                }
            }
            // Same steps again for GameSetupDialog, flagged under tag_tip_shown_game_setup.
            default: {
                AppCompatEditText appCompatEditText = this.input;
                String trim3;
                boolean isNumeric3;
                try {
                    trim3 = appCompatEditText.getText().toString().trim();
                    if (!"clicked".equals(appCompatEditText.getTag())) {
                        return;
                    }
                    isNumeric3 = AppUtils.isNumeric(trim3);
                } catch (Exception e5) {
                    CrashReporter.instance.logError(e5, true);
                    return;
                }
                Position position3 = Position.TOP;
                String str = this.msg;
                GameSetupDialog gameSetupDialog = (GameSetupDialog) this.owner;
                try {
                    if (isNumeric3) {
                        int parseInt3 = Integer.parseInt(trim3);
                        if (parseInt3 >= this.min && parseInt3 <= this.max) {
                            ((ValueChangeListener) this.callback).onValueSet(parseInt3);
                            return;
                        }
                        if (appCompatEditText.getTag(R.id.tag_tip_shown_game_setup) == null) {
                            UiUtils.showDialogInView(gameSetupDialog.dialog, appCompatEditText, str, position3);
                            appCompatEditText.setTag(R.id.tag_tip_shown_game_setup, "tipped");
                        }
                        return;
                    }
                    if (appCompatEditText.getTag(R.id.tag_tip_shown_game_setup) == null) {
                        UiUtils.showDialogInView(gameSetupDialog.dialog, appCompatEditText, str, position3);
                        appCompatEditText.setTag(R.id.tag_tip_shown_game_setup, "tipped");
                    }
                    return;
                } catch (Exception e6) {
                    CrashReporter.instance.logError(e6, true);
                    return;
                }
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
            default:
                return;
        }
    }
}
