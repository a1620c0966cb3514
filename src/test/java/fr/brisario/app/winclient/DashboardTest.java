package fr.brisario.app.winclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.Place;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import fr.brisario.app.winclient.Messages.Errors;
import fr.brisario.app.winclient.activity.DriverTrackingActivity;
import fr.brisario.app.winclient.activity.MainActivity;
import fr.brisario.app.winclient.activity.PredictionActivity;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.Driver;
import fr.brisario.app.winclient.entite.Request;
import fr.brisario.app.winclient.fragment.DashboardFragment;
import fr.brisario.app.winclient.notification.FirebaseMessaging;
import fr.brisario.app.winclient.utils.MobileConstantes;
import fr.brisario.app.winclient.utils.Sender;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MainActivity's dashboard with a connected client: map, tariff, ride pricing, ride request.
 */
@Config(shadows = DashboardTest.DeviceGeocoder.class)
public class DashboardTest extends AppTestBase {

    /** The fix; the destination is 0.09 degrees (10.0 km) north. */
    static final double LAT = 36.7538, LNG = 3.0588;

    /**
     * Set by openDashboard or by a test's own open call; text, map, mapFragment and shown all read
     * it, so they need it set first.
     */
    MainActivity activity;

    @Before
    public void noTariffYet() {
        // The tariff statics go back to zero because openDashboard waits for BASE_FIRE != 0. A
        // value left by an earlier test would end that wait before this test's tariff loads, and
        // refusedSessionLeavesTheTariffUnset checks for zero.
        MobileConstantes.BASE_FIRE = 0;
        MobileConstantes.TIME_RATE = 0;
        MobileConstantes.DISTANCE_RATE = 0;
        // Starts every test with a geocoder that knows no place, which
        // myLocationWithoutFixOrAddressChangesNothing relies on.
        DeviceGeocoder.KNOWN.clear();
    }

    @Test
    public void locationFixShowsPositionNearbyConnectedDriversAndTariff() throws Exception {
        // 0.02 degrees north is about 2.2 km, so this connected driver is close enough to be
        // shown; dr2 is too far and dr3 is not connected.
        putDriver("dr1", LAT + 0.02, LNG, "Karim", true);
        putDriver("dr2", LAT + 0.2, LNG, "Nadir", true);    // 22 km away
        putDriver("dr3", LAT - 0.02, LNG, "Yacine", false); // not connected
        openDashboard();

        String shown = shownTexts(activity.getWindow()).toString();
        assertTrue(shown, shown.contains("Vous etes ici"));
        assertTrue(shown, shown.contains("Karim( Phone: +213555000000 )"));
        assertFalse(shown, shown.contains("Nadir"));
        assertFalse(shown, shown.contains("Yacine"));
        // The camera must sit exactly on the fix, hence the zero delta.
        assertEquals(LAT, map().getCameraTarget().latitude, 0);
        assertEquals(LNG, map().getCameraTarget().longitude, 0);
        // Expects base 120, perMinute 20 and perKilometer 40 from the tariff AppTestBase
        // registers, landing in BASE_FIRE, TIME_RATE and DISTANCE_RATE.
        assertEquals("120.0 20.0 40.0", MobileConstantes.BASE_FIRE + " " + MobileConstantes.TIME_RATE
                + " " + MobileConstantes.DISTANCE_RATE);
    }

    /**
     * The start goes through the real PredictionActivity, with the address found by name through
     * DeviceGeocoder. The destination takes the shortcut in choose.
     */
    @Test
    public void startAndDestinationPriceTheRide() throws Exception {
        openDashboard();
        DeviceGeocoder.KNOWN.add(address("Place des Martyrs, Alger", LAT, LNG));

        activity.findViewById(R.id.lnlFrom).performClick();
        Intent search = nextStarted(activity);
        PredictionActivity prediction = open(search);
        ((TextView) prediction.findViewById(R.id.edtAdresse)).setText("martyrs");
        prediction.findViewById(R.id.btnRechercher).performClick();
        // Gives the geocoder's answer time to fill the list before its first row is clicked.
        idleFor(50);
        ((ListView) prediction.findViewById(R.id.lvAdresses)).performItemClick(null, 0, 0);
        assertTrue(prediction.isFinishing());
        // The result goes back to the dashboard by hand, carrying the result code
        // PredictionActivity set.
        shadowOf(activity).receiveResult(search, shadowOf(prediction).getResultCode(), null);
        assertEquals("Place des Martyrs, Alger", text(R.id.txtFrom));

        choose(R.id.lnlTo, "Rue Didouche Mourad, Alger", LAT + 0.09, LNG);
        assertEquals("Rue Didouche Mourad, Alger", text(R.id.txtTo));
        idleUntil(() -> activity.findViewById(R.id.rideSmallDetail).isShown());
        // 120 + 40 x 10.0 km + 20 x 15 min
        String price = "Montant : 820.0 DZD / Distance : 10.0 km / Temps : 15 mins";
        // The same pricing line must appear both in the small detail and in the amount view.
        assertEquals(price, text(R.id.txtCalculate));
        assertEquals(price, text(R.id.montantTXT));
    }

    /**
     * Checks both display units. 0.005 degrees is about 556 m, which is shown in metres, and 0.5
     * degrees is about 55.6 km, which is shown in km, with 83 minutes written as hours and
     * minutes.
     */
    @Test
    public void shortAndLongTripsArePricedInKmAndMinutes() throws Exception {
        openDashboard();
        choose(R.id.lnlFrom, "Place des Martyrs, Alger", LAT, LNG);
        choose(R.id.lnlTo, "Casbah, Alger", LAT + 0.005, LNG);
        idleUntil(() -> text(R.id.txtCalculate).contains("Distance : 556 m / Temps : 1 min"));
        // 120 + 40 x 0.556 km + 20 x 1 min
        assertEquals(162.24, amount(), 0.001);

        // Changing only the destination must reprice the ride using the same start.
        choose(R.id.lnlTo, "Blida", LAT + 0.5, LNG);
        idleUntil(() -> text(R.id.txtCalculate).contains("Distance : 55.6 km / Temps : 1 hour 23 mins"));
        // 120 + 40 x 55.6 km + 20 x 83 min
        assertEquals(4004.0, amount(), 0.001);
    }

    /** The price that the small detail shows. */
    double amount() {
        // Keeps the number between "Montant : " and " DZD", for example 162.24. If the text does
        // not match that shape, the whole string is passed on and parseDouble throws.
        return Double.parseDouble(text(R.id.txtCalculate).replaceAll("Montant : ([0-9.]+) DZD.*", "$1"));
    }

    @Test
    public void locationAllowedAtThePromptShowsThePosition() throws Exception {
        loggedInClient("+213555123456");
        // Storage is granted beforehand and location is not, so the check below looks for fine
        // location among the permissions the activity asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = open(new Intent(app, MainActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A new int[3] holds zeros, and zero is PackageManager.PERMISSION_GRANTED, so every listed
        // permission is answered as granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        idleFor(100);
        fix(LAT, LNG);
        assertTrue(shownTexts(activity.getWindow()).contains("Vous etes ici"));
    }

    @Test
    public void myLocationWithoutFixOrAddressChangesNothing() throws Exception {
        loggedInClient("+213555123456");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = open(new Intent(app, MainActivity.class));
        idleFor(300);
        activity.findViewById(R.id.my_location).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        fix(LAT, LNG);  // a place that the geocoder does not know
        activity.findViewById(R.id.my_location).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("", text(R.id.txtFrom));
    }

    @Test
    public void refusedSessionLeavesTheTariffUnset() throws Exception {
        loggedInClient("+213555123456");
        expireSession();
        activity = open(new Intent(app, MainActivity.class));
        idleUntil(() -> ShadowToast.showedToast("Erreur token"));
        // Extra looper time, so a tariff answer arriving late would still show up as a non-zero
        // BASE_FIRE.
        idleFor(300);
        assertEquals(0, MobileConstantes.BASE_FIRE, 0);
    }

    @Test
    public void myLocationTakesTheCurrentFixAsStart() throws Exception {
        openDashboard();
        // The geocoder knows an address exactly at the fix, so the my-location action can name the
        // start.
        DeviceGeocoder.KNOWN.add(address("Place des Martyrs, Alger", LAT, LNG));

        activity.findViewById(R.id.my_location).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("Place des Martyrs, Alger", text(R.id.txtFrom));
        // The start marker is expected to be the first marker on the map, titled "Depart" and
        // placed exactly on the fix.
        Marker start = map().getMarkers().get(0);
        assertEquals("Depart", start.getTitle());
        assertEquals(LAT, start.getPosition().latitude, 0);
        assertEquals(LNG, start.getPosition().longitude, 0);
    }

    @Test
    public void noStartIsRefused() throws Exception {
        openDashboard();
        activity.findViewById(R.id.btnPickupRequest).performClick();
        assertEquals("Veuillez renseigner l'adresse de depart", ShadowToast.getTextOfLatestToast());
        // Without a start, nothing is sent to the server.
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void rideRequestAsksTheDriverAndAcceptanceOpensTracking() throws Exception {
        putDriver("dr1", LAT + 0.02, LNG, "Karim", true);
        Client client = openDashboard();
        // a start other than the position
        choose(R.id.lnlFrom, "Grande Poste, Alger", LAT + 0.01, LNG);
        choose(R.id.lnlTo, "Rue Didouche Mourad, Alger", LAT + 0.09, LNG);
        idleUntil(() -> activity.findViewById(R.id.rideSmallDetail).isShown());

        activity.findViewById(R.id.btnPickupRequest).performClick();
        // The test waits for the push rather than for the stored request; by the time the push
        // exists, the request is expected to be stored as well.
        idleUntil(() -> !server.getPushes().isEmpty());
        Request stored = server.getRequests().get(0);
        assertEquals("requete.course", stored.getStatus());
        // Point ids have the form "lat:lng". The expectation concatenates the same double sums, so
        // the printed decimals match exactly.
        assertEquals((LAT + 0.01) + ":" + LNG, stored.getStartingPointUid());
        assertEquals((LAT + 0.09) + ":" + LNG, stored.getArrivalPointUid());
        assertEquals(client.getUid(), stored.getClientUid());
        Sender asked = server.getPushes().get(0);
        // The push goes to the token that putDriver registered for dr1 with the server.
        assertEquals("push-dr1", asked.getTo());
        assertEquals("requete.course", asked.getNotification().title);
        assertTrue(asked.getNotification().body.contains(stored.getUid()));
        // The notification body is JSON whose lastLocation carries the pickup point, not the
        // device fix.
        JsonObject pickup = new JsonParser().parse(asked.getNotification().body).getAsJsonObject();
        assertEquals(LAT + 0.01, pickup.getAsJsonObject("lastLocation").get("latitude").getAsDouble(), 0);

        // Plays the driver's acceptance. Its ids must come back as the tracking screen's extras,
        // and the dashboard must finish.
        push("requete.acceptee", "{\"courseUID\":\"" + stored.getUid() + "\",\"riderID\":\""
                + client.getUid() + "\",\"driverID\":\"dr1\"}");
        idleFor(100);
        Intent tracking = nextStarted(activity);
        assertEquals(DriverTrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals(stored.getUid(), tracking.getStringExtra("requestID"));
        assertEquals(client.getUid(), tracking.getStringExtra("riderID"));
        assertEquals("dr1", tracking.getStringExtra("driverID"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptedRideInTheDatabaseOpensTrackingOnce() throws Exception {
        Client client = openDashboard();
        for (int i = 1; i <= 2; i++) {
            // Each fix moves 0.001 degrees north after six seconds of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));  // past the updates' interval
            fix(LAT + i * 0.001, LNG);
        }
        // Empties the queue of started activities, so the checks below only see starts caused by
        // the database write.
        while (nextStarted(activity) != null) {
            continue;
        }
        Request accepted = new Request();
        accepted.setUid("c9");
        accepted.setStatus("requete.acceptee");
        accepted.setClientUid(client.getUid());
        // An accepted request for this client, written under "requetes", must open tracking
        // exactly once; the assertNull rules out a second start.
        FirebaseDatabase.getInstance().getReference("requetes").child("c9").setValue(accepted);
        idleFor(100);

        assertEquals(DriverTrackingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertNull(nextStarted(activity));
    }

    @Test
    public void rideRequestWithThePushSenderDownSaysItFailed() throws Exception {
        putDriver("dr1", LAT + 0.02, LNG, "Karim", true);
        openDashboard();
        chooseRide();
        // After this call, a ride request must end in the Errors.SENT_FAILED toast.
        RideTrackingTest.pushSenderDown(app);

        activity.findViewById(R.id.btnPickupRequest).performClick();
        idleUntil(() -> ShadowToast.showedToast(Errors.SENT_FAILED));
    }

    @Test
    public void noDriverWithinTheRadius() throws Exception {
        // The only driver is about 22 km away. The request is still stored (one request), but no
        // push goes out and the button returns to its idle label.
        putDriver("dr9", LAT + 0.2, LNG, "Nadir", true);    // 22 km away
        openDashboard();
        chooseRide();

        activity.findViewById(R.id.btnPickupRequest).performClick();
        idleUntil(() -> shown("Aucun chauffeur trouvé au alentour de vous !"));
        assertEquals(1, server.getRequests().size());
        assertTrue(server.getPushes().isEmpty());
        assertEquals("Trouver un chauffeur", text(R.id.btnPickupRequest));
    }

    @Test
    public void cancelAndRefusalResetTheScreen() throws Exception {
        // Two connected drivers, about 2.2 km north and south, so a second request can reach the
        // driver not yet asked.
        putDriver("dr1", LAT + 0.02, LNG, "Karim", true);
        putDriver("dr2", LAT - 0.02, LNG, "Samir", true);
        openDashboard();
        chooseRide();
        activity.findViewById(R.id.btnPickupRequest).performClick();
        idleUntil(() -> server.getPushes().size() == 1);
        assertEquals("Recherche en cours ...", text(R.id.btnPickupRequest));

        assertTrue(activity.findViewById(R.id.annulerRequette).isShown());
        activity.findViewById(R.id.annulerRequette).performClick();
        assertEquals("Trouver un chauffeur", text(R.id.btnPickupRequest));
        // past the wait for the driver's answer: nobody else is asked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        idleFor(300);
        // Still one push after the wait, so cancelling stopped any further driver from being
        // asked.
        assertEquals(1, server.getPushes().size());
        // a new request, sent to the driver not asked yet
        activity.findViewById(R.id.btnPickupRequest).performClick();
        idleUntil(() -> server.getPushes().size() == 2);
        // Each press of the button stores a new request on the server.
        assertEquals(2, server.getRequests().size());

        // A refusal with a null body must reset the screen: the small detail is hidden and the
        // search card is shown again.
        push("requete.refusee", null);
        idleFor(100);
        assertTrue(shown("Désolé, le chauffaur a rejetté votre demande !"));
        assertEquals("Trouver un chauffeur", text(R.id.btnPickupRequest));
        assertFalse(activity.findViewById(R.id.rideSmallDetail).isShown());
        assertTrue(activity.findViewById(R.id.searchCardView).isShown());
    }

    /** MainActivity with a stored connected client, location allowed, after a fix at LAT, LNG. */
    Client openDashboard() throws Exception {
        Client client = loggedInClient("+213555123456");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = open(new Intent(app, MainActivity.class));
        idleUntil(() -> MobileConstantes.BASE_FIRE != 0);
        fix(LAT, LNG);
        return client;
    }

    /** A location fix of the device. */
    void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Wall time and boot-clock time are stamped on the fix so that it reads as current.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Gives the location listeners time to handle the fix on the main looper.
        idleFor(300);
    }

    /** A driver as the driver app and the back end know it. */
    void putDriver(String uid, double lat, double lng, String name, boolean connected) {
        // Position under "drivers_geo" for the radius search; the completion result is ignored.
        new GeoFire(FirebaseDatabase.getInstance().getReference("drivers_geo"))
                .setLocation(uid, new GeoLocation(lat, lng), (key, error) -> { });
        // The phone set here is the one the first test expects to see next to the driver's name.
        Driver driver = new Driver(uid + "@mail.example", name, "secret", "+213555000000", null, "4", null);
        driver.setConnecte(connected);
        FirebaseDatabase.getInstance().getReference("drivers_available").child(uid).setValue(driver);
        // The server learns the driver together with the push token "push-" + uid, which the
        // request tests check as the push target.
        server.addDriver(uid, driver, "push-" + uid, true);
    }

    /** Opens the address search from the field and answers it as PredictionActivity does. */
    void choose(int field, String line, double lat, double lng) {
        activity.findViewById(field).performClick();
        Intent search = nextStarted(activity);
        // The chosen place is put in the static before the result arrives, so the dashboard reads
        // it on RESULT_OK without any data intent.
        DashboardFragment.PLACE_RETOUR = Place.builder().setName(line).setAddress(line)
                .setLatLng(new LatLng(lat, lng)).build();
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, null);
    }

    /** Start at the fix, destination 10 km north, ride priced. */
    void chooseRide() {
        choose(R.id.lnlFrom, "Place des Martyrs, Alger", LAT, LNG);
        choose(R.id.lnlTo, "Rue Didouche Mourad, Alger", LAT + 0.09, LNG);
        idleUntil(() -> activity.findViewById(R.id.rideSmallDetail).isShown());
    }

    /** A push delivered to the app's messaging service, as FCM does on the device. */
    static void push(String title, String body) {
        // A fresh service instance is built for each push. title and body go in as data entries,
        // and body may be null.
        Robolectric.buildService(FirebaseMessaging.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("client").addData("title", title).addData("body", body).build());
    }

    /** Shown as a Snackbar in the activity or as a Toast. */
    boolean shown(String text) {
        // Snackbar texts are found in the activity's window, and toasts through ShadowToast.
        return shownTexts(activity.getWindow()).contains(text) || ShadowToast.showedToast(text);
    }

    static Address address(String line, double lat, double lng) {
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    SupportMapFragment mapFragment() {
        // The map is a child of the fragment placed in fragment_container.
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentById(R.id.map);
    }

    GoogleMap map() {
        // The one-element array lets the callback store the map. If getMapAsync does not call back
        // before returning, the result is null.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment().getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    /** The device's geocoder: finds the test's addresses by position and by name. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {

        static final List<Address> KNOWN = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Matches an address within 1e-4 degrees of the position on both axes; max is not
            // applied.
            return KNOWN.stream().filter(a -> Math.abs(a.getLatitude() - lat) < 1e-4
                    && Math.abs(a.getLongitude() - lng) < 1e-4).collect(Collectors.toList());
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(KNOWN.stream().filter(a -> a.getAddressLine(0).toLowerCase(Locale.FRANCE)
                    .contains(name.toLowerCase(Locale.FRANCE))).collect(Collectors.toList()));
        }
    }
}
