package com.google.android.material.sidesheet;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Stand-in for com.google.android.material.sidesheet.SideSheetBehavior from Material Components
 * 1.8+ (the served Material, 1.4.0, whose resources link against API 29, has no side sheet). a()
 * stands for the sheet's accessibility action, called from the app's merged code: it moves the
 * sheet to the action's state.
 */
public class SideSheetBehavior {
    public int state;

    public void setState(int state) {
        this.state = state;
    }

    public static boolean a(SideSheetBehavior behavior, int state, View view, AccessibilityViewCommand.CommandArguments arguments) {
        behavior.setState(state);
        return true;
    }
}
