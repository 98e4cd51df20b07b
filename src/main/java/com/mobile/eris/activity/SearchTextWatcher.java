/*
 * Reacts to text typed into a search field on one of two screens. Type 0 reads the EditText it
 * watches, shows ContactListActivity's clear button only when the text is not empty, and filters
 * the contacts by that text. Any other type stores the trimmed text as RelationListActivity's
 * searchText and shows the search button only at two or more characters. The before-change and
 * on-change callbacks do nothing for either type.
 */
package com.mobile.eris.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class SearchTextWatcher implements TextWatcher {

    /**
     * Type 0 expects a ContactListActivity with an EditText view. Any other value expects a
     * RelationListActivity with an AppCompatButton view.
     */
    public final int type;

    public final BaseActivity activity;

    public final TextView view;

    public SearchTextWatcher(BaseActivity baseActivity, TextView textView, int type) {
        this.type = type;
        this.activity = baseActivity;
        this.view = textView;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.type) {
            case 0:
                EditText editText = (EditText) this.view;
                try {
                    // Type 0 reads the text from the view, not from the editable argument. A null
                    // getText gives null, which is passed to filterContacts unchanged.
                    String text = editText.getText() == null ? null : editText.getText().toString();
                    boolean empty = AppUtils.isEmpty(text);
                    ContactListActivity contactListActivity = (ContactListActivity) this.activity;
                    try {
                        // GONE rather than INVISIBLE means the clear button takes no space while
                        // the field is empty.
                        if (!empty) {
                            contactListActivity.clearButton.setVisibility(View.VISIBLE);
                        } else {
                            contactListActivity.clearButton.setVisibility(View.GONE);
                        }
                        contactListActivity.contactHelper.filterContacts(text);
                        return;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                RelationListActivity relationListActivity = (RelationListActivity) this.activity;
                try {
                    // The stored text is trimmed, and the button test below uses its trimmed
                    // length. So "a " (trimmed to "a") keeps the button hidden.
                    relationListActivity.searchText = editable.toString().trim();
                    int length = relationListActivity.searchText.length();
                    View button = (AppCompatButton) this.view;
                    try {
                        // Here the button is made INVISIBLE when hidden, so it keeps its space,
                        // unlike the GONE clear button in type 0.
                        if (length >= 2) {
                            button.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            button.setVisibility(View.INVISIBLE);
                            return;
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (this.type) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.type) {
            case 0:
                return;
            default:
                return;
        }
    }
}
