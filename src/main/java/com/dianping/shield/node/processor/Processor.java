package com.dianping.shield.node.processor;

/**
 * One step of a processing chain; a step that returns true from process stops the chain.
 */
public abstract class Processor {
    private Processor next;

    public abstract boolean process(Object... obj);

    public Processor setNext(Processor next) {
        this.next = next;
        return next;
    }

    /**
     * Runs this step and then the following ones until one intercepts; true when one did.
     */
    public boolean startProcess(Object... obj) {
        return process(obj) || (next != null && next.startProcess(obj));
    }
}
