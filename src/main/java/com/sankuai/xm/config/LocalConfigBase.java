/*
 * Keeps a locally parsed copy of one configuration entry fetched through MatrixConfigWrapper, as a
 * JSON array or object, and re-reads it whenever onConfigChanged is called. init stores the key,
 * shape and listener under the instance lock, then loadConfig reparses only when the raw text
 * differs from the last text seen and hands the result to the listener.
 */
package com.sankuai.xm.config;

import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.extend.EventRecord;
import com.sankuai.xm.extendwrapper.MatrixConfigWrapper;

import com.sankuai.xm.log.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalConfigBase implements EventRecord {

    protected String key = "";

    protected boolean isArray;

    protected String lastContent = "";

    protected JSONArray arrayConfig = new JSONArray();

    protected JSONObject objectConfig = new JSONObject();

    protected ConfigListener listener;

    public void load(String key, boolean array, boolean register) {
        init(key, array, register, null);
    }

    public void init(String key, boolean array, boolean register, ConfigListener listener) {
        if (register) {
            MatrixConfigWrapper.getInstance().logEventAsync(this);
            MatrixConfigWrapper.getInstance().logEvent(this);
        }
        synchronized (this) {
            this.key = key;
            this.isArray = array;
            this.listener = listener;
        }

        // Runs after the fields are set, so the first fetch uses the new key and its shape.
        loadConfig();
    }

    protected void loadConfig() {
        try {
            synchronized (this) {
                String content = MatrixConfigWrapper.getInstance().getConfig(key);
                // Nothing to do when the stored content has not changed
                if (StringUtils.equals(content, lastContent)) {
                    return;
                }

                try {
                    if (isArray) {
                        // Only the form matching isArray is replaced; the other keeps whatever it
                        // held before.
                        arrayConfig = new JSONArray(content);
                    } else {
                        objectConfig = new JSONObject(content);
                    }
                } catch (Exception e) {
                    // Both forms reset to empty on bad text, yet lastContent below still records
                    // it, so the same text is not parsed again.
                    arrayConfig = new JSONArray();
                    objectConfig = new JSONObject();
                }

                lastContent = content;
                // The listener is called while this instance's lock is still held.
                notifyListener();
            }
        } catch (Exception e) {
            // A failure while fetching or in the listener is only logged, and lastContent may
            // already hold the new text.
            Logger.error(e, "LocalConfigBase::load");
        }
    }

    protected void notifyListener() throws Exception {
        if (listener != null) {
            listener.onChanged(lastContent, objectConfig, arrayConfig);
        }
    }

    @Override
    public void onConfigChanged() {
        loadConfig();
    }

    public interface ConfigListener {
        void onChanged(String content, JSONObject object, JSONArray array);
    }
}
