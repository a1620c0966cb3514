package fr.brisario.app.winclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import fr.brisario.app.winclient.activity.InitActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not a test): launches the launcher activity with the server
 * stand-in running on this machine, lets the splash pass, follows the screens it opens and prints
 * the screen it reaches. With -Dstart.client=stored a connected client is stored first.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        if ("stored".equals(System.getProperty("start.client"))) {
            loggedInClient("+213555123456");
        }
        Activity activity = open(new Intent(app, InitActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next;
        // follow the app's own screens (a system screen such as the permission prompt has no component)
        while ((next = nextStarted(activity)) != null && next.getComponent() != null) {
            activity = open(next);
        }
        idleFor(2000);
        System.out.println("\n=== " + activity.getClass().getSimpleName() + " (server stand-in at "
                + app.getSharedPreferences("server_settings", 0).getString("backend", "") + ")");
        for (String text : shownTexts(activity.getWindow())) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  --- dialogue:");
            for (String text : shownTexts(dialog.getWindow())) {
                System.out.println("  " + text);
            }
        }
        System.out.println();
    }
}
