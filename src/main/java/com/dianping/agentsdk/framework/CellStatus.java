package com.dianping.agentsdk.framework;

/**
 * The loading states a module's cells show: {@link LoadingStatus} of the module, {@link LoadingMoreStatus} of its
 * "load more" footer.
 */
public interface CellStatus {
    enum LoadingMoreStatus {
        UNKNOWN, LOADING, FAILED, DONE
    }

    enum LoadingStatus {
        UNKNOWN, LOADING, FAILED, EMPTY, DONE
    }
}
