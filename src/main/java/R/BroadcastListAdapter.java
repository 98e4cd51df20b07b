/*
 * Adapter for member rows. addItems merges new items through mergeItems, and getView builds or
 * reuses a row, fills it from a Member and wires click listeners back to this adapter. Each row
 * caches its views in an ItemViewHolder4 kept as the row's tag. The buttons are hidden when the
 * data source is in mode "J" and isBroadcaster is set.
 */
package R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Member;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.gifts.PurchaseCallback;
import app.ui4.AdAwareAdapter;

public final class BroadcastListAdapter extends AdAwareAdapter {
   public LiveVideoBroadcastActivity broadcastActivity;
   public UserPickerPanel dataSource;
   public boolean isBroadcaster;

   public BroadcastListAdapter(Object[] objects) {
      super(objects);
   }

   @Override
   public final void addItems(Object[] itemsArray, boolean isPaging) {
      mergeItems(itemsArray, isPaging, true);
   }
   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      try {
         ItemViewHolder4 h;
         // New rows are inflated once and their views cached in the holder, so recycled rows skip
         // the findViewById lookups.
         if (convertView == null) {
            convertView = inflater.inflate(2131558569, null);
            h = new ItemViewHolder4();
            h.nameView = (TextView) convertView.findViewById(2131362750);
            ViewHelper.applyTextOptions(h.nameView);
            h.detailView = (TextView) convertView.findViewById(2131362747);
            h.avatar = (ImageView) convertView.findViewById(2131362743);
            h.primaryButton = (Button) convertView.findViewById(2131362420);
            h.secondaryButton = (Button) convertView.findViewById(2131362421);
            convertView.setTag(h);
         } else {
            h = (ItemViewHolder4) convertView.getTag();
         }
         // Items that are not Member leave the row showing whatever the recycled view already
         // held.
         if (getItem(position) instanceof Member) {
            Member m = (Member) getItem(position);
            h.nameView.setText(AppUtils.formatName(15, m.getName(), true));
            // formatName gets a limit of 15 for the name, and the signature, when present, is
            // appended after a comma.
            if (m.getSignature() != null) {
               h.nameView.setText(h.nameView.getText() + ", " + m.getSignature());
            }
            // The detail line shows only when both bio and website are non-blank. Otherwise it is
            // hidden, so a recycled row does not keep old text.
            if (!AppUtils.isBlank(m.getBio()) && !AppUtils.isBlank(m.getWebsite())) {
               h.detailView.setVisibility(View.VISIBLE);
               h.detailView.setText(AppUtils.formatName(15, m.getBio(), true) + ", " + m.getWebsite());
            } else {
               h.detailView.setVisibility(View.GONE);
            }
            PurchaseCallback.getInstance().loadImage(h.avatar, m);

            if ("J".equals(this.dataSource.mode) && this.isBroadcaster) {
               h.secondaryButton.setVisibility(View.GONE);
               h.primaryButton.setVisibility(View.GONE);
            } else {
               // Each listener carries the member and an action index: 0 for the secondary button,
               // 1 for the primary button, and 2 shared by the name area and the avatar.
               h.secondaryButton.setOnClickListener(new UserItemClickListener(this, m, 0));
               h.primaryButton.setOnClickListener(new UserItemClickListener(this, m, 1));
               UserItemClickListener usPick = new UserItemClickListener(this, m, 2);
               ((View) h.nameView.getParent()).setOnClickListener(usPick);
               h.avatar.setOnClickListener(usPick);
            }
         }
      } catch (Throwable t) {
         CrashReporter.instance.logError(t, true);
      }
      // Errors are logged and the row is still returned, possibly only partly filled.
      return convertView;
   }
}
