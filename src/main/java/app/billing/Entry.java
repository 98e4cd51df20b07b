/*
 * Holds a named value with a timestamp and a counter starting at zero.
 */
package app.billing;

import java.util.Date;

public final class Entry{
    public String name;
    public double value;
    public Date timestamp;
    public int count=0;
}
