/*
 * Backs a list of swaps. Each row shows the from member's name and avatar, and for the to member
 * either a fixed MINE label with a mine icon or that member's name and avatar. Rows follow the
 * view holder pattern: a new row is inflated and its views are stored in its tag, and a recycled
 * row reads them back. The holder field is overwritten on each getView call, so it refers only to
 * the last row bound. Any failure while binding returns an empty placeholder View instead of
 * throwing.
 */
package overlay;

import app.bubble.ActionClickListener;
import app.callback.ImageLoader;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.game2.TileCell;
import app.game2.TileSwap;
import app.game2.WeaponType;
import app.gifts.PurchaseCallback;
import app.levels.CallHolder;
import app.live.ui.LiveBroadcastController;
import app.ui4.AdAwareAdapter;
import com.mobile.eris.model.Member;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter class for displaying a list of {@link TileSwap}.
 */
public final class SurvivorListAdapter extends AdAwareAdapter {

    /**
     * Holder object.
     */
    public CallHolder owner;

    /**
     * List of items.
     */
    public ArrayList<TileSwap> items3;

    /**
     * Views object.
     */
    public SurvivorRowViews holder;

    /**
     * Whether to show actions.
     */
    public boolean showActions;

    @Override
    public final int getCount() {
        // items3 must be set before the list asks for rows; a null list would throw here, outside
        // any catch.
        return items3.size();
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        CallHolder callHolder = owner;
        try {
            PurchaseCallback callback;
            ImageView imgView;
            Member member;
            if (view == null) {
                // The host is cast to LiveBroadcastController; any other host type throws
                // ClassCastException, which the catch below turns into a blank row.
                view = ((LiveBroadcastController)callHolder.host).activity.getViewFromLayout(Integer.valueOf(2131558596), null);
                holder = new SurvivorRowViews();
                holder.nameView = (TextView)view.findViewById(2131364762);
                ViewHelper.applyTextOptions(holder.nameView);
                holder.weaponIconView = (ImageView)view.findViewById(2131364760);
                holder.iconView = (ImageView)view.findViewById(2131364761);
                holder.container = (ViewGroup)view.findViewById(2131364759);
                holder.skullIconView = (ImageView)view.findViewById(2131364763);
                holder.statusView = (TextView)view.findViewById(2131364765);
                holder.reaperIconView = (ImageView)view.findViewById(2131364773);
                view.setTag(holder);
            } else {
                // A recycled view is expected to carry the SurvivorRowViews tag set in the branch
                // above.
                holder = (SurvivorRowViews)view.getTag();
            }
            TileSwap t = items3.get(i);
            TileCell m = t.from;
            holder.nameView.setText(m.model.getName());
            ViewHelper.applyTextOptions(holder.nameView);
            ViewHelper.enableMarquee(holder.nameView);

            callback = PurchaseCallback.getInstance();
            imgView = holder.iconView;
            member = m.model;

            callback.getClass();
            PurchaseCallback.loadImage(imgView, member);

            // Both asset bitmaps are loaded again on every bind; they are not cached in the
            // holder.
            Bitmap bitmapOld = ImageLoader.getInstance().loadAsset(view.getContext(), "game/survivor/img/grave.png");
            Bitmap bitmapNew = ImageLoader.getInstance().loadAsset(view.getContext(), "game/survivor/img/reaper.png");
            holder.weaponIconView.setImageBitmap(bitmapOld);
            holder.reaperIconView.setImageBitmap(bitmapNew);
        // A to member with a join time of -1 is shown as a mine: the fixed MINE text and mine icon
        // replace the name and avatar.
        if (t.to.model.getJoinedAt().equals(-1L)) {
                WeaponType bomb = WeaponType.BOMB;
                holder.statusView.setText("MINE");

                holder.skullIconView.setImageBitmap(ImageLoader.getInstance().loadAsset(view.getContext(), "game/survivor/weapons/icons/mine.png"));
            } else {
                holder.statusView.setText(t.to.model.getName());
                ViewHelper.applyTextOptions(holder.statusView);
                ViewHelper.enableMarquee(holder.statusView);

                callback = PurchaseCallback.getInstance();
                imgView = holder.skullIconView;
                member = t.to.model;
                callback.getClass();
                PurchaseCallback.loadImage(imgView, member);
            }
            // The container is visible and clickable only when showActions is set, and the click
            // listener receives the from cell.
            if (showActions) {
                holder.container.setVisibility(View.VISIBLE);
                holder.container.setOnClickListener(new ActionClickListener(this, m, 7));
            } else {
                holder.container.setVisibility(View.GONE);
                return view;
            }
        } catch (Exception e){
            // On any error the row becomes a blank View created from the activity, which carries
            // no holder tag.
            CrashReporter.instance.logError(e, true);
            view = new View(((LiveBroadcastController)callHolder.host).activity);
        }
        return view;
    }
}
