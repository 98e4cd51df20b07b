/*
 * Click listener that copies a checkbox's checked state into one of two flags on a CallOverlay:
 * mode 0 writes primaryChecked, and any other mode writes secondaryChecked. The state is read
 * after the click has toggled the box, so the flag matches what the box now shows.
 */
package app.speech;

import app.overlay.CallOverlay;
import android.view.View;
import android.widget.CheckBox;

public final class CheckBoxListener
  implements View.OnClickListener
{
  public final int mode;
  public final CallOverlay owner;
  public final CheckBox checkBox;
  
  public CheckBoxListener(CallOverlay activity, CheckBox checkBox, int type)
  {
    this.mode = type;
    this.owner = activity;
    this.checkBox = checkBox;
  }
  
  @Override
  public final void onClick(View v)
  {
    switch (this.mode)
    {
    case 0: 
      {
        this.owner.primaryChecked = this.checkBox.isChecked();
        return;
      }
    default: 
      {
        this.owner.secondaryChecked = this.checkBox.isChecked();
        return;
      }
    }
  }
}
