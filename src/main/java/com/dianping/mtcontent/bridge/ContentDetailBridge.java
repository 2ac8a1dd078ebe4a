/*
 * Exposes bridge methods that script-driven feed detail pages call. Each takes the host context
 * and a JSON argument, and some also take a callback that receives a result or a failure. Most
 * methods first check that the host's Android context implements FeedShareCallback, then read
 * fields from the JSON and pass the outcome to that receiver, posting the work to the UI thread
 * through PicassoVcListener. The other methods query or change favorites, open a photo album, or
 * read a device fingerprint on a worker thread. The class has no fields, so each call depends only
 * on its arguments and the host objects it reaches through them.
 */
package com.dianping.mtcontent.bridge;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.google.gson.Gson;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.myfriends.feed.album.FeedAlbumUtils;
import com.meituan.android.myfriends.feed.model.FeedModel;
import com.meituan.android.myfriends.feed.model.FeedPhotoModel;
import com.meituan.android.singleton.FavoriteControllerHolder;
import com.meituan.android.singleton.FingerprintHolder;
import com.sankuai.android.favorite.rx.config.FavoriteCallback;
import com.sankuai.android.favorite.rx.config.FavoriteController;
import com.sankuai.android.favorite.rx.config.FavoriteResult;
import com.sankuai.android.jarvis.JarvisExecutors;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.meituan.android.ui.widget.ToastBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep()
@PCSBModule(a = "FeedDetailBridge", b = true)
public class ContentDetailBridge {


    @Keep()
    @PCSBMethod(a = "showInputMethod")
    public void showInputMethod(HostContext context, JSONObject jsonObject, JsCallback callback) {
        // Only this type check reports failure to the callback. A null jsonObject below returns
        // without ever completing or failing the callback.
        if (!(context instanceof PicassoVcListener) || !(context.getContext() instanceof FeedShareCallback)) {
            callback.sendFail(null);
            return;
        }
        final FeedShareCallback shareCallback = (FeedShareCallback) context.getContext();
        if (shareCallback == null || jsonObject == null) {
            return;
        }
        ((PicassoVcListener) context).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                String anchorTag = jsonObject.optString("anchorTag");
                String text = jsonObject.optString("text");
                String hint = jsonObject.optString("hint");
                View anchor = null;
                // A missing or empty anchorTag (optString gives an empty string) leaves anchor
                // null, and the request still goes through without an anchor view.
                if (!TextUtils.isEmpty(anchorTag)) {
                    anchor = ((PicassoVcListener) context).getRootView().findViewWithTag(anchorTag);
                }
                shareCallback.onShareRequested(anchor, text, hint, callback);
            }
        });

    }

    @Keep()
    @PCSBMethod(a = "sendFavorNotification")
    public void sendFavorNotification(HostContext context, JSONObject jsonObject) {
        // There is no callback. The only feedback the caller gets is a toast once the favorite
        // controller reports a result.
        if (!(context instanceof PicassoVcListener) || context.getContext() == null || jsonObject == null) {
            return;
        }
        // A missing collect reads as false, so a payload without it takes the remove branch.
        boolean add = jsonObject.optBoolean("collect");
        // mainId must hold a decimal long. Anything else ends the call without any change.
        long poiid;
        try {
            poiid = Long.parseLong(jsonObject.optString("mainId"));
        } catch (NumberFormatException e) {
            return;
        }
        // The same collectNameForAndroid value goes with the id for both add and remove. When the
        // key is absent it is an empty string.
        String feedID = jsonObject.optString("collectNameForAndroid");
        FavoriteController controller = FavoriteControllerHolder.getFavoriteController();
        if (add) {
            controller.addFavorite((Activity) context.getContext(), new FavoriteCallback() {
                @Override
                public void onResult(FavoriteResult result) {
                    if (result.success) {
                        // The context is cast to Activity again inside the result handler, because
                        // the toast needs an Activity when the result arrives.
                        new ToastBar((Activity) context.getContext(), "收藏成功", -1).show();
                    } else {
                        new ToastBar((Activity) context.getContext(), "收藏失败", -1).show();
                    }
                }
            }, poiid, feedID);
        } else {
            // Removal takes an array of ids, so the single parsed id is wrapped in a one-element
            // long array.
            controller.removeFavorites((Activity) context.getContext(), new FavoriteCallback() {
                @Override
                public void onResult(FavoriteResult result) {
                    if (result.success) {
                        new ToastBar((Activity) context.getContext(), "取消收藏成功", -1).show();
                    } else {
                        new ToastBar((Activity) context.getContext(), "取消收藏失败", -1).show();
                    }
                }
            }, feedID, new long[]{poiid});

        }
    }


    @Keep()
    @PCSBMethod(a = "checkPoiCollectStatus")
    public void checkPoiCollectStatus(HostContext context, JSONObject jsonObject, JsCallback callback) {
        // These early returns leave the callback untouched, unlike failures inside the try below.
        if (!(context instanceof PicassoVcListener) || context.getContext() == null || jsonObject == null) {
            return;
        }
        // Replies with collectstatus, an array holding 1 or 0 for each poiInfo entry in the same
        // order. Example: poiInfo ["12","34"] with only 34 favorited gives collectstatus [0,1].
        try {
            FavoriteController controller = FavoriteControllerHolder.getFavoriteController();
            JSONArray poiInfo = jsonObject.optJSONArray("poiInfo");
            JSONArray status = new JSONArray();
            String feedID = jsonObject.optString("collectNameForAndroid");
            // A missing poiInfo or a non-numeric entry throws. The catch below reports it to the
            // callback as a failure.
            for (int i = 0; i < poiInfo.length(); i++) {
                // optString turns a numeric JSON entry into its text, so both 12 and "12" parse to
                // the same id.
                status.put(controller.isFavorite(Long.parseLong(poiInfo.optString(i)), feedID, false) ? 1 : 0);
            }
            JSONObject result = new JSONObject();
            result.put("collectstatus", status);
            callback.sendComplete(result);
        } catch (Exception e) {
            e.printStackTrace();
            // errMsg carries the exception's message, which can be null for some exceptions.
            callback.sendFail(new JSONBuilder().put("errMsg", e.getMessage()).toJSONObject());
        }

    }


    @Keep
    @PCSBMethod(a = "feedPicClickMethod")
    public void feedPicClick(HostContext context, JSONObject jsonObject) {
        // The context is then cast to FeedShareCallback and later to Activity without a type
        // check. Only a null context or null payload stops the call here.
        if (context == null || jsonObject == null) {
            return;
        }
        final FeedShareCallback shareCallback = (FeedShareCallback) context.getContext();
        if (shareCallback == null) {
            return;
        }
        try {
            // Gson maps the whole argument onto FeedPreview, so any parse error goes to the catch
            // and the click opens nothing.
            FeedPreview feedPreview = new Gson().fromJson(jsonObject.toString(), FeedPreview.class);
            if (feedPreview != null) {
                int startPos = feedPreview.getClickedIndex();
                FeedPhotoModel photoModel = new FeedPhotoModel();
                List<FeedPreview.FeedPic> feedPics = feedPreview.getFeedPics();
                int count = 0;
                // A missing or empty pic list opens nothing. count is assigned inside the
                // condition and sizes every array in the model.
                if (feedPics != null && (count = feedPics.size()) > 0) {
                    photoModel.thumbnailsPhotos = new String[count];
                    photoModel.photos = new String[count];
                    photoModel.types = new int[count];
                    photoModel.uploadTimes = new String[count];
                    photoModel.titles = new String[count];
                    photoModel.feedContent = jsonObject.optString("feedContent");
                    photoModel.feedDetailUrl = jsonObject.optString("feedUrl");
                    JSONArray viewTags = jsonObject.optJSONArray("viewTags");
                    ArrayList<Rect> tapRects = new ArrayList<>();
                    View rootView = ((Activity) context.getContext()).getWindow().getDecorView();

                    // Tags with no matching view are skipped, so tapRects can be shorter than the
                    // pic list. The rects follow viewTags order, not pic order.
                    for (int i = 0; viewTags != null && i < viewTags.length(); i++) {
                        View view = rootView.findViewWithTag(viewTags.optString(i));
                        if (view != null) {
                            int startLocation[] = new int[2];
                            view.getLocationOnScreen(startLocation);
                            // getLocationOnScreen gives the top-left corner, and adding width and
                            // height gives the right and bottom edges. Example: a 100x80 view at
                            // (20, 300) yields Rect(20, 300, 120, 380).
                            tapRects.add(new Rect(startLocation[0],
                                    startLocation[1],
                                    startLocation[0] + view.getWidth(),
                                    startLocation[1] + view.getHeight()));
                        }
                    }

                    // Only thumbnails, photos and types are filled per pic. feedContent and
                    // feedDetailUrl come from the raw JSON rather than from the parsed
                    // FeedPreview.
                    for (int i = 0; i < count; i++) {
                        FeedPreview.FeedPic feedPic = feedPics.get(i);
                        photoModel.thumbnailsPhotos[i] = feedPic.getThumbnailUrl();
                        photoModel.photos[i] = feedPic.getPhotoUrl();
                        photoModel.types[i] = feedPic.getType();
                    }
                    FeedModel feedModel = new FeedModel();
                    feedModel.feedPhotoModel = photoModel;
                    List<FeedModel> mFeeds = new ArrayList<>();
                    mFeeds.add(feedModel);
                    // The album gets the host context, the clicked index taken as sent, the photo
                    // model and the collected screen rects.
                    FeedAlbumUtils.startAlbumActivity(context.getContext(), startPos, photoModel, 4, tapRects);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds one ShareBaseBean per channel from the shareByChannel entries, uses the share
     * object's defaults for any channel without an entry, and hands the keyed set to
     * onShareBeansLoaded on the UI thread.
     */
    @Keep()
    @PCSBMethod(a = "feedDetailShare")
    public void feedDetailShare(HostContext context, JSONObject jsonObject) {
        if (!(context instanceof PicassoVcListener) || !(context.getContext() instanceof FeedShareCallback)) {
            return;
        }
        final FeedShareCallback shareCallback = (FeedShareCallback) context.getContext();
        if (shareCallback == null || jsonObject == null) {
            return;
        }
        ((PicassoVcListener) context).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray shareByChannelArr = jsonObject.optJSONArray("shareByChannel");
                    List<FeedDetail.Share.ShareInfo> shares = new ArrayList<>();
                    if (shareByChannelArr != null) {
                        Gson gson = new Gson();
                        for (int i = 0; i < shareByChannelArr.length(); i++) {
                            // Each element is turned back into text and parsed on its own. One
                            // malformed element throws and cancels the whole share setup through
                            // the catch.
                            shares.add(gson.fromJson(shareByChannelArr.get(i).toString(), FeedDetail.Share.ShareInfo.class));
                        }
                    }
                    // A missing share object throws here, and the catch then ends the run without
                    // delivering any beans.
                    String defaultTitle = jsonObject.optJSONObject("share").optString("title");
                    String defaultCotent = jsonObject.optJSONObject("share").optString("content");
                    String defaultUrl = jsonObject.optJSONObject("share").optString("url");
                    String defaultIconUrl = jsonObject.optJSONObject("share").optString("iconUrl");
                    SparseArray<ShareBaseBean> shareBeans = new SparseArray<>();

                    ShareBaseBean weixin = null;
                    ShareBaseBean pengyouquan = null;
                    ShareBaseBean qq = null;
                    ShareBaseBean sina = null;
                    ShareBaseBean meituanmomeng = null;
                    ShareBaseBean dianpingpengyou = null;

                    if (shares != null && shares.size() > 0) {
                        // When two entries have the same type, the later one wins, because each
                        // case overwrites its variable. Unknown types are ignored.
                        for (FeedDetail.Share.ShareInfo info : shares) {
                            int type = info.getType();
                            String title = info.getTitle2();
                            String content = info.getContent2();
                            String url = info.getUrl();
                            // channel falls back to the default icon URL when empty. Only type 0
                            // uses it, in the position where the other types pass defaultIconUrl.
                            String channel = TextUtils.isEmpty(info.getChannel()) ? defaultIconUrl : info.getChannel();
                            ShareBaseBean shareBaseBean;
                            switch (type) {
                                case 0:
                                    weixin = new ShareBaseBean(title, content, url, channel);
                                    break;
                                case 1:
                                    // Type 1 without imageUrl becomes a plain bean. With imageUrl
                                    // it becomes a mini-program bean that takes channel as its
                                    // image URL and url as its path.
                                    if (TextUtils.isEmpty(info.getImageUrl())) {
                                        pengyouquan = new ShareBaseBean(title, content, url, defaultIconUrl);
                                    } else {
                                        shareBaseBean = new ShareBaseBean(info.getTitle2(), info.getContent2());
                                        shareBaseBean.setMiniProgramTitle(info.getTitle2());// 分享给微信小程序
                                        shareBaseBean.setMiniProgramId("MINI_PROGRAM_ORIGINAL_ID");// 微信小程序原始id;
                                        shareBaseBean.setMiniProgramImageUrl(info.getImageUrl());// 分享给微信小程序
                                        shareBaseBean.setImageUrl(info.getChannel());// 分享给微信小程序
                                        shareBaseBean.setMiniProgramPath(info.getUrl()); // 微信小程序path
                                        pengyouquan = shareBaseBean;
                                    }
                                    break;
                                case 2:
                                    qq = new ShareBaseBean(title, content, url, defaultIconUrl);
                                    break;
                                case 3:
                                    sina = new ShareBaseBean(title, content, url, defaultIconUrl);
                                    break;
                                case 4:
                                    dianpingpengyou = new ShareBaseBean(title, content, url, defaultIconUrl);
                                    break;
                                case 5:
                                    meituanmomeng = new ShareBaseBean(title, content, url, defaultIconUrl);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // After these fallbacks every channel variable is non-null, so none of the
                    // puts below stores null and no setCid call meets a null bean.
                    if (weixin == null) {
                        weixin = new ShareBaseBean(defaultTitle, defaultCotent, defaultUrl, defaultIconUrl);
                    }

                    if (pengyouquan == null) {
                        pengyouquan = new ShareBaseBean(defaultTitle, defaultCotent, defaultUrl, defaultIconUrl);
                    }

                    if (qq == null) {
                        qq = new ShareBaseBean(defaultTitle, defaultCotent, defaultUrl, defaultIconUrl);
                    }

                    if (sina == null) {
                        sina = new ShareBaseBean(defaultTitle, defaultCotent, defaultUrl, defaultIconUrl);
                    }

                    if (dianpingpengyou == null) {
                        dianpingpengyou = new ShareBaseBean(defaultTitle, defaultCotent, defaultUrl, defaultIconUrl);
                    }

                    if (meituanmomeng == null) {
                        meituanmomeng = new ShareBaseBean(defaultTitle, defaultCotent, defaultUrl, defaultIconUrl);
                    }

                    // keys are share channel flags
                    weixin.setCid("c_dianping_nova_meituan_landing_page");
                    shareBeans.put(256, weixin);

                    pengyouquan.setCid("c_dianping_nova_meituan_landing_page");
                    shareBeans.put(128, pengyouquan);


                    qq.setCid("c_dianping_nova_meituan_landing_page");
                    shareBeans.put(2, qq);

                    sina.setCid("c_dianping_nova_meituan_landing_page");
                    shareBeans.put(512, sina);


                    dianpingpengyou.setCid("c_dianping_nova_meituan_landing_page");
                    shareBeans.put(1, dianpingpengyou);

                    meituanmomeng.setCid("c_dianping_nova_meituan_landing_page");
                    shareBeans.put(32, meituanmomeng);
                    // One bean is stored under three keys, so those channels share a single object
                    // and its cid.
                    shareBeans.put(64, meituanmomeng);
                    shareBeans.put(1024, meituanmomeng);
                    shareCallback.onShareBeansLoaded(shareBeans);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    @Keep()
    @PCSBMethod(a = "scrollToCommentList")
    public void scrollToCommentList(HostContext context, JSONObject jsonObject) {
        // Nothing is reported back on any path. Invalid input is dropped silently or only logged.
        if (!(context instanceof PicassoVcListener) || !(context.getContext() instanceof FeedShareCallback)) {
            return;
        }
        final FeedShareCallback shareCallback = (FeedShareCallback) context.getContext();
        if (shareCallback == null || jsonObject == null) {
            return;
        }
        try {
            // The key is spelled contentOffSetY with a capital S. A missing or non-numeric value
            // throws JSONException, which is only logged.
            final int contentOffsetY = jsonObject.getInt("contentOffSetY");
            // Only a positive offset reaches onStatusChanged, so zero and negative offsets are
            // dropped.
            if (contentOffsetY > 0) {
                ((PicassoVcListener) context).postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        shareCallback.onStatusChanged(contentOffsetY);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Keep()
    @PCSBMethod(a = "feedDetailData")
    public void feedDetailData(HostContext context, JSONObject jsonObject) {
        // The context is cast to PicassoVcListener later, on the worker thread, without a type
        // check here.
        if (context == null || jsonObject == null) {
            return;
        }
        if (!(context.getContext() instanceof FeedShareCallback)) {
            return;
        }
        final FeedShareCallback shareCallback = (FeedShareCallback) context.getContext();
        if (shareCallback == null) {
            return;
        }
        // Parsing runs on a worker thread so a large payload is not parsed on the UI thread. Only
        // the delivery is posted back.
        JarvisExecutors.newThread2("Gson", new Runnable() {
            @Override
            public void run() {
                FeedDetail feedDetail = convertData(jsonObject);
                ((PicassoVcListener) context).postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // feedDetail is the result of convertData, so it is an empty FeedDetail
                        // rather than null when the payload is null or fails to parse.
                        shareCallback.onFeedDetailLoaded(feedDetail);
                    }
                });
            }
        }).start();
    }

    /**
     * Static, so callers need no bridge instance. A null input or any Gson failure yields an empty
     * FeedDetail instead of throwing.
     */
    public static FeedDetail convertData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return new FeedDetail();
        }
        FeedDetail feedDetail = null;
        try {
            feedDetail = new Gson().fromJson(jsonObject.toString(), FeedDetail.class);
        } catch (Exception e) {
            feedDetail = new FeedDetail();
        }
        return feedDetail;
    }

    @PCSBMethod(a = "cxInfo")
    @Keep
    public void cxInfo(HostContext context, final JSONObject jsonObject, final JsCallback callback) {
        final String businessName = jsonObject.optString("business");
        final FingerprintManager fingerprintManager = FingerprintHolder.getFingerprintManager();
        JarvisExecutors.newThread2("Gson", new Runnable() {
            @Override
            public void run() {
                String cx = null;
                // Without a FingerprintManager cx stays null. org.json drops a key put with a null
                // value, so the reply is then an empty object, whereas a null fingerprint becomes
                // an empty string and the key is kept.
                if (fingerprintManager != null) {
                    cx = fingerprintManager.fingerprint();
                    if (cx == null) {
                        cx = "";
                    }
                }
                try {
                    // This local shadows the jsonObject parameter. It is the reply being built,
                    // not the input.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cx", cx);
                    callback.sendComplete(jsonObject);
                } catch (JSONException e) {
                    JSONObject failedJson = new JSONBuilder().put("errMsg", e.getMessage()).toJSONObject();
                    callback.sendFail(failedJson);
                }
            }
        }).start();
    }
}
