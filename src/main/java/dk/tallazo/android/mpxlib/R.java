package dk.tallazo.android.mpxlib;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f01005d;
        public static final int adSizes = 0x7f01005e;
        public static final int adUnitId = 0x7f01005f;
        public static final int circleCrop = 0x7f01007e;
        public static final int imageAspectRatio = 0x7f01007d;
        public static final int imageAspectRatioAdjust = 0x7f01007c;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f0b000a;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f0200a0;
        public static final int common_ic_googleplayservices = 0x7f0200b5;
        public static final int ic_launcher = 0x7f0201be;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0c0015;
        public static final int adjust_width = 0x7f0c0016;
        public static final int none = 0x7f0c0014;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f09000a;
    }
    public static final class raw {
    }
    public static final class string {
        public static final int common_android_wear_notification_needs_update_text = 0x7f05000d;
        public static final int common_android_wear_update_text = 0x7f05000e;
        public static final int common_android_wear_update_title = 0x7f05000f;
        public static final int common_google_play_services_enable_button = 0x7f050011;
        public static final int common_google_play_services_enable_text = 0x7f050012;
        public static final int common_google_play_services_enable_title = 0x7f050013;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f050014;
        public static final int common_google_play_services_install_button = 0x7f050015;
        public static final int common_google_play_services_install_text_phone = 0x7f050016;
        public static final int common_google_play_services_install_text_tablet = 0x7f050017;
        public static final int common_google_play_services_install_title = 0x7f050018;
        public static final int common_google_play_services_invalid_account_text = 0x7f050019;
        public static final int common_google_play_services_invalid_account_title = 0x7f05001a;
        public static final int common_google_play_services_needs_enabling_title = 0x7f05001b;
        public static final int common_google_play_services_network_error_text = 0x7f05001c;
        public static final int common_google_play_services_network_error_title = 0x7f05001d;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f05001e;
        public static final int common_google_play_services_notification_ticker = 0x7f05001f;
        public static final int common_google_play_services_unknown_issue = 0x7f050022;
        public static final int common_google_play_services_unsupported_text = 0x7f050023;
        public static final int common_google_play_services_unsupported_title = 0x7f050024;
        public static final int common_google_play_services_update_button = 0x7f050025;
        public static final int common_google_play_services_update_text = 0x7f050026;
        public static final int common_google_play_services_update_title = 0x7f050027;
        public static final int common_open_on_phone = 0x7f05002a;
        public static final int common_signin_button_text = 0x7f05002b;
        public static final int common_signin_button_text_long = 0x7f05002c;
        public static final int create_calendar_message = 0x7f050045;
        public static final int create_calendar_title = 0x7f050046;
        public static final int decline = 0x7f050049;
        public static final int mpx_gcm_sender_id = 0x7f050087;
        public static final int store_picture_message = 0x7f0500b9;
        public static final int store_picture_title = 0x7f0500ba;
        public static final int accept = 0x7f050031;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f080072;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f01005d, 0x7f01005e, 0x7f01005f };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f01007c, 0x7f01007d, 0x7f01007e };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
