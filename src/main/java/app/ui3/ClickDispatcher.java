/*
 * Routes one click listener class to one of three actions, chosen by kind. Kind 0 closes the game
 * from a broadcast settings dialog and kind 1 closes it from the word game manager. Any other kind
 * forwards the click to a date picker's header toggle. target must be of the type its kind
 * expects, because each branch casts it.
 */
package app.ui3;

import android.view.View;

import com.google.android.material.datepicker.MaterialDatePicker;

import app.deviceinfo.CrashReporter;

public final class ClickDispatcher implements View.OnClickListener
{
   public final int kind;
   public final Object target;

   public ClickDispatcher(Object paramObject, int paramInt)
   {
      kind = paramInt;
      target = paramObject;             
   }
   
   @Override
   public void onClick(View v)
   {      
      if (kind == 0)
      {   
         // The cast happens before the try, so a target of another type throws out of onClick.
         var self = (BroadcastSettingsDialog) target;
   
         try
         {
            // An open validation dialog is dismissed before the game is closed.
            if (self.validationDialog != null && self.validationDialog.isShowing())
            {
               self.validationDialog.dismiss();
            }   
            var host = self.broadcastActivity.screen;
            host.getGameController().closeGame();           
         }
         catch (Exception ex)
         {
            CrashReporter.instance.logError(ex, true);                     
         }
         
         return;
      }
      
      if (kind == 1)
      {
         var self = (WordGameManager) target;
         var host = self.host;
         
         try
         {
            host.getGameController().closeGame();
         }
         catch(Exception ex)
         {
            CrashReporter.instance.logError(ex, true);            
         }
         
         return;
      }
      
      // The date picker's header toggle: the picker's own click listener (MaterialDatePicker$4 in
      // Material 1.4.0, package-private) runs the toggle.
      try
      {
         // The nested class is loaded by name and built with the picker as its outer instance.
         // Only reflective failures are caught and logged; a target that is not a picker throws.
         java.lang.reflect.Constructor<?> toggle = Class.forName(MaterialDatePicker.class.getName() + "$4")
               .getDeclaredConstructor(MaterialDatePicker.class);
         toggle.setAccessible(true);
         ((View.OnClickListener) toggle.newInstance((MaterialDatePicker) target)).onClick(v);
      }
      catch (ReflectiveOperationException ex)
      {
         CrashReporter.instance.logError(ex, true);
      }
   }
}
