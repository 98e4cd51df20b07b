package com.mobile.eris.activity;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;

/**
 * Builds a full phone number from the country chosen in the spinner and the digits typed in input.
 * It stores that number in the activity's selectedCountryCode and asks the user to confirm it in
 * an AlertDialog. The confirm button is a DialogActionListener in mode 3, which sends the stored
 * number to the ImageLoader, so the field has to be set before the dialog is shown. An empty field
 * gets a toast instead.
 */
public final class PhoneNumberClickListener 
implements View.OnClickListener {

    public final PhoneValidatorActivity activity;
    public final EditText input;
    /**
     * Country labels, in the same order as the spinner entries.
     */
    public final ArrayList items;
    public final Spinner spinner;

    public PhoneNumberClickListener(PhoneValidatorActivity activity, EditText input, ArrayList items, Spinner spinner) {
        this.activity = activity;
        this.input = input;
        this.items = items;
        this.spinner = spinner;
    }

    @Override
    public final void onClick(final View view) {
        final EditText editText = input;
        final PhoneValidatorActivity phoneValidatorActivity;
        Editable text;
        try {
            text = editText.getText();
        }
        catch (final Exception ex) {
            CrashReporter.instance.logError(ex, true);
            // If the text cannot be read, the click is dropped after logging.
            return;
        }
            phoneValidatorActivity = activity;
            try {
                if (text != null && !AppUtils.isEmpty(editText.getText().toString())) {
                    final int selectedItemPosition = spinner.getSelectedItemPosition();
                    // Reads the label at the spinner's index, or null when the index is past the
                    // end of items. Example: label "Name (+12)" with input "3456" gives "+123456".
                    // A label without both parentheses makes substring throw, and the outer catch
                    // logs it.
                    final String s = selectedItemPosition < items.size() ? (String) items.get(selectedItemPosition) : null;
                    // The country entry holds its dialing code in parentheses
                    phoneValidatorActivity.selectedCountryCode = (s != null ? s.substring(s.lastIndexOf("(") +1, s.lastIndexOf(")")) : s) + editText.getText();
                    // The dialog cannot be cancelled, so the user has to pick a button. The
                    // negative button has no listener and only closes the dialog.
                    new AlertDialog.Builder(phoneValidatorActivity, 2132017570).setMessage(AppUtils.getString(2131952892, phoneValidatorActivity.selectedCountryCode)).setCancelable(false).setPositiveButton(AppUtils.getString(2131952484), new DialogActionListener(this,3)).setNegativeButton(AppUtils.getString(2131952468), null).show();
                    return;
                }
                // Reached when the text is null or empty.
                phoneValidatorActivity.mainActivity.showToast(AppUtils.getString(2131952898));
            }
            catch (final Exception ex2) {
                CrashReporter.instance.logError(ex2, true);
            }
    }
}
