/*
 * Renders a tab bar inside a Shield page from a tab module JSON and keeps each tab's list of page
 * modules. painting() parses the JSON into cell items and splits them into PicassoView and
 * PicassoVCView items. It computes both kinds asynchronously, writes the results back into the
 * items by index, and refreshes the cell when both finish flags are set. It also builds
 * TabConfigModel lists from "tabConfigs" for the ConfigurableTabAgent superclass. The inner view
 * cell creates the ShieldTabView that the TabComponent methods forward to, and a change in tab
 * count re-divides the tab width and recomputes.
 */
package com.dianping.picassomodule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.AgentHost;
import com.dianping.agentsdk.framework.DisplayUtils;
import com.dianping.agentsdk.pagecontainer.AutoOffsetPageContainer;
import com.dianping.agentsdk.pagecontainer.PageConfig;
import com.dianping.gcdynamicmodule.items.TabBarItem;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.protocols.MethodCaller;
import com.dianping.gcdynamicmodule.views.ShieldTabView;
import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picasso.rx.PicassoSubscription;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMExecEnvironment;
import com.dianping.picassomodule.utils.PMTabHostWrapper;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.utils.PicassoModuleDebug;
import com.dianping.picassomodule.widget.tab.OnTabClickListener;
import com.dianping.shield.components.ConfigurableTabAgent;
import com.dianping.shield.components.TabComponent;
import com.dianping.shield.components.model.TabConfigModel;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.SectionPosition;
import com.dianping.shield.feature.ExposeFeature;
import com.dianping.shield.feature.TopPositionProvider;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;
import com.dianping.shield.viewcell.ShieldViewCell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class PicassoTabAgent extends ConfigurableTabAgent implements MethodCaller, TabComponent{

    /**
     * Handles of the two running computations. Each is unsubscribed before a new computation
     * starts and in onDestroy, so a late result from an older run is not delivered.
     */
    private PicassoSubscription mSubscribeComputingPicassoModels;
    private PicassoSubscription mSubscribeComputingVCModels;
    /**
     * Module JSON from the last painting call. Hot-zone, top-position and exposure code read it
     * later, and it is null until painting runs.
     */
    private JSONObject mTabModuleInfo;
    /**
     * Items of one view type, in parse order. Index i here matches index i of the matching input
     * array, and onNext relies on that to write results back.
     */
    List<CellItem> mDiffViewItemsForPicassoView;
    List<CellItem> mDiffViewItemsForPicassoVCView;
    /**
     * Parsed from the module JSON on every painting call. Holds the margin, gap and tab width used
     * for resizing and is bound to the tab view in updateView.
     */
    private TabBarItem mTabCellItem;


    PicassoInput[] mInputArrayNeedCompute;
    PicassoVCInput[] mViewInputArrayNeedCompute;

    /**
     * isAddHotZone is true while the observer is considered active. isFirstInit becomes true once
     * the first tab config is applied, and only then may onResume restart the observer.
     */
    private boolean isAddHotZone = false;
    private boolean isFirstInit = false;
    /**
     * Completion flags, one per input kind, set from the computation callbacks. Both start true so
     * a kind with no inputs never holds back the cell refresh.
     */
    private boolean isFinishComputeInput = true;
    private boolean isFinishComputeViewInput = true;
    private PicassoTabViewCell mViewCell;
    /**
     * Every VC input created by this agent, kept so onDestroy can destroy each one.
     */
    private List<PicassoVCInput> vcInputList = new ArrayList<>();

    public PMExecEnvironment execEnvironment = new PMExecEnvironment(this);
    /**
     * Created in onCreateView and null before that, so the TabComponent methods below do nothing
     * until the cell view exists.
     */
    private ShieldTabView tabModuleView;
    private ArrayList<TabConfigModel> tabConfigModels;
    /**
     * Tab count last used for sizing. It starts at 0, so the first non-empty setTabs call always
     * triggers a resize.
     */
    int currentCount;

    public PicassoTabAgent(Fragment fragment, AgentBridge bridge, PageContainerInterface agentConfig){
        super(fragment, bridge, agentConfig);
    }

    /**
     * Forwards the titles to the view. Only a non-empty array can trigger a resize; null or empty
     * titles are just forwarded.
     */
    @Override
    public void setTabs(String[] strings) {
        if (tabModuleView != null){
            tabModuleView.setTabs(strings);
            if(strings != null && strings.length > 0 ){
                recomputePicassoInputByCount(strings.length);
            }
        }
    }
    @Override
    public void setSelected(int i) {
        if (tabModuleView != null){
            tabModuleView.setSelected(i);
        }
    }
    @Override
    public void setVisibility(int i) {
        if (tabModuleView != null){
            tabModuleView.setVisibility(i);
        }
    }

    public void setOnTabClickedListener(OnTabClickedListener onTabClickedListener) {

    }

    /**
     * Hot zone height is the hover offset plus 10dp, plus the container's auto offset when the
     * JSON flag "autoOffset" is true. The auto offset is also the start of the range. For example,
     * a 100px offset, 30px for 10dp and an auto offset of 50 give SectionPosition(50, 180). The
     * existing range object is returned when its end is unchanged.
     */
    @Override
    public SectionPosition defineHotZone() {
        int hotZoneHeight = 0;
        int autoOffsetHeight = 0;
        if (tabModuleView != null){
            hotZoneHeight += tabModuleView.getHoverTabOffset() + DisplayUtils.dpToPx(getContext(), 10.0F);

            if(mTabModuleInfo.optBoolean("autoOffset") && pageContainer instanceof AutoOffsetPageContainer){
                autoOffsetHeight = ((AutoOffsetPageContainer) pageContainer).getAutoOffset();
                hotZoneHeight += autoOffsetHeight;
            }
        }
        return (hotZoneHeight != hotZoneYRange.second) ? new SectionPosition(autoOffsetHeight, hotZoneHeight) : hotZoneYRange;
    }

    /**
     * Same computation as defineHotZone, but without the extra 10dp. Whether to add the auto
     * offset comes from the tab view, not from the JSON.
     */
    @Override
    public SectionPosition defineStatusHotZone() {
        int hotZoneHeight = 0;
        int autoOffsetHeight = 0;
        if (tabModuleView != null){
            hotZoneHeight += tabModuleView.getHoverTabOffset();

            if(tabModuleView.getHoverTabAutoOffset() && pageContainer instanceof AutoOffsetPageContainer){
                autoOffsetHeight = ((AutoOffsetPageContainer) pageContainer).getAutoOffset();
                hotZoneHeight += autoOffsetHeight;
            }
        }

        return (hotZoneHeight != hotZoneYRange.second) ? new SectionPosition(autoOffsetHeight, hotZoneHeight) : hotZoneYRange;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The environment calls this creator with a module name to get a host; each host wraps
        // this agent.
        execEnvironment.create(new PMExecEnvironment.HostCreator() {
            @Override
            public PicassoVCHost create(String moduleNameAtomic) {
                return new PMTabHostWrapper(getContext(), PicassoTabAgent.this, moduleNameAtomic);
            }
        });
        setTabWidgets(this);
    }

    /**
     * Both computations are cancelled before the VC inputs and the environment are destroyed, so
     * no callback reaches a destroyed input.
     */
    @Override
    public void onDestroy() {
        if (mSubscribeComputingPicassoModels != null) {
            mSubscribeComputingPicassoModels.unsubscribe();
        }
        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
        }
        for (PicassoVCInput input : vcInputList) {
            input.destroy();
        }
        execEnvironment.destroy();
        super.onDestroy();
    }

    public void gotoLogin() {
        bridge.gotoLogin();
    }

    /**
     * Does nothing without a context. Items are parsed first because both input arrays copy their
     * fields from them. The tab configs are applied only while isAddHotZone is false, which means
     * on the first painting or on the first painting after a pause.
     */
    public void painting(JSONObject tabModuleInfo){
        if (getContext() != null) {
            mTabModuleInfo = tabModuleInfo;

            List<CellItem> allItems = setupComputingModuleStructAndGetDiffCellItems(tabModuleInfo);
            List<CellItem> picassoItems = PMViewUtils.filterViewItemByViewType(allItems, PMConstant.PicassoModuleViewType.PicassoView);
            mDiffViewItemsForPicassoView = picassoItems;

            List<CellItem> picassoVCItems = PMViewUtils.filterViewItemByViewType(allItems, PMConstant.PicassoModuleViewType.PicassoVCView);
            mDiffViewItemsForPicassoVCView = picassoVCItems;


           mInputArrayNeedCompute = createInputArrayForDiffViewItems(mDiffViewItemsForPicassoView);
           mViewInputArrayNeedCompute = createViewInputArrayForDiffViewItems(mDiffViewItemsForPicassoVCView);
           computePicassoInput(false);

            // getSectionCount hides the cell when fewer tabs than this minimum exist.
            if(mTabModuleInfo.has("minShowTabCount")){
                setMinTabCount(mTabModuleInfo.optInt("minShowTabCount"));
            }

            getTabConfigModel();

            if(!isAddHotZone){
                isAddHotZone = true;
                isFirstInit = true;
                resetTabConfig(tabConfigModels);
            }

        }
    }

    /**
     * For example, a 375dp recycler, 30dp margin, 5dp gap and 4 tabs give totalGap 30 + 3*5 = 45
     * and a width of (375 - 45) / 4 = 82 after integer division. The count is recorded even when
     * there are no VC inputs and the method returns early. PicassoView inputs keep their width.
     */
    private void recomputePicassoInputByCount(int count){
        if(currentCount != count){
            currentCount = count;
            if(mViewInputArrayNeedCompute == null || mViewInputArrayNeedCompute.length <= 0){return;}
            // spread the remaining recycler width evenly over the tabs
            int totalGap = mTabCellItem.getHorizontalMargin() + (count - 1) * mTabCellItem.xGap;
            int caculateWidth = (PMUtils.px2dipCut(getContext(), PMViewUtils.getRecyclerWidth(this)) - totalGap) / count;
            mTabCellItem.tabWidth = caculateWidth;
            for (PicassoVCInput input : mViewInputArrayNeedCompute) {
                input.width = caculateWidth;
            }
            for (CellItem cellItem : mDiffViewItemsForPicassoVCView) {
                cellItem.getItemModel().row = caculateWidth;
            }
            computePicassoInput(true);
        }
    }

    /**
     * Earlier runs are cancelled, kinds without inputs are marked finished, and each kind with
     * inputs is marked unfinished before it subscribes. With needReizeTab true, the first VC
     * result's width becomes the tab width and the tabs are repainted.
     */
    private void computePicassoInput(boolean needReizeTab) {
        if (mSubscribeComputingPicassoModels != null) {
            mSubscribeComputingPicassoModels.unsubscribe();
        }
        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
        }
        if (mInputArrayNeedCompute == null || mInputArrayNeedCompute.length == 0) {
            setFinishComputeInput(true);
        }

        if(mViewInputArrayNeedCompute == null || mViewInputArrayNeedCompute.length == 0){
            setFinishComputeViewInput(true);
        }

        if(mInputArrayNeedCompute != null && mInputArrayNeedCompute.length != 0) {
            setFinishComputeInput(false);
            mSubscribeComputingPicassoModels = PicassoInput.computePicassoInputList(getContext(), mInputArrayNeedCompute)
                    .subscribe(new PicassoSubscriber<List<PicassoInput>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // The error is printed and this kind counts as finished, so the cell
                            // is still refreshed once the other kind is done.
                            throwable.printStackTrace();
                            setFinishComputeInput(true);
                            if(isFinishComputeInput && isFinishComputeViewInput){
                                updateAgentCell();
                            }
                        }

                        @Override
                        public void onNext(List<PicassoInput> inputs) {
                            // The flag is set before the results are written so that the check
                            // below sees this kind as done.
                            setFinishComputeInput(true);
                            for (int i = 0; i < inputs.size(); i++) {
                                // Results are taken to come back in the same order as
                                // mInputArrayNeedCompute, which was built from this same list.
                                CellItem item = mDiffViewItemsForPicassoView.get(i);
                                item.getItemModel().picassoInput = inputs.get(i);
                            }

                            if(isFinishComputeInput && isFinishComputeViewInput){
                                updateAgentCell();
                            }

                        }
                    });
        }

        if(mViewInputArrayNeedCompute != null && mViewInputArrayNeedCompute.length != 0) {
            setFinishComputeViewInput(false);
            mSubscribeComputingVCModels = PicassoVCInput.createObservable(getContext(), mViewInputArrayNeedCompute)
                    .subscribe(new PicassoSubscriber<List<PicassoVCInput>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onNext(List<PicassoVCInput> viewInputs) {
                            // Marks the VC kind done; the cell refreshes only if the PicassoView
                            // kind has finished as well.
                            setFinishComputeViewInput(true);
                            for (int i = 0; i < viewInputs.size(); i++) {
                                CellItem item = mDiffViewItemsForPicassoVCView.get(i);
                                item.getItemModel().picassoVCInput = viewInputs.get(i);
                            }

                            if(isFinishComputeInput && isFinishComputeViewInput){
                                if (needReizeTab) {
                                    // All VC inputs were given the same width in
                                    // recomputePicassoInputByCount, so the first result stands for
                                    // every tab.
                                    mTabCellItem.tabWidth = viewInputs.get(0).width;
                                    tabModuleView.repaintTabs();
                                }
                                updateAgentCell();
                            }
                        }
                    });
        }
    }

    private void setFinishComputeInput(boolean finishComputeInput) {
        isFinishComputeInput = finishComputeInput;
    }

    private void setFinishComputeViewInput(boolean finishComputeViewInput) {
        isFinishComputeViewInput = finishComputeViewInput;
    }

    /**
     * Builds one model per "tabConfigs" element, using the element index as its id. Non-object
     * elements are skipped, so ids can have gaps, for example "0" and "2". The result is stored in
     * tabConfigModels and also returned.
     */
    private ArrayList<TabConfigModel> getTabConfigModel(){
        tabConfigModels = new ArrayList<>();
        JSONArray tabConfigArray = mTabModuleInfo.optJSONArray("tabConfigs");
        if(tabConfigArray != null && tabConfigArray.length() != 0){
            for(int i = 0; i < tabConfigArray.length(); i++){
                TabConfigModel tabConfigModel = new TabConfigModel(String.valueOf(i));
                JSONObject detailViewObject = tabConfigArray.optJSONObject(i);

                if(detailViewObject == null){continue;}
                // Main keys are looked up by "configKey" in ModuleConfigManager first, then in the
                // demo configs.
                List<ArrayList<String>> moduleKeysList = null;
                String moduleKeysListConfig = detailViewObject.optString("configKey");
                if(!TextUtils.isEmpty(moduleKeysListConfig)){
                    moduleKeysList = com.dianping.eunomia.ModuleConfigManager.getInstance().getConfigList(getContext(), moduleKeysListConfig);
                    if (moduleKeysList == null || moduleKeysList.size() ==0) {
                        moduleKeysList = com.dianping.picassomodule.utils.PicassoModuleDemoConfigs.getInstance().getAgentInfoList(moduleKeysListConfig);
                    }
                }

                // Falls back to the inline "moduleKeys" array when no config key is given or the
                // lookups come back empty.
                if(moduleKeysList == null || moduleKeysList.size() == 0 ){
                    moduleKeysList = PMUtils.changeJsonTwoDimensionData(detailViewObject, "moduleKeys");
                }


                // Extra keys follow the same lookup order, using "extraConfigKey" and then the
                // inline "extraModuleKeys" array.
                List<ArrayList<String>> extraModuleKeysList = null;
                String extraModuleKeysConfig = detailViewObject.optString("extraConfigKey");
                if(!TextUtils.isEmpty(extraModuleKeysConfig)){
                    extraModuleKeysList = com.dianping.eunomia.ModuleConfigManager.getInstance().getConfigList(getContext(), extraModuleKeysConfig);
                    if (extraModuleKeysList ==null || extraModuleKeysList.size() == 0) {
                        extraModuleKeysList = com.dianping.picassomodule.utils.PicassoModuleDemoConfigs.getInstance().getAgentInfoList(extraModuleKeysConfig);
                    }
                }

                if(extraModuleKeysList == null || extraModuleKeysList.size() == 0 ){
                    extraModuleKeysList = PMUtils.changeJsonTwoDimensionData(detailViewObject, "extraModuleKeys");
                }

                // allModuleKeys holds the main keys followed by the extra keys, while moduleKeys
                // holds only the main keys.
                List<ArrayList<String>> totalModuleKeysList = new ArrayList<>();
                totalModuleKeysList.addAll(moduleKeysList);
                totalModuleKeysList.addAll(extraModuleKeysList);
                tabConfigModel.allModuleKeys = totalModuleKeysList;
                tabConfigModel.moduleKeys = moduleKeysList;
                tabConfigModels.add(tabConfigModel);
            }
        }
        return tabConfigModels;
    }

    /**
     * Makes a new TabBarItem on each call, replacing the one from the previous painting.
     */
    private List<CellItem> setupComputingModuleStructAndGetDiffCellItems(JSONObject jsonObject) {
        List<CellItem> allUniPickCellViews = new ArrayList<>();
        mTabCellItem = new TabBarItem(this);
        allUniPickCellViews.addAll(mTabCellItem.parseItems(jsonObject));
        return allUniPickCellViews;
    }

    /**
     * Maps item model fields onto the input: identifier to name, name to jsonData, row to width
     * and section to height. The layout comes from the environment's JS dictionary, and a
     * non-empty debug JS replaces it in debug mode. Returns null for a null or empty list, which
     * computePicassoInput treats as nothing to compute.
     */
    private PicassoInput[] createInputArrayForDiffViewItems(List<CellItem> viewList) {
        PicassoInput[] result = null;
        if (viewList != null && viewList.size() != 0) {
            result = new PicassoInput[viewList.size()];

            for (int i = 0; i < viewList.size(); i++) {
                CellItem cellItem = viewList.get(i);
                PicassoInput pi = new PicassoInput();
                pi.name = cellItem.getItemModel().identifier;
                pi.jsonData = cellItem.getItemModel().name;
                pi.width = cellItem.getItemModel().row;
                pi.height = cellItem.getItemModel().section;
                pi.layoutString = execEnvironment.mPicassoJsNameContentDic.get(pi.name);
                pi.setDefinedContext(cellItem.getItemModel().context);
                if (PicassoManager.isDebuggable()) {
                    String debugLayout = PicassoModuleDebug.getInstance().debugJsForName(pi.name);
                    if (!TextUtils.isEmpty(debugLayout)) {
                        pi.layoutString = debugLayout;
                    }
                }
                PMViewUtils.setViewItemListener(cellItem, this);
                result[i] = pi;
            }
        }
        return result;
    }

    /**
     * Each input gets the same field mapping, and initData is {"viewData": the parsed name or {},
     * "viewContext": the context}. If the name is not valid JSON, the exception is swallowed and
     * initData is "{}". Every input is also recorded in vcInputList.
     */
    private PicassoVCInput[] createViewInputArrayForDiffViewItems(List<CellItem> viewList) {
        PicassoVCInput[] result = null;
        if (viewList != null && viewList.size() != 0) {
            result = new PicassoVCInput[viewList.size()];

            for (int i = 0; i < viewList.size(); i++) {
                CellItem cellItem = viewList.get(i);

                PicassoVCInput pi = new PicassoVCInput();
                vcInputList.add(pi);
                pi.jsName = cellItem.getItemModel().identifier;
                pi.width = cellItem.getItemModel().row;
                pi.height = cellItem.getItemModel().section;
                pi.jsContent = execEnvironment.mPicassoJsNameContentDic.get(pi.jsName);

                if (PicassoManager.isDebuggable()) {
                    String debugLayout = PicassoModuleDebug.getInstance().debugJsForName(pi.jsName);
                    if (!TextUtils.isEmpty(debugLayout)) {
                        pi.jsContent = debugLayout;
                    }
                }
                JSONObject contentObject = new JSONObject();
                try {
                    JSONObject data;
                    if(TextUtils.isEmpty(cellItem.getItemModel().name)){
                        data = new JSONObject();
                    }else{
                        data = new JSONObject(cellItem.getItemModel().name);
                    }
                    contentObject.put("viewData",data);
                    contentObject.put("viewContext",cellItem.getItemModel().context);
                } catch (JSONException e) {

                }
                pi.initData = contentObject.toString();
                PMViewUtils.setViewItemListener(cellItem, this);
                result[i] = pi;
            }
        }
        return result;
    }

    /**
     * Stores the subscription in the shared execution environment's list.
     */
    public void addSubscription(Subscription subscription) {
        execEnvironment.mSubscriptionList.add(subscription);
    }
    
    @Override
    public void setTabConfig(ArrayList<TabConfigModel> tabConfigModels) {
        super.setTabConfig(tabConfigModels);
    }

    /**
     * Clears isAddHotZone so that onResume restarts the observer.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopObserver();
        isAddHotZone = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only after the first tab config was applied; before that there is nothing to
        // observe.
        if(!isAddHotZone && isFirstInit) {
            startObserver();
            isAddHotZone = true;
        }
    }

    /**
     * Created lazily once and reused, so tabModuleView always belongs to this single cell.
     */
    @Override
    public AgentHost getSectionCellInterface() {
        if (mViewCell == null) {
            mViewCell = new PicassoTabViewCell(getContext());
        }
        return mViewCell;
    }

    public PicassoVCHost getTabHost() {
        return execEnvironment.host;
    }

    public AgentBridge getBridge() {
        return bridge;
    }

    /**
     * Forwards item method calls to the JS controller through the tab host.
     */
    @Override
    public void callMethod(String s, Object o) {
        getTabHost().callControllerMethod(s, o);
    }

    /**
     * A cell with one section and one row whose view is the tab bar. It sticks to the top at the
     * offset given in the JSON and reports exposure for the whole bar.
     */
    private class PicassoTabViewCell extends ShieldViewCell implements TopPositionProvider, ExposeFeature {
        public PicassoTabViewCell(Context context) {
            super(context);
        }

        @Override
        public int getRowCount(int i) {
            return 1;
        }

        @Override
        public int getViewType(int section, int row) {
            return 0;
        }

        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getSectionCount() {
            // Shows no section before painting has run, or while there are fewer tab titles than
            // minTabCount.
            if(mTabModuleInfo == null || tabStrArray.size() < minTabCount ){
                return 0;
            }
            return 1;
        }

        @Override
        public View onCreateView(ViewGroup parent, int viewType) {
            // Replaces tabModuleView, the field that setTabs, setSelected, setVisibility and the
            // hot-zone methods read.
            tabModuleView = new ShieldTabView(getContext());
            tabModuleView.setOnTabClickListener(new OnTabClickListener() {
                @Override
                public void onTabClick(int tabIndex, View view) {
                    // Maps the clicked tab to a tab index; a negative result is ignored. Otherwise
                    // the page scrolls to the first agent of that tab, using the view's
                    // auto-offset setting.
                    int index = tabModuleView.indexOfTab(tabIndex);
                    if(index >= 0){
                        setNeedAutoOffset(tabModuleView.getHoverTabAutoOffset());
                        scrollToFirstAgent(index);
                    }
                }
            });
            tabModuleView.setHoloAgent(PicassoTabAgent.this);

            return tabModuleView;
        }

        @Override
        public void updateView(View view, int section, int row, ViewGroup parent) {
            // Binds the current tab item before pushing the tab titles, so the titles render with
            // its width and gaps.
            tabModuleView.bindTabItem(mTabCellItem);
            setTabs();
        }

        /**
         * The sticky offset is the JSON "hoverOffset" converted from dp to px, and 0 before
         * painting. The cell sticks by itself, and each change of top stage is passed on to
         * setTopState.
         */
        @Override
        public TopPositionInfo getTopPositionInfo(CellType cellType, int section, int row) {
            TopPositionInfo info = new TopPositionInfo();
            int topPos = 0;
            if (mTabModuleInfo != null) {
                topPos = DisplayUtils.dpToPx(getContext(), mTabModuleInfo.optInt("hoverOffset"));
            }
            PageConfig config = new PageConfig();
            config.topOffset = topPos;
            info.offset = topPos;
            info.needAutoOffset = mTabModuleInfo.optBoolean("autoOffset");
            info.stickyMode = TopPositionProvider.StickyMode.SELF;
            info.scrollMode = TopPositionProvider.ScrollMode.NONE;
            info.topStageListener = new TopPositionProvider.TopStageListener() {
                @Override
                public void onTopStageChanged(CellType cellType, int section, int row, TopLinearLayoutManager.TopState state) {
                    setTopState(state);
                }
            };

            return info;
        }

        /**
         * Exposure is measured in pixels and counted at most once with no duration threshold. Each
         * report sends the JSON "viewMgeInfo" through PMViewUtils.
         */
        @Override
        public ExposeScope getExposeScope() {
            return ExposeScope.PX;
        }

        @Override
        public int maxExposeCount() {
            return 1;
        }

        @Override
        public long exposeDuration() {
            return 0;
        }

        @Override
        public long stayDuration() {
            return 0;
        }

        @Override
        public void onExposed(int section) {
            if (mTabModuleInfo != null) {
                PMViewUtils.exposeView(mTabModuleInfo.optJSONObject("viewMgeInfo"), getHostFragment().getActivity());
            }
        }

    }

}
