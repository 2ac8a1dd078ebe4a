/*
 * Decides for each log tag whether an event may be uploaded, using rules pushed through
 * HornManager under the key "babel". Each change that arrives with enable true is parsed into a
 * map from tag to JSON text. The "pickup" entry is taken out for KiteFly, and the static rule map
 * is rebuilt from the rest. A change with enable false leaves the rules as they were. isEnabled
 * reads that map: a tag with no rule passes, and otherwise the toggle, the process blacklist and a
 * sampling type decide. The rule map and pickup are static, so all instances share them, and each
 * constructor calls register again.
 */
package com.meituan.android.common.babel;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornManager;
import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.kitefly.utils.FlyLog;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 黑名单+采样率配置
 */
class BabelSampler {
    private final Context context;
    private static String pickup;
    /**
     * A ConcurrentHashMap, so the callback can rewrite it while isEnabled reads it.
     */
    private static Map<String, DirectConfig> directConfigs = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    BabelSampler(Context context) {
        this.context = context;
        registerHornListener();
    }

    /**
     * 注册Horn变更事件处理
     */
    private void registerHornListener() {
        HornManager.register("babel", new HornCallback() {

            /**
             * 将字符串形式的json串转换成map对象
             * @param content
             * @return
             */
            private Map<String,String> parseMap(String content){
                Map<String, String> map;
                try {
                    if(TextUtils.isEmpty(content)){
                        map = new HashMap<>();
                    } else {
                        JSONObject raw = new JSONObject(content);
                        Iterator<String> nameItr = raw.keys();
                        String name;
                        map = new HashMap<>();
                        while (nameItr.hasNext()) {
                            name = nameItr.next();
                            // getString returns non-string values, such as nested objects, as
                            // their JSON text, which applyConfigs then parses again.
                            map.put(name, raw.getString(name));
                        }
                    }
                    return map;
                }catch (Throwable e){
                    // Any parse error yields an empty map, which clears every rule in
                    // applyConfigs, so all tags pass until a readable config arrives.
                    map= new HashMap<>();
                    return map;
                }

            }

            /**
             * 初始化采样配置
             * @param configs   初始化配置
             * @return true -- 成功 false -- 失败
             */
            private boolean applyConfigs(Map<String,String> configs){
                // Rules for tags missing from new content are removed; others are added or
                // replaced. An exception partway leaves earlier tags applied.
                if(configs==null){
                    return false;
                }
                try{
                    directConfigs.keySet().retainAll(configs.keySet());
                    for (Map.Entry<String, String> entry : configs.entrySet()) {
                        String tag=entry.getKey();
                        String content=configs.get(tag);

                        // A tag whose content is empty, or whose JSON has no "direct" object, is
                        // skipped; because retainAll kept its key, its previous rule stays in
                        // force.
                        if(TextUtils.isEmpty(content)){
                            continue;
                        }
                        JSONObject rawConfig = new JSONObject(content);
                        DirectConfig directConfig = new DirectConfig();
                        JSONObject obj=rawConfig.optJSONObject("direct");
                        if(obj==null){
                            continue;
                        }
                        DirectConfig.DirectRule directRule = new DirectConfig.DirectRule();
                        // The opt accessors default missing fields to false or 0, so a "direct"
                        // object that lacks "toggle" blocks its tag outright.
                        directRule.toggle = obj.optBoolean("toggle");
                        directRule.sampleRateType = obj.optInt("samplerate_type");
                        directRule.userSampleRate = obj.optBoolean("user_samplerate");
                        directRule.countSampleRate = obj.optInt("count_samplerate");
                        directRule.processBlacklist.clear();
                        JSONArray array = obj.optJSONArray("process_blacklist");
                        if(array != null){
                            int length = array.length();
                            for(int i=0; i<length; i++){
                                String process = array.getString(i);
                                directRule.processBlacklist.add(process);
                            }
                        }
                        directConfig.direct = directRule;
                        directConfigs.put(tag, directConfig);
                    }
                    return true;
                }catch (Throwable t){
                    t.printStackTrace();
                    return false;
                }
            }
            @Override
            public void onChanged(boolean enable, String newContent) {
                FlyLog.log("FLY_DEBUG", "enable:" + enable);
                FlyLog.log("FLY_DEBUG", "result:" + newContent);
                // Only an enabled change updates anything. Inside, map.remove reads and drops
                // "pickup" so it is never parsed as a tag; when it is absent, the static pickup
                // becomes null and setPickup is skipped.
                if (enable) {
                    //转换为Map
                    Map<String, String> map = parseMap(newContent);

                    //保存pickup
                    pickup = map.remove("pickup");

                    //初始化采样配置
                    applyConfigs(map);

                    //设置PickUp
                    if (!TextUtils.isEmpty(pickup)) {
                        KiteFly.setPickup(pickup);
                    }
                }
            }
        });
    }

    /**
     * 判读tag是否允许通过
     * @param tag   日志tag
     * @return true 允许，false 屏蔽
     */
    boolean isEnabled(String tag) {
        boolean canUpload = true;
        try {
            DirectConfig config = directConfigs.get(tag);
            DirectConfig.DirectRule directRule = null;
            if(config!=null)
                directRule = config.direct;
            // A tag with no config, or with a config that has no rule, always passes.
            if(directRule==null){
                return true;
            }
            // The checks run in order and the first match decides: toggle off blocks, then a
            // blacklisted current process blocks, then type 0 uses user_samplerate as a fixed yes
            // or no, and type 1 samples at random. Any other type passes.
            if (!directRule.toggle) { // toggle 判断
                canUpload = false;
            }else if(directRule.processBlacklist.contains(ProcessUtils.getCurrentProcessName(this.context))){
                canUpload = false;
            }else if(directRule.sampleRateType == 0){
                canUpload = directRule.userSampleRate;
            }else if(directRule.sampleRateType == 1){
                // rand covers 0..9999 and the comparison is exclusive. For example,
                // countSampleRate 100 passes 100 of 10000 draws, 1%.
                int rand = random.nextInt(10000);
                canUpload = rand < directRule.countSampleRate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canUpload;
    }
}
