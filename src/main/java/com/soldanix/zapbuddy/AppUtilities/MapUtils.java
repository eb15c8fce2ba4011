/*
 * Reverse lookup that returns the first key, in HashMap iteration order, whose value equals the
 * given one, or null if none does.
 */
package com.soldanix.zapbuddy.AppUtilities;

import java.util.HashMap;

public class MapUtils {
    public static String getKeyByValue(HashMap<String, String> map, Object value) {
        for (String key : map.keySet()) {
            // A null value stored in the map makes this call throw NullPointerException.
            if (map.get(key).equals(value)) {
                return key;
            }
        }
        return null;
    }
}
