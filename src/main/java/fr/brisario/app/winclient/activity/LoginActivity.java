/*
 * Signs a client in by phone number through a chain of asynchronous steps. Each step starts the
 * next one from its callback. First verification asks the app server whether an account exists.
 * Then sendCode runs Firebase phone verification by SMS, and signInWithPhoneAuthCredential signs
 * in to Firebase. After that, connexion logs in to the server and stores the tokens. Last,
 * infosUser fetches the profile, saves it with the tokens, and opens MainActivity. completedPhone
 * and codeDeVerification carry state between button clicks and callbacks, and waitingDialog is
 * shared by several steps. A "compte_ok" extra skips the SMS steps and goes straight to connexion.
 */
package fr.brisario.app.winclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import dmax.dialog.SpotsDialog;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.app.AppController;
import fr.brisario.app.winclient.entite.AppConfiguration;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.service.AppConfigurationService;
import fr.brisario.app.winclient.service.ClientService;
import fr.brisario.app.winclient.utils.FormValidationUtils;
import fr.brisario.app.winclient.utils.MobileConstantes;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;
import fr.brisario.app.winclient.utils.StRepCompte;
import fr.brisario.app.winclient.utils.StRepConnexion;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    /**
     * This is a static flag, so it lives beyond one instance. Every onCreate resets it to false,
     * and the forgot button sets it to true before opening InscriptionActivity.
     */
    public static Boolean MODE_MOT_DE_PASSE_OUBLIE = false;
    private FirebaseAuth auth;

    EditText telTXT;

    EditText motDePasseTXT;

    Button btnLogin;
    Button btnSuivant;
    TextInputLayout login_input_layout_password;
    /**
     * Holds the full international number built when Suivant is clicked. It is reused later as the
     * server username after Firebase sign-in succeeds.
     */
    String completedPhone = "";
    /**
     * Holds the Firebase verification id, which is set only in onCodeSent or
     * onCodeAutoRetrievalTimeOut. It stays null until one of those runs, and the login button
     * builds its credential from it.
     */
    private String codeDeVerification;
    CountryCodePicker ccp;
    private ClientService clientService;
    /**
     * The verification, sendCode and connexion steps share this spinner. infosUser replaces it
     * with a ProgressDialog, so later dismiss calls act on that new dialog.
     */
    private AlertDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Reset on each creation, so a fresh login screen always starts outside forgot-password
        // mode.
        MODE_MOT_DE_PASSE_OUBLIE = false;
        clientService = new ClientService(this);
        auth = FirebaseAuth.getInstance();
        waitingDialog = new SpotsDialog.Builder().setContext(this).setMessage("Verification de votre numero ...").build();

        telTXT = findViewById(R.id.login_input_numclient);
        motDePasseTXT = findViewById(R.id.login_input_password);
        btnLogin = findViewById(R.id.btnLogin);
        btnSuivant = findViewById(R.id.btnSuivant);
        login_input_layout_password = findViewById(R.id.login_input_layout_password);
        Button btnForget = findViewById(R.id.btnForget);
        ccp = findViewById(R.id.ccp);
        // The picker now reads the carrier number from this field. The validity listener below is
        // empty, so an invalid number is not blocked here.
        ccp.registerCarrierNumberEditText(telTXT);

        ccp.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
            @Override
            public void onValidityChanged(boolean isValidNumber) {
            }
        });
        //Connexion directe après la création d'un compte
        if (getIntent().getBooleanExtra("compte_ok", false)) {
            try {
                // Logs in with the phone stored under "phone" in the session map and the same
                // fixed password value the SMS path uses. If that entry is missing, connexion
                // throws a NullPointerException on the null username before sending anything, and
                // this catch absorbs it.
                connexion(MobileConstantes.APPLICATION_SESSION_KEY.get("phone"), "123456789");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        btnSuivant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FormValidationUtils.clearErrors(telTXT);
                if (FormValidationUtils.isBlank(telTXT)) {
                    FormValidationUtils.setError(null, telTXT, "Veuillez entrer votre numéro de téléphone !");

                } else {

                    // Example: country code 33 with the field text "612345678" gives
                    // "+33612345678". The field text is appended exactly as typed; verification
                    // trims only the ends, and connexion removes inner whitespace later.
                    completedPhone = "+" + ccp.getSelectedCountryCode() + telTXT.getText();
                    verification(completedPhone);
                }

            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FormValidationUtils.clearErrors(motDePasseTXT);
                if (FormValidationUtils.isBlank(motDePasseTXT)) {
                    FormValidationUtils.setError(null, motDePasseTXT, "Veuillez entrer le code recu par SMS !");

                } else {

                    //Construction de l'identifiant Firebase à partir du code reçu par SMS
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(codeDeVerification, motDePasseTXT.getText().toString());

                    // The credential above pairs codeDeVerification with the typed code, so this
                    // only works after Firebase has reported a sent code or a timeout.
                    signInWithPhoneAuthCredential(credential);


                }

            }
        });
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Réinitialisation du mot de pass - En passant par la creation d'un nouveau compte pour cela

                Intent intent = new Intent(LoginActivity.this, InscriptionActivity.class);
                // The flag is set before startActivity, so InscriptionActivity sees true as soon
                // as it starts. The login screen stays on the back stack.
                LoginActivity.MODE_MOT_DE_PASSE_OUBLIE = true;
                startActivity(intent);
            }
        });

    }


    /**
     * Posts {"phone": trimmed number} to verifierCompte. Only a response whose error flag is true
     * moves on to the SMS step. A false flag, a null body or a network failure shows a toast and
     * stops.
     */
    private void verification(String phone) {
        //Verification du numéro sur notre serveur:
        waitingDialog.show();

        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("phone", phone.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }


        Call<StRepCompte> call = ApiService.getSimpleClient().verifierCompte(jsonObject);
        call.enqueue(new Callback<StRepCompte>() {
            @Override
            public void onResponse(@NonNull Call<StRepCompte> call, @NonNull Response<StRepCompte> response) {

                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }

                StRepCompte repCompte = response.body();

                if (repCompte != null) {

                    // The server's error flag is treated as "account found". For example,
                    // error=false produces the not-found toast and returns, while error=true calls
                    // sendCode.
                    if (!repCompte.getError()) {

                        Toast.makeText(AppController.getInstance(), "Désolé, nous n'avons pas trouvé de  compte avec ce numero !", Toast.LENGTH_LONG).show();
                        return;

                    } else {

                        try {
                            //Verification du numéro par firebase:
                            sendCode(phone);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }


                    }

                } else {
                    waitingDialog.dismiss();
                    Toast.makeText(AppController.getInstance(), "Connexion impossible. Re-vérifiez vos informations saisies!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<StRepCompte> call, @NonNull Throwable t) {
                try {
                    if (waitingDialog != null) {
                        waitingDialog.dismiss();
                    }

                    Toast.makeText(AppController.getInstance(), "Connexion impossible. Erreur au niveau du serveur !", Toast.LENGTH_LONG).show();

                } catch (Exception exception) {
                    exception.printStackTrace();
                }


            }

        });

    }

    /**
     * Asks Firebase to verify the number, with a 60-second window for automatic SMS retrieval and
     * callbacks tied to this activity. Automatic verification signs in directly after a one-second
     * delay. A failure shows the error and goes back to the number step. A sent code or a timeout
     * stores the verification id and shows the code field for manual entry.
     */
    private void sendCode(String phoneNumber) {
        waitingDialog.setMessage("Verification de votre numero");
        waitingDialog.show();

        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, LoginActivity.this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // The SMS code can be null when Firebase verifies the number without reading an
                // SMS, so the runnable below checks it before using it.
                final String code = phoneAuthCredential.getSmsCode();
                //Traitement du code après une seconde
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        waitingDialog.dismiss();
                        // When a code is present, it fills the code field, locks the number and
                        // signs in with the credential Firebase already built. Otherwise the code
                        // field is hidden and the number can be edited again.
                        if (code != "" && code != null) {

                            login_input_layout_password.setVisibility(View.VISIBLE);
                            motDePasseTXT.setText(code);
                            telTXT.setEnabled(false);
                            handler.removeCallbacks(this);
                            signInWithPhoneAuthCredential(phoneAuthCredential);

                        } else {
                            login_input_layout_password.setVisibility(View.GONE);
                            telTXT.setEnabled(true);


                        }
                    }
                };
                // Waits one second before showing the code and signing in.
                handler.postDelayed(runnable, 1000);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                waitingDialog.dismiss();
                MobileFonctionUtils.affichierErreur(LoginActivity.this, e.getMessage());
                login_input_layout_password.setVisibility(View.GONE);
                // Goes back to the number step: the code field and login button are hidden, and
                // Suivant is shown.
                btnLogin.setVisibility(View.GONE);
                btnSuivant.setVisibility(View.VISIBLE);

            }

            @Override
            public void onCodeAutoRetrievalTimeOut(@NonNull String s) {
                waitingDialog.dismiss();
                // After a timeout the id is kept, so a code typed by hand can still build a
                // credential.
                codeDeVerification = s;
                try {
                    telTXT.setEnabled(true);
                    login_input_layout_password.setVisibility(View.VISIBLE);
                    btnLogin.setVisibility(View.VISIBLE);
                    // Unlike onCodeSent, this leaves Suivant visible, so the user can ask for a
                    // new code as well as type one.
                    btnSuivant.setVisibility(View.VISIBLE);
                } catch (Exception exception) {
                }

            }

            @Override
            public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                waitingDialog.dismiss();

                // This id is what the login button combines with the typed code.
                codeDeVerification = s;
                telTXT.setEnabled(true);
                login_input_layout_password.setVisibility(View.VISIBLE);
                btnLogin.setVisibility(View.VISIBLE);
                // Suivant is hidden while a code is pending, so only the login action stays
                // available.
                btnSuivant.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Signs in to Firebase under its own dialog, separate from waitingDialog. If it succeeds and a
     * current user exists, it continues to connexion using completedPhone. A failed result whose
     * exception is an invalid credential shows a wrong-code message. The failure listener shows
     * the same message for any exception.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential phoneAuthCredential) {


        AlertDialog myDialog = new SpotsDialog.Builder().setContext(this).setMessage("Verification du code").build();
        myDialog.show();


        // The listener is scoped to this activity, so the Task API drops it when the activity
        // stops.
        auth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                myDialog.dismiss();
                if (task.isSuccessful() && task.getResult() != null) {

                    // connection de l'utilisateur
                    if (auth.getCurrentUser() != null) {
                        // The server login uses the number from the Suivant click as username and
                        // the same fixed password value as the compte_ok path.
                        connexion(completedPhone, "123456789");

                    }
                } else {
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        MobileFonctionUtils.affichierErreur(getCurrentFocus(), "Le code confirmation n'est pas correcte");

                    }
                }
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                MobileFonctionUtils.affichierErreur(getCurrentFocus(), "Le code confirmation n'est pas correcte");

            }
        });

    }

    /**
     * Sends a JSON body with username and password, both stripped of all whitespace, to the
     * connexion endpoint. On success it saves token and refresh_token in the session map and then
     * calls infosUser. An error flag, a null body or a failure shows an error message.
     */
    private void connexion(String username, String password) {

        JSONObject jsObject = new JSONObject();
        try {

            // Example: "+33 6 12 34" becomes "+3361234", because \s+ matches every run of spaces,
            // tabs or newlines.
            jsObject.put("username", username.replaceAll("\\s+", ""));
            jsObject.put("password", password.replaceAll("\\s+", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The body is sent as raw JSON text with an application/json media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsObject.toString());

        Call<StRepConnexion> call = ApiService.getSimpleClient().connexion(requestBody);
        call.enqueue(new Callback<StRepConnexion>() {
            @Override
            public void onResponse(@NonNull Call<StRepConnexion> call, @NonNull Response<StRepConnexion> response) {

                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }

                StRepConnexion repConnexion = response.body();

                if (repConnexion != null) {
                    if (repConnexion.isError()) {
                        MobileFonctionUtils.affichierErreur(getCurrentFocus(), "Connexion impossible. Re-vérifiez vos informations saisies !");
                    } else {
                        // The tokens are stored before infosUser runs, so its success path can
                        // copy them from the session map into AppConfiguration.
                        MobileConstantes.APPLICATION_SESSION_KEY.put("token", repConnexion.getToken());
                        MobileConstantes.APPLICATION_SESSION_KEY.put("refresh_token", repConnexion.getRefreshToken());
                        try {
                            // This username is only trimmed, so it keeps inner spaces, unlike the
                            // value sent above. The password is passed on unchanged.
                            infosUser(repConnexion.getToken(), username.trim(), password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                } else {
                    MobileFonctionUtils.affichierErreur(getCurrentFocus(), "Connexion impossible. Re-vérifiez vos informations saisies!");
                }
            }

            @Override
            public void onFailure(@NonNull Call<StRepConnexion> call, @NonNull Throwable t) {
                try {
                    if (waitingDialog != null) {
                        waitingDialog.dismiss();
                    }

                    MobileFonctionUtils.affichierErreur(getCurrentFocus(), "Erreur au niveau du serveur");
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });

    }

    /**
     * Fetches the profile with a client authenticated by the token. It merges the profile with any
     * local client, marks it connected and saves it. Then it saves the session tokens into
     * AppConfiguration and opens MainActivity.
     */
    private void infosUser(String token, String username, String password) {
        // This replaces the shared dialog field, so any later dismiss through waitingDialog
        // targets this ProgressDialog.
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setMessage("Recuperation des informations utilisateurs ...");
        // A touch outside the dialog does not close it while the profile loads.
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.show();

        Call<Client> call = ApiService.getCusAuthenticatedClient(this, token).getUser();
        call.enqueue(new Callback<Client>() {
            @Override
            public void onResponse(@NonNull Call<Client> call, @NonNull Response<Client> response) {
                waitingDialog.dismiss();
                Client client = response.body();

                if (client != null) {
                    // When a local client exists, its id, version, password and phone override the
                    // server's values, so the saved record keeps the local identity.
                    Client clientLocal = clientService.getClient();
                    if (clientLocal != null) {
                        client.setId(clientLocal.getId());
                        client.setVersion(clientLocal.getVersion());
                        client.setPassword(clientLocal.getPassword());
                        client.setPhone(clientLocal.getPhone());
                    } else {
                        // With no local client, the phone and password are taken from the login
                        // call instead.
                        client.setPhone(username);
                        client.setPassword(password);

                    }
                    client.setConnecte(true);
                    clientService.setEntite(client);

                    AppConfigurationService appConfigurationService = new AppConfigurationService(LoginActivity.this);
                    AppConfiguration appConfiguration;
                    // Reuses the stored configuration if there is one; otherwise a new
                    // configuration is created.
                    if (appConfigurationService.getAppConfiguration() != null) {
                        appConfiguration = appConfigurationService.getAppConfiguration();

                    } else {
                        appConfiguration = new AppConfiguration();
                    }
                    // Both tokens are read back from the session map where connexion put them.
                    appConfiguration.setToken(MobileConstantes.APPLICATION_SESSION_KEY.get("token"));
                    appConfiguration.setRefreshToken(MobileConstantes.APPLICATION_SESSION_KEY.get("refresh_token"));
                    // The Firebase token is set to null on every successful login.
                    appConfiguration.setFireBaseToken(null);
                    appConfigurationService.setEntite(appConfiguration);


                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // CLEAR_TOP together with finish means Back from MainActivity does not return
                    // to the login screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                } else {
                    MobileFonctionUtils.affichierErreur(getCurrentFocus(), "Connexion impossible. Re-vérifiez vos informations saisies !");

                }
            }

            @Override
            public void onFailure(@NonNull Call<Client> call, @NonNull Throwable t) {
                // A network failure dismisses the dialog and shows a server error. A null body in
                // onResponse shows the credentials error instead.
                waitingDialog.dismiss();
                MobileFonctionUtils.affichierErreur(getCurrentFocus(), "Erreur au niveau du serveur");

            }

        });

    }
}
