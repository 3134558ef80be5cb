package app.res;

/**
 * App资源类
 *
 */

public final class AppResources {

  /**
   * Holds string resource ids as compile-time int constants.
   */
  public static final class StringResources {
    public static final int app_name = 2131099691;
  }
}
