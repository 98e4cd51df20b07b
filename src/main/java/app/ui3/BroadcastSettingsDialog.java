/*
 * Collects the settings for a "BB" game round in a live broadcast and starts that round.
 * showSettingsDialog builds the settings dialog once from the static sharedSettings, wiring check
 * boxes, seek bars, text watchers and six spinners to listener classes that take this dialog as
 * owner. validateInput checks four numeric fields in a fixed order and, when all of them pass,
 * dismisses validationDialog and calls startBroadcast. startBroadcast switches the session mode,
 * fills a RoundState from the inputs and sharedSettings, and begins the round. isPremiumUser picks
 * which balance validateInput checks and which cost field startBroadcast fills.
 */
package app.ui3;

import R.AppCallbacks;
import R.GameCallbacks;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.live.overlay.ReactionOverlay;
import app.ui.MultiTextWatcher;
import app.ui.MultiTextWatcher2;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.StringSpinnerAdapter;
import com.mobile.eris.profile.UpdateUserFragment;

import app.speech.GameHost;

public final class BroadcastSettingsDialog {
    /**
     * Static, so every instance reads and edits the same settings; showSettingsDialog,
     * setupSpinners and startBroadcast use it without a null check.
     */
    public static CellState2 sharedSettings;
    public int coinBalance;
    public int maxViewers;
    public int maxPrice;
    public int minPrice;
    public int minCoins;
    public GameHost presenter;
    /**
     * Dismissed by validateInput once all fields pass, so it must be set before validation can
     * succeed.
     */
    public AlertDialog validationDialog;
    /**
     * Cached after the first build; later calls reshow this instance instead of inflating a new
     * one.
     */
    public AlertDialog settingsDialog;
    /**
     * Created on the first loadAds call and reused afterwards.
     */
    public ReactionOverlay adsAdapter;
    /**
     * Board view that generates the random choices and receives the new RoundState.
     */
    public JBlockView broadcastState;
    public LiveVideoBroadcastActivity broadcastActivity;

    /**
     * editText holds the price and editText2 a base count that bounds editText3 and editText4; the
     * first failing check sets the message and the later checks are skipped.
     */
    public static void validateInput(BroadcastSettingsDialog dialog, EditText editText, EditText editText2, EditText editText3, EditText editText4, TextView textView) {
        try {
            String message = null;

            // the minimum amount is the same for both account types
            if (editText.getText() == null || !AppUtils.isNumeric(editText.getText().toString()) || Integer.parseInt(editText.getText().toString()) < (dialog.isPremiumUser() ? 50 : 50)) {
                if (dialog.isPremiumUser()) {
                    message = AppUtils.getString(2131952129, String.valueOf(50));
                } else {
                    message = AppUtils.getString(2131952214, String.valueOf(50));
                }
            } else if (editText2.getText() == null || !AppUtils.isNumeric(editText2.getText().toString()) || Integer.parseInt(editText2.getText().toString()) < 9 || Integer.parseInt(editText2.getText().toString()) > 200) {
                message = AppUtils.getString(2131951992, String.valueOf(9), String.valueOf(200));
            } else if (editText3.getText() == null || !AppUtils.isNumeric(editText3.getText().toString()) || Integer.parseInt(editText3.getText().toString()) < Integer.parseInt(editText2.getText().toString()) * 0.1f) {
                message = AppUtils.getString(2131951991, String.valueOf(Math.round(Integer.parseInt(editText2.getText().toString()) * 0.1f)));
            } else if (editText4.getText() == null || !AppUtils.isNumeric(editText4.getText().toString()) || Integer.parseInt(editText4.getText().toString()) < Integer.parseInt(editText2.getText().toString()) * 0.5f || Integer.parseInt(editText4.getText().toString()) > Integer.parseInt(editText2.getText().toString()) * 4.0f) {
                message = AppUtils.getString(2131951899, String.valueOf(Math.round(Integer.parseInt(editText2.getText().toString()) * 0.5f)), String.valueOf(Math.round(Integer.parseInt(editText2.getText().toString()) * 4.0f)));
            } else if (!(dialog.isPremiumUser()
                    ? UpdateUserFragment.getInstance().getCoinAmount() >= Integer.parseInt(editText.getText().toString().trim())
                    : dialog.broadcastActivity.screen.room.getDiamonds() != null
                            && dialog.broadcastActivity.screen.room.getDiamonds().intValue() >= Integer.parseInt(editText.getText().toString()))) {
                if (dialog.isPremiumUser()) {
                    message = AppUtils.getString(2131952129, editText.getText().toString());
                } else {
                    message = AppUtils.getString(2131952212, editText.getText().toString());
                }
            }

            // On success the error text is hidden (8 is View.GONE) and the arguments go in the
            // order price, editText2, editText4, editText3, so editText4 becomes the round time
            // and editText3 its columns.
            if (message == null) {
                textView.setVisibility(0x8);
                dialog.validationDialog.dismiss();
                dialog.startBroadcast(Integer.parseInt(editText.getText().toString()), Integer.parseInt(editText2.getText().toString()), Integer.parseInt(editText4.getText().toString()), Integer.parseInt(editText3.getText().toString()));
            } else {
                textView.setText(message);
                textView.setVisibility(0);
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Attaches the touch listener in mode 0 and a text watcher in mode 3 that is given
     * valueCallback.
     */
    public static void bindAmountField(AppCompatEditText kbdField, ValueCallback valueCallback) {
        kbdField.setOnTouchListener(new TouchTagListener(0));
        kbdField.addTextChangedListener(new MultiTextWatcher(kbdField, valueCallback, 3));
    }

    /**
     * Builds the round for the "BB" mode and starts it. Queued players are sent before the mode
     * switch. coins is the game's price, in coins (coinCost) or in tickets (ticketCost) depending on
     * isPremiumUser(), as BroadcastOverlayController.hasEnoughCoins reads it.
     */
    public final void startBroadcast(int coins, int maxViewers, int maxPrice, int minPrice) {
        SessionController mainGame = (SessionController) presenter.session;
        mainGame.sendQueuedPlayers();
        SessionController mainGame2 = (SessionController) presenter.session;
        // Mode 3 is applied when the session is already in "BB", and 4 otherwise.
        mainGame2.applyModeChange("BB".equals(mainGame2.modeCode) ? 3 : 4, false);
        RoundState sessionParams = new RoundState();
        sessionParams.rows = maxViewers;
        if (isPremiumUser()) {
            sessionParams.coinCost = coins;
        } else {
            sessionParams.ticketCost = coins;
        }
        // The game clock (time) and its start value (initTime) both come from the third argument.
        sessionParams.time = maxPrice;
        sessionParams.initTime = maxPrice;
        sessionParams.columns = minPrice;
        // The names cross here: the settings' bonus becomes minScore, weight becomes maxScore, and
        // score becomes the round's bonus.
        sessionParams.minScore = sharedSettings.bonus;
        sessionParams.maxScore = sharedSettings.weight;
        sessionParams.bonus = sharedSettings.score;
        sessionParams.title = sharedSettings.label;
        JBlockView boardView = broadcastState;
        // The board draws choices for the row count, and this one RoundState object is then shared
        // by the board view and the presenter's primary helper, so both see any later change to
        // it.
        sessionParams.choices = boardView.randomBlocks(maxViewers);
        boardView.state = sessionParams;
        presenter.getPrimaryHelper().state = sessionParams;
        ((SessionController) presenter.session).begin("BB", new GameCallbacks(presenter, 0x15), new CallbackHandler(this, 0x4));
    }

    public final void loadAds(View dialogView) {
        try {
            if (adsAdapter == null) {
                adsAdapter = new ReactionOverlay(broadcastActivity);
            }

            // The container is cleared first so repeated calls don't stack panels; the cached
            // overlay builds the panel with a settings callback in mode 0.
            ViewGroup layout = dialogView.findViewById(2131362622);
            layout.removeAllViews();
            ViewHelper.addViewQuietly(layout, adsAdapter.createPanelView(new SettingsCallback(this, 0x0)));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void setupSpinners(View dialogView) {
        try {
            Spinner colorSpinner = dialogView.findViewById(2131362588);
            Spinner shapeSpinner = dialogView.findViewById(2131362589);
            Spinner patternSpinner = dialogView.findViewById(2131362590);
            Spinner materialSpinner = dialogView.findViewById(2131362591);
            Spinner shineSpinner = dialogView.findViewById(2131362592);
            Spinner luminosityGLowSpinner = dialogView.findViewById(2131362593);
            // All six spinners share one adapter and one listener over these 12 values, and the
            // listener also receives every spinner and the list.
            String[] items = new String[]{"5", "10", "20", "30", "40", "60", "100", "150", "210", "400", "600", "800"};
            final SpinnerSelectionListener spinnerListener = new SpinnerSelectionListener(this, colorSpinner, shapeSpinner, patternSpinner, materialSpinner, shineSpinner, luminosityGLowSpinner, items);
            StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(broadcastActivity, null, items, 0x0);
            colorSpinner.setOnItemSelectedListener(spinnerListener);
            colorSpinner.setAdapter(spinnerAdapter);
            shapeSpinner.setOnItemSelectedListener(spinnerListener);
            shapeSpinner.setAdapter(spinnerAdapter);
            patternSpinner.setOnItemSelectedListener(spinnerListener);
            patternSpinner.setAdapter(spinnerAdapter);
            materialSpinner.setOnItemSelectedListener(spinnerListener);
            materialSpinner.setAdapter(spinnerAdapter);
            shineSpinner.setOnItemSelectedListener(spinnerListener);
            shineSpinner.setAdapter(spinnerAdapter);
            luminosityGLowSpinner.setOnItemSelectedListener(spinnerListener);
            luminosityGLowSpinner.setAdapter(spinnerAdapter);
            String[] parts;
            // With no saved label the defaults are indices 1, 3, 5, 6, 7 and 8, that is, values
            // 10, 30, 60, 100, 150 and 210.
            if (sharedSettings.label == null) {
                colorSpinner.setSelection(1);
                shapeSpinner.setSelection(3);
                patternSpinner.setSelection(5);
                materialSpinner.setSelection(6);
                shineSpinner.setSelection(7);
                luminosityGLowSpinner.setSelection(8);
            } else {
                // The label is read as comma-separated key:value pairs, where keys 1 to 6 pick a
                // spinner and the value is looked up in items; "2:30,5:150" selects index 3 on the
                // second spinner and index 8 on the fifth. Unknown keys are ignored, a pair with
                // no colon throws and is logged so the remaining pairs are skipped, and a value
                // not found in items leaves index at 12.
                parts = sharedSettings.label.split(",");
                for (String part : parts) {
                    String[] assetName = part.split(":");
                    String colorValue = assetName[0];
                    String unityPackage = assetName[1];
                    int index = 0;
                    for (String item : items) {
                        if (!unityPackage.equals(item)) {
                            ++index;
                        } else {
                            break;
                        }
                    }

                    if ("1".equals(colorValue)) {
                        colorSpinner.setSelection(index);
                    } else if ("2".equals(colorValue)) {
                        shapeSpinner.setSelection(index);
                    } else if ("3".equals(colorValue)) {
                        patternSpinner.setSelection(index);
                    } else if ("4".equals(colorValue)) {
                        materialSpinner.setSelection(index);
                    } else if ("5".equals(colorValue)) {
                        shineSpinner.setSelection(index);
                    } else if ("6".equals(colorValue)) {
                        luminosityGLowSpinner.setSelection(index);
                    }
                }
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The answer comes only from SessionController.isAllowed("BB"); it picks coins or diamonds in
     * validateInput and coinCost or ticketCost in startBroadcast.
     */
    public final boolean isPremiumUser() {
        broadcastActivity.screen.getGuestListController();
        return SessionController.isAllowed("BB");
    }

    /**
     * A hidden existing dialog is reshown with its previous state, and one still showing is left
     * as it is. When none exists, a new dialog is built and stored in settingsDialog.
     */
    public final void showSettingsDialog() {
        LabelWithCheckBox lockCheckBox;
        ViewGroup statusRow;
        Activity activity = broadcastActivity;
        try {
            if (settingsDialog != null) {
                if (!settingsDialog.isShowing()) {
                    settingsDialog.show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017575);
                View dialogView = (activity.getLayoutInflater()).inflate(2131558558, null);
                builder.setView(dialogView);
                settingsDialog = builder.create();

                TextView errorText = dialogView.findViewById(2131362598);
                errorText.setVisibility(View.GONE);

                LabelWithCheckBox fillCheckBox = dialogView.findViewById(2131362595);
                lockCheckBox = dialogView.findViewById(2131362601);
                TextView statusText = dialogView.findViewById(2131362587);

                // Controls are filled from sharedSettings only here, on the first build; later
                // calls reshow the cached dialog without refreshing them.
                fillCheckBox.bindLabel(null, AppUtils.getString(2131952535), sharedSettings.filled, true);
                fillCheckBox.setResultListener(new TaskHandler(lockCheckBox, statusText, 0x1));
                lockCheckBox.bindLabel(null, AppUtils.getString(2131952537), sharedSettings.locked, true);
                lockCheckBox.setResultListener(new AppCallbacks(0x3));
                // The lock box and the status row appear only when the fill option is on.
                if (sharedSettings.filled) {
                    lockCheckBox.setVisibility(View.VISIBLE);
                    statusRow = (ViewGroup) statusText.getParent();
                    statusRow.setVisibility(View.VISIBLE);
                } else {
                    lockCheckBox.setVisibility(View.GONE);
                    statusRow = (ViewGroup) statusText.getParent();
                    statusRow.setVisibility(View.GONE);
                }

                fillCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                lockCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);

                SeekBarChangeListener seekBarListener;
                AppCompatSeekBar bonusSeekBar = dialogView.findViewById(2131362597);
                // Both seek bars start from the stored bonus and weight, each label shows its
                // value with a % prefix, and each listener gets its label with mode 0 for bonus
                // and 1 for weight.
                bonusSeekBar.setProgress(sharedSettings.bonus);

                TextView bonusText = dialogView.findViewById(2131362596);
                bonusText.setText(AppUtils.getString(2131952533, "%" + sharedSettings.bonus));

                AppCompatSeekBar weightSeekBar = dialogView.findViewById(2131362600);

                weightSeekBar.setProgress(sharedSettings.weight);

                TextView weightText = dialogView.findViewById(2131363778);
                weightText.setText(AppUtils.getString(2131952538, "%" + sharedSettings.weight));

                seekBarListener = new SeekBarChangeListener(this, bonusText, 0);
                bonusSeekBar.setOnSeekBarChangeListener(seekBarListener);

                seekBarListener = new SeekBarChangeListener(this, weightText, 1);
                weightSeekBar.setOnSeekBarChangeListener(seekBarListener);

                TextView scoreEditText = dialogView.findViewById(2131362594);

                scoreEditText.setText(String.valueOf(sharedSettings.score));
                statusText.setText(String.valueOf(sharedSettings.state));

                // Both text watchers are given errorText.
                MultiTextWatcher2 scoreWatcher = new MultiTextWatcher2(2, scoreEditText, this, errorText);
                scoreEditText.addTextChangedListener(scoreWatcher);

                MultiTextWatcher watcher = new MultiTextWatcher(statusText, errorText, 2);
                statusText.addTextChangedListener(watcher);

                // statusRow now holds the parent of a different view, and clicks on it go to
                // ButtonClickListener2 in mode 2.
                statusRow = (ViewGroup) dialogView.findViewById(2131362599).getParent();

                statusRow.setOnClickListener(new ButtonClickListener2(this, 2));

                // Spinners are set up before show(), so their saved selections are in place when
                // the dialog first appears.
                setupSpinners(dialogView);

                settingsDialog.show();
                ViewHelper.setSoftInputAdjustResize(settingsDialog);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
