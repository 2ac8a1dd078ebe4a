package com.dianping.shield.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.dianping.agentsdk.framework.CellInfo;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeInfo;
import com.dianping.shield.entity.HotZoneInfo;
import com.dianping.shield.entity.SectionPosition;
import com.dianping.shield.feature.AdapterFeature;
import com.dianping.shield.manager.CellManager;
import com.dianping.shield.manager.feature.ScrollFeature;
import com.dianping.shield.node.adapter.AdapterRegistry;
import com.dianping.shield.node.adapter.HotZoneAdapter;
import com.dianping.shield.node.adapter.NodeDataObserver;
import com.dianping.shield.node.adapter.hotzone.HotZone;
import com.dianping.shield.node.adapter.hotzone.HotZoneEntry;
import com.dianping.shield.node.adapter.hotzone.HotZoneType;
import com.dianping.shield.node.cellnode.CellLocation;
import com.dianping.shield.node.cellnode.CellNode;
import com.dianping.shield.node.cellnode.RootNode;
import com.dianping.shield.node.cellnode.SectionNode;
import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.cellnode.ShieldSection;
import com.dianping.shield.node.processor.ProcessorHolder;
import com.dianping.shield.node.useritem.HotZoneItem;
import com.dianping.shield.node.useritem.RowItem;
import com.dianping.shield.node.useritem.SectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ShieldNodeEngineTest {
    private final ProcessorHolder holder = new ProcessorHolder();

    private static RowItem row(String title, Object... cells) {
        RowItem item = new RowItem();
        item.title = title;
        item.cellNodeList = new ArrayList<>(Arrays.asList(cells));
        return item;
    }

    private static SectionItem section(RowItem header, RowItem footer, RowItem... rows) {
        SectionItem item = new SectionItem();
        item.header = header;
        item.footer = footer;
        item.rowList = new ArrayList<>(Arrays.asList(rows));
        return item;
    }

    private CellManager manager(SectionItem... items) {
        CellManager manager = new CellManager(holder);
        ArrayList<SectionNode> nodes = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            nodes.add(new SectionNode(holder.createSection(items[i], i)));
        }
        manager.setSections(nodes);
        return manager;
    }

    @Test
    public void sectionsFlattenIntoCellsWithHeaderAndFooter() {
        final int[] changes = {0};
        CellManager manager = new CellManager(holder);
        manager.registerObserver(new NodeDataObserver() {
            public void onDataChanged() { changes[0]++; }
            public void onItemRangeInserted(int s, int n) { }
            public void onItemRangeRemoved(int s, int n) { }
            public void onItemRangeMoved(int s, int n) { }
        });
        SectionItem first = section(row("h", "h0", "h1"), row("f", "f0"), row("r0", "a"), row("r1", "b0", "b1", "b2"));
        SectionItem second = section(null, null, row("s", "c"));
        ArrayList<SectionNode> nodes = new ArrayList<>(Arrays.asList(
                new SectionNode(holder.createSection(first, 0)), new SectionNode(holder.createSection(second, 1))));
        manager.setSections(nodes);

        assertEquals(1, changes[0]);
        assertEquals(8, manager.getCount());
        assertEquals(CellType.HEADER, manager.getCellAt(1).shieldRow.cellType);
        CellNode b1 = manager.getCellAt(4);
        assertEquals("b1", b1.data);
        assertEquals("r1", b1.shieldRow.title);
        assertEquals(1, b1.rowItem.getRowIndex());
        assertSame(b1, manager.getCellAt(4));
        assertEquals(CellType.FOOTER, manager.getCellAt(6).shieldRow.cellType);
        assertEquals("c", manager.getCellAt(7).data);
        assertEquals(1, manager.getCellAt(7).rowItem.sectionItem.getSectionIndex());
        assertEquals(7, manager.indexOfSection(nodes.get(1)));
    }

    @Test
    public void lazySectionRepeatsOneRowItem() {
        SectionItem item = new SectionItem();
        item.lazyFlag = true;
        item.lazyRowCount = 3;
        item.lazyRowItem = row("lazy", "x", "y");
        CellManager manager = manager(item);
        assertEquals(6, manager.getCount());
        assertEquals("y", manager.getCellAt(5).data);
        assertEquals("lazy", manager.getCellAt(5).shieldRow.title);
    }

    @Test
    public void cellCacheFollowsRangesTheSectionTreeAddsAndRemoves() {
        CellManager manager = manager(section(null, null, row("r0", "a", "b")));
        assertEquals("b", manager.getCellAt(1).data);
        manager.getSectionTree().addAll(Arrays.asList(new SectionNode(holder.createSection(section(null, null, row("r1", "c")), 1))));
        assertEquals(3, manager.getCellCache().size());
        assertEquals("c", manager.getCellAt(2).data);
        manager.getSectionTree().clear();
        assertEquals(0, manager.getCellCache().size());
    }

    @Test
    public void cellCacheKeepsItsSlotsWhenTheSectionTreeMovesARange() {
        CellManager manager = manager(section(null, null, row("r0", "a", "b", "c")));
        assertEquals("c", manager.getCellAt(2).data);
        manager.new CellNodeListener().onRangeMoved(new RootNode(), 0, 2);
        assertEquals(3, manager.getCellCache().size());
        assertEquals("a", manager.getCellAt(0).data);
    }

    @Test
    public void rowsKeepOnlyHotZonesWithInteractionsAndExposeListenersFire() {
        RowItem r = row("r", "a");
        HotZoneItem live = new HotZoneItem();
        live.rect = new Rect(0, 0, 10, 10);
        live.interactionList = new ArrayList<Object>(Arrays.asList("click"));
        r.hotZoneList = new ArrayList<>(Arrays.asList(live, new HotZoneItem()));
        SectionItem item = section(null, null, r);
        item.attach(0);
        final Object[] exposed = new Object[2];
        ShieldSection section = new ShieldSection();
        section.cellInfo = new CellInfo();
        section.cellInfo.sectionExposeListener = (s, location, info) -> { exposed[0] = s; return Unit.INSTANCE; };
        section.rowExposeListener = (row, location, info) -> { exposed[1] = row; return Unit.INSTANCE; };
        holder.getSectionProcessor().startProcess(item, section);

        ShieldRow shieldRow = new SectionNode(section).cellAt(0).shieldRow;
        assertEquals(1, shieldRow.hotZoneList.size());
        assertSame(live.rect, shieldRow.hotZoneList.get(0).rect);
        section.exposeCallbacks.get(0).invoke(0, section, null, new CellLocation(), new ExposeInfo());
        shieldRow.exposeCallbacks.get(0).invoke(0, shieldRow, null, new CellLocation(), new ExposeInfo());
        assertSame(section, exposed[0]);
        assertSame(shieldRow, exposed[1]);
    }

    @Test
    public void hotZoneAdapterReportsCellsCrossingTheZoneOnceScrollingEnablesIt() {
        CellManager manager = manager(section(row("h", "h0"), null, row("r0", "a"), row("r1", "b")));
        final ArrayList<HotZone> reported = new ArrayList<>();
        final ArrayList<HotZoneInfo> infos = new ArrayList<>(Arrays.asList(new HotZoneInfo(0, -1, CellType.HEADER)));
        AdapterFeature feature = new AdapterFeature() {
            public SectionPosition getSectionPosition() { return new SectionPosition(100, 200); }
            public ArrayList<HotZoneInfo> getHotZoneInfos() { return infos; }
            public void onHotZonesChanged(ArrayList<HotZone> hotZones, ExposeInfo info) { reported.addAll(hotZones); }
        };
        HotZoneAdapter adapter = new HotZoneAdapter(0, manager.getCount());
        adapter.attachFeature(feature, new com.dianping.agentsdk.framework.CellManager());
        AdapterRegistry registry = new AdapterRegistry(manager);
        registry.addFeatureAdapter("tab", adapter);
        adapter.addHotZoneRegion(feature.getSectionPosition());
        adapter.onChildLayout(0, 50, 120);
        adapter.onChildLayout(1, 120, 180);
        adapter.onChildLayout(2, 180, 260);

        registry.refreshHotZones(new ExposeInfo());
        assertTrue(reported.isEmpty());

        new ScrollFeature(registry).notifyScrollState(true);
        registry.refreshHotZones(new ExposeInfo());
        // only the listed cells (the header and the row attachFeature appended) are reported;
        // row 1 crosses the zone too but is not in the list
        assertEquals(2, reported.size());
        assertEquals(HotZoneType.US_BT, reported.get(0).type);
        assertEquals(-1, reported.get(0).cellInfo.row);
        assertEquals(HotZoneType.BT_BT, reported.get(1).type);
        assertEquals(0, reported.get(1).cellInfo.row);
        assertFalse(infos.isEmpty());
    }

    @Test
    public void hotZoneOfASectionsFirstRowIsANormalCell() {
        CellManager manager = manager(section(null, null, row("r0", "a")));
        final ArrayList<HotZone> reported = new ArrayList<>();
        AdapterFeature feature = new AdapterFeature() {
            public SectionPosition getSectionPosition() { return new SectionPosition(0, 100); }
            public ArrayList<HotZoneInfo> getHotZoneInfos() { return new ArrayList<>(); }
            public void onHotZonesChanged(ArrayList<HotZone> hotZones, ExposeInfo info) { reported.addAll(hotZones); }
        };
        HotZoneAdapter adapter = new HotZoneAdapter(0, manager.getCount());
        adapter.attachFeature(feature, new com.dianping.agentsdk.framework.CellManager());
        adapter.dispatchHotZones(new ArrayList<>(Arrays.asList(new HotZoneEntry(manager.getCellAt(0), HotZoneType.BT_BT))), new ExposeInfo());
        assertEquals(CellType.NORMAL, reported.get(0).cellInfo.type);
    }
}
