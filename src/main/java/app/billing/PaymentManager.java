/*
 * Routes store actions to one of three payment backends chosen from the user's payment settings.
 * The Play Billing path is used when the settings offset is 0 or no settings exist, the HMS IAP
 * path when the offset is 50256, and a server-driven web payment flow otherwise. Each public
 * method tests checkPaymentType in that order and hands the work to the matching singleton:
 * GoogleBillingManager, HuaweiBilling or PaymentRequestTask. Those singletons hold shared state
 * such as the current activity, the isActive flag and the product being bought. queryProducts sets
 * the activity and clears isActive on the HMS and web paths, and startOrder later reads them.
 * Results come back asynchronously through listeners or the request loader's callbacks.
 */
package app.billing;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.VersusRoundController;

import app.dialog.DialogDismissListener;


import app.storage.ImageLoader;

import app.streaming.mux.TaskHandler;

import app.ui.DialogClickHandler;

import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import config2.AppConfig;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Attachment;
import com.mobile.eris.model.ItemPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class PaymentManager {
    /**
     * Single shared instance, built once in the static initializer together with its
     * DiscountBanner helper.
     */
    public static final PaymentManager INSTANCE;
    public DiscountBanner billingHelper;

    static {
        PaymentManager paymentManager = new PaymentManager();
        paymentManager.billingHelper = new DiscountBanner();
        INSTANCE = paymentManager;
    }

    /**
     * Starts a purchase of the given product on the backend chosen by checkPaymentType. Each path
     * first needs a live TaskHandler context and a MainActivity.appState with non-null
     * requestLoader and chatTask; when any is missing the user sees the session-expired snackbar.
     * The exception is the Play path when ensureConnected returns false, where nothing is shown.
     * Exceptions are logged and not rethrown.
     */
    public static void startOrder(Attachment product) {
        if (checkPaymentType(0)) {
            GoogleBillingManager billingManager = GoogleBillingManager.INSTANCE;
            ProductDetails details = (ProductDetails) product.getProductDetails();
            try {
                // ensureConnected(true) gates the whole Play flow; on false the method skips the
                // block, shows no message and exits.
                if (billingManager.ensureConnected(true)) {
                    if (TaskHandler.getInstance().context != null) {
                        VersusRoundController appState = MainActivity.appState;
                        if (appState.requestLoader != null) {
                            if (appState.chatTask != null) {
                                AppSession session = AppSession.instance;
                                session.userProfile.getPaymentStatus();
                                // A negative payment status blocks purchases: the user gets a
                                // message and no billing flow is launched.
                                if (session.userProfile.getPaymentStatus().intValue() < 0) {
                                    billingManager.activity.showMsg("Payments are disabled temporary on this application. Please try again later");
                                    return;
                                }
                                // The encrypted user id is later sent as both the account id and
                                // the profile id of the billing flow.
                                String accountId = String.valueOf(session.currentUser.getUserId());
                                try {
                                    String key = AppConfig.key;
                                    accountId = AppUtils.encrypt(accountId, "uGTaRb");
                                } catch (Exception ex) {
                                    CrashReporter.instance.logError(ex, true);
                                }
                                List<ProductDetails.OneTimePurchaseOfferDetails> offers = details.getOneTimePurchaseOfferDetailsList();
                                String offerToken = null;
                                if (offers != null && !details.getOneTimePurchaseOfferDetailsList().isEmpty()) {
                                    // pick the token of the cheapest offer
                                    Iterator<ProductDetails.OneTimePurchaseOfferDetails> iterator = details.getOneTimePurchaseOfferDetailsList()
                                            .iterator();
                                    // Starting at Long.MAX_VALUE lets the first offer always win;
                                    // a later offer replaces it only when strictly cheaper, so
                                    // ties keep the earlier token. Example: offers of 4990000 and
                                    // 2990000 micros give the second offer's token.
                                    long lowestPrice = Long.MAX_VALUE;
                                    while (iterator.hasNext()) {
                                        ProductDetails.OneTimePurchaseOfferDetails offer = iterator.next();
                                        if (lowestPrice > offer.getPriceAmountMicros()) {
                                            lowestPrice = offer.getPriceAmountMicros();
                                            offerToken = offer.getOfferToken();
                                        }
                                    }
                                }
                                BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                                paramsBuilder.setProductDetails(details);
                                if (offerToken != null) {
                                    // The cheapest offer token is attached only while
                                    // DiscountBanner reports a running discount period. Otherwise only the
                                    // product details are sent.
                                    if (DiscountBanner.getExpiryDate() != null) {
                                        paramsBuilder.setOfferToken(offerToken);
                                    }
                                }
                                BillingFlowParams.ProductDetailsParams productParams = paramsBuilder.build();
                                ArrayList<BillingFlowParams.ProductDetailsParams> productParamsList = new ArrayList<>(1);
                                Objects.requireNonNull(productParams);
                                productParamsList.add(productParams);
                                // Wraps the single product entry in an unmodifiable list, so the
                                // flow is launched for exactly one product.
                                BillingFlowParams params = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(Collections.unmodifiableList(productParamsList))
                                        .setObfuscatedAccountId(accountId).setObfuscatedProfileId(accountId).build();
                                BillingResult result = billingManager.billingClient.launchBillingFlow(billingManager.activity, params);
                                // A response code of 0 means the flow launched; any other code
                                // only shows the library's debug message as a toast, with no
                                // retry.
                                if (result.getResponseCode() != 0) {
                                    billingManager.activity.showToast(result.getDebugMessage());
                                }
                                return;
                            }
                        }
                    }
                    billingManager.activity.showSnackBar("Your session has been expired.Please restart application");
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        } else if (checkPaymentType(50256)) {
            HuaweiBilling huaweiBilling = HuaweiBilling.INSTANCE;
            // Locking the shared HuaweiBilling instance and checking isActive allow only one
            // purchase intent at a time. isActive is set before the asynchronous request, and the
            // catch block calls finishPurchase so a failed start does not leave the flag set.
            synchronized (huaweiBilling) {
                try {
                    if (TaskHandler.getInstance().context != null) {
                        VersusRoundController appState = MainActivity.appState;
                        if (appState.requestLoader != null) {
                            if (appState.chatTask != null) {
                                // When a purchase is already active the call does nothing and
                                // shows no message.
                                if (!huaweiBilling.isActive) {
                                    huaweiBilling.isActive = true;
                                    IapClient iapClient = Iap.getIapClient(huaweiBilling.activity);
                                    PurchaseIntentReq req = new PurchaseIntentReq();
                                    // The product's file name serves as the HMS product id, and
                                    // the developer payload is the letter U followed by the user's
                                    // unique id. PurchaseCallback instances built with 23 and 22
                                    // receive success and failure of the intent.
                                    req.setProductId(product.getFileName());
                                    req.setPriceType(0);
                                    req.setDeveloperPayload("U" + AppSession.instance.currentUser.getUniqueId());
                                    iapClient.createPurchaseIntent(req).addOnSuccessListener(new app.gifts.PurchaseCallback(23))
                                            .addOnFailureListener(new app.gifts.PurchaseCallback(22));
                                }
                            } else {
                                huaweiBilling.activity.showSnackBar("Your session has been expired.Please restart application");
                            }
                        } else {
                            huaweiBilling.activity.showSnackBar("Your session has been expired.Please restart application");
                        }
                    } else {
                        huaweiBilling.activity.showSnackBar("Your session has been expired.Please restart application");
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    huaweiBilling.finishPurchase();
                }
            }
        } else {
            // Web path: the product is stored on the shared PaymentRequestTask, where task 133
            // reads it later, and task 132 is queued with the product to fetch the payment URL.
            PaymentRequestTask requestTask = PaymentRequestTask.INSTANCE;
            try {
                if (TaskHandler.getInstance().context != null) {
                    VersusRoundController appState = MainActivity.appState;
                    if (appState.requestLoader != null) {
                        if (appState.chatTask != null) {
                            requestTask.product = product;
                            ((ImageLoader) appState.requestLoader).execute(requestTask, 132, true, product);
                            return;
                        }
                    }
                }
                requestTask.activity.showSnackBar("Your session has been expired.Please restart application");
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    /**
     * Builds a confirmation dialog whose positive button goes to DialogClickHandler with 2 and
     * whose negative button to DialogDismissListener with 16. The dialog is only created and shown
     * while the activity is not finishing; otherwise the method returns without showing anything.
     */
    public static void showConfirmDialog(BaseActivity baseActivity) {
        GoogleBillingManager billingManager = GoogleBillingManager.INSTANCE;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity, 2132017570);
            builder.setPositiveButton(AppUtils.getString(2131952484), new DialogClickHandler(baseActivity, 2))
                    .setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(16));
            if (!baseActivity.isFinishing()) {
                builder.setTitle(AppUtils.getString(2131952483)).setMessage(AppUtils.getString(2131952877)).create().show();
                return;
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * True when the user's payment settings are missing or their offset equals paymentType. With
     * no settings the test for 0 succeeds first, so callers that test 0 before 50256 pick the Play
     * path in that case.
     */
    public static boolean checkPaymentType(int paymentType) {
        ItemPage appSettings = AppSession.instance.userProfile.getPaymentSettings();
        return appSettings == null || appSettings.getOffset() == paymentType;
    }

    /**
     * Loads products on the selected backend. Play gets the ids and reports to purchaseCallback.
     * The HMS branch requests the ids and answers through listeners. The web branch ignores
     * productIds and requests the list by productType through task 131. Both non-Play branches
     * record the top activity and clear isActive, which later purchase calls read.
     */
    public static void queryProducts(ArrayList<String> productIds, String productType, PurchaseCallback purchaseCallback) {
        if (checkPaymentType(0)) {
            GoogleBillingManager.INSTANCE.queryProductDetails(productIds, false, purchaseCallback);
            return;
        }
        if (checkPaymentType(50256)) {
            PurchaseBase huaweiBilling = HuaweiBilling.INSTANCE;
            try {
                BaseActivity activity = huaweiBilling.activity = ActivityTracker.getTopActivity();
                huaweiBilling.isActive = false;
                IapClient iapClient = Iap.getIapClient(activity);
                ProductInfoReq req = new ProductInfoReq();
                req.setPriceType(0);
                req.setProductIds(productIds);
                // HuaweiProductInfoListener receives productType and 0 for the success case;
                // failures go to PurchaseCallback built with 21.
                iapClient.obtainProductInfo(req).addOnSuccessListener(new HuaweiProductInfoListener(productType, 0))
                        .addOnFailureListener(new app.gifts.PurchaseCallback(21));
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        } else {
            PurchaseBase requestTask = PaymentRequestTask.INSTANCE;
            try {
                requestTask.activity = ActivityTracker.getTopActivity();
                requestTask.isActive = false;
                ((ImageLoader) MainActivity.appState.requestLoader).execute(requestTask, 131, true, productType);
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    /**
     * Queues request task 111 on the shared request loader with the order id, handled by
     * GoogleBillingManager; a failure to queue is only logged.
     */
    public static void requestOrderInfo(String orderId) {
        GoogleBillingManager billingManager = GoogleBillingManager.INSTANCE;
        try {
            ((ImageLoader) MainActivity.appState.requestLoader).execute(billingManager, 111, true, orderId);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Handles the HMS purchase activity result. A null intent, any non-zero return code other than
     * 60051, a failed signature check or any exception ends the purchase through finishPurchase.
     * Return code 0 with a valid signature consumes the purchase instead.
     */
    public static void handlePurchaseResult(Intent intent) {
        HuaweiBilling huaweiBilling = HuaweiBilling.INSTANCE;
        try {
            if (intent == null) {
                huaweiBilling.finishPurchase();
                return;
            }
            // The result intent is parsed with the activity stored on the shared HuaweiBilling
            // instance.
            PurchaseResultInfo info = Iap.getIapClient(huaweiBilling.activity).parsePurchaseResultInfoFromIntent(intent);
            int returnCode = info.getReturnCode();
            if (returnCode != 0) {
                if (returnCode != 60000) {
                    if (returnCode != 60051) {
                        huaweiBilling.finishPurchase();
                        return;
                    }
                    // product already owned: query the owned purchases
                    OwnedPurchasesReq req = new OwnedPurchasesReq();
                    req.setPriceType(0);
                    Iap.getIapClient(huaweiBilling.activity).obtainOwnedPurchases(req).addOnSuccessListener(new app.gifts.PurchaseCallback(25))
                            .addOnFailureListener(new app.gifts.PurchaseCallback(24));
                    // This path does not call finishPurchase; the owned-purchases listeners run
                    // afterwards.
                    huaweiBilling.activity.showMsg("Error occured.Please try again");
                    return;
                }
                huaweiBilling.finishPurchase();
                return;
            }
            // Consumption is reached only when the purchase data verifies against its signature;
            // otherwise the user is told the payment succeeded but signing failed.
            if (HuaweiBilling.verifySignature(info.getInAppPurchaseData(), info.getInAppDataSignature())) {
                huaweiBilling.consumeHuaweiPurchase(info.getInAppPurchaseData());
                return;
            }
            huaweiBilling.activity.showMsg("Pay successful,sign failed");
            huaweiBilling.finishPurchase();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            huaweiBilling.finishPurchase();
        }
    }

    /**
     * Forwards the event name and value to saveOtherProfile on the backend picked by the same
     * checkPaymentType order as the other methods, so the data lands on the singleton of the
     * active payment type.
     */
    public static void logEvent(String firebaseEventObject, Long valueObject) {
        if (checkPaymentType(0)) {
            GoogleBillingManager.INSTANCE.saveOtherProfile(firebaseEventObject, valueObject);
            return;
        }
        if (checkPaymentType(50256)) {
            HuaweiBilling.INSTANCE.saveOtherProfile(firebaseEventObject, valueObject);
            return;
        }
        PaymentRequestTask.INSTANCE.saveOtherProfile(firebaseEventObject, valueObject);
    }
}
