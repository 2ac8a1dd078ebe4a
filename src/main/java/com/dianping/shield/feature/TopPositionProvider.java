package com.dianping.shield.feature;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;

/**
 * A module's cells that stay at the top of the page (hover) once scrolled up to it; the page tells
 * each such cell when it reaches the top and when it leaves it.
 */
public interface TopPositionProvider {
    /** null: the cell does not hover. */
    TopPositionInfo getTopPositionInfo(CellType cellType, int section, int row);

    enum StickyMode {
        SELF, ALWAYS
    }

    /** Until where the cell hovers: NONE, the end of its section or of its module. */
    enum ScrollMode {
        NONE, SECTION, MODULE
    }

    interface TopStageListener {
        void onTopStageChanged(CellType cellType, int section, int row, TopLinearLayoutManager.TopState state);
    }

    class TopPositionInfo {
        /** The distance (px) from the page top at which the cell hovers. */
        public int offset;
        public boolean needAutoOffset;
        /** Which of several hovering cells lies on top: the higher, the more on top. */
        public int zPosition;
        public StickyMode stickyMode = StickyMode.SELF;
        public ScrollMode scrollMode = ScrollMode.NONE;
        public TopStageListener topStageListener;
    }
}
