/*
 * HostConfig serves configs from a map and is installed as MatrixConfigWrapper.target, so
 * ConfigChooseManager reads the dx_shark JSON from it. tearDown clears that static target and
 * turns the switch off, so later tests start from the default.
 */
package com.sankuai.xm.extendwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.extend.EventRecord;
import com.sankuai.xm.extend.MatrixConfig;
import com.sankuai.xm.network.net.config.ConfigChooseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * A remote config (LocalConfigBase) reads the host's MatrixConfig and reloads when told of a
 * change.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    static class HostConfig implements MatrixConfig {
        /**
         * A missing name comes back null, as the map returns it.
         */
        final Map<String, String> values = new HashMap<>();

        @Override
        public String getConfig(String configName) {
            return values.get(configName);
        }

        @Override
        public void logEvent(EventRecord eventRecord) {
        }

        @Override
        public void logEventAsync(EventRecord eventRecord) {
        }
    }

    @After
    public void tearDown() {
        MatrixConfigWrapper.target = null;
        ConfigChooseManager.getInstance().setUseShark(false);
    }

    @Test
    public void sharkSwitchFollowsTheHostConfig() {
        BaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        HostConfig host = new HostConfig();
        host.values.put("dx_shark", "{\"shark_enable\":\"true\",\"url_filters\":[\"/x/\"]}");
        MatrixConfigWrapper.target = host;
        ConfigChooseManager manager = ConfigChooseManager.getInstance();
        manager.setUseShark(true);
        manager.start("dx_shark");
        assertTrue(manager.isSharkEnabled());
        // The raw JSON is expected to be kept in preferences under dx_sdk_shark_config.
        assertEquals(host.values.get("dx_shark"), BaseManager.getPreferences().getString("dx_sdk_shark_config", ""));

        host.values.put("dx_shark", "{\"shark_enable\":\"false\"}");
        // The manager is expected to re-read the config only when told of a change; shark_enable
        // false then turns the switch off.
        manager.onConfigChanged();
        assertFalse(manager.isSharkEnabled());
    }
}
