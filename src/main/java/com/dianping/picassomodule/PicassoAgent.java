/*
 * Hosts one dynamic module whose controller script is fetched by group name and runs inside a
 * PMHostWrapper, then turns each changed cell into rendered Picasso input. setupEnvironment
 * registers the bundled base library, starts performance monitoring and calls queryJSContent,
 * which caches fetched scripts by base file name and rebuilds the host. Page lifecycle, debug file
 * changes and controller calls are passed on to the current host.
 * computeViewItemInputAndUpdateModule splits changed cells into plain and VC views, computes each
 * in up to two asynchronous steps, and uses the two shared finish flags so the view is updated
 * only when both kinds are done.
 */
package com.dianping.picassomodule;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.gcdynamicmodule.DynamicAgent;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picasso.rx.PicassoSubscription;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoJsResult;
import com.dianping.picassoclient.model.PicassoUpdateRequest;
import com.dianping.picassocontroller.JsModuleManager;
import com.dianping.picassocontroller.debug.DebugManager;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMHostWrapper;
import com.dianping.picassomodule.utils.PMPerformanceMonitor;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.utils.PicassoDebugData;
import com.dianping.picassomodule.utils.PicassoModuleDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class PicassoAgent extends DynamicAgent implements PMPerformanceMonitor.RequestCallback {
    /**
     * Copied into every PicassoVCInput built later; it is read from the white board at the end of
     * setupEnvironment, after the script fetch has already been started.
     */
    public boolean picassoCompat = false;

    public PicassoAgent(Fragment fragment, AgentBridge bridge, PageContainerInterface content) {
        super(fragment, bridge, content);
    }

    private Subscription mDebugSubscription;
    private PMPerformanceMonitor mPerformanceMonitor;
    private String jsForPicassoModule;
    private Subscription loadJsSubscription;
    /**
     * These four handles are kept so unsubscribeComputingProcess can cancel first- and second-step
     * computations for both view kinds; they are overwritten on each new diff and never reset to
     * null.
     */
    private PicassoSubscription mSubscribeComputingPicassoModelsFirst;
    private PicassoSubscription mSubscribeComputingPicassoModelsSecond;
    private PicassoSubscription mSubscribeComputingVCModelsFirst;
    private PicassoSubscription mSubscribeComputingVCModelsSecond;

    /**
     * Both start true so a diff with nothing to compute does not block updateViewAfterCompute;
     * each is set false only while an asynchronous computation of its kind is pending.
     */
    boolean isFinishComputeInput = true;
    boolean isFinishComputeViewInput = true;
    /**
     * True between onResume and onPause; a host created while it is true gets onPageAppear
     * straight away, and debug file changes are ignored while it is false.
     */
    private boolean isAgentActive = false;
    private PMHostWrapper host = null;
    /**
     * Names of inputs whose computation failed since the last clear; onMonitorPaintingStart
     * reports them and onMonitorPaintingEnd empties the set.
     */
    private Set<String> mPaintingErrorSet = new HashSet<String>();
    /**
     * Script contents keyed by file name without folders or suffix, so cells and mJsName look
     * scripts up by bare name; entries from earlier fetches stay unless a later fetch overwrites
     * them.
     */
    private Map<String, String> mPicassoJsNameContentDic = new HashMap<String, String>();
    /**
     * Subscriptions handed in through addSubscription; all of them are unsubscribed in onDestroy.
     */
    private List<Subscription> mSubscriptionList = new ArrayList<Subscription>();
    /**
     * Every VC input built by createViewInputArrayForDiffViewItems is appended here so onDestroy
     * can destroy it.
     */
    private List<PicassoVCInput> vcInputList = new ArrayList<>();

    @Override
    protected void setupEnvironment() {
        //获取js内容.
        jsForPicassoModule = PicassoUtils.getFromAssets(getContext(), new String[]{"PicassoModule-bundle.js"});
        // With no bundled base library it returns at once, so the module is not registered, no
        // monitor or debug listener is created, no script is fetched and picassoCompat keeps its
        // default false.
        if (TextUtils.isEmpty(jsForPicassoModule)) {
            return;
        }
        //注册 picasso-module 基础库.
        JsModuleManager.registerModule("@dp/picasso-module", jsForPicassoModule);
        // The monitor must exist before queryJSContent, because both the success and error
        // callbacks of the fetch report to it.
        mPerformanceMonitor = new PMPerformanceMonitor(getContext(), mJsName);
        mPerformanceMonitor.start();
        queryJSContent();

        //监听文件变更的逻辑.
        if (PicassoManager.isDebuggable()) {
            mDebugSubscription = DebugManager.getInstance().getFileChangeObservable().subscribe(new Action1<JSONObject>() {
                @Override
                public void call(JSONObject jsonObject) {
                    PicassoDebugData debugData = PicassoDebugData.parseFromJson(jsonObject);
                    // Debug data is parsed on every event, but only a visible page rebuilds its
                    // host and passes the change on.
                    if (isAgentActive) { //只有当前页面在展示的时候才刷新.
                        picassoJSFileChanged(debugData);
                        PicassoModuleDebug.getInstance().picassoJSFileChanged(debugData);
                    }
                }
            });
        }
        picassoCompat = getWhiteBoard().getBoolean("picassoCompat");
    }

    @Override
    protected void moduleNeedRefresh() {
        // With a live host the refresh goes to its controller; without one (for example after a
        // failed fetch) the whole script fetch is repeated.
        if(null != host){
            host.onRefresh();
        }else{
            queryJSContent();
        }
    }

    /**
     * Strips folders and everything from the first dot, e.g. key "views/shop.card.js" splits to
     * "shop.card.js" and then to "shop"; two paths with the same base name keep the one visited
     * last.
     */
    public void updatePicassoJsNameContentDic(Map<String, String> jsContentDic){
        Iterator<String> it = jsContentDic.keySet().iterator();
        while (it.hasNext()) {
            String jsFullFilePath = it.next();
            String[] arr = jsFullFilePath.split("/");
            String fileName = arr[arr.length - 1];
            String jsFileNameWithoutSuffix = fileName.split("\\.")[0];
            mPicassoJsNameContentDic.put(jsFileNameWithoutSuffix, jsContentDic.get(jsFullFilePath));
        }
    }

    private void queryJSContent() {
        // Does nothing when no group name is set, so no host is ever created in that case.
        if(!TextUtils.isEmpty(mGroupName)){
            loadJsSubscription = PicassoClient.getInstance().getPicassoJs(new PicassoUpdateRequest(mGroupName, null, null)).subscribe(new Action1<PicassoJsResult>() {
                @Override
                public void call(PicassoJsResult jsData) {
                    Map<String, String> jsContentDic = jsData.jsContents;
                    updatePicassoJsNameContentDic(jsContentDic);
                    // mJsName is looked up after the merge, so a script cached by an earlier fetch
                    // is used if this result lacks it.
                    String jsContent = mPicassoJsNameContentDic.get(mJsName);
                    mPerformanceMonitor.fetchModuleJsSuccess();
                    // In debug builds a locally served script of the same name wins over the
                    // fetched one.
                    if (PicassoManager.isDebuggable()) {
                        String debugJs = PicassoModuleDebug.getInstance().debugJsForName(mJsName);
                        if (!TextUtils.isEmpty(debugJs)) {
                            jsContent = debugJs;
                        }
                    }
                    // Any previous host is destroyed before replacement so two controllers never
                    // run at once for this agent.
                    if (null != host) {
                        host.onDestroy();
                    }

                    host = new PMHostWrapper(getContext(), PicassoAgent.this, jsContent);
                    //第一个业务传入的额外信息.
                    host.setPMExtraInfo(getArguments());
                    //第二个基础库传给业务的额外信息.
                    host.setPMModuleName(moduleKey);
                    //初始化数据.
                    host.onLoad();
                    // The fetch may finish after onResume already ran; calling onPageAppear here
                    // gives the new host the appear event it would otherwise miss.
                    if (isAgentActive) {
                        onPageAppear();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mPerformanceMonitor.fetchModuleJsFail();
                    Log.e("picassomodule", "pmlog--load failed:" + mGroupName + " ---" + throwable.getMessage());
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before onPageAppear so a host created later by queryJSContent sees the
        // page as active.
        isAgentActive = true;
        onPageAppear();
    }

    @Override
    public void onPause() {
        // Cleared before the host is told, so a fetch that completes during pause will not send a
        // stray appear event.
        isAgentActive = false;
        if (null != host) {
            host.onPageDisappear();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        //释放当前页面所有订阅者
        for (Subscription subscription : mSubscriptionList) {
            subscription.unsubscribe();
        }
        unsubscribeComputingProcess();

        //vc view 进行销毁
        for (PicassoVCInput picassoVCInput : vcInputList) {
            picassoVCInput.destroy();
        }

        if (null != mDebugSubscription) {
            mDebugSubscription.unsubscribe();
            mDebugSubscription = null;
        }
        if (loadJsSubscription != null) {
            loadJsSubscription.unsubscribe();
            loadJsSubscription = null;
        }
        if (null != host) {
            host.onDestroy();
            host = null;
        }
        super.onDestroy();
    }

    /**
     * Safe to call before the script has loaded; it does nothing until a host exists.
     */
    private void onPageAppear() {
        if (null != host) {
            host.onPageAppear();
        }
    }

    //请求回调.
    @Override
    public void onRequestStart(String requestLabel) {
        mPerformanceMonitor.requestStart(requestLabel);
    }

    @Override
    public void onRequestSuccess(String requestLabel) {
        mPerformanceMonitor.requestSuccess(requestLabel);
    }

    @Override
    public void onRequestFail(String requestLabel) {
        mPerformanceMonitor.requestFail(requestLabel);
    }

    @Override
    public void onFetchJsStart() {
        mPerformanceMonitor.fetchJsStart();
    }

    @Override
    public void onFetchJsSuccess() {
        mPerformanceMonitor.fetchJsSuccess();
    }

    @Override
    public void onFetchJsFail() {
        mPerformanceMonitor.fetchJsFail();
    }

    @Override
    protected void onMonitorPaintingStart() {
        // Reports the result of the painting round that started at the previous
        // onMonitorPaintingEnd: a failure with names joined by "|" when any computation failed,
        // otherwise success.
        if (mPaintingErrorSet.size() > 0) {
            mPerformanceMonitor.paintingFail(buildPaintingErrorMessage());
        } else {
            mPerformanceMonitor.paintingSuccess();
        }
    }

    @Override
    protected void onMonitorPaintingEnd() {
        // Begins the next measurement and clears failures, so only errors collected after this
        // call count towards the next onMonitorPaintingStart report.
        mPerformanceMonitor.paintingStart();
        mPaintingErrorSet.clear();
    }

    /**
     * 发送事件
     */
    public void sendEvent(JSONObject jsonObject){
        if (jsonObject == null) {
            return;
        }
        // Expects {"identifier": cell id, "method": name, "data": object}; the event is dropped
        // when the id is empty, the cell is not found or its VC input has not been computed yet.
        String identifier = jsonObject.optString("identifier");
        if (!TextUtils.isEmpty(identifier)) {
            CellItem cellItem = findPicassoViewItemByIdentifier(identifier);
            if (cellItem != null && cellItem.getItemModel() != null && cellItem.getItemModel().picassoVCInput != null) {
                PicassoVCInput picassoVCInput = cellItem.getItemModel().picassoVCInput;
                picassoVCInput.callControllerMethod(jsonObject.optString("method"), jsonObject.optJSONObject("data"));
            }
        }
    }

    private void picassoJSFileChanged(PicassoDebugData debugData) {
        Log.i("picassomodule", "pmlog---picassoJSFileChanged:" + debugData.layoutFileName);
        // Only a change to this agent's own controller script rebuilds the host; changes to cell
        // scripts are left to PicassoModuleDebug, called by the caller.
        String moduleNameOfNewFile = debugData.layoutFileName;
        if (!TextUtils.isEmpty(moduleNameOfNewFile)) {
            String newFileContent = debugData.content;
            //替换当前正在调试模块的内容文件.
            if (moduleNameOfNewFile.equals(mJsName)) {
                if (null != host) {
                    host.onDestroy();
                }
                // Module structure is reset before the new host loads so cells from the old script
                // are not kept.
                initCurrentModuleStruct();
                host = new PMHostWrapper(getContext(), this, newFileContent);
                host.setPMExtraInfo(getArguments());
                host.setPMModuleName(moduleKey);
                host.onLoad();
                if (isAgentActive) {
                    onPageAppear();
                }
            }
        }
    }

    public void addSubscription(Subscription subscription) {
        mSubscriptionList.add(subscription);
    }

    public PMHostWrapper getHost() {
        return host;
    }

    @Override
    public void callHostRetryForLoadingFail() {
        if (host != null) {
            host.retryForLoadingFail();
        }
    }

    @Override
    public void callHostNeedLoadMore() {
        if (host != null) {
            host.needLoadMore();
        }
    }

    @Override
    public void callHostOnAppear(PMConstant.ModuleOnAppearType type) {
        if (host != null) {
            host.onAppear(type);
        }
    }

    @Override
    public void callHostOnDisappear(PMConstant.ModuleOnDisappearType type) {
        if (host != null) {
            host.onDisappear(type);
        }
    }

    public void callModuleMethod(String method, Object info) {
        if (host != null) {
            // A null info selects the overload without an argument rather than passing null to the
            // controller.
            if (info == null) {
                host.callControllerMethod(method);
            } else {
                host.callControllerMethod(method, info);
            }
        }
    }

    /**
     * 向 Module 控制类发送消息，调用控制类的方法
     *
     * @param method
     * @param info
     */
    @Override
    public void callMethod(String method, Object info) {
        callModuleMethod(method, info);
    }

    @Override
    protected void unsubscribeComputingProcess() {
        if (mSubscribeComputingPicassoModelsFirst != null) {
            mSubscribeComputingPicassoModelsFirst.unsubscribe();
        }
        if (mSubscribeComputingPicassoModelsSecond != null) {
            mSubscribeComputingPicassoModelsSecond.unsubscribe();
        }
        if (mSubscribeComputingVCModelsFirst != null) {
            mSubscribeComputingVCModelsFirst.unsubscribe();
        }
        if (mSubscribeComputingVCModelsSecond != null) {
            mSubscribeComputingVCModelsSecond.unsubscribe();
        }
    }

    @Override
    protected void onPaintSuccess() {
        if (host != null) {
            host.onPaintSuccess();
        }
    }

    @Override
    protected void updateViewAfterCompute() {
        // Both kinds of input must be finished; each asynchronous step calls this, and only the
        // last one to finish gets through.
        if (isFinishComputeInput && isFinishComputeViewInput) {
            super.updateViewAfterCompute();
        }
    }

    @Override
    protected void computeViewItemInputAndUpdateModule(List<CellItem> diffViewItems) {
        // Cells are split first by view type and then by compute step, giving four lists that
        // drive the two independent pipelines below.
        List<CellItem> picassoViewItems = PMViewUtils.filterViewItemByViewType(diffViewItems, PMConstant.PicassoModuleViewType.PicassoView);
        List<CellItem> picassoVCViewItems = PMViewUtils.filterViewItemByViewType(diffViewItems, PMConstant.PicassoModuleViewType.PicassoVCView);

        List<CellItem> diffViewItemsForPicassoViewFirst = PMViewUtils.filterViewItemByStep(picassoViewItems, PMConstant.VCViewComputeStep.First);
        List<CellItem> diffViewItemsForPicassoViewSecond = PMViewUtils.filterViewItemByStep(picassoViewItems, PMConstant.VCViewComputeStep.Second);
        List<CellItem> diffViewItemsForPicassoVCViewFirst = PMViewUtils.filterViewItemByStep(picassoVCViewItems, PMConstant.VCViewComputeStep.First);
        List<CellItem> diffViewItemsForPicassoVCViewSecond = PMViewUtils.filterViewItemByStep(picassoVCViewItems, PMConstant.VCViewComputeStep.Second);
        // These arrays cover all cells of each kind and are used only to see whether anything
        // needs computing; building them also sets item listeners and, for VC cells, adds inputs
        // to vcInputList.
        PicassoInput[] diffInputs = createInputArrayForDiffViewItems(picassoViewItems);
        PicassoVCInput[] diffVCInputs = createViewInputArrayForDiffViewItems(picassoVCViewItems);
        // With no cells of a kind, its flag is forced true so the other kind alone decides when
        // the view updates.
        if (diffInputs == null || diffInputs.length == 0)
            setFinishComputeInput(true);
        if (diffVCInputs == null || diffVCInputs.length == 0)
            setFinishComputeViewInput(true);


        /**
         * 算模型的逻辑分为两种情况.
         * 1.对于 vc/picasso model 初始化都需要做算模型的情况下, 先算 first 中的, 第一个算完后继续算第二个. second 中的.
         * 2.对于 vc/picasso model 初始化只有 first 中有待算模型的情况, 那么另一种则会省去计算的过程.
         * 然后每个 model 算完之后, 再进入updateViewAfterCompute的流程, 查看是否两个是否都全部算完了.
         */
        PicassoInput[] inputArrayNeedComputeFirst = createInputArrayForDiffViewItems(diffViewItemsForPicassoViewFirst);
        // Example: two plain cells in the first step, one in the second, no VC cells. The VC flag
        // is true, this flag goes false, first onNext sees a second step and leaves it false, so
        // its updateViewAfterCompute is held back until computeInputSecond sets it true and
        // updates.
        if (inputArrayNeedComputeFirst != null && inputArrayNeedComputeFirst.length != 0) {
            setFinishComputeInput(false);
            mSubscribeComputingPicassoModelsFirst = PicassoInput.computePicassoInputList(getContext(), inputArrayNeedComputeFirst).subscribe(new PicassoSubscriber<List<PicassoInput>>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(List<PicassoInput> picassoInputs) {
                    Log.i("picassomodule", "pmlog---picassoInputs count:" + picassoInputs.size());

                    // The flag is finished here only if no second step follows; otherwise
                    // computeInputSecond sets it.
                    if (diffViewItemsForPicassoViewSecond == null || diffViewItemsForPicassoViewSecond.size() == 0) {
                        setFinishComputeInput(true);
                    }

                    // Results are matched to cells by position, relying on the result list keeping
                    // the order of the input array.
                    for (int i = 0; i < picassoInputs.size(); i++) {
                        diffViewItemsForPicassoViewFirst.get(i).getItemModel().picassoInput = picassoInputs.get(i);
                        if (diffViewItemsForPicassoViewFirst.get(i).getItemModel().callback != null) {
                            diffViewItemsForPicassoViewFirst.get(i).getItemModel().callback.onComplete();
                        }
                    }
                    //picasso model 的错误信息提取
                    extractPaintingErrors(inputArrayNeedComputeFirst, null);

                    computeInputSecond(diffViewItemsForPicassoViewSecond);
                    updateViewAfterCompute();
                }
            });

        } else if (diffViewItemsForPicassoViewSecond != null && diffViewItemsForPicassoViewSecond.size() != 0) {
            //first 中无待算模型时, 直接进行第二阶段 attach.
            computeInputSecond(diffViewItemsForPicassoViewSecond);
        }

        /**
         * 下面逻辑相同, 算 VC Model
         */
        PicassoVCInput[] viewInputArrayNeedComputeFirst = createViewInputArrayForDiffViewItems(diffViewItemsForPicassoVCViewFirst);
        // Same two-step scheme for VC inputs, built with createObservable instead of
        // computePicassoInputList.
        if (viewInputArrayNeedComputeFirst != null && viewInputArrayNeedComputeFirst.length != 0) {
            setFinishComputeViewInput(false);
            mSubscribeComputingVCModelsFirst = PicassoVCInput.createObservable(getContext(), viewInputArrayNeedComputeFirst).subscribe(new PicassoSubscriber<List<PicassoVCInput>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Unlike the plain-view pipeline, a VC failure marks its kind finished and
                    // retries the update, so plain inputs can still be shown.
                    e.printStackTrace();
                    setFinishComputeViewInput(true);
                    updateViewAfterCompute();
                }

                @Override
                public void onNext(List<PicassoVCInput> vcInputs) {
                    Log.i("picassomodule", "pmlog---picassoVcInputs count:" + viewInputArrayNeedComputeFirst.length);
                    if (diffViewItemsForPicassoVCViewSecond == null || diffViewItemsForPicassoVCViewSecond.size() == 0) {
                        setFinishComputeViewInput(true);
                    }
                    // Each first-step VC cell receives its computed input and completion callback;
                    // sendEvent relies on picassoVCInput being set here.
                    for (int i = 0; i < vcInputs.size(); i++) {
                        diffViewItemsForPicassoVCViewFirst.get(i).getItemModel().picassoVCInput = vcInputs.get(i);
                        if(diffViewItemsForPicassoVCViewFirst.get(i).getItemModel().callback != null){
                            diffViewItemsForPicassoVCViewFirst.get(i).getItemModel().callback.onComplete();
                        }
                    }
                    //VC Model 的错误信息提取
                    extractPaintingErrors(null, viewInputArrayNeedComputeFirst);

                    computeVCInputSecond(diffViewItemsForPicassoVCViewSecond);
                    updateViewAfterCompute();
                }
            });
        } else if (diffViewItemsForPicassoVCViewSecond != null && diffViewItemsForPicassoVCViewSecond.size() != 0) {
            //first 中无待算模型时, 直接进行第二阶段 attach.
            computeVCInputSecond(diffViewItemsForPicassoVCViewSecond);
        }

        // When neither kind has cells no asynchronous step will call updateViewAfterCompute, so it
        // is called here directly.
        if ((diffInputs == null || diffInputs.length == 0) && (diffVCInputs == null || diffVCInputs.length == 0)) {
            updateViewAfterCompute();
        }
    }

    /**
     * The second step always marks plain inputs finished on success and does not call item
     * callbacks, unlike the first step.
     */
    private void computeInputSecond(final List<CellItem> diffViewItemsForPicassoViewSecond) {
        final PicassoInput[] inputArrayNeedComputeSecond = createInputArrayForDiffViewItems(diffViewItemsForPicassoViewSecond);
        mSubscribeComputingPicassoModelsSecond = PicassoInput.computePicassoInputList(getContext(), inputArrayNeedComputeSecond).subscribe(new PicassoSubscriber<List<PicassoInput>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(List<PicassoInput> picassoInputs) {

                Log.i("picassomodule", "pmlog---attach picassoInputs count:" + picassoInputs.size());
                setFinishComputeInput(true);
                for (int i = 0; i < picassoInputs.size(); i++) {
                    diffViewItemsForPicassoViewSecond.get(i).getItemModel().picassoInput = picassoInputs.get(i);
                }
                extractPaintingErrors(inputArrayNeedComputeSecond, null);
                updateViewAfterCompute();
            }
        });

    }

    /**
     * Mirrors computeInputSecond for VC cells: assigns results by position, records failures,
     * marks VC inputs finished and tries the update.
     */
    private void computeVCInputSecond(final List<CellItem> diffViewItemsForPicassoVCViewSecond) {
        final PicassoVCInput[] viewInputArrayNeedComputeSecond = createViewInputArrayForDiffViewItems(diffViewItemsForPicassoVCViewSecond);
        mSubscribeComputingVCModelsSecond = PicassoVCInput.createObservable(getContext(), viewInputArrayNeedComputeSecond).subscribe(new PicassoSubscriber<List<PicassoVCInput>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(List<PicassoVCInput> vcInputs) {
                Log.i("picassomodule", "pmlog---attach picassoVcInputs count:" + viewInputArrayNeedComputeSecond.length);
                setFinishComputeViewInput(true);
                for (int i = 0; i < vcInputs.size(); i++) {
                    diffViewItemsForPicassoVCViewSecond.get(i).getItemModel().picassoVCInput = vcInputs.get(i);
                }
                extractPaintingErrors(null, viewInputArrayNeedComputeSecond);
                updateViewAfterCompute();
            }
        });
    }

    //用于计算完成后判断是否两种 input 都算完了.
    private void setFinishComputeInput(boolean finishComputeInput) {
        isFinishComputeInput = finishComputeInput;
    }

    private void setFinishComputeViewInput(boolean finishComputeViewInput) {
        isFinishComputeViewInput = finishComputeViewInput;
    }

    //抽取计算失败的错误信息.
    private void extractPaintingErrors(PicassoInput[] picassoInputs, PicassoVCInput[] picassoVCInputs) {
        if (picassoInputs != null) {
            for (PicassoInput picassoInput : picassoInputs) {
                if (!picassoInput.isComputeSuccess && !TextUtils.isEmpty(picassoInput.name)) {
                    mPaintingErrorSet.add(picassoInput.name);
                }
            }
        }
        if (picassoVCInputs != null) {
            for (PicassoVCInput picassoVCInput : picassoVCInputs) {
                if (!picassoVCInput.isAvailable() && !TextUtils.isEmpty(picassoVCInput.jsName)) {
                    mPaintingErrorSet.add(picassoVCInput.jsName);
                }
            }
        }
        if (PicassoManager.isDebuggable()) {
            // Debug log lists all recorded failures so far, each prefixed by ":", e.g. set {a, b}
            // logs ":a:b" in set iteration order.
            StringBuilder sb = new StringBuilder();
            if (mPaintingErrorSet != null && mPaintingErrorSet.size() > 0) {
                Iterator<String> iterator = mPaintingErrorSet.iterator();
                while (iterator.hasNext()) {
                    String jsName = iterator.next();
                    sb.append(":" + jsName);
                }
                Log.i("picassomodule", "pmlog---failed to compute picasso model: " + sb);
            }
        }
    }

    private String buildPaintingErrorMessage() {
        // Joins names with "|" and drops the trailing separator, e.g. {a, b} becomes "a|b"; an
        // empty set gives an empty string.
        StringBuffer buffer = new StringBuffer();
        Iterator<String> iterator = mPaintingErrorSet.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            buffer.append(name).append("|");
        }
        if (buffer.length() > 0) {
            buffer.setLength(buffer.length() - 1);
        }
        return buffer.toString();
    }

    //为每个 CellItem 进行 Picasso Input .

    private PicassoInput[] createInputArrayForDiffViewItems(List<CellItem> cellItems) {
        // Returns null rather than an empty array for no cells; callers test for both.
        if (cellItems == null || cellItems.size() == 0) {
            return null;
        }
        PicassoInput[] picassoInputs = new PicassoInput[cellItems.size()];
        for (int i = 0; i < cellItems.size(); i++) {
            CellItem viewItem = cellItems.get(i);
            PicassoInput picassoInput = new PicassoInput();
            // Mapping used by the plain renderer: identifier gives name and script lookup, the
            // model's name field holds the JSON data, and row is the width.
            picassoInput.name = viewItem.getItemModel().identifier;
            picassoInput.jsonData = viewItem.getItemModel().name;
            picassoInput.width = viewItem.getItemModel().row;
            picassoInput.layoutString = mPicassoJsNameContentDic.get(picassoInput.name);
            picassoInput.setDefinedContext(viewItem.getItemModel().context);
            if (PicassoManager.isDebuggable()) {
                //支持单文件加载.
                String debugJs = PicassoModuleDebug.getInstance().debugJsForName(picassoInput.name);
                // Debug script overrides the cached one; an empty layout is only logged, not
                // rejected.
                if (!TextUtils.isEmpty(debugJs)) {
                    picassoInput.layoutString = debugJs;
                }
                if (TextUtils.isEmpty(picassoInput.layoutString)) {
                    Log.i("picassomodule", "pmlog---picasso view file:" + picassoInput.name + " is empty");
                }
            }

            // Listener is set on each cell passed in, so a cell that appears in several lists gets
            // it once per call.
            PMViewUtils.setViewItemListener(viewItem, this);
            picassoInputs[i] = picassoInput;
        }
        return picassoInputs;
    }

    //为每个 CellItem 进行 PicassoVC Input .
    private PicassoVCInput[] createViewInputArrayForDiffViewItems(List<CellItem> viewItems) {
        if (viewItems == null || viewItems.size() == 0) {
            return null;
        }
        PicassoVCInput[] picassoVCInputs = new PicassoVCInput[viewItems.size()];
        for (int i = 0; i < viewItems.size(); i++) {
            CellItem viewItem = viewItems.get(i);
            PicassoVCInput picassoVCInput = new PicassoVCInput();
            vcInputList.add(picassoVCInput);
            // Mapping for VC cells: identifier gives script name, row the width and section the
            // height.
            picassoVCInput.jsName = viewItem.getItemModel().identifier;
            picassoVCInput.width = viewItem.getItemModel().row;
            picassoVCInput.height = viewItem.getItemModel().section;
            if(picassoCompat == true){
                picassoVCInput.compat = true;
            }
            picassoVCInput.jsContent = mPicassoJsNameContentDic.get(picassoVCInput.jsName);
            if (PicassoManager.isDebuggable()) {
                //支持单文件加载.
                String debugJs = PicassoModuleDebug.getInstance().debugJsForName(picassoVCInput.jsName);
                if (!TextUtils.isEmpty(debugJs)) {
                    picassoVCInput.jsContent = debugJs;
                }
                if (TextUtils.isEmpty(picassoVCInput.jsContent) && !TextUtils.isEmpty(picassoVCInput.jsName)) {
                    Log.i("picassomodule", "pmlog---failed to fetch file:" + picassoVCInput.jsName);
                }
            }
            // Init data is {"viewContext": context, "viewData": parsed name}; an empty name gives
            // an empty object, and invalid JSON is logged, leaving viewContext set but no
            // viewData.
            JSONObject initJson = new JSONObject();
            try {
                initJson.put("viewContext", viewItem.getItemModel().context);
                initJson.put("viewData", TextUtils.isEmpty(viewItem.getItemModel().name) ? new JSONObject() : new JSONObject(viewItem.getItemModel().name));
            } catch (JSONException e) {
                Log.e("picassomodule", "pmlog---invalid view data:" + picassoVCInput.jsName + " ---" + e.getMessage());
            }

            // Stored as a string even when parsing failed, so every VC input gets some init data.
            picassoVCInput.initData = initJson.toString();
            PMViewUtils.setViewItemListener(viewItem, this);
            picassoVCInputs[i] = picassoVCInput;
        }
        return picassoVCInputs;
    }
}
