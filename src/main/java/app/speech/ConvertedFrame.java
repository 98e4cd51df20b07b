/*
 * Holds a frame's position and size together with its source and target language; setLanguage
 * fills in the target language and supplies a fallback when given null.
 */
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
   * A null code is replaced by the main activity's account language, or by the device locale's
   * language if the account has none. If that lookup throws, language is set to whatever account
   * value was read before the error, which may be null.
   */
  public void setLanguage(String languageCode)
  {
    if (languageCode == null)
    {
      String accountLanguage = null;
      try
      {
        AccountHelper.getInstance();
        MainActivity mainActivity = (MainActivity)TaskHandler.getInstance().context;
        accountLanguage = AccountHelper.getLanguage(mainActivity, true);
        if (accountLanguage == null) {
          languageCode = Locale.getDefault().getLanguage();
        } else {
          languageCode = accountLanguage;
        }
      }
      catch (Exception e)
      {
        CrashReporter.instance.logError(e, true);
        languageCode = accountLanguage;
      }
    }
    this.language = languageCode;
  }
}
