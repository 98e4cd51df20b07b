/*
 * Static text helpers; toNonNullString turns null or empty input into an empty string and returns
 * any other input unchanged.
 */
package app.util.text;

import android.text.TextUtils;

import java.util.regex.Pattern;

public abstract class TextHelper
{
  public static final int DEFAULT_INDEX = 0;
  
  static
  {
    Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");
  }
  
  public static String toNonNullString(String paramString)
  {
    // 512 is only the builder's starting capacity, so longer strings still fit.
    StringBuilder localStringBuilder = new StringBuilder(512);
    if (!TextUtils.isEmpty(paramString)) {
      localStringBuilder.append(paramString);
    }
    return localStringBuilder.toString();
  }
}
