/*
 * Handles taps on the live broadcast screen's controls, with the mode given at construction
 * choosing one of five branches. The branches toggle the chat background, reset or confirm or open
 * filter settings, toggle coin spending, send a message or open emoticons, or open the host or
 * viewer menu. Each branch reads and changes fields on the shared LiveBroadcastScreen and may swap
 * the drawable of the ImageView it was built with. Every branch catches and logs its own
 * exception, so one failing control does not throw out of onClick.
 */
package R;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;
import app.ui4.CoinDialogs;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

public final class ControlClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 3 have their own cases, and any other value falls to the
     * options menu.
     */
    public final int mode;
    public final LiveBroadcastScreen owner;
    public final ImageView icon;

    public ControlClickListener2(LiveBroadcastScreen owner, ImageView icon, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.icon = icon;
    }

    @Override
    public final void onClick(final View view) {

        switch (mode) {
            case 0: {
                final LiveBroadcastScreen screen = this.owner;
                final ImageView icon = this.icon;

                try {
                    // The flag is flipped through its setter and then read back, so the icon and
                    // navigation bar colour follow the new state rather than the old one.
                    screen.setChatBackgroundEnabled(!screen.chatBackgroundEnabled);
                    boolean enabled = screen.chatBackgroundEnabled;

                    if (enabled) {
                        icon.setImageResource(2131231221);
                        screen.activity.changeNavigationBarColor(2131099698);

                    } else {
                        icon.setImageResource(2131231220);
                        LiveVideoBroadcastActivity activity = screen.activity;
                        activity.updateNavigationBarColor(2131099855, false);
                    }
                    LiveBroadcastScreen.showVolumeDialog(screen, view);

                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
            return;
            case 1: {
                try {
                    LiveBroadcastScreen screen = this.owner;
                    // The checks run in order: state 1 wins over audioState 405, and the filter
                    // settings open only when neither holds.
                    if (screen.state == 1) {
                        screen.resetMode();

                    } else if (screen.audioState == 405) {
                        LiveBroadcastScreen.showKickConfirmDialog(screen, this.icon);

                    } else {
                        screen.showFilterSettings();
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
            return;
            case 2: {
                try {
                    LiveBroadcastScreen screen = this.owner;
                    // While spending is on, a tap only turns it off and refreshes the send icon.
                    // Turning it on goes through the coin offer dialog, whose result reaches the
                    // CallbackListener built with this listener and 8.
                    if (screen.coinsSpendEnabled) {
                        screen.coinsSpendEnabled = false;
                        screen.setSendIcon(this.icon, true, false);

                    } else {
                        CoinDialogs.INSTANCE.showCoinOffer(AppSession.instance.userProfile.getBalance(), AppUtils.getResString(2131952461), AppUtils.getResString(2131952170), AppUtils.getResString(2131952469), "topmsg", new CallbackListener(this, 8));
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
            return;
            case 3: {
                View v = this.icon;
                try {
                    // The icon's tag decides the action: "send" posts the text, "emoticon" opens
                    // the input panel, and any other tag does nothing.
                    boolean send = "send".equals(v.getTag());
                    LiveBroadcastScreen screen = this.owner;

                    if (send) {
                        String text = String.valueOf(screen.messageInput.getText());
                        screen.sendMessage(text, false);
                        // After a sticker message, recognised by the sticker path in its text, the
                        // input is collapsed and the soft keyboard is hidden. Collapsing works by
                        // marking the input expanded and then calling setInputExpanded with false;
                        // the keyboard is hidden through the input's window token.
                        if (text.contains("/img/stickers/grp1/")) {
                            screen.inputExpanded = true;
                            screen.setInputExpanded(null, false);

                            InputMethodManager inputMethodManager = (InputMethodManager) screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(screen.messageInput.getWindowToken(), 0);
                        }
                    } else {
                        if ("emoticon".equals(v.getTag())) {
                            LiveBroadcastScreen.setupInputPanel(screen);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
            return;
            default: {
                LiveBroadcastScreen screen = this.owner;
                try {
                    boolean broadcasting = screen.isHost();
                    ImageView icon = this.icon;

                    // Hosts get the broadcast options menu for this icon; everyone else gets the
                    // filter menu.
                    if (broadcasting) {
                        LiveBroadcastScreen.showBroadcastOptions(screen, icon);
                    } else {
                        LiveBroadcastScreen.showFilterMenu(screen, icon);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
        }
    }
}
