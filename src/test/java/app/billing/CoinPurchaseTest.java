package app.billing;

import android.content.Intent;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.profile.UpdateUserFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The coin top-up screen: the config's coin packs, priced by the phone's store; a purchase the server does not confirm gives no coins. */
@RunWith(RobolectricTestRunner.class)
public class CoinPurchaseTest extends AppRun {

    @After
    public void noStore() {
        BillingClient.setTestStore(null);
    }

    @Test
    public void aPurchaseTheServerDoesNotConfirmLeavesTheCoins() throws Exception {
        // the phone's store prices each pack and reports it bought
        BillingClient.setTestStore(new BillingClient.Store() {
            public List<ProductDetails> productDetails(QueryProductDetailsParams params) {
                List<ProductDetails> all = new ArrayList<>();
                for (QueryProductDetailsParams.Product p : params.getProductList())
                    all.add(new ProductDetails(p.getProductId(), p.getProductType(), p.getProductId(), p.getProductId(),
                            List.of(new ProductDetails.OneTimePurchaseOfferDetails("$4.99", 4_990_000L, "USD", "offer"))));
                return all;
            }

            public List<Purchase> purchases(String type) {
                return List.of(new Purchase(List.of("coin500"), "token-1", "GPA.1", Purchase.PurchaseState.PURCHASED));
            }

            public BillingResult launch(BillingFlowParams params) {
                return new BillingResult(BillingClient.BillingResponseCode.OK, "");
            }
        });
        MainActivity main = signUp("Buyer One", "buyer@example.org", "secret12");
        TopUpCoinsActivity top = open(new Intent(main, TopUpCoinsActivity.class));
        ViewGroup packs = top.findViewById(R.id.container_items);
        assertTrue(await(() -> packs.getChildCount() == 7));

        ((ViewGroup) packs.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(await(() -> {
            try {
                return serverLog().contains("POST /rest/payment/consume");
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals(0, UpdateUserFragment.getInstance().getCoinAmount());
    }
}
