package app.shop;

import android.view.View;

import com.mobile.eris.model.Product;
import com.mobile.eris.model.PurchaseRequest;

/**
 * The shop's product list. A buy click (ClickHandler kind 7) fills a PurchaseRequest for the
 * session's user and hands it to purchase. No screen of the app builds this list yet.
 */
public final class ProductListAdapter {

    /** The buyer: the signed-in user's id. */
    public static final class Session {
        public Long userId;
    }

    public final Session session = new Session();

    /**
     * Starts buying a product: its buy button is disabled so it is not pressed twice. Billing stays
     * unpaid, so no payment is made for the request.
     */
    public static void purchase(ProductListAdapter adapter, View buyButton, PurchaseRequest request, Product product) {
        if (buyButton != null) {
            buyButton.setEnabled(false);
        }
    }
}
