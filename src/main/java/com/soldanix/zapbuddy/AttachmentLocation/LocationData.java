package com.soldanix.zapbuddy.AttachmentLocation;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place picked with PlacePickerActivity, as the map's LatLng.
 */
public class LocationData {

    private final Location place;

    public LocationData(Location place) {
        this.place = place;
    }

    public LatLng getLocation() {
        return new LatLng(place.getLatitude(), place.getLongitude());
    }
}
