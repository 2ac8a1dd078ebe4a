/*
 * Shows a debug screen that lists one kind of agent configuration problem, chosen by the wrongType
 * argument, and can report that list through CodeLogBridge. onCreateView builds the list and the
 * buttons, then posts loadWrongData. For types 1 to 3, loadWrongData runs one of three checks that
 * compare the global agent registry from AgentsRegisterMapping with module keys parsed from the
 * modulesConfig argument. The resulting map is kept in wrongItems for upload and copied into
 * items, which WrongAdapter renders. The upload button turns wrongItems into JSON and logs it in
 * pieces of up to 8000 characters.
 */
package com.dianping.shield.debug;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.eunomia.ModulesConfig;
import com.dianping.model.KV;
import com.dianping.shield.AgentRegisterKey;
import com.dianping.shield.AgentsRegisterMapping;
import com.dianping.shield.R;
import com.dianping.shield.bridge.CodeLogBridge;
import com.dianping.shield.framework.AgentEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugAgentWrongListFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Rows shown by WrongAdapter, copied from wrongItems by loadWrongData; each pair is a reported
     * key or message and its path, which may be empty.
     */
    private List<Pair<String, String>> items = new ArrayList<>();
    private WrongAdapter adapter;
    /**
     * Result of the check chosen by wrongType; kept so the upload button serializes the same data
     * the list shows.
     */
    private HashMap<String, String> wrongItems;
    private HashMap<AgentRegisterKey, AgentEntry> agentMap;
    /**
     * Hint text from the arguments; when empty, every row hides its hint, key label and path label
     * views.
     */
    private String wrongHint;
    /**
     * Selects the check (1 class loading, 2 config keys with no local mapping, 3 registered agents
     * with no config key) and the flag used on upload.
     */
    private int wrongType;
    private View rootView;
    /**
     * Main-thread handler used to defer the scan until onCreateView has returned.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TextView loadingText;
    /**
     * Module configuration from the arguments; when null or not present, checks 2 and 3 find
     * nothing.
     */
    private ModulesConfig modulesConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the support action bar when one exists; the layout supplies its own back button,
        // title and upload control.
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
        rootView = inflater.inflate(R.layout.shield_debug_wrong_list_layout, container, false);
        loadingText = (TextView) rootView.findViewById(R.id.loading_text);
        // setupRecycler must run before the posted scan, because loadWrongData uses recyclerView
        // and adapter.
        setupRecycler(rootView);
        bindButtons(rootView);
        // The scan runs in a later main-thread message instead of inside onCreateView, so the view
        // returned here is fully set up first; it still runs on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadWrongData();
            }
        });
        return rootView;
    }

    private void loadWrongData() {
        Bundle bundle = getArguments();
        // The fragment arguments must be set, since modulesConfig, wronghint and wrongType are all
        // read from them.
        modulesConfig = bundle.getParcelable("modulesConfig");
        agentMap = AgentsRegisterMapping.getInstance().getGlobalAgentMap();
        wrongHint = bundle.getString("wronghint");
        wrongType = bundle.getInt("wrongType");

        switch (wrongType) {
            case 1:
                wrongItems = findClassErrors(agentMap);
                break;
            case 2:
                wrongItems = findMissingMappings();
                break;
            case 3:
                wrongItems = findUnmatched(agentMap);
                break;
            default:
                break;
        }
        // Entries are copied in HashMap iteration order, so the rows are not sorted.
        for (Map.Entry<String, String> entry : wrongItems.entrySet()) {
            items.add(new Pair<String, String>(entry.getKey(), entry.getValue()));
        }
        {
            // One post is queued after the scan. It refreshes the list and hides the loading
            // text, even when nothing wrong is found.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    loadingText.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setupRecycler(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.wrong_recyclerview);
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        adapter = new WrongAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void bindButtons(View rootView) {
        final ImageView backBtn = (ImageView) rootView.findViewById(R.id.debug_backBtn);
        final TextView upload = (TextView) rootView.findViewById(R.id.debug_upload);
        final TextView title = (TextView) rootView.findViewById(R.id.debug_title);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the host activity, as if the system back key were pressed.
                getActivity().onBackPressed();
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The notice dialog has no click handler, and the logging below runs whether or
                // not it is dismissed.
                new AlertDialog.Builder(getContext())
                        .setItems(new String[]{"配置错误信息已上报"}, null)
                        .show();

                String desc = "";
                String flag = "";
                // Each known type maps to a description and a flag; the flag becomes the top-level
                // JSON key and prefixes every logged piece.
                switch (wrongType) {
                    case 1:
                        desc = "本地path路径映射成class错误";
                        flag = "ClassMappingError";
                        break;
                    case 3:
                        desc = "本地注册 接口没有key下发";
                        flag = "RemoteNokeyMappingError";
                        break;
                    case 2:
                        desc = "接口有key下发 本地无映射";
                        flag = "LocalNoContentMappingError";
                        break;
                    default:
                        break;
                }

                CodeLogBridge codeLogBridge = new CodeLogBridge();

                int maxSize = 8000;
                // buildJson nests wrongItems under the flag, so even an empty result gives a
                // non-empty string and at least one piece.
                final String jsonString = buildJson(flag);

                // Report the JSON in chunks of at most maxSize characters
                int uploadTimes = (int) Math.ceil((double) jsonString.length() / maxSize);
                // For a 17000-character string, uploadTimes is ceil(17000 / 8000) = 3, giving
                // pieces 0–8000, 8000–16000 and 16000–17000.
                for (int i = 0; i < uploadTimes; i++) {
                    if (i >= uploadTimes) {
                        break;
                    }
                    // end is capped at the string length, so the last piece may be shorter than
                    // maxSize.
                    int end = jsonString.length() > maxSize * (i + 1) ? maxSize * (i + 1) : jsonString.length();
                    // Both the message and the description carry the index i, so the pieces can be
                    // put back in order.
                    codeLogBridge.log(DebugAgentWrongListFragment.this.getClass(), flag + "第" + i + "个" + jsonString.substring(maxSize * i, end), desc + "第" + i + "个");
                }

            }
        });
    }

    /**
     * The parameter is the flag string, not the wrongType field it shadows. The result has the
     * form {flag: {key: value, ...}}; on JSONException the stack trace is printed and the object
     * is returned as it stands.
     */
    private String buildJson(String wrongType) {
        JSONObject json = new JSONObject();
        try {
            json.put(wrongType, new JSONObject(wrongItems));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds a 2-pixel gap below every row and no other spacing.
            outRect.set(0, 0, 0, 2);
        }
    }

    /**
     * Reports each registered agent whose key appears in no config item's comma-separated keys,
     * mapping that key to the agent's canonical class name or, if it has no class, to its path.
     * For example, keys "a,b" match agents keyed a or b, while an agent keyed c is reported.
     */
    private HashMap<String, String> findUnmatched(HashMap<AgentRegisterKey, AgentEntry> agentMap) {
        HashMap<String, String> wrongList = new HashMap<>();
        if (modulesConfig != null) {
            KV[] kvs;
            if (!modulesConfig.present) {
                kvs = new KV[0];
            } else {
                kvs = modulesConfig.configs;
            }
            if (kvs.length > 0) {
                List<ModuleKeyItem> keyList = com.dianping.shield.debug.ModuleKeyParser.parse(kvs);
                for (Map.Entry<AgentRegisterKey, AgentEntry> entry : agentMap.entrySet()) {
                    boolean isMatched = false;
                    // After a match, the inner break leaves only the key loop; the remaining items
                    // are still scanned but cannot reset isMatched.
                    for (ModuleKeyItem item : keyList) {
                        String identify = item.name;
                        String keys = item.keys;
                        List<String> keyset;
                        // Items with empty keys can never match, so they are skipped.
                        if (!TextUtils.isEmpty(keys)) {
                            keyset = Arrays.asList(keys.split(","));
                        } else {
                            continue;
                        }
                        for (String key : keyset) {
                            if (TextUtils.equals(entry.getKey().key, key)) {
                                isMatched = true;
                                break;
                            }
                        }
                    }
                    if (!isMatched) {
                        String agentPath = entry.getValue().agentClass != null ? entry.getValue().agentClass.getCanonicalName() : entry.getValue().agentPath;
                        wrongList.put(entry.getKey().key, agentPath);
                    }
                }
            }
        }
        return wrongList;
    }

    private class WrongAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createHolder, so the cast to WrongViewHolder holds.
            bindHolder((WrongViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void bindHolder(WrongViewHolder holder, int position) {
            // The item view was inflated without a parent and so has no layout params; these make
            // it fill the list width.
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (TextUtils.isEmpty(wrongHint)) {
                holder.keyText.setVisibility(View.GONE);
                holder.pathNameText.setVisibility(View.GONE);
                holder.hintText.setVisibility(View.GONE);
            } else {
                holder.hintText.setText(wrongHint);
            }
            holder.valueText.setText(items.get(position).first);
            // A row with a path shows the path below the key; a row without one, as produced by
            // findMissingMappings, shows the message in larger red text instead.
            if (!TextUtils.isEmpty(items.get(position).second)) {
                holder.pathValueText.setText(items.get(position).second);
                holder.pathValueText.setVisibility(View.VISIBLE);
            } else {
                holder.valueText.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.holo_red_dark));
                holder.valueText.setTextSize(16);
                holder.pathValueText.setVisibility(View.GONE);
            }
        }

        public WrongViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the root's layout params, which is why bindHolder
            // sets the width afterwards.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.shield_debug_wrong_config_itemview, null);
            WrongViewHolder holder = null;
            if (holder == null) {
                holder = new WrongViewHolder(itemView);
                holder.hintText = (TextView) itemView.findViewById(R.id.wrong_hint);
                holder.valueText = (TextView) itemView.findViewById(R.id.key_value);
                holder.keyText = (TextView) itemView.findViewById(R.id.key);
                holder.pathNameText = (TextView) itemView.findViewById(R.id.module_path_name);
                holder.pathValueText = (TextView) itemView.findViewById(R.id.module_path_value);
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class WrongViewHolder extends RecyclerView.ViewHolder {
        public TextView hintText;
        public TextView valueText;
        public TextView keyText;
        public TextView pathNameText;
        public TextView pathValueText;

        public WrongViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reports each key listed in the config that has no usable local agent: either no entry, or an
     * entry with neither a class nor a non-empty path. The result key is a readable message naming
     * the config item and the key, and the value is empty, so the row renders in red.
     */
    private HashMap<String, String> findMissingMappings() {
        HashMap<String, String> wrongList = new HashMap<>();
        if (modulesConfig != null) {
            KV[] kvs;
            if (!modulesConfig.present) {
                kvs = new KV[0];
            } else {
                kvs = modulesConfig.configs;
            }
            if (kvs.length > 0) {
                List<ModuleKeyItem> keyList = com.dianping.shield.debug.ModuleKeyParser.parse(kvs);
                for (ModuleKeyItem item : keyList) {
                    String identify = item.name;
                    List<String> keyset;
                    String keys = item.keys;
                    if (!TextUtils.isEmpty(keys)) {
                        keyset = Arrays.asList(keys.split(","));
                    } else {
                        continue;
                    }
                    for (String key : keyset) {
                        AgentEntry entry = AgentsRegisterMapping.getInstance().getAgent(key);
                        boolean isPathMatched = entry != null ? (entry.agentClass != null || !TextUtils.isEmpty(entry.agentPath)) : false;
                        // A key equal to "|" is never reported.
                        if (!"|".equals(key) && !isPathMatched) {
                            wrongList.put("配置(" + identify + ")中:\n" + key + "未找到本地映射", "");
                        }
                    }
                }
            }
        }
        return wrongList;
    }

    /**
     * Tries to load each agentPath by name. An agent registered only by class is skipped, while one
     * with neither a class nor a path is reported.
     */
    private HashMap<String, String> findClassErrors(HashMap<AgentRegisterKey, AgentEntry> agentMap) {
        HashMap<String, String> wrongList = new HashMap<>();
        for (Map.Entry<AgentRegisterKey, AgentEntry> entry : agentMap.entrySet()) {
            String path = "";
            try {
                if (!TextUtils.isEmpty(entry.getValue().agentPath)) {
                    path = entry.getValue().agentPath;
                } else {
                    path = "";
                    if (entry.getValue().agentClass != null) {
                        continue;
                    }
                }
                // Class.forName throws for an unknown or empty name, and any Exception records the
                // agent key with the attempted path and a failure suffix.
                Class.forName(path);
            } catch (Exception e) {
                wrongList.put(entry.getKey().key, path + "映射失败");
            }
        }
        return wrongList;
    }
}
