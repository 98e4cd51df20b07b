/*
 * Shared purchase logic for the billing classes: sends completed orders to the server, handles the
 * replies, and tells a gift recipient about a purchase made for them. startOrder queues request 86
 * for coin products or 79 for all others. onPreExecute builds the URL for that id. onPostExecute
 * routes the reply to onCoinPurchaseResult or onVipPurchaseResult, then clears the stored gift
 * target and the saved purchase. OTHER_PROFILE_INFO in storage holds the gift target as id|name
 * and adds recipient fields to the URLs.
 */
package app.billing;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.DialogDismissListener;
import app.live.overlay.ReactionOverlay;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.PairListener;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Attachment;
import com.mobile.eris.model.NodeRecord;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.ArrayList;

import org.json.JSONException;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public abstract class PurchaseBase implements ResultListener {
	/**
	 * Cleared by HuaweiBilling.finishPurchase. While it is false, GoogleBillingManager skips
	 * callbacks and unchecked product queries, and showPurchaseMessage skips the product lookup.
	 */
	public boolean isActive = false;
	/**
	 * This activity is cast to PurchaseCallback in several places, so it needs to implement that
	 * interface.
	 */
	public BaseActivity activity;

	/**
	 * Static, so every billing instance shares it when checking and adding to pendingProductIds.
	 */
	public static final Object LOCK = new Object();
	/**
	 * Holds the order ids, not product ids, that startOrder has sent; nothing in this class
	 * removes them.
	 */
	public static final ArrayList pendingProductIds = new ArrayList<>();

	/**
	 * For a stored 42|Ann this gives &otherProfileId=42&otherProfileName=Ann; with no gift target
	 * it gives null.
	 */
	public static String getOtherProfileParam() {
		String[] otherInfo = getOtherProfileInfo();
		if (otherInfo!=null) {
			String param = "&otherProfileId="+otherInfo[0];
			param += "&otherProfileName="+otherInfo[1];
			return param;
		}
		return null;
	}

	public static String[] getOtherProfileInfo() {
		ImageLoader serial = (ImageLoader) MainActivity.storageManager.serial;
		String otherProfileInfo = serial.getString("OTHER_PROFILE_INFO");
		if (!AppUtils.isEmpty(otherProfileInfo)) {
			// Index 0 is the profile id and index 1 the name, as written by saveOtherProfile.
			String[] pair = otherProfileInfo.split("\\|");
			return pair;
		}
		return null;
	}
	public static void saveOtherProfile(String name, Long profileId) {
		if (profileId==null) {
			ImageLoader serial = (ImageLoader) MainActivity.storageManager.serial;
			serial.remove("OTHER_PROFILE_INFO");
		} else {
			ImageLoader serial = (ImageLoader) MainActivity.storageManager.serial;
			serial.putString("OTHER_PROFILE_INFO", profileId + "|" + name);
		}
	}

	/**
	 * Locks both the instance and the shared LOCK, so two instances cannot both pass the orderId
	 * check. The id is recorded before sending and stays recorded even if execute throws.
	 * productId must be non-null: coin_100 uses 86 and vip_month uses 79. The arguments reach
	 * onPreExecute as productId, token, orderId and billingSystem.
	 */
	public final synchronized void startOrder(int billingSystem, String productId, String token, String orderId) {
		synchronized (LOCK) {
			if (!pendingProductIds.contains(orderId)) {
				pendingProductIds.add(orderId);
				if (productId.startsWith("coin")) {
					try {
						((ImageLoader) MainActivity.storageManager.requests).execute(this, 86, true, productId, token, orderId, billingSystem);
					} catch (Exception e) {
						CrashReporter.instance.logError(e, true);
					}
				} else {
					try {
						((ImageLoader) MainActivity.storageManager.requests).execute(this, 79, true, productId, token, orderId, billingSystem);
					} catch (Exception e) {
						CrashReporter.instance.logError(e, true);
					}
				}
			}
		}
	}

	/**
	 * Closes the profile update and coin top-up screens. For a gift, showPurchaseMessage returns
	 * true and the buyer's own account is left alone. Otherwise a non-null coin account replaces
	 * the current user's, and the profile screen opens on tab 0 unless a live broadcast screen is
	 * open.
	 */
	public final void onCoinPurchaseResult(Object productId, NodeRecord acc) {
		BaseActivity updateActivity = ActivityTracker.findActivity(UpdateUserActivity.class);
		BaseActivity coinTopUpActivity = ActivityTracker.findActivity(TopUpCoinsActivity.class);
		if (updateActivity!=null) {
			updateActivity.finish();
		}
		if (coinTopUpActivity!=null) {
			coinTopUpActivity.finish();
		}
		if (!showPurchaseMessage(productId, "C")) {
			if (acc!=null) {
				AppSession.instance.currentUser.setCurrentUser(acc);
			}
			if (ActivityTracker.findActivity(LiveVideoBroadcastActivity.class) == null) {
				Intent intent = new Intent(((MainActivity)TaskHandler.getInstance().context).getApplicationContext(), UpdateUserActivity.class);
				intent.putExtra("activeTabIndex", 0);
				((MainActivity)TaskHandler.getInstance().context).startActivity(intent);
			}
		}

		// The overlay is refreshed only when its host is the same instance that ActivityTracker
		// still finds for that class. lastClicked is cleared in every case, so a later purchase
		// does not refresh a stale overlay.
		try {
			// Refresh the counters of the overlay only while its host activity is still tracked
			if (ReactionOverlay.lastClicked!=null &&
					((BaseActivity)ReactionOverlay.lastClicked.host).equals(ActivityTracker.findActivity(((BaseActivity)ReactionOverlay.lastClicked.host).getClass()))) {
				ReactionOverlay.lastClicked.updateCounters(UpdateUserFragment.getInstance().getCoinAmount(), UpdateUserFragment.getInstance().getDiamondAmountInt());
				((PairListener)ReactionOverlay.lastClicked.target).onRangeChanged(UpdateUserFragment.getInstance().getCoinAmount(), UpdateUserFragment.getInstance().getDiamondAmountInt());
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		} finally {
			ReactionOverlay.lastClicked = null;
		}
	}
	/**
	 * Closes the VIP screen. When the purchase is not a gift, it refreshes the session and, if the
	 * profile screen is open, its about fragment.
	 */
	public final void onVipPurchaseResult(Object productId) {
		BaseActivity vipTopUpActivity = ActivityTracker.findActivity(VipActivity.class);
		if (vipTopUpActivity!=null) {
			vipTopUpActivity.finish();
		}
		if (!showPurchaseMessage(productId, "V")) {
			((MainActivity)TaskHandler.getInstance().context).refreshSession();
			BaseActivity updateActivity = ActivityTracker.findActivity(UpdateUserActivity.class);
			if (updateActivity instanceof UpdateUserActivity) {
				((UpdateUserActivity)updateActivity).aboutFragment.refreshView();
			}
		}
	}

	/**
	 * Returns true whenever a gift target is stored, even if type is neither V nor C and nothing
	 * is sent. Returns false when no target is stored or something throws. For V or C it shows a
	 * toast, then sends the recipient a type 61 message naming the product.
	 */
	public final boolean showPurchaseMessage(Object productId, String type) {
		try {
			String[] otherInfo = getOtherProfileInfo();
			if (otherInfo!=null) {
				String name = otherInfo[1];
				Long profileId = null;
				String vip = "V".equals(type) ? AppUtils.getString(2131952874, name, name) : null;
				String coin = "C".equals(type) ? AppUtils.getString(2131952869, name, name) : null;
				String posted = vip != null ? vip : coin;
				if (posted!=null) {
					ActivityTracker.getTopActivity().showToast(posted, 10000);
					// A non-numeric id throws after the toast has been shown, so false is returned
					// and the caller also runs its own-purchase branch.
					profileId = Long.parseLong(otherInfo[0]);
					String msg = null;
					String prodId = productId == null ? null : productId.toString();
					String prodName = "";
					String prodSubtitle = "";

					// Look up the purchased product among the products loaded by the activity
					if (isActive && !AppUtils.isEmpty(prodId) && activity!=null && ((PurchaseCallback)activity).getProducts()!=null &&
							((PurchaseCallback)activity).getProducts().size()>0) {
						// Matching is by file name, which both product listeners fill with the
						// product id. With no match, prodName and prodSubtitle stay empty.
						for (Object item : ((PurchaseCallback)activity).getProducts()) {
							Attachment tmp = (Attachment) item;
							if (prodId.equals(tmp.getFileName())) {
								prodName = tmp.getCaption();
								prodSubtitle = tmp.getThumbnailUrl();
								break ;
							}
						}
					}
					if (vip!=null) {
						msg = AppUtils.getString(2131952873, name, prodName);
					}
					if (coin!=null) {
						msg = AppUtils.getString(2131952868, name, prodSubtitle);
					}
					if (msg!=null) {
						((MainActivity)TaskHandler.getInstance().context).getWebSocket().sendSimpleMessage(profileId, msg, 61);
					}
				}
				return true;
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
		return false;
	}

	/**
	 * Replies that are null or not enabled skip the purchase branches, so LAST_PURCHASE_INFO stays
	 * in place for a later restorePurchase. Request 111 is handled either way.
	 */
	@Override
	public void onPostExecute(final MainActivity activity, int resultId, ItemPayload httpResponse) throws JSONException {
		if (httpResponse!=null && httpResponse.isEnabled()) {
			if (resultId==84) {
				activity.refreshSession();
			}
			if (resultId==86) {
				// The account is parsed only when extras hold a non-null data entry; items[0] is
				// the product id used for the message lookup.
				NodeRecord acc = httpResponse.getExtras()==null || httpResponse.getExtras().isNull("data") ? null : app.json.AppUtils.parseCoinAccount(httpResponse.getExtras().getJSONObject("data"));
				onCoinPurchaseResult(httpResponse.getItems()[0], acc);
			}
			if (resultId==79) {
				onVipPurchaseResult(httpResponse.getItems()[0]);
			}
			// Clearing both records means the next order is not sent as a gift and restorePurchase
			// does not resend this one.
			if (resultId==79 || resultId==86) {
				ImageLoader serial = (ImageLoader) MainActivity.storageManager.serial;
				serial.remove("OTHER_PROFILE_INFO");

				clearLastPurchase();
			}
		}
		if (resultId==111) {
			if (httpResponse!=null && httpResponse.getExtras()!=null && !httpResponse.getExtras().isNull("data")) {
				String value = httpResponse.getExtras().getString("data");
				try {
					BaseActivity top = ActivityTracker.getTopActivity();
					AlertDialog.Builder dialog = new AlertDialog.Builder(top, 2132017575);
					View content = top.getViewFromLayout(2131558860, null);
					TextView msgView = content.findViewById(2131364215);
					AppUtils.setHtmlText(msgView, value, false, null);
					dialog.setView(content);
					dialog.setPositiveButton(AppUtils.getString(2131952469), new DialogDismissListener(17));
					Dialog alert = dialog.create();
					alert.show();

					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.copyFrom(alert.getWindow().getAttributes());
					// The dialog width is 85% of the screen width, rounded down, so a 1080 px
					// screen gives 918.
					params.width = (int)Math.floor(AppUtils.getScreenSize(top).x * 0.85);
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					alert.getWindow().setAttributes(params);
				} catch (Exception e) {CrashReporter.instance.logError(e, true);}
			}
		}
	}

	/**
	 * Recipient fields are added for 84, 86 and 79, and are empty when there is no gift target.
	 * For 86 the URL continues ?productId=, &type=coin&token=, &orderId=, then the recipient
	 * fields and &paySource= with the billing system. 79 is the same with type=vip, and unknown
	 * ids give null.
	 */
	@Override
	public String onPreExecute(final MainActivity activity, int resultId, Object... arguments) {
		String param = getOtherProfileParam();
		if (AppUtils.isEmpty(param)) {
			param = "";
		}

		if (resultId==84) {
			return AppUtils.getString(2131953204)+"?type=vip"+param;
		}
		if (resultId==86) {
			StringBuilder url = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(2131953150, new Object[0], url, "?productId=");
			return url.append(arguments[0]).append("&type=coin&token=").append(arguments[1]).append("&orderId=").append(arguments[2]).append(param).append("&paySource=").append(arguments[3]).toString();
		}
		if (resultId==79) {
			StringBuilder url = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(2131953217, new Object[0], url, "?productId=");
			return url.append(arguments[0]).append("&type=vip&token=").append(arguments[1]).append("&orderId=").append(arguments[2]).append(param).append("&paySource=").append(arguments[3]).toString();
		}
		if (resultId==111) {
			StringBuilder url = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(2131953160, new Object[0], url, "?productType=");
			return url.append(arguments[0]).toString();
		}
		return null;
	}

	/**
	 * Deletes the record that GoogleBillingManager.restorePurchase would replay.
	 */
	public static void clearLastPurchase() {
		ImageLoader serial = (ImageLoader) MainActivity.storageManager.serial;
		serial.remove("LAST_PURCHASE_INFO");
	}
}
