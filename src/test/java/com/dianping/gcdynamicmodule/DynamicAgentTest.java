package com.dianping.gcdynamicmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.agentsdk.framework.SectionLinkProvider;
import com.dianping.agentsdk.framework.CellStatusInterface;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.gcdynamicmodule.objects.SelectableItems;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.views.ArrowCellView;
import com.dianping.gcdynamicmodule.views.PMHoverCellView;
import com.dianping.gcdynamicmodule.views.PMHoverItemView;
import com.dianping.gcdynamicmodule.views.PMPicassoGridView;
import com.dianping.gcdynamicmodule.views.PMScrollView;
import com.dianping.gcdynamicmodule.views.PMTabView;
import com.dianping.gcdynamicmodule.views.PagerCellView;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.cssgrid.GridDescription;
import com.dianping.picassomodule.widget.cssgrid.GridDrawInfo;
import com.dianping.picassomodule.widget.cssgrid.GridItemDescription;
import com.dianping.picassomodule.widget.cssgrid.GridTemplateDescription;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.HotZoneInfo;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.shield.node.adapter.hotzone.HotZone;
import com.dianping.shield.node.adapter.hotzone.HotZoneType;
import com.dianping.voyager.fragment.CommonShieldFragment;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.gcdynamicmodule.views.PicassoTitleBarBridge;
import com.dianping.picassocontroller.module.NavigatorModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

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

        final List<String> calls = new ArrayList<>();

        @Override
        protected void computeViewItemInputAndUpdateModule(List<CellItem> diffItems) {
            for (CellItem item : diffItems) {
                PMViewUtils.setViewItemListener(item, this);
            }
            updateViewAfterCompute();
        }

        @Override
        public void callMethod(String methodStr, Object data) {
            calls.add(methodStr);
        }

        @Override
        public void callHostRetryForLoadingFail() {
            calls.add("retry");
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
        assertEquals(CellStatus.LoadingStatus.DONE, ((CellStatusInterface) agent.getSectionCellInterface()).loadingStatus());

        // A failed module shows one row to tap for a retry; an empty one its empty message.
        agent.painting(new JSONObject().put("loadingStatus", 2));
        assertEquals(0, agent.getSectionCellInterface().getSectionCount());
        assertEquals(CellStatus.LoadingStatus.FAILED, ((CellStatusInterface) agent.getSectionCellInterface()).loadingStatus());
        RecyclerView list = layout(agent);
        assertEquals(1, list.getChildCount());
        assertEquals("加载失败，点击重试", ((android.widget.TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals("[retry]", agent.calls.toString());

        agent.painting(new JSONObject().put("isEmpty", true).put("emptyMessage", "no jobs yet"));
        list = layout(agent);
        android.widget.TextView text = list.getChildAt(0).findViewById(com.dianping.picassomodule.R.id.pm_empty_text);
        assertEquals("no jobs yet", text.getText().toString());
    }

    static RecyclerView layout(DynamicAgent agent) {
        RecyclerView list = ((CommonPageContainer) agent.getPageContainer()).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void sectionLinksAndGapHeightsFollowTheSectionThenTheModule() throws Exception {
        PaintedAgent agent = agentInPage();
        agent.painting(new JSONObject().put("sectionHeaderHeight", 12).put("sectionInfos", new JSONArray()
                .put(new JSONObject().put("cellInfos", new JSONArray().put(cell("a"))))
                .put(new JSONObject().put("linkType", 5).put("sectionHeaderHeight", -3).put("cellInfos", new JSONArray().put(cell("b"))))));
        SectionLinkProvider cells = (SectionLinkProvider) agent.getSectionCellInterface();
        assertEquals(SectionLinkProvider.PreviousLinkType.LINK_TO_PREVIOUS, cells.linkPrevious(0));
        assertEquals(SectionLinkProvider.NextLinkType.LINK_TO_NEXT, cells.linkNext(0));
        assertEquals(SectionLinkProvider.PreviousLinkType.DISABLE_LINK_TO_PREVIOUS, cells.linkPrevious(1));
        assertNull(cells.linkNext(1));
        float density = agent.getContext().getResources().getDisplayMetrics().density;
        assertEquals((int) (12 * density + 0.5f), cells.getSectionHeaderHeight(0), 0.01);
        assertEquals(-1f, cells.getSectionHeaderHeight(1), 0.01);
        assertEquals(-1f, cells.getSectionFooterHeight(0), 0.01);
    }

    static JSONObject views(int type, int scrollStyle) throws Exception {
        JSONArray infos = new JSONArray();
        for (int n = 0; n < 2; n++) {
            infos.put(new JSONObject().put("identifier", "v" + type + scrollStyle + n).put("jsName", "cell").put("data", "{}"));
        }
        return new JSONObject().put("identifier", "c" + type + scrollStyle).put("type", type).put("scrollStyle", scrollStyle)
                .put("viewInfos", infos).put("buttonTitles", new JSONArray().put("one").put("two"));
    }

    @Test
    public void eachKindOfCellIsDrawnWithItsViewAndThePopViewShowsAsADialog() throws Exception {
        PaintedAgent agent = agentInPage();
        JSONArray cells = new JSONArray().put(cell("plain").put("didSelectCallback", "onCellClick")).put(views(1, 0)).put(views(2, 0)).put(views(2, 1))
                .put(views(3, 0)).put(views(4, 0)).put(views(5, 0));
        agent.painting(new JSONObject().put("sectionInfos", new JSONArray().put(new JSONObject().put("cellInfos", cells)))
                .put("popViewInfo", new JSONObject().put("viewInfo", new JSONObject().put("identifier", "pop")
                        .put("jsName", "pop").put("data", "{}").put("exposeCallback", "onPopShown")))
                .put("hoverViewInfo", new JSONObject().put("viewInfo", new JSONObject().put("identifier", "hover")
                        .put("jsName", "hover").put("data", "{}"))));
        RecyclerView list = ((CommonPageContainer) agent.getPageContainer()).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> shown = new ArrayList<>();
        for (int n = 0; n < list.getChildCount(); n++) {
            shown.add(list.getChildAt(n).getClass());
        }
        assertEquals(java.util.Arrays.asList(ArrowCellView.class, PMPicassoGridView.class, PMScrollView.class, PagerCellView.class,
                PMTabView.class, PMHoverItemView.class, PMHoverCellView.class), shown);

        // A row click goes to the module's script through the cell's didSelectCallback.
        list.getChildAt(0).performClick();
        ViewGroup hoverLayer = (ViewGroup) agent.getHostFragment().getView().findViewById(com.dianping.shield.component.R.id.page_mask_layout);
        assertEquals(1, hoverLayer.getChildCount());

        Dialog pop = ShadowDialog.getLatestDialog();
        assertEquals(true, pop != null && pop.isShowing());
        assertEquals("[onPopShown, onCellClick]", agent.calls.toString());
        agent.painting(new JSONObject().put("sectionInfos", new JSONArray()));
        assertEquals(false, pop.isShowing());
        assertEquals(View.GONE, hoverLayer.getChildAt(0).getVisibility());
    }

    @Test
    public void titleBarBridgeDrivesThePagesTitleBar() {
        PaintedAgent agent = agentInPage();
        CommonShieldFragment page = (CommonShieldFragment) agent.getHostFragment();
        PicassoTitleBarBridge bar = new PicassoTitleBarBridge(agent.getContext(), agent.getBridge());
        bar.setHidden(true);
        assertEquals(false, bar.a());
        bar.setHidden(false);
        assertEquals(true, bar.a());
        NavigatorModule.NavItemArgument first = new NavigatorModule.NavItemArgument();
        first.title = "share";
        NavigatorModule.NavItemArgument second = new NavigatorModule.NavItemArgument();
        second.title = "more";
        bar.a(new NavigatorModule.NavItemArgument[]{first, second}, null);
        ViewGroup rightItems = (ViewGroup) page.getScTitleBar().getChildAt(1);
        assertEquals(2, rightItems.getChildCount());
        // Added right to left, each tagged with its index.
        assertEquals("1", rightItems.getChildAt(0).getTag());
        bar.a(new NavigatorModule.NavItemArgument[0], null);
        assertEquals(2, rightItems.getChildCount());
    }

    @Test
    public void aTabsNormalItemIsNotSelectedWhenItsInfoCarriesAContext() throws Exception {
        SelectableItems items = new SelectableItems(new JSONObject().put("identifier", "t1").put("jsName", "tab")
                .put("data", "{}").put("context", new JSONObject().put("tabIndex", 1)));
        assertEquals(false, items.normalItem.getItemModel().context.optBoolean("selected"));
        assertEquals(true, items.selectedItem.getItemModel().context.optBoolean("selected"));
        assertEquals(1, items.normalItem.getItemModel().context.optInt("tabIndex"));
    }

    @Test
    public void aGridItemOnAPixelRowKeepsItsHeightWhenAnEarlierItemWaitsForItsOwn() {
        GridDescription grid = new GridDescription();
        grid.width = 300;
        grid.columnCount = 1;
        grid.rowCount = 2;
        grid.gridTemplateDescriptionColumnWidth.add(new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT, 1));
        grid.gridTemplateDescriptionRowHeight.add(new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT, 1));
        grid.gridTemplateDescriptionRowHeight.add(new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL, 50));
        grid.gridItemDescription.add(new GridItemDescription(0, 0, 1, 1, 0, 0, 0, 0));
        grid.gridItemDescription.add(new GridItemDescription(1, 0, 1, 1, 0, 0, 0, 0));
        GridDrawInfo info = new GridDrawInfo(grid);
        // the first item's weight row waits for the item's own height; the second row is 50 px
        assertEquals(true, info.mGridItemDrawInfos[0].mViewNeedRecommend);
        assertEquals(false, info.mGridItemDrawInfos[1].mViewNeedRecommend);
        assertEquals(50f, info.mGridItemDrawInfos[1].mViewHeight, 0.01);
    }

    static JSONObject tall(String id) throws Exception {
        return cell(id).put("marginInfo", new JSONObject().put("topMargin", 300).put("bottomMargin", 300));
    }

    @Test
    public void tabFollowsTheSectionsItAnchorsAsThePageScrolls() throws Exception {
        PaintedAgent agent = agentInPage();
        JSONArray tabs = new JSONArray();
        for (int n = 1; n <= 2; n++) {
            tabs.put(new JSONObject().put("identifier", "t" + n).put("jsName", "tab").put("data", "{}")
                    .put("anchorIndexPath", new JSONObject().put("section", n).put("row", 0)));
        }
        agent.painting(new JSONObject().put("sectionInfos", new JSONArray()
                .put(new JSONObject().put("cellInfos", new JSONArray().put(new JSONObject().put("identifier", "tabs").put("type", 3)
                        .put("viewInfos", tabs).put("marginInfo", new JSONObject().put("topMargin", 20)))))
                .put(new JSONObject().put("cellInfos", new JSONArray().put(tall("a"))))
                .put(new JSONObject().put("cellInfos", new JSONArray().put(tall("b"))))
                .put(new JSONObject().put("cellInfos", new JSONArray().put(tall("c"))))));
        RecyclerView list = ((CommonPageContainer) agent.getPageContainer()).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PMTabView tabView = (PMTabView) list.getChildAt(0);
        ViewGroup tabRow = (ViewGroup) ((ViewGroup) tabView.findViewById(com.dianping.picassomodule.R.id.tab)).getChildAt(0);
        ViewGroup tabCells = (ViewGroup) tabRow.getChildAt(0);
        assertEquals(true, tabCells.getChildAt(0).isSelected());

        // Scrolled down until the second anchored section passes under the tab's line.
        int line = tabView.getHoverTabOffset();
        for (int n = 0; n < 200 && !tabCells.getChildAt(1).isSelected(); n++) {
            list.scrollBy(0, 40);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 800);
        }
        assertEquals(true, tabCells.getChildAt(1).isSelected());
        View second = ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).findViewByPosition(2);
        assertEquals(true, second != null && second.getTop() <= line);
        // Back up: the section goes below the line again and the tab before it is chosen.
        for (int n = 0; n < 200 && !tabCells.getChildAt(0).isSelected(); n++) {
            list.scrollBy(0, -40);
        }
        assertEquals(true, tabCells.getChildAt(0).isSelected());
    }

    @Test
    public void hotZoneSelectsTheTabWhoseAnchorTheCellPassed() throws Exception {
        PaintedAgent agent = agentInPage();
        JSONArray tabs = new JSONArray();
        for (int n = 1; n <= 2; n++) {
            tabs.put(new JSONObject().put("identifier", "t" + n).put("jsName", "tab").put("data", "{}")
                    .put("anchorIndexPath", new JSONObject().put("section", n).put("row", 0)));
        }
        agent.painting(new JSONObject().put("sectionInfos", new JSONArray()
                .put(new JSONObject().put("cellInfos", new JSONArray().put(new JSONObject().put("identifier", "tabs").put("type", 3)
                        .put("viewInfos", tabs))))));
        RecyclerView list = layout(agent);
        PMTabView tabView = (PMTabView) list.getChildAt(0);
        ViewGroup tabCells = (ViewGroup) ((ViewGroup) ((ViewGroup) tabView.findViewById(com.dianping.picassomodule.R.id.tab)).getChildAt(0)).getChildAt(0);

        // The only hot zone is the second tab's anchor cell (section 2, row 0).
        ArrayList<HotZone> zones = new ArrayList<>();
        zones.add(new HotZone(new HotZoneInfo(2, 0, CellType.NORMAL), HotZoneType.BT_BT));
        tabView.selectTabForHotZone(zones);
        assertEquals(true, tabCells.getChildAt(1).isSelected());
        // A cell further down in the first tab's section picks the first tab again.
        zones.set(0, new HotZone(new HotZoneInfo(1, 3, CellType.NORMAL), HotZoneType.BT_BT));
        tabView.selectTabForHotZone(zones);
        assertEquals(true, tabCells.getChildAt(0).isSelected());
    }
}
