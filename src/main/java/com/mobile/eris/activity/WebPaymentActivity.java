/*
 * Shows a payment page in a WebView. The URL and extra headers come from the payResult held by
 * PaymentRequestTask.INSTANCE, so that result must be set before this screen opens. When the
 * screen closes, the follow-up runs unless checkPaymentType(0) passes. It first notifies the
 * activity that started the purchase, if that activity implements PurchaseCallback. It then runs
 * task 133 with the request.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import app.billing.PaymentManager;
import app.billing.PaymentRequestTask;
import app.billing.PurchaseBase;
import app.billing.PurchaseCallback;
import com.mobile.eris.R;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;

public class WebPaymentActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle instance){

        super.onCreate(instance);

        try{

            this.setContentView(2131558477);

            //Init Toolbar
            Toolbar appToolBar = (Toolbar)this.findViewById(R.id.web_payment_toolbar);
            appToolBar.setTitle(AppUtils.getString(2131952876));

            this.setSupportActionBar(appToolBar);
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            WebView webView = (WebView)this.findViewById(R.id.payment_web_view);
            PaymentRequestTask payTask = PaymentRequestTask.INSTANCE;
            // The key is the URL and the attributes are extra HTTP headers. A missing payResult
            // throws, and the exception is logged.
            webView.loadUrl(payTask.payResult.getKey(), payTask.payResult.getAttributes());
        }
        catch(Throwable e){
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        try{

            if (item.getItemId() == android.R.id.home){
                this.finish();
            }

            return super.onOptionsItemSelected(item);
        }
        catch(Throwable e){
            CrashReporter.instance.logError(e, true);
        }

        // True is returned only after an exception.
        return true;
    }


    @Override
    public final void finish() {

        // The screen is closed first, then the purchase follow-up runs.
        super.finish();

        PaymentManager paymentManager = PaymentManager.INSTANCE;
        if(!paymentManager.checkPaymentType(0)){
            PurchaseBase request = PaymentRequestTask.INSTANCE;
            try{
                BaseActivity activity = request.activity;
                // The callback fires only if the requester implements PurchaseCallback, but task
                // 133 runs either way.
                if(activity instanceof PurchaseCallback){
                    ((PurchaseCallback) activity).onPurchaseCompleted();
                }
                ((ImageLoader) ((MainActivity)TaskHandler.getInstance().context).appState.activityRef).execute(request, 133, true);
            }
            catch(Throwable e){
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
