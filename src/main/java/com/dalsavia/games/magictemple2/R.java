package com.dalsavia.games.magictemple2;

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
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f080000;
        public static final int ga_debug=0x7f080002;
        public static final int ga_reportUncaughtExceptions=0x7f080001;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f040009;
        public static final int common_signin_btn_dark_text_default=0x7f040000;
        public static final int common_signin_btn_dark_text_disabled=0x7f040002;
        public static final int common_signin_btn_dark_text_focused=0x7f040003;
        public static final int common_signin_btn_dark_text_pressed=0x7f040001;
        public static final int common_signin_btn_default_background=0x7f040008;
        public static final int common_signin_btn_light_text_default=0x7f040004;
        public static final int common_signin_btn_light_text_disabled=0x7f040006;
        public static final int common_signin_btn_light_text_focused=0x7f040007;
        public static final int common_signin_btn_light_text_pressed=0x7f040005;
        public static final int common_signin_btn_text_dark=0x7f04000a;
        public static final int common_signin_btn_text_light=0x7f04000b;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int background_aitel_voda=0x7f020001;
        public static final int btn_blue_normal=0x7f020002;
        public static final int btn_blue_pressed=0x7f020003;
        public static final int btn_confirm=0x7f020004;
        public static final int btn_green=0x7f020005;
        public static final int btn_green_normal=0x7f020006;
        public static final int btn_green_pressed=0x7f020007;
        public static final int button=0x7f020008;
        public static final int button_default=0x7f020009;
        public static final int button_select=0x7f02000a;
        public static final int checkbox_checked=0x7f02000b;
        public static final int checkbox_unchecked=0x7f02000c;
        public static final int checked_box_select=0x7f02000d;
        public static final int checked_box_unselect=0x7f02000e;
        public static final int common_signin_btn_icon_dark=0x7f02000f;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020010;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020011;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020012;
        public static final int common_signin_btn_icon_disabled_light=0x7f020013;
        public static final int common_signin_btn_icon_focus_dark=0x7f020014;
        public static final int common_signin_btn_icon_focus_light=0x7f020015;
        public static final int common_signin_btn_icon_light=0x7f020016;
        public static final int common_signin_btn_icon_normal_dark=0x7f020017;
        public static final int common_signin_btn_icon_normal_light=0x7f020018;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020019;
        public static final int common_signin_btn_icon_pressed_light=0x7f02001a;
        public static final int common_signin_btn_text_dark=0x7f02001b;
        public static final int common_signin_btn_text_disabled_dark=0x7f02001c;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02001d;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02001e;
        public static final int common_signin_btn_text_disabled_light=0x7f02001f;
        public static final int common_signin_btn_text_focus_dark=0x7f020020;
        public static final int common_signin_btn_text_focus_light=0x7f020021;
        public static final int common_signin_btn_text_light=0x7f020022;
        public static final int common_signin_btn_text_normal_dark=0x7f020023;
        public static final int common_signin_btn_text_normal_light=0x7f020024;
        public static final int common_signin_btn_text_pressed_dark=0x7f020025;
        public static final int common_signin_btn_text_pressed_light=0x7f020026;
        public static final int contact_btn_back=0x7f020027;
        public static final int contact_checkbox_unchecked=0x7f020028;
        public static final int contact_header=0x7f020029;
        public static final int contact_icon_sender=0x7f02002a;
        public static final int contact_mobile=0x7f02002b;
        public static final int contact_row_bg=0x7f02002c;
        public static final int contact_row_bg_default=0x7f02002d;
        public static final int contact_row_bg_selected=0x7f02002e;
        public static final int contact_search_bar=0x7f02002f;
        public static final int contact_send_btn=0x7f020030;
        public static final int contact_send_btn_normal=0x7f020031;
        public static final int contact_send_btn_pressed=0x7f020032;
        public static final int edit_text_bg=0x7f020033;
        public static final int ic_launcher=0x7f020034;
        public static final int ic_plusone_medium_off_client=0x7f020035;
        public static final int ic_plusone_small_off_client=0x7f020036;
        public static final int ic_plusone_standard_off_client=0x7f020037;
        public static final int ic_plusone_tall_off_client=0x7f020038;
        public static final int notification_icon_128=0x7f020039;
        public static final int op_background=0x7f02003a;
        public static final int op_btn_back=0x7f02003b;
        public static final int op_btn_confirm=0x7f02003c;
        public static final int op_checkbox_bg=0x7f02003d;
        public static final int op_checkbox_tick=0x7f02003e;
        public static final int op_checkbox_unchecked=0x7f02003f;
        public static final int op_checked_box_checked=0x7f020040;
        public static final int op_dlg_bg=0x7f020041;
        public static final int otp_bg=0x7f020042;
        public static final int pin_field=0x7f020043;
        public static final int search_box_bg=0x7f020044;
        public static final int search_btn=0x7f020045;
        public static final int spinner_field=0x7f020046;
        public static final int star=0x7f020047;
    }
    public static final class id {
        public static final int backBtn=0x7f050018;
        public static final int btn_back=0x7f050013;
        public static final int btn_confirm=0x7f050014;
        public static final int checkbox=0x7f050005;
        public static final int circleSpinner=0x7f05000f;
        public static final int confirm_button=0x7f050026;
        public static final int contact_list=0x7f05001b;
        public static final int contact_name=0x7f050020;
        public static final int contact_number=0x7f050021;
        public static final int contact_select=0x7f05001f;
        public static final int contactsListview=0x7f05001e;
        public static final int desc_dialog_textview=0x7f05000b;
        public static final int editable_dialogbox=0x7f05000c;
        public static final int editable_name=0x7f050023;
        public static final int editable_number=0x7f050024;
        public static final int emptyView=0x7f05001c;
        public static final int header=0x7f050016;
        public static final int hint_dialogbox_textview=0x7f05000d;
        public static final int hybrid=0x7f050004;
        public static final int input_number=0x7f05001a;
        public static final int name=0x7f050007;
        public static final int name_num_layout=0x7f050006;
        public static final int none=0x7f050000;
        public static final int normal=0x7f050001;
        public static final int number=0x7f050008;
        public static final int op_postpaid=0x7f050012;
        public static final int op_prepaid=0x7f050011;
        public static final int operatorSpinner=0x7f05000e;
        public static final int prepaid_or_postpaid_layout=0x7f050010;
        public static final int satellite=0x7f050002;
        public static final int scrollView1=0x7f050009;
        public static final int searchContact=0x7f05001d;
        public static final int sendSMSBtn=0x7f050019;
        public static final int sender_page=0x7f050022;
        public static final int sendsms_header=0x7f050017;
        public static final int sms_text=0x7f050025;
        public static final int terrain=0x7f050003;
        public static final int title_dialog_textview=0x7f05000a;
        public static final int webView=0x7f050015;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f070000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int compose_list_item=0x7f030001;
        public static final int dialog_mob_num=0x7f030002;
        public static final int offers_webview=0x7f030003;
        public static final int promo_contact_list=0x7f030004;
        public static final int promo_contacts=0x7f030005;
        public static final int promo_contacts_row=0x7f030006;
        public static final int promo_sender_view=0x7f030007;
        public static final int simple_spinner_otp_item=0x7f030008;
        public static final int ttroffers_webview=0x7f030009;
    }
    public static final class string {
        public static final int BGS_app_mode=0x7f060026;
        public static final int BGS_facebook_app_id=0x7f060023;
        public static final int BGS_facebook_app_namespace=0x7f060024;
        public static final int BGS_facebook_app_secret=0x7f060025;
        public static final int BGS_game_id=0x7f06001d;
        public static final int BGS_gcm_notification_receiver=0x7f06001c;
        public static final int BGS_google_api_key=0x7f060022;
        public static final int BGS_google_client_id=0x7f060021;
        public static final int BGS_google_project_id=0x7f060020;
        public static final int BGS_maximum_disk_size=0x7f06001f;
        public static final int BGS_service_time_interval=0x7f06001e;
        public static final int app_name=0x7f060027;
        public static final int auth_client_needs_enabling_title=0x7f060015;
        public static final int auth_client_needs_installation_title=0x7f060016;
        public static final int auth_client_needs_update_title=0x7f060017;
        public static final int auth_client_play_services_err_notification_msg=0x7f060018;
        public static final int auth_client_requested_by_msg=0x7f060019;
        public static final int auth_client_using_bad_version_title=0x7f060014;
        public static final int common_google_play_services_enable_button=0x7f060006;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060003;
        public static final int common_google_play_services_install_text_phone=0x7f060001;
        public static final int common_google_play_services_install_text_tablet=0x7f060002;
        public static final int common_google_play_services_install_title=0x7f060000;
        public static final int common_google_play_services_invalid_account_text=0x7f06000c;
        public static final int common_google_play_services_invalid_account_title=0x7f06000b;
        public static final int common_google_play_services_network_error_text=0x7f06000a;
        public static final int common_google_play_services_network_error_title=0x7f060009;
        public static final int common_google_play_services_unknown_issue=0x7f06000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f060010;
        public static final int common_google_play_services_unsupported_text=0x7f06000f;
        public static final int common_google_play_services_unsupported_title=0x7f06000e;
        public static final int common_google_play_services_update_button=0x7f060011;
        public static final int common_google_play_services_update_text=0x7f060008;
        public static final int common_google_play_services_update_title=0x7f060007;
        public static final int common_signin_button_text=0x7f060012;
        public static final int common_signin_button_text_long=0x7f060013;
        public static final int cross_promo_package=0x7f06002a;
        public static final int ga_trackingId=0x7f06001b;
        public static final int generic_msg=0x7f060029;
        public static final int location_client_powered_by_google=0x7f06001a;
        public static final int message_type=0x7f060028;
        public static final int version_update=0x7f06002b;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    };
}
