/*
 * Serves as one callback object for many listener interfaces, and the kind given to the
 * constructor decides what each callback does; most handlers do nothing for any kind. It acts in
 * the Huawei in-app billing flow. A success carrying owned purchases consumes the eligible ones,
 * and a success for kind 23 launches the purchase's resolution screen. A failure shows a message
 * on HuaweiBilling's activity and, except for kinds 21 and 3, ends the purchase with
 * finishPurchase. It also builds image URLs from ids and shows them as small circular images
 * through the app's ImageLoader.
 */
package app.gifts;

import android.net.Uri;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnFailureListener;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;
import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CheckValidator;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;

import app.billing.HuaweiBilling;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.misc.ActionHandler;
import app.misc.ResultHandler;
import app.net2.ProfileActions;
import app.callback.BeautyPhotoDialog;
import app.storage.DoneCallback;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.util2.StringMathUtils;
import ui.animation.AnimationCallback;

public final class PurchaseCallback implements AnimationCallback, OnFailureListener, com.huawei.hmf.tasks.OnFailureListener, com.huawei.hmf.tasks.OnSuccessListener<Object>, DoneCallback, ActivityCallbacks, CheckValidator, ActionHandler, ResultHandler, ProfileActions {
    public static PurchaseCallback instance;
	public static PurchaseCallback secondaryInstance;

    /**
     * Chooses the behaviour in onSuccess(Object) and onFailure. It is final, so one instance
     * always behaves the same way.
     */
    public final int kind;

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(float percentage) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess() {
		switch(kind) {
		}
		
    }

    @Override
    public void onSuccess(Object result) {
		switch (kind) {
			default:
				// Every kind except 23 takes this branch and treats the result as an
				// OwnedPurchasesResult.
				OwnedPurchasesResult ownedPurchasesResult = (OwnedPurchasesResult) result;
				HuaweiBilling billing = HuaweiBilling.INSTANCE;
				try {
					if (!(ownedPurchasesResult == null || ownedPurchasesResult.getInAppPurchaseDataList() == null)) {
						// Consume verified purchases that are paid but not yet consumed
						for (int index = 0; index < ownedPurchasesResult.getInAppPurchaseDataList().size(); index++) {
							String purchaseJson = (String) ownedPurchasesResult.getInAppPurchaseDataList().get(index);
							// Signatures are matched to purchase data by position, so entry i of
							// the data list is checked against entry i of the signature list.
							// Entries that fail verification are skipped, not consumed.
							if (HuaweiBilling.verifySignature(purchaseJson, (String) ownedPurchasesResult.getInAppSignature().get(index))) {
								InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseJson);
								if (inAppPurchaseData.getPurchaseState() == 0 && inAppPurchaseData.getConsumptionState() == 0) {
									billing.consumeHuaweiPurchase(purchaseJson);
								}
							}
						}
					}
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
				// Runs after the loop whether or not consumption threw, since the catch only logs.
				// A null result or a null data list also reaches this call, with nothing consumed.
				billing.finishPurchase();
				return;
			case 23:
				PurchaseIntentResult purchaseIntentResult = (PurchaseIntentResult) result;
				HuaweiBilling intentBilling = HuaweiBilling.INSTANCE;
				try {
					// For kind 23 the result is a PurchaseIntentResult. A null result or a null
					// status ends the purchase at once.
					if (purchaseIntentResult == null) {
						intentBilling.finishPurchase();
					} else {
						Status status = purchaseIntentResult.getStatus();
						if (status == null) {
							intentBilling.finishPurchase();
						} else if (status.hasResolution()) {
							try {
								// When a resolution exists, the purchase screen starts on the
								// billing activity with request code 31, and its outcome comes
								// back through that activity's result handling. So the purchase is
								// finished here only if starting the screen throws.
								status.startResolutionForResult(intentBilling.activity, 31);
							} catch (Exception e) {
								CrashReporter.instance.logError(e, true);
								intentBilling.finishPurchase();
							}
						}
					}
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
					intentBilling.finishPurchase();
				}
				return;
		}
    }

    @Override
    public void onFailure(Exception exception) {
		switch (kind) {
			default:
				HuaweiBilling billing = HuaweiBilling.INSTANCE;
				try {
					// For an IapApiException the message carries its status code: code 500 with
					// message "x" shows "error:500,x". Other exceptions show only getMessage().
					boolean isIapError = exception instanceof IapApiException;
					if (isIapError) {
						IapApiException iapApiException = (IapApiException) exception;
						billing.activity.showMsg("error:" + iapApiException.getStatusCode() + "," + exception.getMessage());
					} else {
						billing.activity.showMsg(exception.getMessage());
					}
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
				// finishPurchase follows even when showing the message failed, because the catch
				// only logs.
				billing.finishPurchase();
				return;
				
			case 21:
				HuaweiBilling huaweiBilling = HuaweiBilling.INSTANCE;
				boolean isApiError = exception instanceof IapApiException;
				try {
					if (isApiError) {
						// Kind 21 only reports the error. Status code 60050 gets the HUAWEI ID
						// sign-in prompt, and every path returns without calling finishPurchase.
						if (((IapApiException) exception).getStatusCode() == 60050) {
							huaweiBilling.activity.showMsg("Please sign in to the app with a HUAWEI ID.");
							return;
						} else {
							huaweiBilling.activity.showMsg("HUAWEI Payment Error:" + exception.getMessage());
							return;
						}
					} else {
						huaweiBilling.activity.showMsg(exception.getMessage());
						return;
					}
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
					return;
				}
				
			case 22:
				// Kind 22 repeats the default handling, including the message format and
				// finishPurchase.
				huaweiBilling = HuaweiBilling.INSTANCE;
				try {
					if (exception instanceof IapApiException) {
						IapApiException apiException = (IapApiException) exception;
						huaweiBilling.activity.showMsg("error:" + apiException.getStatusCode() + "," + exception.getMessage());
					} else {
						huaweiBilling.activity.showMsg(exception.getMessage());
					}
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
				huaweiBilling.finishPurchase();
				return;
				
			case 3:
				// Kind 3 shows nothing and ends no purchase; the exception is only logged.
				CrashReporter.instance.logError(exception, true);
				return;
		}
    }

    @Override
    public boolean onValueChanged(String newValue, boolean add) {
		// The flag is set from add for every kind before the switch, and the method always returns
		// false.
		BeautyPhotoDialog.sharedFlag = add;
		switch (kind) {
			default:
				return false;
		}
    }

    @Override
    public void onReset() {
		switch (kind) {
			default:
				return;
		}
		
    }

	@Override
    public void refresh() {
		switch (kind) {
			default:
				return;
		}
		
    }

    @Override
    public void onRefresh() {
		switch (kind) {
			default:
				return;
		}
		
    }

    @Override
    public void onAction() {
		switch (kind) {
			default:
				return;
		}
		
    }

	@Override
	public void onError(){
		switch (kind) {
			default:
				return;
		}
	}

    public PurchaseCallback(int kind) {
        this.kind = kind;

    }

    /**
     * Creates the shared instance with kind 1 on the first call and returns that same object on
     * every later call.
     */
    public static PurchaseCallback getInstance() {
        if (PurchaseCallback.instance == null) {
            PurchaseCallback.instance = new PurchaseCallback(1);
        }
        return PurchaseCallback.instance;
    }

    /**
     * Builds the URL by appending each present parameter followed by "&", then trims one trailing
     * "&". fileId is accepted from 0 upward, avatarId and personId must be above 0, and an empty
     * sex is left out. For example, a token prefix T with fileId 0, avatarId null, personId 5, an
     * empty sex and both flags false gives "T/image?fileId=0&personId=5". If nothing is present,
     * the result ends in "?".
     */
    public static String buildImageUrl(Long personId, Long fileId, Long avatarId, String sex, boolean smallImage, boolean circle) {
		String url = UiUtils.getSessionToken() + "/image?";
		if (fileId != null && fileId >= 0L) {
		    url += "fileId=" + fileId + "&";
		}
		if (avatarId != null && avatarId > 0L) {
		    url += "avatarId=" + avatarId + "&";
		}
		if (personId != null && personId > 0L) {
		    url += "personId=" + personId + "&";
		}
		if (!AppUtils.isEmpty(sex)) {
		    // The sex value goes through Uri.encode, so reserved characters cannot split the
		    // query.
		    url = androidx.constraintlayout.motion.widget.a_2.C(url, "sex=", Uri.encode(sex), "&");
		}
		if (smallImage) {
		    url = StringMathUtils.concatPair(url, "smallImage=true&");
		}
		if (circle) {
		    url = StringMathUtils.concatPair(url, "circle=true&");
		}
		if (url.endsWith("&")) {
		    return url.substring(0, url.length() - 1);
		}
		return url;
    }

    public static void loadImage(ImageView imageView, Member member) {
		// The member's getters feed buildImageUrl by position as personId, fileId, avatarId and
		// sex. Both smallImage and circle are always requested, and the image is shown with the
		// "circle" option.
		String imageUrl = buildImageUrl(member.getJoinedAt(), member.getUpdatedAt(), member.getPoints(), member.getCity(), true, true);
		MainActivity erisActivity = (MainActivity) TaskHandler.getInstance().context;
		// getClass() throws NullPointerException when TaskHandler has no context; nothing in this
		// method catches it.
		erisActivity.getClass();
		((ImageLoader) MainActivity.appState.imageLoader).displayImage(imageUrl, imageView, "circle");
    }

    public static void loadImageFromPerson(ImageView imageView, Order taskState) {
		// Same as loadImage, with the Order's getUserId, getParentId, getCreatorId and
		// getIdentifier as personId, fileId, avatarId and sex.
		String imageUrl = buildImageUrl(taskState.getUserId(), taskState.getParentId(), taskState.getCreatorId(), taskState.getIdentifier(), true, true);
		MainActivity erisActivity = (MainActivity) TaskHandler.getInstance().context;
		erisActivity.getClass();
		((ImageLoader) MainActivity.appState.imageLoader).displayImage(imageUrl, imageView, "circle");
    }
}
