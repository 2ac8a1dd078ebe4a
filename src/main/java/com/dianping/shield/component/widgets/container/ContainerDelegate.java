package com.dianping.shield.component.widgets.container;

/**
 * A helper that works on a container host's touches.
 */
public abstract class ContainerDelegate {
    private final ContainerHost host;

    public ContainerDelegate(ContainerHost host) {
        this.host = host;
    }

    public ContainerHost getHost() {
        return host;
    }

    abstract void initTouchListeners();
}
