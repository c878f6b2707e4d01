package net.simonvt.messagebar;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    public static final int messageBarButtonStyle = 2130903294;

    public static final int messageBarContainerStyle = 2130903295;

    public static final int messageBarTextStyle = 2130903296;
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int mb__item_background_holo_dark = 2131165392;

    public static final int mb__list_focused_holo = 2131165393;

    public static final int mb__list_longpressed_holo = 2131165394;

    public static final int mb__list_pressed_holo_dark = 2131165395;

    public static final int mb__list_selector_background_transition_holo_dark = 2131165396;

    public static final int mb__list_selector_disabled_holo_dark = 2131165397;

    public static final int mb__messagebar_background = 2131165398;

    public static final int mb__messagebar_divider = 2131165399;
  }

  public static final class id {
    private id() {
    }

    public static final int mbButton = 2131231021;

    public static final int mbContainer = 2131231022;

    public static final int mbMessage = 2131231023;
  }

  public static final class layout {
    private layout() {
    }

    public static final int mb__messagebar = 2131361884;
  }

  public static final class style {
    private style() {
    }

    public static final int MessageBar = 2131624123;

    public static final int MessageBar_Button = 2131624124;

    public static final int MessageBar_Container = 2131624125;

    public static final int MessageBar_Message = 2131624126;
  }
}
