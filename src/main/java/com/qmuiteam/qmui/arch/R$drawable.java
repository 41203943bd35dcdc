/*
 * Maps drawable resource names to integer identifiers, one public static final int per name, so
 * code can refer to an image or shape by a constant instead of a string. The class holds no logic.
 * Callers pass these values to the platform's resource lookup, which resolves them at runtime.
 * Nearly every field is a compile-time constant set in its declaration. The four shadow fields are
 * blank finals that a static initializer fills in when the class is first initialized. A private
 * constructor keeps the type from being instantiated.
 */
package com.qmuiteam.qmui.arch;

/**
 * The class is final and has only static members, so it serves purely as a namespace of
 * identifiers and is used by its name exactly as written.
 */
public final class R$drawable {

    /**
     * Because these fields are compile-time constants, classes compiled against them copy the
     * numbers into their own bytecode. Changing a value here without recompiling those callers
     * leaves them using the old number. The values rise in the same order as the names, which are
     * listed alphabetically. Gaps in the sequence, such as from 0x7f070044 to 0x7f070047, just
     * mean that no constant in this class holds those values.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_voice_search_api_material = 0x7f070027;
    public static final int abc_item_background_holo_dark = 0x7f070028;
    public static final int abc_item_background_holo_light = 0x7f070029;
    public static final int abc_list_divider_material = 0x7f07002a;
    public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
    public static final int abc_list_focused_holo = 0x7f07002c;
    public static final int abc_list_longpressed_holo = 0x7f07002d;
    public static final int abc_list_pressed_holo_dark = 0x7f07002e;
    public static final int abc_list_pressed_holo_light = 0x7f07002f;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
    public static final int abc_list_selector_holo_dark = 0x7f070034;
    public static final int abc_list_selector_holo_light = 0x7f070035;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
    public static final int abc_popup_background_mtrl_mult = 0x7f070037;
    public static final int abc_ratingbar_indicator_material = 0x7f070038;
    public static final int abc_ratingbar_material = 0x7f070039;
    public static final int abc_ratingbar_small_material = 0x7f07003a;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
    public static final int abc_seekbar_thumb_material = 0x7f070040;
    public static final int abc_seekbar_tick_mark_material = 0x7f070041;
    public static final int abc_seekbar_track_material = 0x7f070042;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
    public static final int abc_spinner_textfield_background_material = 0x7f070044;
    public static final int abc_switch_thumb_material = 0x7f070047;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
    public static final int abc_tab_indicator_material = 0x7f070049;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
    public static final int abc_text_cursor_material = 0x7f07004b;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
    public static final int abc_textfield_search_material = 0x7f070053;
    public static final int abc_vector_test = 0x7f070054;
    public static final int avd_hide_password = 0x7f070055;
    public static final int avd_show_password = 0x7f070056;
    public static final int btn_checkbox_checked_mtrl = 0x7f07005f;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070060;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070061;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070062;
    public static final int btn_radio_off_mtrl = 0x7f070063;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070064;
    public static final int btn_radio_on_mtrl = 0x7f070065;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070066;
    public static final int design_fab_background = 0x7f070068;
    public static final int design_ic_visibility = 0x7f070069;
    public static final int design_ic_visibility_off = 0x7f07006a;
    public static final int design_password_eye = 0x7f07006b;
    public static final int design_snackbar_background = 0x7f07006c;
    /**
     * The ids jump here from 0x7f07006c to 0x7f0700ba. Lookups by these constants are unaffected,
     * since each name still carries its own exact value.
     */
    public static final int ic_mtrl_checked_circle = 0x7f0700ba;
    public static final int ic_mtrl_chip_checked_black = 0x7f0700bb;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0700bc;
    public static final int ic_mtrl_chip_close_circle = 0x7f0700bd;
    public static final int mtrl_dialog_background = 0x7f070109;
    public static final int mtrl_dropdown_arrow = 0x7f07010a;
    public static final int mtrl_ic_arrow_drop_down = 0x7f07010b;
    public static final int mtrl_ic_arrow_drop_up = 0x7f07010c;
    public static final int mtrl_ic_cancel = 0x7f07010d;
    public static final int mtrl_ic_error = 0x7f07010e;
    public static final int mtrl_popupmenu_background = 0x7f070110;
    public static final int mtrl_popupmenu_background_dark = 0x7f070111;
    public static final int mtrl_tabs_default_indicator = 0x7f070112;
    public static final int navigation_empty_icon = 0x7f070113;
    public static final int notification_action_background = 0x7f070114;
    public static final int notification_bg = 0x7f070115;
    public static final int notification_bg_low = 0x7f070116;
    public static final int notification_bg_low_normal = 0x7f070117;
    public static final int notification_bg_low_pressed = 0x7f070118;
    public static final int notification_bg_normal = 0x7f070119;
    public static final int notification_bg_normal_pressed = 0x7f07011a;
    public static final int notification_icon_background = 0x7f07011b;
    public static final int notification_template_icon_bg = 0x7f07011c;
    public static final int notification_template_icon_low_bg = 0x7f07011d;
    public static final int notification_tile_bg = 0x7f07011e;
    public static final int notify_panel_notification_icon_bg = 0x7f07011f;
    /**
     * The entries from here through qmui_tips_point keep the strictly ascending run, each one more
     * than the last, from 0x7f070120 to 0x7f070140.
     */
    public static final int qmui_divider = 0x7f070120;
    public static final int qmui_divider_bottom_bitmap = 0x7f070121;
    public static final int qmui_divider_top_bitmap = 0x7f070122;
    public static final int qmui_icon_checkbox_checked = 0x7f070123;
    public static final int qmui_icon_checkbox_normal = 0x7f070124;
    public static final int qmui_icon_checkmark = 0x7f070125;
    public static final int qmui_icon_chevron = 0x7f070126;
    public static final int qmui_icon_notify_done = 0x7f070127;
    public static final int qmui_icon_notify_error = 0x7f070128;
    public static final int qmui_icon_notify_info = 0x7f070129;
    public static final int qmui_icon_popup_close = 0x7f07012a;
    public static final int qmui_icon_popup_close_with_bg = 0x7f07012b;
    public static final int qmui_icon_pull_down = 0x7f07012c;
    public static final int qmui_icon_quick_action_more_arrow_left = 0x7f07012d;
    public static final int qmui_icon_quick_action_more_arrow_right = 0x7f07012e;
    public static final int qmui_icon_scroll_bar = 0x7f07012f;
    public static final int qmui_icon_switch_checked = 0x7f070130;
    public static final int qmui_icon_switch_normal = 0x7f070131;
    public static final int qmui_icon_tip_new = 0x7f070132;
    public static final int qmui_icon_topbar_back = 0x7f070133;
    public static final int qmui_popup_arrow_down = 0x7f070134;
    public static final int qmui_popup_bg = 0x7f070135;
    public static final int qmui_s_checkbox = 0x7f070136;
    public static final int qmui_s_icon_switch = 0x7f070137;
    public static final int qmui_s_list_item_bg_1 = 0x7f070138;
    public static final int qmui_s_list_item_bg_2 = 0x7f070139;
    public static final int qmui_s_switch_thumb = 0x7f07013a;
    public static final int qmui_s_switch_track = 0x7f07013b;
    public static final int qmui_switch_thumb = 0x7f07013c;
    public static final int qmui_switch_thumb_checked = 0x7f07013d;
    public static final int qmui_switch_track = 0x7f07013e;
    public static final int qmui_switch_track_checked = 0x7f07013f;
    public static final int qmui_tips_point = 0x7f070140;
    /**
     * These four are declared without initializers, so they are blank finals rather than
     * compile-time constants. The compiler cannot inline them into other classes, and they cannot
     * serve as switch case labels. Every read goes through this class at runtime and triggers its
     * static initialization first.
     */
    public static final int shadow_bottom;
    public static final int shadow_left;
    public static final int shadow_right;
    public static final int shadow_top;
    /**
     * The ordinary inline constants resume after the shadow group. This value directly follows
     * shadow_top's 0x7f070146, so the ascending order holds across the mixed declaration styles.
     */
    public static final int test_custom_background = 0x7f070147;
    public static final int tooltip_frame_dark = 0x7f070148;
    public static final int tooltip_frame_light = 0x7f070149;

    static {
        // Java requires each blank static final to be assigned exactly once during class
        // initialization. Leaving out any of these assignments, or adding a second one, is a
        // compile error. The four values run consecutively from 0x7f070143 to 0x7f070146, sitting
        // between qmui_tips_point and test_custom_background.
        shadow_bottom = 0x7f070143;
        shadow_left = 0x7f070144;
        shadow_right = 0x7f070145;
        shadow_top = 0x7f070146;
    }

    /**
     * The constructor is private and empty so that no instance can be created. All access goes
     * through the static fields.
     */
    private R$drawable() {}
}
