/*
 * Only logs the page name and start time at debug level; addDetails returns the same object
 * unchanged and finish does nothing, so calls can be chained freely.
 */
package com.meituan.hotel.android.hplus.diagnoseTool.picasso;

import android.util.Log;

import java.util.HashMap;

public class PicassoDiagnoseEvent {

    public String pageName;
    public String url;
    public String fmpType;
    private String tag = PicassoDiagnoseEvent.class.getSimpleName();

    public PicassoDiagnoseEvent(String pageName, long eventStartTime) {
        Log.d(tag, "【trimVersion】PicassoDiagnoseEvent() called with: pageName = [" + pageName + "], eventStartTime = [" + eventStartTime + "]");
    }

    public PicassoDiagnoseEvent addDetails(int elementSize, long eventEndTime,  HashMap<String,String> map) {
        return this;
    }

    public void finish() {
    }
}
