/*
 * Runs an asynchronous location lookup for a web page and lets only the first outcome answer it.
 * onExecute parses the timeout argument, checks the bridge and its Activity, and may start a
 * Timer. It then hands a Listener to the subclass's doGetLocation and returns at once with code
 * 12. The listener callback and the timer each send a result through toNotify with code 10, and
 * the shared flag, checked under the instance lock, makes whichever comes second do nothing.
 */
package com.meituan.android.mtnb.geo;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractGetLocationCommand extends JsAbstractWebviewCodeCommand {

    /**
     * Reset to null on each execute so that a failed parse is not masked by the previous call's
     * value.
     */
    private GetLocationData getLocationData;

    public static interface Listener {
        void onGetLocationResult(boolean success, double latitude, double longitude, double accuracy, String errorMessage);
    }

    public static class GetLocationResponse {
        int status;
        String message;
        ResponseData data;

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public void setData(ResponseData data) {
            this.data = data;
        }

        public ResponseData getData() {
            return data;
        }
    }

    public static class ResponseData {
        double latitude;
        double longitude;
        double radius;

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setRadius(double radius) {
            this.radius = radius;
        }

        public double getRadius() {
            return radius;
        }
    }

    public static class GetLocationData {
        private int timeout;

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    /**
     * True once a result has been sent; read and written only inside blocks synchronized on this
     * instance, so the callback and the timer thread agree on which one answers.
     */
    private boolean flag = false;
    private Timer timer;

    @Override
    protected Object onExecute(CommandResponse jsResult) {

        final JsNativeBridge bridge = getJsBridge();
        getLocationData = null;
        synchronized (this) {
            flag = false;
        }
        try {
            // A parse failure is swallowed and leaves getLocationData null, which the check below
            // turns into the "getLocationData null" reply.
            getLocationData = new Gson().fromJson(this.message.getArgs(), GetLocationData.class);
        } catch (Exception e) {

        }

        // Set before the checks so each early-return error string goes out with code 11; it
        // becomes 12 only when the lookup starts.
        jsResult.setCode(11);
        if (this.getLocationData == null) {
            return "getLocationData null";
        }

        if (bridge == null) {
            return "jsBridge null";
        }

        Activity activity = bridge.getActivity();
        if (activity == null) {
            return "activity null";
        }

        // Timer.schedule takes milliseconds, so a timeout of 5000 sends the "timeout" reply after
        // five seconds unless a location arrives first; zero or below starts no timer.
        if(getLocationData.getTimeout() > 0){
            checkTimeOut(getLocationData.getTimeout());
        }

        //start get the location geo.
        doGetLocation(new Listener() {
            @Override
            public void onGetLocationResult(boolean success, double latitude, double longitude,
                    double accuracy , String errorMessage) {
                // Same lock as sendTimeOutMsg, so this check-and-set of flag cannot interleave
                // with the timer thread.
                synchronized (AbstractGetLocationCommand.this) {
                    if (!flag) {
                        flag = true;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        // A fresh CommandResponse is needed because the one given to onExecute was
                        // already returned; status 0 carries coordinates with accuracy as radius,
                        // and status 1 carries only the error message.
                        CommandResponse jsResult = new CommandResponse();
                        GetLocationResponse getLocationResponse = new GetLocationResponse();

                        jsResult.setCode(10);
                        if (success) {
                            getLocationResponse.setStatus(0);
                            ResponseData responseData = new ResponseData();
                            responseData.setLatitude(latitude);
                            responseData.setLongitude(longitude);
                            responseData.setRadius(accuracy);
                            getLocationResponse.setData(responseData);
                        } else {
                            getLocationResponse.setStatus(1);
                            getLocationResponse.setMessage(errorMessage);
                        }

                        toNotify(jsResult, getLocationResponse);
                    }
                }

            }
        }, activity);

        jsResult.setCode(12);
        return "getLocation..";
    }



    /**
     * Schedules only when no timer exists, so a second call does not add another.
     */
    private void checkTimeOut(int timeout){
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendTimeOutMsg();
                }
            }, timeout);
        }
    }

    /**
     * Runs on the Timer's background thread, hence the lock.
     */
    private void sendTimeOutMsg(){
        synchronized (AbstractGetLocationCommand.this) {
            if (flag) {
                return;
            }
            //一定要设置为true，因为我们只需要返回一次结果
            flag = true;
            GetLocationResponse getLocationResponse = new GetLocationResponse();
            CommandResponse jsResult = new CommandResponse();
            getLocationResponse.setStatus(1);
            getLocationResponse.setMessage("timeout");
            jsResult.setCode(10);
            toNotify(jsResult, getLocationResponse);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Implementations receive the bridge's Activity as the Context and report back through
     * listener.onGetLocationResult.
     */
    abstract protected void doGetLocation(Listener listener, Context con);

}
