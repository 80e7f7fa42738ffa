package com.dalvonor.smartpos.sdk;

/**
 * Convenience class for accessing source generated resources
 */
public final class R 
{
    private R() {}
    
    public static final class attr 
    {
        private attr() {}
        public static final int bill99isLoop = 2130968676;
        public static final int bill99itemVisibleNum = 2130968677;
        public static final int bill99lineColor = 2130968678;
        public static final int bill99lineSpaceingDimens = 2130968679;
        public static final int bill99textColorCenter = 2130968680;
        public static final int bill99textColorOuter = 2130968681;
        public static final int bill99textSizeCenter = 2130968682;
        public static final int bill99textSizeOuter = 2130968683;
        public static final int bill99wheelGravity = 2130968684;
    }
    
    public static final class dimen 
    {
        private dimen() {}
        public static final int bill99_activity_scan_csb_margintop = 2131165265;
        public static final int bill99_cp_payment_all_card_pic_height = 2131165266;
        public static final int bill99_cp_payment_card_pic_height = 2131165267;
        public static final int bill99_cp_payment_height = 2131165268;
        public static final int bill99_dp_0 = 2131165269;
        public static final int bill99_dp_1 = 2131165270;
        public static final int bill99_dp_10 = 2131165271;
        public static final int bill99_dp_125 = 2131165272;
        public static final int bill99_dp_15 = 2131165273;
        public static final int bill99_dp_150 = 2131165274;
        public static final int bill99_dp_2 = 2131165275;
        public static final int bill99_dp_20 = 2131165276;
        public static final int bill99_dp_35 = 2131165277;
        public static final int bill99_dp_40 = 2131165278;
        public static final int bill99_dp_5 = 2131165279;
        public static final int bill99_dp_50 = 2131165280;
        public static final int bill99_dp_60 = 2131165281;
        public static final int bill99_qrcode_layout_size_height = 2131165282;
        public static final int bill99_qrcode_layout_size_width = 2131165283;
        public static final int bill99_qrcode_size_height = 2131165284;
        public static final int bill99_qrcode_size_width = 2131165285;
        public static final int bill99_sp_10 = 2131165286;
        public static final int bill99_sp_13 = 2131165287;
        public static final int bill99_sp_14 = 2131165288;
        public static final int bill99_sp_15 = 2131165289;
        public static final int bill99_sp_16 = 2131165290;
        public static final int bill99_sp_18 = 2131165291;
        public static final int bill99_title_height = 2131165292;
        public static final int bill99_title_text_size = 2131165293;
    }
    
    public static final class anim 
    {
        private anim() {}
        public static final int bill99_push_bottom_in = 2130771982;
        public static final int bill99_push_bottom_out = 2130771983;
    }
    
    public static final class style 
    {
        private style() {}
        
        public static final int bill99_custom_dialog_style = 2131821089;
        public static final int bill99_AppTheme = 2131821084;
        public static final int bill99_AppTheme_NO_BG = 2131821085;
        public static final int bill99_Transparent_Dialog = 2131821086;
        public static final int bill99_text_style_fourteen_dark_grey = 2131821090;
        public static final int bill99_btn_red_corner_style = 2131821087;
        public static final int bill99_btn_red_edge_style = 2131821088;
    }
    
    public static final class color 
    {
        private color() {}
        public static final int bill99_activity_scan_csb_amount = 2131099696;
        public static final int bill99_back_bg = 2131099697;
        public static final int bill99_common_bg = 2131099701;
        public static final int bill99_dialog_text_color = 2131099704;
        public static final int bill99_cp_signature_bg_color = 2131099702;
        public static final int bill99_black = 2131099698;
        public static final int bill99_red = 2131099710;
        public static final int bill99_blue = 2131099699;
        public static final int bill99_white = 2131099717;
        public static final int bill99_scanner_font_background = 2131099714;
        public static final int bill99_dark_gray = 2131099703;
        public static final int bill99_scanner_text = 2131099715;
        public static final int bill99_gray1 = 2131099705;
        public static final int bill99_scan_service_text_1 = 2131099712;
        public static final int bill99_scan_service_text_2 = 2131099713;
        public static final int bill99_btn_red_txt_color = 2131099700;
        public static final int bill99_subsidiary_text_color = 2131099716;
        public static final int bill99_nl_disable_btn_bg = 2131099709;
        public static final int bill99_scan_csb_qr_code_tips = 2131099711;
        public static final int bill99_nl_btn_red_click_normal = 2131099706;
        public static final int bill99_nl_btn_red_click_true = 2131099707;
        public static final int bill99_nl_dark_grey = 2131099708;
    }
    
    public static final class string 
    {
        private string() {}
        public static final int bill99_sdk_name = 2131755112;
        public static final int bill99_connect_pos = 2131755079;
        public static final int bill99_select_pos = 2131755113;
        public static final int bill99_connect = 2131755078;
        public static final int bill99_data_unexception = 2131755085;
        public static final int bill99_connecting_fail_tips = 2131755080;
        public static final int bill99_more_pay_type_wait = 2131755100;
        public static final int bill99_signature_wait = 2131755119;
        public static final int bill99_title_connecting_device = 2131755131;
        public static final int bill99_refresh = 2131755108;
        public static final int bill99_title_left_text = 2131755132;
        public static final int bill99_title_right_text = 2131755134;
        public static final int bill99_refresh_swipe = 2131755109;
        public static final int bill99_signature_title = 2131755118;
        public static final int bill99_signature_erase = 2131755115;
        public static final int bill99_signature_sure = 2131755116;
        public static final int bill99_signature_tips = 2131755117;
        public static final int bill99_read_card_fail = 2131755104;
        public static final int bill99_auth_button_message = 2131755055;
        public static final int bill99_auth_idNo_input_type = 2131755069;
        public static final int bill99_auth_hint_phoneNo = 2131755068;
        public static final int bill99_auth_hint_name = 2131755067;
        public static final int bill99_auth_hint_idcard = 2131755066;
        public static final int bill99_dialog_camera_permission_warning_msg = 2131755087;
        public static final int bill99_dialog_trans_warning_msg = 2131755093;
        public static final int bill99_dialog_loading_connecting = 2131755089;
        public static final int bill99_dialog_loading_finding = 2131755090;
        public static final int bill99_scan_it = 2131755111;
        public static final int bill99_tips_1 = 2131755126;
        public static final int bill99_tips_2 = 2131755127;
        public static final int bill99_tips_3 = 2131755128;
        public static final int bill99_activity_scan_csb_consume_code = 2131755049;
        public static final int bill99_test_env = 2131755125;
        public static final int bill99_version_name = 2131755138;
        public static final int bill99_activity_get_device_info_exception = 2131755044;
        public static final int bill99_activity_scan_amount_unit = 2131755045;
        public static final int bill99_activity_scan_csb_cancel_trans = 2131755046;
        public static final int bill99_activity_scan_csb_confirm_amount = 2131755047;
        public static final int bill99_activity_scan_csb_consume_amount = 2131755048;
        public static final int bill99_activity_scan_csb_must_not_chinese = 2131755050;
        public static final int bill99_activity_scan_tips = 2131755051;
        public static final int bill99_activity_search_device_tip = 2131755052;
        public static final int bill99_activity_search_device_warning = 2131755053;
        public static final int bill99_alipay = 2131755054;
        public static final int bill99_auth_card_No = 2131755056;
        public static final int bill99_auth_collect_error_tips = 2131755057;
        public static final int bill99_auth_collect_idcardno_tips = 2131755058;
        public static final int bill99_auth_collect_name_tips = 2131755059;
        public static final int bill99_auth_collect_phoneno_tips = 2131755060;
        public static final int bill99_auth_collect_submit = 2131755061;
        public static final int bill99_auth_collect_tips_content = 2131755062;
        public static final int bill99_auth_collect_tips_title = 2131755063;
        public static final int bill99_auth_collect_tips_top = 2131755064;
        public static final int bill99_auth_collect_title = 2131755065;
        public static final int bill99_auth_success_tip = 2131755070;
        public static final int bill99_authentication_before_input_password_tip = 2131755071;
        public static final int bill99_bank_card = 2131755072;
        public static final int bill99_card_reader = 2131755073;
        public static final int bill99_card_reader_connected = 2131755074;
        public static final int bill99_close_pos = 2131755075;
        public static final int bill99_common_loading = 2131755076;
        public static final int bill99_confirm = 2131755077;
        public static final int bill99_connecting_fail_tips1 = 2131755081;
        public static final int bill99_countdown_dialog_sure = 2131755082;
        public static final int bill99_countdown_dialog_text = 2131755083;
        public static final int bill99_countdown_query_dialog_text = 2131755084;
        public static final int bill99_device = 2131755086;
        public static final int bill99_dialog_cancel = 2131755088;
        public static final int bill99_dialog_sure = 2131755091;
        public static final int bill99_dialog_text_loading = 2131755092;
        public static final int bill99_free_pwd_and_free_signature_tips = 2131755094;
        public static final int bill99_free_pwd_tips = 2131755095;
        public static final int bill99_free_signature_tips = 2131755096;
        public static final int bill99_kuaiqian = 2131755097;
        public static final int bill99_loading_dialog_text = 2131755098;
        public static final int bill99_look_device_name_tips = 2131755099;
        public static final int bill99_not_support_bluetooth = 2131755101;
        public static final int bill99_open_bluetooth_fail_tip = 2131755102;
        public static final int bill99_please_do_payment_in_card_reader = 2131755103;
        public static final int bill99_readcard_commit = 2131755105;
        public static final int bill99_readcard_tips = 2131755106;
        public static final int bill99_readcard_title_tips = 2131755107;
        public static final int bill99_refuse_retry = 2131755110;
        public static final int bill99_signature_empty_tips = 2131755114;
        public static final int bill99_spos_sdk_name = 2131755120;
        public static final int bill99_support_some_pay_type = 2131755121;
        public static final int bill99_swipe_bank_card = 2131755122;
        public static final int bill99_swipe_card_fail_tip = 2131755123;
        public static final int bill99_swipe_card_payment = 2131755124;
        public static final int bill99_tips_4 = 2131755129;
        public static final int bill99_tips_5 = 2131755130;
        public static final int bill99_title_left_text_readcard = 2131755133;
        public static final int bill99_title_scan_csb = 2131755135;
        public static final int bill99_total_payment = 2131755136;
        public static final int bill99_unipay = 2131755137;
        public static final int bill99_wechat = 2131755139;
    }
    
    public static final class layout 
    {
        private layout() {}
        public static final int bill99_activity_payment = 2131492947;
        public static final int bill99_fragment_cp_search_device = 2131492954;
        public static final int bill99_fragment_cp_searching_devices = 2131492956;
        public static final int bill99_fragment_cp_read_card_payment_info = 2131492953;
        public static final int bill99_fragment_cp_search_devices_result = 2131492955;
        public static final int bill99_item_cp_listview_bluetooth_device = 2131492960;
        public static final int bill99_activity_cp_signature = 2131492946;
        public static final int bill99_fragment_cp_signature = 2131492957;
        public static final int bill99_custom_dialog = 2131492952;
        public static final int bill99_count_down_dialog = 2131492951;
        public static final int bill99_activity_query_card_status = 2131492948;
        public static final int bill99_activity_scan_csb_container = 2131492949;
        public static final int bill99_fragment_scan_csb = 2131492958;
        public static final int bill99_activity_scan_service = 2131492950;
        public static final int bill99_fragment_scanner = 2131492959;
        public static final int bill99_activity_base = 2131492945;
        public static final int bill99_loading_dialog = 2131492961;
        public static final int bill99_timer_dialog = 2131492962;
        public static final int bill99_title_bar = 2131492963;
        public static final int bill99_title_common = 2131492964;
        public static final int bill99_warning_dialog = 2131492965;
    }
    
    public static final class array 
    {
        private array() {}
        public static final int bill99_free_pw_b_table = 2130903040;
    }
    
    public static final class styleable 
    {
        private styleable() {}
        public static final int Bill99WheelView_bill99isLoop = 0;
        public static final int Bill99WheelView_bill99itemVisibleNum = 1;
        public static final int Bill99WheelView_bill99lineColor = 2;
        public static final int Bill99WheelView_bill99lineSpaceingDimens = 3;
        public static final int Bill99WheelView_bill99textColorCenter = 4;
        public static final int Bill99WheelView_bill99textColorOuter = 5;
        public static final int Bill99WheelView_bill99textSizeCenter = 6;
        public static final int Bill99WheelView_bill99textSizeOuter = 7;
        public static final int Bill99WheelView_bill99wheelGravity = 8;
        public static final int[] Bill99WheelView = new int[] {
            2130968676, 2130968677, 2130968678, 2130968679,
            2130968680, 2130968681, 2130968682, 2130968683,
            2130968684};
    }
    
    public static final class drawable 
    {
        private drawable() {}
        public static final int bill99_checkbox_checked = 2131230829;
        public static final int bill99_custom_checkbox_bg = 2131230838;
        public static final int bill99_common_dialog_bg = 2131230830;
        public static final int bill99_wechat = 2131230859;
        public static final int bill99_item_bottom_line_bg = 2131230839;
        public static final int bill99_toast_bg = 2131230855;
        public static final int bill99_connecting_tips = 2131230831;
        public static final int bill99_searching_ifo = 2131230846;
        public static final int bill99_sign_bg = 2131230849;
        public static final int bill99_sign_input_bg = 2131230850;
        public static final int bill99_alipay = 2131230825;
        public static final int bill99_btn_selected = 2131230828;
        public static final int bill99_btn_red_selector = 2131230827;
        public static final int bill99_selector_red_recf = 2131230848;
        public static final int bill99_title_back_btn_pressed = 2131230853;
        public static final int bill99_selector_red_edge = 2131230847;
        public static final int bill99_sign_logo = 2131230851;
        public static final int bill99_title_back_btn_selector = 2131230854;
        public static final int bill99_btn_normal = 2131230826;
        public static final int bill99_scan_switch_bg = 2131230844;
        public static final int bill99_cp_ico_status_normal = 2131230833;
        public static final int bill99_csb_alipay_logo = 2131230834;
        public static final int bill99_pos_qianzhi = 2131230841;
        public static final int bill99_csb_yinlian_logo = 2131230837;
        public static final int bill99_kuaiqian = 2131230840;
        public static final int bill99_saoma_houzhi = 2131230842;
        public static final int bill99_warning_icon = 2131230858;
        public static final int bill99_csb_kuaiqian_logo = 2131230835;
        public static final int bill99_warning = 2131230857;
        public static final int bill99_csb_wechat_logo = 2131230836;
        public static final int bill99_saoma_qianzhi = 2131230843;
        public static final int bill99_search_device_connect_bg = 2131230845;
        public static final int bill99_title_back_btn_normal = 2131230852;
        public static final int bill99_unipay = 2131230856;
        public static final int bill99_cp_ico_status_failed = 2131230832;
    }
    
    public static final class raw 
    {
        private raw() {}
        public static final int bill99_scan_click = 2131689473;
    }
    
    public static final class id 
    {
        private id() {}
        public static final int bill99_one_code_layout = 2131296385;
        public static final int scanviewback = 2131297050;
        public static final int bill99_qr_code_type = 2131296390;
        public static final int bill99_one_qr_code_msg = 2131296388;
        public static final int device_connected_fail_tv = 2131296488;
        public static final int lv_bluetooth_device = 2131296800;
        public static final int btn_refresh = 2131296424;
        public static final int fl_back = 2131296553;
        public static final int btn_erase_sign = 2131296421;
        public static final int submit = 2131297120;
        public static final int title = 2131297163;
        public static final int bill99_loading_progress = 2131296383;
        public static final int payment_container = 2131296897;
        public static final int bill99_amount = 2131296372;
        public static final int line1 = 2131296706;
        public static final int ll_flushCard_connected = 2131296768;
        public static final int scan_service = 2131297034;
        public static final int bill99_decode_succeeded = 2131296377;
        public static final int bill99_qr_code = 2131296389;
        public static final int bill99_restart_preview = 2131296392;
        public static final int right_btn = 2131296948;
        public static final int left = 2131296702;
        public static final int bill99_auto_focus = 2131296373;
        public static final int btn_confrim_sign = 2131296419;
        public static final int btn_confirm_sign = 2131296417;
        public static final int btn_confirm_x = 2131296418;
        public static final int bill99_dialog_cancel = 2131296378;
        public static final int tv_bluetooth_device = 2131297507;
        public static final int btn_confirm = 2131296416;
        public static final int scan_csb_container = 2131297032;
        public static final int bill99_dialog_msg = 2131296380;
        public static final int base_container = 2131296367;
        public static final int ll_flushCard_success = 2131296770;
        public static final int tv_pay_money = 2131297530;
        public static final int tv_device_info = 2131297513;
        public static final int bill99_decode_failed = 2131296376;
        public static final int surfaceView = 2131297123;
        public static final int card_no = 2131296434;
        public static final int bill99_countdown_progress = 2131296374;
        public static final int search_title = 2131297067;
        public static final int cb_bluetooth_device = 2131296436;
        public static final int bill99_quit = 2131296391;
        public static final int fragment_container = 2131296562;
        public static final int bill99_one_qr_code = 2131296387;
        public static final int center = 2131296440;
        public static final int bill99_loading_text = 2131296384;
        public static final int bill99_timer_text = 2131296393;
        public static final int signature_view = 2131297080;
        public static final int ll_card_info = 2131296764;
        public static final int ll_device_info = 2131296765;
        public static final int right = 2131296947;
        public static final int ll_flushCard_success_x = 2131296771;
        public static final int connected_device = 2131296458;
        public static final int ll_switch_front = 2131296778;
        public static final int idcard_no = 2131296603;
        public static final int rootView = 2131297009;
        public static final int back_btn = 2131296359;
        public static final int left_btn = 2131296704;
        public static final int bill99_dialog_content = 2131296379;
        public static final int tv_free_pw_sign_hint = 2131297519;
        public static final int bill99_dialog_title = 2131296382;
        public static final int btn_refresh_x = 2131296425;
        public static final int ll_switch_back = 2131296777;
        public static final int search_devices_result_ll = 2131297061;
        public static final int tv_card_info = 2131297509;
        public static final int ll_front = 2131296772;
        public static final int bill99_decode = 2131296375;
        public static final int bill99_dialog_sure = 2131296381;
        public static final int ll_flushCard_fail = 2131296769;
        public static final int bill99_warning_text = 2131296394;
        public static final int bill99_one_code_pic_layout = 2131296386;
        public static final int name = 2131296861;
        public static final int phone_no = 2131296900;
    }
}
