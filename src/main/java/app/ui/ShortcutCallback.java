/*
 * Turns a loaded avatar bitmap into a long-lived dynamic shortcut for one post owner, keyed by the
 * owner's user id, with a view intent carrying the name and a short label from truncateText with
 * limit 10. Shortcuts from all callbacks accumulate in the shared list passed in, which is
 * published once it is full.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.Person;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.model.Post;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;
import java.util.HashSet;

public final class ShortcutCallback implements BitmapCallback {
    public final ArrayList<ShortcutInfoCompat> shortcuts;
    public final HashSet<String> categories;
    public final ContactPicker activity;
    public final Post item;

    public ShortcutCallback(ContactPicker contactPicker, Post rowItem, HashSet<String> _categories, ArrayList<ShortcutInfoCompat> _shortcuts) {
        this.activity = contactPicker;
        this.item = rowItem;
        categories = _categories;
        shortcuts = _shortcuts;
    }

    @Override
    public final void onBitmapReady(final Bitmap mXIcon) {
        ContactPicker self_i = activity;
        ArrayList<ShortcutInfoCompat> shortcuts_i = shortcuts;
        Post item_i = item;
        try {
            final IconCompat xcon = IconCompat.createWithAdaptiveBitmap(mXIcon);
            final Person person_A = new Person.Builder().setName(item_i.getOwner().getName()).setKey(String.valueOf(item_i.getOwner().getUserId())).build();

            final String action_i = Intent.ACTION_VIEW;
            final Intent intent_A = new Intent(action_i);
            intent_A.putExtra("NAME", item_i.getOwner().getName());
            final ShortcutInfoCompat shortcut_A = new ShortcutInfoCompat.Builder(self_i.activity, String.valueOf(item_i.getOwner().getUserId())).setShortLabel(AppUtils.truncateText(10, item_i.getOwner().getName(), true)).setLongLabel(item_i.getOwner().getName()).setPerson(person_A).setCategories(categories).setIcon(xcon).setIntent(intent_A).setLongLived(true).build();

            shortcuts_i.add(shortcut_A);

            // Publishing happens when the list matches the contact count or reaches 5; for example
            // with 8 contacts it is published at 5 and again at 8 with all of them, and with 3
            // contacts only at 3.
            if (shortcuts_i.size() == self_i.contacts.size() || shortcuts_i.size() == 5) {
                ShortcutManagerCompat.addDynamicShortcuts(self_i.activity, shortcuts_i);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
