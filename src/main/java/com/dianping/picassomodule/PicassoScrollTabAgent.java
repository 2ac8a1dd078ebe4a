/*
 * Builds a scrolling tab module from a JSON module description and drives a ShieldTabView as its
 * tab bar. painting parses the description into a TabBarItem, turns each Picasso VC view cell into
 * a PicassoVCInput, and computes those inputs asynchronously through an Rx observable. When
 * results arrive it writes them back into the cells and calls updateScrollTab, which binds the tab
 * bar and hands the models built by getTabConfigModel to the scroll-tab base class. When no cell
 * needs computing, painting updates at once instead. onCreate must run before painting, because it
 * creates the execution environment and the tab view that later steps dereference.
 */
package com.dianping.picassomodule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.gcdynamicmodule.items.TabBarItem;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.protocols.MethodCaller;
import com.dianping.gcdynamicmodule.views.ShieldTabView;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picasso.rx.PicassoSubscription;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMExecEnvironment;
import com.dianping.picassomodule.utils.PMScrollTabHostWrapper;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.utils.PicassoModuleDebug;
import com.dianping.picassomodule.utils.PicassoModuleDemoConfigs;
import com.dianping.picassomodule.widget.tab.OnTabClickListener;
import com.dianping.shield.components.scrolltab.ConfigurableScrollTabAgent;
import com.dianping.shield.components.scrolltab.model.ScrollTabModel;
import com.dianping.shield.components.TabComponent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class PicassoScrollTabAgent extends ConfigurableScrollTabAgent implements MethodCaller, TabComponent {
    /**
     * Set to false only while a computation started by painting is pending; both subscriber
     * callbacks set it back to true before updating the tab.
     */
    private boolean isFinishComputeViewInput = true;

    private JSONObject mTabModuleInfo;

    private ShieldTabView tabModuleView;

    private TabBarItem mTabCellItem;

    /**
     * Every input created by any painting call is appended here so that onDestroy can destroy it;
     * the shown code never removes entries.
     */
    private List<PicassoVCInput> vcInputList = new ArrayList<>();

    /**
     * Holds the computation for the latest painting call. The previous one is unsubscribed first,
     * so results for an older description cannot write into the newer cells.
     */
    private PicassoSubscription mSubscribeComputingVCModels;

    public PMExecEnvironment execEnvironment = new PMExecEnvironment(this);

    private List<ScrollTabModel> tabConfigModels;

    /**
     * These TabComponent methods forward to tabModuleView and do nothing until onCreate has
     * created it.
     */
    @Override
    public void setTabs(String[] strings) {
        if (tabModuleView != null) {
            tabModuleView.setTabs(strings);
        }
    }

    @Override
    public void setSelected(int i) {
        if (tabModuleView != null) {
            tabModuleView.setSelected(i);
        }
    }

    @Override
    public void setVisibility(int i) {
        if (tabModuleView != null) {
            tabModuleView.setVisibility(i);
        }
    }

    public void setOnTabClickedListener(TabComponent.OnTabClickedListener onTabClickedListener) {

    }

    public PicassoScrollTabAgent(Fragment fragment, AgentBridge bridge, PageContainerInterface host) {
        super(fragment, bridge, host);
    }

    @Override
    public View tabView() {
        return tabModuleView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each host this creator builds is a PMScrollTabHostWrapper bound to this agent and to the
        // requested script name.
        execEnvironment.create(new PMExecEnvironment.HostCreator() {
            @Override
            public com.dianping.picassocontroller.vc.PicassoVCHost create(String jsName) {
                return new PMScrollTabHostWrapper(getContext(), PicassoScrollTabAgent.this, jsName);
            }
        });

        if (tabModuleView == null) {
            tabModuleView = new ShieldTabView(getContext());
        }
        tabModuleView.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClick(int i, View view) {
                // A click switches pages only when the tab view reports the index as one of its
                // tabs.
                if (tabModuleView.indexOfTab(i) >= 0) {
                    switchToPage(i);
                }
            }
        });
        // Registers this agent as the base class's tab widget, so tab updates reach the forwarding
        // TabComponent methods above.
        setTabWidget(this);
        tabModuleView.setHoloAgent(this);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing before destroying the inputs stops a late onNext from touching destroyed
        // inputs.
        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
        }
        for (PicassoVCInput input: vcInputList) {
            input.destroy();
        }
        execEnvironment.destroy();
        super.onDestroy();
    }

    public void gotoLogin() {
        bridge.gotoLogin();
    }

    public void painting(JSONObject moduleInfo) {
        // Returns without a context, since creating inputs and looking up configs both need one.
        if (getContext() == null)
            return;
        mTabModuleInfo = moduleInfo;
        // 取消上个可视化模块计算结果的监听
        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
        }

        // 获取更新Tab时，变动的ScrollTab中的Cell集合
        List<CellItem> diffCellItems = setupComputingModuleStructAndGetDiffCellItems(moduleInfo);
        // Only cells of the PicassoVCView type need computed inputs; other cells are static and
        // are laid out as parsed.
        final List<CellItem> diffViewItemsForPicassoVCView = PMViewUtils.filterViewItemByViewType(diffCellItems, PMConstant.PicassoModuleViewType.PicassoVCView);

        // 获取到需要计算大小的View Active View
        final PicassoVCInput[] vcInputArray = createViewInputArrayForDiffViewItems(diffViewItemsForPicassoVCView);

        // 全部都是静态View，没有ActiveView，计算结束，立即更新总控模块
        if (vcInputArray == null || vcInputArray.length == 0) {
            setFinishComputeViewInput(true);
        }

        // 可视模块存在ActiveView，计算结束后更新总控模块
        if (vcInputArray != null && vcInputArray.length != 0) {
            setFinishComputeViewInput(false);
            // 开始计算
            mSubscribeComputingVCModels = PicassoVCInput.createObservable(getContext(), vcInputArray).subscribe(new PicassoSubscriber<List<PicassoVCInput>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    // On failure the tab is still bound, with the cells as parsed, so the module
                    // still appears.
                    throwable.printStackTrace();
                    setFinishComputeViewInput(true);
                    updateScrollTab();
                }

                @Override
                public void onNext(List<PicassoVCInput> computedVCInputs) {
                    setFinishComputeViewInput(true);

                    // 获取计算结果，更新ActiveViewItem
                    for (int i = 0; i < computedVCInputs.size(); i++) {
                        // Result i is written to cell i. This relies on
                        // createViewInputArrayForDiffViewItems having built input i from cell i of
                        // the same list.
                        CellItem cellItem = diffViewItemsForPicassoVCView.get(i);
                        cellItem.getItemModel().picassoVCInput = computedVCInputs.get(i);
                    }
                    if (isFinishComputeViewInput)
                        updateScrollTab();
                }
            });
        }

        // The minimum tab count is set only when the key is present; otherwise the base class
        // keeps its current value.
        if (mTabModuleInfo.has("minShowTabCount")) {
            setMinTabCount(mTabModuleInfo.optInt("minShowTabCount"));
        }

        // Rebuilds the tabConfigModels field that updateScrollTab reads; the returned list itself
        // is not used here.
        getTabConfigModel();

        // 如果是由纯静态ViewItem解析生成的ItemCell集合，则不会有执行computeVC的流程，不会触发updateScrollTab,从而导致总模块中不会有ScrollTab模块
        boolean isNeedForceUpdateScrollTab = vcInputArray == null || vcInputArray.length == 0;
        if (isNeedForceUpdateScrollTab) {
            updateScrollTab();
        }
    }

    private void updateScrollTab() {
        tabModuleView.bindTabItem(mTabCellItem);
        // lazyLoad defaults to true when the key is missing. A missing independentWhiteBoard reads
        // as false, so the third argument becomes true.
        boolean isLazyLoad = mTabCellItem.getConfig().has("lazyLoad") ? mTabCellItem.getConfig().optBoolean("lazyLoad"): true;
        setTabConfigs(tabConfigModels, mTabCellItem.selectIndex, !mTabCellItem.getConfig().optBoolean("independentWhiteBoard"), isLazyLoad);
    }

    private void setFinishComputeViewInput(boolean isFinishComputeViewInput) {
        this.isFinishComputeViewInput = isFinishComputeViewInput;
    }

    /**
     * Each non-null entry of tabConfigs becomes a ScrollTabModel whose id is the entry's index as
     * a string. With a null entry at index 1, the next model still gets the id "2". Row titles
     * come from the config manager by configKey, then from the demo configs, and finally from the
     * entry's own moduleKeys.
     */
    private List<ScrollTabModel> getTabConfigModel() {
        tabConfigModels = new ArrayList<>();
        JSONArray jsonArray = mTabModuleInfo.optJSONArray("tabConfigs");
        if (jsonArray == null || jsonArray.length() == 0) {
            return tabConfigModels;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject tabInfo = jsonArray.optJSONObject(i);
            if (tabInfo != null) {
                ScrollTabModel tabModel = new ScrollTabModel(String.valueOf(i), tabInfo.optString("title"));
                List<ArrayList<String>> configList = null;
                String configKey = tabInfo.optString("configKey");
                if (!TextUtils.isEmpty(configKey)) {
                    configList = com.dianping.eunomia.ModuleConfigManager.getInstance().getConfigList(getContext(), configKey);
                    if (configList == null || configList.size() == 0) {
                        configList = PicassoModuleDemoConfigs.getInstance().getAgentInfoList(configKey);
                    }
                }
                // 没有可用配置时使用Tab数据中的moduleKeys
                if (configList == null || configList.size() == 0) {
                    configList = PMUtils.changeJsonTwoDimensionData(tabInfo, "moduleKeys");
                }
                ArrayList<ArrayList<String>> rowTitles = new ArrayList<>();
                rowTitles.addAll(configList);
                tabModel.setRowTitles(rowTitles);
                JSONObject extraInfo = tabInfo.optJSONObject("extraInfo");
                if (extraInfo != null) {
                    // Gson with the raw HashMap type maps nested objects to maps and JSON numbers
                    // to Double, so 3 comes back as 3.0.
                    tabModel.setExtras(new Gson().fromJson(extraInfo.toString(), HashMap.class));
                }
                tabConfigModels.add(tabModel);
            }
        }
        return tabConfigModels;
    }

    /**
     * Replaces mTabCellItem with a fresh TabBarItem on each call and returns every cell parsed
     * from moduleInfo.
     */
    private List<CellItem> setupComputingModuleStructAndGetDiffCellItems(JSONObject moduleInfo) {
        List<CellItem> allViewItems = new ArrayList<>();
        mTabCellItem = new TabBarItem(PicassoScrollTabAgent.this);

        List<CellItem> cellItems = mTabCellItem.parseItems(moduleInfo);
        // 更新新数据
        allViewItems.addAll(cellItems);

        return allViewItems;
    }

    /**
     * Returns null for a null or empty list, and painting treats null the same as an empty array.
     * Otherwise it builds one input per cell in the same order, taking width from the item's row
     * and height from its section.
     */
    private PicassoVCInput[] createViewInputArrayForDiffViewItems(List<CellItem> picassoVCViewItems) {
        PicassoVCInput[] vcInputArray = null;
        if (picassoVCViewItems != null && picassoVCViewItems.size() != 0) {
            vcInputArray = new PicassoVCInput[picassoVCViewItems.size()];
            for (int i = 0; i < picassoVCViewItems.size(); i++) {
                CellItem cellItem = picassoVCViewItems.get(i);
                PicassoVCInput input = new PicassoVCInput();
                vcInputList.add(input);
                input.jsName = cellItem.getItemModel().identifier;
                input.width = cellItem.getItemModel().row;
                input.height = cellItem.getItemModel().section;
                // The script is looked up by its name in the environment's loaded scripts. In
                // debuggable builds, a non-empty debug script for the same name replaces it.
                input.jsContent = execEnvironment.mPicassoJsNameContentDic.get(input.jsName);

                // js调试
                if (PicassoManager.isDebuggable()) {
                    String debugJsContent = PicassoModuleDebug.getInstance().debugJsForName(input.jsName);
                    if (!TextUtils.isEmpty(debugJsContent))
                        input.jsContent = debugJsContent;
                }

                JSONObject viewDataJson = new JSONObject();
                try {
                    // viewData is parsed from the item's name string, and an empty name gives an
                    // empty object. If the name is malformed, the exception is swallowed before
                    // either key is put, so initData becomes "{}".
                    viewDataJson.put("viewData", TextUtils.isEmpty(cellItem.getItemModel().name) ? new JSONObject() : new JSONObject(cellItem.getItemModel().name));
                    viewDataJson.put("viewContext", cellItem.getItemModel().context);
                } catch (JSONException e) {
                }

                input.initData = viewDataJson.toString();

                PMViewUtils.setViewItemListener(cellItem, this);
                vcInputArray[i] = input;
            }
        }
        return vcInputArray;
    }

    public void addSubscription(Subscription subscription) {
        // Subscriptions are stored in the execution environment rather than on this agent.
        execEnvironment.mSubscriptionList.add(subscription);
    }

    public com.dianping.picassocontroller.vc.PicassoVCHost getTabHost() {
        return execEnvironment.host;
    }

    public AgentBridge getBridge() {
        return bridge;
    }

    /**
     * Actions are forwarded to the controller of the host created in onCreate, so this must not be
     * called before onCreate.
     */
    @Override
    public void callMethod(String action, Object obj) {
        getTabHost().callControllerMethod(action, obj);
    }
}
