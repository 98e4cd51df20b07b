/*
 * Runs one of three deferred refreshes of a message list controller, chosen by kind, and logs any
 * exception through the crash reporter instead of letting it escape. Each successful branch ends
 * the same way: persist the transcript, then refresh the adapter. Kind 1 first retags the loaded
 * posts, and any other kind first redraws small avatars and rebuilds the adapter items.
 */
package app.ui;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.model.Post;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class DeferredActionRunnable implements Runnable {
   public final int kind;
   public final MessageListController owner;
   
   public DeferredActionRunnable(MessageListController owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
	   
      Exception e;
      switch (this.kind) {
         case 0:
            MessageListController controller = this.owner;
            
            try {
            	controller.saveTranscript(true);
                controller.refreshAdapter();
            } catch (Exception ex) {
               e = ex;
               CrashReporter.instance.logError(e, true);
            }

            return;
         case 1:
        	 try {
        		 MessageListController listController = this.owner;
        		 
        		 AppUtils.handleAction(265);
                 
                 Object[] posts = listController.adapter.items;
                 
                 // With no items array, nothing is retagged, saved or refreshed.
                 if (posts!=null) {
                	 int i = 0;
                	 int count = posts.length;
                	 
                	 while (i<count)
                     {
                		 // Each element is cast to Post; a non-Post element throws, leaving
                		 // earlier posts already retagged and skipping the save and refresh.
                		 Post post = (Post) posts[i];
                		 // Posts tagged D keep their tag; any other tag, null included, becomes R,
                		 // so tags D, null, X end as D, R, R.
                		 if (!"D".equals(post.getTag())) {
                			 post.setTag("R");
                         }
                		 i = i+1;
                     }
                	 listController.saveTranscript(true);
                     listController.refreshAdapter();
                 }
        		 
             } catch (Exception ex) {
                e = ex;
                CrashReporter.instance.logError(e, true);
             }

             return;
         default:
            try {
               MessageListController messageController = this.owner;
               
               AppUtils.handleAction(263);
               messageController.renderSmallAvatars();
               // Avatars are rendered even when the adapter is null; only the rebuild, save and
               // refresh are skipped.
               if (messageController.adapter != null) {
            	  MessageAdapter m = (MessageAdapter) messageController.adapter;
                  // True only when the member list has at least one entry; a null or empty list
                  // gives false.
                  m.hasPlaceholder =  !CollectionUtils.isEmpty(messageController.memberList);
                  m.refreshItems();
                  messageController.saveTranscript(true);
                  messageController.refreshAdapter();
               }
            } catch (Exception ex) {
               e = ex;
               CrashReporter.instance.logError(e, true);
            }
      }
   }
}
