package com.bumptech.glide.load.resource.drawable;

import android.view.Menu;

/**
 * Stand-in for the shrinker's outline class that the app's build put in Glide's drawable package
 * (not part of published Glide): j(menu) is the API 28 call the profile menu makes behind its
 * SDK 28 check, showing dividers between the menu's groups.
 */
public final class a_2 {
    private a_2() {
    }

    public static void j(Menu menu) {
        menu.setGroupDividerEnabled(true);
    }
}
