/*
 * Reports whether a JSON field exists, is not null and has non-empty text. isNull catches a
 * missing key before getString runs.
 */
package com.soldanix.zapbuddy.AppUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFieldChecks {

    public static boolean hasNonEmptyField(String fieldName, JSONObject jsonObject) throws JSONException {
        return !jsonObject.isNull(fieldName) && jsonObject.getString(fieldName).length() != 0;
    }
}
