/*
 * Full-screen photo viewer for one person's photos. onCreate reads the action type, the starting
 * photo id and the screenshot flags from the intent extras, and takes the main activity and the
 * shown person from TaskHandler's shared state. It then either builds a pager or, for the reload
 * action, requests the current user's photo list. loadPhoto and showPhoto take a page position:
 * loadPhoto records each page's view in imageViews, and showPhoto updates currentPosition and
 * currentPhotoId, which savePhoto later reads to write the shown bitmap to a file. Requests go
 * through the ResultListener pair, where onPreExecute builds the URL for a method code and
 * onPostExecute handles the reply for the same code.
 */
package com.mobile.eris.activity;

import R.NextMatchController;

import app.net2.ResultListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.media2.CameraRecorder;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;
import transform.PhotoPageTransformer;

import com.mobile.eris.R;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.UserProfile3;
import com.mobile.eris.profile.PhotoStatsController;
import com.mobile.eris.profile.ProfileCarouselIndicator;
import com.mobile.eris.profile.ProfilePhotoPagerAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.github.chrisbanes.photoview.PhotoView;
import com.mobile.eris.custom.viewpager.CustomViewPager;
import com.mobile.eris.social.SocialNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class PhotoActivity extends BaseActivity implements ResultListener
{
	//================================================================================
	// Properties
	//================================================================================

	public String           actionType     = null;
	/**
	 * Built by setupMenu and anchored to the options button.
	 */
	public PopupMenu        popupMenu;
	/**
	 * Starts as the intent's photo id and is replaced by showPhoto with the id of the page being
	 * shown; requests 9 and 10 send this value.
	 */
	public Long             currentPhotoId = null;

	/**
	 * Maps a page position to its view, filled by loadPhoto; savePhoto looks up currentPosition
	 * here, so a page whose view has not been loaded cannot be saved.
	 */
	public final HashMap<Integer, PhotoView>    imageViews     = new HashMap<>();
	/**
	 * Set by showPhoto and read by savePhoto.
	 */
	public       int                            currentPosition;
	/**
	 * Compared against the page position in showPhoto; pager positions start at 0, so the
	 * hide-controls branch is taken only when showPhoto gets -1.
	 */
	public final int                            lastPosition   = -1;
	/**
	 * The profile being viewed, taken from the shared TaskHandler map; its links array is the
	 * photo list indexed by page position.
	 */
	public       Order person;
	/**
	 * True when the session's user profile has app settings and the intent did not allow
	 * screenshots; it hides the download and share controls and is passed to setKeepScreenOn.
	 */
	public       boolean                        screenshotBlocked;
	/**
	 * True only when the extra is the exact string "true"; in this mode loadPhoto reads a local
	 * file and the menu never offers owner actions.
	 */
	public       boolean                        nextMatchScreenshot;
	public       MainActivity mainActivity;

	//================================================================================
	// Life cycle events
	//================================================================================


	@Override
	public final void finish()
	{
		try
		{
			// The activity is finished first and the cached page views are dropped afterwards, so
			// this activity keeps no references to them.
			super.finish();

			this.imageViews.clear();
		}
		catch (Exception ex)
		{
			CrashReporter.instance
			             .logError(ex, false);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// A missing extras bundle throws here, and the catch below logs it, so the content
			// view is never set.
			this.actionType = getIntent().getExtras()
			                             .getString("actionType");

			// getLong yields 0 when the key is absent, and setupViewPager treats 0 as having no
			// starting photo.
			this.currentPhotoId = getIntent().getExtras()
			                                 .getLong("currentPhoto");

			final boolean screenshotAllowed = getIntent().getExtras()
			                                             .getBoolean("screenshotAllowed", false);
			this.screenshotBlocked = AppSession.instance.userProfile.hasAppSettings() && !screenshotAllowed;

			// Comparing against the literal "true" turns a missing extra (null) into false without
			// a null check.
			this.nextMatchScreenshot = String.valueOf(true).equals(getIntent().getExtras()
			                                                                  .getString("nextmatchScreenshot"));

			// Both casts rely on shared state that the opener sets before this activity starts;
			// PhotoShareActivity puts a person under the same "PERSON" key before opening a chat.
			mainActivity = (MainActivity) TaskHandler.getInstance().context;
			person       = (Order) ((HashMap) TaskHandler.getInstance().target).get("PERSON");

			// Must run after actionType, currentPhotoId, person and the screenshot flags are set,
			// because it reads all of them.
			setupViewPager();

			changeStatusBarColor(R.color.color_primary_dark);
			changeNavigationBarColor(R.color.color_primary_dark);

			TaskHandler.getInstance().setKeepScreenOn(this, screenshotBlocked);
		}
		catch (Throwable ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
		}
	}

	@Override
	public final void onPostExecute(MainActivity activity, int method, ItemPayload payload)
	{
		try
		{
			// Disabled payloads are ignored for every method code.
			if (payload.isEnabled())
			{
				if (method == 9)
				{
					reloadPhotos();
				}
				else if (method == 10)
				{
					reloadPhotos();
				}
				else if (method == 11)
				{
					// Method 11 is the photo-list request sent by reloadPhotos; the links and
					// parent id are cleared first so they stay null when the reply holds no files.
					final AppSession session = AppSession.instance;
					session.currentUser.setLinks(null);
					session.currentUser.setParentId(null);

					final UserProfile3[] files = app.json.AppUtils.parseMediaFileArray(payload.getExtras());
					if (files != null && files.length > 0)
					{
						for (UserProfile3 file : files)
						{
							// A photo of type "P" and subtype "A" becomes the parent id; if
							// several match, the last one in the array wins.
							if ("P".equals(file.getType()) && "A".equals(file.getSubType()))
							{
								AppSession.instance.currentUser.setParentId(file.getId());
							}
						}
						AppSession.instance.currentUser.setLinks(files);
					}
					else
					{
						// With an empty list the level is reset to 0; showPhoto shows level + 1 as
						// the photo count.
						session.currentUser.setLevel(0);
					}

					// The viewer closes once the user's data has been refreshed, including when
					// the reload action opened it.
					finish();
				}
			}
		}
		catch (Throwable ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
		}
	}

	@Override
	public final String onPreExecute(MainActivity activity, int method, Object... params)
	{
		// Method 9 lists photos by id: the current photo id followed by a "|" is appended after
		// "?fileIds=".
		if (method == 9)
		{
			final StringBuilder builder = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.api_url_photo_list, new Object[0], builder, "?fileIds=");
			return builder.append(currentPhotoId)
			              .append("|")
			              .toString();
		}
		else if (method == 10)
		{
			// Method 10 makes the current photo the primary one for the signed-in user.
			final StringBuilder builder = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.api_url_set_primary, new Object[0], builder, "?profileId=");
			return builder.append(AppSession.instance.currentUser.getUserId())
			              .append("&fileId=")
			              .append(currentPhotoId)
			              .toString();
		}
		else if (method == 11)
		{
			// params[0] is the profile id and params[1] the album id; reloadPhotos passes null for
			// the album, which StringBuilder appends as the text "null".
			final StringBuilder builder = new StringBuilder();
			com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.api_url_search_profile, new Object[0], builder, "?profileId=");
			return builder.append(params[0])
			              .append("&albumId=")
			              .append(params[1])
			              .append("&photoType=P")
			              .toString();
		}

		// Any other method code yields no URL.
		return null;
	}

	//================================================================================
	// Auxiliary methods
	//================================================================================

	public final void setupMenu()
	{
		final ImageView moreButton   = findViewById(R.id.ImageView_btn_options);
		// Owner actions appear only for the signed-in user's own photos and never in next-match
		// mode.
		final boolean    currentUser = person.getUserId()
		                                     .equals(AppSession.instance.currentUser.getUserId()) && !this.nextMatchScreenshot;

		popupMenu = ViewHelper.createPopupMenu(this, moreButton);
		popupMenu.inflate(R.menu.photo_menu);

		final MenuItem makeMainItem = popupMenu.getMenu()
		                                       .findItem(R.id.menu_make_main);
		final MenuItem deleteItem = popupMenu.getMenu()
		                                     .findItem(R.id.menu_delete);
		final MenuItem shareItem = popupMenu.getMenu()
		                                    .findItem(R.id.menu_share);

		// Owners can make a photo main or delete it; everyone else can only share.
		if (currentUser)
		{
			makeMainItem.setVisible(true);
			deleteItem.setVisible(true);
			shareItem.setVisible(false);
		}
		else
		{
			makeMainItem.setVisible(false);
			deleteItem.setVisible(false);
			shareItem.setVisible(true);

			// Optional icons are turned on only in the non-owner branch, and the share icon is
			// scaled to 8 dp.
			if (popupMenu.getMenu() instanceof MenuBuilder)
			{
				( (MenuBuilder) popupMenu.getMenu() ).setOptionalIconsVisible(true);

				final int iconSize = AppUtils.dpToPx(this, 8);
				shareItem.setIcon(ImageLoader.getInstance()
				                             .scaleDrawable(this, iconSize, getDrawable(R.drawable.ic_social_share_white)));
			}
		}

		// Icons are assigned to all three items whichever of them are visible.
		ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.menu_make_main, R.drawable.ic_star, 8, -1);
		ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.menu_delete, R.drawable.ic_delete_accent, 8, R.color.color_accent_bright_light);
		ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.menu_share, R.drawable.ic_social_share_white, 8, -1);

		final PopupMenu.OnMenuItemClickListener popupListener = new PhotoMenuItemClickListener(this, this);
		popupMenu.setOnMenuItemClickListener(popupListener);

		// The more button, close button and the two text controls get codes 0 to 3, each selecting
		// a different action in the shared click listener class.
		moreButton.setOnClickListener(new PhotoPageClickListener(this, 0));
	}

	public final void setupViewPager()
	{
		try
		{
			// Only the two fullscreen actions build the layout; the reload action only sends a
			// request, and any other action leaves the activity without content.
			if ("ACTION_SHOW_PHOTOS_FULLSCREEN".equals(actionType) || "ACTION_SHOW_ATTACHMENTS_FULLSCREEN".equals(actionType))
			{
				setContentView(R.layout.activity_photo);

				int carouselSize = 0;

				final CustomViewPager viewPager = findViewById(R.id.ViewPager_photo_pager);
				final PhotoPageChangeListener listener = new PhotoPageChangeListener(this);

				viewPager.setAdapter(new ProfilePhotoPagerAdapter(null, null, person, "photoPage"));
				viewPager.setPageTransformer(true, new PhotoPageTransformer());
				viewPager.addOnPageChangeListener(listener);

				int position = 0;

				// Example: with links whose ids are 5, 7 and 9 and a current id of 7, the loop
				// stops at index 1; with a current id of 11 it ends at 3, one past the last page.
				if (this.currentPhotoId != null && this.currentPhotoId != 0 && person.getLinks() != null)
				{
					// Counts up to the current photo, or to the end when it is not in the list.
					for (UserProfile3 file : person.getLinks())
					{
						if (currentPhotoId.equals(file.getId()))
						{
							break;
						}

						carouselSize++;
					}

					// The indicator is sized to the full links count and is created only when a
					// starting photo id was given.
					new ProfileCarouselIndicator(this, viewPager, person.getLinks().length, (FrameLayout) findViewById(R.id.carousel_container));
					position = carouselSize;
				}

				// Stays at page 0 when there is no starting id or no links.
				viewPager.setCurrentItem(position);

				final ImageView closeButton = findViewById(R.id.ImageView_btn_close);
				closeButton.setOnClickListener(new PhotoPageClickListener(this, 1));

				setupMenu();

				if (screenshotBlocked)
				{
					findViewById(R.id.TextView_download_text).setVisibility(View.GONE);
					findViewById(R.id.TextView_share_text).setVisibility(View.GONE);
				}
				else
				{
					findViewById(R.id.TextView_download_text).setOnClickListener(new PhotoPageClickListener(this, 2));
					findViewById(R.id.TextView_share_text).setOnClickListener(new PhotoPageClickListener(this, 3));
				}
			}
			else if ("ACTION_RELOAD_USER_PHOTOS".equals(actionType))
			{
				reloadPhotos();
			}
		}
		catch (Throwable ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
		}
	}

	/**
	 * Sends method 11 with the user id and a null album; onPostExecute stores the returned photos
	 * and then finishes this activity.
	 */
	public final void reloadPhotos()
	{
		((ImageLoader) mainActivity.appState.activityRef).execute(this, 11, true,
				String.valueOf(AppSession.instance.currentUser.getUserId()), null);
	}

	/**
	 * Sets the controls in the main window visible or invisible.
	 */
	public final void setControlsHidden(boolean hide)
	{
		// When screenshots are blocked, download and share stay hidden even for hide = false; the
		// carousel indicator always follows hide.
		if (screenshotBlocked)
		{
			findViewById(R.id.TextView_download_text).setVisibility(View.GONE);
			findViewById(R.id.TextView_share_text).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.TextView_download_text).setVisibility(hide ? View.GONE : View.VISIBLE);
			findViewById(R.id.TextView_share_text).setVisibility(hide ? View.GONE : View.VISIBLE);
		}

		findViewById(R.id.TextView_carousel_indicator).setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public final void loadPhoto(PhotoView imageView, final int position)
	{
		try
		{
			// In next-match mode the position is ignored and the image comes from a local file
			// named after currentPhotoId.
			if (nextMatchScreenshot)
			{
				((ImageLoader) mainActivity.appState.activityRef)
				           .loadImage(NextMatchController.getNextMatchImageFile(currentPhotoId)
				                                          .getAbsolutePath(), imageView, "loadAsBitmap");
			}
			else if (imageView != null && person != null)
			{
				// Positions outside the links array leave the view empty and unregistered.
				if (person.getLinks() != null && position < person.getLinks().length)
				{
					final UserProfile3 selectedFile = person.getLinks()[position];
					if (selectedFile != null)
					{
						// The file id is stored on the view so savePhoto can use it as the saved
						// file's name.
						imageView.setTag(R.id.TextView_download_text, selectedFile.getId());
						imageViews.put(position, imageView);

						// Attachments use the generic image endpoint; profile photos use the
						// profile-image URL, which also carries the owner's ids.
						if ("ACTION_SHOW_ATTACHMENTS_FULLSCREEN".equals(this.actionType))
						{
							((ImageLoader) mainActivity.appState.activityRef)
							           .loadImage(UiUtils.getSessionToken() + "/image?fileId=" + selectedFile.getId(), imageView, "loadAsBitmap");
						}
						else
						{
							// Example: file 5 of a person with user id 3 yields a URL ending in
							// "?fileId=5&avatarId=…&personId=3&sex=…&".
							String requestUrl = UiUtils.getSessionToken() + AppUtils.getString(R.string.api_url_profile_image) + "?fileId=" + selectedFile.getId();
							requestUrl += "&avatarId=" + person.getCreatorId();
							requestUrl += "&personId=" + person.getUserId();
							requestUrl += "&sex=" + person.getIdentifier();
							requestUrl += "&";

							((ImageLoader) mainActivity.appState.activityRef)
							           .loadImage(requestUrl, imageView, "loadAsBitmap");
						}
					}
				}
			}
		}
		catch (Throwable ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
		}
	}

	public final void showPhoto(int position)
	{
		try
		{
			// Set before any checks so savePhoto targets this page even when the rest of the
			// method fails.
			currentPosition = position;

			// Level must be non-null because the indicator shows level + 1 as the total.
			if (person.getLevel() != null && person.getLinks() != null && position < person.getLinks().length)
			{
				final TextView carouselIndicator = findViewById(R.id.TextView_carousel_indicator);
				// Example: position 0 with level 2 shows "1 / 3".
				carouselIndicator.setText(( position + 1 ) + " / " + ( person.getLevel() + 1 ));

				// Later make-main (10) and list (9) requests use this id, so they act on the page
				// now shown.
				currentPhotoId = person.getLinks()[position].getId();

				if ("ACTION_SHOW_PHOTOS_FULLSCREEN".equals(this.actionType))
				{
					// Photo stats are bound only for a positive id outside next-match mode.
					if (currentPhotoId != null && currentPhotoId.intValue() > 0 && ! nextMatchScreenshot)
					{
						final PhotoStatsController photoStats = PhotoStatsController.INSTANCE;
						photoStats.bind(this, findViewById(R.id.card_header_view), person.getUserId(), currentPhotoId);

						findViewById(R.id.carousel_container).setVisibility(View.VISIBLE);
					}
				}

				if ("ACTION_SHOW_ATTACHMENTS_FULLSCREEN".equals(this.actionType))
				{
					findViewById(R.id.carousel_container).setVisibility(View.VISIBLE);
				}
			}
			else if ("ACTION_SHOW_PHOTOS_FULLSCREEN".equals(this.actionType) || "ACTION_SHOW_ATTACHMENTS_FULLSCREEN".equals(this.actionType))
			{
				findViewById(R.id.card_header_view).setVisibility(View.GONE);
				findViewById(R.id.carousel_container).setVisibility(View.GONE);
			}

			//Hide/show controls.
			if (lastPosition == position)
			{
				setControlsHidden(true);
			}
			else
			{
				setControlsHidden(false);
			}
		}
		catch (Throwable ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
		}
	}

	public static void savePhoto(PhotoActivity activity, boolean shareImage)
	{
		try
		{
			// Uses the view cached for currentPosition; nothing happens if that page was never
			// loaded or has no image yet.
			final ImageView imageView = activity.imageViews.get(activity.currentPosition);
			if (imageView != null && imageView.getDrawable() != null)
			{
				// Assumes the loader set a BitmapDrawable; any other drawable type throws and is
				// logged by the catch.
				final Bitmap bitmap = ( (BitmapDrawable) imageView.getDrawable() ).getBitmap();
				// The file is named after the stored file id, or after the current time when the
				// view has no id tag.
				final File    file   = CameraRecorder.getThumbnailFile(imageView.getTag(R.id.TextView_download_text) != null?String.valueOf(imageView.getTag(R.id.TextView_download_text)): String.valueOf(DateUtils.currentTimeMillis()));

				if (!file.exists())
				{
					file.createNewFile();
				}

				// The stream is closed by try-with-resources; PNG is lossless, so the quality
				// value 100 has no effect.
				try (final FileOutputStream outputStream = new FileOutputStream(file))
				{
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				}

				// Sharing hands the file's path to the share helper; otherwise the file is copied
				// to the gallery and a toast confirms it.
				if (shareImage)
				{
					SocialNetwork.getInstance()
					             .shareContent(activity, null, Intent.EXTRA_STREAM, file.getAbsolutePath(), "image/*");
				}
				else
				{
					AppUtils.saveImageToGallery(activity, file, "P");

					activity.showToast(AppUtils.getString(R.string.msg_photo_saved));
				}
			}
		}
		catch (Exception ex)
		{
			CrashReporter.instance
			             .logError(ex, true);
		}
	}
}
