/*
 * Holds the one attribute id for the SwipeRefreshLayout spinner background colour and the
 * styleable array used to read it.
 */
package androidx.swiperefreshlayout;

public final class R_2 {
    private R_2() {
    }

    public static final class attr {

        public static final int swipeRefreshLayoutProgressSpinnerBackgroundColor = 2130969887;

        private attr() {
        }
    }

    public static final class styleable {

        /**
         * Index 0 is the only entry of the array below.
         */
        public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 0;

        public static final int[] SwipeRefreshLayout = { R_2.attr.swipeRefreshLayoutProgressSpinnerBackgroundColor };

        private styleable() {
        }
    }

}
