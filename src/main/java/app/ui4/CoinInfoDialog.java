/*
 * Shows the user's wallet in a simple dialog and reads a stored rewarded-coin amount.
 * showCoinDialog pulls coin and bonus counts from the session's current user and displays them
 * formatted. getCoinAmount reads a preference value and returns it either as stripped plain digits
 * or decoded with the app's default key. Both methods log errors to CrashReporter instead of
 * throwing.
 */
package app.ui4;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;

import config2.AppConfig;

public final class CoinInfoDialog {
	
	public static final CoinInfoDialog INSTANCE = new CoinInfoDialog();
    /**
     * When true, getCoinAmount skips the preference lookup and returns null.
     */
    public boolean isCoinLookupDisabled = false;
    
	
	public static void showCoinDialog() {
		 
		try {
			 AppSession session = AppSession.instance;
			 Activity activity = ActivityTracker.getTopActivity();
	            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Alert);
	            dialogBuilder.setTitle(AppUtils.getString(R.string.coin_box));
	            dialogBuilder.setNegativeButton(AppUtils.getString(R.string.btn_ok), new DismissClickListener(0));

	            // Both counts default to 0, so a missing wallet or a null coin or bonus value
	            // shows as zero instead of failing on unboxing.
	            int coinCount = 0;
	            int bonusCount = 0;
	            if (session.currentUser.getWallet() != null) {
	               
	            	coinCount = session.currentUser.getWallet().getCoins() != null ? session.currentUser.getWallet().getCoins() : 0;
	                bonusCount = session.currentUser.getWallet().getBonus() != null ? session.currentUser.getWallet().getBonus() : 0;
	              
	            }

	           
	            View dialogView = activity.getLayoutInflater().inflate(R.layout.coin_info, null);
	            TextView coinText = (TextView) dialogView.findViewById(R.id.coins);
	            TextView bonusText = (TextView) dialogView.findViewById(R.id.bonus);
	            coinText.setText(AppUtils.formatNumber(Integer.valueOf(coinCount)));
	            bonusText.setText(AppUtils.formatNumber(Integer.valueOf(bonusCount)));

	            dialogBuilder.setView(dialogView);

	            if (!activity.isFinishing()) { dialogBuilder.create().show();} 

		}
		catch(Throwable ex) {
			CrashReporter.instance.logError(ex, true);
		}

	}
	
    /**
     * Returns null when lookup is disabled, the preference is missing, or any step throws, so
     * callers must handle null.
     */
    public final String getCoinAmount() {

    	

        String userCoin =null;
        try {

            if (!isCoinLookupDisabled) {

                MainActivity main = (MainActivity) (TaskHandler.getInstance().context);
                userCoin = ((ImageLoader)main.appState.preferences).getValue("REWARDED_COIN_AMOUNT");

                if (userCoin != null) {

                    // A value starting with "C" followed by digits is stored in plain form, so
                    // "C250" becomes "250"; anything else goes through AppUtils.decode with
                    // AppConfig.defaultKey.
                    int prefixIndex = userCoin.indexOf("C");
                    if (prefixIndex == 0 &&  AppUtils.isNumeric(userCoin.substring(1))) {
                        userCoin = userCoin.substring(1);

                    } else {
                        userCoin = AppUtils.decode(userCoin, AppConfig.defaultKey);
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }


		return userCoin;
    }

}
