/*
 * Builds the coin dialogs shown over the current top activity. showCoinOffer inflates an offer
 * layout with the user's coin total, the cost, a message, an optional hint and an optional
 * referral row. It then wires its buttons to listeners that receive this instance and the caller's
 * CallbackListener. showCoinPrompt is a static standard alert showing the coin balance, and its OK
 * button leads to the top-up screen.
 */
package app.ui4;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.deviceinfo.AppUtils;
import app.deviceinfo.ViewHelper;
import app.ui.SelectItemClickListener;

import com.mobile.eris.R;
import com.mobile.eris.profile.UpdateUserFragment;

public final class CoinDialogs {
	
	
	public static final CoinDialogs INSTANCE = new CoinDialogs();
	/**
	 * Holds the most recently shown offer dialog; each showCoinOffer call replaces it, and the
	 * button listeners are given this shared instance rather than the dialog itself.
	 */
	public AlertDialog dialog;
	
	
	public void showCoinOffer(int cost, String message, String hint, String buttonText, String gameType, CallbackListener callback) {
		 
		  Activity activity = ActivityTracker.getTopActivity();
		  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Alert_1);
		  LayoutInflater inflater = activity.getLayoutInflater(); 
		  View dialogView = inflater.inflate(R.layout.show_coins, null);
		  String coinTotal = UpdateUserFragment.getInstance().getFormattedCoinAmount();
		  ((TextView)dialogView.findViewById(R.id.txtBox)).setText(AppUtils.getString(R.string.off_box, coinTotal));
		   TextView costText = (TextView)dialogView.findViewById(R.id.txt_cost);
		   if ("wordgame".equals(gameType)) {
			   costText.setVisibility(View.GONE);
		   }
		   else costText.setText(AppUtils.getString(R.string.costs_coins, cost));
		   ((TextView)dialogView.findViewById(R.id.txt_meaning)).setText(message);
		   TextView subNotice=(TextView)dialogView.findViewById(R.id.txt_hint);
		   // A null hint hides its line instead of leaving it blank; likewise the "wordgame" type
		   // hides the cost line above.
		   if(hint!=null){
			   subNotice.setText(hint);
		   }
		   else subNotice.setVisibility(View.GONE);
		   
		   ViewGroup referralContainer = (ViewGroup)dialogView.findViewById(R.id.referral_container);
		   // The row is hidden by default and becomes visible only when the referral check below
		   // passes, so users without a referral amount never see it.
		   referralContainer.setVisibility(View.GONE);
		   AppSession session = AppSession.instance;
		   if (session.currentUser.getReferral() !=null && session.currentUser.getReferral().getAmount() !=null) {
			   int referralBonus = session.currentUser.getReferral().getAmount();
			   // The bonus is squared, then scaled by the profile's referral amount as a
			   // percentage with integer division. A bonus of 5 gives 25, and a profile amount of
			   // 40 gives 40 * 25 / 100 = 10, which shows the referral row for any cost up to 10.
			   int referralDim = referralBonus * referralBonus ;
			   int dimBonus = session.userProfile.getReferral().getAmount() * referralDim / 100;
			   if (dimBonus >= cost) {
				   referralContainer.setVisibility(View.VISIBLE);
				   final TextView referralAmount = (TextView) dialogView.findViewById(R.id.referral_amount);
				   referralAmount.setText(UpdateUserFragment.getInstance().getFormattedAmount(referralBonus));
				   ViewHelper.underlineText((TextView)dialogView.findViewById(R.id.link_referral));
				   final TextView coinView = (TextView)dialogView.findViewById(R.id.txtBox);
				   final Activity mActity = activity;
				   referralContainer.setOnClickListener(new CoinViewClickListener(mActity, referralAmount, coinView,1));
			   }
		   } 
		   AppCompatButton btnRemoveAdsOkay = (AppCompatButton)dialogView.findViewById(R.id.btn_choice_2);
           btnRemoveAdsOkay.setText(buttonText);
           // Buttons: choice 2 carries the cost and callback; buy opens the coin info dialog;
           // choice 1 goes to app.bubble.ActionClickListener code 13.
           btnRemoveAdsOkay.setOnClickListener(new SelectItemClickListener(this, cost,2, callback));
           dialogView.findViewById(R.id.btn_buy).setOnClickListener(new ClickHandler(0));
		   dialogView.findViewById(R.id.btn_choice_1).setOnClickListener(new app.bubble.ActionClickListener(this, callback,13));	
	       dialogBuilder.setView(dialogView);
	       dialog = dialogBuilder.create();
	       dialog.show();

	}	
	
	
    /**
     * messageTemplate is a string resource id formatted with the current coin amount as its only
     * argument. OK dismisses and opens TopUpCoinsActivity through DialogClickListener code 0,
     * while Cancel only dismisses.
     */
    public static void showCoinPrompt(int messageTemplate) {


		Activity activity = ActivityTracker.getTopActivity();
        String coinAmount = String.valueOf(UpdateUserFragment.getInstance().getCoinAmount());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Alert);
        builder.setTitle(R.string.no_coin_txt);
        builder.setMessage(AppUtils.getString(messageTemplate, new Object[]{coinAmount}));
        builder.setPositiveButton(AppUtils.getString(R.string.btn_ok), new DialogClickListener(activity, 0))
                .setNegativeButton(AppUtils.getString(R.string.btn_cancel), new DismissClickListener(1));

        // Showing is skipped when the top activity is finishing, because a dialog cannot attach to
        // a window that is being torn down.
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }
	
}
