/*
 * Login screen that checks the typed email and password and starts login through an integrity
 * check; it also sends account-creation and password-reset requests. onCreate links each button
 * and link to a click listener chosen by an integer code, restores saved credentials unless
 * auto-login is switched off, offers Google sign-in when it is enabled and Play services exist,
 * and shows an account picker when the intent reports several accounts. Network work goes through
 * the ResultListener pair: onPreExecute builds the URL for action 6 (password reset) or 54 (create
 * user). onPostExecute then shows the reset message, or after a successful signup fills in any
 * returned password and logs in.
 */
package com.mobile.eris.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.crypto.SecureConfigReader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DeviceInfo2;
import app.deviceinfo.IntegrityChecker;
import app.deviceinfo.LocationCache;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.ViewHelper;
import common.ThemeHelper;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;
import app.ui4.LoginManager;
import app.util2.StringMathUtils;

import com.mobile.eris.R;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.ProfileSelectDialog;
import com.mobile.eris.social.GoogleSignInClickListener;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

public class LoginActivity extends BaseActivity
		implements ResultListener {

	@Override
	public final void finish() {
		try {
			if(progressDialog!=null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, false);
		}
		super.finish();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 0 with RESULT_OK closes the login screen too; any other result
		// leaves it open.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		}
	}
	
	@Override
	public final void onBackPressed() {
		// After the default back handling, the whole task is moved to the background.
		super.onBackPressed();
		moveTaskToBack(true);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			hideProgressBar();

			setContentView(R.layout.activity_login);
			
			emailField = (EditText) findViewById(R.id.input_email);

			passwordField = (EditText) findViewById(R.id.input_password);

			forgotPasswordView = (TextView) findViewById(R.id.forgotPwdLink);
			
			loginButton = (Button) findViewById(R.id.btn_login);
			
			signupView = (TextView) findViewById(R.id.signupLink);
			
			helpView = (TextView) findViewById(R.id.helpLink);

			// Assumes the shared TaskHandler context is a MainActivity; any other type throws
			// ClassCastException, which the catch below logs.
			mainActivity = (MainActivity) TaskHandler.getInstance().context;


			emailField.addTextChangedListener(new EmailFieldWatcher(this));


			// The shared listener class is told apart by the integer code: 0 login, 1 forgotten
			// password, 2 close and 3 help.
			loginButton.setOnClickListener(new LoginClickListener(this, 0));
			
			forgotPasswordView.setOnClickListener(new LoginClickListener(this, 1));

			this.findViewById(R.id.btnClose).setOnClickListener(new LoginClickListener(this, 2));
			
			signupView.setOnClickListener(new EditDialogClickListener(this, this));
			
			helpView.setOnClickListener(new LoginClickListener(this, 3));

			VersusRoundController services = MainActivity.appState;
			// Saved credentials are restored unless the stored AUTO_LOGIN value is exactly
			// "false"; any other value, including null, counts as on.
			if(services.callback != null) {
				boolean autoLogin = !"false".equals(((ImageLoader) services.callback).getValue("AUTO_LOGIN"));
				if(autoLogin) {
					this.emailField.setText(((ImageLoader) services.callback).getValue("USER_NAME"));
					this.passwordField.setText(((ImageLoader) services.callback).getValue("PASSWORD"));

					if(this.emailField.getText() != null) {
						lastEmail = this.emailField.getText().toString();
					}
				}
			}
			
			ImageView settingsBtn = (ImageView)this.findViewById(R.id.btnSettings);
			settingsBtn.setOnClickListener(new ClickDispatcher(this, settingsBtn, 7));
			
			// Google sign-in is offered only when the user profile enables it and Google Play is
			// available on the device.
			if(AppSession.instance.userProfile.isGoogleLoginEnabled()) {
				if(DeviceInfo2.isGooglePlayAvailable()) {
					initGoogleSignIn();
				}
			}

			// add theme icon
			final ImageView themeBtn = (ImageView)findViewById(R.id.btnTheme);
			// The theme button shows the icon of the opposite mode.
			themeBtn.setImageDrawable(AppUtils.isDarkTheme() ? ((MainActivity) TaskHandler.getInstance().context).getDrawable(R.drawable.ic_light_mode) : ((MainActivity) TaskHandler.getInstance().context).getDrawable(R.drawable.ic_dark_mode));

			GifImageView gifImageView = (GifImageView) findViewById(R.id.gif_image_view);

			boolean isNightMode = AppUtils.isDarkTheme();

			// Dark theme always gets one animated background, while light theme gets the second
			// one only when the package name matches one of the two listed ids; otherwise the
			// layout's own image stays.
			if(isNightMode) {
				gifImageView.setImageResource(R.drawable.gif_fantasy_minion_bg);
			} else {
				Context context = (MainActivity) TaskHandler.getInstance().context;
				boolean isStoreInstall = "com.erra.social".equals(context.getPackageName()) || "com.erra.social.web".equals(context.getPackageName());
				if (isStoreInstall) {
					gifImageView.setImageResource(R.drawable.gif_fantasy2_minion_bg);
				}
			}

			// The GIF is sized to the full screen so it covers the whole background.
			Point size = AppUtils.getScreenSize();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size.x, size.y);
			gifImageView.setLayoutParams(lp);

			// The picker is shown only when the intent carries hasMultipleAccounts set to true,
			// and it lists the accounts held by LoginManager.
			if(getIntent() != null && getIntent().getExtras() != null
					&& getIntent().getExtras().getBoolean("hasMultipleAccounts", false)) {

				// present account picker dialog:
				LoginManager loginService = (LoginManager) services.host;
				try {
					new ProfileSelectDialog().showItemPicker(loginService.accounts);
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}

			}

			changeStatusBarColor(R.color.app_color_light);
			changeNavigationBarColor(R.color.app_color_light);

			ViewHelper.underlineText(forgotPasswordView);
			ViewHelper.underlineText(signupView);

			// add top padding when edge to edge is active
			View rootView = findViewById(R.id.scrollView2);
			// With edge-to-edge layout on, the status bar height is added to the top padding so
			// the content is not drawn under the bar.
			if (ThemeHelper.isEnabled()) {
				rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + AppUtils.getStatusBarHeight(ApplicationExt.getInstance().getApplicationContext()), rootView.getPaddingRight(), rootView.getPaddingBottom());
			}
		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Sets up a SecureConfigReader with this activity as host and a dispatcher with code 4 as
	 * target, then shows the Google button and hands the reader to its click listener.
	 */
	public final void initGoogleSignIn() {
		try {
			SecureConfigReader task = new SecureConfigReader();
			ActivityCallbackDispatcher callback = new ActivityCallbackDispatcher(this, 4);
			try {
				task.ready = true;
				task.host = this;
				task.target = callback;

				View googleLoginLayout = (View)this.findViewById(R.id.google_login);
				googleLoginLayout.setVisibility(View.VISIBLE); 
				googleLoginLayout.setOnClickListener(new GoogleSignInClickListener(task, this));
			} catch (Throwable e) {
				CrashReporter.instance.logError(e, true);
			}
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}
	
	/**
	 * Maps each user name of the selected account to the same password and is cleared on every
	 * selection.
	 */
	public final HashMap accountTokens = new HashMap<String, String>();
	
	/**
	 * Fills the form from a picked account: if its primary name matches the last logged-in user
	 * name, ignoring case, the saved password is restored and login is clicked at once; otherwise
	 * the password field is cleared.
	 */
	public final void selectAccount(Order account, String accountPassword) {
		String primaryUserName = account.getKind();
		String alternateUserName = account.getType();
		
		LoginManager loginService = (LoginManager) MainActivity.appState.host;
		boolean isLastAccount = primaryUserName != null && primaryUserName.equalsIgnoreCase(loginService.userName);
		
		emailField.setText(primaryUserName);
		if(!isLastAccount) {
			passwordField.setText("");
		}
		else {
			passwordField.setText(loginService.password);
		}
		
		accountTokens.clear();
		// Empty names are skipped, so the map holds zero, one or two entries, and only one when
		// both names are equal.
		if(AppUtils.isEmpty(primaryUserName) == false) {
			accountTokens.put(primaryUserName, accountPassword);
		}
		if(AppUtils.isEmpty(alternateUserName) == false) {
			accountTokens.put(alternateUserName, accountPassword);
		}

		if(isLastAccount) {
			loginButton.performClick();
		}
	}

	@Override
	public final String onPreExecute(MainActivity host, int action, Object... params) {
		try {
			String query = null;
			// The password-reset URL appends the email as given, without encoding, followed by the
			// language code.
			if (action == 6) {
				query = StringMathUtils.newBuilderPair(AppUtils.getString(R.string.url_reset_pwd_ws), "?email=")
						.append(params[0])
						.append("&lang=")
						.append(ApplicationExt.getInstance().languageCode)
						.toString();
			} else if (action == 54) {
				// email,name,password,birthdate,sex,about,photos,authType
				String photos = (String) params[6];
				String authType = (String) params[7];
				// photos is encoded only when it is not empty.
				if (AppUtils.isEmpty(photos) == false) {
					photos = URLEncoder.encode(photos, "UTF-8");
				}
				StringBuilder stringBuilder = StringMathUtils.newBuilderPair(
						AppUtils.getString(R.string.url_create_user_ws), "?email=");
				stringBuilder.append(URLEncoder.encode(String.valueOf(params[0]), "UTF-8"));
				stringBuilder.append("&name=");
				stringBuilder.append(URLEncoder.encode(String.valueOf(params[1]), "UTF-8"));
				stringBuilder.append("&password=");
				stringBuilder.append(URLEncoder.encode(String.valueOf(params[2]), "UTF-8"));
				stringBuilder.append("&birthdate=");
				stringBuilder.append(params[3]);
				stringBuilder.append("&sex=");
				stringBuilder.append(params[4]);
				stringBuilder.append("&about=");
				stringBuilder.append(URLEncoder.encode(String.valueOf(params[5]), "UTF-8"));
				stringBuilder.append("&photos=");
				stringBuilder.append(photos);
				stringBuilder.append("&loginType=");
				stringBuilder.append(authType);
				stringBuilder.append("&site=");
				com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.app_domain, new Object[0], stringBuilder, "&deviceId2=");
				// Device identifiers, the root and store-install flags, an APK id and a session
				// key go with the signup, followed by the geo parameters that the location cache
				// builds.
				DeviceInfo2 deviceInfo = DeviceInfo2.instance;
				stringBuilder.append(deviceInfo.deviceId2);
				stringBuilder.append("&deviceId3=");
				stringBuilder.append(deviceInfo.deviceId3);
				stringBuilder.append("&deviceId4=");
				stringBuilder.append(deviceInfo.deviceId4);
				stringBuilder.append("&lang=");
				stringBuilder.append(ApplicationExt.getInstance().languageCode); // device language
				stringBuilder.append("&aiNotEm=");
				stringBuilder.append(deviceInfo.rooted);
				stringBuilder.append("&aiFromSto=");
				stringBuilder.append(deviceInfo.installedFromStore);
				stringBuilder.append("&sha1=");
				stringBuilder.append(ApplicationExt.getInstance().getApkDeviceId());
				stringBuilder.append("&aindata=");
				stringBuilder.append(ApplicationExt.getInstance().getSessionKey());
				LocationCache locUtil = (LocationCache) MainActivity.appState.roundView;
				stringBuilder.append(locUtil.buildGeoData());
				query = stringBuilder.toString();
			}
			return query;
		} catch (Throwable e) {
			// sneakyThrow rethrows any checked exception, such as UnsupportedEncodingException
			// from URLEncoder, unchanged and without declaring it.
			throw sneakyThrow(e);
		}
	}

	@Override
	public final void onPostExecute(MainActivity host, int action, ItemPayload profile) throws JSONException {
		if(profile == null) {
			return;
		}
		
		// For a reset request the server's label is shown as a toast whatever its enabled flag is.
		if (action == 6) {
			this.showToast(profile.getLabel());
		} else if (action == 54) {
			// Successful signup: a password returned in data replaces the typed one,
			// isRequestPending is reset, and login starts at once with the trimmed fields.
			if(profile.isEnabled() == true) {
				if (profile.getExtras() != null && profile.getExtras().isNull("data") == false) {
					String password = profile.getExtras().getString("data");
					this.passwordField.setText(password);
				}

				runOnUiThread(new TaskRunnable(this, 5));
				LoginManager loginService = (LoginManager) MainActivity.appState.host;
				loginService.isRequestPending = false;
				LoginManager loginService2 = (LoginManager) MainActivity.appState.host;
				loginService2.login(this.emailField.getText().toString().trim(), this.passwordField.getText().toString().trim(), this, false);
				
			} else {
				// A failed signup shows the server label in an error dialog and dismisses the
				// progress dialog if one exists.
				AlertDialog.Builder builder = null;
				
				builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
				builder.setPositiveButton(AppUtils.getString(R.string.action_ok), new DialogDismissListener(6));
				builder.setTitle(AppUtils.getString(R.string.label_error));
				builder.setMessage(profile.getLabel());
				builder.create().show();
				
				if(progressDialog!=null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Checks the form, then starts login through an integrity check; the TaskHandler passed as
	 * callback, with code 20, holds the user name and password.
	 */
	public final void submitLogin() 
	{
		String email = this.emailField.getText().toString();
		String password = this.passwordField.getText().toString();
		boolean success = true;

		// validate email
		if(email.isEmpty() || (email.indexOf("@")!=-1 && !Patterns.EMAIL_ADDRESS.matcher(email).matches()))
		{
			this.emailField.setError(AppUtils.getString(R.string.msg_invalid_email));
			showMsg(AppUtils.getString(R.string.msg_invalid_email));
			success = false;
		}
		else
		{
			this.emailField.setError(null);
		}

		// validate password
		if (password.isEmpty() == false && password.length() >= 4 && password.length() <= 15)
		{
			this.passwordField.setError(null);
		}
		else
		{
			this.passwordField.setError(AppUtils.getString(R.string.msg_pwd_length));
			showMsg(AppUtils.getString(R.string.msg_pwd_length));
			success = false;
		}
		
		// Both fields are checked before this return, so each invalid field shows its own error.
		if(success == false)
		{
			return;
		}

		runOnUiThread(new TaskRunnable(this, 5));

		String username = this.emailField.getText().toString();
		String password2 = this.passwordField.getText().toString();

		String site = AppSession.instance.userProfile.getSite();
		boolean initSession = false;
		TaskHandler callback = new TaskHandler(
				this,
				20,
				username,
				password2);
		
		IntegrityChecker.INSTANCE.requestIntegrityCheck(this, site, username, initSession, callback);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public EditText emailField;
	public EditText passwordField;
	public TextView forgotPasswordView;
	public Button loginButton;
	public TextView signupView;
	public TextView helpView;
	public MainActivity mainActivity;
	/**
	 * Can stay null; finish and a failed signup dismiss it only when it is set.
	 */
	public ProgressDialog progressDialog;
	
	public String lastEmail;
}
