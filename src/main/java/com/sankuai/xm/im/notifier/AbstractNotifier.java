/*
 * Base for notifier tasks that carry an integer mode (0 unless changed) and an optional owner
 * class. Mode setters return this so they can be chained, and subclasses supply the work in
 * execute().
 */
package com.sankuai.xm.im.notifier;

public abstract class AbstractNotifier {
    private int mode;
    private Class<?> owner;

    public AbstractNotifier() {
        mode = 0;
    }

    public AbstractNotifier(Class<?> cls) {
        mode = 0;
        owner = cls;
    }

    public final Class<?> getOwnerClass() {
        // Without an explicit owner the runtime subclass is reported.
        return owner == null ? getClass() : owner;
    }

    public final AbstractNotifier setModeOne() {
        mode = 1;
        return this;
    }

    /**
     * Accepts any int; only 1, 2 and 3 have matching isMode checks.
     */
    public final AbstractNotifier setMode(int i) {
        mode = i;
        return this;
    }

    public final boolean isModeOne() {
        return mode == 1;
    }

    public final boolean isModeTwo() {
        return mode == 2;
    }

    public final boolean isModeThree() {
        return mode == 3;
    }

    public int getMode() {
        return mode;
    }

    public abstract void execute() throws Exception;
}
