/*
 * Maps styleable attribute groups to the arrays of attribute ids passed to obtainStyledAttributes,
 * and to the indexes used to read each value back from the resulting TypedArray. Each group is an
 * int array plus int constants named group_attribute, and every constant is the position of its
 * attribute inside that group's array. Nothing here runs. Callers pick an array when reading
 * attributes, then use the constants as indexes, so an array and its constants have to change
 * together or reads land on the wrong attribute.
 */
package com.yy.android.styleables;

/**
 * Declared final with only a nested holder class, so it exists purely as a namespace for the
 * constants below.
 */
public final class Attrs {

    /**
     * The int constants are compile-time constants inlined into callers, so changing one needs
     * every caller rebuilt before it sees the new value.
     */
    public static final class Styleable {
        /**
         * keylines reads position 0 of the two-entry CoordinatorLayout array and
         * statusBarBackground reads position 1.
         */
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout = {0x7f010033, 0x7f010034};
        /**
         * These start at 1 because position 0 of CoordinatorLayout_Layout holds the platform
         * layout_gravity attribute; for example, layout_anchor = 2 reads the third id in that
         * seven-entry array.
         */
        public static final int CoordinatorLayout_Layout_layout_behavior = 1;
        public static final int CoordinatorLayout_Layout_layout_anchor = 2;
        public static final int CoordinatorLayout_Layout_layout_keyline = 3;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
        /**
         * Mixes a framework attribute with group-specific ids in one array, so one
         * obtainStyledAttributes call returns both kinds of value.
         */
        public static final int[] CoordinatorLayout_Layout = {android.R.attr.layout_gravity, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a};
        /**
         * Single-attribute group: ItemLayout sits at position 0 of the one-entry CycleViewPager
         * array.
         */
        public static final int CycleViewPager_ItemLayout = 0;
        public static final int[] CycleViewPager = {0x7f01003b};
        /**
         * The three android_-prefixed indexes take positions 0 to 2, and the unprefixed font,
         * fontStyle and fontWeight take 3 to 5.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
         * Declared out of numeric order: font is 4 while fontStyle on the next line is 3, so the
         * order of these lines says nothing about array positions.
         */
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x7f010042, 0x7f010043, 0x7f010044};
        /**
         * Six indexes, 0 to 5, cover every entry of the FontFamily array in declaration order.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int[] FontFamily = {0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041};
        /**
         * Empty group with no index constants; a TypedArray obtained with it has length 0, so no
         * index is valid against it.
         */
        public static final int[] AnimateImageView = {};
        /**
         * Thirteen AppBar indexes run 0 to 12; for example, AppBar_titleColor = 2 selects the
         * third id of AppBar, so reading index 2 from a TypedArray built with that array returns
         * the titleColor value.
         */
        public static final int AppBar_title = 0;
        public static final int AppBar_titleSize = 1;
        public static final int AppBar_titleColor = 2;
        public static final int AppBar_backText = 3;
        public static final int AppBar_backTextSize = 4;
        public static final int AppBar_backTextColor = 5;
        public static final int AppBar_backDrawable = 6;
        public static final int AppBar_backVisible = 7;
        public static final int AppBar_actionText = 8;
        public static final int AppBar_actionTextSize = 9;
        public static final int AppBar_actionTextColor = 10;
        public static final int AppBar_actionDrawable = 11;
        public static final int AppBar_actionVisible = 12;
        /**
         * Its 13 entries must stay in step with the AppBar_ indexes above, since inserting an id
         * anywhere shifts every later attribute onto the wrong index.
         */
        public static final int[] AppBar = {0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022};
        /**
         * Four AsyncImageView indexes, 0 to 3, match the four-entry array below.
         */
        public static final int AsyncImageView_defaultSrc = 0;
        public static final int AsyncImageView_inDensity = 1;
        public static final int AsyncImageView_url = 2;
        public static final int AsyncImageView_isRound = 3;
        public static final int[] AsyncImageView = {0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026};
        /**
         * Twelve CommonEditText indexes run 0 to 11, so lines = 11 is the last position of the
         * array.
         */
        public static final int CommonEditText_hint = 0;
        public static final int CommonEditText_text = 1;
        public static final int CommonEditText_textColor = 2;
        public static final int CommonEditText_textColorHint = 3;
        public static final int CommonEditText_textSize = 4;
        public static final int CommonEditText_inputType = 5;
        public static final int CommonEditText_imeOptions = 6;
        public static final int CommonEditText_maxLength = 7;
        public static final int CommonEditText_ems = 8;
        public static final int CommonEditText_drawable = 9;
        public static final int CommonEditText_autoVerify = 10;
        public static final int CommonEditText_lines = 11;
        public static final int[] CommonEditText = {0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032};
        /**
         * Nine GestureLockView indexes, 0 to 8, follow the same order as the ids in the
         * GestureLockView array.
         */
        public static final int GestureLockView_aspect = 0;
        public static final int GestureLockView_line = 1;
        public static final int GestureLockView_btnNormal = 2;
        public static final int GestureLockView_btnTouched = 3;
        public static final int GestureLockView_circleNormal = 4;
        public static final int GestureLockView_circleGreen = 5;
        public static final int GestureLockView_circleRed = 6;
        public static final int GestureLockView_arrowGreenUp = 7;
        public static final int GestureLockView_arrowRedUp = 8;
        public static final int[] GestureLockView = {0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d};
        /**
         * One-entry group: mhsv_max_height is read at position 0.
         */
        public static final int MaxHeightScrollView_mhsv_max_height = 0;
        public static final int[] MaxHeightScrollView = {0x7f01004e};
        /**
         * Eight NinePointLineView indexes run 0 to 7, so type = 7 selects the last id of the
         * array.
         */
        public static final int NinePointLineView_LineSize = 0;
        public static final int NinePointLineView_errorLineColor = 1;
        public static final int NinePointLineView_rightLineColor = 2;
        public static final int NinePointLineView_stopshowtime = 3;
        public static final int NinePointLineView_zoom = 4;
        public static final int NinePointLineView_jianju = 5;
        public static final int NinePointLineView_jianjuY = 6;
        public static final int NinePointLineView_type = 7;
        public static final int[] NinePointLineView = {0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056};
        /**
         * Twenty PullToRefresh indexes run 0 to 19, and ptrHeaderLayout = 19 is the final position
         * of the array that closes this block.
         */
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrHeaderLayout = 19;
        /**
         * Length 20, so any PullToRefresh_ index above 19 would fall outside a TypedArray built
         * from it.
         */
        public static final int[] PullToRefresh = {0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a};
        /**
         * Three indexes, 0 to 2, for the three-entry pass_liveness_CircleCameraLayout array.
         */
        public static final int pass_liveness_CircleCameraLayout_pass_liveness_circle_camera_width = 0;
        public static final int pass_liveness_CircleCameraLayout_pass_liveness_circle_camera_height = 1;
        public static final int pass_liveness_CircleCameraLayout_pass_liveness_border_width = 2;
        public static final int[] pass_liveness_CircleCameraLayout = {0x7f010078, 0x7f010079, 0x7f01007a};
        /**
         * Eighteen indexes run 0 to 17; the four label padding entries take the last four
         * positions, 14 to 17.
         */
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvStrokeWidth = 0;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvNormalColor = 1;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvProgressColor = 2;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvStartAngle = 3;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvSweepAngle = 4;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvMax = 5;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvProgress = 6;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvDuration = 7;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvShowTick = 8;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvCirclePadding = 9;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvTickSplitAngle = 10;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvBlockAngle = 11;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvTurn = 12;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvCapRound = 13;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvLabelPaddingLeft = 14;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvLabelPaddingTop = 15;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvLabelPaddingRight = 16;
        public static final int pass_liveness_CircleProgressView_pass_liveness_cpvLabelPaddingBottom = 17;
        public static final int[] pass_liveness_CircleProgressView = {0x7f01007b, 0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087, 0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c};
        /**
         * Declared before its indexes, which does not matter because every index is a plain
         * constant independent of the array.
         */
        public static final int[] ToggleButton = {0x7f01006b, 0x7f01006c, 0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071};
        /**
         * Seven ToggleButton indexes run 0 to 6, so tbAsDefaultOn = 6 reads the last id.
         */
        public static final int ToggleButton_tbBorderWidth = 0;
        public static final int ToggleButton_tbOffBorderColor = 1;
        public static final int ToggleButton_tbOffColor = 2;
        public static final int ToggleButton_tbOnColor = 3;
        public static final int ToggleButton_tbSpotColor = 4;
        public static final int ToggleButton_tbAnimate = 5;
        public static final int ToggleButton_tbAsDefaultOn = 6;
        /**
         * One-entry group: sapi_sdk_show_keyboard is read at position 0.
         */
        public static final int sapi_sdk_sms_login_view_sapi_sdk_show_keyboard = 0;
        public static final int[] sapi_sdk_sms_login_view = {0x7f010091};
        /**
         * Six WbcfTitleBarAttr indexes, 0 to 5, one per entry of the array that follows them.
         */
        public static final int WbcfTitleBarAttr_wbcf_left_text = 0;
        public static final int WbcfTitleBarAttr_wbcf_right_text = 1;
        public static final int WbcfTitleBarAttr_wbcf_bar_title = 2;
        public static final int WbcfTitleBarAttr_wbcf_left_image = 3;
        public static final int WbcfTitleBarAttr_wbcf_left_image_visible = 4;
        public static final int WbcfTitleBarAttr_wbcf_right_image_visible = 5;
        public static final int[] WbcfTitleBarAttr = {0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077};
        /**
         * Four corner indexes in the order top left, top right, bottom left, bottom right take
         * positions 0 to 3 of sapi_sdk_RoundWebview.
         */
        public static final int sapi_sdk_RoundWebview_sapi_sdk_top_left = 0;
        public static final int sapi_sdk_RoundWebview_sapi_sdk_top_right = 1;
        public static final int sapi_sdk_RoundWebview_sapi_sdk_bottom_left = 2;
        public static final int sapi_sdk_RoundWebview_sapi_sdk_bottom_right = 3;
        public static final int[] sapi_sdk_RoundWebview = {0x7f01008d, 0x7f01008e, 0x7f01008f, 0x7f010090};

    }
}
