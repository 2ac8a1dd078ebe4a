/*
 * Wraps the shared inertial engine behind a running flag, so start and stop each act only on a
 * state change, and keeps the flood detector in step with it. The constructor registers an
 * internal listener with the error dispatcher. On any error, that listener stops the engine first
 * and then passes the event type to the listener given to setListener. Flood detection starts only
 * for GPS-drive requests but is stopped on every stop. Each location read is also fed to the
 * detector.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.MegrezEngine;
import com.meituan.android.common.locate.megrez.library.flooddetect.FloodDetector;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorDispatcher;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

public class EngineProxy {

  private ErrorDispatcher.ErrorListener listener;

  private boolean running;

  public EngineProxy() {
    registerSensorListener();
  }

  public void setListener(ErrorDispatcher.ErrorListener listener) {
    this.listener = listener;
  }

  private void registerSensorListener() {
    ErrorDispatcher.addErrorListener(internalListener);
  }

  private ErrorDispatcher.ErrorListener internalListener = new ErrorDispatcher.ErrorListener() {

    @Override
    public void onError(int eventType) {
      // Stopping first means the external listener sees the proxy already stopped; when it was not
      // running, stop just logs and returns false.
      stop();
      if (EngineProxy.this.listener != null) {
        EngineProxy.this.listener.onError(eventType);
      }
    }
  };

  public boolean start(double lat, double lng, double alt, double bearing, double accuracy, double speed, Class reqCls) {

    if (running) {
      MegrezLog.log("EngineProxy tryStart:has Started!");
      return false;
    } else {
      MegrezLog.log("EngineProxy do start action");
      // The flag takes the engine's own result, so a failed start leaves the proxy stopped and a
      // later start can try again.
      running = MegrezEngine.getInstance().start(lat, lng, alt, bearing, accuracy, speed);
      if (running && GpsDriveRequestWrapper.class.equals(reqCls)) {
        FloodDetector.getInstance().start();
      }
      return running;
    }
  }

  public boolean stop() {

    if (!running) {
      MegrezLog.log("EngineProxy tryStop:has stopped!");
      return false;

    } else {
      MegrezLog.log("EngineProxy do stop action");
      MegrezEngine.getInstance().stop();
      FloodDetector.getInstance().stop();
      running = false;
      return true;
    }
  }

  public InertialLocation getLocation() {

    // Callers get null while stopped, so they must check before using the result.
    if (!running) {
      return null;
    } else {
      InertialLocation loc = MegrezEngine.getInstance().getLocation();
      FloodDetector.getInstance().onLocation(loc);
      return loc;
    }
  }

  public boolean isRunning() {
    return running;
  }
}
