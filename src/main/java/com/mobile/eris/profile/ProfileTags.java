/*
 * Keeps one shared catalogue of 50 profile tags and shows them as chips, either as a selectable
 * dialog or as a read-only row of the current user's tags. The catalogue is built once in the
 * static initializer. selectTagsFromString and the chip clicks change the selected flags of its
 * entries, and joinSelectedIds reads those flags back into a comma string. In the read-only mode
 * the id string is parsed into copies cached in filteredTags and selectedTags, and styleTagView
 * uses those copies to decide highlighting.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.flexbox.FlexboxLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.ui3.TouchTagListener;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.SwitchClickListener;
import com.mobile.eris.custom.DialogClickListener;
import com.mobile.eris.custom.TextValidationListener;
import com.mobile.eris.model.EntryItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProfileTags {
    public static final ProfileTags instance;
    
    /**
     * Copies of the current user's tags used for highlighting in read-only mode; it becomes null
     * if parsing fails.
     */
    public ArrayList selectedTags;         
    /**
     * The id string that filteredTags was last built from, used to skip rebuilding when it has not
     * changed.
     */
    public String lastSelectedIds;         
    public ArrayList filteredTags;
    public int margin;
    public int padding;
    /**
     * The 50 catalogue entries, named "1" to "50" and carrying their localized text as
     * description.
     */
    public ArrayList tags;
    
    static {
        ProfileTags tagsInstance = new ProfileTags();
        ArrayList list = new ArrayList();
        tagsInstance.tags = list;
        tagsInstance.selectedTags = new ArrayList();
        tagsInstance.filteredTags = new ArrayList();
        try {
            list.clear();
            // The resources come from whichever activity is on top when the class is first loaded,
            // so the tag texts use that activity's locale.
            BaseActivity activity = ActivityTracker.getTopActivity();
            int i = 1;
            // Each entry i takes its text from the string resource "profile_tags_i", for example
            // "profile_tags_7" for entry 7.
            while (i <=50) {
                String index = String.valueOf(i);
                String tagName = AppUtils.getString(activity.getResources().getIdentifier("profile_tags_" + index, "string", activity.getPackageName()));
                EntryItem entry = new EntryItem(0);
                entry.setName(index);
                entry.setDescription(tagName);
                entry.setIndex(i);
                
                list.add(entry);
                i++;
            }
            tagsInstance.margin = AppUtils.dpToPx(activity, 6);
            tagsInstance.padding = AppUtils.dpToPx(activity, 6);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
        // The instance is published even when loading failed, so the list may then be partial or
        // empty.
        instance = tagsInstance;
    }
    
    /**
     * Joins the descriptions of the selected entries with commas and drops the trailing comma, so
     * two selected entries give "A,B" and no selection gives an empty string.
     */
    public static String joinSelectedIds(ProfileTags tags) {        
        StringBuffer ids = new StringBuffer();
        for (EntryItem tag : (ArrayList<EntryItem>) tags.tags) {
            if(tag.isSelected()){
                ids.append(tag.getDescription() + ",");
            }
        }
        String idString = ids.toString();
        if (idString != null && idString.endsWith(",")) {
            idString = idString.substring(0, idString.length() - 1);
        }
        return idString;
    }
    
    /**
     * The TextView's tag must hold the EntryItem that createTagViews attached to it.
     */
    public final void styleTagView(TextView view, boolean toggleSelection, boolean isFiltered) {
        EntryItem tag = (EntryItem) view.getTag();

        if (toggleSelection) {
            tag.setSelected(!tag.isSelected());
        }

        boolean shouldHighlight;

        // In filtered mode the highlight follows name membership in selectedTags rather than the
        // entry's own flag; with selectedTags null, nothing is highlighted.
        if (isFiltered) {
            shouldHighlight = false;

            if (this.selectedTags != null) {
                for (EntryItem selectedTag : (List<EntryItem>) this.selectedTags) {
                    if (selectedTag.getName() != null && selectedTag.getName().equals(tag.getName())) {
                        shouldHighlight = true;
                        break;
                    }
                }
            }
        } else {
            shouldHighlight = tag.isSelected();
        }

        if (shouldHighlight) {
            view.setBackground(view.getContext().getDrawable(R.drawable.tag_style_selected));
            view.setTextColor(view.getResources().getColor(R.color.text_light_color));
        } else {
            view.setBackground(view.getContext().getDrawable(R.drawable.tag_style));
            view.setTextColor(view.getResources().getColor(R.color.text_dark_color));
        }
    }
    /**
     * All flags are cleared first, so entries missing from the string end up unselected. For
     * "3,x,60" only entry 3 is selected: "x" is not numeric and 60 is out of range. Matching
     * compares against the entry name as text, so "07" passes the range check but matches no
     * entry.
     */
    public final ArrayList selectTagsFromString(String idString) {
        ArrayList tags = this.tags;
        try {
            for (EntryItem tag : (ArrayList<EntryItem>) tags) {
                tag.setSelected(false);
            }
            if (!AppUtils.isNullOrEmpty(idString)) {
                for (String id : idString.split(",")) {
                    if (AppUtils.isNumeric(id)) {
                        int num = Integer.parseInt(id);
                        if (num < 1 || num > 50) {}
                        else {
                            for (EntryItem tag : (ArrayList<EntryItem>) tags) {
                                if (id != null && id.equals(tag.getName())) {
                                    tag.setSelected(true);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
        // Returns the shared catalogue list itself, with its flags changed in place.
        return tags;
    }
    /**
     * With onlySelected false, every entry in list becomes a clickable chip; with it true, only
     * selected entries appear, chips take no clicks and the layout loses its padding. Returns null
     * when no chip was added.
     */
    public final View createTagViews(BaseActivity activity, List list, boolean onlySelected) {

        View rootView = activity.getLayoutInflater().inflate(R.layout.tags_dialog, (ViewGroup) null);
        FlexboxLayout empty = (FlexboxLayout) rootView.findViewById(R.id.tags_layout);
        
        if (onlySelected) {
            AppSession session = AppSession.instance;
            // The current user's email value is used as the comma-separated id string here.
            if (!AppUtils.isNullOrEmpty(session.currentUser.getEmail())) {
                String selectedTags = session.currentUser.getEmail();
                ArrayList filtered = this.filteredTags;
                try {
                    // The copies are rebuilt only when the id string differs from the last one, so
                    // repeated calls with the same string reuse filteredTags.
                    if (this.lastSelectedIds == null || !this.lastSelectedIds.equals(selectedTags)) {
                        this.lastSelectedIds = selectedTags;
                        filtered.clear();
                        if (!AppUtils.isNullOrEmpty(selectedTags)) {
                            for (String id : selectedTags.split(",")) {
                                if (AppUtils.isNumeric(id)) {
                                    int num = Integer.parseInt(id);
                                    if (num < 1 || num > 50) {
                                        continue;
                                    }
                                    for (Iterator it2 = this.tags.iterator(); it2.hasNext();) {
                                        EntryItem parent = (EntryItem) it2.next();
                                        if (id != null && id.equals(parent.getName())) {
                                            // Fresh items marked selected are created, so the
                                            // catalogue entries' own flags stay untouched.
                                            EntryItem child = new EntryItem(0);
                                            child.setSelected(true);
                                            child.setName(parent.getName());
                                            child.setDescription(parent.getDescription());
                                            filtered.add(child);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    filtered = null;
                }
                this.selectedTags = filtered;
            }
            empty.setPadding(0, 0, 0, 0);
        }
        
        for (EntryItem tag : (List<EntryItem>) list) {
            if (!onlySelected || tag.isSelected()) {
                TextView tagView = new TextView(activity);
                tagView.setTag(tag);
                tagView.setText(tag.getDescription());
                tagView.setTextSize(15.0F);

                // The horizontal padding is 1.5 times the vertical padding; for example, 12 px
                // becomes 18 px left and right.
                int horizontalPadding = (int) Math.round(this.padding * 1.5);
                tagView.setPadding(horizontalPadding, this.padding, horizontalPadding, this.padding);

                // -2 is WRAP_CONTENT for both width and height.
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(-2, -2);
                params.setMargins(this.margin, this.margin, this.margin, this.margin);
                tagView.setLayoutParams(params);

                if (!onlySelected) {
                    tagView.setOnClickListener(new SwitchClickListener(2, this, onlySelected));
                }

                // Chips are styled from their current state without toggling it.
                styleTagView(tagView, false, onlySelected);
                ViewHelper.addViewQuietly((ViewGroup) empty, (View) tagView);
            }
        }

        if (empty.getChildCount() > 0) {
            if (onlySelected) {
                rootView.setOnTouchListener(new TouchTagListener(1));
            }
            return rootView;
        }
        return null;
    }
    /**
     * Builds the editable tag picker on the top activity. The OK listener gets the chip layout and
     * tabId so it can read the choices, and Cancel uses DismissDialogListener with code 8.
     */
    public final void showTagDialog(String tabId, List items, TextValidationListener listener) {
        try {
            BaseActivity activity = ActivityTracker.getTopActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);

            String titleText = AppUtils.getString(R.string.action_tag);
            builder.setTitle(titleText);

            View tagLayout = createTagViews(activity, items, false);
            builder.setView(tagLayout);

            DialogClickListener okListener = new DialogClickListener(this, listener, tagLayout, tabId);
            String okText = AppUtils.getString(R.string.text_ok);
            builder.setPositiveButton(okText, okListener);

            DismissDialogListener cancelListener = new DismissDialogListener(8);
            String cancelText = AppUtils.getString(R.string.text_cancel);
            builder.setNegativeButton(cancelText, cancelListener);

            builder.create().show();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
