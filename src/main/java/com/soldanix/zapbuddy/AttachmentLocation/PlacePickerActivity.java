package com.soldanix.zapbuddy.AttachmentLocation;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.Settings.UserProfileSettings.LocationMapsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Picks a place to send in a chat. It is the location map screen (the map on the device's position
 * with a draggable marker); its Done button picks the marker's position, which this screen returns
 * as its result.
 */
public class PlacePickerActivity extends LocationMapsActivity {

    private static final String TYPE = "PlacePicker";
    private static final String EXTRA_PLACE = "place";

    /** The picked place of a RESULT_OK result. */
    public static Location getPlace(Intent data) {
        return data.getParcelableExtra(EXTRA_PLACE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A type the map screen stores no position for, so it starts on the device's position.
        getIntent().putExtra("locationType", TYPE);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Done posts the position as "lat,lng" just before the screen closes. */
    @Subscribe
    public void onEvent(AppEvents.LocationEvent event) {
        if (!TYPE.equals(event.getLocationType())) return;
        String[] latLng = event.getLatLng().split(",");
        Location place = new Location(TYPE);
        place.setLatitude(Double.parseDouble(latLng[0]));
        place.setLongitude(Double.parseDouble(latLng[1]));
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE, place));
    }
}
