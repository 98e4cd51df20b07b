/*
 * A single click listener serves many screens: the opcode passed at construction picks one branch
 * of onClick, and target and owner carry the objects that branch casts and acts on. Most branches
 * start an activity, show a popup menu or dialog, or hand the tapped model to a controller's host.
 * Objects that do not travel as intent extras are put into the HashMap held by TaskHandler's
 * singleton under keys such as PERSON and STORY_PERSON before the activity starts. Nearly every
 * branch wraps its work in try/catch and passes failures to CrashReporter.instance.logError(exp,
 * true), so a bad cast or a null aborts only that tap.
 */
package app.media2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import app.ui.BoardConfig;
import app.ui.ChatInputPanel;
import app.ui.GridFragment;
import app.ui.MessageListLoader;
import app.ui.TabController;
import app.ui.ClickCallback;
import app.ui.ContactPicker;
import app.ui.ContactStripPresenter;
import app.ui.MediaListAdapter;
import app.ui.MessageListController;
import app.ui.WallpaperPicker;

import app.ui2.StoryFeedLoader;
import app.ui2.StoryGroup;
import app.ui2.StoryPageAdapter;
import app.ui2.StoryViewController;

import app.ui3.GameOverlayController;
import app.ui3.BroadcastOverlayController;
import app.ui3.JBlockView;
import app.ui3.LiveOverlayController;
import app.ui3.OverlayItem;
import app.ui3.PlacementState;
import app.ui3.PuzzleEntry;
import app.ui3.PuzzleGame;
import app.ui3.WordListAdapter;
import app.ui3.WordGameManager;

import app.bubble.LevelController;

import app.board.BoardView;

import app.audiomix.StoryPlayer;

import app.broadcast.seats.ItemViewHolder;
import app.broadcast.seats.ParticipantGrid;

import app.callback.CallbackRouter;

import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.MultiSelectController;

import app.streaming.mux.TaskHandler;

import app.gifts.GiftAdapter;

import app.ui2.TitleBarController;

import app.layout.Position;

import payment.ui.MenuItemClickListener;
import payment.ui.PaymentDialogs;
import payment.ui.WalletFragment;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ContactListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaSelectionActivity;
import com.mobile.eris.activity.PhotoShareActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryLoadCallback;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.custom.ConfirmDialog;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.Attachment;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.UserProfile3;
import com.mobile.eris.profile.ProfileActions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The opcode is fixed per instance, so one listener object always runs the same branch. A screen
 * builds a separate ClickHandler for each kind of control and pairs the opcode with the objects
 * that branch expects. Casting target or owner to the wrong type makes the branch throw, and most
 * branches catch and log that.
 */
public final class ClickHandler implements android.view.View.OnClickListener {
	/**
	 * Values 0 to 28 have their own cases in onClick. Any other value falls through to default,
	 * which refreshes the bubble preview.
	 */
	public final int opcode;
	/**
	 * The object the click acts on, such as a view, model, set or id. Its type depends entirely on
	 * opcode.
	 */
	public final Object target;
	/**
	 * The screen, adapter or controller that supplies context and hosts the action. Like target,
	 * its type is set by opcode.
	 */
	public final Object owner;

	/**
	 * Takes target before opcode and owner, and ignores the boolean. It fills the same three
	 * fields as the other constructor; only the argument order differs.
	 */
	public ClickHandler(Object target, int opcode, Object owner, boolean unused) {
		super();
		this.opcode = opcode;
		this.target = target;
		this.owner = owner;
	}

	/**
	 * Same fields as the four-argument constructor, with owner given first.
	 */
	public ClickHandler(Object owner, Object target, int opcode) {
		super();
		this.opcode = opcode;
		this.owner = owner;
		this.target = target;
	}

	/**
	 * The attachment's mime type is read as a code: "V" opens VipActivity, "C" opens
	 * TopUpCoinsActivity, and any other value does nothing. Because equals is called on the
	 * literal, a null mime type also does nothing instead of throwing.
	 */
	private final void openVipOrTopUp(View view) {
		Attachment attachment = (Attachment) this.target;
        BaseActivity caller = (BaseActivity) this.owner;
        try {
            boolean isVIP = "V".equals(attachment.getMimeType());
            if (isVIP) {
                caller.startActivity(new Intent(caller, VipActivity.class));
            } else {
                if ("C".equals(attachment.getMimeType())) {
                    caller.startActivity(new Intent(caller, TopUpCoinsActivity.class));
                }
            }
        } catch (Exception exp) {
            CrashReporter.instance.logError(exp, true);
        }
	}

	/**
	 * Passes the tapped Member to the host reached through the GameOverlayController owner's game
	 * state.
	 */
	private final void notifyItemSelected(View view) {
        try {
            ((GameOverlayController) this.owner).gameState.host.openItem((Member) this.target);
        } catch (Exception exp) {
            CrashReporter.instance.logError(exp, true);
        }
	}

	/**
	 * This helper has no try block, unlike most handlers here. A failed cast or null therefore
	 * propagates out of onClick instead of being logged.
	 */
	private final void submitAction(View view) {
        LiveOverlayController adapter = (LiveOverlayController) this.owner;
        adapter.gameState.host.openItem(((OverlayItem) this.target).model);
	}

	/**
	 * Locking on the target view serialises taps on listeners that share that view, so two rapid
	 * clicks run the check one after the other.
	 */
	private final void checkAndAdvance(View view) {
		try {
            synchronized ((View) this.target) {
                BroadcastOverlayController ctrl = (BroadcastOverlayController) this.owner;
                // While the current round is unfinished, the requirement message is shown only
                // when the team state reports a pending request. A finished round instead shows
                // the game-over snackbar.
                if (!ctrl.getCurrentStats().finished) {
                    // A team game first asks the user into a team; then the seat's cost is checked.
                    if (ctrl.broadcastSession.teamState.hasPendingRequest(ctrl.getCurrentStats())) {
                        ctrl.showRequirementMessage();
                    }
                } else {
                    // Anchored to the clicked view and placed at the top of the screen.
                    UiUtils.showSnackBar(view, AppUtils.getString(R.string.info_game_over), Position.TOP);
                }
            }
        } catch (Exception exp) {
            CrashReporter.instance.logError(exp, true);
        }
	}

	/**
	 * JBlockView.showAltIcon is static, so flipping it changes the flag seen by every JBlockView,
	 * not only the owner.
	 */
	private final void toggleImageState(View view) {
		try {
            boolean newState = !JBlockView.showAltIcon;
            JBlockView.showAltIcon = newState;
            JBlockView state = (JBlockView) this.owner;
            // The overlay helper's visibility and the icon both follow the new flag: true shows
            // the overlay and ic_cropped, false hides it and shows ic_material.
            state.host.getOverlayHelper().visible = newState;
            ((ImageView) this.target).setImageDrawable(newState ? state.activity.getDrawable(R.drawable.ic_cropped) : state.activity.getDrawable(R.drawable.ic_material));
        } catch (Exception exp) {
            CrashReporter.instance.logError(exp, true);
        }
	}

	/**
	 * Passes the entry's model to the host reached through the PuzzleGame owner's controller.
	 * There is no try block, so errors leave onClick.
	 */
	private final void dispatchUpdate(View view) {
		PuzzleGame adapter = (PuzzleGame) this.owner;
		adapter.controller.host.openItem(((PuzzleEntry) this.target).model);
	}

	/**
	 * Forwards the placement's piece to the WordGameManager host.
	 */
	private final void dispatchChange(View view) {
		try {
            ((WordGameManager) this.owner).host.openItem(((PlacementState) this.target).piece);
        } catch (Exception exp) {
            CrashReporter.instance.logError(exp, true);
        }
	}

	/**
	 * Hands the adapter and the target string to WordListAdapter's static confirm dialog.
	 */
	private final void applyString(View view) {
		try {
            WordListAdapter.showConfirmDialog((WordListAdapter) this.owner, (String) this.target);
        } catch (Exception exp) {
            CrashReporter.instance.logError(exp, true);
        }
	}

	/**
	 * Dismisses the confirm dialog, builds a fresh board configuration, installs it on the board
	 * view, then redraws and refreshes.
	 */
	private final void applyDialogSettings(View view) {
		LevelController controller = (LevelController) this.owner;
		try {
            ((ConfirmDialog) this.target).dismiss();

            // The board and the new config both get an angle of 180, so the view and its state
            // agree.
            controller.activity.board.angle = 180;
            BoardConfig config = new BoardConfig(0);
            config.angle = 180;
            // A random seed taken from UiUtils.randomInRange(1, 17).
            config.seed = UiUtils.randomInRange(1, 17);

            // Nine columns per row
            String[][] grid = new String[controller.rowCount][9];

            // Every cell is set to "z". For example, a rowCount of 5 gives 5 × 9 = 45 cells; a
            // rowCount of 0 gives an empty grid and the loops do not run.
            for (int j = 0; j < controller.rowCount; j++) {
                for (int k = 0; k < 9; k++) {
                    grid[j][k] = "z";
                }
            }
            config.grid = grid;
            BoardView board = controller.activity.board;
            // The new config replaces the board state's config first. Only then do redraw and
            // refreshBoard(true) run.
            board.state.config = config;
            board.redraw();
            controller.refreshBoard(true);
        } catch (Exception exp) {
            CrashReporter.instance.logError(exp, true);
        }
	}

	@Override // android.view.View$OnClickListener
	public final void onClick(View v) {
		// Each case reads target and owner as the types its opcode implies. Cases whose first try
		// ends in break stop the tap there after logging.
		switch (this.opcode) {
			case 10: {
				// Opens the chat for the tapped contact and selects it in the chat list.
				ContactStripPresenter presenter = (ContactStripPresenter) this.owner;
				try {
                    // The tapped view's tag must hold the contact's Order; its id is sent as
                    // PROFILE_ID with SOURCE set to CONTACT.
                    Order contact = (Order) v.getTag();
                    Intent intent = new Intent(((MainActivity) presenter.host).getApplicationContext(), ChatActivity.class);
                    intent.putExtra("PROFILE_ID", contact.getId());
                    intent.putExtra("SOURCE", "CONTACT");
                    ((MainActivity) presenter.host).startActivity(intent);
                    ((TextView) this.target).setVisibility(View.GONE);
                    // After the chat opens, the code searches the list in the selected tab. It
                    // clicks the first Post whose owner id matches the contact, passing that
                    // post's view and false, and then returns. If no Post matches, control just
                    // reaches break.
                    GridFragment chatList = TabController.INSTANCE.selectedItem;
                    if (chatList != null) {
                        MessageListLoader adapter = chatList.adapter;
                        if (adapter != null) {
                            Long profileId = contact.getId();
                            Object[] items = adapter.adapter.items;
                            if (items != null) {
                                for (Object item : items) {
                                    if (item instanceof Post) {
                                        Post post = (Post) item;
                                        // Both ids are Long values, so equals compares them by
                                        // value.
                                        if (profileId.equals(post.getOwner().getId())) {
                                            adapter.handleItemClick(item, (View) adapter.adapter.viewsByItem.get(post), false);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 11: {
				// Returns the chosen file path and message id to the caller.
				try {
                    File file = (File) v.getTag();
                    String imgName = file.getName();
                    // The message id is the file name up to its first dot: "12345.jpg" gives
                    // "12345" and "a.b.jpg" gives "a". A name with no dot makes substring throw,
                    // and the exception is logged without returning a result.
                    String msgId = imgName.substring(0, imgName.indexOf("."));
                    MediaSelectionActivity activity = (MediaSelectionActivity) ((MediaListAdapter) this.owner).source;
                    String path = (String) this.target;
                    Intent intent = new Intent();
                    intent.putExtra("filePath", path);
                    intent.putExtra("msgId", msgId);
                    // -1 is Activity.RESULT_OK. The caller receives filePath and msgId, and the
                    // selection screen closes.
                    activity.setResult(-1, intent);
                    activity.finish();
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 12: {
				// Opens the wallet popup menu.
				ImageView iconView = (ImageView) this.target;
				WalletFragment frag = (WalletFragment) this.owner;
				BaseActivity activity = frag.activity;
				try {
                    PopupMenu menu = ViewHelper.createPopupMenu(activity, iconView);
                    menu.inflate(R.menu.attachment_menu);
                    // PaymentDialogs is built on the first menu open and kept on the fragment, so
                    // later taps reuse the same instance.
                    if (frag.paymentDialogs == null) {
                        frag.paymentDialogs = new PaymentDialogs(activity);
                    }
                    // Gives the unlock item the white lock icon. The numeric arguments are passed
                    // straight to ViewHelper.
                    ViewHelper.setMenuItemIcon(menu.getMenu(), R.id.action_unlock, R.drawable.ic_lock_white, 8, R.color.md_white_1000);
                    // The menu's item clicks go to MenuItemClickListener, which receives the
                    // fragment.
                    menu.setOnMenuItemClickListener(new MenuItemClickListener(frag));
                    menu.show();
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 13: {
				// The view's tag marks it as handled so repeated taps are ignored.
				try {
                    View lockView = (View) this.target;
                    synchronized (lockView) {
                        if (v.getTag() == null) {
                            // Only the first tap gets past the null-tag check. It closes the
                            // initial dialog and opens the code dialog, whose CallbackRouter
                            // carries this handler under route 3.
                            v.setTag("processed");
                            ((PaymentDialogs) this.owner).initialDialog.dismiss();
                            ((PaymentDialogs) this.owner).showCodeDialog(null, new CallbackRouter(this, 3));
                        }
                    }
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 14: {
				// Closes any open story screen and opens the tapped story group.
				StoryFeedLoader loader = (StoryFeedLoader) this.owner;
				try {
                    // If finding or finishing an open StoryActivity throws, the break skips
                    // opening the new group.
                    BaseActivity openStory = ActivityTracker.findActivity(StoryActivity.class);
                    if (openStory != null) {
                        openStory.finish();
                    }
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                    break;
                }
				StoryGroup group = (StoryGroup) this.target;
				BaseActivity activity = loader.activity;
				try {
                    // Only the first story of the group is preloaded, and only when the group has
                    // at least one story.
                    if (group.stories.size() > 0) {
                        StoryPageAdapter.preloadImage(activity, (ItemRecord) group.stories.get(0));
                    }
                    Intent intent = new Intent(activity, StoryActivity.class);
                    ((HashMap) TaskHandler.getInstance().target).put("STORY_PERSON", group);
                    // The loader's view mode travels as a string extra named source.
                    intent.putExtra("source", String.valueOf(loader.viewMode));
                    // The loader is stored on the TitleBarController singleton before
                    // StoryActivity starts.
                    TitleBarController.getInstance().session = loader;
                    // Request code 29 comes back to this activity's result handler when the story
                    // screen returns.
                    activity.startActivityForResult(intent, 29);
                    TaskHandler.getInstance();
                    activity.overridePendingTransition(2130771986, 2130771987);
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 15: {
				// "input_method" is the Context.INPUT_METHOD_SERVICE name; the flags value 0 asks
				// for the keyboard with no extra options.
				try {
                    ((InputMethodManager) ((StoryFeedLoader) this.owner).activity.getSystemService("input_method"))
                            .showSoftInput((EditText) this.target, 0);
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 16: {
				// Opens the profile of the story group's author.
				StoryGroup group = (StoryGroup) this.target;
				StoryPageAdapter adapter = (StoryPageAdapter) this.owner;
				try {
                    Intent profileIntent = new Intent(adapter.activity, ProfileActivity.class);
                    // The author's profile id goes in the intent, and the author converted by
                    // toOrder() is stored in the shared map under PERSON.
                    profileIntent.putExtra("PROFILE_ID", group.author.getProfileId());
                    ((HashMap) TaskHandler.getInstance().target).put("PERSON", group.author.toOrder());
                    adapter.activity.startActivity(profileIntent);
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 17: {
				// Hides the pause indicator and resumes or restarts playback.
				StoryViewController ctrl = (StoryViewController) this.owner;
				try {
                    ctrl.pauseIndicator.setVisibility(View.GONE);
                    StoryPlayer player = ctrl.player;
                    // Playback is touched only while the player is not prepared. A prepared player
                    // just loses the pause indicator.
                    if (!player.prepared) {
                        // When resumePlayback returns false, playback restarts from the
                        // controller's position. When it returns true, the listener, if set, gets
                        // the target list and the player's current index.
                        if (!player.resumePlayback()) {
                            player = ctrl.player;
                            player.currentIndex = ctrl.position;
                            player.startPlayback(true);
                        } else {
                            StoryLoadCallback l = ctrl.listener;
                            if (l != null) l.handleStoriesLoaded((ArrayList) this.target, ctrl.player.currentIndex, true);
                        }
                    }
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 18: {
				// Opens the profile for the given id.
				BaseActivity source = (BaseActivity) this.owner;
				Long userId = (Long) this.target;
				try {
                    // Tapping one's own id does nothing; any other id opens ProfileActivity with
                    // PROFILE_ID.
                    if (!UiUtils.isCurrentUser(userId)) {
                        Intent intent = new Intent(source, ProfileActivity.class);
                        intent.putExtra("PROFILE_ID", userId);
                        source.startActivity(intent);
                    }
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 19: {
				this.openVipOrTopUp(v);
				break;
			}
			case 20: {
				// Creates the item's popup menu on first use and shows it.
				ItemViewHolder holder = (ItemViewHolder) this.target;
				PopupMenu popup;
				try {
                    // Reading the holder's cached menu happens first, and a failure there ends the
                    // tap.
                    popup = holder.menu;
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                    break;
                }
				ParticipantGrid target = (ParticipantGrid) this.owner;
				try {
                    // The menu is built once per holder and cached on it. Every later tap reuses
                    // it.
                    if (popup == null) {
                        holder.menu = ParticipantGrid.createMenu(target, holder);
                    }
                    holder.menu.show();
                    // After each show, the user manager updates the menu's expand item for the
                    // holder's model.
                    target.userManager.updateExpandItem(holder.menu, holder.model);
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 21: {
				this.notifyItemSelected(v);
				break;
			}
			case 22: {
				this.submitAction(v);
				break;
			}
			case 23: {
				this.checkAndAdvance(v);
				break;
			}
			case 24: {
				this.toggleImageState(v);
				break;
			}
			case 25: {
				this.dispatchUpdate(v);
				break;
			}
			case 26: {
				this.dispatchChange(v);
				break;
			}
			case 27: {
				this.applyString(v);
				break;
			}
			case 28: {
				this.applyDialogSettings(v);
				break;
			}
			case 0: {
				// Swaps local and remote renderers when the video view is tapped.
				CallViewManager holder = (CallViewManager) this.owner;
				try {
                    if (((CustomSurfaceViewRenderer) this.target).equals(holder.remoteView)) {
                        holder.layoutRenderer(holder.remoteView, true);
                        holder.layoutRenderer(holder.localView, false);
                    } else {
                        holder.layoutRenderer(holder.localView, true);
                        holder.layoutRenderer(holder.remoteView, false);
                    }
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			// showMoreMenu is expected to create emojiPopup. wrapContent runs only when the popup
			// is not already showing, but show (which closes a showing popup) runs on every tap.
			case 1: {
				// Creates the popup on first use, then shows it.
				View parentBox = (View) this.target;
				ChatInputPanel outerPanel = (ChatInputPanel) this.owner;
				try {
                    if (outerPanel.emojiPopup == null) {
                        ChatInputPanel.showMoreMenu(outerPanel, (BaseActivity) parentBox.getContext(), (ViewGroup) parentBox.findViewById(R.id.link_bubble));
                    }
                    if (!outerPanel.emojiPopup.isShowing()) {
                        outerPanel.emojiPopup.wrapContent();
                    }
                    outerPanel.emojiPopup.show();
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 2: {
				// Opens the contact picker if allowed, then hides the popup.
				BaseActivity activity = (BaseActivity) this.target;
				ChatInputPanel panel = (ChatInputPanel) this.owner;
				try {
                    if (panel.confirmSendAllowed()) {
                        Intent contactIntent = new Intent(activity, ContactListActivity.class);
                        contactIntent.putExtra("CONTACT_SELECTION_OBSERVER", true);
                        activity.startActivityForResult(contactIntent, 32);
                    }
                    ChatInputPanel.hideEmojiPopup(panel);
                } catch (Throwable exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 3: {
				// Opens profile activity for the tapped contact if needed.
				BaseActivity context = (BaseActivity) this.owner;
				Order contact = (Order) this.target;
				try {
                    if (!contact.isHidden() && !UiUtils.isCurrentUser(contact.getId())) {
                        Intent profileIntent = new Intent(context, ProfileActivity.class);
                        profileIntent.putExtra("PROFILE_ID", contact.getId());
                        ((HashMap) TaskHandler.getInstance().target).put("PERSON", contact);
                        context.startActivity(profileIntent);
                    }
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 4: {
				Object tag = null;
				try {
                    // The button's tag decides the action, so it is read first; a failure here
                    // ends the tap.
                    tag = ((AppCompatButton) this.target).getTag();
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                    break;
				}
				Order contact = (Order) this.owner;
				try {
                    // A null tag requests opening a chat, and any tag requests removal. Each
                    // request gets a ClickCallback built on this handler, with 0 for chat and 1
                    // for removal.
                    if (tag == null) {
                        ProfileActions.INSTANCE.requestOpenChat(contact, new ClickCallback(this, 0));
                    } else {
                        ProfileActions.INSTANCE.requestRemove(contact, new ClickCallback(this, 1));
                    }
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 5: {
				// Collects Post objects from the selected set and forwards them to ContactList.
				Set selectedItems = (Set) this.target;
				int size = 0;
				try {
					// An empty selection does nothing.
					if (selectedItems.size() <= 0) {
						break;
					}
					size = selectedItems.size();
				} catch (Exception exp) {
					CrashReporter.instance.logError(exp, true);
					break;
				}
				MessageListController target = (MessageListController) this.owner;
				try {
                    // At most 20 messages can be forwarded: 21 selected shows the limit toast and
                    // forwards nothing, while 20 go through.
                    if (size > 20) {
                        target.activity.showToast(AppUtils.getString(R.string.forward_message_no_exceed, 20));
                    } else {
                        ArrayList posts = new ArrayList();
                        java.util.Iterator iterator = selectedItems.iterator();
                        while (iterator.hasNext()) {
                            Object obj = iterator.next();
                            // Only Post elements are forwarded; other selected objects are
                            // skipped.
                            if (obj instanceof Post) {
                                posts.add((Post)obj);
                            }
                        }

                        Intent intent = new Intent(target.activity, ContactListActivity.class);
                        intent.putExtra("FORWARD_MESSAGE_LIST", posts);
                        target.activity.startActivity(intent);

                        MultiSelectController selectionController = target.adapter.adHelper;
                        // After the forward screen starts, the selection controller switches back
                        // to the toolbar stored in its toolbarId.
                        selectionController.switchToolbar(selectionController.toolbarId);
                    }
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 6: {
				// Opens the profile activity for the tapped contact.
				MessageListController controller = (MessageListController) this.owner;
				try {
                    Member member = (Member) this.target;
                    Intent profileIntent = new Intent(controller.activity, ProfileActivity.class);
                    profileIntent.putExtra("PROFILE_ID", member.getProfileId());
                    controller.activity.startActivity(profileIntent);
                    // Returning here ends onClick just as the break would.
                    return;
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			// The row position is read from the view's tag under the overlay's id (added_overlay), as GiftAdapter sets it. A hidden
			// overlay (8, GONE) means the thumbnail is unselected.
			case 7: {
				// Toggles the checked overlay when a thumbnail is tapped.
				final WallpaperPicker dialog = (WallpaperPicker) this.owner;
				UserProfile3 profile = null;
				ImageView overlay = null;
				int visibility = 0;
				try {
					// The row position is stored as an Integer in the tag. If reading it, the
					// profile or the overlay fails, the tap ends before anything changes.
					profile = (UserProfile3) dialog.adapter.getItem((Integer) v.getTag(R.id.added_overlay));
                    overlay = v.findViewById(R.id.added_overlay);
                    visibility = overlay.getVisibility();
                } catch (Throwable exp) {
                    CrashReporter.instance.logError(exp, true);
                    break;
				}
				ArrayList selectedIds = dialog.selectedIds;
				ArrayList checkBoxes = dialog.imageViews;
				ChatInputPanel panel = (ChatInputPanel) this.target;
				try {
                    // Selecting shows the overlay, appends it and the profile id to the two
                    // parallel lists, and calls updateSendButton(0). Deselecting only hides the
                    // overlay and removes both entries.
                    if (visibility == 8) {
                        overlay.setVisibility(View.VISIBLE);
                        checkBoxes.add(overlay);
                        selectedIds.add(profile.getId());
                        panel.updateSendButton(0);
                    } else {
                        overlay.setVisibility(View.GONE);
                        checkBoxes.remove(overlay);
                        // getId returns a Long, so this calls remove(Object) and removes the first
                        // equal id by value, not by index.
                        selectedIds.remove(profile.getId());
                    }
                    // Both paths refresh the count badge and the adapter, so the grid redraws with
                    // the new selection.
                    dialog.updateCountBadge(panel, false);
                    dialog.adapter.notifyDataSetChanged();
                } catch (Throwable exp) {
                    CrashReporter.instance.logError(exp, true);
                }

				break;
			}
			case 8: {
				// Shows a preview of the tapped item.
				try {
                    WallpaperPicker dialog = (WallpaperPicker) ((GiftAdapter) this.owner).owner;
                    UserProfile3 item = (UserProfile3) this.target;
                    // The preview dialog is opened by the item's id, with false and no extra
                    // argument.
                    Long path = item.getId();
                    dialog.showPreviewDialog(path, false, null);
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
			case 9: {
				final ContactPicker contactPicker = (ContactPicker) this.owner;

				try {
					// In multi-select mode the chosen Posts return to the caller as "contacts"
					// with RESULT_OK, and the picker closes. A null or empty selection leaves the
					// picker open.
					boolean multi = contactPicker.multiSelect;
                    ContactListActivity host = contactPicker.activity;
                    Set selected = (Set) this.target;

                    if (multi) {
                        if (selected != null && selected.size() > 0) {
                            ArrayList posts = new ArrayList();
                            java.util.Iterator iterator = selected.iterator();
                            while (iterator.hasNext()) {
                                Object obj = iterator.next();
                                if (obj instanceof Post) {
                                    posts.add((Post)obj);
                                }
                            }

                            Intent result = new Intent();
                            result.putExtra("contacts", posts);
                            host.setResult(android.app.Activity.RESULT_OK, result);
                            host.finish();
                        }
                    } else {
                        // Forwarding mode: each forwarded message is readdressed from the current
                        // user to the owner of a selected Post.
                        if (host.forwardMessages != null && host.forwardMessages.size() > 0) {
                            // Address each forwarded message to the selected contacts.
                            java.util.Iterator msgIterator = host.forwardMessages.iterator();
                            Post chatPost = null;
                            while (msgIterator.hasNext()) {
                                // Every selected Post rewrites the same message fields. With
                                // several selections, each message ends up carrying the owner of
                                // the last Post iterated.
                                Post msg = (Post) msgIterator.next();
                                java.util.Iterator selectIterator = selected.iterator();
                                while (selectIterator.hasNext()) {
                                    Object item = selectIterator.next();
                                    if (item instanceof Post) {
                                        Post targetContact = (Post) item;
                                        chatPost = targetContact;
                                        msg.setParentId(AppSession.instance.currentUser.getId());
                                        msg.setUserId(targetContact.getOwner().getId());
                                        msg.setOwner(targetContact.getOwner());
                                        ContactPicker.fillContactFields(msg);
                                    }
                                }
                            }

                            // A chat opens only when exactly one item is selected and it is a
                            // Post. Otherwise a toast appears. The picker finishes in both cases.
                            if (selected.size() == 1 && chatPost != null) {
                                // Any open ChatActivity is found before the new chat starts and is
                                // finished only after it, so one chat screen remains.
                                ChatActivity existingChat = (ChatActivity) ActivityTracker.findActivity(ChatActivity.class);
                                Intent chatIntent = new Intent(host, ChatActivity.class);
                                ((HashMap) TaskHandler.getInstance().target).put("PERSON", chatPost.getOwner());
                                host.startActivity(chatIntent);
                                if (existingChat != null) {
                                    existingChat.finish();
                                }
                            } else {
                                host.showToast(AppUtils.getString(R.string.forward_message_one));
                            }
                            host.finish();
                        } else if (host.imageList != null && host.imageList.size() > 0) {
                            // Pass the images and recipients on to PhotoShareActivity.
                            java.util.ArrayList photoPosts = new ArrayList();
                            // Image-sharing mode: the selected Posts become the recipients. If
                            // neither forwarded messages nor images are present, nothing happens
                            // and the picker stays open.
                            java.util.Iterator photoIterator = selected.iterator();
                            while (photoIterator.hasNext()) {
                                Object obj = photoIterator.next();
                                if (obj instanceof Post) {
                                    photoPosts.add((Post)obj);
                                }
                            }

                            java.util.ArrayList images = host.imageList;
                            Intent photoIntent = new Intent(contactPicker.activity, PhotoShareActivity.class);
                            // The image list travels as a parcelable list beside the recipients
                            // under FORWARD_MESSAGE_LIST.
                            photoIntent.putParcelableArrayListExtra("IMAGE_LIST", images);
                            photoIntent.putExtra("FORWARD_MESSAGE_LIST", photoPosts);
                            host.startActivity(photoIntent);
                            host.finish();
                        }
                    }
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }

				break;
			}
			default: {
				// Updates the preview image.
				try {
                    LevelController man = (LevelController) this.owner;
                    ImageView imageView = (ImageView) this.target;
                    // Any opcode outside 0 to 28 lands here. It shows the level's next bubble in
                    // the target image through LevelController.updatePreview.
                    LevelController.updatePreview(man, imageView, man.activity.level.nextBubble);
                } catch (Exception exp) {
                    CrashReporter.instance.logError(exp, true);
                }
				break;
			}
		}
	}
}
