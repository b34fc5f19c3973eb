/*
 * Holds banner views in one process-wide map keyed by partner name, size and placement. Every
 * access is synchronized on the class, so lookups, stores and removals from different threads
 * never interleave. A view stays until it is removed or replaced under the same key.
 */
package com.elviza.android.ads;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** Banner views kept in memory under partner name, size and placement (which may be null). */
public final class Cache {
    private static final Map<String, View> views = new HashMap<>();

    private Cache() {
    }

    private static String key(String partnerName, String size, String placement) {
        // A null part becomes the text "null", so partner amazon, size 320x50 and no placement
        // give "amazon|320x50|null".
        return partnerName + "|" + size + "|" + placement;
    }

    public static synchronized View getView(String partnerName, String size, String placement) {
        return views.get(key(partnerName, size, placement));
    }

    public static synchronized void putView(String partnerName, String size, String placement, View view) {
        views.put(key(partnerName, size, placement), view);
    }

    public static synchronized void removeView(String partnerName, String size, String placement) {
        views.remove(key(partnerName, size, placement));
    }
}
