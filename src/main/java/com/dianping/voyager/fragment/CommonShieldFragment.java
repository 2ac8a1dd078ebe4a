package com.dianping.voyager.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.AgentViewHost;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.agentsdk.utils.AgentIdUtils;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.component.widgets.container.ContainerHost;
import com.dianping.shield.component.widgets.ShieldTitleBar;
import com.dianping.shield.component.widgets.TitleBarProvider;
import com.dianping.shield.feature.ShieldFeature;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.shield.framework.ShieldAgentListConfig;
import com.dianping.voyager.widgets.container.PullToRefreshBase;
import com.meituan.passport.UserCenter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The fragment that shield pages are built on. It holds the page's agents (built from its agent
 * list config, in page order, a container agent's children right after it), hands them its
 * lifecycle, shows their cells in its page container below its title bar, and is the agents'
 * bridge to the page: whiteboard, login, features and title bar.
 */
public class CommonShieldFragment extends Fragment implements AgentBridge, TitleBarProvider {
    protected CommonPageContainer pageContainer;
    private PageContainerInterface container;
    private AgentViewHost cellManager;
    private final WhiteBoard whiteBoard = new WhiteBoard();
    private final ArrayList<HoloAgent> agents = new ArrayList<>();
    private ArrayList<ArrayList<AgentEntry>> shieldConfig;
    private ShieldTitleBar titleBar;
    private boolean resumed;
    private Subscription loginSubscription;

    /** The page's container; a CommonPageContainer unless a page makes another. */
    public PageContainerInterface<?> initializePageContainer() {
        return new CommonPageContainer(getContext());
    }

    /** What lays the agents' cells out in the container. */
    public AgentViewHost<?> initCellManager() {
        return new SectionRecyclerCellManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = initializePageContainer();
        if (container instanceof CommonPageContainer) {
            pageContainer = (CommonPageContainer) container;
        }
        cellManager = initCellManager();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new ShieldTitleBar(getContext());
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * getResources().getDisplayMetrics().density)));
        FrameLayout body = new FrameLayout(getContext());
        body.addView(container.onCreateView(inflater, body, savedInstanceState));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (container.getAgentContainerView() instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) container.getAgentContainerView();
            cellManager.attachContainer(recyclerView);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    titleBar.onScrollOffset(view.computeVerticalScrollOffset());
                }
            });
        }
        if (pageContainer != null) {
            if (cellManager instanceof ShieldFeature) {
                pageContainer.setCellFeature((ShieldFeature) cellManager);
            }
            // a pull on the list asks the modules to refresh
            pageContainer.setOnRefreshListener(new ContainerHost.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshBase refreshView) {
                    whiteBoard.putBoolean("refresh", true);
                    refreshView.completeRefresh(true);
                }
            });
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resetAgents(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        for (HoloAgent agent : new ArrayList<>(agents)) {
            agent.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        for (HoloAgent agent : new ArrayList<>(agents)) {
            agent.onPause();
        }
    }

    @Override
    public void onDestroy() {
        for (HoloAgent agent : new ArrayList<>(agents)) {
            agent.onDestroy();
        }
        agents.clear();
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (HoloAgent agent : new ArrayList<>(agents)) {
            agent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The agent list of the page: by default the module config set with setShieldConfigInfo. */
    protected ArrayList<AgentListConfig> generaterDefaultConfigAgentList() {
        ArrayList<AgentListConfig> configs = new ArrayList<>();
        if (shieldConfig != null) {
            final ArrayList<ArrayList<AgentEntry>> groups = shieldConfig;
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
        }
        return configs;
    }

    public void setShieldConfigInfo(ArrayList<ArrayList<AgentEntry>> shieldConfig) {
        this.shieldConfig = shieldConfig;
    }

    public void resetAgents() {
        resetAgents((Bundle) null);
    }

    /**
     * Builds the page's agents again: an agent whose name and class stay is kept; the others are
     * made (and created, and resumed on a resumed page) or destroyed.
     */
    public void resetAgents(Bundle savedInstanceState) {
        if (getContext() == null) {
            return;
        }
        ArrayList<HoloAgent> next = new ArrayList<>();
        addAgents(next, generaterDefaultConfigAgentList(), "", null, savedInstanceState);
        for (HoloAgent old : agents) {
            if (!next.contains(old)) {
                if (resumed) {
                    old.onPause();
                }
                old.onDestroy();
            }
        }
        agents.clear();
        agents.addAll(next);
        if (cellManager != null) {
            cellManager.reset();
            for (HoloAgent agent : agents) {
                cellManager.addCell(agent);
            }
            cellManager.updateCells(null, null, null);
        }
    }

    private void addAgents(ArrayList<HoloAgent> into, ArrayList<AgentListConfig> configs, String prefix, HoloAgent parent, Bundle savedInstanceState) {
        ArrayList<ArrayList<AgentEntry>> groups = null;
        if (configs != null) {
            for (AgentListConfig config : configs) {
                if (config != null && config.shouldShow()) {
                    groups = config.getAgentGroupConfig();
                    break;
                }
            }
        }
        if (groups == null) {
            return;
        }
        for (int g = 0; g < groups.size(); g++) {
            ArrayList<AgentEntry> group = groups.get(g);
            for (int n = 0; group != null && n < group.size(); n++) {
                AgentEntry entry = group.get(n);
                String index = prefix + AgentIdUtils.padNumber(g, AgentIdUtils.digitCount(groups.size())) + "."
                        + AgentIdUtils.padNumber(n, AgentIdUtils.digitCount(group.size()));
                HoloAgent agent = agentFor(entry, index, parent, savedInstanceState);
                if (agent != null) {
                    into.add(agent);
                    addAgents(into, agent.generaterConfigs(), index + ".", agent, savedInstanceState);
                }
            }
        }
    }

    private HoloAgent agentFor(AgentEntry entry, String index, HoloAgent parent, Bundle savedInstanceState) {
        String hostName = index + entry.key;
        for (HoloAgent agent : agents) {
            if (hostName.equals(agent.getHostName()) && agent.getClass().getName().equals(className(entry))) {
                return agent;
            }
        }
        try {
            Class<?> cls = entry.agentClass != null ? entry.agentClass : Class.forName(entry.agentPath);
            Constructor<?> constructor = cls.getConstructor(Fragment.class, AgentBridge.class, PageContainerInterface.class);
            HoloAgent agent = (HoloAgent) constructor.newInstance(this, this, container);
            agent.index = index;
            agent.setHostName(hostName);
            if (parent != null) {
                agent.setWhiteBoard(parent.getChildWhiteBoard());
            }
            agent.onCreate(savedInstanceState);
            if (resumed) {
                agent.onResume();
            }
            return agent;
        } catch (Exception e) {
            // a module whose agent can't be made is left out of the page
            return null;
        }
    }

    private static String className(AgentEntry entry) {
        return entry.agentClass != null ? entry.agentClass.getName() : entry.agentPath;
    }

    @Override
    public void resetAgentsOf(HoloAgent agent) {
        resetAgents((Bundle) null);
    }

    @Override
    public void updateAgentCell(HoloAgent agent) {
        if (cellManager instanceof SectionRecyclerCellManager) {
            ((SectionRecyclerCellManager) cellManager).updateAgentCell(agent);
        } else if (cellManager != null) {
            cellManager.updateCells(null, null, null);
        }
    }

    @Override
    public AgentViewHost getHostCellManager() {
        return cellManager;
    }

    @Override
    public ShieldFeature getFeature() {
        return pageContainer != null ? pageContainer : cellManager instanceof ShieldFeature ? (ShieldFeature) cellManager : null;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return whiteBoard;
    }

    @Override
    public boolean isLogin() {
        return UserCenter.getInstance(getContext()).isLogin();
    }

    /**
     * Opens the login screen; its outcome goes to the "qm_login" message handlers of the
     * whiteboard (true: logged in, false: cancelled).
     */
    @Override
    public void gotoLogin() {
        UserCenter userCenter = UserCenter.getInstance(getContext());
        if (loginSubscription == null) {
            loginSubscription = userCenter.loginEventObservable().subscribe(new Action1<UserCenter.LoginEvent>() {
                @Override
                public void call(UserCenter.LoginEvent event) {
                    if (event.type == UserCenter.LoginEventType.login) {
                        whiteBoard.queryMessage("qm_login", true);
                    } else if (event.type == UserCenter.LoginEventType.cancel) {
                        whiteBoard.queryMessage("qm_login", false);
                    }
                }
            });
        }
        userCenter.startLoginActivity(getActivity() != null ? getActivity() : getContext());
    }

    /** A parameter of the page: the fragment's argument, else the query parameter of its link. */
    public String getStringParam(String name) {
        if (getArguments() != null && getArguments().get(name) != null) {
            return String.valueOf(getArguments().get(name));
        }
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        if (uri != null && uri.isHierarchical() && uri.getQueryParameter(name) != null) {
            return uri.getQueryParameter(name);
        }
        Object extra = intent.getExtras() == null ? null : intent.getExtras().get(name);
        return extra == null ? null : String.valueOf(extra);
    }

    public int getIntParam(String name, int defaultValue) {
        String value = getStringParam(name);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public ShieldTitleBar getScTitleBar() {
        return titleBar;
    }

    @Override
    public void showTitlebar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideTitlebar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    /** A transparent bar takes its background only as the page scrolls. */
    public void setIsTransparentTitleBar(boolean transparent) {
        if (titleBar != null) {
            titleBar.setTransparent(transparent);
        }
    }

    @Override
    public void setTitlebarBackground(Drawable drawable) {
        if (titleBar != null) {
            titleBar.setBarBackground(drawable);
        }
    }

    @Override
    public void setTitleCustomView(View view, boolean fillWidth, boolean hideTitle) {
        if (titleBar != null) {
            titleBar.setTitleCustomView(view);
        }
    }

    @Override
    public void addRightViewItem(View view, String tag, View.OnClickListener listener) {
        if (titleBar != null) {
            titleBar.addRightViewItem(view, tag, listener);
        }
    }

    @Override
    public void removeAllRightViewItem() {
        if (titleBar != null) {
            titleBar.removeAllRightViewItem();
        }
    }
}
