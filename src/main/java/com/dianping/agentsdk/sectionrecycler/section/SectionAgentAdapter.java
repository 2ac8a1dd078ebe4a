/*
 * Supplies defaults for a section adapter tied to an agent: one section with no rows, no headers,
 * footers, cell info or divider drawables, dividers shown, and every row enabled with normal cell
 * type. The agent and its host are held only through weak references, so the adapter never keeps
 * them alive and their getters may return null. On construction an inner observer is registered on
 * the adapter itself, so each notify call the adapter makes reaches the onDataChanged and onRange
 * hooks, which do nothing until a subclass overrides them.
 */
package com.dianping.agentsdk.sectionrecycler.section;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import com.dianping.agentsdk.framework.Agent;
import com.dianping.agentsdk.framework.AgentHost;
import com.dianping.agentsdk.framework.CellInfo;
import com.dianping.agentsdk.framework.HeaderFooterProvider;
import com.dianping.shield.adapter.CellAdapter;
import com.dianping.shield.entity.CellType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class SectionAgentAdapter extends BaseSectionAdapter<SectionModel.SectionInfo> {
    protected String sectionKey = "";
    protected WeakReference<Agent> agentRef;
    protected WeakReference<AgentHost> controllerRef;
    protected String sectionTitle = "";
    protected boolean loaded = false;
    /**
     * Created during field initialization, which runs after the superclass constructor returns and
     * before the constructor body registers it.
     */
    protected SectionAgentAdapter.SectionDataObserver dataObserver = new SectionAgentAdapter.SectionDataObserver();

    public String getSectionKey() {
        return this.sectionKey;
    }

    public void setSectionKey(String key) {
        this.sectionKey = key;
    }

    public Agent getAgent() {
        // Null both when setAgent was never called and when the agent has already been collected.
        return this.agentRef != null ? this.agentRef.get() : null;
    }

    public void setAgent(Agent agent) {
        this.agentRef = new WeakReference<>(agent);
    }

    public AgentHost getController() {
        // Same rule as getAgent: null before setController or after the host is collected.
        return this.controllerRef != null ? this.controllerRef.get() : null;
    }

    public void setController(AgentHost controller) {
        this.controllerRef = new WeakReference<>(controller);
    }

    public HeaderFooterProvider.HeaderInfo getHeader(int section) {
        return null;
    }

    public HeaderFooterProvider.FooterInfo getFooter(int section) {
        return null;
    }

    @Override
    public int getSectionCount() {
        // One section with zero rows by default, so a subclass that only overrides getRowCount
        // still has a single section.
        return 1;
    }

    @Override
    public int getRowCount(int section) {
        return 0;
    }

    public String getRowKey(int section) {
        return null;
    }

    @Override
    public float getSectionHeaderHeight(int row) {
        // The row argument is ignored; every call returns -1 until a subclass overrides it, and
        // the footer height below works the same way.
        return -1.0F;
    }

    @Override
    public Drawable getSectionHeaderDrawable(int row) {
        return null;
    }

    @Override
    public float getSectionFooterHeight(int row) {
        return -1.0F;
    }

    @Override
    public Drawable getSectionFooterDrawable(int row) {
        return null;
    }

    @Override
    public boolean needsTopDividerOffset(int sectionIndex, int row) {
        return false;
    }

    @Override
    public boolean needsBottomDividerOffset(int sectionIndex, int row) {
        return false;
    }

    @Override
    public Drawable getTopDivider(int sectionIndex, int row) {
        return null;
    }

    @Override
    public Drawable getBottomDivider(int sectionIndex, int row) {
        return null;
    }

    @Override
    public Rect getTopDividerOffset(int sectionIndex, int row) {
        return null;
    }

    @Override
    public Rect getBottomDividerOffset(int sectionIndex, int row) {
        return null;
    }

    @Override
    public boolean showTopDivider(int sectionIndex, int row) {
        // Dividers are reported as shown by default even though the divider drawables and offsets
        // above are all null.
        return true;
    }

    @Override
    public boolean showBottomDivider(int section, int row) {
        return true;
    }

    @Override
    public CellInfo getCellInfo(int section, int row) {
        return null;
    }

    public int getRawPosition(int position) {
        // Identity mapping: the raw position equals the given position unless a subclass maps it.
        return position;
    }

    public Pair<Integer, Integer> toPair(int section, int row) {
        return new Pair<>(section, row);
    }

    public CellType getCellType(int section, int row) {
        return CellType.NORMAL;
    }

    public CellType getSectionType(int section) {
        return CellType.NORMAL;
    }

    public boolean isRowEnabled(int position) {
        return true;
    }

    public ArrayList<CellAdapter.CellItem> getCellInfoList() {
        // Returns null rather than an empty list, so callers relying on the default must handle
        // null.
        return null;
    }

    /**
     * Empty hooks called by dataObserver; override them to react to this adapter's own change
     * notifications.
     */
    public void onDataChanged() {
    }

    public void onRangeChanged(int positionStart, int itemCount) {
    }

    public void onRangeChangedPayload(int positionStart, int itemCount, Object payload) {
    }

    public void onRangeInserted(int positionStart, int itemCount) {
    }

    public void onRangeRemoved(int positionStart, int itemCount) {
    }

    public void onRangeMoved(int fromPosition, int toPosition, int itemCount) {
    }

    public SectionAgentAdapter(@NonNull Context context) {
        super(context);
        // Registering here means the observer hears every notify call made on this adapter from
        // construction onward.
        this.registerAdapterDataObserver(this.dataObserver);
    }

    // Forwards adapter data notifications to the overridable onRange* callbacks.
    public class SectionDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // The whole-data notification maps to onDataChanged; the remaining callbacks pass
            // their arguments through unchanged.
            SectionAgentAdapter.this.onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            SectionAgentAdapter.this.onRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // The payload overload goes to its own hook, so overriding onRangeChanged alone does
            // not see payload notifications.
            SectionAgentAdapter.this.onRangeChangedPayload(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            SectionAgentAdapter.this.onRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            SectionAgentAdapter.this.onRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Arguments keep RecyclerView's order: source position, destination position, then
            // item count.
            SectionAgentAdapter.this.onRangeMoved(fromPosition, toPosition, itemCount);
        }
    }
}
