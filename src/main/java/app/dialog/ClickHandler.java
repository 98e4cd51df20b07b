/*
 * Routes click events for many unrelated screens through one listener class. Each instance carries
 * an integer tag and up to three captured objects, set once by a constructor. onClick switches on
 * the tag, casts those objects to the types that branch expects, and performs the action. Most
 * branches wrap their work in a try block that hands failures to CrashReporter with the flag true
 * instead of throwing. The same object also acts as an EventListener: tag 0 passes it to a
 * BackgroundTask, and the colour that task reports comes back through onSuccess, which reuses the
 * slots captured for that click.
 */
package app.dialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.TextTokenizer;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import app.ui.MediaListAdapter;
import app.ui.StickerManager;
import app.ui.StickerPickerPopup;
import app.ui.TranslationPanel;

import R.DialogDismissListener;
import R.GroupListAdapter;
import R.GroupMenuItemClickListener;
import R.RowHolder;
import R.LiveBroadcastScreen;
import com.mobile.eris.profile.ProfileListAdapter;
import R.TopListAdapter;
import R.ViewHolder;

import app.capture.LiveGiftAnimator;

import app.ui3.CallbackHandler;
import app.ui3.PuzzleEntry;
import app.ui3.PuzzleGame;
import app.ui3.WordGameBase;
import app.ui3.WordGameManager;

import app.bubble.EventRelay;

import app.events.EventListener;

import app.media2.CameraRecorder;

import app.filter.EffectKind;
import app.filter.FilterManager;

import app.gifts.LevelManager;

import app.customgame.CustomLevelDialog;

import app.storage.ImageLoader;

import app.streaming.mux.TaskHandler;

import app.dialogs.AppDialogs;
import app.dialogs.MultiActionClickListener;

import app.ui4.AppSession;
import app.ui4.CoinDialogs;

import app.live.ui.EngineHolder;
import app.live.ui.GameSetupDialog;
import app.live.ui.LiveBroadcastController;

import app.game2.BoardCallback;
import app.game2.HealingItem;

import app.layout.Position;

import app.speech.GameHost;
import app.voice.VoiceSearchPanel;

import app.tasks.BackgroundTask;

import app.shop.ProductListAdapter;
import app.shop.ProductViewHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.common.nativecall.YuvNative;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ContactListActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.activity.PhoneValidatorActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.SearchSettingsActivity;
import com.mobile.eris.model.UserProfile2;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Product;
import com.mobile.eris.model.Envelope;
import com.mobile.eris.model.PurchaseRequest;
import com.mobile.eris.model.TimedRecord;
import com.mobile.eris.model.ToggleItem;
import com.mobile.eris.model.UserProfile;
import com.mobile.eris.profile.UpdateUserFragment;
import com.mobile.eris.profile.RelationViewHolder;
import com.mobile.eris.profile.RelationAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The meaning of first, second and third depends entirely on tag, so a constructor call and the
 * branch that reads it must agree on which slot holds which type. Several branches cast before
 * their try block, so a mismatch there leaves onClick as a ClassCastException instead of being
 * logged.
 */
public final class ClickHandler implements View.OnClickListener, EventListener {

    /**
     * Selects the onClick branch. Values 0 to 28 each have a case, and any other value, including
     * 29, reaches the default branch, which expects a media list adapter and a healing item.
     */
    public final int tag;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Stores the arguments in slot order. first is typed KeyEvent.Callback, which Android
     * activities, dialogs and views implement, so callers can pass any of these.
     */
    public ClickHandler(int tag, KeyEvent.Callback callback, Object second, Object third) {
        this.tag = tag;
        this.first = callback;
        this.second = second;
        this.third = third;
    }

    /**
     * Takes the slots in reverse order, third first and first last, so callers must pass the owner
     * object before the tapped view or data.
     */
    public ClickHandler(int tag, Object third, Object second, Object first, boolean ignored) {
        this.tag = tag;
        this.third = third;
        this.second = second;
        this.first = first;
    }

    /**
     * Puts the tag second, after the object that ends up in third, while first and second keep
     * their order.
     */
    public ClickHandler(Object third, int tag, Object first, Object second) {
        this.tag = tag;
        this.third = third;
        this.first = first;
        this.second = second;
    }
    /**
     * Fixes tag 23. first holds the gift passed to StickerManager, third is the container that
     * gets cleared, and second is the spinner image placed back into it.
     */
    public ClickHandler(UserProfile2 gift, RelativeLayout viewContainer, ImageView viewSpinner) {
        this.tag = 23;
        this.first = gift;
        this.third = viewContainer;
        this.second = viewSpinner;
    }
    /**
     * Fixes tag 26 for an effect button: the activity goes to second, the tapped view to first and
     * the effect kind to third.
     */
    public ClickHandler(FilterManager filterManager, BaseActivity activity, View view, EffectKind effectKind) {
        this.tag = 26;
        this.second = activity;
        this.first = view;
        this.third = effectKind;
    }

    /**
     * Fixes tag 25 for the avatar picker: the chosen image, whose tag holds the avatar id, goes to
     * second, the dialog to dismiss to first, and the image to reload to third.
     */
    public ClickHandler(ImageView viewSpinner, AlertDialog dialog, ImageView iv) {
        this.tag = 25;
        this.second = viewSpinner;
        this.first = dialog;
        this.third = iv;
    }
    /**
     * Every case returns after its own work, so no branch falls through into the next one.
     */
    @Override
    public final void onClick(View v) {
        switch (tag) {
            case 0:
                try {
                    // The casts sit inside the try, so a wrong slot type here is logged rather
                    // than thrown.
                    BuyCoinsScreen state = (BuyCoinsScreen) third;
                    // Passes this object as the listener, so the colour the task reports arrives
                    // in onSuccess below. The canvas's current brush colour is handed over with
                    // it.
                    BackgroundTask task = new BackgroundTask(state.activity, state.canvas.getBrushColorInt(), this);
                    task.start();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1:
                StickerPickerPopup popup = (StickerPickerPopup) third;
                ImageView lav = (ImageView) first;
                String sticker = (String) second;
                // Delegates to the popup's static handler with the tapped image and the sticker
                // string captured when the item was built. This branch has no try block of its
                // own.
                StickerPickerPopup.onStickerSelected(popup, lav, sticker);
                return;
            case 2:
                {
                    StickerPickerPopup stickerPopup = (StickerPickerPopup) third;
                    try {
                        ((LinearLayout) first).setVisibility(View.GONE);
                        ((GridView) second).setVisibility(View.VISIBLE);
                        // After the first layout is hidden and the grid shown, the dialog window
                        // is set back to the popup's stored width and height.
                        stickerPopup.dialog.getWindow().setLayout(stickerPopup.popupWidth, stickerPopup.popupHeight);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    return;
                }
            case 3:
                {
                    StickerPickerPopup inputPopup = (StickerPickerPopup) third;
                    LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) second;
                    AppCompatEditText messageText = (AppCompatEditText) first;
                    try {
                        // Input that is empty or only whitespace trims to empty and is ignored,
                        // leaving the field, the keyboard and the dialog as they were.
                        String message = messageText.getText().toString().trim();
                        if (!AppUtils.isEmpty(message)) {
                            // The field is cleared and the keyboard listeners are removed before
                            // the keyboard is hidden and the dialog dismissed.
                            messageText.setText(null);
                            broadcastActivity.removeKeyboardListeners(2131363819);
                            // A failure while hiding the keyboard is logged only, so the dismiss
                            // and the callback below still run.
                            try {
                                ((InputMethodManager) broadcastActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(messageText.getWindowToken(), 0);
                            } catch (Exception e) {
                                CrashReporter.instance.logError(e, true);
                            }
                            inputPopup.dialog.dismiss();
                            // The callback runs last, after the dialog is gone, and receives the
                            // message text with the constant 1.
                            inputPopup.callback.onSuccesfull(message.trim(), 1);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    return;
                }
            case 4:
                {
                    TranslationPanel panel = (TranslationPanel) third;
                    try {
                        // Toggles the options layout. Opening it shows the string in first on the
                        // link view; closing it shows the string in second, so first and second
                        // are the two labels for the two states.
                        if (panel.optionsLayout.getVisibility() == View.GONE) {
                            panel.optionsLayout.setVisibility(View.VISIBLE);
                            panel.linkView.setText((String) first);
                        } else {
                            panel.optionsLayout.setVisibility(View.GONE);
                            panel.linkView.setText((String) second);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    return;
                }
            case 5:
                ((TextView) first).setVisibility(View.VISIBLE);
                ((TextView) second).setVisibility(View.GONE);
                ((TextView) third).setVisibility(View.GONE);
                return;
            case 6:
                {
                    VoiceSearchPanel voicePanel = (VoiceSearchPanel) third;
                    boolean listening;
                    // If the listening flag cannot be read, the click is dropped after logging.
                    try {
                        listening = voicePanel.listening;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        return;
                    }
                    View panelView = (View) first;
                    Context context = voicePanel.context;
                    ImageView micIcon = (ImageView) second;
                    try {
                        // When not listening, the panel starts recognition, swaps the mic icon,
                        // hides one child view of the panel and marks itself as listening.
                        if (!listening) {
                            voicePanel.startListening();
                            micIcon.setImageDrawable(context.getDrawable(2131231412));
                            panelView.findViewById(2131364618).setVisibility(View.GONE);
                            voicePanel.listening = true;
                            return;
                        }
                        // When listening, the controller is first set active. If it holds a
                        // recognizer, that recognizer is cancelled, stopped and destroyed, its
                        // reference is cleared and active ends up false. If speechController is
                        // null, nothing changes and listening stays true.
                        GameHost controller = voicePanel.speechController;
                        if (controller != null) {
                            controller.setActive(true);
                            SpeechRecognizer recognizer = (SpeechRecognizer) controller.recognizer;
                            if (recognizer != null) {
                                recognizer.cancel();
                                ((SpeechRecognizer) controller.recognizer).stopListening();
                                ((SpeechRecognizer) controller.recognizer).destroy();
                                controller.recognizer = null;
                                controller.active = false;
                            }
                            // The flags, the idle icon and the child view are reset only inside
                            // the controller null check.
                            voicePanel.listening = false;
                            voicePanel.resultShown = false;
                            micIcon.setImageDrawable(context.getDrawable(2131231371));
                            panelView.findViewById(2131364618).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    return;
                }
            case 7:
                {
                    // a story's viewers sheet row's arrow (FeedAdapter.bindChatItem): the row's menu
                    if (third instanceof app.ui2.FeedAdapter) {
                        app.ui2.FeedAdapter.showItemMenu((app.ui2.FeedAdapter) third, ((app.ui2.ResultViewHolder) second).arrow, null, (com.mobile.eris.model.SlotRecord) first);
                        return;
                    }
                    // In every other case third is a ProductListAdapter, and the tap buys the
                    // product shown in the row.
                    ProductListAdapter productAdapter = (ProductListAdapter) third;
                    Product product = (Product) first;
                    try {
                        // Builds a request with payment type "SP". Both the product id and the
                        // item id are the product's id, the price is the product price's value,
                        // and the user comes from the adapter's session. The request then goes to
                        // the adapter along with the holder's buy button.
                        PurchaseRequest request = new PurchaseRequest(0);
                        request.setProductId(product.getId());
                        request.setPrice(product.getPrice().getValue());
                        request.setUserId(productAdapter.session.userId);
                        request.setPaymentType("SP");
                        request.setItemId(product.getId());
                        request.setItemName(product.getName());
                        ProductListAdapter.purchase(productAdapter, ((ProductViewHolder) second).buyButton, request, product);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    return;
                }
            case 8:
                {
                    BaseActivity baseActivity = (BaseActivity) first;
                    try {
                        Intent intent = new Intent(baseActivity, ChatActivity.class);
                        // A non-null group id in second opens the group chat with SOURCE "GROUP".
                        // Otherwise third must hold the profile id and SOURCE is "NOTIFIER". For
                        // example, second 42 sends GROUP_ID 42 and never reads third.
                        Long groupId = (Long) second;
                        if (groupId != null) {
                            intent.putExtra("GROUP_ID", groupId);
                            intent.putExtra("SOURCE", "GROUP");
                        } else {
                            intent.putExtra("PROFILE_ID", (Long) third);
                            intent.putExtra("SOURCE", "NOTIFIER");
                        }
                        baseActivity.startActivity(intent);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    return;
                }
            case 9:
                {
                    Envelope entry = (Envelope) second;
                    try {
                        // The intent is built from the activity in first but started from the
                        // adapter's activity in third. It carries only the user id, while the
                        // whole person object is put under "PERSON" in the map held by the
                        // TaskHandler singleton.
                        Intent intent = new Intent((BaseActivity) first, ProfileActivity.class);
                        intent.putExtra("PROFILE_ID", entry.getPerson().getUserId());
                        ((HashMap) TaskHandler.getInstance().target).put("PERSON", entry.getPerson());
                        ((ProfileListAdapter) third).activity.startActivity(intent);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    return;
                }
            case 10:
                LiveBroadcastScreen screen = (LiveBroadcastScreen) third;
                try {
                    // Taps are ignored while the screen has no room info. Otherwise open popups
                    // are dismissed before the profile for the order's user id is opened with the
                    // member from first.
                    if(screen.roomInfo!=null) {
                        screen.dismissPopups(true);
                        Member room = (Member) first;
                        Order ch = (Order) second;
                        screen.openProfile(room, ch.getUserId());
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e,true);
                }
                return;
            case 11:
                try {
                    // Delegates to the screen's static helper with the tapped text view and the
                    // nickname string from second.
                    LiveBroadcastScreen.showNickname((LiveBroadcastScreen) third, (TextView) first, (String) second);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 12:
                // second is cast before the try, so a wrong type escapes this branch.
                UserProfile ch = (UserProfile) second;
                try {
                    GroupListAdapter groupAdapter = (GroupListAdapter) third;
                    ImageView imageView = ((ViewHolder) first).avatarImage;
                    Long userId = ch.getPerson().getUserId();
                    Long channelId = ch.getId();
                    try {
                        // The popup menu anchors on the row's avatar image. Its item listener
                        // receives the adapter together with the user id and channel id read
                        // before the menu was built.
                        PopupMenu popupMenu = ViewHelper.createPopupMenu(groupAdapter.activity, imageView);
                        popupMenu.inflate(2131689483);
                        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), 2131363677, 2131231549, 8, -1);
                        popupMenu.setOnMenuItemClickListener(new GroupMenuItemClickListener(groupAdapter, userId, channelId));
                        popupMenu.show();
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 13:
                Order person = ((ToggleItem) first).getPerson();
                ImageView blockIcon = ((RowHolder) second).menuButton;
                TopListAdapter topListAdapter = (TopListAdapter) third;
                try {
                    // Builds a confirmation dialog with theme 2132017570. The positive button runs
                    // MultiActionClickListener action 4 with the person and the row's menu button,
                    // and the negative button uses DialogDismissListener 13.
                    androidx.appcompat.app.AlertDialog dnd = new androidx.appcompat.app.AlertDialog.Builder(topListAdapter.activity, 2132017570)
                            .setPositiveButton(AppUtils.getString(2131952484), new MultiActionClickListener(topListAdapter, 4, person, blockIcon))
                            .setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(13))
                            .setTitle(AppUtils.getString(2131952461)).setMessage(AppUtils.getString(2131953059)).create();
                    // Showing a dialog for a finishing activity can throw a window error, so the
                    // dialog is shown only while the activity is alive. The catch takes Throwable,
                    // not only Exception.
                    if (!topListAdapter.activity.isFinishing())
                        dnd.show();
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 14:
                View giftView = (View) this.first;
                try {
                    // Removes the tapped gift view from whatever parent holds it at click time,
                    // then clears the animated children of the container in second.
                    LiveGiftAnimator.removeViewSafely((ViewGroup) giftView.getParent(), giftView, null);
                    LiveGiftAnimator.clearAnimatedChildren((RelativeLayout) this.second);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 15:
                WordGameManager wordGameManager = (WordGameManager) this.third;
                // Stays null only when every check passes. Any non-null value is shown as the
                // error text, and nothing is submitted.
                String invalidDisqualify = null;
                AppCompatEditText editText = (AppCompatEditText) this.second;
                TextView tv = (TextView) this.first;
                try {
                    // The hint text's typeface is reset first. A failure here drops the click
                    // before any checks run.
                    tv.setTypeface(null, Typeface.NORMAL);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }

                try {
                    // Checks run in this order: round over, empty input, wrong word count, then a
                    // mismatch at some position. The first check that fails sets the message.
                    if (wordGameManager.isRoundOver()) {
                        invalidDisqualify = AppUtils.getString(2131952230);
                    } else if (editText.getText() == null || editText.getText().length() == 0) {
                        invalidDisqualify = AppUtils.getString(2131952464);
                    } else {
                        // For example, with three entries and extras ["*", "cat", "dog"], an input
                        // that tokenizes to ["sun", "CAT", "dog"] passes. Position 0 accepts any
                        // word, and the other two match ignoring case.
                        ArrayList<String> answers = TextTokenizer.tokenize(editText.getText().toString().trim());
                        // The word count is checked against round.entries, while the loop below
                        // walks round.extras.
                        if (answers.size() != wordGameManager.round.entries.size()) {
                            invalidDisqualify = AppUtils.getString(2131952218);
                        } else {
                            for (int i = 0; i < wordGameManager.round.extras.size(); i++) {
                                // '*' marks a position that accepts any word
                                if (((String) wordGameManager.round.extras.get(i)).equals(String.valueOf('*')))
                                    continue;
                                // The i >= answers.size() test turns extras that are longer than
                                // the answer list into a rejection instead of an index error.
                                if (i >= answers.size() || !((String) wordGameManager.round.extras.get(i)).equalsIgnoreCase(answers.get(i))) {
                                    invalidDisqualify = AppUtils.getString(2131952218);
                                    break;
                                }
                            }
                        }
                    }
                    if (invalidDisqualify != null) {
                        tv.setText(invalidDisqualify);
                        tv.setVisibility(View.VISIBLE);

                    } else {
                        // With bestScore below 10 the answer is submitted directly. At 10 or more,
                        // a coin offer for round.height coins is shown, and TaskHandler action 3
                        // receives the edit text. For example, bestScore 12 and height 5 offer 5
                        // coins.
                        boolean freeAttempts = wordGameManager.bestScore < 10;
                        if (!freeAttempts) {
                            int coins = wordGameManager.round.height;
                            CoinDialogs.INSTANCE.showCoinOffer(coins, AppUtils.getString(2131952461), AppUtils.getString(2131952229, String.valueOf(coins)), AppUtils.getString(2131952469), "wordgame", new app.ui3.TaskHandler(wordGameManager, 3, editText, false));
                        } else {
                            WordGameManager.onAnswerSubmitted(wordGameManager, editText);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;

            case 16:
                WordGameBase game2;
                boolean active;
                try {
                    game2 = (WordGameBase) third;
                    // game.active picks the wording below. If it cannot be read, the click is
                    // dropped.
                    active = game2.game.active;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                try {
                    PuzzleEntry entity = (PuzzleEntry) first;
                    String word;
                    // While the game is active, only the percentage from PuzzleGame.percentCorrect
                    // for the entry text is shown. Otherwise the entry text is followed by its
                    // similarity, and a negative score is replaced by a fixed string. For example,
                    // similarity 72 gives the entry text, " / ", and the message built around
                    // "%72".
                    if (active) {
                        word = AppUtils.getString(2131952243, "%" + PuzzleGame.percentCorrect(entity.text));
                    } else {
                        int similarity = game2.similarityScore(entity);
                        word = entity.text + " / " + AppUtils.getString(2131952243, similarity < 0 ? AppUtils.getString(2131951950) : "%" + similarity);
                    }
                    UiUtils.showSnackBar((TextView) this.second, word, Position.TOP);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 17:
                View dialogView2 = (View) this.first;
                CustomLevelDialog levelDialog = (CustomLevelDialog) this.third;

                try {
                    // Non-empty text is written to level_n.json in the "candylevels" data
                    // directory, with n taken from LevelManager.renumberLevels, and then the
                    // spinner is repopulated. For example, a return of 5 gives level_5.json.
                    String jsonContent = ((AppCompatEditText) this.second).getText().toString().trim();
                    if (!AppUtils.isEmpty(jsonContent)) {
                        File customLevelDir = CameraRecorder.getLocalDataDir("candylevels");
                        int levelOrder = LevelManager.renumberLevels();
                        File targetFile = new File(customLevelDir, "level_" + levelOrder + ".json");
                        AppUtils.writeToFile(targetFile, jsonContent);
                        CustomLevelDialog.populateSpinner(levelDialog, true);
                    }
                    // The dialog is kept in the view's tag and dismissed only when that tag is
                    // set. Any exception above skips the dismiss and shows "Incorrect format"
                    // instead.
                    if (dialogView2.getTag() != null) {
                        ((AlertDialog) dialogView2.getTag()).dismiss();
                    }
                } catch (Exception ex) {
                    levelDialog.presenter.activity.showToast("Incorrect format");
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
                return;

            case 18:
                try {
                    // The confirmation result comes back through CallbackHandler action 15, which
                    // holds this object.
                    AppDialogs.showConfirm(null, null, new CallbackHandler(this, 15));
                }catch (Exception e){
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 19:
                ContactListActivity activity5 = (ContactListActivity) this.third;
                try {
                    InputMethodManager inputMgr = (InputMethodManager) activity5.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The clear button's tag records the state. "search" means the field is
                    // closed, so a tap opens it; anything else closes it. Each path writes the
                    // opposite tag, so the next tap toggles back.
                    boolean isSearchOpen = "search".equals(activity5.clearButton.getTag());
                    TextView heading = (TextView) this.second;
                    EditText searchEditText = (EditText) this.first;
                    try {
                        if (isSearchOpen) {
                            activity5.clearButton.setVisibility(View.GONE);
                            searchEditText.setVisibility(View.VISIBLE);
                            heading.setVisibility(View.GONE);
                            activity5.clearButton.setImageDrawable(activity5.getDrawable(2131231133));
                            searchEditText.requestFocus();
                            activity5.clearButton.setTag("close");
                            // The keyboard is requested only after the field has focus. The
                            // closing path clears focus and text before hiding the keyboard.
                            inputMgr.showSoftInput(searchEditText, 0);
                        } else {
                            searchEditText.clearFocus();
                            searchEditText.setText(null);
                            activity5.clearButton.setImageDrawable(activity5.getDrawable(2131231459));

                            activity5.clearButton.setVisibility(View.VISIBLE);
                            searchEditText.setVisibility(View.GONE);
                            heading.setVisibility(View.VISIBLE);
                            activity5.clearButton.setTag("search");
                            inputMgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;


            case 20:
                MediaCallActivity activity7 = (MediaCallActivity) this.third;
                try {
                    // Vibration is stopped and the button hidden before the ringing stops and
                    // the call state is updated.
                    activity7.stopVibration();
                    ((ImageView) this.second).setVisibility(View.GONE);
                    ((TextView) this.first).setText(AppUtils.getString(2131952482));
                    // handleCallState runs last, with true, after the ringing has stopped.
                    activity7.callSession.callSession.stopRinging();
                    MediaCallActivity.handleCallState(activity7, true);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 21:
                EditText et = (EditText) this.first;
                MainActivity mainActivity = (MainActivity) this.second;
                try {
                    Editable editable = et.getText();
                    // Null or empty text shows a toast and stops. Otherwise the app state's
                    // ImageLoader runs task 26 for the validator with the selected country code,
                    // the server code and the trimmed number.
                    if (editable!=null && !(AppUtils.isEmpty(et.getText().toString()))) {
                        try {
                            PhoneValidatorActivity validator = (PhoneValidatorActivity) this.third;
                            ((ImageLoader) MainActivity.appState.imageLoader).execute(validator, 26, true,
                                    new Object[]{validator.selectedCountryCode, validator.serverCode, et.getText().toString().trim()});
                            return;
                        } catch (Throwable ec) {
                            CrashReporter.instance.logError(ec,true);
                        }
                    } else {
                        mainActivity.showToast(AppUtils.getString(2131952893));
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 22:
                try {
                    SearchSettingsActivity settingsActivity = (SearchSettingsActivity) this.third;
                    // Passes -1 and two nulls along with the string from first. The dialog in
                    // second closes only if updateLocation returns normally.
                    settingsActivity.updateLocation((long) -1, null, null, (String) this.first);
                    ((android.app.AlertDialog) this.second).dismiss();
                } catch (Exception ec) {
                    CrashReporter.instance.logError(ec, true);
                }
                return;
            case 23:
                RelativeLayout relativeLayout = (RelativeLayout) this.third;
                try {
                    // The gift request runs before the container is emptied and the spinner image
                    // is added back as its only child.
                    StickerManager.INSTANCE.requestGiftGroup(null, (UserProfile2) this.first);
                    relativeLayout.removeAllViews();
                    ViewHelper.addViewQuietly(relativeLayout, (ImageView) this.second);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 24:
                try {
                    RelationAdapter adapter24 = (RelationAdapter) this.third;
                    TimedRecord record24 = (TimedRecord) this.first;
                    RelationViewHolder holder24 = ((RelationViewHolder) this.second);
                    // The controller loads details for the record and receives the holder's action
                    // text view.
                    adapter24.controller.loadDetails(record24, holder24.actionText);
                }catch (Exception e){
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 25:
                try {
                    // The chosen image's tag holds the avatar id as text. Long.parseLong throws on
                    // a non-numeric tag before anything is saved or dismissed.
                    String sizeVal = String.valueOf(((ImageView) this.second).getTag());
                    AppSession appSession = AppSession.instance;
                    appSession.currentUser.setAvatarId(Long.parseLong(sizeVal));
                    // The same id string is sent as the avatarId field of "person".
                    UpdateUserFragment.getInstance().updateUserDataExternally("person", "avatarId", sizeVal);
                    ((AlertDialog) this.first).dismiss();
                    // Reloads the image in third from the updated current user. The header is then
                    // refreshed on the MainActivity held as the TaskHandler singleton's context.
                    app.callback.ImageLoader.getInstance().loadImage(appSession.currentUser, "mobileApp=true", (ImageView) this.third, "loadAsBitmap");
                    ((MainActivity) TaskHandler.getInstance().context).loadHeaderImage(true);
                } catch (Exception e){
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 26:
                // If the native check throws, the click is dropped after logging and no message is
                // shown.
                boolean avc = false;
                try {
                    // true on x86 devices, where effects are unavailable
                    avc = YuvNative.b();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                BaseActivity activity = (BaseActivity) this.second;
                try {
                if(!avc) {
                    View effectView = (View) this.first;
                    EffectKind effect = (EffectKind) this.third;
                    // The effect is applied first, and the selection highlight is then updated
                    // with whether it was added.
                    boolean selectedEffect = FilterManager.apply(activity, effect);
                    // FilterManager.apply returns whether the effect ended up selected, and that
                    // result drives the view's highlight.
                    FilterManager.updateSelection(activity, effectView, effect, selectedEffect);
                } else {
                    activity.showMsg("Effects are not available for x86 devices");
                }
                } catch (Exception e){
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 27:
                BoardCallback board27 = (BoardCallback) this.first;
                // The board colour is read outside the try. Unlike tag 0, the picked colour goes
                // to an EventRelay with code 21 that wraps CallbackHandler action 20, not to
                // onSuccess.
                int color = board27.color;
                CallbackHandler callbackHandler = new CallbackHandler(this,20);
                GameSetupDialog gameSetup = (GameSetupDialog)this.third;
                try {
                    EventRelay eventRelay = new EventRelay(callbackHandler, 21);
                    new BackgroundTask(gameSetup.controller.activity, color, eventRelay).start();
                } catch (Exception e){
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 28:
                try {
                    // Delegates to the dialog's static picker with the tapped image and the board
                    // callback.
                    GameSetupDialog.showIconPicker((GameSetupDialog) this.third, (ImageView) this.second, (BoardCallback) this.first);
                }catch (Exception e){
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default:
                // Handles tag 29 and any unmatched tag. An available item is used through the live
                // controller's host relay with the tapped view; any other item opens a quantity
                // dialog.
                MediaListAdapter adapter29 = (MediaListAdapter) this.third;
                HealingItem healingItem = (HealingItem) this.second;
                try {
                    boolean isAv = healingItem.isAvailable();
                    View view29 = (View) this.first;
                    try {
                        if (isAv)
                            ((EventRelay) ((app.live2.LiveBroadcastController) adapter29.source).host).onItemUsed(healingItem, view29);
                        else {
                            EngineHolder controls = ((LiveBroadcastController) ((app.live2.LiveBroadcastController) adapter29.source).delegate).controls;
                            // The quantity passed is cooldown minus uses, so cooldown 3 with 1 use
                            // passes 2, along with the sell value and the item's medicine icon.
                            controls.showQuantityDialog("M", healingItem.name(), healingItem.sellValue,
                                    healingItem.cooldown - healingItem.uses, controls.owner.audioMixer.getMedicineIcon(healingItem));

                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } catch (Exception e){
                    CrashReporter.instance.logError(e, true);
                }
        }

    }

    /**
     * Tag 0: the colour picked in the painting board's colour picker becomes the brush colour,
     * and the picker button is highlighted as the palette's colours are.
     */
    @Override
    public void onSuccess(int color) {
        try {
            BuyCoinsScreen screen = (BuyCoinsScreen) third;
            // The colour is applied to the canvas before highlightColor receives the view from
            // first and the image from second.
            screen.canvas.setColor(color);
            screen.highlightColor((View) first, (ImageView) second);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Required by EventListener. This handler keeps no stats, so the map is left as it was.
     */
    @Override
    public void fillStats(HashMap stats) {
    }
}
