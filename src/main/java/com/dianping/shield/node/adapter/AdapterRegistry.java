/*
 * Keeps a page's node adapters in two insertion-ordered maps keyed by caller-chosen objects. Each
 * feature adapter gets the shared cell provider when it is registered.
 */
package com.dianping.shield.node.adapter;

import com.dianping.shield.entity.ExposeInfo;

import java.util.LinkedHashMap;

/**
 * The node adapters of a page, given the page's cells.
 */
public class AdapterRegistry {
    private final CellNodeProvider cellProvider;
    private final LinkedHashMap<Object, BaseHotZoneAdapter> featureAdapters = new LinkedHashMap<>();
    private final LinkedHashMap<Object, NodeAdapter> sectionAdapters = new LinkedHashMap<>();

    public AdapterRegistry(CellNodeProvider cellProvider) {
        this.cellProvider = cellProvider;
    }

    public LinkedHashMap<Object, BaseHotZoneAdapter> getFeatureAdapters() {
        return featureAdapters;
    }

    public LinkedHashMap<Object, NodeAdapter> getSectionAdapters() {
        return sectionAdapters;
    }

    /**
     * A key already present is replaced but keeps its original place in the iteration order.
     */
    public void addFeatureAdapter(Object key, BaseHotZoneAdapter adapter) {
        adapter.setCellProvider(cellProvider);
        featureAdapters.put(key, adapter);
    }

    public void refreshHotZones(ExposeInfo exposeInfo) {
        // Feature adapters are refreshed in registration order. Section adapters are not refreshed
        // here.
        for (NodeAdapter adapter : featureAdapters.values()) {
            adapter.refreshHotZones(exposeInfo);
        }
    }
}
