package com.soldanix.zapbuddy.ARView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.Marker;
import com.soldanix.zapbuddy.R;

import java.util.ArrayList;

/**
 * The camera view that shows friends' places around the user. Map markers cannot travel in an
 * intent, so start() hands them over directly. For now the screen names how many places it got
 * (the camera view is a later issue).
 */
public class ARActivity extends AppCompatActivity {

    private static ArrayList<Marker> pendingMarkers = new ArrayList<>();
    private ArrayList<Marker> markers;

    public static void start(Context context, ArrayList<Marker> markers) {
        pendingMarkers = markers != null ? markers : new ArrayList<Marker>();
        context.startActivity(new Intent(context, ARActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markers = pendingMarkers;
        pendingMarkers = new ArrayList<>();
        setTitle(getResources().getQuantityString(R.plurals.ARActivity_places, markers.size(), markers.size()));
    }
}
