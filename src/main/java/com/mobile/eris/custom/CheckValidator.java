/*
 * Callback that decides whether a keyed checked-value change is accepted.
 */
package com.mobile.eris.custom;

public interface CheckValidator {
    boolean onValueChanged(String key, boolean value);
}
