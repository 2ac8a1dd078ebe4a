/*
 * ConfigChooseManager is a shared singleton, so tearDown turns its shark switch off again after
 * each test. Shark is used for a URL only while the local switch is on and the loaded config
 * enables it. With a filter, only URLs matching it qualify. Loading a config calls the listener
 * except when the local switch is off.
 */
package com.sankuai.xm.network.net.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigChooseManagerTest {
    private final ConfigChooseManager manager = ConfigChooseManager.getInstance();

    @After
    public void tearDown() {
        manager.setUseShark(false);
    }

    @Test
    public void sharkCarriesOnlyFilteredUrlsWhileSwitchedOn() {
        // A one-element array lets the anonymous listener update the count.
        final int[] switches = {0};
        ConfigChooseManager.SharkSwitchListener listener = new ConfigChooseManager.SharkSwitchListener() {
            @Override
            public void onSharkSwitchChanged() {
                switches[0]++;
            }
        };
        manager.setUseShark(true);
        manager.loadConfig("{\"appid\":5,\"shark_enable\":\"true\",\"url_filters\":[\"/msg/\"]}", listener);
        // Only URLs containing the "/msg/" filter are sent through shark.
        assertTrue(manager.isUseSharkClient("https://api/msg/send"));
        assertFalse(manager.isUseSharkClient("https://api/file"));

        manager.loadConfig("{\"shark_enable\":\"false\"}", listener);
        assertFalse(manager.isUseSharkClient("https://api/msg/send"));
        // So far there is one listener call for each of the two loads.
        assertEquals(2, switches[0]);

        manager.setUseShark(false);
        manager.loadConfig("{\"shark_enable\":\"true\"}", listener);
        // With the local switch off, a config that enables shark leaves it disabled and calls no
        // listener.
        assertFalse(manager.isSharkEnabled());
        assertEquals(2, switches[0]);
    }
}
