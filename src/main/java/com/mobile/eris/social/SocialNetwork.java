/*
 * Serves two flows from one shared instance. For sharing, it finds installed launcher apps whose
 * package is in a fixed popular list and builds a row of clickable icons for them, plus a final
 * icon with no app. shareContent then sends a SEND intent to one app or through the system
 * chooser. For sign-up, checkForSignUpMissingFields either logs in at once or shows a
 * non-cancelable dialog for a missing birth date or gender. That dialog gets a date picker that
 * calls setBirtDate by reflection, and gender buttons that call onGenderSelected. The _birthDate
 * field ties the dialog, the picker and SignUpConfirmListener together.
 */
package com.mobile.eris.social;

import app.ui4.ActivityTracker;
import app.ui4.DatePickerFragment;
import app.callback.FileChooser;
import app.broadcast.seats.ViewTouchListener;
import app.util2.StringMathUtils;
import app.layout.Position;
import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.ClickActionHandler;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.activity.ActivityCallbackDispatcher;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.misc.ApplicationExt;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SocialNetwork {
   /**
    * Created eagerly and returned by getInstance, so _birthDate and iconMargin are shared by every
    * caller.
    */
   static SocialNetwork instance = new SocialNetwork();
   static String FACEBOOK = "com.facebook.katana";
   static String WHATSAPP = "com.whatsapp";
   static String ISTAGRAM = "com.instagram.android";
   static String TWITTER = "com.twitter.android";
   static String VIBER = "com.viber.voip";
   static String TELEGRAM = "org.telegram.messenger";
   static String YOUTUBE = "com.google.android.youtube";
   static String VKONTAKTE = "com.vkontakte.android";
   static String SNAPCHAT = "com.snapchat.android";
   static String TUMBLR = "com.tumblr";
   static String TIKTOK = "com.ss.android.ugc.trill";
   static String FLICKR = "com.yahoo.mobile.client.android.flickr";
   /**
    * The order of this list fixes the order of the share icons.
    */
   static String[] popularNetworks;
   /**
    * 0 means not yet computed; the first icon sets it to 7 dp and later icons reuse it.
    */
   int iconMargin = 0;
   /**
    * Points at the birth date field of the most recent sign-up dialog that needed one; setBirtDate
    * writes to it.
    */
   AppCompatEditText _birthDate;

   static {
      String[] arr = new String[]{FACEBOOK, WHATSAPP, ISTAGRAM, TWITTER, VIBER, TELEGRAM, YOUTUBE, VKONTAKTE, SNAPCHAT, TUMBLR, TIKTOK, FLICKR};
      popularNetworks = arr;
   }

   public static SocialNetwork getInstance() {
      return instance;
   }

   private ImageView getMediaIcon(BaseActivity baseActivity, ActivityInfo info, Drawable drawable, int size, String titleKey, String content, String type) {
      ImageView imageView = new ImageView(baseActivity);
      int iconSize = size;
      if (info != null) {
         iconSize = size;
         // YouTube icons are 1.5 times larger: a 30 dp size at 3 px per dp is 90 px, which becomes
         // 135 px.
         if (YOUTUBE.equals(info.packageName)) {
            iconSize = (int)Math.abs((double)size * 1.5D);
         }
      }

      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
      if (this.iconMargin == 0) {
         this.iconMargin = AppUtils.toPx(baseActivity, 7);
      }

      layoutParams.leftMargin = this.iconMargin;
      imageView.setLayoutParams(layoutParams);
      imageView.setImageDrawable(drawable);
      // The click handler receives this object, the app info (null for the final icon) and the
      // share arguments.
      ClickActionHandler handler = new ClickActionHandler(this, baseActivity, info, titleKey, content, type);
      imageView.setOnClickListener(handler);
      return imageView;
   }

   private List<ActivityInfo> getSharableActivities(Context context) {
      PackageManager pm = context.getPackageManager();
      Intent mainIntent = new Intent("android.intent.action.MAIN", null);
      mainIntent.addCategory("android.intent.category.LAUNCHER");
      mainIntent.setFlags(270532608);
      List<ResolveInfo> launchers = pm.queryIntentActivities(mainIntent, 0);
      ArrayList<ActivityInfo> apps = new ArrayList<ActivityInfo>();
      String[] networks = popularNetworks;
      int networkCount = networks.length;

      // The outer loop walks the popular list, so the results follow its order; an app with
      // several launcher activities is added once per activity.
      for(int networkIndex = 0; networkIndex < networkCount; ++networkIndex) {
         String pkg = networks[networkIndex];
         Iterator<ResolveInfo> launcherIterator = launchers.iterator();

         while(launcherIterator.hasNext()) {
            ResolveInfo info = launcherIterator.next();
            ActivityInfo activity = info.activityInfo;
            if (pkg.equals(activity.packageName)) {
               apps.add(activity);
            }
         }
      }

      return apps;
   }

   private void updateGenderIcons(Dialog dialog, BaseActivity baseActivity, View view) {
      try {
         RadioButton maleButton = (RadioButton)view.findViewById(2131364464);
         RadioButton femaleButton = (RadioButton)view.findViewById(2131364458);
         Drawable maleIcon = baseActivity.getDrawable(2131231234);
         Drawable femaleIcon = baseActivity.getDrawable(2131231233);
         float scale = 0.5F;
         // Both icons use the same bounds, half the male icon's intrinsic size: a 96 by 96 icon is
         // drawn at 48 by 48, whatever the female icon's own size.
         Rect bounds = new Rect(0, 0, (int)((float)maleIcon.getIntrinsicWidth() * 0.5F), (int)((float)maleIcon.getIntrinsicHeight() * scale));
         maleIcon.setBounds(bounds);
         femaleIcon.setBounds(bounds);
         maleButton.setCompoundDrawables(maleIcon, (Drawable)null, (Drawable)null, (Drawable)null);
         femaleButton.setCompoundDrawables(femaleIcon, (Drawable)null, (Drawable)null, (Drawable)null);
         View.OnClickListener genderListener = new GenderClickListener(this, dialog, maleButton, 0);
         maleButton.setOnClickListener(genderListener);
         genderListener = new GenderClickListener(this, dialog, femaleButton, 1);
         femaleButton.setOnClickListener(genderListener);
      } catch (Exception error) {
         CrashReporter.instance.logError(error, true);
      }

   }

   public void checkForSignUpMissingFields(BaseActivity activity, boolean isRequiredCondition, SignUpCallback signUpCallback, String firstName, String lastName, String userName, String birthDate, String gender, String email, String phone) {
      try {
         View signUpContentView;
         if (activity == null) {
            // A null activity falls back to the top tracked activity.
            activity = ActivityTracker.getTopActivity();
         }

         // When the fields are not required, login proceeds at once with no birth date or gender,
         // passing the email and phone values.
         if (!isRequiredCondition) {
            ((ActivityCallbackDispatcher)signUpCallback).loginWithCredentials(firstName, lastName, userName, (String)null, (String)null, email, phone);
            return;
         }

         // The dialog is needed when either value is missing, and each section is shown only for
         // the value that is missing.
         if (AppUtils.isEmpty(birthDate) || AppUtils.isEmpty(gender)) {
            signUpContentView = activity.getViewFromLayout(Integer.valueOf(2131558841), null);
            boolean birthDateVisible = AppUtils.isEmpty(birthDate);
            if (birthDateVisible) {
                signUpContentView.findViewById(2131363749).setVisibility(View.VISIBLE);
               this._birthDate = (AppCompatEditText)signUpContentView.findViewById(2131363748);
               DatePickerFragment datePickerFragment = new DatePickerFragment();
               // looked up by name so the date picker can call it back
               Method setDateMethod = this.getClass().getMethod("setBirtDate", String.class);
               datePickerFragment.selectedDate = DateUtils.addDays(-7200);
               datePickerFragment.target = this;
               datePickerFragment.callback = setDateMethod;
               datePickerFragment.adultRange = true;
               datePickerFragment.showAgeNotice = true;
               // Removing the key listener stops keyboard input into the field; touches go to a
               // ViewTouchListener holding the picker.
               this._birthDate.setKeyListener(null);
               ViewTouchListener touchListener = new ViewTouchListener(datePickerFragment, activity);
               this._birthDate.setOnTouchListener(touchListener);
            } else {
               signUpContentView.findViewById(2131363749).setVisibility(View.GONE);
            }

            if (AppUtils.isEmpty(gender)) {

                signUpContentView.findViewById(2131363752).setVisibility(View.VISIBLE);
            } else {

                signUpContentView.findViewById(2131363752).setVisibility(View.GONE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
            String confirmText = AppUtils.getString(2131952469);
            // The email and phone values fill the listener's country and language parameters and
            // reach login in those slots.
            SignUpConfirmListener confirmListener = new SignUpConfirmListener(this, signUpContentView, birthDate, activity, gender, signUpCallback, firstName, lastName, userName, email, phone);
            builder.setPositiveButton(confirmText, confirmListener);
            builder.setView(signUpContentView);
            Dialog dialog = builder.create();
            // Gender icons and listeners are attached before showing; setCancelable(false) keeps
            // back presses and outside taps from closing the dialog.
            this.updateGenderIcons(dialog, activity, signUpContentView);
            dialog.setCancelable(false);
            dialog.show();
            return;
         }

         // With both values present, login proceeds directly, or is skipped if no callback was
         // given.
         if (signUpCallback != null) {
            ((ActivityCallbackDispatcher)signUpCallback).loginWithCredentials(firstName, lastName, userName, birthDate, gender, email, phone);
         }
      } catch (Exception error) {
         // Any failure, such as a missing view, is logged, and login still proceeds with the
         // values passed in.
         CrashReporter.instance.logError(error, true);
         if (signUpCallback != null) {
            ((ActivityCallbackDispatcher)signUpCallback).loginWithCredentials(firstName, lastName, userName, birthDate, gender, email, phone);
         }
      }

   }

   public String getAppSharingUrl() {
      return StringMathUtils.newBuilderPair(UiUtils.getDefaultText().replace("api", "www").replace("server2", "www"), "/").append(ApplicationExt.getInstance().appName.toLowerCase(AccountHelper.defaultLocale)).toString();
   }

   public View getSharableList(BaseActivity activity, String titleKey, String content, String type) {
      try {
         View contentView = activity.getViewFromLayout(Integer.valueOf(2131558842), null);
         LinearLayout linearLayout = (LinearLayout)contentView.findViewById(2131364589);
         List<ActivityInfo> apps = this.getSharableActivities(activity);
         int size = AppUtils.toPx(activity, 30);
         if (!CollectionUtils.isEmpty(apps)) {
            Iterator<ActivityInfo> appIterator = apps.iterator();

            while(appIterator.hasNext()) {
               ActivityInfo activityInfo = appIterator.next();
               Drawable d = activityInfo.loadIcon(activity.getPackageManager());
               ImageView appIcon = this.getMediaIcon(activity, activityInfo, d, size, titleKey, content, type);
               ViewHelper.addViewQuietly(linearLayout, appIcon);
            }
         }

         // A final icon with null app info is always added, even when no popular app was found.
         ImageView moreIcon = this.getMediaIcon(activity, (ActivityInfo)null, activity.getDrawable(2131231542), size, titleKey, content, type);
         ViewHelper.addViewQuietly(linearLayout, moreIcon);
         return contentView;
      } catch (Exception error) {
         CrashReporter.instance.logError(error, true);
         // Returns null when any step fails.
         return null;
      }
   }

   public void onGenderSelected(Dialog dialog, View view, boolean isAgeVerified) {
      int messageId;
      // The flag only picks which of two messages is shown at the top of the tapped button.
      if (isAgeVerified) {
         messageId = 2131953386;
      } else {
         messageId = 2131953385;
      }

      try {
         UiUtils.showDialogInView(dialog, view, AppUtils.getString(messageId), Position.TOP);
      } catch (Exception error) {
         CrashReporter.instance.logError(error, true);
      }

   }

   public void setBirtDate(String bithDateVar) {
      // Throws if no sign-up dialog has set _birthDate yet.
      this._birthDate.setText(bithDateVar);
   }

   public void shareContent(BaseActivity activity, ActivityInfo info, String extraKey, String extraValue, String shareTitle) {
      try {
         Intent intent = new Intent();
         intent.setAction("android.intent.action.SEND");
         String textShare = null;
         String fileShare = extraValue;
         // A value containing | is split into a file path before it and text after it: a|b|c gives
         // file a and text b. A value without | is used whole as the path.
         if (extraValue != null && extraValue.contains("|")) {
            String[] s = extraValue.split("\\|", -1);
            fileShare = s[0];
            textShare = s[1];
         }

         // For the TEXT key the whole value, including any |, is sent as the text.
         if (extraKey.equals("android.intent.extra.TEXT")) {
            intent.putExtra(extraKey, extraValue);
            intent.setType("text/plain");
         } else if (extraKey.equals("android.intent.extra.STREAM")) {
            File file = new File(fileShare);
            intent.putExtra(extraKey, FileChooser.toUri(file));
            if (textShare != null) {
               intent.putExtra("android.intent.extra.TEXT", textShare);
            }

            intent.setType("*/*");
            intent.addFlags(1);
         }

         // A non-null shareTitle replaces the MIME type set above.
         if (shareTitle != null) {
            intent.setType(shareTitle);
         }

         // With no app, the system chooser opens. With an app, the intent is limited to its
         // package and started only if that package can handle it; otherwise nothing happens.
         if (info == null) {
            String chooserTitle = AppUtils.getString(2131951812);
            Intent chooser = Intent.createChooser(intent, chooserTitle);
            activity.startActivity(chooser);
         } else {
            String packageName = info.packageName;
            intent.setPackage(packageName);
            PackageManager packageManager = activity.getPackageManager();
            if (intent.resolveActivity(packageManager) != null) {
               activity.startActivity(intent);
            }
         }
      } catch (Exception error) {
         CrashReporter.instance.logError(error, true);
      }

   }
}
