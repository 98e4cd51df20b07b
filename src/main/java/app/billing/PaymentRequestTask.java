/*
 * Runs the web payment flow as a request task on the shared request loader: onPreExecute builds
 * the query string for each task id and onPostExecute handles its response. Task 131 loads a
 * product list and hands it to the current activity if that activity implements PurchaseCallback.
 * Task 132 fetches a payment URL and opens WebPaymentActivity. Task 133 reports the web payment
 * result and applies the returned account data. The single INSTANCE carries state between these
 * steps: product is set before 132 and read by 133, payResult keeps the 132 response, and
 * resultParam feeds the 133 query.
 */
package app.billing;

import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;


import app.storage.ImageLoader;

import app.ui4.AppSession;

import app.util2.StringMathUtils;

import config2.AppConfig;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.WebPaymentActivity;
import com.mobile.eris.model.AttributeSet2;
import com.mobile.eris.model.Attachment;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.NodeRecord;
import com.mobile.eris.model.Order;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentRequestTask extends PurchaseBase {
    public static final PaymentRequestTask INSTANCE = new PaymentRequestTask();
    /**
     * Product being bought; set by PaymentManager.startOrder before task 132, then used by task
     * 133 to build its query and choose coin or VIP handling.
     */
    public Attachment product;
    /**
     * Payment URL, stored as the key, and the sorted form fields from the last task-132 response.
     */
    public AttributeSet2 payResult;
    /**
     * Extra value appended as &result= to the task-133 query when not null; reset to null whenever
     * a payment URL opens the web screen.
     */
    public String resultParam;


    @Override
    public final void onPostExecute(MainActivity mainActivity, int taskId, ItemPayload requestResult) throws JSONException {
        if (requestResult != null && requestResult.isEnabled()) {
            if (taskId == 131) {
                JSONObject resultJSONObject = requestResult.getExtras();
                Attachment[] productIds = null;
                // data may be an array, parsed element by element, or a single value wrapped in a
                // one-element array that holds null when the value is JSON null. Missing data or
                // an empty array yields an empty list, which is still delivered.
                if (!resultJSONObject.isNull("data")) {
                    Object tranferData = resultJSONObject.get("data");
                    if (tranferData instanceof JSONArray) {
                        JSONArray data = (JSONArray) tranferData;
                        if (data != null && data.length() > 0) {
                            productIds = new Attachment[data.length()];
                            for (int i = 0; i < data.length(); i++) {
                                productIds[i] = app.json.AppUtils.parseProduct(data.getJSONObject(i));
                            }
                        }
                    } else {
                        productIds = new Attachment[]{!AppUtils.isJsonNull(tranferData) ? app.json.AppUtils.parseProduct((JSONObject) tranferData) : null};
                    }
                }
                ArrayList<Attachment> products = new ArrayList<>();
                if (productIds != null) {
                    for (Attachment product : productIds) {
                        products.add(product);
                    }
                }
                // Results are dropped when the activity does not implement PurchaseCallback.
                if (this.activity instanceof PurchaseCallback) {
                    PurchaseCallback purchaseCallback = (PurchaseCallback) this.activity;
                    purchaseCallback.onProductsLoaded(products);
                    return;
                }
            } else if (taskId == 132) {
                JSONObject data = requestResult.getExtras().getJSONObject("data");
                AttributeSet2 result = new AttributeSet2(0);
                // payUrl becomes the result key; without it payResult is still stored but the web
                // screen is not opened.
                if (!data.isNull("payUrl")) {
                    result.setKey(data.getString("payUrl"));
                }
                Object dataObject = data.get("dataMap");
                if (dataObject instanceof JSONObject) {
                    // The TreeMap keeps the dataMap fields in key order, and every value is read
                    // as a string.
                    TreeMap<String, String> runProperies = new TreeMap<>();
                    Iterator<String> keys = ((JSONObject) dataObject).keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        runProperies.put(key, ((JSONObject) dataObject).getString(key));
                    }
                    result.setAttributes(runProperies);
                }
                payResult = result;
                // isActive marks a web payment in progress before WebPaymentActivity starts.
                if (result.getKey() != null) {
                    isActive = true;
                    resultParam = null;
                    Intent intent = new Intent(mainActivity, WebPaymentActivity.class);
                    mainActivity.startActivity(intent);
                    return;
                }
            } else if (taskId == 133) {
                Order order = new Order();
                // The response's account fields are copied into an Order, and the current user is
                // updated only with fields that are present, so missing or empty values keep the
                // old ones.
                app.json.AppUtils.applyAccountInfo(order, (JSONObject) requestResult.getExtras().get("data"));

                if (order.getHandler() != null) {
                    AppSession.instance.currentUser.setHandler(order.getHandler());
                }
                if (order.getListener() != null) {
                    AppSession.instance.currentUser.setListener(order.getListener());
                }
                if (!AppUtils.isEmpty(order.getStatus())) {
                    AppSession.instance.currentUser.setStatus(order.getStatus());
                }
                if (order.getEndedAt() != null) {
                    AppSession.instance.currentUser.setEndedAt(order.getEndedAt());
                }
                try {
                    Attachment product = this.product;
                    // Mime type C runs the coin result handler and V the VIP handler; any other
                    // type skips both but still removes the cached OTHER_PROFILE_INFO entry and
                    // clears the last purchase. A null product leaves all of this undone.
                    if (product != null) {
                        if ("C".equals(product.getMimeType())) {
                            onCoinPurchaseResult(this.product.getFileName(), null);
                        } else if ("V".equals(this.product.getMimeType())) {
                            onVipPurchaseResult(this.product.getFileName());
                        }

                        ((ImageLoader) MainActivity.appState.chatTask).remove("OTHER_PROFILE_INFO");
                        clearLastPurchase();
                        return;
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
        }
    }


    @Override
    public final String onPreExecute(MainActivity mainActivity, int taskId, Object... args) {

        Long nowTime = DateUtils.nowGmt();
        String spKey;
        try {
            // sp_key is the encrypted pair of user id and current GMT time, which is also sent in
            // plain as sp_time; if encryption throws, the literal no-key is sent.
            String encriptSeed = AppSession.instance.currentUser.getUserId() + "-" + nowTime;
            String key = AppConfig.key;
            spKey = AppUtils.encrypt(encriptSeed, "uyKGoprs");
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            spKey = "no-key";
        }

        String otherProfilePars = getOtherProfileParam();
        boolean noOtherProfile = AppUtils.isEmpty(otherProfilePars);
        String currencyParams = "";
        if (noOtherProfile) {
            otherProfilePars = "";
        }
        try {
            Currency currency;
            try {
                // The user's city value is used as a country code, lower-cased as language and
                // upper-cased as country; for de this gives the Locale de_DE and the currency EUR.
                // Any failure, including a code with no currency, falls back to the US locale.
                String countryCode = AppSession.instance.currentUser.getCity();
                currency = Currency.getInstance(new Locale(countryCode.toLowerCase(AccountHelper.DEFAULT_LOCALE),
                        countryCode.toUpperCase()));
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
                currency = Currency.getInstance(Locale.US);
            }
            // The trailing & joins the currency block to sp_key; if building it fails,
            // currencyParams stays empty and the query begins at sp_key.
            currencyParams = "currencyCode=" + currency.getCurrencyCode() + "&currencyName=" + currency.getDisplayName()
                    + "&currencySymbol=" + currency.getSymbol() + "&currencyFraction="
                    + currency.getDefaultFractionDigits() + "&";
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
        String params = currencyParams + "sp_key=" + spKey + "&sp_time=" + nowTime + otherProfilePars;
        String param;
        if (taskId == 131) {
            // product list of the requested type
            StringBuilder builder = new StringBuilder();
            // The product list URL comes from a string resource followed by ?type= and the
            // requested type from args[0].
            StringFormatter.appendFormatted(2131953148, new Object[0], builder, "?type=");
            param = builder.append(args[0]).append("&lang=")
                    .append(AccountHelper.getInstance().getLanguage(mainActivity, true))
                    .append("&countryCode=").append(AppSession.instance.currentUser.getCity()).append("&")
                    .append(params).toString();
            return param;
        } else if (taskId == 132) {
            // args[0] must be the Attachment being paid for; its fields map in turn to the
            // productId, type, currency, value, noDiscountValue, title, description and sp_token
            // parameters.
            Attachment payloadItem = (Attachment) args[0];
            param = AppUtils.getString(2131953141) + "?productId=" + payloadItem.getFileName() + "&type=" + payloadItem.getMimeType()
                    + "&currency=" + payloadItem.getChecksum() + "&value=" + payloadItem.getPath()
                    + "&noDiscountValue=" + payloadItem.getDescription() + "&title=" + payloadItem.getThumbnailUrl()
                    + "&description=" + payloadItem.getCaption() + "&sp_token=" + payloadItem.getSource() + "&"
                    + params;

            return param;
        } else if (taskId == 133) {
            // web payment result with the previous balance and membership
            AppSession session = AppSession.instance;
            NodeRecord handler = session.currentUser.getHandler();
            // prevCoins is the handler's sort order, or 0 when there is no handler or it has no
            // sort order.
            int subscriptionId = handler != null && handler.getSortOrder() != null ? handler.getSortOrder().intValue() : 0;
            String accountId = session.currentUser.getStatus();

            StringBuilder builder = new StringBuilder();
            StringFormatter.appendFormatted(2131953147, new Object[0], builder, "?webpay=true&type=");
            param = StringMathUtils.appendTwoStrings(builder.append(this.product.getMimeType()).append("&prevCoins=")
                    .append(subscriptionId).append("&prevMembership="), accountId, otherProfilePars);

            if (this.resultParam != null) {
                return StringMathUtils.newBuilderPair(param, "&result=").append(this.resultParam).toString();
            }

            return param;

        }
        return null;
    }


}
