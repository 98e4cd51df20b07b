/*
 * Plain mutable record for one puzzle entry. CallbackHandler kind 6 reads its member model and its
 * attempts count.
 */
package app.ui3;

import com.mobile.eris.model.Member;

public final class PuzzleEntry {
    public Member model;
    public String text;
    public boolean pending;
    public Long timestamp;
    public int count;
    public String label;
    public int attempts;
    public int priority;
    public boolean hidden;
    public boolean sent;
    public boolean locked;

    public boolean selected;
}
