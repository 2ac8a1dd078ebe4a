package com.dianping.agentsdk.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.Agent;
import com.dianping.agentsdk.framework.AgentHost;
import com.dianping.agentsdk.framework.AgentViewHost;
import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.agentsdk.framework.ItemClickProvider;
import com.dianping.agentsdk.framework.CellStatusInterface;
import com.dianping.shield.R;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.HotZoneInfo;
import com.dianping.shield.entity.PageDividerTheme;
import com.dianping.shield.entity.ScrollNode;
import com.dianping.shield.entity.PageOffset;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.ColumnCountFeature;
import com.dianping.shield.feature.ExposeFeature;
import com.dianping.shield.feature.ShieldFeature;
import com.dianping.shield.feature.HotZoneItemListener;
import com.dianping.shield.feature.TopPositionProvider;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays the cells of a page's agents out in one RecyclerView: agent after agent, section after
 * section, row after row. It reports section exposure (ExposeFeature) and hovering cells reaching
 * the top (TopPositionProvider), scrolls to agents' cells and spaces and divides sections as the
 * page's divider theme says.
 */
public class SectionRecyclerCellManager implements AgentViewHost<RecyclerView>, ShieldFeature {
    protected final Context context;
    protected RecyclerView recyclerView;
    private final ArrayList<HoloAgent> agents = new ArrayList<>();
    private final ArrayList<Row> rows = new ArrayList<>();
    private final HashMap<String, Integer> typeIds = new HashMap<>();
    private final ArrayList<Row> typeRows = new ArrayList<>();
    private final IdentityHashMap<AgentHost, HashMap<Integer, Integer>> exposeCounts = new IdentityHashMap<>();
    private final IdentityHashMap<Row, TopLinearLayoutManager.TopState> topStates = new IdentityHashMap<>();
    private final Map<PageDividerTheme.Type, PageDividerTheme> themes = new HashMap<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new CellAdapter();

    public SectionRecyclerCellManager(Context context) {
        this.context = context;
    }

    private static class Row {
        final HoloAgent agent;
        final AgentHost cell;
        final int section;
        final int row;
        final boolean lastInSection;

        Row(HoloAgent agent, AgentHost cell, int section, int row, boolean lastInSection) {
            this.agent = agent;
            this.cell = cell;
            this.section = section;
            this.row = row;
            this.lastInSection = lastInSection;
        }
    }

    @Override
    public void addCell(Agent agent) {
        if (agent instanceof HoloAgent && !agents.contains(agent)) {
            agents.add((HoloAgent) agent);
        }
    }

    @Override
    public void attachContainer(RecyclerView container) {
        recyclerView = container;
        if (container.getLayoutManager() == null) {
            container.setLayoutManager(new TopLinearLayoutManager(context));
        }
        container.setAdapter(adapter);
        container.addItemDecoration(new ThemeDecoration());
        container.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateTopStates();
                updateHotZones(dy);
            }
        });
    }

    @Override
    public void updateCells(ArrayList<Agent> before, ArrayList<Agent> update, ArrayList<Agent> end) {
        rebuild();
    }

    @Override
    public void reset() {
        agents.clear();
        rebuild();
    }

    /** Loading: a spinner; failed: a line to tap for a retry; empty: the agent's empty view (or nothing). */
    private View statusView(CellStatusInterface cell) {
        CellStatus.LoadingStatus status = cell.loadingStatus();
        View view;
        if (status == CellStatus.LoadingStatus.LOADING) {
            view = new ProgressBar(context);
        } else if (status == CellStatus.LoadingStatus.FAILED) {
            TextView retry = new TextView(context);
            retry.setText(R.string.shield_module_load_failed);
            retry.setGravity(Gravity.CENTER);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            retry.setPadding(padding, padding, padding, padding);
            view = retry;
        } else {
            view = cell.emptyView();
        }
        return view != null ? view : new View(context);
    }

    /** The agent's cells changed. */
    public void updateAgentCell(HoloAgent agent) {
        rebuild();
    }

    private void rebuild() {
        rows.clear();
        for (HoloAgent agent : agents) {
            AgentHost cell = agent.getSectionCellInterface();
            if (cell == null) {
                continue;
            }
            CellStatus.LoadingStatus status = cell instanceof CellStatusInterface ? ((CellStatusInterface) cell).loadingStatus() : null;
            if (status == CellStatus.LoadingStatus.LOADING || status == CellStatus.LoadingStatus.FAILED || status == CellStatus.LoadingStatus.EMPTY) {
                // One row stands for the agent's cells while they load, failed or are empty.
                rows.add(new Row(agent, cell, -1, -1, true));
                continue;
            }
            int sections = cell.getSectionCount();
            for (int s = 0; s < sections; s++) {
                int count = cell.getRowCount(s);
                for (int r = 0; r < count; r++) {
                    rows.add(new Row(agent, cell, s, r, r == count - 1));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return rows.size();
    }

    /** The agents, in page order. */
    public List<HoloAgent> getAgents() {
        return agents;
    }

    /** The adapter position of the agent's first cell, -1 when it shows none. */
    public int getAgentPosition(HoloAgent agent) {
        return positionOf(agent, -1, -1);
    }

    /** The agent whose cell is at this adapter position (null outside the list). */
    public HoloAgent getAgentAt(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position).agent : null;
    }

    private int positionOf(HoloAgent agent, int section, int row) {
        for (int p = 0; p < rows.size(); p++) {
            Row r = rows.get(p);
            if (r.agent == agent && (section < 0 || (r.section == section && (row < 0 || r.row == row)))) {
                return p;
            }
        }
        return -1;
    }

    @Override
    public void scrollToNode(ScrollNode node) {
        if (recyclerView == null || node == null) {
            return;
        }
        int autoOffset = node.autoOffset && recyclerView instanceof PageContainerRecyclerView
                ? ((PageContainerRecyclerView) recyclerView).getAutoOffset() : 0;
        if (!(node.agent instanceof HoloAgent)) {
            recyclerView.scrollBy(0, node.inset - recyclerView.computeVerticalScrollOffset());
            return;
        }
        int position = positionOf((HoloAgent) node.agent, node.section, node.row);
        if (position < 0) {
            position = positionOf((HoloAgent) node.agent, node.section, -1);
        }
        if (position < 0) {
            position = getAgentPosition((HoloAgent) node.agent);
        }
        if (position < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, node.inset + autoOffset);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(position, node.inset + autoOffset);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void setPageDividerTheme(PageDividerTheme theme) {
        themes.put(theme.type, theme);
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public int getScrollOffset() {
        return recyclerView == null ? 0 : recyclerView.computeVerticalScrollOffset();
    }

    private int themeValue(PageDividerTheme.Type type) {
        PageDividerTheme theme = themes.get(type);
        return theme == null ? 0 : (int) (theme.value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Whether the cell takes the whole width of a staggered grid (sections of one column do). */
    protected boolean isFullSpan(HoloAgent agent, AgentHost cell, int section) {
        return !(cell instanceof ColumnCountFeature) || ((ColumnCountFeature) cell).getColumnCount(section) <= 1;
    }

    private void exposeIfFirst(Row row) {
        if (!(row.cell instanceof ExposeFeature) || row.row != 0) {
            return;
        }
        ExposeFeature feature = (ExposeFeature) row.cell;
        HashMap<Integer, Integer> counts = exposeCounts.get(row.cell);
        if (counts == null) {
            counts = new HashMap<>();
            exposeCounts.put(row.cell, counts);
        }
        Integer count = counts.get(row.section);
        int done = count == null ? 0 : count;
        if (feature.maxExposeCount() <= 0 || done < feature.maxExposeCount()) {
            counts.put(row.section, done + 1);
            feature.onExposed(row.section);
        }
    }

    /** Tells hovering cells whether they have reached their place at the top. */
    private void updateTopStates() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        for (int p = 0; p < rows.size(); p++) {
            Row row = rows.get(p);
            if (!(row.cell instanceof TopPositionProvider) || row.section < 0) {
                continue;
            }
            TopPositionProvider.TopPositionInfo info = ((TopPositionProvider) row.cell).getTopPositionInfo(CellType.NORMAL, row.section, row.row);
            if (info == null) {
                continue;
            }
            View view = layoutManager.findViewByPosition(p);
            boolean above = view == null ? firstVisible() > p : view.getTop() <= info.offset;
            TopLinearLayoutManager.TopState state = above ? TopLinearLayoutManager.TopState.TOP : TopLinearLayoutManager.TopState.NORMAL;
            TopLinearLayoutManager.TopState old = topStates.put(row, state);
            if (old == null ? state != TopLinearLayoutManager.TopState.NORMAL : old != state) {
                if (info.topStageListener != null) {
                    info.topStageListener.onTopStageChanged(CellType.NORMAL, row.section, row.row, state);
                }
            }
        }
    }

    private int firstVisible() {
        View first = recyclerView.getChildCount() == 0 ? null : recyclerView.getChildAt(0);
        return first == null ? 0 : recyclerView.getChildAdapterPosition(first);
    }

    private class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return rows.size();
        }

        /** One view type of the page for each view type of each agent's cells. */
        @Override
        public int getItemViewType(int position) {
            Row row = rows.get(position);
            String key = System.identityHashCode(row.cell) + ":" + (row.section < 0 ? ((CellStatusInterface) row.cell).loadingStatus()
                    : String.valueOf(row.cell.getViewType(row.section, row.row)));
            Integer id = typeIds.get(key);
            if (id == null) {
                id = typeRows.size();
                typeIds.put(key, id);
                typeRows.add(row);
            }
            return id;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Row row = typeRows.get(viewType);
            View view = row.section < 0 ? statusView((CellStatusInterface) row.cell) : row.cell.onCreateView(parent, row.cell.getViewType(row.section, row.row));
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(isFullSpan(row.agent, row.cell, row.section));
            }
            if (row.section < 0) {
                holder.itemView.setOnClickListener(((CellStatusInterface) row.cell).loadingStatus() == CellStatus.LoadingStatus.FAILED
                        ? ((CellStatusInterface) row.cell).loadingRetryListener() : null);
                return;
            }
            row.cell.updateView(holder.itemView, row.section, row.row, recyclerView);
            if (row.cell instanceof ItemClickProvider) {
                // Cells that take row clicks hear of a click on the row.
                final ItemClickProvider.OnItemClickListener listener = ((ItemClickProvider) row.cell).getOnItemClickListener();
                final int section = row.section;
                final int index = row.row;
                holder.itemView.setOnClickListener(listener == null ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, section, index);
                    }
                });
            }
            exposeIfFirst(row);
        }
    }

    /** Section gaps (header / footer heights) and the divider between the rows of a section. */
    private class ThemeDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position < 0 || position >= rows.size()) {
                return;
            }
            Row row = rows.get(position);
            outRect.top = row.row == 0 ? themeValue(position == 0 ? PageDividerTheme.Type.EXTRA_FIRST_HEADER_HEIGHT
                    : PageDividerTheme.Type.SECTION_HEADER_HEIGHT) : 0;
            outRect.bottom = row.lastInSection ? themeValue(position == rows.size() - 1 ? PageDividerTheme.Type.EXTRA_LAST_FOOTER_HEIGHT
                    : PageDividerTheme.Type.SECTION_FOOTER_HEIGHT) : 0;
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            PageDividerTheme enabled = themes.get(PageDividerTheme.Type.ENABLED);
            PageDividerTheme middle = themes.get(PageDividerTheme.Type.MIDDLE_DIVIDER);
            if (enabled == null || !enabled.enabled || middle == null || middle.drawable == null) {
                return;
            }
            Drawable divider = middle.drawable;
            int left = parent.getPaddingLeft() + themeValue(PageDividerTheme.Type.DIVIDER_LEFT_OFFSET);
            int right = parent.getWidth() - parent.getPaddingRight() - themeValue(PageDividerTheme.Type.DIVIDER_RIGHT_OFFSET);
            for (int n = 0; n < parent.getChildCount(); n++) {
                View child = parent.getChildAt(n);
                int position = parent.getChildAdapterPosition(child);
                if (position >= 0 && position < rows.size() && !rows.get(position).lastInSection) {
                    divider.setBounds(left, child.getBottom() - 1, right, child.getBottom());
                    divider.draw(canvas);
                }
            }
        }
    }

    // A dynamic agent's view-type ids (cells, headers, footers and their kinds), kept per host so
    // that they live as long as the page.
    private final HashMap<String, ArrayList<Map<String, Integer>>> reuseMaps = new HashMap<>();
    private final LinkedHashMap<HotZoneItemListener, HoloAgent> hotZoneListeners = new LinkedHashMap<>();
    private final HashMap<HotZoneItemListener, HashMap<String, Boolean>> hotZoneStates = new HashMap<>();

    private Map<String, Integer> reuseMap(String hostName, int kind) {
        ArrayList<Map<String, Integer>> maps = reuseMaps.get(hostName);
        if (maps == null) {
            maps = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                maps.add(new HashMap<String, Integer>());
            }
            reuseMaps.put(hostName, maps);
        }
        return maps.get(kind);
    }

    public Map<String, Integer> getCellReuseIdentifierMap(String hostName) {
        return reuseMap(hostName, 0);
    }

    public Map<String, Integer> getHeaderReuseIdentifierMap(String hostName) {
        return reuseMap(hostName, 1);
    }

    public Map<String, Integer> getFooterReuseIdentifierMap(String hostName) {
        return reuseMap(hostName, 2);
    }

    public Map<String, Integer> getCellReuseIdentifierCellTypeMap(String hostName) {
        return reuseMap(hostName, 3);
    }

    public Map<String, Integer> getHeaderReuseIdentifierCellTypeMap(String hostName) {
        return reuseMap(hostName, 4);
    }

    public Map<String, Integer> getFooterReuseIdentifierCellTypeMap(String hostName) {
        return reuseMap(hostName, 5);
    }

    /** The agent's cells listed by the listener are watched crossing its hot-zone line. */
    public void addHotZoneListener(HoloAgent agent, HotZoneItemListener listener) {
        hotZoneListeners.put(listener, agent);
        hotZoneStates.put(listener, new HashMap<String, Boolean>());
    }

    public void removeHotZoneListener(HotZoneItemListener listener) {
        hotZoneListeners.remove(listener);
        hotZoneStates.remove(listener);
    }

    /**
     * A watched cell whose top passes up through the line (the listener's offset from the list
     * top) is reported to onEnterHotZone(), one passing back down to onLeaveHotZone(), with the scroll direction.
     */
    private void updateHotZones(int dy) {
        if (dy == 0 || hotZoneListeners.isEmpty()) {
            return;
        }
        ScrollDirection direction = dy > 0 ? ScrollDirection.UP : ScrollDirection.DOWN;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        for (Map.Entry<HotZoneItemListener, HoloAgent> entry : new ArrayList<>(hotZoneListeners.entrySet())) {
            HotZoneItemListener listener = entry.getKey();
            ArrayList<HotZoneInfo> cells = listener.getTargetCells();
            PageOffset line = listener.getHotZoneOffset();
            HashMap<String, Boolean> states = hotZoneStates.get(listener);
            if (cells == null || states == null) {
                continue;
            }
            for (HotZoneInfo cell : cells) {
                int position = positionOf(entry.getValue(), cell.section, cell.row < 0 ? -1 : cell.row);
                if (position < 0) {
                    continue;
                }
                View view = layoutManager.findViewByPosition(position);
                boolean above = view == null ? firstVisible() > position : view.getTop() <= (line == null ? 0 : line.y);
                Boolean old = states.put(cell.section + ":" + cell.row, above);
                if (old != null && old != above) {
                    if (above) {
                        listener.onEnterHotZone(cell, direction);
                    } else {
                        listener.onLeaveHotZone(cell, direction);
                    }
                }
            }
        }
    }
}
