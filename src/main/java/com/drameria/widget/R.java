package com.drameria.widget;

public final class R {
  private R() {}

  public static final class anim {
    public static final int bottom_enter = 0x7f01000d;

    public static final int collapse = 0x7f01001a;

    public static final int expand = 0x7f01001f;

    private anim() {}
  }

  public static final class attr {
    public static final int actionIcon = 0x7f04000f;

    public static final int actionIconEnd = 0x7f040010;

    public static final int actionIconHeight = 0x7f040011;

    public static final int actionIconPadding = 0x7f040012;

    public static final int actionIconWidth = 0x7f040013;

    public static final int backgroundColor = 0x7f04004c;

    public static final int colorActivated = 0x7f0400e8;

    public static final int colorDisable = 0x7f0400ef;

    public static final int colorNormal = 0x7f0400f2;

    public static final int colorProgress = 0x7f040108;

    public static final int colorText = 0x7f040112;

    public static final int colorTextSecondary = 0x7f040113;

    public static final int cornerRadius = 0x7f040135;

    public static final int decorationColor = 0x7f040152;

    public static final int decorationHeight = 0x7f040153;

    public static final int decorationMarginEnd = 0x7f040154;

    public static final int decorationMarginStart = 0x7f040155;

    public static final int gv_currentValue = 0x7f0401e9;

    public static final int gv_gradationGap = 0x7f0401ea;

    public static final int gv_gradationNumberGap = 0x7f0401eb;

    public static final int gv_gradationUnit = 0x7f0401ec;

    public static final int gv_indicatorLineLen = 0x7f0401ed;

    public static final int gv_longGradationLen = 0x7f0401ee;

    public static final int gv_longLineWidth = 0x7f0401ef;

    public static final int gv_maxValue = 0x7f0401f0;

    public static final int gv_minValue = 0x7f0401f1;

    public static final int gv_numberPerCount = 0x7f0401f2;

    public static final int gv_shortGradationLen = 0x7f0401f3;

    public static final int gv_shortLineWidth = 0x7f0401f4;

    public static final int icon = 0x7f04020c;

    public static final int iconHeight = 0x7f04020f;

    public static final int iconWidth = 0x7f040215;

    public static final int icon_capture = 0x7f040216;

    public static final int icon_record = 0x7f040217;

    public static final int icon_recording = 0x7f040218;

    public static final int intent = 0x7f04022a;

    public static final int layout_constraintDimensionRatio = 0x7f040269;

    public static final int loadingDialogProgressDrawable = 0x7f0402b4;

    public static final int max = 0x7f0402dd;

    public static final int navIcon = 0x7f040319;

    public static final int navIconPadding = 0x7f04031a;

    public static final int navIconStart = 0x7f04031b;

    public static final int negativeTextColor = 0x7f040322;

    public static final int normalIcon = 0x7f040326;

    public static final int positiveTextColor = 0x7f040359;

    public static final int prefDecorationColor = 0x7f04035a;

    public static final int prefDecorationHeight = 0x7f04035b;

    public static final int prefHeaderTextColor = 0x7f04035c;

    public static final int prefHeaderTextSize = 0x7f04035d;

    public static final int prefItemLRPadding = 0x7f04035e;

    public static final int prefItemTBPadding = 0x7f04035f;

    public static final int prefSummaryColor = 0x7f040360;

    public static final int prefSummarySize = 0x7f040361;

    public static final int prefTitleColor = 0x7f040362;

    public static final int prefTitleSize = 0x7f040363;

    public static final int pressedIcon = 0x7f040368;

    public static final int ringColor = 0x7f04038a;

    public static final int ringProgressColor = 0x7f04038b;

    public static final int ringWidth = 0x7f04038c;

    public static final int selectedIcon = 0x7f0403ab;

    public static final int showTextProgress = 0x7f0403bc;

    public static final int simpleToolbarStyle = 0x7f0403c9;

    public static final int summaryTextColor = 0x7f04043c;

    public static final int summaryTextSize = 0x7f04043d;

    public static final int textMarginEnd = 0x7f04049d;

    public static final int textMarginStart = 0x7f04049e;

    public static final int title = 0x7f0404c2;

    public static final int titleTextColor = 0x7f0404ce;

    public static final int titleTextSize = 0x7f0404cf;

    public static final int trv_currentTime = 0x7f0404f0;

    public static final int trv_gradationTextColor = 0x7f0404f1;

    public static final int trv_gradationTextGap = 0x7f0404f2;

    public static final int trv_gradationTextSize = 0x7f0404f3;

    public static final int trv_gradationWidth = 0x7f0404f4;

    public static final int trv_hourLen = 0x7f0404f5;

    public static final int trv_indicatorTriangleSideLen = 0x7f0404f6;

    public static final int trv_minuteLen = 0x7f0404f7;

    public static final int trv_partColor = 0x7f0404f8;

    public static final int trv_partHeight = 0x7f0404f9;

    public static final int trv_secondLen = 0x7f0404fa;

    public static final int unselectIcon = 0x7f0404fd;

    public static final int zjun_bgColor = 0x7f040525;

    public static final int zjun_gradationColor = 0x7f040526;

    public static final int zjun_indicatorLineColor = 0x7f040527;

    public static final int zjun_indicatorLineWidth = 0x7f040528;

    public static final int zjun_textColor = 0x7f040529;

    public static final int zjun_textSize = 0x7f04052a;

    private attr() {}
  }

  public static final class drawable {
    public static final int icon_center_pointer = 0x7f0800f1;

    private drawable() {}
  }

  public static final class id {
    public static final int iv_loading = 0x7f0a017c;

    public static final int viewAction1 = 0x7f0a032f;

    public static final int viewActionReturn = 0x7f0a0333;

    public static final int viewTextTitle = 0x7f0a0368;

    private id() {}
  }

  public static final class layout {
    public static final int dialog_loading = 0x7f0d0036;

    public static final int view_simple_toolbar = 0x7f0d00af;

    private layout() {}
  }

  public static final class style {
    public static final int PrefListDialogStyle = 0x7f13015a;

    public static final int Widget_PreferenceView = 0x7f130425;

    public static final int Widget_SimpleToolbarStyle = 0x7f130426;

    private style() {}
  }

  public static final class styleable {
    public static final int DimensionRatioConstraintLayout_layout_constraintDimensionRatio = 0x00000000;

    public static final int DimensionRatioFrameLayout2_layout_constraintDimensionRatio = 0x00000000;

    public static final int PreferenceView_actionIcon = 0x00000004;

    public static final int PreferenceView_actionIconHeight = 0x00000005;

    public static final int PreferenceView_actionIconWidth = 0x00000006;

    public static final int PreferenceView_android_summary = 0x00000003;

    public static final int PreferenceView_android_text = 0x00000002;

    public static final int PreferenceView_android_textColor = 0x00000001;

    public static final int PreferenceView_android_textSize = 0x00000000;

    public static final int PreferenceView_decorationColor = 0x00000007;

    public static final int PreferenceView_decorationHeight = 0x00000008;

    public static final int PreferenceView_decorationMarginEnd = 0x00000009;

    public static final int PreferenceView_decorationMarginStart = 0x0000000a;

    public static final int PreferenceView_icon = 0x0000000b;

    public static final int PreferenceView_iconHeight = 0x0000000c;

    public static final int PreferenceView_iconWidth = 0x0000000d;

    public static final int PreferenceView_intent = 0x0000000e;

    public static final int PreferenceView_summaryTextColor = 0x0000000f;

    public static final int PreferenceView_summaryTextSize = 0x00000010;

    public static final int PreferenceView_textMarginEnd = 0x00000011;

    public static final int PreferenceView_textMarginStart = 0x00000012;

    public static final int PressResourceImageView_normalIcon = 0x00000000;

    public static final int PressResourceImageView_pressedIcon = 0x00000001;

    public static final int ProgressBarView_max = 0x00000000;

    public static final int ProgressBarView_ringColor = 0x00000001;

    public static final int ProgressBarView_ringProgressColor = 0x00000002;

    public static final int ProgressBarView_ringWidth = 0x00000003;

    public static final int ProgressBarView_showTextProgress = 0x00000004;

    public static final int RuleView_gv_currentValue = 0x00000000;

    public static final int RuleView_gv_gradationGap = 0x00000001;

    public static final int RuleView_gv_gradationNumberGap = 0x00000002;

    public static final int RuleView_gv_gradationUnit = 0x00000003;

    public static final int RuleView_gv_indicatorLineLen = 0x00000004;

    public static final int RuleView_gv_longGradationLen = 0x00000005;

    public static final int RuleView_gv_longLineWidth = 0x00000006;

    public static final int RuleView_gv_maxValue = 0x00000007;

    public static final int RuleView_gv_minValue = 0x00000008;

    public static final int RuleView_gv_numberPerCount = 0x00000009;

    public static final int RuleView_gv_shortGradationLen = 0x0000000a;

    public static final int RuleView_gv_shortLineWidth = 0x0000000b;

    public static final int RuleView_zjun_bgColor = 0x0000000c;

    public static final int RuleView_zjun_gradationColor = 0x0000000d;

    public static final int RuleView_zjun_indicatorLineColor = 0x0000000e;

    public static final int RuleView_zjun_indicatorLineWidth = 0x0000000f;

    public static final int RuleView_zjun_textColor = 0x00000010;

    public static final int RuleView_zjun_textSize = 0x00000011;

    public static final int SelectorImageView_selectedIcon = 0x00000000;

    public static final int SelectorImageView_unselectIcon = 0x00000001;

    public static final int ShutterActionButton_icon_capture = 0x00000000;

    public static final int ShutterActionButton_icon_record = 0x00000001;

    public static final int ShutterActionButton_icon_recording = 0x00000002;

    public static final int SimpleHorizontalProgress_android_color = 0x00000002;

    public static final int SimpleHorizontalProgress_android_max = 0x00000000;

    public static final int SimpleHorizontalProgress_android_progress = 0x00000001;

    public static final int SimpleHorizontalProgress_colorDisable = 0x00000003;

    public static final int SimpleHorizontalProgress_colorProgress = 0x00000004;

    public static final int SimpleHorizontalProgress_cornerRadius = 0x00000005;

    public static final int SimpleToolbar_actionIcon = 0x00000000;

    public static final int SimpleToolbar_actionIconEnd = 0x00000001;

    public static final int SimpleToolbar_actionIconPadding = 0x00000002;

    public static final int SimpleToolbar_backgroundColor = 0x00000003;

    public static final int SimpleToolbar_navIcon = 0x00000004;

    public static final int SimpleToolbar_navIconPadding = 0x00000005;

    public static final int SimpleToolbar_navIconStart = 0x00000006;

    public static final int SimpleToolbar_title = 0x00000007;

    public static final int SimpleToolbar_titleTextColor = 0x00000008;

    public static final int SimpleToolbar_titleTextSize = 0x00000009;

    public static final int TimeRuleView_trv_currentTime = 0x00000000;

    public static final int TimeRuleView_trv_gradationTextColor = 0x00000001;

    public static final int TimeRuleView_trv_gradationTextGap = 0x00000002;

    public static final int TimeRuleView_trv_gradationTextSize = 0x00000003;

    public static final int TimeRuleView_trv_gradationWidth = 0x00000004;

    public static final int TimeRuleView_trv_hourLen = 0x00000005;

    public static final int TimeRuleView_trv_indicatorTriangleSideLen = 0x00000006;

    public static final int TimeRuleView_trv_minuteLen = 0x00000007;

    public static final int TimeRuleView_trv_partColor = 0x00000008;

    public static final int TimeRuleView_trv_partHeight = 0x00000009;

    public static final int TimeRuleView_trv_secondLen = 0x0000000a;

    public static final int TimeRuleView_zjun_bgColor = 0x0000000b;

    public static final int TimeRuleView_zjun_gradationColor = 0x0000000c;

    public static final int TimeRuleView_zjun_indicatorLineColor = 0x0000000d;

    public static final int TimeRuleView_zjun_indicatorLineWidth = 0x0000000e;

    public static final int[] DimensionRatioConstraintLayout;

    public static final int[] DimensionRatioFrameLayout2;

    public static final int[] PreferenceView;

    public static final int[] PressResourceImageView;

    public static final int[] ProgressBarView;

    public static final int[] RuleView;

    public static final int[] SelectorImageView;

    public static final int[] ShutterActionButton;

    public static final int[] SimpleHorizontalProgress;

    public static final int[] SimpleToolbar;

    public static final int[] TimeRuleView;

    static {
      DimensionRatioConstraintLayout = new int[] {
        0x7f040269
      };
      DimensionRatioFrameLayout2 = new int[] {
        0x7f040269
      };
      PreferenceView = new int[] {
        0x1010095, 0x1010098, 0x101014f, 0x10101e9, 0x7f04000f,
        0x7f040011, 0x7f040013, 0x7f040152, 0x7f040153, 0x7f040154,
        0x7f040155, 0x7f04020c, 0x7f04020f, 0x7f040215, 0x7f04022a,
        0x7f04043c, 0x7f04043d, 0x7f04049d, 0x7f04049e
      };
      PressResourceImageView = new int[] {
        0x7f040326, 0x7f040368
      };
      ProgressBarView = new int[] {
        0x7f0402dd, 0x7f04038a, 0x7f04038b, 0x7f04038c, 0x7f0403bc
      };
      RuleView = new int[] {
        0x7f0401e9, 0x7f0401ea, 0x7f0401eb, 0x7f0401ec, 0x7f0401ed, 0x7f0401ee,
        0x7f0401ef, 0x7f0401f0, 0x7f0401f1, 0x7f0401f2, 0x7f0401f3, 0x7f0401f4,
        0x7f040525, 0x7f040526, 0x7f040527, 0x7f040528, 0x7f040529, 0x7f04052a
      };
      SelectorImageView = new int[] {
        0x7f0403ab, 0x7f0404fd
      };
      ShutterActionButton = new int[] {
        0x7f040216, 0x7f040217, 0x7f040218
      };
      SimpleHorizontalProgress = new int[] {
        0x1010136, 0x1010137, 0x10101a5, 0x7f0400ef, 0x7f040108, 0x7f040135
      };
      SimpleToolbar = new int[] {
        0x7f04000f, 0x7f040010, 0x7f040012, 0x7f04004c, 0x7f040319, 0x7f04031a,
        0x7f04031b, 0x7f0404c2, 0x7f0404ce, 0x7f0404cf
      };
      TimeRuleView = new int[] {
        0x7f0404f0, 0x7f0404f1, 0x7f0404f2, 0x7f0404f3, 0x7f0404f4, 0x7f0404f5,
        0x7f0404f6, 0x7f0404f7, 0x7f0404f8, 0x7f0404f9, 0x7f0404fa, 0x7f040525,
        0x7f040526, 0x7f040527, 0x7f040528
      };
    }

    private styleable() {}
  }
}
