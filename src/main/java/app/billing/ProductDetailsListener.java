/*
 * Converts a Google Play product details response into Attachment records and passes them to the
 * PurchaseCallback given at construction.
 */
package app.billing;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.mobile.eris.model.Attachment;

import java.util.ArrayList;

public final class ProductDetailsListener implements ProductDetailsResponseListener {
    public final PurchaseCallback callback;

    public ProductDetailsListener(PurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        try {
            int responseCode = billingResult.getResponseCode();
            // A non-OK response or a null result means the callback is never called, so the caller
            // gets nothing rather than an empty list.
            if (responseCode == BillingResponseCode.OK && productDetailsResult != null) {
                ArrayList out = new ArrayList();
                for (ProductDetails detail : productDetailsResult.getProductDetailsList()) {
                    Attachment attachment = new Attachment(0);
                    attachment.setFileName(detail.getProductId());
                    // Products without a one-time offer are still added, but they get no currency,
                    // formatted price or size; only id, title, description and payload are set.
                    if (detail.getOneTimePurchaseOfferDetails() != null) {
                        attachment.setChecksum(detail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        attachment.setPath(detail.getOneTimePurchaseOfferDetails().getFormattedPrice());
                        long aam = detail.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                        // Micros are divided by one million before UiUtils.roundTwoDecimals, so
                        // 4,990,000 micros becomes 4.99.
                        attachment.setSize(UiUtils.roundTwoDecimals(((double) aam) / 1000000.0d));
                    }
                    // The title goes to the thumbnail URL and the description to the caption.
                    // PurchaseBase.showPurchaseMessage reads them back from these fields.
                    attachment.setThumbnailUrl(detail.getTitle());
                    attachment.setCaption(detail.getDescription());
                    attachment.setPayload(detail);
                    out.add(attachment);
                }
                callback.onProductsLoaded(out);
            }
        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
