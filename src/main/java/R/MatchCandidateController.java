/*
 * Translates match candidates to and from tag strings and keeps a list of candidate rows on the
 * broadcast screen in step with them. Outgoing messages (choice, queue, camera, cancelJoin) are
 * built as concatenated tags and sent through broadcastScreen.chatCommandHandler. Incoming
 * candidate lists are cut into per-candidate blocks, parsed into Member objects and diffed by
 * profile id against the rows already shown, each row carrying its Member as its tag. The activity
 * in controller and broadcastScreen must be set before any instance method runs.
 * showCandidateProfile records pendingProfileId, which cancelJoin later checks, and isSelf steers
 * both the status text and which profile reportMatch records.
 */
package R;

import android.util.TypedValue;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SyncManager;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.gifts.GameHandler;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.ProfileInfo;
import com.mobile.eris.model.ProfileInfoList;

import java.util.ArrayList;

/**
 * Shows match candidates on the live broadcast screen and sends the
 * choice, queue, camera and cancelJoin messages as XML tags.
 */
public final class MatchCandidateController {

    /**
     * Serves as the Context for every view, drawable, string colour and dp conversion here, and as
     * the root for findViewById.
     */
    public LiveVideoBroadcastActivity controller;
    /**
     * Chooses between the two status strings in updateStatusLabel and, in reportMatch, whether the
     * partner's or the room's own profile is stored.
     */
    public boolean isSelf;


    /**
     * Null means no partner is pending; cancelJoin sends only when the given partner's id equals
     * this value.
     */
    public Long pendingProfileId;
    /**
     * Supplies chatCommandHandler for all outgoing messages, plus matchPanel, room and
     * nextMatchController used below.
     */
    public LiveBroadcastScreen broadcastScreen;

    /**
     * Appends the action and the candidate's fields as XML tags.
     */
    public static void appendCandidateXml(StringBuffer sb, Member candidate, String action) {
        // Values are concatenated as they are, with no escaping, and a null field is written as
        // the text "null". The bio goes into nm_city, which parseCandidate reads back into the
        // bio, so the pair round-trips.
        sb.append("<nm_action>" + action + "</nm_action>");
        sb.append("<nm_profileid>" + candidate.getProfileId() + "</nm_profileid>");
        sb.append("<nm_age>" + candidate.getAge() + "</nm_age>");
        sb.append("<nm_city>" + candidate.getBio() + "</nm_city>");
        sb.append("<nm_countrycode>" + candidate.getCountryCode() + "</nm_countrycode>");
        sb.append("<nm_gender>" + candidate.getGender() + "</nm_gender>");
        sb.append("<nm_coi>" + candidate.getCoi() + "</nm_coi>");
        sb.append("<nm_name>" + candidate.getName() + "</nm_name>");
        sb.append("<nm_profilephotoid>" + candidate.getProfilePhotoId() + "</nm_profilephotoid>");
        sb.append("<nm_avatarid>" + candidate.getAvatarId() + "</nm_avatarid>");
    }

    /**
     * Join list with commas; null for an empty list.
     */
    public static String joinCommaSeparated(ArrayList<String> list) {
        StringBuffer sb = null;
        // CollectionUtils.isEmpty treats null as empty, so both null and an empty list return null
        // rather than "".
        if (!CollectionUtils.isEmpty(list)) {
            sb = new StringBuffer();
            for (String item : list) {
                sb.append(item).append(",");
            }
            // Drops the comma added after the last item: ["a","b"] becomes "a,b," and then "a,b".
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb == null ? null : sb.toString();
    }

    /**
     * Builds a room record holding the candidate's profile.
     */
    public static LiveRoom buildProfileRecord(Member candidate) {
        LiveRoom r = new LiveRoom();
        r.setProfileId(candidate.getProfileId());
        // The Order acts as the profile record and takes the candidate's profile id as its own id.
        Order order = new Order();
        order.setId(candidate.getProfileId());
        order.setName(candidate.getName());
        order.setProfilePhotoId(candidate.getProfilePhotoId());
        // Member keeps age as text; a non-numeric age leaves the Order's age at its default.
        if (AppUtils.isNumeric(candidate.getAge())) {
            order.setAge(Integer.parseInt(candidate.getAge()));
        }
        order.setGender(candidate.getGender());
        // The candidate's bio becomes the city, matching the nm_city mapping used in the tag
        // format.
        order.setCity(candidate.getBio());
        order.setCountryCode(candidate.getCountryCode());
        order.setAvatarId(candidate.getAvatarId());
        r.setProfile(order);
        return r;
    }

    /**
     * Reads a candidate from its XML block.
     */
    public static Member parseCandidate(String block) {
        Member candidate = new Member();
        // The profile id is required: if the tag value is not a valid long, parseLong throws and
        // the exception reaches the caller (refreshCandidates catches and logs it).
        candidate.setProfileId(Long.parseLong(AppUtils.getTagValue(block, "<nm_profileid>")));
        String photoId = AppUtils.getTagValue(block, "<nm_profilephotoid>");
        // Photo and avatar ids are optional and stay unset when their tags are missing or empty.
        if (!AppUtils.isNullOrEmpty(photoId)) {
            candidate.setProfilePhotoId(Long.parseLong(photoId));
        }
        String avatarId = AppUtils.getTagValue(block, "<nm_avatarid>");
        if (!AppUtils.isNullOrEmpty(avatarId)) {
            candidate.setAvatarId(Long.parseLong(avatarId));
        }
        // The remaining fields are stored as raw strings, with nm_city going into the bio.
        candidate.setAge(AppUtils.getTagValue(block, "<nm_age>"));
        candidate.setBio(AppUtils.getTagValue(block, "<nm_city>"));
        candidate.setCountryCode(AppUtils.getTagValue(block, "<nm_countrycode>"));
        candidate.setGender(AppUtils.getTagValue(block, "<nm_gender>"));
        candidate.setCoi(AppUtils.getTagValue(block, "<nm_coi>"));
        candidate.setName(AppUtils.getTagValue(block, "<nm_name>"));
        return candidate;
    }

    /**
     * Clears the candidate list and hides the view.
     */
    public static void clearCandidates(View view) {
        // A null view is ignored. Rows are removed before hiding, and refreshCandidates makes the
        // view visible again when candidates return.
        if (view != null) {
            ((LinearLayout) view.findViewById(2131364123)).removeAllViews();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Places alternating star icons along one edge ("L", "B", "R" or "T") of the given area.
     */
    public final void spawnEdgeIcons(ViewGroup root, View anchorView, Point origin,
                        Point dimens, int gap, int size, String side) {
        // The decorated area runs from origin to origin + dimens in the root's coordinates.
        float startX = origin.x;
        float startY = origin.y;
        float endX = startX + dimens.x;
        float endY = startY + dimens.y;

        // Matters only on the bottom edge: when root is the anchor, icons sit fully inside the
        // area (endY - size), otherwise they are centred on the edge line (endY - half size).
        boolean isSelfView = root.equals(anchorView);
        float axisA; // current position along the edge
        float axisEnd;

        // Determine edge endpoints based on side
        if ("L".equals(side)) {
            // Left and right edges run vertically over the full height; bottom and top run
            // horizontally but stop at endX - size, so the last icon does not pass the right end.
            axisA = startY;
            axisEnd = endY;
        } else if ("B".equals(side)) {
            axisA = startX;
            axisEnd = endX - size;
        } else if ("R".equals(side)) {
            axisA = startY;
            axisEnd = endY;
        } else if ("T".equals(side)) {
            axisA = startX;
            axisEnd = endX - size;
        } else {
            // An unknown side gives an empty range, so the loop below adds nothing.
            axisA = 0;
            axisEnd = 0;
        }

        int idx = 0;
        // One icon per gap step: a 100 px edge with a 20 px gap gets icons at offsets 0, 20, 40,
        // 60 and 80, five in all.
        while (axisA < axisEnd) {
            ImageView star = new ImageView(controller);
            // Even-numbered icons tilt +15° and odd ones -15°, each with its own drawable; a zero
            // duration applies the rotation at once.
            if (idx % 2 == 0) {
                star.animate().rotation(15).setDuration(0);
                star.setImageDrawable(controller.getDrawable(2131231262));
            } else {
                star.animate().rotation(-15).setDuration(0);
                star.setImageDrawable(controller.getDrawable(2131231263));
            }
            int nextSize = (int) (size + Math.random() * 0);
            // Half size by integer division before widening to float, so a 21 px icon gives 10,
            // not 10.5.
            float itemR = nextSize / 2;
            star.setLayoutParams(new ViewGroup.LayoutParams(nextSize, nextSize));
            if ("L".equals(side)) {
                // Centres the icon horizontally on the left edge line.
                star.setX(startX - itemR);
                star.setY(axisA);
            } else if ("B".equals(side)) {
                star.setX(axisA);
                if (isSelfView) {
                    star.setY(endY - nextSize);
                } else {
                    star.setY(endY - itemR);
                }
            } else if ("R".equals(side)) {
                // Centres the icon horizontally on the right edge line.
                star.setX(endX - itemR);
                star.setY(axisA);
            } else if ("T".equals(side)) {
                star.setX(axisA);
                // Centres the icon vertically on the top edge line.
                star.setY(startY - itemR);
            }
            axisA += gap;
            ViewHelper.addViewQuietly(root, star);
            idx++;
        }
    }

    /**
     * Places star icons along each edge named in {@code edges}.
     */
    public final void spawnSideIcons(ViewGroup root, View anchorView, Point origin,
                               Point dimens, String edges) {
        // Gap and size are both 8 dp, so icons sit edge to edge along each side.
        int gap = AppUtils.dpToPx(controller, 8);
        int size = AppUtils.dpToPx(controller, 8);
        // Each letter found in edges draws that edge once, in the order L, B, T, R; a repeated
        // letter does not draw its edge twice.
        if (edges.contains("L")) spawnEdgeIcons(root, anchorView, origin, dimens, gap, size, "L");
        if (edges.contains("B")) spawnEdgeIcons(root, anchorView, origin, dimens, gap, size, "B");
        if (edges.contains("T")) spawnEdgeIcons(root, anchorView, origin, dimens, gap, size, "T");
        if (edges.contains("R")) spawnEdgeIcons(root, anchorView, origin, dimens, gap, size, "R");
    }

    /**
     * Adds a row for the candidate to the candidate list.
     */
    public final void addCandidateItem(View parentView, Member candidate) {
        // A null parentView adds nothing.
        if (parentView != null) {
            LinearLayout matchLists = parentView.findViewById(2131364123);
            int smallPad = AppUtils.dpToPx(controller, 5);
            // Build row
            LinearLayout row = new LinearLayout(controller);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-2, -2);
            // The first row gets 0.8 × smallPad above and below (about 4 px when smallPad is 5
            // px); later rows get only a top margin of smallPad.
            if (matchLists.getChildCount() > 0) {
                rowParams.setMargins(0, smallPad, 0, 0);
            } else {
                rowParams.setMargins(0, (int) Math.round(smallPad * 0.8),
                        0, (int) Math.round(smallPad * 0.8));
            }
            // Left padding is 0.4 × smallPad, e.g. 2 px for a 5 px smallPad.
            row.setPadding((int) Math.round(smallPad * 0.4), 0, 0, 0);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int avatarSize = AppUtils.dpToPx(controller, 27);
            int iconSize = AppUtils.dpToPx(controller, 20);
            // Avatar
            ImageView avatarImg = new ImageView(controller);
            avatarImg.setLayoutParams(new LinearLayout.LayoutParams(avatarSize, avatarSize));
            ViewHelper.addViewQuietly(row, avatarImg);
            // load avatar image
            String imgUrl = UiUtils.getSessionToken()
                    + "/image?fileId=" + candidate.getProfilePhotoId()
                    + "&avatarId=" + candidate.getAvatarId()
                    + "&personId=" + candidate.getProfileId()
                    + "&sex=" + candidate.getGender() + "&smallImage=true&circle=true";
            ((ImageLoader) ((MainActivity) TaskHandler.getInstance().context).services.imageLoader)
                    .load(imgUrl, avatarImg, "circle");
            // Name label
            TextView nameLabel = new TextView(controller);
            // Uses the parent's LayoutParams width, so the parent needs a fixed pixel width: 300
            // px with 40 px icons and a 54 px avatar leaves 300 - 80 - 54 = 166 px.
            int labelWidth = parentView.getLayoutParams().width - iconSize * 2 - avatarSize;
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelWidth, -2);
            labelParams.setMargins(smallPad, 0, 0, 0);
            // The name is shortened with AppUtils.truncate using a limit of 10.
            String charName = AppUtils.truncate(10, candidate.getName(), false);
            nameLabel.setText(charName);
            nameLabel.setTextColor(controller.getResources().getColor(2131099857));
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            nameLabel.setMaxLines(1);
            nameLabel.setLayoutParams(labelParams);
            ViewHelper.addViewQuietly(row, nameLabel);
            // Action icon
            ImageView actionIcon = new ImageView(controller);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.setMargins(smallPad, 0, 0, 0);
            actionIcon.setLayoutParams(iconParams);
            actionIcon.setImageDrawable(controller.getDrawable(2131231162));
            ViewHelper.addViewQuietly(row, actionIcon);
            // Row click handler; the tag lets refreshCandidates find the candidate
            row.setOnClickListener(new ButtonClickHandler(this, candidate, 10));
            row.setTag(candidate);
            // Rows are appended at the end, so rows added later appear below those already shown.
            ViewHelper.addViewQuietly(matchLists, row);
        }
    }

    /**
     * Hides the partner's icon and progress and shows the status text.
     */
    public final void updateStatusLabel(Member partner) {
        AppCompatActivity activity = controller;
        RelativeLayout chatLayout = activity.findViewById(2131362625);
        TextView statusView = chatLayout.findViewById(2131364131);
        ImageViewObserver statusIcon = chatLayout.findViewById(2131364130);
        View statusProgress = chatLayout.findViewById(2131364129);
        // The UI part needs all three views; when any is missing it is skipped, but the
        // current-user check below still runs.
        if (statusView != null && statusIcon != null && statusProgress != null) {
            statusIcon.setVisibility(View.GONE);
            statusProgress.setVisibility(View.GONE);
            // isSelf decides which of the two status strings is shown.
            if (isSelf) {
                statusView.setText(AppUtils.getString(2131952799));
            } else {
                statusView.setText(AppUtils.getString(2131952802));
            }
            statusView.setTextColor(activity.getResources().getColor(2131100816));
            ((RelativeLayout.LayoutParams) statusView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout.LayoutParams) statusView.getLayoutParams()).bottomMargin = AppUtils.dpToPx(activity, 0);
            // Setting the same params again makes the view lay itself out with the changed rules.
            statusView.setLayoutParams(statusView.getLayoutParams());
        }
        // Only when the partner is the current user
        if (AppSession.instance.currentUser.getId().equals(
                partner.getProfileId())) {
            broadcastScreen.matchPanel.setActive(false);
        }
    }

    /**
     * Remembers the partner and loads the partner's image into the status icon.
     */
    public final void showCandidateProfile(Member partner) {
        RelativeLayout chatLayout = controller.findViewById(2131362625);
        View infoLayout = chatLayout.findViewById(2131364128);
        TextView statusView = chatLayout.findViewById(2131364131);
        ImageViewObserver statusIcon = chatLayout.findViewById(2131364130);
        View statusProgress = chatLayout.findViewById(2131364129);
        if (statusView != null && statusIcon != null && statusProgress != null) {
            // Recorded only when the status views exist, so cancelJoin can act on this partner
            // only after it has been shown here.
            pendingProfileId = partner.getProfileId();
            // Sizes the icon to infoLayout's measured size, which is 0 by 0 if infoLayout has not
            // been measured yet.
            statusIcon.setLayoutParams(new RelativeLayout.LayoutParams(
                    infoLayout.getMeasuredWidth(), infoLayout.getMeasuredHeight()));
            // Padding is a quarter of the width on every side: a 120 px box gets 30 px, leaving a
            // 60 px image in the middle.
            int avatarPadding = (infoLayout.getMeasuredWidth() / 4) + 0;
            statusIcon.setPadding(avatarPadding, avatarPadding, avatarPadding, avatarPadding);
            String avatarUrl = UiUtils.getSessionToken()
                    + "/image?fileId=" + partner.getProfilePhotoId()
                    + "&avatarId=" + partner.getAvatarId()
                    + "&personId=" + partner.getProfileId()
                    + "&sex=" + partner.getGender() + "&smallImage=true";
            // The listener is attached before the load starts, so it sees the image change when
            // the load completes.
            statusIcon.setImageChangeListener(
                    new GameHandler(this, statusProgress, statusIcon, partner, statusView));
            ((ImageLoader) ((MainActivity) TaskHandler.getInstance().context).services.imageLoader)
                    .load(avatarUrl, statusIcon, "loadAsBitmap");
        }
    }

    /**
     * Sends cancelJoin if the partner is the pending one.
     */
    public final void cancelJoin(Member partner) {
        try {
            // Only the pending partner triggers a message; for anyone else nothing is sent.
            // pendingProfileId is left as it is afterwards.
            if (pendingProfileId != null && pendingProfileId.equals(partner.getProfileId())) {
                StringBuffer sb = new StringBuffer();
                appendCandidateXml(sb, partner, "cancelJoin");
                broadcastScreen.chatCommandHandler.sendRequestUpdate(sb.toString());
            }
        } catch (Exception e) {
            // Failures while building or sending are logged and not rethrown.
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sends the choice for the room's profile.
     */
    public final void sendChoice(LiveRoom roomRecord, boolean accepted) {

        // Uses the same tag set as appendCandidateXml, but reads it from the room's Order profile,
        // with coi derived by AppUtils.getCoi and an extra nm_matched flag.
        StringBuffer sb = new StringBuffer("<nm_action>choice</nm_action>");
        sb.append("<nm_profileid>" + roomRecord.getProfileId() + "</nm_profileid>");
        sb.append("<nm_age>" + roomRecord.getProfile().getAge() + "</nm_age>");
        sb.append("<nm_city>" + roomRecord.getProfile().getCity() + "</nm_city>");
        sb.append("<nm_countrycode>" + roomRecord.getProfile().getCountryCode() + "</nm_countrycode>");
        sb.append("<nm_gender>" + roomRecord.getProfile().getGender() + "</nm_gender>");
        sb.append("<nm_coi>" + AppUtils.getCoi(roomRecord.getProfile()) + "</nm_coi>");
        sb.append("<nm_name>" + roomRecord.getProfile().getName() + "</nm_name>");
        sb.append("<nm_profilephotoid>" + roomRecord.getProfile().getProfilePhotoId() + "</nm_profilephotoid>");
        sb.append("<nm_avatarid>" + roomRecord.getProfile().getAvatarId() + "</nm_avatarid>");
        sb.append("<nm_matched>" + accepted + "</nm_matched>");
        String tags = joinCommaSeparated(null);
        if (!AppUtils.isEmpty(tags)) {
            sb.append("<nm_tags>" + tags + "</nm_tags>");
        }
        // There is no try block here, so any exception from the room record or the send reaches
        // the caller.
        broadcastScreen.chatCommandHandler.sendRequestUpdate(sb.toString());
    }

    /**
     * Send queue update with up to seven next candidates.
     */
    public final void sendQueue(HistoryStack queue) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("<nm_action>queue</nm_action>");
            sb.append("<nm_queueu>");
            // An empty queue still sends the action and an empty wrapper.
            if (!queue.isEmpty()) {
                int added = 0;
                for (int i = 0; i < queue.size(); i++) {
                    // A non-BattleCell entry throws ClassCastException, which the catch below
                    // logs; nothing is sent in that case.
                    BattleCell cell = (BattleCell) queue.get(i);
                    // Only cells that are selected and have index 0 are sent.
                    if (cell.selected && cell.index == 0) {
                        sb.append("<nm_candidate>");
                        appendCandidateXml(sb, cell.player, "nextcandidate");
                        sb.append("</nm_candidate>");
                        added++;
                        // The check runs after the increment, so the loop stops once added reaches
                        // 7, giving at most seven candidates.
                        if (added > 6) break;
                    }
                }
            }
            sb.append("</nm_queueu>");
            broadcastScreen.chatCommandHandler.sendRequestUpdate(sb.toString());
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Syncs the shown candidate rows with the candidates in the XML.
     */
    public final void refreshCandidates(View parentView, String xml) {
        try {
            // Null or empty input clears and hides the list.
            if (!AppUtils.isEmpty(xml)) {
                // Parse candidate elements
                ArrayList<Member> parsed = new ArrayList<>();
                int cursor = 0;
                // Each block runs from the opening tag up to, but not including, the closing tag,
                // and parseCandidate reads the inner tags from it. With
                // "<nm_candidate>A</nm_candidate><nm_candidate>B</nm_candidate>", the first block
                // is found at 0 and its end at 15, the cursor moves on to 16, and the next search
                // finds the second block at 30.
                while ((cursor = xml.indexOf("<nm_candidate>", cursor)) != -1) {
                    int end = xml.indexOf("</nm_candidate>", cursor);
                    // With no closing tag, indexOf returns -1; the cursor then moves only one
                    // character forward and no later opener can be completed.
                    if (end > 0) {
                        parsed.add(parseCandidate(xml.substring(cursor, end)));
                        cursor = end;
                    }
                    cursor++;
                }
                // Input that has text but no complete candidate block is treated like an empty
                // list.
                if (parsed.size() == 0) {
                    clearCandidates(parentView);
                    return;
                }
                if (parentView != null) {
                    parentView.setVisibility(View.VISIBLE);
                    LinearLayout matchLists = parentView.findViewById(2131364123);
                    // Remove items not in new list
                    ArrayList<View> toRemove = new ArrayList<>();
                    for (int i = 0; i < matchLists.getChildCount(); i++) {
                        View child = matchLists.getChildAt(i);
                        // Only rows tagged with a Member take part; any other child of the list is
                        // left in place.
                        if (child.getTag() != null && child.getTag() instanceof Member) {
                            Member existing = (Member) child.getTag();
                            boolean retained = false;
                            for (Member n : parsed) {
                                if (n.getProfileId().equals(existing.getProfileId())) {
                                    retained = true;
                                    break;
                                }
                            }
                            if (!retained) toRemove.add(child);
                        }
                    }
                    for (View view : toRemove) {
                        matchLists.removeView(view);
                    }
                    // Add items not already displayed
                    for (Member c : parsed) {
                        boolean found = false;
                        for (int i = 0; i < matchLists.getChildCount(); i++) {
                            View child = matchLists.getChildAt(i);
                            if (child.getTag() != null && child.getTag() instanceof Member) {
                                Member existing = (Member) child.getTag();
                                if (c.getProfileId().equals(existing.getProfileId())) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            addCandidateItem(parentView, c);
                        }
                    }
                }
            } else {
                clearCandidates(parentView);
            }
        } catch (Exception e) {
            // Logs parse or view errors, leaving the list in whatever state it had reached.
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Stores an accepted match and passes the updated match list to the main activity.
     */
    public final void reportMatch(LiveRoom partnerRoom, boolean accepted, ArrayList<String> tags) {
        // A rejected match stores and reports nothing.
        if (accepted) {
            boolean self = isSelf;
            try {
                Order sourceProfile = null;
                // When isSelf is set, the partner's profile is stored; otherwise the broadcast
                // room's own profile is stored.
                if (self) {
                    sourceProfile = partnerRoom.getProfile();
                } else {
                    sourceProfile = broadcastScreen.room.getProfile();
                }
                ProfileInfo matchInfo = new ProfileInfo(0);
                // With no profile available, nothing is stored and the badge is not updated.
                if (sourceProfile != null) {
                    matchInfo.setAge(String.valueOf(sourceProfile.getAge()));
                    matchInfo.setDescription(sourceProfile.getDescription());
                    matchInfo.setSelf(self);
                    matchInfo.setDistrict(sourceProfile.getCityName());
                    matchInfo.setCountryCode(sourceProfile.getCountryCode());
                    matchInfo.setGender(sourceProfile.getGender());
                    matchInfo.setUserId(sourceProfile.getId());
                    matchInfo.setName(sourceProfile.getName());
                    matchInfo.setProfileId(sourceProfile.getId());
                    matchInfo.setProfilePhotoId(sourceProfile.getProfilePhotoId());
                    // Null or empty tags give a null tag string.
                    matchInfo.setTags(joinCommaSeparated(tags));
                    // The match is stamped with the current time in milliseconds.
                    matchInfo.setTime(DateUtils.now().getTime());
                    // addMatch returns the updated list, which is passed on to the main activity's
                    // badge update with null as the first argument.
                    ProfileInfoList updatedMatches = SyncManager.getInstance().addMatch(matchInfo);
                    ((MainActivity) TaskHandler.getInstance().context)
                            .updateMatchesBadge(null, updatedMatches);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Send camera response.
     */
    public final void sendCameraResult(Long targetId, boolean approved) {
        // The type is "approved" when approved is true, otherwise "rejected".
        StringBuffer sb = new StringBuffer("<nm_action>camera</nm_action>")
                .append("<nm_ctype>" + (approved ? "approved" : "rejected") + "</nm_ctype>");
        sb.append("<nm_profileid>" + targetId + "</nm_profileid>");
        // nm_time carries the next-match controller's check interval in milliseconds. There is no
        // try block, so any exception reaches the caller.
        sb.append("<nm_time>" + broadcastScreen.nextMatchController.getCheckIntervalMs() + "</nm_time>");
        broadcastScreen.chatCommandHandler.sendRequestUpdate(sb.toString());
    }
}
