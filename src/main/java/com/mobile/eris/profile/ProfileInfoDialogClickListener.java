/*
 * On click, builds and shows an info dialog whose body is a horizontal row holding a tinted icon
 * and underlined text, with a single negative button. The row itself is clickable and handled by
 * ActionClickListener2, and the created dialog is stored as the row's tag. The context for the
 * dialog and its views comes from the view given at construction, not the clicked one. Any failure
 * while building is logged and no dialog appears.
 */
package com.mobile.eris.profile;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

public final class ProfileInfoDialogClickListener implements View.OnClickListener {
    public final ProfileEditFragment owner;
    public final View view;

    public ProfileInfoDialogClickListener(ProfileEditFragment fragment, View view) {
        this.owner = fragment;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View clicked) {
        View anchor = this.view;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(anchor.getContext(), 2132017570);
            LinearLayout layout = new LinearLayout(anchor.getContext());
            // Adds 24 dp of padding on every side, converted to pixels for the current density.
            int padding = AppUtils.dpToPx(24);
            layout.setPadding(padding, padding, padding, padding);
            builder.setTitle(AppUtils.getString(2131951693));
            builder.setNegativeButton(AppUtils.getString(2131952460), new DialogActionListener(layout, 4));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            ImageView imageView = new ImageView(anchor.getContext());
            // The icon is a fixed 25 dp square, vertically centred next to the text.
            int iconSize = AppUtils.dpToPx(25);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setImageDrawable(anchor.getContext().getDrawable(2131231450));
            imageView.setLayoutParams(layoutParams);
            imageView.setColorFilter(ContextCompat.getColor(anchor.getContext(), 2131100890), PorterDuff.Mode.MULTIPLY);
            TextView textView = new TextView(anchor.getContext());
            // -2 is WRAP_CONTENT for both width and height, and the 5 dp left margin keeps the
            // text off the icon.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            layoutParams2.leftMargin = AppUtils.dpToPx(5);
            textView.setText(AppUtils.getString(2131951670));
            textView.setTextColor(anchor.getContext().getColor(2131099707));
            textView.setTextSize(16.0f);
            ViewHelper.underlineText(textView);
            textView.setLayoutParams(layoutParams2);
            ViewHelper.addViewQuietly(layout, imageView);
            ViewHelper.addViewQuietly(layout, textView);
            builder.setView((View) layout);
            // The negative button's listener and this click listener both receive the row itself,
            // not the dialog.
            layout.setOnClickListener(new ActionClickListener2(this, layout, 2));
            Dialog dialog = builder.create();
            // Tagging happens after create and before show, so the row already holds its dialog by
            // the time it can be tapped.
            layout.setTag(dialog);
            dialog.show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
