// Stand-in for the missing framework class DynamicIconSource: the registry of dynamic image sources.
package com.hp.vse.ui.glib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Registry of dynamic image/value sources, keyed by the source's class name. */
public final class DynamicIconSource {
    /** Sources by class name. */
    public static final Map<String, Object> REGISTRY = new ConcurrentHashMap<String, Object>();

    private DynamicIconSource() {
    }
}
