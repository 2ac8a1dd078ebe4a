/*
 * Implements JavaScript bridge calls for an Android web container: picking or capturing images,
 * city, user and location queries, login and logout, and sharing. Each call reports back through
 * the IJSHandlerDelegate it was given, using failCallback for errors and successCallback or
 * actionCallback for results. Image selection starts an activity for result and leaves a
 * ChooseImageResultListener on the delegate, which later hands the chosen files to
 * ImageEncodeTask. Location requests create loaders that stay in mPendingLoaders until
 * LocationResultListener removes them. The share, shareImage and onPerform paths each build a
 * ShareBaseBean and go through startShareActivity, which registers the result callback before it
 * launches the share screen.
 */
package com.calmeren.mtzp.service.knb;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.utils.LocalIdUtils;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansmodel.apimodel.PreviewImageArgs;
import com.dianping.titansmodel.apimodel.ShareArgs;
import com.dianping.titansmodel.apimodel.UploadPhotoArgs;
import com.calmeren.mtzp.init.LocateInitializer;
import com.calmeren.mtzp.service.location.LocationCache;
import com.calmeren.mtzp.service.passport.LoginManager;
import com.calmeren.mtzp.service.passport.LoginResultJson;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.mtnb.MTNB;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.meituan.android.knb.util.UIUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class KnbJsPerformer extends AbstractJSBPerformer {

    /**
     * Used for permission checks, system services, the file provider authority and package names;
     * share and getLocation check it for null before use.
     */
    private Context mContext;
    /**
     * Loaders started by getLocation that have not been detached yet; the list holds a reference
     * to each while it runs.
     */
    private final ArrayList<Loader<Location>> mPendingLoaders = new ArrayList<>();

    public KnbJsPerformer(Context context) {
        mContext = context;
    }

    @Override
    public void bind(com.dianping.titansmodel.apimodel.BindArgs a, IJSHandlerDelegate<Object> iJSHandlerDelegate) {

    }

    @Override
    public void chooseImage(final com.dianping.titansmodel.apimodel.ChooseImageArgs chooseModel, final IJSHandlerDelegate<com.dianping.titansmodel.ChooseImageResult> delegate) {
        // The result starts with an empty image array, so every failure reply still carries a
        // non-null list.
        final com.dianping.titansmodel.ChooseImageResult response = new com.dianping.titansmodel.ChooseImageResult();
        response.chosenImages = new com.dianping.titansmodel.ChosenImage[0];
        JsHost host = delegate.getJsHost();
        if (host == null) {
            response.errorMsg = "no host";
            delegate.failCallback(response);
            return;
        }
        Activity activity = host.getActivity();
        if (activity == null) {
            response.errorMsg = "no activity";
            delegate.failCallback(response);
            return;
        }
        if (chooseModel == null) {
            response.errorMsg = "choose data is null";
            delegate.failCallback(response);
            return;
        }
        // Camera capture needs all three permissions. If any one is missing, the call fails at
        // once and a permission request is raised, so the page must call again after the user
        // grants them.
        if (!TextUtils.isEmpty(chooseModel.source) && "camera".equalsIgnoreCase(chooseModel.source)) {
            int ret1 = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int ret2 = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            int ret3 = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.CAMERA);
            if (ret1 != PackageManager.PERMISSION_GRANTED || ret2 != PackageManager.PERMISSION_GRANTED || ret3 != PackageManager.PERMISSION_GRANTED) {
                response.errorMsg = "permission denied for camera or external sdcard.";
                delegate.failCallback(response);
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                };
                try {
                    // Request code 1 is not handled by ChooseImageResultListener; if the request
                    // itself throws, a short toast is shown instead.
                    ActivityCompat.requestPermissions(activity, permissions, 1);
                } catch (Exception e) {
                    UIUtil.showShortToast(activity, "没有相机或sdcard的权限，请前往权限设置");
                }
                return;
            }
            // Photos go into a subfolder of the public Pictures directory, which is created when
            // absent; if creating it fails, the call ends with an error.
            File photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "meituan");
            if (!photoDir.exists()) {
                boolean create = photoDir.mkdirs();
                if (!create) {
                    response.errorMsg = "create photo directory failed.";
                    delegate.failCallback(response);
                    return;
                }
            }
            // The pattern yyyyMMdd_HHmmss names the file after the second it was taken, with .jpg
            // appended.
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File localFile = new File(photoDir.getPath() + File.separator + fileName + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From Android N a file Uri may not be passed to another app, so the output is exposed
            // through the FileProvider whose authority is the package name plus .file-provider;
            // older versions pass the file Uri directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                Context context = mContext.getApplicationContext();
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".file-provider", localFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(localFile));
            }
            try {
                // The listener is set only after the launch succeeds, so a launch that throws
                // leaves no listener behind and returns the exception message. Request code 100
                // routes the result to the camera branch of the listener.
                activity.startActivityForResult(intent, 100);
                delegate.setOnActivityResultListener(new ChooseImageResultListener(response, chooseModel, localFile, delegate));
            } catch (Exception e) {
                response.errorMsg = e.getMessage();
                delegate.failCallback(response);
            }
            return;
        }
        try {
            // A count of zero or less falls back to 9; for example, count 0 gives 9 and count 3
            // stays 3.
            int count = chooseModel.count > 0 ? chooseModel.count : 9;
            Intent intent = createPickIntent(activity, count);
            intent.setPackage(activity.getPackageName());
            activity.startActivityForResult(intent, 101);
            // cameraFile is null on this path, and request code 101 routes the result to the
            // gallery branch.
            delegate.setOnActivityResultListener(new ChooseImageResultListener(response, chooseModel, null, delegate));
        } catch (Exception e) {
            response.errorMsg = e.getMessage();
            delegate.failCallback(response);
        }
    }

    /**
     * Receives the activity result for one chooseImage call and keeps the response, request and
     * target file, so the encoding step fills in and delivers that same response object.
     */
    private class ChooseImageResultListener implements IJSHandlerDelegate.OnActivityResultListener {

        final IJSHandlerDelegate<com.dianping.titansmodel.ChooseImageResult> delegate;
        final com.dianping.titansmodel.ChooseImageResult response;
        final com.dianping.titansmodel.apimodel.ChooseImageArgs request;

        /**
         * Destination of the camera capture; null for gallery picks.
         */
        final File cameraFile;

        ChooseImageResultListener(com.dianping.titansmodel.ChooseImageResult response, com.dianping.titansmodel.apimodel.ChooseImageArgs request, File cameraFile, IJSHandlerDelegate<com.dianping.titansmodel.ChooseImageResult> delegate) {
            this.delegate = delegate;
            this.response = response;
            this.request = request;
            this.cameraFile = cameraFile;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                // A camera result that is not OK, or one with no target file, is reported through
                // successCallback with errorMsg set, not through failCallback, so the page gets an
                // empty image list rather than an error.
                case 100:
                    //camera
                    if (resultCode != Activity.RESULT_OK || cameraFile == null) {
                        response.errorMsg = "choose camera cancelled.";
                        delegate.successCallback(response);
                    } else {
                        ImageEncodeTask.ImageTaskParams imageTaskParams = new ImageEncodeTask.ImageTaskParams();
                        // The single captured file is encoded with the original request as its
                        // config, and ImageEncodeTask receives the delegate and response to
                        // deliver the result.
                        imageTaskParams.files = Arrays.asList(cameraFile);
                        imageTaskParams.config = request;
                        new ImageEncodeTask(delegate, response).execute(imageTaskParams);
                    }
                    break;
                case 101:
                    if (resultCode != Activity.RESULT_OK) {
                        response.errorMsg = "choose gallery cancelled.";
                        delegate.successCallback(response);
                        return;
                    }
                    ArrayList<Uri> selected = null;
                    try {
                        // The picker returns its selection as a serializable list of Uri under
                        // results; null data or an extra of the wrong type throws, the exception
                        // is swallowed, and selected stays null.
                        selected = (ArrayList<Uri>) data.getSerializableExtra("results");
                    } catch (Exception ignore) {

                    }
                    if (selected == null || selected.isEmpty()) {
                        response.errorMsg = "selected images empty.";
                        delegate.successCallback(response);
                        return;
                    }
                    ImageEncodeTask.ImageTaskParams imageTaskParams = new ImageEncodeTask.ImageTaskParams();
                    imageTaskParams.files = new ArrayList<>();
                    // Each non-null Uri's path becomes a File and null entries are skipped, so the
                    // list can be shorter than the selection.
                    for (Uri uri : selected) {
                        if (uri != null) {
                            imageTaskParams.files.add(new File(uri.getPath()));
                        }
                    }
                    imageTaskParams.config = request;
                    new ImageEncodeTask(delegate, response).execute(imageTaskParams);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Builds an intent for an in-app photo picker action, limited to this app's package. It
     * carries the count, an alert text formatted with that count and a flag that allows taking a
     * photo.
     */
    private Intent createPickIntent(Activity activity, int count) {
        Intent intent = new Intent("com.meituan.android.intent.action.pick_review_photo");
        intent.putExtra("lmits", count);
        intent.putExtra("alert_text", String.format("最多支持%d张图片", count));
        intent.putExtra("take_photo", true);
        intent.setPackage(activity.getPackageName());
        return intent;
    }

    @Override
    public void downloadImage(com.dianping.titansmodel.apimodel.DownloadImageArgs param, IJSHandlerDelegate<Object> callback) {
    }

    @Override
    public void getCityInfo(IJSHandlerDelegate<com.dianping.titansmodel.CityInfoResult> callback) {
        // type is always dp. The cached city must have a non-empty name and an id other than -1,
        // otherwise the call fails.
        com.dianping.titansmodel.CityInfoResult res = new com.dianping.titansmodel.CityInfoResult();
        res.type = "dp";
        if (TextUtils.isEmpty(LocationCache.getInstance().getCity()) || LocationCache.getInstance().getCityId() == -1) {
            res.errorMsg = "city info is null";
            callback.failCallback(res);
            return;
        }
        // The located-city and current-city fields both get the same cached values, with the id
        // turned into a string, so id 10 becomes "10".
        res.locCityId = LocationCache.getInstance().getCityId() + "";
        res.locCityName = LocationCache.getInstance().getCity();
        res.cityId = LocationCache.getInstance().getCityId() + "";
        res.cityName = LocationCache.getInstance().getCity();
        callback.successCallback(res);
    }

    @Override
    public void getUserInfo(IJSHandlerDelegate<com.dianping.titansmodel.UserInfoResult> iJSHandlerDelegate) {
        // Returns the user info built by LoginManager without any check; this call never fails
        // here.
        iJSHandlerDelegate.successCallback(LoginManager.getInstance().buildUserInfo());
    }

    @Override
    public void getFingerprint(com.dianping.titansmodel.apimodel.GetFingerprintArgs dpApiModel, IJSHandlerDelegate<Object> callback) {

    }

    @Override
    public void logout(final IJSHandlerDelegate<com.dianping.titansmodel.BaseJsResult> iJSHandlerDelegate) {
        // Logout happens first, then success with status 0 is sent, and only then are the app's
        // notifications cancelled; a failure in that last step is only printed and does not change
        // the reply already sent.
        LoginManager.getInstance().logout(mContext);
        com.dianping.titansmodel.BaseJsResult result = new com.dianping.titansmodel.BaseJsResult();
        result.status = "0";
        iJSHandlerDelegate.successCallback(result);
        try {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(final IJSHandlerDelegate<com.dianping.titansmodel.BaseJsResult> iJSHandlerDelegate) {
        // A userId of -1 marks no logged-in user; any other id returns the current info at once.
        LoginResultJson userInfo = LoginManager.getInstance().buildUserInfo();
        if (!"-1".equals(userInfo.userId)) {
            iJSHandlerDelegate.successCallback(userInfo);
            return;
        } else {
            try {
                // When login starts without throwing, this method sends no callback; a thrown
                // exception is reported as error -110 with its message.
                LoginManager.getInstance().login(mContext);
            } catch (Exception e) {
                com.dianping.titansmodel.BaseJsResult res = new com.dianping.titansmodel.BaseJsResult();
                res.errorCode = -110;
                res.errorMsg = e.getMessage();
                iJSHandlerDelegate.failCallback(res);
            }
        }
    }

    @Override
    public void pay(com.dianping.titansmodel.apimodel.PayArgs arg1, IJSHandlerDelegate<Object> callback) {

    }

    @Override
    public void playVoice(com.dianping.titansmodel.apimodel.PlayVoiceArgs g, IJSHandlerDelegate<com.dianping.titansmodel.BaseJsResult> iJSHandlerDelegate) {

    }

    @Override
    public void previewImage(PreviewImageArgs h,
            IJSHandlerDelegate<com.dianping.titansmodel.BaseJsResult> iJSHandlerDelegate) {

    }

    @Override
    public void shareImage(JSONObject data, final IJSHandlerDelegate<com.dianping.titansmodel.ShareResult> delegate) {
        // channel 0 maps to platform 128 and channel 1 to 256. A missing channel defaults to 0 and
        // so to 128, and any other value fails with -401.
        int channel = data.optInt("channel", 0);
        int sharePlatform;
        if (channel == 0) {
            sharePlatform = 128;
        } else if (channel == 1) {
            sharePlatform = 256;
        } else {
            com.dianping.titansmodel.ShareResult f = new com.dianping.titansmodel.ShareResult();
            f.errorCode = -401;
            f.errorMsg = "pamameter error";
            delegate.failCallback(f);
            return;
        }
        // An empty or missing image fails with -400.
        final String image = data.optString("image", "");
        if (TextUtils.isEmpty(image)) {
            com.dianping.titansmodel.ShareResult f = new com.dianping.titansmodel.ShareResult();
            f.errorCode = -400;
            f.errorMsg = "require parameters";
            delegate.failCallback(f);
            return;
        }
        // Anything that is not an http or https URL is treated as a local id and resolved through
        // LocalIdUtils. If no file is found the call fails with -401; otherwise the file's
        // absolute path is shared.
        boolean isLocalFile = !(URLUtil.isHttpsUrl(image) || URLUtil.isHttpUrl(image));
        String iconAsset = image;
        if (isLocalFile) {
            File file = LocalIdUtils.getFile(image);
            if (file == null) {
                com.dianping.titansmodel.ShareResult f = new com.dianping.titansmodel.ShareResult();
                f.errorCode = -401;
                f.errorMsg = "pamameter error";
                delegate.failCallback(f);
                return;
            }
            iconAsset = file.getAbsolutePath();
        }
        // Only the image is set, while title, content and url are empty strings; the local flag
        // records whether the icon is a file path.
        ShareBaseBean shareBaseBean = new ShareBaseBean("", "", "", iconAsset);
        shareBaseBean.setLocalImage(isLocalFile);
        JsHost jsHost = delegate.getJsHost();
        if (jsHost == null) {
            com.dianping.titansmodel.ShareResult f = new com.dianping.titansmodel.ShareResult();
            f.errorCode = -500;
            f.errorMsg = "no host";
            delegate.failCallback(f);
            return;
        }
        // The delegate is wrapped in a WeakDelegateCallback before it is handed to
        // startShareActivity.
        startShareActivity(sharePlatform, shareBaseBean, jsHost.getActivity(), new WeakDelegateCallback(delegate));
    }

    @Override
    public void share(ShareArgs sharePreview,
            final IJSHandlerDelegate<com.dianping.titansmodel.ShareResult> delegate) {

        // A null argument or a null context returns without calling the delegate.
        if (sharePreview == null || mContext == null) {
            return;
        }

        final int channel = sharePreview.channel;
        // A non-empty miniProgramId switches to the mini-program form, which takes its icon from
        // miniProgramImage instead of image.
        boolean miniProgram = (!TextUtils.isEmpty(sharePreview.miniProgramId));
        ShareBaseBean shareBaseBean;
        String iconAsset = miniProgram ? sharePreview.miniProgramImage : sharePreview.image;
        // Only a non-empty icon that is not an http or https URL is looked up as a local id. If
        // the lookup finds no file, the original string is kept; shareImage fails in that case
        // instead.
        final boolean isLocalFile = !TextUtils.isEmpty(iconAsset) && !(URLUtil.isHttpsUrl(iconAsset) || URLUtil.isHttpUrl(iconAsset));
        if (isLocalFile) {
            File file = LocalIdUtils.getFile(iconAsset);
            if (file != null) {
                iconAsset = file.getAbsolutePath();
            }
        }
        // The regular form carries cid, while the mini-program form carries the id and path
        // instead.
        if (!miniProgram) {
            shareBaseBean = new ShareBaseBean(sharePreview.title, sharePreview.content, sharePreview.url, iconAsset);
            shareBaseBean.setCid(sharePreview.cid);
        } else {
            shareBaseBean = new ShareBaseBean(sharePreview.title, sharePreview.content, sharePreview.url, iconAsset);
            shareBaseBean.setMiniProgramId(sharePreview.miniProgramId);
            shareBaseBean.setMiniProgramPath(sharePreview.path);
        }

        JsHost jsHost = delegate.getJsHost();
        if (jsHost == null) {
            com.dianping.titansmodel.ShareResult f = new com.dianping.titansmodel.ShareResult();
            f.errorCode = -500;
            f.errorMsg = "no host";
            delegate.failCallback(f);
            return;
        }
        // channel is passed unchanged, and startShareActivity turns 0 into -1.
        startShareActivity(channel, shareBaseBean, jsHost.getActivity(), new WeakDelegateCallback(delegate));

    }

    @Override
    public void uploadPhoto(UploadPhotoArgs dpApiModel, IJSHandlerDelegate<Object> callback) {

    }

    /**
     * Drops the loader from the pending list and stops it; LocationResultListener calls this once
     * it is done with a loader.
     */
    private void removeLoader(Loader<Location> loader) {
        mPendingLoaders.remove(loader);
        loader.stopLoading();
    }

    /**
     * Turns one loader's Location into a bridge result. The delegate is held by a soft reference
     * and the performer by a weak one, so a pending location request does not keep them alive by
     * itself. isSuccessCallback chooses between a single reply and repeated actionCallback
     * updates.
     */
    private static class LocationResultListener implements Loader.OnLoadCompleteListener<Location> {

        final SoftReference<IJSHandlerDelegate> delegateRef;
        final String coordType;
        final WeakReference<KnbJsPerformer> performerRef;
        final boolean isSuccessCallback;
        final boolean includeRaw;

        LocationResultListener(IJSHandlerDelegate<JsBridgeResult> delegate, String coordType,
                KnbJsPerformer performer, boolean includeRawLocation, boolean isSuccessCallback) {
            this.delegateRef = new SoftReference<IJSHandlerDelegate>(delegate);
            this.coordType = coordType;
            this.performerRef = new WeakReference<>(performer);
            this.includeRaw = includeRawLocation;
            this.isSuccessCallback = isSuccessCallback;
        }

        /**
         * Infinite or NaN values become -10000, the same sentinel used for missing coordinates;
         * for example, a NaN speed is reported as -10000.
         */
        private float sanitizeFloat(float input) {
            return (Float.isInfinite(input) || Float.isNaN(input)) ? -10000f : input;
        }

        private double sanitizeDouble(double input) {
            return (Double.isInfinite(input) || Double.isNaN(input)) ? -10000d : input;
        }

        @Override
        public void onLoadComplete(Loader<Location> loader, Location location) {
            // In single-reply mode the loader is detached on its first result, whether or not a
            // location arrived and whether or not the delegate still exists.
            final KnbJsPerformer performer = performerRef.get();
            if (performer != null && isSuccessCallback) {
                loader.unregisterListener(this);
                performer.removeLoader(loader);
            }
            final IJSHandlerDelegate delegate = delegateRef.get();
            // In continuous mode the loader is detached only once the delegate has been collected;
            // until then it keeps delivering.
            if (delegate == null) {
                if (performer != null && !isSuccessCallback) {
                    loader.unregisterListener(this);
                    performer.removeLoader(loader);
                }
                return;
            }
            final JsBridgeResult result = new JsBridgeResult();
            // A null location fails a single-reply request with -101; in continuous mode it is
            // ignored and the next update is awaited.
            if (location == null) {
                if (isSuccessCallback) {
                    result.errorCode = -101;
                    result.errorMsg = "location failed.";
                    delegate.failCallback(result);
                }
                return;
            }
            double lat = -10000d;
            double lng = -10000d;
            // WGS84 reads gpslat and gpslng from the extras, and both stay -10000 when there are
            // no extras; any other type uses the Location's own latitude and longitude.
            if ("WGS84".equals(coordType)) {
                Bundle bundle = location.getExtras();
                if (bundle != null) {
                    lat = sanitizeDouble(bundle.getDouble("gpslat", -10000d));
                    lng = sanitizeDouble(bundle.getDouble("gpslng", -10000d));
                }
            } else {
                lat = sanitizeDouble(location.getLatitude());
                lng = sanitizeDouble(location.getLongitude());
            }
            result.putProperty("lat", lat);
            result.putProperty("lng", lng);
            result.putProperty("velocity", sanitizeFloat(location.getSpeed()));
            result.putProperty("altitude", sanitizeDouble(location.getAltitude()));
            result.putProperty("accuracy", sanitizeFloat(location.getAccuracy()));
            if (includeRaw) {
                result.putProperty("raw", LocationUtils.locationObjectToJson(location));
            }
            // Every location that reaches this point updates LocationCache before the delegate is
            // called.
            LocationCache.getInstance().setLocation(location);
            if (isSuccessCallback) {
                delegate.successCallback(result);
            } else {
                delegate.actionCallback(result);
            }
        }

    }

    @Override
    public void getLocation(JSONObject config, IJSHandlerDelegate<JsBridgeResult> delegate) {
        // A null delegate returns at once, since there is nowhere to report.
        if (delegate == null) {
            return;
        }
        if (mContext == null) {
            final JsBridgeResult result = new JsBridgeResult();
            result.errorCode = -500;
            result.errorMsg = "no context";
            delegate.failCallback(result);
            return;
        }
        // The shared locator from LocateInitializer must exist; without it the call fails with
        // -500.
        final com.meituan.android.common.locate.LocateManager loader = LocateInitializer.getLocator();
        if (loader == null) {
            final JsBridgeResult result = new JsBridgeResult();
            result.errorCode = -500;
            result.errorMsg = "no loader";
            delegate.failCallback(result);
            return;
        }
        try {
            // Only fine location permission is checked. Without it the call fails with -101 and no
            // permission request is made.
            int hasPermission = PermissionChecker.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                final JsBridgeResult result = new JsBridgeResult();
                result.errorCode = -101;
                result.errorMsg = "no auth";
                delegate.failCallback(result);
                return;
            }
            // A null config behaves like an empty one and gives the defaults below.
            if (config == null) {
                config = new JSONObject();
            }
            String strategyString = config.optString("mode", null);
            final boolean isSuccessCallback;

            boolean cache = config.optBoolean("cache", false);
            // timeout defaults to 15000 and reaches the locator as the string locationTimeout, so
            // 15000 becomes "15000".
            long timeout = config.optLong("timeout", 15000);
            String coordType = config.optString("type", "GCJ02");
            // An unknown coordinate type is treated as GCJ02. The check ignores case, and a WGS84
            // match is stored in the exact spelling LocationResultListener compares.
            if (!"GCJ02".equalsIgnoreCase(coordType) && !"WGS84".equalsIgnoreCase(coordType)) {
                coordType = "GCJ02";
            }
            if ("WGS84".equalsIgnoreCase(coordType)) {
                coordType = "WGS84";
            }
            final boolean includeRaw = config.optBoolean("raw", false);

            com.meituan.android.common.locate.LocateManager.LoadStrategy strategy;
            com.meituan.android.common.locate.loader.ConfigMap configMap = new com.meituan.android.common.locate.loader.ConfigMap();
            configMap.put("locationTimeout", String.valueOf(timeout));

            // The mode match is case-sensitive. instant and accurate send every result through
            // actionCallback and keep the loader; normal, or a missing or unknown mode, answers
            // once. When no known mode is given, cache true picks useCache and false picks
            // refresh.
            if ("instant".equals(strategyString)) {
                strategy = com.meituan.android.common.locate.LocateManager.LoadStrategy.instant;
                isSuccessCallback = false;
            } else if ("accurate".equals(strategyString)) {
                strategy = com.meituan.android.common.locate.LocateManager.LoadStrategy.accurate;
                isSuccessCallback = false;
            } else if ("normal".equals(strategyString)) {
                strategy = com.meituan.android.common.locate.LocateManager.LoadStrategy.normal;
                isSuccessCallback = true;
            } else {
                if (cache) {
                    strategy = com.meituan.android.common.locate.LocateManager.LoadStrategy.useCache;
                    isSuccessCallback = true;
                } else {
                    strategy = com.meituan.android.common.locate.LocateManager.LoadStrategy.refresh;
                    isSuccessCallback = true;
                }
            }

            // The loader is added to mPendingLoaders before its listener is registered, so the id
            // passed to registerListener is the list size including it; for the first pending
            // loader that id is 1.
            Loader<Location> locationLoader = loader
                    .getLoader(mContext.getApplicationContext(), strategy, configMap);
            mPendingLoaders.add(locationLoader);
            locationLoader.registerListener(mPendingLoaders.size(),
                    new LocationResultListener(delegate, coordType, this, includeRaw,
                            isSuccessCallback));
            locationLoader.startLoading();
        } catch (Throwable e) {
            // Any throwable from the permission check or from creating, registering or starting
            // the loader is reported as -501 with its message.
            final JsBridgeResult result = new JsBridgeResult();
            result.errorCode = -501;
            result.errorMsg = e.getMessage();
            delegate.failCallback(result);
        }
    }

    @Override
    public boolean isPerformerApiSupported(int apiId) {
        // Only api id 6 is claimed, which matches the single case onPerform handles.
        switch (apiId) {
            case 6:
                return true;
        }
        return false;
    }

    @Override
    public void onPerform(int apiId, JSONObject args, IJSHandlerDelegate<JsBridgeResult> delegate) {
        switch (apiId) {
            case 6:
                // Api 6 shares a mini program. miniProgramId, path, title, image and url are
                // checked in that order, and the first one missing fails with -400; content
                // defaults to an empty string.
                String miniProgramId = args.optString("miniProgramId", null);
                if (miniProgramId == null) {
                    final JsBridgeResult result = new JsBridgeResult();
                    result.errorCode = -400;
                    result.errorMsg = "missing id";
                    delegate.failCallback(result);
                    return;
                }
                String path = args.optString("path", null);
                if (path == null) {
                    final JsBridgeResult result = new JsBridgeResult();
                    result.errorCode = -400;
                    result.errorMsg = "missing path";
                    delegate.failCallback(result);
                    return;
                }
                String title = args.optString("title", null);
                if (title == null) {
                    final JsBridgeResult result = new JsBridgeResult();
                    result.errorCode = -400;
                    result.errorMsg = "missing title";
                    delegate.failCallback(result);
                    return;
                }
                String image = args.optString("image", null);
                // A local id is replaced by its file path when it resolves; an unresolved id or an
                // http or https URL is used as given.
                boolean isLocalFile = !TextUtils.isEmpty(image) && !(URLUtil.isHttpsUrl(image) || URLUtil.isHttpUrl(image));
                if (isLocalFile) {
                    File file = LocalIdUtils.getFile(image);
                    if (file != null) {
                        image = file.getAbsolutePath();
                    }
                }
                if (image == null) {
                    final JsBridgeResult result = new JsBridgeResult();
                    result.errorCode = -400;
                    result.errorMsg = "missing imageUrl";
                    delegate.failCallback(result);
                    return;
                }
                String url = args.optString("url", null);
                if (url == null) {
                    final JsBridgeResult result = new JsBridgeResult();
                    result.errorCode = -400;
                    result.errorMsg = "missing url";
                    delegate.failCallback(result);
                    return;
                }
                String content = args.optString("content", "");

                ShareBaseBean shareBaseBean = new ShareBaseBean(title, content, url, image);
                shareBaseBean.setMiniProgramId(miniProgramId);
                shareBaseBean.setMiniProgramPath(path);
                // Mini-program type 0 is set and platform 128 is used, the same value shareImage
                // uses for channel 0.
                shareBaseBean.setMiniProgramType(0);
                JsHost jsHost = delegate.getJsHost();
                if (jsHost == null) {
                    final JsBridgeResult result = new JsBridgeResult();
                    result.errorCode = -500;
                    result.errorMsg = "no host";
                    delegate.failCallback(result);
                    return;
                }
                // The anonymous callback holds the delegate only weakly, so a reply that arrives
                // after the delegate is gone is dropped. Completion sends an empty success result,
                // and failure passes its code and message through.
                final WeakReference<IJSHandlerDelegate> delegateRef = new WeakReference<>(delegate);
                startShareActivity(128, shareBaseBean, jsHost.getActivity(), new ShareResultCallback() {

                    @Override
                    public void onShareComplete(int code) {
                        IJSHandlerDelegate delegate = delegateRef.get();
                        if (delegate != null) {
                            delegate.successCallback(new JsBridgeResult());
                        }
                    }

                    @Override
                    public void onShareFailed(int code, String message) {
                        IJSHandlerDelegate delegate = delegateRef.get();
                        if (delegate != null) {
                            JsBridgeResult result = new JsBridgeResult();
                            result.errorCode = code;
                            result.errorMsg = message;
                            delegate.failCallback(result);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Registers the callback with MTNB under the string form of its hash code and puts the same
     * key in the intent as listenercode, which ties the share screen's result back to this
     * callback. The intent targets this package with the share bean, the channel (0 becomes -1,
     * while 128 stays 128) and request code 1000.
     */
    private void startShareActivity(int sharePlatform, ShareBaseBean shareBaseBean, Activity activity, ShareResultCallback resultCallback) {
        String code = resultCallback.hashCode() + "";
        MTNB.addListenerObject(code, resultCallback);
        Intent intent = new Intent();
        intent.setAction("com.calmeren.mtzp.intent.mtbn_share_empty");
        intent.putExtra("extra_share_data", shareBaseBean);
        intent.putExtra("listenercode", code);
        int s = sharePlatform == 0 ? -1 : sharePlatform;
        intent.putExtra("extra_show_channel", s);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(mContext.getPackageName());
        try {
            com.sankuai.android.share.ShareLauncher.startShare(activity, intent, 1000);
        } catch (Exception e) {
            // A launch failure is reported synchronously to the callback as -500 with the
            // exception message.
            resultCallback.onShareFailed(-500, e.getMessage());
        }
    }
}
