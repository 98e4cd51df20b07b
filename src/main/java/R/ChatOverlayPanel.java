/*
 * Runs the chat overlay of the live broadcast screen: the message list and its adapter, a strip of
 * recent sender avatars, a slide-up panel and the request badges. Server notices (unblock, tip,
 * call, gift, admin, invite) arrive as Members whose address holds pipe-separated fields. Each
 * handler rewrites such a Member into a display line and passes it to queueMessage. queueMessage
 * either pushes it onto pendingMessages for a worker thread or merges it straight into the
 * adapter. Outgoing text goes through isAllowedLink, then buildOutgoingMessage, then
 * chatCommandHandler.sendOrQueue, then queueMessage. Gift messages move point counters on the
 * session user, on participant rooms and on the versus round that getController builds lazily;
 * activity, room, layoutManager and chatCommandHandler must be set before most methods run.
 */
package R;

import android.animation.LayoutTransition;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.ChatImageDrawable;
import app.capture.LiveGiftAnimator;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.ViewHelper;
import app.dialog.AppTask;
import app.dialog.TaskRunnable;
import app.dialogs.AppDialogs;
import app.gifts.GiftPanel;
import app.media.ListLayoutTask;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.NodeRecord;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.PeriodRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ChatOverlayPanel {

	/**
	 * Receives every parsed gift from handleGiftMessage as an animation request; getMessageStore
	 * returns this same instance.
	 */
	public LiveGiftAnimator giftAnimator;
	public LiveVideoBroadcastActivity activity;
	public LiveRoom room;
	/**
	 * Stays null until the first getController call builds it; after that the same controller and
	 * its round totals are reused.
	 */
	public VersusRoundController messageController;

	public StreamListAdapter messageAdapter;

	public GridView messageList;
	public LinearLayout stripLayout;
	public Long lastMessageId;
	/**
	 * queueMessage pushes onto this raw Stack when a message is meant for the worker thread. The
	 * push itself is safe from any thread because Stack's methods are synchronized.
	 */
	public Stack pendingMessages;
	public Thread workerThread;
	/**
	 * isWorkerRunning is read and set only inside synchronized(this) in queueMessage, so two
	 * callers cannot both start a worker. isAnonymous is copied onto each outgoing member.
	 * isExpanded records which of the two computePanelHeight heights the list is using.
	 */
	public boolean isWorkerRunning, isSending, isAnonymous, isExpanded;
	// Set when the server marks the current user as a favorited member (ChatCommandHandler.showFavorite).
	public boolean selfFavorited;
	/**
	 * Copied into the country field of every outgoing member built by buildOutgoingMessage.
	 */
	public String draftText;
	/**
	 * addToStrip skips any sender whose joinedAt matches an entry here, so these members never get
	 * a strip avatar.
	 */
	public ArrayList stripItems;

	public MainActivity mainActivity;
	public FaceEffectPanel messageSender;
	public GiftPanel giftPanel;
	public LiveVideoLayoutManager layoutManager;
	public ChatCommandHandler chatCommandHandler;
	public NextMatchController nextMatchController;

	/**
	 * scrollToBottom compares the clock against this value; while it is null, the three-second
	 * throttle never applies.
	 */
	public Long lastScrollTime;
	public int lastPosition;

	/**
	 * Pending group and join requests held as Members keyed by joinedAt; the badge methods show
	 * their sizes and removeFromList prunes them.
	 */
	public ArrayList groupRequests, joinRequests;

	/**
	 * Resets a panel container completely: children are removed, the view is hidden, any running
	 * animation is stopped and the tag is dropped. hidePanel uses it on the non-animated path.
	 */
	public static void clearLayout(final RelativeLayout layout) {
		layout.removeAllViews();
		layout.setVisibility(View.GONE);
		layout.clearAnimation();
		layout.setTag(null);
	}

	/**
	 * With a null activity, the topmost tracked activity is used instead. Only a broadcast
	 * activity shows the styled dialog at once. Any other activity gets the text parked as
	 * "message|status" in AppDialogs.pendingMessage, for example "Banned|1", for later display.
	 */
	public static void showMessage(BaseActivity activity, String message, int status) {

		if (activity == null) {
			activity = ActivityTracker.getTopActivity();
		}

		if (activity instanceof LiveVideoBroadcastActivity) {
			AppDialogs.INSTANCE.showStyledDialog(activity, message, status);
		} else {
			AppDialogs.INSTANCE.pendingMessage = message + "|" + status;
		}
	}

	/**
	 * Acts only when the id is the current user's. A null sort order counts as 0, so adding 5 to
	 * null gives 5 and adding 5 to 10 gives 15.
	 */
	public static void addPoints(Long currentUserId, Integer points) {

		if (AppSession.instance.currentUser.getUserId().equals(currentUserId)) {
			NodeRecord point = AppSession.instance.currentUser.getHandler();

			if (point != null) {
				if (point.getSortOrder() == null) {
					point.setSortOrder(0);
				}

				point.setSortOrder(point.getSortOrder() + points);
			}
		}
	}

	/**
	 * Unlike addPoints, a null sort order is left alone here. The result is clamped at zero, so 3
	 * minus 5 stores 0 rather than -2.
	 */
	public static void subtractPoints(Long currentUserId, Integer points) {

		if (AppSession.instance.currentUser.getUserId().equals(currentUserId)) {
			NodeRecord point = AppSession.instance.currentUser.getHandler();

			if (point != null && point.getSortOrder() != null) {
				point.setSortOrder(point.getSortOrder() - points);

				if (point.getSortOrder() < 0) {
					point.setSortOrder(0);
				}
			}
		}
	}

	/**
	 * Finds each sticker path, which runs up to the next space or to the end of the text, and
	 * wraps it in an img tag prefixed with UiUtils.getSessionToken(). For example, "hi
	 * /img/stickers/a.png ok" becomes "hi <img src=\"" + token + "/img/stickers/a.png\" /> ok".
	 */
	public static String replaceStickerTags(String text) {

		int pos, endPos, stkidx = 0;
		String strSticker, otag;
		while (true) {
			int drawableFlags = ChatImageDrawable.NO_FLAGS;
			pos = text.indexOf("/img/stickers/", stkidx);
			if (pos == -1) {
				return text;
			}

			endPos = text.indexOf(" ", pos);
			if (endPos == -1) {
				// the tag runs to the end of the text
				endPos = text.length();
			}

			otag = text.substring(pos, endPos);

			strSticker = "<img src=\"" + UiUtils.getSessionToken() + otag + "\" />";

			// The search resumes past the whole inserted tag. Resuming earlier would find the same
			// path again inside the new tag and loop forever.
			text = text.substring(0, pos) + strSticker + text.substring(endPos);
			// continue searching after the inserted image tag
			stkidx = pos + strSticker.length();
		}
	}

	/**
	 * Thin delegate to AppUtils.createMember with the arguments in the same order.
	 */
	public static Member createMessage(String text, Long userId, Long memberId, String userName, String image, String message) {
		return AppUtils.createMember(text, userId, memberId, userName,
				image, message);
	}

	/**
	 * Status 450, 451 and 453 show the error banner with a matching text; 452 hides it; any other
	 * code changes nothing. Exceptions, such as missing views, are logged rather than thrown.
	 */
	public final void showErrorBanner(int statusCode) {
		try {

			boolean isShow = false;
			View errorLayout = activity.findViewById(R.id.errorLayout);
			TextView errorTextView = (TextView) activity.findViewById(R.id.errorText);

			if (statusCode == 450) {
				isShow = true;
			} else if (statusCode == 451) {
				isShow = true;
			} else if (statusCode == 452) {
				hideBanner(errorTextView, errorLayout);
			} else if (statusCode == 453) {
				isShow = true;
			}

			if (isShow) {
				if (statusCode == 450) {
					errorTextView.setText(AppUtils.getString(R.string.camera_not_available));
				} else if (statusCode == 451) {
					errorTextView.setText(AppUtils.getString(R.string.try_again_later));
				} else if (statusCode == 453) {
					errorTextView.setText(AppUtils.getString(R.string.insufficient_points));
				}

				// Fades the text from 0 to 1 over 5000 ms and back again, repeating without end.
				// It is kept in the view's tag so that hideBanner can cancel it later.
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(500 * 10);
				anim.setStartOffset(20);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setRepeatCount(Animation.INFINITE);
				errorTextView.startAnimation(anim);
				errorTextView.setTag(anim);
				errorLayout.setVisibility(View.VISIBLE);

				// Only status 451 schedules AppTask 13 with the banner views, to run 10000 ms
				// later; the other codes schedule nothing.
				if (statusCode == 451) {
					activity.getHandler().postDelayed(
							new AppTask(this, 13, errorLayout, errorTextView), 10000);
				}
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	/**
	 * Expects "code|..." with a numeric first segment, for example "450|x" shows the camera
	 * banner. A non-numeric first segment throws NumberFormatException out of this method, because
	 * there is no catch here.
	 */
	public final void showStatusCode(String message) {
		String[] messageSegments;
		if (!AppUtils.isBlank(message)) {
			messageSegments = message.split("\\|");
			if (!AppUtils.isBlank(messageSegments[0])) {
				// the first segment holds the status code
				showErrorBanner(Integer.parseInt(messageSegments[0]));
			}
		}
	}

	/**
	 * The address carries tagged values read by extractValue. The member is rewritten into a level
	 * 5 admin line: the old joinedAt moves to balance, joinedAt becomes the unblocking profile id,
	 * and the text becomes the localized unblock notice naming that user. The line is queued for
	 * the worker thread without touching the strip. A non-numeric id is caught and logged.
	 */
	public final void handleUnblockNotice(Member member) {
		try {
			if (!AppUtils.isBlank(member.getAddress())) {

				Long by = Long.parseLong(AppUtils.extractValue(member.getAddress(),
						"<ub_profileId>"));
				String userName = AppUtils.extractValue(member.getAddress(),
						"<ub_name>");
				member.setLevel(5);
				member.setUpdatedAt(null);
				member.setPoints(null);
				member.markOnline();
				member.setBalance(member.getJoinedAt());
				member.setJoinedAt(by);
				member.setAdmin(true);
				member.setName(userName);
				member.setAddress(AppUtils.getString(R.string.msg_unblock_user,
						userName));

				queueMessage(member, true, false);

				Long streamRoomId = room.getParentId();
				// clear the last request time so the room can be requested again
				if (streamRoomId != null) {
					LiveBroadcastPresenter.lastRequestTimes.remove(streamRoomId);
				} else {
					boolean isPlaying = LiveBroadcastPresenter.isPlaying;
				}
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	/**
	 * Does nothing before addToStrip has created the strip, or when that member has no avatar in
	 * it.
	 */
	public final void removeStripItem(Long targetId) {

		if (stripLayout != null) {
			View childView = findStripView(targetId);

			if (childView != null) {
				stripLayout.removeView(childView);
			}
		}
	}

	/**
	 * Removes every entry with a matching joinedAt, not just the first, through the iterator so
	 * the list is not modified under a live loop. When the list becomes empty and refresh is set,
	 * the open panel slides away with animation.
	 */
	public final void removeFromList(ArrayList list, Long targetId, boolean refresh) {
		if (list != null) {
			Iterator iter = list.iterator();
			Member friend;

			while (iter.hasNext()) {
				friend = (Member) iter.next();

				if (friend.getJoinedAt().equals(targetId)) {
					iter.remove();
				}
			}

			if (list.size() == 0 && refresh) {
				hidePanel(true);
			}
		}
	}

	/**
	 * Works only while the activity is alive and the layout is visible. It also needs a non-null
	 * text view, whose tag may hold the repeating animation started by showErrorBanner; that
	 * animation is cancelled.
	 */
	public final void hideBanner(TextView textView, View layout) {

		try {
			if (activity != null && !activity.isFinishing() && !activity.destroyed) {
				if (layout != null && layout.getVisibility() == View.VISIBLE) {
					if (textView != null) {
						layout.setVisibility(View.GONE);

						if (textView.getTag() != null
								&& textView.getTag() instanceof Animation) {
							Animation anim = (Animation) textView.getTag();
							anim.cancel();
						}
					}
				}
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	/**
	 * The count text is always written; the badge view is shown only for one or more join
	 * requests. joinRequests must not be null.
	 */
	public final void updateFriendBadge() {
		TextView txtBadge = (TextView) activity.findViewById(R.id.txtFriendBadge); // friends count
		txtBadge.setText(String.valueOf(joinRequests.size()));

		if (joinRequests.size() > 0) {
			txtBadge.setVisibility(View.VISIBLE);
		} else {
			txtBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rule as the friend badge, applied to groupRequests and the group badge view.
	 */
	public final void updateGroupBadge() {
		TextView txtBadge = (TextView) activity.findViewById(R.id.txtGroupBadge); // Group count
		txtBadge.setText(String.valueOf(groupRequests.size()));

		if (groupRequests.size() > 0) {
			txtBadge.setVisibility(View.VISIBLE);
		} else {
			txtBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the room's viewer, seat and like counts through AppUtils.formatCount.
	 */
	public final void updateProfileViews() {
		TextView viewerText = (TextView) activity.findViewById(R.id.profile_views);
		viewerText.setText(AppUtils.formatCount(room.getViewerCount()));

		TextView seatText = (TextView) activity.findViewById(R.id.profile_seats);
		seatText.setText(AppUtils.formatCount(room.getSeatCount()));

		TextView likeText = (TextView) activity.findViewById(R.id.profile_likes);
		likeText.setText(AppUtils.formatCount(room.getLikeCount()));

		// if host update sort order
		if (AppSession.instance.currentUser.getUserId().equals(room.getParentId())) {
			// Creates a PeriodRecord starting at 0 when the session user has none, so the like
			// count can be stored in its sort order.
			if (AppSession.instance.currentUser.getListener() == null) {
				AppSession.instance.currentUser.setListener(new PeriodRecord(0));
			}

			AppSession.instance.currentUser.getListener().setSortOrder(room.getLikeCount());
		}
	}

	/**
	 * The list height comes from computePanelHeight. Reassigning the same params object makes the
	 * view request a new layout. ListLayoutTask 2 is posted so it runs after that layout pass.
	 */
	public final void setExpanded(boolean isExpand) {

		isExpanded = isExpand;
		int messageHeight = computePanelHeight(isExpanded);
		messageList.getLayoutParams().height = messageHeight;
		messageList.setLayoutParams(messageList.getLayoutParams());
		messageList.post(new ListLayoutTask(2, this, false));
	}

	/**
	 * Does nothing on an empty adapter. It jumps with setSelection when bottom is set or when more
	 * than five items lie below the last visible row; otherwise it scrolls smoothly. For example,
	 * with 20 items the last index is 19: a last visible row of 12 leaves a gap of 7 and jumps,
	 * while 16 leaves 3 and scrolls smoothly.
	 */
	public final void scrollToBottom(boolean bottom, boolean forceRefresh, boolean reposition) {
		// skip scrolling within 3 seconds of the last scroll time unless repositioning

		try {
			if (reposition || lastScrollTime == null || DateUtils.currentTimeMillis() - lastScrollTime > 3000) {
				int lastPosition = messageAdapter.getCount() - 1;
				if (lastPosition >= 0) {
					if (bottom || lastPosition - messageList.getLastVisiblePosition() > 5) {
						// Re-setting the adapter happens only on the jump path, so forceRefresh
						// has no effect when the list scrolls smoothly.
						if (forceRefresh) {
							messageList.setAdapter(messageAdapter);
						}

						messageList.setSelection(lastPosition);
					} else {
						messageList.smoothScrollToPosition(lastPosition);
					}
				}
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	/**
	 * Returns null for blank text or for text that isAllowedLink rejects; the toast for a
	 * rejection is shown there. Otherwise it builds a Member with a generated id and the session
	 * user's profile fields, and returns it.
	 */
	public final Member buildOutgoingMessage(String message, boolean withoutPostOnServer) {
		try {
			if (!AppUtils.isBlank(message)) {
				if (isAllowedLink(message)) {
					Member member = new Member();
					member.setMemberId(DateUtils.generateId());
					member.setJoinedAt(AppSession.instance.currentUser.getUserId());
					member.setCity(AppSession.instance.currentUser.getIdentifier());
					member.setName(AppSession.instance.currentUser.getName());

					if (AppSession.instance.currentUser.getAge() != null) {
						member.setSignature(String.valueOf(AppSession.instance.currentUser.getAge()));
					}

					member.setWebsite(AppSession.instance.currentUser.getCity());
					member.setBio(AppSession.instance.currentUser.getMessage());
					member.setAddress(message.trim());
					member.setUpdatedAt(AppSession.instance.currentUser.getParentId());
					member.setPoints(AppSession.instance.currentUser.getCreatorId());

					member.setCountry(draftText);
					member.setAnonymous(isAnonymous);

					// The member is added to the list and the strip only when posting is skipped
					// or sendOrQueue with command 403 returns true. It is still returned when that
					// call returns false.
					if (withoutPostOnServer
							|| chatCommandHandler.sendOrQueue(member.getMemberId(), room.getParentId(), message,
							403)) {
						queueMessage(member, false, true);
					}

					return member;
				}
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}

		return null;
	}

	public final void markPending() {
		isSending = true;
	}

	/**
	 * For the listed panel tags, the title, earnings and spacer views follow isVisible. Any other
	 * tag, including "null" from an untagged panel, forces them visible.
	 */
	public final void setToolbarVisibility(String tag, boolean isVisible) {

		if ("gift".equals(tag) || "profile".equals(tag)
				|| "block".equals(tag) || "facemask".equals(tag)
				|| "filters".equals(tag) || "peopleList".equals(tag)) {
			if (isVisible) {
				activity.findViewById(R.id.title_relative_layout_id).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.toolbar_earnings_id).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.relative_layout_empty_id).setVisibility(View.VISIBLE);
			} else {
				activity.findViewById(R.id.title_relative_layout_id).setVisibility(View.GONE);
				activity.findViewById(R.id.toolbar_earnings_id).setVisibility(View.GONE);
				activity.findViewById(R.id.relative_layout_empty_id).setVisibility(View.GONE);
			}
		} else {
			activity.findViewById(R.id.title_relative_layout_id).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.toolbar_earnings_id).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.relative_layout_empty_id).setVisibility(View.VISIBLE);
		}

		// When the guest list has an active overlay, its hidden flag is set to the opposite of
		// isVisible.
		if (activity.screen.getGuestListController().hasActiveOverlay()) {
			activity.screen.getGuestListController().setOverlayHidden(!isVisible);
		}
	}

	/**
	 * Replaces whatever the panel held. INVISIBLE, unlike GONE, still takes part in layout, so the
	 * content has a size by the time the posted CanvasTarget runs.
	 */
	public final void showPanel(View contentView, Integer topBgColor, Integer padding) {

		RelativeLayout panelLayout = (RelativeLayout) activity.findViewById(R.id.moodLayout);
		panelLayout.removeAllViews();
		panelLayout.setVisibility(View.INVISIBLE);
		ViewHelper.addViewQuietly(panelLayout, contentView);
		// topBgColor is a color resource id, not a color value.
		panelLayout.setBackgroundColor(activity.getResources().getColor(topBgColor));

		String viewTag = String.valueOf(contentView.getTag());
		setToolbarVisibility(viewTag, false);

		// The padding argument is in dp. Gift panels get half of it on top: 16 dp at density 2
		// gives 32 px on the sides and 16 px on top.
		int pixelValue = AppUtils.dpToPx(activity, padding);

		if ("gift".equals(contentView.getTag())) {
			panelLayout.setPadding(pixelValue, pixelValue / 2, pixelValue, 0);
		} else {
			panelLayout.setPadding(pixelValue, pixelValue, pixelValue, 0);
		}

		panelLayout.post(new CanvasTarget(this, panelLayout, 2));
		activity.updateNavigationBarColor(R.color.scarlett, true);
	}

	/**
	 * A blank members string and a builder that returns no view both end in the same snackbar.
	 * Both message arguments are string resource ids.
	 */
	public final void showUserList(int resultListMessage, int emptyListMessage, String members) {

		try {
			if (!AppUtils.isBlank(members)) {
				ArrayList _members = ActivityActionHandler.parseMembers(members);
				View menuSelection = ActivityActionHandler.defaultInstance.buildMemberListView(activity, _members, activity.screen,
						AppUtils.getString(resultListMessage));

				if (menuSelection != null) {
					// The "peopleList" tag keeps the toolbar hidden while the list is up and lets
					// hidePanel restore it afterwards.
					menuSelection.setTag("peopleList");
					showPanel(menuSelection, R.color.scarlett, 16);
				} else {
					activity.showSnackBar(emptyListMessage);
				}
			} else {
				activity.showSnackBar(emptyListMessage);
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	/**
	 * On the first call the strip is sized from the free width between the seat and report
	 * layouts. If that width exceeds 30 dp plus 4 dp, the thumbnail size and margin are stored as
	 * keyed tags and the scroll view is sized to the width. Otherwise the plain tag "unavailable"
	 * disables the strip; stripLayout is then non-null, so this sizing never runs again.
	 */
	public final void addToStrip(Member member) {
		try {

			RelativeLayout layout;
			ImageView userView;
			int thumbSize, layoutMargin;

			if (stripLayout == null) {
				LinearLayout reportLayout = (LinearLayout) activity.findViewById(R.id.report_block_layout);
				LinearLayout seatLayout = (LinearLayout) activity.findViewById(R.id.seat_layout);
				final HorizontalScrollView scrollView = (HorizontalScrollView) activity.findViewById(R.id.horizontal_scrollview_id);
				stripLayout = (LinearLayout) activity.findViewById(R.id.strip_horizontal_layout_id);
				LayoutTransition layoutTransition = new LayoutTransition();
				// Turning off the disappearing transition makes removals, the oldest-avatar trim
				// and the move-to-front, happen at once instead of fading.
				layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
				stripLayout.setLayoutTransition(layoutTransition);

				int location_seatLayout[] = new int[2];
				int location_reportLayout[] = new int[2];
				seatLayout.getLocationOnScreen(location_seatLayout);
				reportLayout.getLocationOnScreen(location_reportLayout);

				// free width between the right edge of the seat layout and the report layout
				int msgViewOffset = location_seatLayout[0] + seatLayout.getMeasuredWidth();
				int strWidth = location_reportLayout[0] - msgViewOffset;

				int width = AppUtils.dpToPx(activity, 30);
				int padding = AppUtils.dpToPx(activity, 4);
				// For example, with 300 px free at density 3, the 90 px thumbnail plus 12 px
				// margin fits, so the strip is enabled.
				if (strWidth > (width + padding)) {
					stripLayout.setTag(R.id.horizontal_scrollview_id, width);
					stripLayout.setTag(R.id.strip_horizontal_layout_id, padding);
					scrollView.getLayoutParams().width = strWidth;
					scrollView.setLayoutParams(scrollView.getLayoutParams());
				} else {
					stripLayout.setTag("unavailable");
				}
			}

			if (!"unavailable".equals(stripLayout.getTag())) {
				// the host and room members are not added to the strip
				if (!room.getHostId().equals(member.getJoinedAt())) {

					if (!room.hasMember(member.getJoinedAt())) {
						boolean hasRecord = false;

						if (stripItems != null && stripItems.size() > 0) {
							Iterator items = stripItems.iterator();
							Member chk;

							while (items.hasNext()) {
								chk = (Member) items.next();

								if (member.getJoinedAt().equals(chk.getJoinedAt())) {
									hasRecord = true;

									break;
								}
							}
						}

						if (!hasRecord) {
							View entryView = findStripView(member.getJoinedAt());

							// An avatar that is already present is moved to the front instead of
							// being duplicated.
							if (entryView != null) {
								if (!entryView.equals(stripLayout.getChildAt(0))) {
									stripLayout.removeView(entryView);
									ViewHelper.addViewAt(0, entryView, stripLayout);
								}
							} else {
								// These keyed tags were stored during first-time sizing. They are
								// separate from the plain tag, so the "unavailable" check is not
								// affected by them.
								thumbSize = (Integer) stripLayout.getTag(R.id.horizontal_scrollview_id);
								layoutMargin = (Integer) stripLayout.getTag(R.id.strip_horizontal_layout_id);

								userView = new ImageView(activity);
								layout = new RelativeLayout(activity);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbSize,
										thumbSize);
								layoutParams.rightMargin = layoutMargin;
								layout.setLayoutParams(layoutParams);
								// findStripView casts every child's tag to Member, so each strip
								// entry must carry its member here.
								layout.setTag(member);
								ViewHelper.applyAvatarGradientToImage(userView, member.getJoinedAt());
								ViewHelper.addViewQuietly(layout, userView);

								ViewHelper.addViewAt(0, layout, stripLayout);


								RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(thumbSize,
										thumbSize);

								userView.setLayoutParams(relativeLayoutParams);
								activity.screen.loadAvatar(userView, member);

								layout.setOnClickListener(new ButtonClickHandler(this, member, 2));
							}

							// Caps the strip at eight avatars by dropping the last child, which is
							// the oldest because new entries go in at index 0.
							if (stripLayout.getChildCount() > 8) {
								stripLayout.removeViewAt(stripLayout.getChildCount() - 1);
							}
						}
					}
				}
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	/**
	 * With toThread, the message goes on pendingMessages, and a worker running TaskRunnable 23 is
	 * started if none is marked running. Otherwise it is merged into the adapter and the list
	 * refreshes at once. The strip is updated in either case when addStrip is set.
	 */
	public final void queueMessage(Member message, boolean toThread, boolean addStrip) {

		try {
			if (toThread) {
				pendingMessages.push(message);

				synchronized (this) {
					if (!isWorkerRunning) {
						isWorkerRunning = true;
						workerThread = new Thread(new TaskRunnable(this, 23));
						workerThread.start();
					}
				}
			} else if (messageAdapter != null) {
				messageAdapter.mergeItems(new Object[]{message}, true, true);
				refreshList(false);
			}

			if (addStrip) {
				addToStrip(message);
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	/**
	 * Drops the user's participant tile, if there is one, after a tip, call or admin notice about
	 * them.
	 */
	public final void refreshUser(Long joinedAt) {
		try {
			if (layoutManager.isParticipant(joinedAt)) {
				layoutManager.dropParticipant(true, joinedAt, null, false);
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	public final void showFriendList() {
		try {
			// Casts this to LiveBroadcastScreen, so the concrete subclass must be one. "J" selects
			// the join-request mode of the picker.
			View menuSelection = UserPickerPanel.instance.buildView(activity, joinRequests, (LiveBroadcastScreen) this, "J");

			if (menuSelection != null) {
				menuSelection.setTag("peopleList");
				showPanel(menuSelection, R.color.scarlett, 16);
			} else {
				activity.showSnackBar(R.string.msg_no_friend_request);
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	public final void showGroupList() {
		try {

			// Same flow as showFriendList, over groupRequests with picker mode "P".
			View menuSelection = UserPickerPanel.instance.buildView(activity,
					groupRequests, (LiveBroadcastScreen) this, "P");

			if (menuSelection != null) {
				menuSelection.setTag("peopleList");
				showPanel(menuSelection, R.color.scarlett, 16);
			} else {
				activity.showSnackBar(R.string.msg_no_group_request);
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}


	/**
	 * Always sends command 408 with the member's id and blocked flag as text. It removes the
	 * member from joinRequests only when stripBlockedUsers is set; stripReported then decides
	 * whether an emptied list closes the panel.
	 */
	public final void deleteMessage(Member msg, boolean stripBlockedUsers, boolean stripReported) {

		chatCommandHandler.sendToServer(msg.getJoinedAt(), String.valueOf(msg.isBlocked()),
				408);

		if (stripBlockedUsers) {
			removeFromList(joinRequests, msg.getJoinedAt(), stripReported);
		}

		updateFriendBadge();
	}

	/**
	 * Nothing happens unless stickerImage contains "|". Segment 1 is "cost@item", and the optional
	 * segment 2 carries gcnt, rcvid and gtype parameters. For "x|50@rose|..." with gcnt 3, cost is
	 * 50, the item is "rose", and a sender who is the current user loses 150 points. With no
	 * segment 2, the count is 1, the receiver is null and the gift type is -1.
	 */
	public final void handleGiftMessage(Member member, String stickerImage) {

		if (stickerImage != null && stickerImage.contains("|")) {
			String[] giftSegments = stickerImage.split("\\|");
			String purchase = giftSegments[1];
			Long receiver = null; // receiverId
			Integer cost = 0; // gift cost
			int qty = 1; // gifts count
			int giftId = -1; // gift type

			if (giftSegments.length > 2) {
				String giftQty = AppUtils.extractParam(0, giftSegments[2], "gcnt");

				if (AppUtils.isNumeric(giftQty)) {
					qty = Integer.parseInt(giftQty);

				}
			}

			// Without "@", the cost stays 0 and the sender's points are not touched.
			if (purchase.contains("@")) {
				String strcost = purchase.substring(0, purchase.indexOf("@"));

				if (AppUtils.isNumeric(strcost)) {
					cost = Integer.parseInt(strcost);
				}

				purchase = purchase.substring(purchase.indexOf("@") + 1);
				subtractPoints(member.getJoinedAt(), cost * qty);
			}

			if (giftSegments.length > 2) {
				String stackReceiverId = AppUtils.extractParam(0, giftSegments[2], "rcvid");
				if (AppUtils.isNumeric(stackReceiverId)) {
					receiver = Long.parseLong(stackReceiverId);
					// The receiver gains cost times count. The current user's listener record is
					// credited directly, while another receiver is credited only if layoutManager
					// has a participant room with a category.
					int giftPoints = cost * qty;

					if (AppSession.instance.currentUser.getUserId().equals(receiver)) {
						PeriodRecord record = AppSession.instance.currentUser.getListener();

						if (record != null) {
							if (record.getSortOrder() == null) {
								record.setSortOrder(0);
							}

							record.setSortOrder(record.getSortOrder() + giftPoints);
						}
					} else {
						LiveRoom receiverRoom = layoutManager.findParticipant(receiver);

						if (receiverRoom != null && receiverRoom.getCategory() != null) {
							if (receiverRoom.getCategory().getListener() == null) {
								receiverRoom.getCategory().setListener(new PeriodRecord(0));
							}

							if (receiverRoom.getCategory().getListener().getSortOrder() == null) {
								receiverRoom.getCategory().getListener().setSortOrder(0);
							}

							receiverRoom.getCategory().getListener().setSortOrder(
									receiverRoom.getCategory().getListener().getSortOrder() + giftPoints);
						}
					}
				}

				stackReceiverId = AppUtils.extractParam(0, giftSegments[2], "gtype");

				if (AppUtils.isNumeric(stackReceiverId)) {
					giftId = Integer.parseInt(stackReceiverId);
				}
			}

			// Quality 2 marks a versus round. A gift without a receiver counts for the host side.
			// For example, host diamonds of 100 plus a gift of 50 times 3 gives 250.
			if (((LiveRoom) getController().model).getQuality() == 2) {
				VersusRoundController controller = getController();
				// gifts without a receiver go to the host
				Long giftReceiver = receiver == null ? room.getHostId() : receiver;
				int giftCost = cost;

				if (((LiveRoom) controller.model).getHostId().equals(giftReceiver)) {
					// The sender list keeps only the newest three entries; the existing comment
					// below applies to the guest list too.
					TimerState round = (TimerState) controller.round;
					round.selfGiftCount += qty;
					round.selfDiamonds = giftCost * qty + round.selfDiamonds;

					if (round.selfSenders == null) {
						round.selfSenders = new ArrayList<>();
					}

					((TimerState) controller.round).selfSenders.add(member);

					// keep only the last three gifts
					if (((TimerState) controller.round).selfSenders.size() > 3) {
						((TimerState) controller.round).selfSenders.remove(0);
					}
				} else {
					TimerState round = (TimerState) controller.round;
					round.guestGiftCount += qty;
					round.guestDiamonds = giftCost * qty + round.guestDiamonds;

					if (round.guestSenders == null) {
						round.guestSenders = new ArrayList<>();
					}

					((TimerState) controller.round).guestSenders.add(member);

					if (((TimerState) controller.round).guestSenders.size() > 3) {
						((TimerState) controller.round).guestSenders.remove(0);
					}
				}

				((BattleOverlay) controller.roundView).updateScores((TimerState) controller.round);
			}

			// Every gift with a "|" reaches the animator, whether or not a round was scored; the
			// count is passed as text.
			giftAnimator.queueGift(member, receiver, purchase, cost, String.valueOf(qty),
					stickerImage, giftId);
		}
	}

	/**
	 * Measured height plus the panel's y position from getLocationPoint gives the y of its bottom
	 * edge.
	 */
	public final int getPanelHeight() {
		View panelView = activity.findViewById(R.id.message_layout);
		return panelView.getMeasuredHeight() + AppUtils.getLocationPoint(activity.findViewById(R.id.message_layout)).y;
	}

	public final LiveGiftAnimator getMessageStore() {
		return giftAnimator;
	}

	/**
	 * Builds the controller on first use and wires the controller, its BattleOverlay and a
	 * TaskHandler(5) dispatcher to activity.screen and its room. activity.screen must already
	 * exist. The round starts as a fresh TimerState, and caching keeps its totals across gifts.
	 */
	public final VersusRoundController getController() {
		if (messageController == null) {

			TimerState roundData = new TimerState();
			LiveBroadcastScreen screen = activity.screen;
			VersusRoundController controller = new VersusRoundController();
			controller.activityRef = activity;
			controller.session = screen;
			controller.model = screen.room;

			BattleOverlay display = new BattleOverlay();
			display.activity = activity;
			display.helper = screen;
			display.battle = screen.room;
			display.screenSize = AppUtils.getScreenSize(activity);
			controller.roundView = display;

			TaskHandler msgDispatcher = new TaskHandler(5);
			msgDispatcher.target = screen;
			msgDispatcher.context = screen.room;
			msgDispatcher.source = controller;
			controller.callback = msgDispatcher;

			controller.round = roundData;
			messageController = controller;
		}

		return messageController;
	}

	public final LiveVideoLayoutManager getPeopleCache() {
		return layoutManager;
	}

	/**
	 * Using the longer screen side keeps both heights the same in either orientation. For a 1080
	 * by 1920 screen, expanded gives round(1536.0) = 1536 and collapsed gives round(710.4) = 710.
	 */
	public final int computePanelHeight(boolean expanded) {
		Point screenSize = AppUtils.getScreenSize(activity);
		int height = screenSize.y;
		// use the longer side of the screen
		height = screenSize.y >= screenSize.x ? screenSize.y : screenSize.x;

		if (expanded) {
			return (int) (Math.round(height * 0.8));
		} else {
			return (int) (Math.round(height * 0.37));
		}
	}

	/**
	 * Returns the first child whose Member tag has a matching joinedAt. It returns null when the
	 * strip does not exist, the id is null, or nothing matches.
	 */
	public final View findStripView(Long memberId) {

		View entryView = null;

		if (stripLayout != null && memberId != null) {
			int index = -1;

			for (int i = 0; i < stripLayout.getChildCount(); i++) {
				if (memberId.equals(((Member) stripLayout.getChildAt(i).getTag()).getJoinedAt())) {
					index = i;

					break;
				}
			}

			if (index != -1) {
				entryView = stripLayout.getChildAt(index);
			}
		}

		return entryView;
	}

	/**
	 * messLiveRoomId is "ownerId|conversationId|sender[|subscriberId]", for example
	 * "12|34|Ann|56". It needs at least three segments, and a blank conversation or subscriber
	 * segment becomes null. Parse errors are not caught here.
	 */
	public final void handleRequest(Long messageId, String message, String messLiveRoomId) {

		String[] messageSegments = messLiveRoomId.split("\\|");
		Long ownerId = Long.parseLong(messageSegments[0]);
		Long conversationId = !AppUtils.isBlank(messageSegments[1]) ? Long.parseLong(messageSegments[1]) : null;
		String sender = messageSegments[2];
		Long subscriberId = messageSegments.length > 3 && !AppUtils.isBlank(messageSegments[3]) ? Long.parseLong(messageSegments[3]) : null;

		// An invitation whose owner is the current user closes this activity. The notice then goes
		// through mainActivity, which is not a broadcast activity, so it is parked as a pending
		// message.
		if (AppSession.instance.currentUser.getUserId().equals(ownerId)) {
			activity.finish();

			showMessage(mainActivity, AppUtils.getString(R.string.msg_send_live_inv_self, message), 3);
		} else {
			Member member = new Member();
			member.setJoinedAt(ownerId);
			member.setUpdatedAt(conversationId);
			member.setPoints(subscriberId);
			member.setName(sender);
			member.setAddress(AppUtils.getString(R.string.msg_send_live_inv, sender));
			member.markOnline();
			// The invite line keeps the incoming message id in balance and is queued for the
			// worker thread.
			member.setBalance(messageId);

			queueMessage(member, true, false);
		}
	}

	/**
	 * First restores the toolbar, using the tag of the panel's first child, which must be a
	 * String.
	 */
	public final void hidePanel(boolean isAnimate) {
		try {
			RelativeLayout panelLayout = (RelativeLayout) activity.findViewById(R.id.moodLayout);

			if (panelLayout.getChildCount() > 0) {
				View childView = panelLayout.getChildAt(0);

				if (childView != null && childView.getTag() != null) {
					setToolbarVisibility((String) childView.getTag(), true);
				}
			}

			if (panelLayout.getVisibility() == View.VISIBLE) {
				// The animated path slides the panel down by its own height over 300 ms; fillAfter
				// keeps it off screen once the animation ends. AnimationCallback and AppTask 14,
				// posted 100 ms later, get the panel and the animation. The other path clears the
				// panel immediately.
				if (isAnimate) {
					Animation outAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
							panelLayout.getHeight());
					outAnimation.setDuration(300);
					outAnimation.setFillAfter(true);
					outAnimation.setAnimationListener(new AnimationCallback(this, panelLayout));
					panelLayout.startAnimation(outAnimation);
					activity.getHandler().postDelayed(
							new AppTask(this, 14, outAnimation, panelLayout), 100);
				} else {
					clearLayout(panelLayout);
				}
			}
			// The navigation bar color is reset even when the panel was not visible.
			activity.updateNavigationBarColor(2131099855, false);
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	public final boolean isAllowedLink(String url) {

		boolean isValid;

		String lowerUrl = url.toLowerCase(Locale.ENGLISH);
		String baseUrl = UiUtils.getSessionToken();
		int drawableFlags = ChatImageDrawable.NO_FLAGS;

		if (lowerUrl.contains(baseUrl + "/img/stickers/")
				|| UiUtils.getDefaultText().startsWith("http://192.168.1")) {
			isValid = true;
		} else {

			isValid = !(lowerUrl.contains("https://") || lowerUrl.contains("http://")
					|| lowerUrl.contains("www.") || lowerUrl.contains("www.")
					|| lowerUrl.contains("ftp://"));

			if (isValid) {
				Pattern p = Pattern
						.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$");
				Matcher m = p.matcher(lowerUrl);
				isValid = !m.find(); // no match
			}
		}

		if (!isValid) {
			activity.showToast("You can not send links!");
		}

		return isValid;
	}

	/**
	 * Acts only while expanded. A true callbackAction collapses the list and leaves isExpanded
	 * false; a false one re-applies the expanded height. When the list is collapsed, nothing
	 * changes.
	 */
	public final void toggleExpanded(boolean callbackAction) {

		if (isExpanded) {
			if (callbackAction) {
				setExpanded(false);
			} else {
				setExpanded(true);
			}

			isExpanded = !callbackAction;
		}
	}

	/**
	 * Unless disableTransactions is set, any layout transition on the list is removed before
	 * scrolling. The final scroll forces an adapter reset, but it is still subject to the
	 * three-second throttle.
	 */
	public final void refreshList(boolean disableTransactions) {
		messageAdapter.notifyDataSetChanged();

		if (!disableTransactions) {
			if (messageList.getLayoutTransition() != null) {
				messageList.setLayoutTransition(null);
			}
		}

		scrollToBottom(false, true, false);
	}

	/**
	 * The address is "id|name". It becomes a level 4 tip line whose balance holds the current
	 * profile's user id, and the line is queued for the worker thread.
	 */
	public final void handleTipMessage(Member member) {
		try {
			if (!AppUtils.isBlank(member.getAddress()) &&
					member.getAddress().contains("|")) {
				String[] messageSegments = member.getAddress().split("\\|");

				if (!AppUtils.isBlank(messageSegments[0])) {
					BaseActivity activity = ActivityTracker.getTopActivity();
					Long by = Long.parseLong(messageSegments[0]);
					String msg = AppUtils.getString(R.string.msg_tip_programmer,
							messageSegments[1]);
					Long memberId = by;
					String name = messageSegments[1];
					member.setName(name);
					member.setJoinedAt(memberId);
					member.setAddress(msg);
					member.setLevel(4);
					member.markOnline();
					member.setBalance(AppSession.instance.userProfile.getCurrent().getUserId());

					queueMessage(member, true, false);

					// When the current user is the named id, the dialog goes through the main
					// activity held as TaskHandler's context; otherwise it goes through the top
					// activity.
					if (AppSession.instance.currentUser.getUserId().equals(memberId)) {
						MainActivity activity1 = (MainActivity) TaskHandler.getInstance().context;
						showMessage(activity1, msg, 4);
					} else {
						showMessage(activity, msg, 4);
					}

					refreshUser(memberId);
				}
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	public final void handleCallMessage(Member member) {
		try {
			if (!AppUtils.isBlank(member.getAddress()) &&
					member.getAddress().contains("|")) {

				String[] messageSegments = member.getAddress().split("\\|");
				Long memberId = Long.parseLong(messageSegments[0]);
				String name = messageSegments[1];
				String msg;

				// time from the message, converted from seconds to minutes
				Integer latitude = null;

				// For example, "7|Ann|150" gives 2 minutes, while "7|Ann|45" gives 0 and takes the
				// zero-minute texts.
				if (messageSegments.length > 2 && AppUtils.isNumeric(messageSegments[2])) {
					latitude = Integer.parseInt(messageSegments[2]) / 60;
				}

				// When the call concerns the current user, this activity closes and the notice
				// goes through mainActivity. The status is 3 when there is no time and 2
				// otherwise, and the room's request time is recorded.
				if (AppSession.instance.currentUser.getUserId().equals(memberId)) {

					activity.finish();
					if (latitude == null) {
						msg = AppUtils.getString(2131951810,
								member.getName());
						showMessage(mainActivity, msg, 3);
					} else if (latitude <= 0) {
						msg = AppUtils.getString(2131952117,
								member.getName());
						showMessage(mainActivity, msg, 2);
					} else {
						msg = AppUtils.getString(2131952169,
								member.getName(), String.valueOf(latitude));
						showMessage(mainActivity, msg, 2);
					}

					Long streamRoomId = room.getParentId();
					// remember when the room was last requested
					if (streamRoomId != null) {
						LiveBroadcastPresenter.lastRequestTimes.put(streamRoomId,
								DateUtils.currentTimeMillis());
					} else {
						boolean isPlaying = LiveBroadcastPresenter.isPlaying;
					}
				} else {
					// Other viewers get an admin line: level 3 without a time, level 2 with one.
					// The original joinedAt moves to balance.
					member.setLevel(latitude == null ? 3 : 2);
					member.setUpdatedAt(null);
					member.setPoints(null);
					member.markOnline();
					member.setBalance(member.getJoinedAt());
					member.setJoinedAt(memberId);
					member.setAdmin(true);
					member.setName(name);

					if (latitude == null) {
						member.setAddress(AppUtils.getString(2131951809, name));
					} else if (latitude <= 0) {
						member.setAddress(AppUtils.getString(2131952116, name));
					} else {
						member.setAddress(AppUtils.getString(2131952168,
								name, String.valueOf(latitude)));
					}

					queueMessage(member, true, false);
				}

				refreshUser(memberId);
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	/**
	 * The address is "by|name[|followed]": sendInvite's followed id, follower and followed name. The
	 * followed name is wrapped in bold colored HTML before it is put into the text; none gives an empty bold span.
	 */
	public final void handleGiftNotice(Member member) {
		try {
			if (!AppUtils.isBlank(member.getAddress()) &&
					member.getAddress().contains("|")) {

				String[] messageSegments = member.getAddress().split("\\|");

				if (!AppUtils.isBlank(messageSegments[0])) {
					Long by = Long.parseLong(messageSegments[0]);
					String name = messageSegments[1];
					String gcost = (messageSegments.length > 2 ? messageSegments[2] : "");

					// The third segment, or an empty string when it is missing, is wrapped in bold
					// pink HTML before being put into the localized text.
					gcost = "<font color='#fe4e89'><b>" + gcost + "</b></font>";

					String msg = AppUtils.getString(R.string.msg_send_gift, gcost);

					member.markPremium();
					member.setRemark("F");
					member.setAddress(msg);
					queueMessage(member, true, false);

					// Only when the current user is the "by" id is the relation counter 2 raised
					// through an Order carrying that id.
					if (AppSession.instance.currentUser.getUserId().equals(by)) {

						Order order = new Order();
						order.setUserId(by);
						ViewHelper.updateRelationCounter(2, true, order);
					}
				}
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	/**
	 * The address is "by|name[|reason]". isHost compares the member's joinedAt with the current
	 * profile's user id. Every branch ends by dropping the "by" user's tile through refreshUser.
	 */
	public final void handleAdminMessage(Member member) {
		try {
			if (!AppUtils.isBlank(member.getAddress()) &&
					member.getAddress().contains("|")) {

				String[] messageSegments = member.getAddress().split("\\|");

				if (!AppUtils.isBlank(messageSegments[0])) {
					Long by = Long.parseLong(messageSegments[0]);
					String name = messageSegments[1];
					String reason = (messageSegments.length > 2 ? messageSegments[2] : null);
					boolean isHost = member.getJoinedAt().equals(AppSession.instance.userProfile.getCurrent().getUserId());

					// The current user is the target. With a reason, the activity closes and shows
					// either the bad-word template or the raw reason, with status 1.
					if (AppSession.instance.currentUser.getUserId().equals(by)) {

						if (!AppUtils.isBlank(reason)) {
							activity.finish();

							if ("badword".equals(reason)) {
								String message = AppUtils.getString(2131952023, "Admin");
								showMessage(mainActivity, message, 1);
							} else {
								showMessage(mainActivity, reason, 1);
							}
						} else {
							// Without a reason, a host sends command 432 with "by|name" for the
							// room before closing and then shows the ban naming "Admin". Anyone
							// else sees the ban naming the member.
							if (isHost) {
								chatCommandHandler.sendToServer(chatCommandHandler.screen.room.getParentId(), by + "|"
										+ AppSession.instance.currentUser.getName(), 432);
								activity.finish();

								String message = AppUtils.getString(R.string.msg_user_ban,
										"Admin");
								showMessage(mainActivity, message, 4);
							} else {
								activity.finish();

								String message = AppUtils.getString(R.string.msg_user_ban,
										member.getName());
								showMessage(mainActivity, message, 1);
							}
						}
					} else {
						// Other viewers get a rewritten line: the old joinedAt moves to balance,
						// and joinedAt and name become the affected user's.
						member.setPoints(null);
						member.setUpdatedAt(null);
						member.markOnline();
						member.setBalance(member.getJoinedAt());
						member.setJoinedAt(by);
						member.setName(name);

						if (isHost && !"badword".equals(reason)) {
							String roomName = name;

							// The display name is the host room's category name, or the matching
							// tile's category name; if neither is found, the name from the address
							// is kept.
							if (by.equals(room.getHostId())) {
								if (room != null && room.getCategory() != null) {
									roomName = room.getCategory().getName();
								}
							} else {
								// look the user up among the other viewers
								if (layoutManager != null && layoutManager.tiles != null) {
									Iterator iter = layoutManager.tiles.iterator();
									ListItemHolder record;
									while (iter.hasNext()) {
										record = (ListItemHolder) iter.next();
										if (record != null && record.profile != null && record.profile.getCategory() != null
												&& by.equals(record.profile.getCategory().getUserId())) {
											roomName = record.profile.getCategory().getName();

											break;
										}
									}
								}
							}

							String msg = AppUtils.getString(R.string.msg_tip_programmer, roomName);
							member.setAddress(msg);
							member.setBalance(AppSession.instance.userProfile.getCurrent().getUserId());
							member.setLevel(4);
							showMessage(mainActivity, msg, 4);
						} else {
							// A level 1 line shows the bad-word template, the raw reason, or a
							// default text naming the user.
							member.setLevel(1);

							if (!AppUtils.isBlank(reason)) {
								if ("badword".equals(reason)) {
									String message = AppUtils.getString(
											2131952022, name);
									member.setAddress(message);
								} else {
									member.setAddress(reason);
								}
							} else {
								member.setAddress(AppUtils.getString(
										2131952024, name));
							}
						}

						queueMessage(member, true, false);
					}

					refreshUser(by);
				}
			}
		} catch (Exception ux) {
			CrashReporter.instance.logError(ux, true);
		}
	}

	/**
	 * A local update re-sends the text with command 403 first. Only experience 2 changes the list:
	 * every adapter item with the same memberId takes the new text and experience, and the list
	 * refreshes. Any other value leaves the list as it is.
	 */
	public final void updateMessageStatus(Member member, boolean remote) {
		if (!remote) {
			chatCommandHandler.sendOrQueue(member.getMemberId(), room.getParentId(),
					member.getAddress(), 403);
		}

		if (messageAdapter != null) {
			if (messageAdapter.getCount() > 0) {
				if (member.getExperience() == 2) {
					for (Object object : messageAdapter.items) {
						Member lostDetect = (Member) object;
						if (lostDetect.getMemberId() != null && lostDetect.getMemberId().equals(member.getMemberId())) {
							lostDetect.setAddress(member.getAddress());
							lostDetect.setExperience(member.getExperience());
						}
					}

					refreshList(false);
				}
			}
		}
	}


}
