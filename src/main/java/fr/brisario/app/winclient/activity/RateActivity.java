/*
 * Extends BaseActivity so that getClient can supply the uid stored with the rate. The two ids come
 * from the Intent extras and are captured for the click handler. A tap with no star chosen shows
 * an error on the rating bar and sends nothing. Otherwise the rate is written without waiting for
 * the write result, and the home screen opens at once.
 */
package fr.brisario.app.winclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.firebase.database.FirebaseDatabase;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.utils.MobileConstantes;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;

import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * End of the ride: the client rates the driver; the rate is stored under
 * rates_detail/<driverID>/<courseUID>, then the home screen opens.
 */
public class RateActivity extends BaseActivity {

    MaterialRatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        setTitle("Noter la course");

        final String driverID = getIntent().getStringExtra("driverID");
        final String courseUID = getIntent().getStringExtra("courseUID");

        ratingBar = findViewById(R.id.ratingBar);
        Button btnNoter = findViewById(R.id.btnNoter);

        btnNoter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns 0 when no star is chosen, and 0 is the only value refused.
                if (ratingBar.getRating() == 0) {
                    MobileFonctionUtils.affichierErreur(ratingBar, "Veuillez choisir une note !");
                    return;
                }
                Map<String, Object> rate = new HashMap<>();
                // The float rating is widened to a double, so 4.5f is stored as 4.5.
                rate.put("rate", (double) ratingBar.getRating());
                rate.put("clientUid", getClient().getUid());
                FirebaseDatabase.getInstance().getReference(MobileConstantes.FIREBASE_DB_RATE_DETAIL)
                        .child(driverID).child(courseUID).setValue(rate);

                Intent mainIntent = new Intent(RateActivity.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity to the top and removes the ride
                // screens above it.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
            }
        });
    }
}
