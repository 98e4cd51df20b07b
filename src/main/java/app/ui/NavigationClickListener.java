/*
 * Handles navigation clicks for a message list controller: kind 0 jumps to a remembered position
 * or to the last item, and any other kind opens the contact grid with the controller's member
 * list.
 */
package app.ui;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class NavigationClickListener implements View.OnClickListener {
   public final int kind;
   public final MessageListController owner;
   

   public NavigationClickListener(MessageListController owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
	   Exception e;
	   MessageListController pending;
	   ContactGridDialog contact;
	   switch (this.kind) {
         case 0:
           pending = this.owner;
            // A pending position is used only when strictly between 0 and the item count, then
            // reset so the next click goes to the end. With 10 items and pending 4, position 4 is
            // selected; pending 0 or 10 selects 9.
            if (pending.pendingCount > 0 && pending.pendingCount < pending.adapter.getCount()) {
            	pending.selectPosition(pending.pendingCount);
            	pending.pendingCount = 0;
            } else {
            	pending.selectPosition(pending.adapter.getCount() - 1);
            }
            
            break;
         default:
            try {
               contact = ContactGridDialog.INSTANCE;
               contact.showContactGrid(this.owner.activity, this.owner.memberList);
               
            } catch (Exception ex) {
               e = ex;
               CrashReporter.instance.logError(e, true);
            }
      }
   }
}
