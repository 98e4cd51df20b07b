/*
 * Supports Huawei in-app purchases by checking purchase signatures, consuming owned purchases and
 * ending a purchase session. verifySignature is a static check over the signed text.
 * consumeHuaweiPurchase sends a consume request through the IapClient for the stored activity.
 * finishPurchase clears the isActive flag inherited from PurchaseBase and then notifies that
 * activity.
 */
package app.billing;

import config2.AppConfig;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.gifts.ActionDispatcher;
import app.storage.ImageLoader;

import android.util.Base64;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.InAppPurchaseData;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class HuaweiBilling extends PurchaseBase {
    public static final HuaweiBilling INSTANCE = new HuaweiBilling();

    /**
     * Returns true only when both inputs are non-null and the SHA256WithRSA signature over the
     * UTF-8 bytes of signed verifies. Null input, a bad key, bad Base64 or any other exception
     * gives false, and the exception is logged.
     */
    public static boolean verifySignature(String signed, String signature) {
        boolean verifyResult = false;
        if (signed != null && signature != null) {
            try {
                String huaweiKey = AppConfig.huaweiKey;
                // The key text comes from AppUtils.applyKey on the embedded string and is then
                // read as default-flag Base64 into an X.509 key spec.
                String publicKeyStr = AppUtils.applyKey("q4ASJ/FhEfUXM/lpvOhN4Ue5HI3BUyvWvIjNhsPwo+OpDX/45+Q5gg/BNT+IrKNaQxE+L2wtX7+Obxzjmng5biKF6vWb3eV5XLWzSYZ2RDX00UfpyD8FueLfe6UpveXo2DAJMNlKBsfcJN93RoLjR+Q2xL0boYPiazv+bgJ/dOxJ9Awr0IQMaG50cYzqPcG+hIz3MDRxcE8fHmkNK2ExijLtp/Oir9vyfls/FbT6og7+v/1IQ0AZZPMzQRxZ9/hfzfCisKOmUhc10i0uGWYyrV+L+KWWn2RG6FoKUzkdtMBrC+sxzjvhiCYt3qNsRmgA9JCz1BcZAwW8J6fIbqwLTlzA/1q6lfhF75p+DbPVhDNIA3MtJD+Zc+JLVImZojCYV6EQ0aGp2JHsTU+CRosxoNL3PjiJXw+o/7rlRjtgdrmsHPIKz33XVe7NAB1jmnKzC7/HqRg5jWKkO/U5E+84VUV6ilpFHsIL6Py+h6wnx/c/aWryplkC+GW39HmJiKqItQaEa4DBTryDCxMg6QjawhxvH3mRJ8cJcQzM1O97yErapGOAr8HnDSxk1jrg5+IT/JH3ar6HIxU19mlVgABT4KwB1LFs1CaQTNKo8Ef5xusTf+g85P7M/0hsP3Oy+B0hIeTGG4AqkIwdz4u4/cYiS0PTXpg5L8xn7zj/XSkNjixbatNkoxOCRsQxJOg7jGukQhRQVHi0kz/XvFBJJuPMHSpmDkpllIwB7upb4XQO3dxSHS7B7rZbYw==",
                        "uyKGoprs");
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                byte[] encodedKey = Base64.decode(publicKeyStr, 0);
                PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
                Signature signature2 = Signature.getInstance("SHA256WithRSA");
                signature2.initVerify(publicKey);
                signature2.update(signed.getBytes("utf-8"));
                // The signature is Base64 too and is decoded with the same default flags.
                verifyResult = signature2.verify(Base64.decode(signature, 0));
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
        return verifyResult;
    }

    /**
     * Pulls the token from the purchase data string and asks Huawei IAP to consume it. Success
     * goes to an ActionDispatcher tagged 18 with the parsed data. Failure goes to
     * app.gifts.PurchaseCallback tagged 29, a different type from this package's PurchaseCallback.
     * Nothing here catches exceptions, so they reach the caller.
     */
    public final void consumeHuaweiPurchase(String purchaseStr) {
            IapClient mClient = Iap.getIapClient(this.activity);
            InAppPurchaseData iapData = new InAppPurchaseData(purchaseStr);
            ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
            consumeOwnedPurchaseReq.setPurchaseToken(iapData.getPurchaseToken());
            mClient.consumeOwnedPurchase(consumeOwnedPurchaseReq)
            .addOnSuccessListener(new ActionDispatcher(this, iapData, 18))
            .addOnFailureListener(new app.gifts.PurchaseCallback(29));
    }

    public final void finishPurchase() {
            try {
                // isActive is cleared before the callback, so code run from onPurchaseCompleted
                // already sees the session as over.
                this.isActive = false;
                if (this.activity instanceof PurchaseCallback) {
                    ((PurchaseCallback)this.activity).onPurchaseCompleted();
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
}
