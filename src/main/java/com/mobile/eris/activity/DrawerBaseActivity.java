/*
 * Holds the shared screen plumbing for the main activity: the navigation drawer, bottom tab bar,
 * toolbar title and menus, badge counters, the two tag strips and the user's avatar images.
 * showPage swaps the content of the drawer frame, hides and then re-shows the bottom bar per page,
 * and picks the toolbar menu from the page's title string id. It also stores that id in
 * selectedTab, which later decides whether the tag strip and tag counters are drawn.
 * onNavigationItemSelected routes drawer choices to tab controllers, screens or activities, then
 * calls highlightClickedBottomIcon to mark one bottom icon. Many methods reach the running main
 * activity through TaskHandler's context and MainActivity.appState and cast to concrete types, so
 * they need that context to be a MainActivity. Most UI methods catch their exceptions and pass
 * them to CrashReporter instead of throwing.
 */
package com.mobile.eris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.mobile.eris.R;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ItemCollection;
import com.mobile.eris.model.MatchStats;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.ProfileInfo;
import com.mobile.eris.model.ProfileInfoList;
import com.mobile.eris.profile.ProfileTabs;
import com.mobile.eris.profile.ProfileViewsLoader;

import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.GridPager;
import app.ui4.LoginManager;
import app.ui4.MultiSelectController;
import app.ui4.PrefsHolder;
import app.ui4.StorySettings;
import core.TagListScreen;
import app.gifts.GameHandler;
import app.gifts.GiftListPage;
import app.gifts.MultiClickListener;
import app.live.ui.InviteHelper;
import R.InlinePreviewManager;
import R.LiveBroadcastScreen;
import R.StreamTabController;
import app.dialogs.NotificationBadge;
import app.dialogs.NotificationHelper;
import app.streaming.mux.TaskHandler;
import app.storage.ImageLoader;
import tasks.BottomBarTask;
import app.ui.CallsScreen;
import app.ui.ContactStripPresenter;
import app.ui.MessageListController;
import app.ui.NotificationListLoader;
import app.ui.TabController;
import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.ViewHelper;
import app.ui2.StoryFeedLoader;
import app.ui2.TitleBarController;

import java.util.Iterator;

/**
 * Base for the activity that hosts the navigation drawer and bottom bar. Several methods cast this
 * activity, or the context in TaskHandler, to MainActivity, so they only work when that cast
 * holds.
 */
public abstract class DrawerBaseActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set to the menu the system passes to onCreateOptionsMenu; it stays null until that callback
     * has run.
     */
    public Menu optionsMenu;
    /**
     * Profile avatar dialog built by showProfileDialog; it is kept so a later call can show the
     * same dialog again while it is hidden.
     */
    public AlertDialog dialog;
    /**
     * Created on demand by hasTag, refreshPrimaryTags and logout, each of which checks for null
     * first; refreshPrimaryTags renders it into profileTagContainer.
     */
    public ContactStripPresenter primaryTagGroup;
    /**
     * Read through getSecondaryTagGroup, which creates it on first use; it is rendered into
     * followingTagContainer only while the chat page is selected.
     */
    public ContactStripPresenter secondaryTagGroup;
    /**
     * Title string resource id of the page last passed to showPage, or -1 before any page and
     * after setupBottomIcons runs for an UpdateUserActivity. Comparisons with R.string.chat_title
     * unbox it, which is why each one checks for null first.
     */
    public Integer selectedTab = -1;
    /**
     * One listener instance with action code 6, shared by every header image that loadHeaderImage
     * wires up.
     */
    public final BottomMenuClickListener profileClickListener = new BottomMenuClickListener(this, 6);

    /**
     * Pulls the app bar fully back into view unless the title bar's top container or banner
     * container is visible. It returns quietly when the main activity, the app bar or its behavior
     * is missing.
     */
    public static void expandAppBarIfIdle() {
        // The context comes from TaskHandler rather than from a caller, so this works from static
        // code but needs that context to be a MainActivity.
        MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
        if (mainActivity != null) {
            AppBarLayout appBar = mainActivity.findViewById(R.id.appBar);
            if (appBar != null) {
                // Assumes the app bar's direct parent is a CoordinatorLayout; the cast of
                // getParent() further down relies on the same layout.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
                if (behavior != null) {
                    TitleBarController bannerMgr = TitleBarController.getInstance();
                    // bindViews runs the first time so that topContainer and bannerContainer are
                    // looked up before their visibility is read below.
                    if (bannerMgr.topContainer == null) {
                        bannerMgr.bindViews();
                    }
                    // If either container is visible, the app bar's current offset is left
                    // untouched.
                    boolean titleBannerActive = bannerMgr.topContainer.getVisibility() == View.VISIBLE
                            || bannerMgr.bannerContainer.getVisibility() == View.VISIBLE;
                    if (!titleBannerActive) {
                        // Offset 0 puts the app bar back at its fully expanded position.
                        behavior.setTopAndBottomOffset(0);
                        // After the reset, a 1-pixel pre-scroll is passed through the behavior
                        // with a scratch consumed array of two ints, the x and y slots the
                        // behavior may write into.
                        behavior.onNestedPreScroll((CoordinatorLayout) appBar.getParent(), appBar, null, 0, 1, new int[2]);
                    }
                }
            }
        }
    }

    /**
     * Walks the view tree depth first and sets each GridView's adapter to null. A GridView's own
     * children are not visited, and null input returns at once. showPage calls this on the
     * outgoing page before removing it.
     */
    public static void clearGridAdapters(View view) {
        if (view != null) {
            if (view instanceof GridView) {
                ((GridView) view).setAdapter(null);
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    clearGridAdapters(viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Shows a "+N" badge for positive counts and hides it for zero or negative ones.
     */
    public static void setBadgeCount(TextView badgeView, int count) {
        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, so 150 shows as "+99". Two-digit counts use 10sp and
            // single digits use 11sp.
            if (count > 99) count = 99;
            badgeView.setText("+" + String.valueOf(count));
            if (count > 9) {
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            } else {
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            }

            // Measuring with 0 specs (unspecified) gives the text's natural size, and the larger
            // side becomes both width and height. For example, a measured 30x22 badge is set to
            // 30x30, so it stays square and round backgrounds are not stretched.
            badgeView.measure(0, 0);
            int size = Math.max(badgeView.getMeasuredWidth(), badgeView.getMeasuredHeight());
            // The cast requires the badge to sit in a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
            params.width = size;
            params.height = size;
            badgeView.setLayoutParams(params);
            return;
        }
        // Only reached when count is 0 or less.
        badgeView.setVisibility(View.GONE);
    }

    /**
     * Sets the auto-pin menu item's title and icon from the stored setting. Only the exact string
     * "false" counts as disabled. A null or any other value reads as enabled, so the item then
     * offers to disable and shows the unpin icon.
     */
    public static void updatePinMenuItem(PopupMenu popupMenu, MenuItem menuItem) {
        ((MainActivity) TaskHandler.getInstance().context).getClass();
        ImageLoader imgLoader = (ImageLoader) MainActivity.appState.callback;
        String prop = imgLoader.getSetting("AUTOMATICALLY_PIN_CONTACTS");
        boolean isDisabled = "false".equals(prop);
        if (isDisabled) {
            menuItem.setTitle(AppUtils.getString(R.string.enable_auto_add_contacts));
        } else {
            menuItem.setTitle(AppUtils.getString(R.string.disable_auto_add_contacts));
        }

        // Icon defaults to unpin for the enabled case and switches to pin only when disabled,
        // matching the title chosen above.
        int iconResId = R.drawable.unpin;
        if (isDisabled) {
            iconResId = R.drawable.pin;
        }

        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.autoAddContactsToTags, iconResId, 8, R.color.darkGrey);
    }

    /**
     * Does nothing when counters is null or when the activity has no floatingActionButton view,
     * which serves as the sign that the bottom bar exists.
     */
    public static void updateBottomCounters(BaseActivity activity, MatchStats counters) {
        if (counters != null && activity.findViewById(R.id.floatingActionButton) != null) {
            // The first badge always gets the unread message count.
            setBadgeCount((TextView) activity.findViewById(2131363854), counters.getUnreadMessageCount());
            // The package name is read from the main activity held by TaskHandler, not from the
            // activity passed in.
            Context context = (MainActivity) TaskHandler.getInstance().context;
            // These app variants show no second counter
            if (!"com.erra.social".equals(context.getPackageName()) && !"com.erra.social.web".equals(context.getPackageName())) {
                // Second badge shows the game count, except in the two package variants excluded
                // above.
                setBadgeCount((TextView) activity.findViewById(2131363873), counters.getGameCount());
            }
        }
    }

    // This method checks for any currently running UpdateUserActivity and close it.
    public static void finishIfUpdateUser(DrawerBaseActivity baseActivity) {
        baseActivity.getClass();
        // Any running UpdateUserActivity is found, whether it is on top or lower in the stack.
        BaseActivity activity = ActivityTracker.findActivity(UpdateUserActivity.class);
        // instanceof is also false for null, so when no such activity is tracked nothing happens.
        if (activity instanceof UpdateUserActivity) {
            activity.finish();
        }
    }

    /**
     * Moves the header below the status bar by setting its top margin to the status bar height.
     * Any exception, including a header that is not in a LinearLayout, is logged.
     */
    public static void applyHeaderTopMargin(DrawerBaseActivity drawerBaseActivity, View parentLayout) {
        drawerBaseActivity.getClass();
        try {
            ViewGroup header = (ViewGroup) parentLayout.findViewById(R.id.header);
            // A header with no tag has not been adjusted yet; the "header-set" tag written below
            // makes repeat calls leave it alone, so the margin is applied only once per header
            // view.
            if (header != null && header.getTag() == null) {
                LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
                headerParams.topMargin = AppUtils.getStatusBarHeight(ApplicationExt.getInstance().getApplicationContext());
                header.setLayoutParams(headerParams);
                header.setTag("header-set");
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Lays out one bottom tab icon. For every package except the one compared here, it shows the
     * label under the icon, moves the icon from centred to top-centred with a 6dp margin, shrinks
     * it by 2dp and sets the indicator bar to 2dp high. For that one package it only hides the
     * label.
     */
    public static void styleBottomIcon(BaseActivity baseActivity, ImageView icon, int labelId, int barId) {
        TextView label = baseActivity.findViewById(labelId);
        if (!"com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
            label.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            iconParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconParams.topMargin = AppUtils.dpToPx(baseActivity, 6);
            // The icon's original width is saved once in a tag keyed by the floatingActionButton
            // id. Later calls shrink from that saved value rather than the current width, so
            // repeated styling does not keep shrinking the icon. For example, with 48px saved and
            // 2dp = 4px, every call gives 44px instead of 44, 40, 36.
            if (icon.getTag(R.id.floatingActionButton) == null) {
                icon.setTag(R.id.floatingActionButton, iconParams.width);
            }
            iconParams.height = iconParams.width = ((Integer) icon.getTag(R.id.floatingActionButton)) - AppUtils.dpToPx(baseActivity, 2);
            icon.setLayoutParams(iconParams);
            // The indicator's height is written into its existing params object, and
            // setLayoutParams is called again so the change triggers a new layout.
            FrameLayout indicator = baseActivity.findViewById(barId);
            indicator.getLayoutParams().height = AppUtils.dpToPx(baseActivity, 2);
            indicator.setLayoutParams(indicator.getLayoutParams());
            return;
        }
        label.setVisibility(View.GONE);
    }

    /**
     * Fills the drawer header: profile image, trimmed name and age, click listeners, the toolbar
     * switch, bottom icons and the two drawer badges. If the navigation view is not in the layout,
     * initNavigationView installs the drawer layout first; if it is still missing, the method
     * returns without changes.
     */
    public final void setupNavigationHeader() {
        NavigationView view = findViewById(R.id.navigationView);
        if (view == null) {
            initNavigationView();
            view = findViewById(R.id.navigationView);
        }
        if (view == null) return;

        // Uses the first header view of the navigation view; the lookups below assume that header
        // holds all six controls.
        View headerView = view.getHeaderView(0);

        LinearLayout btnViewProfile = headerView.findViewById(R.id.btnViewProfile);
        ImageView imageViewSettingsMenu = headerView.findViewById(R.id.imageViewSettingsMenu);
        TextView textViewProfileMenu = headerView.findViewById(R.id.textViewProfileMenu);
        LinearLayout linearLayoutInvite = headerView.findViewById(R.id.linearLayoutInvite);
        LinearLayout linearLayoutSupport = headerView.findViewById(R.id.linearLayoutSupport);
        TextView editProfileLabel = headerView.findViewById(R.id.editProfileLabel);

        loadHeaderImage(false);

        //user name.
        AppSession session = AppSession.instance;
        String name = session.currentUser.getName();
        // Names longer than 15 characters keep their first 15 and get a "." added, so a
        // 20-character name shows 16 characters. A null name skips the trim.
        if (name != null && name.length() > 15)
            name = name.substring(0, 15) + ".";
        ViewHelper.applyTextOptions(textViewProfileMenu);
        textViewProfileMenu.setText(name + ", " + session.currentUser.getAge());

        // Each header control gets the same listener class, and the number picks its action: 0
        // view profile, 1 settings, 2 invite, 3 support.
        btnViewProfile.setOnClickListener(new ActionClickListener3((MainActivity) this, 0));
        imageViewSettingsMenu.setOnClickListener(new ActionClickListener3((MainActivity) this, 1));
        linearLayoutInvite.setOnClickListener(new ActionClickListener3((MainActivity) this, 2));
        linearLayoutSupport.setOnClickListener(new ActionClickListener3((MainActivity) this, 3));
        // Guests do not see the edit profile label.
        if (session.currentUser.isGuest()) {
            editProfileLabel.setVisibility(View.GONE);
        }

        ((MainActivity) TaskHandler.getInstance().context).getClass();
        ((MultiSelectController) MainActivity.appState.round).switchToolbar(R.id.action_bar);

        // setupBottomIcons is given this activity, so the icons are styled and wired on the drawer
        // screen itself.
        setupBottomIcons(this);
        // Passing null makes both badge methods look up the navigation view and fetch fresh data
        // from SyncManager.
        updateMatchesBadge(view, null);
        updateUnreadNotifications(view, null);
    }

    /**
     * Loads the current user's small circular photo into the given view, or into the activity's
     * storyBtn when no view is given. This happens only when the package name differs from the one
     * compared here and the activity is non-null; exceptions are logged.
     */
    public final void loadProfileAvatar(BaseActivity activity, ImageView imageView) {
        try {
            if (!"com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName()) && activity != null) {
                // User profile icon in Tabs
                if (imageView == null) {
                    imageView = activity.findViewById(R.id.storyBtn);
                }
                if (imageView != null) {
                    AppSession session = AppSession.instance;
                    // The online ring background and avatar gradient apply only when parentId is
                    // null or -1; any other parentId clears the background. equals(-1L) compares
                    // boxed Long values, not references.
                    if (session.currentUser.getParentId() == null || session.currentUser.getParentId().equals(-1L)) {
                        imageView.setBackground(getDrawable(R.drawable.bg_online));
                        // Notify friend's Alert badge or Online green circle
                        ViewHelper.applyAvatarGradientToImage(imageView, session.currentUser.getUserId());
                    } else {
                        imageView.setBackground(null);
                    }

                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.appState.activityRef).loadImage(session.currentUser, "smallImage=true&circle=true", imageView, "circle");
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * True when the user id appears in either tag presenter. The primary presenter is checked
     * first, so the secondary one is only consulted, and created if needed, when the primary has
     * no match.
     */
    public final boolean hasTag(Long userId) {
        if (primaryTagGroup == null) {
            primaryTagGroup = new ContactStripPresenter();
        }
        return primaryTagGroup.containsContact(userId) || getSecondaryTagGroup().containsContact(userId);
    }

    /**
     * Replaces the drawer frame's content with the root of the given view and sets up the toolbar,
     * menu button, bottom bar and title for page id i, which is a string resource id used both as
     * the page key and as the title. Any exception, including a null view, is logged rather than
     * thrown.
     */
    public final void showPage(View view, int i) {
        try {
            AccountHelper.getInstance().getClass();
            AccountHelper.refresh(this);

            // selectedTab is recorded before the frame lookup, so it changes even when
            // drawerFrameLayout is missing and nothing else is updated.
            selectedTab = i;
            ViewGroup viewGroup = findViewById(R.id.drawerFrameLayout);
            if (viewGroup != null) {
                // Detaches the grid adapters of the outgoing page before its views are removed.
                if (viewGroup.getChildCount() > 0) {
                    View viewMainLayout = viewGroup.getChildAt(0);
                    clearGridAdapters(viewMainLayout);
                }
                viewGroup.removeAllViews();
                // Adds view.getRootView(), the top of the passed view's hierarchy, so a child of a
                // detached tree brings that whole tree with it.
                ViewHelper.addViewQuietly(viewGroup, view.getRootView());
                // The bottom bar and the tabs are hidden first. Only the chat page (type 0) and the
                // profile pages (type 1) show the bar again below, the tab pages their tabs after this.
                updateBottomBar(0, false);
                findViewById(R.id.tabs).setVisibility(View.GONE);

                Toolbar toolbar = findViewById(R.id.action_bar);
                ImageView menuBtn = findViewById(R.id.ibtnMenu);

                // Both the profile title and the update profile title get the profile popup menu
                // and bar type 1.
                boolean hasProfileMenu = ((i == R.string.menu_profile) || (i == R.string.update_profile));
                if (i == R.string.chat_title) {
                    menuBtn.setImageDrawable(this.getDrawable(R.drawable.menu_dots));
                    menuBtn.setVisibility(View.VISIBLE);
                    PopupMenu popupMenu = ViewHelper.createPopupMenu(this, menuBtn);
                    popupMenu.inflate(R.menu.main);
                    // The chat page's popup comes from R.menu.main, and its auto-pin item is set
                    // from the stored setting before the popup can be opened.
                    updatePinMenuItem(popupMenu, popupMenu.getMenu().findItem(R.id.autoAddContactsToTags));
                    popupMenu.setOnMenuItemClickListener(new MainMenuItemClickListener((MainActivity) this, popupMenu));
                    menuBtn.setOnClickListener(new MenuButtonClickListener(popupMenu, 1));
                    // The chat page uses bar type 0, the coins button.
                    updateBottomBar(0, true);
                } else if (hasProfileMenu) {
                    menuBtn.setImageDrawable(this.getDrawable(R.drawable.menu_dots));
                    menuBtn.setVisibility(View.VISIBLE);
                    showAddMenu(menuBtn);
                    updateBottomBar(1, true);
                } else if (i == R.string.stories_title) {
                    // The stories page uses a fixed drawable, action code 4 on the menu button,
                    // and shows the next story button when the layout has one.
                    menuBtn.setImageDrawable(this.getDrawable(2131231461));
                    menuBtn.setVisibility(View.VISIBLE);
                    menuBtn.setOnClickListener(new ActionClickListener3((MainActivity) this, 4));
                    View imgStoryNextBtn = findViewById(R.id.imgStoryNextBtn);
                    if(imgStoryNextBtn != null) {
                        imgStoryNextBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Every other page hides the menu button and the next story button.
                    menuBtn.setVisibility(View.GONE);
                    View imgStoryNextBtn = findViewById(R.id.imgStoryNextBtn);
                    if(imgStoryNextBtn != null) {
                        imgStoryNextBtn.setVisibility(View.GONE);
                    }
                }

                // CHANGE TITLE
                String actionBarTitle = AppUtils.getString(i);
                TitleBarController bannerManager = TitleBarController.getInstance();
                // The banner counts as visible only when its container exists, has at least one
                // child and is shown.
                boolean bannerVisible = bannerManager.bannerContainer != null
                        && bannerManager.bannerContainer.getChildCount() > 0
                        && bannerManager.bannerContainer.getVisibility() == View.VISIBLE;

                // While the banner is visible the toolbar title is blank. The real title is still
                // stored in the toolbar's tag under the action_bar id, so it remains available.
                toolbar.setTitle(bannerVisible ? "" : actionBarTitle);
                toolbar.setTag(R.id.action_bar, actionBarTitle);

                TitleBarController.getInstance().refreshBanner();

                // CHANGE Drawer according Toolbar (hide it or show it)
                DrawerLayout drawer = findViewById(R.id.drawerLayout);
                if (drawer != null) {
                    // A new toggle is built on every page change and replaces the previous drawer
                    // listener. syncState then matches the toolbar's drawer icon to whether the
                    // drawer is currently open.
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                            R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                    drawer.setDrawerListener(toggle);
                    toggle.syncState();
                }

                // These steps run after the new content is attached: the app bar is re-expanded,
                // any inline preview overlay is closed, the floating view is shown again, and the
                // tag strip is redrawn or hidden for the new selectedTab.
                expandAppBarIfIdle();
                InlinePreviewManager.getInstance().dismissOverlay(null);
                revealFloatingView();
                refreshTagVisibility();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Installs the drawer layout as the content view and registers this activity as the handler
     * for drawer item selection. A failure while setting the header background is logged with
     * false and does not stop the listener setup; any other Throwable is logged with true.
     */
    public final void initNavigationView() {
        try {
            try {
                setContentView(R.layout.activity_main_nav);
                setHeaderBackground();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }
            // Without a navigationView in the layout no listeners are attached.
            NavigationView navigationView = findViewById(R.id.navigationView);
            if (navigationView != null) {
                navigationView.setNavigationItemSelectedListener(this);
                // The drawerLayout is expected whenever the navigationView exists; a missing one
                // throws and is caught by the outer handler.
                DrawerLayout drawer = findViewById(R.id.drawerLayout);
                // The task is queued on the drawer, so it runs later on the UI thread after the
                // current layout work instead of inside this call.
                drawer.post(new ActivityUiTask(this, navigationView, 0));
                drawer.addDrawerListener(new NavDrawerListener(this, navigationView));
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds the profile page's popup menu and binds it to the given button. The region item and
     * the photo items depend on the user and on the package name.
     */
    public final void showAddMenu(ImageView menuButton) {
        PopupMenu popupMenu = ViewHelper.createPopupMenu(this, menuButton);
        popupMenu.inflate(R.menu.add_menu);
        // Group dividers exist only on API 28 and newer; older versions show the menu without
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            popupMenu.getMenu().setGroupDividerEnabled(true);
        }

        MenuItem regionItem = popupMenu.getMenu().findItem(R.id.region);
        AppSession session = AppSession.instance;
        Order currentUser = session.currentUser;
        // The region item keeps its default title unless the current user exists and has a
        // non-empty region.
        if (currentUser != null && !AppUtils.isEmpty(currentUser.getRegion())) {
            regionItem.setTitle(session.currentUser.getRegion());
        }

        // The one package compared here hides the small and large photo items; other packages hide
        // the single photo item. Either way only one style of photo option is visible.
        boolean isEris = "com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName());
        if (isEris) {
            popupMenu.getMenu().findItem(R.id.smallPhotoAddToProfile).setVisible(false);
            popupMenu.getMenu().findItem(R.id.largePhotoAddToProfile).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.photoAddToProfile).setVisible(false);
        }

        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.smallPhotoAddToProfile, R.drawable.camera_circle_blue_no_circle, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.largePhotoAddToProfile, R.drawable.camera_rounded_no_circle, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.region, R.drawable.ic_location, 8, R.color.darkGrey);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.photoAddToProfile, R.drawable.camera_no_circle, 7, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.personalInfo, R.drawable.ic_settings_grey_600_24dp, 6, R.color.darkGrey);
        // Item clicks from this popup go to FilterMenuClickListener.
        popupMenu.setOnMenuItemClickListener(new FilterMenuClickListener());
        // register popup with OnMenuItemClickListener
        menuButton.setOnClickListener(new MenuButtonClickListener(popupMenu, 0));
    }

    /**
     * Shows the floating view only when it is GONE; a visible or INVISIBLE view is left as it is.
     * Exceptions are logged through logException.
     */
    public final void revealFloatingView() {
        try {
            View view = findViewById(R.id.floatingActionButton);
            if (view != null && view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
                // The y position from GridPager is applied only when positive; 0 or a negative
                // value keeps the view's current y.
                float y = GridPager.computeBannerY(view);
                if (y > 0) {
                    view.setY(y);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logException(e);
        }

    }

    /**
     * Shows the profile avatar dialog. The stored dialog is reused when it exists and is hidden.
     * When it is null, or already showing, a new dialog is built and stored in its place.
     */
    public final void showProfileDialog() {
        try {
            if (this.dialog != null && !this.dialog.isShowing()) {
                this.dialog.show();
            } else {
                // The dialog has a close button with dismiss code 9 and uses the
                // tabs_profile_avatar layout.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, 2132017575);
                builder.setNegativeButton(AppUtils.getString(R.string.dialog_close), new DialogDismissListener(9));
                View root = getLayoutInflater().inflate(R.layout.tabs_profile_avatar, null);
                TextView btnAddPhoto = root.findViewById(R.id.addPhotoPlaceholder);
                TextView contactNameLabel = root.findViewById(R.id.userNamePlaceholder);
                ImageView contactAvatarView = root.findViewById(R.id.userAvatarImageView);

                // Set contact data
                AppSession session = AppSession.instance;
                // Name and photo come from session.userProfile's user, not from
                // session.currentUser as elsewhere in this class.
                String contactName = session.userProfile.getUser().getName();
                contactNameLabel.setText(contactName);
                ViewHelper.applyTextOptions(contactNameLabel);
                ViewHelper.applyTextOptions(btnAddPhoto);
                ((MainActivity) TaskHandler.getInstance().context).getClass();
                ((ImageLoader) MainActivity.appState.activityRef).loadImage(
                        session.userProfile.getUser(),
                        "smallImage=true", contactAvatarView, "circle");

                // Set listeners
                btnAddPhoto.setOnClickListener(new BottomMenuClickListener(this, 7));
                ((View)contactNameLabel.getParent()).setOnClickListener(new BottomMenuClickListener(this,8));

                // Set dialog content
                builder.setView(root);
                this.dialog = builder.create();
                this.dialog.show();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Shows or hides the bottom bar for a tab type and tags the bar with that type. Type 0 shows
     * only the coins button. Any other type shows the add button (except for the package compared
     * below), the drop-down button and, when invitations exist, a people button with their count.
     * Hiding leaves the children's state as it was.
     */
    public final void updateBottomBar(int tabType, boolean isVisible) {
        RelativeLayout bottomBar = findViewById(R.id.bottomBarLayout);
        if (isVisible) {
            ImageView menuBtn = findViewById(R.id.bottomMenuBtn);
            ImageView actionBtn = findViewById(R.id.actionBtn);
            ImageView profileBtn = findViewById(R.id.profileBtn);
            TextView profileCount = findViewById(R.id.profileBtnText);

            // The profile button and count start hidden on each call so nothing shown for an
            // earlier type carries over.
            profileCount.setVisibility(View.GONE);
            profileBtn.setVisibility(View.GONE);
            bottomBar.setTag(tabType);
            if (tabType == 0) {
                profileBtn.setVisibility(View.VISIBLE);
                menuBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
                profileBtn.setImageDrawable(getDrawable(R.drawable.bank_coins));
                Integer bank = AppSession.instance.settings.getBonus();
                MainMenuClickListener menuClickListener = new MainMenuClickListener(this, profileCount, 8);
                profileBtn.setOnClickListener(menuClickListener);
                // The bonus count appears only for a non-null value above 0. The coins button is
                // clickable either way, and the count label shares its listener only when shown.
                if (bank != null && bank > 0) {
                    profileCount.setText(String.valueOf(bank));
                    profileCount.setVisibility(View.VISIBLE);
                    profileCount.setOnClickListener(menuClickListener);
                }
            } else {
                if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                     menuBtn.setVisibility(View.GONE);
                } else {
                    menuBtn.setImageDrawable(getDrawable(R.drawable.ic_white_add));
                    menuBtn.setVisibility(View.VISIBLE);
                    menuBtn.setOnClickListener(new BottomMenuClickListener(this, 0));
                }

                actionBtn.setVisibility(View.VISIBLE);
                actionBtn.setImageDrawable(getDrawable(R.drawable.ic_arrow_drop));
                actionBtn.setOnClickListener(new BottomMenuClickListener(this, 1));
                // Invitation count, for example 3, is shown as "3" and also stored in the count
                // label's tag; with 0 the people button stays hidden.
                int invitations = InviteHelper.getInvitationCount();
                if (invitations > 0) {
                    profileBtn.setImageDrawable(getDrawable(R.drawable.ic_people));
                    profileCount.setText(String.valueOf(invitations));
                    profileBtn.setVisibility(View.VISIBLE);
                    profileCount.setVisibility(View.VISIBLE);
                    profileCount.setTag(invitations);
                    MultiClickListener clickListener = new MultiClickListener(this, bottomBar, profileBtn, profileCount, 12);
                    profileBtn.setOnClickListener(clickListener);
                    profileCount.setOnClickListener(clickListener);
                } else {
                    profileBtn.setVisibility(View.GONE);
                }
            }

            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends new counters to three places: the live broadcast screen's message count when that
     * activity is tracked and has a screen, the bottom badges of an UpdateUserActivity if it is on
     * top, and this activity's own badges.
     */
    public final void applyCounters(MatchStats counters) {
        LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) ActivityTracker.findActivity(LiveVideoBroadcastActivity.class);
        if (broadcastActivity != null) {
            LiveBroadcastScreen broadcastScreen = broadcastActivity.screen;
            if (broadcastScreen != null) {
                broadcastScreen.setMessageCount(counters.getUnreadMessageCount());
            }
        }
        BaseActivity topActivity = ActivityTracker.getTopActivity();
        if (topActivity instanceof UpdateUserActivity) {
            updateBottomCounters(topActivity, counters);
        }
        updateBottomCounters(this, counters);
    }

    /**
     * Shows the calls drawer item with a badge equal to the number of entries not marked deleted,
     * and hides the item when there are no entries. Null arguments are looked up: the navigation
     * view by id and the data from SyncManager.
     */
    public final void updateUnreadNotifications(NavigationView navigationView, ItemCollection msgStats) {
        try {
            if (navigationView == null)
                navigationView = findViewById(R.id.navigationView);

            if (navigationView != null) {
                MenuItem callsItem = navigationView.getMenu().findItem(R.id.menuItemCalls);
                if (msgStats == null)
                    msgStats = SyncManager.getInstance().getCalls();

                // A null collection, a null item list and an empty list all hide the item.
                if (msgStats != null && msgStats.getItems() != null && msgStats.getItems().size() > 0) {
                    callsItem.setVisible(true);
                    int invitationCount = 0;
                    // For example, 5 entries of which 2 are deleted give a badge of 3; if all are
                    // deleted the item stays visible and the badge gets 0.
                    Iterator iterator = msgStats.getItems().iterator();
                    while (iterator.hasNext()) {
                        com.mobile.eris.model.UserAccount entity = (com.mobile.eris.model.UserAccount) iterator.next();
                        if (!entity.isDeleted()) {
                            invitationCount++;
                        }
                    }

                    // Update Drawer Items
                    NotificationBadge.setBadgeCount(callsItem, invitationCount);
                } else {
                    callsItem.setVisible(false);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Replaces the profile container's content with a single card for the current user, inflated
     * with mode "U". It is marked with "true" under the action_bar_sub_title tag key and sized
     * with -2, which is WRAP_CONTENT.
     */
    public final void setupProfileView() {
        try {
            ViewGroup container = findViewById(R.id.profileContainer);
            Order profile = AppSession.instance.currentUser;
            View cardView = ViewHelper.inflateRelationItem(this, profile, "U");
            cardView.setTag(R.id.action_bar_sub_title, "true");
            cardView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            container.removeAllViews();
            ViewHelper.addViewQuietly(container, cardView);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Posts a BottomBarTask with code 16 to the UI thread. Any null argument is replaced by this
     * activity's bottomBarLayout, profileBtn or profileBtnText, so callers may pass nulls.
     */
    public final void runOnUiThreadAction(View bottomBarLayout, ImageView actionBtn, TextView coinsLabel) {
        if (bottomBarLayout == null) {
            bottomBarLayout = findViewById(R.id.bottomBarLayout);
        }
        if (actionBtn == null) {
            actionBtn = findViewById(R.id.profileBtn);
        }
        if (coinsLabel == null) {
            coinsLabel = findViewById(R.id.profileBtnText);
        }
        runOnUiThread(new BottomBarTask(16, bottomBarLayout, actionBtn, coinsLabel, false));
    }

    /**
     * Redraws the primary tag strip into profileTagContainer, then applies the chat-only rule for
     * the secondary strip.
     */
    public final void refreshPrimaryTags() {
        try {
            ViewGroup profileTagContainer = findViewById(R.id.profileTagContainer);
            if (primaryTagGroup == null)
                primaryTagGroup = new ContactStripPresenter();
            primaryTagGroup.renderContacts(profileTagContainer, false);
            refreshTagVisibility();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Refreshes the "+N" unread counters on the secondary tag strip, and only while the chat page
     * is selected. A null userId updates every contact row; otherwise only rows whose Order has
     * that user id are updated.
     */
    public final void updateTagCounters(Long userId) {
        if (selectedTab != null && selectedTab == R.string.chat_title) {
            ContactStripPresenter presenter = getSecondaryTagGroup();
            presenter.getClass();
            try {
                ViewGroup holder = (ViewGroup) presenter.holder;
                // A presenter without a holder, or with an empty one, has nothing to update;
                // logout sets the holders to null.
                if (holder != null && holder.getChildCount() > 0) {
                    LinearLayout tagList = (LinearLayout) ((ViewGroup) presenter.holder).findViewById(2131364087);
                    for (int i = 0; i < tagList.getChildCount(); i++) {
                        ViewGroup childAt = (ViewGroup) tagList.getChildAt(i);
                        Object tag = childAt.getTag();
                        // Only rows whose tag is an Order are treated as contacts; other rows are
                        // skipped.
                        if (tag instanceof Order) {
                            Order contact = (Order) tag;
                            if (userId == null || userId.equals(contact.getUserId())) {
                                TextView counterView = (TextView) childAt.findViewWithTag("tag-counter");
                                if (counterView != null) {
                                    MessageListController controller = MessageListController.getInstance();
                                    Long contactId = contact.getUserId();
                                    controller.getClass();
                                    int unreadCount = MessageListController.getUnreadCount(contactId);
                                    // The text is set even when it will be hidden, so a zero count
                                    // leaves "+0" in a gone view.
                                    counterView.setText("+" + unreadCount);
                                    if (unreadCount <= 0) {
                                        counterView.setVisibility(View.GONE);
                                    } else {
                                        counterView.setVisibility(View.VISIBLE);
                                        counterView.measure(0, 0);
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) counterView.getLayoutParams();
                                        // Same square sizing as setBadgeCount: the larger measured
                                        // side becomes both width and height.
                                        params.height = params.width = Math.max(counterView.getMeasuredWidth(),
                                                counterView.getMeasuredHeight());
                                        counterView.setLayoutParams(params);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * On the chat page the secondary presenter renders into followingTagContainer and controls its
     * visibility; on any other page, including no page, the container is hidden.
     */
    public final void refreshTagVisibility() {
        ViewGroup tagContainer = findViewById(R.id.followingTagContainer);
        if (selectedTab != null && selectedTab == R.string.chat_title) {
            getSecondaryTagGroup().renderContacts(tagContainer, true);
            return;
        }
        tagContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the matches drawer item with a badge equal to the number of matches whose isActive()
     * is false, and hides the item when there are none. For example, 4 matches with 1 inactive
     * give a badge of 1.
     */
    public final void updateMatchesBadge(NavigationView navigationView, ProfileInfoList matches) {
        try {
            if (navigationView == null) {
                navigationView = findViewById(2131364100);
            }

            if (navigationView != null) {
                MenuItem matchesItem = navigationView.getMenu().findItem(2131364092);
                if (matches == null) {
                    // A null list is replaced by SyncManager's cached matches before counting.
                    matches = SyncManager.getInstance().getMatches();
                }

                int unreadCount = 0;
                if (matches != null && matches.getItems() != null && matches.getItems().size() > 0) {
                    matchesItem.setVisible(true);
                    Iterator iterator = matches.getItems().iterator();
                    while (iterator.hasNext()) {
                        ProfileInfo item = (ProfileInfo) iterator.next();
                        if (!item.isActive()) {
                            unreadCount++;
                        }
                    }

                    NotificationBadge.setBadgeCount(matchesItem, unreadCount);
                } else {
                    matchesItem.setVisible(false);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Clears the highlight from all five bottom buttons, then highlights the one holding the given
     * view. Each button's container has its first two children hidden, each button's last child is
     * hidden, and each icon gets its default drawable. A null view only clears. This relies on a
     * fixed layout: the marker views at index 0 and 1 of the container and the last child of each
     * button.
     */
    public void highlightClickedBottomIcon(View view) {
        try {
            RelativeLayout searchBtn = findViewById(R.id.bottomSearchBtn);
            RelativeLayout profileBtn = findViewById(R.id.bottomProfileBtn);
            RelativeLayout callBtn = findViewById(R.id.bottomCallBtn);
            RelativeLayout matchBtn = findViewById(R.id.bottomMatchesBtn);
            RelativeLayout storyBtn = findViewById(R.id.btnBottomStory);
            ((ViewGroup) searchBtn.getParent()).getChildAt(0).setVisibility(View.GONE);
            ((ViewGroup) searchBtn.getParent()).getChildAt(1).setVisibility(View.GONE);
            ((ViewGroup) profileBtn.getParent()).getChildAt(0).setVisibility(View.GONE);
            ((ViewGroup) profileBtn.getParent()).getChildAt(1).setVisibility(View.GONE);
            ((ViewGroup) callBtn.getParent()).getChildAt(0).setVisibility(View.GONE);
            ((ViewGroup) callBtn.getParent()).getChildAt(1).setVisibility(View.GONE);
            ((ViewGroup) matchBtn.getParent()).getChildAt(0).setVisibility(View.GONE);
            ((ViewGroup) matchBtn.getParent()).getChildAt(1).setVisibility(View.GONE);
            ((ViewGroup) storyBtn.getParent()).getChildAt(0).setVisibility(View.GONE);
            ((ViewGroup) storyBtn.getParent()).getChildAt(1).setVisibility(View.GONE);
            int childCount1 = searchBtn.getChildCount();
            searchBtn.getChildAt(childCount1 - 1).setVisibility(View.GONE);
            int childCount2 = profileBtn.getChildCount();
            profileBtn.getChildAt(childCount2 - 1).setVisibility(View.GONE);
            int childCount3 = callBtn.getChildCount();
            callBtn.getChildAt(childCount3 - 1).setVisibility(View.GONE);
            int childCount4 = matchBtn.getChildCount();
            matchBtn.getChildAt(childCount4 - 1).setVisibility(View.GONE);
            int childCount5 = storyBtn.getChildCount();
            storyBtn.getChildAt(childCount5 - 1).setVisibility(View.GONE);
            ImageView searchIcon = findViewById(R.id.bottomSearch);
            ImageView profileIcon = findViewById(R.id.bottomProfile);
            ImageView callIcon = findViewById(R.id.bottomMessages);
            ImageView gameIcon = findViewById(R.id.bottomGame);
            ImageView storyIcon = findViewById(R.id.storyBtn);
            searchIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.search_user));
            profileIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.profile));
            callIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.calls_1));
            // The default game and story drawables depend on useAlternateIcons; the story icon is
            // reset only in that mode.
            if (AppUtils.useAlternateIcons()) {
                gameIcon.setImageDrawable(getDrawable(R.drawable.game5));
            } else {
                gameIcon.setImageDrawable(getDrawable(R.drawable.game4));
            }
            if (AppUtils.useAlternateIcons()) {
                storyIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.story));
            }
            if (view != null) {
                // The view's parent is the button and the button's parent is the container,
                // matching the views hidden above.
                ViewGroup parentLayout = (ViewGroup) view.getParent();
                ViewGroup parent = (ViewGroup) parentLayout.getParent();
                parent.getChildAt(0).setVisibility(View.VISIBLE);
                parent.getChildAt(1).setVisibility(View.VISIBLE);
                int childCountParent = parentLayout.getChildCount();
                parentLayout.getChildAt(childCountParent - 1).setVisibility(View.VISIBLE);
            }
            // The blue drawable is chosen by the view's id; the story button turns blue only in
            // alternate icon mode, and unknown ids keep the default drawable.
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                if (imageView.getId() == R.id.bottomSearch) {
                    imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.search_user_blue));
                } else if (imageView.getId() == R.id.bottomProfile) {
                    imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.profile_blue));
                } else if (imageView.getId() == R.id.bottomMessages) {
                    imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.calls_1_blue));
                } else if (imageView.getId() == R.id.bottomGame) {
                    if (AppUtils.useAlternateIcons()) {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.gamepad_circle_blue));
                    } else {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.gamepad_blue));
                    }
                } else if (imageView.getId() == R.id.storyBtn) {
                    if (AppUtils.useAlternateIcons()) {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.story_blue));
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Only stores the menu; nothing is inflated here. Returning true lets the system show it.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        return true;
    }

    /**
     * Opens the page or screen for the chosen drawer item and updates the bottom highlight.
     * Without a current user it marks the login manager as logged out and refreshes the session
     * instead. The drawer is then closed, and true is returned in every case, including after a
     * caught error, so the item is shown as selected.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        try {
            AppSession session = AppSession.instance;
            if (session.currentUser != null) {
                int menuItemId = menuItem.getItemId();

                // Each local holds the view of the id on its own line: profileIcon is
                // bottomSearch, profileTabBtn is bottomProfile, searchTabBtn is bottomMessages and
                // storiesTabBtn is storyBtn.
                ImageView profileIcon = findViewById(R.id.bottomSearch);
                ImageView profileTabBtn = findViewById(R.id.bottomProfile);
                ImageView searchTabBtn = findViewById(R.id.bottomMessages);
                ImageView storiesTabBtn = findViewById(R.id.storyBtn);

                if (menuItemId == R.id.menuItemProfile) {
                    StreamTabController.INSTANCE.setupTabs((MainActivity) TaskHandler.getInstance().context);
                    highlightClickedBottomIcon(profileTabBtn);
                } else if (menuItemId == R.id.menuItemProfiles) {
                    // Profiles and persons open the same tab controller at tab 0 and tab 3, and
                    // both highlight the bottomMessages icon.
                    TabController.INSTANCE.setupTabs((MainActivity) TaskHandler.getInstance().context, 0);
                    highlightClickedBottomIcon(searchTabBtn);
                } else if (menuItemId == R.id.menuItemMatches) {
                    Intent matchesIntent = new Intent(this.getApplicationContext(), MatchesActivity.class);
                    startActivity(matchesIntent);
                    highlightClickedBottomIcon(null);
                } else if (menuItemId == R.id.menuItemPersons) {
                    TabController.INSTANCE.setupTabs((MainActivity) TaskHandler.getInstance().context, 3);
                    highlightClickedBottomIcon(searchTabBtn);
                } else if (menuItemId == R.id.menuItemStories) {
                    StoryFeedLoader storyFeedLoader = new StoryFeedLoader(this);
                    Long currentUserId = session.currentUser.getUserId();
                    // Clear the active posted story flag before opening the stories
                    PrefsHolder.getInstance().storyParams
                            .cache.store.putString(StorySettings.storyKey("HAS_ACTIVE_POSTED_STORY"),
                            String.valueOf(false));
                    // the page of her posted stories (mode 1), shown as the drawer's other pages are
                    showPage(storyFeedLoader.createFeedView(currentUserId, 1, null), R.string.str_posted_stories);
                    highlightClickedBottomIcon(null);
                } else if (menuItemId == R.id.menuItemProfileTabs) {
                    ProfileTabs.setupTabs((MainActivity) TaskHandler.getInstance().context, true);
                    highlightClickedBottomIcon(profileIcon);
                } else if (menuItemId == R.id.menuItemUploadedPhotos) {
                    Intent attachmentPhotos = new Intent(this ,PhotoStackActivity.class);
                    startActivity(attachmentPhotos);
                    highlightClickedBottomIcon(null);
                } else if (menuItemId == R.id.menuItemCalls) {
                    CallsScreen loader = new CallsScreen();
                    loader.showCallList();
                    highlightClickedBottomIcon(null); // Select blank to clear all bottom icons
                } else if (menuItemId == R.id.menuItemGifts) {
                    new GiftListPage().showGiftList();
                    highlightClickedBottomIcon(null); // Select blank to clear all bottom icons
                } else if (menuItemId == R.id.menuItemProfileViews) {
                    ProfileViewsLoader avatarListLoader = new ProfileViewsLoader();
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    avatarListLoader.initGrid((ImageLoader) MainActivity.appState.activityRef);
                    // The profile views item highlights bottomGame only for the package compared
                    // here; otherwise the bottom icons are left unchanged.
                    if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                        highlightClickedBottomIcon(findViewById(R.id.bottomGame));
                    }
                } else if (menuItemId == R.id.menuItemMessageList) {
                    NotificationListLoader notificationListLoader = new NotificationListLoader();
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    notificationListLoader.setupNotificationList((ImageLoader) MainActivity.appState.activityRef);
                    highlightClickedBottomIcon(null);
                } else if (menuItemId == R.id.menuItemTagsList) {
                    TagListScreen.instance.show();
                    highlightClickedBottomIcon(storiesTabBtn);
                } else if (menuItemId == R.id.menuItemProfileAvatar) {
                    // The avatar dialog opens over the current page, so no bottom icon changes.
                    showProfileDialog();
                } else if (menuItemId == R.id.menuItemSettings) {
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    VersusRoundController m = MainActivity.appState;
                    // The settings item runs the login manager through the image loader's execute
                    // with 50 and true. A failure there is logged on its own so the drawer still
                    // closes.
                    LoginManager loginManager = (LoginManager) m.host;
                    loginManager.getClass();
                    try {
                        ((MainActivity) TaskHandler.getInstance().context).getClass();
                        ((ImageLoader) m.activityRef).execute(loginManager, 50, true);
                    } catch (Throwable e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } else if (menuItemId == R.id.menuItemLogout) {
                    showSignOutDialog();
                }
            } else {
                // Relogin the user
                if ((MainActivity) TaskHandler.getInstance().context != null ) {
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    ((LoginManager) MainActivity.appState.host).loggedIn = false;
                    ((MainActivity) TaskHandler.getInstance().context).refreshSession();
                }
            }

            // Close the drawer after menuItem selection
            DrawerLayout drawerContainer = this.findViewById(R.id.drawerLayout);
            // A missing drawerLayout throws here and is logged by the outer handler, and the
            // method still returns true.
            drawerContainer.closeDrawer(GravityCompat.START);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }

        return true;
    }

    /**
     * The loader item is consumed at once. Home first switches back to the main toolbar and then
     * goes to the default handling. Any Throwable is logged and reported as handled.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            if ( item.getItemId() == R.id.menu_loader) {
                return true;
            }

            if (item.getItemId() == android.R.id.home) {
                ((MainActivity) TaskHandler.getInstance().context).getClass();
                ((MultiSelectController) MainActivity.appState.round).switchToolbar(R.id.action_bar);
            }

            return super.onOptionsItemSelected(item);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            return true;
        }
    }

    /**
     * Shows the header banner and puts a circular version of one of two drawables, chosen by
     * package name, into the drawer header image. It does nothing when the layout has no
     * headerBanner; errors are logged.
     */
    public final void setHeaderBackground() {
        try {
            View headerBanner = findViewById(R.id.headerBanner);
            if (headerBanner != null) {
                headerBanner.setVisibility(View.VISIBLE);
                ImageView headerBackground = findViewById(R.id.imageViewDrawerHeader);
                int drawableId = "com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())
                        ? 2131755008 : 2131755009;
                android.graphics.drawable.Drawable drawable = ((MainActivity) TaskHandler.getInstance().context).getDrawable(drawableId);
                Bitmap sourceBitmap = app.callback.ImageLoader.drawableToBitmap(drawable);
                app.callback.ImageLoader bitmapUtils = app.callback.ImageLoader.getInstance();
                Context appCtx = getApplicationContext();
                bitmapUtils.getClass();
                headerBackground.setImageDrawable(app.callback.ImageLoader.circularDrawable(appCtx, sourceBitmap));
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Clears the signed-in state. It cancels the game timers and drops the game model, empties the
     * session user and counters, clears the cached story sets, stops the socket service, asks the
     * notification service to cancel everything, and detaches both tag presenters from their
     * holders.
     */
    public final void logout() {
        ((MainActivity) TaskHandler.getInstance().context).getClass();
        VersusRoundController mA = MainActivity.appState;
        if (mA.model != null) {
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ((GameHandler) mA.model).cancelTimers();

            ((MainActivity) TaskHandler.getInstance().context).getClass();
            mA.model = null;
        }

        // Explicitly clean user session data from AppSession
        AppSession session = AppSession.instance;
        session.currentUser = null;
        // A fresh MatchStats replaces the old one instead of null, so code reading
        // session.settings after logout still finds an object.
        session.settings = new MatchStats();
        // The seen stories and reactions that StorySettings.loadIds read once are this user's: the next sign-in reads its own
        PrefsHolder.storySeen.clear();
        PrefsHolder.pendingIds.clear();
        ((MainActivity) TaskHandler.getInstance().context).stopSocketService();

        // Ask the notification service to cancel all notifications.
        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
        Intent intent = new Intent();
        intent.setAction("com.mobile.eris.service.NotificationServiceAction");
        intent.putExtra("task", "cancelAll");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages that are in
        // the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);

        // Remove tags items
        if (primaryTagGroup == null) {
            primaryTagGroup = new ContactStripPresenter();
        }
        // With the holders set to null, updateTagCounters skips its work until a presenter is
        // given a holder again.
        primaryTagGroup.holder = null;
        getSecondaryTagGroup().holder = null;
    }

    /**
     * The dialog cannot be cancelled by back or by tapping outside, so it closes only through Yes
     * (clear action 2) or Cancel (dismiss code 8).
     */
    public final void showSignOutDialog() {
        AlertDialog.Builder logoutAlertDialog = new AlertDialog.Builder(this, R.style.DefaultAlertDialog);
        logoutAlertDialog.setTitle(AppUtils.getString(R.string.logout));
        logoutAlertDialog.setMessage(AppUtils.getString(R.string.sure_to_logout)).setCancelable(false)
                .setPositiveButton(AppUtils.getString(R.string.yes), new ClearClickListener(this, 2))
                .setNegativeButton(AppUtils.getString(R.string.cancel), new DialogDismissListener(8));
        AlertDialog alert = logoutAlertDialog.create();
        alert.show();
    }

    /**
     * Creates the secondary presenter on first use, so callers never get null.
     */
    public final ContactStripPresenter getSecondaryTagGroup() {
        if (secondaryTagGroup == null) {
            secondaryTagGroup = new ContactStripPresenter();
        }

        return this.secondaryTagGroup;
    }

    /**
     * Styles and wires the five bottom tab icons of the given activity, if it has the
     * floatingActionButton view. For an UpdateUserActivity it also highlights the avatar button,
     * closes the drawer and resets selectedTab to -1. The highlight and drawer lookups use this
     * activity's views, not baseActivity's. Exceptions are logged.
     */
    public final void setupBottomIcons(BaseActivity baseActivity) {
        try {
            boolean isUpdateUserActivity = baseActivity instanceof UpdateUserActivity;
            View bottomTab = baseActivity.findViewById(R.id.floatingActionButton);
            if (bottomTab != null) {
                // Each local holds the view of the id on its own line: callIcon is bottomProfile,
                // gameIcon is bottomMessages, storyIcon is bottomGame and profileIcon is storyBtn.
                ImageView searchIcon = baseActivity.findViewById(R.id.bottomSearch);
                ImageView callIcon = baseActivity.findViewById(R.id.bottomProfile);
                ImageView gameIcon = baseActivity.findViewById(R.id.bottomMessages);
                ImageView storyIcon = baseActivity.findViewById(R.id.bottomGame);
                ImageView profileIcon = baseActivity.findViewById(R.id.storyBtn);

                // All five icons go through styleBottomIcon before listeners are set, so labels
                // and sizes match the package.
                styleBottomIcon(baseActivity, searchIcon, R.id.bottomSearchBtnLabel, R.id.bottomSearchBtnIndicator);
                styleBottomIcon(baseActivity, callIcon, R.id.bottomProfileBtnLabel, R.id.bottomProfileBtnIndicator);
                styleBottomIcon(baseActivity, gameIcon, R.id.bottomMessagesBtnLabel, R.id.bottomMessagesBtnIndicator);
                styleBottomIcon(baseActivity, storyIcon, R.id.bottomGameBtnLabel, R.id.bottomGameBtnIndicator);
                styleBottomIcon(baseActivity, profileIcon, R.id.storyBtnLabel, R.id.storyBtnIndicator);

                "com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName());

                ((View) searchIcon.getParent()).setOnClickListener(new BottomMenuClickListener(this, 2));
                ((View) callIcon.getParent()).setOnClickListener(new BottomMenuClickListener(this, 3));
                ((View) gameIcon.getParent()).setOnClickListener(new BottomMenuClickListener(this, 4));

                if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                    // storyIcon holds the bottomGame view, so this picks that button's drawable by
                    // package.
                    storyIcon.setImageDrawable(getDrawable(R.drawable.game5));
                } else {
                    storyIcon.setImageDrawable(getDrawable(R.drawable.game4));
                }

                ((View) storyIcon.getParent()).setOnClickListener(new BottomMenuClickListener(this, 5));
                ((View) profileIcon.getParent()).setOnClickListener(new ActionClickListener(0, this, isUpdateUserActivity));

                // The avatar goes into storyBtn of the given activity.
                loadProfileAvatar(baseActivity, profileIcon);

                // Select Tab
                if (isUpdateUserActivity) {
                    highlightClickedBottomIcon(profileIcon);
                    DrawerLayout drawer = findViewById(R.id.drawerLayout);
                    if (drawer != null)
                        drawer.closeDrawer(GravityCompat.START);
                    // -1 matches no title id, so the chat-only tag strip and tag counters turn
                    // off.
                    selectedTab = -1;
                }

                // Tapping the bottom bar container itself runs ActionClickListener2 with code 0.
                bottomTab.setOnClickListener(new ActionClickListener2(0));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Loads the current user's photo into the drawer header and makes it clickable. It then
     * refreshes the bottom avatar in the top activity and, when that is not a drawer screen, in
     * the main activity too. Exceptions, including a missing navigation view, are logged.
     */
    public final void loadHeaderImage(boolean isLogout) {
        try {
            ImageViewObserver headerImage = (ImageViewObserver) ((NavigationView) findViewById(R.id.navigationView))
                    .getHeaderView(0).findViewById(R.id.imageViewProfileMenu);
            headerImage.setImageChangeListener(new EmptyWebViewListener());
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ImageLoader imageLoader = (ImageLoader) MainActivity.appState.activityRef;
            AppSession session = AppSession.instance;
            imageLoader.loadImage(session.currentUser, "mobileApp=true", headerImage, "circle");
            // The header image keeps the user's parentId in its tag under the photo key, next to
            // the shared listener with code 6.
            headerImage.setTag(R.id.photo, session.currentUser.getParentId());
            headerImage.setOnClickListener(profileClickListener);

            BaseActivity curActivity = ActivityTracker.getTopActivity();
            // With a photo screen on top, the avatar of the UpdateUserActivity below it is
            // refreshed instead. If none is tracked the activity is null, and loadProfileAvatar
            // skips it.
            if (curActivity instanceof PhotoActivity) {
                curActivity = ActivityTracker.findActivity(UpdateUserActivity.class);
            }
            loadProfileAvatar(curActivity, null);
            // A null or non-drawer top activity also gets the main activity's avatar refreshed, so
            // the bottom bar under it is current.
            if (!(curActivity instanceof DrawerBaseActivity)) {
                loadProfileAvatar((MainActivity) TaskHandler.getInstance().context, null);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
