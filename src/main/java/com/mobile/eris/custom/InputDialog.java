/*
 * Builds an AlertDialog whose body depends on a type prefix: a text field (with pattern checking
 * for usernames), a list of selectable entries, or one or two seek bars, each paired with a
 * numeric text field. buildDialog must run first. It stores the type, items, callback and content
 * view in fields that getEnteredValue later reads to turn the user's input into one string. Seek
 * bar values pass through the progress and max fields. OptionAdapter, PatternValidationWatcher and
 * SeekBarSyncListener are handed this dialog. The dialog is only created here; the caller must
 * show it.
 */
package com.mobile.eris.custom;

import app.ui.ItemClickListener;

import R.DialogDismissListener;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.ui4.ActivityTracker;

import com.mobile.eris.model.EntryItem;
import com.mobile.eris.profile.ProfileMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

/**
 * Dialog for user input: a text field, a list of options or one or two seek bars.
 */

public class InputDialog extends RelativeLayout {

    /**
     * Value of the first seek bar, taken from it at the end of buildDialog and read by
     * getEnteredValue.
     */
    public int progress;
    /**
     * During buildDialog this briefly holds the upper bound. It is then reset to the second bar's
     * progress, which leaves it 0 when only one seek bar is used.
     */
    public int max;
    /**
     * The prefix decides both which content buildDialog builds and how getEnteredValue reads it
     * back.
     */
    public String type;

    /**
     * Created by buildDialog but never shown by this class.
     */
    public AlertDialog dialog;

    /**
     * The same list passed to buildDialog; getEnteredValue rewrites each item's selected flag.
     */
    public List<EntryItem> items;
    /**
     * Only created for list or combo types with at least one item; getEnteredValue dereferences it
     * for those types.
     */
    public OptionAdapter adapter;

    public InputCallback callback;

    public ProfileMarker textValidator;

    public Timer timer;
    /**
     * Root of the dialog body. For text types getEnteredValue depends on the EditText being its
     * first child.
     */
    public ViewGroup content;


    public InputDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Build the alert dialog
     *
     * @param type      prefix "text_", "list_", "combo_" or "seekbar_" selects the content
     * @param title     title text
     * @param text      text for EditText or default value for seek bar
     * @param message   guide text shown with the text field or above list items
     * @param items     items for list types; max values for seek bars
     * @param maxLength max characters
     */
    public final void buildDialog(String type, String title, String text, String message, List<EntryItem> items, Integer maxLength, InputCallback listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 2132017570);
        this.type = type;
        this.items = items;
        callback = listener;
        builder.setTitle(title);
        // The type must start with one of the four prefixes, because content is dereferenced after
        // the branches to apply padding.
        content = null;

        if (type.startsWith("text_")) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);

            final EditText editText = new EditText(getContext());
            int editTextId = UiUtils.nextRequestCode();
            editText.setId(editTextId);
            LayoutParams parameters = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int marginTop = AppUtils.dpToPx(getContext(), 7); // need margins
            parameters.setMargins(marginTop, marginTop, marginTop, 0);
            editText.setLayoutParams(parameters);
            // A null maxLength leaves the field without a length limit.
            if (maxLength != null) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            editText.setTextSize(AppUtils.pxToSp(getContext(), (int) getResources().getDimension(2131166036) ));
            editText.setTextColor(getResources().getColor(2131100852));
            editText.setText(text);
            // simple validation for |username type
            if ("text_username".equals(this.type)) {
                editText.setFilters(new InputFilter[]{new LowerCaseFilter()});
                // Accepts 5 to 20 characters from lowercase letters, digits, underscore and
                // hyphen; for example "ab_12" matches, while "ab" and "Ab_12" do not.
                String usernameRegEx = "^[a-z0-9_-]{5,20}$";
                Pattern pattern = Pattern.compile(usernameRegEx);
                editText.addTextChangedListener(new PatternValidationWatcher(this, editText, pattern));
            }
            ViewHelper.addViewQuietly(layout, editText);
            if (!AppUtils.isNullOrEmpty(message)) { // add only when there is a guide text
                TextView textView = new TextView(getContext());
                int textViewId = UiUtils.nextRequestCode();
                textView.setId(textViewId);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTypeface(null, Typeface.ITALIC);
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                parameters.setMargins(marginTop, marginTop, marginTop, 0);
                textView.setLayoutParams(parameters);
                textView.setText(message);
                ViewHelper.addViewQuietly(layout, textView);
            }
            content = layout;
        } else if (type.startsWith("list_") || type.startsWith("combo_")) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // if there is guide text for list-items
            LinearLayout layout = new LinearLayout(getContext());
            // Unlike the text branch, this checks only for null, so an empty message still adds an
            // empty italic TextView.
            if (message != null) {
                TextView textView = new TextView(getContext());
                textView.setText(message);
                textView.setTypeface(null, Typeface.ITALIC);
                ViewHelper.addViewQuietly(layout, textView);
            }
            layout.setOrientation(LinearLayout.VERTICAL);
            ListView listView = new ListView(getContext());
            ViewHelper.addViewQuietly(layout, listView);
            listView.setId(UiUtils.nextRequestCode());
            listView.setLayoutParams(lp);
            ArrayList<String> descriptions = new ArrayList<>();
            // With a null or empty list no adapter or click listener is attached, and the adapter
            // field keeps whatever value it had before.
            if (items != null && items.size() > 0) {
                for (EntryItem item : items) {
                    descriptions.add(item.getDescription());
                }
                // descriptions runs parallel to items, so position i in the list view is
                // items.get(i).
                adapter = new OptionAdapter(this, getContext(), items, descriptions, this.type);
                listView.setAdapter(adapter);
                listView.setFocusableInTouchMode(true);
                AdapterView.OnItemClickListener listItemClickListener = new ItemClickListener(2);
                listView.setOnItemClickListener(listItemClickListener);
            }
            content = layout;
        } else if (type.startsWith("seekbar_")) {
            // text must be non-null. For example, "18 - 45" splits into "18 " and " 45", which is
            // why the parts are trimmed before parsing, and "30" gives a single part.
            String[] values = text.split("-"); // a single value or "first-second"
            // items must hold at least one entry: item 0's description is the first bar's maximum
            // and its index is the minimum. A second entry's description sets the second bar's
            // maximum.
            final boolean oneSeekbar = items.size() == 1; // check if a single seek bar or 2
            int id1 = UiUtils.nextRequestCode();
            int id2 = UiUtils.nextRequestCode();
            int id3 = UiUtils.nextRequestCode();
            int id4 = UiUtils.nextRequestCode();
            EditText outputText1 = new EditText(getContext());
            EditText outputText2 = new EditText(getContext());
            outputText1.setId(id3);
            outputText2.setId(id4);
            SeekBar seekBar1 = new SeekBar(getContext());
            seekBar1.setId(id1);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            seekBar1.setLayoutParams(layoutParams);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            outputText1.setLayoutParams(layoutParams);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            outputText2.setLayoutParams(layoutParams);
            EntryItem entryItem = (EntryItem) items.get(0);
            String startIndex1 = entryItem.getDescription();
            // The description must parse as an integer, otherwise NumberFormatException escapes
            // buildDialog.
            seekBar1.setMax(Integer.parseInt(startIndex1));
            SeekBar seekBar2 = new SeekBar(getContext());
            if (!oneSeekbar) { //seekbar number 2
                seekBar2.setId(id2);
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                seekBar2.setLayoutParams(layoutParams);
                String startIndex2 = ((EntryItem) items.get(1)).getDescription();
                seekBar2.setMax(Integer.parseInt(startIndex2));
                max = seekBar2.getMax();
                // With no second value, the second bar starts at its own maximum below.
                if (values.length > 1 && !AppUtils.isNullOrEmpty(values[1]))  {
                    String value2 = values[1];
                    outputText2.setText(value2.trim());
                    seekBar2.setProgress(Integer.parseInt(value2.trim()));
                } else {
                    outputText2.setText(String.valueOf(max)); // default max value
                    seekBar2.setProgress(max);
                }
            } else {
                seekBar2.setVisibility(View.GONE);
                outputText2.setVisibility(View.GONE);
                max = Integer.parseInt(entryItem.getDescription());
            }
            // minValue and maxValue are captured here because max is overwritten a few lines
            // later; both are passed to the listener and watcher as bounds.
            int minValue = progress = entryItem.getIndex();
            int maxValue = max;
            // An empty text such as "" splits to one empty part, so the first bar falls back to
            // minValue.
            if (!AppUtils.isNullOrEmpty(values[0])) {
                String value = values[0];
                outputText1.setText(value.trim());
                seekBar1.setProgress(Integer.parseInt(value.trim()));
            } else {
                outputText1.setText(String.valueOf(minValue)); // default min value
                seekBar1.setProgress(minValue);
            }
            progress = seekBar1.getProgress();
            // Worked example: items with descriptions "99" and "99", item 0 indexed 18, and text
            // "25-40" give minValue 18 and maxValue 99, then progress 25 and max 40. With one bar
            // the hidden second bar keeps SeekBar's default progress 0, so max becomes 0.
            max = seekBar2.getProgress(); // reset
            final SeekBarSyncListener seekBarListener = new SeekBarSyncListener(this, id1, outputText1, id2, outputText2, minValue, maxValue, oneSeekbar);
            seekBar1.setOnSeekBarChangeListener(seekBarListener);
            if (!oneSeekbar) {
                seekBar2.setOnSeekBarChangeListener(seekBarListener); // both seek bars share one change listener
            }
            // One watcher serves both text fields; it holds both bars so typed numbers can be
            // pushed back onto the matching bar.
            EditTextToSeekBarWatcher outputTextWatcher = new EditTextToSeekBarWatcher(outputText1, minValue, maxValue, seekBar1, oneSeekbar, outputText2, seekBar2);
            outputText1.setInputType(InputType.TYPE_CLASS_NUMBER); // only integer values
            if (!oneSeekbar) {
                outputText2.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            outputText1.addTextChangedListener(outputTextWatcher);
            if (!oneSeekbar) {
                outputText2.addTextChangedListener(outputTextWatcher);
            }
            RelativeLayout parentLayout = new RelativeLayout(getContext());
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            parentLayout.setLayoutParams(layoutParams);
            Point screenSize = AppUtils.getScreenSize(getContext());
            // The bars span 65% of the screen width, split in half when there are two; for
            // example, a 1080 px wide screen gives 702 px, or 351 px per bar.
            int seekbarLength = (int) (Math.round(screenSize.x * 0.65));
            if (!oneSeekbar) {
                seekBar1.getLayoutParams().width = seekbarLength / 2;
                seekBar2.getLayoutParams().width = seekbarLength / 2;
            } else {
                seekBar1.getLayoutParams().width = seekbarLength;
            }
            LayoutParams layoutParams1;
            LayoutParams layoutParams2;
            LayoutParams peerLayoutParams1;
            LayoutParams peerLayoutParams2;
            // RIGHT_OF and LEFT_OF refer to the text fields' ids, which is why ids were assigned
            // to them earlier.
            if (!oneSeekbar) {
                // text1 -> slider1 -> slider2 -> text2
                layoutParams1 = (LayoutParams) outputText1.getLayoutParams();
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                peerLayoutParams1 = (LayoutParams) seekBar1.getLayoutParams();
                peerLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                peerLayoutParams1.addRule(RelativeLayout.RIGHT_OF, outputText1.getId());
                peerLayoutParams1.setMargins(0, 0, 0, 0);
                peerLayoutParams2 = (LayoutParams) seekBar2.getLayoutParams();
                peerLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                peerLayoutParams2.addRule(RelativeLayout.LEFT_OF, outputText2.getId());
                peerLayoutParams2.setMargins(0, 0, 0, 0);
                layoutParams2 = (LayoutParams) outputText2.getLayoutParams();
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                ViewHelper.addViewQuietly(parentLayout, outputText1);
                ViewHelper.addViewQuietly(parentLayout, seekBar1);
                ViewHelper.addViewQuietly(parentLayout, seekBar2);
                ViewHelper.addViewQuietly(parentLayout, outputText2);

            } else { // 1 seek bar, place input text box after it
                // seekbar|textbox
                layoutParams1 = (LayoutParams) outputText1.getLayoutParams();
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                peerLayoutParams1 = (LayoutParams) seekBar1.getLayoutParams();
                peerLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                peerLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                ViewHelper.addViewQuietly(parentLayout, seekBar1);
                ViewHelper.addViewQuietly(parentLayout, outputText1);
            }
            content = parentLayout;
        }
        // Runs for every type; as a result, content must have been set by one of the branches.
        int padding = AppUtils.dpToPx(getContext(), 15);
        content.setPadding(padding, 0, padding, padding);
        builder.setView(content);
        // Combo dialogs get no buttons, and neither does any dialog built without a listener.
        if (listener != null && !type.startsWith("combo")) {
            builder.setPositiveButton(AppUtils.getString(2131952469), new DialogClickListener(this, type, listener, items, 0));
            builder.setNegativeButton(AppUtils.getString(2131952460), new DialogDismissListener(28));
        }

        dialog = builder.create();
    }

    public ProfileMarker getTextValidator() {
        return textValidator;
    }

    public String getType() {
        return type;
    }

    public void setTextValidator(ProfileMarker textValidator) {
        this.textValidator = textValidator;
    }

    /**
     * Use after the dialog output value has passed validation process
     *
     * @return user-entered value
     */
    public String getEnteredValue() {
        if (type.startsWith("text_")) {
            // Child 0 is the EditText because it is added to the layout before any guide text.
            EditText editText = (EditText) content.getChildAt(0);
            return editText.getText().toString();
        } else if (type.startsWith("list_") || type.startsWith("combo_")) {// list-items
            // Selections are recomputed from the adapter on every call, so flags from an earlier
            // call never survive.
            for (EntryItem item : items) {// clear previous selections
                item.setSelected(false);
            }
            // If nothing is selected, control falls through to the final return and yields null.
            if (adapter.selectedPositions != null && adapter.selectedPositions.size() > 0) {
                int index = 0; // limit
                StringBuffer buffer = new StringBuffer();
                for (int index2 : adapter.selectedPositions) {
                    // Items named "-1" or "0" are neither marked nor included in the result.
                    if (! "-1".equals(items.get(index2).getName()) && !"0".equals(items.get(index2).getName())) {
                        items.get(index2).setSelected(true);
                        buffer.append(items.get(index2).getDescription() + ", ");
                        // For the two country lists, accepted items are counted and the 20th
                        // triggers the toast and stops the loop after being appended, so at most
                        // 20 are returned.
                        if ("list_ALLOWED_COUNTRIES".equals(type) || "list_BLOCKED_COUNTRIES".equals(type)) {// in case the user attempts to select more than 20
                            index++;
                            if (index >= 20) {
                                ActivityTracker.getTopActivity().showToast(2131951880);
                                break;
                            }
                        }
                    }
                }
                // Trimming first drops the trailing space, so deleting the last character removes
                // the final comma: "A, B, " becomes "A, B", and an empty buffer stays "".
                StringBuffer buffer2 = new StringBuffer(buffer.toString().trim());
                if (buffer2.length() > 0) {
                    buffer2.deleteCharAt(buffer2.length() - 1);
                }
                return buffer2.toString();
            }
        } else if (type.startsWith("seekbar_")) {
            // A positive max means two bars, and the first value is clamped to it. For example,
            // progress 50 with max 40 returns "40 - 40", and 25 with 40 returns "25 - 40". If the
            // second bar is at 0, only the first value is returned.
            if (max > 0) {
                if (progress >= max) {
                    progress = max;
                }
                return progress + " - " + max;
            }
            return String.valueOf(progress);
        }
        // Reached for a type with none of the known prefixes, and for list types with no
        // selection.
        return null;
    }
}
