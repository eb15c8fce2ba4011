package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model;

import com.google.a.a.c_2;

/**
 * Only prefix has a getter. ValidationService uses it to build full numbers.
 */
public class Country {
    @c_2(a = "prefix")
    private String prefix;
    @c_2(a = "name")
    private String name;
    @c_2(a = "flag_128")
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
