/*
 * Pairs an Entry record with an Attachment item.
 */
package app.billing;

import com.mobile.eris.model.Attachment;

public final class ItemEntry{
    public Entry entry;
    public Attachment item;
}
