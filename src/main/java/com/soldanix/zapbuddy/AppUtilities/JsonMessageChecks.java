/*
 * Predicates over the first object of a received JSON message array. Each tests whether a field is
 * present and not JSON null, and for isStory and isCall also whether its text equals True,
 * ignoring case. An empty array makes getJSONObject(0) throw JSONException, which callers must
 * handle.
 */
package com.soldanix.zapbuddy.AppUtilities;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonMessageChecks {

    public static boolean hasStoryBody(JSONArray jsonArray) throws JSONException {
        // Checks only that isStory is present, not what it says.
        return !jsonArray.getJSONObject(0).isNull("isStory") && !jsonArray.getJSONObject(0).isNull("storyBody");
    }

    public static boolean hasStoryStatusId(JSONArray jsonArray) throws JSONException {
        return !jsonArray.getJSONObject(0).isNull("isStory") && jsonArray.getJSONObject(0).getString("isStory").equalsIgnoreCase("True") && !jsonArray.getJSONObject(0).isNull("storyStatusUniqueId");
    }

    public static boolean hasMessageBody(JSONArray jsonArray) throws JSONException {
        return !jsonArray.getJSONObject(0).isNull("msgBody");
    }

    public static boolean hasStatusId(JSONArray jsonArray) throws JSONException {
        // The cast assumes statusId holds a string. Any other JSON type throws ClassCastException
        // rather than returning false.
        return !jsonArray.getJSONObject(0).isNull("statusId") && !TextUtils.isEmpty((CharSequence) jsonArray.getJSONObject(0).get("statusId"));
    }

    public static boolean isCallMessage(JSONArray jsonArray) throws JSONException {
        return !jsonArray.getJSONObject(0).isNull("isCall") && jsonArray.getJSONObject(0).getString("isCall").equalsIgnoreCase("True");
    }

    public static boolean hasUpdate(JSONArray jsonArray) throws JSONException {

        return !jsonArray.getJSONObject(0).isNull("update");
    }

    public static boolean hasGroupName(JSONArray jsonArray) throws JSONException {

        return !jsonArray.getJSONObject(0).isNull("groupName");
    }
}
