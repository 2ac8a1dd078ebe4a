/*
 * Checked exception of the monitor layer carrying only a message.
 */
package com.sankuai.xm.monitor;

public class MonitorException extends Exception {
    public MonitorException(String message) {
        super(message);
    }
}
