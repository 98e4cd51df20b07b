/*
 * A single shared instance backs a grid panel of pending users in mode J, tied to the screen's
 * join requests, or mode P, tied to its group requests. buildView must run first: it stores the
 * screen and mode, copies at most 100 entries into users in reverse order and wires an adapter
 * that calls back here. pickUser and rejectUser act on the screen for the current mode, then
 * removeFromList shrinks users, updates the adapter and closes the picker once nobody is left.
 */
package R;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Member;

import java.util.ArrayList;

import app.dialogs.MultiActionClickListener;
import app.broadcast.seats.BroadcastSeatManager;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class UserPickerPanel {
   /**
    * Static, so one flag serves every use of the panel; pickUser shows its confirmation only while
    * it is false.
    */
   public static boolean warned;
   public static final UserPickerPanel instance = new UserPickerPanel();
   public String mode;
   public LiveBroadcastScreen chatFragment;
   public BroadcastListAdapter adapter;
   public Member[] users;

   public final void pickUser(LiveVideoBroadcastActivity activity, Member user) {
      if ("J".equals(this.mode)) {
         int size = this.chatFragment.joinRequests.size();
         // ask for confirmation once three or more users are listed
         if (size >= 3 && !warned && !((BroadcastSeatManager) activity.screen.getInteractiveLayer()).enabled) {
            // Both button listeners get this panel and the user, while the user is still taken out
            // of this panel's array below, before either button is pressed.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017575);
            builder.setMessage(AppUtils.getString(2131952162));
            builder.setPositiveButton(2131952469, new MultiActionClickListener(this, 2, activity, user))
                  .setNegativeButton(2131952468, new DialogClickListener2(this, user, 1));
            builder.create().show();
         } else {
            // Below three requests, once warned, or with the seat manager enabled, the user is
            // handled directly through deleteMessage.
            this.chatFragment.deleteMessage(user, true, true);
         }
      } else if ("P".equals(this.mode)) {
         ChatOverlayPanel panel = this.chatFragment;
         // Picking in mode P sends command 415 with an empty payload, whereas rejecting sends 416.
         panel.chatCommandHandler.sendToServer(user.getJoinedAt(), "", 415);
         panel.removeFromList(panel.groupRequests, user.getJoinedAt(), true);
         panel.updateGroupBadge();
      }
      // Runs for any mode, so an unknown mode only changes the local list.
      this.removeFromList(user);
   }

   public final void rejectUser(Member user) {
      if ("J".equals(this.mode)) {
         ChatOverlayPanel panel = this.chatFragment;
         // Rejecting in mode J sends 407 and refreshes the friend badge rather than the group
         // badge.
         panel.chatCommandHandler.sendToServer(user.getJoinedAt(), "", 407);
         panel.removeFromList(panel.joinRequests, user.getJoinedAt(), true);
         panel.updateFriendBadge();
      } else if ("P".equals(this.mode)) {
         ChatOverlayPanel panel = this.chatFragment;
         panel.chatCommandHandler.sendToServer(user.getJoinedAt(), "", 416);
         panel.removeFromList(panel.groupRequests, user.getJoinedAt(), true);
         panel.updateGroupBadge();
      }
      this.removeFromList(user);
   }

   public final View buildView(BaseActivity activity, ArrayList<Member> list, LiveBroadcastScreen chatFragment, String mode) {
      this.chatFragment = chatFragment;
      this.mode = mode;
      View view = null;
      // A null or empty list gives a null view, though mode and chatFragment are still replaced.
      if (list != null && list.size() > 0) {
         view = activity.getLayoutInflater().inflate(2131558570, null);
         GridView grid = (GridView) view.findViewById(2131362706);
         TextView title = (TextView) view.findViewById(2131362705);
         ImageView closeButton = (ImageView) view.findViewById(2131362704);
         if ("J".equals(mode)) {
            title.setText(AppUtils.getString(2131952007));
         } else if ("P".equals(mode)) {
            title.setText(AppUtils.getString(2131952058));
         }

         int size = list.size();
         if (size > 100) {
            size = 100;
         }

         // newest entries first
         this.users = new Member[size];
         // Copies from index size-1 down to 0: a list of 3 gives [c, b, a], and a list of 150
         // gives its entries 99 down to 0.
         size--;
         int index = 0;
         for (; size >= 0; size--) {
            this.users[index] = list.get(size);
            index++;
         }

         Object context = TaskHandler.getInstance().context;
         LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) activity;
         Member[] users = this.users;
         BroadcastListAdapter listAdapter = new BroadcastListAdapter(users);
         listAdapter.isBroadcaster = false;
         listAdapter.broadcastActivity = broadcastActivity;
         listAdapter.dataSource = this;
         ChatOverlayPanel chatPanel = broadcastActivity.screen;
         if (chatPanel != null) {
            NextMatchController eventBus = chatPanel.nextMatchController;
            if (eventBus != null) {
               // isBroadcaster follows the next-match controller's state and stays false when the
               // screen or controller is absent.
               listAdapter.isBroadcaster = eventBus.isEnabled();
            }
         }
         this.adapter = listAdapter;
         grid.setAdapter(listAdapter);
         // The grid height is adjusted in a task posted to the grid, so it runs after this method
         // returns.
         grid.post(new GridHeightAdjuster(view, grid, 0));
         closeButton.setOnClickListener(new ConfirmDialogClickListener2(this));
      }
      return view;
   }

   public final void removeFromList(Member user) {
      try {
         Member[] users = this.users;
         // With no users nothing changes; otherwise the new array is always one shorter than the
         // old.
         if (users != null && users.length > 0) {
            int newSize = users.length - 1;
            Member[] remaining = new Member[newSize];
            int length = users.length;
            int count = 0;
            for (int i = 0; i < length; i++) {
               Member member = users[i];
               // Members are matched by joinedAt, so removing B from [A, B, C] leaves [A, C]; the
               // count check keeps writes inside the shorter array.
               if (!member.getJoinedAt().equals(user.getJoinedAt())) {
                  if (count < newSize) {
                     remaining[count] = member;
                  }
                  count++;
               }
            }
            this.users = remaining;
            this.adapter.mergeItems(remaining, false, true);
            this.adapter.notifyDataSetChanged();
            Member[] current = this.users;
            // Removing the only user leaves an empty array, which closes the picker.
            if (current == null || current.length == 0) {
               this.chatFragment.closeUserPicker(true);
               return;
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }
}
