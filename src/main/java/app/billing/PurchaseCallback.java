package app.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Implemented by activities that list products and react to purchase results. getProducts returns
 * the Attachment items delivered through onProductsLoaded.
 */
public interface PurchaseCallback {
	void onProductsLoaded(ArrayList products);
	void onPurchaseCompleted();
	List getProducts();
}
