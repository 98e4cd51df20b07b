/*
 * Fills a post-broadcast summary screen from two tagged strings passed as the DATA and MSG intent
 * extras. onCreate hands them to loadBroadcastData, which pulls values out with
 * AppUtils.extractValue: the profile id, the duration, three totals and three member lists. Each
 * non-empty list is drawn as rows by addUserList, and each empty list hides its section.
 * showBroadcaster then fills a broadcaster card from a LiveRoom stored under BROADCAST in the
 * shared TaskHandler map. Errors are logged to CrashReporter rather than thrown; showBroadcaster
 * has no try block of its own and relies on the one in its caller.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.R;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;

import app.gifts.PurchaseCallback;
import R.ActivityActionHandler;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LiveVideoEndActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_live_video_end);
            // getExtras() returns null when the intent has no extras, so the NullPointerException
            // from this call is caught and logged, and the layout stays at its defaults.
            String data = getIntent().getExtras().getString("DATA");
            String msg = getIntent().getExtras().getString("MSG");
            // Without DATA nothing is loaded; MSG is only read later for the duration.
            if (!AppUtils.isEmptyString(data)) {
                loadBroadcastData(data, msg);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Appends one row per member to layout, in list order. The catch wraps the whole loop, so if
     * one member throws, the rows after it are not added.
     */
    public final void addUserList(LinearLayout layout, ArrayList<Member> users) {
        try {
            Iterator<Member> it = users.iterator();
            while (it.hasNext()) {
                Member user = it.next();
                View userView = getLayoutInflater().inflate(R.layout.user_list_row, (ViewGroup) null);
                TextView nameView = (TextView) userView.findViewById(R.id.name);
                TextView bioView = (TextView) userView.findViewById(R.id.bio);
                ImageView imageView = (ImageView) userView.findViewById(R.id.imgUser);
                // The name is passed through AppUtils.ellipsize with a limit of 30. A non-null
                // signature is appended after a comma, so a name Ann with signature x reads "Ann,
                // x".
                nameView.setText(AppUtils.ellipsize(30, user.getName(), true));
                if (user.getSignature() != null) {
                    nameView.setText(((Object) nameView.getText()) + ", " + user.getSignature());
                }
                // The bio line is shown only when both bio and website are non-empty; if either
                // one is missing, the whole line is hidden, even if the other has text.
                if (!AppUtils.isEmptyString(user.getBio()) && !AppUtils.isEmptyString(user.getWebsite())) {
                    bioView.setVisibility(View.VISIBLE);
                    bioView.setText(AppUtils.ellipsize(30, user.getBio(), true) + ", " + user.getWebsite());
                } else {
                    bioView.setVisibility(View.GONE);
                }
                nameView.setTextColor(getResources().getColor(R.color.search_room_user_select_active));
                bioView.setTextColor(getResources().getColor(R.color.search_room_user_select_active));
                PurchaseCallback callbackImpl = PurchaseCallback.getInstance();
                callbackImpl.getClass();
                PurchaseCallback.loadImage(imageView, user);
                // The row's click listener is a ClickDispatcher built with this activity, the
                // member and code 6.
                userView.setOnClickListener(new ClickDispatcher(this, user, 6));
                // The row is added through ViewHelper.addViewQuietly instead of calling
                // layout.addView directly.
                ViewHelper.addViewQuietly(layout, userView);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * data carries the profile id, totals and member lists; msg carries only the duration under
     * time.
     */
    public final void loadBroadcastData(String data, String msg) {
        try {
            String profileId = AppUtils.extractValue(data, "<bsid>");
            // Without a profile id the method returns before any view is filled or any listener is
            // set, and that includes the close button's listener.
            if (AppUtils.isEmptyString(profileId)) {
                return;
            }
            // A non-numeric id throws NumberFormatException here, which is caught and logged
            // below.
            Long userId = Long.parseLong(profileId);
            // The TaskHandler singleton's context must be a MainActivity; otherwise the cast
            // throws and is caught below.
            MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
            Order profileRequest = new Order();
            profileRequest.setUserId(userId);
            ImageView profileImage = (ImageView) findViewById(R.id.profileImage);
            int screenWidth = AppUtils.getDisplaySize(this).x;
            int size = AppUtils.toPixels(this, 205);
            mainActivity.getClass();
            ImageLoader imageLoader = (ImageLoader) MainActivity.appState.activityRef;
            // The options passed to loadWithOptions are a mode, a page name, the screen width in
            // pixels and 205 dp converted to pixels.
            String[] strArr = new String[4];
            strArr[0] = "loadAsBitmap";
            strArr[1] = "profilePage";
            strArr[2] = String.valueOf(screenWidth);
            strArr[3] = String.valueOf(size);
            imageLoader.getClass();
            // The image URL is built from an Order carrying only the user id, with an empty second
            // argument.
            imageLoader.loadWithOptions(ImageLoader.buildUrl(profileRequest, ""), profileImage, strArr);
            // Tapping the profile area passes userId to ClickDispatcher with code 5; the close
            // button gets its own ActivityClickListener.
            findViewById(R.id.linearLayoutProfile).setOnClickListener(new ClickDispatcher(this, userId, 5));
            findViewById(R.id.btnClose).setOnClickListener(new ActivityClickListener(this, 5));
            TextView timeView = (TextView) findViewById(R.id.viewTime);
            String timeValue = AppUtils.extractValue(msg, "<time>");
            if (!AppUtils.isEmptyString(timeValue)) {
                // Example: 3,725,000 ms gives 3725 s, so seconds = 5, minutes = 62 % 60 = 2 and
                // hours = 1, which yields "1 h 2 m ". Hours are taken mod 24, so 90,000,000 ms (25
                // h) shows as "1 h ".
                long totalMillis = Long.parseLong(timeValue);
                int seconds = (int) (totalMillis / 1000L) % 60;
                int minutes = (int) (totalMillis / 60000L % 60L);
                int hours = (int) (totalMillis / 3600000L % 24L);
                // If the total is under one second, every part is zero and only the leading space
                // reaches the string resource.
                String timeString = "";
                if (hours > 0) {
                    timeString = "" + hours + " h ";
                }
                if (minutes > 0) {
                    timeString = timeString + minutes + " m ";
                }
                // Seconds are shown on their own only when there are no hours or minutes
                timeView.setText(AppUtils.getStringRes(R.string.comment_date_text, " " + (seconds > 0 && minutes == 0 && hours == 0 ? seconds + " s " : timeString)));
            } else {
                timeView.setVisibility(View.GONE);
            }
            // Each count view keeps its layout text when its tag is missing or empty.
            TextView diamondCount = (TextView) findViewById(2131363803);
            TextView loverCount = (TextView) findViewById(2131363807);
            TextView viewerCount = (TextView) findViewById(2131363816);
            String diamondTotal = AppUtils.extractValue(data, "<bdc>");
            String loverTotal = AppUtils.extractValue(data, "<blc>");
            String viewerTotal = AppUtils.extractValue(data, "<bvc>");
            if (!AppUtils.isEmptyString(diamondTotal)) {
                diamondCount.setText(diamondTotal);
            }
            if (!AppUtils.isEmptyString(loverTotal)) {
                loverCount.setText(loverTotal);
            }
            if (!AppUtils.isEmptyString(viewerTotal)) {
                viewerCount.setText(viewerTotal);
            }
            // Each list comes from its own tag in DATA; parseMembers receives whatever
            // extractValue returns, including an empty result.
            ArrayList<Member> diamondMembers = ActivityActionHandler.parseMembers(AppUtils.extractValue(data, "<diamonds>"));
            ArrayList<Member> loverMembers = ActivityActionHandler.parseMembers(AppUtils.extractValue(data, "<lovers>"));
            ArrayList<Member> viewerMembers = ActivityActionHandler.parseMembers(AppUtils.extractValue(data, "<viewers>"));
            LinearLayout diamondContainer = (LinearLayout) findViewById(R.id.diamond_list_layout);
            LinearLayout loverContainer = (LinearLayout) findViewById(R.id.lover_list_layout);
            LinearLayout viewerContainer = (LinearLayout) findViewById(R.id.viewer_list_layout);
            LinearLayout diamondScroll = (LinearLayout) findViewById(R.id.diamond_list);
            LinearLayout loverScroll = (LinearLayout) findViewById(R.id.lover_list);
            LinearLayout viewerScroll = (LinearLayout) findViewById(R.id.viewer_list);
            // CollectionUtils.isEmpty also treats null as empty, so a null list hides its section
            // instead of failing.
            if (!CollectionUtils.isEmpty(diamondMembers)) {
                addUserList(diamondScroll, diamondMembers);
            } else {
                diamondContainer.setVisibility(View.GONE);
            }
            if (!CollectionUtils.isEmpty(loverMembers)) {
                addUserList(loverScroll, loverMembers);
            } else {
                loverContainer.setVisibility(View.GONE);
            }
            if (!CollectionUtils.isEmpty(viewerMembers)) {
                addUserList(viewerScroll, viewerMembers);
            } else {
                viewerContainer.setVisibility(View.GONE);
            }
            // This runs last, so if it throws, the counts and lists are already drawn and only the
            // broadcaster card is left as the layout had it.
            showBroadcaster(mainActivity);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Requires TaskHandler's target to be a HashMap. The card is filled only when BROADCAST holds
     * a LiveRoom whose category has a user id; otherwise nothing changes.
     */
    public final void showBroadcaster(MainActivity mainActivity) {
        Object broadcastHolder = ((HashMap) TaskHandler.getInstance().target).get("BROADCAST");
        if (broadcastHolder != null && (broadcastHolder instanceof LiveRoom)) {
            LiveRoom broadcast = (LiveRoom) broadcastHolder;
            if (broadcast.getCategory() != null && broadcast.getCategory().getUserId() != null) {
                ImageView userImage = (ImageView) findViewById(R.id.img_user);
                mainActivity.getClass();
                ((ImageLoader) MainActivity.appState.activityRef).loadImage(broadcast.getCategory(), "smallImage=true", userImage, "circle");
                TextView userName = (TextView) findViewById(R.id.txt_user_name);
                ViewHelper.applyTextOptions(userName);
                // The display name combines the category's name, age and accessible flag.
                userName.setText(AppUtils.buildDisplayName(broadcast.getCategory().getName(), broadcast.getCategory().getAge(), broadcast.getCategory().isAccessible()));
                ((TextView) findViewById(R.id.location)).setText(broadcast.getCategory().getRegion() + ", " + broadcast.getCategory().getMessage());
                AppUtils.loadAvatar((ImageView) findViewById(R.id.avatar), broadcast.getCategory().getCity(), false);
                // The card is made visible only after every field is set, so a failure above
                // leaves it at the layout's visibility.
                findViewById(R.id.broadcaster_layout).setVisibility(View.VISIBLE);
            }
        }
    }
}
