/*
 * Shows a map of the user's surroundings with a radius circle, markers for contacts who have a
 * stored location, and markers for nearby places fetched from the OpenStreetMap Nominatim search
 * service. Fused-location fixes, or the own contact's stored coordinates, set lastLocation and
 * centre the circle. The seek bar sets the circle's radius, and moving or resizing the circle
 * re-runs the distance test that hides markers outside it. Place lookups go through loadPlaces,
 * which turns the circle into a bounding box and records id 100 (free text) or 101 (category) so
 * that onSuccess can branch on it. Markers are added asynchronously once Glide delivers their
 * icons, and each carries a JSON tag that showMarkerInfo reads to choose between place details and
 * contact actions. Location updates start after permission is granted and the settings check
 * passes, and they stop when the menu is hidden or the fragment is destroyed.
 */
package com.soldanix.zapbuddy.aroundme;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.soldanix.zapbuddy.ARView.ARActivity;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.Calling.CallLauncher;
import com.soldanix.zapbuddy.ChatWindow.ConversationActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.adapters.ContactsAdapter;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.model.GooglePlace;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import app.model.Contact;
import app.model.Contact2;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the map, both search views, the seek bar, the radio group,
 * the update processor and the HTTP request controller, so all of those callbacks share the fields
 * below.
 */
public class AroundMeFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback,
        MessageListCallback, HttpRequest.ResponseListener {

    private static final String TAG = "b";
    /**
     * Backs the contact search list; row positions index into its filteredContacts list.
     */
    private ContactsAdapter friendsAdapter;
    /**
     * Filled asynchronously by addPlaceMarker and emptied together with contactMarkers in
     * clearMarkers.
     */
    private ArrayList<Marker> placeMarkers;
    /**
     * Each marker here is tagged with a JSON object holding isPlace false and the userNumber that
     * showContactOnMap matches against.
     */
    private ArrayList<Marker> contactMarkers;
    private GoogleMap map;
    /**
     * Centre for the radius test, set from each fused fix or from restoreLastLocation;
     * onProgressChanged does nothing while it is null.
     */
    private Location lastLocation;
    private FusedLocationProviderClient locationClient;
    private GoogleApiClient apiClient;
    private LinearLayout sliderView;
    private ImageView markerInfoImage;
    private Button openCloseButton;
    private android.widget.SearchView placesSearchView;
    private RecyclerView placesRecycler;
    private PlacesAdapter placesAdapter;
    private RadioGroup mapTypeGroup;
    private SeekBar radiusSeekBar;
    private ImageButton crossButton;
    private ProgressDialog progressDialog;
    private LinearLayout scrollLayout;
    private LinearLayout navButtonLayout;
    private LinearLayout chatButtonLayout;
    private LinearLayout callButtonLayout;
    private ConstraintLayout markerInfoLayout;
    private ListView friendsList;
    private MenuItem clearMapItem;
    private MenuItem searchItem;
    private Button nextButton;
    private TextView nameView;
    private TextView detailsView;
    private Button backButton;
    private ImageView guideImage;
    private SearchView searchView;
    /**
     * Decides which way toggleSlider animates next; false means the places panel sits at
     * translationX 0.
     */
    private boolean sliderOpen;
    /**
     * Created once by updateRadiusCircle, then only re-centred or resized; loadPlaces treats null
     * as no known location and starts the settings check instead of searching.
     */
    private Circle circle;
    /**
     * Set by the first fix after updates start, so only that fix recentres the camera; cleared by
     * stopLocationUpdates and by the my-location button to allow another recentre.
     */
    private boolean locationReceived;
    /**
     * True while the places search box holds text; the slider rows are then search results rather
     * than categories, so tapping one must not start a category lookup.
     */
    private boolean placeSearchActive;
    private LocationRequest locationRequest;
    /**
     * Holds the id of the last place request, which onSuccess reads back instead of using its
     * requestCode argument.
     */
    private RequestController requestState;
    /**
     * Last marker opened in the info card; openDirections routes to its position.
     */
    private Marker selectedMarker;
    /**
     * Number of the contact whose marker card was last shown; openChat and startCall look the
     * contact up by it.
     */
    private String selectedUserNumber;
    private ArrayList<Object> pendingItems;
    private ArrayList<Object> extraItems;
    /**
     * Replaced wholesale on each loadContacts call.
     */
    private ArrayList<Contact> contacts;

    /**
     * Receives fused-location batches on the looper passed in startLocationUpdates and treats the
     * last entry of each batch as the newest fix. The camera jumps only on the first fix since
     * updates started, while every fix moves the circle and re-filters the markers.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            // An empty batch is ignored, leaving lastLocation and the circle where they were.
            if (locationList.size() > 0) {
                Location location = locationList.get(locationList.size() - 1);
                LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                if (!locationReceived) {
                    locationReceived = true;
                    moveCameraTo(myLocation);
                }
                // Assigned before updateRadiusCircle because the marker distance test it triggers
                // reads lastLocation.
                lastLocation = location;
                updateRadiusCircle(myLocation);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Without this, onCreateOptionsMenu is never called, and that is where the menu items and
        // the contact SearchView are wired up.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.fragment_around_me, container, false);
        // bindViews must come first because setupPlacesSlider uses placesRecycler, which bindViews
        // looks up.
        bindViews(rootView);
        setupPlacesSlider();
        return rootView;
    }

    /**
     * Called by UpdateProcessor while this fragment is in its listener list. The first unblock
     * update in the batch closes the wait dialog opened by unblockContact, and the rest of the
     * batch is not examined.
     */
    @Override
    public void onMessages(ArrayList<UpdateModel> updates) {
        for (UpdateModel model : updates) {
            if (model.isUnblockUpdate()) {
                DialogUtils.dismiss(progressDialog);
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops fused updates and disconnects the client built in buildApiClient; both steps are
     * guarded so they also work when the map never became ready and no client exists.
     */
    @Override
    public void onDestroy() {
        stopLocationUpdates();
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Adding here and removing in onPause keeps this fragment in UpdateProcessor's listener list
     * only while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        UpdateProcessor.getInstance().listeners.add(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UpdateProcessor.getInstance().listeners.remove(this);
    }

    /**
     * Serves as the on/off switch for the screen's location work. With false, fused updates stop
     * and the location dot is turned off. With true, the permission flow starts (leading to the
     * settings check and updates), the circle and camera move to the stored own location, and the
     * contact markers are rebuilt.
     */
    @Override
    public void setMenuVisibility(boolean hidden) {
        super.setMenuVisibility(hidden);
        if (!hidden) {
            stopLocationUpdates();
            hideMyLocation();
        } else {
            requestLocationPermission();
            restoreLastLocation();
            loadContacts();
        }
    }

    /**
     * Looks up the views, routes clicks, checks and seek-bar moves to this fragment, and creates
     * the lists, the request controller and the fused client. It then requests the map
     * asynchronously, so map stays null until onMapReady runs.
     */
    private void bindViews(View rootView) {
        radiusSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        markerInfoImage = (ImageView) rootView.findViewById(R.id.imageViewMarkerInfo);
        placesSearchView = (android.widget.SearchView) rootView.findViewById(R.id.searchViewPlaces);
        placesRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewPlaces);
        openCloseButton = (Button) rootView.findViewById(R.id.opencloseBtn);
        crossButton = (ImageButton) rootView.findViewById(R.id.crossButton);
        sliderView = (LinearLayout) rootView.findViewById(R.id.sliderview);
        scrollLayout = (LinearLayout) rootView.findViewById(R.id.scrollViewly);
        markerInfoLayout = (ConstraintLayout) rootView.findViewById(R.id.layoutMarkerInfo);
        navButtonLayout = (LinearLayout) rootView.findViewById(R.id.navbuttonLayout);
        chatButtonLayout = (LinearLayout) rootView.findViewById(R.id.chatbuttonLayout);
        callButtonLayout = (LinearLayout) rootView.findViewById(R.id.callbuttonLayout);
        friendsList = (ListView) rootView.findViewById(R.id.listFriends);
        nameView = (TextView) rootView.findViewById(R.id.nameTV);
        detailsView = (TextView) rootView.findViewById(R.id.detailsTV);
        mapTypeGroup = (RadioGroup) rootView.findViewById(R.id.mapType);
        guideImage = (ImageView) rootView.findViewById(R.id.imageViewGuide);
        nextButton = (Button) rootView.findViewById(R.id.btnNext);
        backButton = (Button) rootView.findViewById(R.id.btnBack);

        mapTypeGroup.setOnCheckedChangeListener(this);
        sliderView.setOnClickListener(this);
        openCloseButton.setOnClickListener(this);
        crossButton.setOnClickListener(this);
        navButtonLayout.setOnClickListener(this);
        chatButtonLayout.setOnClickListener(this);
        callButtonLayout.setOnClickListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Created here so they exist before any Glide callback can add a marker.
        placeMarkers = new ArrayList<>();
        pendingItems = new ArrayList<>();
        contactMarkers = new ArrayList<>();
        extraItems = new ArrayList<>();
        contacts = new ArrayList<>();

        requestState = new RequestController(this);
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        setupContactList();
        showGuide();
        setupPlaceSearch();
    }

    /**
     * Shows the two-page guide overlay unless AppLockManager records that it was finished;
     * onNextClicked sets that flag.
     */
    private void showGuide() {
        if (AppLockManager.getInstance().isGuideShown()) {
            return;
        } else {
            guideImage.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Backs the contact search with a live Realm query of contacts that have a linked user, sorted
     * by name in ascending order; the Realm instance is handed to the adapter together with the
     * results.
     */
    private void setupContactList() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Contact> all = realm.where(Contact.class).sort("name", Sort.ASCENDING).isNotNull("user").findAll();
        friendsAdapter = new ContactsAdapter(this, realm, all);
        friendsList.setAdapter(friendsAdapter);
        friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onContactSelected(i);
            }
        });
    }

    /**
     * The position indexes the adapter's filtered list, which is what the list shows after a
     * query. The list is hidden and the keyboard dismissed before the map jumps to the contact.
     */
    private void onContactSelected(int position) {
        Contact contact = friendsAdapter.filteredContacts.get(position);
        friendsList.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 2);
        showContactOnMap(contact);
    }

    /**
     * Finds the contact's marker by comparing the tagged userNumber with the contact's number,
     * ignoring case, and opens it as if tapped: made visible even outside the radius, card shown,
     * camera centred. The first match wins, and a contact with no marker yet changes nothing.
     */
    private void showContactOnMap(Contact contact) {
        for (Marker marker : contactMarkers) {
            JSONObject object = (JSONObject) marker.getTag();
            try {
                if (object.getString("userNumber").equalsIgnoreCase(contact.getUser().getNumber())) {
                    marker.setVisible(true);
                    marker.showInfoWindow();
                    selectedMarker = marker;
                    showMarkerInfo(marker);
                    moveCameraTo(marker.getPosition());
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connects the toolbar SearchView to the contact filter: typing goes to onQueryTextChange, and
     * closing the view hides the result list.
     */
    private void setupSearchMenu(Menu menu) {
        SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                friendsList.setVisibility(View.GONE);
                // Returning false lets the SearchView also carry out its normal close.
                return false;
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke reopens the result list if it is hidden and re-filters the adapter; an
        // empty query is passed to the filter as well.
        if (friendsList.getVisibility() == View.GONE) {
            friendsList.setVisibility(View.VISIBLE);
        }
        friendsAdapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since results
        // already follow each keystroke.
        return false;
    }

    /**
     * Tints the platform SearchView's magnifier, text, hint and clear icon white by finding its
     * internal child views through their android:id names at run time.
     */
    private void setupPlaceSearch() {
        int id = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView magImage = (ImageView) placesSearchView.findViewById(id);
        magImage.setColorFilter(Color.WHITE);

        int plateId = getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchPlate = (EditText) placesSearchView.findViewById(plateId);
        searchPlate.setTextColor(Color.WHITE);
        searchPlate.setHintTextColor(Color.WHITE);

        int clearId = getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView clearImage = (ImageView) placesSearchView.findViewById(clearId);
        clearImage.setColorFilter(Color.WHITE);

        placesSearchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                searchPlaces(query);
                return false;
            }

            public boolean onQueryTextChange(String query) {
                // Every change reruns the search, including clearing the box. Non-empty text
                // starts a free-text lookup, and empty text puts the default categories back.
                placeSearchActive = !query.isEmpty();
                searchPlaces(query);
                return false;
            }
        });
        placesSearchView.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {
            public boolean onClose() {
                // Closing the box marks search inactive, so taps on slider rows start category
                // lookups again.
                placeSearchActive = false;
                return false;
            }
        });
    }

    /**
     * Empty text restores the nine built-in categories with no network request; any other text
     * becomes a free-text lookup with id 100.
     */
    private void searchPlaces(String searchText) {
        if (searchText.isEmpty()) {
            showDefaultPlaces();
        } else {
            loadPlaces(searchText, 100);
        }
    }

    private void showDefaultPlaces() {
        placesAdapter.setPlaces(buildPlaceCategories());
    }

    /**
     * Builds a fresh list each call. The second argument of each category is both the amenity
     * value sent for a category tap and the key iconForCategory uses for the row and marker icon.
     */
    private ArrayList<PlaceCategory> buildPlaceCategories() {
        ArrayList<PlaceCategory> categories = new ArrayList<>();
        PlaceCategory ATM = new PlaceCategory("ATM", "atm");
        PlaceCategory BANKS = new PlaceCategory("Bank", "bank");
        PlaceCategory CAFE = new PlaceCategory("Cafe", "cafe");
        PlaceCategory HOSPITAL = new PlaceCategory("Hospital", "hospital");
        PlaceCategory POLICESTATION = new PlaceCategory("Police Station", "police");
        PlaceCategory RESTAURANT = new PlaceCategory("Restaurant", "restaurant");
        PlaceCategory PHARMACY = new PlaceCategory("Pharmacy", "pharmacy");
        PlaceCategory GASSTATION = new PlaceCategory("Gas Station", "fuel");
        PlaceCategory SHOPPINGMALL = new PlaceCategory("Shopping Mall", "marketplace");

        categories.add(ATM);
        categories.add(BANKS);
        categories.add(CAFE);
        categories.add(HOSPITAL);
        categories.add(POLICESTATION);
        categories.add(RESTAURANT);
        categories.add(PHARMACY);
        categories.add(GASSTATION);
        categories.add(SHOPPINGMALL);
        return categories;
    }

    /**
     * Any type outside the nine known keys falls back to the generic pin drawable.
     */
    private int iconForCategory(String category) {
        int icon = R.drawable.location_with_pin;
        switch (category) {
            case "atm":
                icon = R.drawable.ic_atm;
                break;
            case "bank":
                icon = R.drawable.ic_account_balance_black_24dp;
                break;
            case "cafe":
                icon = R.drawable.ic_coffee;
                break;
            case "hospital":
                icon = R.drawable.ic_hospital;
                break;
            case "police":
                icon = R.drawable.ic_policestation;
                break;
            case "restaurant":
                icon = R.drawable.ic_restaurant;
                break;
            case "pharmacy":
                icon = R.drawable.ic_pharmacy;
                break;
            case "fuel":
                icon = R.drawable.ic_gasstation;
                break;
            case "marketplace":
                icon = R.drawable.ic_shoppingmall;
                break;
        }
        return icon;
    }

    /**
     * Fills the sliding panel with the default categories in a vertical list with spacing; row
     * taps go to onPlaceCategoryClicked with the tapped position.
     */
    private void setupPlacesSlider() {
        placesAdapter = new PlacesAdapter(buildPlaceCategories(), new ItemClickListener() {
            public void onItemClick(View view, int position) {
                onPlaceCategoryClicked(position);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        placesRecycler.setLayoutManager(layoutManager);
        placesRecycler.setItemAnimator(new DefaultItemAnimator());

        ItemSpacingDecoration spacingDecoration = new ItemSpacingDecoration(getActivity(), LinearLayoutManager.VERTICAL, 70);

        placesRecycler.addItemDecoration(spacingDecoration);
        placesRecycler.setAdapter(placesAdapter);
    }

    /**
     * Flips the panel on every tap. While a free-text search is active the rows are results, so no
     * lookup starts; otherwise the row's type is sent as a category lookup with id 101.
     */
    private void onPlaceCategoryClicked(int position) {
        toggleSlider();
        if (!placeSearchActive) {
            PlaceCategory category = placesAdapter.categories.get(position);
            loadPlaces(category.type, 101);
        }
    }

    /**
     * Gathers the markers currently shown, contacts first and then places, for the AR view;
     * markers hidden by the radius filter are left out.
     */
    private ArrayList<Marker> collectVisibleMarkers() {
        ArrayList<Marker> visibleMarkers = new ArrayList<>();

        if (!contactMarkers.isEmpty()) {
            for (Marker marker : contactMarkers) {
                boolean visible = marker.isVisible();
                if (visible) {
                    visibleMarkers.add(marker);
                }
            }
        }
        if (!placeMarkers.isEmpty()) {
            for (Marker marker : placeMarkers) {
                boolean visible = marker.isVisible();
                if (visible) {
                    visibleMarkers.add(marker);
                }
            }
        }
        return visibleMarkers;
    }

    /**
     * Holds either the default categories or, after a free-text search, one row per result;
     * setPlaces swaps the whole list and redraws it.
     */
    public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {
        private ArrayList<PlaceCategory> categories;
        ItemClickListener listener;

        public PlacesAdapter(ArrayList<PlaceCategory> categories, ItemClickListener listener) {
            this.categories = categories;
            this.listener = listener;
        }

        public class PlaceViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView iconView;

            public PlaceViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.textViewPlaceName);
                iconView = (ImageView) view.findViewById(R.id.imageViewPlace);
            }
        }

        @Override
        public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_around_me_places_slider_row, parent, false);
            final PlaceViewHolder holder = new PlaceViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position is read when the click happens, so it matches whatever row the
                    // holder shows at that moment.
                    listener.onItemClick(v, holder.getPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(PlaceViewHolder holder, int position) {
            PlaceCategory category = categories.get(position);
            holder.nameView.setText(category.name);
            // getIcon returns a drawable resource id resolved when the PlaceCategory was built.
            GlideHelper.glideWith(getActivity()).load(category.getIcon()).into(holder.iconView);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public void setPlaces(ArrayList<PlaceCategory> newPlaces) {
            categories = newPlaces;
            notifyDataSetChanged();
        }
    }

    /**
     * Row model pairing a label with a type. It is non-static so that its constructor can call the
     * fragment's iconForCategory and derive the icon from the type.
     */
    public class PlaceCategory {
        private String name;
        private String type;
        private int iconResId;

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setIcon(String category) {
            this.iconResId = iconForCategory(category);
        }

        public int getIcon() {
            return iconResId;
        }

        public PlaceCategory(String title, String category) {
            this.setName(title);
            this.setType(category);
            this.setIcon(category);
        }
    }

    /**
     * Starts with clear-map hidden and search shown; showPlaceMarkers and clearMap swap these two
     * items, so exactly one of them shows at a time.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_around_me_fragment, menu);
        clearMapItem = menu.findItem(R.id.action_clearMap);
        searchItem = menu.findItem(R.id.action_search);
        clearMapItem.setVisible(false);
        searchItem.setVisible(true);
        setupSearchMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clearMap:
                clearMap();
                break;
            case R.id.action_ar_view:
                openArView();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes a place search. The menu items swap back, and loadContacts removes every marker
     * before redrawing contacts, so the place markers go with it.
     */
    private void clearMap() {
        clearMapItem.setVisible(false);
        searchItem.setVisible(true);
        loadContacts();
    }

    /**
     * Requests location, camera and storage permissions with rationale dialogs.
     * launchArIfPermitted opens the AR view only if camera and both location permissions are among
     * those granted, so storage is not required.
     */
    private void openArView() {
        PermissionHelper.with(getActivity())
                .request(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }).ifNecessary()
                .withRationaleDialog(getString(R.string.ArActivity_zapbuddy_needs_access_to_your_camera), new int[]{
                        R.drawable.ic_camera_white,
                        R.drawable.ic_location})
                .withRationaleDialog(getString(R.string.ArActivity_zapbuddy_requires_camera_and_location_permissions_in_order_to_use_ar), new int[0])
                .onSomeGranted(granted -> launchArIfPermitted(granted))
                .execute();
    }

    private void launchArIfPermitted(List granted) throws Exception {
        if (granted.contains(Manifest.permission.CAMERA) && granted.contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
                granted.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // The AR screen receives only the markers that pass the radius filter.
            ArrayList<Marker> visibleMarkers = collectVisibleMarkers();
            ARActivity.start(getActivity(), visibleMarkers);
        }
    }

    /**
     * Forwards results to PermissionHelper so the grant callbacks set up in openArView and
     * requestLocationPermission can run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Stores the map, enables its controls and listeners, and builds the location request used by
     * both the settings check and fused updates: 15-second interval and fastest interval, high
     * accuracy. The request must exist before ensureApiClient, since the settings check reads it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(3);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.setOnMyLocationChangeListener((GoogleMap.OnMyLocationChangeListener) this);
        map.setOnMyLocationButtonClickListener((GoogleMap.OnMyLocationButtonClickListener) this);
        map.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) this);
        locationRequest = new LocationRequest();
        locationRequest.setInterval(15000L);
        locationRequest.setFastestInterval(15000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        ensureApiClient();
    }

    /**
     * Creates the circle on first use with a radius of seek-bar progress times 100 metres
     * (progress 5 gives 500 m). Later calls only move its centre and keep the radius, then every
     * marker is re-filtered. Needs map to be set.
     */
    private void updateRadiusCircle(LatLng center) {
        // The circle colours are read through getActivity(), so nothing is drawn while it returns null.
        if (getActivity() == null) {
            return;
        }
        if (circle == null) {
            circle = map.addCircle(new CircleOptions().center(center).radius(((double) radiusSeekBar.getProgress()) * 100).strokeWidth(2.0F).strokeColor(getActivity().getResources().getColor(R.color.circleborder)).fillColor(getActivity().getResources().getColor(R.color.circlefill)));
        } else {
            circle.setCenter(center);
        }
        updateMarkerVisibility();
    }

    /**
     * Runs PermissionHelper's flow for fine and coarse location, with a rationale dialog and a
     * permanent-denial dialog; only when both permissions are granted does it show the location
     * dot and check device settings.
     */
    public void requestLocationPermission() {
        PermissionHelper.with(getActivity())
                .request(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }).ifNecessary()
                .withRationaleDialog(getString(R.string.LocationMapsActivity_zapbuddy_needs_access_to_your_location), new int[]{R.drawable.ic_location})
                .withPermanentDenialDialog(getString(R.string.LocationMapsActivity_zapbuddy_needs_access_to_your_location_permanently_denied))
                .onAllGranted(() -> enableLocationAndCheckSettings())
                .execute();
    }

    /**
     * If the map is not ready yet the dot is skipped, and if apiClient does not exist yet the
     * settings check returns without starting updates.
     */
    private void enableLocationAndCheckSettings() {
        showMyLocation();
        checkLocationSettings(apiClient, getActivity());
    }

    /**
     * Builds the client at most once, so a repeated onMapReady reuses the existing connection.
     */
    private void ensureApiClient() {
        if (apiClient == null) {
            buildApiClient();
        }
    }

    /**
     * Seeds lastLocation, the circle and the camera from the own contact's stored
     * "latitude,longitude" string before any live fix; for example "12.5,77.25" splits into 12.5
     * and 77.25. An empty value returns early, and a value that fails to parse is logged with
     * nothing assigned.
     */
    private void restoreLastLocation() {
        if (TextUtils.isEmpty(Contact2.findOwnContact((Realm) null).getLocation())) {
            return;
        }
        try {
            String[] str = Contact2.findOwnContact((Realm) null).getLocation().split(",");
            LatLng lastLocation = new LatLng(Double.parseDouble(str[0]), Double.parseDouble(str[1]));
            this.lastLocation = new Location("");
            this.lastLocation.setLatitude(lastLocation.latitude);
            this.lastLocation.setLongitude(lastLocation.longitude);
            updateRadiusCircle(lastLocation);
            moveCameraTo(lastLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects immediately; the connection callbacks are empty, so the settings check only needs
     * the client object to exist.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API).build();
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onMyLocationChange(Location location) {

    }

    @Override
    public void onConnected(Bundle bundle) {}

    /**
     * Asks Play services whether the device settings satisfy locationRequest. On SUCCESS updates
     * start at once; on RESOLUTION_REQUIRED the settings dialog opens with request code 1, and
     * onActivityResult picks up the answer. Other status codes do nothing, and a null client
     * returns before any check.
     */
    public void checkLocationSettings(GoogleApiClient googleApiClient, final Activity activity) {
        if (googleApiClient == null) {
            return;
        }
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult settingsResult) {
                Status status = settingsResult.getStatus();
                settingsResult.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            startIntentSenderForResult(status.getResolution().getIntentSender(), 1, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Request code 1 is the settings resolution launched above, and -1 is Activity.RESULT_OK,
     * meaning the user accepted the change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == -1) {
                startLocationUpdates();
            }
        }
    }

    /**
     * Delivers fixes to locationCallback on the calling thread's looper; it needs locationRequest
     * from onMapReady.
     */
    private void startLocationUpdates() {
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Resetting locationReceived makes the first fix after updates resume recentre the camera
     * again.
     */
    private void stopLocationUpdates() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationReceived = false;
    }

    /**
     * Skipped when the map is not ready or permission is missing, because the Maps SDK requires
     * location permission for setMyLocationEnabled.
     */
    private void hideMyLocation() {
        if (map == null) {
            return;
        }
        if (!hasLocationPermission()) {
            return;
        }
        map.setMyLocationEnabled(false);
    }

    private void showMyLocation() {
        if (map == null) {
            return;
        }
        map.setMyLocationEnabled(true);
    }

    /**
     * Centres the camera on the point, then animates the zoom to level 13; map must already be
     * set.
     */
    private void moveCameraTo(LatLng latLng) {
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(CameraUpdateFactory.zoomTo(13.0F));
    }

    /**
     * One handler for every view given this listener in bindViews; an id not listed here, such as
     * the slider view's own, does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                onNextClicked();
                break;
            case R.id.btnBack:
                onBackClicked();
                break;
            case R.id.navbuttonLayout:
                openDirections();
                break;
            case R.id.opencloseBtn:
                toggleSlider();
                break;
            case R.id.crossButton:
                hideMarkerInfo();
                break;
            case R.id.chatbuttonLayout:
                openChat();
                break;
            case R.id.callbuttonLayout:
                startCall();
                break;
        }
    }

    /**
     * The guide has two pages, tracked by the Next button's selected state. The first tap switches
     * to the AR page and shows Back; the second records the guide as shown and hides the overlay.
     */
    private void onNextClicked() {
        if (!nextButton.isSelected()) {
            nextButton.setSelected(true);
            nextButton.setText("FINISH");
            backButton.setVisibility(View.VISIBLE);
            guideImage.setImageResource(R.drawable.ic_ar_guide);
        } else {
            AppLockManager.getInstance().setGuideShown(true);
            nextButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            guideImage.setVisibility(View.GONE);
        }
    }

    private void onBackClicked() {
        nextButton.setSelected(false);
        nextButton.setText("NEXT");
        guideImage.setImageResource(R.drawable.ic_near_by_guide);
    }

    /**
     * The chat and call buttons are shown only for contact markers, and showMarkerInfo stores the
     * number at the same time.
     */
    private void openChat() {
        Contact2 user = Contact2.findByNumber(selectedUserNumber, null);
        ConversationActivity.startForUser(getActivity(), user.getNumber());
    }

    /**
     * A blocked contact gets the unblock prompt instead of a call. Otherwise a sticky ActiveCall
     * on the EventBus means a call is already running, so a message is shown instead of starting a
     * second one.
     */
    private void startCall() {
        Contact2 user = Contact2.findByNumber(selectedUserNumber, null);
        if (user.isBlocked()) {
            showUnblockDialog(user);
        } else {
            ActiveCall call = (ActiveCall) EventBus.getDefault().getStickyEvent(ActiveCall.class);
            if (call == null) {
                CallLauncher.startCall(getActivity(), user, false);
            } else {
                DialogUtils.showMessage(getResources().getString(R.string.cant_place_another_call), getActivity());
            }
        }
    }

    /**
     * Opens a Google Maps directions link with api=1 and a destination of the selected marker's
     * coordinates; for a marker at 12.5, 77.25 the destination carries "12.5,77.25",
     * query-encoded. With no marker selected nothing happens.
     */
    private void openDirections() {
        if (selectedMarker == null) {
            return;
        }
        Uri.Builder builder = new Uri.Builder();
        String to = "";
        String uri = builder.scheme("https").authority("www.google.com").appendPath("maps").appendPath("dir").appendPath(to).appendQueryParameter("api", "1").appendQueryParameter("destination", selectedMarker.getPosition().latitude + "," + selectedMarker.getPosition().longitude).build().toString();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    /**
     * Opening slides the panel right by scrollLayout's width over 500 ms and flips the arrow icon;
     * closing animates translationX back to 0.
     */
    private void toggleSlider() {
        ObjectAnimator objectAnimator;
        if (!sliderOpen) {
            openCloseButton.setBackgroundResource(R.drawable.ic_left_white);
            objectAnimator = ObjectAnimator.ofFloat(sliderView, "translationX", (float[]) new float[]{(float) scrollLayout.getWidth()});
            objectAnimator.setDuration(500);
            objectAnimator.start();
            sliderOpen = true;
            return;
        }
        openCloseButton.setBackgroundResource(R.drawable.ic_right_white);
        objectAnimator = ObjectAnimator.ofFloat(sliderView, "translationX", new float[]{0.0f});
        objectAnimator.setDuration(500);
        objectAnimator.start();
        sliderOpen = false;
    }

    /**
     * Both buttons share one listener; only which == -1, DialogInterface.BUTTON_POSITIVE, starts
     * the unblock.
     */
    private void showUnblockDialog(final Contact2 user) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == -1) {
                    unblockContact(user);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setMessage(R.string.unblock_this_contact_to_make_call).setPositiveButton((int) R.string.unblock, clickListener).setNegativeButton((int) R.string.cancel, clickListener).show();
    }

    /**
     * Shows a wait dialog and dispatches an unblock update; onMessages dismisses the dialog when
     * an unblock update arrives. No call is started afterwards.
     */
    private void unblockContact(Contact2 user) {
        progressDialog = DialogUtils.showProgress(getString(R.string.please_wait), true, getActivity());
        progressDialog.show();
        UpdateProcessor.dispatchUpdate(UpdateModel.createUnblockUpdate(user.getNumber(), user.getContactId()));
    }

    /**
     * Closes the wait dialog first, so an empty result or a parse failure still clears it. A
     * free-text result (id 100) refills the slider with one row per place and draws markers, while
     * a category result (id 101) only draws markers. An empty array leaves the screen unchanged.
     */
    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        DialogUtils.dismiss(progressDialog);
        try {
            // String.valueOf followed by new JSONArray accepts the field whether it arrived as an
            // array or as text holding one.
            String json = String.valueOf(response.get("response"));
            JSONArray jsonArray = new JSONArray(json);
            ArrayList<GooglePlace> places = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                GooglePlace place = new GooglePlace(jsonArray.getJSONObject(index));
                places.add(place);
            }
            if (places.isEmpty()) {
                return;
            }

            if (requestState.getRequestId() == 100) {
                ArrayList<PlaceCategory> categories = new ArrayList<>();

                for (GooglePlace place : places) {
                    PlaceCategory category = new PlaceCategory(place.getDisplayName(), place.getType());
                    categories.add(category);
                }
                placesAdapter.setPlaces(categories);
                showPlaceMarkers(places);
            } else if (requestState.getRequestId() == 101) {
                showPlaceMarkers(places);
            }
        } catch (Exception e) {
            Log.w(TAG, "ignore exception");
        }
    }

    /**
     * Logs the error and closes any wait dialog, so a failed category lookup does not leave it on
     * screen.
     */
    @Override
    public void onError(Exception error, int requestCode) {
        error.printStackTrace();
        DialogUtils.dismiss(progressDialog);
    }

    /**
     * Each seek-bar step is 100 metres, so progress 5 gives 500 m and progress 22 gives the 2200 m
     * value checked below. Nothing happens before a location is known. If the circle does not
     * exist yet, it is created at lastLocation with the current progress.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (lastLocation == null) {
            return;
        }
        int radius = progress * 100;
        if (circle == null) {
            updateRadiusCircle(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        } else {
            circle.setRadius(radius);
        }
        // at the maximum radius the circle is hidden and all markers are shown
        if (radius == 2200) {
            circle.setVisible(false);
        } else {
            circle.setVisible(true);
        }
        updateMarkerVisibility();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Records the marker and fills the info card from its tag; returning false lets the map also
     * run its default handling of the tap.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        selectedMarker = marker;
        showMarkerInfo(marker);
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.normalview:
                map.setMapType(1);
                break;
            case R.id.satelliteview:
                map.setMapType(2);
                break;
        }
    }

    /**
     * Entry point for both kinds of lookup. Without permission it starts the permission flow and
     * drops the request. With no circle yet it only triggers the settings check, and the user must
     * search again later. Otherwise it builds the URL for the id and records the id before
     * sending.
     */
    public void loadPlaces(String searchText, int requestId) {
        if (!hasLocationPermission()) {
            requestLocationPermission();
            return;
        }

        if (circle == null) {
            checkLocationSettings(apiClient, getActivity());
        } else {
            String url = "";

            LatLngBounds bounds = circleBounds(circle);
            // Box order is west longitude, south latitude, east longitude, north latitude, taken
            // from the circle's enclosing square.
            String bounding = String.format("%s,%s,%s,%s", bounds.southwest.longitude, bounds.southwest.latitude, bounds.northeast.longitude,
                    bounds.northeast.latitude);

            if (requestId == 101) {
                // Only category lookups show a wait dialog; free-text lookups run on every
                // keystroke without one.
                progressDialog = DialogUtils.showProgress(getResources().getString(R.string.please_wait), true, getActivity());
                progressDialog.show();
                url = buildAmenityUrl(bounding, searchText);
            } else if (requestId == 100) {
                url = buildSearchUrl(bounding, searchText);
            }
            requestState.setRequestId(requestId);
            requestState.getJson(url);
        }
    }

    /**
     * Builds a search restricted to the box (bounded=1) with an empty q and the category type as
     * the amenity filter, so type "cafe" appends &amenity=cafe. The type is appended as is.
     */
    private String buildAmenityUrl(String bounding, String searchText) {
        String urlBase = "https://nominatim.openstreetmap.org/";
        String viewBox = "&viewbox=" + bounding;
        String amenity = "&amenity=" + searchText;
        String path = "search.php?q=";
        String url = urlBase + path + viewBox + "&format=json" + "&bounded=1&addressdetails=1" + amenity;
        return url;
    }

    /**
     * The free text is URL-encoded and appended to q.
     */
    private String buildSearchUrl(String bounding, String searchText) {
        // Uses the same box and flags as buildAmenityUrl but has no amenity filter, so matching
        // depends on the text alone.
        String urlBase = "https://nominatim.openstreetmap.org/";
        String viewBox = "&viewbox=" + bounding;
        String path = "search.php?q=" + Uri.encode(searchText);
        String url = urlBase + path + viewBox + "&format=json" + "&bounded=1&addressdetails=1";
        return url;
    }

    /**
     * Returns the square enclosing the circle. Moving r·√2 along bearings 45° and 225° reaches its
     * north-east and south-west corners, because the half-diagonal of a square with half-side r is
     * r√2. For r = 1000 m each corner lies about 1414 m from the centre, about 1000 m north and
     * 1000 m east. A null circle gives null.
     */
    public static LatLngBounds circleBounds(Circle circle) {
        if (circle != null) {
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(SphericalUtil.computeOffset(circle.getCenter(), circle.getRadius() * Math.sqrt(2.0), 45.0))
                    .include(SphericalUtil.computeOffset(circle.getCenter(), circle.getRadius() * Math.sqrt(2.0), 225.0)).build();
            return bounds;
        }
        return null;
    }

    /**
     * Removes every marker, contacts included, then asks Glide for a 50×50 icon per place. A
     * marker appears only when its icon is ready, and a failed icon load adds none. The zoom
     * animation is issued once per place, and the menu switches to show clear-map and hide search.
     */
    public void showPlaceMarkers(ArrayList<GooglePlace> places) {
        clearMarkers();
        for (GooglePlace place : places) {
            final MarkerOptions options = new MarkerOptions();
            options.position(place.toLatLng());
            options.title(place.getDisplayName());
            options.snippet(place.getAddress());
            options.draggable(false);
            GlideHelper.glideWith(this).load(iconForCategory(place.getType()))
                    .override(50, 50).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) resource).getBitmap());
                            addPlaceMarker(descriptor, options, iconForCategory(place.getType()));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });

            map.animateCamera(CameraUpdateFactory.zoomTo(13.0F));
        }
        clearMapItem.setVisible(true);
        searchItem.setVisible(false);
    }

    /**
     * Tags the marker with isPlace true and the icon resource id that showMarkerInfo reloads for
     * the card, then applies the radius rule: shown at 2200 m, hidden beyond the radius from
     * lastLocation, otherwise left visible. Any failure is logged and no marker is kept.
     */
    private void addPlaceMarker(final BitmapDescriptor desc, final MarkerOptions options, final int resourceId) {
        try {
            JSONObject object = new JSONObject();
            object.put("isPlace", true);
            object.put("resourceId", resourceId);
            options.icon(desc);
            final Marker marker = map.addMarker(options);
            marker.setTag(object);
            marker.setInfoWindowAnchor(-9999.0F, -9999.0F);
            placeMarkers.add(marker);

            Location markerLocation = new Location("");
            markerLocation.setLatitude(marker.getPosition().latitude);
            markerLocation.setLongitude(marker.getPosition().longitude);

            if (circle.getRadius() == 2200) {
                marker.setVisible(true);

            } else if (lastLocation != null && circle != null && lastLocation.distanceTo(markerLocation) > circle.getRadius()) {
                marker.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the card from the marker's title and snippet, then branches on its tag. Places hide
     * chat and call and show their category icon. Contacts show both buttons, store the number and
     * show the avatar with a person placeholder. An exception such as a missing tag is logged, and
     * the card is not made visible.
     */
    private void showMarkerInfo(Marker marker) {
        try {
            nameView.setText(marker.getTitle());
            detailsView.setText(marker.getSnippet());
            JSONObject object = (JSONObject) marker.getTag();
            if (object.getBoolean("isPlace")) {
                chatButtonLayout.setVisibility(View.GONE);
                callButtonLayout.setVisibility(View.GONE);
                int resourceId = object.getInt("resourceId");
                GlideHelper.glideWith(this).load(resourceId)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop().into(markerInfoImage);

            } else {
                chatButtonLayout.setVisibility(View.VISIBLE);
                callButtonLayout.setVisibility(View.VISIBLE);
                selectedUserNumber = object.getString("userNumber");
                Contact2 user = Contact2.findByNumber(selectedUserNumber, null);
                GlideHelper.glideWith(this).load(user.getAvatarUrl()).placeholder(R.drawable.ic_person)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate().into(markerInfoImage);
            }
            showMarkerInfoCard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMarkerInfoCard() {
        markerInfoLayout.setVisibility(View.VISIBLE);
    }

    private void hideMarkerInfo() {
        markerInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Removes both kinds of marker from the map and empties both lists, so later visibility passes
     * and the AR list no longer see them.
     */
    private void clearMarkers() {
        for (Marker marker : placeMarkers) {
            marker.remove();
        }
        for (Marker marker : contactMarkers) {
            marker.remove();
        }

        contactMarkers.clear();
        placeMarkers.clear();
    }

    /**
     * Re-applies the radius rule to every marker; it is called after the circle moves or resizes.
     */
    private void updateMarkerVisibility() {
        for (Marker marker : placeMarkers) {
            applyRadiusVisibility(marker);
        }
        for (Marker marker : contactMarkers) {
            applyRadiusVisibility(marker);
        }
    }

    /**
     * Compares the straight-line distance in metres from lastLocation with the circle radius: with
     * radius 500, a marker 620 m away is hidden and one 480 m away is shown. At 2200 every marker
     * is shown. Callers reach this only after circle and lastLocation are both set.
     */
    private void applyRadiusVisibility(Marker marker) {
        Location markerLocation = new Location("");
        markerLocation.setLatitude(marker.getPosition().latitude);
        markerLocation.setLongitude(marker.getPosition().longitude);

        if (circle.getRadius() == 2200) {
            marker.setVisible(true);
        } else if (lastLocation.distanceTo(markerLocation) > circle.getRadius()) {
            marker.setVisible(false);
        } else {
            marker.setVisible(true);
        }
    }

    /**
     * Rebuilds contact markers from scratch. All markers are removed and contacts with a linked
     * user are reloaded; each one with a stored "latitude,longitude" gets a marker titled with the
     * display name and snippeted with the number. The marker is added once Glide delivers the
     * circle-cropped avatar, or a pin if that fails.
     */
    private void loadContacts() {
        if (!contacts.isEmpty()) {
            contacts.clear();
        }
        clearMarkers();
        contacts = Contact.findAllWithUser((Realm) null);
        if (!contacts.isEmpty()) {

            for (final Contact contact : contacts) {
                if (TextUtils.isEmpty(contact.getUser().getLocation())) {
                    continue;
                }
                try {
                    String[] str = contact.getUser().getLocation().split(",");
                    LatLng latLng = new LatLng(Double.parseDouble(str[0]), Double.parseDouble(str[1]));
                    final MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.title(contact.getUser().getDisplayName());
                    options.snippet(contact.getUser().getNumber());
                    options.draggable(false);
                    GlideHelper.glideWith(this).load(contact.getUser().getAvatarUrl()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) resource).getBitmap());
                            addContactMarker(descriptor, options, contact.getUser().getNumber());
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            BitmapDescriptor descriptor = bitmapDescriptorFromDrawable(getActivity(), R.drawable.ic_person_pin_black_24dp);
                            addContactMarker(descriptor, options, contact.getUser().getNumber());
                        }
                    });

                } catch (Exception e) {
                    // A location that fails to parse skips only that contact.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same tagging and radius rule as addPlaceMarker, but with isPlace false and the user's
     * number; a missing circle leaves the marker visible, which is what happens when contacts load
     * before the first fix.
     */
    private void addContactMarker(final BitmapDescriptor desc, final MarkerOptions options, final String userNumber) {
        try {
            JSONObject object = new JSONObject();
            object.put("isPlace", false);
            object.put("userNumber", userNumber);
            options.icon(desc);

            final Marker marker = map.addMarker(options);
            marker.setTag(object);
            marker.setInfoWindowAnchor(-9999.0F, -9999.0F);
            contactMarkers.add(marker);

            Location markerLocation = new Location("");
            markerLocation.setLatitude(marker.getPosition().latitude);
            markerLocation.setLongitude(marker.getPosition().longitude);

            if (circle != null && circle.getRadius() == 2200) {
                marker.setVisible(true);
            } else if (lastLocation != null && circle != null && lastLocation.distanceTo(markerLocation) > circle.getRadius()) {
                marker.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the drawable into a 75×75 ARGB bitmap, because BitmapDescriptorFactory.fromBitmap
     * takes a bitmap.
     */
    private BitmapDescriptor bitmapDescriptorFromDrawable(Context context, int drawableId) {
        Drawable background = ContextCompat.getDrawable(context, drawableId);
        background.setBounds(0, 0, 75, 75);

        Bitmap bitmap = Bitmap.createBitmap(75, 75, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        background.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Clears locationReceived so the next fix recentres the camera, then reruns the permission and
     * settings flow. Returning true consumes the click, so the map does not make its own move to
     * the location.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        locationReceived = false;
        requestLocationPermission();
        return true;
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    private boolean hasLocationPermission() {
        return PermissionHelper.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
