package com.dianping.titansadapter;

import android.content.Intent;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titansmodel.apimodel.BindArgs;
import com.dianping.titansmodel.apimodel.ChooseImageArgs;
import com.dianping.titansmodel.apimodel.DownloadImageArgs;
import com.dianping.titansmodel.apimodel.GetFingerprintArgs;
import com.dianping.titansmodel.apimodel.PayArgs;
import com.dianping.titansmodel.apimodel.PlayVoiceArgs;
import com.dianping.titansmodel.apimodel.PreviewImageArgs;
import com.dianping.titansmodel.apimodel.ShareArgs;
import com.dianping.titansmodel.apimodel.UploadPhotoArgs;
import com.dianping.titansmodel.BaseJsResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a bridge call on the app's performer and hands the performer's answers to the page.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PerformerJsHandler extends BaseJsHandler implements IJSHandlerDelegate<Object> {

    static final String[] METHODS = {"bind", "chooseImage", "downloadImage", "getCityInfo", "getUserInfo",
            "getFingerprint", "logout", "login", "pay", "playVoice", "previewImage", "shareImage", "share",
            "uploadPhoto", "getLocation", "shareMiniProgram"};

    /** Calls the performer adds, by id. */
    private static final int API_SHARE_MINI_PROGRAM = 6;

    private OnActivityResultListener mResultListener;

    @Override
    public void exec() {
        AbstractJSBPerformer performer = TitansWebManager.performer();
        JSONObject args = jsBean().argsJson;
        IJSHandlerDelegate delegate = this;
        switch (jsBean().method) {
            case "bind":
                performer.bind(new BindArgs(), delegate);
                break;
            case "chooseImage":
                performer.chooseImage(chooseImageArgs(args), delegate);
                break;
            case "downloadImage":
                performer.downloadImage(new DownloadImageArgs(), delegate);
                break;
            case "getCityInfo":
                performer.getCityInfo(delegate);
                break;
            case "getUserInfo":
                performer.getUserInfo(delegate);
                break;
            case "getFingerprint":
                performer.getFingerprint(new GetFingerprintArgs(), delegate);
                break;
            case "logout":
                performer.logout(delegate);
                break;
            case "login":
                performer.login(delegate);
                break;
            case "pay":
                performer.pay(new PayArgs(), delegate);
                break;
            case "playVoice":
                performer.playVoice(new PlayVoiceArgs(), delegate);
                break;
            case "previewImage":
                performer.previewImage(new PreviewImageArgs(), delegate);
                break;
            case "shareImage":
                performer.shareImage(args, delegate);
                break;
            case "share":
                performer.share(shareArgs(args), delegate);
                break;
            case "uploadPhoto":
                performer.uploadPhoto(new UploadPhotoArgs(), delegate);
                break;
            case "getLocation":
                performer.getLocation(args, delegate);
                break;
            default:
                if (performer.isPerformerApiSupported(API_SHARE_MINI_PROGRAM)) {
                    performer.onPerform(API_SHARE_MINI_PROGRAM, args, delegate);
                } else {
                    jsCallbackErrorMsg("not supported");
                }
                break;
        }
    }

    private static ChooseImageArgs chooseImageArgs(JSONObject args) {
        ChooseImageArgs model = new ChooseImageArgs();
        model.count = args.optInt("count");
        model.source = args.optString("source");
        model.correctOrientation = args.optBoolean("correctOrientation");
        model.quality = args.optInt("quality");
        model.maxHeight = args.optInt("maxHeight");
        model.height = args.optInt("height");
        model.maxWidth = args.optInt("maxWidth");
        model.width = args.optInt("width");
        model.returnType = args.optString("returnType");
        return model;
    }

    private static ShareArgs shareArgs(JSONObject args) {
        ShareArgs model = new ShareArgs();
        model.channel = args.optInt("channel");
        model.image = args.optString("image");
        model.url = args.optString("url");
        model.content = args.optString("content");
        model.title = args.optString("title");
        model.cid = args.optString("cid");
        model.miniProgramId = args.optString("miniProgramId");
        model.path = args.optString("path");
        model.miniProgramImage = args.optString("miniProgramImage");
        return model;
    }

    @Override
    public JsHost getJsHost() {
        return jsHost();
    }

    @Override
    public void successCallback(Object result) {
        answer(result, null);
    }

    @Override
    public void failCallback(Object result) {
        answer(result, "fail");
    }

    @Override
    public void actionCallback(Object result) {
        answer(result, "action");
    }

    private void answer(Object result, String status) {
        JSONObject json = result instanceof BaseJsResult ? ((BaseJsResult) result).writeToJSON()
                : result instanceof JSONObject ? (JSONObject) result : new JSONObject();
        try {
            if (status != null) {
                json.put("status", status);
            }
        } catch (JSONException ignored) {
        }
        jsCallback(json);
    }

    @Override
    public void setOnActivityResultListener(OnActivityResultListener listener) {
        mResultListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mResultListener != null) {
            mResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
