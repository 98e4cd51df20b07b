/*
 * Sells VIP subscriptions. On the first resume it makes sure billing is reachable (Google Play
 * when payment type 0 applies) and then queries the duration products. onProductsLoaded marks them
 * "V", adds period labels, sorts them and queues ActivityUiTask id 7, which builds the purchase
 * dialog and stores it in dialog. The screen also shows a five-page pager with dot indicators, and
 * the loading flag routes back and up through a confirm dialog.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mobile.eris.R;
import com.mobile.eris.custom.viewpager.CustomViewPager;
import com.mobile.eris.model.Attachment;
import com.mobile.eris.profile.OnboardingPagerAdapter;

import app.billing.DiscountBanner;
import app.billing.GoogleBillingManager;
import app.billing.PaymentManager;
import app.billing.PurchaseCallback;
import app.streaming.mux.TaskHandler;
import app.dialogs.AppDialogs;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VipActivity extends BaseActivity implements PurchaseCallback {
    public static final int INITIAL_PAGE = 0;
    /**
     * While true, back and up show PaymentManager's confirm dialog instead of leaving; onCreate
     * and onPurchaseCompleted reset it to false.
     */
    public boolean loading = false;
    public CustomViewPager viewPager;
    public OnboardingPagerAdapter pagerAdapter;
    public int pageCount;
    /**
     * Null when the PROFILE_ID extra is missing or 0.
     */
    public Long profileId = null;
    public String profileName = null;
    public LinearLayout indicatorContainer;
    public ImageView[] indicators;
    /**
     * Kept so that finish and onDestroy can dismiss the purchase dialog if it is still showing.
     */
    public AlertDialog dialog;
    /**
     * Makes the billing check and product load happen once per activity instance, not on every
     * resume.
     */
    public boolean startupChecked;

    @Override
    public final void finish() {
        super.finish();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only request code 31 is handed to PaymentManager as a purchase result; other codes are
        // ignored.
        if (i == 31) {
            PaymentManager.handlePurchaseResult(intent);
        }
    }

    public final void onBackPressed() {
        if (loading) {
            PaymentManager.showConfirmDialog(this);
        } else {
            super.onBackPressed();
        }
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            this.setContentView(R.layout.activity_vip);
            TaskHandler.getInstance();
            ((Toolbar) this.findViewById(R.id.action_toolbar)).setTitle(AppUtils.getString(R.string.appname_vip));
            this.setSupportActionBar((Toolbar) this.findViewById(R.id.action_toolbar));
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            if (this.getIntent().getExtras() != null) {
                // A missing extra reads as the default 0, which the next check turns into null.
                profileId = this.getIntent().getExtras().getLong("PROFILE_ID", 0L);
                if (profileId == 0L) {
                    profileId = null;
                }
                profileName = this.getIntent().getExtras().getString("NAME");
            }
            this.loading = false;

            PaymentManager.logEvent(this.profileName, this.profileId);
            if (this.getIntent().getExtras() != null) {
                this.getIntent().getExtras().getBoolean("fromVipRequired", false);
            }
            this.setupViews();
            String alertMsg = null;
            if (this.getIntent().getExtras() != null) {
                alertMsg = this.getIntent().getExtras().getString("alertMsg",null);
            }
            // An alertMsg extra, if present and non-empty, shows as an error dialog once setup has
            // finished.
            if (!AppUtils.isEmpty(alertMsg)) {
                AppDialogs.showError(alertMsg);
            }
        } catch (Throwable e) {
            // Any failure during setup is logged and its message shown as a toast.
            CrashReporter.instance.logError(e, true);
            this.showToast(e.getMessage());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            // Up acts like back, confirming while loading; either way the call still goes on to
            // super.
            if (menuItem.getItemId() == android.R.id.home) {
                if (loading) {
                    PaymentManager.showConfirmDialog(this);
                } else {
                    finish();
                }
            }
            return super.onOptionsItemSelected(menuItem);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            return true;
        }
    }

    @Override
    public final void onPurchaseCompleted() {
        loading = false;
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            if (!startupChecked) {
                startupChecked = true;
                boolean connected = true;
                // For payment type 0 it asks Google billing whether it is connected; otherwise
                // connected stays true and the products load at once.
                if (PaymentManager.checkPaymentType(0)) {
                    connected = GoogleBillingManager.INSTANCE.ensureConnected(false);
                }
                if (connected) {
                    loadVipItems();
                } else {
                    // When not connected, callback code 2 is started through startConnection2 for
                    // Google billing, or its onSuccesfull is called directly for other payment
                    // types.
                    final PhotoShareCallback callback = new PhotoShareCallback(this, 2);
                    if (PaymentManager.checkPaymentType(0)) {
                        GoogleBillingManager.INSTANCE.startConnection2(callback);
                    } else {
                        callback.onSuccesfull();
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final List getProducts() {
        // Returns null to PurchaseCallback; products arrive through onProductsLoaded instead.
        return null;
    }

    public final void setupViews() {
        findViewById(R.id.tv_cancel).setOnClickListener(new ActivityClickListener(this, 9));

        viewPager = findViewById(R.id.viewpager);
        indicatorContainer = findViewById(R.id.view_page_indicator_container);
        // Five pages, sized by the adapter's pages array; pageCount is then read back from the
        // adapter.
        int length = 5;
        OnboardingPagerAdapter adapter = new OnboardingPagerAdapter();
        adapter.pages = new Object[length];
        adapter.inflater = (LayoutInflater) getSystemService("layout_inflater");
        pagerAdapter = adapter;
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new VipPageChangeListener(this));
        pageCount = pagerAdapter.getCount();
        indicators = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            indicators[i] = new ImageView(this);
            indicators[i].setImageDrawable(getDrawable(R.drawable.unavailable));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Raw pixel margins of 4 on each side, not converted from dp.
            params.setMargins(4, 0, 4, 0);
            ViewHelper.addViewWithParams(indicatorContainer, indicators[i], params);
        }
        // Marks the first dot as current, matching the pager's start at INITIAL_PAGE, which is 0.
        indicators[0].setImageDrawable(getDrawable(R.drawable.available));
        viewPager.setCurrentItem(INITIAL_PAGE);
    }

    @Override
    public final void onProductsLoaded(ArrayList arrayList) {
        hideProgressBar();
        Iterator it = arrayList.iterator();

        while (it.hasNext()) {
            ((Attachment) it.next()).setMimeType("V");
        }
        DiscountBanner.applyPeriodLabels(arrayList);
        // Comparator mode 2 here, where the coin screen uses mode 1.
        Collections.sort(arrayList, new MultiKeyComparator(2));
        // Id 7 matches no case in ActivityUiTask, so the task runs the default VIP dialog branch.
        runOnUiThread(new ActivityUiTask(this, arrayList, 7));
    }
    public final void loadVipItems() {
        try {
            showProgressBar();
            List productIds = DiscountBanner.durationProductIds();
            // The product id list must be an ArrayList; the query is tagged "V" and reports back
            // to this activity as the PurchaseCallback.
            PaymentManager.queryProducts((ArrayList<String>) productIds, "V", this);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
