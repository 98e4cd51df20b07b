/*
 * Connects to Google Play Billing, turns completed one-time purchases into saved records that are
 * then consumed, and replays the last saved record to the server through PurchaseBase.startOrder.
 * One shared instance owns the BillingClient. ensureConnected checks that client before product
 * queries and rebuilds it through startConnection2 when it is missing or not ready. Play reports
 * purchases to onPurchasesUpdated, which hands each one to handlePurchase, and handlePurchase
 * writes LAST_PURCHASE_INFO before consuming. restorePurchase reads that record back; when there
 * is none, it asks Play for owned in-app purchases and feeds them to handlePurchase through
 * PurchaseQueryListener.
 */
package app.billing;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.gifts.ActionDispatcher;
import app.storage.ImageLoader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoShareCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GoogleBillingManager extends PurchaseBase implements PurchasesUpdatedListener {
    public static final GoogleBillingManager INSTANCE = new GoogleBillingManager();
    public
    BillingClient billingClient;
    /**
     * Counts the attempts made by startConnection2; it limits rebuilding only while isActive is
     * false.
     */
    public int connectRetries = 0;

    /**
     * Consumes by token, not from the Purchase, so PurchaseQueryListener can pass a null purchase.
     * The result goes to an ActionDispatcher tagged 17, and an exception thrown while sending is
     * logged, not rethrown.
     */
    public final void consumePurchase(Purchase purchase, String token) {
        try {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
            billingClient.consumeAsync(consumeParams,
                    new ActionDispatcher(this, purchase, 17));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }


    /**
     * Stores a completed purchase so it can be restored later and consumes it.
     */
    public final boolean handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases are stored and consumed, and these return true; PENDING and
        // every other state return false and leave the purchase alone.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String productId = (purchase.getProducts()==null || purchase.getProducts().isEmpty()) ? null : purchase.getProducts().get(0);
            ImageLoader serial = (ImageLoader) MainActivity.storageManager.serial;
            // The record is productId|token|orderId|epochMillis, the four-part layout that
            // restorePurchase splits. It is written before consuming, so restorePurchase can still
            // replay it after the purchase is gone from Play.
            serial.putString("LAST_PURCHASE_INFO", productId + "|" + purchase.getPurchaseToken() + "|" + purchase.getOrderId()+
                    "|" + System.currentTimeMillis());
            consumePurchase(purchase, purchase.getPurchaseToken());
            return true;
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
        }
        return false;
    }

    public final void startConnection2(PhotoShareCallback wrapper) {
        try {
            // While isActive is false, a client is built only when connectRetries is 0 to 3, so at
            // most four times; while isActive is true there is no limit. Each pass replaces
            // billingClient.
            if (isActive || connectRetries <= 3) {
                billingClient = BillingClient.newBuilder(activity)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).enableAutoServiceReconnection().setListener(this).build();
                // Setup results go to an ActionDispatcher tagged 16 with the caller's wrapper,
                // which ensureConnected passes as null.
                billingClient.startConnection(
                    new ActionDispatcher(this, wrapper, 16));
                connectRetries++;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Returns false even when reconnect has just started a connection, because startConnection is
     * asynchronous and the new client is not ready yet.
     */
    public final boolean ensureConnected(boolean reconnect) {
        if (billingClient == null || !billingClient.isReady()) {
            if (reconnect) {
                startConnection2(null);
            }
        } else {
            return true;
        }
        return false;
    }

    public final void queryProductDetails(ArrayList productIds, boolean check, PurchaseCallback callback) {
        try {
            // When not connected, this starts a reconnect and skips the query, so the caller must
            // ask again; check lets the query run while isActive is false.
            if (ensureConnected(true) && (isActive || check)) {
                ArrayList products = new ArrayList();
                Iterator it = productIds.iterator();
                while (it.hasNext()) {
                    // The raw list is cast element by element, so a non-String id throws and is
                    // logged.
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId((String)it.next()).setProductType(BillingClient.ProductType.INAPP).build());
                }
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsListener(callback));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void restorePurchase() {
        try {
            ImageLoader serial = (ImageLoader) MainActivity.storageManager.serial;
            String info = serial.getString("LAST_PURCHASE_INFO");
            // A saved record is resent instead of querying Play; startOrder drops it if that
            // orderId was already sent in this process.
            if (info != null) {
                String[] split = info.split("\\|");
                // Any other part count, for example a token that contains a bar, is treated as
                // broken and deleted.
                if (split.length==4) {
                    String productId = split[0], token = split[1], orderId = split[2];
                    long time = Long.parseLong(split[3]);
                    // Must be within 72 hours
                    if (System.currentTimeMillis()-time < (60*60*1000*72L)) {
                        startOrder(0, productId, token, orderId);
                    } else {
                        clearLastPurchase();
                    }
                } else {
                    clearLastPurchase();
                }
            } else {
                // With nothing saved, mode 1 runs handlePurchase on each owned purchase.
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchaseQueryListener(this, 1));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override// com.android.billingclient.api.PurchasesUpdatedListener
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        try {
            if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
                for (Purchase it : (List<Purchase>) list) {
                    handlePurchase(it);
                }
            } else if (billingResult.getResponseCode() == 1) {
            } else {
                // Code 1 (USER_CANCELED) is matched above and does nothing. Code 7
                // (ITEM_ALREADY_OWNED) shows a toast, then consumes every owned in-app purchase in
                // mode 0; other codes do nothing more.
                if (billingResult.getResponseCode() == 7) {
                    activity.showToast(AppUtils.getString(2131951711));
                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                    billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchaseQueryListener(this, 0));
                }
            }
            // The activity is notified after every outcome, errors and cancels included, but only
            // while isActive.
            if (isActive) ((PurchaseCallback)activity).onPurchaseCompleted();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
