/*
 * Click handler for chat input controls whose behavior depends on which constructor built it. Mode
 * 0 switches between the soft keyboard and the extra input panels; mode 1 starts the recorder for
 * a tab that is not yet tagged. Both modes treat the tags on the two view groups as state flags
 * and act through the ChatInputPanel host; exceptions are logged and swallowed.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.res.ResourcesCompat;

import com.mobile.eris.R;

import app.deviceinfo.CrashReporter;

public final class ClickAction implements View.OnClickListener {

    public final int mode;
    /**
     * host supplies the views and helpers used here; target is the panel handed to the sticker
     * toggle and the recorder.
     */
    public final ChatInputPanel host, target;
    public final ViewGroup container, panel;

    /**
     * The two constructors differ only in parameter order (two groups then a panel, versus group,
     * panel, group), and that order alone selects mode 0 or mode 1.
     */
    public ClickAction(ChatInputPanel content, ViewGroup tag, ViewGroup parent, ChatInputPanel meta) {
        mode = 0;
        host = content;
        container = tag;
        panel = parent;
        target = meta;
    }

    public ClickAction(ChatInputPanel content, ViewGroup vg, ChatInputPanel parent, ViewGroup meta) {
        mode = 1;
        host = content;
        container = vg;
        target = parent;
        panel = meta;
    }

    @Override
    public final void onClick(View view) {
        ChatInputPanel p;
        InputMethodManager imm;

        ViewGroup group = container;
        int type = mode;
        if (type == 0) {
            p = host;
            try {
                // A non-null tag on the keyboard button triggers the return to text input. The
                // code calls setInputVisible, focuses the field, shows the soft keyboard, swaps
                // the icon to the keyboard drawable and clears the tag, then stops.
                if (p.keyboardToggleButton.getTag() != null) {
                    p.setInputVisible(null, false);
                    p.inputEditText.requestFocus();
                    p.inputEditText.setFocusable(true);
                    imm = (InputMethodManager) p.inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput((View) p.inputEditText, 0);
                    p.keyboardToggleButton.setImageDrawable(ResourcesCompat
                            .getDrawable(p.extraPanel.getResources(), R.drawable.chat_button_keyboard, null));
                    p.keyboardToggleButton.setTag(null);
                    return;
                }
                // Stops here when the host refuses sending, before any panel is opened.
                if (!p.confirmSendAllowed()) return;
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
                return;
            }
            try {
                if (p.keyboardShown) {
                    p.setInputVisible(null, false);
                } else {
                    // The container's tag takes priority: with it set, the sticker panel toggles;
                    // with only the panel's tag set, the recorder starts; with neither, the click
                    // is forwarded to the container's own listener.
                    if (group.getTag() != null || panel.getTag() != null) {
                        if (group.getTag() != null)
                            p.draftStore.toggleStickerPanel(target);
                        else
                            p.recorder.init(target, null);
                    } else
                        group.callOnClick();
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } else {
            p = host;
            try {
                if (p.confirmSendAllowed()) {
                    // Only an untagged container starts recording and is passed to selectTab; a
                    // tagged one is left as is.
                    if (group.getTag() == null) {
                        p.recorder.init(target, null);
                        ChatInputPanel.selectTab(panel, group, group);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
