package com.dianping.picassomodule.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PicassoDebugData;
import com.dianping.picassomodule.utils.PicassoModuleDebug;
import com.dianping.shield.framework.AgentEntry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The module playground: pick a pushed module in the list, the playground page is made of the picked modules. */
@RunWith(RobolectricTestRunner.class)
public class PlaygroundTest {

    static <T extends Fragment> T show(T fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static void pushed(String file, String project) throws Exception {
        PicassoModuleDebug.getInstance().picassoJSFileChanged(PicassoDebugData.parseFromJson(
                new JSONObject().put("layoutFileName", file).put("projectName", project).put("content", "Picasso.controller({})")));
    }

    @Test
    public void pushedFileWithoutExtensionKeepsItsName() throws Exception {
        assertEquals("notes", PicassoDebugData.parseFromJson(new JSONObject().put("layoutFileName", "notes")).layoutFileName);
    }

    @Test
    public void pickedModulesMakeThePlaygroundPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.dianping.picassomodule.settings", Context.MODE_PRIVATE).edit()
                .putString("picasso_modules_playground_whiteboard", "city/10,broken,a/b/c").commit();
        pushed("picasso_jobs.js", "Demo");
        pushed("picassotab_filters.js", "Demo");
        pushed("helper.js", "Demo"); // not a module file: not listed

        PMModuleListFragment list = show(new PMModuleListFragment());
        ListView rows = list.getView().findViewById(R.id.module_list);
        assertEquals(2, rows.getAdapter().getCount());
        ((EditText) list.getView().findViewById(R.id.module_search)).setText("tab_");
        assertEquals(1, rows.getAdapter().getCount());
        TextView row = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.module_name);
        assertEquals("picassotab_filters", row.getText().toString());
        row.performClick();
        ((EditText) list.getView().findViewById(R.id.module_search)).setText("");
        ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.module_name)).performClick();
        assertEquals("Demo/picassotab_filters,Demo/picasso_jobs", app.getSharedPreferences("com.dianping.picassomodule.settings",
                Context.MODE_PRIVATE).getString("picasso_modules_playground_modules", null));

        PMPlaygroundFragment playground = show(new PMPlaygroundFragment());
        ArrayList<ArrayList<AgentEntry>> groups = playground.generaterDefaultConfigAgentList().get(0).getAgentGroupConfig();
        assertEquals(2, groups.size());
        assertEquals("Demo/picassotab_filters", groups.get(0).get(0).key);
        assertEquals("com.dianping.picassomodule.PicassoAgent", groups.get(1).get(0).agentPath);
        assertEquals("10", playground.getWhiteBoard().getData("city"));
        assertTrue(playground.getWhiteBoard().getData("broken") == null && playground.getWhiteBoard().getData("a") == null);
    }
}
