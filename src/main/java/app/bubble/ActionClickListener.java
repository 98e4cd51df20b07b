/*
 * Runs one of twenty click actions, cases 0 through 18 plus a default, on a single listener class,
 * chosen by the fixed `kind` code. The two stored objects, `target` and `context`, mean different
 * things per case: `onClick` casts them to whatever that case expects, such as a dialog, an
 * editor, a panel or a list adapter. Most branches wrap their work in try/catch and send any
 * exception to `CrashReporter.instance.logError(e, true)` instead of letting it reach the click
 * dispatcher. Every branch returns at its end, so exactly one action runs per click.
 */
package app.bubble;

import app.audiomix.AudioMixEditor;
import R.ResultListener;
import app.customgame.BroadcastOverlayController;
import app.customgame.GameDialogController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DeviceInfo2;
import app.dialogs.AppDialogs;
import app.broadcast.team.TeamPanel;
import app.filter.EffectKind;
import app.filter.FilterManager;
import app.group.GroupInfo;
import app.game2.HealingItem;
import app.game2.TileCell;
import app.invite.InviteUi;
import app.levels.CallHolder;
import app.levels.DragController;
import app.live.ui.EngineHolder;
import app.live2.GiphyActionHandler;
import app.prompt.PromptCallback;
import app.prompt.PromptDialog;
import app.tasks.BackgroundTask;
import app.ui.MediaListAdapter;
import app.ui.ResultAdapter;
import app.ui3.CallbackHandler;
import app.ui3.TaskHandler;
import app.ui4.AppSession;
import app.ui4.CallbackListener;
import app.ui4.CoinDialogs;
import app.ui4.MultiCallback;
import app.ui4.MultiSelectController;
import app.ui4.SetCallback;
import app.live.overlay.ReactionOverlay;
import overlay.PopupHelper;
import overlay.SurvivorListAdapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.common.nativecall.YuvNative;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.CookieBarDismissListener;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.UpdateUserFragment;

public final class ActionClickListener implements View.OnClickListener  {

    // Selects which click action onClick performs.
    public final int kind;
    /**
     * The object the action works on, such as an edit text, an image view, a tile or an order; its
     * runtime type must match what the chosen case casts it to, or the cast throws.
     */
    public final Object target;
    /**
     * The owning object for the action, such as a dialog, a controller or an adapter; like
     * `target`, its required type depends on `kind`.
     */
    public final Object context;

    /**
     * Takes `target` first and `context` second, with `context` typed as a `KeyEvent.Callback`;
     * the other two-object constructor takes them in the opposite order.
     */
    public ActionClickListener(Object target, KeyEvent.Callback context, int kind) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    /**
     * Same fields as the constructor above, but the arguments come as context first, then target.
     */
    public ActionClickListener(Object context, Object target, int kind) {
        this.kind = kind;
        this.context = context;
        this.target = target;
    }

    /**
     * Fixes `kind` to 6, the effects case, with the activity as `target` and the anchor view as
     * `context`.
     */
    public ActionClickListener(FilterManager filterManager, BaseActivity activity, View view) {
        this.kind = 6;
        this.target = activity;
        this.context = view;
    }

    @Override
    public final void onClick(View view)  {
        // Only case 6 uses this; it stays false unless a live broadcast screen is in config mode
        // 1.
        boolean flag = false;
        // Locals copy the fields so each case can cast them without qualifying the outer instance.
        Object context = ActionClickListener.this.context;
        Object target = ActionClickListener.this.target;
        switch (kind) {
            case 0: {
                AppCompatEditText text = (AppCompatEditText) target;
                try {
                    if (text.getText() != null) {
                        // Input is trimmed before it is handed on, so "  abc " arrives as "abc".
                        AppUtils.handleInput(text.getText().toString().trim(), null, null);
                    }
                     ((ViewDialog) context).dismiss();
                } catch (Exception e) {
                    // The dialog is dismissed only when input handling does not throw; otherwise
                    // it stays open and the error is logged.
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1: {
                try {
                    ClipboardManager systemService = (ClipboardManager) ((BubbleAnimator) context).gameContext.activity.getSystemService("clipboard");
                    // Pastes the first clipboard item into the edit text; no clip, zero items or
                    // an item with no text leaves the field unchanged.
                    if (systemService.hasPrimaryClip()) {
                        ClipData primaryClip = systemService.getPrimaryClip();
                        if (primaryClip != null && primaryClip.getItemCount() > 0) {
                            CharSequence text = primaryClip.getItemAt(0).getText();
                            if (text != null) {
                                ((AppCompatEditText) target).setText(text);
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 2: {
                AudioMixEditor editor = (AudioMixEditor) context ;
                try {
                    // Clears the chosen audio and its button background and stops playback before
                    // the dialog closes; the dialog itself is kept as the tag of the clicked view.
                    editor.audioFile = null;
                    editor.playButton.setBackground(null);
                    editor.getPlayer().stop();
                    ((AlertDialog) ((View) target).getTag()).dismiss();
                    AudioMixEditor.toggleVolume(editor);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 3: {
                try {
                    boolean wasOn = GameDialogController.soundOn;
                    // `soundOn` is static, so the toggle is shared by every dialog controller; the
                    // new value is copied into the host's audio controller.
                    boolean nowOn = GameDialogController.soundOn = !wasOn;
                    BroadcastOverlayController controller = ((GameDialogController) context ).host;
                    controller.audioController.enabled = nowOn;
                    ((ImageView) target).setImageDrawable(!wasOn ? controller.activity.getDrawable(2131231484) : controller.activity.getDrawable(2131231483));
                } catch (Exception e) {
                    // The icon follows the old value: when sound was off it is now on and gets the
                    // first drawable, otherwise the second.
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 4: {
                try {
                     TeamPanel.showTeamMembers((TeamPanel) context, (GroupInfo) target);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 5: {
                // The card's tag must hold an Integer id; it is read before the try block, so a
                // missing or non-Integer tag is not logged here.
                int intValue = (Integer) ((CardView) target).getTag();
                CallbackHandler callback = new CallbackHandler(ActionClickListener.this, 16);
                TeamPanel panel = (TeamPanel) context;
                try {
                    // Starts a background task for that id, with a relay and callback that both
                    // carry code 16 and wrap this listener.
                    new BackgroundTask(panel.activity, intValue, new EventRelay(callback, 16)).start();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 6: {
                boolean isX86;
                try {
                    // The call's result decides whether effects are offered; if the call throws,
                    // the error is logged and nothing else happens.
                    isX86 = YuvNative.b();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                BaseActivity baseActivity = (BaseActivity) target;
                try {
                    if (isX86) {
                        // When the call returned true, only this message is shown and no filter
                        // panel is touched.
                        baseActivity.showMsg("Effects are not available for x86 devices");
                        return;
                    }
                    FilterManager.refreshPanels(baseActivity);
                    View anchor = (View) context;
                    // Cartoon is the effect passed to the selection update.
                    EffectKind effect = EffectKind.CARTOON;
                    try {
                        if (baseActivity instanceof LiveVideoBroadcastActivity) {
                            LiveVideoBroadcastActivity liveActivity = (LiveVideoBroadcastActivity) baseActivity;
                            // For a live broadcast activity, the face effect mode is reset to 0
                            // first; `flag` becomes true only when the screen config mode is 1.
                            liveActivity.screen.faceEffectController.setMode(0);
                            if (liveActivity.screen.config.mode == 1) {
                                flag = true;
                            }
                        }
                    } catch (Exception e) {
                        // A failure in the live-screen step is logged but does not stop the
                        // selection update, which then runs with whatever `flag` value was
                        // reached.
                        CrashReporter.instance.logError(e, true);
                    }
                    FilterManager.updateSelection(baseActivity, anchor, effect, flag);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            }
            case 7: {
                try {
                    TaskHandler handler = ((TaskHandler) ((SurvivorListAdapter) context).owner.handler);
                    // The tapped tile is passed as a one-element array to the handler's success
                    // callback.
                    Object[] os = {(TileCell) target};
                    try {
                       ((CallbackHandler) handler.target).onSuccesfull(os);
                        ((TaskHandler) ((CallHolder) handler.holder ).handler).dismissDialog();
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 8: {
                try {
                    EngineHolder engine = ((app.live.ui.LiveBroadcastController) ((app.live2.LiveBroadcastController) ((MediaListAdapter) context).source).delegate).controls;
                    HealingItem item = (HealingItem) target;
                    // The last number is the remaining count, cooldown minus uses; for cooldown 5
                    // and uses 2 the dialog gets 3.
                    engine.showQuantityDialog("M", item.name(), item.sellValue, item.cooldown - item.uses, engine.owner.audioMixer.getMedicineIcon(item));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 9: {
                try {
                    ((PopupHelper) context).activity.controls.showItemDetails((TileCell) target);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            // Works like case 7, but passes the tile model's id instead of the tile and closes the
            // popup through the drag controller.
            case 10: {
                try {
                    TaskHandler handler = (TaskHandler) ((app.live2.LiveBroadcastController) ((ResultAdapter) context).onSpan).host;
                    Object[] os = new Object[1] ;
                    TileCell tile = (TileCell) target;
                    try {
                        ResultListener listener = (ResultListener) handler.target;
                        os[0] = tile.model.getId();
                        listener.onSuccesfull(os);
                        DragController  popup = ((DragController ) handler.holder );
                        popup.popup.dismissDialog();

                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 11: {
                try {
                    // Asks for payment confirmation between the signed-in user and the order's
                    // user; the handler wraps this listener with code 10.
                    AppDialogs.INSTANCE.showPaymentConfirm(AppSession.instance.currentUser.getUserId(), ((Order) target).getUserId(), new GiphyActionHandler( ActionClickListener.this, 10), null);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 12: {
                    // This case has no try block, so a failed cast or lookup reaches the caller
                    // instead of being logged.
                    Order category = ((LiveRoom) target).getCategory();
                    ((InviteUi) context).openProfile(category);
                return;
            }
            case 13: {
                try {
                    ((CoinDialogs ) context).dialog.dismiss();
                    ((CallbackListener) target).onConfirm();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 14: {
                try {
                    UpdateUserFragment.getInstance()
                            .showDiamondConvertToCoinPopup((BaseActivity) ((ReactionOverlay) context).host, null,
                            new MultiCallback(ActionClickListener.this, 2));
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 15: {
                MainActivity activity = (MainActivity) target;
                try {
                    // Builds an info dialog from one layout, filling five text views from
                    // resources, the package manager and device info.
                    View viewFromLayout = activity.getViewFromLayout(2131558480, null);
                    TextView appNameView = viewFromLayout.findViewById(2131361831);
                    TextView packageNameView = viewFromLayout.findViewById(2131361832);
                    TextView versionView = viewFromLayout.findViewById(2131361833);
                    TextView abiView = viewFromLayout.findViewById(2131361829);
                    TextView installerView = viewFromLayout.findViewById(2131361830);
                    appNameView.setText(AppUtils.getString(2131951744));
                    packageNameView.setText(activity.getPackageName());
                    PackageInfo packageInfo = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0);
                    // Shows the version name followed by the version code in parentheses, for
                    // example "2.1(45)".
                    versionView.setText(packageInfo.versionName + "(" + packageInfo.versionCode + ")");
                    DeviceInfo2 deviceInfo = DeviceInfo2.instance;
                    // Shows the first entry of the supported ABIs, which the platform lists in
                    // order of preference.
                    abiView.setText(Build.SUPPORTED_ABIS[0]);
                    installerView.setText(deviceInfo.getInstallerPackage());
                    ViewDialog dialog = new ViewDialog(viewFromLayout.getContext(), 2132017575);
                    dialog.setContentView(viewFromLayout);
                    dialog.show();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 16: {
                try {
                    // Opens a confirm dialog with no title or message arguments; its callback
                    // wraps this listener with code 3.
                    AppDialogs.INSTANCE.showConfirm(null, null, new MultiCallback( ActionClickListener.this, 3));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 17: {
                // The image view's tag stores the select-all state: null means not all selected,
                // "allSelected" means everything was selected by this button.
                View tagView = (ImageView) target;
                Object tag;
                try {
                    tag = tagView.getTag();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                MultiSelectController selection = (MultiSelectController) context;
                try {
                    if (tag == null) {
                        // Selects every item the adapter maps to a view, then tells the listener
                        // to reset before redrawing the list.
                        for (Object o : selection.adapter.viewsByItem.keySet()) {
                            selection.selectItem((View) selection.adapter.viewsByItem.get(o), o);
                        }
                        SetCallback listener = selection.selectionListener;
                        if (listener != null) {
                            listener.onReset();
                        }
                        selection.adapter.notifyDataSetChanged();
                        tagView.setTag("allSelected");
                    } else {
                        // A second click clears the selection and resets the tag, so the button
                        // toggles between the two states.
                        selection.clearSelection();
                        tagView.setTag(null);
                    }
                    // Runs after either branch so the selection UI matches the new state.
                    selection.updateSelectionUi();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 18: {
                MultiSelectController selection = (MultiSelectController) context;
                try {
                    MultiSelectController.forwardSelectedItems(selection,  (ChatActivity) target);
                    // After the selected items are forwarded to the chat, the toolbar switches
                    // back to the controller's `toolbarId`.
                    selection.switchToolbar(selection.toolbarId);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                // Any `kind` outside 0 to 18 ends here and expects `target` to be a cookie bar
                // dismiss listener.
                CookieBarDismissListener listener = (CookieBarDismissListener) target;
                try {
                    BaseActivity activity = listener.owner.activity;
                    new PromptDialog(activity, null);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
               ((PromptCallback) context).onResult(null);
                return;
            }
        }
    }
}
