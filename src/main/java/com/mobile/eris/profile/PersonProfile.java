/*
 * Loads and renders another member's profile screen inside ProfileActivity. The constructor sends
 * request 4 for the member. onPreExecute builds the query string for each request code, and
 * onPostExecute either fills the views from the parsed result or swaps in a blocked-account
 * layout. bindView must run first: it stores rootView, sizes the photo header, may render early
 * from a cached "PERSON" entry and creates the pager, because onPostExecute only touches views
 * once rootView is set. startMediaCall reuses this listener with request 48 to ask for call
 * permissions.
 */
package com.mobile.eris.profile;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.mobile.eris.R;
import com.mobile.eris.activity.ActionClickListener;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.custom.Ads;
import com.mobile.eris.custom.CircularProgressBar;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.ProgressAnimatorListener;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.custom.viewpager.CustomViewPager;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.UserProfile3;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SyncManager;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.live.overlay.ReactionOverlay;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.text.StringConcat;
import app.transform.ProfilePageTransformer;
import app.ui.AnimationUpdateListener;
import app.ui.ChatInputPanel;
import app.ui2.FeedAdapter;
import app.ui2.StoryFeedLoader;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.AdAwareAdapter;
import app.ui4.GridPager;

import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Receives both request codes it issues (4 for the profile lookup, 48 for a media call) through
 * the ResultListener callbacks, and keeps the loaded profile and the views built for it in public
 * fields that its helper listeners share.
 */
public final class PersonProfile implements ResultListener {
    /**
     * Looked up once in the constructor through ActivityTracker. Most view and resource calls
     * below go through it, and computeLayoutSize falls back to half the screen height only when it
     * is null.
     */
    public final ProfileActivity activity;
    /**
     * Set by showContactDialog when the contact dialog is shown, and only when the activity is not
     * finishing.
     */
    public AlertDialog dialog;
    /**
     * Stays null until bindView runs. onPostExecute checks it before filling any view, so a
     * response that arrives earlier only stores person.
     */
    public View rootView = null;
    /**
     * Header size from computeLayoutSize, passed to the photo pager adapter in setupPager.
     */
    public Point layoutSize;
    /**
     * Either the cached entry matched in bindView or the first profile parsed in onPostExecute for
     * request 4.
     */
    public Order person;
    /**
     * Text sizes handed to every TextWithLabel row built by addInfoRow. bindView sets them to 13
     * and 15, so rows built before bindView get null sizes.
     */
    public Integer labelTextSize;
    public Integer valueTextSize;
    /**
     * Both are created in setupPager. onPostExecute later updates the adapter with the loaded
     * profile when the photo count changes.
     */
    public CustomViewPager pager;
    public ProfilePhotoPagerAdapter pagerAdapter;
    public String pendingText;

    /**
     * Created in onPostExecute only when the profile has related items. refreshMediaList does
     * nothing when it is still null.
     */
    public StoryFeedLoader photoAdapter;
    public final Long personId;
    /**
     * Link count found in the cached profile by bindView. onPostExecute compares it with the fresh
     * link count to decide whether thumbnails and pager pages need rebuilding.
     */
    public int pageCount = 0;
    /**
     * Counts incoming chat messages for the lookup query in onPreExecute, and is asked to focus
     * input when access is pending with a reason.
     */
    public final ChatInputPanel statsHelper;

    /**
     * Starts the profile lookup right away: request code 4 with the id as its only parameter,
     * which onPreExecute turns into the query and onPostExecute handles. Any exception while
     * starting is logged rather than thrown, so the object is always built.
     */
    public PersonProfile(final Long id) {
        activity = (ProfileActivity) ActivityTracker.findActivity(ProfileActivity.class);
        personId = id;

        statsHelper = new ChatInputPanel();

        try {
            MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
            ((ImageLoader) MainActivity.appState.loader).execute(this, 4, true, String.valueOf(id));
        } catch (Exception e) {
            // Logged with the flag set to true, as at every catch in this class, so a failed
            // lookup leaves the profile unloaded instead of crashing construction.
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onPostExecute(MainActivity mainActivity, int requestCode, ItemPayload response) {
        if (requestCode == 48) {
            if (response.isEnabled()) {
                // Camera, microphone, audio settings and Wi-Fi state are requested together.
                // SettingsChangeListener2 with mode 2 receives the outcome, and the method returns
                // so no profile rendering follows.
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.ACCESS_WIFI_STATE
                };
                activity.requestPermission(permissions,
                        new SettingsChangeListener2(this, 2));
                return;
            }
        } else if (requestCode == 4) {
            if (response.isEnabled()) {
                // Only the first parsed entry is used. person is assigned before the rootView
                // check, so later helpers such as loadPhoto and getPageData can still see it when
                // the views are not yet bound.
                Order[] cp = app.json.AppUtils.parseProfileList(response.getExtras());
                person = cp[0];

                if (person != null && rootView != null) {
                    // A restricted access status replaces the whole member content with the
                    // blocked-account layout instead of the normal profile.
                    if (person.getAccessStatus() != null && person.getAccessStatus().isRestricted()) {
                        try {
                            ViewGroup group = (ViewGroup) activity.findViewById(R.id.layout_member_content);
                            // The old content is cleared first so the blocked view is the only
                            // child, centered both ways by the params below.
                            group.removeAllViews();
                            group.setBackgroundColor(activity.getColor(R.color.background));
                            View parent = activity.getViewFromLayout(R.layout.view_blocked_account, null);
                            AppCompatButton contact = (AppCompatButton) parent.findViewById(R.id.buttonContact);
                            TextView advisoryNetwork = (TextView) parent.findViewById(R.id.contactAdvisoryNetwork);
                            View mailToZone = parent.findViewById(R.id.mailToZoneId);
                            CoordinatorLayout.LayoutParams params =
                                    new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                            ViewHelper.addViewWithParams(group, parent, params);

                            // The zone value doubles as the shown ID. Example: zone "A12" displays
                            // "ID:A12" and makes the mail area clickable. A blank zone hides the
                            // area.
                            if (!AppUtils.isBlank(person.getZone())) {
                                mailToZone.setVisibility(View.VISIBLE);
                                TextView profileId = (TextView) parent.findViewById(R.id.profileId);
                                profileId.setText("ID:" + person.getZone());
                                mailToZone.setOnClickListener(new ProfileClickListener(this, 1));
                            } else {
                                mailToZone.setVisibility(View.GONE);
                            }
                            ViewHelper.underlineText(advisoryNetwork);
                            advisoryNetwork.setOnClickListener(new ProfileClickListener(this, 2));

                            // Admins get the "press okay" wording and an okay button in place of
                            // the contact text. The same ProfileClickListener mode 3 handles the
                            // button in both cases.
                            if (person.getAccessStatus().isAdmin()) {
                                TextView messageText = (TextView) parent.findViewById(R.id.blockText);
                                messageText.setText(AppUtils.getString(R.string.press_okay_text));
                                contact.setText(AppUtils.getString(R.string.okay_btn));
                            }
                            contact.setOnClickListener(new ProfileClickListener(this, 3));

                            // Leaving the blocked screen up no longer keeps the display awake, and
                            // the navigation bar is recolored to the plain background.
                            TaskHandler.getInstance().setKeepScreenOn(activity, false);
                            activity.changeNavigationBarColor(R.color.background);
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }
                    } else {
                        FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.topFrame);//Padded Container
                        // The padded photo header stays hidden when the screen was opened from
                        // search results.
                        if (!activity.fromSearchResults) {
                            layout.setVisibility(View.VISIBLE);
                        }

                        // A profile without photos gets one placeholder link whose id is -1 and a
                        // shadow background. This keeps the links non-null below, so the pager and
                        // indicator always have at least one page.
                        if (person.getLinks() == null || person.getLinks().length == 0) {
                            person.setLinks(AppUtils.toLinkArray(new Long[]{-1L}));
                            layout.setBackground(activity.getDrawable(R.drawable.profile_shadow));
                        }

                        // Thumbnails and pager pages are rebuilt only when the link count differs
                        // from what bindView saw in the cache. Example: cache had 3 links and the
                        // response has 5, so it rebuilds; 3 and 3 skips it.
                        if (person.getLinks() != null && pageCount != person.getLinks().length) {
                            buildThumbnails(rootView);

                            pagerAdapter.setProfile(person);
                            pagerAdapter.notifyDataSetChanged();
                        }
                        // setupToolbar sets reloadPending to true on success, so the toolbar is
                        // configured at most once across repeated responses.
                        if (!activity.reloadPending) {
                            setupToolbar(rootView);
                        }

                        TextView userName = (TextView) rootView.findViewById(R.id.personDisplayName);//NAME
                        ImageView genderIcon = (ImageView) rootView.findViewById(R.id.personGender);//GENDER
                        ImageView mailIcon = (ImageView) rootView.findViewById(R.id.personMail);//MAILBOX
                        // Grade 1 picks the solid signal icon and any other grade the faded one.
                        // Grade 0 also shows the info line further down.
                        if (person.getGrade().equals(1)) {
                            genderIcon.setImageResource(R.drawable.ic_signal_white_24dp);
                        } else {
                            genderIcon.setImageResource(R.drawable.ic_signal_white_opaque_24dp);
                        }

                        // The mail icon shows only for guest profiles.
                        if (!person.isGuest()) {
                            mailIcon.setVisibility(View.GONE);
                        } else {
                            mailIcon.setVisibility(View.VISIBLE);
                        }

                        View personIdLayout = rootView.findViewById(R.id.personIdLayout);
                        if (!AppUtils.isBlank(person.getZone())) {
                            personIdLayout.setVisibility(View.VISIBLE);
                            TextView profileId = (TextView) rootView.findViewById(R.id.personIdText);
                            profileId.setText("ID:" + person.getZone());
                            personIdLayout.setOnClickListener(new ProfileClickListener(this, 9));
                        } else {
                            personIdLayout.setVisibility(View.GONE);
                        }

                        // The subtitle is built from up to three parts. Example: region "Oslo",
                        // message "Norway", score 5 gives "Oslo, Norway  5 km". Without a region
                        // the message alone starts the text.
                        TextView metaData = (TextView) rootView.findViewById(R.id.requestSubTitle); //LOCATION
                        if (!AppUtils.isBlank(person.getRegion())) {
                            metaData.setText(person.getRegion());
                        }
                        if (!AppUtils.isBlank(person.getMessage())) {
                            if (!AppUtils.isBlank(person.getRegion())) {
                                metaData.setText(metaData.getText() + ", " + person.getMessage());
                            } else {
                                metaData.setText(person.getMessage());
                            }
                        }
                        if (person.getScore() != null) {
                            metaData.setText(metaData.getText() + "  " + person.getScore() + " km");
                        }
                        ViewHelper.applyTextOptions(userName);
                        // The display name combines name, age and the accessible flag through
                        // AppUtils.buildDisplayName.
                        userName.setText(AppUtils.buildDisplayName(person.getName(), person.getAge(), person.isAccessible()));

                        TextView infoTextView = (TextView) rootView.findViewById(R.id.requestInfo);
                        if (person.getGrade().intValue() == 0) {
                            infoTextView.setVisibility(View.VISIBLE);
                            // For grade 0 the info line shows DateUtils.formatLater of the deleted
                            // and expiry timestamps.
                            infoTextView.setText(DateUtils.formatLater(person.getDeletedAt(), person.getExpiresAt()));
                        } else {
                            infoTextView.setVisibility(View.GONE);
                        }
                        // Replaces any counter view left by an earlier response, so repeated
                        // results do not stack counters.
                        updateCounterView();

                        //RELATED PHOTOS
                        if (!person.isRejected() && (person.getAccessStatus() == null || !person.getAccessStatus().isRestricted())) {
                            try {
                                if (person.getItems() != null && person.getItems().size() > 0) {
                                    View photoLayout = rootView.findViewById(R.id.recentMediaLayout);
                                    ViewGroup feedLayout = (ViewGroup) rootView.findViewById(R.id.relatedPhotos);

                                    feedLayout.removeAllViews();

                                    // A new StoryFeedLoader is made for each response and stored
                                    // in photoAdapter so refreshMediaList can later push updated
                                    // items into its adapter.
                                    photoAdapter = new StoryFeedLoader(activity);
                                    photoAdapter.storyCollection = person;
                                    View rowLayout = (ViewGroup) photoAdapter.createFeedView(person.getUserId(), 2, person.getItems());
                                    ViewHelper.addViewQuietly(feedLayout, rowLayout);

                                    // The row count is capped at one, so the strip is always one
                                    // item height tall. Example: 4 items with an itemHeight of 200
                                    // px give a 200 px strip.
                                    int numberOfRows = person.getItems().size();
                                    if (numberOfRows > 1) {
                                        numberOfRows = 1;
                                    }
                                    rowLayout.getLayoutParams().height = ((FeedAdapter) photoAdapter.adapter).itemHeight * numberOfRows;
                                    rowLayout.setLayoutParams(rowLayout.getLayoutParams());
                                    // Touch handling on the strip uses ProfileTouchListener mode
                                    // 2. The "show photos" action uses ProfileClickListener mode
                                    // 0.
                                    photoLayout.setOnTouchListener(new ProfileTouchListener(this, 2));
                                    photoLayout.findViewById(R.id.showPhotoAction).setOnClickListener(new ProfileClickListener(this, 0));
                                    photoLayout.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                CrashReporter.instance.logError(e, true);
                            }
                        }

                        // Message and block buttons always get listeners here. They are hidden
                        // later when a status text is shown.
                        View userMessage = rootView.findViewById(R.id.messageBtn);//MESSAGE BTN
                        userMessage.setOnClickListener(new ProfileClickListener(this, 4));//MESSAGE

                        View blockUser = rootView.findViewById(R.id.userBlockBtn);//BLOCK
                        blockUser.setOnClickListener(new ProfileClickListener(this, 5));//ACTION BLOCK

                        //ABOUT TEXT
                        if (!AppUtils.isBlank(person.getAboutMe())) {
                            TextView aboutText = (TextView) rootView.findViewById(R.id.about_text);
                            aboutText.setText(person.getAboutMe());
                            aboutText.setTextIsSelectable(true);
                        } else {
                            rootView.findViewById(R.id.aboutLay).setVisibility(View.GONE);
                        }

                        //STORY TEXT
                        if (!AppUtils.isBlank(person.getAvatar())) {
                            TextView messageTxt = (TextView) rootView.findViewById(R.id.messageTxt);
                            messageTxt.setText(person.getAvatar());
                            messageTxt.setTextIsSelectable(true);
                        } else {
                            rootView.findViewById(R.id.messageLay).setVisibility(View.GONE);
                        }

                        //TAGS
                        if (!AppUtils.isBlank(person.getEmail())) {
                            RelativeLayout tagLayout = (RelativeLayout) rootView.findViewById(R.id.tagList);

                            ProfileTags prTag = ProfileTags.instance;
                            View tagView = prTag.createTagViews(activity,
                                    prTag.selectTagsFromString(person.getEmail()), true);
                            if (tagView != null) {
                                ViewHelper.addViewQuietly(tagLayout, tagView);
                                rootView.findViewById(R.id.tagLayout).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.tagLayout).setVisibility(View.GONE);
                            }
                        } else {
                            rootView.findViewById(R.id.tagLayout).setVisibility(View.GONE);
                        }

                        // Three tables are filled only when owner details exist. Each addInfoRow
                        // returns 1 for a shown row and 0 for a skipped one, and a table whose
                        // total stays 0 is hidden with its header and container.
                        if (person.getOwner() != null) {
                            int countRows = 0;
                            //BASIC INFORMATION
                            TableLayout tBasicInfo = (TableLayout) rootView.findViewById(R.id.basicInfoTable);
                            countRows += addInfoRow(tBasicInfo, R.string.height_text, person.getOwner().getHeight());
                            countRows += addInfoRow(tBasicInfo, R.string.weight_text, person.getOwner().getWeight());
                            countRows += addInfoRow(tBasicInfo, R.string.body_type_text, person.getOwner().getBodyType());
                            countRows += addInfoRow(tBasicInfo, R.string.eyes_text, person.getOwner().getEyeColor());
                            countRows += addInfoRow(tBasicInfo, R.string.hair_text, person.getOwner().getHairColor());
                            countRows += addInfoRow(tBasicInfo, R.string.ethnicity_text, person.getOwner().getEthnicity());
                            countRows += addInfoRow(tBasicInfo, R.string.smoking_text, person.getOwner().getSmoking());
                            countRows += addInfoRow(tBasicInfo, R.string.drinking_text, person.getOwner().getDrinking());
                            // String.valueOf turns a null number into "null", which addInfoRow
                            // treats like a blank value and skips.
                            countRows += addInfoRow(tBasicInfo, R.string.post_priority_text, String.valueOf(person.getPriority()));
                            countRows += addInfoRow(tBasicInfo, R.string.version_text, String.valueOf(person.getSortOrder()));

                            if (countRows == 0) {
                                tBasicInfo.setVisibility(View.GONE);
                                rootView.findViewById(R.id.basicInfoCol).setVisibility(View.GONE);
                                rootView.findViewById(R.id.basicInfoLay).setVisibility(View.GONE);
                            }

                            countRows = 0;
                            //LIFESTYLE
                            TableLayout tLifestyleInfo = (TableLayout) rootView.findViewById(R.id.lifeStyleInfoTable);
                            countRows += addInfoRow(tLifestyleInfo, R.string.income_text, person.getOwner().getIncome());
                            countRows += addInfoRow(tLifestyleInfo, R.string.education_text, person.getOwner().getEducation());
                            countRows += addInfoRow(tLifestyleInfo, R.string.occupation_text, person.getOwner().getOccupation());
                            countRows += addInfoRow(tLifestyleInfo, R.string.pets_text, person.getOwner().getPets());
                            countRows += addInfoRow(tLifestyleInfo, R.string.zodiac_text, person.getOwner().getZodiac());
                            countRows += addInfoRow(tLifestyleInfo, R.string.last_name_text, person.getLastName());
                            countRows += addInfoRow(tLifestyleInfo, R.string.marital_status_text, person.getOwner().getMaritalStatus());
                            countRows += addInfoRow(tLifestyleInfo, R.string.language_text, person.getOwner().getLanguage());
                            countRows += addInfoRow(tLifestyleInfo, R.string.looking_for_text, person.getOwner().getLookingFor());
                            countRows += addInfoRow(tLifestyleInfo, R.string.relationship_text, person.getOwner().getRelationship());
                            countRows += addInfoRow(tLifestyleInfo, R.string.status_text, person.getNote());
                            countRows += addInfoRow(tLifestyleInfo, R.string.entered_text, person.getReference());
                            countRows += addInfoRow(tLifestyleInfo, R.string.phone_text, person.getPhone());
                            countRows += addInfoRow(tLifestyleInfo, R.string.category_text, person.getCategory());
                            countRows += addInfoRow(tLifestyleInfo, R.string.notes_text, person.getDescription());

                            if (countRows == 0) {
                                tLifestyleInfo.setVisibility(View.GONE);
                                rootView.findViewById(R.id.lifeStyleCol).setVisibility(View.GONE);
                                rootView.findViewById(R.id.lifeStyleLay).setVisibility(View.GONE);
                            }

                            countRows = 0;
                            //MORE INFORMATION
                            TableLayout tMoreInfo = (TableLayout) rootView.findViewById(R.id.moreInfoTable);
                            countRows += addInfoRow(tMoreInfo, R.string.children_text, person.getOwner().getChildren());
                            countRows += addInfoRow(tMoreInfo, R.string.religion_text, person.getOwner().getReligion());
                            countRows += addInfoRow(tMoreInfo, R.string.politics_text, person.getOwner().getPolitics());
                            countRows += addInfoRow(tMoreInfo, R.string.interests_text, person.getOwner().getInterests());
                            if (countRows == 0) {
                                tMoreInfo.setVisibility(View.GONE);
                                rootView.findViewById(R.id.moreInfoCol).setVisibility(View.GONE);
                                rootView.findViewById(R.id.moreInfoLay).setVisibility(View.GONE);
                            }
                        }

                        TextView statusText = (TextView) rootView.findViewById(R.id.statusText);
                        // The status text starts hidden and pendingLink is cleared before the
                        // checks below, so values from an earlier response do not linger.
                        statusText.setVisibility(View.GONE);
                        activity.getProfileView().pendingLink = null;

                        // Precedence: status "R" shows the request text, then status "D" pending,
                        // then label "FV" or "FP" friends, and only then the access status decides
                        // blocked or pending.
                        if ("R".equals(person.getStatus())) {
                            statusText.setText(AppUtils.getString(R.string.request_text));
                        } else if ("D".equals(person.getStatus())) {
                            statusText.setText(AppUtils.getString(R.string.pending_text));
                        } else if ("FV".equals(person.getLabel()) || "FP".equals(person.getLabel())) {
                            statusText.setText(AppUtils.getString(R.string.friends_text));
                        } else if (person.getAccessStatus() != null) {
                            if (person.getAccessStatus().isRestricted() || person.getAccessStatus().isPending()) {
                                if (person.getAccessStatus().isRestricted()) {
                                    statusText.setText(AppUtils.getString(R.string.blocked_text));
                                } else if (person.getAccessStatus().isPending() && !AppUtils.isBlank(person.getAccessStatus().getReason())) {
                                    // A pending status with a reason stores the reason as the
                                    // profile view's pendingLink and asks the input panel to take
                                    // focus.
                                    activity.getProfileView().pendingLink = person.getAccessStatus().getReason();

                                    ChatInputPanel sc = statsHelper;
                                    if (sc != null) {
                                        sc.focusInput();
                                    }
                                }
                            }
                            // Admin access refreshes the options menu so it is rebuilt for this
                            // profile.
                            if (person.getAccessStatus().isAdmin()) {
                                activity.invalidateOptionsMenu();
                            }
                        }

                        // Any status text replaces the help text and the message and block
                        // buttons.
                        if (!AppUtils.isBlankText(statusText.getText())) {
                            statusText.setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.help_text).setVisibility(View.GONE);
                            rootView.findViewById(R.id.messageBtn).setVisibility(View.GONE);
                            rootView.findViewById(R.id.userBlockBtn).setVisibility(View.GONE);
                        }

                        rootView.findViewById(R.id.likePersonBtn).setVisibility(View.GONE);
                        rootView.findViewById(R.id.likePersonBtn).setVisibility(View.GONE);
                        // The like button stays hidden unless the label or the extra field equals
                        // "VE".
                        if ("VE".equals(person.getLabel()) || "VE".equals(person.getExtra())) {
                            rootView.findViewById(R.id.likePersonBtn).setVisibility(View.VISIBLE);
                            if ("VE".equals(person.getLabel())) {
                                rootView.findViewById(R.id.likePersonBtn).setVisibility(View.VISIBLE);
                            }
                        }

                        ProfileClickListener clickListener = new ProfileClickListener(this, 8);
                        ((ImageView) rootView.findViewById(R.id.ivGift)).setOnClickListener(clickListener);

                        // Passing null renders the gifts already stored on the profile without
                        // adding a new one.
                        showGifts(null);

                        //GIFT
                        boolean isAdministrator = false;
                        if (person.getAccessStatus() != null && person.getAccessStatus().isAdmin()) {
                            isAdministrator = true;
                        }

                        // Only admins viewing a profile that is not rejected get the gift button,
                        // relabeled as okay and wired to ActionClickListener mode 1.
                        if (isAdministrator && !person.isRejected()) {
                            AppCompatButton giftButton = (AppCompatButton) rootView.findViewById(R.id.giftButton);
                            giftButton.setText(AppUtils.getString(R.string.okay_btn));
                            giftButton.setOnClickListener(new ActionClickListener(1, this, isAdministrator));
                            giftButton.setVisibility(View.VISIBLE);
                        }

                        // Quick Ratings ////////
                        int rating = 0;
                        int likes = 0;
                        int dislikes = 0;

                        CircularProgressBar progressBar = (CircularProgressBar) rootView.findViewById(R.id.progress_bar);
                        View textView = (TextView) rootView.findViewById(R.id.progressTxt);
                        View layoutRatings = (LinearLayout) rootView.findViewById(R.id.layoutRatings);
                        // The summary is a comma list where an "L" item carries the like count and
                        // a "D" item the dislike count. Other items are ignored. Example: "L3,D1"
                        // gives 3 likes and 1 dislike.
                        if (!AppUtils.isBlank(person.getSummary())) {
                            String[] dimenData = person.getSummary().split(",");
                            for (String summaryItem : dimenData) {
                                if (summaryItem.startsWith("L")) {
                                    likes = Integer.parseInt(summaryItem.substring(1));

                                } else if (summaryItem.startsWith("D")) {
                                    dislikes = Integer.parseInt(summaryItem.substring(1));
                                }
                            }

                        }

                        int scores = likes + dislikes;
                        if (scores > 0) {
                            // Integer percent of likes, truncated. Example: 3 likes and 1 dislike
                            // give 300 / 4 = 75. 1 like and 2 dislikes give 100 / 3 = 33. With no
                            // votes the count row is hidden and the title reads "0%".
                            rating = (likes * 100 / (scores));

                            // PROGRESS STYLE
                            textView.setVisibility(View.GONE);
                            layoutRatings.setVisibility(View.VISIBLE);

                            TextView likeText = (TextView) rootView.findViewById(R.id.likeText);
                            TextView dislikeText = (TextView) rootView.findViewById(R.id.dislikeText);

                            likeText.setText(String.valueOf(likes));
                            dislikeText.setText(String.valueOf(dislikes));

                            ImageView likes_ic = (ImageView) rootView.findViewById(R.id.likes_ic);
                            ImageView dislikes_ic = (ImageView) rootView.findViewById(R.id.dislikes_ic);

                            likes_ic.setColorFilter(activity.getColor(R.color.icon_tint));
                            dislikes_ic.setColorFilter(activity.getColor(R.color.icon_tint));
                        } else {
                            rootView.findViewById(R.id.ratingCountLayout).setVisibility(View.GONE);
                            progressBar.setTitle("0%");
                            rating = 0;
                        }

                        SettingsChangeListener2 progressListener = new SettingsChangeListener2(progressBar, 1);
                        // Animates the rating bar from 0 up to the rating
                        try {
                            // ObjectAnimator drives the "animateProgress" property through the
                            // matching setter on CircularProgressBar, from 0 to the rating over
                            // 1.2 seconds at a constant rate. Both listeners share
                            // progressListener.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(progressBar, "animateProgress",
                                    new float[]{0, rating});
                            animator.setDuration(1200L);
                            animator.setInterpolator(new LinearInterpolator());
                            animator.addListener(new ProgressAnimatorListener(progressBar, rating, progressListener));
                            animator.addUpdateListener(new AnimationUpdateListener(progressBar, progressListener, 4));
                            animator.start();
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }

                        // SETUP CAROUSEL INDICATOR //////////
                        if (person.getLinks() != null) {
                            // One indicator per link, tied to the pager. The placeholder link
                            // added earlier still yields one dot.
                            new ProfileCarouselIndicator(activity, pager, person.getLinks().length,
                                    (FrameLayout) rootView.findViewById(R.id.topIndicator));
                        }

                        //SCROLLING
                        final AppBarLayout appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
                        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.dataScroll);
                        TypedValue typedValue = new TypedValue();
                        // The action bar height is resolved from the theme and passed with the app
                        // bar to the scroll listener.
                        activity.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);

                        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                                new ProfileScrollListener(this, scrollView, appBar, typedValue, rootView)
                        );

                        ///// ACTION MESSAGE LAYOUT /////////////////////
                        View linkLayout = rootView.findViewById(R.id.acceptLayout);
                        View denyLayout = rootView.findViewById(R.id.denyLayout);

                        // A rejected profile hides the accept and deny actions; otherwise they get
                        // ProfileClickListener modes 6 and 7.
                        if (person.isRejected()) {
                            linkLayout.setVisibility(View.GONE);
                            denyLayout.setVisibility(View.GONE);
                        } else {
                            linkLayout.setOnClickListener(new ProfileClickListener(this, 6));
                            denyLayout.setOnClickListener(new ProfileClickListener(this, 7));
                        }

                        Ads ads = (Ads) rootView.findViewById(R.id.profileAd);
                    }

                    // When the loaded profile is the signed-in user's own, the session copy takes
                    // its parentId, and the navigation header photo is reloaded if it was drawn
                    // for a different one.
                    AppSession currentState = AppSession.instance;
                    if (currentState.currentUser.getUserId().equals(person.getUserId())) {
                        currentState.currentUser.setParentId(person.getParentId());

                        Long lookupParentId = person.getParentId();
                        NavigationView navBar = (NavigationView) mainActivity.findViewById(R.id.navigationView);
                        ImageViewObserver mainProfileView = (ImageViewObserver) navBar.getHeaderView(0).findViewById(R.id.imageViewProfileMenu);
                        // The header image view carries the parentId it was drawn with as its
                        // R.id.photo tag. Example: tag 10 and lookup 12 triggers a reload; both
                        // null does not.
                        Long viewParentId = (Long) mainProfileView.getTag(R.id.photo);

                        if ((lookupParentId == null && viewParentId != null) ||
                                (lookupParentId != null && viewParentId == null) ||
                                (lookupParentId != null && !lookupParentId.equals(viewParentId)) ||
                                (viewParentId != null && !viewParentId.equals(lookupParentId))) {
                            mainActivity.loadHeaderImage(true);
                        }
                    }
                }
            } else {
                // A response that is not enabled for the lookup closes the profile screen.
                activity.finish();
            }

        }
    }

    /**
     * Static so listeners can open it with the profile that owns them. It builds a dark-themed
     * dialog with a cancel button, chooses guest or non-guest wording, and loads the member's
     * small circular photo. All failures are logged.
     */
    public static void showContactDialog(final PersonProfile self) {
        final Activity activity = self.activity;

        try {
            View view = activity.getLayoutInflater().inflate(R.layout.contact_layout, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDarkTheme);

            builder.setNegativeButton(AppUtils.getString(R.string.cancel_text),
                    new DismissDialogListener(4));

            TextView msgTxt = (TextView) view.findViewById(R.id.contactText);
            // The name is abbreviated to 20 characters before it goes into the HTML-formatted
            // advisory text.
            String name = AppUtils.abbreviate(20, self.person.getName(), true);

            View verifyView = view.findViewById(R.id.reasonTxt);
            View rejectBtn = view.findViewById(R.id.rejectBtn);
            ImageView mainView = (ImageView) view.findViewById(R.id.userImage);

            // Guests get the input variant of the advisory and no verify view; other profiles get
            // the verify view and the plain text variant.
            if (self.person.isGuest()) {
                verifyView.setVisibility(View.GONE);
                msgTxt.setText(Html.fromHtml(AppUtils.getString(R.string.contact_advisory_input, name)));
            } else {
                verifyView.setVisibility(View.VISIBLE);
                msgTxt.setText(Html.fromHtml(AppUtils.getString(R.string.contact_advisory_text, name)));
            }

            verifyView.setOnClickListener(new ConfirmClickListener(self, name));
            rejectBtn.setOnClickListener(new ProfileDialogClickListener(self, name));

            // A minimal Order is built only for the image request: the first link's id becomes
            // parentId, plus the ids the loader needs.
            Order profile = new Order();
            if (self.person.getLinks() != null && self.person.getLinks().length > 0) {
                profile.setParentId(self.person.getLinks()[0].getUserId());
            }

            profile.setUserId(self.person.getUserId());
            profile.setCreatorId(self.person.getCreatorId());
            profile.setIdentifier(self.person.getIdentifier());
            MainActivity activity1 = (MainActivity) TaskHandler.getInstance().context;
            app.callback.ImageLoader.getInstance().loadImage(profile, "smallImage=true", mainView, "circle");

            builder.setView(view);

            // The dialog is stored on the profile and shown only when the activity is still alive,
            // so no dialog is attached to a finishing window.
            if (!activity.isFinishing()) {
                self.dialog = builder.create();
                self.dialog.show();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds the request parameters for the media call and profile lookup requests.
     */
    @Override
    public final String onPreExecute(MainActivity activity, int requestCode, Object... parameters) {
        // Request 48 yields the media-actions base with the profile id and actionType=MEDIA_CALL.
        // Request 4 yields the profile-list base with the id and an rcnt count of incoming
        // messages. Example: id 123 with 5 messages ends in "?profileId=123&rcnt=5". Unknown codes
        // give null.
        if (requestCode == 48) {
            StringBuilder params = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.mediaActions, new Object[0], params, "?profileId=");
            // parameters[0] is the id string given to execute by the constructor or
            // startMediaCall.
            params.append(parameters[0]);
            params.append("&actionType=MEDIA_CALL");
            return params.toString();
        } else if (requestCode == 4) {
            ChatInputPanel sc = statsHelper;
            // Counts incoming messages in the locally synced chat with this member. It uses the
            // personId field, not the passed parameter.
            Integer msgCount = sc.countIncomingMessages(SyncManager.getInstance().getChatData(personId, false));
            StringBuilder params = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.rsProfileList, new Object[0], params, "?profileId=");
            params.append(parameters[0]);
            params.append("&rcnt=" + msgCount);
            return params.toString();
        }

        return null;
    }

    /**
     * Depends on layoutSize, so bindView calls it only after computeLayoutSize. person may still
     * be null here when no cached entry matched.
     */
    public final void setupPager(View rootView) {
        pager = (CustomViewPager) rootView.findViewById(R.id.personProfilePager);
        ProfilePageChangeListener pageChangeListener = new ProfilePageChangeListener(this, rootView);

        // Swiping is enabled on the activity's own pager, separate from the photo pager set up
        // below.
        activity.viewPager.setSwipeable(true);

        rootView.findViewById(R.id.personView).setOnTouchListener(new ProfileTouchListener(this, 1));

        pagerAdapter = new ProfilePhotoPagerAdapter(this, layoutSize, person, "profilePage");
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new ProfilePageTransformer());
        pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Renders what it can before the network result: it stores rootView, sizes the header, sets
     * the info-row text sizes, and uses a cached "PERSON" entry from TaskHandler when its user id
     * matches personId. It always ends with setupPager unless an earlier step throws.
     */
    public final void bindView(final View rootView) {
        try {
            final View profileRootView = rootView;
            this.rootView = profileRootView;
            // The layout runnable is posted to the UI thread with mode 2. The sizing below runs
            // immediately in the current call.
            AppUtils.runOnUiThread(new ProfileLayoutRunnable(this, profileRootView, 2));

            FrameLayout layout = (FrameLayout) this.rootView.findViewById(R.id.topFrame);//Padded Container
            if (!activity.fromSearchResults) {
                layout.setVisibility(View.VISIBLE);
            }

            layoutSize = computeLayoutSize(layout);
            labelTextSize = 13;
            valueTextSize = 15;

            Object data = ((HashMap) TaskHandler.getInstance().target).get("PERSON");

            // The cache holds whichever profile was opened last, so the user id is compared before
            // it is used.
            if (data != null && data instanceof Order) {
                Order profile = (Order) data;

                if (personId.equals(profile.getUserId())) {
                    this.person = profile;

                    // A cached profile with no links but a parentId gets a one-element link array
                    // built from that parentId, so the pager shows that photo.
                    if (profile.getLinks() == null && this.person.getParentId() != null) {
                        UserProfile3[] cpArray = {new UserProfile3(0)};
                        cpArray[0].setUserId(this.person.getParentId());
                        this.person.setLinks(cpArray);
                    }

                    if (this.person.getLinks() != null) {
                        buildThumbnails(this.rootView);
                        // pageCount records the cached link count so onPostExecute can skip
                        // rebuilding when the count is unchanged.
                        pageCount = this.person.getLinks().length;

                        // When parentId is missing, the first link's user id is used as the
                        // parentId.
                        if (pageCount > 0 && this.person.getParentId() == null) {
                            person.setParentId(person.getLinks()[0].getUserId());
                        }
                    }
                    person.setLinks(person.getLinks());

                    if (person.isRejected()) {
                        rootView.findViewById(R.id.help_text).setVisibility(View.GONE);
                    }

                }
            }

            // SET UP VIEW PAGER //////////
            setupPager(this.rootView);

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    /**
     * Installs the layout's toolbar as the activity's action bar with home-as-up, below the status
     * bar. Success marks reloadPending so onPostExecute does not repeat it. Without an activity it
     * does nothing.
     */
    public final void setupToolbar(final View profileRootView) {
        if (activity != null) {
            try {
                final Toolbar topNav = (Toolbar) profileRootView.findViewById(R.id.toolbar);
                topNav.setTitle("");
                activity.setSupportActionBar(topNav);
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topNav.getLayoutParams();
                Context appContext = ApplicationExt.getInstance().getApplicationContext();
                // The top margin equals the status bar height so the toolbar is not drawn under
                // it.
                params.topMargin = AppUtils.getStatusBarHeight(appContext);
                topNav.setLayoutParams(params);
                topNav.setVisibility(View.VISIBLE);

                activity.reloadPending = true;
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Sizes the header to the full screen width and a height scaled by the activity's
     * height-to-width ratio, multiplying before dividing to keep precision. Example: width 1080
     * with ratio 4:3 gives 1080 × 4 / 3 = 1440. Without an activity the height is half the screen.
     * The same size is returned.
     */
    public final Point computeLayoutSize(FrameLayout layout) {
        MainActivity activityMain = (MainActivity) TaskHandler.getInstance().context;
        Point size = AppUtils.getScreenSize(activityMain);
        int layoutWidth = size.x;
        int layoutHeight = size.y / 2;
        ProfileActivity sActivity = activity;
        if (sActivity != null) {
            layoutHeight = sActivity.height.intValue() * layoutWidth / sActivity.width.intValue();
        }
        layout.getLayoutParams().width = layoutWidth;
        layout.getLayoutParams().height = layoutHeight;
        size.x = layoutWidth;
        size.y = layoutHeight;
        return size;
    }

    /**
     * Clears and refills the thumbnail strip. Thumbnails appear only when there are two or more
     * links. Each link with a user id gets a 75 dp circular image with a 4 dp left margin.
     */
    public final void buildThumbnails(View rootView) {
        final Activity activity = this.activity;
        try {
            View view = rootView.findViewById(R.id.imageScroll);
            LinearLayout imageHolder = (LinearLayout) rootView.findViewById(R.id.imageHolder);
            imageHolder.removeAllViews();

            if (person.getLinks() != null && person.getLinks().length > 1) {
                int dimens = AppUtils.dpToPx(activity, 75);
                int heightDimens = AppUtils.dpToPx(activity, 75);
                int marginDimens = AppUtils.dpToPx(activity, 4);
                int linkPosition = 0;

                for (UserProfile3 item : person.getLinks()) {
                    if (item.getUserId() != null) {
                        ImageViewObserver thumb = new ImageViewObserver(activity);

                        LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(dimens, heightDimens);
                        thumbParams.setMargins(marginDimens, 0, 0, 0);

                        // The tag is the thumbnail's position among added thumbnails, not its link
                        // index. Example: links [A, no id, B] give tags 0 and 1.
                        thumb.setTag(R.id.imageHolder, linkPosition++);
                        thumb.setLayoutParams(thumbParams);

                        thumb.setImageChangeListener(
                                new ReactionOverlay(this, thumb, imageHolder, view, 14)
                        );

                        String baseUrl = UiUtils.getSessionToken();
                        // The image URL is the base from UiUtils.getSessionToken plus the file id,
                        // with the small-image flag set.
                        String apiUrl = baseUrl + "/image?fileId=" + item.getUserId();
                        apiUrl += "&smallImage=true";
                        MainActivity activity1 = (MainActivity) TaskHandler.getInstance().context;
                        app.callback.ImageLoader.getInstance().loadWithOptions(apiUrl, thumb, "circle");
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Adds one labelled value to a two-column table and returns 1, or returns 0 for a blank or
     * "null" value, letting callers count visible rows. A new TableRow is started when the table
     * is empty or its last row already has two cells; otherwise the value fills the second cell.
     */
    public final int addInfoRow(TableLayout infoTableLayout, int labelInt, String valueTxt) {
        Context context = this.activity;
        Integer labelText = labelTextSize;
        Integer valueText = valueTextSize;
        TextWithLabel display = new TextWithLabel(context, labelText, valueText);
        display.setVisibility(View.GONE);
        display.getLabel().setTextColor(context.getColor(R.color.grey));
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        int padding = AppUtils.dpToPx(context, 6);
        layoutParams.setMargins(padding, padding, padding, padding);
        if (AppUtils.isBlank(valueTxt)
                || "null".equals(valueTxt)) {
            return 0;
        }

        // Commas gain a following space for display. Example: "Cats,Dogs" shows as "Cats, Dogs".
        valueTxt = valueTxt.replace(",", ", ");
        display.setValues(AppUtils.getString(labelInt), valueTxt.trim());
        display.setVisibility(View.VISIBLE);
        TableRow tr = null;
        boolean createdLine = true;
        if (infoTableLayout.getChildCount() > 0) {
            tr = (TableRow) infoTableLayout.getChildAt(infoTableLayout.getChildCount() - 1);
            if (tr.getChildCount() == 2) {
                tr = new TableRow(context);
            } else { //set to second column
                createdLine = false;
            }
        } else {
            tr = new TableRow(context);
        }
        display.setLayoutParams(layoutParams);
        // The width is set on the params object already attached to the cell, so it applies at
        // layout: a third of AppUtils.scaleForDensity of the screen width.
        layoutParams.width = AppUtils.scaleForDensity(context, AppUtils.getScreenSize(context).x) / 3;
        ViewHelper.addViewQuietly(tr, display);

        // Only a newly created row is added to the table; a reused last row is already in it.
        if (createdLine) {
            ViewHelper.addViewQuietly(infoTableLayout, tr);
        }

        return 1;
    }

    /**
     * Shows the current photo position against the level count plus one. Example: index 0 and
     * level 2 show "1 / 3". The text is cleared when person, its level, or a non-negative level is
     * missing.
     */
    public final void updatePageIndicator(View layout, int index) {
        try {
            TextView indicator = (TextView) layout.findViewById(R.id.contextInfo);

            if (person == null || person.getLevel() == null || person.getLevel().intValue() < 0) {
                indicator.setText("");
            } else {
                indicator.setText((index + 1) + " / " + (person.getLevel().intValue() + 1));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Pushes the profile's current items into the existing feed adapter and refreshes it. With no
     * items the media section is hidden. With items but no adapter yet, nothing changes.
     */
    public final void refreshMediaList() {
        try {
            View recentMediaLayout = rootView.findViewById(R.id.recentMediaLayout);
            if (person.getItems() != null && person.getItems().size() > 0) {
                StoryFeedLoader container = photoAdapter;
                if (container != null) {
                    List items = person.getItems();
                    AdAwareAdapter ap = container.adapter;
                    if (ap != null) {
                        if (items != null) {
                            ap.setItems(items.toArray());
                            container.adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            } else {
                recentMediaLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Pads the view for a lone placeholder photo, then requests the picture for the given pager
     * position at the header size and attaches touch mode 0. The two stages log their errors
     * separately, and a failure in the first skips loading.
     */
    public final void loadPhoto(ImageViewObserver photoView, int position, Point newSize) {
        try {
            if (person == null) {
                return;
            }
            UserProfile3[] temp = person.getLinks();
            if (temp == null || person.getLinks().length <= 1) {
                // Padding applies only with at most one link and a parentId that is null or -1,
                // the placeholder case. Example: screen width 1080 gives round(1080 / 4.2) = 257
                // px on each side.
                if (person.getParentId() == null || person.getParentId().intValue() == -1) {
                    int padding = Math.round(AppUtils.getScreenSize(activity).x / 4.2f);
                    photoView.setPadding(padding, padding, padding, padding);
                }
            }

        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            return;
        }

        try {
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Order picture = getPageData(position);

            // Only the first page of an untagged view opened from search gets the ReactionOverlay
            // and the "mobileApp=true" parameter; every other page loads with empty parameters.
            if (activity.fromSearchResults && (position == 0 && photoView.getTag() == null)) {
                photoView.setImageChangeListener(
                        new ReactionOverlay(this, photoView, picture, newSize, 15)
                );
                String params = "mobileApp=true";

                MainActivity activity1 = (MainActivity) TaskHandler.getInstance().context;
                app.callback.ImageLoader.getInstance().loadImage(picture, params, photoView, "loadAsBitmap",
                        "profilePage", String.valueOf(newSize.x), String.valueOf(newSize.y));
            } else {
                MainActivity activity1 = (MainActivity) TaskHandler.getInstance().context;
                app.callback.ImageLoader.getInstance().loadImage(picture, "", photoView, "loadAsBitmap",
                        "profilePage", String.valueOf(newSize.x), String.valueOf(newSize.y));
            }

            photoView.setOnTouchListener(new ProfileTouchListener(this, 0));
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Replaces the counter view: it finds a child tagged under R.id.feedStats, removes it, and for
     * profiles that are not rejected inserts a freshly inflated one at index 2 with that tag.
     * Calling it repeatedly therefore keeps at most one counter.
     */
    public final void updateCounterView() {
        LinearLayout feedStats = (LinearLayout) rootView.findViewById(R.id.feedStats);
        View view = null;
        // Removes the counter view added by an earlier call
        for (int i = 0; i < feedStats.getChildCount(); i++) {
            view = feedStats.getChildAt(i);
            if (view.getTag(R.id.feedStats) != null) {
                break;
            }
            // Resetting on each mismatch means view is non-null after the loop only when a tagged
            // child was found.
            view = null;
        }

        if (view != null) {
            feedStats.removeView(view);
        }

        if (!person.isRejected()) {
            View portrait = ViewHelper.inflateRelationItem(activity, person, "P");
            int padding = AppUtils.dpToPx(activity, 16);
            portrait.setPadding(padding, 0, padding, 0);
            portrait.setTag(R.id.feedStats, "profileCounterView");
            ViewHelper.addViewAt(2, portrait, feedStats);
        }
    }

    /**
     * Rebuilds the gift row from the profile's comma-separated gift list. A non-null giftLink is
     * first prepended to that list in memory. Example: "a.gif,b.png" plus "c.gif" becomes
     * "c.gif,a.gif,b.png". Rejected profiles get the gift section hidden instead.
     */
    public final void showGifts(String giftLink) {
        if (person.isRejected()) {
            rootView.findViewById(R.id.giftLayout).setVisibility(View.GONE);
            return;
        }
        ImageView giftButton1 = (ImageView) rootView.findViewById(R.id.ivGift);
        LinearLayout giftLayout = (LinearLayout) rootView.findViewById(R.id.giftList);
        if (giftLink != null) { //IN MEMORY UPDATE
            if (!AppUtils.isBlank(person.getLink())) {
                person.setLink(StringConcat.concat(giftLink, ",")
                        .append(person.getLink())
                        .toString());
            } else {
                person.setLink(giftLink);
            }
        }

        giftLayout.removeAllViews();
        if (!AppUtils.isBlank(person.getLink())) {
            String[] giftList = person.getLink().split(",");
            for (String giftName : giftList) {

                // Gifts are skipped once the activity is gone or finishing, so no views are
                // created for a closing screen.
                if (activity == null || activity.isFinishing()) {
                    continue;
                }
                GifImageView gift = new GifImageView(activity);
                gift.setId(UiUtils.nextRequestCode());
                // Names containing ".gif" load as animated GIFs; any other name loads as a bitmap.
                // Each shows at 48 dp with a 10 dp left margin.
                if (giftName != null && giftName.contains(".gif")) {
                    MainActivity activity1 = (MainActivity) TaskHandler.getInstance().context;
                    app.callback.ImageLoader.getInstance().loadGif(
                            UiUtils.getSessionToken() + "/img/gifts/" + giftName, gift, null);
                } else {
                    MainActivity activity1 = (MainActivity) TaskHandler.getInstance().context;
                    app.callback.ImageLoader.getInstance().loadWithOptions(
                            UiUtils.getSessionToken() + "/img/gifts/" + giftName, gift, "loadAsBitmap");
                }

                int setSize = AppUtils.dpToPx(activity, 48);
                LinearLayout.LayoutParams giftParams = new LinearLayout.LayoutParams(setSize, setSize);
                giftParams.setMargins(AppUtils.dpToPx(activity, 10), 0, 0, 0);
                giftParams.gravity = Gravity.CENTER;
                gift.setLayoutParams(giftParams);
                ViewHelper.addViewQuietly(giftLayout, gift);
            }
        }
    }

    /**
     * Starts request 48 for the loaded member's user id. It needs person to be loaded, and any
     * failure is logged. The permission prompt follows in onPostExecute when the response is
     * enabled.
     */
    public static void startMediaCall(PersonProfile self) {
        try {
            MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
            ((ImageLoader) MainActivity.appState.loader).execute(self, 48, true, String.valueOf(self.person.getUserId()));

        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds the image source for one pager position. Inside the link range it returns a new Order
     * whose parentId is that link's user id plus the profile's identifying ids. Past the range it
     * returns person itself. Example: 2 links and position 2 gives person.
     */
    public final Order getPageData(int position) {
        Order picture = new Order();
        if (person.getLinks() != null && position < person.getLinks().length) {
            picture.setParentId(person.getLinks()[position].getUserId());
            picture.setUserId(person.getUserId());
            picture.setIdentifier(person.getIdentifier());
            picture.setCreatorId(person.getCreatorId());
        } else {
            picture = person;
        }

        return picture;
    }

}
