/*
 * Handles two clicks in RelationListActivity. Type 0 opens a search dialog: its button gets a type
 * 1 listener, its text field is watched by SearchTextWatcher, which keeps searchText and the
 * button's visibility in step, and EditFocusRunnable gives the field focus and the keyboard. Type
 * 1 runs the search: with at least two characters it closes the dialog and reloads the relation
 * list for that word, and otherwise it shows a toast.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.mobile.eris.profile.RelationListLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class RelationClickListener implements View.OnClickListener {
    public final int type;
    public final RelationListActivity activity;

    public RelationClickListener(RelationListActivity relationListActivity, int type) {
        this.type = type;
        this.activity = relationListActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RelationListActivity relationListActivity = this.activity;
        switch (this.type) {
            case 0:
                int loadType = RelationListActivity.DEFAULT_LOAD_TYPE;
                try {
                    // The dialog layout is inflated through getViewFromLayout with no parent and
                    // then set as the builder's view.
                    AlertDialog.Builder builder = new AlertDialog.Builder(relationListActivity, 2132017570);
                    View viewFromLayout = relationListActivity.getViewFromLayout(Integer.valueOf(2131558834), null);
                    builder.setView(viewFromLayout);
                    AppCompatButton appCompatButton = (AppCompatButton) viewFromLayout.findViewById(2131364484);
                    EditText editText = (EditText) viewFromLayout.findViewById(2131364485);
                    appCompatButton.setOnClickListener(new RelationClickListener(relationListActivity, 1));
                    editText.addTextChangedListener(new SearchTextWatcher(relationListActivity, appCompatButton, 1));
                    // A previous search word is put back into the field with the cursor at its
                    // end. Setting the text also fires the watcher, so the button's visibility
                    // matches the restored word.
                    if (!AppUtils.isEmpty(relationListActivity.searchText)) {
                        editText.setText(relationListActivity.searchText);
                        editText.setSelection(editText.getText().length());
                    }
                    // The dialog is stored on the activity so the type 1 branch can dismiss it
                    // later.
                    relationListActivity.dialog = builder.create();
                    // Feature 1 is Window.FEATURE_NO_TITLE. It is requested after create and
                    // before show.
                    relationListActivity.dialog.requestWindowFeature(1);
                    if (!relationListActivity.isFinishing()) {
                        relationListActivity.dialog.show();
                    }
                    // The focus step is posted to the field's message queue, so it runs after the
                    // current click handling. It is posted even when the dialog was not shown.
                    editText.post(new EditFocusRunnable(relationListActivity, editText, 1));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    String searchText = relationListActivity.searchText;
                    // The length is checked on searchText, which the watcher stores trimmed. A
                    // null or one-character word shows the toast and leaves the dialog open.
                    if (searchText != null && searchText.length() >= 2) {
                        relationListActivity.dialog.dismiss();
                        RelationListLoader relationListLoader = relationListActivity.relationLoader;
                        relationListLoader.searchWord = relationListActivity.searchText;
                        // A new search clears selections and reloads from page 0. skipUpdate is
                        // set only after loading starts.
                        relationListLoader.selectedIds.clear();
                        relationListLoader.updateCount();
                        relationListLoader.loadPage(0);
                        relationListActivity.skipUpdate = true;
                        return;
                    }
                    relationListActivity.showToast(AppUtils.getString(2131953268));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
