/*
 * Runs the rider's main screen: a map with nearby drivers, the choice of start and destination, a
 * price estimate, and the search for a driver to take a ride request. onCreateView wires the views
 * and starts setUpLocation, which goes through permissions and Play Services to a GoogleApiClient;
 * onConnected and each location fix from LocationUtils then rerun displayLocation. A pickup tap
 * posts the request to the server first, and only its returned uid lets findDriver send it to a
 * driver, with a 27-second timeout that moves on to the next driver. Accept and refuse events
 * arrive through EventBus. The search radius distance, the driverFound/driverAccept flags and the
 * dialogs are shared by all these paths.
 */
package fr.brisario.app.winclient.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.google.maps.android.SphericalUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import fr.brisario.app.winclient.Messages.Errors;
import fr.brisario.app.winclient.Messages.Message;
import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.activity.DriverTrackingActivity;
import fr.brisario.app.winclient.activity.PredictionActivity;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.api.ILocationListener;
import fr.brisario.app.winclient.app.AppController;
import fr.brisario.app.winclient.entite.AppConfiguration;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.Driver;
import fr.brisario.app.winclient.entite.Pricing;
import fr.brisario.app.winclient.entite.Request;
import fr.brisario.app.winclient.service.AppConfigurationService;
import fr.brisario.app.winclient.service.ClientService;
import fr.brisario.app.winclient.service.FireBaseService;
import fr.brisario.app.winclient.utils.LocationUtils;
import fr.brisario.app.winclient.utils.MobileConstantes;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;
import fr.brisario.app.winclient.utils.Notification;
import fr.brisario.app.winclient.utils.StRepCompte;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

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
 * Two callback sources lead to the same place: onMapReady from the map fragment and onConnected
 * from the API client both end in displayLocation, so the map is drawn whichever of them comes
 * last.
 */
public class DashboardFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Passed to getErrorDialog as the request code of the Play Services resolution screen.
     */
    private static final int PLAY_SERVICES_REQUEST_CODE = 2001;
    /**
     * Request code of the location permission prompt; onRequestPermissionsResult acts on no other
     * code.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;
    /**
     * Upper bound on the GeoFire search radius, in kilometres. findDriver widens only while
     * distance < 13, so its last round uses 13. loadAllAvailableDriver widens while distance <=
     * 13, so it goes one step further, to 14.
     */
    private static final int LIMIT = 13;

    public static Place PLACE_FROM;
    public static Place PLACE_TO;
    /**
     * onActivityResult reads the chosen place from this static field, not from the result Intent.
     * It must hold the new choice before the picker returns RESULT_OK, or the previous pick is
     * used again.
     */
    public static Place PLACE_RETOUR;

    /**
     * Created in onCreateView. Each location result writes currentLat/currentLng and reruns
     * displayLocation. Updates start in onConnected and onViewStateRestored and stop in
     * onDestroyView.
     */
    LocationUtils locationUtils = null;


    /**
     * Set in setUpLocation on the current client's node under "clients", once that reference has
     * been narrowed to the client's uid.
     */
    GeoFire geoFire;

    /**
     * Google API for location service
     */
    private GoogleApiClient mGoogleApiClient;

    private FirebaseAuth auth;

    private ClientService clientService;

    /**
     * Loaded from local storage in onCreateView. Its uid names the client's node, filters the
     * "requetes" query and goes with the request to the driver. Its idOnLine is sent to the server
     * as id_client.
     */
    private Client client;

    /**
     * Its text shows the search state, "Trouver un chauffeur" or "Recherche en cours ...". While
     * driverFound is true, a tap looks up the chosen driver instead of posting a new request.
     */
    Button btnRequestPickup;
    /**
     * Radius in kilometres, shared by map drawing and driver search, and never reset. Starting at
     * 10, one full redraw cycle in loadAllAvailableDriver leaves it at 14. A later findDriver then
     * makes a single round at 14 before giving up.
     */
    int distance = 10;
    int sd;
    /**
     * True once findDriver has picked a driver, which stops later GeoFire keys from being picked.
     * It is cleared by the timeout runnable and by the cancel button.
     */
    private boolean driverFound = false;
    TextView txtCalculate;



    /**
     * Start and end of the ride. They are set by onActivityResult or by getAddress, and both must
     * be non-null before a pickup request or a price estimate.
     */
    private LatLng departLatLng;
    private LatLng arriveeLatLng;

    CardView searchCardView;
    AutocompleteSupportFragment placeLocation, placeDestination;

    /**
     * Built in requestPickup. Its uid comes from the server reply, and findDriver forwards that
     * uid to the chosen driver, so the reply must arrive before the search starts.
     */
    private Request request;

    /**
     * Boxed so that null can mean no fix yet. Once the LocationUtils listener sets them they never
     * go back to null.
     */
    private Double currentLat, currentLng;


    /**
     * Null until onMapReady. loadAllAvailableDriver returns early while it is null.
     */
    private GoogleMap mMap;
    SupportMapFragment mapFragment;
    /**
     * Set by the accepted event. The timeout runnable reads it to decide whether to start another
     * search round.
     */
    private boolean driverAccept = false;

    /**
     * GeoFire key of the driver picked in the current search. It is used for the request sent to
     * that driver, for the active-driver lookup and as the tracking screen's driverID extra.
     */
    String driverID = "";

    FirebaseDatabase database;
    /**
     * Root of the "drivers" records. The pickup button's second tap reads one of them by key.
     */
    DatabaseReference drivers;

    /**
     * Reassigned to "drivers_geo" on every redraw in loadAllAvailableDriver.
     */
    DatabaseReference driverLocation;

    FirebaseDatabase firebaseDatabase;
    /**
     * Starts at the "clients" root. setUpLocation narrows it to the current client's child, and
     * onCreateView resets it to the root before that runs.
     */
    DatabaseReference clients;

    /**
     * Holds the pending 27-second driver timeout. Cancel, accept and the no-driver outcome remove
     * it.
     */
    private Handler handler = new Handler();

    /**
     * Spinner shared by the driver lookup, findDriver and calculateCashFree. Several paths close
     * it, so one path can close a spinner another path opened.
     */
    private AlertDialog waitingDialog;


    /**
     * Keys of the drivers already asked during the current search. onKeyEntered skips them, so a
     * timeout round moves to another driver. The list is cleared only when a search ends with no
     * driver.
     */
    private List<String> driverAvailableList = new ArrayList<>();


    Button annulerRequette, validerRequette;

    /**
     * rideDetailView is the full ride panel. rideSmallDetail is the compact summary shown after a
     * price estimate.
     */
    View rideDetailView, rideSmallDetail;
    CircleImageView chauffeurImage;
    TextView nomChauffeurTXT;
    MaterialRatingBar noteChauffeurTXT;
    TextView departTXT, arriveeTXT, montantTXT, txtLocation, txtDestination;
    Marker currentLocationMarket, riderMarket, destinationMarker;
    private ImageView myLocation;


    private LinearLayout lnlFrom, lnlTo;
    private TextView txtFrom, txtTo;

    /**
     * Handles kept so that each new registration can replace the previous one and onDestroyView
     * can detach them all.
     */
    DatabaseReference driversAvailable;
    ValueEventListener driversAvailableListener, requestsListener;
    Query requestsQuery;
    GeoQuery driversQuery, searchQuery;

    /**
     * Address texts of the chosen start and destination, sent to the server as debutAdresse and
     * finAdresse.
     */
    String mPlaceDestination, mPlaceLocation;


    /**
     * The fragment takes no arguments; all its state is built in onCreateView.
     */
    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // Initialize Firebase
        database = FirebaseDatabase.getInstance();
        drivers = database.getReference("drivers");

        // One spinner instance, reused for every wait on this screen.
        waitingDialog = new SpotsDialog.Builder().setContext(getContext()).setMessage("Veuillez patientez ...").
                build();


        lnlFrom = view.findViewById(R.id.lnlFrom);
        lnlTo = view.findViewById(R.id.lnlTo);

        txtFrom = view.findViewById(R.id.txtFrom);
        txtTo = view.findViewById(R.id.txtTo);

        myLocation = view.findViewById(R.id.my_location);

        // Asks the rider to confirm, then reverse-geocodes the last fix to use it as the start
        // point.
        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new MaterialDialog.Builder(view.getContext()).title("Confirmez ma position !").content(
                        "Prendre ma position actuelle comme point de depart ").positiveText("Oui").
                        onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Both coordinates are boxed Doubles passed to a method taking
                                // primitive doubles. Before the first location fix they are null,
                                // and there is no position to take yet.
                                if (currentLat != null && currentLng != null) {
                                    getAddress(currentLat, currentLng);
                                }
                            }
                        }).
                        negativeText("Non").onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        handleEvents();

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

        // Initial state: the search card is visible and the ride detail panel is hidden until a
        // price or a driver is known.
        rideDetailView.setVisibility(View.GONE);
        searchCardView.setVisibility(View.VISIBLE);


        clientService = new ClientService(getContext());
        client = clientService.getClient();

        firebaseDatabase = FirebaseDatabase.getInstance();
        clients = firebaseDatabase.getReference("clients");


        // The host activity is cast to AppCompatActivity, so this fragment must live in one. Every
        // fix reads the last location of the batch and reruns displayLocation, which re-registers
        // the database listeners and redraws the map.
        locationUtils = new LocationUtils((AppCompatActivity) getActivity(), new ILocationListener() {
            @Override
            public void locationResponse(LocationResult locationResult) {

                currentLat = locationResult.getLastLocation().getLatitude();
                currentLng = locationResult.getLastLocation().getLongitude();
                displayLocation();
            }
         });


        // The map is looked up among the child fragments. If it is absent, a new
        // SupportMapFragment is committed into R.id.map through the fragment manager this fragment
        // belongs to.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment == null) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            mapFragment = SupportMapFragment.newInstance();
            transaction.replace(R.id.map, mapFragment).commit();
        }
        try {
            // onMapReady is called later, once the map is ready. Until then mMap stays null.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
        }


        annulerRequette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Cancelling resets the UI and the driverFound flag, and drops the pending timeout
                // so that no other driver is asked. The server request is left as it is.
                handler.removeCallbacks(runnable);
                searchCardView.setVisibility(View.VISIBLE);
                btnRequestPickup.setVisibility(View.VISIBLE);
                rideDetailView.setVisibility(View.GONE);
                btnRequestPickup.setText("Trouver un chauffeur");
                // driverAvailableList and distance are kept, so the next search skips the drivers
                // already asked and starts at the current radius.
                driverFound = false;

            }
        });

        // Assigned after the cancel listener above. That listener reads the field only when it is
        // clicked, by which time it is set.
        btnRequestPickup = view.findViewById(R.id.btnPickupRequest);


        // First tap, with no driver picked: posts a new request. Later tap, with a driver picked:
        // checks that driver's record before hiding the booking panels.
        btnRequestPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (departLatLng == null) {
                    MobileFonctionUtils.affichierErreur(getActivity(), "Veuillez renseigner l'adresse de depart");
                    return;
                }

                if (arriveeLatLng == null) {
                    MobileFonctionUtils.affichierErreur(getActivity(), "Veuillez renseigner l'adresse d'arrivée");
                    return;
                }


                if (departLatLng == null || arriveeLatLng == null) {
                    return;
                }

                if (!driverFound) {
                    rideDetailView.setVisibility(View.GONE);
                    // Posts the request to the server; the driver search begins only after the
                    // server accepts it.
                    requestPickup(client.getUid());

                } else {
                    waitingDialog.show();
                    // orderByKey().equalTo returns at most the one child whose key is driverID.
                    // The loop keeps the last child, so driver stays null when there is no such
                    // key.
                    drivers.orderByKey().equalTo(driverID).
                            addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                    waitingDialog.cancel();
                                    Driver driver = null;
                                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                                        driver = data.getValue(Driver.class);
                                    }

                                    if (driver != null) {
                                        // An active driver hides every booking panel. An inactive
                                        // one only shows a message and leaves the UI as it is.
                                        if (driver.isActif()) {
                                            rideSmallDetail.setVisibility(View.GONE);
                                            rideDetailView.setVisibility(View.GONE);
                                            btnRequestPickup.setVisibility(View.GONE);
                                            searchCardView.setVisibility(View.GONE);
                                        } else {
                                            waitingDialog.dismiss();
                                            MobileFonctionUtils.affichierInFos(getView(),
                                                    "Desolé, chauffeur n'est pas actifs !");
                                        }
                                    } else {
                                        waitingDialog.dismiss();
                                        MobileFonctionUtils.affichierInFos(getView(), "Desolé, aucun compte trouvé !");
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    waitingDialog.dismiss();
                                }
                            });
                }
            }
        });


        // setUpLocation may call displayLocation before onMapReady has set mMap. In that case
        // loadAllAvailableDriver draws nothing until the map is ready.
        setUpLocation();
        callPricing();

        return view;
    }

    /**
     * Runs on every location fix, on connect, on map ready and after setup. Each call replaces the
     * listeners on "drivers" and on "requetes", which onDestroyView removes.
     */
    private void displayLocation() {

        DatabaseReference driverLocation = FirebaseDatabase.getInstance().getReference("drivers_geo");

        GeoFire geoFire = new GeoFire(driverLocation);

        // Without a fix nothing is registered or drawn. The next location result or callback tries
        // again.
        if ((currentLat != null) && (currentLng != null)) {

            LatLng currentLatLng = new LatLng(currentLat, currentLng);

            LatLng north = SphericalUtil.computeOffset(currentLatLng, 100 * 1000, 0);
            LatLng south = SphericalUtil.computeOffset(currentLatLng, 100 * 1000, 180);


            // Create a new token for the autocomplete session. Pass this to FindAutocompletePredictionsRequest,
            // and once again when the user makes a selection (for example when calling fetchPlace()).
            AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();


            // This bounds box and predictionsRequest are built but never sent anywhere.
            RectangularBounds bounds = RectangularBounds.newInstance(
                    new LatLng(-33.880490, 151.184363),
                    new LatLng(-33.858754, 151.229596));
            // Use the builder to create a FindAutocompletePredictionsRequest.
            FindAutocompletePredictionsRequest predictionsRequest =
                    FindAutocompletePredictionsRequest.builder()
                            // Call either setLocationBias() OR setLocationRestriction().
                            .setLocationBias(bounds)
                            .setCountry("DZ")
                            .setTypeFilter(TypeFilter.ADDRESS)
                            .setSessionToken(token)
                            .build();


            // Watches the whole "drivers" node, so any change to any driver record redraws the map
            // around the latest coordinates.
            driversAvailable = FirebaseDatabase.getInstance().getReference("drivers");

            // Removing the previous listener first keeps one listener attached no matter how many
            // times displayLocation runs.
            if (driversAvailableListener != null) {
                driversAvailable.removeEventListener(driversAvailableListener);
            }
            driversAvailableListener = driversAvailable.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // currentLat and currentLng are read when the callback fires, so the redraw
                    // uses the newest fix rather than the one at registration.
                    loadAllAvailableDriver(new LatLng(currentLat, currentLng));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


            // Draws at once instead of waiting for the first "drivers" snapshot.
            loadAllAvailableDriver(new LatLng(currentLat, currentLng));

            //Appel pour reprendre le travail détecte en cours ou le client
            restaureDriving();
        }
    }


    /**
     * Requests the permissions, or, when at least one location permission is already granted,
     * checks Play Services, builds the API client, binds geoFire to the client's node and draws.
     * The storage permission is requested together with the two location permissions.
     */
    private void setUpLocation() {

        // Permissions are requested when neither location permission is granted; the answer
        // comes back to this fragment's onRequestPermissionsResult.
        if ((ActivityCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.
                        ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.
                                ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)

        ) {

            requestPermissions(
                    new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                    }, REQUEST_CODE_PERMISSION);

        } else {

            // On failure checkPlayServices has already shown a dialog or finished the activity, so
            // nothing further happens here.
            if (checkPlayServices()) {
                buildGoogleApiClient();
                // Narrows the reference in place; onCreateView resets it to the root before this
                // runs, so the path gets one uid segment.
                clients = clients.child(client.getUid());
                geoFire = new GeoFire(clients);
                displayLocation();

            }
        }
    }

    /**
     * Returns true only on SUCCESS. A recoverable error shows the Play Services dialog; any other
     * error shows a message and finishes the host activity. Both failures return false.
     */
    private boolean checkPlayServices() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode,
                        getActivity(), PLAY_SERVICES_REQUEST_CODE).show();

            else {

                Message.messageError(getActivity(), Errors.NOT_SUPPORT);
                getActivity().finish();
            }
            return false;
        }
        return true;
    }



    /**
     * connect() is asynchronous: the result comes back through onConnected or onConnectionFailed.
     * The field keeps the newest client, which onDestroyView disconnects.
     */
    private void buildGoogleApiClient() {

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                addApi(LocationServices.API).build();


        mGoogleApiClient.connect();
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // May run before any fix, in which case displayLocation does nothing. The updates started
        // on the next line then call it again with coordinates.
        displayLocation();
        locationUtils.inicializeLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Turns off traffic, indoor maps and buildings, and applies the style from R.raw. Then it
     * reruns displayLocation, since earlier calls could not draw without a map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setTrafficEnabled(false);
        mMap.setIndoorEnabled(false);
        mMap.setBuildingsEnabled(false);

        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(),
                R.raw.uber_style_map));


        displayLocation();

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Starts updates whenever the view state is restored, so location does not wait for the
        // API client to connect.
        locationUtils.inicializeLocation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration happens in onStart but removal happens here. If a view is rebuilt without
        // onStart running again, events stop arriving until the next start. The database
        // listeners, the geo queries and the API client go with the view.
        EventBus.getDefault().unregister(this);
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
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onStart() {
        // EventBus throws when an object registers twice, so the isRegistered check lets onStart
        // run again without error.
        super.onStart();

        try {

            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first answer is checked, which is the coarse location permission, the first one
        // requested.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Forwards the result so LocationUtils can react to the grant itself.
            locationUtils.onRequestPermissionResult(requestCode, permissions, grantResults);

            // Same path as the granted branch of setUpLocation, except that clients is not
            // narrowed and geoFire is not set.
            if (checkPlayServices()) {
                buildGoogleApiClient();
                displayLocation();
            }
        }
    }


    /**
     * Builds a Request with status "requete.course" and "lat:lng" coordinate strings, then posts
     * it. For example, a start at 1.5, 2.25 becomes "1.5:2.25". On success it stores the server
     * uid, marks the rider and starts findDriver; otherwise it shows an error.
     */
    private void requestPickup(String uid) {


        request = new Request();


        request.setStatus("requete.course");
        request.setStartingPointUid(departLatLng.latitude + ":" + departLatLng.longitude);
        request.setArrivalPointUid(arriveeLatLng.latitude + ":" + arriveeLatLng.longitude);
        request.setCreatedAt(MobileFonctionUtils.getStringFromDate(new Date()));


        // The stored configuration supplies the token that authenticates the call.
        AppConfiguration appConfiguration = (new AppConfigurationService(getActivity())).getAppConfiguration();


        // The JSON field names are the ones the server endpoint expects; distance is whatever the
        // new Request holds.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("distance", request.getDistance());
        jsonObject.addProperty("statut", request.getStatus());
        jsonObject.addProperty("debutCoord", request.getStartingPointUid());
        jsonObject.addProperty("finCoord", request.getArrivalPointUid());
        jsonObject.addProperty("debutAdresse", mPlaceLocation);
        jsonObject.addProperty("finAdresse", mPlaceDestination);
        jsonObject.addProperty("id_client", client.getIdOnLine());


        // Blocks touches outside the dialog until one of the two callbacks dismisses it.
        final AlertDialog alertDialog = new ProgressDialog(getActivity());
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        ApiService.getCusAuthenticatedClient(getActivity(), appConfiguration.getToken()).
                requeteAsk(jsonObject).enqueue(new Callback<StRepCompte>() {
            @Override
            public void onResponse(@NonNull Call<StRepCompte> call, @NonNull Response<StRepCompte> response) {

                alertDialog.dismiss();

                StRepCompte res = response.body();


                // A missing body or an error flag both count as failure, and no search starts.
                if ((res != null) && !res.getError()) {

                    // The server returns the new request's uid in the message field; findDriver
                    // passes it to the driver.
                    request.setUid(res.getMessage());

                    // Removes the previous rider marker before adding the red one, so only one
                    // "Vous etes ici" marker is placed by this path.
                    if (riderMarket != null) {
                        if (riderMarket.isVisible()) {
                            riderMarket.remove();
                        }
                    }


                    if ((currentLat != null) && (currentLng != null)) {

                        riderMarket = mMap.addMarker(new MarkerOptions().
                                title("Vous etes ici").
                                position(new LatLng(currentLat,
                                        currentLng)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                        riderMarket.showInfoWindow();
                    }


                    btnRequestPickup.setText("Recherche en cours ...");
                    findDriver();

                } else {
                    MobileFonctionUtils.affichierErreur(Objects.requireNonNull(getActivity()),
                            "Erreur. Veuillez recommencer");
                }

            }


            @Override
            public void onFailure(@NonNull Call<StRepCompte> call, @NonNull Throwable t) {

                alertDialog.dismiss();
                MobileFonctionUtils.affichierErreur(Objects.requireNonNull(getActivity()),
                        "Erreur au niveau du serveur");

            }
        });


    }

    /**
     * One search round: a GeoFire query on "drivers_geo" around the current fix, with radius
     * distance. The first new key becomes the chosen driver, receives the request and starts the
     * 27-second timer. If the query settles with no pick, the radius grows by 1 and findDriver
     * runs again. Starting at 10, the rounds use 10, 11, 12 and 13, then the search ends.
     */
    private void findDriver() {

        waitingDialog.show();


        if ((currentLat != null) && (currentLng != null)) {

            DatabaseReference driverLocation = FirebaseDatabase.getInstance().getReference("drivers_geo");

            GeoFire gf = new GeoFire(driverLocation);
            // The previous round's query stops, so that only this one can pick a driver.
            if (searchQuery != null) {
                searchQuery.removeAllListeners();
            }
            // GeoFire radii are in kilometres, so each round widens the search by 1 km.
            searchQuery = gf.queryAtLocation(new GeoLocation(currentLat, currentLng), distance);


            searchQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                @Override
                public void onKeyEntered(String key, GeoLocation location) {

                    // Picks at most one driver per round and never asks a driver already asked in
                    // this search.
                    if (!driverFound && !driverAvailableList.contains(key)) {

                        driverAvailableList.add(key);

                        //If found
                        driverFound = true;

                        driverID = key;

                        btnRequestPickup.setText("Recherche en cours ...");


                        // 27 * 1000 ms is 27 seconds. If no accept event arrives by then, the
                        // runnable clears driverFound and starts a new round, which skips this
                        // driver.
                        handler.postDelayed(runnable, 27 * 1000);

                        // Sends the request to the chosen driver, with the chosen start as the
                        // pickup point.
                        FireBaseService.sendRequestToDriver(driverID, client.getUid(), getActivity(),
                                departLatLng, arriveeLatLng, request.getUid());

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

                    // onGeoQueryReady fires once the query's first results are in. When a driver
                    // was picked during them, neither branch runs and the timer decides what
                    // happens next.
                    if (!driverFound && distance < LIMIT) {
                        distance++;
                        findDriver();

                    } else if (!driverFound) {
                        waitingDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        driverAvailableList.clear();
                        MobileFonctionUtils.affichierInFos(getActivity().getCurrentFocus(),
                                "Aucun chauffeur trouvé au alentour de vous !");
                        btnRequestPickup.setText("Trouver un chauffeur");

                    }

                }

                @Override
                public void onGeoQueryError(DatabaseError error) {

                }
            });
        } else {
            // Without a fix there is nothing to query around; the button keeps the text set by
            // requestPickup.
            waitingDialog.dismiss();
        }
    }


    /**
     * Runs on the handler after 27 seconds, then switches to the UI thread through the activity.
     * Once the fragment is detached, getActivity returns null, the exception is caught and the
     * timeout does nothing.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitingDialog.dismiss();
                        if (driverAccept)
                            handler.removeCallbacks(this);
                        else {
                            handler.removeCallbacks(this);
                            // Clearing the flag lets the next round pick a driver. The previous
                            // driver stays in driverAvailableList and is skipped.
                            driverFound = false;
                            findDriver();
                        }
                    }
                });
            } catch (Exception e) {
                // activity has been destroyed
            }
        }
    };


    /**
     * Clears the map, marks the rider in violet, zooms to level 15, and adds a car marker for each
     * connected driver found within distance. When the query settles it widens the radius and
     * redraws, while distance <= 13. From 10 this redraws at 11, 12, 13 and 14, clearing and
     * rebuilding the map each time.
     */
    private void loadAllAvailableDriver(final LatLng location) {

        // Until onMapReady there is no map to draw on; it calls displayLocation again.
        if (mMap == null) {
            return;
        }
        // clear() also removes the start and destination markers placed by onActivityResult or
        // getAddress.
        mMap.clear();

        //Add Market current user
        riderMarket = mMap.addMarker(new MarkerOptions()
                .position(location)
                .title("Vous etes ici")
                .icon(BitmapDescriptorFactory.defaultMarker(
                        BitmapDescriptorFactory.HUE_VIOLET)));


        //Move camera to this position
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15.0f));


        //Load all available drivers around the location
        driverLocation = FirebaseDatabase.getInstance().getReference("drivers_geo");

        GeoFire gf = new GeoFire(driverLocation);
        // This shares the distance field with findDriver, so each redraw also raises the starting
        // radius of the next driver search. The previous redraw's query stops.
        if (driversQuery != null) {
            // Stops the previous redraw's query, so its late keys cannot add markers to the
            // rebuilt map.
            driversQuery.removeAllListeners();
        }
        driversQuery = gf.queryAtLocation(new GeoLocation(location.latitude, location.longitude), distance);


        driversQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                //Use key to get the driver's details
                FirebaseDatabase.getInstance().getReference("drivers_available")
                        .child(key)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                                Driver tmpDriver = dataSnapshot.getValue(Driver.class);

                                // Only drivers whose record exists and reports connected get a
                                // marker, placed at the GeoFire position of the key.
                                if ((tmpDriver != null) && tmpDriver.isConnecte()) {

                                    // Fallback texts keep the marker title readable when the
                                    // record has no name or phone.
                                    String name = tmpDriver.getName() != null ? tmpDriver.getName() : "not available";
                                    String phone = tmpDriver.getPhone() != null ? "Phone: " + tmpDriver.getPhone() : "Phone: none";

                                    //Add Driver Market to map

                                    mMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(location.latitude, location.longitude))
                                            .flat(true)
                                            .title(name + "( " + phone + " )")
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));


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


                // Each settled query widens by 1 and queries again until the radius passes 13. The
                // final value, 14, stays in distance for later searches.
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
     * Asks the Directions API for a driving route and reads the first leg of the first route. It
     * turns the distance and duration texts into numbers for formulaPrice, then fills both ride
     * panels and shows the compact one. Any parsing failure only closes the spinner.
     */
    private void calculateCashFree(LatLng from, LatLng to) {

        waitingDialog.show();

        try {

            // The path is relative to the base URL of ApiService.getGoogleAPI; the key comes from
            // the string resources.
            String requestApi = "maps/api/directions/json?mode=driving" +
                    "&transit_routing_preference=less_driving&" +
                    "origin=" + from.latitude + "," + from.longitude + "&destination=" +
                    to.latitude + "," + to.longitude + "&key=" +
                    getResources().getString(R.string.google_direction_api);


            ApiService.getGoogleAPI().getPath(requestApi).

                    enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {


                                // A null body throws here, and the catch below closes the spinner.
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                JSONArray routes = jsonObject.getJSONArray("routes");

                                // An empty routes array, such as when no route exists, makes
                                // getJSONObject(0) throw a JSONException, which lands in the
                                // catch.
                                JSONObject object = routes.getJSONObject(0);
                                JSONArray legs = object.getJSONArray("legs");
                                JSONObject leg = legs.getJSONObject(0);


                                JSONObject distance = leg.getJSONObject("distance");
                                String distance_text = distance.getString("text");
                                // The texts read with their units: "850 m", "1 hour 5 mins".
                                Double distanceKm = MobileFonctionUtils.kmFromText(distance_text);

                                JSONObject time = leg.getJSONObject("duration");
                                String time_text = time.getString("text");
                                Double timeMinute = MobileFonctionUtils.minutesFromText(time_text);


                                Calendar cal = Calendar.getInstance();

                                departTXT.setText(leg.getString("start_address"));
                                arriveeTXT.setText(leg.getString("end_address"));
                                // The same summary goes to montantTXT in the full panel and to
                                // txtCalculate in the compact one. Only rideSmallDetail is made
                                // visible here.
                                montantTXT.setText("Montant : " + MobileFonctionUtils.formulaPrice(distanceKm, timeMinute) + " DZD / " +
                                        "Distance : " + distance_text + " / Temps : " + time_text);

                                txtLocation.setText(leg.getString("start_address"));
                                txtDestination.setText(leg.getString("end_address"));

                                txtCalculate.setText("Montant : " + MobileFonctionUtils.formulaPrice(distanceKm, timeMinute) + " DZD / " +
                                        "Distance : " + distance_text + " / Temps : " + time_text);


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
     * EventBus delivers on the main thread, so the views can be changed directly. Only the titles
     * "requete.acceptee" and "requete.refusee" are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Notification notification) {

        if ("requete.acceptee".equals(notification.title)) {

            driverAccept = true;
            // Stops the timeout so that no new search round starts after the acceptance.
            handler.removeCallbacks(runnable);
            waitingDialog.cancel();
            MobileFonctionUtils.affichierInFos(getView(), "Votre chauffaur arrive bientot");

            //Redirige vers nouvel activity et passe les param rquise
            Intent trackingActivity = new Intent(getActivity(), DriverTrackingActivity.class);
            trackingActivity.putExtra("lat", currentLat);
            trackingActivity.putExtra("lng", currentLng);
            trackingActivity.putExtra("riderID",
                    notification.getPickup().getID());
            trackingActivity.putExtra("requestID",
                    notification.getPickup().getResquestUid());
            trackingActivity.putExtra("driverID", driverID);


            // Keeps the accepted request's uid in a global so other screens can find the ride in
            // progress.
            MobileConstantes.REQUEST_EN_COURS_UID = notification.getPickup().getResquestUid();

            startActivity(trackingActivity);
            // Finishes the host activity so the rider lands in tracking and does not come back to
            // this screen.
            getActivity().finish();

        }
        if ("requete.refusee".equals(notification.title)) {

            waitingDialog.cancel();
            driverAccept = false;
            MobileFonctionUtils.affichierInFos(getActivity().getCurrentFocus(),
                    "Désolé, le chauffaur a rejetté votre demande !");

            // Puts the screen back in its search state so the rider can ask again.
            rideDetailView.setVisibility(View.GONE);
            btnRequestPickup.setText("Trouver un chauffeur");
            btnRequestPickup.setVisibility(View.VISIBLE);
            searchCardView.setVisibility(View.VISIBLE);
            rideSmallDetail.setVisibility(View.GONE);


        }


    }

    /**
     * Writes five fixed keys, dr1 to dr5, with fixed coordinates into "drivers_geo", and matching
     * Driver records under "drivers". Both writes use the same keys, so a lookup by key on
     * "drivers" finds each record.
     */
    private void chargerDriverTest() {

        DatabaseReference locations = FirebaseDatabase.getInstance().getReference("drivers_geo");

        GeoFire geoFire = new GeoFire(locations);

        geoFire.setLocation("dr1", new GeoLocation(48.582950, 7.743750),
                new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {

                    }
                });


        geoFire.setLocation("dr2", new GeoLocation(48.575876, 7.772938),
                new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {

                    }
                });


        geoFire.setLocation("dr3", new GeoLocation(48.596543, 7.764025),
                new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {

                    }
                });


        geoFire.setLocation("dr4", new GeoLocation(48.554974, 7.682340),
                new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {

                    }
                });


        geoFire.setLocation("dr5", new GeoLocation(48.571560, 7.810687),
                new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {

                    }
                });

        // The seven constructor arguments follow Driver's own constructor; each record is stored
        // under its key with setValue.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("drivers");

        Driver tmpDriver1 = new Driver("test.driver@mail.example", "dr1", "dr1",
                "+330000", "url", "2", "dr1");

        reference.child("dr1").setValue(tmpDriver1);


        Driver tmpDriver2 = new Driver("test.driver@mail.example", "dr1", "dr2",
                "+330000", "url", "2", "dr2");

        reference.child("dr2").setValue(tmpDriver2);

        Driver tmpDriver3 = new Driver("test.driver@mail.example", "dr1", "dr3",
                "+330000", "url", "2", "dr3");

        reference.child("dr3").setValue(tmpDriver3);

        Driver tmpDriver4 = new Driver("test.driver@mail.example", "dr1", "dr4",
                "+330000", "url", "2", "dr4");

        reference.child("dr4").setValue(tmpDriver4);

        Driver tmpDriver5 = new Driver("test.driver@mail.example", "dr1", "dr5",
                "+330000", "url", "2", "dr5");

        reference.child("dr5").setValue(tmpDriver5);


    }

    /**
     * Opens the tracking screen for the first request of this client whose status is
     * "requete.acceptee", then stops looking. The listener stays attached, so later changes can
     * trigger it again; a new call replaces it.
     */
    private void restaureDriving() {

        if (requestsListener != null) {
            requestsQuery.removeEventListener(requestsListener);
        }
        // Matches every request whose clientUid equals the local client's uid, whatever its
        // status.
        requestsQuery = FirebaseDatabase.getInstance().getReference("requetes").orderByChild("clientUid")
                .equalTo(client.getUid());
        requestsListener = requestsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot requestSapshot : dataSnapshot.getChildren()) {

                    // Child snapshots that are null or do not map to a Request are skipped instead
                    // of ending the scan.
                    if (requestSapshot == null) {
                        continue;
                    }

                    Request tmpRequest = requestSapshot.getValue(Request.class);

                    if (tmpRequest == null) {
                        continue;
                    }


                    // If opening the tracking screen throws, for example with the fragment
                    // detached, the exception is ignored and the scan moves on.
                    try {
                        if (tmpRequest.getStatus() != null &&
                                tmpRequest.getStatus().equalsIgnoreCase("requete.acceptee")) {

                            // Stores the ride in progress globally before leaving, as the accept
                            // event does.
                            MobileConstantes.REQUEST_EN_COURS_UID = tmpRequest.getUid();

                            Intent driverTracking = new Intent(getActivity(), DriverTrackingActivity.class);

                            driverTracking.putExtra("lat", currentLat);
                            driverTracking.putExtra("lng", currentLng);
                            driverTracking.putExtra("riderID", tmpRequest.getClientUid());
                            driverTracking.putExtra("token", tmpRequest.getClientUid());
                            driverTracking.putExtra("driverID", tmpRequest.getDriverUid());

                            startActivity(driverTracking);
                            getActivity().finish();

                            // Stops at the first accepted request found.
                            return;

                        }
                    } catch (Exception ex) {

                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Fetches the tariff for the current time of day and stores it in the global constants used by
     * the price formula. Without one (error status or no tariff) the constants stay as they are.
     */
    private void callPricing() {

        // Uses the application context, so the call does not depend on this fragment staying
        // attached.
        AppConfiguration appConfiguration = (new AppConfigurationService(
                AppController.getInstance()).getAppConfiguration());


        // The server chooses the tariff from the time of day sent as "heure".
        String myTime = MobileFonctionUtils.getTimeFromDate(new Date());

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("heure", myTime);

        ApiService.getCusAuthenticatedClient(AppController.getInstance(), appConfiguration.getToken()).
                getTarif(jsonObject).enqueue(new Callback<Pricing>() {
            @Override
            public void onResponse(Call<Pricing> call, Response<Pricing> response) {

                Pricing pricing = response.body();
                if (pricing != null) {
                    // BASE_FIRE, TIME_RATE and DISTANCE_RATE are global, so every later price
                    // computation in the app uses this tariff.
                    MobileConstantes.BASE_FIRE = Double.valueOf(pricing.getBase());
                    MobileConstantes.TIME_RATE = Double.valueOf(pricing.getPerMinute());
                    MobileConstantes.DISTANCE_RATE = Double.valueOf(pricing.getPerKilometer());
                }

            }

            @Override
            public void onFailure(Call<Pricing> call, Throwable t) {


            }
        });


    }


    /**
     * Both rows open the same prediction screen; only the request code, 1600 for the start and
     * 1700 for the destination, tells onActivityResult which end was chosen.
     */
    private void handleEvents() {

        lnlFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getContext(), PredictionActivity.class);
                    startActivityForResult(intent, 1600);
                }
            }
        });
        lnlTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {

                    Intent intent = new Intent(getContext(), PredictionActivity.class);
                    startActivityForResult(intent, 1700);

                }
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {

        if (requestCode == 1600) // from
        {
            if (resultCode == Activity.RESULT_OK) {


                txtFrom.setText(PLACE_RETOUR.getAddress());

                mPlaceLocation = PLACE_RETOUR.getAddress();

                departLatLng = PLACE_RETOUR.getLatLng();

                // This also removes the destination marker; a start changed after the destination
                // is not followed by a new price estimate.
                mMap.clear();


                riderMarket = mMap.addMarker(new MarkerOptions()
                        .position(PLACE_RETOUR.getLatLng())
                        .icon(BitmapDescriptorFactory.defaultMarker(
                                BitmapDescriptorFactory.HUE_ROSE))
                        .title("Depart"));


                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(PLACE_RETOUR.getLatLng(), 15));

            }


        } else if (requestCode == 1700) // to
        {
            if (resultCode == Activity.RESULT_OK) {

                txtTo.setText(PLACE_RETOUR.getAddress());

                mPlaceDestination = PLACE_RETOUR.getAddress();

                arriveeLatLng = PLACE_RETOUR.getLatLng();

                // No clear() here, so the start marker stays on the map next to the destination.
                mMap.addMarker(new MarkerOptions()
                        .position(PLACE_RETOUR.getLatLng())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                        .title("Arrivée"));

                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(PLACE_RETOUR.getLatLng(), 15));


                if (departLatLng == null) {
                    MobileFonctionUtils.affichierErreur(getActivity(), "Veuillez renseigner l'adresse de depart");
                    return;
                }

                if (arriveeLatLng == null) {
                    MobileFonctionUtils.affichierErreur(getActivity(), "Veuillez renseigner l'adresse d'arrivée");
                    return;
                }

                // Price and panels are computed only on a new destination, with the current start.
                calculateCashFree(departLatLng, arriveeLatLng);

            }
        }


        // Handled codes are passed to the superclass as well, after the screen is updated.
        super.onActivityResult(requestCode, resultCode, i);


    }


    /**
     * Reverse-geocodes one point, uses it as the start address and marker, and returns it. It
     * returns null on an IO error or when no address is found.
     */
    public Address getAddress(double LATITUDE, double LONGITUDE) {

        List<Address> addresses = null;
        // Uses the device locale for the address text; getFromLocation blocks until the lookup
        // ends, and maxResults 1 keeps at most one candidate.
        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);

            txtFrom.setText(address.getAddressLine(0));
            mPlaceLocation = address.getAddressLine(0);
            departLatLng = new LatLng(LATITUDE, LONGITUDE);


            // Like a picked start, this clears every marker, the destination marker included, and
            // leaves arriveeLatLng as it was.
            mMap.clear();


            riderMarket = mMap.addMarker(new MarkerOptions()
                    .position(departLatLng)
                    .icon(BitmapDescriptorFactory.defaultMarker(
                            BitmapDescriptorFactory.HUE_ROSE))
                    .title("Depart"));


            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(departLatLng, 15));

            return address;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }
}
