/*
 * Turns a Huawei product info result into Attachment records and hands them to the activity held
 * by HuaweiBilling.INSTANCE, if that activity implements PurchaseCallback. Each record carries the
 * product source given to the constructor. The fields are filled the same way
 * ProductDetailsListener fills them, so PurchaseBase.showPurchaseMessage can match products from
 * either store.
 */
package app.billing;

import com.huawei.hmf.tasks.OnSuccessListener;
import app.deviceinfo.CrashReporter;

import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.mobile.eris.model.Attachment;

import java.util.ArrayList;

public final class HuaweiProductInfoListener implements OnSuccessListener {
    public final String productSource;

    /**
     * Both branches store productType in the same way, so i does not change the result.
     */
    public HuaweiProductInfoListener(String productType, int i) {
        switch (i) {
            case 1:
                this.productSource = productType;
                return;
            default:
                HuaweiBilling huaweiBilling = HuaweiBilling.INSTANCE;
                this.productSource = productType;
                return;
        }
    }

    @Override // com.huawei.hmf.tasks.OnSuccessListener
    public void onSuccess(Object result) {
        ProductInfoResult infoResult = (ProductInfoResult) result;
        // A null result or an empty product list produces no callback at all.
        if (infoResult != null) {
            try {
                if (!infoResult.getProductInfoList().isEmpty()) {
                    ArrayList list = new ArrayList();
                    for (ProductInfo item : infoResult.getProductInfoList()) {
                        Attachment attachment = new Attachment(0);
                        // Price goes to path, currency to checksum, product id to file name, and
                        // name and description to thumbnail URL and caption. This matches the
                        // layout used for Google products.
                        attachment.setPath(item.getPrice());
                        attachment.setChecksum(item.getCurrency());
                        attachment.setMimeType(productSource);
                        attachment.setFileName(item.getProductId());
                        attachment.setPayload(item);
                        attachment.setThumbnailUrl(item.getProductName());
                        attachment.setCaption(item.getProductDesc());
                        list.add(attachment);
                    }
                    // The list is dropped silently when the activity does not implement
                    // PurchaseCallback.
                    if (HuaweiBilling.INSTANCE.activity instanceof PurchaseCallback) {
                        ((PurchaseCallback) HuaweiBilling.INSTANCE.activity).onProductsLoaded(list);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
