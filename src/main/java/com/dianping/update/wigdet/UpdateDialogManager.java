package com.dianping.update.wigdet;

/**
 * Keeper of the update dialogs' shared state.
 */
public class UpdateDialogManager {
    private static final UpdateDialogManager INSTANCE = new UpdateDialogManager();

    public static UpdateDialogManager getInstance() {
        return INSTANCE;
    }
}
