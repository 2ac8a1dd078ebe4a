/*
 * Asks the server which bundles to preload for a scene, reporting every locally stored project and
 * version, then queues the returned bundles for download. checkUpdate builds the POST parameters
 * and runs the request asynchronously through the configured MApiService. The success callback
 * turns each zipList entry into a PicassoZipBundleModel, splits its comma-separated scene text
 * into a list, and passes the batch to the DownloadManager. Requests for the "backstage" scene are
 * throttled by a timestamp that only a successful response sets. Both callbacks report elapsed
 * time and a status code to the monitor.
 */
package com.dianping.picasso.preload.network;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.picasso.preload.IPicassoPreloadConfig;
import com.dianping.picasso.preload.download.DownloadManager;
import com.dianping.picasso.preload.log.CodeLogProxy;
import com.dianping.picasso.preload.model.BundleModel;
import com.dianping.picasso.preload.model.PicassoZipBundleModel;
import com.dianping.picasso.preload.monitor.MonitorProxy;
import com.dianping.picasso.preload.storage.PicassoPreloadStorageManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PicassoCheckUpdateManager {

    /**
     * Before use, the URL is passed through ApiHostConfig.resolveUrl.
     */
    private final static String BASE_URL = "https://mapi.dianping.com/mapi/picasso/preloadjs.bin";
    /**
     * This status code goes to the monitor when a request fails.
     */
    private static final int FAIL = -999;
    /**
     * This status code goes to the monitor when a request succeeds.
     */
    private static final int SUCCESS = 200;

    private Context mContext;
    private MApiService mApiService;
    private IPicassoPreloadConfig mConfig;
    private DownloadManager mDownloadManager;
    //保存后台启动拉取预下载时间
    private long mLastRequestBackstageTime;

    /**
     * A single DownloadManager is created here and receives every batch this instance fetches.
     */
    public PicassoCheckUpdateManager(Context context, IPicassoPreloadConfig config) {
        this.mContext = context;
        this.mConfig = config;
        mDownloadManager = new DownloadManager(mContext);
    }

    /**
     * The lock covers only building and sending the request; the callbacks run later, outside it.
     */
    public synchronized void checkUpdate(final String scene) {
        // The service is read from the config on every call, so a missing service skips the update
        // instead of failing.
        if (mConfig.getMApiService() == null) {
            CodeLogProxy.getInstance().e(PicassoCheckUpdateManager.class, "config mapiservice is null ");
            return;
        }
        mApiService = mConfig.getMApiService();
        // 43200000 ms is 12 hours. The stored time starts at 0, so the first backstage call always
        // passes, and later ones must wait 12 hours after the last success.
        if ("backstage".equals(scene)) {
            //限制后台拉取的更新请求时间间隔12小时
            boolean isTooShort = System.currentTimeMillis() - mLastRequestBackstageTime < 43200000L;
            if (isTooShort) {
                CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "checkUpdate backstage , time is too short!");
                return;
            }
        }
        // The parameters are alternating key and value strings, which become the array that
        // mapiPost takes.
        List<String> params = new ArrayList<>();
        params.add("scene");
        params.add(scene);

        // With nothing stored this is an empty list, which Gson writes as "[]".
        List<BundleModel> modelList = PicassoPreloadStorageManager.getInstance(mContext).getBundleInfo();
        try {
            Gson gson = new Gson();
            String modelListStr = gson.toJson(modelList);
            params.add("projectziplist");
            params.add(modelListStr);
        } catch (Exception e) {
            CodeLogProxy.getInstance().e(PicassoCheckUpdateManager.class, "bundle models error: " + modelList.toString());
        }
        final BasicMApiRequest request = BasicMApiRequest.mapiPost(com.dianping.ApiHostConfig.getInstance().resolveUrl(BASE_URL), params.toArray(new String[params.size()]));
        final long startTime = System.currentTimeMillis();
        mApiService.exec(request, new com.dianping.dataservice.RequestHandler<BasicMApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(BasicMApiRequest request, MApiResponse response) {
                // Elapsed milliseconds are cast to int for the monitor.
                int time = (int) (System.currentTimeMillis() - startTime);
                MonitorProxy.getInstance().doMonitor(
                        "picassopreloadcheckupdate_" + scene,
                        time, SUCCESS, 0);
                CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "checkUpdate success , scene is " + scene);

                // Only a successful response records the time, so a failed backstage request can
                // be retried at once.
                if ("backstage".equals(scene)) {
                    //记录后台拉取的更新请求时间
                    mLastRequestBackstageTime = System.currentTimeMillis();
                }
                if (response.result() == null) {
                    CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "resp is null");
                    return;
                }
                List<PicassoZipBundleModel> picassoZipBundleModels = new ArrayList<>();
                //解析返回的zipList
                DPObject[] zipList = ((DPObject) response.result()).getArray("zipList");
                if (zipList == null || zipList.length == 0) {
                    CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "zipList is null");
                    return;
                }
                for (DPObject dpObject : zipList) {
                    PicassoZipBundleModel picassoZipBundleModel = new PicassoZipBundleModel();
                    picassoZipBundleModel.projectName = dpObject.getString("projectName");
                    picassoZipBundleModel.version = dpObject.getString("version");
                    picassoZipBundleModel.url = dpObject.getString("url");
                    picassoZipBundleModel.md5 = dpObject.getString("md5");
                    picassoZipBundleModel.scene = dpObject.getString("scene");
                    // bundleSize is read as an int and stored as text.
                    picassoZipBundleModel.bundleSize = String.valueOf(dpObject.getInt("bundleSize"));
                    picassoZipBundleModels.add(picassoZipBundleModel);
                }

                CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "scene is " + scene + " picassoZipBundleModels size is " + picassoZipBundleModels.size());
                // convertBundleList must run before queueing, because equality checks on these
                // models compare the scene lists it fills in.
                if(picassoZipBundleModels.size() > 0){
                    //截取scene
                    convertBundleList(picassoZipBundleModels);
                    //添加下载
                    mDownloadManager.addDownloadBundle(picassoZipBundleModels);
                }
            }

            @Override
            public void onRequestFailed(BasicMApiRequest request, MApiResponse response) {
                int time = (int) (System.currentTimeMillis() - startTime);
                MonitorProxy.getInstance().doMonitor(
                        "picassopreloadcheckupdate_" + scene, time, FAIL, 0);
                // Failures are only monitored and logged; no retry is started here.
                CodeLogProxy.getInstance().i(PicassoCheckUpdateManager.class, "scene is " + scene + " onRequestFailed resp content is " + response.message().content());
            }
        });
    }

    /**
     * convert scene string of each bundle to scene list
     */
    private void convertBundleList(List<PicassoZipBundleModel> newBundleList) {
        // A model whose scene text is empty keeps a null scene list.
        if (newBundleList != null) {
            for (PicassoZipBundleModel model : newBundleList) {
                if (!TextUtils.isEmpty(model.scene)) {
                    model.scenes = strToList(model.scene);
                }
            }
        }
    }

    private List<String> strToList(String str) {
        List<String> scenes = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            // Splits on commas and drops empty pieces, so "home,,detail," gives [home, detail].
            String[] array = str.split(",");
            for (String temp : array) {
                if (!TextUtils.isEmpty(temp)) {
                    scenes.add(temp);
                }
            }
        }
        return scenes;
    }

}
