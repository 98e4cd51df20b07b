/*
 * Implements TextWatcher once for eleven behaviours selected by mode, with view and data holding
 * that mode's target view and helper object. Mode 0 keeps image spans whole: beforeTextChanged
 * records the spans an edit touches, and afterTextChanged deletes what is left of them. Mode 1 and
 * the default branch debounce work with a 600 ms Timer. Modes 2, 5, 7 and 8 parse a number, store
 * 5 for anything below 5 and show or hide a hint. Modes 3 and 4 push typed numbers into a model,
 * mode 6 restyles and realigns an overlay text field, and mode 9 copies text into another view.
 */
package app.ui;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.broadcast.ui.CoinDialogController;
import app.customgame.CustomLevelDialog;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.draw.toolbar.OverlayController;
import app.draw.toolbar.OverlayEditText;
import app.live.ui.GameSetupDialog;
import app.ui2.DispatchTimerTask;
import app.ui2.StoryFeedLoader;
import app.ui3.BroadcastSettingsDialog;
import app.ui3.ValueCallback;
import app.ui3.WordGameManager;
import picker.GifPickerController;

import com.mobile.eris.R;

import java.util.ArrayList;
import java.util.Timer;

public final class MultiTextWatcher implements TextWatcher {
    /**
     * Fixed per instance. Each of the three callbacks switches on it, and a mode may act in one,
     * two or none of them.
     */
    public final int mode;
    public final View view;
    /**
     * Per-mode helper object: the span list in mode 0, a loader, dialog or controller in the
     * others, a label in mode 2, and the source field in mode 9.
     */
    public final Object data;

    public MultiTextWatcher(View v, int mode, Object data) {
        this.mode = mode;
        this.data = data;
        this.view = v;
    }

    /**
     * Same as the other two-argument constructor, with the parameters in a different order.
     * Neither of them registers the watcher, so the caller must add it to a view.
     */
    public MultiTextWatcher(TextView t, Object data, int mode) {
        this.mode = mode;
        this.view = t;
        this.data = data;
    }

    // Removes image spans that were partly deleted by an edit
    public MultiTextWatcher(EditText editText) {
        this.mode = 0;
        this.data = new ArrayList<>();
        this.view = editText;
        editText.addTextChangedListener(this);
    }

    /**
     * This callback runs after onTextChanged for the same edit, so in the default mode the earlier
     * cancel there is followed here by a fresh schedule.
     */
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                Editable viewText = ((EditText) view).getEditableText();
                ArrayList<ImageSpan> images = (ArrayList<ImageSpan>) data;
                // The list is copied and cleared before any deletion. Calling delete on the view's
                // Editable fires the watchers again, so the nested calls can record and process
                // spans without changing the list being iterated here.
                ArrayList<ImageSpan> pending = new ArrayList<>(images);
                images.clear();
                for (ImageSpan span : pending) {
                    int spanStart = viewText.getSpanStart(span);
                    int spanEnd = viewText.getSpanEnd(span);
                    viewText.removeSpan(span);
                    // A span whose text is already gone has start equal to end, and only the span
                    // is dropped. Example: a span over 3..5 hit by deleting index 4 now covers
                    // 3..4, and those remaining characters are deleted too.
                    if (spanStart != spanEnd) {
                        viewText.delete(spanStart, spanEnd);
                    }
                }
                images.clear();
                break;
            case 1:
                StoryFeedLoader loader = (StoryFeedLoader) data;
                try {
                    // Debounce: each edit cancels the pending timer and schedules
                    // DispatchTimerTask code 0 again. Three keystrokes 200 ms apart therefore fire
                    // once, 600 ms after the last one.
                    if (loader.refreshTimer != null) {
                        loader.refreshTimer.cancel();
                    }
                    loader.refreshTimer = new Timer();
                    loader.refreshTimer.schedule(new DispatchTimerTask(this, 0), 600);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 2:
                TextView scoreLabel = (TextView) view;
                int score = 0;

                try {
                    // Non-numeric text returns early and leaves the value and the hint unchanged. A
                    // parse failure is logged and the edit is ignored.
                    if (!AppUtils.isNumeric(scoreLabel.getText().toString())) {
                        return;
                    }
                    // If parseInt throws, for example on a digit string beyond int range, the
                    // error is logged and nothing changes.
                    score = Integer.parseInt((scoreLabel.getText().toString()));
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }

                TextView info = (TextView) data;

                try {
                    // Values below 5 store 5 and show the minimum hint without changing the typed
                    // text. "3" stores 5 and shows the hint, while "12" stores 12 and hides the
                    // hint.
                    if (score < 5) {
                        BroadcastSettingsDialog.sharedSettings.state = 5;
                        info.setText(AppUtils.getString(R.string.LabelMinimumBroadcastValue, 5));
                        info.setVisibility(View.VISIBLE);
                    } else {
                        BroadcastSettingsDialog.sharedSettings.state =
                            Integer.parseInt(scoreLabel.getText().toString());
                        if (info.getVisibility() == View.VISIBLE) {
                            info.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            // Modes 3 and 4 act only in onTextChanged.
            case 3:
            case 4:
                break;
            case 5:
                // Same clamp as mode 2, but the text is read from the controller's valueDisplay,
                // and view is the hint label.
                CoinDialogController controller = (CoinDialogController) data;
                try {
                    if (!AppUtils.isNumeric(controller.valueDisplay.getText().toString())) {
                        return;
                    }
                    score = Integer.parseInt(controller.valueDisplay.getText().toString());
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
                TextView status = (TextView) view;
                try {
                    // The result goes to initialSettings.count: for example, "2" stores 5 and
                    // shows the hint, and "40" stores 40.
                    if (score < 5) {
                        controller.initialSettings.count = 5;
                        status.setText(AppUtils.getString(R.string.LabelMinimumBroadcastValue, 5));
                        status.setVisibility(View.VISIBLE);
                    } else {
                        controller.initialSettings.count =
                            Integer.parseInt(controller.valueDisplay.getText().toString());
                        if (status.getVisibility() == View.VISIBLE) {
                            status.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 6:
                try {
                    ((OverlayController) data).alignWithTarget();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 7:
                // Same clamp, with detailsLabel as the source and settings.count as the target.
                CustomLevelDialog dlg = (CustomLevelDialog) data;
                try {
                    if (!AppUtils.isNumeric(dlg.detailsLabel.getText().toString())) {
                        return;
                    }
                    score = Integer.parseInt(dlg.detailsLabel.getText().toString());
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }

                status = (TextView) view;

                try {
                    if (score < 5) {
                        dlg.settings.count = 5;
                        status.setText(AppUtils.getString(R.string.LabelMinimumBroadcastValue, 5));
                        status.setVisibility(View.VISIBLE);
                    } else {
                        ((CustomLevelDialog) data).settings.count = Integer.parseInt(
                            ((CustomLevelDialog) data).detailsLabel.getText().toString());
                        if (status.getVisibility() == View.VISIBLE) {
                            status.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 8:
                // Same clamp, with toggleLabel as the source and settings.count as the target.
                GameSetupDialog gd = (GameSetupDialog) data;
                try {
                    if (!AppUtils.isNumeric(gd.toggleLabel.getText().toString())) {
                        return;
                    }
                    score = Integer.parseInt(gd.toggleLabel.getText().toString());
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }

                status = (TextView) view;

                try {
                    if (score < 5) {
                        gd.settings.count = 5;
                        status.setText(AppUtils.getString(R.string.LabelMinimumBroadcastValue, 5));
                        status.setVisibility(View.VISIBLE);
                    } else {
                        ((GameSetupDialog) data).settings.count =
                            Integer.parseInt(((GameSetupDialog) data).toggleLabel.getText().toString());
                        if (status.getVisibility() == View.VISIBLE) {
                            status.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 9:
                try {
                    ((TextView) view).setText(((AppCompatEditText) data).getText().toString());
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                // Same debounce as mode 1, on the picker's timer and with task code 14.
                GifPickerController gc = (GifPickerController) data;
                try {
                    if (gc.timer != null) {
                        gc.timer.cancel();
                    }
                    gc.timer = new Timer();
                    gc.timer.schedule(new DispatchTimerTask(this, 14), 600);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (mode) {
            case 0:
                // Only edits that remove or replace text (count above 0) can cut into a span. Pure
                // insertions add nothing to the list.
                if (count > 0) {
                    int end = start + count;
                    Spanned viewText = ((EditText) view).getEditableText();
                    for (ImageSpan span : viewText.getSpans(start, end, ImageSpan.class)) {
                        int spanStart = viewText.getSpanStart(span);
                        int spanEnd = viewText.getSpanEnd(span);
                        // Keeps spans that overlap the replaced range start..end. A span ending
                        // exactly at start or beginning exactly at end is left alone, so text
                        // typed next to an image does not remove it.
                        if (spanStart < end && spanEnd > start) {
                            ((ArrayList) data).add(span);
                        }
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            case 6:
                OverlayEditText et = (OverlayEditText) view;
                try {
                    // The tag acts as a once-only flag: the first change sets "hasText" and the
                    // clickable background, and later changes skip this block.
                    if (et.getTag() == null) {
                        et.setTag("hasText");
                        et.setBackground(((OverlayController) data)
                            .parentView.getContext().getDrawable(R.drawable.et_clickable));
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (mode) {
            case 0:
                break;
            case 1:
            case 2:
                break;
            case 3:
                // A number is passed on only while the field's tag is "clicked" and the new text
                // is numeric. Changes made under any other tag leave the callback untouched.
                if (charSequence != null && "clicked".equals(((AppCompatEditText) view).getTag())) {
                    if (AppUtils.isNumeric(charSequence.toString())) {
                        int number = Integer.parseInt(charSequence.toString());
                        ((ValueCallback) data).setValue(number);
                    }
                }
                break;
            case 4:
                try {
                    // Same gate as mode 3, writing into gridSize. Errors here are logged with
                    // false as the second argument instead of true.
                    if (charSequence != null && "clicked".equals(((TextView) view).getTag())) {
                        if (AppUtils.isNumeric(charSequence.toString())) {
                            ((WordGameManager) data).gridSize = Integer.parseInt(charSequence.toString());
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, false);
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                break;
            default:
                try {
                    // Cancels the pending picker task as soon as text changes. If this fails, the
                    // branch stops before the visibility update.
                    GifPickerController popup = (GifPickerController) data;
                    if (popup.timer != null) {
                        popup.timer.cancel();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
                RelativeLayout searchView = (RelativeLayout) view;
                try {
                    // The search view shows while any text is present and hides when the text
                    // becomes empty or is null.
                    if (charSequence != null && !AppUtils.isEmpty(charSequence.toString())) {
                        searchView.setVisibility(View.VISIBLE);
                    } else {
                        searchView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }

    private final void processEditable(Editable editable) {

    }

    private final void finishEditable(Editable editable) {

    }

    private final void onTextPrepared(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextCommitted(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextReverted(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextSanitized(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextFiltered(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextHighlighted(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextWrapped(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextTrimmed(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextLinked(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextMasked(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextExpanded(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextCollapsed(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextValidated(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextFormatted(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextLocalized(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextSpanned(CharSequence charSequence, int i, int i2, int i3) {

    }

    private final void onTextSpanChecked(CharSequence charSequence, int i, int i2, int i3) {

    }
}
