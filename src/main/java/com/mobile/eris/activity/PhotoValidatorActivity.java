/*
 * Shows the user's uploaded gesture photo for validation and lets them change it. Results for
 * request 3 are forwarded to a FileChooser built around ActivityCallbackDispatcher code 8. When
 * request 9 returns a VERIFICATION_FILE_ID, openUpdateUser stores it, updates the current user's
 * label and replaces this screen with UpdateUserActivity. The ResultListener callbacks do nothing
 * here.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.callback.FileChooser;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.net2.ResultListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

import com.mobile.eris.R;
import com.mobile.eris.model.ItemPayload;

public class PhotoValidatorActivity extends BaseActivity implements ResultListener {

	public FileChooser fileChooser;
	public MainActivity mainActivity;
	public final static int DEFAULT_VALUE = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			this.setContentView(R.layout.activity_photo_validator);

			// The MainActivity comes from TaskHandler's shared context.
			this.mainActivity = (MainActivity) TaskHandler.getInstance()
					.context;

			Toolbar top = (Toolbar) this
					.findViewById(R.id.photo_validator_toolbar);
			top.setTitle(AppUtils.getString(R.string.label__validation_photo));
			setSupportActionBar(top);

			if (this.getSupportActionBar() != null) {
				this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				this.getSupportActionBar().setDisplayShowHomeEnabled(true);
			}

			ActivityCallbackDispatcher callback = new ActivityCallbackDispatcher(
					this, 8);
			this.fileChooser = new FileChooser(callback);

			loadGestureImage();

		} catch (Throwable t) {
			CrashReporter.instance.logError(t, true);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Request 3 belongs to the FileChooser. Request 9 goes on only when data is present
			// and its extras hold a verification file id.
			if (requestCode == 3) {
				fileChooser.onActivityResult(requestCode, resultCode, data);

			} else if (requestCode == 9 && data != null) {

				if (data.getExtras().containsKey("VERIFICATION_FILE_ID")) {
					openUpdateUser(data.getExtras().getLong(
							"VERIFICATION_FILE_ID"));
				}

			}
		} catch (Throwable t) {
			CrashReporter.instance.logError(t, true);
		}
	}

	/**
	 * Any open UpdateUserActivity is finished first, so only the new one, opened on tab 0,
	 * remains. The label "FV" becomes "FP" and any other label becomes "SP". The id is saved
	 * through saveValue, passed as an extra, and then this screen closes.
	 */
	public final void openUpdateUser(Long fileId) {
		BaseActivity activity = ActivityTracker
				.findActivity(UpdateUserActivity.class);

		if (activity != null) {
			activity.finish();
		}

		Intent intent = new Intent(this, UpdateUserActivity.class);
		intent.putExtra("activeTabIndex", 0);
		AppSession appState = AppSession.instance;
		String label = appState.currentUser.getLabel();
		if ("FV".equals(label)) {
			appState.currentUser.setLabel("FP");
		} else {
			appState.currentUser.setLabel("SP");
		}

		((ImageLoader) MainActivity.appState.callback).saveValue("VERIFICATION_FILE_ID",
				String.valueOf(fileId));
		intent.putExtra("VERIFICATION_FILE_ID", fileId);
		this.startActivity(intent);
		finish();
	}

	@Override
	public final String onPreExecute(MainActivity context, int type, Object... uinx) {
		return null;
	}

	@Override
	public final void onPostExecute(MainActivity context, int type, ItemPayload data) {
		return;
	}

	public final void loadGestureImage() {

		try {
			ImageView uploadedImage = this.findViewById(R.id.uploaded_gesture);

			// The image path is getSessionToken() followed by "/img/gestures/", the current user's
			// identifier and ".jpg".
			String folder = UiUtils.getSessionToken() + "/img/gestures/";
			String myUrl = folder
					+ AppSession.instance.currentUser.getIdentifier();
			myUrl += ".jpg";

			((ImageLoader) MainActivity.appState.activityRef).loadImage(myUrl, uploadedImage);

			View button = this.findViewById(R.id.change_existing_item);
			// The change button is handled by ActivityClickListener with code 7.
			button.setOnClickListener(new ActivityClickListener(
					PhotoValidatorActivity.this, 7));
		} catch (Throwable t) {
			CrashReporter.instance.logError(t, true);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Home finishes the screen, and the item still goes to the superclass afterwards.
			if (item.getItemId() == android.R.id.home) {
				finish();
			}
		} catch (Throwable t) {
			CrashReporter.instance.logError(t, true);
		}

		return super.onOptionsItemSelected(item);
	}


}
