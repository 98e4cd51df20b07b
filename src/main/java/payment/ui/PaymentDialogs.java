/*
 * Runs the email-code dialogs for payments and the network requests behind them. showCodeDialog
 * inflates the code layout, wires the send, close and acknowledge buttons, and keeps errorText so
 * that later replies can show messages in it. As a ResultListener, onPreExecute turns request
 * codes 135, 137 and 138 into URLs, and onPostExecute handles each reply. A successful 135 reply
 * asks the fragment for the wallet again, 137 and 138 call the LoadCallback stored in the payload
 * items, and failures of 137 or 138 appear in errorText.
 */
package payment.ui;

import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.ClickActionHandler;
import app.deviceinfo.CrashReporter;
import app.gifts.MultiClickListener;
import app.net2.ResultListener;
import app.util2.StringMathUtils;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

public final class PaymentDialogs implements ResultListener {
    public final BaseActivity activity;
    public AlertDialog codeDialog;
    public AlertDialog initialDialog;
    /**
     * Assigned by WalletFragment before the purchase dialog opens; a 135 reply calls
     * requestPayment on it.
     */
    public WalletFragment fragment;
    /**
     * Bound only inside showCodeDialog; until then showError does nothing.
     */
    public TextView errorText;
    public boolean busy;

    public PaymentDialogs(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A null error clears and hides the text, while a non-null error shows it.
     */
    public final void showError(String error) {
        if (errorText != null) {
            if (error != null) {
                errorText.setText(error);
                errorText.setVisibility(View.VISIBLE);
                return;
            }

            errorText.setText("");
            errorText.setVisibility(View.GONE);
        }
    }

    public final void showCodeDialog(String email, LoadCallback loadCallback) {
        BaseActivity activity = this.activity;
        try {
            busy = false;
            final View view = activity.getViewFromLayout(R.layout.user_code, null);
            final AppCompatEditText emailEdit = view.findViewById(R.id.emailEdit);
            final AppCompatButton sendButton = view.findViewById(R.id.btnMailSend);
            final View codeText = view.findViewById(R.id.mailCodeText);
            // 8 is View.GONE. Both code views start hidden, and references to them go to the send
            // button's handler.
            codeText.setVisibility(8);
            final AppCompatEditText codeEdit = view.findViewById(R.id.codeEdit);
            final AppCompatButton ackButton = view.findViewById(R.id.btnAck);
            final View codeInfo = view.findViewById(2131363993);
            codeInfo.setVisibility(8);
            // Replaced on every showCodeDialog call, so error messages always go to the most
            // recently built dialog.
            errorText = view.findViewById(R.id.errorText);
            showError(null);
            // A null email falls back to the signed-in user's address.
            if (email != null) {
                emailEdit.setText(email);
            } else {
                emailEdit.setText(AppSession.instance.currentUser.getEmail());
            }
            sendButton.setOnClickListener(new ClickActionHandler(this, emailEdit, email, view, codeText, codeInfo, 2));
            view.findViewById(R.id.alertClose2).setOnClickListener(new DialogButtonListener(this, 0));
            ackButton.setOnClickListener(new MultiClickListener(this, loadCallback, view, codeEdit, 5));
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
            builder.setView(view);
            // Kept so that DialogButtonListener kind 0 can dismiss this dialog later.
            this.codeDialog = builder.create();
            this.codeDialog.show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onPostExecute(final MainActivity activity, int reqCode, ItemPayload payload) {
        String label = null;
        // On success of 135, the label is shown only as a toast; an unsuccessful 135 reply is
        // ignored.
        if (reqCode == 135) {
            if (payload.isEnabled()) {
                fragment.requestPayment();
                label = payload.getLabel();
                if (label != null) {
                    activity.showToast(label);
                }
            }
        } else if (reqCode == 137) {
            if (payload.isEnabled()) {
                ((LoadCallback) payload.getItems()[2]).onSuccesfull();
                return;
            }
            label = payload.getLabel();
            if (label != null) {
                showError(label);
            }
        } else if (reqCode == 138) {
            if (payload.isEnabled()) {
                label = payload.getLabel();
                if (label != null) {
                    activity.showToast(label);
                }
                ((LoadCallback) payload.getItems()[3]).onSuccesfull();
                return;
            }
            label = payload.getLabel();
            if (label != null) {
                showError(label);
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int reqCode, Object... objectToBeRequeated) {
        if (reqCode == 135) {
            String url = AppUtils.getString(R.string.check_mail_code_url);
            String email = (String) objectToBeRequeated[0];
            String mailCode = (String) objectToBeRequeated[1];
            String code = (String) objectToBeRequeated[2];
            if (AppUtils.isEmpty(email) || AppUtils.isEmpty(mailCode) || AppUtils.isEmpty(code)) {
                return url;
            }
            StringBuilder addStringValues = new StringBuilder(url).append("?email=").append(email).append("&mailCode=").append(mailCode);
            String string = "&enteredCode=";
            return StringMathUtils.appendTwoStrings(addStringValues, string, code);
        } else if (reqCode == 137) {
            StringBuilder builder = new StringBuilder();
            // Argument 0 goes after whatever appendFormatted wrote, followed by &code= and
            // argument 1. No emptiness check is made here.
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.send_mail_url, new Object[0], builder, "?email=");
            return builder.append(objectToBeRequeated[0]).append("&code=").append(objectToBeRequeated[1]).toString();
        } else if (reqCode == 138) {
            String url2 = AppUtils.getString(R.string.mon_temp_url);
            String email = (String) objectToBeRequeated[0];
            String mailCode = (String) objectToBeRequeated[1];
            String code = (String) objectToBeRequeated[2];
            if (AppUtils.isEmpty(email) || AppUtils.isEmpty(mailCode) || AppUtils.isEmpty(code)) {
                return url2;
            }
            StringBuilder addStringValues = new StringBuilder(url2).append("?email=").append(email).append("&mailCode=").append(mailCode);
            String string = "&enteredCode=";
            return StringMathUtils.appendTwoStrings(addStringValues, string, code);
        } else {
            // Any other request code gives a null URL.
            return null;
        }
    }

}
