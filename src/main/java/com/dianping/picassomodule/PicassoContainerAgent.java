package com.dianping.picassomodule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.eunomia.ModuleConfigManager;
import com.dianping.gcdynamicmodule.protocols.MethodCaller;
import com.dianping.picassomodule.utils.PMContainerHostWrapper;
import com.dianping.picassomodule.utils.PMExecEnvironment;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PicassoModuleDemoConfigs;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.shield.framework.ShieldAgentListConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Agent that hosts a group of child agents whose layout is chosen in painting, and forwards
 * controller method calls to its Picasso host.
 */
public class PicassoContainerAgent extends HoloAgent implements MethodCaller {
    private ArrayList<ArrayList<AgentEntry>> shieldConfig;

    public PMExecEnvironment execEnvironment = new PMExecEnvironment(this);

    public PicassoContainerAgent(Fragment fragment, AgentBridge bridge, PageContainerInterface host) {
        super(fragment, bridge, host);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The host is built through this callback with a script name, and the wrapper gets this
        // agent as its owner.
        execEnvironment.create(new PMExecEnvironment.HostCreator() {
            @Override
            public com.dianping.picassocontroller.vc.PicassoVCHost create(String jsName) {
                return new PMContainerHostWrapper(getContext(), PicassoContainerAgent.this, jsName);
            }
        });
    }

    @Override
    public void onDestroy() {
        execEnvironment.destroy();
        super.onDestroy();
    }

    /**
     * Config sources in order: the config list for configKey, then the demo configs for the same
     * key, then moduleKeys from the module data. Does nothing while the agent has no context.
     */
    public void painting(JSONObject tablInfo) {
        if (getContext() == null)
            return;
        List<ArrayList<String>> configList = null;
        String configKey = tablInfo.optString("configKey");
        if (!TextUtils.isEmpty(configKey)) {
            configList = ModuleConfigManager.getInstance().getConfigList(getContext(), configKey);
            if (configList == null || configList.size() == 0) {
                configList = PicassoModuleDemoConfigs.getInstance().getAgentInfoList(configKey);
            }
        }
        // 没有可用配置时使用模块数据中的moduleKeys
        if (configList == null || configList.size() == 0) {
            configList = PMUtils.changeJsonTwoDimensionData(tablInfo, "moduleKeys");
        }
        // Null when the whiteboard holds no entry for this key. A non-null value is cast to
        // HashMap.
        HashMap abTestInfo = getWhiteBoard().getData("dr_abTestInfo") != null ? (HashMap) getWhiteBoard().getData("dr_abTestInfo") : null;
        ArrayList<ArrayList<AgentEntry>> temps = AgentConfigParser.getShieldConfig(configList, abTestInfo);
        // Replaced by a new list on every call, so after the first painting the agent groups are
        // never null, only empty when the parser returns null.
        shieldConfig = new ArrayList<>();
        if (temps != null) {
            shieldConfig.addAll(temps);
        }
        // Called only after shieldConfig is replaced, so the config handed out by generaterConfigs
        // already holds the new groups.
        resetAgents(null);
    }

    @Override
    public ArrayList<AgentListConfig> generaterConfigs() {
        ArrayList<AgentListConfig> configActions = new ArrayList<>();
        // Always shown. getAgentGroupConfig reads the field on each call, so a later painting
        // changes the groups without a new config object. It returns null before the first
        // painting.
        configActions.add(new ShieldAgentListConfig() {
            @Override
            public boolean shouldShow() {
                return true;
            }

            @Override
            public ArrayList<ArrayList<AgentEntry>> getAgentGroupConfig() {
                return shieldConfig;
            }
        });

        return configActions;
    }

    public com.dianping.picassocontroller.vc.PicassoVCHost getContainerHost() {
        return execEnvironment.host;
    }

    @Override
    public void callMethod(String action, Object obj) {
        getContainerHost().callControllerMethod(action, obj);
    }
}
