/*
 * Manages the game levels shown in a searchable spinner. It lists levels from the level manager
 * and shows the selected one by loading it and applying it through the coin dialog controller. It
 * also steps through levels with wraparound and saves edited or new level JSON to local storage.
 * levelIndex is the shared cursor. bindView must run first, after levelManager and
 * broadcastController are set, because later calls use the spinner, adapter and callbacks it
 * stores.
 */
package app.bubble;

import app.ui.PhotoTask;

import app.gifts.LevelManager;

import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.CoinDialogController;

import app.ui3.TaskHandler;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import app.media2.CameraRecorder;

import app.util2.StringMathUtils;

import app.speech.ItemSelectedListener;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mobile.eris.R;
import com.mobile.eris.custom.spinner.SearchableSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class LevelPicker {
   public SearchableSpinner levelSpinner;
   public PhotoTask currentLevel;
   public ArrayAdapter adapter;
   public LevelManager levelManager;
   public BroadcastController broadcastController;
   public ArrayList levels;
   /**
    * Position in levels of the level being shown. If it is -1 when bindView runs, no level is
    * shown up front, and reloadLevels turns -1 into 0.
    */
   public int levelIndex;
   public TaskHandler taskHandler;

   /**
    * Writes level JSON either over the existing file at label.path or, for a new level, to a fresh
    * file numbered after the renumbered existing ones, then reloads the list.
    */
   public final void saveLevel(PageLabel label, String levelJson, boolean isNew) {
      if (isNew) {
         File parent = CameraRecorder.getLocalDataDir("bubble/levels");
         File levelDir = CameraRecorder.getLocalDataDir("bubble/levels");
         File[] levelFiles = levelDir.listFiles();
         int index = 1;

         // renumber the existing levels in numeric order, the new one goes last
         Arrays.sort(levelFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
               // Shorter names sort first, then alphabetical order decides, so level_2.json comes
               // before level_10.json where plain string order would put it after.
               int byLength = a.getName().length() - b.getName().length();
               return byLength != 0 ? byLength : a.getName().compareTo(b.getName());
            }
         });
         // Example: level_1, level_3 and level_10 are renamed to numbers 1, 2 and 3, and index
         // ends at 4, so the new level is written with number 4.
         for (File levelFile : levelFiles) {
            levelFile.renameTo(new File(levelDir, StringMathUtils.appendIntBetween(index, "level_", ".json")));
            index++;
         }

         AppUtils.writeText(new File(parent, StringMathUtils.appendIntBetween(index, "level_", ".json")), levelJson);
      } else {
         AppUtils.writeText(new File(label.path), levelJson);
      }

      // A new level passes true, so the index is recomputed from the reloaded list rather than
      // kept.
      this.reloadLevels(isNew);
   }

   public final void showLevel(PageLabel label) {
      // currentLevel is set before applying, so it keeps the loaded level even if applying throws;
      // such failures are only logged.
      PhotoTask level = this.currentLevel = this.levelManager.loadLevel(label);
      TaskHandler callbacks = this.taskHandler;
      try {
         CoinDialogController.applyLevel((CoinDialogController)callbacks.holder, (View)callbacks.target, level);
      } catch (Exception e) {
         CrashReporter.instance.logToFirebase(e, true);
      }
   }

   public final void bindView(View rootView, TaskHandler callbacks) {
      this.taskHandler = callbacks;
      this.levelSpinner = (SearchableSpinner)rootView.findViewById(R.id.game_page_spinner);
      this.levels = this.levelManager.listLevels();
      this.adapter = new ArrayAdapter(this.broadcastController.activity, android.R.layout.simple_spinner_item, this.levels);
      this.levelSpinner.setAdapter(this.adapter);
      this.levelSpinner.setTitle(AppUtils.getString(R.string.level_picker_title));
      this.levelSpinner.setPositiveButton(AppUtils.getString(R.string.level_picker_ok));
      this.levelSpinner.searchDialog.swipeGestureEnabled = true;
      this.levelSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 1));
      // A preset levelIndex is shown and selected right away; it must lie within levels or get
      // throws.
      if (this.levelIndex != -1) {
         this.levelSpinner.setTag("auto");
         this.showLevel((PageLabel)this.levels.get(this.levelIndex));
         this.levelSpinner.setSelection(this.levelIndex);
      }

   }

   /**
    * Moves one step and wraps: with 5 levels, forward from 4 goes to 0 and back from 0 goes to 4.
    * The spinner always follows, but the level is applied directly only while the setup dialog is
    * absent or hidden.
    */
   public final void navigate(boolean forward) {
      try {
         if (forward) {
            ++this.levelIndex;
         } else {
            --this.levelIndex;
         }

         if (this.levelIndex < 0) {
            this.levelIndex = this.levels.size() - 1;
         }

         if (this.levelIndex >= this.levels.size()) {
            this.levelIndex = 0;
         }

         this.levelSpinner.setSelection(this.levelIndex);
         Dialog dialog = this.broadcastController.setupDialog.dialog;
         if (dialog == null || !dialog.isShowing()) {
            this.showLevel((PageLabel)this.levels.get(this.levelIndex));
         }
      } catch (Exception e) {
         CrashReporter.instance.logToFirebase(e, true);
      }

   }

   /**
    * Rebuilds the adapter from a fresh listing and shows the level at levelIndex; the list must
    * not be empty, since get(levelIndex) runs unguarded.
    */
   public final void reloadLevels(boolean resetLevelIndex) {
      this.levels = this.levelManager.listLevels();
      if (resetLevelIndex) {
         // index derived from the number of local levels
         this.levelIndex = -1;

         // With three items flagged isLeft the index becomes 2; with none it stays -1 and falls to
         // 0 below.
         for (PageLabel item : (ArrayList<PageLabel>)this.levels) {
            if (item.isLeft) {
               ++this.levelIndex;
            }
         }
      }

      if (this.levelIndex == -1) {
         this.levelIndex = 0;
      }

      // Clearing and refilling keeps the same adapter object the spinner already holds.
      this.adapter.clear();
      this.adapter.addAll(this.levels);
      this.levelSpinner.setSelection(this.levelIndex);
      this.adapter.notifyDataSetChanged();
      this.showLevel((PageLabel)this.levels.get(this.levelIndex));
   }
}
