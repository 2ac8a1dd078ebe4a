package com.dianping.agentsdk.agent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dianping.agentsdk.framework.Agent;
import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.AgentHost;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.AgentViewHost;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.shield.component.widgets.container.ContainerThemePackage;
import com.dianping.shield.component.widgets.container.PageContainer;
import com.dianping.shield.component.widgets.ShieldTitleBar;
import com.dianping.shield.feature.ShieldFeature;
import com.meituan.android.singleton.FingerprintHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One module of a shield page. The page makes it (from its module config) with the fragment,
 * the page's bridge and its container, names it (index and module key), and hands its lifecycle
 * on; the agent draws its cells through {@link #getSectionCellInterface()}. An agent may itself
 * hold child agents ({@link #generaterConfigs()}), which the page places right after it.
 */
public class HoloAgent implements Agent {
    protected Fragment fragment;
    protected AgentBridge bridge;
    protected PageContainerInterface pageContainer;
    /** The place of the agent in the page, such as "03.005". */
    public String index;
    private String hostName;
    private HashMap arguments;
    private WhiteBoard ownWhiteBoard;

    public HoloAgent(Fragment fragment, AgentBridge bridge, PageContainerInterface pageContainer) {
        this.fragment = fragment;
        this.bridge = bridge;
        this.pageContainer = pageContainer;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Context getContext() {
        return fragment == null ? null : fragment.getContext();
    }

    public Fragment getHostFragment() {
        return fragment;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /** The extra information the page gave this agent (may be null). */
    public HashMap getArguments() {
        return arguments;
    }

    public void setArguments(HashMap arguments) {
        this.arguments = arguments;
    }

    /** A whiteboard of its own (a tab's), instead of the page's. */
    public void setWhiteBoard(WhiteBoard whiteBoard) {
        this.ownWhiteBoard = whiteBoard;
    }

    /** The whiteboard of this agent's child agents; null: the page's. */
    protected WhiteBoard whiteBoardForChildren() {
        return null;
    }

    /** The whiteboard the page gives a child agent of this one. */
    public WhiteBoard getChildWhiteBoard() {
        WhiteBoard own = whiteBoardForChildren();
        return own != null ? own : ownWhiteBoard;
    }

    public WhiteBoard getWhiteBoard() {
        return ownWhiteBoard != null ? ownWhiteBoard : bridge.getWhiteBoard();
    }

    /** The agent's cells; null: it shows none. */
    public AgentHost getSectionCellInterface() {
        return null;
    }

    public void updateAgentCell() {
        bridge.updateAgentCell(this);
    }

    /** The child agents of a container agent; null: it has none. */
    public ArrayList<AgentListConfig> generaterConfigs() {
        return null;
    }

    /** Builds the child agents again from {@link #generaterConfigs()}. */
    public void resetAgents(Bundle savedInstanceState) {
        bridge.resetAgentsOf(this);
    }

    public ShieldFeature getFeature() {
        return bridge.getFeature();
    }

    public AgentViewHost getHostCellManager() {
        return bridge.getHostCellManager();
    }

    public ContainerThemePackage getContainerThemePackage() {
        return pageContainer instanceof PageContainer ? ((PageContainer) pageContainer).getContainerThemePackage()
                : new ContainerThemePackage(new Rect(), new Rect());
    }

    public boolean isLogined() {
        return bridge.isLogin();
    }

    /** The device fingerprint (risk control reads it with requests). */
    public String fingerPrint() {
        return FingerprintHolder.getFingerprintManager().fingerprint();
    }

    public ShieldTitleBar getScTitleBar() {
        return bridge.getScTitleBar();
    }
}
