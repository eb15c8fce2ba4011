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
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.g;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.c.b.i;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.l;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.d;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soldanix.zapbuddy.ARView.ARActivity;
import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.ImageLoader;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen whose behaviour depends on the locationType extra. "RemoteLocation" plots another
 * user's stored position and offers AR and directions. Every other type plots the user's own
 * position, which Done publishes as a LocationEvent.
 */
public class LocationMapsActivity extends g implements View.OnClickListener, f.b, f.c,
        c.b, c.c, c.d, c.e,
        com.google.android.gms.maps.f {

    private static final String logTag = LocationMapsActivity.class.getSimpleName();

    private TextView markerNameText;
    private TextView markerDetailsText;

    private ImageView markerImage;

    private c googleMap;
    private Button doneButton;
    private Button cancelButton;
    private LinearLayout navButtonLayout;
    private ImageButton arButton;
    private String locationType;
    private String userNumber;

    private ImageButton cancelCrossButton;
    private ConstraintLayout markerInfoLayout;
    /**
     * The location extra is "lat,lng" text. userNumber is read only for the "RemoteLocation" and
     * "l4" types.
     */
    public static void startWithUserNumber(Context context, String locationType, String userNumber, String location) {
        Intent intent = new Intent(context, LocationMapsActivity.class);

        intent.putExtra("locationType", locationType);
        intent.putExtra("userNumber", userNumber);
        intent.putExtra("location", location);

        context.startActivity(intent);
    }

    /**
     * Puts no userNumber extra, so getStringExtra gives null wherever loadLocation reads it.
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

        // Stops the location callback so a late fix no longer moves markers once the screen is
        // gone.
        removeLocationUpdates();
        disableMyLocation();
    }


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

        // Callers must supply locationType, because every later branch calls equalsIgnoreCase on
        // it.
        locationType = getIntent().getStringExtra("locationType");

        // AR works from the remote marker, so the button is shown only for remote locations.
        if (!locationType.equalsIgnoreCase("RemoteLocation"))
            arButton.setVisibility(View.GONE);

        fusedLocationClient = com.google.android.gms.location.f.a(this);

        // Location loading starts in the callback that receives the map, not here, because the
        // marker and camera helpers need googleMap set.
        SupportMapFragment mapFragment = ((SupportMapFragment) f().a(R.id.map));
        mapFragment.a(this);
    }


    /**
     * Picks the "lat,lng" text by type. l1, l2 and l3 read different fields of the own contact,
     * and l4 reads the profile found by userNumber. Unknown types leave it empty.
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
            strLocation = oc.getDisplayName();
        } else if (locationType.equalsIgnoreCase("l2")) {
            Contact2 oc = Contact2.findOwnContact(null);
            strLocation = oc.getLocation();
        } else if (locationType.equalsIgnoreCase("l3")) {
            Contact2 oc = Contact2.findOwnContact(null);
            strLocation = oc.getUserNumber();
        } else if (locationType.equalsIgnoreCase("l4")) {
            userNumber = getIntent().getStringExtra("userNumber");
            UserProfile userProfile = UserProfile.findLocationByUserNumber(userNumber, null);
            if (userProfile != null) {
                strLocation = userProfile.getBio();
            }
        }

        // Empty text or a lone "," (both halves blank) means nothing is stored, so the device
        // position is requested instead.
        if (strLocation.isEmpty() || strLocation.equalsIgnoreCase(","))
            requestLocationPermission();
        else {
            // Expects exactly "lat,lng", e.g. "51.5,-0.12" gives latitude 51.5 and longitude
            // -0.12. Text without a comma, or with a non-numeric half, throws here.
            String[] lat_lng = strLocation.split(",");

            Location location = new Location("");
            location.setLatitude(Double.parseDouble(lat_lng[0]));
            location.setLongitude(Double.parseDouble(lat_lng[1]));


            LatLng point = null;
            // A remote position never becomes currentLocation, so Done cannot publish someone
            // else's location as the own one.
            if (locationType.equalsIgnoreCase("RemoteLocation")) {
                remoteLocation = location;
                point = new LatLng(remoteLocation.getLatitude(), remoteLocation.getLongitude());
                showRemoteMarker(point);
            } else {
                currentLocation = location;
                point = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                showCurrentMarker(point);
            }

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
    public void a(c googleMap) {
        // Order matters: locationRequest must exist before startLocationFlow, because loadLocation
        // can lead to checkLocationSettings and requestLocationUpdates, which both use it.
        this.googleMap = googleMap;
        // terrain map type
        this.googleMap.a(3);

        this.googleMap.a().c(true);
        this.googleMap.a().b(true);
        this.googleMap.a().a(true);
        this.googleMap.a().d(true);
        this.googleMap.a().e(true);
        this.googleMap.a((c.d) this);
        this.googleMap.a((c.e) this);
        this.googleMap.a((c.c) this);
        this.googleMap.a((c.b) this);

        locationRequest = new LocationRequest();
        locationRequest.a(1000 * 120);
        locationRequest.b(1000 * 120);
        locationRequest.a(LocationRequest.PRIORITY_HIGH_ACCURACY);

        startLocationFlow();
    }
    //endregion


    //region BUILD GOOGLE API CLIENT
    protected synchronized void buildGoogleApiClient() {
        // Built at most once, since startLocationFlow checks for null first; checkLocationSettings
        // later needs this client.
        googleApiClient = new f.a(this)
                .a((f.b) this)
                .a((f.c) this)
                .a(com.google.android.gms.location.f.a)
                .b();

        googleApiClient.e();
    }
    //endregion


    //region REMOVE LOC UPDATES
    private void removeLocationUpdates() {
        // Called both after the first fix and from onDestroy. The null check covers a destroy
        // before initViews has run.
        if (fusedLocationClient != null) {
            fusedLocationClient.a(locationCallback);
        }
    }
    //endregion


    //region DISABLE MY LOCATION
    private void disableMyLocation() {
        if (googleMap != null) {
            googleMap.a(false);
        }
    }
    //endregion


    //region ENABLE MY LOCATION
    private void enableMyLocation() {
        if (googleMap != null) {
            googleMap.a(true);
        }
    }
    //endregion


    //region SHOW REMOTE MARKER
    private void showRemoteMarker(LatLng point) {
        // Keeps a single remote marker, titled with the contact's decoded status, with its photo
        // as snippet.
        if (remoteMarker != null)
            remoteMarker.a();

        Contact2 oc = Contact2.findByNumber(userNumber, null);
        remoteMarker = addMarker(point, false, oc.getDecodedStatus(), oc.getPhoto());
    }
    //endregion


    //region SHOW CURRENT MARKER
    private void showCurrentMarker(LatLng point) {
        if (currentMarker != null)
            currentMarker.a();

        // The own marker is the only draggable one. The drag-stop handler copies its final
        // position into currentLocation, which Done then publishes.
        currentMarker = addMarker(point, true, "", "");
    }
    //endregion


    //region ADD MAP MARKER
    private com.google.android.gms.maps.model.d addMarker(LatLng latLng, boolean draggable, String title, String snippet) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.a(title);
        markerOptions.b(snippet);
        markerOptions.a(draggable);
        markerOptions.a(latLng);
        markerOptions.a(com.google.android.gms.maps.model.b.a(0.0f));

        com.google.android.gms.maps.model.d _marker = googleMap.a(markerOptions);
        _marker.a(-9999, -9999);

        return _marker;
    }
    //endregion


    //region MOVE CAMERA
    private void moveCamera(LatLng latLng) {
        googleMap.a(com.google.android.gms.maps.b.a(latLng, 10));
    }
    //endregion


    //region START LOCATION FLOW
    private void startLocationFlow() {
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }

        // Runs only after the map is ready, because loadLocation may add markers and move the
        // camera.
        loadLocation();
    }
    //endregion


    //region SEND LOCATION UPDATE
    private void sendLocation() {
        // No own position yet (empty slot with permission refused or no fix), so Done publishes
        // nothing.
        if (currentLocation == null)
            return;

        // %s formats doubles with String.valueOf, so the decimal point stays '.' in any locale.
        // For example 51.5 and -0.12 become "51.5,-0.12", the same shape loadLocation splits.
        String strLatLng = String.format("%s,%s", currentLocation.getLatitude(), currentLocation.getLongitude());
        org.greenrobot.eventbus.c.a().c(new AppEvents.LocationEvent(locationType, strLatLng, userNumber));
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

    private void onLocationPermissionGranted() {
        enableMyLocation();
        // Depends on googleApiClient, which startLocationFlow has built. Both paths that ask for
        // permission run after the map is ready.
        checkLocationSettings(googleApiClient, this);
    }


    public void checkLocationSettings(f googleApiClient, final android.app.Activity activity) {
        LocationSettingsRequest.a builder = new LocationSettingsRequest.a()
                .a(locationRequest);
        builder.a(true);

        com.google.android.gms.location.f.d.a(googleApiClient, builder.a()).a(new l<LocationSettingsResult>() {
            @Override
            public void a(LocationSettingsResult result) {
                final Status status = result.a();
                result.b();

                // Only SUCCESS and RESOLUTION_REQUIRED are handled. Any other status leaves the
                // screen without live updates.
                switch (status.e()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        requestLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // The result is checked in onActivityResult().
                            startIntentSenderForResult(status.f().getIntentSender(), 1, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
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

        // Code 1 is the location-settings dialog. On cancel, no updates are requested and the map
        // keeps whatever was loaded.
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
        // Delivery is tied to the calling thread's looper. That thread must have one, and the
        // callback changes map markers.
        fusedLocationClient.a(locationRequest, locationCallback, Looper.myLooper());
    }
    //endregion


    //region PERMISSION CALLBACK
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    //endregion



    //region GOOGLE API CALLBACKS
    @Override
    public void b(Bundle bundle) {}

    @Override
    public void b_(int i) {}

    @Override
    public void a(ConnectionResult connectionResult) {}
    //endregion


    //region FUSED API CALLBACKS
    private com.google.android.gms.location.b fusedLocationClient;
    private LocationRequest locationRequest;

    private Location currentLocation;
    private Location remoteLocation;

    private f googleApiClient;

    private com.google.android.gms.maps.model.d currentMarker;
    private com.google.android.gms.maps.model.d remoteMarker;

    /**
     * Takes a single fix: the first non-empty result places the own marker and stops updates, so
     * the marker does not follow the device afterwards. Empty results are ignored and updates keep
     * running.
     */
    d locationCallback = new d() {
        @Override
        public void a(LocationResult locationResult) {
            List<Location> locationList = locationResult.a();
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
    public void b(com.google.android.gms.maps.model.d marker) {
        Log.d(logTag, "onMarkerDragStart");
    }
    //endregion


    //region MAP ON MARKER DRAG
    @Override
    public void c(com.google.android.gms.maps.model.d marker) {
        Log.d(logTag, "onMarkerDrag");
    }
    //endregion


    //region MAP ON MARKER DRAG STOP
    @Override
    public void d(com.google.android.gms.maps.model.d marker) {
        // currentLocation is non-null here: both paths that create the draggable own marker set
        // currentLocation first.
        currentLocation.setLatitude(marker.b().a);
        currentLocation.setLongitude(marker.b().b);

        Log.d(logTag, "New Position: " + marker.b());
    }
    //endregion


    //region UNUSED LOCATION CALLBACK
    @Override
    public void a(Location location) {}
    //endregion


    //region CLICK LISTENER
    @Override
    public void onClick(View v) {
        // Done publishes before closing; Cancel closes without publishing.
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
        // Directions only go to the remote marker's position, given as "lat,lng".
        if (remoteMarker == null)
            return;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("www.google.com")
                .appendPath("maps")
                .appendPath("dir")
                .appendPath("")
                .appendQueryParameter("api", "1")
                .appendQueryParameter("destination", remoteMarker.b().a+","+remoteMarker.b().b);

        String newUrl = builder.build().toString();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(newUrl));
        startActivity(intent);
    }
    //endregion


    //region SAVE ACTION
    private void saveLocation() {
        // A remote location belongs to another user, so Done never publishes it.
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
     * Receives only the granted subset. AR starts only if camera and both location permissions are
     * in it; storage is not required.
     */
    private void onPermissionsChecked(List grantedPermissions) throws Exception {

        if (grantedPermissions.contains(Manifest.permission.CAMERA) &&
                grantedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
                grantedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ArrayList<com.google.android.gms.maps.model.d> friendsMarkers = new ArrayList<>();

            friendsMarkers.add(remoteMarker);
            ARActivity.start(this, friendsMarkers);
        }
    }
    //endregion


    //region SHOW MARKER INFO
    private void showMarkerInfo(com.google.android.gms.maps.model.d marker) {
        // Any failure in the contact lookup or image load is logged, and the panel stays hidden.
        try {
            marker.e();

            markerNameText.setText(marker.c());
            markerDetailsText.setText(marker.d());

            // Relies on userNumber, which loadLocation sets only for "RemoteLocation" and "l4".
            Contact2 oc = Contact2.findByNumber(userNumber, null);
            ImageLoader.a(this)
                    .b(oc.getStatusMessage())
                    .a(i.b)
                    .f()
                    .a(markerImage);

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
    public boolean a(com.google.android.gms.maps.model.d marker) {
        // Taps on the own marker return true and never open the info panel. Other markers show the
        // panel and return false.
        if (marker.equals(currentMarker))
            return true;

        showMarkerInfo(marker);

        return false;
    }
    //endregion


    //region MAP ON MY LOC BUTTON CLICK
    @Override
    public boolean q_() {
        // Starts the permission, settings and single-fix flow again each time, and returns true.
        requestLocationPermission();
        return true;
    }
    //endregion

}
