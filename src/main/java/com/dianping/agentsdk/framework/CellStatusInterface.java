package com.dianping.agentsdk.framework;

import android.view.View;

/**
 * Cells that show their module's loading state (loading, failed with a retry, empty) and the state
 * of its "load more" footer.
 */
public interface CellStatusInterface {
    CellStatus.LoadingStatus loadingStatus();

    CellStatus.LoadingMoreStatus loadingMoreStatus();

    View.OnClickListener loadingRetryListener();

    View.OnClickListener loadingMoreRetryListener();

    /** The "load more" footer is shown in this state. */
    void onBindView(CellStatus.LoadingMoreStatus status);

    /** The view shown for EMPTY; null: none. */
    View emptyView();
}
