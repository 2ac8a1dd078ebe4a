/*
 * Callback signalled once an action has completed, with no arguments.
 */
package com.dianping.gcdynamicmodule.protocols;

public interface ActionCallback {
    void onComplete();
}
