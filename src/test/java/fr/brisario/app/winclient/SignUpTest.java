/*
 * Robolectric tests of InscriptionActivity's three-step stepper: phone number, SMS code, then
 * identity. The screen is reached from StartActivity for sign-up or from LoginActivity's
 * forgotten-password button. toIdentityStep walks the first two steps with the code
 * PhoneAuthProvider reports, and step finds each step's view by its fragment class. The tests
 * check the account created on the server, the confirmation dialog and mail, and the handover to
 * LoginActivity, which logs in by itself. They also check that refused input leaves the stepper on
 * the same step and not in progress.
 */
package fr.brisario.app.winclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;
import com.stepstone.stepper.StepperLayout;

import fr.brisario.app.winclient.activity.InscriptionActivity;
import fr.brisario.app.winclient.activity.LoginActivity;
import fr.brisario.app.winclient.activity.MainActivity;
import fr.brisario.app.winclient.activity.StartActivity;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.fragment.Sep0Fragment;
import fr.brisario.app.winclient.fragment.Sep12Fragment;
import fr.brisario.app.winclient.fragment.Sep1Fragment;
import fr.brisario.app.winclient.service.ClientService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up through the stepper (phone, SMS code, identity), and its forgotten-password mode. */
public class SignUpTest extends AppTestBase {

    @Test
    public void signUpCreatesTheAccountAndLogsIn() throws Exception {
        StartActivity start = open(new Intent(app, StartActivity.class));
        start.findViewById(R.id.btnInscription).performClick();
        // Opens the intent StartActivity actually started, so the test follows real navigation.
        InscriptionActivity inscription = open(nextStarted(start));
        String number = toIdentityStep(inscription, "555123456");

        View identity = step(inscription, 2);
        ((EditText) identity.findViewById(R.id.login_input_email)).setText("amine@mail.example");
        ((EditText) identity.findViewById(R.id.login_input_nom)).setText("Benali");
        ((EditText) identity.findViewById(R.id.login_input_prenom)).setText("Amine");
        stepper(inscription).getCompleteButton().performClick();
        // Creation is asynchronous; the confirmation MaterialDialog is the sign that the server
        // answered.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(dialog.getWindow()).contains("Votre compte à été créé avec succès"));
        Client created = server.getClientByPhone(number);
        assertEquals("Benali", created.getNom());
        assertEquals("Amine", created.getPrenom());

        // The positive button sends the confirmation mail to the typed email and starts
        // LoginActivity with compte_ok set to true.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> !server.getMails().isEmpty());
        assertEquals("amine@mail.example", server.getMails().get(0).get("to").getAsString());
        Intent login = nextStarted(inscription);
        assertTrue(login.getBooleanExtra("compte_ok", false));

        LoginActivity loginActivity = open(login);
        // With compte_ok, LoginActivity logs in with the new account and opens MainActivity, with
        // nothing typed.
        idleUntil(loginActivity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(loginActivity).getComponent().getClassName());
        Client stored = new ClientService(app).getClient();
        assertTrue(stored.isConnecte());
        assertEquals(created.getUid(), stored.getUid());
    }

    @Test
    public void phoneStepRefusesBlankAndTakenNumbers() throws Exception {
        InscriptionActivity inscription = open(new Intent(app, InscriptionActivity.class));
        StepperLayout stepper = stepper(inscription);
        EditText tel = step(inscription, 0).findViewById(R.id.login_input_numclient);
        String code = ((CountryCodePicker) step(inscription, 0).findViewById(R.id.ccp)).getSelectedCountryCode();

        // Spaces only count as blank: the field shows its error, the step stays at 0, and no SMS
        // code exists for the number blank digits would give.
        tel.setText("  ");
        stepper.getNextButton().performClick();
        idleFor(300);
        assertEquals("Veuillez entrer votre numéro de téléphone !", String.valueOf(tel.getError()));
        assertEquals(0, stepper.getCurrentStepPosition());
        assertNull(PhoneAuthProvider.getLastSmsCode("+" + code));

        // Makes the number already taken, so step 0 must refuse it with a toast before any SMS is
        // sent.
        loggedInClient("+" + code + "555123456");
        tel.setText("555123456");
        stepper.getNextButton().performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Un compte existe déjà avec ce numero !", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        assertEquals(0, stepper.getCurrentStepPosition());
        assertNull(PhoneAuthProvider.getLastSmsCode("+" + code + "555123456"));

        // a number that the phone check refuses: said, and the step can be tried again
        tel.setText("55512x456");
        // After the refusal the stepper is not in progress, so the step can be tried again.
        stepper.getNextButton().performClick();
        idleUntil(() -> "Le format du numéro de téléphone est incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, stepper.getCurrentStepPosition());
        assertFalse(stepper.isInProgress());
    }

    @Test
    public void wrongSmsCodeCanBeTypedAgain() throws Exception {
        InscriptionActivity inscription = open(new Intent(app, InscriptionActivity.class));
        StepperLayout stepper = stepper(inscription);
        ((EditText) step(inscription, 0).findViewById(R.id.login_input_numclient)).setText("555123456");
        stepper.getNextButton().performClick();
        idleUntil(() -> stepper.getCurrentStepPosition() == 1);
        EditText code = step(inscription, 1).findViewById(R.id.code_input_password);
        // The number is read as Sep0Fragment stored it; removing spaces gives the form the SMS
        // code is recorded under.
        String sent = PhoneAuthProvider.getLastSmsCode(Sep0Fragment.PHONE_NUMBER.replace(" ", ""));

        // Chosen to differ from the code sent: "111111" if that code is "000000", otherwise
        // "000000".
        code.setText(sent.equals("000000") ? "111111" : "000000");
        stepper.getNextButton().performClick();
        idleFor(300);
        // A wrong code keeps step 1 and clears progress; typing the right code then moves to step
        // 2.
        assertEquals(1, stepper.getCurrentStepPosition());
        assertFalse(stepper.isInProgress());
        code.setText(sent);
        stepper.getNextButton().performClick();
        idleUntil(() -> stepper.getCurrentStepPosition() == 2);
    }

    @Test
    public void leavingBeforeTheAnswerStillShowsIt() throws Exception {
        // Built through a controller so the screen can be destroyed while the server's answer is
        // still pending.
        ActivityController<InscriptionActivity> screen = Robolectric.buildActivity(InscriptionActivity.class).setup();
        View phoneStep = step(screen.get(), 0);
        // The number already has an account, so the awaited answer is the "already exists"
        // refusal.
        createAccount("+" + ((CountryCodePicker) phoneStep.findViewById(R.id.ccp)).getSelectedCountryCode() + "555123456");
        ((EditText) phoneStep.findViewById(R.id.login_input_numclient)).setText("555123456");
        stepper(screen.get()).getNextButton().performClick();
        // The toast must still appear after destroy, so the answer's handling does not depend on
        // the screen being alive.
        screen.pause().stop().destroy();
        idleUntil(() -> "Un compte existe déjà avec ce numero !".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgottenPasswordNeedsNoEmail() throws Exception {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btnForget).performClick();
        InscriptionActivity inscription = open(nextStarted(login));
        toIdentityStep(inscription, "555123456");

        View identity = step(inscription, 2);
        // In forgotten-password mode the email field is hidden, and completing with it blank must
        // set no error on it.
        assertEquals(View.GONE, identity.findViewById(R.id.login_input_layout_email).getVisibility());
        ((EditText) identity.findViewById(R.id.login_input_nom)).setText("Benali");
        ((EditText) identity.findViewById(R.id.login_input_prenom)).setText("Amine");
        stepper(inscription).getCompleteButton().performClick();
        idleFor(300);
        assertNull(((EditText) identity.findViewById(R.id.login_input_email)).getError());
        // The step ends with progress cleared.
        assertFalse(stepper(inscription).isInProgress());
    }

    /** Types the digits on the phone step, then the SMS code received; returns the full number. */
    private String toIdentityStep(InscriptionActivity inscription, String digits) {
        StepperLayout stepper = stepper(inscription);
        View phoneStep = step(inscription, 0);
        ((EditText) phoneStep.findViewById(R.id.login_input_numclient)).setText(digits);
        stepper.getNextButton().performClick();
        idleUntil(() -> stepper.getCurrentStepPosition() == 1);

        // "+", the picker's code and the digits with no separator, the form under which the SMS
        // code is recorded.
        String number = "+" + ((CountryCodePicker) phoneStep.findViewById(R.id.ccp)).getSelectedCountryCode() + digits;
        ((EditText) step(inscription, 1).findViewById(R.id.code_input_password))
                .setText(PhoneAuthProvider.getLastSmsCode(number));
        stepper.getNextButton().performClick();
        idleUntil(() -> stepper.getCurrentStepPosition() == 2);
        return number;
    }

    private static StepperLayout stepper(InscriptionActivity inscription) {
        return inscription.findViewById(R.id.stepperLayout);
    }

    /** The view of the stepper's step at that position. */
    private static View step(InscriptionActivity inscription, int position) {
        // Positions map 0 to Sep0Fragment, 1 to Sep12Fragment and 2 to Sep1Fragment; a position
        // outside 0 to 2 throws ArrayIndexOutOfBoundsException. The view of the first matching
        // fragment is returned, or null when none is attached.
        Class<?> type = new Class<?>[]{Sep0Fragment.class, Sep12Fragment.class, Sep1Fragment.class}[position];
        for (Fragment fragment : inscription.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }
}
