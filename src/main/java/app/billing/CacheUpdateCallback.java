/*
 * Receives the loaded product list from the purchase flow, tags each product by whether the banner
 * knows it as a coin or a duration product, then stores the list on the banner and signals the
 * task callback. Any exception is logged rather than thrown. Purchase completion does nothing, and
 * it supplies no products of its own.
 */
package app.billing;

import app.deviceinfo.CrashReporter;
import app.ui2.TaskCallback;

import com.mobile.eris.model.Attachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CacheUpdateCallback implements PurchaseCallback{
    public final DiscountBanner cache;
    public final TaskCallback callback;
    
    public CacheUpdateCallback(DiscountBanner dis,TaskCallback pc){
        this.cache=dis;
        this.callback=pc;
    }
	
	@Override
	public void onPurchaseCompleted() {
		
	}

	@Override
	public void onProductsLoaded(ArrayList<Attachment> _arr) {
        try {
            for (Attachment r:_arr) {
                // The coin lookup is tried first, so a name found by both lookups gets C, and a
                // name found by neither keeps its current mime type.
                if(cache.findCoinProduct(r.getFileName())!=null){
                    r.setMimeType("C");
                }else if(cache.findDurationProduct(r.getFileName())!=null){
                    r.setMimeType("V");
                }
            }
            cache.applyPeriodLabels(_arr);
            cache.offers=_arr;
            callback.onSuccesfull();
        }catch (Exception e){
            CrashReporter.instance.logError(e,true);
        }
	}

	@Override
	public List getProducts() {
		return Collections.EMPTY_LIST;
	}

}
