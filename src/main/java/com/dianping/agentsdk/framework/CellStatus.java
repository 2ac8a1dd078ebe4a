package com.dianping.agentsdk.framework;

/**
 * The loading states a module's cells show: {@link b} of the module, {@link a} of its
 * "load more" footer.
 */
public interface CellStatus {
    enum a {
        UNKNOWN, LOADING, FAILED, DONE
    }

    enum b {
        UNKNOWN, LOADING, FAILED, EMPTY, DONE
    }
}
