package androidx.cardview;

public final class R {

    public static final class attr {
        public static final int cardBackgroundColor = 2130968774;
        public static final int cardCornerRadius = 2130968775;
        public static final int cardElevation = 2130968776;
        public static final int cardMaxElevation = 2130968778;
        public static final int cardPreventCornerOverlap = 2130968779;
        public static final int cardUseCompatPadding = 2130968780;
        public static final int cardViewStyle = 2130968781;
        public static final int contentPadding = 2130968957;
        public static final int contentPaddingBottom = 2130968958;
        public static final int contentPaddingLeft = 2130968960;
        public static final int contentPaddingRight = 2130968961;
        public static final int contentPaddingTop = 2130968963;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099737;
        public static final int cardview_light_background = 2131099738;
        public static final int cardview_shadow_end_color = 2131099739;
        public static final int cardview_shadow_start_color = 2131099740;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165277;
        public static final int cardview_default_elevation = 2131165278;
        public static final int cardview_default_radius = 2131165279;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2132017192;
        public static final int CardView = 2132017465;
        public static final int CardView_Dark = 2132017466;
        public static final int CardView_Light = 2132017467;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CardView;
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        static {
            CardView = new int[]{16843071, 16843072, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap, R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop};
        }

        private styleable() {
        }
    }

    private R() {
    }
}
