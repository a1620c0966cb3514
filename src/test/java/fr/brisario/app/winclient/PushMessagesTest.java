/*
 * Tests of the FirebaseMessaging service, whose onMessageReceived is called directly on a service
 * built by Robolectric, as FCM would call it on a device. The "title" of each push names an event,
 * such as requete.acceptee or requete.fin.course, and its "body" carries JSON ids. The tests check
 * the single notification posted, the activity started, and static state in MobileConstantes such
 * as REQUEST_EN_COURS_UID, which some tests set beforehand. Events handled through a visible
 * screen need the dashboard or tracking screen open first. Others start an activity from the
 * application context, read back with shadowOf(app).
 */
package fr.brisario.app.winclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import fr.brisario.app.winclient.activity.DriverTrackingActivity;
import fr.brisario.app.winclient.activity.MainActivity;
import fr.brisario.app.winclient.activity.RateActivity;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.notification.FirebaseMessaging;
import fr.brisario.app.winclient.notification.SharedPrefManager;
import fr.brisario.app.winclient.service.ClientService;
import fr.brisario.app.winclient.utils.MobileConstantes;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Push messages delivered to the app's messaging service, as FCM does on the device. */
public class PushMessagesTest extends AppTestBase {

    /**
     * Ride c1, rider r1 and driver d1, the ids the dispatch passes on to the screens it opens.
     */
    private static final String IDS = "{\"courseUID\":\"c1\",\"riderID\":\"r1\",\"driverID\":\"d1\"}";

    private FirebaseMessaging service;

    @Before
    public void createService() {
        // create() runs onCreate, leaving the service as the system would before delivering a
        // message.
        service = Robolectric.buildService(FirebaseMessaging.class).create().get();
    }

    private void push(String title, String body) {
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("title", title).addData("body", body).build());
    }

    /** The app's system notification (always id 1, each replaces the last): its title and text. */
    private String shownNotification() {
        // Every push replaces the previous notification, so exactly one must be posted after any
        // number of pushes; zero or several fail the size check.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** A connected client whose profile is complete (MainActivity then shows pushed messages). */
    private void completeClient() throws Exception {
        Client client = loggedInClient("+213555000222");
        // setEntite overwrites the stored client, so the complete flag is in place before
        // MainActivity reads it.
        client.setComplete(true);
        new ClientService(app).setEntite(client);
    }

    /** MainActivity with its dashboard. */
    private MainActivity mainScreen() throws Exception {
        completeClient();
        MainActivity main = open(new Intent(app, MainActivity.class));
        // Lets the dashboard settle before a push arrives.
        idleFor(300);
        return main;
    }

    @Test
    public void acceptedRideOpensTrackingFromDashboard() throws Exception {
        MainActivity main = mainScreen();
        push("requete.acceptee", IDS);
        idleFor(100);
        // On acceptance the dashboard opens tracking with riderID and requestID from the body,
        // records c1 as the ride in progress, and finishes itself.
        Intent tracking = nextStarted(main);
        assertEquals(DriverTrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("r1", tracking.getStringExtra("riderID"));
        assertEquals("c1", tracking.getStringExtra("requestID"));
        assertEquals("c1", MobileConstantes.REQUEST_EN_COURS_UID);
        assertTrue(main.isFinishing());
        assertEquals("Course accepté / Le chauffeur a accepté la course", shownNotification());
    }

    @Test
    public void malformedBodyKeepsThePreviousIdsAndDispatchGoesOn() throws Exception {
        MainActivity main = mainScreen();
        push("requete.arrivee", IDS);
        // The body is not JSON, so parsing fails; the ids kept from the previous push are used,
        // and the acceptance still opens tracking for c1 and r1.
        push("requete.acceptee", "not json");
        idleFor(100);
        Intent tracking = nextStarted(main);
        assertEquals(DriverTrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("r1", tracking.getStringExtra("riderID"));
        assertEquals("c1", tracking.getStringExtra("requestID"));
    }

    @Test
    public void refusedRideIsNotifiedAndReachesDashboard() throws Exception {
        mainScreen();
        push("requete.refusee", IDS);
        idleFor(100);
        assertEquals("Course rejetté / Désolé, le chauffeur a rejetté la course", shownNotification());
        // no view has the focus: the dashboard tells it in a Toast
        assertEquals("Désolé, le chauffaur a rejetté votre demande !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledRideRestartsMainScreenWithTheMessage() throws Exception {
        completeClient();
        // Marked in progress so the cancellation has something to clear; no screen is open here,
        // so the restart is read from the application.
        MobileConstantes.REQUEST_EN_COURS_UID = "c1";
        push("requete.annulee", IDS);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly these two flags: MainActivity restarts in a fresh task, with the earlier screens
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertNull(MobileConstantes.REQUEST_EN_COURS_UID);
        assertEquals("Course annulée / Désolé, le chauffeur a annulé la course", shownNotification());

        // Opening the restart intent shows the dialog; its text differs in spelling from the
        // notification's.
        open(restart);
        List<String> dialog = shownTexts(ShadowDialog.getLatestDialog().getWindow());
        assertTrue(dialog.toString(), dialog.contains("Course annulée"));
        assertTrue(dialog.contains("Desolé, le chauffeur a annulé la course"));
    }

    @Test
    public void driverNoticesShowInTracking() throws Exception {
        loggedInClient("+213555000333");
        Activity tracking = open(new Intent(app, DriverTrackingActivity.class)
                .putExtra("riderID", "r1").putExtra("driverID", "d1").putExtra("requestID", "c1"));
        // Before any push the screen shows the approach notice; requete.arrivee replaces it, and
        // requete.course.commencee, whose body uses the keys ID and resquestUid, replaces it
        // again.
        assertTrue(shownTexts(tracking.getWindow()).contains("Votre chauffeur arrive bientôt"));
        push("requete.arrivee", IDS);
        idleFor(100);
        assertTrue(shownTexts(tracking.getWindow()).contains("Votre chauffeur est là"));
        assertEquals("Chauffeur est là / votre chauffeur est là", shownNotification());
        push("requete.course.commencee", "{\"ID\":\"r1\",\"resquestUid\":\"c1\"}");
        idleFor(100);
        assertTrue(shownTexts(tracking.getWindow()).contains("Votre course a commencé"));
    }

    @Test
    public void finishedRideOpensRating() {
        MobileConstantes.REQUEST_EN_COURS_UID = "c1";
        push("requete.fin.course", IDS);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("d1", rate.getStringExtra("driverID"));
        assertEquals("c1", rate.getStringExtra("courseUID"));
        // The whole body is also passed unparsed, under the extra name the service uses.
        assertEquals(IDS, rate.getStringExtra(""));
        assertNull(MobileConstantes.REQUEST_EN_COURS_UID);
        assertEquals("Fin de course / Merci pour votre course", shownNotification());
    }

    @Test
    public void otherMessageIsKeptAndNotified() {
        // With no title the stored title is "", not null.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("body", "sans titre").build());
        assertEquals("", MobileConstantes.REMOTE_MESSAGE_TITLE);
        // A title that names no event is kept with its body in MobileConstantes and notified under
        // a fixed title, with the message's title as text.
        push("Promo du week-end", "-20 % sur vos courses");
        assertEquals("Promo du week-end", MobileConstantes.REMOTE_MESSAGE_TITLE);
        assertEquals("-20 % sur vos courses", MobileConstantes.REMOTE_MESSAGE_BODY);
        assertEquals("WINN / Promo du week-end", shownNotification());
    }

    @Test
    public void newTokenIsSaved() {
        // The new token must be readable through SharedPrefManager right after the callback, with
        // no wait.
        service.onNewToken("jeton-42");
        assertEquals("jeton-42", SharedPrefManager.getInstance(app).getDeviceToken());
    }
}
