/*
 * Shows a grid of media files that arrive as one "|"-separated string extra named "files". The
 * menu offers a delete-all action, and home closes the screen. setupGrid builds a fresh
 * MediaListAdapter over the current filePaths each time. After deleting, the grid is rebuilt with
 * a null array.
 */
package com.mobile.eris.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.media2.CameraRecorder;
import app.media2.AudioPlayer;
import app.streaming.mux.TaskHandler;
import app.ui.MediaListAdapter;

public class MediaSelectionActivity extends BaseActivity
{
	/**
	 * Stays null when the extra is empty or missing, and is set back to null after delete-all.
	 */
	public String[] filePaths;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.content_multimedia);
			Toolbar toolbar = findViewById(R.id.toolbar);
			toolbar.setTitle(AppUtils.getString(R.string.Media_list_title));
			setSupportActionBar(toolbar);

			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}

			Bundle extras = getIntent().getExtras();
			String files = extras.getString("files");

			if (!AppUtils.isNullOrEmpty(files))
			{
				// The pipe is escaped because split takes a regular expression. "a.mp4|b.mp4"
				// gives two paths, and split drops trailing empty entries.
				filePaths = files.split("\\|");
			}

			setupGrid();
		}
		catch (Throwable th)
		{
			CrashReporter.instance.logError(th, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gallery_menu, menu);

		ViewHelper.setMenuItemIcon(menu, R.id.menu_delete_all, R.drawable.delete, 8, R.color.sharedprimart_color);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		try
		{
			if (item.getItemId() == android.R.id.home)
			{
				finish();
			}

			if (item.getItemId() == R.id.menu_delete_all)
			{
				if (filePaths != null && filePaths.length > 0)
				{
					for (String filePath : filePaths)
					{
						// Each stored path is passed to deleteMediaPair one at a time.
						CameraRecorder.deleteMediaPair(filePath);
					}

					filePaths = null;
				}

				// Runs even when nothing was deleted, so the grid is rebuilt either way.
				setupGrid();
			}

			// Every item, home and delete included, still goes on to the base handler. true is
			// returned only after a caught error.
			return super.onOptionsItemSelected(item);
		}
		catch (Throwable th)
		{
			CrashReporter.instance.logError(th, true);
		}
		return true;
	}

	public void setupGrid()
	{
		GridView gridGallery = findViewById(R.id.gdMedia);

		TaskHandler handler = TaskHandler.getInstance();

		Context mContext = (Context) handler.getContext();

		// A new adapter is built each call, so rebuilding the grid picks up any change to
		// filePaths.
		MediaListAdapter adapter = new MediaListAdapter(filePaths, 0);

		adapter.target = new AudioPlayer();
		adapter.source = this;

		gridGallery.setAdapter(adapter);
	}
}
