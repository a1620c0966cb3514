/*
 * Robolectric tests of ProfilActivity's two-step StepperLayout. On step 0, Next saves the email
 * and address to the server and to the client cached by ClientService before moving to step 1. On
 * step 1, a photo comes back from a chooser and the complete button uploads it, marks the profile
 * complete and finishes. Each test starts from a client made by loggedInClient, whose email the
 * form shows prefilled. Refused input is checked by field errors, toasts and the stepper's
 * position and progress state.
 */
package fr.brisario.app.winclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.stepstone.stepper.StepperLayout;

import java.io.File;
import java.nio.file.Files;

import fr.brisario.app.winclient.activity.ProfilActivity;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.service.ClientService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The profile stepper, identity then photo. */
public class ProfileTest extends AppTestBase {

    @Test
    public void identityThenPhotoCompleteTheProfile() throws Exception {
        Client client = loggedInClient("+213555000601");
        ProfilActivity profil = open(new Intent(app, ProfilActivity.class));
        StepperLayout stepper = profil.findViewById(R.id.stepperLayout);
        EditText email = profil.findViewById(R.id.login_input_email);
        // Prefilled from the stored client before any typing.
        assertEquals("amine@mail.example", email.getText().toString());

        email.setText("amine.benali@mail.example");
        ((EditText) profil.findViewById(R.id.login_input_adresse)).setText("12 rue Didouche Mourad, Alger");
        stepper.getNextButton().performClick();
        // The step changes only after the server accepted the update, so waiting on position 1
        // also waits for the save checked below.
        idleUntil(() -> stepper.getCurrentStepPosition() == 1);
        Client onServer = server.getClientByPhone("+213555000601");
        assertEquals("amine.benali@mail.example", onServer.getEmail());
        assertEquals("12 rue Didouche Mourad, Alger", onServer.getAdresse());
        assertEquals("amine.benali@mail.example", new ClientService(app).getClient().getEmail());

        profil.findViewById(R.id.btnPicture).performClick();
        // btnPicture starts a chooser for a result; the test answers it itself with a file Uri, as
        // a gallery app would.
        ShadowActivity.IntentForResult chooser = shadowOf(profil).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Every byte value from 0 to 255 once, so any truncation or re-encoding of the upload
        // fails the array comparison.
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        File photo = new File(app.getCacheDir(), "galerie.jpg");
        Files.write(photo.toPath(), bytes);
        shadowOf(profil).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        stepper.getCompleteButton().performClick();
        idleUntil(profil::isFinishing);
        // The image is stored as "<uid>.jpg", and the same name, not a full URL, becomes the
        // client's avatarUrl.
        assertArrayEquals(bytes, server.getImage(client.getUid() + ".jpg"));
        Client stored = new ClientService(app).getClient();
        assertTrue(stored.isComplete());
        assertEquals(client.getUid() + ".jpg", stored.getAvatarUrl());
    }

    @Test
    public void refusedUpdateIsToldAndClearsTheProgress() throws Exception {
        loggedInClient("+213555000603");
        // The session is made invalid before the screen opens, so the save on Next is refused: a
        // toast, the stepper kept at 0, and its progress cleared so the user can try again.
        expireSession();
        ProfilActivity profil = open(new Intent(app, ProfilActivity.class));
        StepperLayout stepper = profil.findViewById(R.id.stepperLayout);

        stepper.getNextButton().performClick();
        idleUntil(() -> ShadowToast.showedToast("Connexion impossible. Veuillez recommencer"));
        assertEquals(0, stepper.getCurrentStepPosition());
        assertFalse(stepper.isInProgress());
    }

    @Test
    public void blankEmailAndMissingPhotoAreRefused() throws Exception {
        Client client = loggedInClient("+213555000602");
        ProfilActivity profil = open(new Intent(app, ProfilActivity.class));
        StepperLayout stepper = profil.findViewById(R.id.stepperLayout);
        EditText email = profil.findViewById(R.id.login_input_email);

        // Whitespace only counts as blank; the error is set at once and the step does not move.
        email.setText("  ");
        stepper.getNextButton().performClick();
        assertEquals("Veuillez entrer votre email !", email.getError().toString());
        assertEquals(0, stepper.getCurrentStepPosition());

        email.setText("amine@mail.example");
        stepper.getNextButton().performClick();
        idleUntil(() -> stepper.getCurrentStepPosition() == 1);
        stepper.getCompleteButton().performClick();
        // With no photo chosen the refusal is immediate, the screen stays open, and nothing is
        // uploaded under the client's image name.
        assertEquals("Veuiller renseigner une photo !", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        assertFalse(profil.isFinishing());
        assertNull(server.getImage(client.getUid() + ".jpg"));
    }
}
