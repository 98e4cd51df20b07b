/*
 * Settings for one dialog slider. value is the current position, reset to defaultValue by the
 * reset path and capped by maxValue on the bar.
 */
package app.filter;

public final class SliderConfig {
    public int defaultValue;
    public int labelRes;
    public int maxValue;
    public int minValue;
    public int scale = 10;
    public int sliderId;
    public int value;
    public String text;
}
