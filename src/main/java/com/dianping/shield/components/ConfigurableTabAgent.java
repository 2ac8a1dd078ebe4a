package com.dianping.shield.components;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.agentsdk.pagecontainer.RecyclerPageContainer;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.components.model.TabConfigModel;
import com.dianping.shield.entity.ScrollNode;
import com.dianping.shield.entity.SectionPosition;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.shield.framework.ShieldAgentListConfig;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab bar whose tabs anchor groups of modules placed below it in the same page: a tab's click
 * scrolls to its first module, and while the page scrolls the tab of the module in the hot zone
 * (a band below the top, defineHotZone) is selected.
 */
public abstract class ConfigurableTabAgent extends HoloAgent {
    /** The hot zone (px from the page top) of the last definition. */
    protected SectionPosition hotZoneYRange = new SectionPosition(0, 0);
    /** The ids of the tabs shown. */
    protected List<String> tabStrArray = new ArrayList<>();
    protected int minTabCount = 1;
    private ArrayList<TabConfigModel> tabConfigs = new ArrayList<>();
    private TabComponent tabWidget;
    private boolean needAutoOffset;
    private int selectedIndex;
    private TopLinearLayoutManager.TopState topState = TopLinearLayoutManager.TopState.NORMAL;
    private RecyclerView observed;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            selectTabInHotZone(recyclerView);
        }
    };

    public ConfigurableTabAgent(Fragment fragment, AgentBridge bridge, PageContainerInterface pageContainer) {
        super(fragment, bridge, pageContainer);
    }

    /** The band (px from the page top) whose module selects its tab. */
    public SectionPosition defineHotZone() {
        return hotZoneYRange;
    }

    /** The band the tab bar itself covers while it hovers. */
    public SectionPosition defineStatusHotZone() {
        return hotZoneYRange;
    }

    public void setMinTabCount(int minTabCount) {
        this.minTabCount = minTabCount;
    }

    public void setTabWidgets(TabComponent tabWidget) {
        this.tabWidget = tabWidget;
    }

    public void setTabConfig(ArrayList<TabConfigModel> tabConfigModels) {
        tabConfigs = tabConfigModels == null ? new ArrayList<TabConfigModel>() : tabConfigModels;
        tabStrArray = new ArrayList<>();
        for (TabConfigModel model : tabConfigs) {
            tabStrArray.add(model.id);
        }
        if (selectedIndex >= tabStrArray.size()) {
            selectedIndex = 0;
        }
    }

    /** New tabs: their modules are placed again below the bar, which follows the page's scrolling. */
    public void resetTabConfig(ArrayList<TabConfigModel> tabConfigModels) {
        setTabConfig(tabConfigModels);
        startObserver();
        resetAgents(null);
        setTabs();
        updateAgentCell();
    }

    /** Shows the tabs and the selected one on the bar. */
    protected void setTabs() {
        if (tabWidget != null) {
            tabWidget.setTabs(tabStrArray.toArray(new String[0]));
            if (!tabStrArray.isEmpty()) {
                tabWidget.setSelected(selectedIndex);
            }
        }
    }

    /** The modules of the tabs, one group a tab. */
    @Override
    public ArrayList<AgentListConfig> generaterConfigs() {
        final ArrayList<ArrayList<AgentEntry>> groups = new ArrayList<>();
        for (TabConfigModel model : tabConfigs) {
            ArrayList<AgentEntry> group = new ArrayList<>();
            for (ArrayList<AgentEntry> row : AgentConfigParser.getShieldConfig(model.allModuleKeys)) {
                group.addAll(row);
            }
            groups.add(group);
        }
        ArrayList<AgentListConfig> configs = new ArrayList<>();
        configs.add(new ShieldAgentListConfig() {
            @Override
            public boolean shouldShow() {
                return true;
            }

            @Override
            public ArrayList<ArrayList<AgentEntry>> getAgentGroupConfig() {
                return groups;
            }
        });
        return configs;
    }

    public void setNeedAutoOffset(boolean needAutoOffset) {
        this.needAutoOffset = needAutoOffset;
    }

    /** Scrolls the first module of the tab at this place to just below the hovering bar. */
    public void scrollToFirstAgent(int index) {
        HoloAgent first = firstAgentOfTab(index);
        if (first != null) {
            selectedIndex = index;
            getFeature().scrollToNode(ScrollNode.create(first).autoOffset(needAutoOffset).inset(defineStatusHotZone().second));
        }
    }

    public void setTopState(TopLinearLayoutManager.TopState topState) {
        this.topState = topState;
    }

    public TopLinearLayoutManager.TopState getTopState() {
        return topState;
    }

    /** Follows the page's scrolling to select the tab of the module in the hot zone. */
    public void startObserver() {
        if (pageContainer instanceof RecyclerPageContainer && observed == null) {
            observed = ((RecyclerPageContainer) pageContainer).getRecyclerView();
            observed.addOnScrollListener(scrollListener);
        }
    }

    public void stopObserver() {
        if (observed != null) {
            observed.removeOnScrollListener(scrollListener);
            observed = null;
        }
    }

    private void selectTabInHotZone(RecyclerView recyclerView) {
        if (!(getHostCellManager() instanceof SectionRecyclerCellManager) || tabWidget == null) {
            return;
        }
        SectionRecyclerCellManager cells = (SectionRecyclerCellManager) getHostCellManager();
        hotZoneYRange = defineHotZone();
        View under = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2f, hotZoneYRange.second);
        int position = under == null ? -1 : recyclerView.getChildAdapterPosition(under);
        if (position < 0) {
            return;
        }
        int selected = -1;
        for (int n = 0; n < tabStrArray.size(); n++) {
            HoloAgent first = firstAgentOfTab(n);
            int start = first == null ? -1 : cells.getAgentPosition(first);
            if (start >= 0 && start <= position) {
                selected = n;
            }
        }
        if (selected >= 0 && selected != selectedIndex) {
            selectedIndex = selected;
            tabWidget.setSelected(selected);
        }
    }

    /** The first module (with cells) of a tab: the first child agent of its group. */
    private HoloAgent firstAgentOfTab(int tab) {
        if (!(getHostCellManager() instanceof SectionRecyclerCellManager) || tab < 0 || tab >= tabConfigs.size()) {
            return null;
        }
        SectionRecyclerCellManager cells = (SectionRecyclerCellManager) getHostCellManager();
        String prefix = index + "." + com.dianping.agentsdk.utils.AgentIdUtils.padNumber(tab,
                com.dianping.agentsdk.utils.AgentIdUtils.digitCount(tabConfigs.size())) + ".";
        for (HoloAgent agent : cells.getAgents()) {
            if (agent.index != null && agent.index.startsWith(prefix) && cells.getAgentPosition(agent) >= 0) {
                return agent;
            }
        }
        return null;
    }
}
