/*
 * Handles item clicks whose meaning depends on kind, reusing the owner, item and index fields
 * differently per case. Kind 0 finds the adapter row holding the same post id and selects it,
 * storing index as the controller's pending count. Kind 1 requests a hint at index from a word
 * game and closes the dialog kept in the item view's tag. Other kinds treat index as a price and
 * either close the coin dialog and notify the callback or show a coin prompt.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.mobile.eris.profile.UpdateUserFragment;
import com.mobile.eris.model.Post;

import app.ui3.WordGameManager;
import app.ui4.CallbackListener;
import app.ui4.CoinDialogs;
import app.deviceinfo.CrashReporter;

public final class SelectItemClickListener implements View.OnClickListener {
   public final int kind;
   public final Object owner;
   public final Object item;
   public final  int index;
   
   public SelectItemClickListener(Object owner, int index, int kind, Object item) {
      this.kind = kind;
      this.owner = owner;
      this.index = index;
      this.item = item;
   }

   /**
    * Fixes kind 0, so item must be the Post to look up in the controller's adapter.
    */
   public SelectItemClickListener(MessageListController owner, Post item, int index) {
      this.kind =  0;
      this.owner = owner;
      this.index = index;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      Exception e;
      switch (this.kind) {
         case 0:
            MessageListController controller = (MessageListController)this.owner;
            
            try {
               // Stops at the first matching row; with no match nothing is selected and
               // pendingCount keeps its value.
               for (int position = 0; position < controller.adapter.getCount(); ++position) {
            	  Object item = controller.adapter.getItem(position);
                  if (item!=null && item instanceof Post && ((Post)this.item).getId().equals(((Post)item).getId())) {
                     // Set before selecting, so NavigationClickListener kind 0 can later jump back
                     // to this index.
                     controller.pendingCount = this.index;
                     controller.selectPosition(position);
                     break;
                  }
               }
            } catch (Exception ex) {
               e = ex;
               CrashReporter.instance.logError(e, true);
               return;
            }

            return;
         case 1:
            try {
               ((WordGameManager)this.owner).offerHint(this.index);
               ((Dialog)((View)this.item).getTag()).dismiss();
            } catch (Exception ex) {
               e = ex;
               CrashReporter.instance.logError(e, true);
            }

            return;
         default:
            try {
               int coinAmount = UpdateUserFragment.getInstance().getCoinAmount();
               // The index field holds the price in this branch.
               int price = this.index;
               CoinDialogs dialogs = (CoinDialogs)this.owner;
               // An equal balance is enough: 50 coins against a price of 50 proceeds, while 49
               // shows the prompt.
               if (coinAmount >= price) {
                  dialogs.dialog.dismiss();
                  ((CallbackListener)this.item).onCancel();
               } else {
                  // not enough coins
                  CoinDialogs.showCoinPrompt(2131952287);
               }
            } catch (Exception ex) {
               e = ex;
               CrashReporter.instance.logError(e, true);
            }
      }
   }
}
