/*
 * Runs a full-screen, portrait story viewer. onCreate reads a source key from the intent. For
 * three of the source values it takes a prepared story group or list of groups from TaskHandler's
 * target map and builds a ViewPager2 of people; for "external" it queues a single story post id
 * and requests it. Requests go through the shared ImageLoader with request types 127 (load
 * stories) and 125 (reaction, comment or share), and this class handles their results as the
 * ResultListener. onPreExecute builds each request URL and onPostExecute applies each response,
 * which also covers types 129 and 130. Page changes reach selectPage, then loadPerson, which picks
 * the first unseen story and binds the StoryViewController and progress bar. Fields such as
 * currentPerson, currentStory, currentIndex, rootView and the external and refreshing flags carry
 * state between these steps, so URLs and response handling read whatever story is current when
 * they run.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import app.callback.CallbackRouter;
import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.R;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.SlotRecord;
import com.mobile.eris.story.StoriesProgressView;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.ui4.LottieLoader;
import app.ui4.PrefsHolder;
import app.ui4.ViewConfig;
import app.streaming.mux.TaskHandler;
import app.net2.ResultListener;
import app.audiomix.MediaItemInfo;
import app.ui.StickerPickerPopup;
import app.storage.ImageLoader;
import app.ui2.DownloadTask;
import app.ui2.TitleBarController;
import app.ui2.StoryFeedLoader;
import app.ui2.StoryGroup;
import app.ui2.StoryManager;
import app.ui2.StoryMenu;
import app.ui2.StoryPageAdapter;
import app.ui2.StoryViewController;
import app.ui2.StoryViewHolder;
import app.util2.StringMathUtils;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultListener and passes itself to ImageLoader.execute, so this one class builds its
 * own request URLs and consumes the matching responses.
 */
public class StoryActivity extends BaseActivity implements ResultListener {

    /**
     * Created lazily in setupPlayer and reused for every person. finish and onPause reach its
     * player, and onPause relies on player being non-null whenever storyDisplay is set.
     */
    public StoryViewController storyDisplay;
    /**
     * Position of currentStory inside currentPerson.stories; set from findFirstUnseenIndex and
     * passed to storyDisplay.bind as the starting story.
     */
    public int currentIndex = 0;
    public StoryPageAdapter pagerAdapter;
    /**
     * Last page handled by selectPage; it starts at -1 so that the first callback for page 0 still
     * counts as a change.
     */
    public int pageIndex = -1;
    /**
     * Root of the currently selected pager page, found by its "page_<index>" tag. The send-message
     * bar, counter, video container and progress bar are all looked up through it, so it has to
     * point at the current page before those are touched.
     */
    public View rootView;
    public MainActivity mainActivity;
    public StickerPickerPopup dataHolder;
    public StoryGroup currentPerson;
    public ItemRecord currentStory;
    /**
     * isExternal is true while stories are requested by explicit post ids instead of by person;
     * loadPerson sets it for an all-seen group and a 127 response clears it. isRefreshing tells
     * the 127 response that loadPerson has already chosen currentStory.
     */
    public boolean isExternal, isFromFeed, isFromPeople, isOwnStory, isRefreshing;
    /**
     * Post ids sent as storyPostIds in an external 127 request; filled from the intent or from
     * archived stories, and cleared once an external response has been applied.
     */
    public final ArrayList storyPostIds = new ArrayList();
    /**
     * Maps a story id (Long) to viewer records parsed from ownerViewMap of a 127 response, filled
     * only for one's own stories; removeViewer reads it before the story's own lines.
     */
    public final HashMap viewerMap = new HashMap();
    public StoryMenu pendingTask;
    /**
     * Built on first use by showStoryDialog and reused for every later dialog.
     */
    public StoryFeedLoader sheetBuilder;
    /**
     * Last dialog created by showDialog; while it is showing, adjustForKeyboard leaves the
     * send-message bar alone.
     */
    public AlertDialog dialog;
    /**
     * Viewer records from storyViewList of the last 127 response; when non-empty,
     * updateReactionState reads reactions from them instead of the local pending flag.
     */
    public SlotRecord[] storyViewers;
    /**
     * Looked up from rootView on each setStoryDurations call; updateProgress does nothing until
     * that has happened once.
     */
    public StoriesProgressView progressView;
    /**
     * volumeIcon is found and wired once, on the first setupPlayer call, and then kept for all
     * later persons.
     */
    public ImageView volumeIcon, closeIcon;
    /** The story's own audio button; the story player finds and wires it on the first story with audio. */
    public ImageView audioButton;
    /**
     * Profile ids already requested; outside external mode loadExternalStory returns early for any
     * id listed here, so each person is loaded once per screen.
     */
    public final ArrayList seenProfileIds = new ArrayList();
    /**
     * Raw "source" extra: "4" sets isFromFeed, "5" sets isFromPeople, "external" sets isExternal,
     * and any other value uses a single passed-in person. It is also sent back with a delete
     * result.
     */
    public String sourceKey;
    /**
     * Person list for the people source, read from TaskHandler's target in onCreate and used as
     * both pager data and person source.
     */
    public CopyOnWriteArrayList peopleList;
    public final static int INITIAL_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setup step below is inside one handler, so a failure is logged through
        // CrashReporter and the activity stays open, possibly only partly set up.
        try {
            setContentView(R.layout.activity_story);

            changeStatusBarColor(R.color.app_black_color);
            changeNavigationBarColor(R.color.app_black_color);
            // The shared TaskHandler context is cast, so it must be a MainActivity at this point.
            mainActivity = (MainActivity) TaskHandler.getInstance().getContext();

            // A missing extras bundle throws here and ends in the catch below, so callers must
            // always pass the "source" extra.
            sourceKey = getIntent().getExtras().getString("source");

            isFromFeed = String.valueOf(4).equals(sourceKey);
            isFromPeople = String.valueOf(5).equals(sourceKey);
            isExternal = "external".equals(sourceKey);

            AppUtils.getDisplaySize(this);
            if (isFromPeople) {
                // The people list and the selected index come from a HashMap held as TaskHandler's
                // target under fixed keys; the index must lie inside the list.
                peopleList = (CopyOnWriteArrayList) (((HashMap) TaskHandler.getInstance().getTarget()).get("STORY_PE0PLE"));
                int currentSelectedIndex = (int) (((HashMap) TaskHandler.getInstance().getTarget()).get("STORY_PERSON_INDEX"));
                this.currentPerson = (StoryGroup) peopleList.get(currentSelectedIndex);
                // isOwnStory compares the signed-in user's id with the group author's profile id;
                // setupPlayer recomputes it for each person later.
                isOwnStory = AppSession.instance.currentUser.getUserId().equals(this.currentPerson.author.getProfileId());
                setupPager();
            } else if (!isExternal) {
                this.currentPerson = (StoryGroup) (((HashMap) TaskHandler.getInstance().getTarget()).get("STORY_PERSON"));
                isOwnStory = AppSession.instance.currentUser.getUserId().equals(this.currentPerson.author.getProfileId());
                setupPager();
            } else {
                // External source: only the post id is known, so it is queued and fetched, and the
                // pager is built later when the 127 response arrives.
                Bundle extras = getIntent().getExtras();
                storyPostIds.add(extras.getLong("storyPostId"));
                loadExternalStory();
            }

            // The screen stays on while this activity is visible and only portrait orientation is
            // allowed.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public final void finish() {
        try {
            // The story players are released before closing; super.finish sits in finally so the
            // activity still closes when this cleanup throws.
            if (storyDisplay != null) {
                if (this.storyDisplay.player != null) {
                    this.storyDisplay.player.releasePlayers();
                }
            }

            StoryManager.getInstance();
            TitleBarController.getInstance().scheduleUpdate(false);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        } finally {
            super.finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Playback is paused each time the activity leaves the foreground.
        if (storyDisplay != null) {
            storyDisplay.player.pausePlayback(false);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The home button closes the screen, and the item still reaches the superclass
            // afterwards; if anything throws, the event is reported as handled.
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;

            }

            return super.onOptionsItemSelected(item);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
        return true;
    }

    /**
     * Keyboard show and hide both go through adjustForKeyboard, with 0 meaning the keyboard is
     * hidden.
     */
    @Override
    public final void onShowKeyboard(int keyboardHeight) {
        adjustForKeyboard(keyboardHeight);
    }

    @Override
    public final void onHideKeyboard() {
        adjustForKeyboard(0);
    }

    public final void adjustForKeyboard(int amount) {
        try {
            // Does nothing while a dialog from showDialog is showing; otherwise it reshapes the
            // send-message bar of the current page.
            if (dialog == null || !dialog.isShowing()) {

                final ViewGroup groupTextInput = (ViewGroup) rootView.findViewById(R.id.group_text_input);
                final ViewGroup groupSendMessage = (ViewGroup) rootView.findViewById(R.id.group_send_message);
                RelativeLayout.LayoutParams layoutTextInput = (RelativeLayout.LayoutParams) groupTextInput.getLayoutParams();
                RelativeLayout.LayoutParams layoutSendMessage = (RelativeLayout.LayoutParams) groupSendMessage.getLayoutParams();
                EditText editText = (EditText) rootView.findViewById(R.id.edit_send_message);
                final ImageView ivClose = (ImageView) rootView.findViewById(R.id.group_send_message_close_icon);
                ImageView ivSend = (ImageView) rootView.findViewById(R.id.group_send_message_send_icon);
                // Keyboard shown: the text input loses its ABOVE rule and the bar is lifted by the
                // keyboard height. Keyboard hidden: the bar returns to its saved Y and the rule is
                // restored.
                if (amount > 0) {

                    layoutTextInput.removeRule(RelativeLayout.ABOVE);
                    // The Y before lifting is stored as a view tag keyed by the edit text's id so
                    // the hide branch can restore it. For example, Y 1800 with a 700 px keyboard
                    // moves the bar to 1100 and later back to 1800.
                    groupSendMessage.setTag(R.id.edit_send_message, groupSendMessage.getY());
                    groupSendMessage.setY(groupSendMessage.getY() - amount);

                    // While typing, owners hide the delete icon; everyone else hides the report
                    // icon, counter icon and counter. The hide branch shows the same views again.
                    if (isOwnedByMe(currentStory)) {
                        rootView.findViewById(R.id.group_send_message_delete_icon).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.group_send_message_report_icon).setVisibility(View.GONE);
                        rootView.findViewById(R.id.group_send_message_counter_icon).setVisibility(View.GONE);
                        rootView.findViewById(R.id.group_send_message_counter).setVisibility(View.GONE);
                    }
                    ivSend.setVisibility(View.GONE);

                    editText.setTextSize(14);
                    ivClose.setVisibility(View.VISIBLE);

                    // Setup of the close icon is posted so that it runs after the current layout
                    // pass, once the icon has become visible.
                    ivClose.post(new ActivityUiTask(ivClose, editText, 3));

                } else {
                    // The Y is restored only if one was saved, so a hide with no earlier show
                    // leaves the bar where it is.
                    if (groupSendMessage.getTag(R.id.edit_send_message) != null) {
                        groupSendMessage.setY(Float.valueOf(groupSendMessage.getTag(R.id.edit_send_message).toString()));
                    }
                    layoutTextInput.addRule(RelativeLayout.ABOVE, R.id.group_send_message);

                    if (isOwnedByMe(currentStory)) {
                        rootView.findViewById(R.id.group_send_message_delete_icon).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.group_send_message_report_icon).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.group_send_message_counter_icon).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.group_send_message_counter).setVisibility(View.VISIBLE);
                    }
                    ivSend.setVisibility(View.VISIBLE);

                    ivClose.setVisibility(View.GONE);
                    // The edit text returns to wrap content, its text is cleared and focus is
                    // dropped; owners get text size 11 and others 13.
                    editText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                    if (isOwnedByMe(currentStory)) {
                        editText.setTextSize(11);
                    } else {
                        editText.setTextSize(13);
                    }
                    editText.setText(null);
                    editText.setHint(AppUtils.truncateText(18, AppUtils.getStringRes(this, R.string.fr1012), false));
                    editText.clearFocus();
                }

                // The modified layout params are set back so that the rule changes take effect.
                groupTextInput.setLayoutParams(layoutTextInput);
                groupSendMessage.setLayoutParams(layoutSendMessage);

            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void captureGroupImage(final ViewGroup chatView) {
        try {

            // Adds an overlay frame sized at 90% of the given view and centered horizontally, then
            // asks LottieLoader to play "message.zip" in it; PermissionResultCallback receives
            // both views.
            final RelativeLayout frameLayout = new RelativeLayout(this);

            // Example: a 1000 x 200 view gives a 900 x 180 frame, and a width of 333 gives
            // round(299.7) = 300.
            final int frameWidth = Math.round(chatView.getWidth() * 0.9f);
            final int frameHeight = Math.round(chatView.getHeight() * 0.9f);

            final RelativeLayout.LayoutParams re = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
            re.addRule(RelativeLayout.CENTER_HORIZONTAL);

            frameLayout.setLayoutParams(re);
            ViewHelper.addViewQuietly(chatView, frameLayout);

            ViewConfig params = ViewConfig.create();
            params.activity = this;
            params.container = frameLayout;
            params.tag = "message.zip";
            params.width = frameWidth;
            params.height = frameHeight;
            params.scale = 1.2f;
            params.callback = new PermissionResultCallback(chatView, frameLayout);
            params.rightMargin = 0;

            LottieLoader.instance.createAnimation(params);

        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Ownership compares the user id with the story's group id, which is also the id sent as
     * profileId in request URLs.
     */
    public static boolean isOwnedByMe(ItemRecord storyPost) {
        return AppSession.instance.currentUser.getUserId().equals(storyPost.getGroupId());
    }

    public final void loadExternalStory() {
        try {
            // Starts request 127 with this activity as listener; onPreExecute builds its URL from
            // storyPostIds or currentPerson. Outside external mode each profile is requested only
            // once, and external mode requests every time.
            if (!(isExternal)) {
                if (seenProfileIds.contains(currentPerson.author.getProfileId())) {
                    return;
                }
            }
            if (!(isExternal)) {
                seenProfileIds.add(currentPerson.author.getProfileId());
            }
            ((ImageLoader) MainActivity.appState.activityRef).execute(this, 127, false);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    public final void setupPager() {
        ViewPager2 pager = findViewById(R.id.pager);
        // The index is found before the adapter exists, so the first page shown is the current
        // person rather than page 0.
        int indexToLoad = findCurrentPersonIndex();
        if (pagerAdapter == null) {
            // The first call builds the adapter over a copy from buildPersonList and registers the
            // page listener; later calls only notify the existing adapter.
            pager.setOffscreenPageLimit(1);
            CopyOnWriteArrayList stories = buildPersonList();
            StoryPageAdapter adapter = new StoryPageAdapter();
            adapter.observers = new HashMap<>();
            adapter.viewHolderTagKey = 2131558853;
            adapter.activity = this;
            adapter.mainActivity = (MainActivity) TaskHandler.getInstance().getContext();
            adapter.currentPage = indexToLoad;
            adapter.stories = stories;
            adapter.viewPager = pager;
            pager.setAdapter(adapter);
            pagerAdapter = adapter;

            // A people list scrolls vertically; the other sources scroll horizontally.
            if (isFromPeople) {
                pager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
            } else {
                pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            }
            pager.registerOnPageChangeCallback(new StoryPageChangeListener(this));
        } else {
            pagerAdapter.notifyDataSetChanged();

        }

        // Both paths then jump to the person's page without animation and flag the adapter with
        // needsScroll.
        pagerAdapter.currentPage = indexToLoad;
        pagerAdapter.needsScroll = true;
        pagerAdapter.viewPager.setCurrentItem(indexToLoad, false);
    }

    /**
     * Synchronized and guarded by pageIndex, so repeated callbacks for the same page do nothing.
     * Each new page refreshes rootView from its tag, preloads the neighbours' images and loads
     * that person with a data reload.
     */
    public final synchronized void selectPage(int index) {
        try {
            if (pageIndex != index) {
                pageIndex = index;
                rootView = pagerAdapter.viewPager.findViewWithTag("page_" + pageIndex);
                pagerAdapter.preloadAdjacentImages(index);
                loadPerson(index, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void setupPlayer() {
        try {
            // Any playing story is paused before switching to another person.
            if (storyDisplay != null) {
                if (storyDisplay.player != null) {
                    storyDisplay.player.pausePlayback(false);
                }
            }

            // Recomputed here because currentPerson changes with each page.
            isOwnStory = AppSession.instance.currentUser.getUserId().equals(currentPerson.author.getProfileId());

            // The controller and its StoryLoadCallback are created once; later persons reuse them.
            if (storyDisplay == null) {

                StoryLoadCallback callback = new StoryLoadCallback(this);
                StoryViewController display = new StoryViewController();
                display.activity = StoryActivity.this;
                TaskHandler.getInstance();
                display.listener = callback;
                this.storyDisplay = display;
            }

            if (volumeIcon == null) {
                volumeIcon = findViewById(R.id.group_send_message_story_volume_icon);
                volumeIcon.setOnClickListener(new StoryActionClickListener(this, 0));
            }

            // Ends with refreshPager, which binds the current page and story list to the
            // controller.
            refreshPager();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void loadPerson(int index, boolean reloadData) {
        try {
            // isRefreshing starts false and becomes true only on the unseen path below, which
            // tells the 127 response to keep currentIndex and currentStory.
            isRefreshing = false;
            pendingTask = null;
            // Feed and people sources take the person from the live source by index; the other
            // sources keep the current person.
            if (isFromFeed || isFromPeople) {
                currentPerson = (StoryGroup) getPersonSource().get(index);
            }
            // A fully seen group switches to external mode and queues its archived story ids, so
            // request 127 asks for those posts by id. The player is not set up here: the response
            // clears isExternal and calls loadPerson again, which then takes the unseen path.
            if (currentPerson.allSeen) {
                isExternal = true;
                for (ItemRecord story : (CopyOnWriteArrayList<ItemRecord>) currentPerson.stories) {
                    if (story.isArchived()) {
                        storyPostIds.add(story.getId());
                    }
                }
            } else {
                // Otherwise playback starts at the first unseen story; for example, stories [seen,
                // seen, unseen] give index 2.
                currentIndex = findFirstUnseenIndex();
                currentStory = (ItemRecord) currentPerson.stories.get(currentIndex);
                isRefreshing = true;
                setupPlayer();
            }

            // reloadData is false when the 127 response itself calls this, so applying a response
            // does not start another request.
            if (reloadData) {
                loadExternalStory();
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final int findCurrentPersonIndex() {
        // Matches on author profile id and first story id together, so each person needs at least
        // one story. Other sources give 0, and when nothing matches the loop runs to the end and
        // the result equals the source size.
        int index = 0;
        try {
            if ((isFromFeed || isFromPeople) && getPersonSource() != null) {

                Iterator iterator = getPersonSource().iterator();
                while (iterator.hasNext()) {
                    StoryGroup person = (StoryGroup) iterator.next();
                    if (currentPerson.author.getProfileId().equals(person.author.getProfileId())
                            && ((ItemRecord) currentPerson.stories.get(0)).getId().equals(((ItemRecord) person.stories.get(0)).getId())) {
                        break;
                    }
                    index++;

                }

            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        return index;
    }

    public final CopyOnWriteArrayList buildPersonList() {
        // Returns a new list on each call: a snapshot of the feed cache groups, a copy of
        // peopleList, or only currentPerson. The adapter receives such a copy.
        CopyOnWriteArrayList persons = new CopyOnWriteArrayList();

        if (isFromFeed) {

            persons.addAll(StoryManager.cache.groups);

        } else if (isFromPeople) {
            persons.addAll(peopleList);
        } else {
            persons.add(currentPerson);
        }
        return persons;
    }

    public final CopyOnWriteArrayList getPersonSource() {
        // Unlike buildPersonList, this returns the live feed cache or peopleList itself, so index
        // lookups see current contents; only the single-person case builds a new one-element list.
        if (isFromFeed) {
            return StoryManager.cache.groups;
        } else if (isFromPeople) {
            return peopleList;
        } else {
            return buildPersonList();
        }
    }

    // Refreshes the seen flags and returns the index of the first unseen story, or 0 when every story was seen
    public final int findFirstUnseenIndex() {
        int index = 0;

        // Seen state is reloaded from PrefsHolder before scanning, so stories recorded as seen
        // there count as seen here.
        if (currentPerson.stories != null) {
            for (ItemRecord story : (CopyOnWriteArrayList<ItemRecord>) currentPerson.stories) {
                story.setPublished(PrefsHolder.getInstance().storyParams.getStory(story.getId()));
            }
            for (ItemRecord story : (CopyOnWriteArrayList<ItemRecord>) currentPerson.stories) {
                if (!story.isPublished()) {
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    public final void refreshPager() {
        try {
            attachKeyboardListeners(R.id.pager);
            // With false, the loop in buildProgressItems runs to the end, so every story yields
            // one MediaItemInfo in order, and bind receives these together with currentIndex.
            ArrayList adabterItems = buildProgressItems(currentPerson, false);
            // For an isCodeOne story, the adapter's shared player view is moved into this page's
            // video container at position 0. It is removed from any other parent first, because an
            // Android view can have only one parent.
            if (currentStory.isCodeOne()) {
                ViewGroup container = rootView.findViewById(R.id.story_video_container);
                ViewGroup vfGroup = (ViewGroup) pagerAdapter.getPlayerView().getParent();
                if (vfGroup == null) {
                    ViewHelper.addViewAt(0, pagerAdapter.getPlayerView(), container);
                } else {
                    if (!container.equals(vfGroup)) {
                        vfGroup.removeView(pagerAdapter.getPlayerView());
                        ViewHelper.addViewAt(0, pagerAdapter.getPlayerView(), container);
                    }
                }
            }
            storyDisplay.bind(rootView, adabterItems, currentIndex);

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The button's tag holds the mute state: null means sound on. Muting stores the current volume
     * in the tag and sets it to 0; unmuting parses the stored value back (for example "0.8" to
     * 0.8f) and clears the tag.
     */
    public static void toggleMute(final StoryActivity activity, ImageView muteButton) {
        try {
            if (muteButton.getTag() == null) {
                muteButton.setTag(activity.storyDisplay.player.currentPlayer().player.getVolume());
                activity.storyDisplay.player.currentPlayer().player.setVolume(0.0f);
                Drawable mute_drawable = activity.getDrawable(R.drawable.ic_mute);
                muteButton.setImageDrawable(mute_drawable);
            } else {
                activity.storyDisplay.player.currentPlayer().player.setVolume(Float.parseFloat(muteButton.getTag().toString()));
                Drawable unmute_drawable = activity.getDrawable(R.drawable.ic_unmute);
                muteButton.setImageDrawable(unmute_drawable);
                muteButton.setTag(null);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Starts request 125 with action type, reaction text, comment and callback. onPreExecute reads
     * the first three as params[0] to params[2], and onPostExecute reads the same positions from
     * payload.getItems(), with the callback expected at index 3.
     */
    public final void sendReaction(int type, String iconData, String comment, CallbackRouter callbackRouter) {
        try {
            ((ImageLoader) MainActivity.appState.activityRef).execute(this, 125, false, type, iconData, comment, callbackRouter);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    public final void sendComment(EditText messageView, CallbackRouter callbackRouter) {
        // Empty text sends nothing. Action 2 is the comment action counted in onPostExecute; the
        // field is cleared and the keyboard hidden at once, before any response, and without a
        // callback the comment animation plays over the text input group.
        if (!AppUtils.isEmptyText(messageView.getText())) {

            try {
                sendReaction(2, null, messageView.getText().toString(), callbackRouter);
                hideKeyboard(messageView);
                messageView.setText(null);
                if (callbackRouter == null) {
                    captureGroupImage((ViewGroup) rootView.findViewById(R.id.group_text_input));
                }

            } catch (Throwable t) {
                CrashReporter.instance.logError(t, true);
            }

        }
    }

    public final void resizeDialog(View root) {
        try {
            // The dialog takes the full width and 70% of the screen height, with y set to the
            // remaining height. For example, a 1080 x 2400 screen gives width 1080, height 1680
            // and y 720; the root view gets the same size.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            final Point point = AppUtils.getDisplaySize(this);
            float ratio = 0.70f;

            lp.height = Math.round(point.y * ratio);
            lp.width = point.x;
            lp.y = point.y - lp.height;

            dialog.getWindow().setAttributes(lp);

            root.getLayoutParams().width = lp.width;
            root.getLayoutParams().height = lp.height;

        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void showDialog(View messageView) {
        try {

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this, R.style.FullScreenDialog);

            dlgBuilder.setView(messageView);

            dialog = dlgBuilder.create();

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Shown only if the activity is not finishing. Clearing the two focus flags lets the
            // dialog's inputs raise the soft keyboard, and ADJUST_PAN pans the window instead of
            // resizing it. resizeDialog runs after show.
            if (!isFinishing()) {

                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                dialog.show();

                resizeDialog(messageView);
            }

            // The posted task runs whether or not the dialog was shown.
            messageView.post(new ActivityUiTask(this, messageView, 4));

        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void showStoryDialog(int requestAction) {
        try {
            // sheetBuilder builds the dialog view for the requested action from currentStory and
            // the author's profile id.
            if (sheetBuilder == null) {
                sheetBuilder = new StoryFeedLoader(this);
            }

            View dialogView = sheetBuilder.createStoryView(requestAction, currentStory, currentPerson.author.getProfileId());
            AppUtils.getStringRes(2131952193);

            showDialog(dialogView);

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onPostExecute(MainActivity activity, int requestType, ItemPayload payload) throws JSONException {
        // The main block runs only for a non-null payload that isEnabled. The comment callback at
        // the end runs for any non-null 125 payload, enabled or not.
        if (payload != null && payload.isEnabled()) {
            // Type 130: a numeric fileLength in the data object is recorded against the current
            // story's media URI; for example, "52428" becomes 52428L.
            if (requestType == 130) {
                if (payload.isEnabled()) {
                    Object responseResult = payload.getExtras().get("data");
                    if (responseResult != null && responseResult instanceof JSONObject) {

                        JSONObject responseJSON = (JSONObject) responseResult;

                        if (!responseJSON.isNull("fileLength")) {
                            String fileLength = responseJSON.getString("fileLength");
                            if (AppUtils.isNumeric(fileLength)) {
                                Uri mediaUri = getMediaUri(currentStory);
                                storyDisplay.player.insertFileSize(mediaUri.toString(), Long.parseLong(fileLength));
                            }
                        }
                    }
                }

            } else if (requestType == 125) {

                // Item 0 is the action given to sendReaction: 4 carries a DownloadTask of share
                // settings, 1 a reaction and 2 a comment.
                int requestAction = Integer.parseInt(payload.getItems()[0].toString());

                if (requestAction == 4) {
                    DownloadTask shareObj = (DownloadTask) payload.getItems()[1];
                    // Visibility is captured before updateShareData changes currentStory, and
                    // keep-screen-on is changed only when shareObj.cancelled differs from that
                    // earlier value.
                    boolean initialVisibility = currentStory.isVisible();
                    ImageLoader.getInstance().updateShareData(currentStory, shareObj);
                    if (shareObj.cancelled != initialVisibility) {
                        TaskHandler.getInstance().setKeepScreenOn(this, !currentStory.isVisible());
                    }
                    showMsg(AppUtils.getStringRes(R.string.fr1133));
                } else {

                    String iconData = (String) payload.getItems()[1];
                    String message = (String) payload.getItems()[2];

                    if (requestAction == 1) {
                        // Empty icon data counts as -1 and any other value as +1, with the weight
                        // floored at 0; for example, weight 0 with empty data stays 0. The pending
                        // flag stores whether the data was empty.
                        currentStory.setWeight(currentStory.getWeight() + (AppUtils.isEmptyValue(iconData) ? -1 : 1));
                        if (currentStory.getWeight() < 0) {
                            currentStory.setWeight(0);
                        }
                        PrefsHolder.getInstance().storyParams.updatePendingStory(currentStory.getId(), AppUtils.isEmptyValue(iconData));

                    } else if (requestAction == 2) {
                        // The comment count moves the same way, floored at 0, and the counter on
                        // the current page shows the new value.
                        currentStory.setCount(currentStory.getCount() + (AppUtils.isEmptyValue(message) ? -1 : 1));

                        if (currentStory.getCount() < 0) {
                            currentStory.setCount(0);
                        }

                        ((TextView) rootView.findViewById(R.id.group_send_message_counter)).setText(String.valueOf(currentStory.getCount()));
                    }

                    // A reaction or comment also marks the story seen and stores it in
                    // PrefsHolder; for another person's story, its length grows by one.
                    if (!currentStory.isPublished()) {
                        currentStory.setPublished(true);
                        PrefsHolder.getInstance().storyParams.addSeenStory(this.currentStory.getId());
                        if (!isOwnStory) {
                            currentStory.setLength(currentStory.getLength() + 1);
                        }
                    }
                    pagerAdapter.bindSummary(pagerAdapter.findCurrentHolder(), currentStory);

                }

            } else if (requestType == 129) {

                // Type 129: the deleted story's id and the source key go back to the caller with
                // RESULT_OK before the screen closes.
                Intent intent = new Intent();
                intent.putExtra("deletedStoryPostId", this.currentStory.getId());
                intent.putExtra("source", sourceKey);
                setResult(RESULT_OK, intent);

                finish();
            } else if (requestType == 127) {

                // Type 127: the data object is copied into a TreeMap; non-object data gives null
                // and this whole branch is skipped.
                TreeMap data = toSortedMap(payload.getExtras().get("data"));

                if (data != null) {

                    JSONArray storyPostArray = (JSONArray) data.get("storyPostList");

                    if (storyPostArray != null) {
                        JSONObject responseJSON = new JSONObject();
                        responseJSON.put("data", storyPostArray);

                        // storyPostList is wrapped under a "data" key, the shape passed to
                        // parseStoryArray.
                        ItemRecord[] stories = app.json.AppUtils.parseStoryArray(responseJSON);

                        if (stories != null && stories.length > 0) {

                            // With no current person, as in an external start, a group is created
                            // from the first story's owner.
                            if (currentPerson == null) {
                                currentPerson = StoryManager.getInstance().initStoryGroup(stories[0].getOwner());
                            }
                            this.isOwnStory = AppSession.instance.currentUser.getUserId().equals(stories[0].getGroupId());

                            if (currentPerson.stories == null) {
                                currentPerson.stories = new CopyOnWriteArrayList();
                            }
                            // Merge: a story already present is replaced in place, keeping its
                            // local published flag and, if it has none, its owner; a new story is
                            // appended only when its group id equals the author's profile id.
                            // Example: [A, B] with response [B', C], C by the author, becomes [A,
                            // B', C].
                            for (ItemRecord updatedStory : stories) {
                                int indexFound = -1;
                                int position = 0;
                                Iterator storyIterator = currentPerson.stories.iterator();
                                while (storyIterator.hasNext()) {
                                    if (updatedStory.getId().equals(((ItemRecord) storyIterator.next()).getId())) {
                                        indexFound = position;
                                        break;
                                    }
                                    position++;
                                }
                                if (indexFound != -1) {
                                    ItemRecord oldRecord = (ItemRecord) currentPerson.stories.get(indexFound);
                                    updatedStory.setPublished(oldRecord.isPublished());
                                    if (updatedStory.getOwner() == null) {
                                        updatedStory.setOwner(oldRecord.getOwner());
                                    }

                                    currentPerson.stories.remove(indexFound);
                                    currentPerson.stories.add(indexFound, updatedStory);
                                } else {
                                    if (currentPerson.author != null && currentPerson.author.getProfileId().equals(updatedStory.getGroupId())) {
                                        currentPerson.stories.add(updatedStory);
                                    }

                                }
                            }
                        }
                        // Unless loadPerson already chose the story, currentIndex and currentStory
                        // are set here, which needs currentPerson.stories to be non-empty by now.
                        if (!isRefreshing) {
                            currentIndex = findFirstUnseenIndex();
                            currentStory = (ItemRecord) currentPerson.stories.get(currentIndex);
                        }

                    }

                    // In external mode the merged group becomes a normal person: archived flags
                    // and allSeen are cleared, the post-id queue is emptied and the profile is
                    // recorded as loaded. Then the pager is built or refreshed, and loadPerson
                    // runs without a reload, which sets up the player.
                    if (isExternal) {

                        TitleBarController.getInstance().scheduleUpdate(false);

                        for (ItemRecord story : (CopyOnWriteArrayList<ItemRecord>) currentPerson.stories) {
                            story.setArchived(false);
                        }
                        currentPerson.allSeen = false;
                        isExternal = false;
                        storyPostIds.clear();
                        if (!seenProfileIds.contains(currentPerson.author.getProfileId())) {
                            seenProfileIds.add(currentPerson.author.getProfileId());
                        }

                        if (pagerAdapter == null) {
                            setupPager();
                        } else {
                            pagerAdapter.stories = buildPersonList();
                            pagerAdapter.notifyDataSetChanged();
                            this.loadPerson(findCurrentPersonIndex(), false);
                        }
                    }
                    // For one's own stories each key of ownerViewMap is a story id string parsed
                    // to Long; for example, key "17" with an array of viewers is stored as
                    // viewerMap[17L]. A parse failure is logged and the rest of the response still
                    // runs.
                    if (isOwnStory) {
                        try {
                            Object responseObject = data.get("ownerViewMap");

                            TreeMap responseMap = toSortedMap(responseObject);
                            if (responseMap != null) {
                                Set keys = responseMap.keySet();
                                Iterator iterator = keys.iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next().toString();
                                    Object value = responseMap.get(key);
                                    JSONObject responseJSON = new JSONObject();

                                    responseJSON.put("data", value);
                                    SlotRecord[] items = app.json.AppUtils.parseStoryReactionArray(responseJSON);
                                    viewerMap.put(Long.parseLong(key), items);
                                }
                            }

                        } catch (Exception t) {
                            CrashReporter.instance.logError(t, true);
                        }

                    }

                    // storyViewList replaces storyViewers, and the parent story id of each listed
                    // record is stored as seen.
                    Object storyViewListObject = data.get("storyViewList");

                    if (storyViewListObject != null) {
                        JSONObject responseJSON = new JSONObject();
                        responseJSON.put("data", storyViewListObject);

                        SlotRecord[] response = app.json.AppUtils.parseStoryReactionArray(responseJSON);

                        storyViewers = response;

                        if (storyViewers != null && storyViewers.length > 0) {
                            for (SlotRecord story : storyViewers) {
                                PrefsHolder.getInstance().storyParams.addSeenStory(story.getParentId());
                            }
                        }
                    }

                    // The summary is bound before this story is marked seen just below, in the
                    // same response.
                    pagerAdapter.bindSummary(pagerAdapter.findCurrentHolder(), currentStory);

                    // Loading a story counts as viewing it, using the same marking as a reaction.
                    if (!currentStory.isPublished()) {
                        currentStory.setPublished(true);
                        PrefsHolder.getInstance().storyParams.addSeenStory(this.currentStory.getId());
                        if (!isOwnStory) {
                            currentStory.setLength(currentStory.getLength() + 1);
                        }
                    }
                }

            }
        }

        // A comment action with a LoadCallback at item 3 gets onSuccesfull here, outside the
        // enabled check above.
        if (requestType == 125 && payload != null) {

            int requestAction = Integer.parseInt(payload.getItems()[0].toString());
            if (requestAction == 2) {

                if (payload.getItems().length > 3) {
                    LoadCallback callbackRouter = (LoadCallback) payload.getItems()[3];

                    if (callbackRouter != null) {
                        callbackRouter.onSuccesfull();
                    }

                }
            }

        }

    }

    @Override
    public final String onPreExecute(MainActivity activity, int requestType, Object... params) {

        // Returns the URL for the given request type, or null for any type not handled below.
        String urlPath = null;

        if (requestType == 125) {
            int requestAction = Integer.parseInt(params[0].toString());

            StringBuilder shareUrl = new StringBuilder();
            // The builder is filled by StringFormatter.appendFormatted with a resource id and
            // "?profileId=", then gets the story's group id, storyPostId and type; for example,
            // action 1 on story 42 of group 7 ends "7&storyPostId=42&type=1".
            StringFormatter.appendFormatted(2131953233, new Object[0], shareUrl, "?profileId=");
            urlPath = shareUrl.append(currentStory.getGroupId())
                    .append("&storyPostId=").append(currentStory.getId()).append("&type=").append(requestAction).toString();

            if (requestAction == 4) {

                DownloadTask shareObj = (DownloadTask) params[1];

                // Share types and contacts are comma-joined and the trailing comma is dropped with
                // deleteCharAt; for example, items [1, 3] add "&shareTypes=1,3". Null or empty
                // sets add nothing, so deleteCharAt never meets an empty builder here.
                if (shareObj.items != null && shareObj.items.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    Iterator iterator = shareObj.items.iterator();
                    while (iterator.hasNext()) {
                        Object key = (Integer) iterator.next();
                        sb.append(key + ",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    urlPath = urlPath + "&shareTypes=" + sb;
                }

                if (shareObj.selectedItems != null && shareObj.selectedItems.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    Iterator iterator = shareObj.selectedItems.iterator();
                    while (iterator.hasNext()) {
                        Object key = (Long) iterator.next();
                        sb.append(key + ",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    urlPath = urlPath + "&contacts=" + sb;
                }

                // The DownloadTask's cancelled field is sent as allowScreenshot, loaded as
                // keepOnProfile and state as commentType.
                urlPath = StringMathUtils.newBuilderPair(urlPath, "&allowScreenshot=").append(shareObj.cancelled).toString();
                urlPath = StringMathUtils.newBuilderPair(urlPath, "&keepOnProfile=").append(shareObj.loaded).toString();

                urlPath = StringMathUtils.newBuilderPair(urlPath, "&commentType=").append(shareObj.state).toString();

            } else {

                // Reaction and comment are appended encoded, and only when non-empty.
                if (!AppUtils.isEmptyText(params[1])) {
                    urlPath = StringMathUtils.newBuilderPair(urlPath, "&reaction=").append(Uri.encode(params[1].toString())).toString();
                }

                if (!AppUtils.isEmptyText(params[2])) {
                    urlPath = StringMathUtils.newBuilderPair(urlPath, "&comment=").append(Uri.encode(params[2].toString())).toString();
                }

            }

        } else if (requestType == 130) {
            // Type 130: the URL comes from StoryMenu.buildPublishUrl with the current story's
            // amount, or null when there is no story, and params[0].
            urlPath = StoryMenu.buildPublishUrl(currentStory == null ? null : currentStory.getAmount(), (String) params[0], false, null);
        } else if (requestType == 127) {
            // Type 127: external mode sends the queued post ids with loadType=0. Otherwise it
            // sends the author's profileId and every current story id, with loadType 1 for one's
            // own stories and 2 for others; for example,
            // "?profileId=3&storyPostIds=5,9&loadType=2".
            urlPath = AppUtils.getStringRes(R.string.fr1132);

            if (isExternal && storyPostIds.size() > 0) {

                StringBuilder sb = new StringBuilder();
                Iterator iterator = storyPostIds.iterator();
                while (iterator.hasNext()) {
                    Object key = (Long) iterator.next();
                    sb.append(key + ",");
                }
                sb.deleteCharAt(sb.length() - 1);

                urlPath = StringMathUtils.newBuilderPair(urlPath, "?storyPostIds=").append(sb.toString()).toString();
                urlPath = StringMathUtils.concatPair(urlPath, "&loadType=0");
            } else {
                // currentPerson.stories must be non-empty here, since deleteCharAt removes the
                // last character of the joined ids.
                urlPath = StringMathUtils.newBuilderPair(urlPath, "?profileId=").append(currentPerson.author.getProfileId())
                        .append("&storyPostIds=").toString();
                StringBuilder sb = new StringBuilder();
                Iterator iterator = currentPerson.stories.iterator();
                while (iterator.hasNext()) {
                    Object key = ((ItemRecord) iterator.next()).getId();
                    sb.append(key + ",");
                }

                sb.deleteCharAt(sb.length() - 1);

                urlPath = StringMathUtils.concatPair(urlPath, sb.toString());
                if (isOwnStory) {
                    urlPath = StringMathUtils.concatPair(urlPath, "&loadType=1");
                } else {
                    urlPath = StringMathUtils.concatPair(urlPath, "&loadType=2");
                }
            }

            // visit=true is added only under the conditions checked in shouldMarkVisit.
            if (shouldMarkVisit()) {
                urlPath = StringMathUtils.concatPair(urlPath, "&visit=true");
            }

        } else if (requestType == 129) {
            // Type 129: the formatted resource plus "?storyPostId=" and the current story's id.
            StringBuilder postUrl = new StringBuilder();
            StringFormatter.appendFormatted(R.string.fr1131, new Object[0], postUrl, "?storyPostId=");
            postUrl.append(currentStory.getId());
            urlPath = postUrl.toString();
        }

        return urlPath;
    }

    public final void forwardStory() {
        try {

            // Builds one Post that embeds the current story as an HTML image with a caption, and
            // opens ContactListActivity with it as the forward list.
            ArrayList forwardList = new ArrayList();
            Post newStoryPost = new Post();

            AppSession session = AppSession.instance;
            // The parent id is the current user and the user id is the story's group id.
            newStoryPost.setParentId(session.currentUser.getUserId());
            newStoryPost.setUserId(currentStory.getGroupId());
            newStoryPost.setExtra("C");
            newStoryPost.setNote("F");

            String imgRef = AppUtils.getStringRes(R.string.fr1032);
            // The ampersands are written as &amp; because the URL sits inside an HTML attribute.
            String base64Value = "<img src=\"" + session.userProfile.getServerUrl() + "/image?fileId=" + currentStory.getAmount() + "&amp;" + "attachmentImage" + "=" + "true" + "&amp;" + "storyPostId" + "=" + "<" + currentStory.getId() + ">" + "\" " + "/><br/>" + "<p>" + imgRef + "</p><br/>";
            newStoryPost.setTitle(base64Value);
            newStoryPost.setCreatedAt(DateUtils.now());
            forwardList.add(newStoryPost);

            Intent intent = new Intent(this, ContactListActivity.class);
            // The list is passed as a Serializable extra, so each Post in it must be serializable
            // for the intent to carry it.
            intent.putExtra("FORWARD_MESSAGE_LIST", forwardList);

            startActivity(intent);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }

    }

    public final boolean shouldMarkVisit() {
        // True only when the visits preference is on, the story is not one's own, and there is
        // either no current story or it is not yet seen.
        return (currentStory == null || !currentStory.isPublished()) && !isOwnStory && PrefsHolder.getInstance().storyParams.showMyStoryVisitsEnabled();
    }

    public static ItemRecord findAdjacentVisible(CopyOnWriteArrayList stories, int pos, boolean forward) {
        // Scans from pos+1 forward or pos-1 backward and returns the first story with isCodeOne,
        // or null. For example, [img, vid, img, vid] from pos 1 gives index 3 forward and null
        // backward.
        ItemRecord story = null;
        if (forward) {
            pos = pos + 1;
            while (pos < stories.size()) {
                if (((ItemRecord) stories.get(pos)).isCodeOne()) {
                    story = (ItemRecord) stories.get(pos);
                    break;
                }
                pos = pos + 1;
            }

        } else {
            pos = pos - 1;
            while (pos >= 0) {
                if (((ItemRecord) stories.get(pos)).isCodeOne()) {
                    story = (ItemRecord) stories.get(pos);
                    break;
                }
                pos = pos - 1;
            }
        }

        return story;
    }

    public final ItemRecord findAdjacentVisibleInSource(int pos, boolean forward) {
        // Same search over the persons of the source, testing each person's first story, so every
        // scanned person needs at least one story. For the single-person source each
        // getPersonSource call builds a new one-element list.
        ItemRecord story = null;

        if (getPersonSource() != null) {
            if (forward) {
                pos = pos + 1;
                while (pos < getPersonSource().size()) {
                    if (((ItemRecord) ((StoryGroup) getPersonSource().get(pos)).stories.get(0)).isCodeOne()) {
                        story = (ItemRecord) ((StoryGroup) getPersonSource().get(pos)).stories.get(0);
                        break;
                    }
                    pos = pos + 1;
                }

            } else {
                pos = pos - 1;
                while (pos >= 0) {
                    if (((ItemRecord) ((StoryGroup) getPersonSource().get(pos)).stories.get(0)).isCodeOne()) {
                        story = (ItemRecord) ((StoryGroup) getPersonSource().get(pos)).stories.get(0);
                        break;
                    }
                    pos = pos - 1;
                }
            }
        }

        return story;
    }

    public static Uri getMediaUri(ItemRecord currentMessage) {
        Uri mediaUri = null;

        // Null when the story has no amount. isCodeOne stories with a session token use
        // buildPublishUrl; all others get a mediaDownload URL on the UiUtils.getSessionToken base
        // with profileId, msgId, fileId and isVideo, for example ending
        // "&fileId=88&isVideo=false".
        if (currentMessage.getAmount() != null) {
            if (currentMessage.isCodeOne() && AppSession.instance.userProfile.getToken() != null) {
                mediaUri = Uri.parse(StoryMenu.buildPublishUrl(currentMessage.getAmount(), null, true, null));
            } else {
                mediaUri = Uri.parse(new StringBuilder().append(UiUtils.getSessionToken()).append("/fileUpload?action=mediaDownload&profileId=")
                        .append(currentMessage.getGroupId()).append("&msgId=").append(currentMessage.getId()).append("&mediaType=SPF")
                        .append("&fileId=").append(currentMessage.getAmount()).append("&isVideo=")
                        .append(currentMessage.isCodeOne()).toString());
            }
        }

        return mediaUri;
    }

    public static Long getViewerId(SlotRecord story) {
        // Prefers the record's owner id, then its owner's profile id, and otherwise returns null.
        if (story.getOwnerId() != null) {
            return story.getOwnerId();
        } else if (story.getOwner() != null && story.getOwner().getProfileId() != null) {
            return story.getOwner().getProfileId();
        }
        return null;
    }

    public static TreeMap toSortedMap(Object data) {
        try {

            // Copies a JSONObject's keys into a TreeMap, so they iterate in string order ("10"
            // before "9"). Any other input, including null, or a read error gives null.
            if (data instanceof JSONObject) {
                TreeMap sortedMap = new TreeMap();
                JSONObject responseJSON = (JSONObject) data;

                Iterator iterator = responseJSON.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();

                    Object value = responseJSON.get(key);
                    sortedMap.put(key, value);
                }

                return sortedMap;
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        return null;
    }

    public final void removeViewer(SlotRecord story) {

        try {
            // Only the owner removes viewers. The list comes from viewerMap for the current story,
            // or else from the story's own lines, and the filtered array is written back to
            // whichever of these it came from.
            if (isOwnedByMe(currentStory)) {
                SlotRecord[] response = null;

                boolean fromStory = false;

                if (viewerMap != null) {
                    response = (SlotRecord[]) viewerMap.get(currentStory.getId());
                }

                if (response == null) {
                    response = currentStory.getLines();
                    fromStory = true;
                }

                if (response != null && response.length > 0) {

                    ArrayList array = new ArrayList();
                    for (SlotRecord iterator : response) {
                        Long viewerId = getViewerId(iterator);
                        Long storyViewerId = getViewerId(story);
                        // Keeps records whose viewer id is null or different; for example, viewers
                        // [4, null, 7] with 7 removed leave [4, null].
                        if (viewerId == null || !viewerId.equals(storyViewerId)) {
                            array.add(iterator);
                        }
                    }

                    // Written back only when at least one record was removed.
                    if (response.length != array.size()) {
                        response = (SlotRecord[]) array.toArray(new SlotRecord[array.size()]);
                        if (fromStory) {
                            currentStory.setLines(response);
                        } else {
                            viewerMap.put(currentStory.getId(), response);
                        }

                    }

                }
            }

        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            // A failure during removal skips the summary rebind below; the rebind has its own
            // handler.
            return;
        }

        try {
            pagerAdapter.bindSummary(pagerAdapter.findCurrentHolder(), currentStory);

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void updateReactionState(StoryViewHolder vh, ItemRecord currentStory) {
        // The vote icon starts off and turns on if a storyViewers record for the passed story has
        // a non-empty label. When storyViewers is null or empty, the local pending flag from
        // PrefsHolder decides instead.
        pagerAdapter.updateVoteIcon(vh, false);

        if (storyViewers != null && storyViewers.length > 0) {
            for (SlotRecord story : storyViewers) {
                if (story.getParentId().equals(currentStory.getId())) {
                    if (!AppUtils.isEmptyValue(story.getLabel())) {
                        pagerAdapter.updateVoteIcon(vh, true);
                        break;
                    }

                }
            }
        } else {

            if (PrefsHolder.getInstance().storyParams.getPendingStory(currentStory.getId())) {
                pagerAdapter.updateVoteIcon(vh, true);
            }
        }
    }

    public final void updateProgress(int index) {
        if (progressView != null) {
            // Restarts the progress bar at index only when the index lies inside the current
            // person's stories; an index equal to or past the size is ignored.
            if (index < currentPerson.stories.size()) {
                progressView.setVisibility(View.VISIBLE);

                progressView.reset();

                progressView.destroy();

                progressView.startFrom(index);

            }
        }
    }

    public final void setStoryDurations(final ArrayList mediaItems) {
        progressView = rootView.findViewById(R.id.group_send_message_stories);

        Object tag = progressView.getTag();

        // The list is kept as the view's tag, so an equal list (ArrayList.equals, element by
        // element) skips the rebuild. Otherwise each item's type becomes one segment value; for
        // example, a video of depth 15000 then an image give [15000, 10000].
        if (!mediaItems.equals(tag)) {
            long[] progressItems = new long[mediaItems.size()];

            int i = 0;
            Iterator iterator = mediaItems.iterator();
            while (iterator.hasNext()) {
                MediaItemInfo item = (MediaItemInfo) iterator.next();
                progressItems[i] = item.type;
                i++;
            }

            progressView.setTag(mediaItems);
            progressView.setStoriesCountWithDurations(progressItems);
        }

    }

    // When stopping at the first unseen story only that story's item is returned
    public final ArrayList buildProgressItems(StoryGroup storyGroup, boolean clearShownAfter) {

        MediaItemInfo lastInfo = null;

        ArrayList returnedItems = new ArrayList();

        int i = 0;

        Iterator iterator = storyGroup.stories.iterator();
        // lastInfo is set to null when the iterator runs out, so only an early break leaves it
        // set, and the block after the loop then replaces the whole result with that single item.
        while (true) {
            if (!iterator.hasNext()) {
                lastInfo = null;
                break;
            }
            ItemRecord story = (ItemRecord) iterator.next();

            lastInfo = new MediaItemInfo();

            if (story.isCodeOne()) {
                lastInfo.uri = getMediaUri(story);
                // For isCodeOne stories type carries the story's depth and uri its media URI.
                lastInfo.type = story.getDepth();
            } else {
                // Every story that is not isCodeOne gets the fixed value 10000 here.
                // setStoryDurations passes type straight through as that story's progress
                // segment value.
                lastInfo.type = 10000;
            }

            // cached follows isCodeOne; url and cacheKey come from the adapter's image URL and the
            // story's amount.
            lastInfo.cached = story.isCodeOne();

            lastInfo.url = StoryPageAdapter.getImageUrl(story);
            lastInfo.cacheKey = story.getAmount();

            CopyOnWriteArrayList arrayList = storyGroup.stories;

            int position = i;

            ItemRecord nextMedia, previousMedia;

            // For the people source the neighbour search runs over persons starting from the
            // current person's index, not over this group's stories at position i.
            if (isFromPeople) {
                position = findCurrentPersonIndex();
            }

            if (!isFromPeople) {
                nextMedia = findAdjacentVisible(arrayList, position, true);
                previousMedia = findAdjacentVisible(arrayList, position, false);
            } else {
                nextMedia = findAdjacentVisibleInSource(position, true);
                previousMedia = findAdjacentVisibleInSource(position, false);
            }

            if (nextMedia != null) {
                // Only the next story's amount is kept on the item, as its next size.
                lastInfo.setNextSize(nextMedia.getAmount());
                getMediaUri(nextMedia);

            }

            if (previousMedia != null) {
                previousMedia.getAmount();
                getMediaUri(previousMedia);
            }

            returnedItems.add(lastInfo);

            if (clearShownAfter) {
                if (!story.isPublished()) {
                    break;
                }

            }

            i++;
        }

        if (lastInfo != null) {
            returnedItems = new ArrayList();
            returnedItems.add(lastInfo);
        }
        return returnedItems;
    }

}
