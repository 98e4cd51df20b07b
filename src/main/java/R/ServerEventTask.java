/*
 * Turns one server event into changes on a live broadcast screen. run parses the numeric command
 * code, then one if/else chain picks a single handler; most handlers build a Member from the
 * stored fields with ChatOverlayPanel.createMessage and pass it, often with the content payload,
 * to the screen, its layout manager, next-match controller, seat manager, invite manager or
 * ChatCommandHandler's static helpers. Each handler catches its own exception, logs it and
 * returns, so a failing handler also skips the final step. That final step reads count tags from
 * chatMessage and refreshes the screen's counters while the activity is still running.
 */
package R;

import android.app.Activity;

import app.callback.CallbackRouter;
import com.mobile.eris.model.Member;
import app.ui4.AppSession;
import app.dialogs.AppDialogs;
import app.ui3.SessionController;
import app.ui3.WordGameManager;
import app.live.overlay.ReactionOverlay;
import app.broadcast.seats.BroadcastSeatManager;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.HashMap;

public final class ServerEventTask implements Runnable {

    /**
     * Gives every branch its screen (owner.screen) and activity (owner.activity), and is passed to
     * ChatCommandHandler's static helpers.
     */
    public final ChatCommandHandler owner;

    /**
     * Decimal command number as text; run parses it with Integer.parseInt, so a value such as "
     * 405" or "405a" is logged and ends the task.
     */
    public final String code;

    /**
     * Carries tagged values such as <bcc>, <blc> or <an_data> that run pulls out with
     * AppUtils.getTagValue; it is also the first argument of each createMessage call.
     */
    public final String chatMessage;

    /**
     * Forwarded unchanged into createMessage and showEventDialog; run reads it nowhere else.
     */
    public final Long messageId;

    /**
     * The event's user id: matched against "L-" content and the session user's getLastSeen in 401,
     * compared with getLastSeen in the gift case, and used directly by the removal, presence and
     * queue calls.
     */
    public final Long senderId;

    // The event's addressee (uid); the warning dialog's listener reads it.
    public final Long userId;

    /**
     * Passed as the name argument to createMessage, showEventDialog and handleUserUpdate.
     */
    public final String senderName;

    /**
     * Per-command payload, read in run as seatOrStateSource: a bare "true", a pipe-separated list,
     * a tagged string or free text depending on the command.
     */
    public final String content;

    /**
     * Only forwarded to createMessage and showEventDialog.
     */
    public final String senderSex;

    /**
     * Stores the values without checking them; all parsing waits until run, so a bad code surfaces
     * only when the task runs.
     */
    public ServerEventTask(ChatCommandHandler owner, String code, String chatMessage, Long messageId, Long senderId, Long uid, String senderName, String content, String senderSex) {
        this.owner = owner;
        this.code = code;
        this.chatMessage = chatMessage;
        this.messageId = messageId;
        this.senderId = senderId;
        this.userId = uid;
        this.senderName = senderName;
        this.content = content;
        this.senderSex = senderSex;
    }

    @Override
    public final void run() {
        // An empty code ends the task before parsing without logging; a non-numeric one is logged
        // by the catch below. Either way nothing else runs, including the counter update at the
        // end.
        String commandCode = this.code;
        int numericCode;
        try {
            AppUtils.checkpoint(193);
            if (AppUtils.isEmpty(commandCode)) {
                return;
            }
            numericCode = Integer.parseInt(commandCode);
        } catch (Exception e) {
            CrashReporter.instance.logException(e);
            return;
        }

        String chatMessage = this.chatMessage;
        int cmdType = numericCode;
        Long messageId = this.messageId;
        Long senderId = this.senderId;

        ChatCommandHandler owner = this.owner;

        // Four event-dialog codes share one call; the code itself is passed so showEventDialog can
        // tell them apart.
        if (cmdType == 413 || cmdType == 414 || cmdType == 415 || cmdType == 416) {
            try {
                owner.showEventDialog(chatMessage, messageId, senderId, this.senderName, this.content, this.senderSex, cmdType);
            } catch (Exception ex) {
                CrashReporter.instance.logException(ex);
                return;
            }
        } else {
            // From here on the content payload is read through this name; its shape depends on the
            // command, e.g. "true", "true|42" or a tagged string.
            String seatOrStateSource = this.content;

            // Each branch below logs and returns on failure, which skips the counter update after
            // the chain; a branch that completes, and 425 which does nothing, fall through to it.
            if (cmdType == 419) {
                try {
                    // 419, 422 and 423 pass only the content to static dialog helpers; no Member
                    // is built for them.
                    ChatCommandHandler.showWarning(owner, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 422) {
                try {
                    ChatCommandHandler.showAlert(owner, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 423) {
                try {
                    ChatCommandHandler.showNotice(owner, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 420) {
                try {
                    String senderSex = this.senderSex;
                    String senderName = this.senderName;

                    // 420 and 421 run the same three steps and differ only in the flag given to
                    // applyRecordUpdate: true for 420, false for 421.
                    Member created = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, senderName, senderSex, seatOrStateSource);
                    ChatCommandHandler.showTopThumbnails(owner, chatMessage);
                    ChatCommandHandler.applyRecordUpdate(owner, created, true);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 421) {
                try {
                    String senderSex = this.senderSex;
                    String senderName = this.senderName;

                    Member created = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, senderName, senderSex, seatOrStateSource);
                    ChatCommandHandler.showTopThumbnails(owner, chatMessage);
                    ChatCommandHandler.applyRecordUpdate(owner, created, false);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 441) {
                try {
                    String senderSex = this.senderSex;
                    String senderName = this.senderName;

                    Member created = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, senderName, senderSex, seatOrStateSource);
                    // The premium mark and the address text are set before queueMessage so the
                    // panel receives the member with them.
                    created.markPremium();
                    // Only the exact lowercase content "true" counts as active; "True", "true|1"
                    // or null all take the else branch.
                    boolean active = "true".equals(seatOrStateSource);

                    ChatOverlayPanel panel;
                    if (active) {
                        panel = owner.screen;
                        String avatarText = AppUtils.getString(2131952120);
                        created.setAddress(avatarText);
                        // The message is queued before updateAvatar, which gets the same text as
                        // the member's address together with the active flag.
                        panel.queueMessage(created, true, false);
                        owner.screen.updateAvatar(avatarText, true);
                    } else {
                        panel = owner.screen;
                        String avatarText = AppUtils.getString(2131952122);
                        created.setAddress(avatarText);
                        panel.queueMessage(created, true, false);
                        owner.screen.updateAvatar(avatarText, false);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 449) {
                try {
                    String senderSex = this.senderSex;
                    String senderName = this.senderName;

                    Member created = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, senderName, senderSex, seatOrStateSource);
                    created.markPremium();
                    String privacyToken = "<secured>";
                    // Unlike 441, the flag is read from a tag inside the content rather than from
                    // the whole content. The secured flag is applied before the message is added.
                    String privacyVal = AppUtils.getTagValue(seatOrStateSource, privacyToken);
                    boolean secured = "true".equals(privacyVal);

                    if (secured) {
                        created.setAddress(AppUtils.getString(2131952101));
                    } else {
                        created.setAddress(AppUtils.getString(2131952102));
                    }
                    owner.screen.setPrivateMode(secured);
                    owner.screen.addMessage(created, true, false);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 443) {
                try {
                    String senderSex = this.senderSex;
                    String senderName = this.senderName;

                    Member created = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, senderName, senderSex, seatOrStateSource);
                    // 443 hands the raw content to the layout manager along with the member;
                    // nothing is parsed here.
                    owner.screen.layoutManager.onRemoteStateChanged(created, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 435) {
                try {
                    String senderSex = this.senderSex;
                    String senderName = this.senderName;

                    Member created = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, senderName, senderSex, seatOrStateSource);
                    created.markPremium();
                    // The member's name fills the format arguments, and the result becomes its
                    // address before addMessage.
                    String formatted = AppUtils.formatString(2131952087, new Object[]{created.getName()});
                    created.setAddress(formatted);
                    owner.screen.addMessage(created, true, false);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 426) {
                try {
                    // No Member is built: the screen updates the user from id, name and raw
                    // content.
                    owner.screen.handleUserUpdate(senderId, this.senderName, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 403) {
                try {
                    // 403 adds a chat line only for non-empty content; with empty or null content
                    // the branch does nothing, yet the counter update still runs.
                    boolean hasMessage = !AppUtils.isEmpty(seatOrStateSource);
                    if (hasMessage) {
                        String st = this.chatMessage;
                        String senderSex = this.senderSex;
                        String senderName = this.senderName;
                        String msg = this.content;

                        Member created = ChatOverlayPanel.createMessage(st, messageId, senderId, senderName, senderSex, msg);
                        // Unlike the other addMessage calls in this chain, the third argument is
                        // true here.
                        owner.screen.addMessage(created, true, true);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 402) {
                try {
                    // 402 is the leave counterpart of 401: it ends with presence false where 401
                    // ends with true.
                    boolean push = false;
                    // Order is participant drop, thumbnail and side lists, user removal, then presence
                    // cleared.
                    owner.screen.layoutManager.dropParticipant(push, senderId, null, false);

                    ChatCommandHandler.showTopThumbnails(owner, chatMessage);
                    ChatCommandHandler.showSideList(owner, chatMessage);

                    LiveBroadcastScreen screen = owner.screen;
                    screen.removeUser(senderId);

                    boolean top = false;
                    owner.screen.updateUserPresence(senderId, top);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 410) {
                try {
                    boolean push = true;
                    // 410 drops the participant with push true and passes the content, unlike the
                    // null content of 402.
                    owner.screen.layoutManager.dropParticipant(push, senderId, seatOrStateSource, false);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 405) {
                try {
                    String senderSex = this.senderSex;
                    String senderName = this.senderName;

                    Member created = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, senderName, senderSex, seatOrStateSource);
                    String blockedLabel = AppUtils.getString(2131951835);
                    created.setAddress(blockedLabel);
                    created.markPremium();

                    if (seatOrStateSource != null && seatOrStateSource.contains("|")) {
                        // split takes a regex, so the pipe must be escaped. Only the first field
                        // is read here: "true|42" asks to join with audio only, "false|42" with video. Without a pipe,
                        // the whole content must equal "true".
                        String[] parts = seatOrStateSource.split("\\|");
                        // parts[0] is compared exactly, so "true|42" blocks and "TRUE|42" does
                        // not; fields after the first are not read in this branch.
                        boolean blocked = "true".equals(parts[0]);
                        created.setBlocked(blocked);
                    } else {
                        // Without a pipe only the exact content "true" blocks; null skips the
                        // split above and, since "true".equals(null) is false, leaves the member
                        // unblocked.
                        boolean blocked = "true".equals(seatOrStateSource);
                        created.setBlocked(blocked);
                    }

                    // While next-match is on, the member goes only to its queue. Participant removal, the
                    // friend-request list and the chat message are all skipped.
                    if (owner.screen.nextMatchController.isEnabled()) {
                        owner.screen.nextMatchController.addEntry(created);
                    } else if (owner.screen.layoutManager != null) {
                        // The participant lookup uses the member's join time; a match is removed
                        // from the layout with the screen's host mode.
                        if (owner.screen.layoutManager.isParticipant(created.getJoinedAt())) {
                            owner.screen.layoutManager.leaveParticipant(created.getJoinedAt(), owner.screen.isHostMode());
                        }

                        // removeEntry runs before add, so anything it takes out of joinRequests
                        // cannot be the entry added on the next line.
                        ChatCommandHandler.removeMember(owner, owner.screen.joinRequests, created);
                        owner.screen.joinRequests.add(created);

                        // The list is refreshed after the add so the new request appears, and only
                        // then is the chat line added.
                        owner.screen.refreshList();
                        boolean seenRef = true;
                        owner.screen.addMessage(created, seenRef, false);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 406) {
                try {
                    ChatOverlayPanel panel = owner.screen;
                    // 406 undoes 405: removal by sender id from joinRequests, then a refresh, and
                    // a next-match removal only while that mode is on.
                    panel.removeFromList(panel.joinRequests, senderId, false);
                    owner.screen.refreshList();

                    if (owner.screen.nextMatchController.isEnabled()) {
                        owner.screen.nextMatchController.removeEntry(senderId);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 407) {
                try {
                    owner.activity.showSnackBar(2131951831);

                    LiveBroadcastScreen screen = owner.screen;
                    // Recording 407 here is what lets a later 408 pass the audioState check.
                    screen.audioState = 407;
                    screen.updateAudioIcon(false);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 408) {
                try {
                    LiveBroadcastScreen screen = owner.screen;
                    // audioState holds the last stage state (405 to 408). Repeated 408 events do
                    // nothing until another state (406, 407) resets it, so the dialog opens once per change.
                    if (screen.audioState != 408) {
                        // audioState is set before the broadcast check, so with no broadcast the
                        // dialog is skipped and further 408 events stay ignored too.
                        screen.audioState = 408;
                        screen.updateAudioIcon(false);

                        // The default true is always replaced: by the first field when a pipe is
                        // present, otherwise by the whole content; "false|3" gives false and null
                        // gives false.
                        boolean enabled = true;
                        if (seatOrStateSource != null && seatOrStateSource.contains("|")) {
                            String[] parts = seatOrStateSource.split("\\|");
                            boolean micEnabledState = "true".equals(parts[0]);
                            enabled = micEnabledState;
                        } else {
                            boolean micEnabledState = "true".equals(seatOrStateSource);
                            enabled = micEnabledState;
                        }

                        if (owner.screen.getBroadcast() != null) {
                            AppDialogs dialogs = AppDialogs.INSTANCE;
                            com.mobile.eris.activity.BaseActivity host = owner.activity;
                            boolean silent = false;
                            String message = null;
                            boolean cancelable = false;
                            // The listener receives this task and the parsed flag; the dialog is
                            // shown with a null message and cancelable false.
                            DismissListener listener = new DismissListener(1, this, enabled);
                            dialogs.showBroadcastWarning(host, silent, message, cancelable, listener);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 409) {
                try {
                    String senderSex = this.senderSex;
                    String senderName = this.senderName;

                    Member target = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, senderName, senderSex, seatOrStateSource);

                    // Stays null unless the content has a pipe; null lets the host check below
                    // pass.
                    Long localUserId = null;

                    if (seatOrStateSource != null && seatOrStateSource.contains("|")) {
                        // Expected layout is flag|userId|timeout|alias|nickname, e.g.
                        // "true|77|5000|a1|n1" sets blocked, localUserId 77, timeout 5000, the
                        // alias and the decoded nickname.
                        String[] parts = seatOrStateSource.split("\\|");
                        boolean enabled = "true".equals(parts[0]);
                        target.setBlocked(enabled);
                        // parts[1] is required: "true|" splits to one element because split drops
                        // trailing empty strings, so this index throws and the branch is logged
                        // and ends; a non-numeric id ends it the same way.
                        localUserId = Long.parseLong(parts[1]);
                        if (parts.length >= 3 && !AppUtils.isEmpty(parts[2])) {
                            // A non-numeric third field throws here, so the alias and nickname are
                            // not set and the join below does not run.
                            long timeout = Long.parseLong(parts[2]);
                            target.setTimeoutMs(timeout);
                        }
                        if (parts.length >= 4 && !AppUtils.isEmpty(parts[3])) {
                            target.setAlias(parts[3]);
                        }
                        // A missing or empty fifth field sets the nickname from senderId, e.g. senderId 1234
                        // gives "1234". Empty third or fourth fields are skipped without clearing
                        // earlier values.
                        if (parts.length >= 5 && !AppUtils.isEmpty(parts[4])) {
                            String nick = AppUtils.decodeValue(parts[4]);
                            target.setNickname(nick);
                        } else {
                            String fallback = String.valueOf(senderId);
                            target.setNickname(fallback);
                        }
                    } else {
                        boolean enabled = "true".equals(seatOrStateSource);
                        target.setBlocked(enabled);
                    }

                    // The join goes ahead only with a broadcast and either no id (no pipe) or an
                    // id equal to the host id: "true|77" joins when the host id is 77 and is
                    // skipped when it is 78.
                    if (owner.screen.getBroadcast() != null && (localUserId == null || localUserId.equals(owner.screen.getBroadcast().getHostId()))) {
                        owner.screen.layoutManager.onParticipantJoined(target, null, seatOrStateSource);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 442) {
                try {
                    // 442 hands the content and sender id to the next-match controller without
                    // building a member.
                    owner.screen.nextMatchController.handleMessage(seatOrStateSource, senderId);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 445) {
                try {
                    // The interactive layer is cast; if it is another type, the ClassCastException
                    // is logged and the task ends.
                    BroadcastSeatManager seatMgr =
                        (BroadcastSeatManager) owner.screen.getInteractiveLayer();
                    seatMgr.handleSeatMessage(seatOrStateSource, senderId);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 448) {
                try {
                    ReactionOverlay overlay = owner.screen.getCommentHelper();
                    String overlayTs = this.chatMessage;
                    String senderSex = this.senderSex;
                    String senderName = this.senderName;
                    String overlayContent = this.content;

                    Member msg = ChatOverlayPanel.createMessage(overlayTs, messageId, senderId, senderName, senderSex, overlayContent);
                    // The content reaches the overlay twice: inside the member and as the second
                    // argument.
                    overlay.enqueueReaction(msg, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 446) {
                try {
                    // The <bcc> count is applied before the game sees the message; a non-numeric
                    // value throws, skipping both the hand-off and the counter update.
                    String bccVal = AppUtils.getTagValue(chatMessage, "<bcc>");
                    if (!AppUtils.isEmpty(bccVal)) {
                        owner.screen.stats.setBccCount(Integer.parseInt(bccVal));
                    }
                    // The word-game handler comes from getGuestListController().getState(); 447
                    // below uses the controller itself.
                    WordGameManager wg = owner.screen.getGuestListController().getState();
                    String msgTs = this.chatMessage;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;
                    String msgContent = this.content;

                    Member msg = ChatOverlayPanel.createMessage(msgTs, messageId, senderId, extra, senderSex, msgContent);
                    wg.handleMessage(msg, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 447) {
                try {
                    String bccVal = AppUtils.getTagValue(chatMessage, "<bcc>");
                    if (!AppUtils.isEmpty(bccVal)) {
                        owner.screen.stats.setBccCount(Integer.parseInt(bccVal));
                    }
                    SessionController gc = owner.screen.getGuestListController();
                    String msgTs = this.chatMessage;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;
                    String msgContent = this.content;

                    Member msg = ChatOverlayPanel.createMessage(msgTs, messageId, senderId, extra, senderSex, msgContent);
                    // 447 repeats the <bcc> step, then gives the member and content to the
                    // controller's handleServerMessage.
                    gc.handleServerMessage(msg, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 450) {
                try {
                    // Only the content is used; no member is built.
                    owner.screen.getVersusRoundController().handleVersusStatus(seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 411) {
                // 411, 444, 417, 432 and 418 share one shape: build the member, then call one
                // panel handler with it alone.
                try {
                    ChatOverlayPanel panel = owner.screen;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    panel.handleCallMessage(msg);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 444) {
                try {
                    ChatOverlayPanel panel = owner.screen;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    panel.handleUnblockNotice(msg);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 417) {
                try {
                    ChatOverlayPanel panel = owner.screen;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    panel.handleTipMessage(msg);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 432) {
                try {
                    ChatOverlayPanel panel = owner.screen;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    panel.handleAdminMessage(msg);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 418) {
                try {
                    ChatOverlayPanel panel = owner.screen;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    panel.handleGiftNotice(msg);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 430) {
                try {
                    // 430 and 439 pass only the content to the screen; 440 also passes
                    // chatMessage.
                    owner.screen.applyStatus(seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 436) {
                try {
                    // 433, 434 and 436 to 438 each build the member and pass it with the raw
                    // content to one screen method.
                    LiveBroadcastScreen screen = owner.screen;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    screen.applyMemberState(msg, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 437) {
                try {
                    LiveBroadcastScreen screen = owner.screen;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    screen.applyMemberRole(msg, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 438) {
                try {
                    LiveBroadcastScreen screen = owner.screen;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    screen.applyMemberStatus(msg, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 439) {
                try {
                    owner.screen.applySettings(seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 440) {
                try {
                    owner.screen.applyPayload(chatMessage, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 433) {
                try {
                    LiveBroadcastScreen screen = owner.screen;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    screen.applyMemberInfo(msg, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 434) {
                try {
                    LiveBroadcastScreen screen = owner.screen;
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    screen.applyMemberExtra(msg, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 425) {
                // 425 is ignored here
            } else if (cmdType == 451) {
                try {
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    // 451 passes only the member to the screen's notice call.
                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    owner.screen.showMemberNotice(msg);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 456) {
                try {
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    // 456 and 457 are the add and remove pair for guest invites; both get the
                    // member and the content.
                    owner.screen.getInviteManager().getGuestInvites().onInvite(msg, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 457) {
                try {
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);
                    owner.screen.getInviteManager().getGuestInvites().onInviteRemoved(msg, seatOrStateSource);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 455) {
                try {
                    // The <an_data> value is passed as is, even when empty; the 401 branch checks
                    // for emptiness first.
                    String anData = AppUtils.getTagValue(chatMessage, "<an_data>");
                    owner.screen.getAnnouncementManager().showAnnouncement(anData);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else if (cmdType == 401) {
                try {
                    String senderSex = this.senderSex;
                    String extra = this.senderName;

                    Member msg = ChatOverlayPanel.createMessage(chatMessage, messageId, senderId, extra, senderSex, seatOrStateSource);

                    // Content equal to "L-" plus the user id, e.g. "L-42" for senderId 42, marks the
                    // event as the same user. That suppresses both the join message and the
                    // favorite handling.
                    boolean differentUser = true;
                    if (!AppUtils.isEmpty(seatOrStateSource) &&
                        seatOrStateSource.equals("L-" + senderId)) {
                        differentUser = false;
                    }

                    if (differentUser) {
                        // Progress comes from getBroadcast().getStage(), so for a different user a
                        // null broadcast throws here and ends the branch.
                        int progress = owner.screen.getBroadcast().getStage();
                        HashMap statuses = ChatCommandHandler.statusByTarget;

                        // The join message is shown only while the broadcast's progress is below
                        // 5. The member is sent the current guest streams regardless.
                        if (progress < 5) {
                            String seatedStatus = AppUtils.getString(2131952037);
                            msg.setAddress(seatedStatus);
                            msg.markPremium();

                            ChatOverlayPanel panel = owner.screen;
                            boolean refresh = true;
                            panel.queueMessage(msg, refresh, false);
                        }
                    }

                    // This block runs only when the event's user equals the session user's
                    // getLastSeen value. It restores draft, score, call, challenge, seats,
                    // announcement and history from tags in chatMessage.
                    Long lastSeen = AppSession.instance.currentUser.getLastSeen();
                    Long targetUserId = senderId;
                    // The comparison uses Long.equals, so the two ids match by value.
                    if (lastSeen.equals(targetUserId)) {
                        String draft = AppUtils.getTagValue(chatMessage, "<bgf>");
                        // draftText takes whatever the <bgf> lookup yields, even with no tag,
                        // while the score below is set only for a non-empty <bsc>.
                        owner.screen.draftText = draft;
                        owner.screen.updateDraftText();

                        String scoreStr = AppUtils.getTagValue(chatMessage, "<bsc>");
                        if (!AppUtils.isEmpty(scoreStr)) {
                            // A non-numeric <bsc> throws and skips the rest of this branch,
                            // including the stream, list and presence updates.
                            int score = Integer.parseInt(scoreStr);
                            owner.screen.setScore(score);
                        }

                        String netStatsFlag = AppUtils.getTagValue(chatMessage, "<bnm>");
                        if ("true".equals(netStatsFlag)) {
                            // A "true" <bnm> turns next-match on; the router wraps this task for
                            // the controller's callback.
                            CallbackRouter router = new CallbackRouter(this, 15);
                            owner.screen.nextMatchController.applyEnabled(true, false, router);
                        }

                        String challengeFlag = AppUtils.getTagValue(chatMessage, "<bao>");
                        if ("true".equals(challengeFlag)) {
                            // Only "true" opens the challenge; any other value leaves its state
                            // unchanged.
                            owner.screen.setChallengeOpen(true);
                        }

                        String barcodeFlag = AppUtils.getTagValue(chatMessage, "<bco>");
                        if ("true".equals(barcodeFlag)) {
                            String hostMutedFlag =
                                AppUtils.getTagValue(chatMessage, "<bco_host_muted>");
                            // Muting is applied only when <bco> is "true"; then any
                            // <bco_host_muted> value other than "true" unmutes.
                            boolean hostMuted = "true".equals(hostMutedFlag);
                            owner.screen.getBroadcast().setMuted(hostMuted);

                            int seats = 0;
                            String seatsVal = AppUtils.getTagValue(chatMessage, "<bco_seats>");
                            if (!AppUtils.isEmpty(seatsVal)) {
                                seats = Integer.parseInt(seatsVal);
                            }

                            BroadcastSeatManager seatMgr =
                                (BroadcastSeatManager) owner.screen.getInteractiveLayer();
                            int minSeats = 2;
                            // Seat count has a floor of 2: a missing value gives 0 and then 2, "1"
                            // gives 2, and "6" stays 6.
                            if (seats < 2) {
                                seats = minSeats;
                            }
                            seatMgr.seatCount = seats;

                            BroadcastSeatManager seatRef =
                                (BroadcastSeatManager) owner.screen.getInteractiveLayer();
                            // refreshSeats runs after seatCount is written so the refresh sees the
                            // new count.
                            seatRef.refreshSeats();
                        }

                        String anData = AppUtils.getTagValue(chatMessage, "<an_data>");
                        if (!AppUtils.isEmpty(anData)) {
                            owner.screen.getAnnouncementManager().showAnnouncement(anData);
                        }

                        // History comes last in this block, after the state it restores.
                        ChatCommandHandler.showHistory(owner, chatMessage);
                    }

                    // notifyRemoteStream runs for every 401, whether the event is the user's own
                    // or not.
                    owner.screen.layoutManager.notifyRemoteStream(msg);

                    String invPr = AppUtils.getTagValue(chatMessage, "<inv_pr>");
                    // Only null is filtered, so a tag value that is present but empty still
                    // reaches onPendingInvite.
                    if (invPr != null) {
                        owner.screen.getInviteManager().getPendingInvites().onPendingInvite(msg, invPr);
                    }

                    ChatCommandHandler.showTopThumbnails(owner, chatMessage);
                    ChatCommandHandler.showSideList(owner, chatMessage);

                    if (differentUser) {
                        ChatCommandHandler.showFavorite(owner, chatMessage, msg);
                    }

                    // Presence is set last, after the stream and list updates.
                    owner.screen.updateUserPresence(senderId, true);
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            } else {
                try {
                    // Codes not listed above are routed by parseLeadingId's result: 1 shows a VIP
                    // label from parseSecondField, 2 handles a gift, and any other mode does
                    // nothing and falls through to the counter update.
                    int mode = ChatCommandHandler.parseLeadingId(owner, seatOrStateSource);

                    if (mode == 1) {
                        String extra = ChatCommandHandler.parseSecondField(owner, seatOrStateSource);
                        owner.screen.getVipLabelManager().show(extra);
                    } else if (mode == 2) {
                        String msgTs = this.chatMessage;
                        String senderSex = this.senderSex;
                        String extra = this.senderName;
                        String msgContent = this.content;

                        Member msg = ChatOverlayPanel.createMessage(msgTs, messageId, senderId, extra, senderSex, msgContent);

                        String text;
                        // The checks run in order, so content holding both "thumbsup" and
                        // "nextmatch_gift" gets the thumbs-up text; "wordgame_gift" and
                        // "puzzle_gift" share one text, and anything else gets the default.
                        if (seatOrStateSource != null && seatOrStateSource.contains("thumbsup")) {
                            text = AppUtils.getString(2131952167);
                        } else if (seatOrStateSource != null &&
                                seatOrStateSource.contains("nextmatch_gift")) {
                            String line1 = AppUtils.getString(2131952837);
                            String line2 = AppUtils.getString(2131952838);
                            // The two strings are joined with a single space.
                            text = line1 + " " + line2;
                        } else if (seatOrStateSource != null &&
                            (seatOrStateSource.contains("wordgame_gift") ||
                             seatOrStateSource.contains("puzzle_gift"))) {
                            text = AppUtils.getString(2131952228);
                        } else {
                            text = AppUtils.getString(2131951936);
                        }
                        msg.setAddress(text);
                        msg.markPremium();

                        // handleGift runs after the address and premium mark are set and before
                        // the message is queued.
                        owner.screen.handleGift(msg, seatOrStateSource);

                        // When the sender is the session user, draftText becomes the member's
                        // getCountry value.
                        if (AppSession.instance.currentUser.getLastSeen().equals(senderId)) {
                            String draft = msg.getCountry();
                            owner.screen.draftText = draft;
                        }

                        ChatOverlayPanel panel = owner.screen;
                        boolean refresh = true;
                        panel.queueMessage(msg, refresh, false);

                        ChatCommandHandler.showSideList(owner, chatMessage);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logException(ex);
                    return;
                }
            }
        }

        try {
            // Runs only when no branch returned; it is skipped when the screen or activity is
            // missing or the activity is finishing.
            if (owner.screen != null && owner.activity != null &&
                !owner.activity.isFinishing()) {
                // Each count tag is applied only when non-empty; e.g. a <bvc> value of 120 sets
                // the viewer count to 120.
                String blcStr = AppUtils.getTagValue(chatMessage, "<blc>");
                if (!AppUtils.isEmpty(blcStr)) {
                    // One try covers all tags, so a non-numeric <blc> also skips <bvc>, <bdc>,
                    // <bcoi> and refreshCounters, with the error logged.
                    int blc = Integer.parseInt(blcStr);
                    owner.screen.getBroadcast().setLikeCount(blc);
                }

                String bvcStr = AppUtils.getTagValue(chatMessage, "<bvc>");
                if (!AppUtils.isEmpty(bvcStr)) {
                    int bvc = Integer.parseInt(bvcStr);
                    owner.screen.getBroadcast().setViewerCount(bvc);
                }

                String bdcStr = AppUtils.getTagValue(chatMessage, "<bdc>");
                if (!AppUtils.isEmpty(bdcStr)) {
                    int bdc = Integer.parseInt(bdcStr);
                    owner.screen.getBroadcast().setBdcCount(bdc);
                }

                String bcoiFlags = AppUtils.getTagValue(chatMessage, "<bcoi>");
                if (!AppUtils.isEmpty(bcoiFlags)) {
                    // The static helper applies the <bcoi> flags to the broadcast's category.
                    LiveBroadcastScreen.applyProfileFlags(owner.screen.getBroadcast().getCategory(), bcoiFlags);
                }

                // refreshCounters runs even when no count tag was present.
                owner.screen.refreshCounters();
            }
        } catch (Exception ex) {
            CrashReporter.instance.logException(ex);
        }
    }
}
