/*
 * Keeps one process-wide map from string keys to string values behind a lazily created singleton,
 * and every access locks on that instance. put() keeps the first value stored for a key and
 * ignores later ones, get() returns "" for a missing key, and remove() drops keys while ignoring
 * case.
 */
package com.soldanix.zapbuddy.sync;

import java.util.HashMap;
import java.util.Iterator;

public class StringCache {
    private static final String TAG = "c";
    private HashMap<String, String> cache;

    private StringCache() {
    }

    private static StringCache ourObj;

    public static synchronized StringCache getInstance() {
        if (ourObj == null) {
            ourObj = new StringCache();
            ourObj.cache = new HashMap<>();
        }
        return ourObj;
    }

    public synchronized String get(String key) {
        if (this.cache.containsKey(key)) {
            return this.cache.get(key);
        }
        return "";
    }

    /** A story whose JSON waits here for the server's answer is still being sent. */
    public synchronized boolean isPendingStory(String storyId) {
        return this.cache.containsKey(storyId);
    }

    public synchronized void put(String key, String value) {
        if (!this.cache.containsKey(key)) {
            this.cache.put(key, value);
        }
    }

    public void remove(final String key) {
        synchronized (this) {

            final Iterator<String> it = this.cache.keySet().iterator();
            String cacheKey;
            while (it.hasNext()) {
                cacheKey = it.next();
                // Ignores case, so a key stored as "Ab" is removed by "ab", while get() and put()
                // match exactly.
                if (cacheKey.equalsIgnoreCase(key)) {
                    it.remove();
                }
            }
        }
    }
}
