/*
 * Shows a dialog listing the current user's profile photos in a scrolling grid above a note field,
 * and builds the request carrying the chosen photo and note for the profile given at construction.
 * buildContent creates the views and the noteInput field. showDialog wraps them in an AlertDialog
 * whose positive button goes to a MultiActionClickListener. onPreExecute reads noteInput and
 * selectedPhoto to build the query, and onPostExecute reads selectedPhoto again. So buildContent
 * must have run, and selectedPhoto must be set, before a type 15 request completes.
 */
package com.mobile.eris.profile;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;
import app.dialogs.MultiActionClickListener;
import app.storage.ImageLoader;
import app.net2.ResultListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.TextItem;
import com.mobile.eris.socket.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Dialog that shows the config's gift pictures (giftImages) in a scrolling grid of three per row, with a note
 * field below. It also serves as the ResultListener for request type 15, which sends the chosen
 * photo and note.
 */
public final class ProfilePhotoDialog implements ResultListener {
   public final Long profileId;
   public final BaseActivity activity;
   /**
    * Stays null until buildContent runs; onPreExecute dereferences it.
    */
   public AppCompatEditText noteInput = null;
   /**
    * Never assigned in this class; onPreExecute builds no query while it is null, and
    * onPostExecute reads its title.
    */
   public TextItem selectedPhoto = null;

   public ProfilePhotoDialog(BaseActivity baseActivity, Long profileId) {
      this.activity = baseActivity;
      this.profileId = profileId;
   }

   public final LinearLayout buildContent() {
      MainActivity instance = (MainActivity)TaskHandler.getInstance().context;
      BaseActivity baseActivity = this.activity;
      LinearLayout rootLayout = new LinearLayout(baseActivity);
      rootLayout.setOrientation(LinearLayout.VERTICAL);
      ScrollView scrollView = new ScrollView(baseActivity);
      // The scroll area is half the screen height, and the dialog is 80 dp narrower than the
      // screen; on a 1080 px wide screen at 3 px per dp that is 1080 - 240 = 840 px.
      int scrollHeight = AppUtils.getScreenSize().y / 2;
      int dialogWidth = AppUtils.getScreenSize().x - AppUtils.toPx(80);
      LinearLayout linearLayout = new LinearLayout(baseActivity);
      LinearLayout linearRow = new LinearLayout(baseActivity);
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      linearRow.setOrientation(LinearLayout.HORIZONTAL);
      int padding = AppUtils.toPx(12);
      rootLayout.setPadding(padding, padding, padding, padding);
      // -2 and -1 are the WRAP_CONTENT and MATCH_PARENT layout constants.
      rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth, -2));
      linearRow.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
      linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
      scrollView.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth, scrollHeight));
      ArrayList<ImageView> photoViews = new ArrayList<>();
      // One listener is shared by every photo view and also holds the list of all of them.
      ActionClickListener2 clickListener = new ActionClickListener2(this, photoViews, 1);
      AppSession session = AppSession.instance;
      // With no photos the grid stays empty, but the note field is still added.
      if (session.userProfile.getPhotos() != null) {
         int index = 0;
         for (TextItem photo : (List<TextItem>)session.userProfile.getPhotos()) {
            String imageUrl;
            GifImageView imageView = new GifImageView(baseActivity);
            imageUrl = photo.getTitle();
            // The title only decides the loading path: a title containing .gif uses the plain
            // call, and any other title adds the loadAsBitmap option. In both cases the URL is the
            // session token, a slash and the photo's description.
            if (imageUrl.contains(".gif")) {
               instance.getClass();
               ImageLoader loader = (ImageLoader)MainActivity.appState.imageLoader;
               String token = UiUtils.getSessionToken();
               imageUrl = photo.getDescription();
               loader.loadImage(token + "/" + imageUrl, imageView);
            } else {
               instance.getClass();
               ImageLoader loader = (ImageLoader)MainActivity.appState.imageLoader;
               String token = UiUtils.getSessionToken();
               imageUrl = photo.getDescription();
               loader.loadImage(token + "/" + imageUrl, imageView, "loadAsBitmap");
            }
            // The view id carries the photo's number.
            imageView.setId(photo.getNumber());
            imageView.setPadding(2, 2, 2, 2);
            // Each photo asks for a 120 dp square, but weight 1 shares the row's width among its
            // up to three photos; the margins are raw pixels, not dp.
            int photoWidth = AppUtils.toPx(baseActivity, 120);
            int photoHeight = AppUtils.toPx(baseActivity, 120);
            LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(photoWidth, photoHeight);
            photoParams.setMargins(16, 16, 16, 16);
            photoParams.weight = 1.0F;
            photoParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(photoParams);
            photoViews.add(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(clickListener);
            ViewHelper.addViewQuietly(linearRow, imageView);
            index++;
            // start a new row after every third photo
            if (index % 3 == 0) {
               ViewHelper.addViewQuietly(linearLayout, linearRow);
               linearRow = new LinearLayout(baseActivity);
               linearRow.setOrientation(LinearLayout.HORIZONTAL);
               linearRow.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
            }
         }

         // Adds the last row: 7 photos give rows of 3, 3 and 1, while 6 photos make this add the
         // fresh row created after the sixth, which is empty.
         ViewHelper.addViewQuietly(linearLayout, linearRow);
      }

      ViewHelper.addViewQuietly(scrollView, linearLayout);
      ViewHelper.addViewQuietly(rootLayout, scrollView);
      this.noteInput = new AppCompatEditText(baseActivity);
      this.noteInput.setId(UiUtils.nextRequestCode());
      this.noteInput.setHint(AppUtils.getString(2131953336));
      AppCompatEditText noteInputVar = this.noteInput;
      int inputPadding = AppUtils.toPx(16);
      // Vertical padding is half the horizontal: 16 dp on the sides, 8 dp top and bottom.
      noteInputVar.setPadding(inputPadding, inputPadding / 2, inputPadding, inputPadding / 2);
      this.noteInput.setMaxLines(5);
      // The length filter caps the note at 100 characters, and setMaxLines(5) bounds its height in
      // lines.
      InputFilter[] photoParams = new InputFilter[]{new InputFilter.LengthFilter(100)};
      this.noteInput.setFilters(photoParams);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
      this.noteInput.setLayoutParams(layoutParams);
      ViewHelper.addViewQuietly(rootLayout, this.noteInput);
      return rootLayout;
   }

   public final void showDialog() {
      Activity hostActivity = this.activity;

      try {
         MainActivity instance = (MainActivity)TaskHandler.getInstance().context;
         AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, 2132017570);
         new HashMap<>();
         View content = this.buildContent();
         builder.setView(content);
         MultiActionClickListener positiveListener = new MultiActionClickListener(this, 7, instance, this);
         builder.setPositiveButton(AppUtils.getString(2131952983), positiveListener);

         DismissDialogListener negativeListener = new DismissDialogListener(1);

         builder.setNegativeButton(AppUtils.getString(2131952460), negativeListener);
         Dialog dialog = builder.create();
         // Showing is skipped when the host activity is finishing.
         if (!hostActivity.isFinishing()) {

            dialog.show();
         }
      } catch (Throwable error) {
         // Any failure while building or showing is logged and no dialog appears.
         CrashReporter.instance.logError(error, true);
      }
   }

   @Override
   public final void onPostExecute(MainActivity mainActivity, int requestType, ItemPayload payload) {
      if (requestType == 15) {
         // Success needs a non-null payload whose isEnabled is true; any other reply, or any other
         // request type, does nothing.
         boolean success = payload != null && payload.isEnabled();
         if (success) {
            mainActivity.getClass();
            ((ImageLoader)MainActivity.phoneState.callback).getClass();
            AppSession session = AppSession.instance;
            // The socket action 44 for this profile is sent only when the current user is
            // logged in.
            if (session.currentUser.isLoggedIn()) {
               WebSocket socket = ((MainActivity)TaskHandler.getInstance().context).getWebSocket();
               Integer actionType = 44;
               socket.sendSimpleMessage(this.profileId, "", actionType);
            }

            BaseActivity hostActivity = this.activity;
            // The gift view is refreshed only when the host is a ProfileActivity, using the
            // selected photo's title, so selectedPhoto must still be set here.
            if (hostActivity instanceof ProfileActivity) {
               ((ProfileActivity)hostActivity).profileManager.showGifts(this.selectedPhoto.getTitle());
            }
         }
      }
   }

   /**
    * Builds the request query for type 15. The note is URL-encoded and the image name is appended as it is.
    * Any other type, or no selected photo, returns null.
    */
   @Override
   public final String onPreExecute(MainActivity mainActivity, int requestType, Object... args) {
      String result;
      // Example: account 5, profile 9, note "hi there", image a.gif and language en give a query
      // ending in accountId=5&profileId=9&note=hi%20there&imageName=a.gif&lang=en.
      if (requestType == 15 && this.selectedPhoto != null) {
         StringBuilder sb = new StringBuilder();
         com.huawei.hms.activity.StringFormatter.appendFormatted(2131953186, new Object[0], sb, "?accountId=");
         AppSession session = AppSession.instance;
         sb.append(session.currentUser.getAccountId());
         sb.append("&profileId=");
         sb.append(this.profileId);
         sb.append("&note=");
         // Uri.encode escapes spaces and reserved characters such as & and =, so the note cannot
         // break the query into extra parameters.
         sb.append(Uri.encode(String.valueOf(this.noteInput.getText())));
         sb.append("&imageName=");
         String selectedPhotoTitle = this.selectedPhoto.getTitle();
         sb.append(selectedPhotoTitle);
         sb.append("&lang=");
         sb.append(session.currentUser.getLanguage());
         result = sb.toString();
      } else {
         result = null;
      }

      return result;
   }
}
