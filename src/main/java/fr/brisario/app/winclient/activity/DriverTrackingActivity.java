/*
 * Follows an accepted ride on a map. onCreate reads the positions and ids from the Intent extras.
 * It then starts two asynchronous sources that both feed afficherCarte: the map-ready callback and
 * a Firebase listener on the driver's position. Status text changes come from EventBus events,
 * which arrive only while the screen is started. The cancel button notifies the driver through
 * FireBaseService, clears the shared request id and returns to MainActivity. Each redraw rebuilds
 * every marker from the three LatLng fields, which hold the only map state.
 */
package fr.brisario.app.winclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.service.FireBaseService;
import fr.brisario.app.winclient.utils.MobileConstantes;
import fr.brisario.app.winclient.utils.Notification;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The ride in progress: the rider, the destination and the driver (followed in drivers_geo) on the
 * map, the driver's notices as a status line, and the cancel button.
 */
public class DriverTrackingActivity extends AppCompatActivity {

    /**
     * Null until onMapReady; afficherCarte returns early while it is null, so a driver position
     * received first is drawn once the map is ready.
     */
    private GoogleMap mMap;
    private TextView statutTXT;

    /**
     * Rider and destination are null when an extra is absent; driverLatLng stays null until the
     * first complete position arrives.
     */
    private LatLng riderLatLng;
    private LatLng destinationLatLng;
    private LatLng driverLatLng;
    private String riderID;
    private String requestID;
    private String driverID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_tracking);
        setTitle("Suivi de la course");

        Intent intent = getIntent();
        // The extras are read as Double objects, so a missing one gives null and toLatLng returns
        // null rather than a point at 0,0.
        riderLatLng = toLatLng((Double) intent.getSerializableExtra("lat"), (Double) intent.getSerializableExtra("lng"));
        destinationLatLng = toLatLng((Double) intent.getSerializableExtra("latDest"), (Double) intent.getSerializableExtra("lngDest"));
        riderID = intent.getStringExtra("riderID");
        driverID = intent.getStringExtra("driverID");
        // Only the dashboard's acceptance passes the request id; the other callers set the shared
        // one just before opening this screen.
        requestID = intent.getStringExtra("requestID") != null ? intent.getStringExtra("requestID") : MobileConstantes.REQUEST_EN_COURS_UID;

        statutTXT = findViewById(R.id.txtStatut);
        // The first status comes from the "etat" extra; a null or unknown value shows the default
        // "arriving soon" text.
        afficherEtat(intent.getStringExtra("etat"));

        Button btnAnnuler = findViewById(R.id.btnAnnulerCourse);
        btnAnnuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the cancel notice for this request, clears the shared request id and
                // reopens MainActivity with CLEAR_TOP, which removes the screens stacked above it.
                FireBaseService.sendRequestAnnulerToDriver(driverID, riderID, DriverTrackingActivity.this, requestID);
                MobileConstantes.REQUEST_EN_COURS_UID = null;
                Intent mainIntent = new Intent(DriverTrackingActivity.this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
            }
        });

        // getMapAsync calls back on the main thread once the map can be drawn on; markers can only
        // be added after that.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                afficherCarte();
            }
        });

        // GeoFire keeps the driver's position as {"l": [lat, lng]} under his uid.
        FirebaseDatabase.getInstance().getReference(MobileConstantes.FIREBASE_DB_DRIVER_GEO).child(driverID)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Firebase returns whole numbers as Long and others as Double, so both are
                        // accepted through Number; a missing or partial position is ignored.
                        Object lat = snapshot.child("l").child("0").getValue();
                        Object lng = snapshot.child("l").child("1").getValue();
                        if (lat instanceof Number && lng instanceof Number) {
                            driverLatLng = new LatLng(((Number) lat).doubleValue(), ((Number) lng).doubleValue());
                            afficherCarte();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Events posted while the screen is stopped are lost; the status shown stays until the
        // next matching event.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The driver has arrived at the pickup point (posted as a plain String by the push service).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String message) {
        // Any other String posted on the bus is ignored here.
        if (MobileConstantes.REQUETE_ARRIVEE.equals(message)) {
            afficherEtat(message);
        }
    }

    /**
     * The driver has started the ride.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Notification notification) {
        if (MobileConstantes.REQUETE_COURSE_COMMENCEE.equals(notification.title)) {
            afficherEtat(notification.title);
        }
    }

    /**
     * Example: REQUETE_ARRIVEE gives "Votre chauffeur est là"; null reaches the last branch,
     * because equals is called on the constant.
     */
    private void afficherEtat(String etat) {
        if (MobileConstantes.REQUETE_ARRIVEE.equals(etat)) {
            statutTXT.setText("Votre chauffeur est là");
        } else if (MobileConstantes.REQUETE_COURSE_COMMENCEE.equals(etat)) {
            statutTXT.setText("Votre course a commencé");
        } else {
            statutTXT.setText("Votre chauffeur arrive bientôt");
        }
    }

    /**
     * Redraws the markers once the map is ready, and again at each new driver position.
     */
    private void afficherCarte() {
        if (mMap == null) {
            return;
        }
        // clear removes all markers, so each call redraws them all from the fields.
        mMap.clear();
        if (riderLatLng != null) {
            mMap.addMarker(new MarkerOptions().position(riderLatLng).title("Vous etes ici"));
        }
        if (destinationLatLng != null) {
            mMap.addMarker(new MarkerOptions().position(destinationLatLng).title("Destination"));
        }
        // The camera follows the driver at zoom 15 once his position is known, otherwise it
        // centers on the rider; with neither, the camera does not move.
        if (driverLatLng != null) {
            mMap.addMarker(new MarkerOptions().position(driverLatLng).title("Votre chauffeur"));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(driverLatLng, 15));
        } else if (riderLatLng != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(riderLatLng, 15));
        }
    }

    private static LatLng toLatLng(Double lat, Double lng) {
        return (lat != null && lng != null) ? new LatLng(lat, lng) : null;
    }
}
