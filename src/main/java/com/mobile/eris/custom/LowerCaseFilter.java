/*
 * Input filter that returns each inserted span in lower case. Typed or pasted text therefore
 * enters the field lower-cased instead of upper-cased.
 */
package com.mobile.eris.custom;

import android.text.InputFilter;
import android.text.Spanned;

public final class LowerCaseFilter extends InputFilter.AllCaps {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returns the start-to-end range of the source lower-cased.
        return String.valueOf(source.subSequence(start, end)).toLowerCase();
    }
}
