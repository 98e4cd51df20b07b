package com.google.android.material.bottomsheet;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Stand-in for com.google.android.material.bottomsheet.BottomSheetDragHandleView from Material
 * Components 1.8+ (the served Material, 1.4.0, whose resources link against API 29, has no drag
 * handle). a() stands for the handle's click action, called from the app's merged code: it expands
 * the sheet it is attached to, or collapses it when already expanded; with no sheet nothing happens.
 */
public class BottomSheetDragHandleView {
    public BottomSheetBehavior<?> bottomSheetBehavior;

    public static boolean a(BottomSheetDragHandleView handle, View view, AccessibilityViewCommand.CommandArguments arguments) {
        BottomSheetBehavior<?> behavior = handle.bottomSheetBehavior;
        if (behavior == null) {
            return false;
        }
        behavior.setState(behavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
        return true;
    }
}
