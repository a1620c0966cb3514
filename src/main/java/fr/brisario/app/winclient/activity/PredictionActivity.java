/*
 * Address search screen. The button passes the trimmed text to rechercher, which empties the
 * previous results and asks the Geocoder for at most five matches. afficherResultats then fills
 * two parallel stores: resultats with the Address objects and the adapter with their first address
 * lines. A tapped row's position therefore indexes the matching Address. That Address is converted
 * to a Place and put in a static field before the screen finishes.
 */
package fr.brisario.app.winclient.activity;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.fragment.DashboardFragment;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Address search for the dashboard's start and destination: the typed text is looked up with the
 * Geocoder; the picked result goes back through DashboardFragment.PLACE_RETOUR with RESULT_OK.
 */
public class PredictionActivity extends AppCompatActivity {

    EditText adresseTXT;
    ListView lvAdresses;
    Geocoder geocoder;
    /**
     * Kept in the same order as the adapter's rows. Both are cleared together at each search and
     * filled together, which keeps the positions aligned.
     */
    private final List<Address> resultats = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prediction);
        setTitle("Rechercher une adresse");

        adresseTXT = findViewById(R.id.edtAdresse);
        lvAdresses = findViewById(R.id.lvAdresses);
        Button btnRechercher = findViewById(R.id.btnRechercher);

        geocoder = new Geocoder(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvAdresses.setAdapter(adapter);

        btnRechercher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechercher(adresseTXT.getText().toString().trim());
            }
        });

        lvAdresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address address = resultats.get(position);
                // The Place is built from the Address: the feature name as its name, the first
                // address line as its address, and the coordinates as its LatLng.
                DashboardFragment.PLACE_RETOUR = Place.builder()
                        .setName(address.getFeatureName())
                        .setAddress(address.getAddressLine(0))
                        .setLatLng(new LatLng(address.getLatitude(), address.getLongitude()))
                        .build();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Looks up to five addresses matching the text (the listener form from Android 13 on, the
     * blocking form before).
     */
    private void rechercher(String texte) {
        // Clearing first means an empty query or a failed lookup leaves an empty list instead of
        // the previous results.
        resultats.clear();
        adapter.clear();

        if (texte.isEmpty()) {
            MobileFonctionUtils.affichierErreur(adresseTXT, "Veuillez saisir une adresse !");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The listener can be called off the main thread, so the results are posted to the UI
            // thread before the adapter is changed.
            geocoder.getFromLocationName(texte, 5, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(@NonNull final List<Address> addresses) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            afficherResultats(addresses);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A geocoder error shows the same "no address found" message as an
                            // empty result.
                            afficherResultats(null);
                        }
                    });
                }
            });
        } else {
            try {
                // This form blocks the UI thread until the lookup returns; an IOException is shown
                // as no result.
                afficherResultats(geocoder.getFromLocationName(texte, 5));
            } catch (IOException e) {
                afficherResultats(null);
            }
        }
    }

    /**
     * Fills the list with the addresses found, or says that there is none.
     */
    private void afficherResultats(List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            MobileFonctionUtils.affichierErreur(adresseTXT, "Aucune adresse trouvée pour cette recherche");
            return;
        }
        resultats.addAll(addresses);
        for (Address address : addresses) {
            adapter.add(address.getAddressLine(0));
        }
    }
}
