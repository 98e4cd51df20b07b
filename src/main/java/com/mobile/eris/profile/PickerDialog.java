/*
 * Builds and shows a modal picker with a title row, an optional quoted message, a spinner over the
 * given items and a text field limited to 100 characters. The instance listens to the spinner and
 * stores each chosen item in selected. input points at the field of the latest dialog, so the OK
 * listener passed to showPickerDialog can read both through selected and getInputText.
 */
package com.mobile.eris.profile;

import R.DialogDismissListener;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.Label;

import app.deviceinfo.AppUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import java.util.List;

public final class PickerDialog implements AdapterView.OnItemSelectedListener{
	public final BaseActivity activity;	
	public EditText input;	
	
	public PickerDialog(BaseActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Returns the trimmed field text, or null when no dialog has been shown yet or the text is
	 * empty after trimming. For example, "  hi " gives "hi" and "   " gives null.
	 */
	public final String getInputText() {
		if (this.input != null && !AppUtils.isEmpty(this.input.getText().toString().trim())){
			return this.input.getText().toString().trim();
		}
		return null;
	}
	
	public final void showPickerDialog(final List items, int selectedIndex, String content, final DialogInterface.OnClickListener okClickLIstener) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.activity, 2132017575);
		final LinearLayout layout = new LinearLayout(this.activity);
		layout.setOrientation(LinearLayout.VERTICAL);
				
		// title and icon		
		LinearLayout titleLayout = new LinearLayout(this.activity);
		// iconSize, the pixel value for 20dp, is the unit for the other spacing. The title row
		// gets it above and below, the message gets a fifth of it on each side, and the field gets
		// half of it on top. If it is 40px, those values are 40, 8 and 20.
		int iconSize=AppUtils.dpToPx(this.activity, 20);
		titleLayout.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(this.activity);
		icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
		icon.setImageDrawable(this.activity.getDrawable(2131231549));
		TextView title = new TextView(this.activity);	
		title.setText(AppUtils.getString(2131952981));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
		params.leftMargin=AppUtils.dpToPx(this.activity, 7);
		params.topMargin=AppUtils.dpToPx(this.activity, -1);
		title.setLayoutParams(params);
		title.setTypeface(null, Typeface.BOLD);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin=iconSize;
		titleParams.bottomMargin=iconSize;
		titleLayout.setLayoutParams(titleParams);
		ViewHelper.addViewQuietly(titleLayout, icon);
		ViewHelper.addViewQuietly(titleLayout, title);
		ViewHelper.addViewQuietly(layout, titleLayout);

		if (content != null){
			// info text
			TextView infoText = new TextView(this.activity);
			// Concatenating the parsed HTML into a String keeps only its text, so tags in content
			// are dropped and no styling remains. The text is then wrapped in double quotes.
			infoText.setText("\"" + Html.fromHtml(content) + "\"");
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			LinearLayout.LayoutParams infoTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			infoTextParams.leftMargin=iconSize/5;
			infoTextParams.bottomMargin=iconSize;
			infoTextParams.rightMargin=iconSize/5;
			infoText.setLayoutParams(infoTextParams);
			ViewHelper.underlineText(infoText);
			infoText.setMaxLines(5);
			ViewHelper.addViewQuietly(layout, infoText);			
		}

		// list of labels
		final Spinner spinner = new Spinner(this.activity);
		spinner.setId(UiUtils.nextRequestCode());
		// ArrayAdapter shows each item by its toString(). onItemSelected casts the chosen item to
		// Label, so items must hold Label objects.
		ArrayAdapter adapter = new ArrayAdapter(this.activity,android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		// selectedIndex must be a valid position in items.
		spinner.setSelection(selectedIndex);			
		ViewHelper.addViewQuietly(layout, spinner);
		
		// input text
		this.input=new EditText(this.activity);
		this.input.setId(UiUtils.nextRequestCode());
		this.input.setHint(AppUtils.getString(2131952324));
		final LinearLayout.LayoutParams inputTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		inputTextParams.topMargin=iconSize/2;
		this.input.setLayoutParams(inputTextParams);
		this.input.setMaxLines(5);
		this.input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		ViewHelper.addViewQuietly(layout, this.input);
		
		final int masr = AppUtils.dpToPx(this.activity, 18);
		layout.setPadding(masr,0,masr,0);
		alert.setView(layout);
		// The OK button runs the caller's listener as given, with no checks. An empty field
		// reaches it as null through getInputText.
		alert.setPositiveButton(AppUtils.getString(2131952477),okClickLIstener);
		alert.setNegativeButton(AppUtils.getString(2131952460), new DialogDismissListener(29));
		alert.create().show();		
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		this.selected = (Label)parent.getItemAtPosition(position);
	}

	/**
	 * Leaves selected unchanged when the spinner reports no selection.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
	}	
	
	/**
	 * Null until the spinner reports a selection, then holds the last Label reported.
	 */
	public Label selected;	
}
