/*
 * Lays out one or more inputs away from the UI thread and hands them back. compute runs
 * computeModel on each input on the JS engine's looper thread, then emits the same array as a list
 * on the main thread. computeModel builds a data object from jsonData and the defined context, and
 * runs a throwaway controller through its load call. It then keeps the resulting model and
 * destroys the controller. The public methods wrap that stream in PicassoObservable, and the
 * single-input form picks element 0 out of a one-element array.
 */
package com.dianping.picasso;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picassocontroller.jse.JSEngineManager;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A layout-only page: the layout script laid out once for jsonData at a size, without a live
 * controller.
 */
public class PicassoInput {
    public String name;
    public String layoutString;
    public String jsonData;
    /** Size in dp. */
    public float width;
    public float height;
    public boolean isComputeSuccess;
    public PicassoModel model;
    /** The context the layout script reads as "viewContext" beside its data. */
    private JSONObject definedContext;

    public void setDefinedContext(JSONObject context) {
        definedContext = context;
    }

    /** Lays the input out on the JS thread; the result comes on the UI thread. */
    public PicassoObservable<PicassoInput> computePicassoInput(final Context context) {
        // This input goes into a one-element array so the shared list path can be used; element 0
        // is this same object, now filled in.
        return PicassoObservable.createObservable(compute(context, new PicassoInput[]{this}).map(new rx.functions.Func1<List<PicassoInput>, PicassoInput>() {
            @Override
            public PicassoInput call(List<PicassoInput> inputs) {
                return inputs.get(0);
            }
        }));
    }

    public static PicassoObservable<List<PicassoInput>> computePicassoInputList(Context context, PicassoInput[] inputs) {
        return PicassoObservable.createObservable(compute(context, inputs));
    }

    private static Observable<List<PicassoInput>> compute(final Context context, final PicassoInput[] inputs) {
        // subscribeOn below runs this body on the looper of the JS engine's handler, and observeOn
        // moves the emitted list to the UI thread.
        return Observable.create(new Observable.OnSubscribe<List<PicassoInput>>() {
            @Override
            public void call(Subscriber<? super List<PicassoInput>> subscriber) {
                // Inputs are computed in array order, one at a time, and nothing is emitted until
                // all of them are done.
                for (PicassoInput input : inputs) {
                    input.computeModel(context);
                }
                subscriber.onNext(Arrays.asList(inputs));
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.from(JSEngineManager.getInstance(context).getEngine().getHandler().getLooper()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void computeModel(Context context) {
        // Reset first so that an input computed again with an empty layout does not keep its
        // previous result.
        isComputeSuccess = false;
        model = null;
        if (TextUtils.isEmpty(layoutString)) {
            return;
        }
        JSONObject data;
        try {
            // Empty or unparsable jsonData falls back to an empty object instead of failing the
            // layout.
            data = TextUtils.isEmpty(jsonData) ? new JSONObject() : new JSONObject(jsonData);
        } catch (JSONException e) {
            data = new JSONObject();
        }
        if (definedContext != null) {
            try {
                // Put into the parsed data, so any key named viewContext that the data already had
                // is overwritten.
                data.put("viewContext", definedContext);
            } catch (JSONException ignored) {
            }
        }
        PicassoVcListener controller = new PicassoVcListener(context, layoutString, data,
                new JSONBuilder().put("width", width).put("height", height).toJSONObject(), name);
        // Load runs synchronously, so the layout is ready when computeModel reads it just below;
        // the controller is destroyed once the model is taken.
        controller.syncCallControllerMethod("dispatchOnLoad");
        model = controller.computeModel();
        controller.onDestroy();
        // Stays false when the controller's model is a null node.
        isComputeSuccess = !model.isNull();
    }
}
