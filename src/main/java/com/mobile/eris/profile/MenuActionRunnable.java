/*
 * Completion callback that ChatMenuItemClickListener attaches to its block, unblock, open-chat and
 * remove requests, with actionType telling which one finished. When run, it changes flags on the
 * profile's privacy settings to match that request and passes the listener's stored menu items to
 * ProfileActions to refresh them. Nothing changes when the privacy settings are null, and any
 * exception is logged instead of propagating.
 */
package com.mobile.eris.profile;

import android.view.MenuItem;

import app.deviceinfo.CrashReporter;
import app.net2.CompletionListener;

public final class MenuActionRunnable implements CompletionListener {
   /**
    * The values are 0 for block, 1 for unblock and 2 for open chat; any other value, such as the 3
    * used for remove, takes the default branch.
    */
   public final int actionType;
   /**
    * Source of the profile and the four menu items; it is read when run is called, not when this
    * object is built.
    */
   public final ChatMenuItemClickListener menuHolder;

   public MenuActionRunnable(ChatMenuItemClickListener menuHolder, int actionType) {
      super();
      this.actionType = actionType;
      this.menuHolder = menuHolder;
   }

   @Override
   public final void run() {
      switch(this.actionType) {
      // After a block: sets verified, clears pinned and blocked, then refreshes the block pair and
      // the follow pair.
      case 0: {
         ChatMenuItemClickListener holder = this.menuHolder;

         try {
            // The settings object is fetched again for each write; this null check is what guards
            // all of them.
            if (holder.profile.getPrivacySettings() != null) {
               holder.profile.getPrivacySettings().setVerified(true);
               holder.profile.getPrivacySettings().setPinned(false);
               holder.profile.getPrivacySettings().setBlocked(false);
               MenuItem blockItem = holder.blockItem;
               MenuItem unblockItem = holder.unblockItem;
               ProfileActions.updateBlockMenuItems(blockItem, unblockItem, holder.profile.getPrivacySettings());
               MenuItem favItem = holder.favouriteItem;
               MenuItem unfavItem = holder.unfavouriteItem;
               ProfileActions.updateFollowMenuItems(favItem, unfavItem, holder.profile.getPrivacySettings());
            }
         } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
         }
         break;
      }
      // After an unblock: only verified is cleared, and the follow items are left as they are.
      case 1: {
         ChatMenuItemClickListener holder = this.menuHolder;

         try {
            if (holder.profile.getPrivacySettings() != null) {
               holder.profile.getPrivacySettings().setVerified(false);
               MenuItem blockItem = holder.blockItem;
               MenuItem unblockItem = holder.unblockItem;
               ProfileActions.updateBlockMenuItems(blockItem, unblockItem, holder.profile.getPrivacySettings());
            }
         } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
         }
         break;
      }
      // After open chat: sets pinned, clears verified and refreshes both pairs.
      case 2: {
         ChatMenuItemClickListener holder = this.menuHolder;

         try {
            if (holder.profile.getPrivacySettings() != null) {
               holder.profile.getPrivacySettings().setPinned(true);
               holder.profile.getPrivacySettings().setVerified(false);
               MenuItem blockItem = holder.blockItem;
               MenuItem unblockItem = holder.unblockItem;
               ProfileActions.updateBlockMenuItems(blockItem, unblockItem, holder.profile.getPrivacySettings());
               MenuItem favItem = holder.favouriteItem;
               MenuItem unfavItem = holder.unfavouriteItem;
               ProfileActions.updateFollowMenuItems(favItem, unfavItem, holder.profile.getPrivacySettings());
            }
         } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
         }
         break;
      }
      // Remove and any unknown action type land here: pinned is cleared and only the follow pair
      // is refreshed.
      default: {
         ChatMenuItemClickListener holder = this.menuHolder;

         try {
            if (holder.profile.getPrivacySettings() != null) {
               holder.profile.getPrivacySettings().setPinned(false);
               MenuItem favItem = holder.favouriteItem;
               MenuItem unfavItem = holder.unfavouriteItem;
               ProfileActions.updateFollowMenuItems(favItem, unfavItem, holder.profile.getPrivacySettings());
            }
         } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
         }
      }
      }

   }
}
