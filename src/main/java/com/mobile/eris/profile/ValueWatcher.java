/*
 * Mirrors a typed number into targetView while the user types: onTextChanged parses the new text
 * and, in mode 0, shows it scaled by the user's coin conversion percent, or in any other mode the
 * number itself. Text that is not numeric, or a number above maxValue, shows "0". Only
 * onTextChanged writes to the view.
 */
package com.mobile.eris.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import app.ui4.AppSession;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class ValueWatcher implements TextWatcher {
    public final TextView targetView;
    /**
     * Unboxed on each change, so it must not be null; the bound is inclusive.
     */
    public final Integer maxValue;
    /**
     * 0 selects percent scaling; any other value echoes the parsed number.
     */
    public final int mode;

    public ValueWatcher(Integer maxVal, TextView view, int mode) {
        this.mode = mode;
        this.maxValue = maxVal;
        this.targetView = view;
    }

    private void dispatchAfterEdit(Editable s) {
    }

    private void dispatchBeforeEdit(Editable s) {
    }

    private void dispatchChange(CharSequence s, int start, int before, int count) {
    }

    private void dispatchChangeAlt(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int modeVal = this.mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        int modeVal = this.mode;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.mode) {
            case 0:
                try {
                    String text = String.valueOf(s);
                    boolean numeric = AppUtils.isNumeric(text);
                    TextView outputView = this.targetView;
                    try {
                        if (numeric) {
                            // Worked case with maxValue 500 and percent 40: "250" shows 250 * 40 /
                            // 100 = 100, "3" shows 1 after truncating, and "600" shows "0".
                            if (Integer.parseInt(text) <= this.maxValue.intValue()) {
                                outputView.setText(String.valueOf(Integer.valueOf((Integer.parseInt(text) * AppSession.instance.userProfile.getCoinSettings().getPercent().intValue()) / 100)));
                                return;
                            } else {
                                outputView.setText("0");
                                return;
                            }
                        } else {
                            outputView.setText("0");
                            return;
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        return;
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            default:
                try {
                    String text = String.valueOf(s);
                    boolean numeric2 = AppUtils.isNumeric(text);
                    TextView outputView2 = this.targetView;
                    try {
                        if (numeric2) {
                            int parsed = Integer.parseInt(text);
                            if (parsed <= this.maxValue.intValue()) {
                                // Echoing the parsed value normalizes the text, so "0042" shows as
                                // 42.
                                outputView2.setText(String.valueOf(parsed));
                                return;
                            } else {
                                outputView2.setText("0");
                                return;
                            }
                        } else {
                            outputView2.setText("0");
                            return;
                        }
                    } catch (Exception e3) {
                        CrashReporter.instance.logError(e3, true);
                        return;
                    }
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                    return;
                }
        }
    }
}
