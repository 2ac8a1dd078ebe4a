/*
 * Exercises the section adapter layer in three parts. A fixed three-section piece adapter shows
 * how sections and rows flatten into positions. A staggered link adapter wraps that piece to lay
 * sections out over two columns. AgentIdUtils builds dotted index strings. Piece records each bind
 * as section/row and each inserted range, so the tests check what reaches the piece rather than
 * any view output.
 */
package com.dianping.agentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.Agent;
import com.dianping.agentsdk.framework.AgentInfo;
import com.dianping.agentsdk.framework.HeaderFooterProvider;
import com.dianping.agentsdk.sectionrecycler.section.SectionAgentAdapter;
import com.dianping.agentsdk.sectionrecycler.section.SectionRecyclerAdapter.BasicHolder;
import com.dianping.agentsdk.utils.AgentIdUtils;
import com.dianping.shield.adapter.StaggeredLinkAdapter;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.feature.ColumnCountFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionAgentAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A module's piece adapter: sections of 2, 0 and 3 rows; the last section's last row loads more. */
    static class Piece extends SectionAgentAdapter {
        /**
         * A bind made while isBinding() is false gets a trailing "!", so the plain strings in the
         * assertions also prove the bind ran inside the adapter's binding path.
         */
        final List<String> bound = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        Piece(Context context) {
            super(context);
        }

        @Override
        public int getSectionCount() {
            return 3;
        }

        @Override
        public int getRowCount(int section) {
            // A section outside 0 to 2 throws ArrayIndexOutOfBoundsException, so callers must stay
            // below getSectionCount.
            return new int[]{2, 0, 3}[section];
        }

        @Override
        public CellType getCellType(int section, int row) {
            // Only section 2, row 2 is LOADING_MORE, which is flat position 4.
            return section == 2 && row == 2 ? CellType.LOADING_MORE : CellType.NORMAL;
        }

        @Override
        public BasicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BasicHolder(new View(parent.getContext()));
        }

        @Override
        public void onBindItemViewHolder(BasicHolder holder, int section, int row) {
            bound.add(section + "/" + row + (isBinding() ? "" : "!"));
        }

        @Override
        public void onRangeInserted(int positionStart, int itemCount) {
            events.add("+" + positionStart + "," + itemCount);
        }
    }

    /**
     * Has no members; the test needs only its class for createAgentInfo.
     */
    static class Module implements Agent {
    }

    @Test
    public void sectionsFlattenIntoPositions() {
        Piece piece = new Piece(context);
        // 2 + 0 + 3 rows give 5 positions. Positions 0 and 1 are section 0, the empty section 1
        // takes none, and 2 to 4 are section 2. So position 3 resolves to section 2, row 1, and
        // position 5 lies past the end and gives null.
        assertEquals(5, piece.getItemCount());
        assertEquals(2, (int) piece.resolvePosition(3).first);
        assertEquals(1, (int) piece.resolvePosition(3).second);
        assertNull(piece.resolvePosition(5));
        // The item id equals the flat position here.
        assertEquals(3L, piece.getItemId(3));
        // Binding position 4 reaches onBindItemViewHolder as section 2, row 2, with no "!" mark.
        piece.onBindViewHolder(piece.onCreateViewHolder(new android.widget.FrameLayout(context), 0), 4);
        assertEquals("2/2", piece.bound.get(0));
        // The inserted range reaches onRangeInserted unchanged, as start 2 and count 3.
        piece.notifyItemRangeInserted(2, 3);
        assertEquals("+2,3", piece.events.get(0));
    }

    @Test
    public void staggeredLinkSpansMultiColumnSectionsOverOneColumn() {
        Piece piece = new Piece(context);
        // Section 2 asks for two columns and the others for one, under a two-span staggered layout
        // manager.
        StaggeredLinkAdapter adapter = new StaggeredLinkAdapter(context, piece, new ColumnCountFeature() {
            @Override
            public int getColumnCount(int section) {
                return section == 2 ? 2 : 1;
            }
        });
        adapter.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        android.widget.FrameLayout parent = new android.widget.FrameLayout(context);
        boolean[] fullSpan = new boolean[adapter.getItemCount()];
        for (int i = 0; i < fullSpan.length; i++) {
            BasicHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            // Each holder starts with plain ViewGroup.LayoutParams. The cast below succeeds only
            // because binding replaced them with the staggered manager's own params.
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            adapter.onBindViewHolder(holder, i);
            fullSpan[i] = ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).isFullSpan();
        }
        // Positions 0 and 1, section 0 with one column, span the full width; the three rows of
        // two-column section 2 do not.
        assertTrue(fullSpan[0] && fullSpan[1]);
        assertFalse(fullSpan[2] || fullSpan[3] || fullSpan[4]);
        // All five positions reached the piece through the wrapper.
        assertEquals(5, piece.bound.size());
        // Expected link and divider answers at the section boundaries: index 2 links to the
        // previous item, index 0 has no next link, and the divider checks hold for the given
        // arguments.
        assertSame(HeaderFooterProvider.PreviousLinkType.LINK_TO_PREVIOUS, adapter.getPreviousLinkType(2));
        assertNull(adapter.getNextLinkType(0));
        assertFalse(adapter.hasTopDivider(2, 0));
        assertTrue(adapter.hasBottomDivider(0, 0));
    }

    @Test
    public void agentIdsArePaddedToTheWidthOfTheirMaximum() {
        // Each number is zero-padded to the digit count of its maximum: 3 against 12 gives 03, and
        // 5 against 100 gives 005.
        AgentInfo info = AgentIdUtils.createAgentInfo(Module.class, 3, 5, 12, 100);
        assertEquals("03.005", info.index);
        assertSame(Module.class, info.agentClass);
        // 12 against 12 keeps two digits, and 0 against 9 stays one digit.
        AgentInfo other = AgentIdUtils.createAgentInfo(String.class, 12, 0, 12, 9);
        assertEquals("12.0", other.index);
        assertSame(String.class, other.agentClass);
    }
}
