package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;

/**
 * Sign-in on the launcher's sign-in screen: a wrong password signs nobody in; the right one opens the
 * main screen of the user, with its socket open. The app keeps its session in static singletons,
 * so a test class launches the app once (surefire gives each class its own JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppRun {

    @Test
    public void signInOpensTheMainScreenAndTheSocket() throws Exception {
        // the account exists on the server before the app starts
        assertTrue(post("/createaccount", "name=Grace&email=grace%40example.org&password=secret12&sex=F").contains("\"successful\":true"));

        Activity login = launch();
        type(login, R.id.input_email, "grace@example.org");
        // a password of three letters is refused on the form (LoginActivity takes 4 to 15), told so
        type(login, R.id.input_password, "abc");
        click(login, R.id.btn_login);
        assertEquals("The password must be 4 to 15 characters", String.valueOf(((android.widget.EditText) login.findViewById(R.id.input_password)).getError()));
        assertTrue(!serverLogHas("POST /dologin"));
        type(login, R.id.input_password, "wrong123");
        click(login, R.id.btn_login);
        assertTrue(await(() -> serverLogHas("POST /dologin")));
        await(() -> false);
        assertTrue(AppSession.instance.currentUser == null || AppSession.instance.currentUser.getUserId() == null);

        type(login, R.id.input_password, "secret12");
        click(login, R.id.btn_login);

        assertTrue(await(() -> AppSession.instance.currentUser != null && AppSession.instance.currentUser.getUserId() != null));
        MainActivity main = (MainActivity) TaskHandler.getInstance().context;
        assertEquals("Grace", AppSession.instance.currentUser.getName());
        assertNotNull(main.findViewById(R.id.viewPager));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());
        assertTrue(await(() -> serverLogHas("socket of user 1 open")));
    }

    static boolean serverLogHas(String line) {
        try {
            return serverLog().contains(line);
        } catch (Exception e) {
            return false;
        }
    }
}
