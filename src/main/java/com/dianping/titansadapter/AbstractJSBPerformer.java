package com.dianping.titansadapter;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
import com.dianping.titansmodel.apimodel.BindArgs;
import com.dianping.titansmodel.apimodel.ChooseImageArgs;
import com.dianping.titansmodel.apimodel.DownloadImageArgs;
import com.dianping.titansmodel.apimodel.GetFingerprintArgs;
import com.dianping.titansmodel.apimodel.PayArgs;
import com.dianping.titansmodel.apimodel.PlayVoiceArgs;
import com.dianping.titansmodel.apimodel.PreviewImageArgs;
import com.dianping.titansmodel.apimodel.ShareArgs;
import com.dianping.titansmodel.apimodel.UploadPhotoArgs;

import org.json.JSONObject;

/**
 * The app's answers to the bridge calls that depend on the app (user, location, images, share,
 * pay ...). Calls the app adds go through isPerformerApiSupported/onPerform by id.
 */
public abstract class AbstractJSBPerformer {

    public abstract void bind(BindArgs args, IJSHandlerDelegate<Object> delegate);

    public abstract void chooseImage(ChooseImageArgs args, IJSHandlerDelegate<com.dianping.titansmodel.ChooseImageResult> delegate);

    public abstract void downloadImage(DownloadImageArgs args, IJSHandlerDelegate<Object> delegate);

    public abstract void getCityInfo(IJSHandlerDelegate<com.dianping.titansmodel.CityInfoResult> delegate);

    public abstract void getUserInfo(IJSHandlerDelegate<com.dianping.titansmodel.UserInfoResult> delegate);

    public abstract void getFingerprint(GetFingerprintArgs args, IJSHandlerDelegate<Object> delegate);

    public abstract void logout(IJSHandlerDelegate<com.dianping.titansmodel.BaseJsResult> delegate);

    public abstract void login(IJSHandlerDelegate<com.dianping.titansmodel.BaseJsResult> delegate);

    public abstract void pay(PayArgs args, IJSHandlerDelegate<Object> delegate);

    public abstract void playVoice(PlayVoiceArgs args, IJSHandlerDelegate<com.dianping.titansmodel.BaseJsResult> delegate);

    public abstract void previewImage(PreviewImageArgs args, IJSHandlerDelegate<com.dianping.titansmodel.BaseJsResult> delegate);

    public abstract void shareImage(JSONObject args, IJSHandlerDelegate<com.dianping.titansmodel.ShareResult> delegate);

    public abstract void share(ShareArgs args, IJSHandlerDelegate<com.dianping.titansmodel.ShareResult> delegate);

    public abstract void uploadPhoto(UploadPhotoArgs args, IJSHandlerDelegate<Object> delegate);

    public abstract void getLocation(JSONObject args, IJSHandlerDelegate<JsBridgeResult> delegate);

    public abstract boolean isPerformerApiSupported(int apiId);

    public abstract void onPerform(int apiId, JSONObject args, IJSHandlerDelegate<JsBridgeResult> delegate);
}
