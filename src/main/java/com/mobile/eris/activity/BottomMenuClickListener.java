/*
 * Routes a click on a drawer activity's menu entry to the screen or section picked by the action
 * code given at construction. Codes 0, 1, 6, 7 and any other code not listed start another
 * activity, passing intent extras or a person stored in the shared TaskHandler target map. Codes 2
 * to 5 rebuild a section of the main screen and then highlight the matching bottom icon. Every
 * branch catches its own exception and reports it through CrashReporter, so a failed click never
 * reaches the view system.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.profile.ActionCallback;
import com.mobile.eris.profile.PersonListTask;
import com.mobile.eris.profile.ProfileTabs;
import com.mobile.eris.profile.ProfileViewsLoader;

import app.ui.TabController;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;
import app.storage.ImageLoader;
import R.StreamTabController;
import app.deviceinfo.CrashReporter;

import java.util.HashMap;

public final class BottomMenuClickListener implements View.OnClickListener {

  public BottomMenuClickListener(DrawerBaseActivity activity, int action) {
    this.action = action;
    this.sheet = activity;
  }

  @Override
  public final void onClick(View v) {
    switch (action) {
      case 0: {
        try {
          Intent intent = new Intent(sheet, GroupListActivity.class);
          // The profile id sent here is -1 rather than a user's id.
          intent.putExtra("PROFILE_ID", -1L);
          sheet.startActivity(intent);
        } catch (Exception exception) {
          CrashReporter.instance.logError(exception, true);
        }
        return;
      }
      case 1: {
        try {
          Intent intent = new Intent(sheet, TopListActivity.class);
          intent.putExtra("TOPLIST_PERIOD", "PDA");
          sheet.startActivity(intent);
        } catch (Exception exception) {
          CrashReporter.instance.logError(exception, true);
        }
        return;
      }
      case 2: {
        try {
          // The section is rebuilt only when selectedTab differs from this case's constant. The
          // icon is highlighted either way.
          if (sheet.selectedTab.intValue() != 2131952552) {
            DrawerBaseActivity.finishIfUpdateUser(sheet);
            new ProfileViewsLoader().initGrid((ImageLoader) MainActivity.appState.activityRef);
          }
          sheet.highlightClickedBottomIcon(sheet.findViewById(2131363860));
        } catch (Exception exception) {
          CrashReporter.instance.logError(exception, true);
        }
        return;
      }
      case 3: {
        try {
          if (sheet.selectedTab.intValue() != 2131952027) {
            DrawerBaseActivity.finishIfUpdateUser(sheet);
            // The main activity is taken from TaskHandler's context rather than from sheet, so the
            // cast needs that context to be a MainActivity; a ClassCastException is caught and
            // reported below.
            StreamTabController.INSTANCE.setupTabs((MainActivity)TaskHandler.getInstance().context);
          }
          sheet.highlightClickedBottomIcon(sheet.findViewById(2131363847));
        } catch (Exception exception) {
          CrashReporter.instance.logError(exception, true);
        }
        return;
      }
      case 4: {
        try {
          if (sheet.selectedTab.intValue() != 2131952548) {
            DrawerBaseActivity.finishIfUpdateUser(sheet);
            TabController.INSTANCE.setupTabs((MainActivity)TaskHandler.getInstance().context, 0);
          }
          sheet.highlightClickedBottomIcon(sheet.findViewById(2131363853));
        } catch (Exception exception) {
          CrashReporter.instance.logError(exception, true);
        }
        return;
      }
      case 5: {
        // The package check has its own try, so a failure here returns before any section is
        // rebuilt or icon highlighted, unlike failures in the block that follows.
        boolean isMainApp;
        try {
          isMainApp = "com.mobile.android.eris".equals(
              ((MainActivity)TaskHandler.getInstance().context).getPackageName());
        } catch (Exception exception) {
          CrashReporter.instance.logError(exception, true);
          return;
        }
        try {
          // In the main package the profile tabs are rebuilt only when they are not already
          // selected. In any other package the person list is reloaded with search type 5 on every
          // click.
          if (isMainApp) {
            if (sheet.selectedTab.intValue() != 2131952555) {
              DrawerBaseActivity.finishIfUpdateUser(sheet);
              ProfileTabs.setupTabs((MainActivity)TaskHandler.getInstance().context, true);
            }
          } else {
            DrawerBaseActivity.finishIfUpdateUser(sheet);
            PersonListTask task = PersonListTask.getInstance();
            task.storyActive = false;
            task.searchType = 5;
            String listTypeKey = String.valueOf(5);
            ActionCallback callback = new ActionCallback(task, 1);
            task.reloadFirstPage(task.source, listTypeKey, callback);
            // -1 matches none of the tab constants tested in cases 2 to 5, so the next click on
            // any of those entries rebuilds its section.
            sheet.selectedTab = -1;
          }
          sheet.highlightClickedBottomIcon(sheet.findViewById(2131363872));
        } catch (Exception exception) {
          CrashReporter.instance.logError(exception, true);
        }
        return;
      }
      case 6: {
        try {
          Intent intent = new Intent(sheet.getApplicationContext(), ProfileActivity.class);
          AppSession session = AppSession.instance;
          intent.putExtra("PROFILE_ID", session.currentUser.getUserId());
          ((HashMap)TaskHandler.getInstance().target).put("PERSON", session.currentUser);
          sheet.startActivity(intent);
        } catch (Exception exception) {
          CrashReporter.instance.logError(exception, true);
        }
        return;
      }
      case 7: {
        try {
          sheet.startActivity(new Intent(sheet, HelpFaqActivity.class));
          // The dialog is dismissed only after the activity has started; if startActivity throws,
          // the dismiss is skipped and the dialog stays open.
          sheet.dialog.dismiss();
        } catch (Exception exception) {
          CrashReporter.instance.logError(exception, true);
        }
        return;
      }
      default: {
        try {
          Intent intent = new Intent(sheet, ChatActivity.class);
          ((HashMap)TaskHandler.getInstance().target).put("PERSON", AppSession.instance.userProfile.getProfile());
          sheet.startActivity(intent);
          // Null is passed instead of an icon view, unlike the section branches, which pass the
          // icon they highlight.
          sheet.highlightClickedBottomIcon(null);
          sheet.dialog.dismiss();
        } catch (Exception exception) {
          CrashReporter.instance.logError(exception, true);
        }
        return;
      }
    }
  }

  public final DrawerBaseActivity sheet;
  public final int action;
}
