package com.google.android.gms.ads;

public final class R {
    
    public static final class attr {
        public static final int adSize = 2130771978;
        public static final int adSizes = 2130771979;
        public static final int adUnitId = 2130771980;
        public static final int circleCrop = 2130771992;
        public static final int imageAspectRatio = 2130771991;
        public static final int imageAspectRatioAdjust = 2130771990;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 2131427337;
        public static final int common_signin_btn_dark_text_default = 2131427338;
        public static final int common_signin_btn_dark_text_disabled = 2131427339;
        public static final int common_signin_btn_dark_text_focused = 2131427340;
        public static final int common_signin_btn_dark_text_pressed = 2131427341;
        public static final int common_signin_btn_default_background = 2131427342;
        public static final int common_signin_btn_light_text_default = 2131427343;
        public static final int common_signin_btn_light_text_disabled = 2131427344;
        public static final int common_signin_btn_light_text_focused = 2131427345;
        public static final int common_signin_btn_light_text_pressed = 2131427346;
        public static final int common_signin_btn_text_dark = 2131427369;
        public static final int common_signin_btn_text_light = 2131427370;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837644;
        public static final int common_ic_googleplayservices = 2130837645;
        public static final int common_signin_btn_icon_dark = 2130837646;
        public static final int common_signin_btn_icon_disabled_dark = 2130837647;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837648;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837649;
        public static final int common_signin_btn_icon_disabled_light = 2130837650;
        public static final int common_signin_btn_icon_focus_dark = 2130837651;
        public static final int common_signin_btn_icon_focus_light = 2130837652;
        public static final int common_signin_btn_icon_light = 2130837653;
        public static final int common_signin_btn_icon_normal_dark = 2130837654;
        public static final int common_signin_btn_icon_normal_light = 2130837655;
        public static final int common_signin_btn_icon_pressed_dark = 2130837656;
        public static final int common_signin_btn_icon_pressed_light = 2130837657;
        public static final int common_signin_btn_text_dark = 2130837658;
        public static final int common_signin_btn_text_disabled_dark = 2130837659;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837660;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837661;
        public static final int common_signin_btn_text_disabled_light = 2130837662;
        public static final int common_signin_btn_text_focus_dark = 2130837663;
        public static final int common_signin_btn_text_focus_light = 2130837664;
        public static final int common_signin_btn_text_light = 2130837665;
        public static final int common_signin_btn_text_normal_dark = 2130837666;
        public static final int common_signin_btn_text_normal_light = 2130837667;
        public static final int common_signin_btn_text_pressed_dark = 2130837668;
        public static final int common_signin_btn_text_pressed_light = 2130837669;
        public static final int ic_plusone_medium_off_client = 2130837673;
        public static final int ic_plusone_small_off_client = 2130837674;
        public static final int ic_plusone_standard_off_client = 2130837675;
        public static final int ic_plusone_tall_off_client = 2130837676;
    }
    public static final class id {
        public static final int adjust_height = 2131492866;
        public static final int adjust_width = 2131492865;
        public static final int none = 2131492864;
        public static final int normal = 2131492867;
        public static final int wrap_content = 2131492876;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131296262;
    }
    public static final class raw {
        public static final int gtm_analytics = 2131034112;
    }
    public static final class string {
        public static final int accept = 2131099690;
        public static final int common_android_wear_notification_needs_update_text = 2131099648;
        public static final int common_android_wear_update_text = 2131099649;
        public static final int common_android_wear_update_title = 2131099650;
        public static final int common_google_play_services_enable_button = 2131099651;
        public static final int common_google_play_services_enable_text = 2131099652;
        public static final int common_google_play_services_enable_title = 2131099653;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131099654;
        public static final int common_google_play_services_install_button = 2131099655;
        public static final int common_google_play_services_install_text_phone = 2131099656;
        public static final int common_google_play_services_install_text_tablet = 2131099657;
        public static final int common_google_play_services_install_title = 2131099658;
        public static final int common_google_play_services_invalid_account_text = 2131099659;
        public static final int common_google_play_services_invalid_account_title = 2131099660;
        public static final int common_google_play_services_needs_enabling_title = 2131099661;
        public static final int common_google_play_services_network_error_text = 2131099662;
        public static final int common_google_play_services_network_error_title = 2131099663;
        public static final int common_google_play_services_notification_needs_installation_title = 2131099664;
        public static final int common_google_play_services_notification_needs_update_title = 2131099665;
        public static final int common_google_play_services_notification_ticker = 2131099666;
        public static final int common_google_play_services_unknown_issue = 2131099667;
        public static final int common_google_play_services_unsupported_text = 2131099668;
        public static final int common_google_play_services_unsupported_title = 2131099669;
        public static final int common_google_play_services_update_button = 2131099670;
        public static final int common_google_play_services_update_text = 2131099671;
        public static final int common_google_play_services_update_title = 2131099672;
        public static final int common_open_on_phone = 2131099673;
        public static final int common_signin_button_text = 2131099674;
        public static final int common_signin_button_text_long = 2131099675;
        public static final int create_calendar_message = 2131099698;
        public static final int create_calendar_title = 2131099699;
        public static final int decline = 2131099700;
        public static final int store_picture_message = 2131099756;
        public static final int store_picture_title = 2131099757;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 2131361872;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 2130771978, 2130771979, 2130771980 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 2130771990, 2130771991, 2130771992 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
