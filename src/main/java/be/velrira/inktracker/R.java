package be.velrira.inktracker;

/** Application resource IDs. */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f040000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f080000;
    public static int ic_launcher_round = 0x7f080001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f090000;
  }

  public static final class style {
    private style() {}

    public static int Theme_InkTracker = 0x7f0a0005;
  }
}
