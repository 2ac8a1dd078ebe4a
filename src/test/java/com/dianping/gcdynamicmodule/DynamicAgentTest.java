package com.dianping.gcdynamicmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.i;
import com.dianping.agentsdk.framework.v;
import com.dianping.agentsdk.framework.y;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.voyager.fragment.CommonShieldFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A dynamic module in a shield page draws the sections its script paints. */
@RunWith(RobolectricTestRunner.class)
public class DynamicAgentTest {

    /** Takes each painted registry at once, as PicassoAgent does once its views are computed. */
    public static class PaintedAgent extends DynamicAgent {
        public PaintedAgent(Fragment fragment, AgentBridge bridge, PageContainerInterface container) {
            super(fragment, bridge, container);
        }

        @Override
        protected void computeViewItemInputAndUpdateModule(List<CellItem> diffItems) {
            updateViewAfterCompute();
        }
    }

    private static SectionRecyclerCellManager manager;

    static PaintedAgent agentInPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonShieldFragment fragment = new CommonShieldFragment();
        ArrayList<AgentEntry> group = new ArrayList<>();
        group.add(new AgentEntry("dp/list.js", PaintedAgent.class));
        ArrayList<ArrayList<AgentEntry>> config = new ArrayList<>();
        config.add(group);
        fragment.setShieldConfigInfo(config);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        manager = (SectionRecyclerCellManager) fragment.getHostCellManager();
        return (PaintedAgent) manager.getAgents().get(0);
    }

    static JSONObject cell(String id) throws Exception {
        return new JSONObject().put("identifier", id).put("type", 0);
    }

    @Test
    public void paintedSectionsBecomeRowsOfThePageAndAFailedPaintClearsThem() throws Exception {
        PaintedAgent agent = agentInPage();
        agent.painting(new JSONObject().put("sectionInfos", new JSONArray()
                .put(new JSONObject().put("identifier", "s1").put("cellInfos", new JSONArray().put(cell("c1")).put(cell("c2"))))
                .put(new JSONObject().put("identifier", "s2").put("cellInfos", new JSONArray().put(cell("c3"))))));
        assertEquals(2, agent.getSectionCellInterface().getSectionCount());
        assertEquals(3, manager.getItemCount());
        assertEquals(i.b.DONE, ((y) agent.getSectionCellInterface()).loadingStatus());

        agent.painting(new JSONObject().put("loadingStatus", 2));
        assertEquals(0, agent.getSectionCellInterface().getSectionCount());
        assertEquals(0, manager.getItemCount());
        assertEquals(i.b.FAILED, ((y) agent.getSectionCellInterface()).loadingStatus());
    }

    @Test
    public void sectionLinksAndGapHeightsFollowTheSectionThenTheModule() throws Exception {
        PaintedAgent agent = agentInPage();
        agent.painting(new JSONObject().put("sectionHeaderHeight", 12).put("sectionInfos", new JSONArray()
                .put(new JSONObject().put("cellInfos", new JSONArray().put(cell("a"))))
                .put(new JSONObject().put("linkType", 5).put("sectionHeaderHeight", -3).put("cellInfos", new JSONArray().put(cell("b"))))));
        v cells = (v) agent.getSectionCellInterface();
        assertEquals(v.b.LINK_TO_PREVIOUS, cells.linkPrevious(0));
        assertEquals(v.a.LINK_TO_NEXT, cells.linkNext(0));
        assertEquals(v.b.DISABLE_LINK_TO_PREVIOUS, cells.linkPrevious(1));
        assertNull(cells.linkNext(1));
        float density = agent.getContext().getResources().getDisplayMetrics().density;
        assertEquals((int) (12 * density + 0.5f), cells.getSectionHeaderHeight(0), 0.01);
        assertEquals(-1f, cells.getSectionHeaderHeight(1), 0.01);
        assertEquals(-1f, cells.getSectionFooterHeight(0), 0.01);
    }
}
