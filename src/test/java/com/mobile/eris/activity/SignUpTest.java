package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mobile.eris.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui4.AppSession;

/** Sign-up on its screen: the account is made on the server and the app signs in with it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppRun {

    @Test
    public void signUpSignsTheNewAccountIn() throws Exception {
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        assertNotNull(main);
        assertEquals("Ada Lovelace", AppSession.instance.currentUser.getName());
        assertTrue(serverLog().contains("POST /createaccount") && serverLog().contains("POST /dologin"));
    }
}
