/*
 * Reacts to spinner selection in the live announcement view by making the chosen ProfileSummary
 * the current announcement. It copies that item's fields onto the view and shows its display name
 * as a single-line marquee. If speaker mode is on, the active announcement is first disabled on
 * the server and the enable and disable buttons are swapped. The disabling step is skipped when
 * the same index is chosen again without the forced flag.
 */
package R;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.mobile.eris.R;

import app.deviceinfo.CrashReporter;

import java.util.ArrayList;
import java.util.List;

public final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * When false, choosing the current index again only refreshes the display; when true, every
     * selection takes the disabling path.
     */
    public final boolean forced;

    public ItemSelectionListener(LiveAnnouncementView owner, boolean forced, ArrayList target) {
        this.owner = owner;
        this.forced = forced;
        this.target = target;
    }

    public final LiveAnnouncementView owner;
    /**
     * Items are read as ProfileSummary by position, so each element must be a ProfileSummary and
     * the position must lie within the list.
     */
    public final ArrayList target;

    @Override
    public final void onItemSelected(AdapterView adapterView, View ignore, int i, long j) {
        List list;
        try {
            list = this.target;
            if (!this.forced) {
                // With selectedIndex 2, choosing 2 again only refreshes; choosing 3 first turns
                // off an active announcement and then applies index 3.
                if (i == owner.selectedIndex) {
                    owner.selectedIndex = i;
                    owner.currentAnnouncement = (ProfileSummary) list.get(i);
                    LiveAnnouncementView liveAnnouncementView = owner;
                    // avatarUrl is stored as backgroundColor and status as textColor; applyColors
                    // is called after both are set.
                    liveAnnouncementView.backgroundColor = ((ProfileSummary) list.get(i)).avatarUrl;
                    liveAnnouncementView.textColor = ((ProfileSummary) list.get(i)).status;
                    TextView displayText = (TextView) liveAnnouncementView.container.findViewById(R.id.selectedDisplayText);
                    displayText.setText(((ProfileSummary) list.get(i)).displayName);
                    displayText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    displayText.setSingleLine(true);
                    owner.applyColors();
                    return;
                }
            }
            if (owner.isSpeakerMode) {
                // Switching to another announcement turns the active one off on the server.
                ChatCommandHandler chatCommandHandler = ((LiveBroadcastScreen) owner.parser.target).chatCommandHandler;
                // Command 455 carries the fixed disable payload; the speaker flag is cleared
                // locally right after sending, without waiting for a reply.
                chatCommandHandler.sendToServer(chatCommandHandler.screen.room.getStreamId(), "<an_action>disable</an_action>", 455);
                owner.isSpeakerMode = false;
                View btnEnable = (AppCompatButton) owner.container.findViewById(R.id.enableAnnouncementButton);
                View btnDisable = (AppCompatButton) owner.container.findViewById(R.id.disableAnnouncementButton);
                btnEnable.setVisibility(View.VISIBLE);
                btnDisable.setVisibility(View.GONE);
            }
            // Same display update as the early-return path, here reached after any disabling.
            owner.selectedIndex = i;
            owner.currentAnnouncement = (ProfileSummary) list.get(i);
            LiveAnnouncementView liveAnnouncementView2 = owner;
            liveAnnouncementView2.backgroundColor = ((ProfileSummary) list.get(i)).avatarUrl;
            liveAnnouncementView2.textColor = ((ProfileSummary) list.get(i)).status;
            TextView displayText = (TextView) liveAnnouncementView2.container.findViewById(R.id.selectedDisplayText);
            displayText.setText(((ProfileSummary) list.get(i)).displayName);
            displayText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            displayText.setSingleLine(true);
            owner.applyColors();
        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Clearing the selection leaves the current announcement and display unchanged.
     */
    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
