/*
 * Lists the members of a group and lets the group owner, or in role "M" the member shown, act on
 * them. getView reuses rows through MemberViewHolder and fills them from each DatedRecord and its
 * source. It shows accept and decline buttons for role "R", or a promote button for role "M", each
 * wired to a ModerationClickListener. removeMember sends the action through the presenter, drops
 * the member from the items and lowers the group's matching counter so the activity title stays in
 * step.
 */
package R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.storage.ImageLoader;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;

import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.DatedRecord;
import com.mobile.eris.model.UserProfile;

import java.sql.Timestamp;
import java.util.Date;

public final class MembersAdapter extends AdAwareAdapter {
    public GroupMembersActivity membersActivity;
    /**
     * "R" and "M" choose the buttons shown and the counter lowered on removal; any other value
     * shows no buttons and changes no counter.
     */
    public String role;
    public UserProfile group;
    public ProfileListLoader presenter;

    public static void removeMember(MembersAdapter adapter, DatedRecord member, String role) {
        UserProfile group = adapter.group;
        // The action is sent with the member's third id and the given role before the local list
        // is rebuilt.
        adapter.presenter.sendProfileAction(group.getId(), member.getThirdId(), role);

        Object[] list = adapter.items;
        // The new array is sized for every entry but one. With one item or none it stays null, and
        // null is what mergeItems receives.
        int size = list.length - 1;

        Object[] filtered = null;
        if (size > 0) {
            filtered = new Object[size];
            int i = 0;
            for (Object item : list) {
                // Only DatedRecord entries whose third id differs from the member's are copied, so
                // items of other types are dropped as well.
                if (item instanceof DatedRecord) {
                    DatedRecord kept = ((DatedRecord) item);
                    if (!(member.getThirdId()).equals((kept).getThirdId())) {
                        filtered[i] = kept;
                        ++i;
                    }
                }
            }
        }

        adapter.mergeItems(filtered, false, true);
        adapter.notifyDataSetChanged();
        String last = adapter.role;
        // Role "R" lowers the rank and role "M" lowers the level by one, clamped at zero. For
        // example, a rank of 0 becomes -1 and is reset to 0.
        if ("R".equals(last)) {
            group.setRank(group.getRank() - 1);
            if (group.getRank() < 0) {
                group.setRank(0);
            }
        } else if ("M".equals(last)) {
            group.setLevel(group.getLevel() - 1);
            if (group.getLevel() < 0) {
                group.setLevel(0);
            }
        }

        adapter.membersActivity.refreshTitle();
    }

    @Override
    public final void addItems(Object[] items, boolean refresh) {
        this.mergeItems(items, refresh, true);
    }

    @Override
    public final View getView(int rowPosition, View row, ViewGroup parent) {
        MemberViewHolder holder;
        DatedRecord record;

        boolean canModerate;

        try {
            // A null row is inflated and its views are cached in a new holder stored as the tag; a
            // recycled row gets its holder back from the tag.
            if (row == null) {
                row = inflater.inflate(2131558545, null);
                holder = new MemberViewHolder();

                holder.nameView = (TextView) row.findViewById(2131364258);
                ViewHelper.applyTextOptions(holder.nameView);

                holder.subtitleView = (TextView) row.findViewById(2131364257);
                holder.avatarView = (ImageView) row.findViewById(2131364259);
                holder.timeView = (TextView) row.findViewById(2131364255);
                holder.statusIcon = (ImageView) row.findViewById(2131364256);
                holder.acceptButton = (AppCompatButton) row.findViewById(2131362479);
                holder.declineButton = (AppCompatButton) row.findViewById(2131362480);
                holder.promoteButton = (AppCompatButton) row.findViewById(2131362481);
                row.setTag(holder);

            } else {
                holder = (MemberViewHolder) row.getTag();
            }

            record = (DatedRecord) getItem(rowPosition);
            holder.member = record;

            if (record.getSource().getGrade().equals(1)) {
                holder.avatarView.setImageResource(2131231404);

            } else {
                holder.avatarView.setImageResource(2131231401);
            }

            holder.nameView.setText(AppUtils.formatFullName(record.getSource().getName(), record.getSource().getAge(), record.getSource().isAccessible()));
            if (holder.member.getSource().isRejected()) {
                holder.subtitleView.setText(AppUtils.getResString(2131952967));

            } else {
                holder.subtitleView.setText(record.getSource().getRegion() + ", " + record.getSource().getMessage());
            }

            Date date = record.getCreatedDate();
            String dateText;
            // A missing created date leaves the time view empty instead of keeping the previous
            // row's text.
            if (date != null) {
                dateText = DateUtils.formatShortDate(new Timestamp(date.getTime()));
            } else {
                dateText = "";
            }
            holder.timeView.setText(dateText);
            row.setBackgroundColor(0);

            ((ImageLoader) MainActivity.appServices.imageLoader).loadFromOrder(record.getSource(), "smallImage=true&circle=true", holder.statusIcon, "circle");
            // All three buttons are hidden on every bind, so a recycled row does not keep another
            // member's buttons. The code below reveals only those that apply.
            holder.acceptButton.setVisibility(View.GONE);
            holder.declineButton.setVisibility(View.GONE);
            holder.promoteButton.setVisibility(View.GONE);

            // Moderation is open when the current user's last seen value equals the group's owner
            // id.
            canModerate = AppSession.instance.currentUser.getLastSeen().equals(group.getOwnerId());

        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
            // On failure the row is returned as it is, skipping the button setup, which needs the
            // holder, record and flag set above.
            return row;
        }

        String role = this.role;

        try {
            if (canModerate || ("M".equals(role) && AppSession.instance.currentUser.getLastSeen().equals(record.getThirdId()))) {

                if ("R".equals(role)) {

                    holder.acceptButton.setVisibility(View.VISIBLE);
                    holder.declineButton.setVisibility(View.VISIBLE);

                    holder.acceptButton.setOnClickListener(new ModerationClickListener(this, record, 0));
                    holder.declineButton.setOnClickListener(new ModerationClickListener(this, record, 1));
                    return row;

                } else if ("M".equals(role)) {

                    holder.promoteButton.setVisibility(View.VISIBLE);
                    holder.promoteButton.setOnClickListener(new ModerationClickListener(this, record, 2));
                }
            }

        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }

        return row;
    }

    public MembersAdapter(Object[] items) {
        super(items);
    }
}
