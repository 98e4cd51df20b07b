/*
 * Reads and writes per-user story, filter, beauty and notification settings in the shared
 * PrefsHolder store as strings. Seen and pending story ids are kept in the static lists of
 * PrefsHolder. Those lists are loaded from the store once, edited in memory and written back as
 * comma-separated text of at most 500 ids. Keys tied to the current user get its id appended
 * through storyKey. Keys shared by every user are used as they are.
 */
package app.ui4;

import app.deviceinfo.AppUtils;
import app.filter.EffectKind;

import com.huawei.hms.activity.StringFormatter;

import java.util.ArrayList;
import java.util.Iterator;

public final class StorySettings {
   public final PrefsHolder cache;

   public StorySettings(PrefsHolder holder) {
      this.cache = holder;
   }

   /**
    * A stored CROP_LEVEL is a percentage, so 75 gives 0.75F. When none is stored, the level from
    * the server configuration's location settings is used instead.
    */
   public static float getCropLevel() {
      Integer level = PrefsHolder.getInstance().beautyParams.getBeautyParam("CROP_LEVEL");
      float result;
      if (level != null) {
         result = level.intValue() / 100.0F;
      } else {
         result = AppSession.instance.userProfile.getLocation().getLevel();
      }

      return result;
   }

   // Keys that belong to the current user get the user's id appended.
   public static String storyKey(String key) {
      StringBuilder builder = new StringBuilder();
      builder.append(key);
      builder.append("_");
      // For example, "STORY_SEEN" with user id 42 becomes "STORY_SEEN_42".
      return builder.append(AppSession.instance.currentUser.getId()).toString();
   }

   public final void addSeenStory(Long storyId) {
      ArrayList seen = PrefsHolder.storySeen;
      this.loadIds(storyKey("STORY_SEEN"), seen);
      // Ids are only added once, so the list holds no duplicates. saveIds relies on this when it
      // trims by value.
      if (!seen.contains(storyId)) {
         // New ids go to the front, so the list runs newest first and the 500-id cap drops the
         // oldest.
         seen.add(0, storyId);
         this.saveIds(storyKey("STORY_SEEN"), seen);
      }

   }

   public final void loadIds(String key, ArrayList ids) {
      // Loading only happens into an empty list. Once a static list has content, later calls keep
      // using the memory copy and never re-read storage.
      if (ids.isEmpty()) {
         String stored = this.cache.store.getString(key);
         if (!AppUtils.isNullOrEmpty(stored)) {
            String[] parts = stored.split(",");

            for (String part : parts) {
               // "3,1,2" loads as 3, 1, 2 in that order. A part that is not a number makes
               // parseLong throw NumberFormatException.
               ids.add(Long.parseLong(part));
            }
         }
      }

   }

   // Whether the story is in the stored seen list (addSeenStory).
   public final boolean getStory(Long storyId) {
      ArrayList seen = PrefsHolder.storySeen;
      this.loadIds(storyKey("STORY_SEEN"), seen);
      return seen.contains(storyId);
   }

   // Whether the user's reaction on the story is stored (updatePendingStory).
   public final boolean getPendingStory(Long storyId) {
      ArrayList pending = PrefsHolder.pendingIds;
      this.loadIds(storyKey("STORY_PENDING"), pending);
      return pending.contains(storyId);
   }

   // Stores a reaction on the story, or drops it when removed is set.
   public final void updatePendingStory(Long storyId, boolean removed) {
      ArrayList pending = PrefsHolder.pendingIds;
      this.loadIds(storyKey("STORY_PENDING"), pending);
      if (removed) {
         pending.remove(storyId);
      } else if (!pending.contains(storyId)) {
         pending.add(0, storyId);
      }
      this.saveIds(storyKey("STORY_PENDING"), pending);
      if (pending.isEmpty()) {
         // saveIds writes nothing for an empty list. Without this line, removing the last id would
         // leave the old text in storage, and it would be reloaded later.
         this.cache.store.putString(storyKey("STORY_PENDING"), "");
      }
   }

   public final Integer getBeautyParam(String name) {
      Integer result = null;
      String stored = this.cache.store.getString("BEAUTY_PARAM_".concat(name));
      // A missing or non-integer value gives null. getCropLevel treats that null as its cue to
      // fall back.
      if (AppUtils.isInteger(stored)) {
         result = Integer.parseInt(stored);
      }

      return result;
   }

   /**
    * The key is "FF_", then the effect kind's name, then the formatted index.
    */
   public final int getFilterValue(EffectKind kind, int index, int defaultValue) {
      StringBuilder key = new StringBuilder();
      key.append("FF_");
      key.append(kind.name());
      key.append(StringFormatter.formatIndex(index));
      String stored = this.cache.store.getString(key.toString());
      int value;
      if (!AppUtils.isNullOrEmpty(stored)) {
         value = Integer.parseInt(stored);
      } else {
         value = -1;
      }

      // A missing value, or a stored negative such as "-5", gives defaultValue. Text that is not a
      // number makes parseInt throw.
      if (value < 0) {
         value = defaultValue;
      }

      return value;
   }

   public final boolean hasActivePostedStory() {
      // Only the exact text "true" counts. A missing or other value reads as false.
      return "true".equals(this.cache.store.getString(storyKey("HAS_ACTIVE_POSTED_STORY")));
   }

   public final boolean hasPostedStory() {
      return "true".equals(this.cache.store.getString(storyKey("HAS_POSTED_STORY")));
   }

   public final boolean notifyInvitationsEnabled() {
      // XOR with true negates the test, so the result is true unless exactly "false" is stored. A
      // missing key therefore reads as enabled. The three methods below follow the same rule.
      return "false".equals(this.cache.store.getString("NOTIFY_INVITATIONS")) ^ true;
   }

   public final boolean storiesNotifyEnabled() {
      return "false".equals(this.cache.store.getString("NOTIFY_STORIES")) ^ true;
   }

   public final boolean showMyStoryVisitsEnabled() {
      return "false".equals(this.cache.store.getString(storyKey("STORY_SHOW_MYSTORY_VISITS"))) ^ true;
   }

   public final boolean showStoriesEnabled() {
      return "false".equals(this.cache.store.getString("STORY_SHOW_STORIES")) ^ true;
   }

   // Keeps at most 500 ids and stores them comma-separated.
   public final void saveIds(String key, ArrayList ids) {
      // An empty list writes nothing, which leaves any previously stored text as it was.
      if (!ids.isEmpty()) {
         if (ids.size() > 500) {
            ArrayList overflow = new ArrayList();

            // With 502 ids, indexes 500 and 501 are collected and then removed by value. The first
            // 500, newest first, remain.
            for (int i = 500; i < ids.size(); ++i) {
               overflow.add((Long) ids.get(i));
            }

            Iterator overflowIterator = overflow.iterator();

            while (overflowIterator.hasNext()) {
               ids.remove(overflowIterator.next());
            }
         }

         StringBuilder builder = new StringBuilder();
         Iterator iterator = ids.iterator();

         while (iterator.hasNext()) {
            Long id = (Long) iterator.next();
            builder.append(id + ",");
         }

         if (builder.length() > 0) {
            // The last id leaves a trailing comma, which is dropped here: ids 7 and 9 give "7,9"
            // and not "7,9,".
            builder.deleteCharAt(builder.length() - 1);
         }

         this.cache.store.putString(key, builder.toString());
      }

   }
}
