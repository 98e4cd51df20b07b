/*
 * Defines the selectable themes, each pairing a name with a main style, a chat style and an icon
 * resource, and picks the style resource an activity should apply. getActivityTheme reads a stored
 * theme id, or falls back to a default chosen by package name. It matches that id against the
 * lazily built theme list. It returns the chat style for chat, profile and user-update screens,
 * and the main style otherwise.
 */
package app.theme;

import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.UpdateUserActivity;

import java.util.ArrayList;
import java.util.List;

public final class AppTheme {
	public final String name;
	public final int styleId;
	public final int chatStyleId;
	public final int iconId;
	
	/**
	 * Built once by getThemes; its order is the order in which themes are listed.
	 */
	public static ArrayList themes;
	/**
	 * Created on first use from the activity passed in, then shared by later calls.
	 */
	public static ImageLoader prefs;
	
	/**
	 * materialTheme is also the result when no name matches or lookup fails.
	 */
	public static final AppTheme materialTheme = new AppTheme("MaterialTheme", 2132017525, 2132017537, 2131231728);
	public static final AppTheme redTheme = new AppTheme("MaterialTheme_Red", 2132017542, 2132017543, 2131231734);
	public static final AppTheme orangeTheme = new AppTheme("MaterialTheme_Orange", 2132017538, 2132017539, 2131231732);
	public static final AppTheme limeTheme = new AppTheme("MaterialTheme_Lime", 2132017535, 2132017536, 2131231731);
	public static final AppTheme lightTheme = new AppTheme("MaterialTheme_Green", 2132017533, 2132017534, 2131231730);
	public static final AppTheme tealTheme = new AppTheme("MaterialTheme_Teal", 2132017544, 2132017545, 2131231735);
	public static final AppTheme blueTheme = new AppTheme("MaterialTheme_Blue", 2132017527, 2132017528, 2131231726);
	public static final AppTheme purpleTheme = new AppTheme("MaterialTheme_Purple", 2132017540, 2132017541, 2131231733);
	public static final AppTheme darkTheme = new AppTheme("MaterialTheme_Dark", 2132017529, 2132017530, 2131231727);
	public static final AppTheme dark2Theme = new AppTheme("MaterialTheme_Erra", 2132017531, 2132017532, 2131231729);
	
	public AppTheme(String name, int styleId, int chatStyleId, int iconId) {
		this.chatStyleId = chatStyleId;
		this.styleId = styleId;
		this.name = name;
		this.iconId = iconId;
	}
	
	/**
	 * An unknown stored id and any exception both leave materialTheme selected, so a style id is
	 * always returned.
	 */
	public static int getActivityTheme(BaseActivity activity) {
		AppTheme result = AppTheme.materialTheme;
		try {
			if (prefs == null)
				prefs = new ImageLoader(activity);
			
			String id = prefs.getString("default_theme_id");
			// The default depends on the app's package name; any package not listed gets the dark
			// theme.
			if (id == null) {
				if ("com.mobile.android.eris".equals(activity.getPackageName()))
					id = "MaterialTheme";
				else if ("com.erra.social".equals(activity.getPackageName()) || "com.erra.social.web".equals(activity.getPackageName()))
					id = "MaterialTheme_Erra";
				else 
					id = "MaterialTheme_Dark";
			}
				
			for (AppTheme t : (ArrayList<AppTheme>) getThemes()) {
				// Names are compared exactly, case included, and the first match wins.
				if (t.name.equals(id)) {
					result = t;
					break;
				}
			}
		} catch (Exception ex) {
			CrashReporter.instance.log(ex, false);
		}
		
		return (activity instanceof ChatActivity ||
				activity instanceof ProfileActivity ||
				activity instanceof UpdateUserActivity) ? 
			result.chatStyleId : result.styleId;
	}
	
	/**
	 * Builds the list on the first call only; later calls return the same list.
	 */
	public static List getThemes() {
		if (themes == null) {
			themes = new ArrayList();
			themes.add(materialTheme);
			themes.add(redTheme);
			themes.add(orangeTheme);
			themes.add(limeTheme);
			themes.add(lightTheme);
			themes.add(tealTheme);
			themes.add(blueTheme);
			themes.add(purpleTheme);
			themes.add(darkTheme);
			themes.add(dark2Theme);
		}
		
		return themes;
	}
}
