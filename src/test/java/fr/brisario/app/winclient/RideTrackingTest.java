/*
 * Tests of DriverTrackingActivity and RateActivity. tracking() opens the tracking screen with the
 * extras the dashboard passes once driver d1 has accepted ride c1. Tests then move the driver
 * through GeoFire, cancel the ride, or rate it. Results are read from the pushes the base class's
 * server records, from the database through readRate, from MobileConstantes and from the next
 * started activity. pushSenderDown breaks the push address in settings to test a failed send.
 */
package fr.brisario.app.winclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import fr.brisario.app.winclient.Messages.Errors;
import fr.brisario.app.winclient.activity.DriverTrackingActivity;
import fr.brisario.app.winclient.activity.MainActivity;
import fr.brisario.app.winclient.activity.RateActivity;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.Driver;
import fr.brisario.app.winclient.utils.MobileConstantes;
import fr.brisario.app.winclient.utils.Sender;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Following the ride in progress, then rating the driver. */
public class RideTrackingTest extends AppTestBase {

    /** The tracking screen as the dashboard opens it once the driver d1 has accepted ride c1. */
    private DriverTrackingActivity tracking() throws Exception {
        // Pickup at 36.75, 3.06 and destination at 36.70, 3.20 give the "Vous etes ici" and
        // "Destination" markers; the driver's marker appears only once d1 has a position.
        return open(new Intent(app, DriverTrackingActivity.class)
                .putExtra("lat", 36.75).putExtra("lng", 3.06).putExtra("latDest", 36.70).putExtra("lngDest", 3.20)
                .putExtra("riderID", "r1").putExtra("token", "r1").putExtra("requestID", "c1")
                .putExtra("driverID", "d1").putExtra("etat", "requete.acceptee"));
    }

    @Test
    public void driverPositionIsShownOnTheMap() throws Exception {
        loggedInClient("+213555000444");
        DriverTrackingActivity activity = tracking();
        idleFor(100);
        List<String> shown = shownTexts(activity.getWindow());
        assertTrue(shown.toString(), shown.contains("Vous etes ici") && shown.contains("Destination"));
        assertFalse(shown.contains("Votre chauffeur"));

        // Writes d1's position under drivers_geo; the screen follows that location and must then
        // add the "Votre chauffeur" marker. The completion listener is empty because the test
        // waits by idling.
        new GeoFire(FirebaseDatabase.getInstance().getReference("drivers_geo"))
                .setLocation("d1", new GeoLocation(36.74, 3.07), (key, error) -> { });
        idleFor(100);
        assertTrue(shownTexts(activity.getWindow()).contains("Votre chauffeur"));
    }

    @Test
    public void cancelTellsTheDriverAndGoesHome() throws Exception {
        // Registers d1 with push token "push-d1", the address the cancel push must go to.
        server.addDriver("d1", new Driver(), "push-d1", true);
        loggedInClient("+213555000555");
        // Set so that clearing it on cancel can be checked at the end.
        MobileConstantes.REQUEST_EN_COURS_UID = "c1";
        DriverTrackingActivity activity = tracking();
        activity.findViewById(R.id.btnAnnulerCourse).performClick();
        idleUntil(() -> !server.getPushes().isEmpty());

        Sender push = server.getPushes().get(0);
        assertEquals("push-d1", push.getTo());
        assertEquals("requete.annulee", push.getNotification().title);
        // The body is JSON, with the ride id under resquestUid, spelled so, and the rider id under
        // ID.
        JsonObject pickup = new JsonParser().parse(push.getNotification().body).getAsJsonObject();
        assertEquals("c1", pickup.get("resquestUid").getAsString());
        assertEquals("r1", pickup.get("ID").getAsString());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(MobileConstantes.REQUEST_EN_COURS_UID);
    }

    @Test
    public void cancelWithThePushSenderDownSaysItFailed() throws Exception {
        server.addDriver("d1", new Driver(), "push-d1", true);
        loggedInClient("+213555000556");
        // Done before the screen opens, so the cancel's send fails and Errors.SENT_FAILED must be
        // shown as a toast.
        pushSenderDown(app);
        DriverTrackingActivity activity = tracking();
        activity.findViewById(R.id.btnAnnulerCourse).performClick();
        idleUntil(() -> ShadowToast.showedToast(Errors.SENT_FAILED));
    }

    /** The push sender's address answers an error status, as with an expired key. */
    static void pushSenderDown(Context context) {
        // Appends "hors-service/" to the stored "fcm" address; commit() writes it before the
        // activity reads the settings, and an absent address becomes just the suffix.
        SharedPreferences settings = context.getSharedPreferences("server_settings", Context.MODE_PRIVATE);
        settings.edit().putString("fcm", settings.getString("fcm", "") + "hors-service/").commit();
    }

    @Test
    public void ratingIsStoredForDriverAndRideOnlyWithStars() throws Exception {
        Client client = loggedInClient("+213555000666");
        RateActivity rate = open(new Intent(app, RateActivity.class).putExtra("driverID", "d1").putExtra("courseUID", "c1"));

        // With no stars chosen the message appears in the window, nothing is started, and nothing
        // is stored.
        rate.findViewById(R.id.btnNoter).performClick();
        idleFor(100);
        assertTrue(shownTexts(rate.getWindow()).contains("Veuillez choisir une note !"));
        assertNull(nextStarted(rate));
        assertNull(readRate());

        ((MaterialRatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.btnNoter).performClick();
        DataSnapshot stored = readRate();
        // The database may hand the number back as a Long or a Double, so it is read through
        // Number.
        assertEquals(4.0, ((Number) stored.child("rate").getValue()).doubleValue(), 0);
        assertEquals(client.getUid(), stored.child("clientUid").getValue());
        assertEquals(MainActivity.class.getName(), nextStarted(rate).getComponent().getClassName());
    }

    /** rates_detail/d1/c1 read back through the database, or null when nothing is there. */
    private static DataSnapshot readRate() {
        // One-element array, so the anonymous listener can hand the snapshot back to this method.
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference("rates_detail").child("d1").child("c1")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        read[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
        idleUntil(() -> read[0] != null);
        // An absent node still arrives as a snapshot whose value is null; it is mapped to null so
        // callers can use assertNull.
        return read[0].getValue() == null ? null : read[0];
    }
}
