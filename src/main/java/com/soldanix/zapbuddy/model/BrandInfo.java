/*
 * Holds one brand's details, all as Strings, filled from the "fields" object of a JSON record.
 * Only setters exist, and the constructor is the sole place they are called here.
 */
package com.soldanix.zapbuddy.model;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandInfo {

    private String name;
    private String logo;
    private String country;
    private String city;

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    private String address;
    private String latitude;
    private String longitude;
    private String contactNumber;
    private String discount;

    /**
     * Every value is read with getString, so a missing "fields" object or any missing brand_* key
     * throws JSONException and no object is built. Non-string JSON values are turned into their
     * text form.
     */
    public BrandInfo(JSONObject brandData) throws JSONException {
        JSONObject fields = brandData.getJSONObject("fields");
        setName(fields.getString("brand_name"));
        setAddress(fields.getString("brand_address"));
        setCity(fields.getString("brand_city"));
        setCountry(fields.getString("brand_country"));
        setContactNumber(fields.getString("brand_contact_number"));
        setDiscount(fields.getString("brand_discount"));
        setLatitude(fields.getString("brand_latitude"));
        setLongitude(fields.getString("brand_longitude"));
        // The logo name gets a separator prefix. On Android, "logo.png" becomes "/logo.png".
        setLogo(File.separator + fields.getString("brand_logo"));
    }

}
