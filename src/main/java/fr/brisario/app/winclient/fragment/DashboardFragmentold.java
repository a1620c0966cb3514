/*
 * Books a ride from a map screen. Each location fix from LocationUtils goes to displayLocation,
 * which redraws nearby drivers from the GeoFire index at "drivers_geo" and watches "requetes" for
 * a request that has already been accepted. Choosing a start and a destination in the two Places
 * autocomplete fragments prices the trip through the Directions web service, using rates that
 * callPricing copies from "pricings" into MobileConstantes. Tapping the pickup button stores a
 * Request under "requetes". findDriver then widens a GeoFire search by one kilometre per pass,
 * sends the request to the first driver not yet asked and arms a 27-second timeout that moves on
 * to the next driver. EventBus Notification events for acceptance or rejection end that wait,
 * while driverFound, driverID, driverAvailableList and the radius distance carry the search state
 * between these callbacks.
 */
package fr.brisario.app.winclient.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.SphericalUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import fr.brisario.app.winclient.Messages.Errors;
import fr.brisario.app.winclient.Messages.Message;
import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.activity.DriverTrackingActivity;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.api.ILocationListener;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.Driver;
import fr.brisario.app.winclient.entite.Pricing;
import fr.brisario.app.winclient.entite.Request;
import fr.brisario.app.winclient.notification.SharedPrefManager;
import fr.brisario.app.winclient.service.ClientService;
import fr.brisario.app.winclient.service.FireBaseService;
import fr.brisario.app.winclient.utils.LocationUtils;
import fr.brisario.app.winclient.utils.MobileConstantes;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;
import fr.brisario.app.winclient.utils.Notification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own map-ready callback and its own Play services connection listener.
 * Location updates, map readiness, the Play services connection and a permission grant all lead to
 * displayLocation, which does nothing until both currentLat and currentLng are set.
 */
public class DashboardFragmentold extends Fragment implements  OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Upper bound on the search radius, in kilometres. findDriver widens only while distance is
     * below it, but loadAllAvailableDriver widens while distance is at most it, so the map redraw
     * can leave the radius at 14.
     */
    private static final int LIMIT = 13;
    Button btnRequestPickup,validerRequette,annulerRequette;
    private Double currentLat, currentLng;
    DatabaseReference clients, driversAvailable, driverLocation, drivers;
    ValueEventListener driversAvailableListener, requestsListener;
    Query requestsQuery;
    GeoQuery driversQuery, searchQuery;
    GeoFire geoFire;
    FirebaseDatabase database, firebaseDatabase;
    SupportMapFragment mapFragment;
    Marker riderMarket, currentLocationMarket, destinationMarker;
    LocationUtils locationUtils = null;
    private static final int REQUEST_CODE_PERMISSION = 100;
    private static final int PLAY_SERVICES_REQUEST_CODE = 2001;
    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;
    /**
     * Radius in kilometres passed to every GeoFire query, starting at 10. The map redraw and the
     * driver search share it, and the code shown only ever raises it, by one per pass.
     */
    int distance = 10; // 10 KM
    /**
     * Set once a driver has been picked and sent the request. While it is set, further drivers
     * entering the search are ignored, and the pickup button checks the chosen driver instead of
     * starting a new request.
     */
    private boolean driverFound = false;
    /**
     * Set when an acceptance event arrives. The timeout runnable reads it to decide whether to
     * stop or to ask the next driver.
     */
    private boolean driverAccept = false;
    private LatLng departLatLng;
    private LatLng arriveeLatLng;
    AutocompleteSupportFragment placeLocation, placeDestination;
    String mPlaceLocation, mPlaceDestination;
    CardView searchCardView;
    /**
     * Key of the driver most recently sent a request. The pickup button's check reads it, and it
     * is passed to DriverTrackingActivity on acceptance.
     */
    String driverID = "";
    TextView departTXT, arriveeTXT, montantTXT, txtLocation,txtDestination,txtCalculate;

    View rideDetailView, rideSmallDetail;
    private Request request;
    private AlertDialog waitingDialog;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. It schedules the 27-second driver timeout.
     */
    private Handler handler = new Handler();
    /**
     * Keys of drivers already asked in the current search, so that a timeout followed by a new
     * findDriver skips them. It is cleared only when a search ends with no driver found.
     */
    private List<String> driverAvailableList = new ArrayList<>();
    private ClientService clientService;
    private Client client;
    private FirebaseAuth auth;

    public static DashboardFragmentold newInstance() {
        return new DashboardFragmentold();
    }
    CircleImageView chauffeurImage;
    TextView nomChauffeurTXT;
    MaterialRatingBar noteChauffeurTXT;



    /**
     * Inflates the layout, binds the views, creates the location helper and the map, and wires the
     * buttons and autocomplete listeners. It ends by checking permissions through setUpLocation
     * and attaching the pricing listener, whose first read arrives asynchronously.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dashboardold, container, false);
        database = FirebaseDatabase.getInstance();
        drivers = database.getReference("drivers");
        // One dialog serves the driver check, the driver search and the fare calculation. Each of
        // these shows it, and their outcomes cancel or dismiss it.
        waitingDialog = new SpotsDialog.Builder().setContext(getContext()).setMessage("Veuillez patientez ...").build();

        rideDetailView = view.findViewById(R.id.rideDetailView);
        rideSmallDetail = view.findViewById(R.id.rideSmallDetail);
        validerRequette = view.findViewById(R.id.validerRequette);
        annulerRequette = view.findViewById(R.id.annulerRequette);
        searchCardView = view.findViewById(R.id.searchCardView);
        nomChauffeurTXT = view.findViewById(R.id.nomChauffeurTXT);
        chauffeurImage = view.findViewById(R.id.chauffeurImage);
        noteChauffeurTXT = view.findViewById(R.id.noteChauffeurTXT);
        departTXT = view.findViewById(R.id.departTXT);
        arriveeTXT = view.findViewById(R.id.arriveeTXT);
        montantTXT = view.findViewById(R.id.montantTXT);
        txtLocation = view.findViewById(R.id.txtLocation);
        txtDestination = view.findViewById(R.id.txtDestination);
        txtCalculate = view.findViewById(R.id.txtCalculate);
        // The screen starts in address-entry mode, with the ride details hidden and the search
        // card shown.
        rideDetailView.setVisibility(View.GONE);
        searchCardView.setVisibility(View.VISIBLE);

                clientService = new ClientService(getContext());
        // client supplies the uid for new requests and for the requetes watch. Later
        // client.getUid() calls assume getClient() returned a non-null client here.
        client = clientService.getClient();
        this.firebaseDatabase = FirebaseDatabase.getInstance();
        clients = firebaseDatabase.getReference("clients");

            // Each location fix stores the latest coordinates and reruns displayLocation, so the
            // driver map follows the rider.
            this.locationUtils = new LocationUtils((AppCompatActivity) getActivity(), new ILocationListener() {
                @Override
                public void locationResponse(LocationResult locationResult) {
                    currentLat = locationResult.getLastLocation().getLatitude();
                    currentLng = locationResult.getLastLocation().getLongitude();
                    displayLocation();
                }
            });
            // The map is looked up in the child fragment manager. If the layout holds none, a new
            // SupportMapFragment is placed into R.id.map through the manager returned by
            // getFragmentManager().
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            if (mapFragment == null) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                mapFragment = SupportMapFragment.newInstance();
                ft.replace(R.id.map, mapFragment).commit();
            }
        try {
            // getMapAsync is asynchronous, so onMapReady receives the map later and mMap stays
            // null until then. Any exception thrown here is swallowed, which leaves the map unset.
            mapFragment.getMapAsync(this);
        }catch(Exception e){

        }


            // Returns the screen to address entry. Clearing driverFound makes the next tap start a
            // new search instead of checking the chosen driver; the pending timeout is dropped so
            // that no other driver is asked.
            annulerRequette.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.removeCallbacks(runnable);
                    searchCardView.setVisibility(View.VISIBLE);
                    btnRequestPickup.setVisibility(View.VISIBLE);
                    rideDetailView.setVisibility(View.GONE);
                    btnRequestPickup.setText("Trouver un chauffeur");
                    driverFound = false;
                }
            });

            // Request pickup
            btnRequestPickup = view.findViewById(R.id.btnPickupRequest);
            btnRequestPickup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The start is checked before the destination, so when both are missing only
                    // the start error is shown.
                    if (departLatLng == null) {
                        MobileFonctionUtils.affichierErreur(getActivity(),"Veuillez renseigner l'adresse de depart");
                    } else if (arriveeLatLng == null) {
                        MobileFonctionUtils.affichierErreur(getActivity(),"Veuillez renseigner l'adresse d'arrivée");
                    } else if(departLatLng != null && arriveeLatLng != null) {
                        // With no chosen driver, the tap creates a new request and starts a
                        // search. With one, it reads that driver's record to check that the driver
                        // is active.
                        if (!driverFound) {
                            rideDetailView.setVisibility(View.GONE);
                            requestPickup(client.getUid());
                        } else {
                            waitingDialog.show();
                            // orderByKey().equalTo(driverID) matches at most the one child with
                            // that key. If no record exists, driver stays null after the loop
                            // below.
                            drivers.orderByKey().equalTo(driverID).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    waitingDialog.cancel();
                                    Driver driver = null;
                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                        driver = child.getValue(Driver.class);
                                    }

                                    if (driver != null) {
                                        // An active driver hides every panel, leaving only the map
                                        // on screen while the answer is awaited.
                                        if (driver.isActif() ) {
                                            rideSmallDetail.setVisibility(View.GONE);
                                            rideDetailView.setVisibility(View.GONE);
                                            btnRequestPickup.setVisibility(View.GONE);
                                            searchCardView.setVisibility(View.GONE);

                                        } else {
                                            waitingDialog.dismiss();
                                            MobileFonctionUtils.affichierInFos(getView(), "Desolé, chauffeur n'est pas actifs !");
                                        }
                                    }else{
                                        waitingDialog.dismiss();
                                        MobileFonctionUtils.affichierInFos(getView(), "Desolé, aucun compte trouvé !");
                                    }
                                }

                                // A failed read only closes the dialog, and the screen stays as it
                                // was.
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    waitingDialog.dismiss();
                                }
                            });
                        }
                    }

                }
            });

            // Autocomplte place
            placeDestination = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.placeDestination);
            placeLocation = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.placeLocation);
            // LAT_LNG and ADDRESS are requested because the listener reads getLatLng() and
            // getAddress(). Places returns null for fields that were not requested.
            placeLocation.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
            placeLocation.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(@NonNull Place place) {
                    mPlaceLocation = place.getAddress().toString();
                    //get latiltide and lontiltude
                    departLatLng = place.getLatLng();

                    // Clear all marker
                    mMap.clear();

                    // Add rider market
                    riderMarket = mMap.addMarker(new MarkerOptions()
                            .position(place.getLatLng())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE))
                            .title("Depart"));
                    // animate to now location
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15));

                }

                @Override
                public void onError(@NonNull Status status) {

                }
            });

            // Autocomplte place
            placeDestination.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
            placeDestination.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(@NonNull Place place) {
                    mPlaceDestination = place.getAddress().toString();
                    //get latiltide and lontiltude
                    arriveeLatLng = place.getLatLng();

                    // Nothing is cleared here, so the start marker stays beside the destination
                    // marker.
                    mMap.addMarker(new MarkerOptions()
                            .position(place.getLatLng())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                            .title("Arrivée"));
                    // animate to now location
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15));
                    if (departLatLng == null) {
                        MobileFonctionUtils.affichierErreur(getActivity(),"Veuillez renseigner l'adresse de depart");
                    } else if (arriveeLatLng == null) {
                        MobileFonctionUtils.affichierErreur(getActivity(),"Veuillez renseigner l'adresse d'arrivée");
                    }else{
                    // The fare is computed only from this listener. If the destination is picked
                    // first, the start error shows, and later choosing the start does not price
                    // the trip until the destination is picked again.
                    calculateCashFree(departLatLng, arriveeLatLng);}
                }

                @Override
                public void onError(@NonNull Status status) {

                }
            });

            // Set location enable

            setUpLocation();
            // Attaches a lasting listener on "pricings" that keeps the MobileConstantes rates
            // current for calculateCashFree.
            callPricing();
        return view;
    }

    /**
     * Runs only once both coordinates are known. It limits both autocomplete fragments to the
     * country code DZ, replaces the listener on "drivers", redraws nearby drivers at once and
     * re-arms the watch for an accepted request. Several callers can reach it in a row: the
     * location callback, setUpLocation, onConnected, onMapReady and the permission result.
     */
    private void displayLocation() {
        final DatabaseReference driverLocation = FirebaseDatabase.getInstance().getReference("drivers_geo");
        GeoFire geoFire = new GeoFire(driverLocation);


        if (currentLat != null) {
            if (currentLng != null) {

                LatLng currentLatLng = new LatLng(currentLat, currentLng);
                double north = SphericalUtil.computeOffset(currentLatLng, 100000, 0).latitude;
                double south = SphericalUtil.computeOffset(currentLatLng, 100000, 180).latitude;
                AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
// Create a RectangularBounds object.
                RectangularBounds bounds = RectangularBounds.newInstance(
                        new LatLng(-33.880490, 151.184363),
                        new LatLng(-33.858754, 151.229596));
// Use the builder to create a FindAutocompletePredictionsRequest.
                FindAutocompletePredictionsRequest predictionsRequest =
                        FindAutocompletePredictionsRequest.builder()
                                .setLocationBias(bounds)
                                .setCountry("DZ")
                                .setTypeFilter(TypeFilter.ADDRESS)

                                .setSessionToken(token)

                                .build();
                placeLocation.setCountry("DZ");
                placeDestination.setCountry("DZ");

                // The field is reassigned on every call. The previous listener is removed through
                // this fresh reference to the same "drivers" path.
                driversAvailable = FirebaseDatabase.getInstance()
                        .getReference("drivers");
                // This listener fires on every change anywhere under "drivers" and redraws the map
                // each time. Each location fix replaces it; onDestroyView removes it.
                if (driversAvailableListener != null) {
                    driversAvailable.removeEventListener(driversAvailableListener);
                }
                driversAvailableListener = driversAvailable.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        loadAllAvailableDriver(new LatLng(currentLat, currentLng));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
                // Draws at once with the current fix instead of waiting for the listener's first
                // callback.
                loadAllAvailableDriver(new LatLng(currentLat, currentLng));

                // Runs after every fix, so an accepted request for this client opens the tracking
                // screen as soon as a location is known.
                restaureDriving();
            }
        }
    }

    private void setUpLocation() {
        // Only the coarse and fine location results decide the branch below.
        int coarseLocationPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int externalPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        // Permissions are requested when neither location permission is granted; the answer
        // comes back to this fragment's onRequestPermissionsResult. Otherwise the else branch
        // runs and uses Play services directly.
        if ((coarseLocationPermission != PackageManager.PERMISSION_GRANTED)
                && (fineLocationPermission != PackageManager.PERMISSION_GRANTED)) {

            // Ask user for permission
            String permissions[] = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            requestPermissions(permissions, REQUEST_CODE_PERMISSION);

        } else {

            // If Play services are unavailable, nothing more happens here. checkPlayServices has
            // already shown a dialog or closed the activity.
            if (checkPlayServices()) {
                buildGoogleApiClient();
                // clients is recreated in onCreateView, so this narrows it to the signed-in
                // client's own node once per view, and geoFire then works under that node.
                clients = clients.child(clientService.getClient().getUid());
                geoFire = new GeoFire(clients);
                {
                    displayLocation();
                }
            }

        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A recoverable problem shows Google's
     * resolution dialog with request code 2001. Any other code shows the NOT_SUPPORT error and
     * finishes the host activity, and both cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_REQUEST_CODE).show();
            else {
                Message.messageError(getActivity(), Errors.NOT_SUPPORT);
                getActivity().finish();
            }
            return false;

        }
        return true;
    }

    /**
     * Builds a client with the LocationServices API and this fragment as both callbacks. connect()
     * is asynchronous, and onConnected follows when it succeeds.
     */
    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Draws from whatever fix is already known, then starts the LocationUtils updates, whose
        // results rerun displayLocation.
        displayLocation();
        locationUtils.inicializeLocation();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }






    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Traffic, indoor and building layers are turned off and the raw map style is applied
        // before the first draw. From this point displayLocation can draw, because
        // loadAllAvailableDriver returns early only while mMap is null.
        mMap = googleMap;
        mMap.setTrafficEnabled(false);
        mMap.setIndoorEnabled(false);
        mMap.setBuildingsEnabled(false);
        mMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                        getContext(), R.raw.uber_style_map));

        displayLocation();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // locationUtils is created in onCreateView, which runs before this callback, so it is set
        // here. Updates start again each time the view state is restored.
        locationUtils.inicializeLocation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onStart, but runs on view teardown rather than in
        // onStop. The database listeners and the geo queries go with the view.
        EventBus.getDefault().unregister(this);
        // Location updates stop with the view, pairing with inicializeLocation.
        locationUtils.stopUpdateLocation();
        if (driversAvailableListener != null) {
            driversAvailable.removeEventListener(driversAvailableListener);
            driversAvailableListener = null;
        }
        if (requestsListener != null) {
            requestsQuery.removeEventListener(requestsListener);
            requestsListener = null;
        }
        if (driversQuery != null) {
            driversQuery.removeAllListeners();
        }
        if (searchQuery != null) {
            searchQuery.removeAllListeners();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // EventBus register throws when the subscriber is already registered. The check lets
        // onStart run again after a stop without failing, and any other failure is swallowed.
        try {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }catch (Exception e){

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] answers ACCESS_COARSE_LOCATION, the first permission requested, so only
        // the coarse answer decides. Unlike the granted path in setUpLocation, this path does not
        // narrow clients or create geoFire.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.locationUtils.onRequestPermissionResult(requestCode, permissions, grantResults);
            if (checkPlayServices()) {
                buildGoogleApiClient();
                displayLocation();
            }
        }
    }




    /**
     * Stores the device token from SharedPrefManager under tokens_client/<uid>. Nothing is written
     * when no Firebase user is signed in.
     */
    private void updateFirebaseToken() {
        DatabaseReference tokens = FirebaseDatabase.getInstance().getReference("tokens_client"); // Create token collection
        SharedPrefManager deviceToken = new SharedPrefManager(getContext());
        String refreshToken = deviceToken.getDeviceToken();
        // Get token
        if (FirebaseAuth.getInstance().getUid() != null) {
            tokens.child(FirebaseAuth.getInstance().getUid()).setValue(refreshToken);
        }
    }

    /**
     * Composes a marker icon from the R.drawable.marker background at its intrinsic size, with the
     * drawable given as the argument drawn 40 px right and 20 px down on top. For a 100×120
     * background and a 24×24 overlay, the overlay covers (40,20) to (64,44). Anything beyond the
     * background's size is clipped, because the bitmap takes the background's dimensions.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorDrawableResourceId) {

        Drawable drawableBackgroud = ContextCompat.getDrawable(context, R.drawable.marker);
        drawableBackgroud.setBounds(0, 0, drawableBackgroud.getIntrinsicWidth(), drawableBackgroud.getIntrinsicHeight());

        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorDrawableResourceId);
        vectorDrawable.setBounds(40, 20, vectorDrawable.getIntrinsicWidth() + 40, vectorDrawable.getIntrinsicHeight() + 20);

        Bitmap bitmap = Bitmap.createBitmap(drawableBackgroud.getIntrinsicWidth(), drawableBackgroud.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawableBackgroud.draw(canvas);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Builds and stores the Request, redraws the rider marker at the current fix and starts
     * findDriver. The request field must be set before findDriver runs, because each send reads
     * request.getUid().
     */
    private void requestPickup(String uid) {

        DatabaseReference requetes_geo_db = FirebaseDatabase.getInstance().getReference("requetes_geo");
        DatabaseReference requetes_db = FirebaseDatabase.getInstance().getReference("requetes");
        request = new Request();
        // push().getKey() creates a new unique key without writing anything. That key becomes both
        // the record's uid and its child name.
        request.setUid(requetes_db.push().getKey());
        request.setClientUid(uid);
        request.setStatus("requete.course");
        // Points are stored as "lat:lng" strings; a start at 36.7, 3.05 becomes "36.7:3.05".
        request.setStartingPointUid(departLatLng.latitude+":"+departLatLng.longitude);
        request.setArrivalPointUid(arriveeLatLng.latitude+":"+arriveeLatLng.longitude);
        request.setCreatedAt(MobileFonctionUtils.getStringFromDate(new Date()));

        // The write's result is ignored and is not awaited, so the driver search starts at once.
        requetes_db.child(request.getUid()).setValue(request).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

            }
        });
        // Only a visible marker is removed before the new one is added; an invisible one stays on
        // the map.
        if (riderMarket != null) {
            if (riderMarket.isVisible()) {
                riderMarket.remove();
            }
        }
        if (currentLat != null) {
            if (currentLng != null) {
                riderMarket = mMap.addMarker(new MarkerOptions()
                        .title("Vous etes ici")
                        .position(new LatLng(currentLat, currentLng))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                );
                riderMarket.showInfoWindow();
            }
        }

        btnRequestPickup.setText("Recherche en cours ...");

        findDriver();
    }

    /**
     * Shows the waiting dialog and, if a fix is known, runs one GeoFire pass of radius distance
     * around the rider. Passes repeat with a larger radius until a driver is chosen or the limit
     * is reached.
     */
    private void findDriver() {
        // Mettre à jour la liste des conducteurs et voir quels conducteurs sont actuellement disponibles: GeofireExplorer
        waitingDialog.show();
        if (currentLat != null && currentLng != null) {
                DatabaseReference driverLocation = FirebaseDatabase.getInstance()
                        .getReference("drivers_geo");
                GeoFire geoFire = new GeoFire(driverLocation);

                // The previous round's query stops, so that only this one can pick a driver.
                if (searchQuery != null) {
                    searchQuery.removeAllListeners();
                }
                // The query is centred on the rider's current fix, not on the chosen start.
                searchQuery = geoFire.queryAtLocation(new GeoLocation(currentLat, currentLng), distance);
                searchQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                    @Override
                    public void onKeyEntered(String key, GeoLocation location) {

                        // Only the first new key in a round is taken. If driver A was asked and
                        // timed out, the next round skips A and takes the next key that enters.
                        if (!driverFound && !driverAvailableList.contains(key)) {
                            driverAvailableList.add(key);
                            driverFound = true;
                            driverID = key;
                            btnRequestPickup.setText("Recherche en cours ...");
                            // 3 × 9000 = 27000 ms. The runnable then asks the next driver unless
                            // an acceptance has arrived first.
                            handler.postDelayed(runnable, 3 * 9000);// Attent la reponse du chauffeur pendant 27s
                            // The chosen start is the pickup point.
                            FireBaseService.sendRequestToDriver(key , client.getUid(),getActivity(),departLatLng,arriveeLatLng,request.getUid());
                        }
                    }

                    @Override
                    public void onKeyExited(String key) {

                    }

                    @Override
                    public void onKeyMoved(String key, GeoLocation location) {

                    }


                    @Override
                    public void onGeoQueryReady() {
                        {
                            // Suppose a search starts at 10 km with no driver nearby. If the map
                            // redraw has not raised the radius meanwhile, passes run at 10, 11, 12
                            // and 13 km, and the 13 km pass ends the search because 13 is not
                            // below LIMIT. Once a driver has been chosen, the ready event does
                            // nothing.
                            if (!driverFound && distance < LIMIT) {
                                distance++;
                                findDriver();
                            } else {
                                if (!driverFound) {
                                    waitingDialog.dismiss();
                                    handler.removeCallbacks(runnable);
                                    // Clearing the list of asked drivers lets the next search ask
                                    // the same drivers again.
                                    driverAvailableList.clear();
                                    MobileFonctionUtils.affichierInFos(getActivity().getCurrentFocus(),"Aucun chauffeur trouvé au alentour de vous !");
                                    btnRequestPickup.setText("Trouver un chauffeur");
                                }
                            }
                        }
                    }


                    @Override
                    public void onGeoQueryError(DatabaseError error) {

                    }
                });
        } else {
            // Without a fix no search runs, and the dialog closes at once.
            waitingDialog.dismiss();
        }
    }

    /**
     * Redraws the map around location. It clears the map, adds the rider marker and queries
     * drivers_geo within distance km, adding a car for each entered key whose drivers_available
     * record reports connecte. Each ready event raises the radius and calls the method again, so
     * from 10 km it redraws at 10, 11, 12, 13 and 14 km, then stops.
     */
    private void loadAllAvailableDriver(LatLng location) {
        // Until onMapReady there is no map to draw on; it calls displayLocation again.
        if (mMap == null) {
            return;
        }
        // Clear all marker
        mMap.clear();

        // Add rider market
        riderMarket = mMap.addMarker(new MarkerOptions()
                .position(location)
                .title("Vous etes ici")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)));

        // animate to now location
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15));

        driverLocation = FirebaseDatabase.getInstance().getReference("drivers_geo");
        GeoFire geoFire = new GeoFire(driverLocation);

        // The radius is in km, as GeoFire expects. The previous redraw's query stops.
        if (driversQuery != null) {
            driversQuery.removeAllListeners();
        }
        driversQuery = geoFire.queryAtLocation(new GeoLocation(location.latitude, location.longitude), distance);
        driversQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                // Each entered key costs one read of drivers_available/<key>. The car is placed at
                // this callback's GeoLocation, which shadows the method's location parameter.
                FirebaseDatabase.getInstance().getReference("drivers_available")
                        .child(key)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                Driver driver = dataSnapshot.getValue(Driver.class);
                                if (driver != null) {
                                    if (driver.isConnecte()) {
                                        // Missing fields produce titles such as "not available(
                                        // Phone: none )".
                                        String name = driver.getName() != null ? driver.getName() : "not available";
                                        String phone = driver.getPhone() != null ? "Phone: " + driver.getPhone() : "Phone: none";

                                        // Each recursive pass starts by clearing the map, so the
                                        // cars shown are those added since the last clear.
                                        mMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(location.latitude, location.longitude))
                                                .flat(true)
                                                .title(name + "( " + phone + " )")
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));


                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                System.out.println("" + databaseError);
                            }
                        });
            }

            @Override
            public void onKeyExited(String key) {
                System.out.println("" + key);
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                System.out.println("" + key);
            }

            @Override
            public void onGeoQueryReady() {
                // This uses <= where findDriver uses <, so the redraw alone can leave distance at
                // 14. A later findDriver then ends after a single pass.
                if (distance <= LIMIT) {
                    distance++;
                    loadAllAvailableDriver(location);
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                System.out.println("" + error);
            }
        });
    }

    /**
     * Fires 27 s after a driver is asked. Unless an acceptance has arrived, it clears driverFound
     * and calls findDriver, which skips the drivers in driverAvailableList. If the fragment has no
     * activity, getActivity() returns null and the exception is swallowed, so nothing happens.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitingDialog.dismiss();

                        if (driverAccept) {
                            handler.removeCallbacks(this);
                        } else {
                            handler.removeCallbacks(this);
                            driverFound = false;
                            findDriver();
                        }

                    }
                });
            } catch (Exception e) {

            }

        }
    };

    // Calcul prix
    private void calculateCashFree(LatLng departLatLng, LatLng arriveeLatLng) {
        // Requests a driving route between the two points, then fills the detail view and the
        // small summary with addresses, price, distance and duration. Both callbacks cancel the
        // dialog shown here on every path.
        waitingDialog.show();
        try {

            // A relative path for the Retrofit service returned by ApiService.getGoogleAPI(). The
            // API key comes from the google_direction_api string resource.
            String requestAPI = "maps/api/directions/json?mode=driving&transit_routing_preference=less_driving&" +
                    "origin=" + departLatLng.latitude + "," + departLatLng.longitude + "&" +
                    "destination=" + arriveeLatLng.latitude + "," + arriveeLatLng.longitude + "&" +
                    "key=" + getResources().getString(R.string.google_direction_api);

            ApiService.getGoogleAPI().getPath(requestAPI).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONArray routes = jsonObject.getJSONArray("routes");
                        // Only the first route and its first leg are used. An empty routes array
                        // makes getJSONObject(0) throw, and so does a null body. The catch then
                        // only closes the dialog.
                        JSONObject object = routes.getJSONObject(0);
                        JSONArray legs = object.getJSONArray("legs");
                        JSONObject legsObject = legs.getJSONObject(0);

                        //Get distance
                        JSONObject distance = legsObject.getJSONObject("distance");
                        // Inside this callback, distance names the JSON object, which shadows the
                        // search-radius field.
                        String distance_text = distance.getString("text");
                        // The texts read with their units: "850 m", "1 hour 5 mins".
                        Double distance_value = MobileFonctionUtils.kmFromText(distance_text);

                        //Get time
                        JSONObject time = legsObject.getJSONObject("duration");
                        String time_text = time.getString("text");
                        Double time_value = MobileFonctionUtils.minutesFromText(time_text);

                        Calendar now = Calendar.getInstance(); // Create a Calendar object with current date and time

                        //Update UI

                        departTXT.setText(legsObject.getString("start_address"));
                        arriveeTXT.setText(legsObject.getString("end_address"));
                        // The price is formulaPrice of the kilometres and minutes, using the rates
                        // callPricing last stored. The same text goes to both views.
                        montantTXT.setText("Montant : " +MobileFonctionUtils.formulaPrice(distance_value,time_value) + " DZD" + " / Distance : " + distance_text + " / Temps : " + time_text);
                        txtLocation.setText(legsObject.getString("start_address"));
                        txtDestination.setText(legsObject.getString("end_address"));
                        txtCalculate.setText("Montant : " +MobileFonctionUtils.formulaPrice(distance_value,time_value) + " DZD" + " / Distance : " + distance_text + " / Temps : " + time_text);
                        // Only the small summary is revealed; rideDetailView stays hidden.
                        rideSmallDetail.setVisibility(View.VISIBLE);
                        waitingDialog.cancel();
                    } catch (Exception e) {
                        waitingDialog.cancel();
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    waitingDialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread while the fragment is registered, which lasts from onStart to
     * onDestroyView. Acceptance stops the timeout, opens DriverTrackingActivity with the rider's
     * fix and the chosen driverID, and finishes the host activity. Rejection returns the screen to
     * address entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Notification notification) {
        if ("requete.acceptee".equals(notification.title)) {
            driverAccept = true;
            handler.removeCallbacks(runnable);
            waitingDialog.cancel();
            MobileFonctionUtils.affichierInFos(getView(),"Votre chauffaur arrive bientot");
            Intent intent = new Intent(getActivity(), DriverTrackingActivity.class);
            intent.putExtra("lat", this.currentLat);
            intent.putExtra("lng", this.currentLng);
            // The rider id comes from the notification's pickup, not from client.
            intent.putExtra("riderID", notification.getPickup().getID());
            intent.putExtra("driverID",driverID);
            startActivity(intent);
            getActivity().finish();
        }
        // Rejection leaves driverFound and the posted timeout untouched. When the timeout fires,
        // it searches again and skips the drivers already asked.
        if ("requete.annulee".equals(notification.title)) {
            waitingDialog.cancel();
            driverAccept = false;
            MobileFonctionUtils.affichierInFos(getActivity().getCurrentFocus(),"Désolé, le chauffaur a rejetté votre demande !");
            rideDetailView.setVisibility(View.GONE);
            btnRequestPickup.setText("Trouver un chauffeur");
           btnRequestPickup.setVisibility(View.VISIBLE);
           searchCardView.setVisibility(View.VISIBLE);
            rideSmallDetail.setVisibility(View.GONE);
        }

    }





    /**
     * Writes five fixed locations under the keys dr1 to dr5 in drivers_geo, and five matching
     * Driver records under drivers. Completion results are ignored, and setLocation and setValue
     * overwrite any entry already stored under the same key.
     */
    private void chargerDriverTest (){
        DatabaseReference locations = FirebaseDatabase.getInstance().getReference("drivers_geo");
        GeoFire geoFire1 = new GeoFire(locations);
        geoFire1.setLocation("dr1", new GeoLocation(48.582950, 7.743750),
                new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {
                    }

                });
        geoFire1.setLocation("dr2", new GeoLocation(48.575876, 7.772938),
                new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {
                    }

                });
        geoFire1.setLocation("dr3", new GeoLocation(48.596543, 7.764025),
                new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {
                    }

                });
        geoFire1.setLocation("dr4", new GeoLocation(48.554974, 7.68234),
                new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {
                    }

                });
        geoFire1.setLocation("dr5", new GeoLocation(48.57156, 7.810687),
                new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {
                    }

                });



        DatabaseReference drivers = FirebaseDatabase.getInstance().getReference("drivers");
        Driver driver1 = new Driver("driver@test.example","dr1","dr1", "+330000","url","2", "dr1");
        drivers.child("dr1")
                .setValue(driver1);

        Driver driver2 = new Driver("driver@test.example","dr1","dr2", "+330000","url","2", "dr2");
        drivers.child("dr2") .setValue(driver2);

        Driver driver3 = new Driver("driver@test.example","dr1","dr3", "+330000","url","2", "dr3");
        drivers.child("dr3") .setValue(driver3);

        Driver driver4 = new Driver("driver@test.example","dr1","dr4", "+330000","url","2", "dr4");
        drivers.child("dr4")  .setValue(driver4);

        Driver driver5 = new Driver("driver@test.example","dr1","dr5", "+330000","url","2", "dr5");
        drivers.child("dr5")  .setValue(driver5);
    }


    /**
     * Watches this client's requests in requetes. On every change, the first request whose status
     * equals "requete.acceptee" in any letter case opens DriverTrackingActivity and finishes the
     * host activity, so an accepted request reopens tracking whenever this screen gets a fix.
     */
    private void restaureDriving() {
        // Check s'il ya une course en cours
        FirebaseDatabase driving_db = FirebaseDatabase.getInstance();
        DatabaseReference driving_ref = driving_db.getReference("requetes");
        // Each call replaces the previous watch; onDestroyView removes it.
        if (requestsListener != null) {
            requestsQuery.removeEventListener(requestsListener);
        }
        requestsQuery = driving_ref.orderByChild("clientUid").equalTo(client.getUid());
        requestsListener = requestsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    if (child == null) {
                        continue;
                    }
                    Request clientRequest = child.getValue(Request.class);
                    if (clientRequest == null) {
                        continue;
                    }

                    // An exception for one child, such as a null activity after detach, is
                    // swallowed, and the loop moves on to the next child.
                    try{
                        if (clientRequest.getStatus() != null) {
                            if (clientRequest.getStatus().equalsIgnoreCase("requete.acceptee")) {
                            Intent intent = new Intent(getActivity(), DriverTrackingActivity.class);
                            intent.putExtra("lat", currentLat);
                            intent.putExtra("lng", currentLng);
                            // riderID and token both carry the client uid, and driverID comes from
                            // the stored request.
                            intent.putExtra("riderID", clientRequest.getClientUid());
                            intent.putExtra("token",clientRequest.getClientUid());
                            intent.putExtra("driverID",clientRequest.getDriverUid());
                            startActivity(intent);
                            getActivity().finish();
                            break;
                        }}
                    }catch (Exception e){

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }



    /**
     * Listens on pricings and, on every change, copies base, per-minute and per-kilometre values
     * into MobileConstantes from the first entry whose window holds the current time. Entries are
     * checked in database order. Entries that are null, of a type other than JOUR or NUIT, or
     * outside their window are skipped, and when none matches the previous rates stay.
     */
    private void callPricing() {
        DatabaseReference callPricingCloud = this.firebaseDatabase.getReference("pricings");

        callPricingCloud.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Pricing pricing = child.getValue(Pricing.class);
                    String currentTime = MobileFonctionUtils.getTimeFromDate(new Date());
                    if(pricing !=null && "JOUR".equals(pricing.getType())){

                        // Times are compared as strings, so the start, end and current time must
                        // share one zero-padded format. The window includes both ends.
                        if(pricing.getStartTime().compareTo(currentTime)>0 ||pricing.getEndTime().compareTo(currentTime)<0){
                            continue;
                        }
                        MobileConstantes.BASE_FIRE = Double.valueOf(pricing.getBase());
                        MobileConstantes.TIME_RATE = Double.valueOf(pricing.getPerMinute());
                        MobileConstantes.DISTANCE_RATE = Double.valueOf(pricing.getPerKilometer());
                    }else if(pricing !=null && "NUIT".equals(pricing.getType())){
                        // A night window may cross midnight (start later than end): it then holds
                        // the times from its start and those up to its end.
                        boolean crossesMidnight = pricing.getStartTime().compareTo(pricing.getEndTime()) > 0;
                        // Take a 22:00–06:00 window: 12:00 is skipped because it is after the end
                        // and before the start, while 23:00 and 05:00 both match. A window whose
                        // start is not later than its end is checked like a day window.
                        if(crossesMidnight ? (pricing.getStartTime().compareTo(currentTime)>0 && pricing.getEndTime().compareTo(currentTime)<0)
                                : (pricing.getStartTime().compareTo(currentTime)>0 ||pricing.getEndTime().compareTo(currentTime)<0)){
                            continue;
                        }
                        MobileConstantes.BASE_FIRE = Double.valueOf(pricing.getBase());
                        MobileConstantes.TIME_RATE = Double.valueOf(pricing.getPerMinute());
                        MobileConstantes.DISTANCE_RATE = Double.valueOf(pricing.getPerKilometer());
                    }else{
                        continue;
                    }
                    // Reached only after rates were set, so the first matching entry wins.
                    break;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }



}
