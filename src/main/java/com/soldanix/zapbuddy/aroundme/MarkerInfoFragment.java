/*
 * Shows map markers as points in an augmented-reality camera view and opens a detail panel for a
 * tapped point, with buttons to navigate, chat or call. The show method adds the fragment and
 * stores the marker list in the static markers field. onCreate then turns each marker into a label
 * through createMarker and registers it with the PARController singleton. Tapping a label runs
 * showMarkerInfo, which finds the original marker's JSON tag by matching coordinates and fills the
 * panel. The userNumber and destination saved there are read later by the button handlers.
 */
package com.soldanix.zapbuddy.aroundme;

import app.model.Contact2;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dopanic.panicarkit.lib.PARPoiLabel;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.Calling.CallLauncher;
import com.soldanix.zapbuddy.ChatWindow.ConversationActivity;
import com.soldanix.zapbuddy.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MarkerInfoFragment extends com.dopanic.panicarkit.lib.PARFragment implements View.OnClickListener {

    /**
     * Static so that show can hand markers to a fragment the framework creates. It also serves as
     * the lookup table for findMarkerData.
     */
    public static ArrayList<com.google.android.gms.maps.model.Marker> markers = new ArrayList<>();
    private LinearLayout navButtonLayout, chatButtonLayout, callButtonLayout;
    private ImageButton closeButton;
    private ConstraintLayout markerInfoLayout;
    private TextView nameText, detailsText;
    private ImageView markerImageView;
    private Location destination;
    /**
     * Set only when a person marker is shown. openChat and startCall read it, and their buttons
     * are hidden for places.
     */
    private String userNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        loadMarkers();
    }

    private void loadMarkers() {
        if (markers.isEmpty()) {
            return;
        }

        for (com.google.android.gms.maps.model.Marker marker : markers) {
            // Each marker becomes a label keyed by its title, with its snippet as the description
            // text.
            PARPoiLabel p = createMarker(marker.getTitle(), marker.getSnippet(),
                    marker.getPosition().latitude,
                    marker.getPosition().longitude);
            p.setSize(250, 100);
            com.dopanic.panicarkit.lib.PARController.getInstance().addPoi(p);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewLayoutId = R.layout.panicar_view;
        View view = super.onCreateView(inflater, container, savedInstanceState);

        markerInfoLayout = view.findViewById(R.id.layoutMarkerInfo);
        markerImageView = view.findViewById(R.id.imageViewMarkerInfo);
        navButtonLayout = view.findViewById(R.id.navbuttonLayout);
        chatButtonLayout = view.findViewById(R.id.chatbuttonLayout);
        callButtonLayout = view.findViewById(R.id.callbuttonLayout);
        closeButton = view.findViewById(R.id.crossButton);
        nameText = view.findViewById(R.id.nameTV);
        detailsText = view.findViewById(R.id.detailsTV);


        chatButtonLayout.setOnClickListener(this);
        callButtonLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        navButtonLayout.setOnClickListener(this);

        getRadarView().setRadarRange(500);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.crossButton:
                hideInfo();
                break;
            case R.id.navbuttonLayout:
                openNavigation();
                break;
            case R.id.chatbuttonLayout:
                openChat();
                break;
            case R.id.callbuttonLayout:
                startCall();
                break;
        }
    }


    private void openChat() {
        Contact2 contact = Contact2.findByNumber(userNumber, null);
        ConversationActivity.startForUser(getActivity(), contact.getPhoto());
    }

    private void startCall() {
        Contact2 contact = Contact2.findByNumber(userNumber, null);
        // Uses the same active-call guard as the call list: a sticky ActiveCall event blocks a
        // second call. Calls placed from here always pass false for the third argument.
        if (org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(ActiveCall.class) == null)
            CallLauncher.startCall(getActivity(), contact, false);
        else
            DialogUtils.showMessage(getResources().getString(R.string.cant_place_another_call), getActivity());
    }

    private void openNavigation() {
        // Nothing opens until a marker has been shown, because destination is set only in
        // showMarkerInfo.
        if (destination == null) {
            return;
        }

        Uri.Builder builder = new Uri.Builder();
        // Builds a maps directions URL with api=1 and the destination as "lat,lng". ACTION_VIEW
        // lets the system choose an app to open it.
        builder.scheme("https")
                .authority("www.google.com")
                .appendPath("maps")
                .appendPath("dir")
                .appendPath("")
                .appendQueryParameter("api", "1")
                .appendQueryParameter("destination", destination.getLatitude() + "," + destination.getLongitude());
        String url = builder.build().toString();

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void showInfo() {
        markerInfoLayout.setVisibility(View.VISIBLE);
    }

    private void hideInfo() {
        markerInfoLayout.setVisibility(View.GONE);
    }

    private void showMarkerInfo(PARPoiLabel marker) {
        try {

            nameText.setText(marker.getTitle());
            detailsText.setText(marker.getDescription());
            destination = marker.getLocation();
            // The label's location is the one createMarker built from the marker's own
            // coordinates, so the exact comparison in findMarkerData finds that same marker.
            JSONObject markerData = findMarkerData(marker.getLocation());
            // The tag marks the point either as a place, with a drawable resource id to display,
            // or as a person, with a userNumber used to look up the contact. The chat and call
            // buttons appear only for people.
            if (markerData.getBoolean("isPlace")) {
                chatButtonLayout.setVisibility(View.GONE);
                callButtonLayout.setVisibility(View.GONE);
                int resourceId = markerData.getInt("resourceId");
                GlideHelper.glideWith(this).load((Integer) resourceId).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(markerImageView);
            } else {
                chatButtonLayout.setVisibility(View.VISIBLE);
                callButtonLayout.setVisibility(View.VISIBLE);
                this.userNumber = markerData.getString("userNumber");
                Contact2 contact = Contact2.findByNumber(this.userNumber, null);

                GlideHelper.glideWith(this).load(contact.getStatusMessage()).placeholder(R.drawable.ic_person).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().into(markerImageView);

            }
            showInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PARPoiLabel createMarker(String key, String label, double latitude, double longitude) {
        // The key doubles as the Location's provider name. The click listener captures this label,
        // so a tap shows that label's own info.
        Location markerLocation = new Location(key);
        markerLocation.setLatitude(latitude);
        markerLocation.setLongitude(longitude);
        PARPoiLabel marker = new PARPoiLabel(markerLocation, key, label, R.layout.panicar_poilabel, R.drawable.circle);
        marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMarkerInfo(marker);
            }
        });
        return marker;
    }

    private JSONObject findMarkerData(Location location) {
        for (com.google.android.gms.maps.model.Marker marker : markers) {
            // Compares doubles exactly and returns the first marker at these coordinates, so two
            // markers at one position both resolve to the first. Returns null if none matches.
            if (marker.getPosition().latitude == location.getLatitude() && marker.getPosition().longitude == location.getLongitude()) {
                return (JSONObject) marker.getTag();
            }
        }

        return null;
    }

    public static void show(Activity activity, ArrayList<com.google.android.gms.maps.model.Marker> markers) {
        // commit is asynchronous, so the static list assigned on the next line is already in place
        // when the new fragment's onCreate reads it.
        activity.getFragmentManager().beginTransaction().add(R.id.container_frame_layout, new MarkerInfoFragment()).commit();
        MarkerInfoFragment.markers = markers;
    }

    @Override
    public void onDeviceOrientationChanged(com.dopanic.panicsensorkit.enums.PSKDeviceOrientation methodName) {
    }
}
