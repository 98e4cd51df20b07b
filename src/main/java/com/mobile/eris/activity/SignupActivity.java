/*
 * Collects name, email, password, birth date and gender for a new account, checks them locally and
 * sends a signup request. signup() reads the gender radio, runs validate(), shows a progress
 * dialog and passes the typed values to an integrity check that carries a SignupSubmitter. For
 * request mode 5, onPreExecute builds the signup URL from the passed parameters plus device and
 * session data. onPostExecute then re-enables the button and either logs in or shows an error
 * dialog. The birth date field is filled only through the date picker, which calls setBirtDate by
 * reflection.
 */
package com.mobile.eris.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.R;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ItemPayload;

import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.DeviceInfo2;
import common.ThemeHelper;
import app.deviceinfo.IntegrityChecker;
import app.deviceinfo.LocationCache;
import app.deviceinfo.ViewHelper;
import app.ui4.AppSession;
import app.ui4.DatePickerFragment;
import app.ui4.LoginManager;
import app.net2.ResultListener;
import app.util2.StringMathUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.sql.Timestamp;

import pl.droidsonroids.gif.GifImageView;

/**
 * User Sign up activity. Signs up the user and logins to the app
 */
public class SignupActivity extends BaseActivity implements ResultListener {

	private static final String TAG = "SignupActivity";

	Button _signupButton;
	EditText _nameText;
	TextView _loginLink;
	EditText _emailText;
	EditText _passwordText;
	EditText _birthDate;
	RadioGroup _radioGrpGender;
	TextView _tvInvisibleError;
	ProgressDialog progressDialog;
	/**
	 * Holds "M" or "F" once signup() finds a checked radio button; null means no gender was chosen
	 * and makes validate() fail.
	 */
	String genderValue = null;
	/**
	 * Taken from the context held by TaskHandler and used for toasts and snackbars.
	 */
	MainActivity mainActivity;
	/**
	 * Configured in onCreate with a default date, this activity as target and setBirtDate as the
	 * callback it invokes.
	 */
	DatePickerFragment pickerDialogs = new DatePickerFragment();

	/**
	 * Updates gender icons inside radio buttons
	 */
	private void updateGenderIcons() {
		try {
			RadioButton subscribeRadio = findViewById(R.id.radioMale);
			RadioButton noSubRadio = findViewById(R.id.femaleRadioSignup);
			Drawable maleIcon = getDrawable(R.drawable.ic_male);
			Drawable femaleIcon = getDrawable(R.drawable.ic_female);
			// Both icons are sized from the male icon's intrinsic size at half scale, so 48x48
			// becomes 24x24, and placed on the right of each radio button; indices 0 and 1 tell
			// GenderClickListener which button was tapped.
			Rect rect = new Rect(0, 0, (int) (maleIcon.getIntrinsicWidth() * 0.5F), (int) (maleIcon.getIntrinsicHeight() * 0.5F));
			maleIcon.setBounds(rect);
			femaleIcon.setBounds(rect);
			subscribeRadio.setCompoundDrawables(null, null, maleIcon, null);
			noSubRadio.setCompoundDrawables(null, null, femaleIcon, null);
			subscribeRadio.setOnClickListener(new GenderClickListener(subscribeRadio, 0));
			noSubRadio.setOnClickListener(new GenderClickListener(noSubRadio, 1));
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Any failure here, such as a missing view or method, is only logged and skips the rest of the
	 * setup, leaving later listeners unset.
	 */
	@Override
	/**
	 * Sets up signup page
	 */
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.signup_new);
			_nameText = (EditText) findViewById(R.id.nameText);
			_emailText = (EditText) findViewById(R.id.emailText);
			_passwordText = (EditText) findViewById(R.id.passwordText);
			_birthDate = (EditText) findViewById(R.id.birthDate);
			_signupButton = (Button) findViewById(R.id.signupButton);
			_loginLink = (TextView) findViewById(R.id.linkLogin);
			_radioGrpGender = (RadioGroup) findViewById(R.id.radioGrpGender);
			_tvInvisibleError = findViewById(R.id.tvInvisibleError);
			mainActivity = (MainActivity) TaskHandler.getInstance().context;
			// Starts with no gender, so validate() fails until a radio button is checked before
			// signup.
			genderValue = null;
			_signupButton.setOnClickListener(new SignupClickListener(this, 0));
			// getMethod looks the picker callback up by name, so renaming setBirtDate or making it
			// non-public throws here and skips the rest of onCreate.
			Method method = SignupActivity.this.getClass().getMethod("setBirtDate", String.class);
			// Default date offered by the birth date picker
			Timestamp defaultDate = DateUtils.addDays(-7200);
			pickerDialogs.selectedDate = defaultDate;
			pickerDialogs.target = this;
			pickerDialogs.callback = method;
			pickerDialogs.adultRange = true;
			pickerDialogs.showAgeNotice = true;
			// With no key listener the field cannot be typed into, so the date comes only from the
			// picker opened by the touch listener.
			_birthDate.setKeyListener(null);
			_birthDate.setOnTouchListener(new DatePickerTouchListener(this));
			_loginLink.setOnClickListener(new SignupClickListener(this, 1));
			ImageView loginBackBtn = (ImageView) findViewById(R.id.login_back_btn);
			loginBackBtn.setOnClickListener(new ClickDispatcher(this, loginBackBtn, 0));
			ImageView logoImgView = (ImageView) findViewById(R.id.logoImage);
			// The light brand gets the main logo, other brands the alternate one.
			logoImgView.setImageDrawable(AppUtils.isLightBrand() ? ((MainActivity) TaskHandler.getInstance().context).getDrawable(R.drawable.brand_logo) : ((MainActivity) TaskHandler.getInstance().context).getDrawable(R.drawable.brand_logo_alt));
			((MainActivity) TaskHandler.getInstance().context).getClass();
			LoginManager.updateAccountHint(this, null);
			updateGenderIcons();
			ViewHelper.underlineText(_loginLink);
			changeStatusBarColor(R.color.fourth_color);
			changeNavigationBarColor(R.color.fourth_color);
			GifImageView loginDecorImage = (GifImageView) findViewById(R.id.login_gif);
			// The light brand gets one background; otherwise a second background is set only for
			// the two listed package names, and other packages keep the layout's own image.
			if (AppUtils.isLightBrand()) {
				loginDecorImage.setImageResource(R.drawable.loginbgg);
			} else {
				Context ctx = (MainActivity) TaskHandler.getInstance().context;
				boolean isCheck = "com.erra.social".equals(ctx.getPackageName()) || "com.erra.social.web".equals(ctx.getPackageName());
				if (isCheck)
					loginDecorImage.setImageResource(R.drawable.loginbgg_2);
			}
			final Point size = AppUtils.getScreenSize();
			loginDecorImage.setLayoutParams(new RelativeLayout.LayoutParams(size.x, size.y));
			View root = findViewById(R.id.signup_layout);
			// When ThemeHelper is enabled the content is pushed below the status bar by adding its
			// height to the top padding, e.g. 16 px plus 63 px gives 79 px.
			if (ThemeHelper.isEnabled()) {
				root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + AppUtils.getStatusBarHeight(ApplicationExt.getInstance().getApplicationContext()), root.getPaddingRight(), root.getPaddingBottom());
			}
		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * The button is re-enabled for any mode, but only mode 5, the signup request built in
	 * onPreExecute, is inspected; response.isEnabled() decides success, and on failure the
	 * response label becomes the dialog message.
	 */
	@Override
	/**
	 * called when signup events finish and takes action accordingly
	 */
	public void onPostExecute(MainActivity mainActivity, int reqMode, ItemPayload response) {
		_signupButton.setEnabled(true);
		if (reqMode == 5) {
			if (response.isEnabled()) {
				onSignupSuccess(response);
			} else {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this, com.mobile.eris.R.style.Theme_AppCompat_Dialog_Alert);
				errorDialog.setPositiveButton(AppUtils.getString(R.string.ok), new DialogDismissListener(10));
				errorDialog.setTitle(AppUtils.getString(R.string.signup_failed));
				errorDialog.setMessage(response.getLabel());
				AlertDialog dialog = errorDialog.create();
				dialog.show();
			}
		}
		// progressDialog is the one created by signup(); it is dismissed for every mode, after the
		// success path has already called finish().
		progressDialog.dismiss();
	}

	@Override
	/**
	 * called when sign up events start and prepares request parameters
	 */
	public String onPreExecute(MainActivity mainActivity, int reqMode, Object... params) {
		// Only mode 5 yields a URL and other modes return null; params must arrive in the order
		// name, email, password, birth date, sex.
		if (reqMode == 5) {
			StringBuilder requestBuilder = StringMathUtils.newBuilderPair(AppUtils.getString(R.string.service_signup_url), "?name=");
			// User-entered values go through encodeParam so spaces or characters such as & cannot
			// split the query.
			requestBuilder.append(encodeParam(params[0]));
			requestBuilder.append("&email=");
			requestBuilder.append(encodeParam(params[1]));
			requestBuilder.append("&password=");
			requestBuilder.append(encodeParam(params[2]));
			requestBuilder.append("&birthdate=");
			requestBuilder.append(encodeParam(params[3]));
			requestBuilder.append("&sex=");
			requestBuilder.append(encodeParam(params[4]));
			requestBuilder.append("&lang=");
			requestBuilder.append(ApplicationExt.getInstance().languageCode);
			requestBuilder.append("&site=");
			// appendFormatted adds the site value followed by the next key, so the device id
			// appended below lands after "&deviceId2=".
			com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.service_site, new Object[0], requestBuilder, "&deviceId2=");
			DeviceInfo2 deviceExtras = DeviceInfo2.instance;
			requestBuilder.append(deviceExtras.deviceId2).append("&deviceId3=");
			requestBuilder.append(deviceExtras.deviceId3).append("&deviceId4=");
			requestBuilder.append(deviceExtras.deviceId4).append("&aiNotEm=");
			requestBuilder.append(deviceExtras.rooted).append("&aiFromSto=");
			requestBuilder.append(deviceExtras.installedFromStore).append("&sha1=");
			requestBuilder.append(ApplicationExt.getInstance().getApkDeviceId()).append("&aindata=");
			requestBuilder.append(ApplicationExt.getInstance().getSessionKey());
			// The geo data from the LocationCache in appState is appended straight after the
			// session key, with no separator added here.
			requestBuilder.append(((LocationCache) mainActivity.appState.roundView).buildGeoData());
			return requestBuilder.toString();
		}
		return null;
	}

	/**
	 * String.valueOf turns null into "null" before UTF-8 form encoding, e.g. "Ann Lee&co" becomes
	 * "Ann+Lee%26co"; Java always supports UTF-8, so the raw-text fallback is not reached in
	 * practice.
	 */
	private static String encodeParam(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Function called when signup fails
	 */
	public void onSignupFailed() {
		// Keeps the button usable after a failed validation and adds a general toast to the
		// per-field errors.
		_signupButton.setEnabled(true);
		mainActivity.showToast(AppUtils.getString(R.string.signup_failed));
	}

	/**
	 * Function called when signup is successful
	 * 
	 * @param itemPayload
	 */
	public void onSignupSuccess(ItemPayload itemPayload) {
		((LoginManager) ((MainActivity) TaskHandler.getInstance().context).appState.host).isRequestPending = false;
		// With the pending flag on LoginManager cleared, the entered email and password are
		// trimmed and used to sign the new account in straight away.
		String email = _emailText.getText().toString().trim();
		String password = _passwordText.getText().toString().trim();
		((LoginManager) ((MainActivity) TaskHandler.getInstance().context).appState.host).login(email, password, null, true);
		// RESULT_OK tells the caller signup completed before this screen closes.
		setResult(RESULT_OK, null);
		finish();
	}

	/**
	 * Sets date of birth
	 * 
	 * @param value The date of birth to be set
	 */
	public void setBirtDate(String value) {
		// Invoked by the date picker through reflection with the chosen date as text.
		_birthDate.setText(value);
	}

	/**
	 * Validates the input and starts the signup request
	 */
	public void signup() {
		// A checked radio overwrites genderValue; with none checked it keeps its earlier value,
		// which is null on first use.
		RadioGroup grpGender = (RadioGroup) findViewById(R.id.radioGrpGender);
		int selId = grpGender.getCheckedRadioButtonId();
		if (selId == R.id.femaleRadioSignup) {
			genderValue = "F";
		} else if (selId == R.id.radioMale) {
			genderValue = "M";
		}
		// Invalid input stops here, before the button is disabled or any request starts.
		if (!validate()) {
			onSignupFailed();
			return;
		}
		// Stays disabled until onPostExecute re-enables it, so a second tap cannot send a second
		// request.
		_signupButton.setEnabled(false);
		progressDialog = new ProgressDialog(SignupActivity.this, R.style.AppTheme_Dark_Dialog);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(AppUtils.getString(R.string.signup_creating_account));
		progressDialog.show();
		// Read after validate() trimmed name, email and password, so those values are trimmed; the
		// birth date is not.
		final String name = _nameText.getText().toString();
		final String email = _emailText.getText().toString();
		final String password = _passwordText.getText().toString();
		final String birthDate = _birthDate.getText().toString();
		// The request is not sent here: the values go into a SignupSubmitter handed to the
		// integrity check together with the profile's site and the email.
		IntegrityChecker.INSTANCE.requestIntegrityCheck(this, AppSession.instance.userProfile.getSite(), email, false, new SignupSubmitter(this, name, email, password, birthDate));
	}

	/**
	 * Validates the user email, password
	 * 
	 * @return True if validation succeeded, else False
	 */
	public boolean validate() {
		// Trimmed text is written back into the fields, so the user sees the cleaned values even
		// when validation fails.
		if (_nameText.getText() != null) {
			_nameText.setText(_nameText.getText().toString().trim());
		}
		if (_emailText.getText() != null) {
			_emailText.setText(_emailText.getText().toString().trim());
		}
		if (_passwordText.getText() != null) {
			_passwordText.setText(_passwordText.getText().toString().trim());
		}
		boolean valid = true;
		String name = _nameText.getText().toString();
		String email = _emailText.getText().toString();
		String password = _passwordText.getText().toString();
		String birthDate = _birthDate.getText().toString();
		// Name needs at least 3 characters after trimming, so "Al" fails.
		if (name.isEmpty() || name.length() < 3) {
			_nameText.setError(AppUtils.getString(R.string.signup_name_error));
			_nameText.requestFocus();
			valid = false;
		} else {
			_nameText.setError(null);
		}
		if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			_emailText.setError(AppUtils.getString(R.string.signup_email_error));
			// Later checks take focus only if no earlier field failed, so focus lands on the first
			// bad field.
			if (valid)
				_emailText.requestFocus();
			valid = false;
		} else {
			_emailText.setError(null);
		}
		// Password length must be 4 to 15 inclusive: "abc" and any 16-character value fail, "abcd"
		// passes.
		if (password.isEmpty() || password.length() < 4 || password.length() > 15) {
			_passwordText.setError(AppUtils.getString(R.string.signup_password_error));
			if (valid)
				_passwordText.requestFocus();
			valid = false;
		} else {
			_passwordText.setError(null);
		}
		if (birthDate.isEmpty()) {
			_birthDate.setError(AppUtils.getString(R.string.signup_birthdate_error));
			if (valid)
				_birthDate.requestFocus();
			valid = false;
		} else {
			_birthDate.setError(null);
		}
		// A missing gender returns false at once; the hidden TextView carries the error, and the
		// snackbar appears only when every other field passed.
		if (genderValue == null) {
			_tvInvisibleError.setError(AppUtils.getString(R.string.signup_gender_error));
			if (valid) {
				mainActivity.showSnackBar(AppUtils.getString(R.string.signup_gender_error));
				_tvInvisibleError.requestFocus();
			}
			return false;
		} else {
			_tvInvisibleError.setError(null);
		}
		return valid;
	}
}
