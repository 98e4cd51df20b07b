/*
 * Shows the app's FAQ page in a WebView under a toolbar with an up button. The page address joins
 * a base text, a fixed path, a string resource for the app and the account language.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import com.mobile.eris.R;

import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

public class HelpFaqActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(2131558441);

            Toolbar mainToolbar = findViewById(2131364850);
            mainToolbar.setTitle(AppUtils.getString(2131951741));

            setSupportActionBar(mainToolbar);
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            loadFaqPage();
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // Home finishes, then falls through to the superclass call.
                case android.R.id.home:
                    super.finish();
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
            return true;
        }
    }

    public final void loadFaqPage() {
        String defaultUrl = UiUtils.getDefaultText();
        String baseUrl = AppUtils.getString(2131951744);
        String lang = AccountHelper.getInstance().getLanguage(this, true);
        // The parts are joined without URL encoding, so the language value goes into the query
        // exactly as returned.
        String urlString = defaultUrl + "/app/faq.xhtml?name=application&app=" + baseUrl + "&lang=" +
                lang;
        WebView helpWebView = findViewById(2131363699);
        WebSettings settings = helpWebView.getSettings();
        // JavaScript is enabled before loading so that scripts on the page run.
        settings.setJavaScriptEnabled(true);
        // The client is installed before loadUrl so it is in place for this first load and for any
        // later navigation.
        helpWebView.setWebViewClient(new UrlOverrideClient(0));
        helpWebView.loadUrl(urlString);
    }
}
