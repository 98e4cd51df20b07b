/*
 * Marker type with no members; callers cast it to ActivityCallbackDispatcher to log in.
 */
package com.mobile.eris.social;

public interface SignUpCallback {
}
