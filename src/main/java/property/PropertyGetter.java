/*
 * Contract for reading a value from a target object, given a ClearClickListener.
 */
package property;

import listener.ClearClickListener;

public interface PropertyGetter
{
	Object getValue(Object target,
			ClearClickListener listener);
}
