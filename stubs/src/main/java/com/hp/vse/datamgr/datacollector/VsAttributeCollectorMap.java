// Stand-in for the missing framework class VsAttributeCollectorMap: which collector gathers which attribute.
package com.hp.vse.datamgr.datacollector;

import com.hp.vse.model.VsAttribute_t;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the collector that gathers each attribute type. Attribute types register themselves
 * when their class is initialized; the collector facade looks them up.
 */
public final class VsAttributeCollectorMap {

    /** Collectors by qualifier ("" is the default), then by attribute type. */
    private static final Map<String, Map<VsAttribute_t, VsCollector_t>> MAP =
        new HashMap<String, Map<VsAttribute_t, VsCollector_t>>();

    private VsAttributeCollectorMap() {
    }

    /**
     * Registers the collector of an attribute type.
     *
     * @param attr the attribute type
     * @param qualifier the registration qualifier; the default is ""
     * @param collector the collector that gathers the attribute
     */
    public static synchronized void setCollector(VsAttribute_t attr, String qualifier, VsCollector_t collector) {
        String key = qualifier == null ? "" : qualifier;
        Map<VsAttribute_t, VsCollector_t> byAttr = MAP.get(key);
        if (byAttr == null) {
            byAttr = new HashMap<VsAttribute_t, VsCollector_t>();
            MAP.put(key, byAttr);
        }
        byAttr.put(attr, collector);
    }

    /**
     * @param attr the attribute type
     * @return the collector registered under the default qualifier "", or null
     */
    public static synchronized VsCollector_t getCollector(VsAttribute_t attr) {
        Map<VsAttribute_t, VsCollector_t> byAttr = MAP.get("");
        return byAttr == null ? null : byAttr.get(attr);
    }
}
