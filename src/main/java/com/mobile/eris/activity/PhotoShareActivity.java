/*
 * Forwards a set of images to the people behind a list of chat posts. onCreate reads the posts and
 * the image URIs from the intent and finishes at once if either list is missing or empty;
 * otherwise setupViews requests camera and storage permissions, lists the recipients' names and
 * count, and wires the buttons. populateThumbnails builds the thumbnail strip from imageUris.
 * loadNextImage walks photoIds by currentIndex, showing one preview per id, and calls sendMessages
 * once the index reaches the end. sendMessages gives the ids to the shared ChatInputPanel send
 * queue, builds and enqueues one message per post and finishes, and finish deletes any files still
 * found at the image URIs.
 */
package com.mobile.eris.activity;

import app.storage.ImageLoader;
import app.net2.ResultListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.deviceinfo.ViewHelper;
import app.gifts.MultiClickListener;
import app.streaming.mux.TaskHandler;
import app.ui.ChatInputPanel;
import app.ui.WallpaperPicker;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import com.mobile.eris.R;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoShareActivity extends BaseActivity implements ResultListener
{
	//================================================================================
	// Members
	//================================================================================

	public  MainActivity     mainActivity   = null;
	/**
	 * Read from the "IMAGE_LIST" extra; finish deletes the files these URIs name.
	 */
	public  ArrayList<Uri>   imageUris;

	/**
	 * Used as the lower bound in the size checks and loops of this class.
	 */
	public static final int   zero           = 0;
	/**
	 * Copied into the send queue's selected ids by sendMessages and walked one by one by
	 * loadNextImage.
	 */
	public final ArrayList<Long> photoIds       = new ArrayList<>();
	/**
	 * Passed to buildImageMessage for every post; only users whose identifier is "M" get the
	 * checkbox that can change it.
	 */
	public       boolean    anonymous      = false;
	public       boolean    forwardAsCopy  = false;
	/**
	 * Index into photoIds of the next preview; loadNextImage sends the messages once it reaches
	 * photoIds.size().
	 */
	public       int        currentIndex   = zero;
	/**
	 * Each post supplies one recipient, namely the post's person.
	 */
	public       ArrayList<Post> forwardMessages;

	//================================================================================
	// Properties
	//================================================================================

	public final void loadImage(ImageView imageView, Uri uri)
	{
		// Uses the same image loader as the main activity, so a URI is loaded like any other image
		// address.
		try
		{
			((ImageLoader) mainActivity.appState.activityRef)
			                     .loadImage(uri.toString(), imageView, "loadAsBitmap");
		}
		catch (Exception ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
		}
	}

	//================================================================================
	// Events
	//================================================================================

	@Override
	public final void finish()
	{
		try
		{
			super.finish();

			// The file at each URI's string form is deleted if it exists, so shared copies do not
			// outlive the screen.
			if (imageUris != null && imageUris.size() >= zero)
			{
				for (Uri uri : imageUris)
				{
					final File imageFile = new File(uri.toString());
					if (imageFile.exists())
					{
						AppUtils.deleteFile(imageFile);
					}
				}
			}
		}
		catch (Exception ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
		}
	}

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// Window or activity configurations
			setContentView(R.layout.activity_photo_share);

			// Static references
			mainActivity = (MainActivity) TaskHandler.getInstance().context;

			// Custom toolbar
			final Toolbar toolbar = findViewById(R.id.Toolbar_general);
			// The toolbar shows no home or up affordance.
			setSupportActionBar(toolbar);

			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getSupportActionBar().setDisplayShowHomeEnabled(false);
			}

			// Grab extras from intent
			this.forwardMessages = ( (ArrayList<Post>) getIntent().getSerializableExtra("FORWARD_MESSAGE_LIST") );
			this.imageUris       =   getIntent().getParcelableArrayListExtra("IMAGE_LIST");

			// Nothing to share
			if (forwardMessages == null || forwardMessages.size() <= zero || imageUris == null || imageUris.size() <= zero)
			{
				showToast(AppUtils.getString(R.string.message_share_empty));
				finish();
			}
			else
			{
				setupViews();
			}

			// Still runs after an early finish, because finishing does not end this method.
			changeStatusBarColor(R.color.color_primary_dark);
			changeNavigationBarColor(R.color.color_primary_dark);

		}
		catch (Throwable ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			final int itemId = item.getItemId();
			// Home finishes the screen but the event is still passed to the superclass.
			if (itemId == android.R.id.home)
			{
				finish();
			}
			return super.onOptionsItemSelected(item);
		}
		catch (Throwable ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
			// After an error the event is reported as handled.
			return true;
		}
	}

	/**
	 * This screen sends no requests through the listener, so both callbacks are empty.
	 */
	@Override
	public final void onPostExecute(MainActivity activity, int method, ItemPayload payload)
	{
		//Unused
	}

	@Override
	public final String onPreExecute(MainActivity activity, int method, Object... params)
	{
		//Unused
		return null;
	}

	//================================================================================
	// Auxiliary methods
	//================================================================================

	public final void setupViews()
	{
		try
		{
			// Permissions are requested through the current top activity, with a callback object
			// holding this screen.
			ActivityTracker.getTopActivity().requestPermission(
					new String[]{ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE },
					new PhotoShareCallbacks(this)
			);

			final LinearLayout linearLayout = findViewById(R.id.LinearLayout_share_address_header);
			final int margin = AppUtils.dpToPx(this, 4);

			// Walks the posts from last to first, adding one rounded name label per post.
			for (int index = forwardMessages.size() - 1; index >= zero; index--)
			{
				final Post message = forwardMessages.get(index);
				final TextView nameTextView = new TextView(this);

				nameTextView.setText(AppUtils.ellipsize(10, message.getPerson().getName(), true));
				nameTextView.setBackground(getDrawable(R.drawable.rounded_textview_accent_light));
				// With a 4 dp margin, labels get 8 dp horizontal and 4 dp vertical padding, plus a
				// 4 dp gap on the right.
				nameTextView.setPadding(2 * margin, margin, 2 * margin, margin);
				nameTextView.setTextColor(getResources().getColor(R.color.textPrimaryDark));
				nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

				LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				linearLayoutParams.setMargins(0, 0, margin, 0);
				nameTextView.setLayoutParams(linearLayoutParams);

				ViewHelper.addViewQuietly(linearLayout, nameTextView);
			}

			final TextView countTextView = findViewById(R.id.TextView_share_address_count);
			// Counts posts, not distinct people, so two posts from one person count as two.
			countTextView.setText(String.valueOf(forwardMessages.size()));

			// Send, cancel and add share one listener class and are told apart by codes 0, 1 and
			// 2.
			findViewById(R.id.Button_photo_share_send).setOnClickListener(new PhotoShareClickListener(this, 0));
			findViewById(R.id.Button_photo_share_cancel).setOnClickListener(new PhotoShareClickListener(this, 1));
			findViewById(R.id.ImageView_photo_share_add).setOnClickListener(new PhotoShareClickListener(this, 2));

			final CheckBox anonymousCheckBox = findViewById(R.id.CheckBox_share_anonymous);
			// Other users never see the anonymous option, so anonymous stays false for them.
			if ("M".equals(AppSession.instance.currentUser.getIdentifier()))
			{
				anonymousCheckBox.setOnClickListener(new ClickDispatcher(this, anonymousCheckBox, 10));
			}
			else
			{
				findViewById(R.id.LinearLayout_share_anonymous_container).setVisibility(View.GONE);
			}
		}
		catch (Exception ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
		}
	}

	/**
	 * Sends the shared photos with the caption to every forward target.
	 */
	public final void sendMessages()
	{
		// The shared send queue is created on demand.
		if (ChatInputPanel.getInstance().sendQueue == null) { ChatInputPanel.getInstance().sendQueue = new WallpaperPicker(); }

		// Replaces any earlier selection with exactly this screen's photo ids.
		ChatInputPanel.getInstance().sendQueue.selectedIds.clear();
		ChatInputPanel.getInstance().sendQueue.selectedIds.addAll(this.photoIds);

		final EditText caption = findViewById(R.id.EditText_photo_share_caption);
		// A blank or whitespace-only caption becomes null; "  hi " becomes "hi".
		final String  data    = ( caption.getText() == null || AppUtils.isEmpty(caption.getText().toString().trim()) ) ? null : caption.getText().toString().trim();

		final boolean webSocketConnected = mainActivity.getWebSocket().isConnected();

		// With exactly one recipient online, a websocket callback with code 1 is installed before
		// the message is built.
		if (webSocketConnected && this.forwardMessages.size() == 1)
		{
			mainActivity.getWebSocket().callback = new PhotoShareCallback(this, 1);
		}

		for (Post message : this.forwardMessages)
		{
			final ChatInputPanel chatInputPanel = ChatInputPanel.getInstance();
			// The shared panel's recipient is overwritten on each pass, so each message is built
			// after its post's person has been set.
			chatInputPanel.recipientId = message.getPerson().getUserId();
			chatInputPanel.buildImageMessage(null, data, this.anonymous, this.forwardAsCopy);

			SyncManager.getInstance().enqueue(message, false);
		}

		// Offline with one recipient, a chat with that person is opened, passed through the shared
		// map under "PERSON".
		if (!webSocketConnected && this.forwardMessages.size() == 1)
		{
			final Order person = this.forwardMessages.get(0).getPerson();
			final Intent intent = new Intent(this, ChatActivity.class);

			//Static references
			((HashMap) TaskHandler.getInstance().target).put("PERSON", person);

			startActivity(intent);
		}

		//Messages sent
		if (this.forwardMessages.size() > 1) showToast(AppUtils.getString(R.string.message_share_count));

		// Always finishes, which also deletes the image files.
		finish();
	}

	public static void loadNextImage(PhotoShareActivity activity)
	{
		if (ChatInputPanel.getInstance().sendQueue == null) { ChatInputPanel.getInstance().sendQueue = new WallpaperPicker(); }

		// With no photo ids the messages are sent at once; otherwise the preview for the current
		// index is shown with a callback using code 0.
		if (activity.currentIndex < activity.photoIds.size())
		{
			final Long currentPhotoId = activity.photoIds.get(activity.currentIndex);

			ChatInputPanel.getInstance().sendQueue.showPreviewDialog(
					currentPhotoId,
					false,
					new PhotoShareCallback(activity, 0));
		}
		else
		{
			activity.sendMessages();
		}
	}

	public static void populateThumbnails(PhotoShareActivity activity)
	{
		try
		{
			final ImageView mainImageView      = activity.findViewById(R.id.ImageView_share_selected);
			final LinearLayout thumbnailsHolder  = activity.findViewById(R.id.LinearLayout_share_thumbnails_holder);

			// Clearing first lets this run again without duplicating thumbnails.
			thumbnailsHolder.removeAllViews();

			final int thumbPadding = AppUtils.dpToPx(activity, 2);
			// Thumbnails are 50 dp squares with 2 dp padding, cropped to the padding.
			final int thumbSize = AppUtils.dpToPx(activity, 50);

			int index = 0;

			for (Uri uri : activity.imageUris)
			{
				final ImageView sharedImageView = new ImageView(activity);
				final LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(thumbSize, thumbSize);

				sharedImageView.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
				sharedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				sharedImageView.setCropToPadding(true);

				activity.loadImage(sharedImageView, uri);

				sharedImageView.setOnClickListener(new MultiClickListener(activity, sharedImageView, mainImageView, thumbnailsHolder, 13));
				sharedImageView.setLayoutParams(layoutParameters);
				sharedImageView.setTag(uri);

				// With one image the strip and the add button are hidden, so the thumbnail is
				// built but never attached.
				if (activity.imageUris.size() <= 1)
				{
					thumbnailsHolder.setVisibility(View.GONE);
					activity.findViewById(R.id.ImageView_photo_share_add).setVisibility(View.GONE);
				}
				else
				{
					ViewHelper.addViewQuietly(thumbnailsHolder, sharedImageView);
					activity.findViewById(R.id.ImageView_photo_share_add).setVisibility(View.VISIBLE);
				}

				// The first URI is also loaded into the main view, which takes its URI tag and
				// gets a highlighted background.
				if (index == 0)
				{
					activity.loadImage(mainImageView, uri);
					mainImageView.setTag(sharedImageView.getTag());

					sharedImageView.setBackgroundColor(activity.getResources().getColor(R.color.background_yellow_light));
				}

				index++;
			}
		}
		catch (Exception ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
		}
	}
}
