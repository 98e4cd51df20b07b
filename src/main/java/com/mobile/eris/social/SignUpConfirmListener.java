/*
 * Checks the sign-up completion dialog when its confirm button is pressed. A birth date or gender
 * passed in is used as given. A missing one is read from the SocialNetwork birth date field or
 * from the gender radio group, and if it is still missing an error shows in the dialog and in a
 * snackbar. When both values are present, the dialog is dismissed and the callback logs in with
 * them.
 */
package com.mobile.eris.social;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.effects.DispatchTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.ActivityCallbackDispatcher;
import com.mobile.eris.activity.BaseActivity;

public final class SignUpConfirmListener implements DialogInterface.OnClickListener {
   public final View view;
   public final SocialNetwork network;
   public final String birthDate;
   public final BaseActivity activity;
   public final String gender;
   public final SignUpCallback callback;
   public final String firstName;
   public final String lastName;
   public final String username;
   public final String country;
   public final String language;

   public SignUpConfirmListener(SocialNetwork socialNetwork, View view, String birthDate, BaseActivity baseActivity, String gender, SignUpCallback signUpCallback, String firstName, String lastName, String username, String country, String language) {
      this.network = socialNetwork;
      this.view = view;
      this.birthDate = birthDate;
      this.activity = baseActivity;
      this.gender = gender;
      this.callback = signUpCallback;
      this.firstName = firstName;
      this.lastName = lastName;
      this.username = username;
      this.country = country;
      this.language = language;
   }

   @Override
   public final void onClick(DialogInterface dialog, int id) {
      View contentView = this.view;

      TextView errorMessage;
      try {
         errorMessage = (TextView)contentView.findViewById(2131364913);
         boolean isBirthDateEmpty = AppUtils.isEmpty(this.birthDate);
         BaseActivity baseActivity = this.activity;
         String birthDateValue = this.birthDate;
         // birthDateValid stays 0 while every check passes and becomes 1 at the first failure, so
         // it also gates the gender check and the login.
         byte birthDateValid;
         if (isBirthDateEmpty) {
            // This field is the one SocialNetwork fills from its date picker, so it must belong to
            // this dialog.
            birthDateValue = this.network._birthDate.getText().toString();
            if (AppUtils.isEmpty(birthDateValue)) {
               errorMessage.setText(AppUtils.getString(2131953256));
               baseActivity.showSnackBar(AppUtils.getString(2131953256));
               birthDateValid = 1;
            } else {
               birthDateValid = 0;
            }
         } else {
            birthDateValid = 0;
         }

         String selectedGender = this.gender;
         if (birthDateValid == 0 && AppUtils.isEmpty(selectedGender)) {
            // Only the two radio ids map to a value: with the female radio checked and no gender
            // given, selectedGender becomes F; with neither checked it stays empty and fails.
            int radioID = ((RadioGroup)contentView.findViewById(2131364459)).getCheckedRadioButtonId();
            if (radioID == 2131364458) {
               selectedGender = "F";
            } else if (radioID == 2131364464) {
               selectedGender = "M";
            }

            if (AppUtils.isEmpty(selectedGender)) {
               errorMessage.setText(AppUtils.getString(2131953262));
               baseActivity.showSnackBar(AppUtils.getString(2131953262));
               birthDateValid = 1;
            }
         }

         // On failure the dialog is not dismissed here; instead a DispatchTask for it runs 500 ms
         // later on the current thread's looper.
         if (birthDateValid == 0) {
            errorMessage.setText(null);
            dialog.dismiss();
            // Login is skipped when no callback was given; country and language fill its last two
            // arguments.
            if (this.callback != null) {
               ((ActivityCallbackDispatcher)this.callback).loginWithCredentials(this.firstName, this.lastName, this.username, birthDateValue, selectedGender, this.country, this.language);
            }
            return;
         }

         (new Handler()).postDelayed(new DispatchTask(dialog, 1), 500L);
      } catch (Exception error) {
         CrashReporter.instance.logError(error, true);
      }
   }
}
