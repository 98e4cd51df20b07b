package searchdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.ItemClickHandler;

/**
 * The list that a SearchableSpinner opens: its items, with a search box above them that filters
 * the list as the user types. A tap on an item goes to ItemClickHandler, which hands the item to
 * spinnerView and dismisses this dialog; the list's scroll position is kept in
 * firstVisiblePosition for the next opening.
 */
public class SpinnerDialog extends DialogFragment {

    // Mode of ItemClickHandler that routes to a SpinnerDialog (its default branch).
    public static final int CLICK_MODE = 9;

    public View spinnerView;
    public ArrayAdapter adapter;
    public ListView listView;
    public int firstVisiblePosition;
    public boolean showSearch;
    public boolean searchDisabled;
    public String title;
    public String positiveButton;
    // A swipe or a tap outside the dialog closes it.
    public boolean swipeGestureEnabled;

    public SpinnerDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        if (showSearch && !searchDisabled) {
            EditText search = new EditText(requireContext());
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (adapter != null) {
                        adapter.getFilter().filter(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            content.addView(search);
        }
        listView = new ListView(requireContext());
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new ItemClickHandler(this, CLICK_MODE));
        listView.setSelection(firstVisiblePosition);
        content.addView(listView);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(content);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(positiveButton == null ? "OK" : positiveButton, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(swipeGestureEnabled);
        return dialog;
    }
}
