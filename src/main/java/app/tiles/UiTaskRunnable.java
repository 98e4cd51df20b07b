/*
 * A single Runnable type that carries many unrelated UI and game actions. The integer kind selects
 * the action, which is applied to target using payload. Callers must pass objects whose runtime
 * types match what run casts them to for that kind. A mismatch throws ClassCastException, which is
 * logged only when the cast sits inside that branch's try. run reads only the final fields, so one
 * instance can run again, as kind 15 does by reposting itself. Kinds 11, 25 and the default log
 * with false as the second argument; the other kinds pass true.
 */
package app.tiles;

import app.bubble.BoardRenderer;
import app.bubble.EventRelay;
import app.bubble2.BoardController;
import app.callback.ActionCallback;
import app.callback.ImageLoader;
import app.callback.MenuAnimator;
import app.candy.CandyCellAnimator;
import app.crypto.SecureConfigReader;
import app.customgame.BroadcastOverlayController;
import app.customgame.GameDialogController;
import app.customgame.SoundController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.LocationCache;
import app.deviceinfo.SceneController;
import app.deviceinfo.UiUtils;
import app.effect.DialogController;
import app.effects.DispatchTask;
import app.effects.GameConstants;
import app.effects.WordKind;
import app.face.CurrentSession;
import app.face.EffectType;
import app.face.EncodingVideoProcessor;
import app.face.FrameData;
import app.face.FrameHolder;
import app.galberio.GlRunnableRenderer;
import app.filter.FilterPanel;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.TileGrid;
import app.levels.BoardLayout;
import app.levels.DragController;
import app.live.ui.EngineHolder;
import app.live.ui.LiveBroadcastController;
import com.mobile.eris.activity.BaseActivity;
import app.media2.SortComparator;
import picker.GifPickerController;
import picker.MediaViewHolder;
import app.ui.MatchScreen;
import app.ui2.TaskCallback;
import app.ui3.OverlayItem;
import app.ui3.TaskHandler;
import app.ui4.AdAwareAdapter;
import app.ui4.GridPager;
import app.ui4.LoadCallback;
import app.ui4.LocationFix;
import game.board.TooltipOverlay;
import video.CameraSession;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.giphy.sdk.core.models.enums.MediaType;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.mobile.eris.activity.ActivityCallbackDispatcher;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.broadcast.game.survivor.view.SVSurfaceView;
import com.mobile.eris.model.ChatMessage;
import com.mobile.eris.model.MediaBundle;
import com.mobile.eris.social.SocialNetwork;
import com.mobile.eris.umedia.video.frame.TileView;
import com.evnenex.gpupixel.GPUPixelSourceErra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Timer;
import app.layout.Position;

public final class UiTaskRunnable implements Runnable {
    /**
     * Selects the branch in run. Values 0 through 25 each have a case; any other value falls to
     * the default, which removes payload from target as a ViewGroup.
     */
    public final int kind;
    public final Object payload;
    /**
     * The object acted on; run casts it per kind, for example TileView for 0 and BoardLayout for
     * 18.
     */
    public final Object target;

    // The boolean only tells this overload apart from the other one
    public UiTaskRunnable(Object payload, int kind, Object target, boolean flag) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * The argument order differs from the other constructor: target, payload, kind.
     * FrameExtractTask passes its TileView, the frame array and 0.
     */
    public UiTaskRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Used by kind 20. The payload list is sorted, and that same list is passed to
     * itemSource.update, both while the panel items' lock is held. Other code that synchronizes on
     * that lock therefore never sees the list half-sorted.
     */
    private void sortCandidates() {
        try {
            synchronized (((LiveBroadcastController) ((BoardController) this.target).context).holder.engine.panel.items.lock) {
                BoardController boardController = (BoardController) this.target;
                ArrayList candidates = (ArrayList) this.payload;
                boardController.getClass();
                Collections.sort(candidates, new SortComparator(20));
                ((LiveBroadcastController) ((BoardController) this.target).context).holder.engine.panel.itemSource.update((ArrayList) this.payload);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    // Kind 0 receives the result of FrameExtractTask. It replaces the view's
                    // frames map, then invalidate schedules a redraw with the new tiles.
                    TileView tileView = (TileView) this.target;
                    tileView.frames = (LongSparseArray) this.payload;
                    tileView.invalidate();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                // Kind 1 reaches the match screen through two EventRelay links. It has no try, so
                // casting or animation errors propagate to the caller.
                MatchScreen matchScreen = ((BroadcastOverlayController) ((EventRelay) ((EventRelay) this.target).target).target).matchScreen;
                OverlayItem overlayItem = (OverlayItem) this.payload;
                matchScreen.startAnimation(overlayItem.model, overlayItem.extras);
                return;
            case 2:
                // Kind 2: this cast sits outside the try. Progress views are removed from the
                // controller's dialog before the message is shown. The dialog is stored as a tag
                // on the image's parent before that parent is passed to showDialog.
                GameDialogController gameDialogController = (GameDialogController) ((BaseActivity) this.target).controller;
                try {
                    UiUtils.removeProgressViews(gameDialogController.dialog);
                    AlertDialog alertDialog = gameDialogController.dialog;
                    View anchor = (View) ((ImageView) this.payload).getParent();
                    String message = AppUtils.getString(2131951853);
                    anchor.setTag(2131363750, alertDialog);
                    UiUtils.showDialog(anchor, message, Position.TOP, 1000, 2132018012);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 3:
                SoundController sceneController = ((GameConstants) this.target).game.audioController;
                int size = ((ArrayList) this.payload).size();
                sceneController.getClass();
                // Kind 3 picks the sound from the size of the payload list: 3 plays match_3, 4
                // plays match_4, and 5 or more (for example 7) plays match_5. Fewer than 3 plays
                // nothing.
                String matchSound = size == 3 ? "match_3" : size == 4 ? "match_4" : size >= 5 ? "match_5" : null;
                if (matchSound != null) {
                    sceneController.play(matchSound);
                    return;
                }
                return;
            // Kind 4 plays the sound named by the WordKind's resourceKey; it has no try.
            case 4:
                ((GameConstants) this.target).game.audioController.play(((WordKind) this.payload).resourceKey);
                return;
            case 5:
                // Kind 5 removes the payload view from the overlay panel's controls container.
                try {
                    ((BroadcastOverlayController) ((CandyCellAnimator) this.target).data).overlayHost.options.panel.getControlsContainer().removeView((View) this.payload);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 6:
                CandyCellAnimator candyCellAnimator = (CandyCellAnimator) this.target;
                try {
                    // Kind 6 gathers the children tagged candy-cell-animation into a separate list
                    // first. The index walk over the container therefore finishes before any of
                    // them is handed to runOnMainThread.
                    ArrayList animationViews = new ArrayList();
                    for (int i = 0; i < ((BroadcastOverlayController) candyCellAnimator.data).overlayHost.options.panel.getControlsContainer().getChildCount(); i++) {
                        View childAt = ((BroadcastOverlayController) candyCellAnimator.data).overlayHost.options.panel.getControlsContainer().getChildAt(i);
                        if ("candy-cell-animation".equals(childAt.getTag())) {
                            animationViews.add(childAt);
                        }
                    }
                    // The TaskHandler payload is told it is finished only after every gathered
                    // view was handed on. An exception earlier skips that call.
                    Iterator viewIterator = animationViews.iterator();
                    while (viewIterator.hasNext()) {
                        CandyCellAnimator.runOnMainThread(candyCellAnimator, (View) viewIterator.next());
                    }
                    ((TaskHandler) this.payload).onFinished();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 7:
                GoogleIdTokenCredential googleIdTokenCredential = (GoogleIdTokenCredential) this.payload;
                try {
                    String displayName = googleIdTokenCredential.getDisplayName();
                    String id = googleIdTokenCredential.getId();
                    // Kind 7: when the display name is empty by AppUtils.isEmpty, it falls back to
                    // the given name and then to the family name.
                    if (AppUtils.isEmpty(displayName)) {
                        displayName = googleIdTokenCredential.getGivenName();
                    }
                    if (AppUtils.isEmpty(displayName)) {
                        displayName = googleIdTokenCredential.getFamilyName();
                    }
                    // The username is the part of id before the first @. An id without @ makes
                    // indexOf return -1, so substring throws; the catch logs it and no sign-up
                    // check runs.
                    String username = id.substring(0, id.indexOf("@"));
                    // photoUrl is null when the credential has no profile picture.
                    String photoUrl = googleIdTokenCredential.getProfilePictureUri() != null ? googleIdTokenCredential.getProfilePictureUri().toString() : null;
                    SocialNetwork instance = SocialNetwork.getInstance();
                    SecureConfigReader secureConfigReader = (SecureConfigReader) this.target;
                    instance.checkForSignUpMissingFields((LoginActivity) secureConfigReader.host, secureConfigReader.ready, (ActivityCallbackDispatcher) secureConfigReader.target, id, displayName, username, null, null, null, photoUrl);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 8:
                // Kind 8 starts camera capture with the payload callback.
                try {
                    ((CameraSession) this.target).startCapture((ActionCallback) this.payload);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 9:
                CurrentSession currentSession = (CurrentSession) this.target;
                try {
                    // Kind 9: ensureLoader comes first because the loader must exist before its
                    // queue is used. A DispatchTask built from this runnable and 5 is queued, and
                    // a render is requested only when the renderer's surface is marked ready.
                    currentSession.ensureLoader();
                    currentSession.resourceLoader.queueEvent(new DispatchTask(this, 5));
                    GlRunnableRenderer glRunnableRenderer = currentSession.resourceLoader;
                    if (glRunnableRenderer.surfaceReady) {
                        glRunnableRenderer.surfaceView.requestRender();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 10:
                View measuredView = (View) this.payload;
                CurrentSession resizedSession = (CurrentSession) this.target;
                try {
                    // Kind 10: a layout pass with the same measured size as last time does
                    // nothing. For example, 1080x1920 twice returns early, while 1080x1700 next
                    // goes on and stores the new size.
                    if (resizedSession.lastWidth == measuredView.getMeasuredWidth() && resizedSession.lastHeight == measuredView.getMeasuredHeight()) {
                        return;
                    }
                    resizedSession.lastWidth = measuredView.getMeasuredWidth();
                    resizedSession.lastHeight = measuredView.getMeasuredHeight();
                    EffectType effectType = EffectType.PHOTO;
                    if (resizedSession.hasFilter(effectType)) {
                        FrameData photoFrame = null;
                        // Only the first pending frame with the PHOTO effect is used.
                        Iterator frameIterator = resizedSession.pendingFrames.iterator();
                        while (frameIterator.hasNext()) {
                            FrameData frameData = (FrameData) frameIterator.next();
                            if (effectType.equals(frameData.effect)) {
                                photoFrame = frameData;
                                break;
                            }
                        }
                        if (photoFrame != null) {
                            Bitmap image = photoFrame.image;
                            // A missing or recycled image leaves nothing to rescale, so the branch
                            // ends.
                            if (image != null && !image.isRecycled()) {
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                String configKey = resizedSession.settings.getConfig().key;
                                int level = resizedSession.level;
                                imageLoader.getClass();
                                // The source bitmap is reloaded from ImageLoader's cache by level
                                // and config key, then scaled again for the new size.
                                Bitmap source = ImageLoader.loadCached(level, configKey);
                                Bitmap previous = photoFrame.image;
                                photoFrame.image = resizedSession.scaleBitmap(source, effectType);
                                // The old bitmap is recycled only after the field points at the
                                // new one, so photoFrame.image is never left on a recycled bitmap.
                                previous.recycle();
                                return;
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 11:
                try {
                    // Kind 11 passes the frame holder to the encoder; its errors are logged with
                    // false.
                    EncodingVideoProcessor.deliverFrame((EncodingVideoProcessor) this.target, (FrameHolder) this.payload);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    return;
                }
            case 12:
                try {
                    // Kind 12 swaps the filters first, then wakes every thread waiting on the
                    // panel's lock. notifyAll needs that monitor held, hence the synchronized
                    // block. If updateFilters throws, no thread is notified.
                    GPUPixelSourceErra.get().updateFilters((String[]) this.payload);
                    synchronized (((FilterPanel) this.target).lock) {
                        ((FilterPanel) this.target).lock.notifyAll();
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 13:
                try {
                    // Kind 13 shows a message at the bottom of the payload container using the
                    // holder's dialog.
                    UiUtils.showDialogInView(((EngineHolder) this.target).dialog, (ViewGroup) this.payload, AppUtils.getString(2131952140), Position.BOTTOM);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 14:
                // Kind 14 ends the round with 4 and the cell's next value; kind 16 makes the same
                // call through a DragController.
                try {
                    ((EngineHolder) this.target).finishRoundWith(4, ((TileCell) this.payload).next);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 15:
                app.overlay.OverlayItem measuredItem = (app.overlay.OverlayItem) this.payload;
                // Kind 15: a width of 0 means the view is not measured yet. This same runnable is
                // then posted to the view's queue again and retried until a width appears.
                if (measuredItem.view.getMeasuredWidth() == 0) {
                    measuredItem.view.post(this);
                    return;
                }
                // Once the view is measured, its size is recorded, it is made fully opaque and it
                // is removed from the tooltip's content view.
                measuredItem.width = measuredItem.view.getMeasuredWidth();
                measuredItem.height = measuredItem.view.getMeasuredHeight();
                measuredItem.view.setAlpha(1.0f);
                ViewGroup contentView = (ViewGroup) ((TooltipOverlay) this.target).getContentView();
                contentView.removeView(measuredItem.view);
                return;
            case 16:
                try {
                    ((DragController) this.target).gameContext.controls.finishRoundWith(4, ((TileCell) this.payload).next);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 17:
                // Kind 17 reports the tile data through the game's streamer.
                try {
                    ((DragController) this.target).gameContext.streamer.reportNodeAction((TileData) this.payload);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 18:
                try {
                    // Kind 18 runs entirely under the layout's lock. entityLock and stateLock are
                    // taken only inside it, so keep that nesting order.
                    synchronized (((BoardLayout) this.target).lock) {
                        BoardLayout boardLayout = (BoardLayout) this.target;
                        BoardRenderer boardRenderer = boardLayout.renderer;
                        if (boardRenderer != null) {
                            // The renderer is pointed at the surface view's current Surface and
                            // draws once.
                            boardRenderer.attachSurface(((SVSurfaceView) this.payload).getHolder().getSurface());
                            ((BoardLayout) this.target).renderer.drawOnSurface();
                        }
                        BoardLayout layout = (BoardLayout) this.target;
                        boolean hasMargin = layout.margin != 0;
                        BoardRenderer renderer = layout.renderer;
                        if (renderer != null) {
                            // With a margin of 0, existing entities are released and pending tiles
                            // cleared before the grid is rebuilt. With a nonzero margin they are
                            // kept.
                            if (!hasMargin) {
                                synchronized (renderer.entityLock) {
                                    renderer.releaseEntities();
                                    ((TileGrid) renderer.model).pendingTiles.clear();
                                }
                            }
                            // The grid is rebuilt under stateLock, then enabled and marked as
                            // having more.
                            BoardRenderer currentRenderer = layout.renderer;
                            synchronized (currentRenderer.stateLock) {
                                ((TileGrid) currentRenderer.model).buildGrid(true);
                            }
                            ((TileGrid) layout.renderer.model).enabled = true;
                            ((TileGrid) layout.renderer.model).hasMore = true;
                        }
                        ((BoardLayout) this.target).game.getClass();
                        ((BoardLayout) this.target).getClass();
                        MenuAnimator menuAnimator = ((BoardLayout) this.target).pendingData;
                        // pendingData starts the game at most once. It is cleared right after
                        // startGame, so a later kind-18 run skips this block.
                        if (menuAnimator != null) {
                            // the drop area takes the player's drags on the laid-out board
                            ((BoardLayout) this.target).game.cameraController.setupViews();
                            menuAnimator.startGame();
                            ((BoardLayout) this.target).pendingData = null;
                            return;
                        }
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 19:
                // Kind 19 plays the named sound effect.
                try {
                    ((SceneController) this.target).playSoundEffect((String) this.payload);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 20:
                // Kind 20 sorts and publishes the candidate list; see sortCandidates.
                sortCandidates();
                return;
            case 21:
                ChatMessage chatMessage = (ChatMessage) this.payload;
                // Kind 21 opens the invite dialog with the message's author, media, items and
                // body.
                try {
                    ((DialogController) this.target).getListState().showInviteDialog(chatMessage.getAuthor(), chatMessage.getMedia(), chatMessage.getItems(), chatMessage.getBody(), false);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 22:
                GifPickerController gifPickerController = (GifPickerController) this.target;
                try {
                    AppUtils.trace(226);
                    // Kind 22 cancels any pending search timer first so its scheduled tasks are
                    // dropped before this immediate search.
                    Timer timer = gifPickerController.timer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    // A new query restarts paging at offset 0.
                    gifPickerController.offset = 0;
                    gifPickerController.query = String.valueOf(((EditText) this.payload).getText());
                    MediaType mediaType = gifPickerController.mediaType;
                    // Searching while no type or the emoji type is selected switches to GIFs and
                    // selects the GIF tab before the search.
                    if (mediaType == null || mediaType == MediaType.emoji) {
                        gifPickerController.mediaType = MediaType.gif;
                        gifPickerController.selectTab(gifPickerController.gifTab);
                    }
                    gifPickerController.searchMedia();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 23:
                View itemView = (View) this.payload;
                MediaViewHolder mediaViewHolder = (MediaViewHolder) this.target;
                try {
                    AppUtils.trace(227);
                    // Kind 23: an item view with no parent has nothing to measure against, so
                    // nothing changes.
                    if (itemView.getParent() != null) {
                        // Each cell is half the list's measured width: 1080 px gives 540.
                        mediaViewHolder.adapter.cellWidth = ((RecyclerView) itemView.getParent()).getMeasuredWidth() / 2;
                        mediaViewHolder.imageView.getLayoutParams().width = mediaViewHolder.adapter.cellWidth;
                        mediaViewHolder.imageView.invalidate();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 24:
                TaskCallback taskCallback = (TaskCallback) this.target;
                GridPager gridPager;
                try {
                    AppUtils.trace(228);
                    // Kind 24 gives each step its own try, so a failure logs and returns before
                    // later steps run.
                    gridPager = (GridPager) taskCallback.owner;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                String listType = (String) taskCallback.target;
                MediaBundle pageResult;
                try {
                    // payload is an array whose first element is the page's MediaBundle. An empty
                    // array throws, and the catch logs it.
                    pageResult = gridPager.pageResult = (MediaBundle) ((Object[]) this.payload)[0];
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                GridPager pager = (GridPager) taskCallback.owner;
                try {
                    if (pageResult != null) {
                        // The list type picks which array of the bundle becomes its extras. Types
                        // not listed here keep whatever extras the bundle already has.
                        if ("msglist".equals(listType) || "giftlist".equals(listType) || "notificationlist".equals(listType)) {
                            pager.pageResult.setExtras(pager.pageResult.getPhotos());
                        } else if ("friendlist".equals(listType)) {
                            pager.pageResult.setExtras(pager.pageResult.getAudios());
                        } else if ("broadcastlist".equals(listType)) {
                            pager.pageResult.setExtras(pager.pageResult.getLinks());
                        } else if ("personlist".equals(listType)) {
                            pager.pageResult.setExtras(pager.pageResult.getStickers());
                        } else if ("profileviewlist".equals(listType)) {
                            pager.pageResult.setExtras(pager.pageResult.getFiles());
                        }
                        // topListWrapper never adds items here, and neither does a null or empty
                        // extras array.
                        if (!"topListWrapper".equals(listType) && pager.pageResult.getExtras() != null && pager.pageResult.getExtras().length > 0) {
                            pager.adapter.addItems(pager.pageResult.getExtras(), false);
                            AdAwareAdapter adAwareAdapter = pager.adapter;
                            // Ads are switched off only for this notifyDataSetChanged call and
                            // switched back on right after.
                            adAwareAdapter.adsEnabled = false;
                            adAwareAdapter.notifyDataSetChanged();
                            pager.adapter.adsEnabled = true;
                        }
                    }
                    LoadCallback loadCallback = (LoadCallback) taskCallback.payload;
                    // The callback runs even when the page result is null.
                    if (loadCallback != null) {
                        loadCallback.onSuccesfull(pager.pageResult);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 25:
                try {
                    // Kind 25 stores at most one address for the fix in LocationCache. On failure
                    // the earlier value stays.
                    LocationCache.addresses = ((Geocoder) this.payload).getFromLocation(((LocationFix) this.target).latitude, ((LocationFix) this.target).longitude, 1);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    return;
                }
            default:
                View animationView = (View) this.payload;
                try {
                    // Default: only a view that is still attached is removed, and a Lottie view's
                    // composition is then cleared.
                    if (animationView.getParent() != null) {
                        AppUtils.trace(237);
                        ((ViewGroup) this.target).removeView(animationView);
                        if (animationView instanceof LottieAnimationView) {
                            Drawable drawable = ((LottieAnimationView) animationView).getDrawable();
                            if (drawable instanceof LottieDrawable) {
                                ((LottieDrawable) drawable).clearComposition();
                            }
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    return;
                }
        }
    }
}
