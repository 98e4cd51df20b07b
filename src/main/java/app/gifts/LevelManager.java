/*
 * Loads game levels for two modes. Bubble levels are listed as PageLabel entries and parsed from
 * JSON into a PhotoTask; candy levels are listed as LevelLabel entries and read as raw text. Each
 * mode merges levels bundled in app assets with files in a local data directory, listing local
 * files first. Static helpers clamp a Level's fields into fixed ranges and renumber the local
 * candy files. Instance methods that read assets or screen objects need the activity; the activity
 * constructor sets it and the int constructor leaves it null.
 */
package app.gifts;

import app.bubble.PageLabel;
import app.effects.LevelLabel;
import app.game.BubbleType;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.media2.AudioPlayer;
import app.media2.CameraRecorder;
import app.media2.SortComparator;
import app.ui.PhotoTask;
import app.ui4.ActivityTracker;
import app.util2.StringMathUtils;
import app.face.CurrentSession;
import game.board.Level;

import app.hair.HairColorListener;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LevelManager implements HairColorListener {
    
	/**
	 * 1 lists bubble levels; every other value, including the 3 set by the activity constructor,
	 * lists candy levels.
	 */
	public final int levelMode;
	public LiveVideoBroadcastActivity activity;
	
	public LevelManager(int levelMode) {
		this.levelMode = levelMode;
	}
	
	public LevelManager(LiveVideoBroadcastActivity liveVideoBroadcastActivity) {
		this.levelMode = 3;
		this.activity = liveVideoBroadcastActivity;
	}
	
	public static void clampValues(Level level) {
		// Out-of-range flags are reset to 32 rather than clamped. For example, flags 70 becomes
		// 32, a moveLimit of 500 becomes 300 and a timeLimit of 2 becomes 5.
		if(level.flags < 0 || level.flags > 63)
			level.flags = 32;
		
		if(level.colorCount < 1)
			level.colorCount = 1;
		else if(level.colorCount > 99)
			level.colorCount = 99;
		
		if(level.animation < 0)
			level.animation = 0;
		else if(level.animation > 4)
			level.animation = 4;
		
		if(level.background < 0)
			level.background = 0;
		else if(level.background > 4)
			level.background = 4;
		
		if(level.obstacle1 < 0)
			level.obstacle1 = 0;
		else if(level.obstacle1 > 4)
			level.obstacle1 = 4;
		
		if(level.obstacle2 < 0)
			level.obstacle2 = 0;
		else if(level.obstacle2 > 4)
			level.obstacle2 = 4;
		
		if(level.timeLimit < 5)
			level.timeLimit = 5;
		else if(level.timeLimit > 300)
			level.timeLimit = 300;
		
		if(level.moveLimit < 15)
			level.moveLimit = 15;
		else if(level.moveLimit > 300)
			level.moveLimit = 300;
	}
	
	public static PhotoTask parseLevel(String jsonText, PageLabel levelSource) {
		final PhotoTask task = new PhotoTask(0);
		try {
			JSONObject json = new JSONObject(jsonText);
			
			task.source = levelSource;
			// The time value is stored in width and the background index in height.
			task.width = json.getInt("time");
			task.height = json.getInt("bgIndex");
			
			JSONArray marblesArray = json.getJSONArray("marbles");
			
			for(int i = 0; i < marblesArray.length(); i++) {
				
				JSONArray row = marblesArray.getJSONArray(i);
				// The grid is sized once from the first row, so later rows must not be longer. A
				// longer row throws and ends parsing in the catch below.
				if(task.extra == null) {
					task.extra = new String[marblesArray.length()][row.length()];
				}
				for(int j = 0; j < row.length(); j++) {
					((String[][]) task.extra)[i][j] = row.getString(j);
				}
			}
			
			JSONArray shootersArray = json.getJSONArray("shooters");
			task.target = new HashMap<BubbleType, Integer>();
			for(int i = 0; i < shootersArray.length(); i++) {
				JSONObject shooter = shootersArray.getJSONObject(i);
				Iterator<String> it = shooter.keys();
				while(it.hasNext()) {
					final String name = it.next();
					// Keys with no BubbleType and counts of zero or less are skipped. A type
					// repeated in a later shooter object overwrites the earlier count.
					final BubbleType type = BubbleType.fromName(name);
					if(type != null) {
						if(shooter.getInt(name) > 0) {
							((HashMap<BubbleType, Integer>) task.target).put(type, shooter.getInt(name));
						}
					}
				}
			}
			
		} catch(Exception e) {
			// Any parse error shows a toast on the top activity and returns the partly filled
			// task, so callers never get null.
			ActivityTracker.getTopActivity().showToast("incorrect formatted level");
			CrashReporter.instance.logError(e, true);
		}
		return task;
	}
	
	public static int renumberLevels() {
		// Works in two passes so that a new name never collides with a file not yet renamed. Each
		// file first gets a tmp_ prefix, and keeps its old name if that rename fails.
		final File storage = CameraRecorder.getLocalDataDir("candylevels");
		final File[] fileList = storage.listFiles();
		final File[] tempList = new File[fileList.length];
		for(int i = 0; i < fileList.length; i++) {
			tempList[i] = new File(storage, "tmp_" + fileList[i].getName());
			if(!fileList[i].renameTo(tempList[i]))
				tempList[i] = fileList[i];
		}
		// Files are numbered from 1 in listFiles order, which is not guaranteed. The result is one
		// past the last number, for example 4 for three files.
		int ord = 1;
		for(File file : tempList) {
			file.renameTo(new File(storage, StringMathUtils.appendIntBetween(ord, "level_", ".json")));
			ord++;
		}
		return ord;
	}
	
	public CameraRecorder getStorage() {
		if(activity != null) {
			if(activity.screen != null) {
				if(activity.screen.faceSwitchController != null) {
					if(activity.screen.faceSwitchController.downloader != null) {
						return activity.screen.faceSwitchController.downloader;
					}
				}
			}
		}
		return null;
	}
	
	public final PhotoTask loadLevel(PageLabel levelSource) {
		String jsonText = null;
		
		// isLeft selects a local file path; otherwise the path is an asset name.
		if(levelSource.isLeft) {
			jsonText = AppUtils.readFileText(new File(levelSource.path));
		} else {
			try {
				InputStream is = activity.getAssets().open(levelSource.path);
				// The buffer is sized by available() and filled by a single read. If the read
				// fails, jsonText stays null and the catch in parseLevel reports it.
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				jsonText = new String(buffer, "UTF-8");
			} catch (Exception ex) {
				CrashReporter.instance.logError(ex, true);
			}
		}
		
		return parseLevel(jsonText, levelSource);
	}
	
	public final String readLevelText(LevelLabel levelLabel) {
		String text = null;
		
		// Same read path as loadLevel, keyed on isTutorial, but the text is returned unparsed and
		// is null after a failed asset read.
		if(levelLabel.isTutorial) {
			text = AppUtils.readFileText(new File(levelLabel.fileName));
		} else {
			try {
				InputStream is = activity.getAssets().open(levelLabel.fileName);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                text = new String(buffer, "UTF-8");
			} catch (Exception e) {
				CrashReporter.instance.logError(e, true);
			}
		}
		return text;
	}
	
	public final ArrayList listLevels() {
		String[] assetFiles;
		String[] localFiles;
		File localDir;
		
		ArrayList levelLabels = null;
		
		switch (levelMode) {
		case 1:
			// bubble level
			try {
				
				assetFiles = activity.getAssets().list("game/bubble/levels");
				
				localDir = CameraRecorder.getLocalDataDir("bubble/levels");
				localFiles = localDir.list();
				
				levelLabels = new ArrayList<PageLabel>();
				
				// Local files are added before assets, and each group is numbered from 0
				// separately, so a local level and a bundled level can share a page number.
				if (localFiles != null && localFiles.length > 0) {
					
					if (localFiles.length > 1) {
						Arrays.sort(localFiles, new SortComparator(10));
					}
					
					for (int i = 0; i < localFiles.length; i++) {
						final PageLabel levelLabel = new PageLabel(
								localDir.getPath() + File.separator
										+ localFiles[i], true);
						levelLabel.page = i;
						levelLabels.add(levelLabel);
					}
				}
				
				// A null asset listing throws in the loop below, and the catch then turns the
				// whole result into null.
				if (assetFiles != null && assetFiles.length > 1) {
					Arrays.sort(assetFiles, new SortComparator(10));
				}
				
				for (int i = 0; i < assetFiles.length; i++) {
					final PageLabel levelLabel = new PageLabel(
							"game/bubble/levels" + File.separator
									+ assetFiles[i], false);
					levelLabel.page = i;
					levelLabels.add(levelLabel);
				}
				
			} catch (Exception e) {
				CrashReporter.instance.logError(e, true);
				levelLabels = null;
			}
			break;
			
		default:
			// candy level
            try {
                
                assetFiles = activity.getAssets().list("game/candy/levels");
                
                localDir = CameraRecorder
                        .getLocalDataDir("candylevels");
                localFiles = localDir.list();
                
                levelLabels = new ArrayList<LevelLabel>();
                
                if (localFiles != null && localFiles.length > 0) {
                    
                    // Same steps as the bubble branch, but with a different comparator argument
                    // and LevelLabel.number in place of page.
                    if (localFiles.length > 1) {
                        Arrays.sort(localFiles, new SortComparator(15));
                    }
                    
                    for (int i = 0; i < localFiles.length; i++) {
                        final LevelLabel levelLabel = new LevelLabel(
                                localDir.getPath() + File.separator
                                        + localFiles[i], true);
                        levelLabel.number = i;
                        levelLabels.add(levelLabel);
                    }
                }
                
                if (assetFiles != null && assetFiles.length > 1) {
                    Arrays.sort(assetFiles, new SortComparator(15));
                }
                
                for (int i = 0; i < assetFiles.length; i++) {
                    final LevelLabel levelLabel = new LevelLabel(
                            "game/candy/levels" + File.separator
                                    + assetFiles[i], false);
                    levelLabel.number = i;
                    levelLabels.add(levelLabel);
                }
                
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
                levelLabels = null;
            }
			break;
		}
		
		return levelLabels;
	}
	
	public final AudioPlayer getPrefs() {
		if (activity != null) {
			if (activity.screen != null) {
				// Creates the AudioPlayer on first use and keeps it on the screen, so later calls
				// get the same instance.
				if (activity.screen.toastHelper == null) {
					activity.screen.toastHelper = new AudioPlayer();
				}
				return activity.screen.toastHelper;
			}
		}
		return null;
	}
	
	public final Long getBestScore() {
		if(activity != null) {
			if(activity.screen != null) {
				if(activity.screen.room != null) {
					// Returns what the room reports, or null if the activity, screen or room is
					// missing.
					return activity.screen.room.getParentId();
				}
			}
		}
		return null;
	}

	@Override
	public void setHairColor(int color) {
		try {
			// The color is kept on the session before the drawer is updated, so it is stored even
			// when there is no drawer. A null activity or session lands in the catch.
			final CurrentSession cvm = activity.getCurrentSession();
			cvm.hairColor = color;
			
			if(cvm.drawer != null) {
				cvm.drawer.setHairSegColor(color);
			}
		} catch(Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}
	
}
