/*
 * Checks the app's entry path under Robolectric, with the main looper advanced by hand so timed
 * posts run only when the test allows. The splash screen hands over to StartActivity after a fixed
 * delay and finishes. The start screen's buttons open login or sign-up. A boot broadcast for a
 * stored client starts StartActivity, which forwards straight to MainActivity.
 */
package fr.brisario.app.winclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import fr.brisario.app.winclient.activity.InitActivity;
import fr.brisario.app.winclient.activity.InscriptionActivity;
import fr.brisario.app.winclient.activity.LoginActivity;
import fr.brisario.app.winclient.activity.MainActivity;
import fr.brisario.app.winclient.activity.StartActivity;
import fr.brisario.app.winclient.service.BootReceiver;

import org.junit.Test;

/** Splash, then StartActivity, then MainActivity for a stored client, else login or sign-up. */
public class StartTest extends AppTestBase {

    @Test
    public void splashLeadsToChoiceOfLoginOrSignUp() throws Exception {
        Activity splash = open(new Intent(app, InitActivity.class));
        // The two idles bound the splash delay: after 2900 ms nothing has started, and 100 ms
        // later (3000 ms in all) StartActivity has started and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent start = nextStarted(splash);
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        StartActivity startActivity = open(start);
        assertTrue(shownTexts(startActivity.getWindow()).contains("Se connecter"));
        startActivity.findViewById(R.id.btnConnexion).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(startActivity).getComponent().getClassName());

        // The flag is set before the tap so the assertion afterwards shows that the sign-up button
        // resets it to false.
        LoginActivity.MODE_MOT_DE_PASSE_OUBLIE = true;
        startActivity.findViewById(R.id.btnInscription).performClick();
        assertEquals(InscriptionActivity.class.getName(), nextStarted(startActivity).getComponent().getClassName());
        assertFalse(LoginActivity.MODE_MOT_DE_PASSE_OUBLIE);
    }

    @Test
    public void storedClientGoesOnToMainScreenAlsoAfterBoot() throws Exception {
        loggedInClient("+213555000111");
        // The receiver is called directly with the boot action and starts the activity from the
        // application context, so the intent must carry FLAG_ACTIVITY_NEW_TASK.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        StartActivity startActivity = open(start);
        // With a stored client the start screen finishes during creation and forwards to
        // MainActivity instead of waiting on its buttons.
        assertTrue(startActivity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(startActivity).getComponent().getClassName());
    }
}
