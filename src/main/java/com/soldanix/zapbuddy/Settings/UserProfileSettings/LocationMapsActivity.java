/*
 * Lets the user view or pick a map location for a location type passed in the launch Intent, and
 * publishes the chosen point. Launch goes onCreate, then initViews, then the async map callback
 * onMapReady, which builds the shared LocationRequest and calls startLocationFlow to connect the
 * GoogleApiClient and run loadLocation. A stored "lat,lng" string is shown as a marker; an empty
 * or placeholder value starts a permission, then settings-check, then one-shot fused-location
 * chain that places a draggable current marker. Done posts the current point as an
 * AppEvents.LocationEvent on the default EventBus, except for "RemoteLocation", which only views a
 * contact's point and offers directions and AR.
 */
package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import app.model.Contact2;
import app.model.UserProfile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soldanix.zapbuddy.ARView.ARActivity;
import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationMapsActivity extends FragmentActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationChangeListener,
        com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Tag for the Log.d calls in the marker drag callbacks.
     */
    private static final String logTag = LocationMapsActivity.class.getSimpleName();

    private TextView markerNameText;
    private TextView markerDetailsText;

    private ImageView markerImage;

    private GoogleMap googleMap;
    private Button doneButton;
    private Button cancelButton;
    private LinearLayout navButtonLayout;
    private ImageButton arButton;
    /**
     * Read once in initViews from the "locationType" extra; it picks the data source in
     * loadLocation, the marker kind, whether the AR button shows and whether Done publishes
     * anything.
     */
    private String locationType;
    /**
     * Set only for "RemoteLocation" and "l4" in loadLocation; it is used for the remote marker's
     * contact lookup, the info panel and the published event.
     */
    private String userNumber;

    private ImageButton cancelCrossButton;
    private ConstraintLayout markerInfoLayout;
    /**
     * Launches the screen with a user number as well as a stored location; loadLocation reads
     * "userNumber" only for the "RemoteLocation" and "l4" types.
     */
    public static void startWithUserNumber(Context context, String locationType, String userNumber, String location) {
        Intent intent = new Intent(context, LocationMapsActivity.class);

        intent.putExtra("locationType", locationType);
        intent.putExtra("userNumber", userNumber);
        intent.putExtra("location", location);

        context.startActivity(intent);
    }

    /**
     * Launches without a user number, as used for types such as "SignupLocation" whose location
     * comes from the "location" extra.
     */
    public static void startWithLocation(Context context, String locationType, String location) {
        Intent intent = new Intent(context, LocationMapsActivity.class);

        intent.putExtra("locationType", locationType);
        intent.putExtra("location", location);

        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_maps);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        removeLocationUpdates();
        disableMyLocation();

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }


    /**
     * Binds views and click handlers, reads the location type, creates the fused client, and asks
     * for the map asynchronously; nothing map-related may run before onMapReady assigns googleMap.
     */
    private void initViews() {
        arButton = findViewById(R.id.btnAr);
        doneButton = findViewById(R.id.doneBtn);
        cancelButton = findViewById(R.id.cancelBtn);
        cancelCrossButton = findViewById(R.id.crossButton);
        navButtonLayout = findViewById(R.id.navbuttonLayout);
        markerNameText = findViewById(R.id.nameTV);
        markerDetailsText = findViewById(R.id.detailsTV);
        markerInfoLayout = findViewById(R.id.layoutMarkerInfo);
        markerImage = findViewById(R.id.imageViewMarkerInfo);

        cancelCrossButton.setOnClickListener(this);
        navButtonLayout.setOnClickListener(this);
        arButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        locationType = getIntent().getStringExtra("locationType");

        // AR is only offered for a contact's remote location; every other type hides the button.
        if (!locationType.equalsIgnoreCase("RemoteLocation"))
            arButton.setVisibility(View.GONE);

        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);

        // getMapAsync calls onMapReady later on the main thread, which continues the flow.
        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);
    }


    /**
     * Resolves a stored "lat,lng" string for the current type: "RemoteLocation" and
     * "SignupLocation" take it from the Intent, "l1" to "l3" from the own contact's three location
     * fields, and "l4" from the UserProfile for the user number. Any other type, or "l4" with no
     * profile, leaves the string empty.
     */
    private void loadLocation() {
        String strLocation = "";

        if (locationType.equalsIgnoreCase("RemoteLocation")) {
            strLocation = getIntent().getStringExtra("location");
            userNumber = getIntent().getStringExtra("userNumber");
        } else if (locationType.equalsIgnoreCase("SignupLocation")) {
            strLocation = getIntent().getStringExtra("location");
        } else if (locationType.equalsIgnoreCase("l1")) {
            Contact2 oc = Contact2.findOwnContact(null);
            strLocation = oc.getLocation1();
        } else if (locationType.equalsIgnoreCase("l2")) {
            Contact2 oc = Contact2.findOwnContact(null);
            strLocation = oc.getLocation();
        } else if (locationType.equalsIgnoreCase("l3")) {
            Contact2 oc = Contact2.findOwnContact(null);
            strLocation = oc.getLocation3();
        } else if (locationType.equalsIgnoreCase("l4")) {
            userNumber = getIntent().getStringExtra("userNumber");
            UserProfile userProfile = UserProfile.findLocationByUserNumber(userNumber, null);
            if (userProfile != null) {
                strLocation = userProfile.getLocation();
            }
        }

        // Empty, a lone comma, and "null,null" all mean there is no stored point, so the
        // permission flow runs to get the device location instead.
        if (strLocation.isEmpty() || strLocation.equalsIgnoreCase(",") || strLocation.equalsIgnoreCase("null,null"))
            requestLocationPermission();
        else {
            // For example "12.5,77.6" splits into latitude 12.5 and longitude 77.6; the format
            // matches what sendLocation writes.
            String[] lat_lng = strLocation.split(",");

            // The Location is only a holder for the two coordinates, so the provider name stays
            // empty.
            Location location = new Location("");
            location.setLatitude(Double.parseDouble(lat_lng[0]));
            location.setLongitude(Double.parseDouble(lat_lng[1]));


            LatLng point = null;
            // A remote point becomes a fixed marker for the contact; any other type becomes the
            // draggable current marker that Done will publish.
            if (locationType.equalsIgnoreCase("RemoteLocation")) {
                remoteLocation = location;
                point = new LatLng(remoteLocation.getLatitude(), remoteLocation.getLongitude());
                showRemoteMarker(point);
            } else {
                currentLocation = location;
                point = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                showCurrentMarker(point);
            }

            // Both branches centre the camera on the loaded point at zoom 10.
            moveCamera(point);
        }
    }

    //region ACTIVITY MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_block_add, menu);
        return true;
    }
    //endregion


    //region GMAPS SUCCESS
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map first, because every later marker, camera and my-location call uses this
        // field.
        this.googleMap = googleMap;
        // terrain map type
        this.googleMap.setMapType(3);

        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.getUiSettings().setCompassEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        this.googleMap.getUiSettings().setScrollGesturesEnabled(true);
        // The activity handles my-location clicks, marker drags and marker clicks itself, so those
        // callbacks drive the rest of the screen.
        this.googleMap.setOnMyLocationButtonClickListener((GoogleMap.OnMyLocationButtonClickListener) this);
        this.googleMap.setOnMyLocationChangeListener((GoogleMap.OnMyLocationChangeListener) this);
        this.googleMap.setOnMarkerDragListener((GoogleMap.OnMarkerDragListener) this);
        this.googleMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) this);

        // Must be built before startLocationFlow, because checkLocationSettings and
        // requestLocationUpdates both read this field. 1000 * 120 is 120000 ms, a two-minute
        // interval and fastest interval, though the callback stops updates after the first fix.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000 * 120);
        locationRequest.setFastestInterval(1000 * 120);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        startLocationFlow();
    }
    //endregion


    //region BUILD GOOGLE API CLIENT
    protected synchronized void buildGoogleApiClient() {
        // Builds and connects a client with the LocationServices API; checkLocationSettings needs
        // it for the settings check.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();

        googleApiClient.connect();
    }
    //endregion


    //region REMOVE LOC UPDATES
    private void removeLocationUpdates() {
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }
    //endregion


    //region DISABLE MY LOCATION
    private void disableMyLocation() {
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(false);
        }
    }
    //endregion


    //region ENABLE MY LOCATION
    private void enableMyLocation() {
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);
        }
    }
    //endregion


    //region SHOW REMOTE MARKER
    private void showRemoteMarker(LatLng point) {
        if (remoteMarker != null)
            remoteMarker.remove();

        Contact2 oc = Contact2.findByNumber(userNumber, null);
        remoteMarker = addMarker(point, false, oc.getDecodedStatus(), oc.getPhoto());
    }
    //endregion


    //region SHOW CURRENT MARKER
    private void showCurrentMarker(LatLng point) {
        if (currentMarker != null)
            currentMarker.remove();

        currentMarker = addMarker(point, true, "", "");
    }
    //endregion


    //region ADD MAP MARKER
    private com.google.android.gms.maps.model.Marker addMarker(LatLng latLng, boolean draggable, String title, String snippet) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(title);
        markerOptions.snippet(snippet);
        markerOptions.draggable(draggable);
        markerOptions.position(latLng);
        // Hue 0.0 is the red default pin.
        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(0.0f));

        com.google.android.gms.maps.model.Marker _marker = googleMap.addMarker(markerOptions);
        // The anchor is a fraction of the icon size, so -9999 on both axes places the info window
        // far up and to the left of the marker.
        _marker.setInfoWindowAnchor(-9999, -9999);

        return _marker;
    }
    //endregion


    //region MOVE CAMERA
    private void moveCamera(LatLng latLng) {
        // Zoom level 10 is used for every camera move in this screen.
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 10));
    }
    //endregion


    //region START LOCATION FLOW
    private void startLocationFlow() {
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }

        loadLocation();
    }
    //endregion


    //region SEND LOCATION UPDATE
    private void sendLocation() {
        if (currentLocation == null)
            return;

        // String.format with "%s" uses Double.toString, for example 12.5 and 77.6 become
        // "12.5,77.6", which loadLocation can parse back.
        String strLatLng = String.format("%s,%s", currentLocation.getLatitude(), currentLocation.getLongitude());
        org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.LocationEvent(locationType, strLatLng, userNumber));
    }
    //endregion


    //region LOCATION PERMISSIONS
    public void requestLocationPermission() {
        PermissionHelper.with(this)
                .request(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                })
                .ifNecessary()
                .withRationaleDialog(getString(R.string.LocationMapsActivity_zapbuddy_needs_access_to_your_location),
                        new int[]{
                                R.drawable.ic_location
                        })
                .onAllGranted(this::onLocationPermissionGranted)
                .execute();
    }

    /**
     * Enables the my-location layer, then checks that device location settings can meet
     * locationRequest.
     */
    private void onLocationPermissionGranted() {
        enableMyLocation();
        checkLocationSettings(googleApiClient, this);
    }


    /**
     * Asks the settings API whether the device can satisfy locationRequest; setAlwaysShow asks for
     * the dialog without a "never" option. Success starts updates at once, and a fixable failure
     * shows the system dialog under request code 1, answered in onActivityResult.
     */
    public void checkLocationSettings(GoogleApiClient googleApiClient, final android.app.Activity activity) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        requestLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // The result is checked in onActivityResult().
                            startIntentSenderForResult(status.getResolution().getIntentSender(), 1, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            // Other status codes and a failed dialog launch only log, so no
                            // location update is requested.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the settings dialog from checkLocationSettings; only RESULT_OK goes on
        // to request updates, and cancel leaves the map as it is.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        requestLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
        }
    }
    //endregion


    //region LOC UPDATES REQUEST
    private void requestLocationUpdates() {
        // Updates are delivered on the calling thread's looper, here the main thread, so the
        // callback can touch the map directly.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }
    //endregion


    //region PERMISSION CALLBACK
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands results to PermissionHelper so it can run the callbacks given in
        // requestLocationPermission and requestArPermissions.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    //endregion



    //region GOOGLE API CALLBACKS
    @Override
    public void onConnected(Bundle bundle) {}

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}
    //endregion


    //region FUSED API CALLBACKS
    private com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;

    /**
     * The point Done publishes; it is set from a stored value, the first fused fix, or a marker
     * drag.
     */
    private Location currentLocation;
    private Location remoteLocation;

    private GoogleApiClient googleApiClient;

    private com.google.android.gms.maps.model.Marker currentMarker;
    private com.google.android.gms.maps.model.Marker remoteMarker;

    /**
     * Treats the first non-empty batch as the answer: it takes the newest fix, moves the draggable
     * marker and camera there, and unregisters so the marker doesn't jump after the user drags it.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());

                currentLocation = location;
                showCurrentMarker(point);
                moveCamera(point);

                removeLocationUpdates();
            }
        }
    };
    //endregion


    //region MAP ON MARKER DRAG START
    @Override
    public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {
        Log.d(logTag, "onMarkerDragStart");
    }
    //endregion


    //region MAP ON MARKER DRAG
    @Override
    public void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {
        Log.d(logTag, "onMarkerDrag");
    }
    //endregion


    //region MAP ON MARKER DRAG STOP
    @Override
    public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
        currentLocation.setLatitude(marker.getPosition().latitude);
        currentLocation.setLongitude(marker.getPosition().longitude);

        Log.d(logTag, "New Position: " + marker.getPosition());
    }
    //endregion


    //region UNUSED LOCATION CALLBACK
    @Override
    public void onMyLocationChange(Location location) {}
    //endregion


    //region CLICK LISTENER
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAr:
                requestArPermissions();
                break;

            case R.id.cancelBtn:
                super.onBackPressed();
                break;

            case R.id.crossButton:
                hideMarkerInfo();
                break;

            case R.id.doneBtn:
                saveLocation();
                super.onBackPressed();
                break;

            case R.id.navbuttonLayout:
                openDirections();
                break;
        }
    }
    //endregion


    //region OPEN DIRECTION
    private void openDirections() {
        if (remoteMarker == null)
            return;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("www.google.com")
                .appendPath("maps")
                .appendPath("dir")
                .appendPath("")
                .appendQueryParameter("api", "1")
                .appendQueryParameter("destination", remoteMarker.getPosition().latitude+","+remoteMarker.getPosition().longitude);

        String newUrl = builder.build().toString();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(newUrl));
        startActivity(intent);
    }
    //endregion


    //region SAVE ACTION
    private void saveLocation() {
        if (!locationType.equalsIgnoreCase("RemoteLocation")) {
            sendLocation();
        }
    }
    //endregion


    //region AR LOCATION CALLBACK
    private void requestArPermissions() {
        PermissionHelper.with(this)
                .request(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                })
                .ifNecessary()
                .withRationaleDialog(getString(R.string.ArActivity_zapbuddy_needs_access_to_your_camera),
                        new int[]{
                                R.drawable.ic_camera_white,
                                R.drawable.ic_location
                        })
                .withDenialMessage(getString(R.string.ArActivity_zapbuddy_requires_camera_and_location_permissions_in_order_to_use_ar))
                .onSomeGranted(this::onPermissionsChecked)
                .execute();
    }

    /**
     * AR starts only when camera plus both location permissions are in the granted list; it is
     * given a one-item list holding the remote marker.
     */
    private void onPermissionsChecked(List grantedPermissions) throws Exception {

        if (grantedPermissions.contains(Manifest.permission.CAMERA) &&
                grantedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
                grantedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ArrayList<com.google.android.gms.maps.model.Marker> friendsMarkers = new ArrayList<>();

            friendsMarkers.add(remoteMarker);
            ARActivity.start(this, friendsMarkers);
        }
    }
    //endregion


    //region SHOW MARKER INFO
    private void showMarkerInfo(com.google.android.gms.maps.model.Marker marker) {
        try {
            marker.showInfoWindow();

            markerNameText.setText(marker.getTitle());
            markerDetailsText.setText(marker.getSnippet());

            Contact2 oc = Contact2.findByNumber(userNumber, null);
            GlideHelper.glideWith(this)
                    .load(oc.getStatusMessage())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .into(markerImage);

            showMarkerInfoPanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMarkerInfoPanel() {
        markerInfoLayout.setVisibility(View.VISIBLE);
    }

    private void hideMarkerInfo() {
        markerInfoLayout.setVisibility(View.GONE);
    }
    //endregion


    //region MAP ON MARKER CLICK
    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        if (marker.equals(currentMarker))
            return true;

        showMarkerInfo(marker);

        return false;
    }
    //endregion


    //region MAP ON MY LOC BUTTON CLICK
    @Override
    public boolean onMyLocationButtonClick() {
        requestLocationPermission();
        return true;
    }
    //endregion

}
