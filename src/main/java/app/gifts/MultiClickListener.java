/*
 * Routes clicks from many unrelated screens through one View.OnClickListener: gifts, photo
 * beautifying, chat input, payment codes, word and bubble games, team panels and video effects.
 * Each constructor fixes kind and fills four untyped slots (owner, context, argument, extra). The
 * chosen branch of onClick casts those slots back to the types it expects, so the slots a caller
 * fills must match what that branch reads. Kinds 17 and 18 delegate to applyEffect and
 * applyFilterMode, kinds 8 and 16 hand callbacks wrapping this listener to other code, and any
 * kind without a case falls to the post-editing code after the switch. Most branches wrap their
 * work in try blocks that log to CrashReporter rather than letting the click fail.
 */
package app.gifts;

import app.ui.PhotoTask;

import R.LiveBroadcastScreen;
import R.ChatCommandHandler;
import R.LiveBroadcastPresenter;

import app.ui3.WordGameManager;
import app.ui3.RowViewHolder;
import app.ui3.WordListAdapter;
import app.ui3.ActionAdapter;
import app.ui3.CallbackHandler;

import app.bubble.EventRelay;
import app.bubble.LevelController;
import app.bubble.BubbleAnimator;
import app.bubble.PageLabel;

import app.filter.EffectKind;
import app.filter.FilterManager;
import app.filter.FilterPanel;

import app.live.overlay.ReactionOverlay;
import app.live.ui.EngineHolder;
import app.game2.HealingItem;
import app.broadcast.team.TeamPanel;
import app.group.GroupInfo;
import app.group.PendingRequest;
import app.ui4.MultiSelectController;
import app.ui4.ActivityTracker;
import app.ui4.LoadCallback;
import app.ui4.RectOp;
import app.callback.BeautyPhotoDialog;
import app.callback.ActionCallback;
import app.callback.FileChooser;
import app.callback.ImageLoader;
import app.effects.LevelLabel;
import app.customgame.CustomLevelDialog;
import app.effect.DialogController;
import app.streaming.mux.TaskHandler;
import app.ui.ChatInputPanel;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import payment.ui.PaymentDialogs;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.common.nativecall.YuvNative;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoShareActivity;
import com.mobile.eris.activity.DrawerBaseActivity;
import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.TimedRecord;
import com.mobile.eris.model.UserProfile2;
import com.mobile.eris.profile.RelationViewHolder;
import com.mobile.eris.profile.RelationAdapter;
import com.evnenex.gpupixel.GPUPixelSourceErra;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

// Click handler shared by several screens; kind selects the action.
public final class MultiClickListener implements View.OnClickListener {
    /**
     * Set once by every constructor. Values 0 to 18 have their own cases, and any other value,
     * including 19, runs the post-edit code after the switch.
     */
    public final int kind;
    /**
     * The meaning of owner, context, argument and extra differs per kind; for kind 1, for example,
     * extra is the tapped gift cell and argument the gift index string.
     */
    public final Object owner;
    public final Object context;
    public final Object argument;
    public final Object extra;

    /**
     * Builds a kind 17 listener for a video effect. context is the activity, argument the
     * EffectKind, extra the effect's view, and owner the FilterPanel on which applyEffect calls
     * addToActive or removeFromActive.
     */
    public MultiClickListener(FilterManager filterManager, BaseActivity context, EffectKind kind, View extra, FilterPanel owner) {
        this.kind = 17;
        this.context = context;
        this.argument = kind;
        this.extra = extra;
        this.owner = owner;
    }

    /**
     * General form: the caller chooses kind and must put in each slot the type that kind's case
     * casts to, otherwise the case throws ClassCastException, which is logged where the cast sits
     * inside a try.
     */
    public MultiClickListener(Object owner, Object context, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.argument = argument;
        this.extra = extra;
    }

    /**
     * Kind 9: argument is the key looked up in the adapter's answers map, and extra is the
     * question text used in the plain word mode.
     */
    public MultiClickListener(WordListAdapter owner, String argument, RowViewHolder context, String extra) {
        this.kind = 9;
        this.owner = owner;
        this.argument = argument;
        this.context = context;
        this.extra = extra;
    }

    /**
     * Kind 19 has no case of its own, so its click runs the post-editing code after the switch,
     * with argument as the text for showEditPanel.
     */
    public MultiClickListener(MultiSelectController owner, ChatActivity context, Post extra, String argument) {
        this.kind = 19;
        this.owner = owner;
        this.context = context;
        this.extra = extra;
        this.argument = argument;
    }

    /**
     * Kind 1 is a gift cell click; argument must be a decimal gift index because case 1 parses it
     * with Integer.parseInt.
     */
    public MultiClickListener(GiftPanel owner, View extra, UserProfile2 context, String argument) {
        this.kind = 1;
        this.owner = owner;
        this.extra = extra;
        this.context = context;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // No constructor sets kind 0, so it only comes from the general constructor; unlike
            // the other branches it has no try block, so a bad cast or an exception from
            // showGiftDialog leaves onClick.
            case 0: {
                UserProfile2 up = (UserProfile2) this.context;
                String recipientName = (String) this.argument;
                String giftCode = (String) this.extra;
                ((GiftPanel) this.owner).showGiftDialog(up, recipientName, giftCode, null);
                return;
            }
            // Looks up the GIF view inside the tapped cell; if that lookup throws, the click ends
            // before anything is sent.
            case 1: {
                GifImageView gritem;
                try {
                    gritem = ((View) this.extra).findViewById(R.id.gritem);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                GiftPanel giftPanel = (GiftPanel) this.owner;
                try {
                    // The image is sized only when the cell holds a drawable; a missing view or
                    // drawable skips sizing but still sends.
                    if (gritem != null && gritem.getDrawable() != null) {
                        GiftPanel.sizeGiftImage(giftPanel, gritem.getContext(), gritem.getDrawable());
                    }
                    UserProfile2 up = (UserProfile2) this.context;
                    String giftIndex = (String) this.argument;
                    // Sends with no dialog and with the first two flags false; the sixth argument
                    // is the free-gift check on the parsed index, e.g. "12" becomes
                    // canSendFreeGift(12). A non-numeric index throws NumberFormatException here
                    // and is logged, so nothing is sent.
                    GiftPanel.onSendConfirmed(giftPanel, false, false, up, giftIndex, giftPanel.canSendFreeGift(Integer.parseInt(giftIndex)), null);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            }
            // Keeps the unfiltered photo: closes the preview, hands the callback the original path
            // held in argument, and tags the view "used-original" so later code can tell which
            // version was chosen.
            case 2:
                try {
                    ((BeautyPhotoDialog) this.owner).previewDialog.dismiss();
                    ((ActionCallback) this.context).onSuccesfull((String) this.argument);
                    ((View) this.extra).setTag("used-original");
                    return;
                } catch (Throwable ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            case 3: {
                final BeautyPhotoDialog owner = (BeautyPhotoDialog) this.owner;
                try {
                    // The preview closes even when there is no beautified bitmap; in that case the
                    // callback is never called and the view's tag is left as it was.
                    owner.previewDialog.dismiss();
                    if (owner.beautifiedBitmap != null) {
                        FileChooser chooser = FileChooser.INSTANCE;
                        BaseActivity baseActivity = (BaseActivity) this.context;
                        // The temp file is stored on the shared FileChooser before the bitmap is
                        // written to it as PNG and passed to the callback.
                        File file = FileChooser.createTempFile(baseActivity, "tempFile");
                        chooser.tempFile = file;
                        File src = file;
                        ImageLoader.savePng(owner.beautifiedBitmap, src);
                        ((ActionCallback) this.argument).onSuccesfull(src);
                        ((View) this.extra).setTag("used-filtered");
                    }
                    return;
                } catch (Throwable ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 4: {
                ChatInputPanel owner2 = (ChatInputPanel) this.owner;
                try {
                    // Nothing happens unless the panel allows sending at this moment.
                    if (owner2.confirmSendAllowed()) {
                        String textToSend = owner2.inputEditText.getText().toString();

                        // Formatted text is rejected before the input is cleared, so the user
                        // keeps the text to edit.
                        if (AppUtils.hasFormatting(textToSend)) {
                            ActivityTracker.getTopActivity().showToast("Please do not format message");
                        } else {
                            // The text was captured above, so clearing the field first does not
                            // lose it.
                            owner2.inputEditText.setText("");
                            // Image sending wins when a send queue exists, the context view is
                            // visible and at least one item is selected; the selection is cleared
                            // after the image message is built.
                            if (owner2.sendQueue != null && ((View) this.context).getVisibility() == View.VISIBLE && owner2.sendQueue.selectedIds.size() > 0) {
                                owner2.buildImageMessage(null, null, false, false);
                                owner2.sendQueue.clearSelection();
                            } else {
                                // Plain text is sent only if showPreviewDialog reports that no
                                // preview was shown; extra supplies the Long passed to sendText.
                                boolean showingPreview = owner2.showPreviewDialog(textToSend, false);
                                if (!showingPreview) {
                                    owner2.sendText((ChatActivity) this.argument, (Long) this.extra, textToSend, null);
                                }
                            }
                        }
                    }
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 5: {
                PaymentDialogs owner3 = (PaymentDialogs) this.owner;
                try {
                    // busy blocks repeated taps while a code is checked; each validation failure
                    // below and the success path set it back to false so the user can try again.
                    if (!owner3.busy) {
                        owner3.busy = true;
                        // Clears any earlier error message before validating.
                        owner3.showError(null);
                    } else {
                        return;
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
                LoadCallback callback = (LoadCallback) this.context;
                try {
                    // The button's tag holds the package id and the expected code joined by a
                    // comma; a view with no tag is reported as an unknown payment error.
                    String rawTag = (String) ((View) this.argument).getTag();
                    if (rawTag == null) {
                        owner3.showError(AppUtils.getString(R.string.unknown_payment_error));
                        owner3.busy = false;
                        return;
                    }

                    // Whitespace around the entered code is ignored, and an empty code asks the
                    // user to enter one.
                    String rawCode = ((AppCompatEditText) this.extra).getText().toString().trim();
                    if (AppUtils.isEmpty(rawCode)) {
                        owner3.showError(AppUtils.getString(R.string.enter_text_payment_code_your_code));
                        owner3.busy = false;
                        return;
                    }

                    // Splits on the last comma, so commas inside the package id survive: tag
                    // "pkg,12,3456" gives packageId "pkg,12" and generatedCode "3456".
                    String packageId = rawTag.substring(0, rawTag.lastIndexOf(","));
                    String generatedCode = rawTag.substring(rawTag.lastIndexOf(",") + 1);

                    // The comparison is exact and case-sensitive; on a match the callback gets
                    // package id, expected code and entered code, then the code dialog closes.
                    if (!rawCode.equals(generatedCode)) {
                        owner3.showError(AppUtils.getString(R.string.entered_code_not_correct));
                        owner3.busy = false;
                        return;
                    }
                    callback.onSuccesfull(packageId, generatedCode, rawCode);
                    owner3.codeDialog.dismiss();
                    owner3.busy = false;
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 6:
                try {
                    ChatCommandHandler owner4 = (ChatCommandHandler) this.owner;
                    // The view's tag holds the confirmation dialog. Checking and clearing it under
                    // the handler's lock means the first click dismisses it and starts the join,
                    // and later clicks find a null tag and do nothing. The member's getJoinedAt
                    // value selects the list item and fills the first and third arguments of
                    // requestJoin.
                    synchronized (owner4.lock) {
                        if (((View) this.context).getTag() != null) {
                            ((AlertDialog) ((View) this.context).getTag()).dismiss();
                            ((View) this.context).setTag(null);

                            ((LiveBroadcastPresenter) this.argument).selectItemById(((Member) this.extra).getJoinedAt());
                            ((LiveBroadcastPresenter) this.argument).requestJoin(((Member) this.extra).getJoinedAt(), null, ((Member) this.extra).getJoinedAt(), true);
                            return;
                        }
                    }
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            case 7: {
                ImageView apply;
                try {
                    apply = (ImageView) this.context;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
                LiveBroadcastScreen context2 = (LiveBroadcastScreen) this.owner;
                try {
                    // Chat is sent only while the apply image is visible; otherwise a snackbar
                    // shows the firstlybroadcast string. In both cases the keyboard is then hidden
                    // using the window token of the text view in extra.
                    if (apply != null && apply.getVisibility() == View.VISIBLE) {
                        context2.chatSender.send();
                    } else {
                        context2.activity.showSnackBar(R.string.firstlybroadcast);
                    }
                    ((InputMethodManager) this.argument).hideSoftInputFromWindow(((TextView) this.extra).getWindowToken(), 0);
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 8: {
                WordGameManager owner6 = (WordGameManager) this.owner;
                try {
                    // A numeric message, with the mode enabled and
                    // ReactionOverlay.checkedByDefault set, becomes a bet: text "50" places 50,
                    // and the result comes back through ActionAdapter kind 2 wrapping this
                    // listener. Anything else goes to validateBet with the input and the two text
                    // views.
                    if (owner6.isModeEnabled() && ReactionOverlay.checkedByDefault && AppUtils.isNumeric(owner6.messageView.getText().toString())) {
                        RectOp.instance.placeBet(Integer.parseInt(owner6.messageView.getText().toString().trim()), new ActionAdapter(this, 2));
                        return;
                    }
                    WordGameManager.validateBet(owner6, (AppCompatEditText) this.context, (TextView) this.argument, (TextView) this.extra);
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 9: {
                RowViewHolder row = (RowViewHolder) this.context;
                try {
                    WordListAdapter owner7 = (WordListAdapter) this.owner;
                    // The picker dialog closes first; the chosen answer is the adapter's answers
                    // entry keyed by argument.
                    owner7.dialog.dismiss();
                    String wordText = (String) owner7.answers.get((String) this.argument);
                    // The row label's tag picks the puzzle type: emojipuzzle fills only the
                    // answer, photopuzzle shows the stored picture, and anything else shows both
                    // inputs and fills question and answer.
                    if ("emojipuzzle".equals(row.label.getTag())) {
                        WordGameManager ownerManager = owner7.owner;
                        // setupInputMode has its own try so that a failure there still lets the
                        // answer text be filled.
                        try {
                            ownerManager.setupInputMode(true);
                        } catch (Exception ex) {
                            CrashReporter.instance.logError(ex, true);
                        }
                        owner7.answerInput.setText(wordText);
                    } else if ("photopuzzle".equals(row.label.getTag())) {
                        CharRecord unScrambledWord = owner7.owner.game.store.findRecord(wordText);
                        File unScrambledImage = owner7.owner.game.store.getPuzzleFile(wordText);
                        // The picture is shown only when the puzzle file exists on disk; otherwise
                        // the only visible change is the closed dialog.
                        if (unScrambledImage.exists()) {
                            owner7.owner.setPhotoFile(unScrambledWord, unScrambledImage);
                        }
                    } else {
                        WordGameManager ownerManager = owner7.owner;
                        try {
                            ownerManager.setupInputMode(false);
                            ownerManager.wordInput.setVisibility(View.VISIBLE);
                            ownerManager.answerInput.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            CrashReporter.instance.logError(ex, true);
                        }
                        owner7.questionInput.setText((String) this.extra);
                        owner7.answerInput.setText(wordText);
                    }
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 10: {
                AppCompatEditText context = (AppCompatEditText) this.context;
                BubbleAnimator levelLabel = (BubbleAnimator) this.owner;
                try {
                    boolean xnotnull = true;
                    // Only a null text skips the level change; an empty string still goes to
                    // parseLevel.
                    if (context.getText() == null) {
                        xnotnull = false;
                    }
                    Dialog dialog = (com.mobile.eris.custom.ViewDialog) this.argument;
                    try {
                        if (xnotnull) {
                            String trim = context.getText().toString().trim();
                            // The current config.source must be a PageLabel. The new task replaces
                            // stateHolder.config before pendingActions is updated with it.
                            PageLabel randomLevel = (PageLabel) levelLabel.gameContext.stateHolder.config.source;
                            PhotoTask photoTask = LevelManager.parseLevel(trim, randomLevel);
                            levelLabel.gameContext.stateHolder.config = photoTask;
                            levelLabel.gameContext.pendingActions.fillBlockList(levelLabel.gameContext.stateHolder);
                            dialog.dismiss();

                            // After the block list is refilled, an open level dialog is closed and
                            // the current level is reopened so it is shown with the new config.
                            LevelController levelController = (LevelController) this.extra;
                            Dialog levelDialogObj = levelController.dialog;
                            if (levelDialogObj != null && levelDialogObj.isShowing()) {
                                levelController.dialog.dismiss();
                            }
                            levelController.openLevel(levelController.currentLevel);
                            return;
                        }
                        // With no text the dialog just closes.
                        dialog.dismiss();
                        return;
                    } catch (Exception ex) {
                        CrashReporter.instance.logError(ex, true);
                        return;
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 11: {
                View viewContext4 = (View) this.extra;
                LevelLabel levelLabel = (LevelLabel) this.argument;
                CustomLevelDialog customLevel = (CustomLevelDialog) this.owner;
                try {
                    String levelName = ((AppCompatEditText) this.context).getText().toString().trim();
                    // A blank name leaves the level file alone and does not redisplay the level,
                    // but the dialog kept in the extra view's tag is still dismissed.
                    if (!AppUtils.isEmpty(levelName)) {
                        File actualFile = new File(levelLabel.fileName);
                        // The trimmed name is written to the file at levelLabel.fileName before
                        // showLevel redisplays that level.
                        AppUtils.writeText(actualFile, levelName);
                        customLevel.showLevel(levelLabel);
                    }
                    if (viewContext4.getTag() != null) {
                        ((AlertDialog) viewContext4.getTag()).dismiss();
                    }
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 12:
                try {
                    // The DialogController is created on first use from the TaskHandler context,
                    // which must be a MainActivity.
                    if (DialogController.instance == null) {
                        DialogController.instance = new DialogController((MainActivity) TaskHandler.getInstance().context);
                    }
                    // The drawer activity then gets the three views from context, argument and
                    // extra; a failure in either step is logged and the click ends.
                    DialogController.instance.showNextItem(null, false);
                    ((DrawerBaseActivity) this.owner).runOnUiThreadAction((RelativeLayout) this.context, (ImageView) this.argument, (TextView) this.extra);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            case 13: {
                LinearLayout finalPictures = (LinearLayout) this.extra;
                ImageView imageContainer = (ImageView) this.argument;
                PhotoShareActivity photoShare = (PhotoShareActivity) this.owner;
                ImageView previewImage = (ImageView) this.context;
                try {
                    // Only a Uri tag is acted on; any other tag, or none, leaves the screen
                    // unchanged.
                    if (previewImage.getTag() != null && (previewImage.getTag() instanceof Uri)) {
                        Uri previewUri = (Uri) previewImage.getTag();
                        int outsideScale = PhotoShareActivity.zero;
                        photoShare.loadImage(imageContainer, previewUri);
                        // The Uri is copied to the container's tag so code reading the container
                        // later sees the picked image.
                        imageContainer.setTag(previewImage.getTag());
                        // Every thumbnail in the strip gets background 0 (transparent) before the
                        // clicked view is highlighted, so only the clicked view keeps a highlight.
                        for (int i = 0; i < finalPictures.getChildCount(); i++) {
                            finalPictures.getChildAt(i).setBackgroundColor(0);
                        }
                        view.setBackgroundColor(photoShare.getResources().getColor(R.color.gameLevelColor));
                    }
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 14: {
                TimedRecord relation = (TimedRecord) this.context;
                RelationAdapter controller = (RelationAdapter) this.owner;
                boolean alreadySelected;
                try {
                    // Selection is keyed by the relation's profile id, and the new state is the
                    // opposite of whether that id was already selected; if this step throws, the
                    // row's look is not updated.
                    alreadySelected = controller.controller.selectedIds.contains(relation.getCategory().getProfileId());
                    controller.controller.toggleSelection(relation, !alreadySelected);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
                View mainView = (View) this.extra;
                RelationViewHolder viewHolderContext1 = (RelationViewHolder) this.argument;
                try {
                    // A newly selected row shows the refrain label on the selected_relation
                    // background; a deselected row shows trust on background 0.
                    if (!alreadySelected) {
                        viewHolderContext1.actionText.setText(AppUtils.getString(R.string.refrain));
                        mainView.setBackgroundColor(controller.listActivity.getResources().getColor(R.color.selected_relation));
                    } else {
                        viewHolderContext1.actionText.setText(AppUtils.getString(R.string.trust));
                        mainView.setBackgroundColor(0);
                    }
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 15: {
                CardView cardViewContext3 = (CardView) this.argument;
                TeamPanel teamPanel = (TeamPanel) this.owner;
                int photoFrameSize = 0;
                try {
                    String title = ((AppCompatEditText) this.context).getText().toString().trim();
                    // The card's Integer tag gives the member count, and the count is 0 when the
                    // card has no tag.
                    if (cardViewContext3.getTag() != null) {
                        photoFrameSize = (Integer) cardViewContext3.getTag();
                    }
                    // A blank title leaves the dialog open and adds nothing; otherwise the dialog
                    // closes, and a new GroupInfo is appended to the team list, given its card,
                    // and the buttons are refreshed.
                    if (!AppUtils.isEmpty(title)) {
                        ((com.mobile.eris.custom.ViewDialog) this.extra).dismiss();
                        GroupInfo newItem = new GroupInfo();
                        newItem.groupId = title;
                        newItem.memberCount = photoFrameSize;
                        ((ArrayList) teamPanel.model.teamState.host).add(newItem);
                        teamPanel.createTeamCard(newItem);
                        teamPanel.updateButtons();
                    }
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 16:
                try {
                    TeamPanel teamPanel = (TeamPanel) this.owner;
                    GroupInfo groupInfo = (GroupInfo) this.context;
                    PendingRequest pendingRequest = (PendingRequest) this.argument;
                    ImageView imageView = (ImageView) this.extra;
                    // The menu's result returns through an EventRelay of kind 17 wrapping this
                    // listener; the 2 is passed through unchanged to showTeamMenu.
                    TeamPanel.showTeamMenu(teamPanel, groupInfo, pendingRequest, imageView, 2, new EventRelay(this, 17));
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            case 17:
                applyEffect(view);
                return;
            case 18:
                applyFilterMode(view);
                return;
        }

        // Reached for kind 19 and any other value without a case: opens the edit panel for the
        // Post in extra with the text in argument, then switches the multi-select toolbar to its
        // toolbarId.
        MultiSelectController multiSelectController = (MultiSelectController) this.owner;
        try {
            ChatInputPanel inputController3 = ((ChatActivity) this.context).inputController;
            Post post = (Post) this.extra;
            View view4 = (View) multiSelectController.selectedItems.get(post);
            inputController3.showEditPanel(post, (String) this.argument);
            multiSelectController.switchToolbar(multiSelectController.toolbarId);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Toggles a video effect for the live broadcast screen. When YuvNative.b() returns true a
     * message is shown instead, and when it throws the error is logged and nothing else happens;
     * activities other than LiveVideoBroadcastActivity are ignored.
     */
    private void applyEffect(View view) {
        EffectKind kind = (EffectKind) this.argument;
        boolean x86LibMissing;
        try {
            x86LibMissing = YuvNative.b();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return;
        }
        BaseActivity baseActivity = (BaseActivity) this.context;
        try {
            if (!x86LibMissing) {
                if (baseActivity instanceof LiveVideoBroadcastActivity) {
                    LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) baseActivity;
                    // Closes the settings panel and records whether kind was active before
                    // refreshPanels runs.
                    activity.screen.getSettingsPanel().close();
                    ArrayList<EffectKind> activeTypes = FilterPanel.activeTypes;
                    boolean isActive = activeTypes.contains(kind);
                    FilterManager.refreshPanels(activity);
                    View effectView = (View) this.extra;

                    boolean isTheSameAsLast2 = false;
                    // When kind was already active nothing is toggled and updateSelection gets
                    // false. Otherwise activeTypes is checked again after the refresh and the
                    // GPUPixel source is initialised; a still-absent kind calls addToActive and
                    // passes true, a now-present one calls removeFromActive and passes false.
                    // Tapping an inactive effect thus ends in updateSelection(..., true).
                    if (!isActive) {
                        FilterPanel owner = (FilterPanel) this.owner;
                        if (baseActivity != null) {
                            try {
                                isTheSameAsLast2 = activeTypes.contains(kind);
                                GPUPixelSourceErra.get().init(baseActivity, null);
                                if (!isTheSameAsLast2) {
                                    owner.addToActive();
                                    isTheSameAsLast2 = true;
                                } else {
                                    owner.removeFromActive();
                                    isTheSameAsLast2 = false;
                                }
                            } catch (Exception ex) {
                                // Any failure while toggling sends false to updateSelection.
                                CrashReporter.instance.logError(ex, true);
                                isTheSameAsLast2 = false;
                            }
                        }
                    }
                    FilterManager.updateSelection(baseActivity, effectView, kind, isTheSameAsLast2);
                }
                return;
            }
            // Reached only when the check at the top returned true.
            baseActivity.showMsg("Effects are not available for x86 devices");
            return;
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Opens the trade dialog for the item under "M", as a checked weapon opens it under "W"
     * (ItemClickListener). The result is routed back through CallbackHandler kind 18.
     */
    private void applyFilterMode(View view) {
        // owner must be the EngineHolder and context the HealingItem; the dialog is labelled with
        // the item's name and the icon from the owner's audio mixer, and any failure is only
        // logged.
        try {
            EngineHolder engineHolder = (EngineHolder) this.owner;
            HealingItem store = (HealingItem) this.context;
            CallbackHandler callback = new CallbackHandler(this, 18);
            engineHolder.showTradeDialog("M", store.name(), engineHolder.owner.audioMixer.getMedicineIcon(store), callback);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
