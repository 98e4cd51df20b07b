/*
 * Runs one of seven click actions, picked by mode: opening chat with a profile or removing it,
 * quoting a selected message in a reply bar, checking an email and requesting a verification code,
 * sending a live-broadcast chat message, saving broadcast settings, sharing content to a social
 * network, or setting item price and stock from a dialog. Each constructor except the first fixes
 * mode; the first takes it from its last argument. Every constructor stores its other arguments in
 * the six generic fields, whose meaning depends on mode. onClick casts those fields back to the
 * types its branch expects, and most branches catch the resulting exceptions and send them to
 * CrashReporter.
 */
package app.deviceinfo;

import app.callback.CallbackRouter;
import app.game2.HealingItem;
import app.game2.WeaponType;
import app.live.overlay.ReactionOverlay;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui3.ActionAdapter;
import app.ui3.BroadcastSettingsDialog;
import app.ui4.MultiSelectController;
import app.ui4.LoadCallback;
import app.ui4.RectOp;
import app.ui.MessageListController;
import R.LiveBroadcastScreen;
import payment.ui.PaymentDialogs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.model.LimitSettings;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;
import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.social.SocialNetwork;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public final class ClickActionHandler implements View.OnClickListener {
    // selects which click action onClick performs
    public final int mode;
    /**
     * What owner and the five fields after it hold differs for each constructor, so read a field
     * only through the branch of onClick that matches its mode.
     */
    public final Object owner;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;
    public final Object extra;

    /**
     * Generic constructor, the only one that can yield modes 1 and 2; any stackIndex outside 0-5
     * reaches the default branch of onClick.
     */
    public ClickActionHandler(ResultListener handler, Object buttonsHost,
                               Object contentLoaderLazy, View fragmentPanelFactoryLazy,
                               View replyPanelLazyArg, View featurePanelController, int stackIndex) {
        this.mode = stackIndex;
        this.owner = handler;
        this.primary = buttonsHost;
        this.secondary = contentLoaderLazy;
        this.tertiary = fragmentPanelFactoryLazy;
        this.quaternary = replyPanelLazyArg;
        this.extra = featurePanelController;
    }

    /**
     * Mode 5: the three strings reach shareContent unchanged and in the same order, content, text,
     * type.
     */
    public ClickActionHandler(SocialNetwork service, BaseActivity activity, ActivityInfo 
                        app, String content, String text, String type) {
        this.mode = 5;
        this.owner = service;
        this.extra = activity;
        this.primary = app;
        this.secondary = content;
        this.tertiary = text;
        this.quaternary = type;
    }

    /**
     * Mode 4: the four inputs and the label are passed to validateInput in the same order as the
     * parameters here.
     */
    public ClickActionHandler(BroadcastSettingsDialog owner, AppCompatEditText minCoins, AppCompatEditText maxViewers,
                               AppCompatEditText minBoost, AppCompatEditText stepValue, TextView broadcastLabel) {
        this.mode = 4;
        this.owner = owner;
        this.secondary = minCoins;
        this.tertiary = maxViewers;
        this.quaternary = minBoost;
        this.extra = stepValue;
        this.primary = broadcastLabel;
    }

    /**
     * Mode 0: the display name's tag chooses the action, and item is the profile it acts on.
     */
    public ClickActionHandler(final TextView displayName, final Order item, BaseActivity activity,
                               LimitSettings preference, TextView following, TextView relation) {
        this.mode = 0;
        this.primary = displayName;
        this.quaternary = item;
        this.extra = activity;
        this.owner = preference;
        this.secondary = following;
        this.tertiary = relation;
    }

    /**
     * Mode 6, handled by the default branch: the mode parameter here is the item kind ("W" or "M")
     * kept in primary, not the handler mode, and bodyContent names the enum constant to update.
     */
    public ClickActionHandler(String mode, String bodyContent, Spinner dlgSpnPercent, Spinner dlgSpnAmount,
                               LoadCallback callback, ViewDialog dialog) {
        this.mode = 6;
        this.primary = mode;
        this.secondary = bodyContent;
        this.tertiary = dlgSpnPercent;
        this.quaternary = dlgSpnAmount;
        this.extra = callback;
        this.owner = dialog;
    }

    /**
     * Mode 3: item supplies the user id sent with the message, and chatPanel and messageButton are
     * the views that updateInputLayout receives.
     */
    public ClickActionHandler(LiveBroadcastScreen owner, final EditText editText, final ViewGroup chat, final Order item,
                               View chatPanel, ImageView messageButton) {
        this.mode = 3;
        this.owner = owner;
        this.primary = editText;
        this.secondary = chat;
        this.quaternary = item;
        this.tertiary = chatPanel;
        this.extra = messageButton;
    }

    @Override
    public final void onClick(View v) {
        int i = this.mode;
        Object obj = this.owner;
        switch (i) {
            case 0:
                TextView displayName = (TextView) this.primary;
                // A missing tag, or any tag other than TRUE, leads to removal; only a TRUE tag
                // opens chat. A tag that is not a Boolean throws ClassCastException, which this
                // branch does not catch.
                if (displayName.getTag() != null && ((Boolean) displayName.getTag()).booleanValue()) {
                    ProfileActions.INSTANCE.requestOpenChat((Order) this.quaternary,
                            new BoardLayout(this, 0));
                    return;
                } else {
                    ProfileActions.INSTANCE.requestRemove((Order) this.quaternary,
                            new BoardLayout(this, 1));
                    return;
                }
            case 1:
                MessageListController controller = (MessageListController) obj;
                EditText editText = (EditText) this.extra;
                View quoteBar = (View) this.secondary;
                try {
                    // Takes the first Post the iterator yields; if the set holds none,
                    // selectedPost stays null and is still passed to createMessageView.
                    Set selected = (Set) this.primary;
                    Post selectedPost = null;
                    Iterator it = selected.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else {
                            Object next = it.next();
                            if (next instanceof Post) {
                                selectedPost = (Post) next;
                                break;
                            }
                        }
                    }
                    View bubble = controller.createMessageView(selectedPost, 0);
                    FrameLayout messageFrame = (FrameLayout) quoteBar.findViewById(R.id.frameLayoutReply);
                    // Clearing the frame first keeps a single quoted bubble when the user quotes
                    // again while the bar is already open.
                    messageFrame.removeAllViews();
                    ViewHelper.addViewQuietly(messageFrame, bubble);
                    quoteBar.setVisibility(View.VISIBLE);
                    quoteBar.setTag(selectedPost);
                    ((View) this.tertiary).setVisibility(View.GONE);
                    ((View) this.quaternary).setVisibility(View.VISIBLE);
                    // The message list leaves selection mode: its selector's toolbar goes back.
                    MultiSelectController boardManager = controller.adapter.adHelper;
                    boardManager.switchToolbar(boardManager.toolbarId);
                    // Focus goes to the reply box before the keyboard is requested, since
                    // showSoftInput acts on a focused view.
                    editText.requestFocus();
                    ((InputMethodManager) controller.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            case 2:
                PaymentDialogs dialog = (PaymentDialogs) obj;
                try {
                    // busy blocks repeat clicks. It is set before validation and cleared only when
                    // validation fails, so once a code request starts, this method leaves it true.
                    if (!dialog.busy) {
                        dialog.busy = true;
                        dialog.showError(null);
                        AppCompatEditText input = (AppCompatEditText) this.primary;
                        String currentEmail = input.getText().toString().trim();
                        if (currentEmail.isEmpty()
                                || !Patterns.EMAIL_ADDRESS.matcher(currentEmail).matches()) {
                            dialog.showError(AppUtils.getString(R.string.error_invalid_email));
                            dialog.busy = false;
                        } else if (((String) this.secondary) != null
                                && ((String) this.secondary).equals(currentEmail)) {
                            // secondary holds the current email, and entering that same address is
                            // rejected; if the current email is null, this check is skipped.
                            dialog.showError(AppUtils.getString(R.string.error_same_email));
                            dialog.busy = false;
                        } else {
                            View sentToView = (View) this.tertiary;
                            // five-digit code between 10000 and 29999
                            Random random = new SecureRandom();
                            // nextInt(2) gives 0 or 1, so code is 1 or 2; with code 2 and a second
                            // draw of 345, code2 is 20000 + 345 = 20345.
                            int code = random.nextInt(2) + 1;
                            int code2 = (code * 10000) + random.nextInt(10000);
                            sentToView.setTag(currentEmail + "," + code2);
                            CallbackRouter cb = new CallbackRouter(this, 2);
                            try {
                                MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
                                // getClass throws NullPointerException when the context is null,
                                // and a context that is not a MainActivity fails the cast. Either
                                // way the inner catch logs the error and no request is made.
                                mainActivity.getClass();
                                ((ImageLoader) MainActivity.controller.loader).execute(dialog, 137, true,
                                        new Object[]{currentEmail, code2, cb});
                            } catch (Exception e) {
                                CrashReporter.instance.logError(e, true);
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 3:
                EditText editText2 = (EditText) this.primary;
                try {
                    // isSending is true when the input is blank, so a message is sent only for
                    // non-blank text.
                    boolean isSending = AppUtils.isBlank(editText2.getText().toString());
                    LiveBroadcastScreen screen = (LiveBroadcastScreen) obj;
                    try {
                        if (!isSending) {
                            LiveBroadcastScreen.sendChatMessage(screen, (ViewGroup) this.secondary, editText2, ((Order) this.quaternary).getUserId());
                        }
                        // Focus, cursor, keyboard and input layout are reset whether or not a
                        // message was sent, so a blank submit still closes the input.
                        editText2.clearFocus();
                        editText2.setCursorVisible(false);
                        ((InputMethodManager) screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText2.getWindowToken(), 0);
                        LiveBroadcastScreen.updateInputLayout(screen, false, (View) this.tertiary, editText2, (ImageView) this.extra);
                        return;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 4:
                AppCompatEditText minCoinsEdittext = (AppCompatEditText) this.secondary;
                BroadcastSettingsDialog dialog2 = (BroadcastSettingsDialog) obj;
                try {
                    // The cashback check runs only for a premium user, with
                    // ReactionOverlay.checkedByDefault set and a numeric minimum-coins entry;
                    // otherwise all the inputs go straight to validateInput.
                    if (dialog2.isPremiumUser() && ReactionOverlay.checkedByDefault
                            && AppUtils.isNumeric(minCoinsEdittext.getText().toString())) {
                        // If the text passes isNumeric but is outside the int range, parseInt
                        // throws NumberFormatException, which the catch below logs.
                        int minCoins = Integer.parseInt(minCoinsEdittext.getText().toString());
                        ActionAdapter apiPayload = new ActionAdapter(this, 1);
                        // The ActionAdapter built on this handler gets checkCashback's result;
                        // this path does not call validateInput itself.
                        RectOp.instance.checkCashback(minCoins, apiPayload);
                    } else {
                        BroadcastSettingsDialog.validateInput(dialog2, minCoinsEdittext, (AppCompatEditText) this.tertiary, (AppCompatEditText) this.quaternary, (AppCompatEditText) this.extra, (TextView) this.primary);
                    }
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            case 5:
                try {
                    SocialNetwork member = (SocialNetwork) this.owner;
                    ActivityInfo app = (ActivityInfo) this.primary;
                    // The strings go in field order secondary, tertiary, quaternary, which matches
                    // the constructor's content, text, type.
                    member.shareContent((BaseActivity) this.extra, app,
                            (String) this.secondary, (String) this.tertiary,
                            (String) this.quaternary);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    String itemType = (String) this.primary;
                    // Only "W" and "M" update an enum constant. Any other kind skips both updates,
                    // but the callback still fires and the dialog still closes.
                    boolean isWeapon = "W".equals(itemType);
                    Spinner amount = (Spinner) this.quaternary;
                    Spinner percent = (Spinner) this.tertiary;
                    String bodyCode = (String) this.secondary;
                    if (isWeapon) {
                        // valueOf throws IllegalArgumentException for an unknown name. The catch
                        // logs it, and the callback and dismiss are skipped, so the dialog stays
                        // open.
                        WeaponType tp = WeaponType.valueOf(bodyCode);
                        // Spinner positions start at zero, so position 4 gives price 5; the String
                        // round trip leaves the number unchanged.
                        tp.price = Integer.parseInt(String.valueOf(percent.getSelectedItemPosition() + 1));
                        // stock and sellValue both get the amount; for example, position 0 sets
                        // both to 1.
                        tp.stock = (tp.sellValue = Integer.parseInt(String.valueOf(amount.getSelectedItemPosition() + 1)));
                    } else if ("M".equals(itemType)) {
                        // Same update as the weapon branch, applied to a healing-item constant.
                        HealingItem tp2 = HealingItem.valueOf(bodyCode);
                        tp2.price = Integer.parseInt(String.valueOf(percent.getSelectedItemPosition() + 1));
                        tp2.stock = (tp2.sellValue = Integer.parseInt(String.valueOf(amount.getSelectedItemPosition() + 1)));
                    }
                    ((LoadCallback) this.extra).onSuccesfull();
                    ((ViewDialog) this.owner).dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
