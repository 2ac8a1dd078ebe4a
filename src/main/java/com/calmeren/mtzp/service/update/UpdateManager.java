/*
 * Runs the update check through a lazily created singleton. checkUpdate or requestUpdate sends a
 * CheckUpdateRequest, and one shared handler turns the response into an UpdateInfo, keeps it,
 * records it in preferences, passes it to the library-level update manager and fires the pending
 * callback. A JSON UpdateCache stored in preferences tracks the last seen version, its force flag
 * and a retry count. initUpdateCache seeds that cache, cacheUpdateInfo resets it when a newer
 * version arrives, increaseRetryCount raises the count up to five, and shouldSuppressUpdate reads
 * it to decide whether to hide the prompt. The cache methods only act on an existing entry, so
 * initUpdateCache has to run first for them to take effect.
 */
package com.calmeren.mtzp.service.update;

import android.text.TextUtils;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.update.model.UpdateInfo;
import com.dianping.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.calmeren.mtzp.init.ZPApplication;
import com.calmeren.mtzp.service.mapi.MApiManager;

public class UpdateManager {
    private static UpdateManager instance = null;
    /**
     * Starts as an empty UpdateInfo so getUpdateInfo has something to return before any response.
     * It is replaced only on a successful response.
     */
    private UpdateInfo updateInfo = new UpdateInfo();
    /**
     * Holds only the latest checkUpdate callback. A second call made before the first response
     * arrives overwrites it, so only that caller is notified.
     */
    private UpdateCallback callback;  // 请求完成时的回调
    
    private ModelRequestHandler<UpdateApkInfo> requestHandler = new ModelRequestHandler<UpdateApkInfo>() {
        @Override
        public void onModelFinish(MApiRequest<UpdateApkInfo> request, UpdateApkInfo result) {
            // The in-memory info is replaced before the callback runs, so a callback that reads
            // getUpdateInfo sees the new result.
            updateInfo = toUpdateInfo(result);
            // 缓存更新信息
            cacheUpdateInfo(updateInfo);
            
            com.dianping.update.core.UpdateManager.getInstance().setUpdateInfo(updateInfo);
            // 调用回调
            if (callback != null) {
                callback.onComplete();
                // Clearing the field makes each callback fire at most once. Later responses,
                // including those from requestUpdate, then find nothing to call.
                callback = null;
            }
        }
        
        @Override
        public void onModelFailed(MApiRequest<UpdateApkInfo> request, SimpleMsg msg) {
            // 出错时也调用回调
            if (callback != null) {
                // On failure the previous updateInfo and the preferences stay unchanged, but the
                // waiting caller is still released.
                callback.onComplete();
                callback = null;
            }
        }
    };
    
    private UpdateManager() {
    }
    
    /**
     * The method is synchronized, so threads racing on first use still create only one instance.
     */
    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }
    
    /**
     * 请求更新检查（无回调）
     */
    public void requestUpdate() {
        // This path leaves the callback field untouched. A callback still pending from checkUpdate
        // is fired by whichever response arrives first.
        MApiRequest request = buildRequest();
        MApiManager.getInstance().getService().exec(request, requestHandler);
    }
    
    /**
     * 检查更新
     * @param callback 完成后的回调
     */
    public void checkUpdate(UpdateCallback callback) {
        this.callback = callback;
        MApiRequest request = buildRequest();
        MApiManager.getInstance().getService().exec(request, requestHandler);
    }
    
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
    
    private MApiRequest buildRequest() {
        CheckUpdateRequest apiRequest = new CheckUpdateRequest();
        // The cache is disabled so that every check goes to the server.
        apiRequest.cacheType = CacheType.DISABLED;
        // The same 22 seeds UpdateCache.versionCode in initUpdateCache. A response must therefore
        // report a versionCode above 22 before cacheUpdateInfo replaces that seed.
        apiRequest.versionCode = 22;
        apiRequest.appId = "220";
        return apiRequest.createRequest();
    }
    
    private UpdateInfo toUpdateInfo(UpdateApkInfo model) {
      UpdateInfo info;
      // When the model's a flag is false, the result is an empty UpdateInfo. Otherwise the fields
      // are copied across and appName is set to a fixed value.
      if (!model.a) {
        info = new UpdateInfo();
      } else {
        info = new UpdateInfo();
        info.appName = "馒头招聘";
        info.expiredVersionCode = model.expiredVersionCode;
        info.forceUpdateDesc = model.forceUpdateDesc;
        info.forceUpdate = model.forceUpdate;
        info.updateDialogShowTime = model.updateDialogShowTime;
        info.updatePopButtonName = model.updatePopButtonName;
        info.downloadFileSha1 = model.downloadFileSha1;
        info.url = model.url;
        info.versionImg = model.versionImg;
        info.versionNote = model.versionNote;
        info.versionSuggestion = model.versionSuggestion;
        info.versionTitle = model.versionTitle;
        info.versionName = model.versionName;
        info.versionCode = model.versionCode;
        info.huiduInvite = model.huiduInvite;
      }
      return info;
    }
    
    /**
     * 初始化UpdateCache对象（如果不存在）
     */
    public void initUpdateCache() {
        try {
            String jsonStr = PreferencesUtils.getString(ZPApplication.getContext(), "MTZP_UPDATE_INFO", "MTZP_UPDATE_INFO_KEY", "");
            // The cache is seeded only when no entry exists, so a stored version and retry count
            // survive later calls.
            if (TextUtils.isEmpty(jsonStr)) {
                UpdateCache cache = new UpdateCache();
                cache.versionCode = 22;
                cache.retryCount = 0;
                cache.forceUpdate = false;
                Gson gson = new Gson();
                String json = gson.toJson(cache, UpdateCache.class);
                PreferencesUtils.putString(ZPApplication.getContext(), "MTZP_UPDATE_INFO", "MTZP_UPDATE_INFO_KEY", json);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, which leaves the preferences as they were.
            e.printStackTrace();
        }
    }
    
    /**
     * 缓存更新信息
     */
    private void cacheUpdateInfo(UpdateInfo info) {
        try {
            String jsonStr = PreferencesUtils.getString(ZPApplication.getContext(), "MTZP_UPDATE_INFO", "MTZP_UPDATE_INFO_KEY", "");
            if (!TextUtils.isEmpty(jsonStr)) {
                Gson gson = new Gson();
                UpdateCache cache = gson.fromJson(jsonStr, UpdateCache.class);
                
                // Example: with 22 stored and a response of 25, the cache becomes 25, takes
                // forceUpdate from the response and resets retryCount to 0. A response of 22 or
                // lower leaves the cache and its retry count untouched.
                if (info.versionCode > cache.versionCode) {
                    cache.versionCode = info.versionCode;
                    cache.forceUpdate = info.forceUpdate;
                    cache.retryCount = 0;
                    
                    String json = gson.toJson(cache, UpdateCache.class);
                    PreferencesUtils.putString(ZPApplication.getContext(), "MTZP_UPDATE_INFO", "MTZP_UPDATE_INFO_KEY", json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 增加重试次数
     */
    public void increaseRetryCount() {
        try {
            String jsonStr = PreferencesUtils.getString(ZPApplication.getContext(), "MTZP_UPDATE_INFO", "MTZP_UPDATE_INFO_KEY", "");
            if (!TextUtils.isEmpty(jsonStr)) {
                Gson gson = new Gson();
                UpdateCache cache = gson.fromJson(jsonStr, UpdateCache.class);
                // At five the count stops rising and nothing is written. This matches the
                // threshold of five checked in shouldSuppressUpdate.
                if (cache.retryCount < 5) {
                    cache.retryCount++;
                    String json = gson.toJson(cache, UpdateCache.class);
                    PreferencesUtils.putString(ZPApplication.getContext(), "MTZP_UPDATE_INFO", "MTZP_UPDATE_INFO_KEY", json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 检查是否应该屏蔽更新弹窗
     * @return true表示应该屏蔽，false表示应该显示
     */
    public boolean shouldSuppressUpdate() {
        // 强制更新不屏蔽
        if (getUpdateInfo().forceUpdate) {
            return false;
        }
        
        // 检查重试次数
        String jsonStr = PreferencesUtils.getString(ZPApplication.getContext(), "MTZP_UPDATE_INFO", "MTZP_UPDATE_INFO_KEY", "");
        // Suppression needs both a matching version and at least five retries. Example: a cache of
        // {25, retry 5} with current versionCode 25 gives true, current 26 gives false, and no
        // stored entry gives false.
        if (!TextUtils.isEmpty(jsonStr)) {
            Gson gson = new Gson();
            UpdateCache cache = gson.fromJson(jsonStr, UpdateCache.class);
            // 如果版本号匹配且重试次数>=5，则屏蔽
            if (cache.versionCode == getUpdateInfo().versionCode && cache.retryCount >= 5) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 更新完成后的回调接口
     */
    public interface UpdateCallback {
        /**
         * Fires on both success and failure without passing a result, so callers read
         * getUpdateInfo afterwards.
         */
        void onComplete();
    }
}
