/*
 * Lets the user edit the stored client's email, last name, first name and address as one stepper
 * step, saving the changes on the server before moving on. The Client is loaded once from
 * ClientService in onCreateView, and each onSelected refills the form from it. verifyStep requires
 * email, last name and first name. onNextClicked copies the form into that same Client and calls
 * updateProfil with the token from AppConfiguration. The stepper advances only after the server
 * accepts the update, and only then is the Client written back through ClientService.
 */
package fr.brisario.app.winclient.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.app.AppController;
import fr.brisario.app.winclient.entite.AppConfiguration;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.service.AppConfigurationService;
import fr.brisario.app.winclient.service.ClientService;
import fr.brisario.app.winclient.utils.FormValidationUtils;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;
import fr.brisario.app.winclient.utils.StRepCompte;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Sep2Fragment extends Fragment implements BlockingStep {

    private EditText nomTXT, prenomTXT, emailTXT, phoneTXT, adresseTXT;

    private ClientService clientService;
    /**
     * One instance is shown in onSelected, changed in onNextClicked and saved in updateProfil. Its
     * phone is displayed but never edited here.
     */
    private Client client;

    TextInputLayout telInputLayout;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.step_deux_fragment, container, false);

        // Both the views and the Client must exist before onSelected runs, because onSelected
        // reads both.
        clientService = new ClientService(getActivity());
        client = clientService.getClient();

        telInputLayout = v.findViewById(R.id.layout_input_tel);
        phoneTXT = v.findViewById(R.id.login_input_tel);
        emailTXT = v.findViewById(R.id.login_input_email);
        nomTXT = v.findViewById(R.id.login_input_nom);
        prenomTXT = v.findViewById(R.id.login_input_prenom);
        adresseTXT = v.findViewById(R.id.login_input_adresse);


        return v;
    }


    @Override
    public VerificationError verifyStep() {

        // The address is never checked, so it may be left empty. Checking stops at the first blank
        // field, in the order email, last name, first name; returning null lets the stepper call
        // onNextClicked.
        FormValidationUtils.clearErrors(emailTXT, nomTXT, prenomTXT);

        if (FormValidationUtils.isBlank(emailTXT)) {
            FormValidationUtils.setError(null, emailTXT, "Veuillez entrer votre email !");
            return new VerificationError("");
        }

        if (FormValidationUtils.isBlank(nomTXT)) {
            FormValidationUtils.setError(null, nomTXT, "Veuillez entrer votre nom !");

            return new VerificationError("");
        }

        if (FormValidationUtils.isBlank(prenomTXT)) {
            FormValidationUtils.setError(null, prenomTXT, "Veuillez entrer votre prénom !");
            return new VerificationError("");

        }

        return null;
    }

    @Override
    public void onSelected() {


        // Each time the step is shown, every field is overwritten from the stored Client, so text
        // typed earlier and not accepted is replaced by the Client's values. The phone field is
        // disabled and drawn with a disabled background.
        telInputLayout.setBackground(getResources().getDrawable(R.drawable.background_edittext_disable));
        phoneTXT.setText(client.getPhone());
        phoneTXT.setEnabled(false);

        emailTXT.setText(client.getEmail());
        nomTXT.setText(client.getNom());
        prenomTXT.setText(client.getPrenom());
        adresseTXT.setText(client.getAdresse());
    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // Progress shown here is hidden in both callbacks of updateProfil.
        callback.getStepperLayout().showProgress("Operation en cours , veuillez patienter...");

        // Edits go into the in-memory Client before the request is sent. After a failure the
        // Client already holds them, but they are not written through ClientService.
        client.setNom(nomTXT.getText().toString());
        client.setPrenom(prenomTXT.getText().toString());
        client.setEmail(emailTXT.getText().toString());
        // A null Editable gives an empty address.
        client.setAdresse(adresseTXT.getText()!=null?adresseTXT.getText().toString() : "");

        // The token stored in AppConfiguration authenticates the profile request.
        AppConfiguration appConfiguration = (new AppConfigurationService(getActivity())).getAppConfiguration();

        updateProfil(client, appConfiguration.getToken(), callback);

    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }


    // mise a jour profil

    private void updateProfil(final Client client, String token, final StepperLayout.OnNextClickedCallback callback) {
        // JSON keys use the server's field names: the Client's nom and prenom are sent as name and
        // lastname.
        JsonObject paramsObject = new JsonObject();
        paramsObject.addProperty("email", client.getEmail());
        paramsObject.addProperty("phone", client.getPhone());
        paramsObject.addProperty("name", client.getNom());
        paramsObject.addProperty("lastname", client.getPrenom());
        paramsObject.addProperty("address", client.getAdresse());

        // Modal dialog that tapping outside cannot close; both callbacks dismiss it before doing
        // anything else.
        final AlertDialog waitingDialog = new ProgressDialog(getActivity());
        waitingDialog.setMessage("Mise à jour en cours ...");
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.show();


        ApiService.getCusAuthenticatedClient(getActivity(), token).profil(paramsObject).enqueue(new Callback<StRepCompte>() {
            @Override
            public void onResponse(@NonNull Call<StRepCompte> call, @NonNull Response<StRepCompte> response) {
                waitingDialog.dismiss();
                StRepCompte repon = response.body();
                // Success needs a non-null body whose error flag is false. In that case the Client
                // is saved with setEntite and the stepper moves on; otherwise the user stays on
                // this step and sees an error.
                if (repon != null && !repon.getError()) {
                    //on met à jour l'utilisateur
                    clientService.setEntite(client);
                    // The stepper's progress is cleared before goToNextStep, so it does not carry
                    // over to the next step.
                    callback.getStepperLayout().showProgress(null);
                    callback.getStepperLayout().hideProgress();
                    callback.goToNextStep();
                } else {
                    callback.getStepperLayout().hideProgress();
                    MobileFonctionUtils.affichierErreur(AppController.getInstance(), "Connexion impossible. Veuillez recommencer");
                }

            }

            @Override
            public void onFailure(@NonNull Call<StRepCompte> call, @NonNull Throwable t) {
                // Network failure: nothing is saved locally and the step does not change.
                waitingDialog.dismiss();
                callback.getStepperLayout().hideProgress();
                MobileFonctionUtils.affichierErreur(AppController.getInstance(), "Erreur au niveau du serveur");

            }
        });
    }
}
