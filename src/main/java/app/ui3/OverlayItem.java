/*
 * Mutable holder for one overlay entry: a Member, geometry, index, selection, extras and a count
 * starting at 0.
 */
package app.ui3;

import com.mobile.eris.model.Member;

import java.util.HashMap;

public class OverlayItem {
    public Member model;
    public int width;
    public int height;
    public int index;
    public int x;
    public int y;
    public boolean selected;
    public HashMap extras;
    public int count=0;
}
