package app.speech;

import app.overlay.CallOverlay;
import listener.TranslationCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import android.os.Bundle;
import android.speech.RecognitionListener;

/**
 * Feeds recognizer callbacks into a GameHost. Partial results are shown at once, and final results
 * are buffered before listening restarts.
 */
public final class SpeechListener
  implements RecognitionListener
{
  public final GameHost controller;
  
  public SpeechListener(GameHost paramGameHost)
  {
    this.controller = paramGameHost;
  }
  
  @Override
  public final void onBeginningOfSpeech() {}
  
  @Override
  public final void onBufferReceived(byte[] paramArrayOfByte) {}
  
  @Override
  public final void onEndOfSpeech() {}
  
  @Override
  public final void onError(int paramInt)
  {
    // Every error restarts listening, so recognition keeps going until the host is set active.
    this.controller.restartListening();
  }
  
  @Override
  public final void onEvent(int paramInt, Bundle paramBundle) {}
  
  @Override
  public final void onPartialResults(Bundle paramBundle)
  {
    GameHost localGameHost = this.controller;
    try
    {
      String str = GameHost.extractResult(localGameHost, paramBundle);
      if (!AppUtils.isEmpty(str)) {
        // Partial text is shown with true. Buffered final text is later shown with false by
        // restartListening.
        CallOverlay.showText((CallOverlay)((TranslationCallback)localGameHost.listener).target, str, true);
      }
      return;
    }
    catch (Exception localException)
    {
      CrashReporter.instance.logError(localException, true);
    }
  }
  
  @Override
  public final void onReadyForSpeech(Bundle paramBundle) {}
  
  @Override
  public final void onResults(Bundle paramBundle)
  {
    GameHost localGameHost = this.controller;
    try
    {
      String str = GameHost.extractResult(localGameHost, paramBundle);
      // Only a non-empty final result is buffered and restarts listening. restartListening then
      // shows the buffer and clears it.
      if (!AppUtils.isEmpty(str))
      {
        ((StringBuilder)localGameHost.resultBuffer).append(str);
        localGameHost.restartListening();
      }
      return;
    }
    catch (Exception localException)
    {
      CrashReporter.instance.logError(localException, true);
    }
  }
  
  @Override
  public final void onRmsChanged(float paramFloat) {}
}
