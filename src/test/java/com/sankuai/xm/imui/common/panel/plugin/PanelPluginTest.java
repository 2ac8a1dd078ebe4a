package com.sankuai.xm.imui.common.panel.plugin;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The send panel's plugins as a layout creates them.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelPluginTest {
    @Test
    public void theVideoPluginComesFromALayoutAndShowsItsName() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BasePlugin plugin = (BasePlugin) LayoutInflater.from(activity).createView(
                VideoPlugin.class.getName(), null, Robolectric.buildAttributeSet().build());
        assertEquals("Video", plugin.getChildAt(0).getContentDescription().toString());
    }
}
