/*
 * Re-exposes the library module's resource ids under this package, grouped into nested classes by
 * kind: colors, drawables, view ids, layouts, mipmaps, raw files, strings, styles and styleables.
 * Each field takes its value from the field of the same name in the matching nested class of
 * com.webank.library.LibraryResourceIds. No methods are declared, so there is no call order to
 * keep; the only work is each nested class's static initializer, which runs on the first access to
 * that nested class and reads the library fields once. The nested classes do not depend on one
 * another, and neither does the outer class, which holds no members of its own.
 */
package com.webank.facelight;

// Resource ids taken over from the library module's resource class.
public final class ResourceIds {

    /**
     * Color ids. The fields are static but not final, so they are not constant variables in the
     * Java sense. As a result, they cannot be used as case labels in a switch statement, and the
     * compiler reads them at run time instead of copying their values into calling code.
     */
    public static final class Colors {

        /**
         * Like every field in this file, this value is assigned during class initialization, the
         * first time any member of Colors is used, in the order the fields are written. The int is
         * copied at that moment. Because the field is public and not final, any code can reassign
         * it; that changes what every later reader of ResourceIds sees, but does not change the
         * library field.
         */
        public static int wbcf_black_text = com.webank.library.LibraryResourceIds.Colors.wbcf_black_text;
        public static int wbcf_button_color_press = com.webank.library.LibraryResourceIds.Colors.wbcf_button_color_press;
        public static int wbcf_custom_auth_back_tint = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_auth_back_tint;
        public static int wbcf_custom_auth_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_auth_bg;
        public static int wbcf_custom_auth_btn_checked_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_auth_btn_checked_bg;
        public static int wbcf_custom_auth_btn_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_auth_btn_text;
        public static int wbcf_custom_auth_btn_unchecked_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_auth_btn_unchecked_bg;
        /**
         * Each field is bound to its library counterpart by exact name. Renaming either side
         * breaks compilation of this file until both sides match again.
         */
        public static int wbcf_custom_auth_name_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_auth_name_text;
        public static int wbcf_custom_auth_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_auth_text;
        public static int wbcf_custom_auth_title = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_auth_title;
        public static int wbcf_custom_auth_title_bar = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_auth_title_bar;
        public static int wbcf_custom_border = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_border;
        public static int wbcf_custom_border_error = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_border_error;
        public static int wbcf_custom_cancel_btn_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_cancel_btn_bg;
        public static int wbcf_custom_customer_tip_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_customer_tip_text;
        public static int wbcf_custom_dialog_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_dialog_bg;
        public static int wbcf_custom_dialog_left_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_dialog_left_text;
        public static int wbcf_custom_dialog_right_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_dialog_right_text;
        public static int wbcf_custom_dialog_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_dialog_text;
        public static int wbcf_custom_dialog_title_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_dialog_title_text;
        public static int wbcf_custom_initial_border = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_initial_border;
        /**
         * Drawables also declares a field with this name. This one is read from the library's
         * Colors class, so pass it only where a color id is expected. Use
         * Drawables.wbcf_custom_long_tip_bg when a drawable id is needed.
         */
        public static int wbcf_custom_long_tip_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_long_tip_bg;
        public static int wbcf_custom_long_tip_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_long_tip_text;
        public static int wbcf_custom_result_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_result_bg;
        public static int wbcf_custom_result_quit_btn_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_result_quit_btn_text;
        public static int wbcf_custom_result_reason_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_result_reason_text;
        public static int wbcf_custom_result_title = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_result_title;
        public static int wbcf_custom_tips_text = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_tips_text;
        public static int wbcf_custom_tips_text_error = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_tips_text_error;
        public static int wbcf_custom_verify_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_verify_bg;
        public static int wbcf_custom_yes_btn_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_custom_yes_btn_bg;
        public static int wbcf_customer_long_tip_bg_black = com.webank.library.LibraryResourceIds.Colors.wbcf_customer_long_tip_bg_black;
        /**
         * Drawables also declares wbcf_customer_long_tip_bg_white. The prefix selects which
         * library class the value comes from, so qualify the name with Colors or Drawables every
         * time rather than relying on an import that could match either.
         */
        public static int wbcf_customer_long_tip_bg_white = com.webank.library.LibraryResourceIds.Colors.wbcf_customer_long_tip_bg_white;
        public static int wbcf_customer_tip_text = com.webank.library.LibraryResourceIds.Colors.wbcf_customer_tip_text;
        public static int wbcf_customer_tip_white = com.webank.library.LibraryResourceIds.Colors.wbcf_customer_tip_white;
        public static int wbcf_gray_gap = com.webank.library.LibraryResourceIds.Colors.wbcf_gray_gap;
        public static int wbcf_guide_black_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_guide_black_bg;
        public static int wbcf_guide_text = com.webank.library.LibraryResourceIds.Colors.wbcf_guide_text;
        public static int wbcf_guide_text_black = com.webank.library.LibraryResourceIds.Colors.wbcf_guide_text_black;
        public static int wbcf_initial_border = com.webank.library.LibraryResourceIds.Colors.wbcf_initial_border;
        public static int wbcf_light_tint_color = com.webank.library.LibraryResourceIds.Colors.wbcf_light_tint_color;
        public static int wbcf_light_tips_white = com.webank.library.LibraryResourceIds.Colors.wbcf_light_tips_white;
        public static int wbcf_protocol_unchecked = com.webank.library.LibraryResourceIds.Colors.wbcf_protocol_unchecked;
        public static int wbcf_red = com.webank.library.LibraryResourceIds.Colors.wbcf_red;
        public static int wbcf_result_text = com.webank.library.LibraryResourceIds.Colors.wbcf_result_text;
        public static int wbcf_sdk_base_blue = com.webank.library.LibraryResourceIds.Colors.wbcf_sdk_base_blue;
        public static int wbcf_sdk_guide_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_sdk_guide_bg;
        public static int wbcf_sdk_verify_bg = com.webank.library.LibraryResourceIds.Colors.wbcf_sdk_verify_bg;
        public static int wbcf_translucent_background = com.webank.library.LibraryResourceIds.Colors.wbcf_translucent_background;
        /**
         * Last of the color fields. After this assignment runs, every Colors field holds its
         * library value, and later reads do not consult the library class again.
         */
        public static int wbcf_white = com.webank.library.LibraryResourceIds.Colors.wbcf_white;
    }

    /**
     * Drawable ids, initialized separately from Colors. The first access to this class runs its
     * own static initializer, which in turn loads the library's Drawables class. If that library
     * class cannot be initialized, the Error surfaces on this first access, and later accesses to
     * Drawables keep failing.
     */
    public static final class Drawables {
        public static int wbcf_button_bg = com.webank.library.LibraryResourceIds.Drawables.wbcf_button_bg;
        public static int wbcf_checkbox_style = com.webank.library.LibraryResourceIds.Drawables.wbcf_checkbox_style;
        public static int wbcf_custom_auth_btn_checked = com.webank.library.LibraryResourceIds.Drawables.wbcf_custom_auth_btn_checked;
        public static int wbcf_custom_auth_btn_unchecked = com.webank.library.LibraryResourceIds.Drawables.wbcf_custom_auth_btn_unchecked;
        /**
         * This drawable shares its name with a Colors field. The two ints come from different
         * library classes, so one must not be passed where the other kind of id is expected.
         */
        public static int wbcf_custom_long_tip_bg = com.webank.library.LibraryResourceIds.Drawables.wbcf_custom_long_tip_bg;
        public static int wbcf_custom_result_cancel_btn = com.webank.library.LibraryResourceIds.Drawables.wbcf_custom_result_cancel_btn;
        public static int wbcf_custom_result_yes_btn = com.webank.library.LibraryResourceIds.Drawables.wbcf_custom_result_yes_btn;
        /**
         * Ids declares a field with this same name. That one is read from the library's Ids class
         * and names a view, while this one names a drawable.
         */
        public static int wbcf_customer_long_tip_bg = com.webank.library.LibraryResourceIds.Drawables.wbcf_customer_long_tip_bg;
        /**
         * Colors declares a field with this same name. Choose the nested class according to
         * whether the receiving call expects a color or a drawable id.
         */
        public static int wbcf_customer_long_tip_bg_white = com.webank.library.LibraryResourceIds.Drawables.wbcf_customer_long_tip_bg_white;
        public static int wbcf_protocol_btn_checked = com.webank.library.LibraryResourceIds.Drawables.wbcf_protocol_btn_checked;
        public static int wbcf_protocol_btn_unchecked = com.webank.library.LibraryResourceIds.Drawables.wbcf_protocol_btn_unchecked;
        public static int wbcf_round_corner_bg = com.webank.library.LibraryResourceIds.Drawables.wbcf_round_corner_bg;
        public static int wbcf_round_corner_bg_cancel = com.webank.library.LibraryResourceIds.Drawables.wbcf_round_corner_bg_cancel;
        public static int wbcf_round_corner_bg_cancel_white = com.webank.library.LibraryResourceIds.Drawables.wbcf_round_corner_bg_cancel_white;
        public static int wbcf_round_corner_bg_press = com.webank.library.LibraryResourceIds.Drawables.wbcf_round_corner_bg_press;
        public static int wbcf_round_corner_dialog_bg = com.webank.library.LibraryResourceIds.Drawables.wbcf_round_corner_dialog_bg;
    }

    /**
     * View ids. Names such as verify_result_sucess, wbcf_protocal_btn and wbcf_protocal_cb must
     * keep exactly the spelling used by the library field each one reads. Code that looks up a
     * view with these ids depends on the library layouts declaring the same ids.
     */
    public static final class Ids {
        public static int complete_button = com.webank.library.LibraryResourceIds.Ids.complete_button;
        public static int exit_button = com.webank.library.LibraryResourceIds.Ids.exit_button;
        public static int fail_info = com.webank.library.LibraryResourceIds.Ids.fail_info;
        /**
         * reason, reason2 and reason3 are read from three separate library fields. This class only
         * copies their values, so any guarantee that the three differ comes from the library.
         */
        public static int reason = com.webank.library.LibraryResourceIds.Ids.reason;
        public static int reason2 = com.webank.library.LibraryResourceIds.Ids.reason2;
        public static int reason3 = com.webank.library.LibraryResourceIds.Ids.reason3;
        public static int reasonLl = com.webank.library.LibraryResourceIds.Ids.reasonLl;
        public static int retry_button = com.webank.library.LibraryResourceIds.Ids.retry_button;
        public static int tip_type = com.webank.library.LibraryResourceIds.Ids.tip_type;
        public static int title_bar_rl = com.webank.library.LibraryResourceIds.Ids.title_bar_rl;
        public static int verify_result_fail = com.webank.library.LibraryResourceIds.Ids.verify_result_fail;
        public static int verify_result_sucess = com.webank.library.LibraryResourceIds.Ids.verify_result_sucess;
        public static int wbcf_back_rl = com.webank.library.LibraryResourceIds.Ids.wbcf_back_rl;
        /**
         * Styleables declares WbcfTitleBarAttr_wbcf_bar_title. That field is an index into an
         * attribute array, while this one is a view id, so the two are not interchangeable even
         * though they share a suffix.
         */
        public static int wbcf_bar_title = com.webank.library.LibraryResourceIds.Ids.wbcf_bar_title;
        public static int wbcf_button_no = com.webank.library.LibraryResourceIds.Ids.wbcf_button_no;
        public static int wbcf_button_yes = com.webank.library.LibraryResourceIds.Ids.wbcf_button_yes;
        public static int wbcf_change_cam_facing = com.webank.library.LibraryResourceIds.Ids.wbcf_change_cam_facing;
        public static int wbcf_command_height = com.webank.library.LibraryResourceIds.Ids.wbcf_command_height;
        public static int wbcf_contain = com.webank.library.LibraryResourceIds.Ids.wbcf_contain;
        public static int wbcf_customer_long_tip = com.webank.library.LibraryResourceIds.Ids.wbcf_customer_long_tip;
        /**
         * Drawables declares a field with this same name. This value is read from the library's
         * Ids class and identifies a view, not a drawable.
         */
        public static int wbcf_customer_long_tip_bg = com.webank.library.LibraryResourceIds.Ids.wbcf_customer_long_tip_bg;
        public static int wbcf_customer_tip = com.webank.library.LibraryResourceIds.Ids.wbcf_customer_tip;
        public static int wbcf_dialog_tip = com.webank.library.LibraryResourceIds.Ids.wbcf_dialog_tip;
        public static int wbcf_dialog_title = com.webank.library.LibraryResourceIds.Ids.wbcf_dialog_title;
        public static int wbcf_fragment_container = com.webank.library.LibraryResourceIds.Ids.wbcf_fragment_container;
        public static int wbcf_left_button = com.webank.library.LibraryResourceIds.Ids.wbcf_left_button;
        /**
         * Styleables declares WbcfTitleBarAttr_wbcf_left_image, an array index, while this field
         * is a view id. The same suffix appears in both, but the values come from different
         * library classes.
         */
        public static int wbcf_left_image = com.webank.library.LibraryResourceIds.Ids.wbcf_left_image;
        public static int wbcf_left_text = com.webank.library.LibraryResourceIds.Ids.wbcf_left_text;
        public static int wbcf_light_height = com.webank.library.LibraryResourceIds.Ids.wbcf_light_height;
        public static int wbcf_light_percent_tv = com.webank.library.LibraryResourceIds.Ids.wbcf_light_percent_tv;
        public static int wbcf_light_pyr_tv = com.webank.library.LibraryResourceIds.Ids.wbcf_light_pyr_tv;
        public static int wbcf_live_back = com.webank.library.LibraryResourceIds.Ids.wbcf_live_back;
        public static int wbcf_live_preview_bottom = com.webank.library.LibraryResourceIds.Ids.wbcf_live_preview_bottom;
        public static int wbcf_live_preview_layout = com.webank.library.LibraryResourceIds.Ids.wbcf_live_preview_layout;
        public static int wbcf_live_preview_mask = com.webank.library.LibraryResourceIds.Ids.wbcf_live_preview_mask;
        public static int wbcf_live_tip_tv = com.webank.library.LibraryResourceIds.Ids.wbcf_live_tip_tv;
        public static int wbcf_protocal_btn = com.webank.library.LibraryResourceIds.Ids.wbcf_protocal_btn;
        public static int wbcf_protocal_cb = com.webank.library.LibraryResourceIds.Ids.wbcf_protocal_cb;
        public static int wbcf_protocal_iv = com.webank.library.LibraryResourceIds.Ids.wbcf_protocal_iv;
        public static int wbcf_protocal_pre = com.webank.library.LibraryResourceIds.Ids.wbcf_protocal_pre;
        public static int wbcf_protocal_title_bar = com.webank.library.LibraryResourceIds.Ids.wbcf_protocal_title_bar;
        public static int wbcf_protocol_back = com.webank.library.LibraryResourceIds.Ids.wbcf_protocol_back;
        public static int wbcf_protocol_details = com.webank.library.LibraryResourceIds.Ids.wbcf_protocol_details;
        public static int wbcf_protocol_left_button = com.webank.library.LibraryResourceIds.Ids.wbcf_protocol_left_button;
        public static int wbcf_protocol_webview = com.webank.library.LibraryResourceIds.Ids.wbcf_protocol_webview;
        public static int wbcf_right_button = com.webank.library.LibraryResourceIds.Ids.wbcf_right_button;
        public static int wbcf_right_image = com.webank.library.LibraryResourceIds.Ids.wbcf_right_image;
        public static int wbcf_right_text = com.webank.library.LibraryResourceIds.Ids.wbcf_right_text;
        public static int wbcf_root_view = com.webank.library.LibraryResourceIds.Ids.wbcf_root_view;
        public static int wbcf_statusbar_view = com.webank.library.LibraryResourceIds.Ids.wbcf_statusbar_view;
        public static int wbcf_title_bar = com.webank.library.LibraryResourceIds.Ids.wbcf_title_bar;
        /**
         * Last of the view ids. As with the other groups, this whole class is initialized together
         * on first use, so a failure in any single assignment makes all of Ids unusable.
         */
        public static int wbcf_translucent_view = com.webank.library.LibraryResourceIds.Ids.wbcf_translucent_view;
    }

    /**
     * Layout ids. These are read once from the library's Layouts class when this nested class is
     * first touched, and are kept apart from the view ids in Ids even where the names are similar.
     */
    public static final class Layouts {
        public static int wbcf_base_fragment_layout = com.webank.library.LibraryResourceIds.Layouts.wbcf_base_fragment_layout;
        public static int wbcf_dialog_layout = com.webank.library.LibraryResourceIds.Layouts.wbcf_dialog_layout;
        public static int wbcf_face_guide_layout = com.webank.library.LibraryResourceIds.Layouts.wbcf_face_guide_layout;
        public static int wbcf_face_protocol_layout = com.webank.library.LibraryResourceIds.Layouts.wbcf_face_protocol_layout;
        public static int wbcf_face_verify_layout = com.webank.library.LibraryResourceIds.Layouts.wbcf_face_verify_layout;
        /**
         * Like the other layout fields, this is a plain int copied from the library. This class
         * attaches no behaviour to it; what the layout contains is defined wherever the library
         * defines it.
         */
        public static int wbcf_fragment_face_live = com.webank.library.LibraryResourceIds.Layouts.wbcf_fragment_face_live;
        public static int wbcf_title_bar_layout = com.webank.library.LibraryResourceIds.Layouts.wbcf_title_bar_layout;
        public static int wbcf_verify_result_layout = com.webank.library.LibraryResourceIds.Layouts.wbcf_verify_result_layout;
    }


    /**
     * Mipmap ids, in their own nested class so that code selects the kind of resource through the
     * class name it qualifies with.
     */
    public static final class Mipmaps {
        public static int wbcf_back = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_back;
        public static int wbcf_change_camera_facing = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_change_camera_facing;
        public static int wbcf_custom_auth_image = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_custom_auth_image;
        public static int wbcf_custom_result_fail_icon = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_custom_result_fail_icon;
        public static int wbcf_custom_result_success_icon = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_custom_result_success_icon;
        public static int wbcf_protocal_black = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_protocal_black;
        public static int wbcf_protocal_white = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_protocal_white;
        public static int wbcf_protocol_checked = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_protocol_checked;
        public static int wbcf_protocol_uncheck = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_protocol_uncheck;
        public static int wbcf_verify_fail = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_verify_fail;
        public static int wbcf_verify_fail_white = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_verify_fail_white;
        /**
         * Strings also declares wbcf_verify_success. This value is read from the library's Mipmaps
         * class, so it names an image, not text. The two must not be swapped, even though the name
         * is the same.
         */
        public static int wbcf_verify_success = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_verify_success;
        /**
         * The same applies to the _white variant: it comes from the library's Mipmaps class like
         * every other field in this group.
         */
        public static int wbcf_verify_success_white = com.webank.library.LibraryResourceIds.Mipmaps.wbcf_verify_success_white;
    }


    /**
     * Raw resource ids. Four of the five names here, wbcf_keep_face_in, wbcf_open_mouth and
     * wbcf_shake_head among them, also appear in Strings, and each copy reads a different library
     * class.
     */
    public static final class Raws {
        public static int wbcf_blinking = com.webank.library.LibraryResourceIds.Raws.wbcf_blinking;
        public static int wbcf_good = com.webank.library.LibraryResourceIds.Raws.wbcf_good;
        /**
         * Strings.wbcf_keep_face_in has the same name. This value is read from the library's Raws
         * class, so use it only where a raw resource id is expected.
         */
        public static int wbcf_keep_face_in = com.webank.library.LibraryResourceIds.Raws.wbcf_keep_face_in;
        /**
         * Strings.wbcf_open_mouth is the text-id counterpart with the same name. Qualify with Raws
         * or Strings to pick the kind of id.
         */
        public static int wbcf_open_mouth = com.webank.library.LibraryResourceIds.Raws.wbcf_open_mouth;
        /**
         * Strings.wbcf_shake_head is the matching text id. This field reads the library's Raws
         * class instead.
         */
        public static int wbcf_shake_head = com.webank.library.LibraryResourceIds.Raws.wbcf_shake_head;
    }


    /**
     * String ids. These are initialized on first use of Strings alone; touching Raws or Mipmaps
     * does not initialize this class, and touching this class does not initialize them.
     */
    public static final class Strings {
        public static int wbcf_blink = com.webank.library.LibraryResourceIds.Strings.wbcf_blink;
        /**
         * wbcf_cancle, wbcf_cancle_text and wbcf_cancle_title keep the library's spelling. Each
         * must match its library field name exactly for this file to compile.
         */
        public static int wbcf_cancle = com.webank.library.LibraryResourceIds.Strings.wbcf_cancle;
        public static int wbcf_cancle_text = com.webank.library.LibraryResourceIds.Strings.wbcf_cancle_text;
        public static int wbcf_cancle_title = com.webank.library.LibraryResourceIds.Strings.wbcf_cancle_title;
        public static int wbcf_complete_verify = com.webank.library.LibraryResourceIds.Strings.wbcf_complete_verify;
        public static int wbcf_error_msg = com.webank.library.LibraryResourceIds.Strings.wbcf_error_msg;
        public static int wbcf_go_set = com.webank.library.LibraryResourceIds.Strings.wbcf_go_set;
        public static int wbcf_high_light = com.webank.library.LibraryResourceIds.Strings.wbcf_high_light;
        public static int wbcf_in_verify = com.webank.library.LibraryResourceIds.Strings.wbcf_in_verify;
        /**
         * Raws declares a field with this same name. This one is read from the library's Strings
         * class.
         */
        public static int wbcf_keep_face_in = com.webank.library.LibraryResourceIds.Strings.wbcf_keep_face_in;
        public static int wbcf_light_faraway = com.webank.library.LibraryResourceIds.Strings.wbcf_light_faraway;
        public static int wbcf_light_get_pic_failed = com.webank.library.LibraryResourceIds.Strings.wbcf_light_get_pic_failed;
        public static int wbcf_light_keep_face_in = com.webank.library.LibraryResourceIds.Strings.wbcf_light_keep_face_in;
        public static int wbcf_light_near = com.webank.library.LibraryResourceIds.Strings.wbcf_light_near;
        public static int wbcf_light_no_face = com.webank.library.LibraryResourceIds.Strings.wbcf_light_no_face;
        public static int wbcf_low_light = com.webank.library.LibraryResourceIds.Strings.wbcf_low_light;
        public static int wbcf_low_light_tips = com.webank.library.LibraryResourceIds.Strings.wbcf_low_light_tips;
        public static int wbcf_network_error = com.webank.library.LibraryResourceIds.Strings.wbcf_network_error;
        public static int wbcf_network_fail = com.webank.library.LibraryResourceIds.Strings.wbcf_network_fail;
        public static int wbcf_no_close_eyes = com.webank.library.LibraryResourceIds.Strings.wbcf_no_close_eyes;
        public static int wbcf_no_eyes = com.webank.library.LibraryResourceIds.Strings.wbcf_no_eyes;
        public static int wbcf_no_face = com.webank.library.LibraryResourceIds.Strings.wbcf_no_face;
        public static int wbcf_no_head_askew = com.webank.library.LibraryResourceIds.Strings.wbcf_no_head_askew;
        public static int wbcf_no_head_down = com.webank.library.LibraryResourceIds.Strings.wbcf_no_head_down;
        public static int wbcf_no_head_side = com.webank.library.LibraryResourceIds.Strings.wbcf_no_head_side;
        public static int wbcf_no_head_up = com.webank.library.LibraryResourceIds.Strings.wbcf_no_head_up;
        public static int wbcf_no_mouth = com.webank.library.LibraryResourceIds.Strings.wbcf_no_mouth;
        public static int wbcf_no_nose = com.webank.library.LibraryResourceIds.Strings.wbcf_no_nose;
        public static int wbcf_no_try = com.webank.library.LibraryResourceIds.Strings.wbcf_no_try;
        public static int wbcf_open_camera_permission = com.webank.library.LibraryResourceIds.Strings.wbcf_open_camera_permission;
        public static int wbcf_open_mouth = com.webank.library.LibraryResourceIds.Strings.wbcf_open_mouth;
        public static int wbcf_out_box = com.webank.library.LibraryResourceIds.Strings.wbcf_out_box;
        public static int wbcf_protocol_pass_go_on = com.webank.library.LibraryResourceIds.Strings.wbcf_protocol_pass_go_on;
        public static int wbcf_quit_verify = com.webank.library.LibraryResourceIds.Strings.wbcf_quit_verify;
        public static int wbcf_request_fail = com.webank.library.LibraryResourceIds.Strings.wbcf_request_fail;
        public static int wbcf_shake_head = com.webank.library.LibraryResourceIds.Strings.wbcf_shake_head;
        public static int wbcf_sure = com.webank.library.LibraryResourceIds.Strings.wbcf_sure;
        public static int wbcf_tips = com.webank.library.LibraryResourceIds.Strings.wbcf_tips;
        public static int wbcf_tips_open_permission = com.webank.library.LibraryResourceIds.Strings.wbcf_tips_open_permission;
        public static int wbcf_try_again = com.webank.library.LibraryResourceIds.Strings.wbcf_try_again;
        public static int wbcf_user_auth_protocol_name = com.webank.library.LibraryResourceIds.Strings.wbcf_user_auth_protocol_name;
        public static int wbcf_user_check_agree = com.webank.library.LibraryResourceIds.Strings.wbcf_user_check_agree;
        public static int wbcf_user_click_agree = com.webank.library.LibraryResourceIds.Strings.wbcf_user_click_agree;
        public static int wbcf_user_confirm = com.webank.library.LibraryResourceIds.Strings.wbcf_user_confirm;
        public static int wbcf_verify = com.webank.library.LibraryResourceIds.Strings.wbcf_verify;
        public static int wbcf_verify_error = com.webank.library.LibraryResourceIds.Strings.wbcf_verify_error;
        public static int wbcf_verify_failed = com.webank.library.LibraryResourceIds.Strings.wbcf_verify_failed;
        /**
         * Mipmaps also declares wbcf_verify_success. This one is read from the library's Strings
         * class.
         */
        public static int wbcf_verify_success = com.webank.library.LibraryResourceIds.Strings.wbcf_verify_success;
        public static int wbcf_verify_tips_noface = com.webank.library.LibraryResourceIds.Strings.wbcf_verify_tips_noface;
        /**
         * Last of the string fields. The Strings class is fully initialized only after this
         * assignment completes, because the assignments run in the order they are written.
         */
        public static int wbcf_video_record_failed = com.webank.library.LibraryResourceIds.Strings.wbcf_video_record_failed;
    }

    /**
     * Style ids. WbcfAlertButton is capitalized while the other style names begin in lower case;
     * each name simply mirrors its library field and must stay spelled the same way.
     */
    public static final class Styles {
        /**
         * Copied as an int during initialization of Styles, independently of every other nested
         * class in this file.
         */
        public static int WbcfAlertButton = com.webank.library.LibraryResourceIds.Styles.WbcfAlertButton;
        public static int wbcfFaceProtocolThemeBlack = com.webank.library.LibraryResourceIds.Styles.wbcfFaceProtocolThemeBlack;
        public static int wbcfFaceProtocolThemeCustom = com.webank.library.LibraryResourceIds.Styles.wbcfFaceProtocolThemeCustom;
        public static int wbcfFaceProtocolThemeWhite = com.webank.library.LibraryResourceIds.Styles.wbcfFaceProtocolThemeWhite;
        public static int wbcfFaceThemeBlack = com.webank.library.LibraryResourceIds.Styles.wbcfFaceThemeBlack;
        public static int wbcfFaceThemeCustom = com.webank.library.LibraryResourceIds.Styles.wbcfFaceThemeCustom;
        public static int wbcfFaceThemeWhite = com.webank.library.LibraryResourceIds.Styles.wbcfFaceThemeWhite;
        public static int wbcf_white_text_16sp_style = com.webank.library.LibraryResourceIds.Styles.wbcf_white_text_16sp_style;
    }

    /**
     * Styleable data: one int array plus int fields that take their values from the library's
     * index fields for that array. All of them are read from the library's Styleables class on
     * first access.
     */
    public static final class Styleables {
        /**
         * Only the array reference is copied, not its contents. This field and the library field
         * therefore point to the same array object, so writing an element through either name
         * changes what the other sees.
         */
        public static int[] WbcfTitleBarAttr = com.webank.library.LibraryResourceIds.Styleables.WbcfTitleBarAttr;
        /**
         * These index values are used together with WbcfTitleBarAttr. Their values come from the
         * library, so the order of the fields here says nothing about their order in the array.
         * Keep the array and its indexes from the same source so that they stay consistent.
         */
        public static int WbcfTitleBarAttr_wbcf_left_text = com.webank.library.LibraryResourceIds.Styleables.WbcfTitleBarAttr_wbcf_left_text;
        public static int WbcfTitleBarAttr_wbcf_right_text = com.webank.library.LibraryResourceIds.Styleables.WbcfTitleBarAttr_wbcf_right_text;
        /**
         * Ids.wbcf_bar_title has a similar name but is a view id. This field is an index for
         * WbcfTitleBarAttr and is only meaningful alongside that array.
         */
        public static int WbcfTitleBarAttr_wbcf_bar_title = com.webank.library.LibraryResourceIds.Styleables.WbcfTitleBarAttr_wbcf_bar_title;
        public static int WbcfTitleBarAttr_wbcf_left_image = com.webank.library.LibraryResourceIds.Styleables.WbcfTitleBarAttr_wbcf_left_image;
        /**
         * wbcf_left_image_visible and wbcf_right_image_visible are separate indexes with separate
         * library values. The class declares wbcf_left_image but no wbcf_right_image index, so it
         * provides nothing else for the right-hand side.
         */
        public static int WbcfTitleBarAttr_wbcf_left_image_visible = com.webank.library.LibraryResourceIds.Styleables.WbcfTitleBarAttr_wbcf_left_image_visible;
        public static int WbcfTitleBarAttr_wbcf_right_image_visible = com.webank.library.LibraryResourceIds.Styleables.WbcfTitleBarAttr_wbcf_right_image_visible;
    }
}
