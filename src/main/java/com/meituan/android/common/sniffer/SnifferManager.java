/*
 * Singleton facade that forwards each sniffer report to a replaceable static SnifferListener
 * delegate, dropping the call when the delegate is null. init sets up Babel reporting and
 * registers a Horn config callback that toggles DefaultSnifferListener.enabled. Reports do not
 * wait for init; they go to the delegate either way.
 */
package com.meituan.android.common.sniffer;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornManager;

import org.json.JSONObject;

public final class SnifferManager implements SnifferReporter {

  /**
   * Sniffer数据上报接口
   */
  static volatile SnifferListener delegate = new DefaultSnifferListener();

  private static volatile boolean initialized = false;

  private static final SnifferManager INSTANCE = new SnifferManager();

  private SnifferManager() {
  }

  public static SnifferListener getInstance() {
    return SnifferManager.INSTANCE;
  }

  public static void init(Context context) {
    if (!initialized) {
      // Set before the setup work, so a later init call returns at once even if setup threw.
      initialized = true;
      // Prefers the application context, falling back to the given one when that is null.
      Context appContext = context.getApplicationContext() != null
          ? context.getApplicationContext() : context;

      Babel.initWithIdentity(appContext, "sniffer", "YOUR_BABEL_APP_KEY");

      HornManager.init(appContext);
      // On each update with a non-empty result, parses it as JSON and copies its enabled boolean,
      // e.g. {"enabled":false} turns reporting off; isSuccess is not checked, and bad JSON or a
      // missing key leaves the flag as it was.
      HornManager.register("sniffer", new HornCallback() {
        @Override
        public void onChanged(boolean isSuccess, String result) {
          if (!TextUtils.isEmpty(result)) {
            try {
              DefaultSnifferListener.enabled = new JSONObject(result).getBoolean("enabled");
            } catch (Throwable ignore) {
            }
          }
        }
      });
    }
  }

  /**
   * 外部上报数据接口
   */
  @Override
  public void reportEvent(String action, String value, String detail) {
    if (delegate != null) {
      delegate.reportEvent(action, value, detail);
    }
  }

  @Override
  public void reportError(String action, String value, String detail) {
    if (delegate != null) {
      delegate.reportError(action, value, detail);
    }
  }

  @Override
  public void reportErrorDetail(String action, String value1, String value2, String value3) {
    if (delegate != null) {
      delegate.reportErrorDetail(action, value1, value2, value3);
    }
  }

  @Override
  public void reportEventDetail(String action1, String value1, String value2, String value3,
      String value4) {
    if (delegate != null) {
      delegate.reportEventDetail(action1, value1, value2, value3, value4);
    }
  }
}
