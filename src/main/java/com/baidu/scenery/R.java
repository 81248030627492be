package com.baidu.scenery;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int coordinatorLayoutStyle = 2130968733;
        public static final int font = 2130968799;
        public static final int fontFamily = 2130968800;
        public static final int fontProviderAuthority = 2130968801;
        public static final int fontProviderCerts = 2130968802;
        public static final int fontProviderFetchStrategy = 2130968803;
        public static final int fontProviderFetchTimeout = 2130968804;
        public static final int fontProviderPackage = 2130968805;
        public static final int fontProviderQuery = 2130968806;
        public static final int fontStyle = 2130968807;
        public static final int fontWeight = 2130968808;
        public static final int keylines = 2130968854;
        public static final int layout_anchor = 2130968858;
        public static final int layout_anchorGravity = 2130968859;
        public static final int layout_behavior = 2130968860;
        public static final int layout_dodgeInsetEdges = 2130968904;
        public static final int layout_insetEdge = 2130968913;
        public static final int layout_keyline = 2130968914;
        public static final int maxLines = 2130968940;
        public static final int statusBarBackground = 2130969040;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131100095;
        public static final int notification_icon_bg_color = 2131100096;
        public static final int notification_material_background_media_default_color = 2131100097;
        public static final int primary_text_default_material_dark = 2131100122;
        public static final int ripple_material_light = 2131100133;
        public static final int secondary_text_default_material_dark = 2131100144;
        public static final int secondary_text_default_material_light = 2131100145;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131165260;
        public static final int activity_vertical_margin = 2131165261;
        public static final int compat_button_inset_horizontal_material = 2131165277;
        public static final int compat_button_inset_vertical_material = 2131165278;
        public static final int compat_button_padding_horizontal_material = 2131165279;
        public static final int compat_button_padding_vertical_material = 2131165280;
        public static final int compat_control_corner_material = 2131165281;
        public static final int dialog_cross_button_padding_bottom = 2131165326;
        public static final int dialog_cross_button_padding_left = 2131165327;
        public static final int dialog_cross_button_padding_right = 2131165328;
        public static final int dialog_cross_button_padding_top = 2131165329;
        public static final int du_scenerysdk_resultcard_button = 2131165441;
        public static final int notification_action_icon_size = 2131165531;
        public static final int notification_action_text_size = 2131165532;
        public static final int notification_big_circle_margin = 2131165533;
        public static final int notification_content_margin_start = 2131165534;
        public static final int notification_large_icon_height = 2131165535;
        public static final int notification_large_icon_width = 2131165536;
        public static final int notification_main_column_padding_top = 2131165537;
        public static final int notification_media_narrow_margin = 2131165538;
        public static final int notification_right_icon_size = 2131165539;
        public static final int notification_right_side_padding_top = 2131165540;
        public static final int notification_small_icon_background_padding = 2131165541;
        public static final int notification_small_icon_size_as_large = 2131165542;
        public static final int notification_subtext_size = 2131165543;
        public static final int notification_top_pad = 2131165544;
        public static final int notification_top_pad_large_text = 2131165545;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int duscenery_sdk_toast_bg = 2131231219;
        public static final int notification_action_background = 2131232094;
        public static final int notification_bg = 2131232096;
        public static final int notification_bg_low = 2131232098;
        public static final int notification_bg_low_normal = 2131232099;
        public static final int notification_bg_low_pressed = 2131232100;
        public static final int notification_bg_normal = 2131232101;
        public static final int notification_bg_normal_pressed = 2131232102;
        public static final int notification_icon_background = 2131232112;
        public static final int notification_template_icon_bg = 2131232129;
        public static final int notification_template_icon_low_bg = 2131232130;
        public static final int notification_tile_bg = 2131232131;
        public static final int notify_panel_notification_icon_bg = 2131232135;
        public static final int scenery_battery_dialog_left = 2131232289;
        public static final int scenery_battery_icon = 2131232290;
        public static final int scenery_card_ad = 2131232291;
        public static final int scenery_card_background = 2131232292;
        public static final int scenery_card_banner_antivirus = 2131232293;
        public static final int scenery_card_banner_battery = 2131232294;
        public static final int scenery_card_banner_booster = 2131232295;
        public static final int scenery_card_banner_cleaner = 2131232296;
        public static final int scenery_card_banner_es = 2131232297;
        public static final int scenery_card_banner_photowonder = 2131232298;
        public static final int scenery_card_button_icon_battery = 2131232299;
        public static final int scenery_card_rocket_icon = 2131232300;
        public static final int scenery_card_view_button = 2131232301;
        public static final int scenery_charge_corner_button = 2131232302;
        public static final int scenery_dialog_ad = 2131232303;
        public static final int scenery_dialog_booster_icon = 2131232304;
        public static final int scenery_dialog_corner = 2131232305;
        public static final int scenery_dialog_cross = 2131232306;
        public static final int scenery_dialog_cross_button = 2131232307;
        public static final int scenery_dialog_disk_image_header = 2131232308;
        public static final int scenery_dialog_es_icon = 2131232309;
        public static final int scenery_disk_usage_corner_button = 2131232310;
        public static final int scenery_magic_pic_title = 2131232311;
        public static final int scenery_motu_icon = 2131232312;
        public static final int scenery_take_photo_corner_button = 2131232313;
        public static final int scenery_uninstall_corner_button = 2131232314;
        public static final int scenery_uninstall_dialog_left = 2131232315;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131296275;
        public static final int action_container = 2131296289;
        public static final int action_divider = 2131296291;
        public static final int action_image = 2131296292;
        public static final int action_text = 2131296320;
        public static final int actions = 2131296321;
        public static final int async = 2131296509;
        public static final int blocking = 2131296538;
        public static final int bottom = 2131296544;
        public static final int cancel_action = 2131296612;
        public static final int chronometer = 2131296674;
        public static final int dialog_close = 2131296864;
        public static final int dialog_content = 2131296865;
        public static final int duscenery_sdk_toast_message = 2131296970;
        public static final int end = 2131296997;
        public static final int end_padder = 2131297002;
        public static final int forever = 2131297126;
        public static final int fragment_main_dialog = 2131297127;
        public static final int icon = 2131297238;
        public static final int icon_group = 2131297240;
        public static final int image_header = 2131297258;
        public static final int info = 2131297288;
        public static final int italic = 2131297303;
        public static final int jump_to_google_play = 2131297442;
        public static final int left = 2131297497;
        public static final int line1 = 2131297514;
        public static final int line3 = 2131297515;
        public static final int media_actions = 2131297623;
        public static final int none = 2131297760;
        public static final int normal = 2131297762;
        public static final int notification_background = 2131297773;
        public static final int notification_main_column = 2131297774;
        public static final int notification_main_column_container = 2131297775;
        public static final int right = 2131298059;
        public static final int right_icon = 2131298061;
        public static final int right_side = 2131298065;
        public static final int scenery_card_adview = 2131298121;
        public static final int scenery_card_banner = 2131298122;
        public static final int scenery_card_button = 2131298123;
        public static final int scenery_card_button_icon = 2131298124;
        public static final int scenery_card_content = 2131298125;
        public static final int scenery_card_layout = 2131298126;
        public static final int scenery_card_title = 2131298127;
        public static final int start = 2131298296;
        public static final int status_bar_latest_event_content = 2131298300;
        public static final int tag_transition_group = 2131298331;
        public static final int text = 2131298367;
        public static final int text2 = 2131298369;
        public static final int time = 2131298432;
        public static final int title = 2131298438;
        public static final int top = 2131298497;
        public static final int translucent_view = 2131298530;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131361797;
        public static final int status_bar_notification_info_maxnum = 2131361806;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_dialog = 2131492899;
        public static final int activity_main = 2131492906;
        public static final int common_card_layout = 2131493006;
        public static final int duscenery_sdk_toast_layout = 2131493101;
        public static final int notification_action = 2131493333;
        public static final int notification_action_tombstone = 2131493334;
        public static final int notification_media_action = 2131493337;
        public static final int notification_media_cancel_action = 2131493338;
        public static final int notification_template_big_media = 2131493349;
        public static final int notification_template_big_media_custom = 2131493350;
        public static final int notification_template_big_media_narrow = 2131493351;
        public static final int notification_template_big_media_narrow_custom = 2131493352;
        public static final int notification_template_custom_big = 2131493353;
        public static final int notification_template_icon_group = 2131493354;
        public static final int notification_template_lines_media = 2131493355;
        public static final int notification_template_media = 2131493356;
        public static final int notification_template_media_custom = 2131493357;
        public static final int notification_template_part_chronometer = 2131493358;
        public static final int notification_template_part_time = 2131493359;
        public static final int scenery_charge_dialog = 2131493410;
        public static final int scenery_disk_usage_dialog = 2131493411;
        public static final int scenery_take_photo_dialog = 2131493412;
        public static final int scenery_uninstall_dialog = 2131493413;
    }

    public static final class string {
        private string() {
        }

        public static final int duscenerysdk_ad_no_browser_play = 2131821277;
        public static final int scenery_card_antivirus_button = 2131822638;
        public static final int scenery_card_antivirus_content = 2131822639;
        public static final int scenery_card_antivirus_title = 2131822640;
        public static final int scenery_card_battery_button = 2131822641;
        public static final int scenery_card_battery_content = 2131822642;
        public static final int scenery_card_battery_title = 2131822643;
        public static final int scenery_card_booster_button = 2131822644;
        public static final int scenery_card_booster_content = 2131822645;
        public static final int scenery_card_booster_title = 2131822646;
        public static final int scenery_card_cleaner_button = 2131822647;
        public static final int scenery_card_cleaner_content = 2131822648;
        public static final int scenery_card_cleaner_title = 2131822649;
        public static final int scenery_card_es_button = 2131822650;
        public static final int scenery_card_es_content = 2131822651;
        public static final int scenery_card_es_title = 2131822652;
        public static final int scenery_card_photowonder_button = 2131822653;
        public static final int scenery_card_photowonder_content = 2131822654;
        public static final int scenery_card_photowonder_title = 2131822655;

        public static final int scenery_charge_dialog_button_text = 2131822656;
        public static final int scenery_charge_dialog_content = 2131822657;
        public static final int scenery_charge_dialog_title = 2131822658;

        public static final int scenery_disk_usage_dialog_button_text = 2131822659;
        public static final int scenery_disk_usage_dialog_content = 2131822660;
        public static final int scenery_disk_usage_dialog_title = 2131822661;

        public static final int scenery_take_photo_dialog_button_text = 2131822662;
        public static final int scenery_take_photo_dialog_content = 2131822663;
        public static final int scenery_take_photo_dialog_title = 2131822664;

        public static final int scenery_uninstall_dialog_button_text = 2131822665;
        public static final int scenery_uninstall_dialog_content = 2131822666;
        public static final int scenery_uninstall_dialog_title = 2131822667;
        public static final int status_bar_notification_info_overflow = 2131822813;
    }

    public static final class style {
        private style() {
        }

        public static final int MyDialogStyle = 2131886298;
        public static final int TextAppearance_Compat_Notification = 2131886387;
        public static final int TextAppearance_Compat_Notification_Info = 2131886388;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886389;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886390;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886391;
        public static final int TextAppearance_Compat_Notification_Media = 2131886392;
        public static final int TextAppearance_Compat_Notification_Time = 2131886393;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886394;
        public static final int TextAppearance_Compat_Notification_Title = 2131886395;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131886396;
        public static final int Widget_Compat_NotificationActionContainer = 2131886530;
        public static final int Widget_Compat_NotificationActionText = 2131886531;
        public static final int Widget_Support_CoordinatorLayout = 2131886546;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CommonTextView = { 2130968800, 2130968940 };
        public static final int CommonTextView_fontFamily = 0;
        public static final int CommonTextView_maxLines = 1;
        public static final int[] CoordinatorLayout = { 2130968854, 2130969040 };
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = { 16842931, 2130968858, 2130968859, 2130968860, 2130968904, 2130968913, 2130968914 };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = { 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130968799, 2130968807, 2130968808 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
