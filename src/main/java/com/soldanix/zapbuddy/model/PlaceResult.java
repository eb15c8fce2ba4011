/*
 * Builds a place from a geocoding-style JSON object with display_name, lat, lon, type and an
 * optional icon. display_name is split on commas: the first part becomes the name and the
 * remaining parts form the description. Coordinates stay as strings until toLatLng parses them.
 */
package com.soldanix.zapbuddy.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.soldanix.zapbuddy.AppUtilities.JsonFieldChecks;

import org.json.JSONObject;

public class PlaceResult {

    private static final String TAG = "c";
    private String description;
    private String icon;
    private String longitude;
    private String latitude;
    private String name;
    private String type;

    public void setDescription(String theDescription) {
        try {

            // The first part is skipped and each later part is appended after a space. For
            // example, "Cafe, Main St, Town" gives "  Main St  Town", while text with no comma
            // gives "". A null input throws inside the try and stores "N/A".
            String[] parts = theDescription.split(",");
            description = "";
            for (int i = 1; i < parts.length; i++) {
                description = description + " " + parts[i];
            }

        } catch (Exception e) {
            e.printStackTrace();
            description = "N/A";
        }

    }

    public String getDescription() {
        return description;
    }

    public void setIcon(String theIcon) {
        icon = theIcon;
    }

    /*
     * Sets longitude
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /*
     * Returns lognitude
     */
    public String getLongitude() {

        return longitude;
    }

    /*
     * Sets name
     */
    public void setName(String name) {

        try {
            // Keeps the text before the first comma, so "Cafe, Main St" gives "Cafe". A null input
            // is caught and stored as "N/A".
            this.name = name.split(",")[0];
        } catch (Exception e) {
            e.printStackTrace();
            this.name = "N/A";
        }
    }

    /*
     * Returns name
     */
    public String getName() {

        return name;
    }

    /*
     * Sets type
     */
    public void setType(String type) {

        this.type = type;
    }

    /*
     * Returns type
     */
    public String getType() {

        return type;
    }

    /*
     * Sets latitude
     */
    public void setLatitude(String latitude) {

        this.latitude = latitude;
    }

    /*
     * Returns latitude
     */
    public String getLatitude() {

        return latitude;
    }

    /*
     * Function to return LatLng object
     */
    public LatLng toLatLng() {

        // Parsing happens on each call. A null or non-numeric latitude or longitude throws,
        // through NullPointerException or NumberFormatException.
        return new LatLng(Double.parseDouble(getLatitude()), Double.parseDouble(getLongitude()));
    }

    @Override
    public String toString() {

        return new Gson().toJson(this);
    }

    public PlaceResult(JSONObject arr) {

        // Any failure is caught and only printed. Fields set before the failing key keep their
        // values and later ones stay null, following the order description, latitude, longitude,
        // type, name, icon.
        try {
            setDescription(arr.getString("display_name"));
            setLatitude(arr.getString("lat"));
            setLongitude(arr.getString("lon"));
            setType(arr.getString("type"));
            setName(arr.getString("display_name"));
            // The icon is optional and is only read when hasNonEmptyField reports it; otherwise it
            // stays null.
            if (JsonFieldChecks.hasNonEmptyField("icon", arr)) {
                setIcon(arr.getString("icon"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
