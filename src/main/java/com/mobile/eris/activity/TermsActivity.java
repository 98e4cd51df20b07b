/*
 * Shows a legal page in a WebView below a toolbar. onCreate reads two boolean extras:
 * TYPE_CHILD_ABUSE picks both the toolbar title and which page is loaded, and TYPE_BRODCASTING is
 * passed on as the livestream query value. loadTermsPage builds the URL and loads it through a
 * UrlOverrideClient. A setup error, such as a missing extras bundle, is logged rather than thrown,
 * so the page simply stays unloaded.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.mobile.eris.R;

import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

public class TermsActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_terms);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            boolean isChildAbuse = getIntent().getExtras().getBoolean("TYPE_CHILD_ABUSE", false);
            toolbar.setTitle(AppUtils.getStringById(isChildAbuse ? R.string.child_abuse : R.string.terms_use));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            loadTermsPage(getIntent().getExtras().getBoolean("TYPE_BRODCASTING", false), isChildAbuse);
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == 16908332) {
                super.finish();
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
            return true;
        }
    }

    public final void loadTermsPage(boolean isBroadcasting, boolean isChildAbuse) {
        String lang = AccountHelper.getInstance().getLangCode(this, true);
        // Booleans concatenate as "true" or "false". Example: with the child-abuse flag set,
        // language "en" and broadcasting off, the URL is the UiUtils.getDefaultText() prefix
        // followed by "/app/childabuse.xhtml?name=application&app=<app
        // name>&lang=en&livestream=false".
        String page = UiUtils.getDefaultText() + "/app/" + (isChildAbuse ? "childabuse" : "terms") + ".xhtml?name=application&app=" + AppUtils.getStringById(R.string.app_name) + "&lang=" + lang + "&livestream=" + isBroadcasting;
        WebView webView = (WebView) findViewById(R.id.web_view);
        // The client is set before loadUrl, so the first navigation already passes through it.
        webView.setWebViewClient(new UrlOverrideClient(1));
        webView.loadUrl(page);
    }
}
