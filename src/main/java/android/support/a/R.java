package android.support.a;

public final class R {
    public static final class id {
        public static final int action_container = 2131624467;
        public static final int action_divider = 2131624474;
        public static final int action_image = 2131624468;
        public static final int action_text = 2131624469;
        public static final int actions = 2131624483;
        public static final int async = 2131624012;
        public static final int blocking = 2131624013;
        public static final int chronometer = 2131624479;
        public static final int forever = 2131624014;
        public static final int icon = 2131624358;
        public static final int icon_group = 2131624484;
        public static final int info = 2131624480;
        public static final int italic = 2131624015;
        public static final int line1 = 2131623963;
        public static final int line3 = 2131623964;
        public static final int normal = 2131624016;
        public static final int notification_background = 2131624481;
        public static final int notification_main_column = 2131624476;
        public static final int notification_main_column_container = 2131624475;
        public static final int right_icon = 2131624482;
        public static final int right_side = 2131624477;
        public static final int tag_transition_group = 2131623982;
        public static final int text = 2131623983;
        public static final int text2 = 2131623984;
        public static final int time = 2131624478;
        public static final int title = 2131623985;
    }
}
