/*
 * Routes clicks from several gift panel controls to one GiftPanel action, chosen by the integer
 * fixed at construction. The actions are opening the coin top-up screen, switching to a named gift
 * tab, loading face or store gifts, pushing a trial state to the live broadcast screen, or opening
 * the user spinner. The listener holds nothing but the panel and the selector, so each action
 * works through the shared GiftPanel.
 */
package app.gifts;

import android.content.Intent;
import android.view.View;

import app.deviceinfo.CrashReporter;
import R.LiveBroadcastScreen;
import R.TrialDialog;
import app.ui4.AppSession;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.model.Member;

/**
 * One click listener shared by several GiftPanel buttons, with $r8$classId choosing the action.
 * Values 0 to 6 each catch and report their own exceptions, so a failing action never reaches the
 * view.
 */
public final class OptionClickListener implements View.OnClickListener {
    /**
     * Read on every click: 0 to 6 pick a panel action, and any other value falls through to the
     * default spinner click.
     */
    public final int $r8$classId;
    public final GiftPanel panel;

    public /* synthetic */ OptionClickListener(GiftPanel giftPanel, int i) {
        this.$r8$classId = i;
        this.panel = giftPanel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0: {
                GiftPanel giftPanel = this.panel;
                try {
                    // The screen is launched from the panel's activity. A failed launch is only
                    // logged and the panel is left as it was.
                    Intent intent = new Intent(giftPanel.activity, TopUpCoinsActivity.class);
                    giftPanel.activity.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1:
                try {
                    // The tab strings here must match the ones PagerPageListener compares against
                    // currentTab, or swipe navigation will not find the tab.
                    this.panel.showTab("STANDARD");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 2:
                try {
                    this.panel.loadFaceGifts(true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 3:
                try {
                    // This is the same call the pager makes when swiping past the last page of the
                    // FACE tab.
                    this.panel.loadStoreGifts(null, true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 4:
                try {
                    this.panel.showTab("JSON");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 5:
                try {
                    this.panel.showTab("SVGA");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 6: {
                GiftPanel giftPanel = this.panel;
                try {
                    // The fresh Member carries only the current user's id from AppSession and is
                    // passed along with the fixed state string below.
                    Member member = new Member();
                    member.setId(AppSession.instance.currentUser.getId());
                    LevelManager liveBroadcast = giftPanel.liveBroadcast;
                    // Without a live broadcast the trial step is skipped, but the gift layout is
                    // still hidden.
                    if (liveBroadcast != null) {
                        LiveVideoBroadcastActivity activity = liveBroadcast.activity;
                        LiveBroadcastScreen screen;
                        TrialDialog trialDialog;
                        // The trial dialog is created lazily on the broadcast screen
                        if (activity != null && (screen = activity.screen) != null) {
                            if (screen.trialDialog == null) {
                                screen.trialDialog = new TrialDialog(activity);
                            }
                            trialDialog = screen.trialDialog;
                        } else {
                            trialDialog = null;
                        }
                        trialDialog.onStateReceived(member, "<r_trialCount>8</r_trialCount><r_stage>S</r_stage>");
                    }
                    // The layout is hidden only after the trial state is delivered. If that call
                    // throws, the layout stays visible and the error is only logged.
                    giftPanel.setGiftLayoutVisible(false);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default:
                // Unlike cases 0 to 6, this path has no try block, so an exception from
                // performClick reaches the caller.
                this.panel.userSpinner.performClick();
                return;
        }
    }
}
