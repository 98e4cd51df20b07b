/*
 * Routes a spinner's item selection to one of four screens chosen by kind: a call overlay's
 * language pickers or one of three level pickers. Each branch maps position into a list held by
 * the target and updates that target. In branch 1 and the default branch, a non-null tag on the
 * spinner suppresses one selection, and the tag is cleared afterwards in either case.
 */
package app.speech;

import app.overlay.CallOverlay;
import app.bubble.LevelPicker;
import app.bubble.PageLabel;
import app.customgame.CustomLevelDialog;
import app.effects.LevelLabel;
import app.levels.LevelEntry;
import app.deviceinfo.CrashReporter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mobile.eris.custom.spinner.SearchableSpinner;

import java.util.ArrayList;

/**
 * Behavior depends on kind: 0 handles a CallOverlay language, 1 a LevelPicker, 2 a
 * CustomLevelDialog, and anything else an app.levels.LevelPicker. If target's type does not match kind, the
 * cast fails and is reported.
 */
public final class ItemSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  public final int kind;
  public final Object target;
  
  public ItemSelectedListener(Object target, int kind)
  {
    this.kind = kind;
    this.target = target;
  }
  
  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    switch (this.kind)
    {
    case 0: 
      {
        CallOverlay overlay = (CallOverlay)this.target;
        try
        {
          // view is the selected item's view and is treated as a TextView, restyled with a color
          // resource and a 12-point size on every selection.
          TextView textView = (TextView)view;
          textView.setTextColor(overlay.activity.getResources().getColor(2131100816));
          textView.setTextSize(12.0F);
          // A parent tagged "from" is the source-language spinner: its code goes to sourceLanguage
          // and refresh runs. Any other spinner sets the target language through setLanguage,
          // which substitutes the account or device language if the lookup yields null.
          if ("from".equals(((View)view.getParent()).getTag()))
          {
            overlay.frame.sourceLanguage = ((String)overlay.languageCodes.get(overlay.languageNames.get(position)));
            overlay.refresh();
          }
          else
          {
            overlay.frame.setLanguage((String)overlay.languageCodes.get(overlay.languageNames.get(position)));
          }
        }
        catch (Exception e)
        {
          CrashReporter.instance.logError(e, true);
        }
        return;
      }
    case 1: 
      {
        LevelPicker picker = (LevelPicker)this.target;
        try
        {
          // A null tag means the selection should load, so the index is remembered and that level
          // is shown.
          if (picker.levelSpinner.getTag() == null)
          {
            picker.levelIndex = position;
            picker.showLevel((PageLabel)picker.levels.get(position));
          }
          // The tag is cleared in every case, so only the one selection made right after it was
          // set is ignored.
          picker.levelSpinner.setTag(null);
        }
        catch (Exception e)
        {
          CrashReporter.instance.logError(e, true);
        }
        return;
      }
    // This branch has no tag check, so every selection stores the index and shows the level.
    case 2: 
      try
      {
        CustomLevelDialog dialog = (CustomLevelDialog)this.target;
        dialog.selectedIndex = position;
        dialog.showLevel((LevelLabel)dialog.levelList.get(position));
      }
      catch (Exception e)
      {
        CrashReporter.instance.logError(e, true);
      }
      return;
    default: 
      {
        // Follows the same tag rule as kind 1, except that spinner and levels are untyped fields
        // cast here.
        app.levels.LevelPicker picker = (app.levels.LevelPicker)this.target;
        try
        {
          if (((SearchableSpinner)picker.spinner).getTag() == null)
          {
            picker.selectedIndex = position;
            picker.loadLevel((LevelEntry)((ArrayList)picker.levels).get(position));
          }
          ((SearchableSpinner)picker.spinner).setTag(null);
        }
        catch (Exception e)
        {
          CrashReporter.instance.logError(e, true);
        }
        return;
      }
    }
  }
  
  @Override
  public final void onNothingSelected(AdapterView<?> parent)
  {
    // No kind reacts to an empty selection.
    switch (this.kind) {}
  }
}
