package com.meituan.android.common.locate.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.meituan.android.common.locate.MarsAssistOption;
import com.meituan.locate.assist.mars_tencent.MarsTencentLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssistLocatorTest {

    @Test
    public void theAssistPluginIsLoadedByTypeAndItsFixesReachTheListeners() {
        AssistLocator locator = new AssistLocator(RuntimeEnvironment.getApplication());
        final List<Location> got = new ArrayList<>();
        locator.addListener(new LocationListener() {
            @Override
            public void onLocationGot(Location location) {
                got.add(location);
            }
        });
        MarsAssistOption option = new MarsAssistOption("assist_type_tencent", "detail", "extra");
        assertTrue(locator.initAssist(option));
        MarsTencentLocator plugin = MarsTencentLocator.last;
        assertSame(option, plugin.option);

        locator.start();
        assertTrue(plugin.running);
        // the plugin's fix, then the start marker of type 5
        assertEquals("tencent", got.get(0).getProvider());
        assertEquals(0, got.get(1).getExtras().getInt("step"));
        assertEquals(5, got.get(1).getExtras().getInt("type"));

        locator.stop();
        assertFalse(plugin.running);
        assertEquals(4, got.get(2).getExtras().getInt("step"));
    }

    @Test
    public void aMissingPluginFailsTheInit() {
        AssistLocator locator = new AssistLocator(RuntimeEnvironment.getApplication());
        assertFalse(locator.initAssist(new MarsAssistOption("assist_type_amap", null, null)));
        assertFalse(new AssistLocator(null).initAssist(new MarsAssistOption("assist_type_tencent", null, null)));
    }
}
