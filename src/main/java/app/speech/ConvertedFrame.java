package app.speech;

import app.streaming.mux.TaskHandler;
import app.deviceinfo.AccountHelper;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.MainActivity;

import java.io.Serializable;
import java.util.Locale;

public final class ConvertedFrame
{
  public int x;
  public int y;
  public int width;
  public int height;
  public Serializable sourceLanguage;
  public Serializable language;
  
  /**
   * For null, falls back to the account language, then the device locale's language. If the lookup
   * throws, the failure is reported and null is stored.
   */
  public void setLanguage(String paramString)
  {
    if (paramString == null)
    {
      String str = null;
      try
      {
        AccountHelper.getInstance();
        MainActivity localMainActivity = (MainActivity)TaskHandler.getInstance().context;
        str = AccountHelper.getLanguage(localMainActivity, true);
        if (str == null) {
          paramString = Locale.getDefault().getLanguage();
        } else {
          paramString = str;
        }
      }
      catch (Exception localException)
      {
        CrashReporter.instance.logError(localException, true);
        paramString = str;
      }
    }
    this.language = paramString;
  }
}
