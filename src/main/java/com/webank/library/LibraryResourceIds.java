/*
 * Groups resource ids by resource type into nested classes, and each field copies the value of the
 * field with the same name in the app's generated R. Callers read an id from here, so they do not
 * name R themselves. Each nested class is initialized on the first read of any of its fields, and
 * all of that group's fields are copied at that moment; one group's loading never loads another.
 * Because the fields are plain static ints, their values are not compile-time constants, so they
 * cannot be case labels in a switch and must be compared with if and equals tests.
 */
package com.webank.library;

import com.yy.android.udbsec.R;

/**
 * The face SDK library module's resource class. Its resources are merged into the app's, so each
 * group names the matching class of the app's generated R; the fields are not final, as in a
 * library's R.
 */
public final class LibraryResourceIds {

    /**
     * These are color resource ids, not color values: each int names a color entry and is turned
     * into an ARGB value through a Context, for example Context.getColor. When the resources are
     * merged, an app color of the same name takes the place of the library's one, and these fields
     * then point to the app's entry.
     */
    public static final class Colors {
        /**
         * This field, like every field below, is set once during class initialization. A later
         * assignment to it changes what every reader in the process sees, but R stays unchanged.
         */
        public static int wbcf_black_text = R.color.wbcf_black_text;
        public static int wbcf_button_color_press = R.color.wbcf_button_color_press;
        public static int wbcf_custom_auth_back_tint = R.color.wbcf_custom_auth_back_tint;
        public static int wbcf_custom_auth_bg = R.color.wbcf_custom_auth_bg;
        public static int wbcf_custom_auth_btn_checked_bg = R.color.wbcf_custom_auth_btn_checked_bg;
        public static int wbcf_custom_auth_btn_text = R.color.wbcf_custom_auth_btn_text;
        public static int wbcf_custom_auth_btn_unchecked_bg = R.color.wbcf_custom_auth_btn_unchecked_bg;
        public static int wbcf_custom_auth_name_text = R.color.wbcf_custom_auth_name_text;
        public static int wbcf_custom_auth_text = R.color.wbcf_custom_auth_text;
        public static int wbcf_custom_auth_title = R.color.wbcf_custom_auth_title;
        public static int wbcf_custom_auth_title_bar = R.color.wbcf_custom_auth_title_bar;
        public static int wbcf_custom_border = R.color.wbcf_custom_border;
        public static int wbcf_custom_border_error = R.color.wbcf_custom_border_error;
        public static int wbcf_custom_cancel_btn_bg = R.color.wbcf_custom_cancel_btn_bg;
        public static int wbcf_custom_customer_tip_text = R.color.wbcf_custom_customer_tip_text;
        public static int wbcf_custom_dialog_bg = R.color.wbcf_custom_dialog_bg;
        public static int wbcf_custom_dialog_left_text = R.color.wbcf_custom_dialog_left_text;
        public static int wbcf_custom_dialog_right_text = R.color.wbcf_custom_dialog_right_text;
        public static int wbcf_custom_dialog_text = R.color.wbcf_custom_dialog_text;
        public static int wbcf_custom_dialog_title_text = R.color.wbcf_custom_dialog_title_text;
        public static int wbcf_custom_initial_border = R.color.wbcf_custom_initial_border;
        public static int wbcf_custom_long_tip_bg = R.color.wbcf_custom_long_tip_bg;
        public static int wbcf_custom_long_tip_text = R.color.wbcf_custom_long_tip_text;
        public static int wbcf_custom_result_bg = R.color.wbcf_custom_result_bg;
        public static int wbcf_custom_result_quit_btn_text = R.color.wbcf_custom_result_quit_btn_text;
        public static int wbcf_custom_result_reason_text = R.color.wbcf_custom_result_reason_text;
        public static int wbcf_custom_result_title = R.color.wbcf_custom_result_title;
        public static int wbcf_custom_tips_text = R.color.wbcf_custom_tips_text;
        public static int wbcf_custom_tips_text_error = R.color.wbcf_custom_tips_text_error;
        public static int wbcf_custom_verify_bg = R.color.wbcf_custom_verify_bg;
        public static int wbcf_custom_yes_btn_bg = R.color.wbcf_custom_yes_btn_bg;
        public static int wbcf_customer_long_tip_bg_black = R.color.wbcf_customer_long_tip_bg_black;
        public static int wbcf_customer_long_tip_bg_white = R.color.wbcf_customer_long_tip_bg_white;
        public static int wbcf_customer_tip_text = R.color.wbcf_customer_tip_text;
        public static int wbcf_customer_tip_white = R.color.wbcf_customer_tip_white;
        public static int wbcf_gray_gap = R.color.wbcf_gray_gap;
        public static int wbcf_guide_black_bg = R.color.wbcf_guide_black_bg;
        public static int wbcf_guide_text = R.color.wbcf_guide_text;
        public static int wbcf_guide_text_black = R.color.wbcf_guide_text_black;
        public static int wbcf_initial_border = R.color.wbcf_initial_border;
        public static int wbcf_light_tint_color = R.color.wbcf_light_tint_color;
        public static int wbcf_light_tips_white = R.color.wbcf_light_tips_white;
        public static int wbcf_protocol_unchecked = R.color.wbcf_protocol_unchecked;
        public static int wbcf_red = R.color.wbcf_red;
        public static int wbcf_result_text = R.color.wbcf_result_text;
        public static int wbcf_sdk_base_blue = R.color.wbcf_sdk_base_blue;
        public static int wbcf_sdk_guide_bg = R.color.wbcf_sdk_guide_bg;
        public static int wbcf_sdk_verify_bg = R.color.wbcf_sdk_verify_bg;
        public static int wbcf_translucent_background = R.color.wbcf_translucent_background;
        public static int wbcf_white = R.color.wbcf_white;
    }

    /**
     * These drawable resource ids are passed to calls such as View.setBackgroundResource or
     * Context.getDrawable, which build the drawable for the current configuration. As with colors,
     * a drawable of the same name in the app replaces the library's file.
     */
    public static final class Drawables {
        public static int wbcf_button_bg = R.drawable.wbcf_button_bg;
        public static int wbcf_checkbox_style = R.drawable.wbcf_checkbox_style;
        public static int wbcf_custom_auth_btn_checked = R.drawable.wbcf_custom_auth_btn_checked;
        public static int wbcf_custom_auth_btn_unchecked = R.drawable.wbcf_custom_auth_btn_unchecked;
        public static int wbcf_custom_long_tip_bg = R.drawable.wbcf_custom_long_tip_bg;
        public static int wbcf_custom_result_cancel_btn = R.drawable.wbcf_custom_result_cancel_btn;
        public static int wbcf_custom_result_yes_btn = R.drawable.wbcf_custom_result_yes_btn;
        public static int wbcf_customer_long_tip_bg = R.drawable.wbcf_customer_long_tip_bg;
        public static int wbcf_customer_long_tip_bg_white = R.drawable.wbcf_customer_long_tip_bg_white;
        public static int wbcf_protocol_btn_checked = R.drawable.wbcf_protocol_btn_checked;
        public static int wbcf_protocol_btn_unchecked = R.drawable.wbcf_protocol_btn_unchecked;
        public static int wbcf_round_corner_bg = R.drawable.wbcf_round_corner_bg;
        public static int wbcf_round_corner_bg_cancel = R.drawable.wbcf_round_corner_bg_cancel;
        public static int wbcf_round_corner_bg_cancel_white = R.drawable.wbcf_round_corner_bg_cancel_white;
        public static int wbcf_round_corner_bg_press = R.drawable.wbcf_round_corner_bg_press;
        public static int wbcf_round_corner_dialog_bg = R.drawable.wbcf_round_corner_dialog_bg;
    }

    /**
     * These view ids are used with findViewById on an inflated view tree, and the lookup returns
     * null when the tree holds no view with that id. Id names share one namespace across the
     * merged app, so an app layout that uses the same name gets the same value, and the view that
     * is found depends on which tree is searched.
     */
    public static final class Ids {
        public static int complete_button = R.id.complete_button;
        public static int exit_button = R.id.exit_button;
        public static int fail_info = R.id.fail_info;
        public static int reason = R.id.reason;
        public static int reason2 = R.id.reason2;
        public static int reason3 = R.id.reason3;
        public static int reasonLl = R.id.reasonLl;
        public static int retry_button = R.id.retry_button;
        public static int tip_type = R.id.tip_type;
        public static int title_bar_rl = R.id.title_bar_rl;
        public static int verify_result_fail = R.id.verify_result_fail;
        /**
         * Field names match the R names exactly, spelling included, so a search for an R name also
         * finds its field here.
         */
        public static int verify_result_sucess = R.id.verify_result_sucess;
        public static int wbcf_back_rl = R.id.wbcf_back_rl;
        public static int wbcf_bar_title = R.id.wbcf_bar_title;
        public static int wbcf_button_no = R.id.wbcf_button_no;
        public static int wbcf_button_yes = R.id.wbcf_button_yes;
        public static int wbcf_change_cam_facing = R.id.wbcf_change_cam_facing;
        public static int wbcf_command_height = R.id.wbcf_command_height;
        public static int wbcf_contain = R.id.wbcf_contain;
        public static int wbcf_customer_long_tip = R.id.wbcf_customer_long_tip;
        public static int wbcf_customer_long_tip_bg = R.id.wbcf_customer_long_tip_bg;
        public static int wbcf_customer_tip = R.id.wbcf_customer_tip;
        public static int wbcf_dialog_tip = R.id.wbcf_dialog_tip;
        public static int wbcf_dialog_title = R.id.wbcf_dialog_title;
        public static int wbcf_fragment_container = R.id.wbcf_fragment_container;
        public static int wbcf_left_button = R.id.wbcf_left_button;
        public static int wbcf_left_image = R.id.wbcf_left_image;
        public static int wbcf_left_text = R.id.wbcf_left_text;
        public static int wbcf_light_height = R.id.wbcf_light_height;
        public static int wbcf_light_percent_tv = R.id.wbcf_light_percent_tv;
        public static int wbcf_light_pyr_tv = R.id.wbcf_light_pyr_tv;
        public static int wbcf_live_back = R.id.wbcf_live_back;
        public static int wbcf_live_preview_bottom = R.id.wbcf_live_preview_bottom;
        public static int wbcf_live_preview_layout = R.id.wbcf_live_preview_layout;
        public static int wbcf_live_preview_mask = R.id.wbcf_live_preview_mask;
        public static int wbcf_live_tip_tv = R.id.wbcf_live_tip_tv;
        public static int wbcf_protocal_btn = R.id.wbcf_protocal_btn;
        public static int wbcf_protocal_cb = R.id.wbcf_protocal_cb;
        public static int wbcf_protocal_iv = R.id.wbcf_protocal_iv;
        public static int wbcf_protocal_pre = R.id.wbcf_protocal_pre;
        public static int wbcf_protocal_title_bar = R.id.wbcf_protocal_title_bar;
        public static int wbcf_protocol_back = R.id.wbcf_protocol_back;
        public static int wbcf_protocol_details = R.id.wbcf_protocol_details;
        public static int wbcf_protocol_left_button = R.id.wbcf_protocol_left_button;
        public static int wbcf_protocol_webview = R.id.wbcf_protocol_webview;
        public static int wbcf_right_button = R.id.wbcf_right_button;
        public static int wbcf_right_image = R.id.wbcf_right_image;
        public static int wbcf_right_text = R.id.wbcf_right_text;
        public static int wbcf_root_view = R.id.wbcf_root_view;
        public static int wbcf_statusbar_view = R.id.wbcf_statusbar_view;
        public static int wbcf_title_bar = R.id.wbcf_title_bar;
        public static int wbcf_translucent_view = R.id.wbcf_translucent_view;
    }

    /**
     * These layout resource ids are inflated with Activity.setContentView or
     * LayoutInflater.inflate. findViewById with an id from Ids finds a view only after a layout
     * that declares that id has been inflated into the tree being searched.
     */
    public static final class Layouts {
        public static int wbcf_base_fragment_layout = R.layout.wbcf_base_fragment_layout;
        public static int wbcf_dialog_layout = R.layout.wbcf_dialog_layout;
        public static int wbcf_face_guide_layout = R.layout.wbcf_face_guide_layout;
        public static int wbcf_face_protocol_layout = R.layout.wbcf_face_protocol_layout;
        public static int wbcf_face_verify_layout = R.layout.wbcf_face_verify_layout;
        public static int wbcf_fragment_face_live = R.layout.wbcf_fragment_face_live;
        public static int wbcf_title_bar_layout = R.layout.wbcf_title_bar_layout;
        public static int wbcf_verify_result_layout = R.layout.wbcf_verify_result_layout;
    }

    /**
     * These are mipmap resource ids. Android picks the mipmap density folder that suits the device
     * when the id is resolved, so the same int can give different bitmaps on different screens.
     */
    public static final class Mipmaps {
        public static int wbcf_back = R.mipmap.wbcf_back;
        public static int wbcf_change_camera_facing = R.mipmap.wbcf_change_camera_facing;
        public static int wbcf_custom_auth_image = R.mipmap.wbcf_custom_auth_image;
        public static int wbcf_custom_result_fail_icon = R.mipmap.wbcf_custom_result_fail_icon;
        public static int wbcf_custom_result_success_icon = R.mipmap.wbcf_custom_result_success_icon;
        public static int wbcf_protocal_black = R.mipmap.wbcf_protocal_black;
        public static int wbcf_protocal_white = R.mipmap.wbcf_protocal_white;
        public static int wbcf_protocol_checked = R.mipmap.wbcf_protocol_checked;
        public static int wbcf_protocol_uncheck = R.mipmap.wbcf_protocol_uncheck;
        public static int wbcf_verify_fail = R.mipmap.wbcf_verify_fail;
        public static int wbcf_verify_fail_white = R.mipmap.wbcf_verify_fail_white;
        public static int wbcf_verify_success = R.mipmap.wbcf_verify_success;
        public static int wbcf_verify_success_white = R.mipmap.wbcf_verify_success_white;
    }

    /**
     * Each raw resource id names a file that is kept byte for byte under res/raw and read by id,
     * for example through Resources.openRawResource, which returns an InputStream over its bytes.
     */
    public static final class Raws {
        /**
         * A resource name drops the file extension, so two raw files that differ only in extension
         * cannot both exist, and one id covers whichever file carries this name.
         */
        public static int wbcf_blinking = R.raw.wbcf_blinking;
        public static int wbcf_good = R.raw.wbcf_good;
        public static int wbcf_keep_face_in = R.raw.wbcf_keep_face_in;
        public static int wbcf_open_mouth = R.raw.wbcf_open_mouth;
        public static int wbcf_shake_head = R.raw.wbcf_shake_head;
    }

    /**
     * These string resource ids are resolved with Context.getString or Resources.getString. The
     * text returned follows the device locale among the translations that the merged resources
     * provide, and falls back to the default values folder when there is no match.
     */
    public static final class Strings {
        public static int wbcf_blink = R.string.wbcf_blink;
        public static int wbcf_cancle = R.string.wbcf_cancle;
        public static int wbcf_cancle_text = R.string.wbcf_cancle_text;
        public static int wbcf_cancle_title = R.string.wbcf_cancle_title;
        public static int wbcf_complete_verify = R.string.wbcf_complete_verify;
        public static int wbcf_error_msg = R.string.wbcf_error_msg;
        public static int wbcf_go_set = R.string.wbcf_go_set;
        public static int wbcf_high_light = R.string.wbcf_high_light;
        public static int wbcf_in_verify = R.string.wbcf_in_verify;
        public static int wbcf_keep_face_in = R.string.wbcf_keep_face_in;
        public static int wbcf_light_faraway = R.string.wbcf_light_faraway;
        public static int wbcf_light_get_pic_failed = R.string.wbcf_light_get_pic_failed;
        public static int wbcf_light_keep_face_in = R.string.wbcf_light_keep_face_in;
        public static int wbcf_light_near = R.string.wbcf_light_near;
        public static int wbcf_light_no_face = R.string.wbcf_light_no_face;
        public static int wbcf_low_light = R.string.wbcf_low_light;
        public static int wbcf_low_light_tips = R.string.wbcf_low_light_tips;
        public static int wbcf_network_error = R.string.wbcf_network_error;
        public static int wbcf_network_fail = R.string.wbcf_network_fail;
        public static int wbcf_no_close_eyes = R.string.wbcf_no_close_eyes;
        public static int wbcf_no_eyes = R.string.wbcf_no_eyes;
        public static int wbcf_no_face = R.string.wbcf_no_face;
        public static int wbcf_no_head_askew = R.string.wbcf_no_head_askew;
        public static int wbcf_no_head_down = R.string.wbcf_no_head_down;
        public static int wbcf_no_head_side = R.string.wbcf_no_head_side;
        public static int wbcf_no_head_up = R.string.wbcf_no_head_up;
        public static int wbcf_no_mouth = R.string.wbcf_no_mouth;
        public static int wbcf_no_nose = R.string.wbcf_no_nose;
        public static int wbcf_no_try = R.string.wbcf_no_try;
        public static int wbcf_open_camera_permission = R.string.wbcf_open_camera_permission;
        public static int wbcf_open_mouth = R.string.wbcf_open_mouth;
        public static int wbcf_out_box = R.string.wbcf_out_box;
        public static int wbcf_protocol_pass_go_on = R.string.wbcf_protocol_pass_go_on;
        public static int wbcf_quit_verify = R.string.wbcf_quit_verify;
        public static int wbcf_request_fail = R.string.wbcf_request_fail;
        public static int wbcf_shake_head = R.string.wbcf_shake_head;
        public static int wbcf_sure = R.string.wbcf_sure;
        public static int wbcf_tips = R.string.wbcf_tips;
        public static int wbcf_tips_open_permission = R.string.wbcf_tips_open_permission;
        public static int wbcf_try_again = R.string.wbcf_try_again;
        public static int wbcf_user_auth_protocol_name = R.string.wbcf_user_auth_protocol_name;
        public static int wbcf_user_check_agree = R.string.wbcf_user_check_agree;
        public static int wbcf_user_click_agree = R.string.wbcf_user_click_agree;
        public static int wbcf_user_confirm = R.string.wbcf_user_confirm;
        public static int wbcf_verify = R.string.wbcf_verify;
        public static int wbcf_verify_error = R.string.wbcf_verify_error;
        public static int wbcf_verify_failed = R.string.wbcf_verify_failed;
        public static int wbcf_verify_success = R.string.wbcf_verify_success;
        public static int wbcf_verify_tips_noface = R.string.wbcf_verify_tips_noface;
        public static int wbcf_video_record_failed = R.string.wbcf_video_record_failed;
    }

    /**
     * These are style resource ids. An id passed to Activity.setTheme affects only views inflated
     * after the call, so a theme taken from here has to be set before setContentView.
     */
    public static final class Styles {
        public static int WbcfAlertButton = R.style.WbcfAlertButton;
        public static int wbcfFaceProtocolThemeBlack = R.style.wbcfFaceProtocolThemeBlack;
        public static int wbcfFaceProtocolThemeCustom = R.style.wbcfFaceProtocolThemeCustom;
        public static int wbcfFaceProtocolThemeWhite = R.style.wbcfFaceProtocolThemeWhite;
        public static int wbcfFaceThemeBlack = R.style.wbcfFaceThemeBlack;
        public static int wbcfFaceThemeCustom = R.style.wbcfFaceThemeCustom;
        public static int wbcfFaceThemeWhite = R.style.wbcfFaceThemeWhite;
        public static int wbcf_white_text_16sp_style = R.style.wbcf_white_text_16sp_style;
    }

    /**
     * This group is a custom view's attribute set: the array and the index fields that go with it
     * are read together through obtainStyledAttributes.
     */
    public static final class Styleables {
        /**
         * The array is shared, not copied: this field and R.styleable.WbcfTitleBarAttr refer to
         * one array, so writing an element through either changes both. The array lists the
         * attribute ids passed to obtainStyledAttributes, and the TypedArray it returns keeps the
         * same order.
         */
        public static int[] WbcfTitleBarAttr = R.styleable.WbcfTitleBarAttr;
        /**
         * Each index field is a position into WbcfTitleBarAttr and into the TypedArray built from
         * it, for example getString(WbcfTitleBarAttr_wbcf_left_text). Used with any other array,
         * the same index reads an unrelated attribute. The TypedArray has to be recycled after the
         * reads.
         */
        public static int WbcfTitleBarAttr_wbcf_left_text = R.styleable.WbcfTitleBarAttr_wbcf_left_text;
        public static int WbcfTitleBarAttr_wbcf_right_text = R.styleable.WbcfTitleBarAttr_wbcf_right_text;
        public static int WbcfTitleBarAttr_wbcf_bar_title = R.styleable.WbcfTitleBarAttr_wbcf_bar_title;
        public static int WbcfTitleBarAttr_wbcf_left_image = R.styleable.WbcfTitleBarAttr_wbcf_left_image;
        /**
         * A getter that takes a default, such as getBoolean(index, default), returns that default
         * when the layout does not set the attribute at this index.
         */
        public static int WbcfTitleBarAttr_wbcf_left_image_visible = R.styleable.WbcfTitleBarAttr_wbcf_left_image_visible;
        public static int WbcfTitleBarAttr_wbcf_right_image_visible = R.styleable.WbcfTitleBarAttr_wbcf_right_image_visible;
    }
}
