package com.jalnetra.wearlibrary;

public final class R {

    public static final class layout {

        public static final int abc_action_bar_title_item = 2131558400;

        public static final int abc_action_bar_up_container = 2131558401;

        public static final int abc_action_menu_item_layout = 2131558402;

        public static final int abc_action_menu_layout = 2131558403;

        public static final int abc_action_mode_bar = 2131558404;

        public static final int abc_action_mode_close_item_material = 2131558405;

        public static final int abc_activity_chooser_view = 2131558406;

        public static final int abc_activity_chooser_view_list_item = 2131558407;

        public static final int abc_alert_dialog_button_bar_material = 2131558408;

        public static final int abc_alert_dialog_material = 2131558409;

        public static final int abc_alert_dialog_title_material = 2131558410;

        public static final int abc_dialog_title_material = 2131558411;

        public static final int abc_expanded_menu_layout = 2131558412;

        public static final int abc_list_menu_item_checkbox = 2131558413;

        public static final int abc_list_menu_item_icon = 2131558414;

        public static final int abc_list_menu_item_layout = 2131558415;

        public static final int abc_list_menu_item_radio = 2131558416;

        public static final int abc_popup_menu_header_item_layout = 2131558417;

        public static final int abc_popup_menu_item_layout = 2131558418;

        public static final int abc_screen_content_include = 2131558419;

        public static final int abc_screen_simple = 2131558420;

        public static final int abc_screen_simple_overlay_action_mode = 2131558421;

        public static final int abc_screen_toolbar = 2131558422;

        public static final int abc_search_dropdown_item_icons_2line = 2131558423;

        public static final int abc_search_view = 2131558424;

        public static final int abc_select_dialog_material = 2131558425;

        public static final int abc_tooltip = 2131558426;

        public static final int accept_deny_dialog = 2131558427;

        public static final int action_drawer_item_view = 2131558428;

        public static final int action_drawer_peek_view = 2131558429;

        public static final int action_drawer_title_view = 2131558430;

        public static final int activity_app = 2131558431;

        public static final int activity_app_apps_card = 2131558432;

        public static final int activity_app_apps_promo_card = 2131558433;

        public static final int activity_app_card = 2131558434;

        public static final int activity_app_drawer = 2131558435;

        public static final int activity_app_status_card = 2131558436;

        public static final int activity_app_version_card = 2131558437;

        public static final int activity_settings = 2131558438;

        public static final int alert_dialog_wearable = 2131558439;

        public static final int app_item = 2131558440;

        public static final int decomposition_config_activity = 2131558441;

        public static final int dialog_community_entry = 2131558442;

        public static final int dialog_record_vibrate = 2131558443;

        public static final int dialog_shop_popup = 2131558444;

        public static final int dialog_shop_popup_app_item = 2131558445;

        public static final int dialog_shop_popup_entry = 2131558446;

        public static final int dialog_whatsnew_item = 2131558447;

        public static final int dismiss_overlay = 2131558448;

        public static final int navigation_drawer_item_view = 2131558449;

        public static final int navigation_drawer_view = 2131558450;

        public static final int notification_action = 2131558451;

        public static final int notification_action_tombstone = 2131558452;

        public static final int notification_media_action = 2131558453;

        public static final int notification_media_cancel_action = 2131558454;

        public static final int notification_template_big_media = 2131558455;

        public static final int notification_template_big_media_custom = 2131558456;

        public static final int notification_template_big_media_narrow = 2131558457;

        public static final int notification_template_big_media_narrow_custom = 2131558458;

        public static final int notification_template_custom_big = 2131558459;

        public static final int notification_template_icon_group = 2131558460;

        public static final int notification_template_lines_media = 2131558461;

        public static final int notification_template_media = 2131558462;

        public static final int notification_template_media_custom = 2131558463;

        public static final int notification_template_part_chronometer = 2131558464;

        public static final int notification_template_part_time = 2131558465;

        public static final int overlay_confirmation = 2131558466;

        public static final int select_dialog_item_material = 2131558467;

        public static final int select_dialog_multichoice_material = 2131558468;

        public static final int select_dialog_singlechoice_material = 2131558469;

        public static final int single_page_nav_drawer_1_item = 2131558470;

        public static final int single_page_nav_drawer_2_item = 2131558471;

        public static final int single_page_nav_drawer_3_item = 2131558472;

        public static final int single_page_nav_drawer_4_item = 2131558473;

        public static final int single_page_nav_drawer_5_item = 2131558474;

        public static final int single_page_nav_drawer_6_item = 2131558475;

        public static final int single_page_nav_drawer_7_item = 2131558476;

        public static final int single_page_nav_drawer_peek_view = 2131558477;

        public static final int support_simple_spinner_dropdown_item = 2131558478;

        public static final int watch_card_content = 2131558479;

        public static final int wearable_drawer_view = 2131558480;

    }

    public static final class id {

        public static final int action0 = 2131361798;

        public static final int action_bar = 2131361799;

        public static final int action_bar_activity_content = 2131361800;

        public static final int action_bar_container = 2131361801;

        public static final int action_bar_root = 2131361802;

        public static final int action_bar_spinner = 2131361803;

        public static final int action_bar_subtitle = 2131361804;

        public static final int action_bar_title = 2131361805;

        public static final int action_container = 2131361806;

        public static final int action_context_bar = 2131361807;

        public static final int action_divider = 2131361808;

        public static final int action_image = 2131361809;

        public static final int action_menu_divider = 2131361810;

        public static final int action_menu_presenter = 2131361811;

        public static final int action_mode_bar = 2131361812;

        public static final int action_mode_bar_stub = 2131361813;

        public static final int action_mode_close_button = 2131361814;

        public static final int action_text = 2131361815;

        public static final int actions = 2131361816;

        public static final int activity_chooser_view_content = 2131361817;

        public static final int add = 2131361818;

        public static final int adjust_height = 2131361819;

        public static final int adjust_width = 2131361820;

        public static final int alertTitle = 2131361821;

        public static final int all = 2131361822;

        public static final int animatedWrapperContainer = 2131361824;

        public static final int appAppsCardButton = 2131361825;

        public static final int appAppsCardDetails = 2131361826;

        public static final int appAppsCardExpand = 2131361827;

        public static final int appAppsCardSummary = 2131361828;

        public static final int appAppsCardSummaryList = 2131361829;

        public static final int appAppsCardTitle = 2131361830;

        public static final int appAppsPromoCardDetails = 2131361831;

        public static final int appAppsPromoCardExpand = 2131361832;

        public static final int appAppsPromoCardSummary = 2131361833;

        public static final int appAppsPromoCardSummaryList = 2131361834;

        public static final int appAppsPromoCardTitle = 2131361835;

        public static final int appCardContainer = 2131361836;

        public static final int appCardContent = 2131361837;

        public static final int appDrawerContent = 2131361838;

        public static final int appDrawerLayout = 2131361839;

        public static final int appDrawerToolbar = 2131361840;

        public static final int appItemIcon = 2131361841;

        public static final int appItemSubTitle = 2131361842;

        public static final int appItemTitle = 2131361843;

        public static final int appMain = 2131361844;

        public static final int appScrollView = 2131361845;

        public static final int appStatusCardText = 2131361846;

        public static final int appToolbar = 2131361847;

        public static final int appVersionCardButton = 2131361848;

        public static final int appVersionCardExpand = 2131361849;

        public static final int appVersionCardIcon = 2131361850;

        public static final int appVersionCardSummary = 2131361851;

        public static final int appVersionCardTitle = 2131361852;

        public static final int appWatchImage1 = 2131361853;

        public static final int appWatchImage2 = 2131361854;

        public static final int appWatchImageBackground = 2131361855;

        public static final int async = 2131361856;

        public static final int auto = 2131361857;

        public static final int blocking = 2131361859;

        public static final int bottom = 2131361860;

        public static final int butt = 2131361861;

        public static final int buttonPanel = 2131361862;

        public static final int cancel_action = 2131361863;

        public static final int center = 2131361864;

        public static final int center_horizontal = 2131361865;

        public static final int center_vertical = 2131361866;

        public static final int checkbox = 2131361867;

        public static final int chronometer = 2131361868;

        public static final int clip_horizontal = 2131361869;

        public static final int clip_vertical = 2131361870;

        public static final int communityIcon = 2131361872;

        public static final int communityName = 2131361873;

        public static final int configView = 2131361874;

        public static final int contentPanel = 2131361875;

        public static final int custom = 2131361876;

        public static final int customPanel = 2131361877;

        public static final int dark = 2131361878;

        public static final int dashed = 2131361879;

        public static final int decor_content_parent = 2131361880;

        public static final int default_activity_button = 2131361881;

        public static final int dismiss_overlay_button = 2131361883;

        public static final int dismiss_overlay_explain = 2131361884;

        public static final int edit_query = 2131361885;

        public static final int end = 2131361886;

        public static final int end_padder = 2131361887;

        public static final int expand_activities_button = 2131361888;

        public static final int expanded_menu = 2131361889;

        public static final int fill = 2131361890;

        public static final int fill_horizontal = 2131361891;

        public static final int fill_vertical = 2131361892;

        public static final int fit = 2131361893;

        public static final int forever = 2131361894;

        public static final int height = 2131361895;

        public static final int home = 2131361896;

        public static final int icon = 2131361898;

        public static final int icon_group = 2131361899;

        public static final int icon_only = 2131361900;

        public static final int image = 2131361902;

        public static final int info = 2131361903;

        public static final int italic = 2131361904;

        public static final int item_touch_helper_previous_elevation = 2131361905;

        public static final int left = 2131361906;

        public static final int light = 2131361907;

        public static final int line1 = 2131361908;

        public static final int line3 = 2131361909;

        public static final int listMode = 2131361910;

        public static final int list_item = 2131361911;

        public static final int media_actions = 2131361913;

        public static final int message = 2131361919;

        public static final int multi_page = 2131361921;

        public static final int multiply = 2131361922;

        public static final int nested_icon = 2131361923;

        public static final int none = 2131361925;

        public static final int normal = 2131361926;

        public static final int notification_background = 2131361927;

        public static final int notification_main_column = 2131361928;

        public static final int notification_main_column_container = 2131361929;

        public static final int parentPanel = 2131361930;

        public static final int progress_circular = 2131361931;

        public static final int progress_horizontal = 2131361932;

        public static final int radio = 2131361933;

        public static final int right = 2131361934;

        public static final int right_icon = 2131361935;

        public static final int right_side = 2131361936;

        public static final int round = 2131361937;

        public static final int screen = 2131361938;

        public static final int scrollIndicatorDown = 2131361939;

        public static final int scrollIndicatorUp = 2131361940;

        public static final int scrollView = 2131361941;

        public static final int search_badge = 2131361942;

        public static final int search_bar = 2131361943;

        public static final int search_button = 2131361944;

        public static final int search_close_btn = 2131361945;

        public static final int search_edit_frame = 2131361946;

        public static final int search_go_btn = 2131361947;

        public static final int search_mag_icon = 2131361948;

        public static final int search_plate = 2131361949;

        public static final int search_src_text = 2131361950;

        public static final int search_voice_btn = 2131361951;

        public static final int select_dialog_listview = 2131361952;

        public static final int settingsToolbar = 2131361953;

        public static final int shopPopupAppItemFeatures = 2131361954;

        public static final int shopPopupAppItemIcon = 2131361955;

        public static final int shopPopupAppItemTitle = 2131361956;

        public static final int shopPopupEntries = 2131361957;

        public static final int shopPopupEntryButton = 2131361958;

        public static final int shopPopupEntryDescription = 2131361959;

        public static final int shopPopupEntryDownButton = 2131361960;

        public static final int shopPopupEntryExpandLayout = 2131361961;

        public static final int shopPopupEntryExpandText = 2131361962;

        public static final int shopPopupEntryIcon = 2131361963;

        public static final int shopPopupEntryImages = 2131361964;

        public static final int shopPopupEntryPrice = 2131361965;

        public static final int shopPopupEntrySpecialImage = 2131361966;

        public static final int shopPopupEntryText = 2131361967;

        public static final int shopPopupErrorMessage = 2131361968;

        public static final int shopPopupHelpMessage = 2131361969;

        public static final int shopPopupScrollView = 2131361970;

        public static final int shortcut = 2131361971;

        public static final int single_page = 2131361975;

        public static final int solid = 2131361976;

        public static final int spacer = 2131361977;

        public static final int split_action_bar = 2131361978;

        public static final int square = 2131361979;

        public static final int src_atop = 2131361980;

        public static final int src_in = 2131361981;

        public static final int src_over = 2131361982;

        public static final int standard = 2131361983;

        public static final int start = 2131361984;

        public static final int status_bar_latest_event_content = 2131361985;

        public static final int submenuarrow = 2131361986;

        public static final int submit_area = 2131361987;

        public static final int tabMode = 2131361988;

        public static final int tag_transition_group = 2131361989;

        public static final int text = 2131361990;

        public static final int text2 = 2131361991;

        public static final int textSpacerNoButtons = 2131361992;

        public static final int textSpacerNoTitle = 2131361993;

        public static final int time = 2131361994;

        public static final int title = 2131361995;

        public static final int titleDividerNoCustom = 2131361996;

        public static final int title_template = 2131361997;

        public static final int top = 2131361998;

        public static final int topPanel = 2131361999;

        public static final int uniform = 2131362000;

        public static final int up = 2131362001;

        public static final int vibratePatternImageView = 2131362003;

        public static final int wearable_support_action_drawer_expand_icon = 2131362004;

        public static final int wearable_support_action_drawer_item_icon = 2131362005;

        public static final int wearable_support_action_drawer_item_text = 2131362006;

        public static final int wearable_support_action_drawer_peek_action_icon = 2131362007;

        public static final int wearable_support_action_drawer_title = 2131362008;

        public static final int wearable_support_confirmation_overlay_image = 2131362009;

        public static final int wearable_support_confirmation_overlay_message = 2131362010;

        public static final int wearable_support_drawer_view_peek_container = 2131362011;

        public static final int wearable_support_drawer_view_peek_icon = 2131362012;

        public static final int wearable_support_nav_drawer_icon_0 = 2131362013;

        public static final int wearable_support_nav_drawer_icon_1 = 2131362014;

        public static final int wearable_support_nav_drawer_icon_2 = 2131362015;

        public static final int wearable_support_nav_drawer_icon_3 = 2131362016;

        public static final int wearable_support_nav_drawer_icon_4 = 2131362017;

        public static final int wearable_support_nav_drawer_icon_5 = 2131362018;

        public static final int wearable_support_nav_drawer_icon_6 = 2131362019;

        public static final int wearable_support_nav_drawer_text = 2131362020;

        public static final int wearable_support_navigation_drawer_item_icon = 2131362021;

        public static final int wearable_support_navigation_drawer_item_text = 2131362022;

        public static final int wearable_support_navigation_drawer_page_indicator = 2131362023;

        public static final int wearable_support_navigation_drawer_view_pager = 2131362024;

        public static final int wearable_support_overlay_confirmation = 2131362025;

        public static final int whatsNewItemAppCollection = 2131362026;

        public static final int whatsNewItemAppLayout = 2131362027;

        public static final int whatsNewItemAppStrip = 2131362028;

        public static final int whatsNewItemCollectionHeader = 2131362029;

        public static final int whatsNewItemHeader = 2131362030;

        public static final int whatsNewItemIcon = 2131362031;

        public static final int whatsNewItemSubTitle = 2131362032;

        public static final int whatsNewItemText = 2131362033;

        public static final int whatsNewItemTitle = 2131362034;

        public static final int wide = 2131362035;

        public static final int width = 2131362036;

        public static final int wrap_content = 2131362038;

        public static final int settingsContent = 0x7f0a00f7;
    }

/**
 * Each field is an Android string resource ID that code passes to calls such as getString or
 * setText instead of a literal text. The values follow the platform's packed 0xPPTTEEEE layout:
 * package byte, type byte, then a 16-bit entry index. Every value here shares the same upper 16
 * bits, so only the entry index differs between fields.
 */
public static final class string {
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

    public static final class color {

        public static final int appBackground1 = 0x7f060000;

        public static final int colorPrimary = 0x7f060001;

        public static final int colorPrimaryDark = 0x7f060002;

        public static final int watchBackground = 0x7f060003;

        public static final int watchText = 0x7f060004;
    }

    public static final class drawable {

        public static final int community_discourse = 0x7f0800be;

        public static final int community_facebook = 0x7f0800bf;
    }
}
