package com.fendavel.resourcedidi;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int textColor = 2130969742;
        public static final int textMarginBottom = 2130969756;
        public static final int textShadowColor = 2130969763;
        public static final int textShadowOffsetX = 2130969764;
        public static final int textShadowOffsetY = 2130969765;
        public static final int textShadowRadius = 2130969766;
        public static final int textSize = 2130969767;
        public static final int withText = 2130969888;
        public static final int withTextShadow = 2130969889;

        private attr() {
        }
    }

    public static final class color {
        public static final int accent_color = 2131099673;
        public static final int app_sett_bg_color = 2131099678;
        public static final int baby_blue = 2131099679;
        public static final int black = 2131099684;
        public static final int colorBlue = 2131099701;
        public static final int colorLine = 2131099703;
        public static final int dialog_bg_color = 2131099748;
        public static final int dialog_cancel = 2131099749;
        public static final int dialog_confirm = 2131099750;
        public static final int dialog_sett = 2131099751;
        public static final int dialog_text_coloe = 2131099752;
        public static final int file_text_color = 2131099767;
        public static final int line_color = 2131099772;
        public static final int mainColor = 2131100088;
        public static final int navBackground = 2131100240;
        public static final int purple_200 = 2131100253;
        public static final int purple_500 = 2131100254;
        public static final int purple_700 = 2131100255;
        public static final int select_text_color = 2131100263;
        public static final int sett_item_color = 2131100266;
        public static final int sett_item_line_color = 2131100267;
        public static final int sett_item_text = 2131100268;
        public static final int sett_pre_item = 2131100269;
        public static final int sett_pre_text = 2131100270;
        public static final int state_color = 2131100271;
        public static final int teal_200 = 2131100279;
        public static final int teal_700 = 2131100280;
        public static final int text_color_f = 2131100284;
        public static final int text_color_t = 2131100285;
        public static final int themeColor = 2131100286;
        public static final int white = 2131100289;

        private color() {
        }
    }

    public static final class drawable {
        public static final int battery_level_sel = 2131230807;
        public static final int circle_reference_line = 2131230816;
        public static final int filetype_radiobutton_selector = 2131230901;
        public static final int frame_dialog = 2131230906;
        public static final int ic_baseline_add_circle_outline_24 = 2131230908;
        public static final int ic_baseline_arrow_back_ios_new_24 = 2131230909;
        public static final int ic_baseline_check_box_24 = 2131230910;
        public static final int ic_baseline_check_box_outline_blank_24 = 2131230911;
        public static final int ic_baseline_circle_16 = 2131230912;
        public static final int ic_baseline_delete_24 = 2131230913;
        public static final int ic_baseline_download_24 = 2131230914;
        public static final int ic_baseline_error_outline_24 = 2131230915;
        public static final int ic_baseline_fullscreen_24 = 2131230916;
        public static final int ic_baseline_fullscreen_exit_24 = 2131230917;
        public static final int ic_baseline_keyboard_arrow_right_24 = 2131230918;
        public static final int ic_baseline_library_add_check_24 = 2131230920;
        public static final int ic_baseline_photo_library_24 = 2131230921;
        public static final int ic_baseline_remove_circle_outline_24 = 2131230922;
        public static final int ic_baseline_sd_card_24 = 2131230923;
        public static final int ic_baseline_settings_24 = 2131230924;
        public static final int ic_baseline_share_24 = 2131230925;
        public static final int ic_baseline_stop_circle_24 = 2131230926;
        public static final int ic_baseline_wifi_1_bar_24 = 2131230927;
        public static final int ic_baseline_wifi_24 = 2131230928;
        public static final int ic_baseline_wifi_2_bar_24 = 2131230929;
        public static final int ic_launcher_background = 2131230941;
        public static final int icon_battery = 2131230960;
        public static final int mainbg = 2131230970;
        public static final int progress_seek_bar = 2131231004;
        public static final int select_all_file = 2131231006;
        public static final int select_check_item = 2131231007;
        public static final int select_check_view_file = 2131231008;
        public static final int select_check_view_file2 = 2131231009;
        public static final int select_file = 2131231010;
        public static final int shape_control_par_backgroup = 2131231025;
        public static final int shape_playlist_item_selected = 2131231028;
        public static final int shape_sett_list_backgroup = 2131231029;
        public static final int shape_setting_list_backgroup = 2131231030;
        public static final int wifi_level_sel = 2131231037;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int arrow_back = 2131689472;
        public static final int arrow_on = 2131689473;
        public static final int file_check_all = 2131689474;
        public static final int file_check_all_start = 2131689475;
        public static final int file_check_all_stop = 2131689476;
        public static final int file_check_all_un = 2131689477;
        public static final int home_album = 2131689478;
        public static final int home_settings = 2131689480;
        public static final int ic_album_select = 2131689481;
        public static final int ic_album_selection = 2131689482;
        public static final int ic_album_selection_off = 2131689483;
        public static final int ic_album_share = 2131689484;
        public static final int ic_battery_state_0 = 2131689485;
        public static final int ic_battery_state_0_r = 2131689486;
        public static final int ic_battery_state_1 = 2131689487;
        public static final int ic_battery_state_2 = 2131689488;
        public static final int ic_battery_state_3 = 2131689489;
        public static final int ic_camera_setting = 2131689490;
        public static final int ic_chexkbox_on = 2131689491;
        public static final int ic_down = 2131689492;
        public static final int ic_download = 2131689493;
        public static final int ic_full_screen_exit = 2131689494;
        public static final int ic_launcher = 2131689495;
        public static final int ic_launcher_round = 2131689496;
        public static final int ic_logo = 2131689497;
        public static final int ic_play_list_full_enter = 2131689498;
        public static final int ic_switch_off = 2131689499;
        public static final int ic_switch_on = 2131689500;
        public static final int icon_contrast = 2131689501;
        public static final int icon_exposure = 2131689502;
        public static final int icon_gain = 2131689503;
        public static final int icon_light = 2131689504;
        public static final int icon_luminance = 2131689505;
        public static final int icon_return = 2131689506;
        public static final int icon_rgb = 2131689507;
        public static final int icon_saturability = 2131689508;
        public static final int icon_settings_1 = 2131689509;
        public static final int icon_sharpen = 2131689510;
        public static final int jin = 2131689511;
        public static final int mainbg = 2131689514;
        public static final int mainbg_low = 2131689515;
        public static final int mode_photo_n = 2131689518;
        public static final int mode_photo_y = 2131689519;
        public static final int mode_video_n = 2131689522;
        public static final int mode_video_y = 2131689523;
        public static final int more_clear_cache = 2131689524;
        public static final int more_errorlog = 2131689525;
        public static final int more_fault = 2131689526;
        public static final int more_instructions = 2131689527;
        public static final int more_privacy_policy = 2131689528;
        public static final int p = 2131689529;
        public static final int right_arrow = 2131689530;
        public static final int right_arrowmm = 2131689531;
        public static final int sdcard_enable = 2131689533;
        public static final int select_all_file = 2131689534;
        public static final int select_all_file_un = 2131689535;
        public static final int shutter_capture = 2131689536;
        public static final int shutter_record = 2131689537;
        public static final int shutter_record_stop = 2131689538;
        public static final int y = 2131689541;
        public static final int zun = 2131689542;

        private mipmap() {
        }
    }

    public static final class styleable {
        public static final int InheritedSeekBar_textColor = 0;
        public static final int InheritedSeekBar_textMarginBottom = 1;
        public static final int InheritedSeekBar_textShadowColor = 2;
        public static final int InheritedSeekBar_textShadowOffsetX = 3;
        public static final int InheritedSeekBar_textShadowOffsetY = 4;
        public static final int InheritedSeekBar_textShadowRadius = 5;
        public static final int InheritedSeekBar_textSize = 6;
        public static final int InheritedSeekBar_withText = 7;
        public static final int InheritedSeekBar_withTextShadow = 8;
        public static final int[] InheritedSeekBar = {2130969742, 2130969756, 2130969763, 2130969764, 2130969765, 2130969766, 2130969767, 2130969888, 2130969889};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082689;
        public static final int file_provider_paths = 2132082690;
        public static final int network_security_config = 2132082691;

        private xml() {
        }
    }
}
