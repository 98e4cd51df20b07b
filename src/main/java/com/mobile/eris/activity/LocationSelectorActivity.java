/*
 * Screen that lets the user pick a location in steps and hands the choice back to the calling
 * activity. Without a COUNTRY_CODE extra it lists country options from the catalog, and with one
 * it asks the server for that country's regions (action 72). onLocationSelected moves through the
 * steps: a country triggers the region request, and a region either finishes or, when the caller
 * fixed the country, requests that region's cities (action 73). onPreExecute builds the URL for
 * each action and onPostExecute turns the JSON "data" into grid items. The chosen country, region,
 * city name and location id build up in fields until finishWithResult puts them into the result
 * intent.
 */
package com.mobile.eris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.gifts.GiftAdapter;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;

import com.mobile.eris.R;
import com.mobile.eris.model.Contact;
import com.mobile.eris.model.EntryItem;
import com.mobile.eris.model.GeoPlace;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.OptionCatalog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSelectorActivity extends BaseActivity implements ResultListener
{

	public static final int	DEFAULT_INT	= 0;

	public GridView	gridView;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_group_selector);


			Toolbar toolbar= findViewById(R.id.anim_toolbar);
			toolbar.setTitle(AppUtils.getString(R.string.label_geo_location));
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}

			// Reset the selection; a locationId of -1 means no city was chosen, and it is what the
			// result carries when the flow ends at a region.
			regionCode = "";
			locationId = -1L;
			cityName = "";
			countryCode = null;
			// hasCountryCode records whether the caller fixed the country; later it decides
			// whether picking a region goes on to the city request or finishes at once.
			if(this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("COUNTRY_CODE")) {
				countryCode = this.getIntent().getExtras().getString("COUNTRY_CODE");
				hasCountryCode = true;
			} else
				hasCountryCode = false;

			countryView = (TextView) this.findViewById(R.id.btnCountry);

			// Each button gets its own listener instance, told apart by the integer: 0 here, 1 for
			// the region button and 2 for the close button.
			countryView.setOnClickListener(new LocationSelectorClickListener(this, 0));
			countryView.setText(AppUtils.getString(R.string.label_yourCountry));

			regionView = (TextView) this.findViewById(R.id.btnRegion);

			AppSession session = AppSession.instance;
			// The region button is wired and made visible only when the current user has a city,
			// and its label is looked up in the CODE_24 option catalog.
			if (!AppUtils.isEmpty(session.currentUser.getCity())) {
				regionView.setOnClickListener(new LocationSelectorClickListener(this, 1));
				String city = OptionCatalog.findOptionLabel(OptionCatalog.CODE_24, session.currentUser.getCity(), true);
				regionView.setText(city);
				regionView.setVisibility(View.VISIBLE);
			}

			ViewHelper.underlineText(regionView);
			ViewHelper.underlineText(countryView);

			gridView = (GridView) this.findViewById(R.id.gvLocations);
			
			// No country given: the grid is filled at once from the catalog options, copied from
			// the list into an array.
			if(countryCode == null) {
				List<EntryItem> list = OptionCatalog.getOptions(OptionCatalog.CODE_24, false);
				EntryItem[] objects = null;
				// A null or empty option list leaves objects null, and it is passed on as null.
				if(list != null && list.size() > 0) {
					objects = new EntryItem[list.size()];
					int index = 0;
					for(EntryItem option : list) {
						objects[index] = option;
						index++;
					}
				}
				Object context = TaskHandler.getInstance().context;
				adapter = new GiftAdapter(GiftAdapter.withoutFirst(objects), this);
			} else {
				// Country fixed by the caller: the country button is hidden and the adapter starts
				// empty until the regions arrive through onPostExecute for action 72.
				countryView.setVisibility(View.GONE);

				// load the regions of the given country
				((ImageLoader) MainActivity.appState.activityRef).execute(this, 72, true);
				Object context = TaskHandler.getInstance().context;
				adapter = new GiftAdapter(null, this);
			}
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new LocationItemClickListener(this));

			final ImageView btnClose = this.findViewById(2131363841);
			btnClose.setOnClickListener(new LocationSelectorClickListener(this, 2));

		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			// The toolbar's up arrow closes the screen without setting a result, and the item is
			// still passed to the base class.
			if(id == android.R.id.home) {
				this.finish();
			}
			return super.onOptionsItemSelected(item);
		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}
		// Reached only when handling threw; the item is then reported as handled.
		return true;
	}

	@Override
	public final void onPostExecute(MainActivity host, int action, ItemPayload profile) throws JSONException {
		// Missing or disabled responses are ignored and leave the grid unchanged, because the
		// method returns before the adapter is reset.
		if(profile == null || !profile.isEnabled()) {
			return;
		}

		// Action 72 answers with regions; each becomes a Contact holding the country in phone, the
		// region code in email and the region name in name, which is where onLocationSelected
		// reads them back.
		if(action == 72) {
			JSONObject json = profile.getExtras();
			Contact[] contactArray = null;
			// data may be a single object or an array; a lone object is wrapped in a one-element
			// array, and if isNullValue flags it the array holds one null entry.
			if(!json.isNull("data")) {
				Object dataObject = json.get("data");
				if(dataObject instanceof JSONArray == false) {
					JSONObject data = null;
					Contact contact = null;
					if(AppUtils.isNullValue(dataObject) == false) {
						data = (JSONObject)dataObject;
						contact = new Contact(0);
						contact.setPhone(data.getString("country"));
						contact.setEmail(data.getString("region"));
						contact.setName(data.getString("name"));
					}
					contactArray = new Contact[] { contact };
				} else {
					JSONArray data = (JSONArray)dataObject;
					// An empty array leaves contactArray null.
					if(data!=null && data.length() > 0) {
						contactArray = new Contact[data.length()];
	                    for(int i=0; i < data.length(); i++) {
	                    	json = (JSONObject)data.getJSONObject(i);
	                    	Contact contact = new Contact(0);
	                    	contact.setPhone(json.getString("country"));
							contact.setEmail(json.getString("region"));
							contact.setName(json.getString("name"));
	                    	contactArray[i] = contact;
	                    }
					}
				}
			}
			adapter.addItems(GiftAdapter.withoutFirst(contactArray), false);
			adapter.notifyDataSetChanged();
			// Once the regions are shown, the country button offers to change the country and the
			// region button is hidden.
			countryView.setText(AppUtils.getString(R.string.label_change_country));
			ViewHelper.underlineText(countryView);
			
			regionView.setVisibility(View.GONE);
		} else if(action == 73) {
			JSONObject json = profile.getExtras();
			GeoPlace[] geoArray = null;
			if(!json.isNull("data")) {
				Object dataObject = json.get("data");
				if(dataObject instanceof JSONArray == false) {
					GeoPlace geoplace = null;
					JSONObject data = null;
					if(AppUtils.isNullValue(dataObject) == false) {
						data = (JSONObject)dataObject;
						geoplace = new GeoPlace(0);
						if (!data.isNull("locId")) {
							geoplace.setId(data.getLong("locId"));
						}
						geoplace.setAddress(data.getString("city"));
					}
					geoArray = new GeoPlace[] { geoplace };
				} else {
					JSONArray data = (JSONArray)dataObject;
					if(data!=null && data.length() > 0) {
						geoArray = new GeoPlace[data.length()];
	                    for(int i=0; i < data.length(); i++) {
	                    	json = (JSONObject)data.getJSONObject(i);
	                    	GeoPlace geo = new GeoPlace(0);
                            if (!json.isNull("locId")) {
                                geo.setId(json.getLong("locId"));
                            }
	                    	geo.setAddress(json.getString("city"));
	                    	geoArray[i] = geo;
	                    }
					}
				}
			}
			adapter.addItems(GiftAdapter.withoutFirst(geoArray), false);
			adapter.notifyDataSetChanged();

			countryView.setText(AppUtils.getString(R.string.label_yourCountry));
		}
		// Detaching and reattaching the adapter, then selecting position 0, makes the grid rebuild
		// from the new items and scroll back to the top.
		gridView.setAdapter(null);
		gridView.setAdapter(adapter);
		gridView.setSelection(0);
	}

	@Override
	public final String onPreExecute(MainActivity host, int action, Object... params) {
		String query = null;
		if(action == 72) {
			StringBuilder builder = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.url_get_country_info_ws, new Object[0], builder, "?countryCode=");
			// The codes are appended without URL encoding; for example, regionCode 34 ends the
			// action 73 query with &regionCode=34.
			query = builder.append(countryCode).toString();
		} else if(action == 73) {
			StringBuilder builder = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.url_get_region_info_ws, new Object[0], builder, "?countryCode=");
			query = builder.append(countryCode).append("&regionCode=").append(regionCode).toString();
		}
		return query;
	}

	/**
	 * Receives the tapped grid item, and the item's type shows which step the user is on.
	 */
	public final void onLocationSelected(Object item) {
		if(item instanceof EntryItem) {
			//pick a country from the list
			countryCode = ((EntryItem)item).getValue();
			
			((ImageLoader) MainActivity.appState.activityRef).execute(this, 72, true);
		} else if(item instanceof Contact) {
			//pick a region from the list
			Contact contact = (Contact)item;
			// The region's code and name come from the email and name fields that onPostExecute
			// filled.
			this.regionCode = contact.getEmail();
			// cityName starts as the region name, so a result returned without a city step still
			// names a place.
			this.cityName = this.regionName = contact.getName();

			// Only when the caller supplied the country does picking a region go on to fetch its
			// cities; otherwise the region is the final answer.
			if(hasCountryCode) {
				((ImageLoader) MainActivity.appState.activityRef).execute(this, 73, true);
			} else {
				finishWithResult();
			}
		} else if(item instanceof GeoPlace) {
			GeoPlace place = (GeoPlace)item;
			this.locationId = place.getId();
			// The result name joins region and city unless they match: region A and city B give
			// "A, B", while a city also named A, or a null region name, gives just the city.
			if(regionName != null && regionName.equals(place.getAddress()) == false) {
				this.cityName = regionName + ", " + place.getAddress();
			} else {
				this.cityName = place.getAddress();
			}
			finishWithResult();
		}
	}

	/**
	 * Returns the collected selection under the keys countryCode, regionCode, city and locId with
	 * RESULT_OK, then closes the screen.
	 */
	public final void finishWithResult() {
		try {
			Intent result = new Intent();
			result.putExtra("countryCode", countryCode);
			result.putExtra("regionCode", this.regionCode);
			result.putExtra("city", this.cityName);
			result.putExtra("locId", this.locationId);
			setResult(Activity.RESULT_OK, result);
			finish();
		} catch(Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Selection state filled step by step by onLocationSelected and read by onPreExecute and
	 * finishWithResult.
	 */
	public String countryCode;
	public String regionCode;
	/**
	 * Kept apart from cityName so the city step can prefix the region to the city.
	 */
	public String regionName;
	public String cityName;
	public Long locationId;
	/**
	 * Created in onCreate and filled again by every onPostExecute that carries data.
	 */
	public GiftAdapter adapter;
	public TextView countryView;
	public TextView regionView;
	public boolean hasCountryCode;
}
