/*
 * Routes clicks from many unrelated screens through one listener. The constructor fixes a kind
 * number and a target object; onClick switches on kind and casts target to the class that kind
 * expects, so each kind must be paired with a matching target. Most branches wrap their work in a
 * try that logs any exception to CrashReporter, including a ClassCastException from a mismatched
 * pair. Kinds 5, 6, 7 and 19 have no such guard. Any kind outside 0–23 falls to the default
 * branch, which delivers a picked GIF.
 */
package app.media2;

import app.ui.GridFragment;
import app.ui.StickerPickerPopup;

import R.SharingController;
import R.StreamListAdapter;
import R.BattleOverlay;
import R.TopListPanel;
import R.ViewHolder;
import R.LiveBroadcastPresenter;

import app.ui3.HintPresenter;
import app.ui3.TaskHandler;

import app.bubble.EventRelay;

import app.live.ui.EngineHolder;

import app.levels.CallHolder;
import app.levels.DragController;

import app.invite.InviteUi;

import app.ui2.StoryFeedLoader;

import app.dialogs.AppDialogs;

import app.overlay.CallOverlay;
import app.speech.ConvertedFrame;

import app.dialog.AppTask;

import app.gifts.GiftAdapter;

import picker.MediaAdapter;
import picker.GifPickerController;

import app.callback.CallbackRouter;
import app.callback.MenuAnimator;

import app.audiomix.PlayerController;

import app.gamehelp.HelpDialogController;

import app.storage.ImageLoader;

import app.overlay.OverlayItem;
import app.overlay.OverlayListener;


import game.board.TooltipOverlay;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import app.ui4.AppSession;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;

import com.giphy.sdk.core.models.Media;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.model.ContentRecord;

import java.util.HashMap;
import java.util.LinkedList;

public final class ClickHandler2 implements View.OnClickListener
{
    public final int kind;
    public final Object target;

    public ClickHandler2(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    public final void onClick(View v)
    {
        Object this$ = this.target;
        switch(this.kind)
        {
            // Shows the overlay already stored on the activity. Otherwise it builds one, stores it
            // in hangupHandler and shows it, so later clicks reuse that same overlay.
            case 0:
            {
                MediaCallActivity activity = ((CallViewManager) this$).callActivity;
                try
                {
                    if(((MediaCallActivity) activity).hangupHandler != null)
                    {
                        ((MediaCallActivity) activity).hangupHandler.show();
                    }
                    else
                    {
                        // Frame is half the screen height and 90% of its width, centred
                        // horizontally, a third of the leftover height from the top. On 1080 ×
                        // 1920 that is 972 × 960 at left 54 and top (1920 − 960) / 3 = 320.
                        final Point size = AppUtils.getScreenSize((Activity)activity);
                        int btnSize = size.y / 2;
                        int top = (size.y - btnSize) / 3;
                        int width = Math.round(0.9f * size.x);
                        int left = (size.x - width) / 2;
                        
                        ConvertedFrame frame = new ConvertedFrame();
                        String language = ((MediaCallActivity) activity).contact.getLanguage();
                        frame.sourceLanguage = language;
                        // When the contact language is reported empty, the spoken language falls
                        // back to "en".
                        if (AppUtils.isEmpty(language))
                            frame.sourceLanguage = "en";
                        // The target language is the signed-in user's language, set after the
                        // source fallback above.
                        frame.setLanguage(AppSession.instance.currentUser.getLanguage());
                        frame.x = left;
                        frame.y = top;
                        frame.width = width;
                        frame.height = btnSize;
                        
                        CallOverlay overlay = new CallOverlay();
                        overlay.items = new LinkedList<>();
                        overlay.frame = frame;
                        overlay.activity = ((MediaCallActivity) activity);
                        overlay.screenSize = AppUtils.getScreenSize((Activity)activity);
                        ((MediaCallActivity) activity).hangupHandler = overlay;
                        overlay.show();
                    }
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
            }
                return;
            // The target is a BaseActivity, which starts VipActivity itself.
            case 1:
            	try
                {
                    ((BaseActivity)this$).startActivity(new Intent((BaseActivity)this$, VipActivity.class));
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            // Opens the group list from the fragment with PROFILE_ID set to −1.
            case 2:
            	try
                {
                    Intent intent = new Intent((Context) ((GridFragment) this$).activity, GroupListActivity.class);
                    intent.putExtra("PROFILE_ID", -1L);
                    ((GridFragment) this$).startActivity(intent);
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            // owner.getClass() throws when owner is null, which skips the loader and logs the
            // exception. Otherwise the shared loader runs on the adapter with code 61 and true.
            case 3: try
            {
                ((GiftAdapter) this$).owner.getClass();
                ((ImageLoader) MainActivity.appState.loader).execute((GiftAdapter) this$, 61, true);
            }
            catch(Throwable t)
            {
                CrashReporter.instance.logError(t, true);
            }
                return;
            case 4: try
                {
                	// Joins code and URL with a newline only when both are present. Code "E1" and
                	// URL "u" give "E1\nu", URL alone gives "u", and both null show an empty
                	// message.
                	ContentRecord a = (ContentRecord)this$;
                    StringBuilder sb = new StringBuilder();
                    
                    if (a.getCode() != null) {
                        sb.append(a.getCode());
                    }
                    if(a.getUrl() != null) {
                        if(sb.length() > 0) {
                            sb.append("\n");
                        }
                        sb.append(a.getUrl());
                    }
                    
                    AppDialogs.showError(sb.toString());
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            // Dismisses the overlay's dialog only when one exists; an exception here is not
            // caught.
            case 5:
                {
                    Dialog dialog = ((CallOverlay) this$).dialog;
                    if(dialog != null)
                    {
                        dialog.dismiss();
                    }
                }
                return;
            case 6:
            	// Opens the image loader with the feed loader's main activity, with no try around
            	// it.
            	ImageLoader.getInstance().open(((StoryFeedLoader) this$).mainActivity);
                return;
            case 7:
            	((BattleOverlay) ((AppTask) this$).first).helper.controller.refresh();
                return;
            case 8: try
                {
                    ((StreamListAdapter) this$).activity5.controller.showOptions();
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            // The person is stored in the shared TaskHandler map under "PERSON" before the
            // ProfileActivity intent carrying its id starts. A failure at any step is logged and
            // no screen opens.
            case 9:
                try
                {
                    Intent intent = new Intent(((LiveBroadcastPresenter) this$).activity, ProfileActivity.class);
                    intent.putExtra("PROFILE_ID", ((LiveBroadcastPresenter) this$).currentBroadcast.getPerson().getId());
                    ((HashMap) app.streaming.mux.TaskHandler.getInstance().target).put("PERSON", ((LiveBroadcastPresenter) this$).currentBroadcast.getPerson());
                    ((LiveBroadcastPresenter) this$).context.startActivity(intent);
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            // Recording stops before the AlertDialog kept in dialogView's tag is dismissed; if
            // stopping throws, the dialog stays open.
            case 10:
            	try
                {
                    ((BroadcastRecorderService) this$).stopRecording();
                    ((AlertDialog) ((BroadcastRecorderService) this$).dialogView.getTag()).dismiss();
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 11:
                try
                {
                    // The preview dialog is dismissed only when one is set.
                    if (((SharingController) this$).previewDialog != null)
                    {
                        ((SharingController) this$).previewDialog.dismiss();
                    }
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            // The target is the PopupMenu itself.
            case 12: try
                {
                    ((PopupMenu) this$).show();
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 13: try
                {
                    // Toggles topLayout: GONE becomes VISIBLE, and any other state, INVISIBLE
                    // included, becomes GONE.
                    if(((ViewHolder) this$).topLayout.getVisibility() == android.view.View.GONE)
                    {
                        ((ViewHolder) this$).topLayout.setVisibility(android.view.View.VISIBLE);
                    }
                    else
                    {
                        ((ViewHolder) this$).topLayout.setVisibility(android.view.View.GONE);
                    }
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 14: try
                {
                    ((TopListPanel) this$).hostActivity.finish();
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 15: try
                {
                    // The sticker popup is created once and kept on the presenter, so later clicks
                    // reuse it.
                    if(((HintPresenter) this$).hintAnimator == null)
                    {
                        ((HintPresenter) this$).hintAnimator = new StickerPickerPopup(((HintPresenter) this$).activity);
                    }
                    
                    Point size = AppUtils.getDisplaySize(((HintPresenter) this$).hintView);
                    // Margin is origin.y minus the larger of hintY and half of origin.y, minus 80
                    // dp. If 300 dp is 900 px and 80 dp is 240 px, display height 1920 gives hintY
                    // 1020, and origin.y 1600 gives 1600 − max(1020, 800) − 240 = 340.
                    int hintY = size.y - AppUtils.dpToPx(((HintPresenter) this$).activity, 300);
                    int secondMargin = 0;
                    if (hintY >= ((HintPresenter) this$).origin.y / 2) {
                        secondMargin = hintY;
                    } else {
                        secondMargin = ((HintPresenter) this$).origin.y / 2;
                    }
                    secondMargin = ((HintPresenter) this$).origin.y - secondMargin - AppUtils.dpToPx(((HintPresenter) this$).activity, 80);
                    ((HintPresenter) this$).hintAnimator.show(size.x, size.y, secondMargin, 4, null, new CallbackRouter(this, 27));
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 16: try
                {
                    // Resumes only when the position is non-zero and below both lastPos and
                    // endOffset, the player is not seeking and resumePlayback succeeds. The
                    // seeking check short-circuits, so resumePlayback is never called mid-seek.
                    // Every other path restarts from startOffset through seekAndPlay and returns
                    // before the views change.
                    if((((PlayerController) this$).player.currentPosition() != 0L) && (((PlayerController) this$).player.currentPosition() < ((PlayerController) this$).lastPos) && (((PlayerController) this$).player.currentPosition() < ((PlayerController) this$).endOffset))
                    {
                        if(((PlayerController) this$).player.seeking || !((PlayerController) this$).player.resumePlayback())
                        {
                            PlayerController.seekAndPlay((PlayerController) this$, ((PlayerController) this$).startOffset);
                            return;
                        }
                        else
                        {
                            ((PlayerController) this$).startTicker(((PlayerController) this$).lastPos);
                        }
                    }
                    else
                    {
                        PlayerController.seekAndPlay((PlayerController) this$, ((PlayerController) this$).startOffset);
                        return;
                    }
                    
                    ((PlayerController) this$).progressContainer.setVisibility(android.view.View.GONE);
                    // After a resume the progress container hides, and the play/pause button hides
                    // too unless thumbnails are shown.
                    if(!((PlayerController) this$).thumbnailsShown)
                    {
                        ((PlayerController) this$).playPauseButton.setVisibility(android.view.View.GONE);
                    }
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 17: 
            	try
                {
                    ((HelpDialogController) this$).host.helpPanel.setVisible(false);
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 18: try
                {
                    // The text is trimmed first, so input of only spaces is not submitted.
                    String query = ((AppCompatEditText) this$).getText().toString().trim();
                    if(!AppUtils.isEmpty(query))
                    {
                        AppUtils.submitText(query, null, null);
                    }
                }
                catch (Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 19: 
            	{
                    // Toggles the radial menu. When shown it hides, passing the animating flag.
                    // Otherwise the tiles are laid on an arc, their views added and the menu
                    // marked shown.
                    boolean callAnimating = ((TooltipOverlay) this$).animating;
                    if(((TooltipOverlay) this$).shown)
                    {
                    	((TooltipOverlay) this$).hide(callAnimating);
                    }
                    else
                    {
                        Point widgetPos = ((TooltipOverlay) this$).computeAnchor();
                        Point anchor = ((TooltipOverlay) this$).computeAnchor();
                        // The arc is a circle of radius boardWidth around the anchor, starting at
                        // cellSize degrees and sweeping padding − cellSize degrees, as Path.addArc
                        // takes them.
                        RectF circle = new RectF(anchor.x - ((TooltipOverlay) this$).boardWidth, anchor.y - ((TooltipOverlay) this$).boardWidth, anchor.x + ((TooltipOverlay) this$).boardWidth, anchor.y + ((TooltipOverlay) this$).boardWidth);
                        Path path = new Path();
                        path.addArc(circle, (float)((TooltipOverlay) this$).cellSize, (float)(((TooltipOverlay) this$).padding - ((TooltipOverlay) this$).cellSize));
                        
                        // Spread the items evenly along the arc
                        PathMeasure measure = new PathMeasure(path, false);
                        // A partial arc divides by tiles − 1 so the first and last tiles sit on
                        // its ends; a full circle divides by the tile count so the last tile does
                        // not land on the first. Three tiles on a 90° arc of length L sit at 0,
                        // L/2 and L; four on 360° at 0, L/4, L/2 and 3L/4. One tile divides by 1
                        // and sits at the start. With no tiles the loops never run, so the zero
                        // divisor is never used.
                        int arcGap = ((Math.abs(((TooltipOverlay) this$).padding - ((TooltipOverlay) this$).cellSize) < 360) ? (((TooltipOverlay) this$).tiles.size() > 1 ? ((TooltipOverlay) this$).tiles.size() - 1 : ((TooltipOverlay) this$).tiles.size()) : (((TooltipOverlay) this$).tiles.size()));
                        
                        for(int i = 0; i < ((TooltipOverlay) this$).tiles.size(); ++i)
                        {
                            float[] pos = new float[2];
                            pos[0] = 0;
                            pos[1] = 0;
                            measure.getPosTan(measure.getLength() * i / arcGap, pos, null);
                            OverlayItem item = (OverlayItem) ((TooltipOverlay) this$).tiles.get(i);
                            // Subtracting half the tile's size centres it on its arc point.
                            item.offsetX = ((int)pos[0]) - item.width / 2;
                            item.offsetY = ((int)pos[1]) - item.height / 2;
                        }
                        
                        // Without animation, or with no animator set, each tile view is added
                        // directly at its final offset.
                        if(!callAnimating || ((TooltipOverlay) this$).animation == null) {
                            for(int i = 0; i < ((TooltipOverlay) this$).tiles.size(); ++i)
                            {
                                OverlayItem overlayItem = (OverlayItem) ((TooltipOverlay) this$).tiles.get(i);
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(overlayItem.width, overlayItem.height, android.view.Gravity.TOP | android.view.Gravity.LEFT);
                                
                                layoutParams.setMargins(overlayItem.offsetX, overlayItem.offsetY, 0, 0);
                                overlayItem.view.setLayoutParams(layoutParams);
                                ((ViewGroup)((TooltipOverlay) this$).getContentView()).addView(overlayItem.view, (ViewGroup.LayoutParams)layoutParams);
                            }
                        } else {
                        	MenuAnimator menuAnimator = (MenuAnimator)(((TooltipOverlay) this$).animation);
                            // An already expanded animator makes the click return here, without
                            // setting shown or notifying the listener.
                            if (menuAnimator.expanded) {
                                return;
                            }
                            for(int i = 0; i < ((TooltipOverlay) this$).tiles.size(); ++i)
                            {
                                OverlayItem overlayItem = (OverlayItem) ((TooltipOverlay) this$).tiles.get(i);
                                // Each tile view must have no parent before being added; otherwise
                                // the RuntimeException leaves this listener uncaught.
                                if(overlayItem.view.getParent() != null)
                                {
                                    throw new RuntimeException("All of the sub action items have to be independent from a parent.");
                                }
                                
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(overlayItem.width, overlayItem.height, android.view.Gravity.TOP | android.view.Gravity.LEFT);
                                // In the animated path every tile starts centred on the anchor
                                // point, which is then passed to animateClose.
                                layoutParams.setMargins(widgetPos.x - overlayItem.width / 2, widgetPos.y - overlayItem.height / 2, 0, 0);
                                ((ViewGroup)((TooltipOverlay) this$).getContentView()).addView(overlayItem.view, (ViewGroup.LayoutParams)layoutParams);
                            }
                            
                            menuAnimator.animateClose(widgetPos);
                        }
                        
                        ((TooltipOverlay) this$).shown = true;
                        // The listener is optional and is told only after shown is set.
                        OverlayListener eventListener = (OverlayListener) ((TooltipOverlay) this$).listener;
                        if(eventListener != null)
                        {
                            eventListener.onShow();
                        }
                    }
                }
                return;
            // Kinds 20 to 23 each dismiss a dialog reached through the target: 20 through the
            // CallHolder's handler, 21 through the EngineHolder's task handler, 22 through the
            // DragController's popup, 23 the invite dialog directly.
            case 20: try
            {
                ((TaskHandler) ((CallHolder) ((TaskHandler) this$).holder).handler).dismissDialog();
            }
            catch(Exception e)
            {
                CrashReporter.instance.logError(e, true);
            }
                return;
            case 21: try
                {
                    ((EngineHolder) ((EventRelay) this$).target).taskHandler.dismissDialog();
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 22: try
            {
                ((DragController) ((TaskHandler) this$).holder).popup.dismissDialog();
            }
            catch(Exception e)
            {
                CrashReporter.instance.logError(e, true);
            }
                return;
            case 23: try
                {
                    ((InviteUi) this$).dialog.dismiss();
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default: try
                {
                    // The clicked view's tag must hold the Media picked. It goes to the
                    // controller's listener when one is set, otherwise straight to the host's
                    // sendGif, and the trending tab is shown again.
                    Media media = (Media)v.getTag();
                    GifPickerController controller = ((MediaAdapter) this$).controller;
                    {
                        // The inner try logs a failed delivery, and saveRecent below still records
                        // the media.
                        try
                        {
                            if(((GifPickerController) controller).listener != null)
                            {
                                ((GifPickerController) controller).listener.onMediaSelected(media);
                            }
                            else
                            {
                                ((GifPickerController) controller).host.sendGif(media);
                            }
                            
                            ((GifPickerController) controller).trendingTab.setVisibility(View.VISIBLE);
                        }
                        catch (Exception e)
                        {
                            CrashReporter.instance.logError(e, true);
                        }
                    }
                    
                    MediaAdapter.saveRecent(((MediaAdapter) this$), media);
                }
                catch(Exception e)
                {
                    CrashReporter.instance.logError(e, true);
                }
                return;
        }
    }
}
