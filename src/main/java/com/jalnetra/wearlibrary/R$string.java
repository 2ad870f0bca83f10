package com.jalnetra.wearlibrary;

/**
 * Each field is an Android string resource ID that code passes to calls such as getString or
 * setText instead of a literal text. The values follow the platform's packed 0xPPTTEEEE layout:
 * package byte, type byte, then a 16-bit entry index. Every value here shares the same upper 16
 * bits, so only the entry index differs between fields.
 */
public final class R$string {
  /**
   * 2131820544 is 0x7F110000 in hex: package 0x7F, type 0x11, entry 0. Each later field adds to
   * the entry index, so 2131820545 is entry 1. These fields are compile-time constants, so javac
   * copies the numbers into every class that reads them. If a value here changes, those classes
   * keep the old number until they are recompiled.
   */
  public static final int a11y_no_data = 2131820544;
  
  public static final int a11y_no_permission = 2131820545;
  
  public static final int a11y_template_range = 2131820546;
  
  public static final int abc_action_bar_home_description = 2131820547;
  
  public static final int abc_action_bar_up_description = 2131820548;
  
  public static final int abc_action_menu_overflow_description = 2131820549;
  
  public static final int abc_action_mode_done = 2131820550;
  
  public static final int abc_activity_chooser_view_see_all = 2131820551;
  
  public static final int abc_activitychooserview_choose_application = 2131820552;
  
  public static final int abc_capital_off = 2131820553;
  
  public static final int abc_capital_on = 2131820554;
  
  public static final int abc_font_family_body_1_material = 2131820555;
  
  public static final int abc_font_family_body_2_material = 2131820556;
  
  public static final int abc_font_family_button_material = 2131820557;
  
  public static final int abc_font_family_caption_material = 2131820558;
  
  public static final int abc_font_family_display_1_material = 2131820559;
  
  public static final int abc_font_family_display_2_material = 2131820560;
  
  public static final int abc_font_family_display_3_material = 2131820561;
  
  public static final int abc_font_family_display_4_material = 2131820562;
  
  public static final int abc_font_family_headline_material = 2131820563;
  
  public static final int abc_font_family_menu_material = 2131820564;
  
  public static final int abc_font_family_subhead_material = 2131820565;
  
  public static final int abc_font_family_title_material = 2131820566;
  
  public static final int abc_search_hint = 2131820567;
  
  public static final int abc_searchview_description_clear = 2131820568;
  
  public static final int abc_searchview_description_query = 2131820569;
  
  public static final int abc_searchview_description_search = 2131820570;
  
  public static final int abc_searchview_description_submit = 2131820571;
  
  public static final int abc_searchview_description_voice = 2131820572;
  
  public static final int abc_shareactionprovider_share_with = 2131820573;
  
  public static final int abc_shareactionprovider_share_with_application = 2131820574;
  
  public static final int abc_toolbar_collapse_description = 2131820575;
  
  /**
   * The IDs rise with the names in alphabetical order but are not contiguous. No code should
   * compute one ID from another by adding an offset; always refer to the named field.
   */
  public static final int account_action_required = 2131820577;
  
  public static final int app_name = 2131820578;
  
  public static final int application_settings = 2131820580;
  
  public static final int apps_collection = 2131820581;
  
  public static final int banner_flat_bundle = 2131820582;
  
  public static final int banner_get_bundle = 2131820583;
  
  /**
   * The buttons_rect_* and buttons_round_* fields form two parallel name sets, one for rectangular
   * placements and one for round ones. Only the round set has _upper and _lower variants, so the
   * two sets cannot be mapped one-to-one by name.
   */
  public static final int buttons_rect_bottom_center = 2131820584;
  
  public static final int buttons_rect_bottom_left = 2131820585;
  
  public static final int buttons_rect_bottom_right = 2131820586;
  
  public static final int buttons_rect_left_bottom = 2131820587;
  
  public static final int buttons_rect_left_center = 2131820588;
  
  public static final int buttons_rect_left_top = 2131820589;
  
  public static final int buttons_rect_right_bottom = 2131820590;
  
  public static final int buttons_rect_right_center = 2131820591;
  
  public static final int buttons_rect_right_top = 2131820592;
  
  public static final int buttons_rect_top_center = 2131820593;
  
  public static final int buttons_rect_top_left = 2131820594;
  
  public static final int buttons_rect_top_right = 2131820595;
  
  public static final int buttons_round_bottom_center = 2131820596;
  
  public static final int buttons_round_bottom_left = 2131820597;
  
  public static final int buttons_round_bottom_left_lower = 2131820598;
  
  public static final int buttons_round_bottom_left_upper = 2131820599;
  
  public static final int buttons_round_bottom_right = 2131820600;
  
  public static final int buttons_round_bottom_right_lower = 2131820601;
  
  public static final int buttons_round_bottom_right_upper = 2131820602;
  
  public static final int buttons_round_center_left = 2131820603;
  
  public static final int buttons_round_center_right = 2131820604;
  
  public static final int buttons_round_top_center = 2131820605;
  
  public static final int buttons_round_top_left = 2131820606;
  
  public static final int buttons_round_top_left_lower = 2131820607;
  
  public static final int buttons_round_top_left_upper = 2131820608;
  
  public static final int buttons_round_top_right = 2131820609;
  
  public static final int buttons_round_top_right_lower = 2131820610;
  
  public static final int buttons_round_top_right_upper = 2131820611;
  
  /**
   * Fields named common_google_play_services_* and common_signin_* follow the naming used by the
   * Google Play services client library. Renaming them here would not rename the resources they
   * point to.
   */
  public static final int common_google_play_services_enable_button = 2131820612;
  
  public static final int common_google_play_services_enable_text = 2131820613;
  
  public static final int common_google_play_services_enable_title = 2131820614;
  
  public static final int common_google_play_services_install_button = 2131820615;
  
  public static final int common_google_play_services_install_text = 2131820616;
  
  public static final int common_google_play_services_install_title = 2131820617;
  
  public static final int common_google_play_services_notification_channel_name = 2131820618;
  
  public static final int common_google_play_services_notification_ticker = 2131820619;
  
  public static final int common_google_play_services_unknown_issue = 2131820620;
  
  public static final int common_google_play_services_unsupported_text = 2131820621;
  
  public static final int common_google_play_services_update_button = 2131820622;
  
  public static final int common_google_play_services_update_text = 2131820623;
  
  public static final int common_google_play_services_update_title = 2131820624;
  
  public static final int common_google_play_services_updating_text = 2131820625;
  
  public static final int common_google_play_services_wear_update_text = 2131820626;
  
  public static final int common_open_on_phone = 2131820627;
  
  public static final int common_signin_button_text = 2131820628;
  
  public static final int common_signin_button_text_long = 2131820629;
  
  public static final int community_discourse = 2131820631;
  
  public static final int community_facebook = 2131820632;
  
  /**
   * These names use camelCase, unlike the snake_case fields around them. Java code must spell them
   * exactly as written, because the field name has to match the resource name.
   */
  public static final int complicationDrawable_noDataText = 2131820633;
  
  public static final int complicationDrawable_textTypeface = 2131820634;
  
  public static final int complicationDrawable_titleTypeface = 2131820635;
  
  public static final int dismiss_overlay_button_label = 2131820636;
  
  public static final int fifty_percent_off_notification_message = 2131820643;
  
  public static final int fifty_percent_off_notification_text = 2131820644;
  
  public static final int fifty_percent_off_second_notification_text = 2131820645;
  
  public static final int full_version_includes = 2131820647;
  
  public static final int generic_cancel = 2131820648;
  
  public static final int generic_yes = 2131820649;
  
  public static final int google_sign_in_cancelled = 2131820651;
  
  public static final int google_sign_in_failed = 2131820652;
  
  public static final int google_sign_in_network_error = 2131820653;
  
  public static final int navigation_drawer_close = 2131820654;
  
  public static final int navigation_drawer_content_description = 2131820655;
  
  public static final int navigation_drawer_open = 2131820656;
  
  public static final int new_notification_message = 2131820657;
  
  public static final int new_notification_title = 2131820658;
  
  public static final int not_set = 2131820659;
  
  public static final int ok = 2131820660;
  
  public static final int pref_show_notifications_on_upgrade = 2131820661;
  
  public static final int pref_show_notifications_on_upgrade_summary = 2131820662;
  
  public static final int pref_vibrate_in_theater_mode = 2131820663;
  
  public static final int pref_vibrate_in_theater_mode_summary = 2131820664;
  
  public static final int refresh_account = 2131820665;
  
  public static final int resignin_required = 2131820666;
  
  public static final int search_menu_title = 2131820667;
  
  public static final int settings_app_theme = 2131820669;
  
  public static final int settings_app_theme_dark = 2131820670;
  
  public static final int settings_app_theme_default = 2131820671;
  
  public static final int settings_app_theme_light = 2131820672;
  
  public static final int settings_card_sound_default = 2131820673;
  
  public static final int settings_card_sound_off = 2131820674;
  
  public static final int settings_card_sound_volume_default = 2131820675;
  
  public static final int settings_card_sound_volume_loud = 2131820676;
  
  public static final int settings_card_sound_volume_moderate = 2131820677;
  
  public static final int settings_card_sound_volume_quiet = 2131820678;
  
  public static final int settings_keyboard_category = 2131820679;
  
  public static final int settings_keyboard_language = 2131820680;
  
  /**
   * The settings_keyboard_language_* suffixes are used exactly as they stand. The set has its own
   * _default entry plus an en_mini variant, so code that iterates over languages by name must
   * account for both.
   */
  public static final int settings_keyboard_language_ar = 2131820681;
  
  public static final int settings_keyboard_language_de = 2131820682;
  
  public static final int settings_keyboard_language_default = 2131820683;
  
  public static final int settings_keyboard_language_en = 2131820684;
  
  public static final int settings_keyboard_language_en_mini = 2131820685;
  
  public static final int settings_keyboard_language_es = 2131820686;
  
  public static final int settings_keyboard_language_fn = 2131820687;
  
  public static final int settings_keyboard_language_fr = 2131820688;
  
  public static final int settings_keyboard_language_he = 2131820689;
  
  public static final int settings_keyboard_language_it = 2131820690;
  
  public static final int settings_keyboard_language_ru = 2131820691;
  
  public static final int settings_keyboard_language_se = 2131820692;
  
  public static final int settings_keyboard_predictions = 2131820693;
  
  public static final int settings_keyboard_predictions_summary = 2131820694;
  
  public static final int settings_keyboard_size = 2131820695;
  
  public static final int settings_keyboard_size_summary = 2131820696;
  
  public static final int settings_keyboard_vibrate = 2131820697;
  
  public static final int settings_keyboard_vibrate_summary = 2131820698;
  
  public static final int settings_theme = 2131820699;
  
  public static final int shop_app_flat_description = 2131820700;
  
  public static final int shop_app_flat_description_33 = 2131820701;
  
  public static final int shop_app_flat_description_33_xmas = 2131820702;
  
  public static final int shop_app_upgrade_to_flat_description = 2131820703;
  
  public static final int shop_choose = 2131820704;
  
  public static final int shop_flat = 2131820705;
  
  public static final int shop_full_version = 2131820706;
  
  public static final int shop_full_version_appname_includes = 2131820707;
  
  public static final int shop_full_version_description = 2131820708;
  
  public static final int shop_full_version_description_50 = 2131820709;
  
  public static final int shop_future_apps = 2131820710;
  
  public static final int shop_future_apps_text = 2131820711;
  
  public static final int sign_in_on_phone_required = 2131820712;
  
  public static final int standalone_watchapp_warning = 2131820713;
  
  public static final int status_android_wear_outdated = 2131820714;
  
  public static final int status_bar_notification_info_overflow = 2131820715;
  
  public static final int status_connected = 2131820716;
  
  public static final int status_connected_text = 2131820717;
  
  public static final int status_connecting = 2131820718;
  
  public static final int status_connecting_text = 2131820719;
  
  public static final int status_connection_error = 2131820720;
  
  public static final int status_install_aw2 = 2131820721;
  
  public static final int status_install_error = 2131820722;
  
  public static final int status_installing = 2131820723;
  
  public static final int status_installing_message = 2131820724;
  
  public static final int status_no_android_wear = 2131820725;
  
  public static final int status_no_android_wear_but_samsung = 2131820726;
  
  public static final int status_no_connection = 2131820727;
  
  public static final int status_not_connected = 2131820728;
  
  public static final int status_updating = 2131820729;
  
  public static final int status_updating_message = 2131820730;
  
  public static final int tap_to_record = 2131820731;
  
  public static final int time_difference_now = 2131820732;
  
  public static final int time_difference_short_days_and_hours = 2131820733;
  
  public static final int time_difference_short_hours_and_minutes = 2131820734;
  
  public static final int upgrade = 2131820735;
  
  public static final int user_defined = 2131820736;
  
  public static final int user_pattern = 2131820737;
  
  public static final int version_essentials = 2131820738;
  
  public static final int version_flat = 2131820739;
  
  public static final int version_free = 2131820740;
  
  public static final int version_full = 2131820741;
  
  public static final int vibrate_default = 2131820742;
  
  public static final int vibrate_extra_long = 2131820743;
  
  public static final int vibrate_long = 2131820744;
  
  public static final int vibrate_long_long = 2131820745;
  
  public static final int vibrate_long_long_long = 2131820746;
  
  public static final int vibrate_off = 2131820747;
  
  public static final int vibrate_pulse = 2131820748;
  
  public static final int vibrate_record = 2131820749;
  
  /**
   * The vibrate_* entries are separate resources, not an ordered scale. Their alphabetical order
   * does not follow the length or strength of the vibration, so code must not rank patterns by
   * comparing these IDs.
   */
  public static final int vibrate_rhythm1 = 2131820750;
  
  public static final int vibrate_rhythm2 = 2131820751;
  
  public static final int vibrate_rhythm3 = 2131820752;
  
  public static final int vibrate_short = 2131820753;
  
  public static final int vibrate_short_short = 2131820754;
  
  public static final int vibrate_short_short_short = 2131820755;
  
  public static final int xmas_offer_notification_text = 2131820757;
}
