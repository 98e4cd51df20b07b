/*
 * Toggles preview playback of a gift's video in the panel, with a tag on one view as the only play
 * state: null means stopped. A click with no tag marks it playing, swaps the icon and plays the
 * URL in the player view through the live broadcast's AudioPlayer. PlayerStateListener resets the
 * icon and clears the tag when playback ends. A click with the tag set swaps the icon back and
 * releases the player.
 */
package app.gifts;

import android.view.View;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;
import app.media2.AudioPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public final class PlayToggleListener implements View.OnClickListener {
    public final GiftPanel panel;
    public final boolean hideOnStart;
    public final ImageView placeholder;
    public final StyledPlayerView playerView;
    public final View stateTag;
    public final ImageView iconView;
    public final String url;

    public /* synthetic */ PlayToggleListener(GiftPanel giftPanel, boolean hideOnStart, ImageView imageView, StyledPlayerView styledPlayerView, View view, ImageView imageView2, String url) {
        this.panel = giftPanel;
        this.hideOnStart = hideOnStart;
        this.placeholder = imageView;
        this.playerView = styledPlayerView;
        this.stateTag = view;
        this.iconView = imageView2;
        this.url = url;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        View view2 = this.stateTag;
        try {
            // Unless hideOnStart is set, every click hides the placeholder and shows the player.
            if (!this.hideOnStart) {
                this.placeholder.setVisibility(View.GONE);
                this.playerView.setVisibility(View.VISIBLE);
            }
            Object tag = view2.getTag();
            ImageView imageView = this.iconView;
            GiftPanel giftPanel = this.panel;
            StyledPlayerView styledPlayerView = this.playerView;
            if (tag == null) {
                view2.setTag("playing");
                imageView.setImageDrawable(giftPanel.activity.getDrawable(2131231373));
                // liveBroadcast must be set. -1 goes to both playVideo and release, so the two
                // calls address the same player.
                AudioPlayer prefs = giftPanel.liveBroadcast.getPrefs();
                giftPanel.liveBroadcast.getPrefs();
                prefs.playVideo(-1, this.url, null, new PlayerStateListener(this), styledPlayerView);
                return;
            }
            imageView.setImageDrawable(giftPanel.activity.getDrawable(2131231423));
            view2.setTag(null);
            AudioPlayer prefs2 = giftPanel.liveBroadcast.getPrefs();
            giftPanel.liveBroadcast.getPrefs();
            prefs2.release(-1);
        } catch (Exception e) {
            // Failures are only logged. If playVideo threw, the tag may already read playing.
            CrashReporter.instance.logError(e, true);
        }
    }
}
