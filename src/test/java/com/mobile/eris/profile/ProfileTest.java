package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.AccountTest;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.model.TimedRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.ui4.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles and relations: another member's profile, following them from it and ending it, their followers list, one's own profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppRun {

    /** Another member, made on the server as its sign-up form would: its id. */
    public static long member(String name, String email) throws Exception {
        String answer = post("/createaccount", "name=" + name.replace(" ", "%20") + "&email=" + email + "&password=secret12&sex=M&birthdate=1/1/1991");
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\":(\\d+)").matcher(answer);
        id.find();
        return Long.parseLong(id.group(1));
    }

    /** The profile screen of id as a user reaches it: the drawer's people tabs list him, his row opens it. */
    public static ProfileActivity profile(MainActivity main, long id) throws Exception {
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemProfileTabs, 0);
        await(() -> main.findViewById(R.id.person_grid) != null);
        GridView people = main.findViewById(R.id.person_grid);
        int[] row = {-1};
        await(() -> {
            for (int i = 0; i < people.getCount(); i++) if (people.getItemAtPosition(i) instanceof com.mobile.eris.model.Order && ((com.mobile.eris.model.Order) people.getItemAtPosition(i)).getUserId() == id) row[0] = i;
            return row[0] >= 0 && people.getChildCount() > row[0];
        });
        people.performItemClick(people.getChildAt(row[0]), row[0], 0);
        ProfileActivity profile = next(main);
        assertTrue(await(() -> profile.profileManager != null && profile.profileManager.person != null));
        return profile;
    }

    /** Her own profile, opened by the drawer header's photo. */
    public static ProfileActivity ownProfile(MainActivity main) throws Exception {
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.imageViewProfileMenu).performClick();
        return next(main);
    }

    /** The relation counters that updateCounterView puts into the profile's feedStats. */
    static View counters(ProfileActivity profile) {
        ViewGroup stats = profile.profileManager.rootView.findViewById(R.id.feedStats);
        for (int i = 0; i < stats.getChildCount(); i++) {
            if (stats.getChildAt(i).getTag(R.id.feedStats) != null) return stats.getChildAt(i);
        }
        return null;
    }

    @Test
    public void followingAMemberFromTheirProfileListsTheFollower() throws Exception {
        long bob = member("Bob Stone", "bob@example.org");
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        ProfileActivity profile = profile(main, bob);
        TextView name = profile.profileManager.rootView.findViewById(R.id.personDisplayName);
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("Bob Stone"));
        // the page is laid out down to its buttons: block has its height
        assertTrue(await(() -> profile.profileManager.rootView.findViewById(R.id.userBlockBtn).getHeight() > 0));

        // the drawn word "+ Follow" touched follows him: it reads "- Remove"
        TextView command = counters(profile).findViewById(R.id.txtCommand);
        assertEquals("+ Follow", command.getText().toString());
        AccountSettingsTest.touch(command);
        assertTrue(await(() -> AccountTest.log().contains("/rest/relation/add")));
        assertTrue(await(() -> "- Remove".equals(command.getText().toString())));

        // his profile, opened again: his three counts drawn with their words, her as his follower; that count touched opens the list
        ProfileActivity again = profile(main, bob);
        count(again, R.id.txtVoiceCount, R.id.txtVoiceCountLabel, "0 Friends");
        count(again, R.id.txtFreeCount, R.id.txtFreeCountLabel, "0 Following");
        AccountSettingsTest.touch(count(again, R.id.txtVideoCount, R.id.txtVideoCountLabel, "1 Followers"));
        assertEquals("Ada Lovelace", listed(next(again)));
    }

    /** Her own profile: the command row is kept invisible, her counts show and open her lists (she follows Bob, Cy follows her). */
    @Test
    public void ownProfileOffersNoFollowButton() throws Exception {
        long bob = member("Bob Stone", "bob.own@example.org");
        org.json.JSONObject cy = new org.json.JSONObject(post("/createaccount", "name=Cy&email=cy.own@example.org&password=secret12&sex=M&birthdate=1/1/1991"));
        MainActivity main = signUp("Eve Noether", "eve@example.org", "secret12");
        AccountSettingsTest.touch(counters(profile(main, bob)).findViewById(R.id.txtCommand));
        assertTrue(await(() -> AccountTest.log().contains("/rest/relation/add")));
        // Cy follows her, as his phone would
        post("/rest/relation/add", "token=" + cy.getJSONObject("state").getString("token") + "&userId=" + cy.getJSONArray("data").getJSONObject(0).getLong("id")
                + "&profileId=" + AppSession.instance.currentUser.getUserId());

        ProfileActivity profile = ownProfile(main);
        assertTrue(await(() -> profile.profileManager != null && profile.profileManager.person != null));
        assertEquals(AppSession.instance.currentUser.getUserId(), profile.profileManager.person.getUserId());
        assertEquals(View.INVISIBLE, ((View) counters(profile).findViewById(R.id.vwCommand).getParent()).getVisibility());
        count(profile, R.id.txtVoiceCount, R.id.txtVoiceCountLabel, "0 Friends");
        AccountSettingsTest.touch(count(profile, R.id.txtFreeCount, R.id.txtFreeCountLabel, "1 Following"));
        assertEquals("Bob Stone", listed(next(profile)));
        AccountSettingsTest.touch(count(profile, R.id.txtVideoCount, R.id.txtVideoCountLabel, "1 Followers"));
        assertEquals("Cy", listed(next(profile)));
    }

    @Test
    public void followedMemberOffersRemoveWhichEndsTheFollow() throws Exception {
        long bob = member("Bob Stone", "bob2@example.org");
        MainActivity main = signUp("Ada Lovelace", "ada2@example.org", "secret12");
        AccountSettingsTest.touch(counters(profile(main, bob)).findViewById(R.id.txtCommand));
        assertTrue(await(() -> AccountTest.log().contains("/rest/relation/add")));

        ProfileActivity again = profile(main, bob);
        assertTrue(again.profileManager.person.getRelation().isFollowing());
        TextView command = counters(again).findViewById(R.id.txtCommand);
        assertEquals(Boolean.FALSE, command.getTag());
        assertTrue(command.getText().toString(), command.getText().toString().startsWith("- "));
        AccountSettingsTest.touch(command);
        assertTrue(await(() -> AccountTest.log().contains("/rest/relation/remove")));
        assertTrue(await(() -> "+ Follow".equals(command.getText().toString())));

        ProfileActivity after = profile(main, bob);
        assertFalse(after.profileManager.person.getRelation().isFollowing());
        assertEquals(Boolean.TRUE, ((TextView) counters(after).findViewById(R.id.txtCommand)).getTag());
    }

    /** A profile photo that member uploads, as his phone would (a PNG of 40 x 30 px): its id. */
    public static long photo(long member) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8765/fileUpload/" + member + "/profilePhoto/" + member).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        c.getOutputStream().write("--XyZ\r\nContent-Disposition: form-data; name=\"image/png\"; filename=\"p.png\"\r\n\r\n".getBytes());
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", c.getOutputStream());
        c.getOutputStream().write("\r\n--XyZ--\r\n".getBytes());
        return Long.parseLong(new String(c.getInputStream().readAllBytes()).replaceAll("(?s).*\"fileId\":(\\d+).*", "$1"));
    }

    /** The photo screen of the profile pager's first photo, tapped. */
    public static com.mobile.eris.activity.PhotoActivity photoOf(MainActivity main, androidx.viewpager.widget.ViewPager pager) throws Exception {
        assertTrue(await(() -> pager.getChildCount() > 0));
        pager.getChildAt(0).performClick();
        return next(main);
    }

    /** Comments typed on a member's photo (his profile's photo, then its comment count) are listed there and reach him; an empty one is not sent. */
    @Test
    public void commentsTypedOnAPhotoAreListedForBoth() throws Exception {
        long bob = member("Bob Stone", "bob4@example.org");
        photo(bob);
        MainActivity main = signUp("Ada Lovelace", "ada4@example.org", "secret12");
        androidx.viewpager.widget.ViewPager pager = profile(main, bob).profileManager.rootView.findViewById(R.id.personProfilePager);
        com.mobile.eris.activity.PhotoActivity photo = photoOf(main, pager);
        click(photo, R.id.addCommentText);
        com.mobile.eris.activity.CommentActivity comments = next(photo);
        for (String text : new String[] {"Lovely light", "Where was it?", ""}) {
            type(comments, R.id.lastComment, text);
            click(comments, R.id.sendButton);
        }
        GridView grid = comments.findViewById(R.id.gridview1);
        assertTrue(await(() -> grid.getAdapter().getCount() == 2));
        assertEquals(2, AccountTest.log().split("/rest/comment/add").length - 1);
        String token = post("/dologin", "userName=bob4@example.org&password=secret12").replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        String his = post("/rest/comment/list", "token=" + token + "&userId=" + bob + "&profileId=" + bob + "&typeId=" + comments.typeId + "&type=PI");
        assertTrue(his, his.contains("Lovely light") && his.contains("Where was it?"));

    }

    /** A member's photo liked by its like button counts her like, whose count lists its likers: her and one who liked it from his phone. */
    @Test
    public void aPhotoLikedListsItsLikersUnderItsLikeCount() throws Exception {
        long bob = member("Bob Stone", "bob6@example.org"), cy = member("Cy Press", "cy6@example.org"), file = photo(bob);
        String token = post("/dologin", "userName=cy6@example.org&password=secret12").replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        post("/rest/match/choice", "token=" + token + "&userId=" + cy + "&profileId=" + bob + "&type=PI&typeId=" + file + "&value=L");
        MainActivity main = signUp("Ada Lovelace", "ada6@example.org", "secret12");
        com.mobile.eris.activity.PhotoActivity photo = photoOf(main, profile(main, bob).profileManager.rootView.findViewById(R.id.personProfilePager));
        click(photo, R.id.reportImage);
        TextView likes = photo.findViewById(R.id.likeText);
        assertTrue(await(() -> "2".equals(likes.getText().toString())));
        click(photo, R.id.likeText);
        com.mobile.eris.activity.CommentActivity likers = next(photo);
        GridView grid = likers.findViewById(R.id.visitorGrid);
        assertTrue(await(() -> grid.getChildCount() == 2));
        for (int i = 0; i < 2; i++) {
            TextView name = grid.getChildAt(i).findViewById(2131364258);
            assertTrue(name.getText().toString(), name.getText().toString().startsWith(i == 0 ? "Cy Press" : "Ada Lovelace") && name.getHeight() > 0);
        }
    }

    @Test
    public void ownPhotosMenuMakesItTheMainPhoto() throws Exception {
        MainActivity main = signUp("Eve Noether", "eve5@example.org", "secret12");
        photo(AppSession.instance.currentUser.getUserId());
        ProfileActivity profile = ownProfile(main);
        assertTrue(await(() -> profile.profileManager != null && profile.profileManager.person != null));
        com.mobile.eris.activity.PhotoActivity photo = photoOf(main, profile.profileManager.rootView.findViewById(R.id.personProfilePager));
        click(photo, R.id.ImageView_btn_options);
        android.view.Menu menu = photo.popupMenu.getMenu();
        assertTrue(menu.findItem(R.id.menu_make_main).isVisible() && !menu.findItem(R.id.menu_share).isVisible());
        menu.performIdentifierAction(R.id.menu_make_main, 0);
        assertTrue(await(() -> AccountTest.log().contains("/rest/photo/profilephoto")));
    }

    @Test
    public void thePeoplePagesMenuDrawsItsSettingsItemAndItsListIsAskedAroundHer() throws Exception {
        MainActivity main = signUp("Me Nu", "menu@example.org", "secret12");
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemProfileTabs, 0);
        View button = main.findViewById(R.id.ibtnMenu);
        button.performClick();
        // showAddMenu gives each of its items an icon: the personal info item too
        android.view.Menu menu = ((com.mobile.eris.activity.MenuButtonClickListener) org.robolectric.Shadows.shadowOf(button).getOnClickListener()).menu.getMenu();
        assertTrue(menu.findItem(R.id.personalInfo).getIcon() != null);
        // the people list is asked around her own position (the sign-up's, none here: 0,0), as buildQueryString reads it
        assertEquals(AppSession.instance.currentUser.getLatitude(), app.deviceinfo.SyncManager.getInstance().getUserProfile().getLatitude(), 0);
    }

    @Test
    public void theDrawersTagsPageLaysItsTagsOutInRows() throws Exception {
        MainActivity main = signUp("Ta Gs", "tags@example.org", "secret12");
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemTagsList, 0);
        ViewGroup tags = main.findViewById(R.id.tags_layout);
        // each tag as wide as its word, the second beside the first, within the page
        assertTrue(await(() -> tags.getChildAt(1).getWidth() > 0));
        assertEquals(tags.getChildAt(0).getTop(), tags.getChildAt(1).getTop());
        assertTrue(tags.getChildAt(1).getRight() <= tags.getWidth());
    }

    /** The drawer, opened by its toggle where drawn, shows her box: her counts with their words; her followers' count opens their list (Cy follows her). */
    @Test
    public void theDrawerShowsHerBoxWhoseFollowersCountOpensTheirList() throws Exception {
        org.json.JSONObject cy = new org.json.JSONObject(post("/createaccount", "name=Cy&email=cy.drawer@example.org&password=secret12&sex=M&birthdate=1/1/1991"));
        long eve = member("Eve Drawer", "eve.drawer@example.org");
        post("/rest/relation/add", "token=" + cy.getJSONObject("state").getString("token") + "&userId=" + cy.getJSONArray("data").getJSONObject(0).getLong("id") + "&profileId=" + eve);
        MainActivity main = app.ui2.StoryViewTest.signIn(launch(), "eve.drawer@example.org");
        java.util.ArrayList<View> toggle = new java.util.ArrayList<>();
        main.findViewById(R.id.action_bar).findViewsWithText(toggle, "Open the menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        AccountSettingsTest.touch(toggle.get(0));
        // the frames it slides open in
        androidx.drawerlayout.widget.DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        View root = drawer.getRootView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 120 && !drawer.isDrawerOpen(androidx.core.view.GravityCompat.START); i++) {
            root.draw(frame);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        View box = ((ViewGroup) main.findViewById(R.id.profileContainer)).getChildAt(0);
        String[] read = {"0 Friends", "0 Following", "1 Followers"};
        int[][] ids = {{R.id.txtVoiceCount, R.id.txtVoiceCountLabel}, {R.id.txtFreeCount, R.id.txtFreeCountLabel}, {R.id.txtVideoCount, R.id.txtVideoCountLabel}};
        TextView followers = null;
        for (int k = 0; k < 3; k++) {
            TextView count = box.findViewById(ids[k][0]), word = box.findViewById(ids[k][1]);
            assertTrue(await(() -> count.isShown() && count.getHeight() > 0 && word.isShown() && word.getHeight() > 0));
            assertEquals(read[k], count.getText() + " " + word.getText());
            followers = count;
        }
        // her counts' dark words read on the box's own ground, not on the drawer's dark one
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(followers.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) ((View) box.getParent()).getBackground()).getColor()) >= 3);
        AccountSettingsTest.touch(followers);
        assertEquals("Cy", listed(next(main)));
    }

    @Test
    public void theDefaultDarkThemesChosenTabAndButtonsRead() throws Exception {
        long cy = member("Cy Press", "cy@example.org");
        MainActivity main = signUp("Di Ana", "di@example.org", "secret12");
        ProfileActivity profile = profile(main, cy);
        // the people page's chosen tab on the bar's ground, his profile's Message on its own fill
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tabs);
        assertTrue(contrast(tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0), main, R.attr.colorSurface) >= 3);
        TextView message = profile.profileManager.rootView.findViewById(R.id.messageBtn);
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(message.getCurrentTextColor(), message.getBackgroundTintList().getColorForState(message.getDrawableState(), 0)) >= 3);
    }

    @Test
    public void aProfileReportedFromItsMenuIsKeptWithItsReason() throws Exception {
        long bob = member("Bob Stone", "bob7@example.org");
        ProfileActivity profile = profile(signUp("Ada Lovelace", "ada7@example.org", "secret12"), bob);
        org.robolectric.Shadows.shadowOf(profile).clickMenuItem(R.id.clear_chat_menu_item);
        // the config's reasons, the profile's own picked; her words beside it
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText words = AccountSettingsTest.firstEditText(picker.getWindow().getDecorView());
        ViewGroup form = (ViewGroup) words.getParent();
        assertEquals("Inappropriate profile", ((android.widget.Spinner) form.getChildAt(form.indexOfChild(words) - 1)).getSelectedItem().toString());
        words.setText("fake photos");
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> AccountTest.log().contains("/rest/report/profile")));
        String kept = new String(java.nio.file.Files.readAllBytes(store.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(kept.contains("fake photos") && kept.contains("IPR"));
    }

    /** A member's stories, his profile's Stories button: a dialog of their picture tiles, three to a row, each one's date and counts apart, its title read; a tap opens that story. */
    @Test
    public void aMembersStoriesButtonShowsHisStoriesAsTilesThatOpenThem() throws Exception {
        long bob = member("Bob Stone", "bob8@example.org");
        java.util.List<Long> his = java.util.List.of(app.ui2.StoryViewTest.postStory(bob), app.ui2.StoryViewTest.postStory(bob));
        ProfileActivity profile = profile(signUp("Ada Lovelace", "ada8@example.org", "secret12"), bob);
        AccountSettingsTest.touch(profile.profileManager.rootView.findViewById(R.id.showPhotoAction));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView title = (TextView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.topPanel)).getChildAt(0);
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(title.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) title.getBackground()).getColor()) >= 3);
        GridView grid = dialog.findViewById(R.id.gridview);
        // each tile his story's picture (64 x 96), the next one beside it, three to a row within the dialog
        assertTrue(await(() -> grid.getChildCount() == 2 && ((android.widget.ImageView) grid.getChildAt(1).findViewById(R.id.icon)).getDrawable() != null));
        for (int i = 0; i < 2; i++) {
            View tile = grid.getChildAt(i);
            android.graphics.drawable.Drawable picture = ((android.widget.ImageView) tile.findViewById(R.id.icon)).getDrawable();
            assertTrue(picture.getIntrinsicWidth() == 64 && picture.getIntrinsicHeight() == 96 && his.contains(((com.mobile.eris.model.ItemRecord) grid.getItemAtPosition(i)).getId()));
            // its date, views and likes shown on it, none over another
            android.graphics.Rect[] at = new android.graphics.Rect[3];
            int[] ids = {R.id.title, R.id.edit, R.id.gift};
            for (int k = 0; k < 3; k++) {
                TextView text = tile.findViewById(ids[k]);
                assertTrue(text.isShown() && text.getText().length() > 0);
                text.getGlobalVisibleRect(at[k] = new android.graphics.Rect());
                for (int j = 0; j < k; j++) assertFalse(android.graphics.Rect.intersects(at[j], at[k]));
            }
        }
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        assertEquals(3, grid.getNumColumns());
        assertTrue(first.getTop() == second.getTop() && second.getLeft() >= first.getRight() && 2 * second.getLeft() + first.getWidth() <= grid.getWidth());
        // her tap on the second opens the story page on that story
        long tapped = ((com.mobile.eris.model.ItemRecord) grid.getItemAtPosition(1)).getId();
        AccountSettingsTest.touch(second);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        com.mobile.eris.activity.StoryActivity story = next(profile);
        assertTrue(await(() -> story.currentStory != null && story.currentStory.getId() == tapped));
        // his stories are in her story bar: its group of his, the ring's stories, still holds each once
        app.ui2.StoryGroup bar = app.ui2.StoryManager.cache.groups.stream().filter(g -> g.author.getUserId() == bob).findFirst().get();
        assertEquals(new java.util.HashSet<>(his), bar.stories.stream().map(com.mobile.eris.model.ItemRecord::getId).collect(java.util.stream.Collectors.toSet()));
        assertEquals(2, bar.stories.size());
    }

    /** Another member's gift icon, drawn on his profile and tapped where it is drawn, opens the photo gift dialog: the server's gift pictures, Send. */
    @Test
    public void aMembersGiftIconOpensThePhotoGiftDialog() throws Exception {
        long bob = member("Bob Stone", "bob9@example.org");
        ProfileActivity profile = profile(signUp("Ada Lovelace", "ada9@example.org", "secret12"), bob);
        AccountSettingsTest.touch(profile.profileManager.rootView.findViewById(R.id.ivGift));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.getWindow().getDecorView().getTouchables().stream().filter(v -> v instanceof pl.droidsonroids.gif.GifImageView).count() >= 2);
        assertEquals("Send", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /** A member without stories: his profile shows no Stories word. */
    @Test
    public void aMemberWithoutStoriesShowsNoStoriesWord() throws Exception {
        long bob = member("Bob Stone", "bob10@example.org");
        ProfileActivity profile = profile(signUp("Ada Lovelace", "ada10@example.org", "secret12"), bob);
        assertFalse(profile.profileManager.rootView.findViewById(R.id.showPhotoAction).isShown());
    }

    /** With his lists locked ("Show who I follow" off on his account screen) she sees his box's three locks, and his follower count touched opens nothing. */
    @Test
    public void lockedListsShowTheirLocksAndOpenNothing() throws Exception {
        member("Ada Lovelace", "ada.locked@example.org");
        MainActivity his = signUp("Bob Stone", "bob.locked@example.org", "secret12");
        long bob = AppSession.instance.currentUser.getUserId();
        com.mobile.eris.custom.LabelWithCheckBox shown = AccountSettingsTest.account(his, 4).findViewById(R.id.settings_fragment_view_9);
        assertEquals("Show who I follow", shown.getText().toString());
        AccountSettingsTest.touch(shown);
        assertFalse(shown.isChecked());
        assertTrue(await(() -> AccountTest.log().contains("/rest/user/update")));
        ((com.google.android.material.navigation.NavigationView) his.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemSettings, 0);
        MainActivity main = app.ui2.StoryViewTest.signIn(next(his), "ada.locked@example.org");
        AccountSettingsTest.touch(counters(profile(main, bob)).findViewById(R.id.txtCommand));
        assertTrue(await(() -> AccountTest.log().contains("/rest/relation/add")));

        ProfileActivity again = profile(main, bob);
        for (int lock : new int[] {R.id.imgLockVideo, R.id.imgLockVoice, R.id.imgPrivate}) {
            android.widget.ImageView icon = counters(again).findViewById(lock);
            assertTrue(await(() -> icon.isShown() && icon.getHeight() > 0 && icon.getDrawable() != null));
        }
        AccountSettingsTest.touch(count(again, R.id.txtVideoCount, R.id.txtVideoCountLabel, "1 Followers"));
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    /** The relation box's count (its id) of that profile, drawn with its word (label) beside it: "count word" read. */
    static TextView count(ProfileActivity profile, int id, int label, String read) {
        TextView count = counters(profile).findViewById(id), word = counters(profile).findViewById(label);
        assertTrue(await(() -> count.isShown() && count.getHeight() > 0 && word.isShown() && word.getHeight() > 0));
        assertEquals(read, count.getText() + " " + word.getText());
        return count;
    }

    @Test
    public void aRelationListsSearchWordOpensItsSearch() throws Exception {
        long bob = member("Bob Search", "bob.search@example.org");
        MainActivity main = signUp("Ada Search", "ada.search@example.org", "secret12");
        post("/rest/relation/add", "token=" + AppSession.instance.currentUser.getAuthKey() + "&userId=" + AppSession.instance.currentUser.getUserId() + "&profileId=" + bob);
        ProfileActivity profile = profile(main, bob);
        AccountSettingsTest.touch(count(profile, R.id.txtVideoCount, R.id.txtVideoCountLabel, "1 Followers"));
        RelationListActivity list = next(profile);
        // its search word, touched where drawn: the dialog to search the list
        TextView search = list.findViewById(R.id.title_label);
        assertEquals("Search", search.getText().toString());
        AccountSettingsTest.touch(search);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView word = dialog.findViewById(R.id.relation_click_listener_view_2);
        assertTrue(word.isShown());
        // two letters typed: its search button, worded and touched where drawn, searches the list for them
        word.setText("Bo");
        TextView go = dialog.findViewById(R.id.relation_click_listener_view);
        assertEquals("Search", go.getText().toString());
        AccountSettingsTest.touch(go);
        assertFalse(dialog.isShowing());
        assertEquals("Bo", list.relationLoader.searchWord);
    }

    /** The name of the only member a relation list shows. */
    static String listed(RelationListActivity list) {
        GridView grid = list.findViewById(R.id.grvRelationList);
        assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        return ((TimedRecord) grid.getAdapter().getItem(0)).getCategory().getName();
    }
}
