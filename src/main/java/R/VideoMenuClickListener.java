/*
 * Handles the popup menu of one video tile. It holds the layout manager, the list item holder the
 * menu was opened for, and the popup itself, and onMenuItemClick dispatches on the clicked item's
 * resource id. Actions go to the layout manager, its controller screen, its activity, the scale
 * gesture helper, or the tile's menuHelper. Several toggles keep a boolean on the holder, retitle
 * the clicked item and swap its icon through ViewHelper. Each case logs its own exceptions, and
 * the method returns false for every id.
 */
package R;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.broadcast.seats.ItemViewHolder;
import app.broadcast.seats.ParticipantGrid;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.dialogs.AppDialogs;
import app.callback.CallbackRouter;
import app.gifts.GiftPanel;
import app.streaming.mux.TaskHandler;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.LiveRoom;

public final class VideoMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final LiveVideoLayoutManager host;
    public final ListItemHolder holder;
    public final PopupMenu menu;

    public VideoMenuClickListener(LiveVideoLayoutManager host, ListItemHolder holder, PopupMenu menu) {
        this.host = host;
        this.holder = holder;
        this.menu = menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ListItemHolder listItemHolder = this.holder;
        View view;
        int itemId;
        // itemView and the id are read once before the switch. If that fails, no action runs and
        // false is returned.
        try {
            view = listItemHolder.itemView;
            itemId = item.getItemId();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return false;
        }
        PopupMenu popupMenu = this.menu;
        LiveVideoLayoutManager liveVideoLayoutManager = this.host;
        switch (itemId) {
            case 2131362644:
                try {
                    liveVideoLayoutManager.activity.getController().restartPublishing();
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362638:
                try {
                    liveVideoLayoutManager.controller.showStreamDialog(listItemHolder);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362642:
                // The menuHelper's context and target are cast to ParticipantGrid and LiveRoom. A
                // null menuHelper throws NullPointerException here, and the catch logs it.
                try {
                    TaskHandler taskHandler = listItemHolder.menuHelper;
                    ((ParticipantGrid) taskHandler.context).toggleMicrophone((LiveRoom) taskHandler.target);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362650:
                try {
                    liveVideoLayoutManager.toggleAudioMode(null);
                    TaskHandler taskHandler = listItemHolder.menuHelper;
                    // toggleAudioMode runs for every tile, but the item's title is refreshed only
                    // when the tile has a menuHelper.
                    if (taskHandler != null) {
                        LiveVideoLayoutManager.updateAudioTitle(popupMenu.getMenu().findItem(2131362650), listItemHolder.profile);
                        break;
                    }
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362643:
                try {
                    liveVideoLayoutManager.activity.screen.showProfileCard(listItemHolder.profile.getCategory());
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362645:
                try {
                    GiftPanel giftPanel = liveVideoLayoutManager.activity.screen.giftPanel;
                    // The receiver is set before loadGiftData() so the panel opens for this tile's host.
                    giftPanel.selectedUserId = listItemHolder.profile.getHostId();
                    giftPanel.loadGiftData();
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362649:
                try {
                    // checked is read but not changed here. Unchecked arranges tiles with 0,
                    // checked refreshes them, and the icon follows the same flag.
                    if (!listItemHolder.checked) {
                        liveVideoLayoutManager.arrangeTiles(0);
                    } else {
                        liveVideoLayoutManager.refreshTiles();
                    }
                    ViewHelper.setMenuItemIcon(popupMenu.getMenu(), 2131362649, listItemHolder.checked ? 2131231489 : 2131231488, 8, 2131100755);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362648:
                try {
                    // visible here tracks whether this tile's player was muted. When false, the
                    // host's session is muted, the title set and the flag made true. When true,
                    // all three are reversed.
                    if (!listItemHolder.visible) {
                        LiveVideoBroadcastActivity activity = liveVideoLayoutManager.activity;
                        Long hostId = listItemHolder.profile.getHostId();
                        // The inner catch keeps a failed lookup or mute from skipping the title
                        // and flag update. A missing session skips only the mute call.
                        try {
                            LivePlayerController playerController = activity.findSession(hostId);
                            if (playerController != null) {
                                playerController.setMuted(true);
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }
                        item.setTitle(AppUtils.getString(2131952111));
                        listItemHolder.visible = true;
                    } else {
                        LiveVideoBroadcastActivity activity = liveVideoLayoutManager.activity;
                        Long hostId = listItemHolder.profile.getHostId();
                        try {
                            LivePlayerController playerController = activity.findSession(hostId);
                            if (playerController != null) {
                                playerController.setMuted(false);
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }
                        item.setTitle(AppUtils.getString(2131952110));
                        listItemHolder.visible = false;
                    }
                    // The icon follows the updated flag. This case passes 7 where the checked
                    // entry passes 8.
                    ViewHelper.setMenuItemIcon(popupMenu.getMenu(), 2131362648, listItemHolder.visible ? 2131231484 : 2131231483, 7, 2131100755);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362646:
                try {
                    // expanded works the same way: when false, collapseView runs and the flag
                    // becomes true; when true, restoreView runs and the flag becomes false.
                    if (!listItemHolder.expanded) {
                        LiveVideoLayoutManager.collapseView(view);
                        item.setTitle(AppUtils.getString(2131952015));
                        listItemHolder.expanded = true;
                    } else {
                        LiveVideoLayoutManager.restoreView(liveVideoLayoutManager, view);
                        item.setTitle(AppUtils.getString(2131952012));
                        listItemHolder.expanded = false;
                    }
                    // The test is negated, so the first icon id is used when expanded is now
                    // false.
                    ViewHelper.setMenuItemIcon(popupMenu.getMenu(), 2131362646, !listItemHolder.expanded ? 2131231409 : 2131231410, 7, 2131100755);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362637:
                try {
                    TaskHandler taskHandler = listItemHolder.menuHelper;
                    // With a menuHelper, the grid's user options open anchored to its view.
                    // Without one, the tile is zoomed in instead.
                    if (taskHandler != null) {
                        // The anchor view is the root of the ItemViewHolder held in the
                        // menuHelper's source field.
                        View holderView = ((ItemViewHolder) taskHandler.source).root;
                        ((ParticipantGrid) taskHandler.context).showUserMenu((LiveRoom) taskHandler.target, holderView);
                        break;
                    }
                    liveVideoLayoutManager.scaleGestureHelper.zoomTo(view, true);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362639:
                try {
                    // select receives the tile view's id rather than the view itself.
                    liveVideoLayoutManager.scaleGestureHelper.select(listItemHolder.itemView.getId(), true);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362640:
                try {
                    liveVideoLayoutManager.controller.showPasswordDialog(listItemHolder);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362647:
                try {
                    // Same zoom call as the fallback in the user-options case, but with false.
                    liveVideoLayoutManager.scaleGestureHelper.zoomTo(view, false);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362635:
                try {
                    liveVideoLayoutManager.activity.screen.getBeautyManager().applyBeautyFilter();
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362636:
                try {
                    String string;
                    // The host and guests see different confirm texts. showConfirm gets a
                    // CallbackRouter of kind 13 wrapping this listener.
                    if (liveVideoLayoutManager.controller.isHost()) {
                        string = AppUtils.getString(2131951864);
                    } else {
                        string = AppUtils.getString(2131952118);
                    }
                    AppDialogs.showConfirm(null, string, new CallbackRouter(this, 13));
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 2131362641:
                try {
                    LiveBroadcastScreen liveBroadcastScreen = liveVideoLayoutManager.controller;
                    // Only the inner catch can see an exception from refresh(). The outer one
                    // covers reading the controller field.
                    try {
                        liveBroadcastScreen.getStreamControlHelper().refresh();
                        break;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        break;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            default:
                break;
        }
        return false;
    }
}
