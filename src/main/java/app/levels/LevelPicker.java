/*
 * Lists level files from local storage, then from bundled assets, into a searchable spinner. When
 * a level is chosen, it reads that file's JSON into a board config, stores it and hands it to the
 * setup dialog. It also steps the selection forward or backward. The host and game fields are cast
 * inside bindView, so both must be set before it runs. bindView stores the level list and the
 * listener that loadLevel later uses to reach the dialog, and moveSelection wraps around at both
 * ends.
 */
package app.levels;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.gifts.LevelManager;
import app.game2.BoardCallback;
import app.game2.HealingItem;
import app.game2.WeaponType;
import app.speech.ItemSelectedListener;
import app.live.ui.GameSetupDialog;
import app.live.ui.LiveBroadcastController;
import app.media2.CameraRecorder;
import app.media2.SortComparator;
import app.ui3.TaskHandler;
import app.ui4.ActivityTracker;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mobile.eris.R;
import com.mobile.eris.custom.spinner.SearchableSpinner;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to pick the next or previous level.
 */

public final class LevelPicker {

    /**
     * Cast to LiveBroadcastController, both for the adapter's activity and for the open-dialog
     * check in moveSelection.
     */
    public Object game;
    /**
     * Index into levels; -1 makes bindView skip the initial load, and moveSelection keeps it
     * within 0 to size - 1.
     */
    public int selectedIndex;
    /**
     * The last config that loadLevel parsed in full; it is left unchanged when parsing fails.
     */
    public Object level;

    /**
     * Cast to LevelManager to reach the activity, whose AssetManager lists and opens the bundled
     * levels.
     */
    public Object host;
    public Object spinner;
    /**
     * An ArrayList of LevelEntry: storage files first, then assets, each group sorted on its own.
     */
    public Object levels;
    /**
     * The TaskHandler whose holder and target loadLevel passes to GameSetupDialog.bindView.
     */
    public Object listener;

    /**
     * The listener is stored first because the preselect at the end calls loadLevel, which reads
     * it.
     */
    public void bindView(View root, TaskHandler listener) throws JSONException {
        this.listener = listener;

        // bind the level spinner
        this.spinner = (SearchableSpinner) root.findViewById(R.id.level_spinner);

        // collect the levels from storage first, then the bundled ones
        LevelManager manager = (LevelManager) this.host;
        ArrayList list = new ArrayList();
        try {
            // Any failure while listing is reported and keeps the levels collected so far.
            String[] assetNames = manager.activity.getAssets().list("game/survivor/levels");
            File directory = CameraRecorder.getLocalDataDir("survivor/levels");
            String[] fileNames = directory.list();
            // File.list returns null when the directory is missing or cannot be read, which leaves
            // only the asset levels.
            if (fileNames != null && fileNames.length > 0) {
                // Sorting is only needed for two or more names, and a failed sort is reported
                // while the listing order is kept.
                if (fileNames.length > 1) {
                    try {
                        Arrays.sort(fileNames, new SortComparator(19));
                    } catch (Exception exc) {
                        CrashReporter.instance.report(exc, true);
                    }
                }
                for (int i = 0; i < fileNames.length; i++) {
                    // Storage files are flagged true, so loadLevel reads them from the file
                    // system; a name the constructor cannot parse throws here and ends collection
                    // through the outer catch.
                    LevelEntry entry = new LevelEntry(directory.getPath() + File.separator + fileNames[i], true);
                    // number is overwritten with the position inside its own group, so both groups
                    // restart at 0, while the label keeps the number parsed from the file name.
                    entry.number = i;
                    list.add(entry);
                }
            }
            if (assetNames != null && assetNames.length > 1) {
                Arrays.sort(assetNames, new SortComparator(19));
            }
            for (int i = 0; i < assetNames.length; i++) {
                // Asset entries are flagged false, so loadLevel opens them through the
                // AssetManager by this relative path.
                LevelEntry entry = new LevelEntry("game/survivor/levels" + File.separator + assetNames[i], false);
                entry.number = i;
                list.add(entry);
            }
        } catch (Exception exc) {
            CrashReporter.instance.report(exc, true);
        }
        // Assigned even after a failure, so the spinner shows whatever was collected, possibly
        // nothing.
        this.levels = list;

        // The adapter shows each entry's toString, which is its label.
        ArrayAdapter adapter = new ArrayAdapter(((LiveBroadcastController) this.game).activity, android.R.layout.simple_spinner_item, (ArrayList) this.levels);
        ((SearchableSpinner) this.spinner).setAdapter(adapter);

        // set the reference
        ((SearchableSpinner) this.spinner).setTitle(AppUtils.getString(R.string.select_level));
        ((SearchableSpinner) this.spinner).setPositiveButton(AppUtils.getString(R.string.button_close));
        SearchableSpinner levelSpinner = (SearchableSpinner) this.spinner;
        levelSpinner.listDialog.showSearch = true;

        // bind the listener
        levelSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 3));

        // check for a prev selected item and select it
        if (selectedIndex != -1) {
            ((SearchableSpinner) this.spinner).setTag("auto");
            // selectedIndex must lie within levels here, or get throws out of bindView; the level
            // is loaded before the spinner is moved to it.
            loadLevel((LevelEntry) ((ArrayList) this.levels).get(selectedIndex));
            ((SearchableSpinner) this.spinner).setSelection(selectedIndex);
        }
    }

    /**
     * Publishes the config to level and to the setup dialog only after every required key has
     * parsed.
     */
    public void loadLevel(LevelEntry level) throws JSONException {
        InputStream is = null;
        String data = null;

        if (level.builtIn) {
            data = AppUtils.readFile(new File(level.path));
        } else {
            try {
                AssetManager manager = ((LevelManager) host).activity.getAssets();
                is = manager.open(level.path);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                // The bytes are decoded as UTF-8; a read failure is reported and leaves data null.
                data = new String(buffer, "UTF-8");
            } catch (Exception exc) {
                CrashReporter.instance.report(exc, true);
            }
        }

        // parse the level as a config object
        JSONObject configJson = new JSONObject(data);
        BoardCallback config = new BoardCallback();
        try {
            // initialLife, time, cols, teamMode, bgDrawableIndex, weapons and medicines are
            // required; a missing one jumps to the catch, which shows a toast and returns without
            // touching level.
            config.initialLife = configJson.getInt("initialLife");
            config.time = configJson.getInt("time");
            config.cols = configJson.getInt("cols");
            config.teamMode = configJson.getBoolean("teamMode");
            config.bgDrawableIndex = configJson.getInt("bgDrawableIndex");
            // minePercent and shield are optional, and when absent the values a new BoardCallback
            // holds are kept.
            if (!configJson.isNull("minePercent")) {
                config.minePercent = configJson.getInt("minePercent");
            }

            if (!configJson.isNull("shield")) {
                config.shield = configJson.getBoolean("shield");
            }

            try {
                // A missing or unparsable borderColor falls back to grey #777777 and is reported,
                // but it does not stop the load.
                config.borderColor = Color.parseColor(configJson.getString("borderColor"));
            } catch (Exception exc) {
                config.borderColor = Color.parseColor("#777777");
                CrashReporter.instance.report(exc, true);
            }

            JSONArray weaponsJson = configJson.getJSONArray("weapons");
            ArrayList<WeaponType> weapons = new ArrayList();

            for (int i = 0; i < weaponsJson.length(); i++) {
                // Each entry must be a JSON object; its JSON text goes to WeaponType.parse, and
                // entries that parse to null are dropped.
                String itemName = ((JSONObject) weaponsJson.get(i)).toString();
                WeaponType weapon = WeaponType.parse(itemName, false);
                if (weapon == null) {
                    continue;
                }

                weapons.add(weapon);
            }
            config.weapons = weapons;

            // The same variable is reused for the medicines array, which is parsed the same way
            // through HealingItem.fromJson.
            weaponsJson = configJson.getJSONArray("medicines");
            ArrayList<HealingItem> healingItems = new ArrayList();

            for (int i = 0; i < weaponsJson.length(); i++) {
                String itemName = ((JSONObject) weaponsJson.get(i)).toString();
                HealingItem weapon = HealingItem.fromJson(itemName, false);
                if (weapon == null) {
                    continue;
                }

                healingItems.add(weapon);
            }
            config.items = healingItems;
        } catch (Exception exc) {
            ActivityTracker.getTopActivity().showToast("incorrect formatted level");
            CrashReporter.instance.report(exc, true);
            return;
        }

        // keep the parsed level
        this.level = config;

        // pass the level to the setup dialog
        TaskHandler dispatchItem = (TaskHandler) this.listener;
        try {
            // A failure while binding the dialog is only reported, because level already holds the
            // new config.
            GameSetupDialog.bindView((GameSetupDialog) dispatchItem.holder, (View) dispatchItem.target, config);
        } catch (Exception exc) {
            CrashReporter.instance.report(exc, true);
        }
    }

    // move the selection to the next or previous level
    public void moveSelection(boolean direction) {
        try {
            // change the current level
            if (direction) {
                selectedIndex++;
            } else {
                selectedIndex--;
            }

            // Wraps around: stepping back from 0 gives the last index, and with 3 levels, stepping
            // forward from 2 gives 0; with an empty list the get below throws, and the catch
            // reports it.
            if (selectedIndex < 0) {
                selectedIndex = ((ArrayList) levels).size() - 1;
            }

            if (selectedIndex >= ((ArrayList) levels).size()) {
                selectedIndex = 0;
            }

            ((SearchableSpinner) this.spinner).setSelection(selectedIndex);

            // While the game's dialog is showing, only the spinner moves and the level is not
            // loaded.
            if (((LiveBroadcastController) this.game).dialogs.dialog != null && ((LiveBroadcastController) this.game).dialogs.dialog.isShowing()) {
                return;
            }
            loadLevel((LevelEntry) ((ArrayList) levels).get(selectedIndex));
        } catch (Exception exc) {
            CrashReporter.instance.report(exc, true);
        }
    }
}
