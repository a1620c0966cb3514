/*
 * Exercises MainActivity for a client already stored on the device, with the inherited server
 * field answering the app's calls. Each test first sets up server and local state: stored client,
 * push token, pushed message, ride in progress or SOS number. It then opens the screen and idles
 * the main looper until asynchronous results land before asserting. The private helpers at the end
 * act as user gestures: tapping a drawer row by its label and clicking a view found by its text.
 * They also skip the permission-prompt intents the dashboard starts, so assertions see only the
 * app's own screens.
 */
package fr.brisario.app.winclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import fr.brisario.app.winclient.AppTestBase;
import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.Request;
import fr.brisario.app.winclient.fragment.MessageFragment;
import fr.brisario.app.winclient.fragment.PaymentFragment;
import fr.brisario.app.winclient.fragment.TripHistoryFragment;
import fr.brisario.app.winclient.service.AppConfigurationService;
import fr.brisario.app.winclient.service.ClientService;
import fr.brisario.app.winclient.utils.MobileConstantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a connected client: start, drawer, logout, toolbar actions. */
public class MainScreenTest extends AppTestBase {

    private static final String PHONE = "+213555444333";

    /** Header, topic, push token to the server and locally, profile prompt. */
    @Test
    public void startShowsClientSendsPushTokenAndAsksToCompleteProfile() throws Exception {
        Client client = loggedInClient(PHONE);
        // This is the app's own messaging service, named in full because the imported Firebase
        // class has the same simple name. It receives the token before the screen exists, and the
        // test then waits for the screen to send it to the server and save it in the app
        // configuration.
        Robolectric.buildService(fr.brisario.app.winclient.notification.FirebaseMessaging.class).create().get()
                .onNewToken("jeton-appareil-1");
        MainActivity main = open(new Intent(app, MainActivity.class));

        // The drawer is opened without animation and idled so its header views are laid out and
        // their texts reach shownTexts.
        main.result.getDrawerLayout().openDrawer(main.result.getSlider(), false);
        idleFor(50);
        assertTrue(shownTexts(main.getWindow()).contains("Amine Benali"));
        assertTrue(shownTexts(main.getWindow()).contains("amine@mail.example"));
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("message_client"));
        idleUntil(() -> "jeton-appareil-1".equals(new AppConfigurationService(app).getAppConfiguration().getFireBaseToken()));
        assertEquals("jeton-appareil-1", server.getPushToken(client.getUid()));

        // This client was never marked complete, so the latest dialog is the profile prompt, and
        // confirming it opens ProfilActivity.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(prompt.getWindow()).contains("Veuillez completer votre profil"));
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(ProfilActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    /** A complete profile shows the pushed message; the ride in progress reopens tracking. */
    @Test
    public void startShowsPushedMessageAndRestoresRideInProgress() throws Exception {
        Client client = loggedInClient(PHONE);
        // Marking the profile complete and storing it again keeps the profile prompt away, so the
        // latest dialog is the pushed message.
        client.setComplete(true);
        new ClientService(app).setEntite(client);
        // Gson's lenient parsing accepts the unquoted keys and single quotes; driverUid, latDest,
        // lngDest and etat reappear as the tracking screen's extras.
        Request ride = new Gson().fromJson("{uid:'course-7', status:'requete.acceptee', clientUid:'" + client.getUid()
                + "', driverUid:'chauffeur-3', latDest:36.75, lngDest:3.06, etat:'en route'}", Request.class);
        server.setRideInProgress(client.getUid(), ride);
        // The data message arrives before the screen opens, and the screen shows its title and
        // body in a dialog once it starts.
        Robolectric.buildService(fr.brisario.app.winclient.notification.FirebaseMessaging.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("client").addData("title", "Promo du week-end")
                        .addData("body", "-20% sur vos courses").build());

        MainActivity main;
        synchronized (server) {  // the server answers after the menu is built, as over a slow network
            main = open(new Intent(app, MainActivity.class));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(message.getWindow()).contains("Promo du week-end"));
        assertTrue(shownTexts(message.getWindow()).contains("-20% sur vos courses"));

        // The ride lookup finishes asynchronously: the test waits until the app records the ride's
        // uid in the shared MobileConstantes field, then idles 100 ms more so the menu update can
        // run.
        idleUntil(() -> "course-7".equals(MobileConstantes.REQUEST_EN_COURS_UID));
        idleFor(100);
        assertTrue(main.toolbar.getMenu().findItem(R.id.action_go_to_course).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_go_to_course);
        Intent tracking = nextScreen(main);
        assertEquals(DriverTrackingActivity.class.getName(), tracking.getComponent().getClassName());
        // Each extra comes from the returned ride: the client uid as riderID, driverUid as
        // driverID, and the destination as boxed Doubles compared with zero tolerance because they
        // pass through unchanged.
        assertEquals(client.getUid(), tracking.getStringExtra("riderID"));
        assertEquals("chauffeur-3", tracking.getStringExtra("driverID"));
        assertEquals(36.75, (Double) tracking.getSerializableExtra("latDest"), 0);
        assertEquals(3.06, (Double) tracking.getSerializableExtra("lngDest"), 0);
        assertEquals("en route", tracking.getStringExtra("etat"));
    }

    /** Without a stored client (a push opens it after logout) the screen still opens. */
    @Test
    public void startWithoutStoredClient() throws Exception {
        loggedInClient(PHONE);
        // The local client is removed just before opening, so the drawer is built with no stored
        // client; a non-empty item list and an activity not finishing are the passing conditions.
        new ClientService(app).supprimer();
        MainActivity main = open(new Intent(app, MainActivity.class));
        idleFor(300);
        assertTrue(main.result.getDrawerItems().size() > 0);
        assertFalse(main.isFinishing());
    }

    /** Each drawer entry opens its fragment (with its title) or its screen. */
    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        loggedInClient(PHONE);
        MainActivity main = open(new Intent(app, MainActivity.class));
        // The permission prompt the dashboard starts is drained first, so each later nextScreen
        // sees only what the drawer taps start.
        drainStarted(main);

        tap(main, "Courses");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TripHistoryFragment);
        assertEquals("Courses", main.toolbar.getTitle().toString());
        tap(main, "Paiement");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PaymentFragment);
        // The entry is labelled "Paiement" but the toolbar title becomes "Moyen de payement", so a
        // title need not equal its entry's name.
        assertEquals("Moyen de payement", main.toolbar.getTitle().toString());
        tap(main, "Code Promo");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MessageFragment);

        tap(main, "Profil");
        assertEquals(ProfilActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        tap(main, "CGU");
        assertEquals(PolitikActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        tap(main, "Besion d'aide ?");
        assertEquals(AideActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        // This entry wraps a plain-text ACTION_SEND in a chooser, so the shared intent is read
        // from the chooser's EXTRA_INTENT.
        tap(main, "Parrainer");
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
    }

    /** The sticky logout entry signs out, forgets the local client and opens login. */
    @Test
    public void logoutSignsOutAndOpensLogin() throws Exception {
        loggedInClient(PHONE);
        // A Firebase sign-in gives logout a current user to clear, so the null check after logout
        // proves something.
        signInFirebase(PHONE);
        MainActivity main = open(new Intent(app, MainActivity.class));
        drainStarted(main);

        // The logout entry sits in the drawer's sticky footer, outside the adapter that tap
        // searches, so it is found by its text and clicked through clickText.
        assertTrue(clickText(main.result.getStickyFooter(), "Se deconnecter"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(new ClientService(app).getClient());
        assertEquals(LoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** SOS asks the server for the number and offers to dial it. */
    @Test
    public void sosOffersToDialTheServersNumber() throws Exception {
        loggedInClient(PHONE);
        server.setSos("+213770001122");
        MainActivity main = open(new Intent(app, MainActivity.class));
        drainStarted(main);

        shadowOf(main).clickMenuItem(R.id.action_sos);
        // The dialog appears only after the server returns the number, so the test waits for a
        // MaterialDialog showing that title instead of taking the latest dialog at once.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && shownTexts(ShadowDialog.getLatestDialog().getWindow()).contains("Appel SOS"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+213770001122", dial.getDataString());
    }

    /** A push token update with a session the server refuses stores nothing and says "Erreur token". */
    @Test
    public void refusedTokenUpdateShowsTokenError() throws Exception {
        Client client = loggedInClient(PHONE);
        FirebaseMessagingService push = Robolectric.buildService(
                fr.brisario.app.winclient.notification.FirebaseMessaging.class).create().get();
        push.onNewToken("jeton-appareil-1");
        MainActivity main = open(new Intent(app, MainActivity.class));
        AppConfigurationService configurations = new AppConfigurationService(app);
        idleUntil(() -> "jeton-appareil-1".equals(configurations.getAppConfiguration().getFireBaseToken()));

        // A new device token, then a session the server no longer knows.
        push.onNewToken("jeton-appareil-2");
        // The session is expired after the new token arrives, so the update that
        // updateTokenToServer sends is refused.
        expireSession();
        main.updateTokenToServer();
        idleUntil(() -> ShadowToast.showedToast("Erreur token"));
        // After the refusal both the server and the app configuration still hold the first token,
        // so the second token was saved nowhere.
        assertEquals("jeton-appareil-1", server.getPushToken(client.getUid()));
        assertEquals("jeton-appareil-1", configurations.getAppConfiguration().getFireBaseToken());
    }

    /** "go to course" without a ride in progress says so and opens nothing. */
    @Test
    public void goToCourseWithoutRideSaysNone() throws Exception {
        loggedInClient(PHONE);
        MainActivity main = open(new Intent(app, MainActivity.class));
        // Idling 300 ms gives the startup calls time to finish, so the click meets a settled state
        // with no ride recorded.
        idleFor(300);
        drainStarted(main);

        shadowOf(main).clickMenuItem(R.id.action_go_to_course);
        assertTrue(ShadowToast.showedToast("Aucune course en cours"));
        // The queue was drained before the click, so null here means the click started nothing,
        // tracking screen included.
        assertNull(nextStarted(main));
    }

    /** Taps the drawer entry of that name, as the drawer's click on its row does. */
    private static void tap(MainActivity main, String name) {
        // The position stays -1 when no row matches, and if labels repeat the loop keeps the last
        // match.
        int position = -1;
        for (int i = 0; i < main.result.getAdapter().getItemCount(); i++) {
            Object item = main.result.getAdapter().getItem(i);
            // String.valueOf turns the holder's CharSequence into a String so equals compares text
            // and not object types.
            if (item instanceof Nameable && name.equals(String.valueOf(((Nameable) item).getName().getText()))) {
                position = i;
            }
        }
        // Passing true fires the drawer's item click listener as a real tap does, and the idle
        // lets the fragment change or screen start run.
        main.result.setSelectionAtPosition(position, true);
        idleFor(100);
    }

    /** Clicks the clickable view that holds the text. */
    private static boolean clickText(View view, String text) {
        // Only a TextView whose full text equals the label matches; partial matches are ignored.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // From the matching label the walk climbs through parent views to the first one with a
            // click listener, since the label itself may have none while its row does.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        // The search is depth-first and stops at the first click made; false means no text matched
        // or no ancestor had a listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The next started screen of the app, past the system's permission prompt. */
    private static Intent nextScreen(MainActivity main) {
        // Permission-prompt intents name no component, so the loop skips them and returns the
        // first intent naming a class, or null once none remain.
        Intent next = nextStarted(main);
        while (next != null && next.getComponent() == null) {
            next = nextStarted(main);
        }
        return next;
    }

    /** Forgets what the screen started so far (the dashboard's permission prompt). */
    private static void drainStarted(MainActivity main) {
        // Each call removes one started intent, so the empty loop body runs until the queue is
        // empty.
        while (nextStarted(main) != null) {
            continue;
        }
    }

    /** Signs in to Firebase with the SMS code sent to the phone, as the sign-up steps do. */
    private static void signInFirebase(String phone) {
        // A one-element array lets the anonymous callback pass the verification id back out.
        final String[] id = new String[1];
        // A null activity is passed with a 60-second timeout; only onCodeSent matters to this
        // helper, so the other callbacks are left empty.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }
                });
        // The code is sent asynchronously, so the looper is idled until the callback has stored
        // the id.
        idleUntil(() -> id[0] != null);
        // The credential pairs the verification id with the last SMS code sent to that phone;
        // signing in with it should set the current user at once, which the assertion checks.
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id[0], PhoneAuthProvider.getLastSmsCode(phone)));
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);
    }
}
