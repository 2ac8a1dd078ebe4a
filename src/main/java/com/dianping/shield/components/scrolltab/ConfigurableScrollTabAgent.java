package com.dianping.shield.components.scrolltab;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.AgentHost;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.components.TabComponent;
import com.dianping.shield.components.scrolltab.model.ScrollTabModel;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.shield.framework.ShieldAgentListConfig;
import com.dianping.shield.viewcell.ShieldViewCell;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab bar whose tabs switch pages of modules: the modules of the selected tab are placed below
 * the bar, those of the other tabs are not. Tabs share the page's whiteboard or each have their
 * own.
 */
public abstract class ConfigurableScrollTabAgent extends HoloAgent {
    private List<ScrollTabModel> tabs = new ArrayList<>();
    private final ArrayList<WhiteBoard> tabWhiteBoards = new ArrayList<>();
    private TabComponent tabWidget;
    private int minTabCount = 1;
    private int selected;
    private ShieldViewCell cell;

    public ConfigurableScrollTabAgent(Fragment fragment, AgentBridge bridge, PageContainerInterface pageContainer) {
        super(fragment, bridge, pageContainer);
    }

    /** The view of the tab bar. */
    public abstract View tabView();

    public void setTabWidget(TabComponent tabWidget) {
        this.tabWidget = tabWidget;
    }

    public void setMinTabCount(int minTabCount) {
        this.minTabCount = minTabCount;
    }

    /**
     * The tabs (their modules in rowTitles), the one selected first (-1: the first), whether tabs
     * share the page's whiteboard; a lazy page is built when its tab is selected (as all are).
     */
    public void setTabConfigs(List<ScrollTabModel> tabConfigs, int selectIndex, boolean shareWhiteBoard, boolean lazyLoad) {
        tabs = tabConfigs == null ? new ArrayList<ScrollTabModel>() : tabConfigs;
        tabWhiteBoards.clear();
        for (int n = 0; n < tabs.size(); n++) {
            tabWhiteBoards.add(shareWhiteBoard ? null : new WhiteBoard());
        }
        selected = selectIndex >= 0 && selectIndex < tabs.size() ? selectIndex : 0;
        if (tabWidget != null) {
            String[] ids = new String[tabs.size()];
            for (int n = 0; n < ids.length; n++) {
                ids[n] = tabs.get(n).getIndex();
            }
            tabWidget.setTabs(ids);
            if (ids.length > 0) {
                tabWidget.setSelected(selected);
            }
        }
        switchToPage(selected);
    }

    public void switchToPage(int page) {
        if (page < 0 || page >= tabs.size()) {
            return;
        }
        selected = page;
        if (tabWidget != null) {
            tabWidget.setSelected(page);
        }
        resetAgents(null);
        updateAgentCell();
    }

    /** The modules of a tab that has its own whiteboard use it. */
    @Override
    protected WhiteBoard whiteBoardForChildren() {
        return selected < tabWhiteBoards.size() ? tabWhiteBoards.get(selected) : null;
    }

    public int getSelectedIndex() {
        return selected;
    }

    /** The modules of the selected tab. */
    @Override
    public ArrayList<AgentListConfig> generaterConfigs() {
        ArrayList<AgentListConfig> configs = new ArrayList<>();
        if (selected >= tabs.size()) {
            return configs;
        }
        final ArrayList<ArrayList<AgentEntry>> groups = AgentConfigParser.getShieldConfig(tabs.get(selected).getRowTitles());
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

    /** One cell: the tab bar, once there are minTabCount tabs. */
    @Override
    public AgentHost getSectionCellInterface() {
        if (cell == null) {
            cell = new ShieldViewCell(getContext()) {
                @Override
                public int getSectionCount() {
                    return tabs.size() >= minTabCount && tabView() != null ? 1 : 0;
                }

                @Override
                public int getRowCount(int section) {
                    return 1;
                }

                @Override
                public int getViewType(int section, int row) {
                    return 0;
                }

                @Override
                public View onCreateView(ViewGroup parent, int viewType) {
                    View view = tabView();
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    return view;
                }

                @Override
                public void updateView(View view, int section, int row, ViewGroup parent) {
                }
            };
        }
        return cell;
    }
}
