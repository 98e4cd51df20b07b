/*
 * Parses a page number from a file path and builds a label: the text of a string resource, chosen
 * by left, followed by that number.
 */
package app.bubble;

import com.mobile.eris.R;

public final class PageLabel {

    public final String path;
    public int page;
    public final String label;
    public final boolean isLeft;

    public PageLabel(String path, boolean left) {
        this.path = path;
        this.isLeft = left;
        int start = path.lastIndexOf("_");
        String pageStr = path.substring(start + 1);
        int end = pageStr.lastIndexOf(".");
        // The number lies between the last "_" and the last "." after it, so "lvl_12.json" gives
        // 12. A tail without "." throws from substring, and non-digits throw from parseInt.
        page = Integer.parseInt(pageStr.substring(0, end).trim());
        StringBuilder builder = new StringBuilder();
        com.huawei.hms.activity.StringFormatter.appendFormatted(left ? R.string.intent_value : R.string.last_frame, new Object[0], builder, " - ");
        this.label = builder.append(page).toString();
    }

    @Override
    public final String toString() {
        return label;
    }
}
