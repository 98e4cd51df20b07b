/*
 * Drives continuous speech recognition and, through the same object, lazily builds the game
 * helpers for a live broadcast screen. createRecognizer makes a SpeechRecognizer for the activity
 * in context, attaches a SpeechListener and prepares a free-form recognition Intent.
 * restartListening then flushes the text gathered in resultBuffer to the call overlay, mutes some
 * system streams, cancels the recognizer and starts it again in the language held by language;
 * setActive pauses or resumes that loop. Each helper getter creates its object on the first call
 * and caches it in a generic field. Because the two roles store different types in the same
 * fields, each cast succeeds only when the host was set up for the matching role.
 */
package app.speech;

import app.overlay.CallOverlay;
import app.ui3.BroadcastSettingsDialog;
import app.ui3.CellState2;
import app.ui3.JBlockView;
import app.ui3.RewardPopup;
import listener.TranslationCallback;
import app.deviceinfo.CrashReporter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.ArrayList;

// The fields serve both the speech recognition role and the live broadcast helper role.
public final class GameHost
{
  /**
   * When true, restartListening returns at once, so recognition stays stopped.
   */
  public boolean active;
  /**
   * In the speech role, recognizer holds the SpeechRecognizer, context the BaseActivity, intent
   * the recognition Intent, language a language tag string, listener a TranslationCallback,
   * audioManager an AudioManager and resultBuffer a StringBuilder of final results.
   */
  public Object recognizer;
  public Object context;
  /**
   * In the helper role, recognizer holds the LiveVideoBroadcastActivity, while intent, context,
   * listener and language cache the primary helper, secondary helper, overlay popup and player
   * dialog.
   */
  public Object intent;
  public Object language;
  public Object listener;
  public Object audioManager;
  public Object resultBuffer;
  // Helper role only: the SessionController that owns the BB game, and the viewer's game view.
  public Object session;
  public Object gameView;
  
  /**
   * host.context must already hold a BaseActivity. The recognizer is bound to that activity, and
   * its listener calls back into host.
   */
  public static void createRecognizer(GameHost host)
  {
    Context context = (BaseActivity)host.context;
    SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(context);
    host.recognizer = recognizer;
    recognizer.setRecognitionListener(new SpeechListener(host));
    // Partial results are requested so onPartialResults can show text while the user is still
    // speaking. Up to 5 candidates are returned, and extractResult keeps only the first.
    Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
    host.intent = intent;
    intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
    ((Intent)host.intent).putExtra("calling_package", context.getPackageName());
    ((Intent)host.intent).putExtra("android.speech.extra.PARTIAL_RESULTS", true);
    ((Intent)host.intent).putExtra("android.speech.extra.MAX_RESULTS", 5);
  }
  
  /**
   * Returns the first candidate trimmed; for example, [" hello ", "hollow"] gives "hello". It
   * returns null for a null bundle, a missing or empty list, or a null first entry; host is not
   * read.
   */
  public static String extractResult(GameHost host, Bundle results)
  {
    if (results != null)
    {
      ArrayList<String> candidates = results.getStringArrayList("results_recognition");
      if ((candidates != null) && (candidates.size() > 0) && (candidates.get(0) != null)) {
        return candidates.get(0).trim();
      }
    }
    return null;
  }
  
  /**
   * Created on first call and kept in intent, with recognizer cast to LiveVideoBroadcastActivity.
   * After createRecognizer, intent holds an Intent, so this cast throws.
   */
  // The BB game in play (the primary helper).
  public JBlockView current() { return getPrimaryHelper(); }

  // The board the live screen's overlay shows (AppTask 27 attaches its view): the primary helper,
  // with its overlay helper.
  public JBlockView getOverlay()
  {
    // Called for its side effect: on first use it creates the RewardPopup and stores it in the
    // primary helper's overlay field.
    getOverlayHelper();
    return getPrimaryHelper();
  }

  public JBlockView getPrimaryHelper()
  {
    if ((JBlockView)this.intent == null) {
      this.intent = new JBlockView(this, (LiveVideoBroadcastActivity)this.recognizer, true);
    }
    return (JBlockView)this.intent;
  }
  
  /**
   * Follows the same lazy pattern as the primary helper, but the result is stored in context and
   * built with false as the last constructor argument.
   */
  public JBlockView getSecondaryHelper()
  {
    if ((JBlockView)this.context == null) {
      this.context = new JBlockView(this, (LiveVideoBroadcastActivity)this.recognizer, false);
    }
    return (JBlockView)this.context;
  }
  
  /**
   * On the first call this builds the primary helper if needed, then a visible RewardPopup with no
   * settings. The popup points back to this host, the broadcast activity and the primary helper,
   * and the primary helper's overlay field is set to the same popup.
   */
  public RewardPopup getOverlayHelper()
  {
    if ((RewardPopup)this.listener == null)
    {
      JBlockView primary = getPrimaryHelper();
      RewardPopup popup = new RewardPopup();
      primary.overlay = popup;
      popup.settings = null;
      popup.visible = true;
      popup.activity = (LiveVideoBroadcastActivity)this.recognizer;
      popup.controller = primary;
      popup.presenter = this;
      this.listener = popup;
    }
    return (RewardPopup)this.listener;
  }
  
  /**
   * On the first call this builds the secondary helper and a BroadcastSettingsDialog with zero
   * coin balance, zero viewers, zero maximum price and a minimum price of 1. The dialog is tied to
   * this host, the activity and the secondary helper.
   */
  public BroadcastSettingsDialog getPlayerHelper()
  {
    if ((BroadcastSettingsDialog)this.language == null)
    {
      JBlockView secondary = getSecondaryHelper();
      BroadcastSettingsDialog dialog = new BroadcastSettingsDialog();
      dialog.coinBalance = 0;
      dialog.maxViewers = 0;
      dialog.maxPrice = 0;
      dialog.minPrice = 1;
      dialog.presenter = this;
      dialog.broadcastActivity = (LiveVideoBroadcastActivity)this.recognizer;
      dialog.broadcastState = secondary;
      // sharedSettings is static, so these defaults are created at most once for all dialogs, and
      // an existing value is kept.
      if (BroadcastSettingsDialog.sharedSettings == null)
      {
        CellState2 defaults = new CellState2();
        defaults.filled = true;
        defaults.bonus = 20;
        defaults.weight = 10;
        defaults.score = 10;
        defaults.state = 20;
        BroadcastSettingsDialog.sharedSettings = defaults;
      }
      this.language = dialog;
    }
    return (BroadcastSettingsDialog)this.language;
  }
  
  /**
   * Synchronized, so a result callback and setActive cannot interleave a buffer flush with a
   * restart.
   */
  public synchronized void restartListening()
  {
    try
    {
      if (this.active) {
        return;
      }
      // Nothing happens until createRecognizer has stored a recognizer.
      if ((SpeechRecognizer)this.recognizer != null)
      {
        // Accumulated final text goes to the overlay with false, whereas partial results pass
        // true. The buffer is then emptied, so each result is shown only once.
        if (((StringBuilder)this.resultBuffer).length() > 0)
        {
          TranslationCallback callback = (TranslationCallback)this.listener;
          String text = ((StringBuilder)this.resultBuffer).toString();
          CallOverlay.showText((CallOverlay)callback.target, text, false);
          StringBuilder sb = (StringBuilder)this.resultBuffer;
          if (sb.length() > 0) {
            sb.delete(0, sb.length());
          }
        }
        // The streams are muted before each new listen. cancel stops any session that is still
        // running before startListening reuses the same Intent with the current language.
        setMuted(false);
        ((SpeechRecognizer)this.recognizer).cancel();
        ((Intent)this.intent).putExtra("android.speech.extra.LANGUAGE", (String)this.language);
        ((Intent)this.intent).putExtra("android.speech.extra.LANGUAGE_PREFERENCE", (String)this.language);
        ((Intent)this.intent).putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        ((SpeechRecognizer)this.recognizer).startListening((Intent)this.intent);
      }
    }
    catch (Exception e)
    {
      CrashReporter.instance.logError(e, true);
    }
  }
  
  /**
   * true cancels recognition at once. false clears the flag before calling restartListening, and
   * that order matters because restartListening returns immediately while active is true.
   */
  public void setActive(boolean active)
  {
    try
    {
      this.active = active;
      if (!active)
      {
        restartListening();
        return;
      }
      SpeechRecognizer recognizer = (SpeechRecognizer)this.recognizer;
      if (recognizer != null) {
        recognizer.cancel();
      }
    }
    catch (Exception e)
    {
      CrashReporter.instance.logError(e, true);
    }
  }
  
  // false mutes the notification, alarm and accessibility streams, true unmutes them.
  public void setMuted(boolean unmute)
  {
    AudioManager audio = (AudioManager)this.audioManager;
    int direction;
    if (!unmute) {
      // Flag 0 shows no volume UI.
      direction = AudioManager.ADJUST_MUTE;
    } else {
      direction = AudioManager.ADJUST_UNMUTE;
    }
    // The streams are adjusted in turn; if one call throws, the later ones are skipped and the
    // error is logged.
    try
    {
      audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, direction, 0);
      audio.adjustStreamVolume(AudioManager.STREAM_ALARM, direction, 0);
      audio.adjustStreamVolume(AudioManager.STREAM_ACCESSIBILITY, direction, 0);
    }
    catch (Exception e)
    {
      CrashReporter.instance.logError(e, true);
    }
  }
}
