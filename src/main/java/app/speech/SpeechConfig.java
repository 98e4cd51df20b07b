/*
 * Plain holder for a speech language setting and an on/off flag.
 */
package app.speech;

public final class SpeechConfig
{
  public String language;
  public boolean enabled;
}
