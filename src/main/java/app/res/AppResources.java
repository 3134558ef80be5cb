/*
 * Groups string resource IDs: app_name is a fixed integer, while the other two point at generated
 * R.string values.
 */
package app.res;

import com.quatatec.location.R;

/**
 * App资源类
 *
 */

public final class AppResources {

  public static final class StringResources {
    public static final int app_name = 2131099691;
    public static final int appbase_go_to_setting = R.string.appbase_go_to_setting;
    public static final int appbase_cancel = R.string.appbase_cancel;
  }
}
