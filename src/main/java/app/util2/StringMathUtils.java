/*
 * Static helpers for string building, small arithmetic, orientation codes and rank colors. The
 * string and builder methods append in the order their bodies give, which in several differs from
 * parameter order. Orientation codes 1 to 4 map to 0, 90, 180 and 270 degrees, and levels 1 to 11
 * map to rank colors through a key table that getRankColor resolves against app color resources.
 */
package app.util2;

import app.streaming.mux.TaskHandler;

import app.ui3.IndexUtils;

import android.content.res.Resources;

import androidx.core.graphics.ColorUtils;

import com.mobile.eris.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class StringMathUtils {
    public static String concatTwo(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return a+b+c;
    }

    public static int degreesToOrientation(int degrees) {
        // Values above 360 are reduced once, so 450 gives 2 (90 degrees); values with no match,
        // such as 45, 360 or 720, fall back to 1.
        if (degrees > 360) degrees -= 360;
        for (int orientation : IndexUtils.copyPrefix(4)) {
            if (degrees == orientationToDegrees(orientation)) return orientation;
        }
        return 1;
    }

    public static int orientationToDegrees(int orientation) {
        switch (orientation) {
            case 1: return 0;
            case 2: return 90;
            case 3: return 180;
            case 4: return 270;
        }
        // throw null raises NullPointerException for any code outside 1 to 4.
        throw null;
    }

    /**
     * (to - from) * t + offset: with offset equal to from, this is the point a share t of the way
     * from from to to.
     */
    public static double lerp(double to, double from, double t, double offset) {
        return (to - from) * t + offset;
    }

    public static double sinScaleOffset(double angle, double scale, double offset) {
        return (Math.sin(angle) * scale) + offset;
    }

    public static int mapLevelToColorKey(int level) {
        // Levels 1 to 6 keep their own key; 7 to 11 give two-digit keys naming the pair of base
        // keys to blend; any other level throws NullPointerException.
        switch (level) {
            case 1:  return 1;
            case 2:  return 2;
            case 3:  return 3;
            case 4:  return 4;
            case 5:  return 5;
            case 6:  return 6;
            case 7:  return 12;
            case 8:  return 34;
            case 9:  return 56;
            case 10: return 23;
            case 11: return 41;
        }
        throw null;
    }

    public static final int getRankColor(int level) {
        // The TaskHandler context must be a MainActivity, or this cast throws.
        MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
        Resources res = mainActivity.getResources();
        int colResId = -1;
        switch (mapLevelToColorKey(level)) {
            case 1: colResId = 2131100687; break;
            case 2: colResId = 2131100507; break;
            case 3: colResId = 2131100703; break;
            case 4: colResId = 2131100344; break;
            case 5: colResId = 2131100745; break;
            case 6: colResId = 2131100688; break;
            // Two-digit keys blend their two base colors at ratio 0.3, which is 70 percent of the
            // first and 30 percent of the second; 12 blends bases 1 and 2, and 41 wraps from 4
            // back to 1.
            case 12: return ColorUtils.blendARGB(res.getColor(2131100687), res.getColor(2131100507), 0.3f);
            case 23: return ColorUtils.blendARGB(res.getColor(2131100507), res.getColor(2131100703), 0.3f);
            case 34: return ColorUtils.blendARGB(res.getColor(2131100703), res.getColor(2131100344), 0.3f);
            case 41: return ColorUtils.blendARGB(res.getColor(2131100344), res.getColor(2131100687), 0.3f);
            case 56: return ColorUtils.blendARGB(res.getColor(2131100745), res.getColor(2131100688), 0.3f);
        }
        if (colResId != -1) return res.getColor(colResId);
        return colResId;
    }

    public static StringBuilder newBuilderWithLong(String a, long b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder newBuilderWithInt(int b, String a, String c) {
        // Appends a, then b, then c, whatever the parameter order.
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder newBuilder(String a) {
        return new StringBuilder().append(a);
    }

    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static String appendInt(int b, String a) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String appendIntBetween(int b, String a, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String concatPair(String s, String c) {
        return s + c;
    }

    public static StringBuilder newBuilderTriple(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder newBuilderFive(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static String joinThreeStrings(String s, String t, String r) {
        return new StringBuilder(s).append(t).append(r).toString();
    }

    public static String appendIntAndChar(StringBuilder s, int i, char c) {
        s.append(i);
        s.append(c);
        return s.toString();
    }

    public static String appendLongAndString(StringBuilder s, long k, String t) {
        s.append(k);
        s.append(t);
        return s.toString();
    }

    public static String appendStringAndChar(StringBuilder s, String t, char c) {
        s.append(t);
        s.append(c);
        return s.toString();
    }

    public static String appendIntAndString(StringBuilder s, String t, int k) {
        // Appends k before t, the reverse of parameter order.
        s.append(k);
        s.append(t);
        return s.toString();
    }

    public static String appendTwoStrings(StringBuilder s, String r, String t) {
        s.append(r);
        s.append(t);
        return s.toString();
    }

    public static float solveLinearDivide(float b, float m, float a, float d) {
        // Gives the x that solves b*m + d*x = a: b 2, m 3, a 10, d 2 give 2; a d of 0 gives
        // infinity or NaN, not an exception.
        return (a - b * m) / d;
    }

    public static float mapRangeFloat(float x, float a, float b, float c) {
        // Shifts x by a, scales by b, then adds c: x 5, a 1, b 2, c 3 give 11.
        return (x - a) * b + c;
    }

    public static double mapRange(double x, double a, double b, double c) {
        return (x - a) * b + c;
    }

    public static Object getFromEnd(int offset, ArrayList list) {
        // Offset 1 returns the last element; 0, or more than the size, throws
        // IndexOutOfBoundsException.
        return list.get(list.size() - offset);
    }

    public static Object getFromEndList(List list, int offset) {
        return list.get(list.size() - offset);
    }

    public static StringBuilder appendAndStartNew(StringBuilder current, String sub, String tail, StringBuilder resultBuilder, String next) {
        // Appends sub and tail to current, copies its text into resultBuilder and returns a new
        // builder seeded with next; current keeps the appended text.
        current.append(sub);
        current.append(tail);
        resultBuilder.append(current.toString());
        return new StringBuilder(next);
    }
}
