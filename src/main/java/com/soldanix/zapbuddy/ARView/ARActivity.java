package com.soldanix.zapbuddy.ARView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.Marker;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.aroundme.MarkerInfoFragment;

import java.util.ArrayList;

/**
 * Camera (AR) view of the map markers handed over by start(): it hosts MarkerInfoFragment in
 * container_frame_layout, which shows one label per marker.
 */
public class ARActivity extends AppCompatActivity {

    /** Markers are not parcelable, so they are handed over here rather than in the intent. */
    private static ArrayList<Marker> pendingMarkers = new ArrayList<>();

    public static void start(Context context, ArrayList<Marker> markers) {
        pendingMarkers = markers;
        context.startActivity(new Intent(context, ARActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);
        if (savedInstanceState == null) {
            MarkerInfoFragment.show(this, pendingMarkers);
        }
    }
}
