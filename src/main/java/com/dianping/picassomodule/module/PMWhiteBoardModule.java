/*
 * Lets scripts read, watch and write a host's WhiteBoard, and pass request and reply messages
 * through it. Every bridge method does nothing unless the host implements
 * PicassoModuleHostInterface. All but registMessage cast the host to UiThreadHost and do their
 * work on the UI thread. Rx subscriptions made here are handed to the host with addSubscription.
 * registMessage and sendBackMessageResult share subjectMap: the first stores a pending reply
 * subject per message, and the second completes it and removes it.
 */
package com.dianping.picassomodule.module;

import android.text.TextUtils;

import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picasso.PicassoManager;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.UiThreadHost;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.debug.PMDebugModel;
import com.dianping.picassomodule.debug.PicassoModuleLogger;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.dianping.picassomodule.utils.PMWhiteBoardUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.FuncN;
import rx.subjects.Subject;

@PCSBModule(name = "moduleWhiteBoard", enabled = true)
public class PMWhiteBoardModule {

    /**
     * One debug record is shared by every call to get. get fills in the header fields, and
     * sendResult adds the returned data before it is logged, which happens only when
     * PicassoManager is debuggable.
     */
    private PMDebugModel model = new PMDebugModel();
    /**
     * Holds pending reply subjects keyed by the host id joined directly to the script's messageId.
     * For example, host "h1" and messageId "7" give the key "h17". registMessage adds an entry
     * only when hasReturn is set, and sendBackMessageResult removes it after emitting.
     */
    private HashMap<String, Subject> subjectMap = new HashMap<String, Subject>();

    /**
     * Answers once with the current values of "requiredKeys" plus "optionalKeys". It waits until
     * every required key's observable has emitted, but optional keys never cause a wait.
     */
    @PCSBMethod
    public void get(HostContext hostContext, final JSONObject jsonObject, final JsCallback callback) {

        if (hostContext instanceof PicassoModuleHostInterface) {

            final HostContext host = hostContext;
            ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
                @Override
                public void run() {

                    model.title = PicassoModuleLogger.prettyJsonString(jsonObject.toString());
                    model.moduleID = host.getHostId();
                    model.type = "whiteboard";
                    model.code = 200;
                    if (((PicassoModuleHostInterface) host).getHoloAgent() instanceof PicassoAgent) {
                        model.moduleName = ((PicassoModuleHostInterface) host).getHoloAgent().getHostName();
                    }

                    // A missing or null array becomes an empty list. So a request without
                    // "requiredKeys" takes the immediate branch below.
                    final List<String> requiredKeys = changeJsonArrayToList(jsonObject.optJSONArray("requiredKeys"));
                    final List<String> optionalKeys = changeJsonArrayToList(jsonObject.optJSONArray("optionalKeys"));
                    final WhiteBoard whiteBoard = ((PicassoModuleHostInterface) host).getWhiteBoard();

                    List<Observable> requiredValues = new ArrayList<Observable>();
                    for (String key : requiredKeys) {
                        requiredValues.add(whiteBoard.getWhiteBoardObservable(key));
                    }
                    // combineLatest emits only after each required observable has produced a
                    // value, and take(1) limits the reply to that first emission. The combined
                    // list itself is discarded, because sendResult reads the values again through
                    // getData.
                    if (requiredValues.size() > 0) {
                        Subscription subscription1 = Observable.combineLatest((List) requiredValues, new FuncN<List>() {
                            @Override
                            public List call(Object... values) {
                                List list = new ArrayList();
                                for (Object value : values) {
                                    list.add(value);
                                }
                                return list;
                            }
                        }).take(1).subscribe(new Action1<List>() {
                            @Override
                            public void call(List o) {
                                //when the first o come,then send messages
                                sendResult(requiredKeys, optionalKeys, whiteBoard, callback);
                            }
                        });

                        ((PicassoModuleHostInterface) host).addSubscription(subscription1);

                    } else {
                        // With no required keys, the reply is sent right away inside the posted
                        // runnable.
                        sendResult(requiredKeys, optionalKeys, whiteBoard, callback);
                    }
                }
            });
        }
    }

    /**
     * Builds the reply from the required keys followed by the optional keys. Keys whose value is
     * null are left out, and a key named in both lists is simply written twice with the same
     * value. For example, required ["a"], optional ["b"], with only "a" set, gives {"a": adapted
     * value of a}.
     */
    private void sendResult(List<String> requiredKeys, List<String> optionalKeys, WhiteBoard whiteBoard, JsCallback callback) {
        List<String> keys = new ArrayList<String>();
        keys.addAll(requiredKeys);
        keys.addAll(optionalKeys);

        JSONObject result = new JSONObject();

        for (String key : keys) {
            Object nowValue = whiteBoard.getData(key);
            if (nowValue != null) {
                try {
                    // A JSONException is swallowed, so that key is just missing from the reply.
                    result.put(key, PMWhiteBoardUtils.adaptWhiteBoardToJS(nowValue));
                } catch (JSONException e) {
                }
            }
        }
        callback.sendComplete(result);

        // The debug data is filled only after the callback has completed, so it records exactly
        // the object that was sent.
        model.data = PicassoModuleLogger.prettyJsonString(result.toString());
        if (PicassoManager.isDebuggable()) {
            PicassoModuleLogger.getInstance().log(model);
        }
    }

    /**
     * Streams every later value of "key" to the script through sendAction, so the callback may
     * fire many times. The subscription stays alive until the host disposes of what was handed to
     * addSubscription.
     */
    @PCSBMethod
    public void observe(HostContext hostContext, final JSONObject jsonObject, final JsCallback callback) {
        if (hostContext instanceof PicassoModuleHostInterface) {
            final HostContext host = hostContext;
            ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    final WhiteBoard whiteBoard = ((PicassoModuleHostInterface) host).getWhiteBoard();
                    // One result object is reused across emissions, and its "value" entry is
                    // overwritten each time.
                    final JSONObject objResult = new JSONObject();
                    Subscription subscription = whiteBoard.getWhiteBoardObservable(jsonObject.optString("key")).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            // Null emissions are skipped, so clearing a key is never reported to
                            // the script.
                            if (o != null) {
                                try {
                                    objResult.put("value", PMWhiteBoardUtils.adaptWhiteBoardToJS(o));
                                    callback.sendAction(objResult);
                                } catch (JSONException e) {
                                }
                            }
                        }
                    });
                    ((PicassoModuleHostInterface) host).addSubscription(subscription);
                }
            });
        }
    }

    /**
     * Stores "value" under "key" and always replies with an empty object, whether or not anything
     * was stored.
     */
    @PCSBMethod
    public void set(HostContext hostContext, final JSONObject jsonObject, final JsCallback callback) {
        if (hostContext instanceof PicassoModuleHostInterface) {
            final HostContext host = hostContext;
            ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    WhiteBoard whiteBoard = ((PicassoModuleHostInterface) host).getWhiteBoard();
                    JSONObject objResult = new JSONObject();

                    String key = jsonObject.optString("key");
                    // A missing "value" gives null and is dropped by putObjectToWhiteBoard. A JSON
                    // null arrives as JSONObject.NULL, which matches no type branch, so nothing is
                    // stored either.
                    Object value = jsonObject.opt("value");

                    putObjectToWhiteBoard(whiteBoard, key, value);

                    callback.sendComplete(objResult);
                }
            });
        }
    }

    /**
     * Picks the WhiteBoard setter from the runtime type of the parsed JSON value. Types outside
     * these branches, such as Long, match nothing and are silently not stored.
     */
    private void putObjectToWhiteBoard(WhiteBoard whiteBoard, String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        if (value instanceof JSONObject) {
            // Gson turns the object into a HashMap. With Gson's default mapping, numbers become
            // Double, so {"n":3} is stored as a map holding 3.0.
            whiteBoard.putSerializable(key, (Serializable) (new Gson()).fromJson(value.toString(), HashMap.class));
        } else if (value instanceof String) {
            whiteBoard.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            whiteBoard.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Integer) {
            whiteBoard.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Double) {
            whiteBoard.putDouble(key, ((Double) value).doubleValue());
        } else if (value instanceof Float) {
            whiteBoard.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof JSONArray) {
            try {
                JSONArray arrayValue = (JSONArray) value;
                // An empty array stores nothing. For a non-empty array, the first element alone
                // decides which array type is built.
                if (arrayValue != null && arrayValue.length() > 0) {
                    if (arrayValue.get(0) instanceof String) {
                        String[] value1 = new String[arrayValue.length()];
                        for (int i = 0; i < arrayValue.length(); i++) {
                            value1[i] = arrayValue.getString(i);
                        }
                        whiteBoard.putStringArray(key, value1);
                    } else if (arrayValue.get(0) instanceof Boolean) {
                        boolean[] value1 = new boolean[arrayValue.length()];
                        for (int i = 0; i < arrayValue.length(); i++) {
                            value1[i] = arrayValue.getBoolean(i);
                        }
                        whiteBoard.putBooleanArray(key, value1);
                    } else if (arrayValue.get(0) instanceof Integer) {
                        // A later decimal makes the whole array a double array, so no value is
                        // truncated.
                        int[] value1 = new int[arrayValue.length()];
                        double[] doubles = new double[arrayValue.length()];
                        boolean hasDecimal = false;
                        for (int i = 0; i < arrayValue.length(); i++) {
                            value1[i] = arrayValue.getInt(i);
                            doubles[i] = arrayValue.getDouble(i);
                            // As an example, [1, 2.5] gives getInt 2 but getDouble 2.5 for the
                            // second item. Those differ, so the stored value is the double array
                            // [1.0, 2.5].
                            hasDecimal |= doubles[i] != value1[i];
                        }
                        if (hasDecimal) {
                            whiteBoard.putDoubleArray(key, doubles);
                        } else {
                            whiteBoard.putIntArray(key, value1);
                        }
                    } else if (arrayValue.get(0) instanceof Double) {
                        // When the first item is a decimal, later whole numbers are widened, so
                        // [1.5, 2] becomes [1.5, 2.0].
                        double[] value1 = new double[arrayValue.length()];
                        for (int i = 0; i < arrayValue.length(); i++) {
                            value1[i] = arrayValue.getDouble(i);
                        }
                        whiteBoard.putDoubleArray(key, value1);
                    } else if (((JSONArray) value).get(0) instanceof JSONObject) {
                        // a key ending in ":forceToString" stores the array as its JSON text under the key without the suffix
                        if (key.endsWith(":forceToString")) {
                            // For example, the key "list:forceToString" stores the array's JSON
                            // text under "list". The cut is made at the first occurrence of the
                            // suffix.
                            whiteBoard.putSerializable(key.substring(0, key.indexOf(":forceToString")), (Serializable) value.toString());
                        } else {
                            ArrayList<Serializable> serializables = new ArrayList<Serializable>();
                            Gson gson = new Gson();
                            for (int i = 0; i < arrayValue.length(); i++) {
                                // Each element must be a JSONObject. If a later element is not,
                                // the cast fails, the catch below is reached, and nothing is
                                // stored.
                                serializables.add(gson.fromJson(((JSONObject) arrayValue.get(i)).toString(), HashMap.class));
                            }
                            whiteBoard.putSerializable(key, (Serializable) serializables);
                        }
                    } else {
                        // Any other first-element type, such as a nested array, is stored as the
                        // array's JSON text.
                        whiteBoard.putString(key, value.toString());
                    }
                }
            }catch (Exception e){
                // Conversion errors are only printed. set still sends its empty completion.
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the handlers registered for "key" to answer with "param". Observable answers, such as
     * the subjects made by registMessage, are waited on together and their values are sent back as
     * one "result" array.
     */
    @PCSBMethod
    public void queryMessage(HostContext hostContext, final JSONObject jsonObject, final JsCallback callback) {
        if (hostContext instanceof PicassoModuleHostInterface) {
            final HostContext host = hostContext;
            ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WhiteBoard whiteBoard = ((PicassoModuleHostInterface) host).getWhiteBoard();
                        // The returned list contains one entry per handler answer. An entry can be
                        // null when a registMessage handler has no reply to give.
                        List message = whiteBoard.queryMessage(jsonObject.optString("key"), jsonObject.optJSONObject("param"));
                        if (message != null && message.size() > 0) {

                            List<Observable> observableList = new ArrayList<Observable>();
                            for (Object object : message) {
                                // Non-Observable answers, null included, are dropped here.
                                if (object instanceof Observable) {
                                    observableList.add((Observable) object);
                                }
                            }
                            // Handlers answered, but none of them with an Observable, so the
                            // script gets an empty array at once.
                            if (observableList.isEmpty()) {
                                JSONObject emptyResult = new JSONObject();
                                emptyResult.put("result", new JSONArray());
                                callback.sendComplete(emptyResult);
                                return;
                            }
                            // The combined stream emits only after every observable has produced a
                            // value. After that, it emits again whenever any of them produces a
                            // new one, and each emission calls sendComplete again.
                            Subscription subscription = Observable.combineLatest((List) observableList, new FuncN<Object>() {
                                @Override
                                public Object call(Object... values) {
                                    // The raw varargs array is passed on so the subscriber can
                                    // copy it into a JSONArray in order.
                                    return values;
                                }
                            }).subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object values) {
                                    if (values instanceof Object[]) {
                                        try {
                                            JSONArray jsonArray = new JSONArray();
                                            for (int i = 0; i < ((Object[]) values).length; i++) {
                                                // Values are put as they are, with no whiteboard
                                                // adaptation, so they keep whatever form
                                                // sendBackMessageResult received.
                                                jsonArray.put(i, ((Object[]) values)[i]);
                                            }
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("result", jsonArray);
                                            callback.sendComplete(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            ((PicassoModuleHostInterface) host).addSubscription(subscription);

                        } else {
                            JSONObject jsonObject = new JSONObject();
                            // A null message makes put drop the key, so scripts receive an object
                            // without "result"; no answers give an empty array. This branch uses
                            // sendAction, not sendComplete.
                            jsonObject.put("result", message == null ? null : new JSONArray(message));
                            callback.sendAction(jsonObject);
                        }
                    } catch(Exception e) {
                        // Any failure, including from the host's queryMessage, is only printed and
                        // no reply is sent.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs directly on the calling thread, with no UI-thread post. It returns the handler id for
     * unRegistMessage, or null when the host does not qualify or "key" is empty.
     */
    @PCSBMethod
    public String registMessage(HostContext hostContext, final JSONObject jsonObject, final JsCallback callback) {
        final HostContext host = hostContext;
        if (host instanceof PicassoModuleHostInterface) {
            WhiteBoard whiteBoard = ((PicassoModuleHostInterface) host).getWhiteBoard();
            String key = jsonObject.optString("key");
            final boolean hasReturn = jsonObject.optBoolean("hasReturn");
            final String messageId = jsonObject.optString("messageId");
            String handleID = null;
            if (!TextUtils.isEmpty(key)) {
                handleID = whiteBoard.registerMessageHandler(key, new WhiteBoard.MessageHandler() {
                    @Override
                    public Object handleMessage(Object o) {

                        rx.subjects.BehaviorSubject resultSubject = null;

                        try {
                            JSONObject param = new JSONObject();
                            // A null message parameter is sent to the script as an empty object.
                            param.put("param", o == null ? new JSONObject() : o);
                            callback.sendAction(param);
                            if (hasReturn) {
                                // completed later by sendBackMessageResult with the same messageId
                                resultSubject = rx.subjects.BehaviorSubject.create();
                                // A second message with the same messageId before a reply replaces
                                // the stored subject, and the earlier subject then never emits.
                                subjectMap.put(host.getHostId() + messageId, resultSubject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Null is returned when no reply is expected or the JSON step failed.
                        // queryMessage then leaves that answer out.
                        return resultSubject;
                    }
                });
                return handleID;
            }
        }
        return null;
    }

    /**
     * Removes the handler whose id registMessage returned, passed here as "handleId". It always
     * completes with an empty object.
     */
    @PCSBMethod
    public void unRegistMessage(HostContext hostContext, final JSONObject jsonObject, final JsCallback callback) {
        final HostContext host = hostContext;
        if (host instanceof PicassoModuleHostInterface) {
            ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PicassoModuleHostInterface) host).getWhiteBoard().removeMessageHandler(jsonObject.optString("handleId"));
                    callback.sendComplete(new JSONObject());
                }
            });
        }
    }

    /**
     * Delivers the script's "result" for "messageId" to the subject that registMessage stored for
     * this host. It sends nothing back to the caller.
     */
    @PCSBMethod
    public void sendBackMessageResult(HostContext hostContext, final JSONObject jsonObject, final JsCallback callback) {
        if (hostContext instanceof PicassoModuleHostInterface) {
            final HostContext host = hostContext;
            ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    String messageId = jsonObject.optString("messageId");
                    Object result = jsonObject.opt("result");
                    Subject subject = subjectMap.get(host.getHostId() + messageId);
                    // An unknown or already answered messageId is ignored, because the entry is
                    // removed after its first reply.
                    if (subject != null) {
                        // onNext is called without onCompleted, and this value is what
                        // queryMessage's combineLatest receives.
                        subject.onNext(result);
                        subjectMap.remove(host.getHostId() + messageId);
                    }
                }
            });
        }
    }


    /**
     * Copies a JSON array into strings with optString, so numbers become their text: [1, "a"]
     * gives ["1", "a"]. A null array yields an empty list.
     */
    private List<String> changeJsonArrayToList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

}
