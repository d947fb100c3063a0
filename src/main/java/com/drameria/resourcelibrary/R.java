package com.drameria.resourcelibrary;

public final class R {
  private R() {}

  public static final class anim {
    public static final int slide_in_left = 2130772010;

    public static final int slide_in_right = 2130772011;

    public static final int slide_out_left = 2130772012;

    public static final int slide_out_right = 2130772013;

    private anim() {}
  }

  public static final class color {
    public static final int colorAccent = 2131099699;

    public static final int colorBlack = 2131099700;

    public static final int colorGray = 2131099702;

    public static final int colorPrimary = 2131099704;

    public static final int colorPrimaryDark = 2131099705;

    public static final int colorRed = 2131099706;

    public static final int colorSnackBarBg = 2131099707;

    public static final int colorTransparent = 2131099708;

    public static final int colorWhite = 2131099709;

    private color() {}
  }

  public static final class drawable {
    public static final int ic_backspace_black_24dp = 2131230907;

    public static final int ic_baseline_keyboard_arrow_up_24 = 2131230919;

    public static final int ic_check_circle_black_24dp = 2131230930;

    public static final int ic_close_black_24dp = 2131230932;

    public static final int ic_close_white_24dp = 2131230933;

    public static final int ic_delete_black = 2131230934;

    public static final int ic_done_black_24dp = 2131230935;

    public static final int ic_done_white_24dp = 2131230936;

    public static final int ic_expand_more_black_24dp = 2131230938;

    public static final int ic_file_download_black = 2131230939;

    public static final int ic_launcher_background = 2131230941;

    public static final int ic_navigate_next_black_24dp = 2131230949;

    public static final int ic_power_settings_new_black_24dp = 2131230952;

    public static final int ic_print_black_24dp = 2131230953;

    public static final int ic_radio_button_unchecked_black = 2131230954;

    public static final int ic_radio_button_unchecked_black_24dp = 2131230955;

    public static final int ic_select_all_black_24dp = 2131230956;

    public static final int ic_share_black = 2131230957;

    public static final int ic_svg_edit = 2131230958;

    public static final int icon_back = 2131230959;

    public static final int rec_point = 2131231005;

    public static final int selector_fullscreen_button = 2131231016;

    public static final int shape_bottom_sheet_dialog_bg = 2131231021;

    private drawable() {}
  }

  public static final class id {
    public static final int dialogMessage = 2131361984;

    public static final int viewLoading = 2131362645;

    private id() {}
  }

  public static final class layout {
    public static final int dialog_simple_progress = 2131558457;

    private layout() {}
  }

  public static final class mipmap {
    public static final int arrow_on = 2131689473;

    public static final int ic_launcher = 2131689495;

    public static final int ic_launcher_round = 2131689496;

    public static final int londing = 2131689513;

    private mipmap() {}
  }

  public static final class string {
    public static final int case_ui_core_download = 2131886112;

    public static final int case_ui_core_downloader_complete_title = 2131886113;

    public static final int case_ui_core_downloader_title = 2131886114;

    public static final int check_wifi = 2131886118;

    public static final int format_sd = 2131886176;

    public static final int hint_wifi_name = 2131886180;

    public static final int hint_wifi_password = 2131886181;

    public static final int lost_device = 2131886184;

    public static final int opt_failed = 2131886266;

    public static final int pref_collision_induction = 2131886272;

    public static final int pref_common = 2131886273;

    public static final int pref_default_setting = 2131886274;

    public static final int pref_delay_turn_off = 2131886275;

    public static final int pref_firmware_version = 2131886276;

    public static final int pref_format = 2131886277;

    public static final int pref_record_length = 2131886278;

    public static final int pref_record_resolution = 2131886279;

    public static final int pref_record_voice = 2131886280;

    public static final int pref_senior = 2131886281;

    public static final int pref_tips_format = 2131886282;

    public static final int pref_tips_reset = 2131886283;

    public static final int pref_video = 2131886284;

    public static final int pref_wifi_setting = 2131886285;

    public static final int text_100p = 2131886305;

    public static final int text_1080p30 = 2131886306;

    public static final int text_10min = 2131886307;

    public static final int text_10s = 2131886308;

    public static final int text_1s = 2131886309;

    public static final int text_200p = 2131886310;

    public static final int text_30min = 2131886311;

    public static final int text_3s = 2131886312;

    public static final int text_50p = 2131886313;

    public static final int text_5min = 2131886314;

    public static final int text_5s = 2131886315;

    public static final int text_720p30 = 2131886316;

    public static final int text_aff_connect_device = 2131886317;

    public static final int text_affirm_connect_device = 2131886318;

    public static final int text_album_photo = 2131886319;

    public static final int text_album_video = 2131886320;

    public static final int text_album_video1 = 2131886321;

    public static final int text_antiflicker = 2131886322;

    public static final int text_cancel = 2131886323;

    public static final int text_clear_cache = 2131886324;

    public static final int text_clear_success = 2131886325;

    public static final int text_clearcache_q = 2131886326;

    public static final int text_common_fault = 2131886327;

    public static final int text_confirm = 2131886328;

    public static final int text_connect_device = 2131886329;

    public static final int text_contrast = 2131886330;

    public static final int text_core_storage_FULL = 2131886331;

    public static final int text_delet_file = 2131886332;

    public static final int text_device_lost = 2131886333;

    public static final int text_digits = 2131886334;

    public static final int text_download_file = 2131886335;

    public static final int text_dvr_versions = 2131886336;

    public static final int text_enc_payload_type = 2131886337;

    public static final int text_enter_device = 2131886338;

    public static final int text_enter_osd_tip = 2131886339;

    public static final int text_exposure = 2131886340;

    public static final int text_fail = 2131886341;

    public static final int text_file_already_download = 2131886342;

    public static final int text_file_cancel_download = 2131886343;

    public static final int text_file_downloaded = 2131886344;

    public static final int text_file_downloader_complete = 2131886345;

    public static final int text_file_downloading_please_wait = 2131886346;

    public static final int text_file_local = 2131886347;

    public static final int text_flip_horizontal = 2131886348;

    public static final int text_flip_vertical = 2131886349;

    public static final int text_format_error = 2131886350;

    public static final int text_format_fail = 2131886351;

    public static final int text_format_success = 2131886352;

    public static final int text_format_tf = 2131886353;

    public static final int text_gain = 2131886354;

    public static final int text_goto_dv = 2131886355;

    public static final int text_gps = 2131886356;

    public static final int text_help_center = 2131886357;

    public static final int text_high = 2131886358;

    public static final int text_input_not_null = 2131886359;

    public static final int text_instructions = 2131886360;

    public static final int text_is_delet_selected_file = 2131886361;

    public static final int text_is_download_selected_file = 2131886362;

    public static final int text_light_pre = 2131886363;

    public static final int text_loading = 2131886364;

    public static final int text_lost_device = 2131886365;

    public static final int text_low = 2131886366;

    public static final int text_luminance = 2131886367;

    public static final int text_main_text = 2131886368;

    public static final int text_mid = 2131886369;

    public static final int text_mode_photo = 2131886370;

    public static final int text_mode_plan = 2131886371;

    public static final int text_mode_video = 2131886372;

    public static final int text_nav_album = 2131886373;

    public static final int text_nav_device = 2131886374;

    public static final int text_nav_more = 2131886375;

    public static final int text_no_file = 2131886376;

    public static final int text_no_last_video = 2131886377;

    public static final int text_no_nextt_video = 2131886378;

    public static final int text_no_sd_card = 2131886379;

    public static final int text_off = 2131886380;

    public static final int text_on = 2131886381;

    public static final int text_operation_failed = 2131886382;

    public static final int text_osd = 2131886383;

    public static final int text_parameter = 2131886384;

    public static final int text_per_lock = 2131886385;

    public static final int text_per_parking = 2131886386;

    public static final int text_per_reset = 2131886387;

    public static final int text_per_sdinfo = 2131886388;

    public static final int text_per_sound = 2131886389;

    public static final int text_per_video_time = 2131886390;

    public static final int text_per_wifissid = 2131886391;

    public static final int text_photo = 2131886392;

    public static final int text_photo_number = 2131886393;

    public static final int text_photo_success = 2131886394;

    public static final int text_plan = 2131886395;

    public static final int text_playback = 2131886396;

    public static final int text_pls_enter_osd = 2131886397;

    public static final int text_pls_input_wifi = 2131886398;

    public static final int text_pls_stopvideo = 2131886399;

    public static final int text_pls_wifi_password_8 = 2131886400;

    public static final int text_pls_wifi_ssid_22 = 2131886401;

    public static final int text_plsopen_wifi = 2131886402;

    public static final int text_preview = 2131886403;

    public static final int text_real_preview = 2131886404;

    public static final int text_rest_success = 2131886405;

    public static final int text_saturation = 2131886406;

    public static final int text_select_file_first = 2131886407;

    public static final int text_select_first = 2131886408;

    public static final int text_sett_error = 2131886409;

    public static final int text_setting = 2131886410;

    public static final int text_sharpen = 2131886411;

    public static final int text_storage_free = 2131886412;

    public static final int text_storage_total = 2131886413;

    public static final int text_success = 2131886414;

    public static final int text_success_restart_to_take_effect = 2131886415;

    public static final int text_sure_connect_device = 2131886416;

    public static final int text_time_out = 2131886417;

    public static final int text_tip_photoing = 2131886418;

    public static final int text_tip_rec = 2131886419;

    public static final int text_title_TFfile = 2131886420;

    public static final int text_today = 2131886421;

    public static final int text_version = 2131886422;

    public static final int text_version1 = 2131886423;

    public static final int text_video = 2131886424;

    public static final int text_whether_format_tf = 2131886425;

    public static final int text_whether_reset = 2131886426;

    public static final int text_ybapp_version = 2131886427;

    public static final int wifi_name = 2131886428;

    public static final int wifi_password = 2131886429;

    private string() {}
  }
}
