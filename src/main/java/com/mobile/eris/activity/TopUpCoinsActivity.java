/*
 * Coin purchase screen. onCreate reads the optional PROFILE_ID and NAME extras, logs an event with
 * them, shows a progress bar and wires the plans link. The first onResume makes sure billing is
 * connected and asks PaymentManager for the coin products, passing this activity as the
 * PurchaseCallback. onProductsLoaded hides the progress bar, tags each product with "C", applies
 * period labels and hands the list to an ActivityUiTask on the UI thread. While selecting is true,
 * back and the toolbar item open PaymentManager's confirm dialog instead of closing;
 * onPurchaseCompleted clears the flag.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mobile.eris.R;

import app.billing.DiscountBanner;
import app.billing.GoogleBillingManager;
import app.billing.PaymentManager;
import app.billing.PurchaseCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import com.mobile.eris.model.Attachment;

import java.util.ArrayList;
import java.util.List;

public class TopUpCoinsActivity extends BaseActivity implements PurchaseCallback {
    public static final int DEFAULT_PROFILE_ID = 0;
    /**
     * Makes the product query in onResume run once per instance, not on every return to the
     * screen.
     */
    public boolean hasResumed;
    /**
     * When true, leaving the screen is replaced by the confirm dialog. onCreate and
     * onPurchaseCompleted set it back to false.
     */
    public boolean selecting = false;
    /**
     * Stays null when no PROFILE_ID extra was given or its value was 0.
     */
    public Long profileId = null;
    public String profileName = null;

    @Override
    public final void onPurchaseCompleted() {
        this.selecting = false;
    }

    @Override
    public final void onProductsLoaded(ArrayList productList) {
        try {
            hideProgressBar();
            // The raw list is cast element by element. A non-Attachment element throws
            // ClassCastException, which the catch below logs, so the progress bar is already
            // hidden and no list is shown.
            for (Attachment item : (ArrayList<Attachment>) productList) {
                item.setMimeType("C");
            }
            DiscountBanner.applyPeriodLabels(productList);
            // Display goes through runOnUiThread, so it runs on the UI thread whichever thread
            // delivered the callback.
            runOnUiThread(new ActivityUiTask(this, productList, 5));
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public final List getProducts() {
        return null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 31 is forwarded to PaymentManager; all other results just go to super.
        if (requestCode == 31) {
            PaymentManager.handlePurchaseResult(data);
        }
    }

    @Override
    public final void onBackPressed() {
        if (this.selecting) {
            PaymentManager.showConfirmDialog(this);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.fragment_payment);
            Toolbar toolbar = (Toolbar) findViewById(2131364863);
            toolbar.setTitle(AppUtils.getStringById(R.string.coin_settings));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            if (getIntent().getExtras() != null) {
                this.profileId = Long.valueOf(getIntent().getExtras().getLong("PROFILE_ID"));
                // getLong yields 0 for a missing key, so 0 is mapped to null, meaning no profile.
                if (this.profileId.longValue() == 0) {
                    this.profileId = null;
                }
                this.profileName = getIntent().getExtras().getString("NAME");
            }
            this.selecting = false;
            PaymentManager.logEvent(this.profileName, this.profileId);
            showProgressBar();
            TextView plansLink = (TextView) findViewById(R.id.plans_link);
            ViewHelper.underlineText(plansLink);
            plansLink.setOnClickListener(new ActionClickListener2(1));
            View topicLink = findViewById(R.id.topic_link);
            topicLink.setVisibility(View.GONE);
        } catch (Throwable ex) {
            // On a setup failure the spinner is hidden and the exception message is shown as a
            // toast before being logged.
            hideProgressBar();
            showToast(ex.getMessage());
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == 16908332) {
                if (this.selecting) {
                    PaymentManager.showConfirmDialog(this);
                } else {
                    finish();
                }
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
            return true;
        }
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            if (!this.hasResumed) {
                this.hasResumed = true;
                boolean connected = true;
                // The Google billing connection is checked only when checkPaymentType(0) is true.
                // Otherwise connected stays true and the products are queried at once.
                if (PaymentManager.checkPaymentType(0)) {
                    connected = GoogleBillingManager.INSTANCE.ensureConnected(true);
                }
                if (connected) {
                    PaymentManager.queryProducts(DiscountBanner.coinProductIds(), "C", this);
                    return;
                }
                // When not connected, a TaskRunnable with code 12 is posted to run after 1000 ms.
                // hasResumed is already true, so later resumes do not query again on their own.
                new Handler().postDelayed(new TaskRunnable(this, 12), 1000);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
