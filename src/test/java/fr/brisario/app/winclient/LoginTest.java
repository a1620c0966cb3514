/*
 * Robolectric tests of LoginActivity's two-stage login. The user types the national digits and
 * taps btnSuivant, which asks the server for the account and sends an SMS code. Then the password
 * field and btnLogin appear in place of btnSuivant. The full number is rebuilt as "+", the
 * CountryCodePicker's selected code and the digits, the form under which accounts are created and
 * PhoneAuthProvider.getLastSmsCode reports the code sent. Success is judged by the next started
 * activity, the client stored by ClientService and a session token the API accepts; refusals by
 * field errors and toasts.
 */
package fr.brisario.app.winclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import fr.brisario.app.winclient.activity.LoginActivity;
import fr.brisario.app.winclient.activity.MainActivity;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.service.AppConfigurationService;
import fr.brisario.app.winclient.service.ClientService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Login by phone number and SMS code. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginWithSmsCodeStoresClientAndOpensMain() throws Exception {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        // No separator between the parts: the picker's code followed directly by 555123456, after
        // a leading "+".
        String number = "+" + ((CountryCodePicker) login.findViewById(R.id.ccp)).getSelectedCountryCode() + "555123456";
        createAccount(number);

        ((EditText) login.findViewById(R.id.login_input_numclient)).setText("555123456");
        login.findViewById(R.id.btnSuivant).performClick();
        // The second stage shows only after the server found the account and the code was sent,
        // which happens asynchronously.
        idleUntil(() -> login.findViewById(R.id.btnLogin).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_input_layout_password).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btnSuivant).getVisibility());

        ((EditText) login.findViewById(R.id.login_input_password)).setText(PhoneAuthProvider.getLastSmsCode(number));
        login.findViewById(R.id.btnLogin).performClick();
        // The activity finishes itself once login succeeds, so waiting on that also waits for the
        // session to be saved.
        idleUntil(login::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        Client stored = new ClientService(app).getClient();
        assertTrue(stored.isConnecte());
        assertEquals(server.getClientByPhone(number).getUid(), stored.getUid());
        // the stored session token is one the server accepts
        String token = new AppConfigurationService(app).getAppConfiguration().getToken();
        // Calls the authenticated API with the saved token and compares uids, which proves the
        // session is usable and not merely stored.
        assertEquals(stored.getUid(), ApiService.getCusAuthenticatedClient(app, token).getUser().execute().body().getUid());
    }

    @Test
    public void loginRefusesBlankOrUnknownPhoneAndWrongCode() throws Exception {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        EditText tel = login.findViewById(R.id.login_input_numclient);
        String number = "+" + ((CountryCodePicker) login.findViewById(R.id.ccp)).getSelectedCountryCode() + "555123456";

        // With an empty field the error is set at once, with no request; the 300 ms wait then
        // shows that no toast followed.
        login.findViewById(R.id.btnSuivant).performClick();
        assertEquals("Veuillez entrer votre numéro de téléphone !", String.valueOf(tel.getError()));
        idleFor(300);
        assertNull(ShadowToast.getTextOfLatestToast());

        tel.setText("555123456");
        login.findViewById(R.id.btnSuivant).performClick();
        // For an unknown number the server's refusal comes as a toast, no SMS code is sent to that
        // number, and btnLogin stays GONE.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Désolé, nous n'avons pas trouvé de  compte avec ce numero !", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        assertNull(PhoneAuthProvider.getLastSmsCode(number));
        assertEquals(View.GONE, login.findViewById(R.id.btnLogin).getVisibility());

        // The same screen is retried once the account exists, so a refused number must leave
        // btnSuivant usable.
        createAccount(number);
        login.findViewById(R.id.btnSuivant).performClick();
        idleUntil(() -> login.findViewById(R.id.btnLogin).getVisibility() == View.VISIBLE);
        // Chosen to differ from the code sent: if the sent code is "000000" the test types
        // "111111", otherwise "000000".
        String wrong = PhoneAuthProvider.getLastSmsCode(number).equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.login_input_password)).setText(wrong);
        login.findViewById(R.id.btnLogin).performClick();
        idleFor(500);
        // no view has the focus under Robolectric: the message comes as a toast, not a snackbar
        assertEquals("Le code confirmation n'est pas correcte", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the screen open, starts nothing, and leaves the stored client
        // disconnected.
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
        assertFalse(new ClientService(app).estConnecte());
    }

    @Test
    public void sessionRefusedAfterTheSmsCodeIsTold() throws Exception {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        String number = "+" + ((CountryCodePicker) login.findViewById(R.id.ccp)).getSelectedCountryCode() + "555123456";
        // Unlike createAccount, the account is made here through the API with a password of its
        // own; even with the right SMS code, the screen must refuse the session.
        JsonObject account = new JsonObject();
        account.addProperty("phone", number);
        account.addProperty("password", "autre-mot-de-passe");
        ApiService.getSimpleClient().creerCompte(account).execute();

        ((EditText) login.findViewById(R.id.login_input_numclient)).setText("555123456");
        login.findViewById(R.id.btnSuivant).performClick();
        idleUntil(() -> login.findViewById(R.id.btnLogin).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(PhoneAuthProvider.getLastSmsCode(number));
        login.findViewById(R.id.btnLogin).performClick();
        // showedToast matches any toast shown so far, not only the latest one.
        idleUntil(() -> ShadowToast.showedToast("Connexion impossible. Re-vérifiez vos informations saisies !"));
        assertFalse(login.isFinishing());
        assertFalse(new ClientService(app).estConnecte());
    }
}
