package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Member;

/**
 * Item clicks of two grids, chosen by kind. Kind 0: a sticker grid of StickerPanel (owner) other
 * than grp1's; items holds the sticker paths in grid order, and views the panel's views, whose
 * first one is shown again after the sticker is sent as its own message (onStickerSelected).
 * Kind 1: the member grid that ActivityActionHandler builds for a live screen; the clicked
 * member's profile opens from activity.
 */
public final class ItemClickHandler2 implements AdapterView.OnItemClickListener {
    public final Object owner;
    public final int kind;
    public final Object items;
    public final Object views;

    public ItemClickHandler2(Object owner, int kind, Object items, Object views) {
        this.owner = owner;
        this.kind = kind;
        this.items = items;
        this.views = views;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                try {
                    String[] stickers = (String[]) this.items;
                    StickerPanel.onStickerSelected((StickerPanel) this.owner, stickers[position]);
                    ((ImageView) ((ArrayList) this.views).get(0)).setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default:
                try {
                    Object item = parent.getAdapter().getItem(position);
                    // Only member rows open a profile.
                    if (item instanceof Member) {
                        BaseActivity activity = (BaseActivity) this.views;
                        Intent intent = new Intent(activity, ProfileActivity.class);
                        intent.putExtra("PROFILE_ID", ((Member) item).getJoinedAt());
                        activity.startActivity(intent);
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
        }
    }
}
