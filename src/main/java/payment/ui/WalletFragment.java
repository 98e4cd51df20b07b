/*
 * Shows the user's wallet in a bottom dialog and handles the two requests behind it.
 * requestPayment submits 134; onPreExecute maps 134 to the purchase URL and 136 to the diamond
 * URL, and onPostExecute parses each reply into plan. A successful 134 wallet opens the wallet
 * dialog through bindView, and any other 134 result opens the purchase dialog through
 * PaymentDialogs. A successful 136 sets paymentDone and rebinds the existing view. lastRequestTime
 * and requestPending are shared with BuyClickListener and PurchaseCallback under this object's
 * lock.
 */
package payment.ui;

import app.ui4.AppSession;
import app.ui4.GridPager;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.media2.ClickHandler;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.DismissListener2;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ContentRecord;
import com.mobile.eris.model.PagedResponse;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.profile.ProfileCallback;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class WalletFragment extends GridPager implements ResultListener {
    public View rootView;
    public BaseActivity activity;
    public AlertDialog dialog;
    /**
     * The last parsed wallet. bindView and ActionClickListener dereference it, so it must be
     * non-null when they run.
     */
    public PagedResponse plan;
    /**
     * Set by a successful 136 reply and cleared whenever a new wallet dialog opens.
     */
    public boolean paymentDone;
    public TextView statusText;
    public PaymentDialogs paymentDialogs;
    public ProfileCallback profile;
    /**
     * Null until the first accepted bonus click; used for the 2000 ms debounce.
     */
    public Long lastRequestTime;
    /**
     * Set when request 136 is sent and cleared by the next accepted bonus click.
     */
    public boolean requestPending;

    /**
     * Paging is not used here, so loading a page does nothing.
     */
    @Override
    public final void loadPage(int pageNumber) {

    }

    public final void bindView(final View v) {
        rootView = v;
        BaseActivity activity = this.activity;
        Point displaySize = AppUtils.getDisplaySize(activity);
        GridView wallUserView = v.findViewById(R.id.walletUserView);
        LinearLayout.LayoutParams params = (LayoutParams) wallUserView.getLayoutParams();
        // Grid height is a quarter of the screen for up to five records (or none) and a third
        // above that. On a 2400px-tall screen that gives 600 or 800.
        if (plan.getRecords() == null || plan.getRecords().size() <= 5) {
            params.height = displaySize.y / 4;
        } else {
            params.height = displaySize.y / 3;
        }
        wallUserView.setLayoutParams(params);
        final TextView itemText = v.findViewById(R.id.moneyTitle);
        final View itemInfo = v.findViewById(R.id.moneyInfo);
        final TextView titleText = v.findViewById(R.id.faqTitle);
        final View infoView = v.findViewById(R.id.faqInfo);
        final View closeView = v.findViewById(R.id.walletClose);
        final View bonusLayout = v.findViewById(R.id.bonusLayout);
        statusText = v.findViewById(R.id.bonusStatusText);
        final boolean list_empty = plan.getRecords() == null || plan.getRecords().size() == 0;
        if (plan.getPage() != null) {
            AppSession.instance.currentUser.setPage(plan.getPage());
        }
        int diamonds = 0;
        int amount = 0;
        int max_add_diamond = 0;
        AppSession session = AppSession.instance;
        // The diamond balance comes from the listener's sort order and stays 0 when either is
        // missing.
        if (session.currentUser.getListener() != null && session.currentUser.getListener().getSortOrder() != null) {
            diamonds = session.currentUser.getListener().getSortOrder();
        }
        if (session.userProfile.getCoinSettings().getBatchSize() != null) {
            amount = session.userProfile.getCoinSettings().getBatchSize();
        }
        if (session.userProfile.getCoinSettings().getMaxRadius() != null) {
            max_add_diamond = session.userProfile.getCoinSettings().getMaxRadius();
        }
        TextView diamondText = v.findViewById(R.id.userDiamond);
        TextView amountText = v.findViewById(R.id.userMoney);
        diamondText.setText(String.valueOf(diamonds));
        // Converts the balance to money: 250 diamonds, max 100 and amount 5 give 2.5 × 5 = 12.5,
        // which rounds to 13. When max is 0 the text is left unchanged.
        if (max_add_diamond > 0) {
            amountText.setText(String.valueOf(Math.round((float) diamonds / max_add_diamond * amount)));
        }
        // The bonus appears only when at least one full batch of max_add_diamond is held.
        if (diamonds >= max_add_diamond && max_add_diamond > 0) {
            bonusLayout.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(AppUtils.getString(R.string.txt_diamond_bonus));
            TextView diamondText2 = v.findViewById(R.id.bonusDiamond);
            TextView amountText2 = v.findViewById(R.id.bonusMoney);
            // Integer division keeps whole batches only: 250 with max 100 gives 200. The payout
            // amount then becomes 2 × 5 = 10.
            int cash_diamond_amount = (diamonds / max_add_diamond) * max_add_diamond;
            diamondText2.setText(String.valueOf(cash_diamond_amount));
            amount = (cash_diamond_amount / max_add_diamond) * amount;
            amountText2.setText(String.valueOf(amount));
            // The button carries these rounded values, so the confirmation and request use whole
            // batches.
            v.findViewById(R.id.btnGetBonus).setOnClickListener(new BuyClickListener(this, cash_diamond_amount, amount));
        } else {
            bonusLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            // Without a bonus, the status text shows the max_add_diamond threshold instead.
            statusText.setText(AppUtils.getString(R.string.txt_diamond_sub, String.valueOf(max_add_diamond)));
            if (list_empty) {
                infoView.setVisibility(View.GONE);
            }
        }
        if (list_empty) {
            v.findViewById(2131364001).setVisibility(View.GONE);
        } else if (adapter == null) {
            DismissClickListener adapter2 = new DismissClickListener(plan.getRecords().toArray(new ContentRecord[0]), 0);
            adapter2.activity = activity;
            adapter = adapter2;
            attachTo(wallUserView);
        } else {
            adapter.setItems(plan.getRecords().toArray(new ContentRecord[0]));
            adapter.notifyDataSetChanged();
        }
        ViewHelper.underlineText(itemText);
        ViewHelper.underlineText(titleText);
        // Kind 0 shows the multiplier help dialog, and kind 1 opens the payment method screen.
        itemInfo.setOnClickListener(new ActionClickListener(this, 0));
        infoView.setOnClickListener(new ActionClickListener(this, 1));
        closeView.setOnClickListener(new ClickHandler(this, closeView, 12));
    }

    @Override
    public final void onPostExecute(final MainActivity activity, int reqCode, ItemPayload payload) {
        if (reqCode == 134) {
            if (payload.isEnabled()) {
                // plan is replaced even when parsing yields null or an unsuccessful wallet.
                PagedResponse wallet = app.json.AppUtils.parseWallet(payload.getExtras());
                plan = wallet;
                final BaseActivity baseActivity = this.activity;
                if (wallet != null && wallet.isSuccess()) {
                    try {
                        // Cleared so bindView creates a fresh adapter and attaches it to the new
                        // dialog's grid.
                        adapter = null;
                        paymentDone = false;
                        final View v = baseActivity.getViewFromLayout(R.layout.wallet, null);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity, R.style.BottomPopAnim);
                        builder.setView(v);
                        dialog = builder.create();
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        // Pins the dialog to the bottom edge, centered horizontally.
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        dialog.getWindow().setAttributes(params);
                        View rec_layout = v.findViewById(R.id.wallset);
                        rec_layout.setLayoutParams(new LayoutParams(-1, -2));
                        // Binds before show so the dialog first appears with its content filled
                        // in.
                        bindView(v);
                        dialog.setOnDismissListener(new DismissListener2(this, 1));
                        dialog.show();
                    } catch (Exception e2) {
                        CrashReporter.instance.logError(e2, true);
                    }
                } else {
                    // A single PaymentDialogs is created lazily and reused for later failures.
                    if (paymentDialogs == null) {
                        paymentDialogs = new PaymentDialogs(baseActivity);
                    }
                    PaymentDialogs paymentDialogs = this.paymentDialogs;
                    BaseActivity activity2 = paymentDialogs.activity;
                    try {
                        // Linking back lets a successful 135 reply call requestPayment on this
                        // fragment.
                        paymentDialogs.fragment = this;
                        final View v = activity2.getViewFromLayout(R.layout.purchase_dialog, null);
                        final TextView itemInfo = v.findViewById(R.id.tipsLink);
                        ViewHelper.underlineText(itemInfo);
                        // Kind 1 requests order info; kind 2, on the enter-code button, dismisses
                        // the initial dialog.
                        itemInfo.setOnClickListener(new DialogButtonListener(paymentDialogs, 1));
                        v.findViewById(R.id.btnEnterCode).setOnClickListener(new DialogButtonListener(paymentDialogs, 2));
                        v.findViewById(R.id.alertClose).setOnClickListener(new ClickHandler(paymentDialogs, v, 13));
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity2, R.style.AlertDialog);
                        builder.setView(v);
                        paymentDialogs.initialDialog = builder.create();
                        paymentDialogs.initialDialog.show();
                    } catch (Exception e2) {
                        CrashReporter.instance.logError(e2, true);
                    }
                }
            }
        } else if (reqCode == 136) {
            // Rebinds with the new plan only if a wallet view has already been bound.
            if (payload.isEnabled()) {
                paymentDone = true;
                plan = app.json.AppUtils.parseWallet(payload.getExtras());
                View v = rootView;
                if (v != null) {
                    bindView(v);
                }
            } else {
                // statusText is set by bindView, so it must have run before a failed 136 reply
                // arrives.
                statusText.setText(payload.getLabel());
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int reqCode, Object... objectToBeRequeated) {
        if (reqCode == 134) {
            return AppUtils.getString(R.string.purchase_url);
        } else if (reqCode == 136) {
            StringBuilder builder = new StringBuilder();
            // Argument 0 follows whatever appendFormatted wrote, then &paymentAmount= and argument
            // 1. From PurchaseCallback these are 200 and 10 for the example above, ending in
            // 200&paymentAmount=10.
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.diamond_url, new Object[0], builder, "?type=D&diamondAmount=");
            return builder.append(objectToBeRequeated[0]).append("&paymentAmount=").append(objectToBeRequeated[1]).toString();
        } else {
            return null;
        }
    }

    public final void requestPayment() {
        try {
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ((ImageLoader) MainActivity.services.imageLoader).execute(this, 134, true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
