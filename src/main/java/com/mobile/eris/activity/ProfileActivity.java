/*
 * Shows people's profiles in a swipeable pager, starting at the id given in the PROFILE_ID extra.
 * It forwards activity results, back presses, menu picks and keyboard changes to the profile
 * manager and its chat input panel. onCreate refuses a missing id or the signed-in user's own id,
 * reads optional size extras, and orders the pager from the shared ALL_PEOPLE array in
 * TaskHandler's target map. The options menu reflects the shown person's block state, and each
 * item is sent to ProfileActions, a dialog or another activity. Errors are reported through
 * CrashReporter instead of escaping.
 */
package com.mobile.eris.activity;

import app.ui2.TitleBarController;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;

import com.mobile.eris.R;
import com.mobile.eris.custom.viewpager.CustomViewPager;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.PersonProfile;
import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.profile.ProfilePagerAdapter;
import com.mobile.eris.profile.ProfilePhotoDialog;
import com.mobile.eris.profile.ReportProfileTask;

import app.ui.ChatInputPanel;
import app.streaming.mux.TaskHandler;
import app.ui2.StoryFeedLoader;
import app.ui4.AppSession;
import app.storage.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileActivity extends BaseActivity {
  /**
   * When the WIDTH extra is missing or 0, onCreate sets both width and height to the screen width.
   */
  public Integer height;
  public boolean reloadPending;
  public Integer width;

  /**
   * True only when the "fromSearchResults" extra is exactly the string "true".
   */
  public boolean fromSearchResults;
  /**
   * Holds the current person, their id and the chat input panel; several handlers check it for
   * null before use.
   */
  public PersonProfile profileManager;
  public MenuItem secondMenuItem;
  /**
   * firstMenuItem holds the unblock item and secondMenuItem the block item; both are set only when
   * the person has block info.
   */
  public MenuItem firstMenuItem;
  public CustomViewPager viewPager;
  public ProfilePagerAdapter pagerAdapter;
  public MainActivity mainActivity;

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 3 goes straight to the panel's grid controller and returns, so it is never
    // tested against the later codes.
    if (requestCode == 3) {
      try {
        if (getProfileView() != null) {
          getProfileView().sendQueue.gridController.onActivityResult(requestCode, resultCode, data);
        }
      } catch (Exception exception) {
        CrashReporter.instance.logError(exception, true);
      }
      return;
    }
    try {
      // Code 8 returns a recorded file path and message id, which are sent as a message of type
      // "V". The inner catch takes any Throwable, so a send failure is reported without skipping
      // the outer handler.
      if (requestCode == 8 && data != null) {
        String messageFileName = data.getExtras().getString("filePath");
        String messageId = data.getExtras().getString("msgId");
        if (getProfileView() != null) {
          try {
            getProfileView().sendVoiceMessage(messageId, messageFileName, "V", true);
          } catch (Throwable exception) {
            CrashReporter.instance.logError(exception, true);
          }
        }
      } else if (resultCode == -1 && requestCode == 32) {
        getProfileView().sendContactList((ArrayList)data.getExtras().getSerializable("contacts"));
      } else if (requestCode == 12) {
        // Code 12 rebuilds the group bar whatever the result code.
        getProfileView().draftStore.buildGroupBar(null, null, this);
      } else if (requestCode == 14 && resultCode == -1 && data != null) {
        ArrayList<String> transcript =
            data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Only the first recognition alternative is used, and it replaces any text already in the
        // input field.
        if (transcript != null && transcript.size() > 0) {
          ChatInputPanel view = getProfileView();
          String recognizedText = transcript.get(0);
          if (view.inputEditText != null) {
            view.inputEditText.setText(recognizedText);
          }
        }
      } else if (requestCode == 29 && resultCode == -1) {
        // A deleted story is forwarded only when the result has a non-empty "source" extra and the
        // title bar has a story feed loader.
        if (!AppUtils.isNullOrEmpty(data.getExtras().getString("source"))) {
          StoryFeedLoader loader =
              TitleBarController.getInstance().session;
          if (loader != null) {
            loader.onStoryDeleted(data);
          }
        }
      }
    } catch (Exception exception) {
      CrashReporter.instance.logError(exception, true);
    }
  }

  @Override
  public final void onBackPressed() {
    try {
      if (profileManager != null) {
        ChatInputPanel view = getProfileView();
        // The back press is swallowed while the input panel is missing or handles it itself
        if (view == null || view.handleBackPress(true)) {
          return;
        }
      }
      super.onBackPressed();
    } catch (Exception exception) {
      CrashReporter.instance.logError(exception, true);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Long personId;
    try {
      setContentView(2131558461);

      mainActivity = (MainActivity)TaskHandler.getInstance().context;
      AppSession session = AppSession.instance;
      // getLong returns 0 for a missing key, so personId is null only when the intent has no
      // extras at all.
      personId = getIntent().getExtras() == null
                     ? null
                     : getIntent().getExtras().getLong("PROFILE_ID");
      // The activity closes without showing anything when there is no id or when the id is the
      // signed-in user's own.
      if (personId == null
          || (session.userProfile != null
              && session.userProfile.getProfile() != null
              && session.userProfile.getProfile().getUserId() != null
              && session.userProfile.getProfile().getUserId().equals(personId))) {
        super.finish();
        return;
      }
      try {
        // A missing key yields 0, which the next check treats the same as no size.
        width = getIntent().getExtras().getInt("WIDTH");
        height = getIntent().getExtras().getInt("HEIGHT");
      } catch (Exception exception) {
        CrashReporter.instance.logError(exception, false);
      }
      if (width == null || width == 0) {
        // Example: with a 1080-pixel-wide screen and no WIDTH extra, width and height both become
        // 1080, a square.
        height = width = AppUtils.getScreenSize(mainActivity).x;
      }
      reloadPending = false;
      if (getIntent().getExtras() != null) {
        fromSearchResults = "true".equals(getIntent().getExtras().getString("fromSearchResults"));
      }
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      setupPeoplePager(personId);
      // Keeping the screen on depends on whether the user profile has app settings.
      TaskHandler.getInstance().setKeepScreenOn(
          this, AppSession.instance.userProfile.hasAppSettings());
      doTransparentToolBar();
    } catch (Throwable exception) {
      CrashReporter.instance.logError(exception, true);
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // For a rejected person nothing is inflated, yet true is returned, so an empty menu is shown.
    if (profileManager != null && profileManager.person != null
        && profileManager.person.isRejected()) {
      return true;
    }

    getMenuInflater().inflate(2131689492, menu);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      menu.setGroupDividerEnabled(true);
    }

    // The block items are captured and updated only when block info exists; otherwise they keep
    // their inflated state.
    if (profileManager != null && profileManager.person != null
        && profileManager.person.getBlockInfo() != null) {
      firstMenuItem = menu.findItem(R.id.unblock_user_menu_item);
      secondMenuItem = menu.findItem(R.id.block_user_menu_item);

      ProfileActions.INSTANCE.updateBlockMenuItems(
          secondMenuItem, firstMenuItem, profileManager.person.getBlockInfo());
    }

    ViewHelper.setMenuItemIcon(menu, R.id.profile_menu_item, 2131231238, 8, 2131100755);
    ViewHelper.setMenuItemIcon(menu, R.id.block_user_menu_item, 2131231098, 7, -1);
    ViewHelper.setMenuItemIcon(menu, R.id.unblock_user_menu_item, 2131231525, 7, 2131100755);
    ViewHelper.setMenuItemIcon(menu, R.id.clear_chat_menu_item, 2131231549, 8, -1);
    ViewHelper.setMenuItemIcon(menu, R.id.help_menu_item, 2131231222, 8, 2131100755);
    ViewHelper.setMenuItemIcon(menu, R.id.create_group_menu_item, 2131231526, 8, 2131100755);
    ViewHelper.setMenuItemIcon(menu, R.id.tim_menu_item, 2131231157, 8, -1);
    ViewHelper.setMenuItemIcon(menu, R.id.notification_menu_item, 2131231254, 8, 2131100755);
    ViewHelper.setMenuItemIcon(menu, R.id.exclude_top_menu_item, 2131231235, 8, 2131100755);

    return true;
  }

  @Override
  public final void onHideKeyboard() {
    if (profileManager != null && profileManager.statsHelper != null) {
      profileManager.statsHelper.onHostHidden();
    }
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    Long personId = null;
    try {
      if (item.getItemId() == android.R.id.home) {
        // Home finishes the activity, but the code still runs through the switch and the super
        // call.
        super.finish();
      }
      if (profileManager != null) {
        // personId stays null when there is no profile manager, and the id-based actions below
        // then receive null.
        personId = profileManager.personId;
      }

      switch (item.getItemId()) {
        case R.id.block_user_menu_item:
          // Each ProfileStateCallback gets its own code: 0 for block, 1 for unblock, 2 for the
          // help item and 3 for create group. The code tells the callback which action finished.
          ProfileActions.INSTANCE.requestBlockSelf(
              personId, true, new ProfileStateCallback(this, 0));
          break;
        case R.id.exclude_top_menu_item:
          if (this.profileManager.person != null) {
            ProfileActions.INSTANCE.requestLocation(this.profileManager.person);
          }
          break;
        case R.id.unblock_user_menu_item:
          ProfileActions.INSTANCE.requestBlockSelf(
              personId, false, new ProfileStateCallback(this, 1));
          break;
        case R.id.help_menu_item:
          ProfileActions.INSTANCE.requestOpenChat(
              this.profileManager.person, new ProfileStateCallback(this, 2));
          break;

        case R.id.profile_menu_item: {
          ProfilePhotoDialog dialog = new ProfilePhotoDialog(this, personId);
          dialog.showDialog();
          break;
        }

        case R.id.create_group_menu_item:
          ProfileActions.INSTANCE.requestRemove(
              this.profileManager.person, new ProfileStateCallback(this, 3));
          break;

        case R.id.tim_menu_item: {
          Intent intent = new Intent(this, TopListActivity.class);
          intent.putExtra("PROFILE_ID", personId);
          intent.putExtra("TOPLIST_TYPE", "TDI");
          startActivity(intent);
          break;
        }

        case R.id.notification_menu_item: {
          Intent intent = new Intent(this, GroupListActivity.class);
          intent.putExtra("PROFILE_ID", personId);
          intent.putExtra("MEMBER_GROUPS", "true");

          startActivity(intent);
          break;
        }

        case R.id.clear_chat_menu_item: {
          ReportProfileTask profileReportTask = new ReportProfileTask(this, personId, null);
          profileReportTask.showAbuseTypePicker("PR", null);
          break;
        }

        default:
          break;
      }
    } catch (Throwable exception) {
      CrashReporter.instance.logError(exception, true);
    }
    // Every item is also passed to the superclass, including items handled above.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onShowKeyboard(int keyboardHeight) {
    if (profileManager != null && profileManager.statsHelper != null) {
      profileManager.statsHelper.onHostVisibilityChanged(keyboardHeight);
    }
  }

  public final ChatInputPanel getProfileView() {
    // Returns the manager's statsHelper, which is the chat input panel, or null when no manager is
    // set.
    return profileManager != null ? profileManager.statsHelper : null;
  }

  /**
   * Builds the pager's id order: the current id first, then the people after it in ALL_PEOPLE,
   * then those before it. Null entries and id -1 are skipped. Example: ids [5, 7, 9, 11] with
   * current 9 give [9, 11, 5, 7]. If the current id is absent, the result is the current id
   * followed by the whole list in order.
   */
  public final void setupPeoplePager(Long currentProfileId) {
    Long[] profileIds = null;
    try {
      Object[] people = (Object[])((HashMap)TaskHandler.getInstance().target).get("ALL_PEOPLE");
      if (people == null || people.length == 0) {
        profileIds = new Long[]{currentProfileId};
      } else {
        // The current profile comes first, then the ones after it, then the ones before it
        ArrayList sortedProfileIds = new ArrayList();
        sortedProfileIds.add(currentProfileId);
        // index counts entries before the first match, null entries included. It ends equal to
        // people.length when no entry matches.
        int index = 0;
        for (int i = 0; i < people.length; i++) {
          Order profile = (Order)people[i];
          if (profile != null && currentProfileId.equals(profile.getUserId())) {
            break;
          }
          index++;
        }

        if (index < people.length) {
          // The loop starts after index, so the current profile's own entry is not added a second
          // time.
          for (int i = index + 1; i < people.length; i++) {
            Order profile = (Order)people[i];
            if (profile != null && !Long.valueOf(-1L).equals(profile.getUserId())) {
              sortedProfileIds.add(profile.getUserId());
            }
          }

          for (int i = 0; i < index; i++) {
            Order profile = (Order)people[i];
            if (profile != null && !Long.valueOf(-1L).equals(profile.getUserId())) {
              sortedProfileIds.add(profile.getUserId());
            }
          }
        } else {
          for (int i = 0; i < people.length; i++) {
            Order profile = (Order)people[i];
            if (profile != null && !Long.valueOf(-1L).equals(profile.getUserId())) {
              sortedProfileIds.add(profile.getUserId());
            }
          }
        }

        // The ids are copied to the array in list order, so the current profile is at position 0.
        profileIds = new Long[sortedProfileIds.size()];
        int currentIndex = 0;
        for (Object val : sortedProfileIds) {
          profileIds[currentIndex] = (Long)val;

          currentIndex++;
        }
      }
    } catch (Exception exception) {
      CrashReporter.instance.logError(exception, true);
    }

    ProfilePagerAdapter adapter = new ProfilePagerAdapter();
    adapter.count = 1;
    adapter.profileIds = profileIds;
    adapter.views = new HashMap<>();
    pagerAdapter = adapter;

    viewPager = (CustomViewPager)findViewById(R.id.profile_pager);
    // The page-change listener is attached only after the adapter is set.
    ProfilePageChangeListener pageChangeListener = new ProfilePageChangeListener(this);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(pageChangeListener);
  }
}
