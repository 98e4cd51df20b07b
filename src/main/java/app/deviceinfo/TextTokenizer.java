package app.deviceinfo;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Splits the word games' text into the characters a player sees: "café" gives c, a, f, é and a
 * flag or an accented letter written with a combining mark stays one token. Spaces are tokens too.
 */
public final class TextTokenizer {

    /** A letter or a digit: the tokens that get a letter tile. */
    public static final Pattern pattern = Pattern.compile("[\\p{L}\\p{N}]");

    public static final Pattern TOKEN_PATTERN = pattern;

    private TextTokenizer() {
    }

    public static ArrayList<String> tokenize(String text) {
        ArrayList<String> tokens = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return tokens;
        }
        BreakIterator iterator = BreakIterator.getCharacterInstance(AccountHelper.locale);
        iterator.setText(text);
        int start = iterator.first();
        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
            tokens.add(text.substring(start, end));
        }
        return tokens;
    }
}
