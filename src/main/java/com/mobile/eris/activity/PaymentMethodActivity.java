/*
 * Shows and saves a user's payment method: it loads the available payment types and the user's
 * saved payment details from a web service, fills a spinner with the type names, and sends the
 * edited fields back. onCreate starts request 93 with this activity as the listener; onPreExecute
 * supplies the URL for each request id and onPostExecute handles the reply. For 93 the reply is
 * parsed into a ProfileBundle whose tags are Option entries (one per type) and whose users are
 * UserDetail entries (one per saved method), and that bundle is handed to the spinner's selection
 * listener. The static populateDetails fills and shows the form for one option, and the save
 * button issues request 94, which sends every form field as a query parameter and closes the
 * screen on success.
 */
package com.mobile.eris.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.R;
import com.mobile.eris.custom.StringSpinnerAdapter;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Option;
import com.mobile.eris.model.ProfileBundle;
import com.mobile.eris.model.UserDetail;

import app.streaming.mux.TaskHandler;
import app.storage.ImageLoader;
import app.net2.ResultListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodActivity extends BaseActivity implements ResultListener {

	/**
	 * Set from the "monEmail" intent extra in onCreate.
	 */
	public String email;
	/**
	 * Shared activity taken from TaskHandler; onPostExecute uses its parameter of the same name
	 * for the post-save toast.
	 */
	public MainActivity mainActivity=null;
	/**
	 * Initial position handed to the spinner adapter, so the first payment type is the starting
	 * entry.
	 */
	public static final int DEFAULT_VALUE = 0;

	public PaymentMethodActivity(){

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.payment_method_layout);
			// The cast assumes the context held by TaskHandler is a MainActivity; if it is not,
			// the ClassCastException is logged by the catch below.
			mainActivity = (MainActivity) TaskHandler.getInstance().context;

			Toolbar myToolbar = findViewById(R.id.payment_method_layout_toolbar);
			myToolbar.setTitle(AppUtils.getString(R.string.payment_method_title));
			setSupportActionBar(myToolbar);
			if(getSupportActionBar()!=null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}

			// getExtras() must return a bundle; if it is null the exception skips the rest of the
			// setup, including starting request 93 on the next statement, and is only logged.
			email = getIntent().getExtras().getString("monEmail");

			((ImageLoader) MainActivity.appState.activityRef).execute(this, 93, true);

		} catch (Throwable e) {
			// Any failure during setup is logged rather than rethrown, so the screen can open with
			// an empty form.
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

			// The superclass still sees every item, including Home after finish().
			return super.onOptionsItemSelected(item);
		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}
		// Reached only when something above threw; the item is reported as handled.
		return true;
	}

	@Override
	public final void onPostExecute(MainActivity mainActivity, int requestId, ItemPayload ItemPayload) throws JSONException {

		// Request 93 loads the payment data; nothing is shown unless the payload is enabled.
		if (requestId == 93) {
			if(ItemPayload.isEnabled()) {
				JSONObject mainResponse = ItemPayload.getExtras();

				// Carrier for the parsed lists; it is also passed to the spinner listener, so both
				// lists must be set before that.
				ProfileBundle profileBundle = new ProfileBundle(0);

				if(mainResponse!=null && !mainResponse.isNull("data")) {

					JSONObject levelZeroResponse = mainResponse.getJSONObject("data");

					// The tags list is set whenever the key is present, even when the array is
					// empty; the spinner below then stays unfilled.
					if(!levelZeroResponse.isNull("paymentTypes")){
						JSONArray levelOneResponse = levelZeroResponse.getJSONArray("paymentTypes");
						List<Option> options = new ArrayList<Option>();
						if (levelOneResponse != null && levelOneResponse.length() != 0) {
							for (int i = 0; i < levelOneResponse.length(); i++) {
								JSONObject jObject = levelOneResponse.getJSONObject(i);
								// Each field is copied only when present and non-null, so a
								// missing key leaves the Option at whatever its constructor set.
								Option option = new Option(0);

								if (!jObject.isNull("type"))
									option.setCode(jObject.getString("type"));
								if (!jObject.isNull("name"))
									option.setName(jObject.getString("name"));
								if (!jObject.isNull("caption"))
									option.setLabel(jObject.getString("caption"));
								if (!jObject.isNull("field"))
									option.setValue(jObject.getString("field"));
								// The "active" flag later controls whether populateDetails shows
								// the form body.
								if (!jObject.isNull("active"))
									option.setSelected(jObject.getBoolean("active"));

								options.add(option);
							}
						}

						// Raw cast because setTags takes an untyped ArrayList; getTags is cast
						// back to List<Option> below.
						profileBundle.setTags((ArrayList) options);
					}

					if(!levelZeroResponse.isNull("paymentMethods")){
						JSONArray levelOneResponse = levelZeroResponse.getJSONArray("paymentMethods");

						List<UserDetail> userDetails;
						// Users are set only when the array has at least one entry; otherwise the
						// bundle's users stay as the constructor left them.
						if (levelOneResponse != null && levelOneResponse.length() > 0) {
							userDetails = new ArrayList<UserDetail>();
							for (int i = 0; i < levelOneResponse.length(); i++) {
								JSONObject jObject = levelOneResponse.getJSONObject(i);
								UserDetail userDetail = new UserDetail(0);

								// The payment method fields are stored in UserDetail slots with
								// unrelated names: nameOnAccount in phone, iban in email, field in
								// address, phoneNumber in city, emailAddress in district, swift in
								// street, bankName in zipCode, bankAddress in nickname, bankCity
								// in company, bankCountry in job, and the three intermediary
								// values in remark, hobby and website. populateDetails reads them
								// back through the same getters, so both sides must change
								// together.
								if(!jObject.isNull("id"))
									userDetail.setId(jObject.getLong ("id"));
								if(!jObject.isNull("profileId"))
									userDetail.setUserId(jObject.getLong ("profileId"));
								if(!jObject.isNull("type"))
									userDetail.setName(jObject.getString ("type"));
								if(!jObject.isNull("nameOnAccount"))
									userDetail.setPhone(jObject.getString ("nameOnAccount"));
								if(!jObject.isNull("iban"))
									userDetail.setEmail(jObject.getString ("iban"));
								if(!jObject.isNull("field"))
									userDetail.setAddress(jObject.getString ("field"));
								if(!jObject.isNull("phoneNumber"))
									userDetail.setCity(jObject.getString ("phoneNumber"));
								if(!jObject.isNull("emailAddress"))
									userDetail.setDistrict(jObject.getString ("emailAddress"));
								if(!jObject.isNull("swift"))
									userDetail.setStreet(jObject.getString("swift"));
								if(!jObject.isNull("bankName"))
									userDetail.setZipCode(jObject.getString("bankName"));
								if(!jObject.isNull("bankAddress"))
									userDetail.setNickname(jObject.getString ("bankAddress"));
								if(!jObject.isNull("bankCity"))
									userDetail.setCompany(jObject.getString ("bankCity"));
								if(!jObject.isNull("bankCountry"))
									userDetail.setJob(jObject.getString ("bankCountry"));
								if(!jObject.isNull("intermediarySwift"))
									userDetail.setRemark(jObject.getString ("intermediarySwift"));
								if(!jObject.isNull("intermediaryBankName"))
									userDetail.setHobby(jObject.getString ("intermediaryBankName"));
								if(!jObject.isNull("intermediaryAccountNumber"))
									userDetail.setWebsite(jObject.getString ("intermediaryAccountNumber"));
								// crDate and updDate are epoch milliseconds, wrapped as Timestamps
								// in the birthday and joinTime slots.
								if(!jObject.isNull("crDate"))
									userDetail.setBirthday(new Timestamp(jObject.getLong("crDate")));
								if(!jObject.isNull("updDate"))
									userDetail.setJoinTime(new Timestamp(jObject.getLong("updDate")));

								userDetails.add(userDetail);
							}
							profileBundle.setUsers((ArrayList) userDetails);
						}
					}
				}

				// The spinner is filled only when at least one payment type was parsed.
				if(profileBundle.getTags() != null && profileBundle.getTags().size() > 0) {
					Spinner spinner = findViewById(R.id.payment_method_layout_spinner);
					String[] array = new String [profileBundle.getTags().size()];
					int i = 0;
					// Names are copied in list order, so spinner position i is the Option at index
					// i of the tags list.
					for (Option f : (List<Option>) profileBundle.getTags()) {
						array[i] = f.getName();
						i++;
					}
					// The listener receives the whole bundle, so it has both the options and the
					// saved details when a type is picked.
					spinner.setOnItemSelectedListener(new PaymentMethodSelectionListener(this, profileBundle));
					StringSpinnerAdapter adapter = new StringSpinnerAdapter(this, null, array, DEFAULT_VALUE);
					spinner.setAdapter(adapter);
				}
			}

		}

		// Request 94 is the save; on success the screen closes.
		if(requestId == 94 ){
			if(ItemPayload.isEnabled()) {
				// The toast is shown through mainActivity because this activity is finishing; it
				// appears only when the server returned a non-empty label.
				finish();
				if (!AppUtils.isEmpty(ItemPayload.getLabel()))
					mainActivity.showToast(ItemPayload.getLabel());
			}
		}

	}

	@Override
	public final String onPreExecute(MainActivity mainActivity, int requestId, Object... params) {
		// The base URL for loading types and saved methods comes from a string resource.
		if(requestId == 93){
			return AppUtils.getString(R.string.action_payment_methods);
		}else if(requestId == 94 ){
			// params[0] must be the Option being saved; a different type throws ClassCastException
			// here.
			Option option = (Option) params[0];
			// Every value is read from the form's current text and percent-encoded with
			// Uri.encode; hasfield is true when the option defines an extra field, e.g. type "W"
			// with a field label gives "?type=W&hasfield=true&paymentmethod_nameonaccount=...".
			return AppUtils.getString(R.string.action_payment_methods_save)+"?type="+option.getCode()+"&hasfield="+!AppUtils.isEmpty(option.getValue())+
					"&paymentmethod_nameonaccount="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_nameonaccount)).getTextView().getText()))+
					"&paymentmethod_iban="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_iban)).getTextView().getText()))+
					"&paymentmethod_field="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_field)).getTextView().getText()))+
					"&paymentmethod_swift="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_swift)).getTextView().getText()))+
					"&paymentmethod_bankname="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_bankname)).getTextView().getText()))+
					"&paymentmethod_bankaddress="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_bankaddress)).getTextView().getText()))+
					"&paymentmethod_bankcity="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_bankcity)).getTextView().getText()))+
					"&paymentmethod_bankcountry="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_bankcountry)).getTextView().getText()))+
					"&paymentmethod_phonenumber="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_phonenumber)).getTextView().getText()))+
					"&paymentmethod_emailaddress="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_emailaddress)).getTextView().getText()))+
					"&paymentmethod_intermediaryswift="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_intermediaryswift)).getTextView().getText()))+
					"&paymentmethod_intermediarybankname="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_intermediarybankname)).getTextView().getText()))+
					"&paymentmethod_intermediaryaccountnumber="+Uri.encode(String.valueOf(((TextWithLabel)findViewById(R.id.payment_method_layout_intermediaryaccountnumber)).getTextView().getText()))	;

		}
		// Other request ids get no URL.
		return null;
	}

	/**
	 * Static, so it takes the activity explicitly and reaches every view through it; userDetail
	 * supplies the saved values from the slots listed in onPostExecute and option decides which
	 * rows appear.
	 */
	public static void populateDetails(PaymentMethodActivity paymentMethodActivity, UserDetail userDetail, Option option) {
		// The container is always made visible, while the body below shows only when the option is
		// active.
		paymentMethodActivity.findViewById(R.id.payment_method_layout_container).setVisibility(View.VISIBLE);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_body).setVisibility(option.isSelected() ? View.VISIBLE : View.GONE);
		TextView details = (TextView) paymentMethodActivity.findViewById(R.id.payment_method_layout_details);
		// The option's caption, if any, becomes an explanatory text above the form; an empty
		// caption hides it.
		if(!AppUtils.isEmpty(option.getLabel())){
			details.setVisibility(View.VISIBLE);
			details.setText(option.getLabel());
		}else{
			details.setVisibility(View.GONE);
		}

		// One listener instance is shared by all fields, each registered under its own key.
		EmptyWebViewListener emptyClickListener = new EmptyWebViewListener();

		((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_nameonaccount)).setValues( AppUtils.getString(R.string.payment_method_nameonaccount), userDetail.getPhone() ).registerOnclickListener("text_paymentmethod_nameonaccount", emptyClickListener);

		((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_phonenumber)).setValues( AppUtils.getString(R.string.payment_method_reciever_phonenumber), userDetail.getCity() ).registerOnclickListener("text_paymentmethod_phonenumber", emptyClickListener);

		((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_emailaddress)).setValues( AppUtils.getString(R.string.payment_method_receiver_emailaddress), userDetail.getDistrict() ).registerOnclickListener("text_paymentmethod_emailaddress", emptyClickListener);

		// The extra field row exists only for options with a non-empty value; that value is used
		// as the field's label and the saved text comes from the address slot.
		if(!AppUtils.isEmpty(option.getValue())){
			paymentMethodActivity.findViewById(R.id.payment_method_layout_fieldLabel).setVisibility(View.VISIBLE);
			paymentMethodActivity.findViewById(R.id.payment_method_layout_field).setVisibility(View.VISIBLE);
			((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_field)).setValues( option.getValue(), userDetail.getAddress() ).registerOnclickListener("text_paymentmethod_field", emptyClickListener);
		}else{
			paymentMethodActivity.findViewById(R.id.payment_method_layout_fieldLabel).setVisibility(View.GONE);
			paymentMethodActivity.findViewById(R.id.payment_method_layout_field).setVisibility(View.GONE);
		}

		// Bank and intermediary rows default to hidden and become visible only for code "W".
		int visibility = View.GONE;
		// Only type "W" fills the bank and intermediary fields; for other codes they are hidden
		// and their contents are not reset here.
		if("W".equals(option.getCode())) {
			visibility = View.VISIBLE;

			((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_iban)).setValues( AppUtils.getString(R.string.payment_method_iban), userDetail.getEmail() ).registerOnclickListener("text_paymentmethod_iban", emptyClickListener);

			((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_swift)).setValues( AppUtils.getString(R.string.payment_method_swift), userDetail.getStreet() ).registerOnclickListener("text_paymentmethod_swift", emptyClickListener);

			((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_bankname)).setValues( AppUtils.getString(R.string.payment_method_bankname), userDetail.getZipCode() ).registerOnclickListener("text_paymentmethod_bankname", emptyClickListener);

			((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_bankaddress)).setValues( AppUtils.getString(R.string.payment_method_bankaddress), userDetail.getNickname() ).registerOnclickListener("text_paymentmethod_bankaddress", emptyClickListener);

			((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_bankcity)).setValues( AppUtils.getString(R.string.payment_method_bankcity), userDetail.getCompany() ).registerOnclickListener("text_paymentmethod_bankcity", emptyClickListener);

			((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_bankcountry)).setValues( AppUtils.getString(R.string.payment_method_bankcountry), userDetail.getJob() ).registerOnclickListener("text_paymentmethod_bankcountry", emptyClickListener);

			// Each intermediary label is built in a StringBuilder by appendFormatted with "(" as
			// the last argument, after which the shared intermediary subtitle and ")" are
			// appended.
			StringBuilder swiftLabel = new StringBuilder();
			StringFormatter.appendFormatted(R.string.payment_method_intermediary_swift, new Object[0], swiftLabel, "(");
			((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_intermediaryswift)).setValues( swiftLabel.append(AppUtils.getString(R.string.payment_method_intermediary_subtitle)).append(")").toString(), userDetail.getRemark() ).registerOnclickListener("text_paymentmethod_intermediaryswift", emptyClickListener);

			StringBuilder bankNameLabel = new StringBuilder();
			StringFormatter.appendFormatted(R.string.payment_method_intermediary_bankname, new Object[0], bankNameLabel, "(");
			((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_intermediarybankname)).setValues( bankNameLabel.append(AppUtils.getString(R.string.payment_method_intermediary_subtitle)).append(")").toString(), userDetail.getHobby() ).registerOnclickListener("text_paymentmethod_intermediarybankname", emptyClickListener);

			StringBuilder accountNumberLabel = new StringBuilder();
			StringFormatter.appendFormatted(R.string.payment_method_intermediary_accountnumber, new Object[0], accountNumberLabel, "(");
			((TextWithLabel) paymentMethodActivity.findViewById(R.id.payment_method_layout_intermediaryaccountnumber)).setValues( accountNumberLabel.append(AppUtils.getString(R.string.payment_method_intermediary_subtitle)).append(")").toString(), userDetail.getWebsite() ).registerOnclickListener("text_paymentmethod_intermediaryaccountnumber", emptyClickListener);

		}

		// Every bank row and its label get the same visibility, chosen above from the option code.
		paymentMethodActivity.findViewById(R.id.payment_method_layout_iban).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_ibanLabel).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_swift).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_swiftLabel).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_bankname).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_banknameLabel).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_bankaddress).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_bankaddressLabel).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_bankcity).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_bankcityLabel).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_bankcountry).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_bankcountryLabel).setVisibility( visibility);


		// The intermediary rows follow the same visibility as the bank rows.
		paymentMethodActivity.findViewById(R.id.payment_method_layout_intermediaryswift).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_intermediaryswiftLabel).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_intermediarybankname).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_intermediarybanknameLabel).setVisibility( visibility);
		paymentMethodActivity.findViewById(R.id.payment_method_layout_intermediaryaccountnumber).setVisibility( visibility);

		// The save handler is bound to the option currently shown, so each new selection replaces
		// it with one bound to that option.
		paymentMethodActivity.findViewById(R.id.payment_method_layout_saveButton).setOnClickListener( new ClickDispatcher(paymentMethodActivity, option, 9));

	}
}
