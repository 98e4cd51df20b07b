/*
 * Lazily created process-wide holder that wraps one ImageLoader store with string get and put
 * calls that log failures. It also owns three StorySettings objects, which all read and write that
 * same store. The two static lists are the in-memory id caches that StorySettings fills from the
 * store and then edits.
 */
package app.ui4;

import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;

import java.util.ArrayList;

public final class PrefsHolder {
   public static PrefsHolder instance;
   /**
    * Story ids in the seen list, held in memory for the whole process. They are shared by every
    * StorySettings and loaded from the store only while empty.
    */
   public static final ArrayList storySeen = new ArrayList();
   /**
    * Story ids held in the pending list. They follow the same sharing and loading rule as
    * storySeen.
    */
   public static final ArrayList pendingIds = new ArrayList();
   public ImageLoader store;
   public StorySettings storyParams;
   public StorySettings appParams;
   public StorySettings beautyParams;

   public static PrefsHolder getInstance() {
      // The first call builds the store and all three settings objects before publishing the
      // instance. Later calls return the same object.
      if (instance == null) {
         PrefsHolder holder = new PrefsHolder();
         holder.store = new ImageLoader(11);
         holder.storyParams = new StorySettings(holder);
         holder.appParams = new StorySettings(holder);
         holder.beautyParams = new StorySettings(holder);
         instance = holder;
      }

      return instance;
   }

   public final String getValue(String key) {
      String value;
      try {
         value = this.store.getString(key);
      } catch (Exception e) {
         CrashReporter.instance.logError(e, false);
         // A failed read gives null, so callers cannot tell a failure apart from a missing key.
         value = null;
      }

      return value;
   }

   public final void putValue(String key, String value) {
      try {
         this.store.putString(key, value);
      } catch (Exception e) {
         CrashReporter.instance.logError(e, false);
      }

   }
}
