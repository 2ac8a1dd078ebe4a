/*
 * Holds the inputs for one script-driven view controller (script name and source, initial JSON
 * data, size, extra data) and, after computing, the controller and the model it produced. The
 * static loadAll runs computeView for a whole array on the JS engine's looper thread and delivers
 * the list on the main thread. computeView builds a fresh PicassoVcListener in precompute mode,
 * runs its load method, stores its model and sets available from it. Instances parcel themselves
 * as tagged fields, preferring the live controller's model over one restored from a parcel.
 */
package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoTextUtils;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picassocontroller.jse.JSEngineManager;
import com.dianping.picassocontroller.monitor.ExceptionCatcher;
import com.dianping.picassocontroller.monitor.Timer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class PicassoVCInput implements Parcelable {
    public PicassoVcListener controller;
    public String jsName;
    public String jsContent;
    public String initData;
    public int width;
    public int height;
    public boolean available;
    public boolean compat;
    public JSONObject extraData;

    /**
     * Only filled when read from a parcel; computeView clears it once a controller exists, after
     * which writeFields uses the controller's model instead.
     */
    private PicassoModel model;
    /**
     * When set, it replaces writeFields completely, so the tagged format below is not written.
     */
    private ParcelWriter parcelWriter;
    /**
     * Kept so that a controller created later by computeView gets the same callback.
     */
    private PicassoVcListener.Callback callback;
    private ExceptionCatcher exceptionCatcher;
    private Timer timer = new Timer();

    public PicassoVCInput() {

    }

    /**
     * Reads int tag and value pairs until the -1 terminator, so fields may appear in any order and
     * absent ones keep their defaults; controller and compat are never restored.
     */
    protected PicassoVCInput(Parcel in) {
        while (true) {
            int tp = in.readInt();
            switch (tp) {
                case -1:
                    return;

                case 7259:
                    this.model = in.readParcelable(PicassoModel.class.getClassLoader());
                    break;

                case 11718:
                    this.width = in.readInt();
                    break;

                case 31371:
                    this.jsName = in.readString();
                    break;

                case 31638:
                    this.available = in.readByte() != 0;
                    break;

                case 37159:
                    this.height = in.readInt();
                    break;

                case 40114:
                    this.initData = in.readString();
                    break;

                case 49115:
                    this.jsContent = in.readString();
                    break;

                case 61579:
                    String str = in.readString();
                    // An empty string is what writeFields emits for a null extraData, so it maps
                    // back to null; malformed JSON also leaves it null.
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            this.extraData = new JSONObject(str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    public PicassoModel getModel() {
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (parcelWriter != null) {
            parcelWriter.writeParcel(this, dest, flags);
        } else {
            writeFields(dest, flags);
        }
    }

    /**
     * Each value is preceded by its tag and the stream ends with -1, matching the reading
     * constructor's loop.
     */
    private void writeFields(Parcel dest, int flags) {
        PicassoModel model = this.model;
        // A computed controller's model takes precedence, because computeView sets this.model to
        // null.
        if (controller != null) {
            model = controller.model;
        }

        dest.writeInt(31371);
        dest.writeString(jsName);
        dest.writeInt(49115);
        dest.writeString(jsContent);
        dest.writeInt(40114);
        dest.writeString(initData);
        dest.writeInt(11718);
        dest.writeInt(width);
        dest.writeInt(37159);
        dest.writeInt(height);
        dest.writeInt(31638);
        dest.writeByte((byte)(available ? 1 : 0));
        dest.writeInt(7259);
        dest.writeParcelable(model, flags);
        dest.writeInt(61579);
        // A null extraData is written as an empty string, which the reader turns back into null.
        dest.writeString(extraData == null ? "" : extraData.toString());
        dest.writeInt(-1);
    }

    @Deprecated
    public boolean isAvailable(){
        return available;
    }

    public static PicassoObservable<List<PicassoVCInput>> createObservable(
            final Context context, final PicassoVCInput[] inputs) {
        return PicassoObservable.createObservable(loadAll(context, inputs));
    }

    private static Observable<List<PicassoVCInput>> loadAll(
            final Context context, final PicassoVCInput[] inputs) {
        // Inputs are computed one after another, and the list is emitted once, only after every
        // computeView call has returned.
        return Observable.create(new Observable.OnSubscribe<List<PicassoVCInput>>() {
            public void call(Subscriber<? super List<PicassoVCInput>> subscriber) {
                for (PicassoVCInput v : inputs) {
                    v.computeView(context);
                }
                subscriber.onNext(Arrays.asList(inputs));
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.from(
                    JSEngineManager.getInstance(context).getEngine().getHandler().getLooper()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Releases only the controller; model, available and the other fields are left unchanged.
     */
    public void destroy() {
        if (controller != null) {
            controller.onDestroy();
        }
    }

    public void callControllerMethod(String name, JSONObject args) {
        if (controller != null) {
            controller.callControllerMethod(name, args);
        }
    }

    private void showJsNameWarning(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("当前页面有PicassoVCInput未设置jsName，麻烦添加下 ！！！");
        builder.show();
    }

    /**
     * Timed as "vc_compute"; each path below ends the timer with a status code of 404, 200 or 500.
     */
    private void computeView(Context context) {
        timer.start("vc_compute");

        if (TextUtils.isEmpty(jsName) && PicassoEnvironment.getPicassoEnvironment(context).isDebug) {
            showJsNameWarning(context);
        }

        // With no script source no controller is built, any earlier controller is left in place,
        // and the input is marked unavailable.
        if (TextUtils.isEmpty(jsContent)) {
            if (exceptionCatcher != null) {
                exceptionCatcher.catchException(new Exception("Js content is null"));
            }
            available = false;
            timer.end("vc_compute", "picasso://compute/" + jsName, 404);
            return;
        }
        // A null initData is treated as an empty JSON object, and unparsable initData also falls
        // back to an empty object.
        if (initData == null) {
            initData = "{}";
        }
        JSONObject initJson;
        try {
            initJson = new JSONObject(initData);
        } catch (JSONException e) {
            e.printStackTrace();
            initJson = new JSONObject();
        }

        // Width and height are converted from dp to pixels and then back with
        // PicassoTextUtils.px2dip, so the script receives the values that helper produces on this
        // device.
        float widthDpi = PicassoUtils.dip2px(context, this.width);
        float heightDpi = PicassoUtils.dip2px(context, this.height);

        JSONObject dimension = new JSONBuilder()
                .put("width", PicassoTextUtils.px2dip(context, widthDpi))
                .put("height", PicassoTextUtils.px2dip(context, heightDpi))
                .put("extraData", extraData)
                .toJSONObject();
        // The earlier controller is destroyed so that repeated computeView calls do not leave it
        // alive.
        if (controller != null) {
            controller.onDestroy();
        }
        controller = new PicassoVcListener(context, jsContent, initJson, dimension, jsName);
        // Mode, callback and exception catcher are set before dispatchOnLoad, so they are already
        // in effect while the script's load method runs.
        controller.setMode(PicassoVcListener.MODE_PRECOMPUTE);
        controller.setCallback(callback);
        controller.setExceptionCatcher(exceptionCatcher);
        controller.syncCallControllerMethod("dispatchOnLoad");
        // The model is taken after the load method has run and is stored on the controller;
        // clearing this.model keeps parcels from carrying a stale one.
        controller.model = controller.computeModel();
        this.model = null;

        // Availability depends only on whether the computed model is null, and the timer is
        // reported under the controller's alias.
        this.available = !controller.model.isNull();
        timer.end("vc_compute", "picasso://compute/" + controller.alias,
                available ? 200 : 500);
    }

    /**
     * Stores the callback for controllers made later and passes it to the current one.
     */
    public void setCallback(PicassoVcListener.Callback callback) {
        this.callback = callback;
        if (controller != null) {
            controller.setCallback(callback);
        }
    }

    /**
     * Lets callers replace the default tagged parcel layout.
     */
    public interface ParcelWriter {
        void writeParcel(PicassoVCInput input, Parcel dest, int flags);
    }

    /**
     * Rebuilds instances through the tag-reading constructor.
     */
    public static final Creator<PicassoVCInput> CREATOR = new Creator<PicassoVCInput>() {
        @Override
        public PicassoVCInput createFromParcel(Parcel in) {
            return new PicassoVCInput(in);
        }

        @Override
        public PicassoVCInput[] newArray(int size) {
            return new PicassoVCInput[size];
        }
    };
}
