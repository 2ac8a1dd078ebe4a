/*
 * Keeps one volatile snapshot of disabled page names that is replaced whole and never changed in
 * place, so isEnabled reads it without locking.
 */
package com.meituan.metrics.config;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Which pages are sampled: all but those the remote settings turn off. */
public class SamplerConfig {
    private static final SamplerConfig instance = new SamplerConfig();
    private volatile Set<String> disabledPages = Collections.emptySet();

    public static SamplerConfig getInstance() {
        return instance;
    }

    public boolean isEnabled(String pageName) {
        return !disabledPages.contains(pageName);
    }

    void setDisabledPages(Collection<String> pages) {
        // null enables every page; the names are copied into a new HashSet, so later changes to
        // the caller's collection have no effect.
        disabledPages = pages == null ? Collections.<String>emptySet() : new HashSet<>(pages);
    }
}
