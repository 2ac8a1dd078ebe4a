/*
 * Opens DebugAgentWrongListFragment over a ModulesConfig whose one entry lists agent keys, then
 * reads the keys its RecyclerView shows. The wrongType argument selects which problem is listed:
 * with 2 it lists configured keys that have no local registration, and with 1 it lists registered
 * paths that fail to load. The upload button writes that list to the log under the fragment's tag.
 * The agents are registered on the AgentsRegisterMapping singleton before the fragment is opened.
 */
package com.dianping.shield.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.eunomia.ModulesConfig;
import com.dianping.model.KV;
import com.dianping.shield.AgentsRegisterMapping;
import com.dianping.shield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DebugAgentWrongListFragmentTest {

    private DebugAgentWrongListFragment open(int wrongType) {
        KV kv = new KV();
        kv.key = "page";
        // The page config has two groups of keys: "dbg_header" and an object naming "dbg_missing"
        // in the first, and "dbg_other" in the second.
        kv.value = "[[\"dbg_header\",{\"n\":\"dbg_missing\",\"url\":\"u\"}],[\"dbg_other\"]]";
        ModulesConfig config = new ModulesConfig(true);
        config.configs = new KV[]{kv};
        Bundle args = new Bundle();
        args.putParcelable("modulesConfig", config);
        args.putString("wronghint", "hint");
        args.putInt("wrongType", wrongType);
        DebugAgentWrongListFragment fragment = new DebugAgentWrongListFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, and idling the looper lets it finish its work
        // before the list is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /**
     * The list is measured and laid out at 480×800 by hand so view holders exist for the given
     * adapter position.
     */
    private static String keyAt(DebugAgentWrongListFragment fragment, int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.wrong_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.key_value)).getText().toString();
    }

    @Test
    public void configuredKeysWithoutLocalAgentAreListedAndUploaded() {
        AgentsRegisterMapping.getInstance().registerAgent("dbg_header", "com.example.HeaderAgent");
        AgentsRegisterMapping.getInstance().registerAgent("dbg_other", String.class);
        DebugAgentWrongListFragment fragment = open(2);

        RecyclerView list = fragment.getView().findViewById(R.id.wrong_recyclerview);
        // "dbg_header" and "dbg_other" are registered, so "dbg_missing" is the only configured key
        // without a mapping, which leaves one row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("配置(page)中:\ndbg_missing未找到本地映射", keyAt(fragment, 0));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.loading_text).getVisibility());

        // Clearing the log makes entry 0 the message written by the upload click.
        ShadowLog.clear();
        fragment.getView().findViewById(R.id.debug_upload).performClick();
        String logged = ShadowLog.getLogsForTag("DebugAgentWrongListFragment").get(0).msg;
        assertTrue(logged, logged.startsWith("接口有key下发 本地无映射第0个: LocalNoContentMappingError第0个{") && logged.contains("dbg_missing"));
    }

    @Test
    public void registeredPathsThatDoNotLoadAreListed() {
        // "dbg_broken" names a class path that cannot be loaded, while "dbg_fine" names String,
        // which loads.
        AgentsRegisterMapping.getInstance().registerAgent("dbg_broken", "com.example.NoSuchAgent");
        AgentsRegisterMapping.getInstance().registerAgent("dbg_fine", String.class.getName());
        DebugAgentWrongListFragment fragment = open(1);
        RecyclerView list = fragment.getView().findViewById(R.id.wrong_recyclerview);
        boolean broken = false;
        // Every row is checked instead of asserting a count: the broken key must appear and the
        // loadable one must not.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String key = keyAt(fragment, i);
            broken |= key.equals("dbg_broken");
            assertTrue(!key.equals("dbg_fine"));
        }
        assertTrue(broken);
    }
}
