package com.mobile.eris.custom.spinner;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;

import app.deviceinfo.CrashReporter;
import searchdialog.SpinnerDialog;

/**
 * A spinner that opens its items in a SpinnerDialog, which can search them, instead of the usual
 * drop-down. The dialog hands the chosen item back through setSelectionItem.
 */
public class SearchableSpinner extends AppCompatSpinner {

    public final SpinnerDialog listDialog = new SpinnerDialog();
    // The same dialog as listDialog.
    public final SpinnerDialog searchDialog = listDialog;
    public ArrayAdapter arrayAdapter;

    public SearchableSpinner(Context context) {
        super(context);
        listDialog.spinnerView = this;
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        listDialog.spinnerView = this;
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listDialog.spinnerView = this;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof ArrayAdapter) {
            arrayAdapter = (ArrayAdapter) adapter;
            listDialog.adapter = arrayAdapter;
        }
    }

    public final void setTitle(String title) {
        listDialog.title = title;
    }

    public final void setPositiveButton(String text) {
        listDialog.positiveButton = text;
    }

    // Selects the adapter's position of item, as the dialog's list may be filtered.
    public final void setSelectionItem(Object item) {
        if (arrayAdapter != null) {
            int position = arrayAdapter.getPosition(item);
            if (position >= 0) {
                setSelection(position);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && arrayAdapter != null) {
            FragmentActivity activity = findActivity(getContext());
            if (activity != null && !listDialog.isAdded()) {
                try {
                    // Clears a filter left by the last search.
                    arrayAdapter.getFilter().filter(null);
                    listDialog.show(activity.getSupportFragmentManager(), "SearchableSpinner");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
            return true;
        }
        return arrayAdapter != null || super.onTouchEvent(event);
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            if (context instanceof Activity) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
