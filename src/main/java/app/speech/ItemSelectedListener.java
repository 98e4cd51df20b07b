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
  
  public ItemSelectedListener(Object paramObject, int paramInt)
  {
    this.kind = paramInt;
    this.target = paramObject;
  }
  
  @Override
  public final void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    switch (this.kind)
    {
    case 0: 
      {
        CallOverlay localTranslateActivity = (CallOverlay)this.target;
        try
        {
          // The selected view must be a TextView, and it is restyled on every selection.
          TextView localTextView = (TextView)paramView;
          localTextView.setTextColor(localTranslateActivity.activity.getResources().getColor(2131100816));
          localTextView.setTextSize(12.0F);
          // The parent's tag picks the side. "from" sets the source language and refreshes, while
          // anything else sets the target language.
          if ("from".equals(((View)paramView.getParent()).getTag()))
          {
            localTranslateActivity.frame.sourceLanguage = ((String)localTranslateActivity.languageCodes.get(localTranslateActivity.languageNames.get(paramInt)));
            localTranslateActivity.refresh();
          }
          else
          {
            localTranslateActivity.frame.setLanguage((String)localTranslateActivity.languageCodes.get(localTranslateActivity.languageNames.get(paramInt)));
          }
        }
        catch (Exception localException3)
        {
          CrashReporter.instance.logError(localException3, true);
        }
        return;
      }
    case 1: 
      {
        LevelPicker localLevelPicker = (LevelPicker)this.target;
        try
        {
          // A non-null spinner tag suppresses one selection. The tag is cleared either way, so the
          // next selection is handled.
          if (localLevelPicker.levelSpinner.getTag() == null)
          {
            localLevelPicker.levelIndex = paramInt;
            localLevelPicker.showLevel((PageLabel)localLevelPicker.levels.get(paramInt));
          }
          localLevelPicker.levelSpinner.setTag(null);
        }
        catch (Exception localException2)
        {
          CrashReporter.instance.logError(localException2, true);
        }
        return;
      }
    case 2: 
      try
      {
        CustomLevelDialog localCustomLevelDialog = (CustomLevelDialog)this.target;
        // There is no tag check here, so every selection loads a level.
        localCustomLevelDialog.selectedIndex = paramInt;
        localCustomLevelDialog.showLevel((LevelLabel)localCustomLevelDialog.levelList.get(paramInt));
      }
      catch (Exception localException1)
      {
        CrashReporter.instance.logError(localException1, true);
      }
      return;
    default: 
      {
        app.levels.LevelPicker localLevelSelector = (app.levels.LevelPicker)this.target;
        try
        {
          // Same one-time tag suppression as kind 1.
          if (((SearchableSpinner)localLevelSelector.spinner).getTag() == null)
          {
            localLevelSelector.selectedIndex = paramInt;
            localLevelSelector.loadLevel((LevelEntry)((ArrayList)localLevelSelector.levels).get(paramInt));
          }
          ((SearchableSpinner)localLevelSelector.spinner).setTag(null);
        }
        catch (Exception localException4)
        {
          CrashReporter.instance.logError(localException4, true);
        }
        return;
      }
    }
  }
  
  @Override
  public final void onNothingSelected(AdapterView<?> paramAdapterView)
  {
    // No kind reacts when the selection disappears.
    switch (this.kind) {}
  }
}
