package com.mobile.eris.activity;

import android.webkit.WebView;

import com.mobile.eris.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.streaming.mux.TaskHandler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help page, opened from the main screen's menu entry as BottomMenuClickListener opens it. */
@RunWith(RobolectricTestRunner.class)
public class HelpPageTest extends AppRun {

    @Test
    public void helpEntryOpensTheFaqPageInTheAppsLanguage() throws Exception {
        launch();
        MainActivity main = (MainActivity) TaskHandler.getInstance().context;
        new BottomMenuClickListener(main, 7).onClick(null);
        HelpFaqActivity help = next(main);

        String page = shadowOf((WebView) help.findViewById(2131363699)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://127.0.0.1:8765/app/faq.xhtml?name=application&app="));
        assertTrue(page, page.endsWith("&lang=en"));
    }
}
