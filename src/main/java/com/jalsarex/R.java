package com.jalsarex;

public final class R {
  private R() {}

  public static final class color {
    public static final int accent = 2131034137;

    public static final int amber_ok = 2131034140;

    public static final int amber_ok_2 = 2131034141;

    public static final int bg = 2131034148;

    public static final int bg_deep = 2131034149;

    public static final int black = 2131034150;

    public static final int bolt_chip = 2131034151;

    public static final int bolt_chip_bg = 2131034152;

    public static final int brand = 2131034153;

    public static final int brand_dark = 2131034154;

    public static final int brand_light = 2131034155;

    public static final int card = 2131034164;

    public static final int chip_off_bg = 2131034169;

    public static final int chip_off_text = 2131034170;

    public static final int chip_on_bg = 2131034171;

    public static final int chip_on_text = 2131034172;

    public static final int dash_amber = 2131034184;

    public static final int dash_bg = 2131034185;

    public static final int dash_card = 2131034186;

    public static final int dash_dim = 2131034187;

    public static final int dash_gold = 2131034188;

    public static final int dash_gold2 = 2131034189;

    public static final int dash_gold_pill_bg = 2131034190;

    public static final int dash_green = 2131034191;

    public static final int dash_green_pill_bg = 2131034192;

    public static final int dash_muted = 2131034193;

    public static final int dash_nav_item = 2131034194;

    public static final int dash_red = 2131034195;

    public static final int dash_red_pill_bg = 2131034196;

    public static final int dash_slate = 2131034197;

    public static final int dash_stroke = 2131034198;

    public static final int dash_text = 2131034199;

    public static final int dash_toggle_bg = 2131034200;

    public static final int dash_toggle_text = 2131034201;

    public static final int dash_tooltip = 2131034202;

    public static final int gold_1 = 2131034249;

    public static final int gold_2 = 2131034250;

    public static final int green_good = 2131034251;

    public static final int green_good_2 = 2131034252;

    public static final int hairline = 2131034253;

    public static final int on_brand = 2131034881;

    public static final int on_gold = 2131034882;

    public static final int overlay_muted = 2131034883;

    public static final int overlay_text = 2131034884;

    public static final int panel = 2131034885;

    public static final int panel_border = 2131034886;

    public static final int panel_glass = 2131034887;

    public static final int red_bad = 2131034896;

    public static final int red_bad_2 = 2131034897;

    public static final int text_primary = 2131034910;

    public static final int text_secondary = 2131034911;

    public static final int uber_chip = 2131034914;

    public static final int uber_chip_bg = 2131034915;

    public static final int white = 2131034916;

    private color() {}
  }

  public static final class drawable {
    public static final int bg_dash_gold_dot = 2131165309;

    public static final int bg_dash_live_dot = 2131165310;

    public static final int bg_dash_pill_green = 2131165311;

    public static final int bg_dash_pill_red = 2131165312;

    public static final int bg_dash_ramp = 2131165313;

    public static final int bg_dash_tooltip = 2131165314;

    public static final int bg_header = 2131165315;

    public static final int bg_nav_btn = 2131165316;

    public static final int bg_overlay_card = 2131165317;

    public static final int bg_pill = 2131165318;

    public static final int bg_status_pill = 2131165319;

    public static final int ic_bolt = 2131165355;

    public static final int ic_calc = 2131165356;

    public static final int ic_cash = 2131165357;

    public static final int ic_check = 2131165358;

    public static final int ic_clock = 2131165360;

    public static final int ic_close = 2131165362;

    public static final int ic_launcher_background = 2131165364;

    public static final int ic_launcher_foreground = 2131165365;

    public static final int ic_logo_bolt = 2131165366;

    public static final int ic_logo_uber = 2131165367;

    public static final int ic_navigation = 2131165375;

    public static final int ic_pin = 2131165376;

    public static final int ic_shield = 2131165378;

    public static final int ic_tune = 2131165379;

    public static final int overlay_card_bg = 2131165451;

    private drawable() {}
  }

  public static final class font {
    public static final int inter_bold = 2131230720;

    public static final int inter_medium = 2131230721;

    public static final int inter_regular = 2131230722;

    public static final int inter_semibold = 2131230723;

    private font() {}
  }

  public static final class id {
    public static final int acceptCount = 2131296271;

    public static final int acceptPerApp = 2131296272;

    public static final int acceptRate = 2131296273;

    public static final int appShare = 2131296341;

    public static final int appSplit = 2131296342;

    public static final int barChart = 2131296350;

    public static final int boltCurse = 2131296357;

    public static final int boltLei = 2131296358;

    public static final int boltLeiKm = 2131296359;

    public static final int boltLeiOra = 2131296360;

    public static final int bottomNav = 2131296362;

    public static final int btnAccessibility = 2131296367;

    public static final int btnActivate = 2131296368;

    public static final int btnClose = 2131296369;

    public static final int btnEnableAll = 2131296370;

    public static final int btnLuna = 2131296371;

    public static final int btnOcr = 2131296372;

    public static final int btnOcrToggle = 2131296373;

    public static final int btnOverlayPerm = 2131296374;

    public static final int btnSapt = 2131296375;

    public static final int btnSaveSettings = 2131296376;

    public static final int btnSettings = 2131296377;

    public static final int btnTestOverlay = 2131296378;

    public static final int btnZi = 2131296379;

    public static final int cardAziStrip = 2131296384;

    public static final int cardHeatmap = 2131296385;

    public static final int cardHero = 2131296386;

    public static final int cardTopOre = 2131296387;

    public static final int chipAcces = 2131296399;

    public static final int chipAccessibility = 2131296400;

    public static final int chipOcr = 2131296401;

    public static final int chipOverlay = 2131296402;

    public static final int colBoltTitle = 2131296410;

    public static final int colUberTitle = 2131296411;

    public static final int demandEmpty = 2131296436;

    public static final int demandEmptyText = 2131296437;

    public static final int demandProgress = 2131296438;

    public static final int demandSubtitle = 2131296439;

    public static final int etConsumption = 2131296475;

    public static final int etFuelPrice = 2131296476;

    public static final int etKey = 2131296477;

    public static final int etMinFare = 2131296478;

    public static final int etThreshold = 2131296479;

    public static final int flipper = 2131296495;

    public static final int goal400 = 2131296503;

    public static final int goal500 = 2131296504;

    public static final int goal600 = 2131296505;

    public static final int goalEta = 2131296506;

    public static final int goalInput = 2131296507;

    public static final int goalPct = 2131296508;

    public static final int goalRing = 2131296509;

    public static final int goalSave = 2131296510;

    public static final int goalTargetLabel = 2131296511;

    public static final int heatDetail = 2131296519;

    public static final int heatmap = 2131296520;

    public static final int heroDelta = 2131296521;

    public static final int heroNet = 2131296522;

    public static final int heroReconciliation = 2131296523;

    public static final int ivLogo = 2131296544;

    public static final int kpiCurse = 2131296547;

    public static final int kpiLeiCursa = 2131296548;

    public static final int kpiLeiKm = 2131296549;

    public static final int kpiLeiOra = 2131296550;

    public static final int liveDot = 2131296562;

    public static final int liveLabel = 2131296563;

    public static final int nav_azi = 2131296624;

    public static final int nav_cerere = 2131296625;

    public static final int nav_setari = 2131296626;

    public static final int nav_stats = 2131296627;

    public static final int nextWindow = 2131296638;

    public static final int overlayRoot = 2131296652;

    public static final int periodToggle = 2131296665;

    public static final int rideApp = 2131296677;

    public static final int rideFare = 2131296678;

    public static final int rideLeiKm = 2131296679;

    public static final int rideLog = 2131296680;

    public static final int rideLogEmpty = 2131296681;

    public static final int rideTime = 2131296682;

    public static final int rideVerdict = 2131296683;

    public static final int setupHint = 2131296727;

    public static final int sharePctBolt = 2131296728;

    public static final int sharePctUber = 2131296729;

    public static final int statAppSplit = 2131296761;

    public static final int statBest = 2131296762;

    public static final int statBrut = 2131296763;

    public static final int statDelta = 2131296764;

    public static final int statHonesty = 2131296765;

    public static final int statKpi1 = 2131296766;

    public static final int statKpi2 = 2131296767;

    public static final int statKpi3 = 2131296768;

    public static final int statKpi4 = 2131296769;

    public static final int statKpi5 = 2131296770;

    public static final int statReconciliation = 2131296771;

    public static final int statWorst = 2131296772;

    public static final int statusText = 2131296775;

    public static final int switchBolt = 2131296781;

    public static final int switchUber = 2131296782;

    public static final int tabAzi = 2131296783;

    public static final int tabCerere = 2131296784;

    public static final int tabStats = 2131296786;

    public static final int timeLiber = 2131296817;

    public static final int timeOnline = 2131296818;

    public static final int timePasager = 2131296819;

    public static final int timeSplit = 2131296820;

    public static final int todayStrip = 2131296824;

    public static final int topOreList = 2131296827;

    public static final int tvBest = 2131296838;

    public static final int tvBuy = 2131296839;

    public static final int tvDistDur = 2131296840;

    public static final int tvFare = 2131296841;

    public static final int tvLeiPerKm = 2131296842;

    public static final int tvLeiPerMin = 2131296843;

    public static final int tvNet = 2131296844;

    public static final int tvSource = 2131296845;

    public static final int tvStatus = 2131296846;

    public static final int tvVerdict = 2131296847;

    public static final int uberCurse = 2131296848;

    public static final int uberLei = 2131296849;

    public static final int uberLeiKm = 2131296850;

    public static final int uberLeiOra = 2131296851;

    private id() {}
  }

  public static final class layout {
    public static final int activity_dashboard = 2131492892;

    public static final int activity_login = 2131492893;

    public static final int activity_main = 2131492894;

    public static final int include_app_split = 2131492911;

    public static final int overlay_ride_card = 2131492969;

    public static final int row_ride = 2131492970;

    public static final int sheet_goal = 2131492974;

    public static final int view_tab_azi = 2131492976;

    public static final int view_tab_cerere = 2131492977;

    public static final int view_tab_statistici = 2131492978;

    private layout() {}
  }

  public static final class menu {
    public static final int menu_dash_nav = 2131623936;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131689472;

    public static final int ic_launcher_round = 2131689473;

    private mipmap() {}
  }

  public static final class string {
    public static final int accessibility_service_description = 2131820571;

    public static final int accessibility_service_label = 2131820572;

    public static final int app_name = 2131820574;

    private string() {}
  }

  public static final class style {
    public static final int App_Btn_Primary = 2131886089;

    public static final int App_Btn_Tonal = 2131886090;

    public static final int App_Card = 2131886091;

    public static final int App_Field = 2131886092;

    public static final int DashKpiCell = 2131886374;

    public static final int DashSplitRow = 2131886375;

    public static final int DashStatusChip = 2131886376;

    public static final int DashToggleBtn = 2131886377;

    public static final int Dash_Body = 2131886368;

    public static final int Dash_Card = 2131886369;

    public static final int Dash_LabelCaps = 2131886370;

    public static final int Dash_MicroDelta = 2131886371;

    public static final int Dash_SectionTitle = 2131886372;

    public static final int Dash_Value = 2131886373;

    public static final int Theme_Transparent = 2131886710;

    public static final int Theme_UberBoltAssist = 2131886711;

    private style() {}
  }

  public static final class xml {
    public static final int accessibility_service_config = 2132017152;

    private xml() {}
  }
}
