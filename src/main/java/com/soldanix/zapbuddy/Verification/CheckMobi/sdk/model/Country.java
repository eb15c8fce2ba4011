/*
 * Carries a country's dialing prefix, name and flag value, mapped by Gson from the JSON keys in
 * the annotations; only the prefix can be read back.
 */
package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model;

import com.google.gson.annotations.SerializedName;

public class Country {
    @SerializedName(value = "prefix")
    private String prefix;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "flag_128")
    private String flag128;

    public Country(String prefix, String name, String flag128) {
        this.prefix = prefix;
        this.name = name;
        this.flag128 = flag128;
    }

    public String getPrefix() {
        return prefix;
    }
}
