package android.support.b;

public final class R {
    public static final class styleable {
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 2;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
        public static final int CoordinatorLayout_Layout_layout_behavior = 1;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 3;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] CoordinatorLayout = {2130772019, 2130772020};
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026};
        public static final int[] FontFamily = {2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130772034, 2130772035, 2130772036};
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558401;
        public static final int TextAppearance_Compat_Notification_Info = 2131558402;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558458;
        public static final int TextAppearance_Compat_Notification_Time = 2131558405;
        public static final int TextAppearance_Compat_Notification_Title = 2131558407;
        public static final int Widget_Compat_NotificationActionContainer = 2131558409;
        public static final int Widget_Compat_NotificationActionText = 2131558410;
        public static final int Widget_Support_CoordinatorLayout = 2131558468;
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130771968;
        public static final int font = 2130772035;
        public static final int fontProviderAuthority = 2130772028;
        public static final int fontProviderCerts = 2130772031;
        public static final int fontProviderFetchStrategy = 2130772032;
        public static final int fontProviderFetchTimeout = 2130772033;
        public static final int fontProviderPackage = 2130772029;
        public static final int fontProviderQuery = 2130772030;
        public static final int fontStyle = 2130772034;
        public static final int fontWeight = 2130772036;
        public static final int keylines = 2130772019;
        public static final int layout_anchor = 2130772022;
        public static final int layout_anchorGravity = 2130772024;
        public static final int layout_behavior = 2130772021;
        public static final int layout_dodgeInsetEdges = 2130772026;
        public static final int layout_insetEdge = 2130772025;
        public static final int layout_keyline = 2130772023;
        public static final int statusBarBackground = 2130772020;
    }
}
