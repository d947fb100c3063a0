package com.quatenor.ascy;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int battery_animation = 0x7f01000c;

        private anim() {
        }
    }

    public static final class color {
        public static final int black = 0x7f060024;
        public static final int button_color = 0x7f06002b;
        public static final int preview_sett_text_color = 0x7f060254;
        public static final int purple_200 = 0x7f06025d;
        public static final int purple_500 = 0x7f06025e;
        public static final int purple_700 = 0x7f06025f;
        public static final int selector_color_backgroundtint = 0x7f060268;
        public static final int selector_color_bottom_bar_text = 0x7f060269;
        public static final int switch_track_off_on = 0x7f060276;
        public static final int teal_200 = 0x7f060277;
        public static final int teal_700 = 0x7f060278;
        public static final int white = 0x7f060281;

        private color() {
        }
    }

    public static final class dimen {
        public static final int icon_alpha = 0x7f0700bf;
        public static final int large_size = 0x7f0700c3;
        public static final int little_size = 0x7f0700c4;
        public static final int main_content_size = 0x7f070161;
        public static final int second_content_size = 0x7f070259;
        public static final int text_size_10_sp = 0x7f070267;
        public static final int text_size_11_sp = 0x7f070268;
        public static final int text_size_23_sp = 0x7f070269;
        public static final int title_size = 0x7f07026a;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_baseline_error_outline_24 = 0x7f0800c3;
        public static final int ic_baseline_fullscreen_24 = 0x7f0800c4;
        public static final int ic_launcher_background = 0x7f0800dd;
        public static final int select_mic_img = 0x7f080123;
        public static final int select_mode_photo = 0x7f080124;
        public static final int select_mode_plan = 0x7f080125;
        public static final int select_mode_video = 0x7f080126;
        public static final int select_zoom_bg = 0x7f080127;
        public static final int shape_button_bg = 0x7f08012e;
        public static final int shape_circle_gray = 0x7f08012f;
        public static final int shape_circle_white_rim = 0x7f080130;
        public static final int shape_media_time_bg = 0x7f080132;
        public static final int switch_track_bg = 0x7f080138;

        private drawable() {
        }
    }

    public static final class id {
        public static final int BIN1 = 0x7f0a0001;
        public static final int BINoff = 0x7f0a0002;
        public static final int BINon = 0x7f0a0003;
        public static final int CardSpaceText = 0x7f0a0007;
        public static final int GridLy = 0x7f0a000b;
        public static final int GridOff = 0x7f0a000c;
        public static final int GridSight = 0x7f0a000d;
        public static final int GridSudoku = 0x7f0a000e;
        public static final int SeekBarLuminance = 0x7f0a0018;
        public static final int WIFIname = 0x7f0a001c;
        public static final int across1 = 0x7f0a003f;
        public static final int across2 = 0x7f0a0040;
        public static final int albumLocal = 0x7f0a0059;
        public static final int atxt1 = 0x7f0a0066;
        public static final int atxt13 = 0x7f0a0067;
        public static final int atxt14 = 0x7f0a0068;
        public static final int autoSwitch = 0x7f0a006d;
        public static final int baview = 0x7f0a0070;
        public static final int beian = 0x7f0a0073;
        public static final int bottomBar = 0x7f0a0077;
        public static final int bottomBarGroup = 0x7f0a0078;
        public static final int butLight = 0x7f0a007d;
        public static final int cacheText = 0x7f0a007f;
        public static final int cameraTitle = 0x7f0a0082;
        public static final int centerLy = 0x7f0a0089;
        public static final int circleAcross = 0x7f0a0097;
        public static final int circleCircle = 0x7f0a0098;
        public static final int circleVertical = 0x7f0a0099;
        public static final int common_fault = 0x7f0a00a1;
        public static final int connectText = 0x7f0a00a4;
        public static final int contentContain = 0x7f0a00a8;
        public static final int control_ly = 0x7f0a00ac;
        public static final int dvrver = 0x7f0a00d3;
        public static final int dvrverText = 0x7f0a00d4;
        public static final int dvrverText1 = 0x7f0a00d5;
        public static final int eteifiname = 0x7f0a00e1;
        public static final int etwifipassw = 0x7f0a00e2;
        public static final int exo_duration = 0x7f0a00f0;
        public static final int exo_fullscreen = 0x7f0a00f6;
        public static final int exo_pause = 0x7f0a00ff;
        public static final int exo_play = 0x7f0a0100;
        public static final int exo_position = 0x7f0a0103;
        public static final int exo_progress = 0x7f0a0105;
        public static final int exposureSlider11 = 0x7f0a0117;
        public static final int flipHorizontal_im2 = 0x7f0a0127;
        public static final int flipHorizontal_ly2 = 0x7f0a0128;
        public static final int flipHorizontal_ly20 = 0x7f0a0129;
        public static final int flipHorizontal_ly21 = 0x7f0a012a;
        public static final int flipHorizontal_ly222 = 0x7f0a012b;
        public static final int flipHorizontal_lyc20 = 0x7f0a012c;
        public static final int flipHorizontal_lyc21 = 0x7f0a012d;
        public static final int flipHorizontal_lyt20 = 0x7f0a012e;
        public static final int flipHorizontal_lyt21 = 0x7f0a012f;
        public static final int flipHorizontal_t2 = 0x7f0a0130;
        public static final int flipHorizontal_v2 = 0x7f0a0131;
        public static final int flipVertical_im2 = 0x7f0a0132;
        public static final int flipVertical_ly2 = 0x7f0a0133;
        public static final int flipVertical_ly20 = 0x7f0a0134;
        public static final int flipVertical_ly21 = 0x7f0a0135;
        public static final int flipVertical_ly222 = 0x7f0a0136;
        public static final int flipVertical_lyc20 = 0x7f0a0137;
        public static final int flipVertical_lyc21 = 0x7f0a0138;
        public static final int flipVertical_lyt20 = 0x7f0a0139;
        public static final int flipVertical_lyt21 = 0x7f0a013a;
        public static final int flipVertical_t2 = 0x7f0a013b;
        public static final int flipVertical_v2 = 0x7f0a013c;
        public static final int frg_device_ly = 0x7f0a0141;
        public static final int fullBut = 0x7f0a0143;
        public static final int goToDv = 0x7f0a0147;
        public static final int goToWifi = 0x7f0a0148;
        public static final int hdrLy = 0x7f0a0150;
        public static final int homeMore = 0x7f0a0156;
        public static final int icHomeProduct = 0x7f0a0159;
        public static final int icLogo = 0x7f0a015a;
        public static final int im1 = 0x7f0a0160;
        public static final int im10 = 0x7f0a0161;
        public static final int im11Light = 0x7f0a0162;
        public static final int im12OSD = 0x7f0a0163;
        public static final int im15 = 0x7f0a0164;
        public static final int im2 = 0x7f0a0165;
        public static final int im3 = 0x7f0a0166;
        public static final int im4 = 0x7f0a0167;
        public static final int im5 = 0x7f0a0168;
        public static final int im7 = 0x7f0a0169;
        public static final int im8 = 0x7f0a016a;
        public static final int im9 = 0x7f0a016b;
        public static final int imCardSpace = 0x7f0a016c;
        public static final int instructions = 0x7f0a0171;
        public static final int item_unfold = 0x7f0a017b;
        public static final int linearStateView = 0x7f0a0187;
        public static final int lly1 = 0x7f0a018a;
        public static final int localAlbum = 0x7f0a018c;
        public static final int lutte = 0x7f0a018d;
        public static final int ly1 = 0x7f0a018e;
        public static final int ly10 = 0x7f0a018f;
        public static final int ly1080x1080 = 0x7f0a0190;
        public static final int ly11 = 0x7f0a0191;
        public static final int ly111 = 0x7f0a0192;
        public static final int ly11Item = 0x7f0a0193;
        public static final int ly11Item0 = 0x7f0a0194;
        public static final int ly11Item1 = 0x7f0a0195;
        public static final int ly11Item2 = 0x7f0a0196;
        public static final int ly11Light = 0x7f0a0197;
        public static final int ly12 = 0x7f0a0198;
        public static final int ly12OSD = 0x7f0a0199;
        public static final int ly12OSDItem = 0x7f0a019a;
        public static final int ly12OSDItem1 = 0x7f0a019b;
        public static final int ly12OSDItem2 = 0x7f0a019c;
        public static final int ly13 = 0x7f0a019d;
        public static final int ly14 = 0x7f0a019e;
        public static final int ly15 = 0x7f0a019f;
        public static final int ly2 = 0x7f0a01a0;
        public static final int ly20 = 0x7f0a01a1;
        public static final int ly21 = 0x7f0a01a2;
        public static final int ly22 = 0x7f0a01a3;
        public static final int ly222 = 0x7f0a01a4;
        public static final int ly2OSDItemC2 = 0x7f0a01a5;
        public static final int ly3 = 0x7f0a01a6;
        public static final int ly31 = 0x7f0a01a7;
        public static final int ly32 = 0x7f0a01a8;
        public static final int ly33 = 0x7f0a01a9;
        public static final int ly333 = 0x7f0a01aa;
        public static final int ly34 = 0x7f0a01ab;
        public static final int ly4 = 0x7f0a01ac;
        public static final int ly41 = 0x7f0a01ad;
        public static final int ly42 = 0x7f0a01ae;
        public static final int ly444 = 0x7f0a01af;
        public static final int ly5 = 0x7f0a01b0;
        public static final int ly7 = 0x7f0a01b1;
        public static final int ly8 = 0x7f0a01b2;
        public static final int ly9 = 0x7f0a01b3;
        public static final int ly91 = 0x7f0a01b4;
        public static final int ly92 = 0x7f0a01b5;
        public static final int ly999 = 0x7f0a01b6;
        public static final int lyCardSpace = 0x7f0a01b7;
        public static final int lyOSDItemC1 = 0x7f0a01b8;
        public static final int lyc1080x1080 = 0x7f0a01b9;
        public static final int lyc11 = 0x7f0a01ba;
        public static final int lyc12 = 0x7f0a01bb;
        public static final int lyc13 = 0x7f0a01bc;
        public static final int lyc14 = 0x7f0a01bd;
        public static final int lyc20 = 0x7f0a01be;
        public static final int lyc21 = 0x7f0a01bf;
        public static final int lyc22 = 0x7f0a01c0;
        public static final int lyc31 = 0x7f0a01c1;
        public static final int lyc32 = 0x7f0a01c2;
        public static final int lyc33 = 0x7f0a01c3;
        public static final int lyc34 = 0x7f0a01c4;
        public static final int lyc41 = 0x7f0a01c5;
        public static final int lyc42 = 0x7f0a01c6;
        public static final int lyc91 = 0x7f0a01c7;
        public static final int lyc92 = 0x7f0a01c8;
        public static final int lycItemC0 = 0x7f0a01c9;
        public static final int lycItemC1 = 0x7f0a01ca;
        public static final int lycItemC2 = 0x7f0a01cb;
        public static final int lyt1080x1080 = 0x7f0a01cc;
        public static final int lyt11 = 0x7f0a01cd;
        public static final int lyt11ItemText0 = 0x7f0a01ce;
        public static final int lyt11ItemText1 = 0x7f0a01cf;
        public static final int lyt11ItemText2 = 0x7f0a01d0;
        public static final int lyt12 = 0x7f0a01d1;
        public static final int lyt12OSDItemText1 = 0x7f0a01d2;
        public static final int lyt12OSDItemText2 = 0x7f0a01d3;
        public static final int lyt13 = 0x7f0a01d4;
        public static final int lyt14 = 0x7f0a01d5;
        public static final int lyt20 = 0x7f0a01d6;
        public static final int lyt21 = 0x7f0a01d7;
        public static final int lyt22 = 0x7f0a01d8;
        public static final int lyt31 = 0x7f0a01d9;
        public static final int lyt32 = 0x7f0a01da;
        public static final int lyt33 = 0x7f0a01db;
        public static final int lyt34 = 0x7f0a01dc;
        public static final int lyt41 = 0x7f0a01dd;
        public static final int lyt42 = 0x7f0a01de;
        public static final int lyt91 = 0x7f0a01df;
        public static final int lyt92 = 0x7f0a01e0;
        public static final int micSwitch = 0x7f0a01fa;
        public static final int more = 0x7f0a0203;
        public static final int pageStateTextView = 0x7f0a0237;
        public static final int parBinLy = 0x7f0a0238;
        public static final int parPlanLy = 0x7f0a0239;
        public static final int payloadType_im1 = 0x7f0a0243;
        public static final int payloadType_ly1 = 0x7f0a0244;
        public static final int payloadType_ly11 = 0x7f0a0245;
        public static final int payloadType_ly111 = 0x7f0a0246;
        public static final int payloadType_ly12 = 0x7f0a0247;
        public static final int payloadType_ly21 = 0x7f0a0248;
        public static final int payloadType_lyc11 = 0x7f0a0249;
        public static final int payloadType_lyc12 = 0x7f0a024a;
        public static final int payloadType_lyt11 = 0x7f0a024b;
        public static final int payloadType_lyt12 = 0x7f0a024c;
        public static final int payloadType_t1 = 0x7f0a024d;
        public static final int payloadType_t2 = 0x7f0a024e;
        public static final int payloadType_v1 = 0x7f0a024f;
        public static final int planText = 0x7f0a0253;
        public static final int plannumber100 = 0x7f0a0254;
        public static final int plannumber200 = 0x7f0a0255;
        public static final int plannumber50 = 0x7f0a0256;
        public static final int plantime10s = 0x7f0a0257;
        public static final int plantime1s = 0x7f0a0258;
        public static final int plantime3s = 0x7f0a0259;
        public static final int plantime5s = 0x7f0a025a;
        public static final int playPNumber = 0x7f0a025c;
        public static final int playPNumberLy = 0x7f0a025d;
        public static final int playTime = 0x7f0a025e;
        public static final int playTimeLy = 0x7f0a025f;
        public static final int playerControlCenterView = 0x7f0a0260;
        public static final int playerNextView = 0x7f0a0261;
        public static final int playerParentView = 0x7f0a0262;
        public static final int playerPlayView = 0x7f0a0263;
        public static final int playerPreviousView = 0x7f0a0264;
        public static final int rbNormal = 0x7f0a026c;
        public static final int rbPhoto = 0x7f0a026d;
        public static final int rbPlan = 0x7f0a026e;
        public static final int rbPreview = 0x7f0a026f;
        public static final int rbVideo = 0x7f0a0270;
        public static final int recTime = 0x7f0a0271;
        public static final int refreshLayout = 0x7f0a0273;
        public static final int rigLy = 0x7f0a0275;
        public static final int surplusText = 0x7f0a02c4;
        public static final int t1 = 0x7f0a02c5;
        public static final int t10 = 0x7f0a02c6;
        public static final int t11Light = 0x7f0a02c7;
        public static final int t12OSD = 0x7f0a02c8;
        public static final int t15 = 0x7f0a02c9;
        public static final int t2 = 0x7f0a02ca;
        public static final int t3 = 0x7f0a02cb;
        public static final int t4 = 0x7f0a02cc;
        public static final int t5 = 0x7f0a02cd;
        public static final int t7 = 0x7f0a02ce;
        public static final int t8 = 0x7f0a02cf;
        public static final int t9 = 0x7f0a02d0;
        public static final int tCardSpace = 0x7f0a02d1;
        public static final int textBin = 0x7f0a02e6;
        public static final int textGridding = 0x7f0a02e8;
        public static final int textPlan = 0x7f0a02e9;
        public static final int textProgress = 0x7f0a02ea;
        public static final int text_clear_cache = 0x7f0a02ef;
        public static final int topLeft = 0x7f0a0300;
        public static final int topRight = 0x7f0a0302;
        public static final int totalText = 0x7f0a0303;
        public static final int unfold = 0x7f0a030e;
        public static final int v1 = 0x7f0a0313;
        public static final int v11Light = 0x7f0a0314;
        public static final int v12OSD = 0x7f0a0315;
        public static final int v2 = 0x7f0a0316;
        public static final int v3 = 0x7f0a0317;
        public static final int v4 = 0x7f0a0318;
        public static final int v5 = 0x7f0a0319;
        public static final int v7 = 0x7f0a031a;
        public static final int v9 = 0x7f0a031b;
        public static final int ver_ly = 0x7f0a031c;
        public static final int vertical1 = 0x7f0a031d;
        public static final int vertical2 = 0x7f0a031e;
        public static final int vi1 = 0x7f0a0320;
        public static final int vi11 = 0x7f0a0321;
        public static final int vi12 = 0x7f0a0322;
        public static final int vi15 = 0x7f0a0323;
        public static final int vi2 = 0x7f0a0324;
        public static final int vi2111 = 0x7f0a0325;
        public static final int vi3 = 0x7f0a0326;
        public static final int vi4 = 0x7f0a0327;
        public static final int vi5 = 0x7f0a0328;
        public static final int vi6 = 0x7f0a0329;
        public static final int vi7 = 0x7f0a032a;
        public static final int vi8 = 0x7f0a032b;
        public static final int viCardSpace = 0x7f0a032c;
        public static final int viewAction = 0x7f0a032e;
        public static final int viewActionCancel = 0x7f0a0330;
        public static final int viewActionConfirm = 0x7f0a0331;
        public static final int viewAppIcon = 0x7f0a0332;
        public static final int viewBack = 0x7f0a0335;
        public static final int viewCamFile = 0x7f0a0336;
        public static final int viewCenterButton = 0x7f0a0337;
        public static final int viewCheckbox = 0x7f0a0338;
        public static final int viewConnect = 0x7f0a0339;
        public static final int viewConnect2 = 0x7f0a033a;
        public static final int viewControlBack = 0x7f0a033b;
        public static final int viewControlBackLand = 0x7f0a033c;
        public static final int viewControlBattery = 0x7f0a033d;
        public static final int viewControlSD = 0x7f0a033e;
        public static final int viewControlSett = 0x7f0a033f;
        public static final int viewCount = 0x7f0a0340;
        public static final int viewCover = 0x7f0a0341;
        public static final int viewCoverView = 0x7f0a0342;
        public static final int viewDelete = 0x7f0a0343;
        public static final int viewDelete1 = 0x7f0a0344;
        public static final int viewDialogList = 0x7f0a0345;
        public static final int viewDialogMsg = 0x7f0a0346;
        public static final int viewDialogTitle = 0x7f0a0347;
        public static final int viewDialogTitlewlan = 0x7f0a0348;
        public static final int viewDownload = 0x7f0a0349;
        public static final int viewDownloadedIcon = 0x7f0a034a;
        public static final int viewDuration = 0x7f0a034b;
        public static final int viewEdit = 0x7f0a034c;
        public static final int viewEnterOsd = 0x7f0a034d;
        public static final int viewFileName = 0x7f0a034f;
        public static final int viewFileType = 0x7f0a0350;
        public static final int viewFullScreen = 0x7f0a0351;
        public static final int viewItemIcon = 0x7f0a0352;
        public static final int viewLine = 0x7f0a0353;
        public static final int viewListRadio = 0x7f0a0354;
        public static final int viewLoading = 0x7f0a0355;
        public static final int viewName = 0x7f0a0356;
        public static final int viewNameNum = 0x7f0a0357;
        public static final int viewPager2 = 0x7f0a0358;
        public static final int viewPagerView = 0x7f0a0359;
        public static final int viewPlayListRecyclerView = 0x7f0a035a;
        public static final int viewPlayer = 0x7f0a035b;
        public static final int viewPlayerContainer = 0x7f0a035c;
        public static final int viewProgress = 0x7f0a035d;
        public static final int viewPsw = 0x7f0a035e;
        public static final int viewPswNum = 0x7f0a035f;
        public static final int viewRecyclerView = 0x7f0a0360;
        public static final int viewRotationDegree = 0x7f0a0361;
        public static final int viewSeekBar = 0x7f0a0362;
        public static final int viewSelectAll = 0x7f0a0363;
        public static final int viewSelectedFrame = 0x7f0a0364;
        public static final int viewShare = 0x7f0a0365;
        public static final int viewShare1 = 0x7f0a0366;
        public static final int viewSwitch = 0x7f0a0367;
        public static final int viewTextTitle = 0x7f0a0368;
        public static final int viewTextValue = 0x7f0a0369;
        public static final int viewTime = 0x7f0a036a;
        public static final int viewTitle = 0x7f0a036b;
        public static final int viewTop = 0x7f0a036c;
        public static final int viewTopBar = 0x7f0a036d;
        public static final int viewTotal = 0x7f0a036e;
        public static final int viewValue = 0x7f0a036f;
        public static final int viewVersion = 0x7f0a0370;
        public static final int webviewmm = 0x7f0a0378;
        public static final int xiegan = 0x7f0a0382;
        public static final int zoom1x = 0x7f0a0385;
        public static final int zoom2x = 0x7f0a0386;
        public static final int zoom3x = 0x7f0a0387;
        public static final int zoomFull = 0x7f0a0388;
        public static final int zoomLy = 0x7f0a0389;
        public static final int zoomTap = 0x7f0a038a;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_album = 0x7f0d001c;
        public static final int activity_control = 0x7f0d001d;
        public static final int activity_control_portrait_screen = 0x7f0d001e;
        public static final int activity_main = 0x7f0d001f;
        public static final int activity_test_cam_setting = 0x7f0d0020;
        public static final int activity_test_cam_setting_first_generation = 0x7f0d0021;
        public static final int dialog_clearcache = 0x7f0d0032;
        public static final int dialog_custom_file = 0x7f0d0033;
        public static final int dialog_enter_osd = 0x7f0d0034;
        public static final int dialog_file_download = 0x7f0d0035;
        public static final int dialog_setting_list_view2 = 0x7f0d0037;
        public static final int dialog_setting_progress_view = 0x7f0d0038;
        public static final int dialog_wifi_setting = 0x7f0d003a;
        public static final int dilog_wlan_configuration = 0x7f0d003b;
        public static final int fragment_about = 0x7f0d0047;
        public static final int fragment_camera_album = 0x7f0d0048;
        public static final int fragment_camera_album_page = 0x7f0d0049;
        public static final int fragment_device = 0x7f0d004a;
        public static final int fragment_local_album = 0x7f0d004b;
        public static final int fragment_photo_preview = 0x7f0d004c;
        public static final int fragment_photo_preview_land = 0x7f0d004d;
        public static final int fragment_video_player = 0x7f0d004e;
        public static final int fragment_video_player_land = 0x7f0d004f;
        public static final int fragment_video_player_land2 = 0x7f0d0050;
        public static final int item_view_photo_preview = 0x7f0d0051;
        public static final int layout_player_controller = 0x7f0d0052;
        public static final int mode_layout = 0x7f0d0064;
        public static final int straight_reference_line = 0x7f0d0096;
        public static final int view_media_file_item = 0x7f0d00a8;
        public static final int view_preference_action_item = 0x7f0d00a9;
        public static final int view_preference_header_item = 0x7f0d00aa;
        public static final int view_preference_inline_item = 0x7f0d00ab;
        public static final int view_preference_list_item = 0x7f0d00ac;
        public static final int view_preference_switch_item = 0x7f0d00ad;
        public static final int view_preference_text_item = 0x7f0d00ae;
        public static final int widget_playlist_item = 0x7f0d00b0;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int home_album = 0x7f0f0006;
        public static final int home_product = 0x7f0f0007;
        public static final int ic_launcher = 0x7f0f0017;
        public static final int logo = 0x7f0f0028;
        public static final int mic_off = 0x7f0f002c;
        public static final int mic_open = 0x7f0f002d;
        public static final int mode_photo_n = 0x7f0f002e;
        public static final int mode_photo_y = 0x7f0f002f;
        public static final int mode_plan_n = 0x7f0f0030;
        public static final int mode_plan_y = 0x7f0f0031;
        public static final int mode_video_n = 0x7f0f0032;
        public static final int mode_video_y = 0x7f0f0033;
        public static final int rotation_90_degree = 0x7f0f003c;
        public static final int text_quatenor = 0x7f0f0043;
        public static final int text_quatenor2 = 0x7f0f0044;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int ms_preferences = 0x7f110000;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f12001c;

        private string() {
        }
    }

    public static final class style {
        public static final int CustomCheckboxThemefile = 0x7f130114;
        public static final int CustomDialogTheme = 0x7f130115;
        public static final int Theme_QuateNor = 0x7f130268;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 0x7f150000;
        public static final int data_extraction_rules = 0x7f150001;
        public static final int network_security_config = 0x7f150003;

        private xml() {
        }
    }
}
