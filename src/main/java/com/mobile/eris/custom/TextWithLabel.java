package com.mobile.eris.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.ui4.ActivityTracker;
import app.ui4.DatePickerFragment;

import com.mobile.eris.activity.ResourceAttrIds;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.model.EntryItem;
import com.mobile.eris.profile.ProfileMarker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Compound view with a small caption above a value text that can open an editor when tapped.
 * Sizes, visibility flags and layout come from constructor arguments or XML attributes in init;
 * setValues fills the texts, and registerOnclickListener picks a tag selection, a date picker or a
 * dialog editor by the prefix of the type string. Entered values come back through setDateValue or
 * the listeners, which use the static helpers at the end, and are passed on to the InputCallback.
 */
public class TextWithLabel extends RelativeLayout{

	private TextView label;
	private TextView text;
	/**
	 * Set from XML only; when true, setValues hides the whole view for an empty value instead of
	 * showing an empty text.
	 */
	boolean goneWhenEmptyValue;
    /**
     * Set from XML only; when true, setTextValue hides just the value text while it is empty.
     */
    boolean goneWhenEmptyText;
	boolean editable;
	String note;
	String type;
	Integer maxStringSize;
	InputCallback iResult;
	List<EntryItem> selectionList;
	UpdateUserActivity updateUserActivity;
	ProfileMarker textValidator;
	/**
	 * Text sizes in sp; left null here so init can fill defaults when no size was given.
	 */
	Integer labelSize = null;
	Integer valueSize = null;

	public TextWithLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TextWithLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextWithLabel(Context context) {
        super(context);
        init(context, null);
    }

    public TextWithLabel(Context context, Integer labelSize, Integer valueSize) {
        super(context);
        // These are set before init runs, so init's null checks keep them instead of loading the
        // resource defaults.
        this.labelSize = labelSize;
        this.valueSize = valueSize;
        init(context, null);
    }
	
	/**
	 * GETTERS
	 */
	public TextView getLabel() {
		return label;
	}

	public TextView getTextView() {
		return text;
	}
	
	/*********************************************    PUBLIC METHODS   ******************************************************************/
	
	public TextWithLabel registerOnclickListener(String type, InputCallback iResult) {
        setValueClickListener(type, iResult);
        return this;
	}
	
	public TextWithLabel registerTextValidator(final ProfileMarker textValidator) {
		this.textValidator = textValidator;
		return this;
	}

	public TextWithLabel setValues(String label, String text) {
		return this.setValues(label, text, null);
	}

	/**
	 * The label parameter shadows the field, so this.label is the TextView and label is the new
	 * caption. A null caption leaves the current one. If the view hides for an empty value it
	 * returns before touching either text, so the previous value stays in the hidden view.
	 */
	public TextWithLabel setValues(String label, String text, String note) {

		this.note = note;
        if (goneWhenEmptyValue) {
			if (AppUtils.isEmpty(text)) {
				this.setVisibility(GONE);
				return this;
			}
			this.setVisibility(VISIBLE);
		}
		if(label != null){
			this.label.setText(label);
		}
		setTextValue(AppUtils.toDisplayText(text));
		return this;
	}
	
	/**
	 * Must stay public with this exact signature, because the date picker finds it by name through
	 * getClass().getMethod, which only sees public methods. It shows the picked date, then passes
	 * it to the callback under the registered type.
	 */
	public void setDateValue(String date) {
		setTextValue(date);
		if (iResult != null) {
			iResult.onInput(this, type, date, null);
		}
	}
	
	public TextWithLabel setMaxStringSize(int maxStringSize) {
		this.maxStringSize = Integer.valueOf(maxStringSize);
		return this;
	}

    public TextWithLabel setSelectionList(List<EntryItem> listEntries) {
        return setSelectionList(listEntries, null);
    }
	
	/**
	 * When keys are given, each non-null entry is marked selected exactly when its name equals one
	 * of them and cleared otherwise; for keys ["a"] and entries a and b, a ends selected and b
	 * cleared. With null or empty keys the entries keep their current flags.
	 */
	public TextWithLabel setSelectionList(List<EntryItem> listEntries, List<String> selectionKeys) {
		this.selectionList = listEntries;
		
		if(listEntries != null && listEntries.size() > 0 && selectionKeys != null && selectionKeys.size() > 0) {
			for(EntryItem item : listEntries) {
				if(item != null) {
					boolean found = false;
					for(String key : selectionKeys) {
						if(key != null && key.equals(item.getName())) {
							found = true;
							break;
						}
					}
					item.setSelected(found);
				}
			}
		}
		return this;
	}

    /**
     * No keys, or an empty array, yields null keys, so the entries' flags are left alone.
     */
    public TextWithLabel setSelectionListWithKey(List<EntryItem> listEntries, String... selectionKeys) {
        List<String> keys = null;

        if(selectionKeys != null && selectionKeys.length > 0) {
            keys = new ArrayList<String>();
            for(int i = 0; i < selectionKeys.length; i++) {
                keys.add(selectionKeys[i]);
            }
        }

        return setSelectionList(listEntries, keys);
    }

	/**
	 * Stores the sizes and applies any that are non-null; the null checks cover a view whose init
	 * failed before the TextViews were made.
	 */
	public TextWithLabel setSizesAsSP(Integer labelSize, Integer valueSize) {
		this.labelSize = labelSize;
		this.valueSize = valueSize;
		if(label != null && labelSize != null) {
			label.setTextSize(labelSize);
		}
		if(text != null && valueSize != null) {
			text.setTextSize(valueSize);
		}
		return this;
	}
	
	/*********************************************    PRIVATE METHODS   ******************************************************************/
	
	private void init(Context context, AttributeSet attrs) {
		try {
			updateUserActivity = (UpdateUserActivity) ActivityTracker.findActivity(UpdateUserActivity.class);

			if(labelSize == null) {
				// The dimension is in pixels and dividing by scaledDensity turns it into sp, the
				// unit setTextSize uses; 42 px at a scaledDensity of 3.0 gives 14.
				labelSize = Math.round(getResources().getDimension(2131166035) / getResources().getDisplayMetrics().scaledDensity);
			}
			if(valueSize == null) {
				valueSize = Math.round(getResources().getDimension(2131166036) / getResources().getDisplayMetrics().scaledDensity);
			}
			
			setAttributes(context, attrs);

			// Only a view inflated from XML gets full-width, wrap-height params with 10 dp margins
			// on each side, and these replace whatever params it had.
			if(attrs != null) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				int pixels = AppUtils.dpToPx(context, 10);
				layoutParams.setMargins(pixels, pixels, pixels, pixels);
				setLayoutParams(layoutParams);
			}
			
			label = new TextView(getContext());
			text = new TextView(getContext());

			ViewHelper.addViewAt(0, label, this);
			ViewHelper.addViewAt(1, text, this);

			// RelativeLayout's BELOW rule needs the label to have its own id, so each child gets a
			// fresh one.
			label.setId(UiUtils.nextRequestCode());
			text.setId(UiUtils.nextRequestCode());

			RelativeLayout.LayoutParams layoutParamsLabel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label.setLayoutParams(layoutParamsLabel);
			label.setTextSize(labelSize);
			label.setTextColor(getResources().getColor(2131100851));

			RelativeLayout.LayoutParams layoutParamsValue = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParamsValue.addRule(RelativeLayout.BELOW, label.getId());
			text.setLayoutParams(layoutParamsValue);
			text.setTextSize(valueSize);
			text.setTextColor(getResources().getColor(2131100852));
		} catch (Exception e) {
			CrashReporter.instance.report(e, true);
		}
	}

	private void setAttributes(Context context, AttributeSet attrs) {
		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ResourceAttrIds.attrGroupJ);
			// The indices follow the order of ResourceAttrIds.attrGroupJ: 0 editable, 1
			// goneWhenEmptyText, 2 goneWhenEmptyValue. A view built in code keeps all three false.
			goneWhenEmptyValue = a.getBoolean(2, false);
			goneWhenEmptyText = a.getBoolean(1, false);
			editable = a.getBoolean(0, false);
			a.recycle();
		}
	}
	
	/**
	 * Visibility is changed only when goneWhenEmptyText is set; otherwise the value text keeps
	 * whatever visibility it had.
	 */
	private void setTextValue(String value) {
		text.setText(value);

        if(goneWhenEmptyText) {
            if(AppUtils.isEmpty(value)) {
                text.setVisibility(GONE);
            } else {
                text.setVisibility(VISIBLE);
            }
        }
	}

    private void checkForPassword(String type) {
        // Any type ending in "_password" switches the value text to a masked password input type.
        if (type.endsWith("_password") && text.getText() != null) {
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
	
	/**
	 * Type and callback are stored first because setDateValue and the listeners read them later. A
	 * null type fails in checkForPassword; that is reported here and no listener is set.
	 */
	private void setValueClickListener(final String type, final InputCallback iResult) {
		
		try {
			this.type = type;
			this.iResult = iResult;

			final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            checkForPassword(type);

			TextValidationListener textValidationListener = null;
			if(iResult != null) {
				// The validation wrapper exists only when a callback is given; the listeners
				// receive null otherwise.
				textValidationListener = new TextValidationListener(this, iResult, type);
			}
	
			// The prefix picks the editor: "tags_" opens a selection list, "date_" a date picker,
			// and any other type a dialog.
			if(this.type.startsWith("tags_")) {
				setOnClickListener(new SelectionClickListener(this, type, textValidationListener));
			} else if(this.type.startsWith("date_")) {
				final DatePickerFragment datePickerFragment = new DatePickerFragment();
				
				try {
					final Method callback = getClass().getMethod("setDateValue", String.class); 
					Date preselection;
					// The preselected date is read from the current text once, here; an empty text
					// starts the picker at the current date.
					if(text.getText() != null && !AppUtils.isEmpty(text.getText().toString())) {
						preselection = DateUtils.parseDate(text.getText().toString());
					} else {
						preselection = DateUtils.now();
					}
					
					datePickerFragment.selectedDate = preselection;
					datePickerFragment.target = this;
					datePickerFragment.callback = callback;
					// Only the exact type "date_birthDate" limits the picker to the adult range.
					datePickerFragment.adultRange = "date_birthDate".equals(this.type);
					datePickerFragment.showAgeNotice = false;
				} catch(final Throwable t) {
					CrashReporter.instance.report(t, true);
				}
				
				// A touch listener, not a click listener, opens the picker; it is set even if the
				// setup above failed and left the fragment partly filled.
				setOnTouchListener(new DatePickerTouchListener(datePickerFragment));
	 		} else {
				DialogOpenClickListener listener =
						new DialogOpenClickListener(this, inflater, type, this, textValidationListener);
				setOnClickListener(listener);
			}
		} catch (Exception e) {
			CrashReporter.instance.report(e, true);
		}
	}

	// For the listeners of this view, which reach its private parts through these.
	static void setTextValueOf(TextWithLabel view, String value) {
		view.setTextValue(value);
	}

	static void checkPasswordOf(TextWithLabel view, String type) {
		view.checkForPassword(type);
	}

	static TextView getTextOf(TextWithLabel view) {
		return view.text;
	}

	static TextView getLabelOf(TextWithLabel view) {
		return view.label;
	}
}
