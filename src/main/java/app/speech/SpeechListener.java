/*
 * Bridges Android recognition callbacks to a GameHost. Partial results go straight to the call
 * overlay as interim text. Final results are appended to the host's buffer and trigger
 * restartListening, which shows the buffer and starts the next listen. Any error also restarts, so
 * recognition keeps cycling until the host is made active, and the remaining callbacks do nothing.
 */
package app.speech;

import app.overlay.CallOverlay;
import listener.TranslationCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import android.os.Bundle;
import android.speech.RecognitionListener;

public final class SpeechListener
  implements RecognitionListener
{
  public final GameHost controller;
  
  public SpeechListener(GameHost host)
  {
    this.controller = host;
  }
  
  @Override
  public final void onBeginningOfSpeech() {}
  
  @Override
  public final void onBufferReceived(byte[] buffer) {}
  
  @Override
  public final void onEndOfSpeech() {}
  
  @Override
  public final void onError(int error)
  {
    // Every error code restarts listening, for example a no-match; restartListening itself returns
    // early while the host is active.
    this.controller.restartListening();
  }
  
  @Override
  public final void onEvent(int eventType, Bundle params) {}
  
  @Override
  public final void onPartialResults(Bundle partialResults)
  {
    GameHost host = this.controller;
    try
    {
      // host.listener must hold a TranslationCallback whose target is a CallOverlay, and true
      // marks the text as interim.
      String text = GameHost.extractResult(host, partialResults);
      if (!AppUtils.isEmpty(text)) {
        CallOverlay.showText((CallOverlay)((TranslationCallback)host.listener).target, text, true);
      }
      return;
    }
    catch (Exception e)
    {
      CrashReporter.instance.logError(e, true);
    }
  }
  
  @Override
  public final void onReadyForSpeech(Bundle params) {}
  
  @Override
  public final void onResults(Bundle results)
  {
    GameHost host = this.controller;
    try
    {
      String text = GameHost.extractResult(host, results);
      // An empty final result is neither buffered nor followed by a restart.
      if (!AppUtils.isEmpty(text))
      {
        ((StringBuilder)host.resultBuffer).append(text);
        // Restarting right after appending makes restartListening send this text to the overlay
        // and clear the buffer.
        host.restartListening();
      }
      return;
    }
    catch (Exception e)
    {
      CrashReporter.instance.logError(e, true);
    }
  }
  
  @Override
  public final void onRmsChanged(float rmsdB) {}
}
