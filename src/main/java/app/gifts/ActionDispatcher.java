package app.gifts;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;

import app.billing.GoogleBillingManager;
import app.billing.HuaweiBilling;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DoneCallback;
import app.deviceinfo.IntegrityChecker;
import app.media2.AudioPlayer;
import app.media2.FileCallback;
import app.media2.MediaClickListener;
import app.ui.ChatInputPanel;
import app.ui.StickerPanel;
import app.live.ui.InviteHelper;
import app.ui4.AppSession;
import app.ui4.CallbackListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.PhotoShareCallback;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;

import R.ChatOverlayPanel;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One class serves many small roles, chosen by kind: a holder of two values (kind 5 a muxer
 * track: primary the PES buffer, frames its frame list; kind 15 the socket's pending-message
 * session with its handler; kind 19 the period labels of a billing product, primary the label
 * and secondary the period), the chat activity's gift holder (panel and primary set by the
 * GiftPanel constructor), and the bitmap helper returned by getInstance. Callers read primary and
 * secondary back with the cast their kind implies. As a listener: kind 6 passes a downloaded
 * file to the FileCallback in primary, kind 7 plays it in the MediaClickListener's player, kind 8
 * keeps the integrity token, kind 9 sends the sticker once the coin offer's OK is paid, kind 10
 * starts the chat panel's recording once audio is allowed, kind 16 follows the Play Billing
 * connection and kinds 17 and 18 send a consumed Play or Huawei purchase to the server to check.
 * Kind 11 follows a chat video's preview upload (secondary the chat input panel, primary the
 * message id); kind 12 takes the sticker picker's burst view (secondary) out of its parent
 * (primary) once its animation ends.
 */
public final class ActionDispatcher implements FileCallback, CallbackListener, ActivityCallbacks,
        BillingClientStateListener, ConsumeResponseListener,
        com.google.android.gms.tasks.OnSuccessListener, com.huawei.hmf.tasks.OnSuccessListener,
        app.media2.MediaResultListener, android.animation.Animator.AnimatorListener, com.mobile.eris.custom.BitmapCallback {
    /**
     * Messages that wait for the socket. Shared by all dispatchers; each kind 15 session replaces it.
     */
    public static LinkedBlockingQueue pendingQueue;
    private static ActionDispatcher instance;

    public final int kind;
    public Object primary;
    public Object secondary;
    public boolean flag;
    public Handler handler;
    // The muxer track's frame list (kind 5).
    public Object frames;
    public Object panel;
    public Dialog primaryDialog;
    public boolean completed;

    public ActionDispatcher(int kind) {
        this.kind = kind;
    }

    // The first argument is the caller, kept as secondary; the second, primary, is what it hands on.
    public ActionDispatcher(Object secondary, Object primary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    public ActionDispatcher(Object primary, int kind, Object secondary, boolean flag) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.flag = flag;
    }

    /**
     * Kind 28: a team entry's avatar (primary, the image view) is shown once loaded inside a circle
     * of its team's colour (secondary, the GroupInfo), as the survivor board draws team members.
     * Kinds 22 and 23: a live gift's picture, loaded into the observer (primary) by ViewTask 0 and 1
     * (secondary), plays as a particle effect in the live screen's gift overlay, a confetto gift
     * (23) in colours and another as a ripple, a pulse or a wave; when it ends, ParticleSystem.stop
     * starts the next gift through this dispatcher, the effect's owner.
     */
    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        try {
            if (kind == 22 || kind == 23) {
                java.util.ArrayList pictures = new java.util.ArrayList();
                pictures.add(bitmap);
                BaseActivity activity = ((app.capture.StreamRunnable) ((app.capture.ViewTask) secondary).payload).controller.activity;
                R.GameCallbacks owner = new R.GameCallbacks(this, kind);
                int effect = kind == 23 ? 3 : new java.util.Random().nextInt(3);
                if (effect == 0) {
                    InviteHelper.playRipple(activity, pictures, owner);
                } else if (effect == 1) {
                    InviteHelper.playPulse(activity, pictures, owner);
                } else if (effect == 2) {
                    InviteHelper.playListWave(activity, pictures, owner);
                } else {
                    InviteHelper.playColorWave(activity, pictures, owner);
                }
                return;
            }
            android.widget.ImageView view = (android.widget.ImageView) this.primary;
            int color = ((app.group.GroupInfo) this.secondary).memberCount;
            view.setImageBitmap(app.callback.ImageLoader.circleBorder(bitmap, app.deviceinfo.AppUtils.dpToPx(2), color));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The chat activity's gift holder: primary is the chat activity, panel the gift panel.
     */
    public ActionDispatcher(GiftPanel panel, BaseActivity activity) {
        this.kind = 0;
        this.panel = panel;
        this.primary = activity;
    }

    public static synchronized ActionDispatcher getInstance() {
        if (instance == null) {
            instance = new ActionDispatcher(0);
        }
        return instance;
    }

    /**
     * Returns a new bitmap for the frame, so the caller may recycle the input: a mutable ARGB copy
     * at the same size.
     */
    public Bitmap processBitmap(BaseActivity activity, Bitmap frame) {
        if (frame == null || frame.isRecycled()) {
            return frame;
        }
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap copy = frame.copy(config, true);
        return copy != null ? copy : frame;
    }

    /**
     * A soft blur: the frame is shrunk to an eighth with filtering and scaled back up, which
     * averages each 8x8 block into its neighbours.
     */
    public Bitmap blurBitmap(BaseActivity activity, Bitmap frame) {
        if (frame == null || frame.isRecycled()) {
            return frame;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        try {
            Bitmap small = Bitmap.createScaledBitmap(frame, Math.max(1, width / 8), Math.max(1, height / 8), true);
            Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
            if (small != blurred && small != frame) {
                small.recycle();
            }
            return blurred;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return frame;
        }
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
        // kind 6: the download is written to its file (secondary), which the FileCallback gets
        if (kind == 6 && completed) {
            onFileReady(((java.io.File) secondary).getAbsolutePath());
        }
    }

    // Whether the stats dispatcher's player is paused (set by R.PlaybackStateListener).
    public boolean paused;
    // The callback handed in with the last pause change.
    public Object pauseCallback;

    // Records the player's paused state and the callback that came with it.
    public void setPaused(boolean paused, Object callback) {
        this.paused = paused;
        this.pauseCallback = callback;
    }

    public void dismissDialog(Object source) {
        Dialog dialog = this.primaryDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        this.primaryDialog = null;
    }

    /**
     * Shows a gift received in chat: the sender view with the gift's image and its amount, through
     * the gift panel's animator. count is the multiplier as sent ("3" for three at once).
     */
    public void playGift(Order sender, String giftUrl, int amount, String count) {
        GiftPanel giftPanel = (GiftPanel) this.panel;
        if (giftPanel == null || sender == null) {
            return;
        }
        try {
            Member member = ChatOverlayPanel.createMessage(giftUrl, sender.getUserId(), sender.getUserId(), sender.getName(), null, count);
            int multiplier = 1;
            if (count != null && count.matches("\\d+")) {
                multiplier = Integer.parseInt(count);
            }
            giftPanel.getOrCreateDataHelper().showGiftSender(member, sender.getUserId(), giftUrl, amount, multiplier);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * After a gift went out in chat, the sender sees it played too, at its price.
     */
    public void sendVideoInfo(Order sender, String giftUrl, Integer price, String count) {
        playGift(sender, giftUrl, price != null ? price : 0, count);
    }

    @Override
    public void onFileReady(final String path) {
        try {
            if (kind == 6) {
                ((FileCallback) primary).onFileReady(path);
            } else if (kind == 7) {
                final AudioPlayer player = ((MediaClickListener) secondary).player;
                ((BaseActivity) primary).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A fresh player gets the file as its source; startPlayback prepares it.
                            if (player.seekBar.getTag() == null) {
                                player.mediaPlayer.reset();
                                player.mediaPlayer.setDataSource(path);
                            }
                            AudioPlayer.startPlayback(player);
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }
                    }
                });
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    // Kind 9: the coin offer's other button closed it; nothing is sent.
    @Override
    public void onConfirm() {
    }

    // Kind 9: the coin offer's OK, with the balance covering the price: the sticker in primary is
    // sent as a paid one ("S", its price as the subject), which handleResult charges.
    @Override
    public void onCancel() {
        if (kind == 9) {
            ((StickerPanel) secondary).handleResult((String) primary, "S", String.valueOf(AppSession.instance.userProfile.getPrice()));
        }
    }

    // Kind 10: the audio permissions were granted.
    @Override
    public void onAction() {
        if (kind == 10) {
            ChatInputPanel.startRecording((ChatInputPanel) secondary);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onReset() {
    }

    /**
     * Kind 16. A ready client resets the retry count and runs the waiting work; a failed setup
     * reports the failure to it.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        GoogleBillingManager manager = (GoogleBillingManager) secondary;
        PhotoShareCallback pending = (PhotoShareCallback) primary;
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                manager.connectRetries = 0;
                if (pending != null) {
                    pending.onSuccesfull();
                }
            } else if (pending != null) {
                pending.onFailed();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    // Kind 16: a lost connection is retried, within the manager's own limit.
    @Override
    public void onBillingServiceDisconnected() {
        ((GoogleBillingManager) secondary).startConnection2((PhotoShareCallback) primary);
    }

    /**
     * Kind 17. Only a consumed purchase goes to the server, as billing system 0 (Play). Without
     * the purchase object the stored last purchase is sent instead.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        GoogleBillingManager manager = (GoogleBillingManager) secondary;
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Purchase purchase = (Purchase) primary;
                if (purchase != null && purchase.getProducts() != null && !purchase.getProducts().isEmpty()) {
                    manager.startOrder(0, purchase.getProducts().get(0), purchaseToken, purchase.getOrderId());
                } else {
                    manager.restorePurchase();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Kind 8: the integrity token is kept as the checker's status. Kind 18: a consumed Huawei
     * purchase goes to the server as billing system 1; the owned-purchases pass ends the flow.
     */
    @Override
    public void onSuccess(Object result) {
        try {
            if (kind == 8) {
                IntegrityChecker checker = (IntegrityChecker) secondary;
                checker.status = ((IntegrityTokenResponse) result).token();
                ((DoneCallback) primary).onDone();
            } else if (kind == 18) {
                HuaweiBilling billing = (HuaweiBilling) secondary;
                InAppPurchaseData data = (InAppPurchaseData) primary;
                billing.startOrder(1, data.getProductId(), data.getPurchaseToken(), data.getOrderID());
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Kind 11: once the preview is uploaded, the recorded video and its preview are kept under the
     * message id, where the recent-media list finds them.
     */
    @Override
    public void onCompleted(boolean ok) {
        if (this.kind == 11) {
            try {
                ((app.ui.ChatInputPanel) this.secondary).recordTimer.saveRecording(String.valueOf(this.primary), true);
            } catch (Exception e) {
                app.deviceinfo.CrashReporter.instance.logError(e, true);
            }
        }
    }

    @Override
    public void onAnimationStart(android.animation.Animator animation) {
    }

    @Override
    public void onAnimationEnd(android.animation.Animator animation) {
        if (this.kind == 12) {
            try {
                ((android.view.ViewGroup) this.primary).removeView((android.view.View) this.secondary);
            } catch (Exception e) {
                app.deviceinfo.CrashReporter.instance.logError(e, true);
            }
        }
    }

    @Override
    public void onAnimationCancel(android.animation.Animator animation) {
    }

    @Override
    public void onAnimationRepeat(android.animation.Animator animation) {
    }
}
