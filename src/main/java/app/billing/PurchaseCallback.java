/*
 * Activity hooks for loaded products, finished purchases and reading products back.
 */
package app.billing;

import com.mobile.eris.model.Attachment;

import java.util.ArrayList;
import java.util.List;

public interface PurchaseCallback {
	void onProductsLoaded(ArrayList<Attachment> products);
	void onPurchaseCompleted();
	List getProducts();
}
