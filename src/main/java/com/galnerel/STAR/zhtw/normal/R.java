package com.galnerel.STAR.zhtw.normal;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int cameraBearing=0x7f010004;
        public static final int cameraTargetLat=0x7f010005;
        public static final int cameraTargetLng=0x7f010006;
        public static final int cameraTilt=0x7f010007;
        public static final int cameraZoom=0x7f010008;
        public static final int mapType=0x7f010003;
        public static final int uiCompass=0x7f010009;
        public static final int uiRotateGestures=0x7f01000a;
        public static final int uiScrollGestures=0x7f01000b;
        public static final int uiTiltGestures=0x7f01000c;
        public static final int uiZoomControls=0x7f01000d;
        public static final int uiZoomGestures=0x7f01000e;
        public static final int useViewLifecycle=0x7f01000f;
        public static final int zOrderOnTop=0x7f010010;
    }
    public static final class color {
        public static final int common_signin_btn_dark_text_default=0x7f040000;
        public static final int common_signin_btn_dark_text_pressed=0x7f040001;
        public static final int common_signin_btn_dark_text_disabled=0x7f040002;
        public static final int common_signin_btn_dark_text_focused=0x7f040003;
        public static final int common_signin_btn_light_text_default=0x7f040004;
        public static final int common_signin_btn_light_text_pressed=0x7f040005;
        public static final int common_signin_btn_light_text_disabled=0x7f040006;
        public static final int common_signin_btn_light_text_focused=0x7f040007;
        public static final int common_signin_btn_default_background=0x7f040008;
        public static final int common_action_bar_splitter=0x7f040009;
        public static final int common_signin_btn_text_dark=0x7f04000a;
        public static final int common_signin_btn_text_light=0x7f04000b;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int arr_01=0x7f020001;
        public static final int arr_02=0x7f020002;
        public static final int arr_03=0x7f020003;
        public static final int arr_04=0x7f020004;
        public static final int arr_05=0x7f020005;
        public static final int arr_06=0x7f020006;
        public static final int arr_07=0x7f020007;
        public static final int arr_08=0x7f020008;
        public static final int arr_09=0x7f020009;
        public static final int arr_10=0x7f02000a;
        public static final int arr_11=0x7f02000b;
        public static final int arr_fire=0x7f02000c;
        public static final int arr_num=0x7f02000d;
        public static final int bg=0x7f02000e;
        public static final int closebutton=0x7f02000f;
        public static final int common_signin_btn_icon_dark=0x7f020010;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020011;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020012;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020013;
        public static final int common_signin_btn_icon_disabled_light=0x7f020014;
        public static final int common_signin_btn_icon_focus_dark=0x7f020015;
        public static final int common_signin_btn_icon_focus_light=0x7f020016;
        public static final int common_signin_btn_icon_light=0x7f020017;
        public static final int common_signin_btn_icon_normal_dark=0x7f020018;
        public static final int common_signin_btn_icon_normal_light=0x7f020019;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02001a;
        public static final int common_signin_btn_icon_pressed_light=0x7f02001b;
        public static final int common_signin_btn_text_dark=0x7f02001c;
        public static final int common_signin_btn_text_disabled_dark=0x7f02001d;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02001e;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02001f;
        public static final int common_signin_btn_text_disabled_light=0x7f020020;
        public static final int common_signin_btn_text_focus_dark=0x7f020021;
        public static final int common_signin_btn_text_focus_light=0x7f020022;
        public static final int common_signin_btn_text_light=0x7f020023;
        public static final int common_signin_btn_text_normal_dark=0x7f020024;
        public static final int common_signin_btn_text_normal_light=0x7f020025;
        public static final int common_signin_btn_text_pressed_dark=0x7f020026;
        public static final int common_signin_btn_text_pressed_light=0x7f020027;
        public static final int feedback=0x7f020028;
        public static final int ic_plusone_medium_off_client=0x7f020029;
        public static final int ic_plusone_small_off_client=0x7f02002a;
        public static final int ic_plusone_standard_off_client=0x7f02002b;
        public static final int ic_plusone_tall_off_client=0x7f02002c;
        public static final int num0=0x7f02002d;
        public static final int num1=0x7f02002e;
        public static final int num11=0x7f02002f;
        public static final int num12=0x7f020030;
        public static final int num2=0x7f020031;
        public static final int num3=0x7f020032;
        public static final int num4=0x7f020033;
        public static final int num5=0x7f020034;
        public static final int num6=0x7f020035;
        public static final int num7=0x7f020036;
        public static final int num8=0x7f020037;
        public static final int num9=0x7f020038;
        public static final int numclose=0x7f020039;
    }
    public static final class id {
        public static final int hybrid=0x7f070000;
        public static final int none=0x7f070001;
        public static final int normal=0x7f070002;
        public static final int satellite=0x7f070003;
        public static final int terrain=0x7f070004;
        public static final int adLayout=0x7f070006;
        public static final int closeView=0x7f070026;
        public static final int contentLayout=0x7f070008;
        public static final int controlView1=0x7f07000a;
        public static final int controlView2=0x7f070014;
        public static final int controlView3=0x7f070018;
        public static final int downImageView8=0x7f070012;
        public static final int fireView=0x7f070019;
        public static final int gameLayout=0x7f070007;
        public static final int imageView1=0x7f07000b;
        public static final int imageView3=0x7f07000d;
        public static final int imageView5=0x7f07000f;
        public static final int imageView7=0x7f070011;
        public static final int imageView9=0x7f070013;
        public static final int leftImageView4=0x7f07000e;
        public static final int left_SoftImageView10=0x7f070015;
        public static final int mainLayout=0x7f070005;
        public static final int numLayout=0x7f07001a;
        public static final int numView=0x7f070017;
        public static final int numView0=0x7f070024;
        public static final int numView1=0x7f07001b;
        public static final int numView10=0x7f070025;
        public static final int numView12=0x7f070027;
        public static final int numView2=0x7f07001c;
        public static final int numView3=0x7f07001d;
        public static final int numView4=0x7f07001e;
        public static final int numView5=0x7f07001f;
        public static final int numView6=0x7f070020;
        public static final int numView7=0x7f070021;
        public static final int numView8=0x7f070022;
        public static final int numView9=0x7f070023;
        public static final int rightImageView6=0x7f070010;
        public static final int right_SoftImageView11=0x7f070016;
        public static final int upImageView2=0x7f07000c;
        public static final int virtualKeyboardView1=0x7f070009;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int main_transverse=0x7f030001;
    }
    public static final class string {
        public static final int DOWN_PRESSED=0x7f050020;
        public static final int DOWN_PRESSED_TRANSVERSE=0x7f050033;
        public static final int FIRE_PRESSED=0x7f050023;
        public static final int FIRE_PRESSED_TRANSVERSE=0x7f050036;
        public static final int LEFT_PRESSED=0x7f050021;
        public static final int LEFT_PRESSED_TRANSVERSE=0x7f050034;
        public static final int LEFT_SOFT=0x7f050024;
        public static final int LEFT_SOFT_TRANSVERSE=0x7f050037;
        public static final int Message=0x7f05001c;
        public static final int NUM_0=0x7f050026;
        public static final int NUM_0_TRANSVERSE=0x7f050039;
        public static final int NUM_1=0x7f050027;
        public static final int NUM_1_TRANSVERSE=0x7f05003a;
        public static final int NUM_2=0x7f050028;
        public static final int NUM_2_TRANSVERSE=0x7f05003b;
        public static final int NUM_3=0x7f050029;
        public static final int NUM_3_TRANSVERSE=0x7f05003c;
        public static final int NUM_4=0x7f05002a;
        public static final int NUM_4_TRANSVERSE=0x7f05003d;
        public static final int NUM_5=0x7f05002b;
        public static final int NUM_5_TRANSVERSE=0x7f05003e;
        public static final int NUM_6=0x7f05002c;
        public static final int NUM_6_TRANSVERSE=0x7f05003f;
        public static final int NUM_7=0x7f05002d;
        public static final int NUM_7_TRANSVERSE=0x7f050040;
        public static final int NUM_8=0x7f05002e;
        public static final int NUM_8_TRANSVERSE=0x7f050041;
        public static final int NUM_9=0x7f05002f;
        public static final int NUM_9_TRANSVERSE=0x7f050042;
        public static final int NUM_OTHER=0x7f050030;
        public static final int NUM_OTHER_TRANSVERSE=0x7f050043;
        public static final int NUM_STAR=0x7f050031;
        public static final int NUM_STAR_TRANSVERSE=0x7f050044;
        public static final int No=0x7f05001e;
        public static final int RIGHT_PRESSED=0x7f050022;
        public static final int RIGHT_PRESSED_TRANSVERSE=0x7f050035;
        public static final int RIGHT_SOFT=0x7f050025;
        public static final int RIGHT_SOFT_TRANSVERSE=0x7f050038;
        public static final int Title=0x7f05001b;
        public static final int UP_PRESSED=0x7f05001f;
        public static final int UP_PRESSED_TRANSVERSE=0x7f050032;
        public static final int Yes=0x7f05001d;
        public static final int app_name=0x7f050045;
        public static final int auth_client_needs_enabling_title=0x7f050015;
        public static final int auth_client_needs_installation_title=0x7f050016;
        public static final int auth_client_needs_update_title=0x7f050017;
        public static final int auth_client_play_services_err_notification_msg=0x7f050018;
        public static final int auth_client_requested_by_msg=0x7f050019;
        public static final int auth_client_using_bad_version_title=0x7f050014;
        public static final int common_google_play_services_enable_button=0x7f050006;
        public static final int common_google_play_services_enable_text=0x7f050005;
        public static final int common_google_play_services_enable_title=0x7f050004;
        public static final int common_google_play_services_install_button=0x7f050003;
        public static final int common_google_play_services_install_text_phone=0x7f050001;
        public static final int common_google_play_services_install_text_tablet=0x7f050002;
        public static final int common_google_play_services_install_title=0x7f050000;
        public static final int common_google_play_services_invalid_account_text=0x7f05000c;
        public static final int common_google_play_services_invalid_account_title=0x7f05000b;
        public static final int common_google_play_services_network_error_text=0x7f05000a;
        public static final int common_google_play_services_network_error_title=0x7f050009;
        public static final int common_google_play_services_unknown_issue=0x7f05000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f050010;
        public static final int common_google_play_services_unsupported_text=0x7f05000f;
        public static final int common_google_play_services_unsupported_title=0x7f05000e;
        public static final int common_google_play_services_update_button=0x7f050011;
        public static final int common_google_play_services_update_text=0x7f050008;
        public static final int common_google_play_services_update_title=0x7f050007;
        public static final int common_signin_button_text=0x7f050012;
        public static final int common_signin_button_text_long=0x7f050013;
        public static final int location_client_powered_by_google=0x7f05001a;
        public static final int admob_key=0x7f050048;
        public static final int class_name=0x7f050046;
        public static final int jad_name=0x7f050047;
        public static final int lps_id=0x7f050049;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
    }
}
