package com.jalnetra.googleapis;

public final class R {

/**
 * Holds int ids for string resources, which are passed to calls such as getString. The layout is
 * the same as for drawables, but the type byte is 0x11, so every value lies in 0x7f110000 to
 * 0x7f11ffff. A value with another type byte would resolve to a resource of the wrong kind or
 * throw Resources.NotFoundException. These are compile-time constants copied into callers, so each
 * reading class must be rebuilt after an edit.
 */
public static final class string {
	/**
	 * Entry 0x0000 starts the string table. Indices rise with the alphabetical order of the names.
	 */
	public static final int a11y_no_data = 0x7f110000;
	public static final int a11y_no_permission = 0x7f110001;
	public static final int a11y_template_range = 0x7f110002;
	public static final int abc_action_bar_home_description = 0x7f110003;
	public static final int abc_action_bar_up_description = 0x7f110004;
	public static final int abc_action_menu_overflow_description = 0x7f110005;
	public static final int abc_action_mode_done = 0x7f110006;
	public static final int abc_activity_chooser_view_see_all = 0x7f110007;
	public static final int abc_activitychooserview_choose_application = 0x7f110008;
	public static final int abc_capital_off = 0x7f110009;
	public static final int abc_capital_on = 0x7f11000a;
	public static final int abc_font_family_body_1_material = 0x7f11000b;
	public static final int abc_font_family_body_2_material = 0x7f11000c;
	public static final int abc_font_family_button_material = 0x7f11000d;
	public static final int abc_font_family_caption_material = 0x7f11000e;
	public static final int abc_font_family_display_1_material = 0x7f11000f;
	public static final int abc_font_family_display_2_material = 0x7f110010;
	public static final int abc_font_family_display_3_material = 0x7f110011;
	public static final int abc_font_family_display_4_material = 0x7f110012;
	public static final int abc_font_family_headline_material = 0x7f110013;
	public static final int abc_font_family_menu_material = 0x7f110014;
	public static final int abc_font_family_subhead_material = 0x7f110015;
	public static final int abc_font_family_title_material = 0x7f110016;
	public static final int abc_search_hint = 0x7f110017;
	public static final int abc_searchview_description_clear = 0x7f110018;
	public static final int abc_searchview_description_query = 0x7f110019;
	public static final int abc_searchview_description_search = 0x7f11001a;
	public static final int abc_searchview_description_submit = 0x7f11001b;
	public static final int abc_searchview_description_voice = 0x7f11001c;
	public static final int abc_shareactionprovider_share_with = 0x7f11001d;
	public static final int abc_shareactionprovider_share_with_application = 0x7f11001e;
	public static final int abc_toolbar_collapse_description = 0x7f11001f;
	/**
	 * The index jumps from 0x001f to 0x0021. Gaps are allowed, so no id can be computed from a
	 * neighbouring field.
	 */
	public static final int account_action_required = 0x7f110021;
	public static final int app_name = 0x7f110022;
	public static final int buttons_rect_bottom_center = 0x7f110028;
	public static final int buttons_rect_bottom_left = 0x7f110029;
	public static final int buttons_rect_bottom_right = 0x7f11002a;
	public static final int buttons_rect_left_bottom = 0x7f11002b;
	public static final int buttons_rect_left_center = 0x7f11002c;
	public static final int buttons_rect_left_top = 0x7f11002d;
	public static final int buttons_rect_right_bottom = 0x7f11002e;
	public static final int buttons_rect_right_center = 0x7f11002f;
	public static final int buttons_rect_right_top = 0x7f110030;
	public static final int buttons_rect_top_center = 0x7f110031;
	public static final int buttons_rect_top_left = 0x7f110032;
	public static final int buttons_rect_top_right = 0x7f110033;
	public static final int buttons_round_bottom_center = 0x7f110034;
	public static final int buttons_round_bottom_left = 0x7f110035;
	public static final int buttons_round_bottom_left_lower = 0x7f110036;
	public static final int buttons_round_bottom_left_upper = 0x7f110037;
	public static final int buttons_round_bottom_right = 0x7f110038;
	public static final int buttons_round_bottom_right_lower = 0x7f110039;
	public static final int buttons_round_bottom_right_upper = 0x7f11003a;
	public static final int buttons_round_center_left = 0x7f11003b;
	public static final int buttons_round_center_right = 0x7f11003c;
	public static final int buttons_round_top_center = 0x7f11003d;
	public static final int buttons_round_top_left = 0x7f11003e;
	public static final int buttons_round_top_left_lower = 0x7f11003f;
	public static final int buttons_round_top_left_upper = 0x7f110040;
	public static final int buttons_round_top_right = 0x7f110041;
	public static final int buttons_round_top_right_lower = 0x7f110042;
	public static final int buttons_round_top_right_upper = 0x7f110043;
	public static final int common_google_play_services_enable_button = 0x7f110044;
	public static final int common_google_play_services_enable_text = 0x7f110045;
	public static final int common_google_play_services_enable_title = 0x7f110046;
	public static final int common_google_play_services_install_button = 0x7f110047;
	public static final int common_google_play_services_install_text = 0x7f110048;
	public static final int common_google_play_services_install_title = 0x7f110049;
	public static final int common_google_play_services_notification_channel_name = 0x7f11004a;
	public static final int common_google_play_services_notification_ticker = 0x7f11004b;
	public static final int common_google_play_services_unknown_issue = 0x7f11004c;
	public static final int common_google_play_services_unsupported_text = 0x7f11004d;
	public static final int common_google_play_services_update_button = 0x7f11004e;
	public static final int common_google_play_services_update_text = 0x7f11004f;
	public static final int common_google_play_services_update_title = 0x7f110050;
	public static final int common_google_play_services_updating_text = 0x7f110051;
	public static final int common_google_play_services_wear_update_text = 0x7f110052;
	public static final int common_open_on_phone = 0x7f110053;
	public static final int common_signin_button_text = 0x7f110054;
	public static final int common_signin_button_text_long = 0x7f110055;
	/**
	 * The field name matches the resource name exactly, case included. A lookup by name through
	 * getIdentifier returns this same id.
	 */
	public static final int complicationDrawable_noDataText = 0x7f110059;
	public static final int complicationDrawable_textTypeface = 0x7f11005a;
	public static final int complicationDrawable_titleTypeface = 0x7f11005b;
	public static final int dismiss_overlay_button_label = 0x7f11005c;
	public static final int fifty_percent_off_notification_message = 0x7f110063;
	public static final int fifty_percent_off_notification_text = 0x7f110064;
	public static final int fifty_percent_off_second_notification_text = 0x7f110065;
	public static final int generic_cancel = 0x7f110068;
	public static final int generic_yes = 0x7f110069;
	public static final int google_sign_in_cancelled = 0x7f11006b;
	public static final int google_sign_in_failed = 0x7f11006c;
	public static final int google_sign_in_network_error = 0x7f11006d;
	public static final int navigation_drawer_content_description = 0x7f11006f;
	public static final int refresh_account = 0x7f110079;
	public static final int resignin_required = 0x7f11007a;
	public static final int search_menu_title = 0x7f11007b;
	public static final int settings_app_theme = 0x7f11007d;
	public static final int settings_app_theme_dark = 0x7f11007e;
	public static final int settings_app_theme_default = 0x7f11007f;
	public static final int settings_app_theme_light = 0x7f110080;
	/**
	 * The index jumps from 0x0080 to 0x009b. An id gives only a position in the table, not a count
	 * of strings.
	 */
	public static final int settings_theme = 0x7f11009b;
	public static final int sign_in_on_phone_required = 0x7f1100a8;
	public static final int status_bar_notification_info_overflow = 0x7f1100ab;
	public static final int time_difference_now = 0x7f1100bc;
	public static final int time_difference_short_days_and_hours = 0x7f1100bd;
	public static final int time_difference_short_hours_and_minutes = 0x7f1100be;
	/**
	 * The highest string entry here is 0xd5 (213), well inside the 16-bit entry field, whose
	 * maximum is 0xffff.
	 */
	public static final int xmas_offer_notification_text = 0x7f1100d5;
}

/**
 * Holds int ids for drawable resources, which are passed to Android calls such as
 * Resources.getDrawable. Each value uses the layout 0xPPTTEEEE: package byte 0x7f, type byte 0x08
 * for drawables, then a 16-bit entry index. Every field is a compile-time constant, so javac
 * copies the value into each class that reads it. A changed value does not reach those classes
 * until they are rebuilt.
 */
public static final class drawable {
	/**
	 * Entry index 0x0000 is the first drawable. Indices rise with the alphabetical order of the
	 * names below, and no two fields share a value.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080000;
	public static final int abc_action_bar_item_background_material = 0x7f080001;
	public static final int abc_btn_borderless_material = 0x7f080002;
	public static final int abc_btn_check_material = 0x7f080003;
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080004;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080005;
	public static final int abc_btn_colored_material = 0x7f080006;
	public static final int abc_btn_default_mtrl_shape = 0x7f080007;
	public static final int abc_btn_radio_material = 0x7f080008;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080009;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08000a;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08000b;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08000c;
	public static final int abc_cab_background_internal_bg = 0x7f08000d;
	public static final int abc_cab_background_top_material = 0x7f08000e;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f08000f;
	public static final int abc_control_background_material = 0x7f080010;
	public static final int abc_dialog_material_background = 0x7f080011;
	public static final int abc_edit_text_material = 0x7f080012;
	public static final int abc_ic_ab_back_material = 0x7f080013;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080014;
	public static final int abc_ic_clear_material = 0x7f080015;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080016;
	public static final int abc_ic_go_search_api_material = 0x7f080017;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080018;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080019;
	public static final int abc_ic_menu_overflow_material = 0x7f08001a;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08001b;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08001c;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08001d;
	public static final int abc_ic_search_api_material = 0x7f08001e;
	public static final int abc_ic_star_black_16dp = 0x7f08001f;
	public static final int abc_ic_star_black_36dp = 0x7f080020;
	public static final int abc_ic_star_black_48dp = 0x7f080021;
	public static final int abc_ic_star_half_black_16dp = 0x7f080022;
	public static final int abc_ic_star_half_black_36dp = 0x7f080023;
	public static final int abc_ic_star_half_black_48dp = 0x7f080024;
	public static final int abc_ic_voice_search_api_material = 0x7f080025;
	public static final int abc_item_background_holo_dark = 0x7f080026;
	public static final int abc_item_background_holo_light = 0x7f080027;
	public static final int abc_list_divider_mtrl_alpha = 0x7f080028;
	public static final int abc_list_focused_holo = 0x7f080029;
	public static final int abc_list_longpressed_holo = 0x7f08002a;
	public static final int abc_list_pressed_holo_dark = 0x7f08002b;
	public static final int abc_list_pressed_holo_light = 0x7f08002c;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f08002d;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f08002e;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f08002f;
	public static final int abc_list_selector_disabled_holo_light = 0x7f080030;
	public static final int abc_list_selector_holo_dark = 0x7f080031;
	public static final int abc_list_selector_holo_light = 0x7f080032;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080033;
	public static final int abc_popup_background_mtrl_mult = 0x7f080034;
	public static final int abc_ratingbar_indicator_material = 0x7f080035;
	public static final int abc_ratingbar_material = 0x7f080036;
	public static final int abc_ratingbar_small_material = 0x7f080037;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080038;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080039;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08003a;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08003b;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f08003c;
	public static final int abc_seekbar_thumb_material = 0x7f08003d;
	public static final int abc_seekbar_tick_mark_material = 0x7f08003e;
	public static final int abc_seekbar_track_material = 0x7f08003f;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f080040;
	public static final int abc_spinner_textfield_background_material = 0x7f080041;
	public static final int abc_switch_thumb_material = 0x7f080042;
	public static final int abc_switch_track_mtrl_alpha = 0x7f080043;
	public static final int abc_tab_indicator_material = 0x7f080044;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f080045;
	public static final int abc_text_cursor_material = 0x7f080046;
	public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080047;
	public static final int abc_text_select_handle_left_mtrl_light = 0x7f080048;
	public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080049;
	public static final int abc_text_select_handle_middle_mtrl_light = 0x7f08004a;
	public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08004b;
	public static final int abc_text_select_handle_right_mtrl_light = 0x7f08004c;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f08004d;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f08004e;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08004f;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080050;
	public static final int abc_textfield_search_material = 0x7f080051;
	public static final int abc_vector_test = 0x7f080052;
	public static final int accept_deny_dialog_negative_bg = 0x7f080053;
	public static final int accept_deny_dialog_positive_bg = 0x7f080054;
	public static final int account_alert = 0x7f080055;
	public static final int action_item_background = 0x7f080056;
	public static final int action_item_icon_background = 0x7f080057;
	/**
	 * The index jumps from 0x0057 to 0x005a, so the values are not contiguous. An id cannot be
	 * found by adding an offset to a neighbouring field.
	 */
	public static final int card_background = 0x7f08005a;
	public static final int card_frame = 0x7f08005b;
	public static final int card_frame_pressed = 0x7f08005c;
	public static final int close_button = 0x7f08005d;
	public static final int common_full_open_on_phone = 0x7f08005e;
	public static final int common_google_signin_btn_icon_dark = 0x7f08005f;
	public static final int common_google_signin_btn_icon_dark_focused = 0x7f080060;
	public static final int common_google_signin_btn_icon_dark_normal = 0x7f080061;
	public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080062;
	public static final int common_google_signin_btn_icon_disabled = 0x7f080063;
	public static final int common_google_signin_btn_icon_light = 0x7f080064;
	public static final int common_google_signin_btn_icon_light_focused = 0x7f080065;
	public static final int common_google_signin_btn_icon_light_normal = 0x7f080066;
	public static final int common_google_signin_btn_icon_light_normal_background = 0x7f080067;
	public static final int common_google_signin_btn_text_dark = 0x7f080068;
	public static final int common_google_signin_btn_text_dark_focused = 0x7f080069;
	public static final int common_google_signin_btn_text_dark_normal = 0x7f08006a;
	public static final int common_google_signin_btn_text_dark_normal_background = 0x7f08006b;
	public static final int common_google_signin_btn_text_disabled = 0x7f08006c;
	public static final int common_google_signin_btn_text_light = 0x7f08006d;
	public static final int common_google_signin_btn_text_light_focused = 0x7f08006e;
	public static final int common_google_signin_btn_text_light_normal = 0x7f08006f;
	public static final int common_google_signin_btn_text_light_normal_background = 0x7f080070;
	public static final int generic_confirmation = 0x7f080074;
	public static final int generic_confirmation_animation = 0x7f080075;
	public static final int googleg_disabled_color_18 = 0x7f080078;
	public static final int googleg_standard_color_18 = 0x7f080079;
	public static final int ic_add_white_24dp = 0x7f08007c;
	public static final int ic_cc_checkmark = 0x7f080080;
	public static final int ic_cc_clear = 0x7f080081;
	public static final int ic_cc_settings_button_bottom = 0x7f080082;
	public static final int ic_cc_settings_button_center = 0x7f080083;
	public static final int ic_cc_settings_button_e = 0x7f080084;
	public static final int ic_cc_settings_button_top = 0x7f080085;
	public static final int ic_expand_less_white_22 = 0x7f080087;
	public static final int ic_expand_more_white_22 = 0x7f080088;
	public static final int ic_full_cancel = 0x7f080089;
	public static final int ic_full_sad = 0x7f08008a;
	/**
	 * These ids are written in decimal but use the same layout. For example, 2131230860 is
	 * 0x7f08008c: 0x7f080000 (2131230720) plus entry 140. Both notations compile to the same int.
	 */
	public static final int ic_launcher_altimeter = 2131230860;
	public static final int ic_launcher_calendar = 2131230861;
	public static final int ic_launcher_compass = 2131230862;
	public static final int ic_launcher_documents = 2131230863;
	public static final int ic_launcher_instruments = 2131230864;
	public static final int ic_launcher_keyboard = 2131230865;
	public static final int ic_launcher_launcher = 2131230866;
	public static final int ic_launcher_mail = 2131230867;
	public static final int ic_launcher_messages = 2131230868;
	/**
	 * Back to hex: 0x7f080095 equals 2131230869, one above ic_launcher_messages. The ascending
	 * order holds across the change of notation.
	 */
	public static final int ic_launcher_more = 0x7f080095;
	public static final int ic_launcher_oximeter = 0x7f080096;
	public static final int ic_launcher_photos = 2131230871;
	public static final int ic_launcher_speedometer = 2131230872;
	public static final int ic_launcher_stopwatch = 2131230873;
	public static final int ic_launcher_tracker = 2131230874;
	public static final int ic_launcher_videos = 2131230875;
	/**
	 * 2131230877 is 0x7f08009d. Entry 0x9c, between this and ic_launcher_videos (0x9b), has no
	 * field in this class.
	 */
	public static final int ic_launcher_weather = 2131230877;
	public static final int ic_launcher_wib = 2131230878;
	public static final int ic_launcher_wifi = 2131230879;
	public static final int ic_launcher_youtube = 2131230880;
	/**
	 * Entry 0xa1 follows ic_launcher_youtube (2131230880, which is 0x7f0800a0). The decimal and
	 * hex runs form one ascending sequence.
	 */
	public static final int ic_more_horiz_24dp_wht = 0x7f0800a1;
	public static final int ic_more_vert_24dp_wht = 0x7f0800a2;
	public static final int notification_action_background = 0x7f0800a4;
	public static final int notification_bg = 0x7f0800a5;
	public static final int notification_bg_low = 0x7f0800a6;
	public static final int notification_bg_low_normal = 0x7f0800a7;
	public static final int notification_bg_low_pressed = 0x7f0800a8;
	public static final int notification_bg_normal = 0x7f0800a9;
	public static final int notification_bg_normal_pressed = 0x7f0800aa;
	public static final int notification_icon_background = 0x7f0800ab;
	public static final int notification_template_icon_bg = 0x7f0800ac;
	public static final int notification_template_icon_low_bg = 0x7f0800ad;
	public static final int notification_tile_bg = 0x7f0800ae;
	public static final int notify_panel_notification_icon_bg = 0x7f0800af;
	public static final int open_on_phone = 0x7f0800b0;
	public static final int open_on_phone_animation = 0x7f0800b1;
	public static final int preference_wrapped_icon = 0x7f0800b3;
	/**
	 * The highest drawable entry here is 0xbd. Every id starts with package byte 0x7f, so every
	 * value is positive as a signed 32-bit int.
	 */
	public static final int tooltip_frame_dark = 0x7f0800bc;
	public static final int tooltip_frame_light = 0x7f0800bd;
}
}
