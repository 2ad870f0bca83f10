package com.jalnetra.googleapis;

/**
 * Holds int ids for string resources, which are passed to calls such as getString. The layout is
 * the same as for drawables, but the type byte is 0x11, so every value lies in 0x7f110000 to
 * 0x7f11ffff. A value with another type byte would resolve to a resource of the wrong kind or
 * throw Resources.NotFoundException. These are compile-time constants copied into callers, so each
 * reading class must be rebuilt after an edit.
 */
public final class R$string{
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
