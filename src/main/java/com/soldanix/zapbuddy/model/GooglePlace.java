/*
 * Holds one place result parsed from a JSON object with display_name, lat, lon, type and an
 * optional icon. The constructor splits display_name in two: the text before the first comma
 * becomes the display name and the rest becomes the address. Coordinates stay as strings until
 * toLatLng parses them.
 */
package com.soldanix.zapbuddy.model;

import com.google.android.gms.maps.model.LatLng;
import com.soldanix.zapbuddy.AppUtilities.JsonFieldChecks;

import java.util.List;

import org.json.JSONObject;

public class GooglePlace
{
    private static final String TAG = "b";

    private String address;
    private String type;
    private String displayName;
    private String lat;
    private String lon;
    private String icon;

    private String licence;
    private String placeId;
    private String osmId;
    private String osmType;
    private List<String> boundingBox;
    private double importance;
    private String placeClass;

    public void setAddress(String value)
    {
        try
        {
            // Keeps everything after the first comma, each part prefixed with a space: "A,B,C"
            // gives " B C". With no comma the address is empty, and a null value ends in the catch
            // with N/A.
            String [] names = value.split(",");

            this.address = "";

            for(int i = 1; i < names.length; i++)
            {
                this.address += " " + names[i];
            }

        } catch (Exception e)
        {
            e.printStackTrace();

            this.address = "N/A";
        }
    }

    public String getAddress()
    {
        return this.address;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setLon(String value)
    {
        this.lon = value;
    }

    public String getLon()
    {
        return this.lon;
    }


    public void setDisplayName(String value)
    {
        try
        {
            // "A,B,C" gives "A"; text without a comma is kept whole.
            String [] names = value.split(",");
            this.displayName = names[0];

        } catch (Exception e)
        {
            e.printStackTrace();

            this.displayName = "N/A";
        }
    }

    public String getDisplayName()
    {
        return this.displayName;
    }


    public void setType(String value)
    {
        this.type = value;
    }

    public String getType()
    {
        return this.type;
    }

    public void setLat(String value)
    {
        this.lat = value;
    }

    public String getLat()
    {
        return this.lat;
    }

    public LatLng toLatLng()
    {
        // Both lat and lon must hold numeric text; parseDouble throws otherwise, null included.
        return new LatLng(Double.parseDouble(this.getLat()), Double.parseDouble(this.getLon()));
    }

    @Override
    public String toString()
    {
        return
                "MTSGooglePlacesModel{" + 
                        "osm_id = '" + osmId + '\'' + 
                        ",licence = '" + licence + '\'' + 
                        ",boundingbox = '" + boundingBox + '\'' + 
                        ",address = '" + address + '\'' +
                        ",importance = '" + importance + '\'' + 
                        ",icon = '" + icon + '\'' + 
                        ",lon = '" + lon + '\'' + 
                        ",display_name = '" + displayName + '\'' + 
                        ",type = '" + type + '\'' + 
                        ",osm_type = '" + osmType + '\'' + 
                        ",class = '" + placeClass + '\'' + 
                        ",place_id = '" + placeId + '\'' + 
                        ",lat = '" + lat + '\'' + 
                        "}";
    }

    public GooglePlace(JSONObject jsonObject)
    {
        try
        {
            // One catch covers every read, so a missing key stops parsing at that point and leaves
            // the later fields null.
            this.setAddress(jsonObject.getString("display_name"));
            this.setLat(jsonObject.getString("lat"));
            this.setLon(jsonObject.getString("lon"));
            this.setType(jsonObject.getString("type"));
            this.setDisplayName(jsonObject.getString("display_name"));

            // The icon is set only when JsonFieldChecks reports a non-empty icon field.
            if (JsonFieldChecks.hasNonEmptyField("icon", jsonObject))
            {
                this.setIcon(jsonObject.getString("icon"));
            }
            
        } catch (Exception e)
        {
           e.printStackTrace();
        }
    }
}
