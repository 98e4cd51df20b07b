/*
 * Verifies a user's phone number in two steps: it builds a country spinner from the CountryCodes
 * resource with the user's own country preselected, then requests a verification code (request 25)
 * and submits the code for validation (request 26). onPreExecute builds the URL for each request
 * id from the parameters passed in, and onPostExecute stores the server code or, after validation,
 * rebuilds the profile tabs and closes. setupCountrySpinner also resets the stored codes, so
 * calling it again restarts the process.
 */
package com.mobile.eris.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.R;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.profile.ProfileTabs;

import app.streaming.mux.TaskHandler;
import app.dialog.ClickHandler;
import app.ui4.AppSession;
import app.net2.ResultListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneValidatorActivity extends BaseActivity implements ResultListener {

	/**
	 * Not used by the shown methods.
	 */
	public static final int DEFAULT_VALUE = 0;
	public MainActivity mainActivity=null;
	/**
	 * Cleared by setupCountrySpinner along with serverCode.
	 */
	public String selectedCountryCode=null;
	/**
	 * Holds the "data" string from the request 25 reply; null until that request succeeds.
	 */
	public String serverCode=null;

	public PhoneValidatorActivity() {

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.phone_validator_layout);
			// Needed before setupCountrySpinner, which reads the country array through
			// mainActivity's resources.
			mainActivity = (MainActivity) TaskHandler.getInstance().context;

			Toolbar myToolbar = findViewById(R.id.phone_validator_layout_toolbar);
			myToolbar.setTitle(AppUtils.getString(R.string.phone_validator_menu_label));
			setSupportActionBar(myToolbar);
			if(getSupportActionBar()!=null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}

			setupCountrySpinner();

		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Respond to the action bar's Up/Home button
			if (item.getItemId() == android.R.id.home) {
				finish();

			}

			return super.onOptionsItemSelected(item);
		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}
		return true;
	}

	@Override
	public final void onPostExecute(MainActivity mainActivity, int requestId, ItemPayload ItemPayload) throws JSONException {

		// A successful request 25 stores the code and wires the reset view, then returns so the
		// request 26 branch is skipped.
		if (requestId == 25) {
			if (ItemPayload.isEnabled()) {
				JSONObject levelZeroResponse = ItemPayload.getExtras();
				// getString throws JSONException if "data" is missing; the method declares it
				// instead of handling it.
				serverCode = levelZeroResponse.getString("data");

				findViewById(R.id.phone_validator_layout_country_label).setVisibility(View.GONE);
				View validatorReset = findViewById(R.id.phone_validator_layout_reset_validation);
				EditText validationCode = findViewById(R.id.phone_validator_layout_validation_code);
				validatorReset.setOnClickListener(new ClickHandler(this,21, validationCode, mainActivity));
				return;
			}
		}
		// After validation the profile tabs are rebuilt on the shared MainActivity before this
		// screen closes.
		if (requestId == 26 ) {
			if(ItemPayload.isEnabled()){
				showToast(AppUtils.getString(R.string.phone_validator_validated));
				ProfileTabs.setupTabs((MainActivity) TaskHandler.getInstance().context, true);
				finish();
			}
		}


	}

	@Override
	public final String onPreExecute(MainActivity mainActivity, int requestId, Object... params) {
		String webServiceURL = null;
		if(requestId == 25){
			StringBuilder builder = new StringBuilder();
			// The phone number in params[0] is percent-encoded and appended after the resource URL
			// and "?phoneNumber=".
			StringFormatter.appendFormatted(R.string.phone_validator_get_phone_varification_code, new Object[0], builder, "?phoneNumber=");
			webServiceURL = builder.append(Uri.encode(String.valueOf(params[0]))).toString();
		}
		if(requestId == 26 ){
			StringBuilder builder = new StringBuilder();
			StringFormatter.appendFormatted(R.string.phone_validator_update_validate_status, new Object[0], builder, "?phoneNumber=");
			// params holds the phone number, the first code and the entered code, in that order,
			// appended to the URL in that order.
			webServiceURL = builder.append(Uri.encode(String.valueOf(params[0]))).append("&firstCode=").append(params[1]).append("&code=").append(params[2]).toString();
		}
		return webServiceURL;
	}

	public final void setupCountrySpinner() {

		try {
			// Clearing both fields marks that no code has been requested yet.
			selectedCountryCode = null;
			serverCode = null;

			findViewById(R.id.phone_validator_layout_done).setVisibility(View.GONE);

			String dialingCode = null;
			String[] countryCodes = mainActivity.getResources().getStringArray(R.array.CountryCodes);
			for (int i = 0; i < countryCodes.length; i++) {
				// Each entry is "dialingCode,countryCode", e.g. "1,US" gives code[0]="1" and
				// code[1]="US".
				String[] code = countryCodes[i].split(",");
				if (code[1].equals(AppSession.instance.currentUser.getCountryCode())) {
					dialingCode = code[0];
					break;
				}
			}

			// If no entry matches the user's country, dialingCode stays null and the label ends in
			// "(+null)", which matches no spinner entry, so index stays 0.
			String selectedItem = formatCountryLabel(AppSession.instance.currentUser.getCountryCode(), dialingCode);


			Spinner countries_spinner = findViewById(R.id.phone_validator_layout_country_spinner);
			List<String> values= new ArrayList<>();

			// Labels are built in array order, so spinner position i matches entry i of
			// CountryCodes.
			countryCodes = mainActivity.getResources().getStringArray(R.array.CountryCodes);
			for (int i = 0; i < countryCodes.length; i++) {
				String[] code = countryCodes[i].split(",");
				dialingCode = code[0];
				values.add(formatCountryLabel(code[1], dialingCode));
			}

			ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			countries_spinner.setAdapter(adapter);


			EditText countryNumber = findViewById(R.id.phone_validator_layout_country_number);
			// The first label equal to the user's is selected; equality works because both labels
			// come from formatCountryLabel with the same default locale.
			int index=0;
			for(int i=0; i<values.size(); i++){
				if(values.get(i).equals(selectedItem)){
					index=i;
					break;
				}
			}

			countries_spinner.setSelection(index);
			countries_spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, index, countries_spinner));


			View countyPick = findViewById(R.id.phone_validator_layout_countryPick);
			// The click listener gets the number field, labels and spinner so it can work with the
			// chosen country.
			countyPick.setOnClickListener(new PhoneNumberClickListener(this, countryNumber, (ArrayList) values, countries_spinner));
		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}

	}

	public static String formatCountryLabel(String code, String dialingCode) {
		// An empty language with a country code makes getDisplayCountry return the country name in
		// the default locale, e.g. "US" and "1" give "United States(+1)" in English.
		Locale locale = new Locale("", code);
		return locale.getDisplayCountry() + "(+" + dialingCode + ")";
	}

}
