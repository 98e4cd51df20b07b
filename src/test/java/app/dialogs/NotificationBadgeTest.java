package app.dialogs;


import com.mobile.eris.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.ui4.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The in-app counters come from the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBadgeTest extends AppRun {

    @Test
    public void theCountersCountAnUnreadMessage() throws Exception {
        long ada = com.mobile.eris.profile.ProfileTest.member("Ada Lovelace", "ada@example.org");
        // another member writes to her, through the server as his phone would
        String bob = post("/createaccount", "name=Bob&email=bob@example.org&password=secret34&sex=M&birthdate=1/1/1990");
        String token = bob.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        String bobId = bob.replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
        post("/rest/message/send", "userId=" + bobId + "&token=" + token + "&receiverId=" + ada + "&text=hello");
        // she signs in: the main screen's start asks for the counters
        com.mobile.eris.activity.MainActivity main = app.ui2.StoryViewTest.signIn(launch(), "ada@example.org");
        // the unread message counts on the messages badge (messageCount as score)
        assertTrue(await(() -> Integer.valueOf(1).equals(AppSession.instance.settings.getScore())));
        // shown on the bottom bar's messages button, a square badge sized to its text
        android.widget.TextView badge = main.findViewById(com.mobile.eris.R.id.drawer_base_activity_view);
        assertTrue(await(() -> "+1".equals(badge.getText().toString()) && badge.getLayoutParams().width > 0
                && badge.getLayoutParams().width == badge.getLayoutParams().height));
    }

    @Test
    public void herGiftsPageTakesTheGiftsOffTheGiftCounter() throws Exception {
        long ada = com.mobile.eris.profile.ProfileTest.member("Ada Gift", "ada.gift@example.org");
        // another member's phone buys coins and sends her a photo gift
        com.mobile.eris.activity.ChatTest.Peer bob = new com.mobile.eris.activity.ChatTest.Peer("Bob", "bob.gift@example.org");
        String as = "token=" + bob.token + "&userId=" + bob.id;
        webCoins(as, "coin500");
        post("/rest/gift/photo", as + "&profileId=" + ada + "&note=&imageName=rose_20.png");
        // she signs in: the gift counts (giftCount as goals); her drawer's Gifts page shows it, and it counts no more
        com.mobile.eris.activity.MainActivity main = app.ui2.StoryViewTest.signIn(launch(), "ada.gift@example.org");
        assertTrue(await(() -> Integer.valueOf(1).equals(AppSession.instance.settings.getGoals())));
        ((com.google.android.material.navigation.NavigationView) main.findViewById(com.mobile.eris.R.id.navigationView)).getMenu().performIdentifierAction(com.mobile.eris.R.id.menuItemGifts, 0);
        assertEquals(Integer.valueOf(0), AppSession.instance.settings.getGoals());
    }

}
