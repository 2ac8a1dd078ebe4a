/*
 * Hosts a page whose modules and look are driven by a Picasso script named in the "picassojs"
 * parameter. onCreate reads the launch parameters, registers a bundled helper module and
 * subscribes to debug file changes and whiteboard background colours. After the activity exists it
 * may wait for a login result, then fetches the script through PicassoClient, wraps it in a
 * PMFragmentHostWrapper and forwards appear, disappear and destroy to it. painting applies
 * view-controller JSON to the page and rebuilds the agents: module config, dividers, margins, pull
 * refresh, title bar, loading state, colours, the first page-view statistics and background mask
 * views. Every subscription the fragment keeps in its own fields is released in onDestroy before
 * the host is destroyed.
 */
package com.dianping.picassomodule.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dianping.agentsdk.framework.AgentViewHost;
import com.dianping.shield.component.widgets.container.PageContainer;
import com.dianping.agentsdk.framework.WhiteBoardListener;
import com.dianping.eunomia.ModuleConfigManager;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.protocols.MethodCaller;
import com.dianping.gcdynamicmodule.views.PageDecorationHolder;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoJsResult;
import com.dianping.picassoclient.model.PicassoUpdateRequest;
import com.dianping.picassocontroller.JsModuleManager;
import com.dianping.picassocontroller.debug.DebugManager;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMFragmentHostWrapper;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.utils.PicassoDebugData;
import com.dianping.picassomodule.utils.PicassoModuleDebug;
import com.dianping.picassomodule.utils.PicassoModuleDemoConfigs;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.component.entity.LayoutManagerType;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.entity.PageDividerTheme;
import com.dianping.shield.manager.StaggeredGridCellManager;
import com.dianping.voyager.fragment.CommonShieldFragment;
import com.dianping.voyager.widgets.container.LoadErrorEmptyView;
import com.dianping.voyager.widgets.container.PullToRefreshBase;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Acts as the MethodCaller for mask view items, forwarding their calls to the current script host.
 */
public class PicassoModulesFragment extends CommonShieldFragment implements MethodCaller {

    /**
     * Compared with shieldType; the value 1 switches the page to a staggered grid layout and cell
     * manager.
     */
    public static final int SHIELD_DATA = 1;

    /**
     * Compared with needsLoginStatus; the value 1 makes onActivityCreated check login before
     * loading the script.
     */
    public static final int NEED_LOGIN = 1;

    /**
     * Script contents keyed by brief name, the last path segment cut at its first dot, so
     * "a/b/shop.bundle.js" is stored under "shop". Entries are added or overwritten and never
     * removed; both the main host content and each mask view's jsContent are read from here.
     */
    public Map<String, String> mPicassoJsNameContentDic = new HashMap();
    /**
     * Filled only through addSubscription.
     */
    public List<Subscription> mSubscriptionList = new ArrayList();
    /**
     * When set, mptInfo from painting goes to this listener instead of the fragment, and onResume
     * and onPause write no page view or page disappear events.
     */
    OnStatisticsListener statisticsListener;
    /**
     * Set once a script name is given; onResume then writes no page view, leaving the first one to
     * updateMptInfo.
     */
    boolean isStatisticsByRemote = false;
    /**
     * Id of the "qm_login" handler, kept so the handler can be removed after its first Boolean
     * message.
     */
    String handleId;

    //统计
    String pageInfoKey;
    int shieldType;
    String sakstCid;
    String sakstCategory;
    JSONObject jsonLab;
    Map<String, Object> labMap;


    /**
     * Becomes true after the first painting, so mptInfo is only read once per fragment.
     */
    boolean isPaint = false;

    private String mPicassoJsName;
    private String mPicassoBriefJsName;
    private PMFragmentHostWrapper host = null;
    /**
     * True between onResume and onPause; a host built while this is true is told onAppear at once,
     * otherwise onResume does it later.
     */
    private boolean isFragmentActive = false;
    private int needsLoginStatus;
    private Subscription mDebugSubscription;
    private Subscription loadJsSubscription;
    private Subscription mBackgroundColorSubscription;
    private String jsForPicassoModule;
    /**
     * Reused list, cleared and refilled on each mask view build.
     */
    private List<PicassoVCInput> vcInputList = new ArrayList<>();
    private PageDecorationHolder mPageBgMaskView = new PageDecorationHolder(this);
    /**
     * The mask view computation in flight; a newer painting unsubscribes it so its results cannot
     * overwrite the newer items.
     */
    private com.dianping.picasso.rx.PicassoSubscription mSubscribeComputingVCModels;

    @Override
    public PageContainer<?> initializePageContainer() {
        // The staggered grid layout is chosen only when shieldType equals SHIELD_DATA;
        // initCellManager below makes the matching choice.
        pageContainer = (CommonPageContainer) super.initializePageContainer();
        if (SHIELD_DATA == shieldType) {
            pageContainer.setLayoutManagerType(LayoutManagerType.STAGGERED_GRID_LAYOUT_MANAGER);
        }
        return pageContainer;
    }

    @NotNull
    @Override
    public AgentViewHost<?> initCellManager() {
        return SHIELD_DATA == shieldType ? new StaggeredGridCellManager(getContext()) : super.initCellManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns off automatic page view and disappear reporting for this activity's pageInfoKey;
        // the fragment writes those events itself.
        disableAutoStatistics(getActivity());

        needsLoginStatus = getIntParam("needslogin", 0);
        mPicassoJsName = getStringParam("picassojs");

        shieldType = getIntParam("shieldtype", 0);

        initStatistics();


        // Derives the brief name from the path, e.g. "bundles/shop/detail.js" gives "detail.js"
        // and then "detail". The dot is escaped because split takes a regex; a name with no dot
        // keeps the whole last segment.
        if (!TextUtils.isEmpty(mPicassoJsName)) {
            String[] split = mPicassoJsName.split("/");
            String fileNameWithSuffix = split[split.length - 1];
            String fileName = fileNameWithSuffix.split("\\.")[0];
            this.mPicassoBriefJsName = fileName;
            // Set before the asset check, so it stays true even when the asset turns out empty.
            isStatisticsByRemote = true;
            //支持动态更新业务js，添加对应的picasso/js资源
            jsForPicassoModule = PicassoUtils.getFromAssets(getContext(), new String[]{"PicassoModule-bundle.js"});
            // An empty asset returns from onCreate here, so neither the debug subscription nor the
            // background colour subscription below is made.
            if (TextUtils.isEmpty(jsForPicassoModule)) return;
            JsModuleManager.registerModule("@dp/picasso-module", jsForPicassoModule);
        }

        if (PicassoManager.isDebuggable()) {
            // Each debug file change is parsed once and handed to both this fragment, which may
            // rebuild its host, and the shared debug registry, which later supplies debug content
            // by name.
            mDebugSubscription = DebugManager.getInstance().getFileChangeObservable().subscribe(new Action1<JSONObject>() {
                @Override
                public void call(JSONObject jsonObject) {
                    PicassoDebugData data = PicassoDebugData.parseFromJson(jsonObject);
                    picassoJSFileChanged(data);
                    PicassoModuleDebug.getInstance().picassoJSFileChanged(data);
                }
            });
        }

        // Only String values pass; PMUtils.parseColor returns Integer.MAX_VALUE for a colour it
        // cannot use, and that case leaves the background unchanged.
        mBackgroundColorSubscription = getWhiteBoard().getWhiteBoardObservable("pageBackgroundColor").filter(new Func1() {
            @Override
            public Object call(Object o) {
                return o instanceof String;
            }
        }).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                String s = (String) o;
                int bgColorInt = PMUtils.parseColor(s);
                if (bgColorInt != Integer.MAX_VALUE) {
                    pageContainer.setPageBackgroundColor(bgColorInt);
                }
            }
        });
    }


    /**
     * Used by the error view's retry. With a host it refreshes through the script; without one it
     * fetches the script again, so a page whose first fetch failed can still recover.
     */
    private void refreshPage() {
        //如果有picassojs调用picassojs的刷新
        if (host != null) {
            host.onRefresh();
        } else {    //如果没有调用queryJSContent再次进行请求，避免PicassoHost初始化失败的情况下不能刷新的问题
            if (!TextUtils.isEmpty(mPicassoJsName)) {
                queryJSContent();
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //根据个性需求，选择自己是否需要登陆判断
        if (needsLoginStatus == NEED_LOGIN) {
            if (isLogin()) {
                loadPageInfo();
            } else {
                gotoLogin();
                //同一个麦机上，如果从登陆页面跳过来，如果登陆成功，则会发出一个通知。
                handleId = getWhiteBoard().registerMessageHandler("qm_login", new WhiteBoardListener.Callback() {
                    @Override
                    public Object handleMessage(Object msg) {
                        if (msg instanceof Boolean) {
                            if ((Boolean) msg) {
                                loadPageInfo();
                            } else {
                                getActivity().finish();
                            }
                            new Handler(getActivity().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(handleId)) {
                                        getWhiteBoard().removeMessageHandler(handleId);
                                    }
                                }
                            });
                        }
                        return null;
                    }
                });
            }
        } else {
            // Without the login requirement the script is fetched straight away.
            loadPageInfo();
        }

        // Set on every run, whether loading started now or waits for the login message.
        pageContainer.setOnRetryListener(new LoadErrorEmptyView.OnRetryListener() {
            @Override
            public void loadRetry(View view) {
                refreshPage();
            }
        });
    }


    @Override
    public void onDestroy() {
        // Each subscription is released and its field cleared so no callback reaches a destroyed
        // fragment; the host is destroyed last, before the superclass tears down.
        if (loadJsSubscription != null) {
            loadJsSubscription.unsubscribe();
            loadJsSubscription = null;
        }


        if (mDebugSubscription != null) {
            mDebugSubscription.unsubscribe();
            mDebugSubscription = null;
        }

        if (mBackgroundColorSubscription != null) {
            mBackgroundColorSubscription.unsubscribe();
            mBackgroundColorSubscription = null;
        }

        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
            mSubscribeComputingVCModels = null;
        }

        if (host != null) {
            host.onDestroy();
            host = null;
        }

        super.onDestroy();
    }

    //加载数据
    private void loadPageInfo() {
        // Loading the page means fetching the script; painting happens later through the host.
        queryJSContent();
    }

    //加载控件
    private void queryJSContent() {
        // With no script name nothing is requested, and the page keeps whatever state the
        // container shows.
        if (!TextUtils.isEmpty(mPicassoJsName)) {
            loadJsSubscription = PicassoClient.getInstance().getPicassoJs(new PicassoUpdateRequest(mPicassoJsName, null, null)).subscribe(new Action1<PicassoJsResult>() {
                @Override
                public void call(PicassoJsResult response) {
                    // Merges the response into the content map before the lookup, so content stays
                    // null when the response holds nothing under the brief name.
                    updatePicassoJsNameContentDic(response.jsContents);
                    String content = mPicassoJsNameContentDic.get(mPicassoBriefJsName);
                    // 调试模式下优先使用调试用的js
                    if (PicassoManager.isDebuggable()) {
                        String debugJSContent = PicassoModuleDebug.getInstance().debugJsForName(mPicassoBriefJsName);
                        if (!TextUtils.isEmpty(debugJSContent)) {
                            content = debugJSContent;
                        }
                    }
                    // The old host is destroyed before it is replaced, so one host at most is live
                    // at a time.
                    if (host != null) {
                        host.onDestroy();
                    }
                    host = new PMFragmentHostWrapper(getContext(), PicassoModulesFragment.this, content);
                    host.onLoad();
                    // A result that arrives after onResume gets its onAppear here; one that
                    // arrives earlier gets it from onResume.
                    if (isFragmentActive) {
                        onAppear();
                    }

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A failed fetch shows the error view. Its retry listener calls queryJSContent
                    // again while host is still null.
                    Log.e("picassomodule", "pmlog--load failed:" + mPicassoJsName + " ---" + throwable.getMessage());
                    pageContainer.showError();
                }
            });
        }
    }


    //update mPicassoJsNameContentDic
    public void updatePicassoJsNameContentDic(Map<String, String> reponceDict) {
        // Reduces each key to its brief name the same way onCreate does, so "a/x.js" and
        // "b/x.v2.js" both map to "x" and the later entry wins.
        for (String picasJsName : reponceDict.keySet()) {
            String[] split = picasJsName.split("/");
            String fileNameWithSuffix = split[split.length - 1];
            String fileName = fileNameWithSuffix.split("\\.")[0];
            mPicassoJsNameContentDic.put(fileName, reponceDict.get(picasJsName));
        }
    }

    /**
     * Adds the subscription to mSubscriptionList and does nothing else with it.
     */
    public void addSubscription(Subscription subscription) {
        mSubscriptionList.add(subscription);
    }


    /**
     * Applies the new settings first, so the shield config set by updateModulesConfig is in place
     * when resetAgents rebuilds the agents.
     */
    public void painting(JSONObject vcData) {
        updateVCInfo(vcData);
        resetAgents();
    }


    private void updateVCInfo(JSONObject vcData) {
        // Dividers are enabled first; each later setPageDividerTheme call in the update methods
        // sets only one aspect of the theme.
        getFeature().setPageDividerTheme(PageDividerTheme.ofEnabled(true));
        updateModulesConfig(vcData);
        updateSeparatorLineInfo(vcData.optJSONObject("separatorLineInfo"));
        updateSettingInfo(vcData.optJSONObject("settingInfo"));
        updateDragRefreshInfo(vcData.optJSONObject("dragRefreshInfo"));
        updateTitleBarInfo(vcData.optJSONObject("titleBarInfo"));
        updateLoadingStatus(vcData);
        updateBackgroundColor(vcData);
        updateMptInfo(vcData.optJSONObject("mptInfo"));
        // Runs last, after the script map and page settings for this painting are in place.
        updateBgMaskView(vcData);
    }

    private void updateBgMaskView(JSONObject vcData) {
        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
        }
        final List<CellItem> diffViewItems = mPageBgMaskView.createViewItems(vcData);
        PicassoVCInput[] inputs = createViewInputArrayForDiffViewItems(diffViewItems);
        // With no items that need a script model, the mask views are refreshed at once from the
        // items just built.
        if (inputs == null || inputs.length == 0) {
            mPageBgMaskView.refreshViews();
        } else {
            mSubscribeComputingVCModels = PicassoVCInput.createObservable(this.getContext(), inputs).subscribe(new PicassoSubscriber<List<PicassoVCInput>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(List<PicassoVCInput> picassoVCModels) {
                    // Assumes the emitted models match the inputs in count and order, so the i-th
                    // model belongs to the i-th item.
                    for (int i = 0; i < picassoVCModels.size(); i++) {
                        PicassoVCInput model = picassoVCModels.get(i);
                        CellItem viewItem = diffViewItems.get(i);
                        viewItem.getItemModel().picassoVCInput = model;
                    }
                    mPageBgMaskView.refreshViews();
                }
            });
        }
    }

    /**
     * Builds one script input per item: identifier becomes the script name, row the width and
     * section the height. name is parsed as the viewData JSON and context is passed as
     * viewContext. Returns null for a null or empty list.
     */
    private PicassoVCInput[] createViewInputArrayForDiffViewItems(List<CellItem> diffViewItems) {
        PicassoVCInput[] inputs = null;
        boolean compatFlag = getWhiteBoard().getBoolean("picassoCompat");
        vcInputList.clear();
        if (diffViewItems != null && diffViewItems.size() != 0) {
            inputs = new PicassoVCInput[diffViewItems.size()];
            for (int i = 0; i < diffViewItems.size(); i++) {
                CellItem viewItem = diffViewItems.get(i);
                PicassoVCInput model = new PicassoVCInput();
                vcInputList.add(model);
                model.jsName = viewItem.getItemModel().identifier;
                model.width = viewItem.getItemModel().row;
                model.height = viewItem.getItemModel().section;
                // Looks the script up by brief name; in debug builds non-empty debug content
                // replaces it.
                model.jsContent = mPicassoJsNameContentDic.get(model.jsName);
                if (PicassoManager.isDebuggable()) {
                    String content = PicassoModuleDebug.getInstance().debugJsForName(model.jsName);
                    if (!TextUtils.isEmpty(content)) {
                        model.jsContent = content;
                    }
                }
                JSONObject obj = new JSONObject();
                try {
                    // An empty name gives an empty viewData object. A name that is not valid JSON
                    // throws before viewContext is put, so initData ends up as "{}".
                    obj.put("viewData", TextUtils.isEmpty(viewItem.getItemModel().name) ? new JSONObject() : new JSONObject(viewItem.getItemModel().name));
                    obj.put("viewContext", viewItem.getItemModel().context);
                } catch (JSONException e) {
                    // 数据格式错误时忽略
                }
                model.initData = obj.toString();
                if (compatFlag) {
                    model.compat = true;
                }
                // Routes the item's method calls to this fragment's callMethod.
                PMViewUtils.setViewItemListener(viewItem, this);
                inputs[i] = model;
            }
        }
        return inputs;
    }

    private void updateModulesConfig(JSONObject vcData) {
        // Picks the module list in order: the config registered under configKey, then the demo
        // configs for that key, then the two-dimensional "moduleKeys" array in vcData. A null
        // vcData leaves the shield config as it was.
        if (vcData != null) {
            String configKey = vcData.optString("configKey");
            List<ArrayList<String>> configList = null;
            if (!TextUtils.isEmpty(configKey)) {
                configList = ModuleConfigManager.getInstance().getConfigList(getContext(), configKey);
                if (configList == null || configList.size() == 0) {
                    configList = PicassoModuleDemoConfigs.getInstance().getAgentInfoList(configKey);
                }
            }
            if (configList == null || configList.size() == 0)
                configList = PMUtils.changeJsonTwoDimensionData(vcData, "moduleKeys");
            setShieldConfigInfo(AgentConfigParser.getShieldConfig(configList));
        }
    }

    private void updateSeparatorLineInfo(JSONObject separatorLineInfo) {
        // Each key that is present sets one divider property; a colour that parses to null is
        // skipped and the previous divider stays.
        if (separatorLineInfo != null) {

            if (separatorLineInfo.has("leftSeparatorMargin")) {
                int left = separatorLineInfo.optInt("leftSeparatorMargin");
                getFeature().setPageDividerTheme(PageDividerTheme.ofDividerLeftOffset(left));
            }

            if (separatorLineInfo.has("rightSeparatorMargin")) {
                int right = separatorLineInfo.optInt("rightSeparatorMargin");
                getFeature().setPageDividerTheme(PageDividerTheme.ofDividerRightOffset(right));
            }

            if (separatorLineInfo.has("topLineColor")) {
                String topLineColor = separatorLineInfo.optString("topLineColor");
                ColorDrawable topline = PMUtils.parseColorDrawable(topLineColor);
                if (topline != null) {
                    getFeature().setPageDividerTheme(PageDividerTheme.ofTopDivider(topline));
                }
            }

            if (separatorLineInfo.has("middleLineColor")) {
                String middleLineColor = separatorLineInfo.optString("middleLineColor");
                ColorDrawable middleline = PMUtils.parseColorDrawable(middleLineColor);
                if (middleline != null) {
                    getFeature().setPageDividerTheme(PageDividerTheme.ofMiddleDivider(middleline));
                }
            }

            if (separatorLineInfo.has("bottomLineColor")) {
                String bottomLineColor = separatorLineInfo.optString("bottomLineColor");
                ColorDrawable bottomline = PMUtils.parseColorDrawable(bottomLineColor);
                if (bottomline != null) {
                    getFeature().setPageDividerTheme(PageDividerTheme.ofBottomDivider(bottomline));
                }
            }
        }
    }

    private void updateSettingInfo(JSONObject settingInfo) {
        // Margins go to the page setting, while header and footer heights go to the divider theme;
        // absent keys leave earlier values.
        if (settingInfo != null) {

            if (settingInfo.has("leftMargin")) {
                int left = settingInfo.optInt("leftMargin");
                pageContainer.getPageSetting().setLeftMargin(left);
            }

            if (settingInfo.has("rightMargin")) {
                int right = settingInfo.optInt("rightMargin");
                pageContainer.getPageSetting().setRightMargin(right);
            }

            if (settingInfo.has("sectionHeaderHeight")) {
                int viewHeight = settingInfo.optInt("sectionHeaderHeight");
                getFeature().setPageDividerTheme(PageDividerTheme.ofSectionHeaderHeight(viewHeight));
            }

            if (settingInfo.has("sectionFooterHeight")) {
                int viewHeight = settingInfo.optInt("sectionFooterHeight");
                getFeature().setPageDividerTheme(PageDividerTheme.ofSectionFooterHeight(viewHeight));
            }

            if (settingInfo.has("heightForExtraFirstSectionHeader")) {
                int viewHeight = settingInfo.optInt("heightForExtraFirstSectionHeader");
                getFeature().setPageDividerTheme(PageDividerTheme.ofExtraFirstHeaderHeight(viewHeight));
            }

            if (settingInfo.has("heightForExtraLastSectionFooter")) {
                int viewHeight = settingInfo.optInt("heightForExtraLastSectionFooter");
                getFeature().setPageDividerTheme(PageDividerTheme.ofExtraLastFooterHeight(viewHeight));
            }

        }
    }

    private void updateDragRefreshInfo(JSONObject dragRefreshInfo) {
        // Only turns pull-down refresh on; false or a missing key does not turn it off.
        if (dragRefreshInfo != null && dragRefreshInfo.has("hasDragRefresh") && dragRefreshInfo.optBoolean("hasDragRefresh")) {
            pageContainer.setRefreshMode(PullToRefreshBase.RefreshConfig.PULL_DOWN_TO_REFRESH);
        }
    }

    private void updateTitleBarInfo(JSONObject barInfo) {
        if (barInfo != null) {
            if (barInfo.has("barColor")) {
                String color = barInfo.optString("barColor");
                // The parsed drawable is passed on even when the colour string does not parse.
                setTitlebarBackground(PMUtils.parseColorDrawable(color));
            }

            if (barInfo.has("style")) {
                // The style number is compared with the enum ordinals: Normal shows an opaque bar,
                // Hidden hides it, Transparent shows a transparent bar. Any other number changes
                // nothing.
                int style = barInfo.optInt("style");
                if (style == PMConstant.TitleBarStyle.Normal.ordinal()) {

                    showTitlebar();
                    setIsTransparentTitleBar(false);
                } else if (style == PMConstant.TitleBarStyle.Hidden.ordinal()) {

                    hideTitlebar();
                    setIsTransparentTitleBar(false);
                } else if (style == PMConstant.TitleBarStyle.Transparent.ordinal()) {

                    showTitlebar();
                    setIsTransparentTitleBar(true);
                }
            }

            //修改背景色渐变的临界值
            if (barInfo.has("barAlphaThreshold")) {
                // Applied only when the title bar exists.
                if (getScTitleBar() != null) {
                    int value = barInfo.optInt("barAlphaThreshold");
                    getScTitleBar().setAlphaThreshold(value);
                }
            }
        }
    }

    private void updateLoadingStatus(JSONObject vcData) {
        // Loading shows the spinner and Fail the error view; any other number shows the content. A
        // missing key leaves the current state.
        if (vcData.has("loadingStatus")) {
            int loadingStatus = vcData.optInt("loadingStatus");
            if (loadingStatus == PMConstant.LoadingStatus.Loading.ordinal()) {
                pageContainer.showLoading();
            } else if (loadingStatus == PMConstant.LoadingStatus.Fail.ordinal()) {
                pageContainer.showError();
            } else {
                pageContainer.showSuccess();
            }

        }
    }

    private void updateBackgroundColor(JSONObject vcData) {
        //modulebackgroundcolor
        if (vcData.has("backgroundColor")) {
            String bgColor = vcData.optString("backgroundColor");
            updateBackgroundColor(bgColor);
        }
        if (vcData.has("pageBackgroundColor")) {
            int bgColorInt = PMUtils.parseColor(vcData.optString("pageBackgroundColor"));
            if (bgColorInt != Integer.MAX_VALUE) {
                pageContainer.setPageBackgroundColor(bgColorInt);
            }
        }
    }

    private void updateBackgroundColor(String bgColor) {
        int bgColorInt = PMUtils.parseColor(bgColor);
        if (bgColorInt != Integer.MAX_VALUE) {
            pageContainer.setModuleBackgroundColor(bgColorInt);
        }
    }

    private void updateMptInfo(JSONObject mptInfo) {
        // Only the first painting reports; isPaint becomes true even when mptInfo is null, so
        // mptInfo sent in later paintings is ignored.
        if (mptInfo != null && !isPaint) {
            if (statisticsListener != null) {
                statisticsListener.onPageStatistics(mptInfo);
            } else {
                if (mptInfo.has("cid")) {
                    this.sakstCid = mptInfo.optString("cid");
                }
                if (mptInfo.has("category")) {
                    this.sakstCategory = mptInfo.optString("category");
                }
                if (mptInfo.has("labs")) {
                    this.jsonLab = mptInfo.optJSONObject("labs");
                }
                // Recomputed from jsonLab, which still holds the "sakst_lab" parameter when
                // mptInfo has no "labs".
                this.labMap = PMUtils.getLabMap(this.jsonLab);
                statisticsPageView();
            }
        }
        isPaint = true;
    }

    public String getPicassoJsName() {
        return mPicassoJsName;
    }

    /**
     * 业务js文件更改以后产生的debug相关
     *
     * @param debugData
     */
    private void picassoJSFileChanged(PicassoDebugData debugData) {
        // Only a change to the file whose name equals the brief name rebuilds the host, using the
        // debug content in the same way as a fetched script; other files are only tracked by the
        // debug registry.
        Log.i("picassomodule", "pmlog---picassoJSFileChanged:" + debugData.layoutFileName);
        String bsName = debugData.layoutFileName;
        if (!TextUtils.isEmpty(bsName)) {
            String content = debugData.content;
            if (bsName.equals(mPicassoBriefJsName)) {
                if (host != null) {
                    host.onDestroy();
                }
                host = new PMFragmentHostWrapper(getContext(), PicassoModulesFragment.this, content);
                host.onLoad();
                if (isFragmentActive) {
                    onAppear();
                }
            }
        }
    }

    public void disableAutoStatistics(Activity context) {
        // The key generated here is the one every later statistics call uses.
        pageInfoKey = AppUtil.generatePageInfoKey(context);
        Statistics.disableAutoPVPD(pageInfoKey);
    }

    private void initStatistics() {
        // Sets the initial statistics values from launch parameters; mptInfo in the first painting
        // may overwrite them. A lab string that is not valid JSON leaves jsonLab and labMap unset.
        this.sakstCid = getStringParam("sakst_cid");
        this.sakstCategory = getStringParam("sakst_category");
        String lab = getStringParam("sakst_lab");
        try {
            if (!TextUtils.isEmpty(lab)) {
                jsonLab = new JSONObject(lab);
                labMap = PMUtils.getLabMap(jsonLab);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void statisticsPageView() {
        // Page name and channel are reset on every call, but the page view is written only when
        // both pageInfoKey and the cid are non-empty; labMap defaults to an empty map.
        Statistics.resetPageName(pageInfoKey, sakstCid);
        Statistics.setDefaultChannelName(pageInfoKey, sakstCategory);
        if (labMap == null) {
            labMap = new HashMap<String, Object>();
        }
        if (!TextUtils.isEmpty(pageInfoKey) && !TextUtils.isEmpty(sakstCid)) {
            Statistics.getChannel().writePageView(pageInfoKey, sakstCid, labMap);
        }
    }

    private void statisticsPageDisappear() {
        // Uses the same guard and empty-map default as statisticsPageView.
        if (labMap == null) {
            labMap = new HashMap<String, Object>();
        }
        if (!TextUtils.isEmpty(pageInfoKey) && !TextUtils.isEmpty(sakstCid)) {
            Statistics.getChannel().writePageDisappear(pageInfoKey, sakstCid, labMap);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmentActive = true;
        // Page views are written here only when the page is not driven by a script and no listener
        // is set.
        if (statisticsListener == null && !isStatisticsByRemote) {
            statisticsPageView();
        }
        onAppear();
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentActive = false;
        // The disappear event is written whenever no listener is set, even for script-driven
        // pages.
        if (statisticsListener == null) {
            statisticsPageDisappear();
        }
        // The host learns of the pause only if it has already been built.
        if (host != null) {
            host.onDisappear();
        }
    }

    private void onAppear() {
        if (host != null) {
            host.onAppear();
        }
    }

    public void setStatisticsListener(OnStatisticsListener statisticsListener) {
        this.statisticsListener = statisticsListener;
    }

    public PMFragmentHostWrapper getFragmentHost() {
        return host;
    }

    public CommonPageContainer getCommonPageContainer() {
        return pageContainer;
    }

    @Override
    public void callMethod(String method, Object body) {
        // Dereferences host without a check, so it relies on a host having been built before any
        // item calls back.
        host.callControllerMethod(method, body);
    }

    /**
     * Receives the first painting's mptInfo instead of the fragment's own page-view reporting.
     */
    public interface OnStatisticsListener {
        void onPageStatistics(JSONObject mptInfo);
    }


}
