/*
 * Shows people as a stack of photo cards that the user swipes or taps to like or pass, fetching
 * pages of people and sending photo ratings through the ImageLoader's execute callbacks. The
 * container holds two card views that take turns: a card tagged "selected" leaves the screen, and
 * updateStack resets it and rebinds it to the entry at currentIndex. onPreExecute builds the
 * request URLs for type 62 (a page of people) and type 63 (a like for the shown photo), and
 * onPostExecute merges the results through mergePeople and clears the fetch flags. The person on
 * screen is read back from the visible card, whose name view carries its Order as a tag. When no
 * people are available, the search settings screen opens under request code 17, and an "ok" result
 * restarts paging from page zero.
 */
package com.mobile.eris.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;
import app.net2.ResultListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.R;
import com.mobile.eris.custom.Ads;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.PersonListTask;
import com.mobile.eris.profile.ProfileGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoStackActivity extends BaseActivity implements ResultListener {

    /**
     * The merged list of people, with no two entries sharing a parent id; mergePeople replaces the
     * array rather than growing it.
     */
    public Order[] people;
    public MainActivity mainActivity = null;
    /**
     * Index of the next entry bindCard will put on a card, not of the one on screen; bindCard
     * increments it after each bind.
     */
    public int currentIndex = 0;
    public FrameLayout stackContainer;

    public ImageView leftIcon;
    public ImageView rightIcon;
    public float lastX;
    public float lastY;
    public float startX;
    public float startY;
    /**
     * Its sign picks the tint in selectCard: below zero means pass, above zero means like, and
     * zero leaves the tints as they are.
     */
    public int swipeDirection;
    public boolean dragStarted;
    public boolean cardMoved;

    /**
     * Static, so it counts completed rating requests across instances; applyChoice sends a rating
     * only while this is below 20.
     */
    public static int loadCount = 0;

    // Pagination / prefetch control
    public boolean isFetching = false;
    /**
     * True while a prefetch page is in flight; onPostExecute appends such a page instead of
     * rebuilding the stack.
     */
    public boolean pageRequested = false;
    /**
     * Page sent with the next type-62 request; onPreExecute post-increments it, so each request
     * asks for the following page.
     */
    public int pageNumber = 0;
    /**
     * Records per request, and also the minimum list length at which bindCard prefetches.
     */
    public int pageSize = 50;

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        try {
            setContentView(R.layout.activity_photo_stack6);

            // The MainActivity is taken from TaskHandler's shared context, so this screen must be
            // started while that context holds one.
            mainActivity = (MainActivity) TaskHandler.getInstance().context;

            Toolbar top = findViewById(R.id.photostack_toolbar);
            top.setTitle("");
            setSupportActionBar(top);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            stackContainer = findViewById(R.id.drag_container);

            leftIcon = findViewById(R.id.left_action);
            rightIcon = findViewById(R.id.right_action);
            ImageView leftMini = findViewById(R.id.left_action_small);
            ImageView rightMini = findViewById(R.id.right_action_small);

            // Each of the four buttons gets its own code, so one listener class can tell them
            // apart.
            leftIcon.setOnClickListener(new PhotoStackClickListener(this, 0));
            leftMini.setOnClickListener(new PhotoStackClickListener(this, 1));
            rightIcon.setOnClickListener(new PhotoStackClickListener(this, 2));
            rightMini.setOnClickListener(new PhotoStackClickListener(this, 3));

            ImageView dummy = new ImageView(this);
            dummy.setVisibility(View.GONE);

            AppSession.instance.isReady = true;

            // The caller leaves people under "ALL_PEOPLE" in TaskHandler's shared target map;
            // mergePeople drops entries without a parent id and duplicates before they reach the
            // cards.
            HashMap<String, Object> map = (HashMap<String, Object>) TaskHandler.getInstance().target;
            mergePeople((Object[]) map.get("ALL_PEOPLE"));

            // With nothing to show, a first page is fetched instead, and onPostExecute builds the
            // cards once it arrives.
            if (people == null || people.length == 0) {
                ((ImageLoader) MainActivity.appState.activityRef).execute(PhotoStackActivity.this, 62, true);
            } else {
                setupCards();
            }

            findViewById(R.id.card_open_profile).setOnClickListener(
                    new PhotoStackClickListener(this, 4));

            ImageView changeFilter = findViewById(R.id.change_search_filter);
            changeFilter.setOnClickListener(new ClickDispatcher(PhotoStackActivity.this, changeFilter, 11));

            changeStatusBarColor(R.color.backgroundPrimary);
            changeNavigationBarColor(R.color.backgroundPrimary);

            // The screen is kept on depending on whether the user profile has app settings.
            TaskHandler.getInstance().setKeepScreenOn(this, AppSession.instance.userProfile.hasAppSettings());

        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    public static void openCurrentProfile(PhotoStackActivity ac) {
        try {
            // Both button tints are reset before the current person is read.
            ac.applyChoice(null, false, false);
            Order person = ac.getCurrentPhoto();
            // A user id of -1 marks the ad slot (updateStack looks for an Ads view on it); it is
            // dismissed with an animated pass instead of opening a profile.
            if (person.getUserId() != null && person.getUserId().equals(-1L)) {
                ac.applyChoice(false, false, true);
                return;
            }
            // Restricted people open nothing; for the others the Order is also put into the shared
            // target map under "PERSON", next to the id extra.
            if (!person.isRestricted()) {
                Intent intent = new Intent(ac.getApplicationContext(), ProfileActivity.class);
                intent.putExtra("PROFILE_ID", person.getUserId());
                ((HashMap<String, Object>) TaskHandler.getInstance().target).put("PERSON", person);
                ac.startActivity(intent);
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    public static void updateStack(PhotoStackActivity ac) {
        // Each card tagged "selected" by selectCard is the one that left the screen: it is put
        // back at zero offset and rotation, hidden, and rebound to the entry at currentIndex, so
        // the same two views keep cycling through people.
        View a = ac.stackContainer.getChildAt(0);
        View b = ac.stackContainer.getChildAt(1);

        if (a.getTag() != null) {
            a.setTag(null);
            a.setRotation(0);
            a.setX(0);
            a.setY(0);
            a.setVisibility(View.GONE);
            ac.bindCard(a);
        }

        if (b.getTag() != null) {
            b.setTag(null);
            b.setRotation(0);
            b.setX(0);
            b.setY(0);
            b.setVisibility(View.GONE);
            ac.bindCard(b);
        }

        Order top = ac.getCurrentPhoto();
        View currentCard = ac.getCurrentCard();
        // When the new top entry is the ad slot, the small actions are hidden, and if its Ads view
        // inside loading_photo is GONE the card is passed automatically.
        if (top != null && top.getUserId() != null && top.getUserId().equals(-1L)) {
            ac.findViewById(R.id.small_actions).setVisibility(View.GONE);
            if (currentCard != null) {
                RelativeLayout adHolder = (RelativeLayout) currentCard.findViewById(R.id.loading_photo);
                if (adHolder.getChildCount() > 0
                        && adHolder.getChildAt(0) instanceof Ads
                        && adHolder.getChildAt(0).getVisibility() == View.GONE) {
                    ac.applyChoice(false, false, true);
                }
            }
        } else {
            ac.findViewById(R.id.small_actions).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the shown person is not the last entry, compared by user id. On the
     * last one it posts TaskRunnable code 11 after one second; for example, with three people and
     * people[2] shown, it returns false and posts the task.
     */
    public final boolean checkLastPhoto() {
        boolean hasMore = false;
        Order foto = getCurrentPhoto();

        if (people != null && foto != null && foto.getUserId() != null && people.length > 0) {
            hasMore = !foto.getUserId().equals(people[people.length - 1].getUserId());

            if (foto.getUserId().equals(people[people.length - 1].getUserId())) {
                Handler handler = new Handler();
                final long delay = 1000;
                handler.postDelayed(new TaskRunnable(PhotoStackActivity.this, 11), delay);
            }
        }
        return hasMore;
    }

    public final void setupCards() {
        if (people != null && stackContainer.getChildCount() == 0) {
            // The swipe threshold is half the screen width, for example 540 px on a 1080 px wide
            // screen.
            int centerX = AppUtils.getScreenSize(getApplicationContext()).x / 2;
            int swipeThreshold = centerX;
            PhotoStackTouchListener touch = new PhotoStackTouchListener(this, swipeThreshold);
            // Both cards share one touch listener. Because bindCard advances currentIndex, card1
            // gets people[currentIndex] and card2 gets the next entry. card2 is hidden, so
            // getCurrentCard returns card1.
            View card1 = getViewFromLayout(R.layout.view_photo_card, null);
            View card2 = getViewFromLayout(R.layout.view_photo_card, null);
            card1.setOnTouchListener(touch);
            card2.setOnTouchListener(touch);
            bindCard(card1);
            bindCard(card2);
            card2.setVisibility(View.GONE);

            ViewHelper.addViewQuietly(stackContainer, card1);
            ViewHelper.addViewQuietly(stackContainer, card2);
        } else {
            // Reached when people is null or cards already exist.
            openSearchSettings();
        }
    }

    /**
     * Rebuilds people from the kept old entries followed by the new ones. Old entries with a null
     * parent id or a parent id of -1 are dropped. A new entry is appended only if no kept entry
     * has the same parent id, and null entries are skipped. For example, old parent ids [5, 7]
     * plus near [7, 9] give [5, 7, 9]. Each element of near must be an Order or the cast throws.
     */
    public final void mergePeople(Object[] near) {
        final List<Order> list = new ArrayList<>();
        Long collectorId = 0L;

        if (people != null) {
            for (Order a : people) {
                if (a.getParentId() != null) {
                    int viewType = ProfileGridAdapter.VIEW_TYPE_USER;
                    if (!Long.valueOf(-1L).equals(a.getParentId())) {
                        list.add(a);
                    }
                }
            }
            // Remembers the parent id of the next entry to bind. If currentIndex is already past
            // the end, collectorId stays 0L.
            if (currentIndex < people.length) {
                collectorId = people[currentIndex].getParentId();
            }
        }

        if (near != null) {
            for (Object o : near) {
                Order b = (Order) o;
                boolean present = false;
                if (b != null && b.getParentId() != null) {
                    for (Order a : list) {
                        if (b.getParentId().equals(a.getParentId())) {
                            present = true;
                            break;
                        }
                    }
                    if (!present) {
                        list.add(b);
                    }
                }
            }
        }

        people = new Order[list.size()];

        int i = 0;
        for (Order a : list) {
            // The new currentIndex is wherever the old next-to-bind entry ended up, so a merged
            // page skips none of the unseen entries. For example, if old people[2] now sits at
            // i=3, currentIndex becomes 3.
            if (collectorId.equals(a.getParentId())) {
                currentIndex = i;
            }
            people[i] = a;
            i++;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Request 17 comes from openSearchSettings. Only an "ok" result resets paging to page
            // 0 and fetches with pageRequested false, so the result replaces the stack.
            if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    String res = bundle.getString("searchResult");
                    if ("ok".equals(res)) {
                        AppSession.instance.isReady = false;
                        // reset pagination on settings change
                        pageRequested = false;
                        pageNumber = 0;
                        pageSize = 50;
                        ((ImageLoader) MainActivity.appState.activityRef).execute(PhotoStackActivity.this, 62, true);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final String onPreExecute(MainActivity context, int type, Object... uinx) {
        // Type 62 marks a fetch in progress and forces hasPhoto=true in the search query.
        // pageNumber++ is a post-increment, so the first request sends page=0 and leaves
        // pageNumber at 1. A null query returns null.
        if (type == 62) {
            isFetching = true;
            String query = PersonListTask.buildQueryString();
            if (query != null) {
                query = query.replace("hasPhoto=false", "hasPhoto=true");
                // person list request URL
                return AppUtils.getString(2131953195) + "?" + query
                        + "&searchType=6"
                        + "&page=" + pageNumber++
                        + "&recordCount=" + pageSize;
            }
        } else if (type == 63) {
            // Type 63 likes the photo on screen, sending its user id as profileId and its parent
            // id as typeId; no visible card means no request.
            Order photo = getCurrentPhoto();
            if (photo != null) {
                // photo rating request URL
                return AppUtils.getString(2131953242) + "?profileId=" + photo.getUserId()
                        + "&type=PI"
                        + "&typeId=" + photo.getParentId()
                        + "&value=L"
                        + "&source=photoStack";
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity context, int type, ItemPayload data) {
        try {
            if (type == 62) {
                // A fresh search (pageRequested false) resets currentIndex, removes the cards and
                // rebuilds them from the new page alone; a prefetch page is merged onto the
                // current list. An empty fresh result shows a toast and opens the settings, while
                // an empty prefetch is ignored.
                if (data.isEnabled()) {
                    Order[] ar = app.json.AppUtils.parseProfileList(data.getExtras());
                    if (ar != null && ar.length > 0) {
                        if (!pageRequested) {
                            currentIndex = 0;
                            if (stackContainer != null) {
                                stackContainer.removeAllViews();
                            }
                            // Clearing people first means mergePeople keeps only the new page. A
                            // prefetched page is appended instead and the stack keeps its place.
                            people = null;
                            mergePeople(ar);
                            setupCards();
                        } else {
                            mergePeople(ar);
                        }
                        pageRequested = false; // reset request flag after a successful page
                    } else if (!pageRequested) {
                        showToast(AppUtils.getString(R.string.try_near_feature));
                        openSearchSettings();
                    }
                }
                // These are cleared whether or not the payload is enabled, so a failed or empty
                // request does not block the next fetch.
                isFetching = false;
                pageRequested = false;
            } else if (type == 63) {
                // Each completed rating counts toward the limit of 20.
                loadCount++;
                applyChoice(null, false, false); // reset the buttons
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * A null choice resets both tints and stops there. true tints leftIcon and false tints
     * rightIcon, each resetting the other.
     */
    public final void applyChoice(Boolean choice, boolean remove, boolean anim) {
        if (choice == null) {
            setIconTint(leftIcon, R.color.backgroundSecondary);
            setIconTint(rightIcon, R.color.backgroundSecondary);
            return;
        } else if (choice) {
            setIconTint(leftIcon, R.color.colorCheckBoxPrimaryMoreAccent);
            setIconTint(rightIcon, R.color.backgroundSecondary);
        } else {
            setIconTint(rightIcon, R.color.colorCheckBoxPrimaryVeryAccent);
            setIconTint(leftIcon, R.color.backgroundSecondary);
        }

        // With remove, a like sends a rating request while loadCount is below 20, and a pass only
        // resets the tints.
        if (remove) {
            if (choice) {
                if (loadCount < 20) {
                    ((ImageLoader) MainActivity.appState.activityRef).execute(PhotoStackActivity.this, 63, false);
                }
            } else {
                applyChoice(null, false, false);
            }
        }

        // checkLastPhoto runs only when anim is true, because of the short-circuit. The card fades
        // out only while more people remain; PhotoStackAnimListener receives the animation's
        // events.
        if (anim && checkLastPhoto()) {
            View card = getCurrentCard();
            if (card != null) {
                selectCard(card, false);
                Animation rate = AnimationUtils.loadAnimation(card.getContext(), R.anim.fade);
                rate.setAnimationListener(new PhotoStackAnimListener(PhotoStackActivity.this, card));
                card.startAnimation(rate);
            }
        }
    }

    /**
     * The "selected" tag is what updateStack uses to find the card to rebind. Both cards are made
     * visible, so the one beneath shows as the next card while this one is dragged or animated.
     */
    public final void selectCard(View card, boolean apply) {
        card.setTag("selected");
        card.bringToFront();
        View left = stackContainer.getChildAt(0);
        View right = stackContainer.getChildAt(1);
        left.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);

        if (apply) {
            if (swipeDirection < 0) {
                applyChoice(false, false, false);
            } else if (swipeDirection > 0) {
                applyChoice(true, false, false);
            }
        }
    }

    /**
     * Fills the card with people[currentIndex] and stores the Order as the name view's tag, which
     * getCurrentPhoto reads back, then advances currentIndex. If the list is used up, the card
     * keeps its old content.
     */
    public final void bindCard(View cardView) {
        if (people != null) {
            try {
                if (currentIndex < people.length) {
                    Order a = people[currentIndex];
                    RelativeLayout loadingPlaceholder = (RelativeLayout) cardView.findViewById(R.id.loading_photo);
                    RelativeLayout descriptionPlaceholder = (RelativeLayout) cardView.findViewById(R.id.container_about_photo);
                    TextView name = cardView.findViewById(R.id.card_name);
                    name.setTag(a);

                    descriptionPlaceholder.setVisibility(View.VISIBLE);
                    loadingPlaceholder.setVisibility(View.GONE);

                    ImageViewObserver image = (ImageViewObserver) cardView.findViewById(R.id.card_photo);

                    ImageView sex = (ImageView) cardView.findViewById(R.id.sex_icon);
                    ImageView type = (ImageView) cardView.findViewById(R.id.profile_type_icon);
                    TextView msg = (TextView) cardView.findViewById(R.id.profile_city);
                    // Grade 1 shows the female icon; any other grade, including null, shows the
                    // male one.
                    if (a.getGrade() != null && a.getGrade().equals(1)) {
                        sex.setImageResource(R.drawable.ic_gender_female_24dp);
                    } else {
                        sex.setImageResource(R.drawable.ic_gender_male_24dp);
                    }

                    if (!a.isGuest()) {
                        type.setVisibility(View.GONE);
                    } else {
                        type.setVisibility(View.VISIBLE);
                    }

                    // For example, region "A", message "B" and score 3 give "A, B  3 km"; if the
                    // region is empty, the message stands alone.
                    String outMsg = "";
                    if (!AppUtils.isEmpty(a.getRegion())) {
                        outMsg = a.getRegion();
                    }
                    if (!AppUtils.isEmpty(a.getMessage())) {
                        if (!AppUtils.isEmpty(a.getRegion())) {
                            outMsg = outMsg + ", " + a.getMessage();
                        } else {
                            outMsg = a.getMessage();
                        }
                    }
                    if (a.getScore() != null) {
                        outMsg += "  " + a.getScore() + " km";
                    }

                    msg.setText(outMsg);

                    ViewHelper.applyTextOptions(name);
                    name.setText(AppUtils.formatDisplayName(a.getName(), a.getAge(), a.isAccessible()));
                    ((ImageLoader) MainActivity.appState.activityRef).loadImage(a, "", image, "loadAsBitmap");
                    currentIndex++;
                }

                // Continuous prefetch: request next page when we are near the end
                if (currentIndex >= people.length - 10 && !isFetching && !pageRequested) {
                    if (people.length >= pageSize) {
                        isFetching = true;
                        pageRequested = true;
                        ((ImageLoader) MainActivity.appState.activityRef).execute(PhotoStackActivity.this, 62, false);
                    }
                }

            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * The icon's background must be a GradientDrawable, or the cast throws.
     */
    public final void setIconTint(ImageView icon, int color) {
        GradientDrawable drawable = (GradientDrawable) icon.getBackground();
        drawable.setColor(getResources().getColor(color));
    }

    public final Order getCurrentPhoto() {
        View v = getCurrentCard();
        if (v != null) {
            View name = v.findViewById(R.id.card_name);
            return (Order) name.getTag();
        }
        return null;
    }

    /**
     * Returns child 1 if it is visible, otherwise child 0 if it is visible, otherwise null. Both
     * cards must already exist, because getChildAt returns null past the end.
     */
    public final View getCurrentCard() {
        View l = stackContainer.getChildAt(0);
        View m = stackContainer.getChildAt(1);

        View u = (l.getVisibility() == View.VISIBLE) ? l : null;
        return (m.getVisibility() == View.VISIBLE) ? m : u;
    }

    public final void openSearchSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), SearchSettingsActivity.class);
            intent.putExtra("searchType", "photoStack");
            // The result comes back as request 17 in onActivityResult.
            startActivityForResult(intent, 17);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // Home finishes the screen, but the item is still passed to the superclass.
                super.finish();
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
            return true;
        }
    }
}
