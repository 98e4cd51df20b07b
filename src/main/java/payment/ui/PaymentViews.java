/*
 * Plain holder of five text views and one image view. Callers fill and read the fields directly;
 * the class has no behaviour.
 */
package payment.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class PaymentViews {
    public TextView statusText;
    public TextView titleText;
    public TextView amountText;
    public TextView priceText;
    public ImageView iconView;
    public TextView balanceText;

    public PaymentViews() {
    }
}
