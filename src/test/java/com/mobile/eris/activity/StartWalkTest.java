package com.mobile.eris.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.profile.AccountSettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ways in from the start on a phone of 360 x 740 dp, each control on them touched where it is drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartWalkTest extends AppRun {

    @Test
    public void eachWayInFromTheSignInScreenIsTouchedWhereDrawn() throws Exception {
        LiveBroadcastTest.bind(com.mobile.eris.socket.WebSocket.class);
        LiveBroadcastTest.bind(com.mobile.eris.broadcast.BroadcasterService.class);
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob@example.org");
        // sign-up, from the sign-in screen's link: the form typed into, its birth date picked, signed up
        Activity login = launch();
        reach(login.findViewById(R.id.forgotPwdLink));
        SignupActivity signup = next(login);
        typeInto(signup.findViewById(R.id.nameText), "Ada Lovelace");
        typeInto(signup.findViewById(R.id.emailText), "ada@example.org");
        typeInto(signup.findViewById(R.id.passwordText), "secret12");
        reach(signup.findViewById(R.id.birthDate));
        reach(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        reach(signup.findViewById(R.id.femaleRadioSignup));
        reach(signup.findViewById(R.id.signupButton));
        assertTrue(await(() -> app.ui4.AppSession.instance.currentUser != null && app.ui4.AppSession.instance.currentUser.getUserId() != null));
        MainActivity main = (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;
        // the rules notice that greets her, closed by its OK
        Dialog[] notice = {null};
        assertTrue(await(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.isShowing() && shown.findViewById(R.id.holiday_ends_textView) != null) notice[0] = shown;
            return notice[0] != null;
        }));
        reach(((AlertDialog) notice[0]).getButton(DialogInterface.BUTTON_POSITIVE));

        // the main screen's top tabs, each showing its page
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pages = main.findViewById(R.id.viewPager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            reach(tabs.getTabAt(i).view);
            assertEquals(i, pages.getCurrentItem());
        }
        // the bottom bar's buttons, each marking its cell, Messages last: Bob's message's row opens his chat, where what she types is sent by its button
        ChatExtrasTest.say(bob, app.ui4.AppSession.instance.currentUser.getUserId(), 77, "Hi Ada");
        assertTrue(bob.next("200").contains("successful\":true"));
        for (int id : new int[] {R.id.bottomSearchBtn, R.id.bottomMatchesBtn, R.id.bottomProfileBtn, R.id.bottomCallBtn}) {
            ViewGroup button = main.findViewById(id);
            reach(button);
            assertEquals(((TextView) button.getChildAt(1)).getText().toString(), ConversationListTest.marked(main));
        }
        android.widget.GridView rows = app.ui.TabController.INSTANCE.selectedItem.gridView;
        assertTrue(await(() -> rows.getChildCount() == 1 && rows.getChildAt(0).getHeight() > 0));
        reach(rows.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        ChatActivity chat = next(main);
        assertTrue(await(() -> chat.contact != null && chat.inputController.initialized));
        typeInto(chat.findViewById(R.id.replySummary), "Hello Bob");
        reach(chat.findViewById(R.id.attachButton));
        assertTrue(bob.next("0").contains("<msg>Hello Bob</msg>"));
        // its Account button: the account screen, its last tab reached along its row
        reach(main.findViewById(R.id.btnBottomStory));
        UpdateUserActivity account = next(main);
        reach(account.tabLayout.getTabAt(account.tabLayout.getTabCount() - 1).view);
        assertEquals(account.tabLayout.getTabCount() - 1, account.tabLayout.getSelectedTabPosition());

        // back on the Live page, its round button: the go-live form, its start and the warning's OK: live
        shadowOf(main.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS");
        reach(main.findViewById(R.id.bottomProfileBtn));
        reach(main.findViewById(R.id.stream_fragment_view));
        LiveVideoBroadcastActivity live = next(main);
        reach(live.findViewById(R.id.go_live_start));
        reach(app.dialogs.AppDialogs.instance.broadcastDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(await(() -> live.getController().broadcastStarted));
    }

    private static void typeInto(android.widget.EditText field, String text) {
        reach(field);
        field.setText(text);
    }

    /** Touches view where it is drawn, scrolled into sight; fails when it is 0 px, off its window or another view takes the touch. */
    static void reach(View view) {
        View root = view.getRootView();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " drawn with a size", view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
        assertTrue(name + " inside its window", shown.centerX() < root.getWidth() && shown.centerY() < root.getHeight());
        View taker = taker(root, shown.centerX(), shown.centerY());
        assertTrue(name + " takes the touch at its centre, not " + taker, taker == view || inside(taker, view) || inside(view, taker));
        AccountSettingsTest.touch(view);
    }

    /** The view that a touch at (x, y) goes to: the topmost that takes touches, the deepest first. */
    private static View taker(View view, int x, int y) {
        Rect at = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(at) || !at.contains(x, y)) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View taker = taker(group.getChildAt(i), x, y);
                if (taker != null) return taker;
            }
        }
        return view.isClickable() || view.isLongClickable() || shadowOf(view).getOnTouchListener() != null ? view : null;
    }

    private static boolean inside(View view, View group) {
        for (Object parent = view == null ? null : view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == group) return true;
        }
        return false;
    }
}
