/*
 * Collects email, last name and first name for one step of a stepper form and, on Complete, asks
 * the server to create an account. The phone number comes from the static
 * Sep0Fragment.PHONE_NUMBER and cannot be edited. verifyStep gates the step by checking the fields
 * in order, and onSelected refreshes the phone and shows or hides the email field.
 * onCompleteClicked starts signUpWithEmail, whose asynchronous callback reports the result in a
 * dialog; after success it mails a welcome message and opens LoginActivity. When the static
 * LoginActivity.MODE_MOT_DE_PASSE_OUBLIE is true, email is hidden and not required, and Complete
 * does nothing.
 */
package fr.brisario.app.winclient.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import dmax.dialog.SpotsDialog;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.activity.LoginActivity;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.entite.Driver;
import fr.brisario.app.winclient.service.DriverService;
import fr.brisario.app.winclient.utils.FormValidationUtils;
import fr.brisario.app.winclient.utils.MobileConstantes;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;
import fr.brisario.app.winclient.utils.StRepCompte;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Sep1Fragment extends Fragment implements BlockingStep {

    /**
     * Reference to the "drivers" node of the Firebase Realtime Database, obtained in onCreateView.
     */
    DatabaseReference drivers;
    FirebaseDatabase firebaseDatabase;
    private FirebaseAuth auth;
    TextInputLayout emailInputLayout, telInputLayout;
    EditText nomTXT, prenomTXT, telTXT, emailTXT, codeTXT;
    TextView infosCodeTXT;
    String verificationId;
    /**
     * Spinner dialog that signUpWithEmail's callback dismisses on success, on a caught exception
     * and on network failure.
     */
    private AlertDialog waitingDialog;
    private DriverService driverService;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and helper objects are created here, so every other method assumes onCreateView
        // has already run. The phone field is filled from Sep0Fragment.PHONE_NUMBER and disabled,
        // so the user cannot change the number on this screen.
        View v = inflater.inflate(R.layout.step_un_fragment, container, false);
        auth = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        drivers = firebaseDatabase.getReference("drivers");
        driverService = new DriverService(getContext());
        waitingDialog = new SpotsDialog.Builder().setContext(getContext()).build();

        telTXT = v.findViewById(R.id.login_input_numclient);
        telTXT.setText(Sep0Fragment.PHONE_NUMBER);
        telTXT.setEnabled(false);
        emailTXT = v.findViewById(R.id.login_input_email);
        nomTXT = v.findViewById(R.id.login_input_nom);
        prenomTXT = v.findViewById(R.id.login_input_prenom);
        telInputLayout = v.findViewById(R.id.login_input_layout_tel);
        emailInputLayout = v.findViewById(R.id.login_input_layout_email);
        return v;
    }

    @Override
    public VerificationError verifyStep() {
        // Old errors are cleared first, so a message from an earlier attempt does not stay on a
        // field the user has since filled. Fields are checked in order: email, last name, first
        // name. The first blank one gets an error and the method returns a VerificationError with
        // an empty message; null means the step is valid. When MODE_MOT_DE_PASSE_OUBLIE is true,
        // email is skipped: a blank email with both names filled returns null.
        FormValidationUtils.clearErrors(emailTXT, nomTXT, prenomTXT);
        if (!LoginActivity.MODE_MOT_DE_PASSE_OUBLIE) {
            if (FormValidationUtils.isBlank(emailTXT)) {
                FormValidationUtils.setError(null, emailTXT, "Veuillez entrer votre email !");
                return new VerificationError("");
            }
        }

        if (FormValidationUtils.isBlank(nomTXT)) {
            FormValidationUtils.setError(null, nomTXT, "Veuillez entrer votre nom !");
            return new VerificationError("");
        }

        if (FormValidationUtils.isBlank(prenomTXT)) {
            FormValidationUtils.setError(null, prenomTXT, "Veuillez entrer votre prénom ! !");
            return new VerificationError("");
        }

        return null;
    }

    @Override
    public void onSelected() {
        // Runs each time the step is shown, so the phone is read again from
        // Sep0Fragment.PHONE_NUMBER in case it changed after onCreateView. Its layout also gets a
        // green background.
        telTXT.setText(Sep0Fragment.PHONE_NUMBER);
        telTXT.setEnabled(false);
        telInputLayout.setBackgroundColor(getResources().getColor(R.color.material_color_green_50));

        // The email field is hidden under the same flag that makes verifyStep skip the email
        // check, so the user is never asked for a field they cannot see.
        if (LoginActivity.MODE_MOT_DE_PASSE_OUBLIE) {
            emailInputLayout.setVisibility(View.GONE);
        } else {
            emailInputLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {

    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        // When MODE_MOT_DE_PASSE_OUBLIE is true, nothing happens: no progress is shown and no
        // request is sent. Otherwise progress is shown before the request, and each callback path
        // of signUpWithEmail hides it again.
        if (!LoginActivity.MODE_MOT_DE_PASSE_OUBLIE) {
            callback.getStepperLayout().showProgress("Operation en cours , veuillez patienter...");
            signUpWithEmail(callback);
        }
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Copies the form into a Driver and into the shared session map
     * MobileConstantes.APPLICATION_SESSION_KEY under the keys password, email, name, lastname and
     * phone. It then sends the values to the server through creerCompte. The session map is
     * written before the server answers, so it holds these values even if account creation then
     * fails.
     */
    private void signUpWithEmail(StepperLayout.OnCompleteClickedCallback callback) {
        Driver driver = new Driver();
        driver.setEmail(emailTXT.getText().toString());
        driver.setPassword("123456789");
        driver.setPhone(Sep0Fragment.PHONE_NUMBER);
        MobileConstantes.APPLICATION_SESSION_KEY.put("password", "123456789");
        MobileConstantes.APPLICATION_SESSION_KEY.put("email", emailTXT.getText().toString());
        MobileConstantes.APPLICATION_SESSION_KEY.put("name", nomTXT.getText().toString());
        MobileConstantes.APPLICATION_SESSION_KEY.put("lastname", prenomTXT.getText().toString());
        MobileConstantes.APPLICATION_SESSION_KEY.put("phone", Sep0Fragment.PHONE_NUMBER);

        Gson gson = new Gson();
        String userJSONString = gson.toJson(driver);
        JSONObject jsonObject = null;
        try {
            new JsonParser().parse(userJSONString).getAsJsonObject();
            jsonObject = new JSONObject(userJSONString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody par_BODY = RequestBody.create(MediaType.parse("application/octet-stream"),
                jsonObject.toString());

        // creer un compte
        JsonObject paramsObject = new JsonObject();
        // The request that is sent is this Gson JsonObject. It is built straight from the current
        // field text, not from the Driver above.
        paramsObject.addProperty("email", emailTXT.getText().toString());
        paramsObject.addProperty("name", nomTXT.getText().toString());
        paramsObject.addProperty("lastname", prenomTXT.getText().toString());
        paramsObject.addProperty("phone", Sep0Fragment.PHONE_NUMBER);
        paramsObject.addProperty("password", "123456789");
        // enqueue returns at once, and the result arrives later in onResponse or onFailure. Any
        // follow-up, such as hiding progress or navigating, must happen inside these callbacks.
        ApiService.getSimpleClient().creerCompte(paramsObject).enqueue(new Callback<StRepCompte>() {
            @Override
            public void onResponse(Call<StRepCompte> call, Response<StRepCompte> response) {
                // Progress is hidden first, so the stepper is usable again whichever branch
                // follows.
                callback.getStepperLayout().hideProgress();
                try {

                    // Success needs the Boolean error flag to be present and false. A null or true
                    // flag falls to the else branch, which shows the server's message. A null body
                    // throws inside this try and ends in the catch below with a generic message.
                    StRepCompte repCompte = response.body();
                    if (repCompte.getError() != null && !repCompte.getError()) {
                        waitingDialog.dismiss();
                        callback.getStepperLayout().hideProgress();
                        driver.setConnecte(true);

                        // On success, navigation waits until the user presses the positive button;
                        // it does not happen when the dialog appears.
                        new MaterialDialog.Builder(getActivity())
                                .title("NOTIFICATION")
                                .content("Votre compte à été créé avec succès")
                                .itemsCallbackSingleChoice(
                                        -1,
                                        (dialog, view, which, text) -> {
                                            return true;
                                        })
                                .positiveText("FERMER")
                                .onPositive((dialog, which) -> {
                                    try {

                                        // HTML welcome body, sent to the email address typed on
                                        // this step.
                                        String messageTexte = "";
                                        messageTexte += "<br/>";
                                        messageTexte += "<h2>Nous sommes heureux de vous compter parmi nous !  </h2>";
                                        messageTexte += "<ul>";
                                        messageTexte += "<li>Visitez notre site : http://www.site.example </li>";
                                        messageTexte += "<li>مرحبا بكم و شكرا لإستعمالكم التطبيق. </li>";
                                        messageTexte += "<li>زوروا موقعنا : http://www.site.example. </li>";
                                        messageTexte += "</ul>";
                                        messageTexte += "<br/>";
                                        messageTexte += "<i>Merci </i>:";

                                        // The mail is sent before LoginActivity starts, and both
                                        // calls share one try. An exception from sendMail
                                        // therefore skips the navigation, and the empty catch
                                        // ignores it.
                                        MobileFonctionUtils.sendMail("", emailTXT.getText().toString(),
                                                "BIENVENUE SUR WINN", messageTexte);


                                        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an
                                        // existing LoginActivity in the task. The boolean extra
                                        // compte_ok is set to true.
                                        Intent intent = new Intent(getContext(), LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("compte_ok", true);
                                        startActivity(intent);
                                    } catch (Exception ex) {
                                    }
                                })
                                .show();
                    } else {
                        // Server-side refusal: the dialog shows repCompte.getMessage(). The user
                        // stays on this step with the form as typed, and progress was already
                        // hidden at the top of onResponse.
                        new MaterialDialog.Builder(getActivity())
                                .title("NOTIFICATION")
                                .content(repCompte.getMessage())
                                .itemsCallbackSingleChoice(
                                        -1,
                                        (dialog, view, which, text) -> {
                                            return true;
                                        })
                                .positiveText("FERMER")
                                .onPositive((dialog, which) -> {
                                })
                                .show();
                    }
                } catch (Exception ex) {
                    // Also reached when the body is null or when building a dialog throws; both
                    // indicators are hidden so the user can try again.
                    waitingDialog.dismiss();
                    callback.getStepperLayout().hideProgress();
                    MobileFonctionUtils.affichierInFos(getView(), "Une erreur s'est produite durant l'operation !, Veuillez réessayer");
                }
            }

            @Override
            public void onFailure(Call<StRepCompte> call, Throwable t) {
                // Network or request failure: both indicators are hidden and a generic message is
                // shown. Nothing else changes, so pressing Complete again resends the same form.
                waitingDialog.dismiss();
                callback.getStepperLayout().hideProgress();
                MobileFonctionUtils.affichierInFos(getView(), "Une erreur s'est produite durant l'operation !, Veuillez réessayer");
            }
        });

    }

}
