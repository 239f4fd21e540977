package androidx.recyclerview;

public final class R {

    public static final class attr {
        public static final int fastScrollEnabled = 2130969040;
        public static final int fastScrollHorizontalThumbDrawable = 2130969041;
        public static final int fastScrollHorizontalTrackDrawable = 2130969042;
        public static final int fastScrollVerticalThumbDrawable = 2130969043;
        public static final int fastScrollVerticalTrackDrawable = 2130969044;
        public static final int layoutManager = 2130969195;
        public static final int reverseLayout = 2130969491;
        public static final int spanCount = 2130969553;
        public static final int stackFromEnd = 2130969563;
        public static final int recyclerViewStyle = 2130969485;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165331;
        public static final int fastscroll_margin = 2131165332;
        public static final int fastscroll_minimum_range = 2131165333;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165341;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165342;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165343;

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131296492;

        private id() {
        }
    }

    public static final class styleable {
        public static final int RecyclerView_android_clipToPadding;
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;
        public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969195, 2130969491, 2130969553, 2130969563};

        private styleable() {
        }

        static {
            RecyclerView_android_orientation = 0;
            RecyclerView_android_clipToPadding = 1;
            RecyclerView_android_descendantFocusability = 2;
            RecyclerView_fastScrollEnabled = 3;
            RecyclerView_fastScrollHorizontalThumbDrawable = 4;
            RecyclerView_fastScrollHorizontalTrackDrawable = 5;
            RecyclerView_fastScrollVerticalThumbDrawable = 6;
            RecyclerView_fastScrollVerticalTrackDrawable = 7;
            RecyclerView_layoutManager = 8;
            RecyclerView_reverseLayout = 9;
            RecyclerView_spanCount = 10;
            RecyclerView_stackFromEnd = 11;
        }
    }

    private R() {
    }
}
