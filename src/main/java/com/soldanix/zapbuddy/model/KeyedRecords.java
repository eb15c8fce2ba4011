/*
 * Turns a JSON array response into a list of string maps. It takes the first object of the array,
 * uses the first key yielded by that object, and reads that key's array of objects. Each object
 * becomes a HashMap of String to String, and the key is kept alongside the list.
 */
package com.soldanix.zapbuddy.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyedRecords {

    private static final String TAG = "a";
    private String title;
    private String key;
    private String value;
    private boolean valid = false;
    private ArrayList<HashMap<String, String>> records;

    public void setTitle(String theTitle) {
        title = theTitle;

    }

    public void setValid(boolean isValid) {
        valid = isValid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String theKey) {
        key = theKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String theValue) {
        value = theValue;
    }

    public ArrayList<HashMap<String, String>> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<HashMap<String, String>> theRecords) {
        records = theRecords;
    }

    /**
     * The result is a new KeyedRecords, not this instance. Only records and key are filled, while
     * title, value and valid keep their defaults.
     */
    public KeyedRecords parse(String json) {
        KeyedRecords responseData = new KeyedRecords();
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        try {
            JSONArray responseArray = new JSONArray(json);
            // Only element 0 is used; an empty outer array throws JSONException, which is handled
            // below.
            JSONObject repsonseJSON = (JSONObject) responseArray.get(0);
            Iterator<?> keys = repsonseJSON.keys();
            // The key is whichever one the iterator returns first. An object with no keys makes
            // next() throw NoSuchElementException, which the JSONException handler does not catch.
            String key = (String) keys.next(); // first key is what we need
            JSONArray array = repsonseJSON.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                // Gson maps each object's fields to strings; for example {"id":"7","name":"A"}
                // becomes {id=7, name=A}.
                HashMap<String, String> map = new Gson().fromJson(obj.toString(), new TypeToken<HashMap<String, String>>() {
                }.getType());
                data.add(map);
            }

            responseData.setRecords(data);
            responseData.setKey(key);

            return responseData;
        } catch (JSONException e) {
            // Any JSON error is logged and null is returned, so callers must check the result
            // before use.
            Log.w(TAG, "invalid JSON");
            return null;
        }
    }

}
