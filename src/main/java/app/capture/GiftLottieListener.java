/*
 * Brings a finished gift picture load back to LiveGiftAnimator. The listener keeps every view and
 * sender detail given at construction. On success it puts the bitmap into giftView first and then
 * hands the same values to showGiftSenderView, so the sender view appears with the picture already
 * in place.
 */
package app.capture;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.model.Member;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

import pl.droidsonroids.gif.GifImageView;

/**
 * Told by LottieLoader when a Lottie gift's picture is ready: the picture goes into the gift
 * view and the sender view is shown, as for GIF and bitmap gifts. A failed load shows nothing.
 */
public final class GiftLottieListener implements LoadCallback {
    /**
     * Apart from giftView, which also receives the bitmap, these values are only passed on to
     * showGiftSenderView in the order it takes them.
     */
    public final int gifId;
    public final LiveGiftAnimator animator;
    public final ImageView senderImage;
    public final ImageView avatarView;
    public final RelativeLayout container;
    public final RelativeLayout senderView;
    public final TextView amountText;
    public final Member member;
    public final Integer amount;
    public final Long userId;
    public final GifImageView giftView;

    public GiftLottieListener(int gifId, LiveGiftAnimator animator, ImageView senderImage, ImageView avatarView, RelativeLayout container, RelativeLayout senderView, TextView amountText, Member member, Integer amount, Long userId, GifImageView giftView) {
        this.gifId = gifId;
        this.animator = animator;
        this.senderImage = senderImage;
        this.avatarView = avatarView;
        this.container = container;
        this.senderView = senderView;
        this.amountText = amountText;
        this.member = member;
        this.amount = amount;
        this.userId = userId;
        this.giftView = giftView;
    }

    @Override
    public void onSuccesfull(Object... data) {
        try {
            // data[0] must be the loaded Bitmap. An empty array or a value of another type throws,
            // which is logged below, and then the sender view is not shown.
            giftView.setImageBitmap((Bitmap) data[0]);
            animator.showGiftSenderView(container, senderView, amountText, senderImage, giftView, avatarView, member, userId, amount, gifId);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onFailed(Object... data) {
    }
}
