/*
 * Keeps one lazily created, process-wide store of debug scripts keyed by layout name. The store is
 * filled by picassoJSFileChanged and read by debugJsForName and getPicassoModules. A later entry
 * with the same layout name replaces the earlier one, and a lookup returns the content of the
 * latest entry.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PicassoModuleDebug {
    public static final String SPLIT = "/";
    private static PicassoModuleDebug instance;
    private Map<String, PicassoDebugData> debugPicassoJsMap = new HashMap<>();

    public static PicassoModuleDebug getInstance(){
        if(instance == null){
            instance = new PicassoModuleDebug();
        }
        return instance;
    }

    public void picassoJSFileChanged(PicassoDebugData data){
        // Entries with an empty layout name are ignored.
        if(!TextUtils.isEmpty(data.layoutFileName)){
            String fileName = data.layoutFileName;
            Log.i("debug","debug---picassoJSFileChanged:" + fileName);
            if(!TextUtils.isEmpty(fileName)){
                debugPicassoJsMap.put(fileName,data);
            }
        }
    }

    /**
     * Returns null when no script was registered under the name.
     */
    public String debugJsForName(String name){
        PicassoDebugData debugData = debugPicassoJsMap.get(name);
        if(debugData != null) {
            return debugData.content;
        }
        return null;
    }

    /**
     * Lists only keys carrying one of the five picasso prefixes. Each is shown as
     * projectName/layoutFileName, or as the layout name alone when the project is empty, and the
     * list is sorted in case-sensitive string order. Example: project "demo" with layout
     * "picasso_home" yields "demo/picasso_home".
     */
    public List<String> getPicassoModules(){
        List<String> picassoModules = new ArrayList<>();
        Set<String> keySet = debugPicassoJsMap.keySet();
        for (String key : keySet){
            if(key.startsWith("picasso_") || key.startsWith("picassotab_") || key.startsWith("picassoscrolltab_") || key.startsWith("picassocontainer_") || key.startsWith("picassovc_")){
                String moduleName = null;
                PicassoDebugData debugData = debugPicassoJsMap.get(key);
                if(debugData != null){
                    moduleName = debugData.layoutFileName;
                }
                if(!TextUtils.isEmpty(debugData.projectName) && !TextUtils.isEmpty(moduleName)){
                    moduleName = debugData.projectName + SPLIT + moduleName;
                }
                if(!TextUtils.isEmpty(moduleName)){
                    picassoModules.add(moduleName);
                }
            }
        }
        Collections.sort(picassoModules, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        return picassoModules;
    }
}
