package app.collections;

import callbacks.Invoker1;

/** Joins the elements of a collection into text. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Joins the elements, each turned into text by transform (or toString when transform is null),
     * between prefix and postfix. defaults is a bit mask of the arguments the caller left out:
     * bit 0 the separator (", "), bit 1 the prefix (""), bit 2 the postfix ("").
     */
    public static String joinToString(Iterable elements, CharSequence separator, CharSequence prefix,
                                      CharSequence postfix, Invoker1 transform, int defaults) {
        if ((defaults & 1) != 0) {
            separator = ", ";
        }
        if ((defaults & 2) != 0) {
            prefix = "";
        }
        if ((defaults & 4) != 0) {
            postfix = "";
        }
        StringBuilder builder = new StringBuilder(prefix);
        int count = 0;
        for (Object element : elements) {
            if (++count > 1) {
                builder.append(separator);
            }
            builder.append(transform != null ? String.valueOf(transform.invoke(element)) : String.valueOf(element));
        }
        return builder.append(postfix).toString();
    }
}
