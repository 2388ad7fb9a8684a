package app.openconnect.core;

import java.util.HashMap;
import java.util.Map;

/** A cache of screen fragments' state, emptied when the app starts. */
public class FragCache {

    static final Map<String, Object> cache = new HashMap<>();

    public static void init() {
        cache.clear();
    }
}
