package com.meituan.passport.module;

/**
 * A screen part that binds its inputs to the controller of the button they enable.
 */
public interface ControllerAware {
    void bindController(EnableController controller);
}
