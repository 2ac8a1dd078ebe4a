/*
 * Runs the inertial request only while GPS is lost, seeding it from the last usable GPS fix. From
 * onStart, every GPS location update records the last nonzero speed and the last usable location.
 * When GPS is lost and nothing is active, those values build a config, the wrapper registers with
 * the scheduler, starts its timer and clears the recorded fix. When GPS returns, or on error or
 * stop, it unregisters and stops the timer. The started2 flag tracks whether that request is
 * active.
 */
package com.meituan.android.common.locate.megrez.library.request;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.gps.GpsListener;
import com.meituan.android.common.locate.megrez.library.gps.GpsManager;
import com.meituan.android.common.locate.megrez.library.utils.LocationUtils;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

public class GpsDriveRequestWrapper extends BaseRequestWrapper {

  // gps 激活状态
  private boolean started2 = false;

  /**
   * Last nonzero GPS speed; it is reset to 0 once a request starts from it.
   */
  private double lastSpeed;

  /**
   * Last usable GPS fix, null until one arrives and again after a request consumes it.
   */
  private Location lastLocation;

  private static String TAG = "GpsDriveRequestWrapper ";

  public GpsDriveRequestWrapper(RequestScheduler manager, InertialLocationListener listener, RequestConfig config) {
    super(manager, listener, config);
  }

  @Override
  public void onStart() {
    // 开始gps监听
    GpsManager.getInstance().addListener(gpsListener);
  }

  @Override
  protected void onError(int errType) {
    // Only the active request is dropped; the GPS listener stays registered, so a later GPS loss
    // can start again.
    stopRealRequest();
  }

  @Override
  public void onStop() {
    //停止gps 检测
    GpsManager.getInstance().removeListener(gpsListener);
    stopRealRequest();
  }

  private void startRealRequest() {
    MegrezLog.log (TAG + "startRealMegrezRequest");
    if (!started2) {
      registerWithManager();
      startTimer();
      MegrezLog.log (TAG + "start request ok");
    }
  }

  private void stopRealRequest() {
    if (started2) {
      started2 = false;
      unregisterFromManager();
      stopTimer();
    }
  }

  private GpsListener gpsListener = new GpsListener() {

    @Override
    public void onGpsLost() {

      // A repeated loss while the request is active does nothing.
      if (started2) {
        MegrezLog.log (TAG + "onGpsLost megrez has started.not continue");
        return;
      }

      if (lastLocation == null) {
        MegrezLog.log (TAG + "mLastAvailLocation NULL,not continue");
        return;
      }

      if (LocationUtils.isUsableLocation(lastLocation)) {
        RequestConfig buildedConfig = buildRequestConfig(lastLocation, lastSpeed);
        if (buildedConfig == null) {
          MegrezLog.log (TAG + "not valid requestConfig");
          return;
        }
        setConfig(buildedConfig);
        // startRealRequest checks started2 but does not set it, so the flag is raised here, right
        // after the request begins.
        startRealRequest();
        started2 = true;
        // Clearing the fix means the next GPS loss needs a fresh usable location before it can
        // start again.
        lastLocation = null;
        lastSpeed = 0.0;
      }
    }

    @Override
    public void onGpsGot() {

      MegrezLog.log (TAG + "onGpsGot");
      if (!started2) {
        MegrezLog.log (TAG + "onGpsLost megrez NOT started.not continue");
        return;
      }
      // Same teardown as stopRealRequest, done inline once started2 is known to be true.
      started2 = false;
      unregisterFromManager();
      stopTimer();
      return;
    }

    @Override
    public void onLocationChanged(Location location) {

      updateLocation(location);

    }
  };

  private void updateLocation(Location location) {

    if (location != null) {
      // Zero or missing speeds are skipped, so the last moving speed survives a momentary stop.
      if (location.hasSpeed() && location.getSpeed() != 0.0f) {
        lastSpeed = location.getSpeed();
        MegrezLog.log (TAG + "is valid speed" + lastSpeed);
      }

      if (LocationUtils.isUsableLocation(location)) {
        MegrezLog.log (TAG + "is valid tryStart loc,recordit");
        lastLocation = location;
      }
    }
  }

  private RequestConfig buildRequestConfig(Location mAvailLocation, double speed) {
    if (mAvailLocation == null || ! LocationUtils.isUsableLocation(mAvailLocation)) {
      return null;
    }

    RequestConfig config = getConfig();

    RequestConfig.Params params = new RequestConfig.Params();
    params.setLatitude(mAvailLocation.getLatitude());
    params.setLongitude(mAvailLocation.getLongitude());
    params.setSpeed(speed);
    float bearing = mAvailLocation.getBearing();
    // Android bearings run from 0 to 360; this maps them to −180..180, so 270 becomes −90 and 180
    // stays 180.
    if (bearing > 180) {
      params.setBearing(bearing - 360);
    } else {
      params.setBearing(bearing);
    }
    // Accuracy is fixed at 1.0 whatever the fix reports.
    params.setAccuracy(1.0);

    MegrezLog.log (TAG + "build tryStart loc" + mAvailLocation.getAltitude()+ "," +mAvailLocation.getLongitude());

    config.setParams(params);
    return config;
  }
}
