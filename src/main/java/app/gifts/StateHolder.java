/*
 * Mutable holder for a code, a saved Parcelable state and four untyped slots.
 */
package app.gifts;

import android.os.Parcelable;

public final class StateHolder {
    public int code;
    public Object first;
    public Parcelable state;
    public Object second;
    public Object third;
	public Object fourth;

    public StateHolder() {}
}
