/*
 * Builds and refreshes the user's own profile screen and the coin and diamond dialogs that open
 * from it. onCreateView stores the main activity and the inflated root view, then populateProfile
 * fills the verification, boost, balance, field, language, identity and special-offer parts from
 * the current session; refreshView reruns that fill on the stored root. The static helpers build
 * dialogs on the fragment's updateUserActivity. showCoinPurchaseDialog offers three conversion
 * tiers whose clicks reach confirmConversion through CoinConversionClickListener, and
 * confirmConversion checks the coin balance before asking for confirmation.
 */
package com.mobile.eris.profile;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.billing.CacheUpdateCallback;
import app.billing.DiscountBanner;
import app.billing.GoogleBillingManager;
import app.billing.PaymentManager;
import app.gifts.PlaceholderClickListener;
import app.storage.ImageLoader;
import app.ui2.TaskCallback;
import payment.ui.WalletFragment;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.EntryItem;
import com.mobile.eris.model.PeriodRecord;
import com.mobile.eris.model.ScheduledItem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;

public class ProfileEditFragment extends UpdateUserFragment {
	public static final int DEFAULT_VALUE = 0;
	/**
	 * Holds the last dialog built by showConfirmDialog.
	 */
	public AlertDialog dialog;
	public String username;
	public MainActivity mainActivity;
	public WalletFragment photoLoader;
	public View rootView;
	/**
	 * Holds the coin info dialog; it is replaced only when a new one is shown.
	 */
	public AlertDialog infoDialog;

	public final void populateProfile(View view) {
		// A null view, as from refreshView with no stored root, leaves the screen untouched.
		if (view != null) {
			// One validator instance serves the click registrations of several fields; the
			// username field also gets its own validator for text checks.
			ProfileFieldValidator profileFieldValidator = new ProfileFieldValidator(this);
			ImageView profileImage = (ImageView) view.findViewById(R.id.profileImage);
			((MainActivity) TaskHandler.getInstance().context).getClass();
			app.callback.ImageLoader.getInstance().loadImage(AppSession.instance.currentUser, "mobileApp=true", profileImage, "circle");
			RelativeLayout refreshProfileView = (RelativeLayout) view.findViewById(R.id.refreshProfileView);
			RelativeLayout requestVerificationView = (RelativeLayout) view.findViewById(R.id.requestVerificationButton);
			ImageView statusImage = (ImageView) view.findViewById(R.id.statusImage);
			TextView profileVerifiedStatusView = (TextView) view.findViewById(R.id.profileVerifiedStatus);
			// The profile counts as verified only when the flag is set and a verified date exists.
			// Otherwise the status text becomes tappable (code 0), the status image hides and the
			// request button keeps its visibility.
			if (!AppSession.instance.currentUser.isVerified() || AppUtils.isNullOrEmpty(AppSession.instance.currentUser.getVerifiedDate())) {
				profileVerifiedStatusView.setText(AppUtils.getString(R.string.profile_not_verified));
				profileVerifiedStatusView.setOnClickListener(new ProfileNavClickListener(this, view, 0));
				statusImage.setVisibility(View.GONE);
			} else {
				String verifiedDateText = "";
				Timestamp verifiedDate = AppSession.instance.currentUser.getVerifiedDate();
				if (verifiedDate != null) {
					// Dates show as day/month/year after the timezone adjustment; the same format
					// is used for the boost expiry below.
					verifiedDateText = DateUtils.format(DateUtils.adjustForTimezone(verifiedDate), "dd/MM/yyyy", null);
				}
				profileVerifiedStatusView.setText(AppUtils.getString(R.string.profile_verified_date, verifiedDateText));
				requestVerificationView.setVisibility(View.GONE);
				statusImage.setVisibility(View.VISIBLE);
			}
			TextView boostProfileButton = (TextView) view.findViewById(R.id.boostProfileButton);
			ScheduledItem boostProfileCoinUsage = getBoostProfileCoinUsage();
			// An active boost shows its expiry and clears any click handler. Only the unboosted state
			// opens the boost flow.
			if (boostProfileCoinUsage != null) {
				boostProfileButton.setOnClickListener(null);
				String boostExpiryText = "";
				Timestamp expiresAt = boostProfileCoinUsage.getExpiresAt();
				if (expiresAt != null) {
					boostExpiryText = DateUtils.format(DateUtils.adjustForTimezone(expiresAt), "dd/MM/yyyy", null);
				}
				boostProfileButton.setText(AppUtils.getString(R.string.profile_boosted, boostExpiryText));
			} else {
				boostProfileButton.setText(AppUtils.getString(R.string.profile_not_boosted));
				boostProfileButton.setOnClickListener(new ProfileNavClickListener(this, view, 1));
			}
			((TextView) view.findViewById(R.id.coinsView)).setText(AppUtils.getString(R.string.current_coin_balance, getFormattedCoinAmount()));
			// Navigation codes 2 and 3 go to the refresh and request-verification views; codes 0
			// and 1 are used above for the status text and the boost button.
			refreshProfileView.setOnClickListener(new ProfileNavClickListener(this, view, 2));
			requestVerificationView.setOnClickListener(new ProfileNavClickListener(this, view, 3));
			((TextView) view.findViewById(R.id.diamondInfoText)).setOnClickListener(new ProfileActionClickListener(this, 3));
			view.findViewById(R.id.addDiamondButton).setOnClickListener(new ProfileActionClickListener(this, 7));
			TextView diamondAmountView = (TextView) view.findViewById(R.id.diamondAmountText);
			diamondAmountView.setText(AppUtils.getString(R.string.current_diamond_balance, getDiamondAmount()));
			((TextView) view.findViewById(R.id.refreshVueRoulettePopupview)).setOnClickListener(new ProfileActionClickListener(this, 8));
			diamondAmountView.setOnClickListener(new ProfileActionClickListener(this, 9));
			view.findViewById(R.id.promoteProfileTooltip).setOnClickListener(new PlaceholderClickListener(21));
			TextWithLabel textWithLabel = view.findViewById(R.id.nameTextWithLabel);
			// Every field row follows one pattern: values set, inner text view hidden, label at 14
			// sp, and the whole row made tappable through bindLabelClick.
			textWithLabel.setValues(AppUtils.getString(R.string.profile_name), AppSession.instance.currentUser.getName()).registerOnclickListener("text_name", profileFieldValidator);
			textWithLabel.getTextView().setVisibility(View.GONE);
			textWithLabel.getLabel().setTextSize(14.0f);
			bindLabelClick(textWithLabel);
			// Example: username "abc" becomes "@abc"; an empty one stays as it is.
			String username = AppSession.instance.currentUser.getUsername();
			this.username = username;
			if (!AppUtils.isEmpty(username)) {
				this.username = "@" + this.username;
			}
			TextWithLabel usernameTextWithLabel = view.findViewById(R.id.usernameTextWithLabel);
			usernameTextWithLabel.getTextView().setVisibility(View.GONE);
			usernameTextWithLabel.getLabel().setTextSize(14.0f);
			usernameTextWithLabel.setValues(AppUtils.getString(R.string.profile_username), this.username, AppUtils.getString(R.string.username_hint)).registerTextValidator(new ProfileFieldValidator(this)).registerOnclickListener("text_username", profileFieldValidator);
			bindLabelClick(usernameTextWithLabel);
			TextWithLabel emailTextWithLabel = view.findViewById(R.id.emailTextWithLabel);
			emailTextWithLabel.setValues(AppUtils.getString(R.string.user_email), AppSession.instance.currentUser.getEmail()).registerOnclickListener("text_email", profileFieldValidator);
			emailTextWithLabel.getTextView().setVisibility(View.GONE);
			emailTextWithLabel.getLabel().setTextSize(14.0f);
			bindLabelClick(emailTextWithLabel);
			TextWithLabel passwordTextWithLabel = view.findViewById(R.id.passwordTextWithLabel);
			passwordTextWithLabel.setValues(AppUtils.getString(R.string.user_password), AppSession.instance.currentUser.getPassword()).registerOnclickListener("text_password", profileFieldValidator);
			passwordTextWithLabel.getTextView().setVisibility(View.GONE);
			passwordTextWithLabel.getLabel().setTextSize(14.0f);
			bindLabelClick(passwordTextWithLabel);
			TextWithLabel applicationLanguageTextView = view.findViewById(R.id.languageTextWithLabel);
			AccountHelper accountHelper = AccountHelper.getInstance();
			Context context = getContext();
			accountHelper.getClass();
			ArrayList<EntryItem> entries = new ArrayList<>();
			try {
				// There are thirteen tags in a fixed order, and each entry's index is its
				// position, so "en" is 0 and "de" is 1. The entry whose language equals the
				// current app language is marked selected.
				String[] supportedLanguages = "en,de,es,fr,it,ja,no,pt,ru,sv,tr,uk,zh".split(",");
				String languageCode = AccountHelper.getLanguage(context, true);
				int i = 0;
				for (String languageTag : supportedLanguages) {
					Locale forDesiredLocale = Locale.forLanguageTag(languageTag);
					EntryItem entryItem = new EntryItem(0);
					entryItem.setName(forDesiredLocale.getLanguage());
					entryItem.setDescription(AccountHelper.getDisplayName(forDesiredLocale.getLanguage()));
					entryItem.setIndex(i);
					entries.add(entryItem);
					if (forDesiredLocale.getLanguage() != null && forDesiredLocale.getLanguage().equals(languageCode)) {
						entryItem.setSelected(true);
					}
					i++;
				}
			} catch (Exception e) {
				// An exception stops the loop, and the entries built so far are still handed to
				// the selection list.
				CrashReporter.instance.logError(e, true);
			}
			// The label shows the display name of the current language whether or not any entry
			// was marked selected.
			applicationLanguageTextView.setSelectionList(entries).setValues(AppUtils.getString(R.string.application_language), AccountHelper.getInstance().getDisplayName(AccountHelper.getInstance().getLanguage(getContext(), true))).registerOnclickListener("combo_application_language", profileFieldValidator);
			view.findViewById(R.id.userInfoLayout).setOnClickListener(new ProfileInfoDialogClickListener(this, view));
			// Pending verification ("VE") loads the photo with a null file id, so there is no
			// timestamp and no messages. Otherwise a stored file id is dropped when the status is
			// "NV", or used to load the photo.
			if ("VE".equals(AppSession.instance.currentUser.getVerificationStatus())) {
				((TextView) view.findViewById(R.id.verificationStatusText)).setText(AppUtils.getString(R.string.verification_pending));
				loadVerificationPhoto(view, (Long) null);
			} else {
				this.mainActivity.getClass();
				if (((ImageLoader) MainActivity.appState.preferences).getValue("VERIFICATION_FILE_ID") != null) {
					if ("NV".equals(AppSession.instance.currentUser.getVerificationStatus())) {
						this.mainActivity.getClass();
						((ImageLoader) MainActivity.appState.preferences).removeValue("VERIFICATION_FILE_ID");
					} else {
						this.mainActivity.getClass();
						// A stored value that is not a number makes parseLong throw out of this
						// method, to the catch in onCreateView or refreshView.
						loadVerificationPhoto(view, Long.parseLong(((ImageLoader) MainActivity.appState.preferences).getValue("VERIFICATION_FILE_ID")));
					}
				}
			}
			// When identity change is enabled but the status is "VE", the button stays visible
			// and its listener is cleared here.
			if (!AppSession.instance.userProfile.isIdentityChangeEnabled()) {
				view.findViewById(R.id.changeIdentityButton).setVisibility(View.GONE);
			} else if (!"VE".equals(AppSession.instance.currentUser.getVerificationStatus()) && AppSession.instance.userProfile.isIdentityChangeEnabled()) {
				view.findViewById(R.id.changeIdentityButton).setOnClickListener(new ProfileActionClickListener(this, 4));
			} else {
				view.findViewById(R.id.changeIdentityButton).setOnClickListener(null);
			}
			view.findViewById(R.id.deleteAccountButton).setOnClickListener(new ProfileActionClickListener(this, 5));
			PaymentManager paymentManager = PaymentManager.INSTANCE;
			paymentManager.getClass();
			// Special offers are built only when payment type 0 is available. Cached offers go
			// straight to the callback, while an empty cache first starts a product-detail query
			// for the coin and duration ids, handing the callback to CacheUpdateCallback.
			if (PaymentManager.checkPaymentType(0)) {
				RelativeLayout specialOffersBlock = view.findViewById(R.id.specialOffersBlock);
				DiscountBanner discountBanner = paymentManager.billingHelper;
				UpdateUserActivity updateUserActivity = this.updateUserActivity;
				discountBanner.getClass();
				TaskCallback taskCallback2 = new TaskCallback(discountBanner, 1, updateUserActivity, specialOffersBlock);
				try {
					if (DiscountBanner.offers.isEmpty()) {
						ArrayList arrayList = DiscountBanner.coinProductIds();
						arrayList.addAll(DiscountBanner.durationProductIds());
						GoogleBillingManager.INSTANCE.queryProductDetails(arrayList, true, new CacheUpdateCallback(discountBanner, taskCallback2));
					} else {
						taskCallback2.onSuccesfull();
					}
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
			}
		}
	}

	/**
	 * The fileId value is only tested for null. With an id, the URL gets an "&t=" timestamp so
	 * each load differs, and the approval toast and review snackbar may show.
	 */
	public final void loadVerificationPhoto(View view, Long fileId) {
		ImageView verificationPhotoView = view.findViewById(R.id.verificationPhoto);
		verificationPhotoView.setVisibility(View.VISIBLE);
		String timeSuffix = fileId != null ? "&t=" + DateUtils.currentTimeMillis() : "";
		StringBuilder photoUrlBuilder = new StringBuilder();
		// Example: user 7 without a file id gives the session token followed by
		// "/image?personId=7&verificationPhoto=true&smallImage=true".
		photoUrlBuilder.append(UiUtils.getSessionToken());
		photoUrlBuilder.append("/image?personId=");
		photoUrlBuilder.append(AppSession.instance.currentUser.getId());
		photoUrlBuilder.append("&verificationPhoto=true&smallImage=true");
		photoUrlBuilder.append(timeSuffix);
		String imageUrl = photoUrlBuilder.toString();
		if (fileId != null) {
			// The toast appears when the user has no verification photos yet, and only with an
			// attached updateUserActivity.
			if ((AppSession.instance.currentUser.getVerificationPhotos() == null || AppSession.instance.currentUser.getVerificationPhotos().length == 0) && this.updateUserActivity != null) {
				this.updateUserActivity.showToast(AppUtils.getString(R.string.verification_approved));
			}
			// The snackbar shows for 15000 ms, only outside the pending state and when the
			// activity carries a verification file id.
			if (!"VE".equals(AppSession.instance.currentUser.getVerificationStatus())) {
				UpdateUserActivity updateUserActivity = this.updateUserActivity;
				if (updateUserActivity != null && updateUserActivity.verificationFileId != null) {
					updateUserActivity.showSnackBar(AppUtils.getString(R.string.verification_review_text), 15000);
				}
			}
		}
		mainActivity.getClass();
		((ImageLoader) MainActivity.appState.imageLoader).loadImage(imageUrl, verificationPhotoView, "circle");
	}

	/**
	 * Reruns the whole fill on the view kept by onCreateView; failures are logged, not thrown.
	 */
	public final void refreshView() {
		try {
			populateProfile(rootView);
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = null;
		try {
			// Set before populateProfile because that method and loadVerificationPhoto read
			// mainActivity.
			mainActivity = (MainActivity) TaskHandler.getInstance().context;
			view = layoutInflater.inflate(R.layout.fragment_profile_edit, viewGroup, false);
			rootView = view;
			populateProfile(view);
			// If populateProfile throws, updateUserEarnings is skipped and the inflated view is
			// still returned; if inflation fails the result is null.
			updateUserEarnings(this);
		} catch (Throwable th) {
			CrashReporter.instance.logError(th, true);
		}
		return view;
	}

	public static void showConfirmDialog(ProfileEditFragment profileEditFragment) {
		try {
			// The dialog is stored in the fragment's field; DeleteAccountDialogListener gets code
			// 1 for OK and 0 for cancel.
			profileEditFragment.dialog = new AlertDialog.Builder(profileEditFragment.updateUserActivity, R.style.AlertDialogTheme).setTitle(AppUtils.getString(R.string.profile_edit_title)).setMessage(AppUtils.getString(R.string.photo_upload_confirmation)).setPositiveButton(
					AppUtils.getString(R.string.confirm_ok_text),
					new DeleteAccountDialogListener(profileEditFragment, 1)).setNegativeButton(AppUtils.getString(R.string.confirm_cancel_text),
					new DeleteAccountDialogListener(profileEditFragment, 0)).create();
			profileEditFragment.dialog.show();
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * The given alertDialog is passed through unchanged as each tier's parent dialog. The new
	 * dialog is shown only while the activity is not finishing.
	 */
	public static void showCoinPurchaseDialog(ProfileEditFragment profileEditFragment, AlertDialog alertDialog) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(profileEditFragment.updateUserActivity, R.style.AlertDialogTheme);
			View viewFromLayout = ActivityTracker.getTopActivity().getViewFromLayout(Integer.valueOf(R.layout.popup_diamond_convert), null);
			builder.setPositiveButton(AppUtils.getString(R.string.confirm_close_text), new DismissDialogListener(10));
			((TextView) viewFromLayout.findViewById(R.id.currentDiamondAmount)).setText(AppUtils.getString(R.string.current_diamond_balance, profileEditFragment.getDiamondAmount()));
			// The price defaults to 10000 unless the coin settings supply a conversion price. The
			// balance is the coins record's sort order, or 0 when either is missing.
			Integer price = 10000;
			AppSession instance = AppSession.instance;
			PeriodRecord coins = instance.currentUser.getCoins();
			Integer balance = coins != null && coins.getSortOrder() != null ? coins.getSortOrder() : Integer.valueOf(0);
			if (instance.userProfile.getCoinSettings() != null && instance.userProfile.getCoinSettings().getConversionPrice() != null) {
				price = instance.userProfile.getCoinSettings().getConversionPrice();
			}
			((TextView) viewFromLayout.findViewById(R.id.toDouble)).setText(String.valueOf(price));
			((TextView) viewFromLayout.findViewById(R.id.toTriple)).setText(String.valueOf(price.intValue() * 3));
			((TextView) viewFromLayout.findViewById(R.id.toHex)).setText(String.valueOf(price.intValue() * 6));
			builder.setView(viewFromLayout);
			// Created before the buttons are wired because each listener needs this dialog as its
			// amount dialog.
			AlertDialog amountDialog = builder.create();

			viewFromLayout.findViewById(R.id.buyDoubleIncrease).setOnClickListener(new CoinConversionClickListener(profileEditFragment, alertDialog, amountDialog, balance, price, 0));
			viewFromLayout.findViewById(R.id.buyTripleIncrease).setOnClickListener(new CoinConversionClickListener(profileEditFragment, alertDialog, amountDialog, balance, price, 1));
			viewFromLayout.findViewById(R.id.buyHexIncrease).setOnClickListener(new CoinConversionClickListener(profileEditFragment, alertDialog, amountDialog, balance, price, 2));
			if (!profileEditFragment.updateUserActivity.isFinishing()) {
				amountDialog.show();
			}
		} catch (Throwable th) {
			CrashReporter.instance.logError(th, true);
		}
	}

	/**
	 * A tap anywhere on the row's parent view goes to ActionClickListener3 with code 5. The parent
	 * must be a View, or the cast fails.
	 */
	public static void bindLabelClick(TextWithLabel textWithLabel) {
		ActionClickListener3 listener = new ActionClickListener3(textWithLabel, 5);
		((View) textWithLabel.getParent()).setOnClickListener(listener);
	}

	public static void showCoinInfoDialog(ProfileEditFragment profileEditFragment) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(profileEditFragment.updateUserActivity, R.style.AlertDialogTheme);
			builder.setTitle(AppUtils.getString(R.string.coins_popup_title));
			builder.setNegativeButton(AppUtils.getString(R.string.confirm_close_text), new DismissDialogListener(11));
			View viewFromLayout = ActivityTracker.getTopActivity().getViewFromLayout(Integer.valueOf(R.layout.popup_coints_item), null);
			((TextView) viewFromLayout.findViewById(R.id.coinPackages)).setOnClickListener(new ProfileActionClickListener(profileEditFragment, 0));
			((TextView) viewFromLayout.findViewById(R.id.coinsPopupDiamondAmount)).setText(AppUtils.getString(R.string.current_diamond_balance, profileEditFragment.getDiamondAmount()));
			((TextView) viewFromLayout.findViewById(R.id.currentCoinAmount)).setText(AppUtils.getString(R.string.current_coin_balance, profileEditFragment.getFormattedCoinAmount()));
			viewFromLayout.findViewById(R.id.dynamicPromoteItem).setOnClickListener(new PlaceholderClickListener(20));
			viewFromLayout.findViewById(R.id.popupVueRouletteButton).setOnClickListener(new ProfileActionClickListener(profileEditFragment, 1));
			viewFromLayout.findViewById(R.id.popupMembershipButton).setOnClickListener(new ProfileActionClickListener(profileEditFragment, 2));
			viewFromLayout.findViewById(R.id.buyDiamondsPopupButton).setOnClickListener(new ProfileActionClickListener(profileEditFragment, 6));
			AppSession instance = AppSession.instance;
			// Reduces to "conversion rate above 0". A missing or non-positive rate hides the
			// convert section, while a rate of 5 underlines the button (paint flag 8 is underline)
			// and wires it.
			if (((instance.userProfile.getCoinSettings() != null && instance.userProfile.getCoinSettings().getDiamondConversionRate() != null ? instance.userProfile.getCoinSettings().getDiamondConversionRate().intValue() : 0) <= 0 ? 1 : 0) == 0) {
				TextView convertDiamondsButton = (TextView) viewFromLayout.findViewById(R.id.diamondConvertButton);
				convertDiamondsButton.setPaintFlags(convertDiamondsButton.getPaintFlags() | 8);
				viewFromLayout.findViewById(R.id.diamondConvertButton).setOnClickListener(new ActionClickListener2(profileEditFragment, new ProfileCallback(profileEditFragment, viewFromLayout, 1), 0));
			} else {
				viewFromLayout.findViewById(R.id.diamondConvertSection).setVisibility(View.GONE);
			}
			builder.setView(viewFromLayout);
			if (!profileEditFragment.updateUserActivity.isFinishing()) {
				// infoDialog is replaced only when the dialog is actually shown.
				profileEditFragment.infoDialog = builder.create();
				profileEditFragment.infoDialog.show();
			}
		} catch (Throwable th) {
			CrashReporter.instance.logError(th, true);
		}
	}

	public static void confirmConversion(ProfileEditFragment profileEditFragment, AlertDialog alertDialog, DialogInterface dialogInterface, Integer balance, Integer price, Integer days) {
		try {
			// A price equal to the balance passes. For example, a balance of 20000 with option 1
			// at 30000 only shows the not-enough-coins toast.
			if (price.intValue() > balance.intValue()) {
				profileEditFragment.updateUserActivity.showToast(R.string.not_enough_coins);
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(profileEditFragment.updateUserActivity, R.style.AlertDialogTheme);
			// OK hands the day count and both dialogs to DialogClickListener with code 4; cancel
			// uses DismissDialogListener code 9.
			builder.setPositiveButton(AppUtils.getString(R.string.confirm_ok_text), new com.mobile.eris.custom.DialogClickListener(profileEditFragment, dialogInterface, alertDialog, days, 4)).setNegativeButton(AppUtils.getString(R.string.confirm_cancel_text), new DismissDialogListener(9));
			builder.setMessage(R.string.coins_convert_confirm);
			if (!profileEditFragment.updateUserActivity.isFinishing()) {
				builder.create().show();
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}
}
