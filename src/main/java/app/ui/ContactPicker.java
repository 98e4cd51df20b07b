/*
 * Lets the user pick contacts from a grid: it filters them by name, shows a bar with the count and
 * names of the selection (capped at ten) and publishes up to five contacts as dynamic shortcuts.
 * setUpGrid must run before filterContacts and updateSelectionBar, because both use the adapter it
 * creates. contacts holds Post objects; filterContacts narrows them into the adapter, and
 * refreshShortcuts turns them into shortcut images. fillContactFields sets a single Post's id,
 * count and tagged summary, then sends it and queues it.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutManagerCompat;

import app.media2.ClickHandler;
import app.net2.ResultListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AdAwareAdapter;
import app.ui4.GridPager;
import app.ui4.MultiSelectController;

import com.mobile.eris.activity.ContactListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Post;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ContactPicker extends GridPager implements ResultListener {
    public GridView contactGrid;
    public ContactListActivity activity;
    /**
     * Raw list whose elements are cast to Post wherever they are read.
     */
    public ArrayList contacts;
    public boolean multiSelect;

    public static void fillContactFields(Post post) {
        // Only note "G" with a non-empty summary gets the sb_da tag appended.
        if("G".equals(post.getNote()) && AppUtils.isNotEmpty(post.getSummary())){
            post.setSummary(ChatInputPanel.getInstance().appendTagged(null,"sb_da", post.getSummary()));
        }
        // Notes "A" and "V" copy count into id. Every other note clears both, leaving the id null.
        if(!"A".equals(post.getNote()) && !"V".equals(post.getNote())){
            post.setId(null);
            post.setCount(null);
        }
        else post.setId(post.getCount());
        String name = AppUtils.shorten(10, post.getOwner().getName(), true);
        // An empty summary becomes null; otherwise its sb_gt tag is removed. Any earlier sb_fn tag
        // is then removed before the shortened owner name is appended under sb_fn, so the old name
        // tag is replaced.
        post.setSummary(AppUtils.isEmpty(post.getSummary()) ? null : AppUtils.removeTag(post.getSummary(),"sb_gt"));
        post.setSummary(ChatInputPanel.getInstance().appendTagged(AppUtils.removeTag(post.getSummary(),"sb_fn"),"sb_fn",name));
        // The Post is sent only after its id, count and summary are final, then queued for sync
        // with false as the second argument.
        ChatInputPanel.getInstance().sendMessage(post);
        SyncManager.getInstance().enqueue(post, false);
    }

    public static String joinContactNames(Set set) {
        StringBuilder builder = new StringBuilder();
        Object[] objectArray = set.toArray();
        // The array is walked from its last index down to 0, and items that are not Post are
        // skipped. For example, an array of Ann then Bob yields "Bob, Ann, ", and the trailing
        // separator is cut to give "Bob, Ann". An empty set gives an empty string.
        int itemCount = objectArray.length - 1;
        while(itemCount >= 0) {
            Object item = objectArray[itemCount];
            if(item instanceof Post) {
                builder.append(AppUtils.shorten(10, ((Post) item).getOwner().getName(), true) + ", ");
            }
            itemCount--;
        }
        String names = builder.toString();
        return names != null && names.endsWith(", ") ? names.substring(0, names.length() - 2) : names;
    }

    /**
     * GridPager's paging and scroll callbacks do nothing here.
     */
    @Override
    public final void loadPage(int page) {
    }

    @Override
    public final void onScrollState(int state) {
    }

    @Override
    public final void onScrolled(int dx, int dy) {
    }

    public final void refreshShortcuts() {
        ArrayList list = new ArrayList();
        ContactListActivity context = this.activity;
        try {
            // Existing dynamic shortcuts are removed first, so a null or empty contact list leaves
            // none.
            ShortcutManagerCompat.removeAllDynamicShortcuts(context);
            if(contacts != null && contacts.size() > 0) {
                // Every ShortcutCallback shares the same set, seeded with PHOTO_SHARING, and the
                // same list.
                HashSet set = new HashSet();
                set.add("PHOTO_SHARING");
                Iterator iterator = this.contacts.iterator();
                int count = 0;

                // only the first five contacts are turned into shortcuts
                while(iterator.hasNext()) {
                    Post post = (Post) iterator.next();
                    ImageViewObserver view = new ImageViewObserver(context);
                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            AppUtils.dpToPx(context, 200),
                            AppUtils.dpToPx(context, 200)
                    ));
                    view.setId(2131364141);
                    // The change listener is set before loadImage starts, so the image the loader
                    // sets on this detached 200dp view reaches the callback for that contact.
                    view.setImageChangeListener(new ShortcutCallback(this, post, set, list));
                    ImageLoader cache = (ImageLoader) ((MainActivity) TaskHandler.getInstance().context).appState.imageLoader;
                    cache.loadImage(post.getOwner(), "smallImage=true&circle=true", view, "circle");
                    // count is raised after the load starts, so the fifth contact is still loaded
                    // before the loop stops.
                    if(++count >= 5) {
                        break;
                    }
                }

            }
        } catch(Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void updateSelectionBar(Set set) {
        try{
        // With more than ten items selected, a toast reports the limit and the last item in the
        // set's array order is toggled off if its view is known. If there is no view, nothing is
        // undone.
        if(set.size() > 10) {
            this.activity.showToast(AppUtils.getString(2131952321, 10));
            MultiSelectController helper = adapter.adHelper;
            Object item = set.toArray()[set.size() - 1];
            View view = (View) helper.selectedItems.get(item);
            if(view != null) {
                helper.toggleSelection(view, item);
            }
        }

        View findViewById1 = activity.findViewById(2131363315);
        View findViewById2 = activity.findViewById(2131363316);
        TextView namesText = (TextView) activity.findViewById(2131363317);
        View findViewById4 = activity.findViewById(2131363313);
        TextView countText = (TextView) activity.findViewById(2131363314);
        if(set.size() > 0) {
            countText.setText(set.size() + "");
            findViewById1.setVisibility(View.VISIBLE);
            findViewById2.setVisibility(View.VISIBLE);
            findViewById4.setVisibility(View.VISIBLE);
            namesText.setText(ContactPicker.joinContactNames(set));
            // The tag marks that the click handler is attached, so it is set only on the first
            // non-empty update.
            if(findViewById2.getTag() == null) {
                findViewById2.setTag("onclick");
                findViewById2.setOnClickListener(new ClickHandler(this, set, 9));
            }
        } else {
            // An empty set hides the bar's views; the count and names text keep their last values.
            findViewById1.setVisibility(View.GONE);
            findViewById2.setVisibility(View.GONE);
            findViewById4.setVisibility(View.GONE);
        }
    }catch (Exception ex){
    CrashReporter.instance.logError(ex, true);}}

    /**
     * No request is handled: onPreExecute returns null and results are ignored.
     */
    @Override
    public final void onPostExecute(MainActivity activity, int requestCode, ItemPayload result) {
    }

    @Override
    public final String onPreExecute(MainActivity activity, int requestCode, Object ... args) {
        return null;
    }

    public final void setUpGrid() {
        // The adapter starts with no items and gets the activity plus the two spans for the on and
        // off states.
        ResultAdapter base = new ResultAdapter(null);
        base.items2 = this.activity;
        Context context = this.activity;
        // The bounds run from -13dp to 3dp vertically and 14dp across, so each icon is 16dp tall.
        int bottom = AppUtils.dpToPx(context, 3);
        int width = AppUtils.dpToPx(context, 14);
        int top = AppUtils.dpToPx(context, -13);
        Drawable onDrawable = context.getDrawable(2131231163);
        Drawable offDrawable = context.getDrawable(2131231164);
        onDrawable.setBounds(0, top, width, bottom);
        offDrawable.setBounds(0, top, width, bottom);
        base.onSpan = new ImageSpan(onDrawable);
        base.offSpan = new ImageSpan(offDrawable);
        adapter = base;
        // A GridView keeps only one item click listener, so the ItemClickHandler set after
        // attachTo replaces this one and any listener attachTo sets.
        this.contactGrid.setOnItemClickListener(new ItemClickListener(0));
        this.attachTo(this.contactGrid);
        this.contactGrid.setOnItemClickListener(new ItemClickHandler(this, 1));
        // Selection changes on the helper go to AdapterUpdater; this needs the adapter assigned
        // just above.
        adapter.adHelper.selectionListener = new AdapterUpdater(this);
    }

    public final void filterContacts(String filterText) {
        // A null contacts list leaves the grid unchanged.
        if(this.contacts != null) {
            ArrayList list = new ArrayList();
            Iterator iterator = this.contacts.iterator();

            while(iterator.hasNext()) {
                Post contact = (Post) iterator.next();
                // Both the name and the filter text are lowercased, so matching ignores case.
                // A null or empty filter keeps every contact.
                if(AppUtils.isEmpty(filterText) || contact.getOwner().getName().toLowerCase().contains(filterText.toLowerCase())) {
                    list.add(contact);
                }
            }

            AdAwareAdapter current = this.adapter;
            try {
                // Errors while clearing are logged, and the refill still runs.
                current.setItems(null);
                current.notifyDataSetChanged();
            } catch(Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
            // The adapter is set on the grid again before the filtered items are added and the
            // grid is notified.
            contactGrid.setAdapter(this.adapter);
            this.adapter.addItems(list.toArray(), false);
            this.adapter.notifyDataSetChanged();
        }
    }
}
