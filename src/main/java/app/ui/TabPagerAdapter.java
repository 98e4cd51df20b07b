/*
 * Pager adapter that creates a fixed set of fragments up front and hands back the same instances
 * by position. The constructor picks titles and fragment arrays from the mode and from whether the
 * host package name matches one specific value, so tab counts differ between the two builds.
 * getItem stamps a mode onto the fragment it returns, remapping some message positions. getCount
 * and getPageTitle read the arrays built here, whose lengths match in every branch.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.profile.ProfileGridFragment;

import app.deviceinfo.AppUtils;
import R.StreamFragment;
import app.streaming.mux.TaskHandler;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Tab labels by position, built in the same branch as pages and with the same length.
     */
    public final String[] titles;
    /**
     * Fragments created once in the constructor; getItem returns these instances rather than new
     * ones.
     */
    public final Fragment[] pages;
    /**
     * getItem and getCount treat 0 as messages, 1 as stream and any other value as profile pages.
     */
    public final int type;

    // 1 - Stream, 2 - Profile, anything else - Messages
    public TabPagerAdapter(FragmentManager fragManager, int mode) {
        super(fragManager);
        type = mode;

        switch (type) {
        default:

            ArrayList<GridFragment> frags = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();

            // The check reads the context held by the TaskHandler singleton, which must be a
            // MainActivity for the cast to hold.
            if ("com.mobile.android.eris".equals((
                    (MainActivity)
                            TaskHandler
                                .getInstance().context).getPackageName()
            )) {

                titles =
                        new String[] {
                                AppUtils.getString(R.string.messages_all),
                                AppUtils.getString(R.string.messages_unread),
                                AppUtils.getString(R.string.contacts_tab_text),
                                AppUtils.getString(R.string.messages_group_text).toUpperCase(),
                                AppUtils.getString(R.string.messages_ignore)
                        };
                pages = new GridFragment[] { new GridFragment(),
                        new GridFragment(), new GridFragment(), new GridFragment(), new GridFragment() };

                // Only this branch sets the shared tab indexes read by getItem and
                // ContactListAdapter.getView; the other branch leaves them unchanged.
                MessageListLoader.TAB_GROUPS = 3;
                MessageListLoader.TAB_PEOPLE = 4;
            }
            else {
                // The other build has six message tabs with formatted titles, adding a
                // private-notice tab before the ignore tab.
                titles =
                        new String[] {
                                AppUtils.formatTitle(AppUtils.getString(R.string.messages_all)),
                                AppUtils.formatTitle(AppUtils.getString(R.string.messages_unread)),
                                AppUtils.formatTitle(AppUtils.getString(R.string.contacts_tab_text)),
                                AppUtils.formatTitle(AppUtils.getString(R.string.messages_group_text)),
                                AppUtils.formatTitle(AppUtils.getString(R.string.messages_private_notice)),
                                AppUtils.formatTitle(AppUtils.getString(R.string.messages_ignore))
                        };
                pages = new GridFragment[] { new GridFragment(),
                        new GridFragment(), new GridFragment(), new GridFragment(), new GridFragment(), new GridFragment() };
            }
            break;
        case 1:
            frags = new ArrayList<>();
            names = new ArrayList<>();

            if ("com.mobile.android.eris".equals((
                    (MainActivity)
                            TaskHandler
                                .getInstance().context).getPackageName()
            )) {
                // The matching build gets four upper-cased stream tabs; the other gets eight.
                titles = new String[] {
                        AppUtils.getString(R.string.discover_tab).toUpperCase(),
                        AppUtils.getString(R.string.trending_tab).toUpperCase(),
                        AppUtils.getString(R.string.recents).toUpperCase(),
                        AppUtils.getString(R.string.following_tab).toUpperCase()
                };

                pages = new StreamFragment[] { new StreamFragment(),
                        new StreamFragment(), new StreamFragment(),
                        new StreamFragment() };

            } else {
                titles = new String[] {
                        AppUtils.getString(R.string.popular),
                        AppUtils.getString(R.string.discover),
                        AppUtils.getString(R.string.new_posts),
                        AppUtils.getString(R.string.trending),
                        AppUtils.getString(R.string.follow_tab),
                        "VS",
                        AppUtils.getString(R.string.messages_group_text),
                        AppUtils.getString(R.string.following)
                };

                pages = new StreamFragment[] { new StreamFragment(),
                        new StreamFragment(), new StreamFragment(),
                        new StreamFragment(), new StreamFragment(),
                        new StreamFragment(), new StreamFragment(),
                        new StreamFragment() };
            }
            break;
        case 2:
            // The matching build gets five profile tabs, with only the first title upper-cased;
            // the other adds an invite tab and formats all six titles.
            if ("com.mobile.android.eris".equals((
                    (MainActivity)
                            TaskHandler
                                    .getInstance().context).getPackageName()
            )) {
                titles =
                        new String[] {
                            AppUtils.getString(R.string.feed_profile_phone_text).toUpperCase(),
                            AppUtils.getString(R.string.feed_profile_image_text),
                            AppUtils.getString(R.string.feed_profile_email_text),
                            AppUtils.getString(R.string.feed_profile_voice_text),
                            AppUtils.getString(R.string.feed_profile_friend)
                        };

                pages = new ProfileGridFragment[] {
                    new ProfileGridFragment(),
                    new ProfileGridFragment(),
                    new ProfileGridFragment(),
                    new ProfileGridFragment(),
                    new ProfileGridFragment()
                };
            }
            else {
                titles =
                        new String[] {
                            AppUtils.formatTitle(AppUtils.getString(R.string.feed_profile_phone_text)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.feed_profile_image_text)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.feed_profile_email_text)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.feed_profile_voice_text)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.feed_profile_friend)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.feed_profile_invite))
                        };

                pages = new ProfileGridFragment[] {
                    new ProfileGridFragment(),
                    new ProfileGridFragment(),
                    new ProfileGridFragment(),
                    new ProfileGridFragment(),
                    new ProfileGridFragment(),
                    new ProfileGridFragment()
                };
            }
        }
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fm = null;
        switch (type) {
        case 0:
            fm = ((GridFragment[])pages)[pos];

            if ("com.mobile.android.eris".equals(((MainActivity)TaskHandler
                    .getInstance().context).getPackageName())) {
                // For messages in the matching build, position 3 becomes mode 5 and position 4
                // becomes TAB_GROUPS, which is 3 after the constructor; 0 to 2 keep their value.
                // E.g. getItem(4) sets columnMode 3.
                if (pos != 3) {
                    if (pos == 4) pos = MessageListLoader.TAB_GROUPS;
                } else pos = 5;

            } else {
                // In the other build, 3 maps to 5, 4 to TAB_PEOPLE and 5 to TAB_GROUPS, using
                // whatever those statics hold; 0 to 2 are unchanged.
                if (pos != 3) {
                    if (pos == 4) pos = MessageListLoader.TAB_PEOPLE; else
                    if (pos == 5) pos = MessageListLoader.TAB_GROUPS;
                } else pos = 5;
            }
            ((GridFragment) fm).columnMode = pos;
            break;
        case 1:
            // Stream fragments take their position directly as their mode, and profile fragments
            // do the same below.
            fm = ((StreamFragment[])pages)[pos];
            ((StreamFragment) fm).streamType = pos;
            break;
        default:
            fm = ((ProfileGridFragment[])pages)[pos];
            ((ProfileGridFragment) fm).gridType = pos;
        }

        return fm;
    }

    @Override
    public int getCount() {
        // The count is the fragment array's length, cast to the array type the constructor created
        // for this mode.
        int count = 0;
        switch (type) {
            case 0:
                count = ((GridFragment[])pages).length; break;
            case 1:
                count = ((StreamFragment[])pages).length; break;
            default:
                count = ((ProfileGridFragment[])pages).length;
        }
        return count;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // Every mode reads the same titles array, so positions must stay below its length, which
        // equals getCount.
        CharSequence titleText = null;
        switch (type) {
            case 0:
                titleText = titles[pos]; break;
            case 1:
                titleText = titles[pos]; break;
            default:
                titleText = titles[pos];
        }
        return titleText;
    }
}
