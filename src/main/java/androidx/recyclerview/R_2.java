/*
 * Holds the Android resource constants RecyclerView uses: attribute, dimension and id values in
 * nested classes, plus a styleable array and index constants for reading its XML attributes. Every
 * class has a private constructor and serves only as a constant holder.
 */
package androidx.recyclerview;

public final class R_2 {
    private R_2() {
    }

    public static final class attr {

        public static final int fastScrollEnabled = 2130969177;

        public static final int fastScrollHorizontalThumbDrawable = 2130969178;

        public static final int fastScrollHorizontalTrackDrawable = 2130969179;

        public static final int fastScrollVerticalThumbDrawable = 2130969180;

        public static final int fastScrollVerticalTrackDrawable = 2130969181;

        public static final int layoutManager = 2130969358;

        public static final int recyclerViewStyle = 2130969718;

        public static final int reverseLayout = 2130969727;

        public static final int spanCount = 2130969827;

        public static final int stackFromEnd = 2130969847;

        private attr() {
        }
    }

    /**
     * Dimension resource ids for fast-scroll and item-drag sizes; these ints are ids to resolve,
     * not pixel values.
     */
    public static final class dimen {

        public static final int fastscroll_default_thickness = 2131165384;

        public static final int fastscroll_margin = 2131165385;

        public static final int fastscroll_minimum_range = 2131165386;

        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165394;

        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165395;

        public static final int item_touch_helper_swipe_escape_velocity = 2131165396;

        private dimen() {
        }
    }

    public static final class id {

        public static final int item_touch_helper_previous_elevation = 2131363776;

        private id() {
        }
    }

    /**
     * Each RecyclerView_ index names the position of its attribute in the RecyclerView array
     * below, so the two must change together.
     */
    public static final class styleable {
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;

        /**
         * Orientation is index 0, ahead of clipToPadding at 1 and descendantFocusability at 2,
         * matching the array rather than the order these constants are written in.
         */
        public static final int RecyclerView_android_orientation = 0;

        public static final int RecyclerView_fastScrollEnabled = 3;

        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;

        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;

        public static final int RecyclerView_layoutManager = 8;

        public static final int RecyclerView_reverseLayout = 9;

        public static final int RecyclerView_spanCount = 10;

        public static final int RecyclerView_stackFromEnd = 11;

        /**
         * Worked example: RecyclerView_spanCount is 10, and entry 10 of this array is
         * R_2.attr.spanCount; the three framework attributes fill entries 0 to 2 and the library's
         * own attributes fill entries 3 to 11.
         */
        public static final int[] RecyclerView = { android.R.attr.orientation, android.R.attr.clipToPadding, android.R.attr.descendantFocusability, R_2.attr.fastScrollEnabled, R_2.attr.fastScrollHorizontalThumbDrawable, R_2.attr.fastScrollHorizontalTrackDrawable, R_2.attr.fastScrollVerticalThumbDrawable, R_2.attr.fastScrollVerticalTrackDrawable, R_2.attr.layoutManager, R_2.attr.reverseLayout, R_2.attr.spanCount, R_2.attr.stackFromEnd };

        private styleable() {
        }
    }

}
