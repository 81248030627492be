/*
 * Holds fixed integer ids in four groups, which the permission-request classes pass to Android's
 * resource APIs: a layout id to LayoutInflater.inflate, view ids to findViewById and string ids to
 * getString. Each field is a static final int set to a constant, so javac copies the value into
 * every class that reads it, and a changed value reaches those classes only after they are
 * recompiled. Each id is resolved against the running app's resources at the call that takes it.
 * An id with no matching resource therefore fails at that call rather than here.
 */
package com.zenberix.runtime;

/**
 * Declared final, so the class cannot be subclassed; all of its members are static and nothing in
 * it depends on an instance.
 */
public final class ResourceIds {

    /**
     * Animation ids, kept apart from the other groups; within this group the values rise in the
     * order listed.
     */
    public static final class AnimIds {

        public static final int abc_fade_in = 0x7f010000;

        public static final int abc_fade_out = 0x7f010001;

        public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

        public static final int abc_popup_enter = 0x7f010003;

        public static final int abc_popup_exit = 0x7f010004;

        public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

        public static final int abc_slide_in_bottom = 0x7f010006;

        public static final int abc_slide_in_top = 0x7f010007;

        public static final int abc_slide_out_bottom = 0x7f010008;

        public static final int abc_slide_out_top = 0x7f010009;

        public static final int abc_tooltip_enter = 0x7f01000a;

        public static final int abc_tooltip_exit = 0x7f01000b;

        public static final int fade_in = 0x7f010017;

        public static final int fade_out = 0x7f010018;

    }

    /**
     * Layout ids; every value in this group is distinct and they rise in the order listed.
     */
    public static final class LayoutIds {

        public static final int abc_action_bar_title_item = 0x7f0c0000;

        public static final int abc_action_bar_up_container = 0x7f0c0001;

        public static final int abc_action_menu_item_layout = 0x7f0c0002;

        public static final int abc_action_menu_layout = 0x7f0c0003;

        public static final int abc_action_mode_bar = 0x7f0c0004;

        public static final int abc_action_mode_close_item_material = 0x7f0c0005;

        public static final int abc_activity_chooser_view = 0x7f0c0006;

        public static final int abc_activity_chooser_view_list_item = 0x7f0c0007;

        public static final int abc_alert_dialog_button_bar_material = 0x7f0c0008;

        public static final int abc_alert_dialog_material = 0x7f0c0009;

        public static final int abc_alert_dialog_title_material = 0x7f0c000a;

        public static final int abc_dialog_title_material = 0x7f0c000b;

        public static final int abc_expanded_menu_layout = 0x7f0c000c;

        public static final int abc_list_menu_item_checkbox = 0x7f0c000d;

        public static final int abc_list_menu_item_icon = 0x7f0c000e;

        public static final int abc_list_menu_item_layout = 0x7f0c000f;

        public static final int abc_list_menu_item_radio = 0x7f0c0010;

        public static final int abc_popup_menu_header_item_layout = 0x7f0c0011;

        public static final int abc_popup_menu_item_layout = 0x7f0c0012;

        public static final int abc_screen_content_include = 0x7f0c0013;

        public static final int abc_screen_simple = 0x7f0c0014;

        public static final int abc_screen_simple_overlay_action_mode = 0x7f0c0015;

        public static final int abc_screen_toolbar = 0x7f0c0016;

        public static final int abc_search_dropdown_item_icons_2line = 0x7f0c0017;

        public static final int abc_search_view = 0x7f0c0018;

        public static final int abc_select_dialog_material = 0x7f0c0019;

        public static final int abc_tooltip = 0x7f0c001a;

        public static final int dialog_ask_rationale = 0x7f0c00be;

        public static final int dialog_full_screen_ask_rarionale = 0x7f0c00c8;

        /**
         * NormalPermissionRequest, OverlayPermissionRequest and WriteSettingsPermissionRequest all
         * inflate this layout with a null parent and set it as their dialog window's content. It
         * must contain views with the ids dialog_content, txt_grant and txt_cancel, because each
         * class calls methods on what findViewById returns, and a null there throws
         * NullPointerException. If the id matches no layout, inflate throws
         * Resources.NotFoundException.
         */
        public static final int dialog_special_permission_ask_rarionale = 0x7f0c00dd;

        public static final int notification_action = 0x7f0c01d5;

        public static final int notification_action_tombstone = 0x7f0c01d6;

        public static final int notification_template_custom_big = 0x7f0c01e9;

        public static final int notification_template_icon_group = 0x7f0c01ea;

        public static final int notification_template_part_chronometer = 0x7f0c01ee;

        public static final int notification_template_part_time = 0x7f0c01ef;

        public static final int select_dialog_item_material = 0x7f0c022e;

        public static final int select_dialog_multichoice_material = 0x7f0c022f;

        public static final int select_dialog_singlechoice_material = 0x7f0c0230;

        public static final int support_simple_spinner_dropdown_item = 0x7f0c0239;

    }

    /**
     * View ids for findViewById, which returns the first view with a matching id; every value in
     * this group is distinct and they rise in the order listed, so no two names find the same
     * view.
     */
    public static final class ViewIds {

        public static final int action_bar = 0x7f090014;

        public static final int action_bar_activity_content = 0x7f090015;

        public static final int action_bar_container = 0x7f090016;

        public static final int action_bar_root = 0x7f090017;

        public static final int action_bar_spinner = 0x7f090018;

        public static final int action_bar_subtitle = 0x7f090019;

        public static final int action_bar_title = 0x7f09001a;

        public static final int action_container = 0x7f090021;

        public static final int action_context_bar = 0x7f090022;

        public static final int action_divider = 0x7f090023;

        public static final int action_image = 0x7f090024;

        public static final int action_menu_divider = 0x7f090026;

        public static final int action_menu_presenter = 0x7f090027;

        public static final int action_mode_bar = 0x7f09002a;

        public static final int action_mode_bar_stub = 0x7f09002b;

        public static final int action_mode_close_button = 0x7f09002d;

        public static final int action_text = 0x7f090040;

        public static final int actions = 0x7f090041;

        public static final int activity_chooser_view_content = 0x7f090043;

        public static final int add = 0x7f090051;

        public static final int alertTitle = 0x7f090060;

        public static final int async = 0x7f0900fd;

        public static final int blocking = 0x7f09011a;

        public static final int bottom = 0x7f090120;

        public static final int buttonPanel = 0x7f090158;

        public static final int checkbox = 0x7f090190;

        public static final int chronometer = 0x7f0901a2;

        public static final int contentPanel = 0x7f0901d9;

        public static final int custom = 0x7f0901f4;

        public static final int customPanel = 0x7f0901f5;

        public static final int decor_content_parent = 0x7f09020e;

        public static final int default_activity_button = 0x7f09020f;

        /**
         * Must name a TextView in the dialog layout, since each request class casts the found view
         * to TextView before setText and any other view type throws ClassCastException.
         * NormalPermissionRequest fills it with all of its joined message texts, while the overlay
         * and write-settings requests fill it with a single message.
         */
        public static final int dialog_content = 0x7f090261;

        public static final int dialog_title = 0x7f09027c;

        public static final int edit_query = 0x7f0902cf;

        public static final int end = 0x7f0902e5;

        public static final int expand_activities_button = 0x7f0902f4;

        public static final int expanded_menu = 0x7f0902f5;

        public static final int forever = 0x7f090366;

        public static final int home = 0x7f0903b9;

        public static final int icon = 0x7f0903d6;

        public static final int icon_group = 0x7f0903d8;

        public static final int image = 0x7f0903e1;

        public static final int img_ikon = 0x7f0903fa;

        public static final int info = 0x7f090408;

        public static final int italic = 0x7f090417;

        public static final int left = 0x7f0904d9;

        public static final int line1 = 0x7f0904ea;

        public static final int line3 = 0x7f0904eb;

        public static final int listMode = 0x7f0904ee;

        public static final int list_item = 0x7f0904f2;

        public static final int message = 0x7f09056c;

        public static final int multiply = 0x7f0905ab;

        public static final int name = 0x7f0905b7;

        public static final int none = 0x7f0905e0;

        public static final int normal = 0x7f0905e2;

        public static final int notification_background = 0x7f0905ed;

        public static final int notification_main_column = 0x7f0905ee;

        public static final int notification_main_column_container = 0x7f0905ef;

        public static final int parentPanel = 0x7f090629;

        public static final int progress_circular = 0x7f09069a;

        public static final int progress_horizontal = 0x7f09069e;

        public static final int radio = 0x7f0906e6;

        public static final int rationale = 0x7f0906ea;

        public static final int right = 0x7f09070b;

        public static final int right_icon = 0x7f09070d;

        public static final int right_side = 0x7f090711;

        public static final int screen = 0x7f090752;

        public static final int scrollIndicatorDown = 0x7f090754;

        public static final int scrollIndicatorUp = 0x7f090755;

        public static final int scrollView = 0x7f090756;

        public static final int search_badge = 0x7f090775;

        public static final int search_bar = 0x7f090776;

        public static final int search_button = 0x7f090777;

        public static final int search_close_btn = 0x7f090786;

        public static final int search_edit_frame = 0x7f09078b;

        public static final int search_go_btn = 0x7f09078e;

        public static final int search_mag_icon = 0x7f090791;

        public static final int search_plate = 0x7f090792;

        public static final int search_src_text = 0x7f09079c;

        public static final int search_voice_btn = 0x7f09079d;

        public static final int select_dialog_listview = 0x7f0907a9;

        public static final int shortcut = 0x7f0907c9;

        public static final int spacer = 0x7f0907eb;

        public static final int split_action_bar = 0x7f0907f0;

        public static final int src_atop = 0x7f0907f3;

        public static final int src_in = 0x7f0907f4;

        public static final int src_over = 0x7f0907f5;

        public static final int start = 0x7f0907f8;

        public static final int submenuarrow = 0x7f0907fe;

        public static final int submit_area = 0x7f090800;

        public static final int tabMode = 0x7f090815;

        public static final int tag_transition_group = 0x7f09081b;

        public static final int text = 0x7f09083f;

        public static final int text2 = 0x7f090841;

        public static final int textSpacerNoButtons = 0x7f090843;

        public static final int textSpacerNoTitle = 0x7f090844;

        public static final int time = 0x7f090880;

        public static final int title = 0x7f090886;

        public static final int titleDividerNoCustom = 0x7f090888;

        public static final int title_template = 0x7f090892;

        public static final int top = 0x7f0908c1;

        public static final int topPanel = 0x7f0908c2;

        public static final int tv_des = 0x7f09090a;

        /**
         * The cancel control: in NormalPermissionRequest it reports false and then dismisses. In
         * the overlay and write-settings requests it dismisses and then, on API 23 and up, reports
         * the current grant state.
         */
        public static final int txt_cancel = 0x7f09095c;

        /**
         * The grant control: it starts the system prompt or a settings screen, depending on the
         * request class, and then dismisses the dialog.
         */
        public static final int txt_grant = 0x7f09095d;

        public static final int uniform = 0x7f090968;

        public static final int up = 0x7f09097b;

        public static final int wrap_content = 0x7f0909d6;

    }

    /**
     * String ids for Context.getString, which throws Resources.NotFoundException when an id
     * matches no string; every value in this group is distinct.
     */
    public static final class StringIds {

        public static final int abc_action_bar_home_description = 0x7f110000;

        public static final int abc_action_bar_up_description = 0x7f110001;

        public static final int abc_action_menu_overflow_description = 0x7f110002;

        public static final int abc_action_mode_done = 0x7f110003;

        public static final int abc_activity_chooser_view_see_all = 0x7f110004;

        public static final int abc_activitychooserview_choose_application = 0x7f110005;

        public static final int abc_capital_off = 0x7f110006;

        public static final int abc_capital_on = 0x7f110007;

        public static final int abc_font_family_body_1_material = 0x7f110008;

        public static final int abc_font_family_body_2_material = 0x7f110009;

        public static final int abc_font_family_button_material = 0x7f11000a;

        public static final int abc_font_family_caption_material = 0x7f11000b;

        public static final int abc_font_family_display_1_material = 0x7f11000c;

        public static final int abc_font_family_display_2_material = 0x7f11000d;

        public static final int abc_font_family_display_3_material = 0x7f11000e;

        public static final int abc_font_family_display_4_material = 0x7f11000f;

        public static final int abc_font_family_headline_material = 0x7f110010;

        public static final int abc_font_family_menu_material = 0x7f110011;

        public static final int abc_font_family_subhead_material = 0x7f110012;

        public static final int abc_font_family_title_material = 0x7f110013;

        public static final int abc_search_hint = 0x7f110014;

        public static final int abc_searchview_description_clear = 0x7f110015;

        public static final int abc_searchview_description_query = 0x7f110016;

        public static final int abc_searchview_description_search = 0x7f110017;

        public static final int abc_searchview_description_submit = 0x7f110018;

        public static final int abc_searchview_description_voice = 0x7f110019;

        public static final int abc_shareactionprovider_share_with = 0x7f11001a;

        public static final int abc_shareactionprovider_share_with_application = 0x7f11001b;

        public static final int abc_toolbar_collapse_description = 0x7f11001c;

        public static final int agree_permission = 0x7f110090;

        public static final int allow_grant = 0x7f110095;

        public static final int notify_application_update_channel = 0x7f1105f2;

        public static final int notify_order_channel = 0x7f1105f4;

        public static final int notify_projection_screen_channel = 0x7f1105f5;

        public static final int notify_scene_channel = 0x7f1105f6;

        public static final int permission_cancel = 0x7f110676;

        public static final int permission_full_screen_rationale = 0x7f11067e;

        public static final int permission_full_screen_show = 0x7f11067f;

        public static final int permission_full_screen_title = 0x7f110680;

        public static final int permission_new_user_name = 0x7f110682;

        public static final int permission_rationale_message = 0x7f110684;

        public static final int permission_rationale_title = 0x7f110685;

        public static final int permissions_title = 0x7f110689;

        public static final int privacy_content = 0x7f110761;

        public static final int search_menu_title = 0x7f11085f;

        public static final int status_bar_notification_info_overflow = 0x7f1108dd;

        /**
         * Default message for OverlayPermissionRequest, used when setMessageId receives 0; that
         * makes 0 mean "use the default" there rather than a real id.
         */
        public static final int system_alter_permissions_msg = 0x7f1108f6;

        /**
         * Default message for WriteSettingsPermissionRequest, used in the same way when
         * setMessageId receives 0.
         */
        public static final int write_setting_permissions_msg = 0x7f1109e4;

    }

}
