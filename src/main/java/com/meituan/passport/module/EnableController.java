package com.meituan.passport.module;

/**
 * Turns a control on or off as the input it depends on becomes valid or not.
 */
public interface EnableController {
    void setEnabled(boolean enabled);
}
