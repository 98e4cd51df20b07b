/*
 * Shows the sticker screen. onCreate sets a titled toolbar with an up arrow, points the shared
 * StickerManager's listener at this activity through an ActivityCallbackDispatcher, and asks the
 * ImageLoader kept in the main activity's appState to run it. Tapping the up arrow finishes the
 * activity.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.mobile.eris.R;

import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import app.ui.StickerManager;

/**
 * <b>Sticker screen layout for showing available stickers </b>
 */
public class StickerActivity extends BaseActivity {

	public MainActivity mainActivity = null;

	/**
	 * Creates sticker activity
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_sticker);
			this.mainActivity = (MainActivity) TaskHandler.getInstance().context;
			Toolbar toolbar = findViewById(R.id.toolbar);
			toolbar.setTitle(AppUtils.getString(R.string.stickers));
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
			StickerManager sticker = StickerManager.INSTANCE;
			// StickerManager is a shared instance, so each new sticker screen replaces the
			// listener set by the previous one.
			sticker.listener = new ActivityCallbackDispatcher(this, 10);
			((ImageLoader) mainActivity.appState.activityRef).execute(sticker, 80, true);
		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/***
	 * Callback triggered when user clicks the home button
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == android.R.id.home)
				finish();
			return super.onOptionsItemSelected(item);
		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}
		// Reached only when handling throws; the item is then reported as consumed.
		return true;
	}
}
