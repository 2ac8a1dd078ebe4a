/*
 * Lets script code download an image ahead of use through the DownloadPhotoManager singleton and
 * learn its size. Only the failed and succeeded listener events answer the script: failure sends a
 * fail with null, success sends width, height and the requested url. Start, cancel and progress
 * events are ignored, so a canceled download never answers.
 */
package com.dianping.picassomodule.module;

import android.support.annotation.Keep;

import com.dianping.imagemanager.utils.downloadphoto.DownloadInfo;
import com.dianping.imagemanager.utils.downloadphoto.DownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.DownloadPhotoManager;
import com.dianping.imagemanager.utils.downloadphoto.DownloadResult;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(a = "moduleImageDownload", b = true)
@Keep
public class PMImageDownloadModule {
    @PCSBMethod
    @Keep
    public void preDownload(HostContext host, JSONObject jsonObject, final JsCallback callback) {
        // A missing "imageUrl" becomes an empty string and is still passed to the download.
        final String imagePath = jsonObject.optString("imageUrl");
        DownloadPhotoManager.getInstance().download(imagePath, -1, new DownloadListener() {
            @Override
            public void onDownloadStarted(DownloadInfo downloadInfo) {
            }

            @Override
            public void onDownloadCanceled(DownloadInfo downloadInfo) {
            }

            @Override
            public void onDownloadProgress(DownloadInfo downloadInfo, int progress, int max) {
            }

            @Override
            public void onDownloadFailed(DownloadInfo downloadInfo, DownloadResult downloadResult) {
                callback.sendFail(null);
            }

            @Override
            public void onDownloadSucceed(DownloadInfo downloadInfo, DownloadResult downloadResult) {
                // If a put throws, the trace is printed and the fields added before it are still
                // sent.
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("width",downloadResult.width);
                    jsonObject1.put("height",downloadResult.height);
                    // The requested url, not anything from the result, is echoed back next to the
                    // size.
                    jsonObject1.put("imageUrl",imagePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.sendComplete(jsonObject1);
            }
        });
    }
}
