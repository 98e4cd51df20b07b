/*
 * Receives owned-purchase query results for GoogleBillingManager and either only consumes each
 * purchase or fully handles it, depending on the mode given at construction.
 */
package app.billing;

import app.deviceinfo.CrashReporter;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.Iterator;
import java.util.List;

public final class PurchaseQueryListener implements PurchasesResponseListener {
    public final int mode;
    public final GoogleBillingManager owner;

    public PurchaseQueryListener(GoogleBillingManager owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List purchaseList) {
        // Mode 0, used after an already-owned error, consumes each purchase by token and stores no
        // record. Any other mode, such as 1 from restorePurchase, runs handlePurchase, which
        // stores PURCHASED ones before consuming them.
        switch (mode) {
            case 0:
                try {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK && purchaseList != null) {
                        Iterator it = purchaseList.iterator();
                        while (it.hasNext()) {
                            owner.consumePurchase(null, ((Purchase) it.next()).getPurchaseToken());
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                try {
                    // This mode ignores the response code; a null list throws and the exception is
                    // only logged.
                    if (!purchaseList.isEmpty()) {
                        Iterator it2 = purchaseList.iterator();
                        while (it2.hasNext()) {
                            owner.handlePurchase((Purchase) it2.next());
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
}
