/*
 * Dispatches a view click to one of three behaviours chosen by an integer action code. The target,
 * payload and holder fields are cast to different types for each code. Code 0 passes non-blank
 * text from an edit field to a callback, then dismisses the dialog stored as the holder view's
 * tag. Code 1 opens the diamond-to-coin conversion popup for an activity. Any other code shows the
 * chat context menu anchored on a multi-select controller's action button; the three-argument
 * constructor always sets that code to 2. Each branch catches its own failure and reports it to
 * the crash reporter, so a wrong cast only logs an error.
 */
package app.invite;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.ui4.MenuItemClickListener;
import app.ui4.MultiCallback;
import app.ui4.MultiSelectController;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.ArrayList;

import app.ui3.CallbackHandler;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick, and so decides which types target, payload and holder must
     * hold.
     */
    public final int action;
    public final Object holder;
    public final Object payload;
    public final KeyEvent.Callback target;

    public ActionClickListener(KeyEvent.Callback target, Object payload, View holder, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
        this.holder = holder;
    }

    public ActionClickListener(MultiSelectController controller, ChatActivity activity, ArrayList items) {
        action = 2;
        holder = controller;
        target = activity;
        payload = items;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                AppCompatEditText editText = (AppCompatEditText) target;
                try {
                    // Blank input leaves the dialog open and the callback uncalled; if the
                    // callback throws, the dismiss below is skipped and the dialog also stays
                    // open.
                    if (!AppUtils.isBlank(editText.getText().toString())) {
                        CallbackHandler listener = (CallbackHandler) payload;
                        listener.onSuccesfull(editText.getText().toString());
                        ((AlertDialog) ((View) holder).getTag()).dismiss();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 1:
                try {
                    BaseActivity activity = (BaseActivity) target;
                   UpdateUserFragment.getInstance().showDiamondConvertToCoinPopup(activity, null, new MultiCallback(this, 1));
                } catch (Throwable e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                break;
            default:
                try {
                    // The outer catch covers these casts and the inner one covers building the
                    // menu, so both kinds of failure are reported the same way.
                    MultiSelectController controller = (MultiSelectController) holder;
                    ImageView anchor = controller.actionButton;
                    ChatActivity activity = (ChatActivity) target;
                    ArrayList items = (ArrayList) payload;
                    try {
                        PopupMenu popup = ViewHelper.createPopupMenu(activity, anchor);
                        popup.inflate(R.menu.chat_context_menu);
                        // The copy item's icon is set in code, which only works after the menu
                        // resource has been inflated.
                        ViewHelper.setMenuItemIcon(popup.getMenu(), R.id.action_copy, R.drawable.ic_content_copy_white_24dp, 8, -1);
                        popup.setOnMenuItemClickListener(new MenuItemClickListener(controller, activity, items));
                        popup.show();
                    } catch (Exception e3) {
                        CrashReporter.instance.logError(e3, true);
                    }
                } catch (Throwable e4) {
                    CrashReporter.instance.logError(e4, true);
                }
                break;
        }
    }
}
