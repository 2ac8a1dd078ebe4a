/*
 * Builds a Shield playground page whose agents and whiteboard values come from shared preferences
 * and which, when launch params name a debug server, listens to it for script changes. onCreate
 * calls startServer, which gets its address from debugServer, then initWhiteboard and initModules,
 * which fill the whiteboard and the agents array. generaterDefaultConfigAgentList turns agents
 * into one agent list config and falls back to a demo module when agents is null. reset reloads
 * both settings before calling resetAgents, and onDestroy ends the debug subscription and closes
 * the logger.
 */
package com.dianping.picassomodule.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.picasso.PicassoManager;
import com.dianping.picassocontroller.debug.DebugManager;
import com.dianping.picassomodule.debug.PicassoModuleLogger;
import com.dianping.picassomodule.utils.PicassoDebugData;
import com.dianping.picassomodule.utils.PicassoModuleDebug;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.shield.framework.ShieldAgentListConfig;
import com.dianping.voyager.fragment.CommonShieldFragment;
import com.sankuai.meituan.android.ui.widget.ToastWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;
import rx.Subscription;

public class PMPlaygroundFragment extends CommonShieldFragment {
    private String server;

    private List<PMSettingFragment.WhiteBoardInfo> listWhiteboard = new ArrayList<PMSettingFragment.WhiteBoardInfo>();
    private List<String> listModules = new ArrayList<String>();
    private String[][] agents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startServer();
        initWhiteboard();
        initModules();
        // Shows a centered toast when the build is not debuggable; setup above still runs.
        if (!PicassoManager.isDebuggable()) {
            new ToastWidget(getActivity(), "请使用debug包进行调试", 0).setGravity(Gravity.CENTER).show();
        }
    }

    public void startServer() {
        server = debugServer();

        // server is null when neither token nor serverip is given, so no debug service starts and
        // mDebugSubscription stays null.
        if (!TextUtils.isEmpty(server)) {
            PicassoManager.startDebugServiceDomain(server);
            // Each event is parsed into PicassoDebugData and passed on as a changed JS file; the
            // subscription is kept so onDestroy can end it.
            mDebugSubscription = DebugManager.getInstance().getDebugEvents().subscribe(new Action1<JSONObject>() {
                @Override
                public void call(JSONObject event) {
                    PicassoDebugData debugData = PicassoDebugData.parseFromJson(event);
                    PicassoModuleDebug.getInstance().picassoJSFileChanged(debugData);
                }
            });
            DebugManager.getInstance().sendMessage("newconnection", 2);
        }
    }

    private Subscription mDebugSubscription;

    protected String debugServer() {
        String protocol = getStringParam("token");
        String server = getStringParam("serverip");
        String port = getStringParam("serverport");

        // The logger is only configured when both server and port are present; Integer.valueOf
        // throws NumberFormatException on a non-numeric port.
        if (!TextUtils.isEmpty(server) && !TextUtils.isEmpty(port)) {
            PicassoModuleLogger.getInstance().setArguments(server, Integer.valueOf(port));
        }
        if (TextUtils.isEmpty(protocol)) {
            if (!TextUtils.isEmpty(server)) {
                return "http://" + server;
            } else {
                return null;
            }
        }

        return protocol;
    }

    @Override
    public void onDestroy() {
        // Needed because startServer only subscribes when an address was found.
        if (mDebugSubscription != null) {
            mDebugSubscription.unsubscribe();
            mDebugSubscription = null;
        }
        PicassoModuleLogger.getInstance().close();
        super.onDestroy();
    }

    public void reset() {
        initWhiteboard();
        initModules();
        resetAgents(null);
    }

    private void initWhiteboard() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.dianping.picassomodule.settings", Context.MODE_PRIVATE);
        String strWhiteboard = sharedPreferences.getString("picasso_modules_playground_whiteboard", "");
        // The preference holds comma-separated "key/value" pairs; an empty preference splits to
        // one empty string, which is skipped.
        List<String> listWhiteboardStr = Arrays.asList(strWhiteboard.split(","));
        listWhiteboard = new ArrayList<PMSettingFragment.WhiteBoardInfo>();
        for (String whiteboardStr : listWhiteboardStr) {
            if (!TextUtils.isEmpty(whiteboardStr)) {
                String[] arraryWhiteboard = whiteboardStr.split("/");
                // Entries without exactly one slash, such as "a" or "a/b/c", are ignored.
                if (arraryWhiteboard.length == 2) {
                    getWhiteBoard().putString(arraryWhiteboard[0], arraryWhiteboard[1]);
                }
            }
        }
    }

    private void initModules() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.dianping.picassomodule.settings", Context.MODE_PRIVATE);
        String strModules = sharedPreferences.getString("picasso_modules_playground_modules", "");
        if(!TextUtils.isEmpty(strModules)) {
            String[] array = strModules.split(",");
            listModules = new ArrayList<String>();
            for (String module : array) {

                // Only one leading slash is stripped, e.g. "/Demo/mod" becomes "Demo/mod".
                if (module.indexOf('/') == 0) {
                    listModules.add(module.substring(1));
                } else {
                    listModules.add(module);
                }
            }
        } else {
            listModules = new ArrayList<String>();
        }
        // Null here makes generaterDefaultConfigAgentList use its demo module.
        if (listModules.size() == 0) {
            agents = null;
        } else {
            // Each module becomes its own one-element row.
            agents = new String[listModules.size()][1];
            for (int i = 0; i < listModules.size(); i++) {
                agents[i] = new String[]{listModules.get(i)};
            }
        }
    }

    @Override
    protected ArrayList<AgentListConfig> generaterDefaultConfigAgentList() {
        List<List<String>> agentInfoList = new ArrayList<List<String>>();;
        if (agents == null) {
            // The fallback is stored in the field, so later calls keep it until initModules runs
            // again.
            agents = new String[][]{
                    new String[]{"PicassoModuleDemo/picasso_module_demo_welcome_module"}
            };
        }
        String[] module = null;
        List<String> tmpList = null;
        // Copies each row of agents into a list so AgentConfigParser can build the Shield agent
        // groups from it.
        for (int i = 0; i < agents.length; i++) {
            module = agents[i];
            tmpList = new ArrayList<String>();
            for (int j = 0; j < module.length; j++) {
                tmpList.add(module[j]);
            }
            agentInfoList.add(tmpList);
        }
        final List<List<String>> finalAgentInfoList = agentInfoList;

        ArrayList<AgentListConfig> result = new ArrayList<AgentListConfig>();
        if (finalAgentInfoList != null) {
            // One config that always shows and builds its agent groups from the captured list.
            result.add(new ShieldAgentListConfig() {
                @Override
                public boolean shouldShow() {
                    return true;
                }

                @Override
                public ArrayList<ArrayList<AgentEntry>> getAgentGroupConfig() {
                    return AgentConfigParser.getShieldConfig(finalAgentInfoList);
                }
            });
        }

        return result;
    }

}
