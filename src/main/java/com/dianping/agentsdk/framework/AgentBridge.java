package com.dianping.agentsdk.framework;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.shield.component.widgets.ShieldTitleBar;
import com.dianping.shield.feature.ShieldFeature;

/**
 * What the page (the fragment holding the agents) offers its agents: the shared whiteboard,
 * login, redrawing and rebuilding agents, the page features and the title bar.
 */
public interface AgentBridge {
    WhiteBoard getWhiteBoard();

    boolean isLogin();

    void gotoLogin();

    /** The agent's cells changed: the page draws them again. */
    void updateAgentCell(HoloAgent agent);

    /** The agents of the page (and the child agents of its container agents) are built again. */
    void resetAgentsOf(HoloAgent agent);

    AgentViewHost getHostCellManager();

    ShieldFeature getFeature();

    ShieldTitleBar getScTitleBar();

    void showTitlebar();

    void hideTitlebar();

    void setTitlebarBackground(Drawable drawable);

    void setTitleCustomView(View view, boolean fillWidth, boolean hideTitle);

    void addRightViewItem(View view, String tag, View.OnClickListener listener);

    void removeAllRightViewItem();
}
