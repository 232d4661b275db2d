package androidx.cardview;

public final class R {
  private R() {}

  // aapt v1 insists that attr is type 0x7f01, so these ids moved from 0x7f03 to 0x7f01 (same
  // entry index); res/values/public.xml pins them there.
  public static final class attr {
    public static final int cardBackgroundColor = 2130772118;

    public static final int cardCornerRadius = 2130772119;

    public static final int cardElevation = 2130772120;

    public static final int cardMaxElevation = 2130772122;

    public static final int cardPreventCornerOverlap = 2130772123;

    public static final int cardUseCompatPadding = 2130772124;

    public static final int cardViewStyle = 2130772125;

    public static final int contentPadding = 2130772285;

    public static final int contentPaddingBottom = 2130772286;

    public static final int contentPaddingLeft = 2130772288;

    public static final int contentPaddingRight = 2130772289;

    public static final int contentPaddingTop = 2130772291;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 2131034165;

    public static final int cardview_light_background = 2131034166;

    public static final int cardview_shadow_end_color = 2131034167;

    public static final int cardview_shadow_start_color = 2131034168;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 2131099730;

    public static final int cardview_default_elevation = 2131099731;

    public static final int cardview_default_radius = 2131099732;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 2131886098;

    public static final int CardView = 2131886365;

    public static final int CardView_Dark = 2131886366;

    public static final int CardView_Light = 2131886367;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CardView;

    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;

    static {
      CardView = new int[] {
        0x101013f, 0x1010140, 2130772118, 2130772119, 2130772120, 2130772122, 2130772123,
            2130772124, 2130772285, 2130772286, 2130772288, 2130772289, 2130772291
      };
    }

    private styleable() {}
  }
}
