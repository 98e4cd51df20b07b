/*
 * Keeps a short static history of shown activities and answers which one is on top. pushActivity
 * moves an activity to the end of the list, drops the oldest entry once there are more than five,
 * and records any MainActivity as TaskHandler's context. getTopActivity reads the last entry, or
 * falls back to that recorded MainActivity when the list is empty. findActivity searches the same
 * list from newest to oldest. getAnchorView turns the top activity into a root view by mapping its
 * class to a layout id.
 */
package app.ui4;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.eris.R;
import com.mobile.eris.activity.BalanceTrnActivity;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.CommentActivity;
import com.mobile.eris.activity.ContactListActivity;
import com.mobile.eris.activity.ExternalMediaActivity;
import com.mobile.eris.activity.GroupActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.HelpFaqActivity;
import com.mobile.eris.activity.InfoActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LiveVideoEndActivity;
import com.mobile.eris.activity.LocationMapActivity;
import com.mobile.eris.activity.LocationSelectorActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MatchesActivity;
import com.mobile.eris.activity.MediaPlayerActivity;
import com.mobile.eris.activity.MediaSelectionActivity;
import com.mobile.eris.activity.OtherProfilesActivity;
import com.mobile.eris.activity.PaymentMethodActivity;
import com.mobile.eris.activity.PhoneValidatorActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.activity.PhotoShareActivity;
import com.mobile.eris.activity.PhotoShotActivity;
import com.mobile.eris.activity.PhotoStackActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.activity.SearchSettingsActivity;
import com.mobile.eris.activity.SelectImageActivity;
import com.mobile.eris.activity.SignupActivity;
import com.mobile.eris.activity.StickerActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryDefinitionActivity;
import com.mobile.eris.activity.TermsActivity;
import com.mobile.eris.activity.ThemeActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.UMediaEditActivity;
import com.mobile.eris.activity.UMediaPickerActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.activity.WallpaperActivity;
import com.mobile.eris.activity.WebPaymentActivity;

import app.deviceinfo.CrashReporter;
import app.utils.UtilsBase;
import app.streaming.mux.TaskHandler;

import java.util.ArrayList;

/**
 * Declares only static members and is abstract, so callers use it through the class and never
 * create an instance.
 */
public abstract class ActivityTracker extends UtilsBase {
  /**
   * Holds at most five entries in push order, so the last element is the top activity. Shared
   * static state; getTopActivity and pushActivity synchronize on the class.
   */
  public static final ArrayList activityStack = new ArrayList<BaseActivity>();

  /**
   * Returns the most recently pushed instance whose class matches cls, or null when the list is
   * empty or nothing matches; for example, with the list [Main, Chat, Profile, Chat] and cls
   * ChatActivity it returns the Chat at the last index.
   */
  public static BaseActivity findActivity(Class cls) {
    if (activityStack.size() > 0) {
      // Walking from the end makes the newest match win, because the end of the list is the top.
      for (int i = activityStack.size() - 1; i >= 0; i--) {
        BaseActivity act = (BaseActivity) activityStack.get(i);
        // Compares exact class names rather than using instanceof, so a subclass of cls does not
        // count as a match.
        if (act.getClass().getName().equals(cls.getName())) {
          return act;
        }
      }
    }
    return null;
  }

  /**
   * Returns the newest pushed activity. When nothing has been pushed, it returns the context held
   * by TaskHandler cast to MainActivity, which may be null.
   */
  public static synchronized BaseActivity getTopActivity() {
    try {
      BaseActivity top;
      // The last element is the top, because pushActivity always appends.
      if (activityStack.size() > 0) {
        top = (BaseActivity) activityStack.get(activityStack.size() - 1);
      } else {
        // With no entries, falls back to the MainActivity that pushActivity stored in TaskHandler;
        // this is null if no MainActivity has been pushed.
        top = (MainActivity) TaskHandler.getInstance().context;
      }
      return top;
    } catch (Exception e) {
      // The handler runs the same lookup a second time; if that also throws, the exception leaves
      // the method.
      BaseActivity top;

      if (activityStack.size() > 0) {
        top = (BaseActivity) activityStack.get(activityStack.size() - 1);
      } else {
        top = (MainActivity) TaskHandler.getInstance().context;
      }
      return top;

    }

  }

  /**
   * Returns a root view of the top activity. It looks up a screen-specific id chosen by the
   * activity's exact class name and falls back to android.R.id.content, the window content root,
   * when no branch matches or the id is not found. It returns null when there is no top activity
   * or when a lookup throws. For example, a top ChatActivity yields R.id.content_chat, or the
   * content root if that layout has no such view.
   */
  public static View getAnchorView() {
    // getTopActivity holds the class lock only while it reads the list; the view lookups below run
    // without the lock.
    AppCompatActivity act = getTopActivity();
    View v = null;
    if (act != null) {
      try {

        // Each branch compares the full class name, so the first exact match picks the id and
        // subclasses of these activities fall through to the fallback.
        if (act.getClass().getName().equals(MainActivity.class.getName())) {
          v = act.findViewById(R.id.content_main);
        } else if (act.getClass().getName().equals(ChatActivity.class.getName())) {
          v = act.findViewById(R.id.content_chat);
        } else if (act.getClass().getName().equals(InfoActivity.class.getName())) {
          v = act.findViewById(R.id.content_info);
        } else if (act.getClass().getName().equals(LoginActivity.class.getName())) {
          v = act.findViewById(R.id.content_login);
        } else if (act.getClass().getName().equals(PhotoActivity.class.getName())) {
          v = act.findViewById(R.id.content_photo);
        } else if (act.getClass().getName().equals(ProfileActivity.class.getName())) {
          v = act.findViewById(R.id.content_profile);
        } else if (act.getClass().getName().equals(SearchSettingsActivity.class.getName())) {
          v = act.findViewById(R.id.content_searchsettings);
        } else if (act.getClass().getName().equals(SelectImageActivity.class.getName())) {
          v = act.findViewById(R.id.content_selectimage);
        } else if (act.getClass().getName().equals(SignupActivity.class.getName())) {
          v = act.findViewById(R.id.content_signup);
        } else if (act.getClass().getName().equals(UpdateUserActivity.class.getName())) {
          v = act.findViewById(R.id.content_selectimage);
        } else if (act.getClass().getName().equals(LocationMapActivity.class.getName())) {
          v = act.findViewById(R.id.content_locationmap);
        } else if (act.getClass().getName().equals(PhotoStackActivity.class.getName())) {
          v = act.findViewById(R.id.content_photo_stack);
        } else if (act.getClass().getName().equals(CommentActivity.class.getName())) {
          v = act.findViewById(R.id.content_comment);
        } else if (act.getClass().getName().equals(LocationSelectorActivity.class.getName())) {
          v = act.findViewById(R.id.content_location_selector);
        } else if (act.getClass().getName().equals(MediaPlayerActivity.class.getName())) {
          v = act.findViewById(R.id.content_media_player);
        } else if (act.getClass().getName().equals(MediaSelectionActivity.class.getName())) {
          v = act.findViewById(R.id.content_media_selection);
        } else if (act.getClass().getName().equals(PhoneValidatorActivity.class.getName())) {
          v = act.findViewById(R.id.content_phone_validator);
        } else if (act.getClass().getName().equals(PhotoValidatorActivity.class.getName())) {
          v = act.findViewById(R.id.content_photo_validator);
        } else if (act.getClass().getName().equals(PhotoShotActivity.class.getName())) {
          v = act.findViewById(R.id.content_photoshot);
        } else if (act.getClass().getName().equals(VipActivity.class.getName())) {
          v = act.findViewById(R.id.content_vip);
        } else if (act.getClass().getName().equals(StickerActivity.class.getName())) {
          v = act.findViewById(R.id.content_sticker);
        } else if (act.getClass().getName().equals(WallpaperActivity.class.getName())) {
          v = act.findViewById(R.id.content_walls);
        } else if (act.getClass().getName().equals(BoostUpProfileActivity.class.getName())) {
          v = act.findViewById(R.id.content_boostupprofile);
        } else if (act.getClass().getName().equals(TopUpCoinsActivity.class.getName())) {
          v = act.findViewById(R.id.content_topupcoins);
        } else if (act.getClass().getName().equals(ExternalMediaActivity.class.getName())) {
          v = act.findViewById(R.id.content_externalmedia);
        } else if (act.getClass().getName().equals(LiveVideoBroadcastActivity.class.getName())) {
          v = act.findViewById(R.id.content_livevideobroadcast);
        } else if (act.getClass().getName().equals(PaymentMethodActivity.class.getName())) {
          v = act.findViewById(R.id.content_payment_method);
        } else if (act.getClass().getName().equals(LiveVideoEndActivity.class.getName())) {
          v = act.findViewById(R.id.content_livevideoend);
        } else if (act.getClass().getName().equals(OtherProfilesActivity.class.getName())) {
          v = act.findViewById(R.id.content_other_profiles);
        } else if (act.getClass().getName().equals(GroupActivity.class.getName())) {
          v = act.findViewById(R.id.create_group_swipe_refresh_layout);
        } else if (act.getClass().getName().equals(GroupMembersActivity.class.getName())) {
          v = act.findViewById(R.id.content_group_members);
        } else if (act.getClass().getName().equals(GroupListActivity.class.getName())) {
          v = act.findViewById(R.id.group_list);
        } else if (act.getClass().getName().equals(ThemeActivity.class.getName())) {
          v = act.findViewById(R.id.content_theme);
        } else if (act.getClass().getName().equals(MatchesActivity.class.getName())) {
          v = act.findViewById(R.id.content_matches);
        } else if (act.getClass().getName().equals(TermsActivity.class.getName())) {
          v = act.findViewById(R.id.terms_scroller);
        } else if (act.getClass().getName().equals(ContactListActivity.class.getName())) {
          v = act.findViewById(R.id.content_contact_list);
        } else if (act.getClass().getName().equals(PhotoShareActivity.class.getName())) {
          v = act.findViewById(R.id.content_photo_share);
        } else if (act.getClass().getName().equals(TopListActivity.class.getName())) {
          v = act.findViewById(R.id.content_top_list);
        } else if (act.getClass().getName().equals(RelationListActivity.class.getName())) {
          v = act.findViewById(R.id.content_relation_list);
        } else if (act.getClass().getName().equals(BalanceTrnActivity.class.getName())) {
          v = act.findViewById(R.id.content_balance_trn);
        } else if (act.getClass().getName().equals(StoryActivity.class.getName())) {
          v = act.findViewById(R.id.content_story);
        } else if (act.getClass().getName().equals(StoryDefinitionActivity.class.getName())) {
          v = act.findViewById(R.id.content_story_definition);
        } else if (act.getClass().getName().equals(UMediaPickerActivity.class.getName())) {
          v = act.findViewById(R.id.content_umedia_picker);
        } else if (act.getClass().getName().equals(UMediaEditActivity.class.getName())) {
          v = act.findViewById(R.id.content_umedia_edit);
        } else if (act.getClass().getName().equals(ExternalMediaActivity.class.getName())) {
          v = act.findViewById(R.id.content_external_media);
        } else if (act.getClass().getName().equals(WebPaymentActivity.class.getName())) {
          v = act.findViewById(R.id.content_web_payment);
        } else if (act.getClass().getName().equals(HelpFaqActivity.class.getName())) {
          v = act.findViewById(R.id.help_scroller);
        }
        // Also covers an activity whose class has no branch and a branch whose id is missing from
        // the current layout.
        if (v == null) {
          v = act.findViewById(android.R.id.content);
        }
      } catch (Exception e) {
        // The error is logged and the method returns whatever v held when the exception was
        // thrown.
        CrashReporter.instance.logError(e, true);
      }

      return v;
    }
    return v;
  }

  /**
   * push an activity to the task stack, keeping at most five entries
   * @param activity
   */
  public static synchronized void pushActivity(BaseActivity activity) {
    // Removing the activity first, then appending it, moves an already tracked activity to the top
    // instead of storing it twice; contains and remove use equals, which for activities means the
    // same instance.
    if (activityStack.contains(activity)) {
      activityStack.remove(activity);
    }
    activityStack.add(activity);
    // Keeps at most five entries by dropping index 0, the oldest. For example, pushing A through F
    // leaves B..F; pushing C again then gives B, D, E, F, C with no trim.
    if (activityStack.size() > 5) activityStack.remove(0);

    // Recording MainActivity here gives getTopActivity its fallback and gives code that reads
    // TaskHandler's context, such as RefreshTimerTask, an activity to use.
    if (MainActivity.class.getName().equals(activity.getClass().getName())) {
      TaskHandler.getInstance().context = (MainActivity) activity;
    }

  }


}
