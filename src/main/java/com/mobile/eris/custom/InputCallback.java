package com.mobile.eris.custom;

import android.view.View;

import java.util.List;

/**
 * Told of a value that the user entered or picked: the view it came from, the field's type key,
 * the value and, for lists, the chosen items. Returns whether the value is accepted.
 */
public interface InputCallback {

    boolean onInput(View view, String type, String value, List items);
}
