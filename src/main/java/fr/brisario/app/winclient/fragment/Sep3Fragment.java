/*
 * Collects the vehicle brand, model, colour, year and number for the stored client as one stepper
 * step, with no network call. The brand list comes from MobileUtils.LIST_MARQUE and is shown in a
 * spinner through MarqueAdapter. verifyStep reads the chosen brand label into the brand field and
 * checks every input. onNextClicked copies the values into the Client, saves it through
 * ClientService and advances. onNextClicked relies on verifyStep having run first, since only
 * verifyStep sets brand.
 */
package fr.brisario.app.winclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.adapter.MarqueAdapter;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.model.Marque;
import fr.brisario.app.winclient.service.ClientService;
import fr.brisario.app.winclient.utils.FormValidationUtils;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;
import fr.brisario.app.winclient.utils.MobileUtils;

public class Sep3Fragment extends Fragment implements BlockingStep {

    private Client client;

    private EditText modeleTXT, anneeTXT, couleurTXT, numeroVehiculeTXT;

    private ClientService clientService;
    private Spinner spnMarque;
    /**
     * Set by verifyStep and read by onNextClicked; it is null until verifyStep runs.
     */
    String brand;
    MarqueAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.step_trois_fragment, container, false);

        clientService = new ClientService(getActivity());
        client = clientService.getClient();
        spnMarque = v.findViewById(R.id.spnMarque);
        modeleTXT = v.findViewById(R.id.login_input_modele);
        anneeTXT = v.findViewById(R.id.login_input_annee);
        numeroVehiculeTXT = v.findViewById(R.id.login_input_matricule);
        couleurTXT = v.findViewById(R.id.login_input_coueur);

        // The spinner shows MobileUtils.LIST_MARQUE through MarqueAdapter; verifyStep casts the
        // selected item to Marque to read its label.
        adapter = new MarqueAdapter(getContext(), MobileUtils.LIST_MARQUE);
        spnMarque.setAdapter(adapter);
        spnMarque.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spnMarque.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return v;
    }


    @Override
    public VerificationError verifyStep() {

        // The brand is checked first and reported with affichierErreur, because a Spinner has no
        // error field of its own. The text fields follow in the order model, colour, year, number,
        // and the first blank one ends the check.
        FormValidationUtils.clearErrors(modeleTXT, couleurTXT, anneeTXT, numeroVehiculeTXT);

        // Label of the selected Marque, or an empty string when nothing is selected.
        brand = spnMarque.getSelectedItem() != null ? ((Marque)spnMarque.getSelectedItem()).getLabel() : "";

        // Rejects an empty label and the placeholder entry. The comparison ignores case, so
        // "FAITES VOTRE CHOIX" is rejected as well.
        if (brand.isEmpty() || "Faites votre choix".equalsIgnoreCase(brand)) {
            MobileFonctionUtils.affichierErreur(getContext(), "Veuillez sélectionner la marque !");
            return new VerificationError("");
        }

        if (FormValidationUtils.isBlank(modeleTXT)) {
            FormValidationUtils.setError(null, modeleTXT, "Veuillez entrer le modele!");
            return new VerificationError("");
        }
        if (FormValidationUtils.isBlank(couleurTXT)) {
            FormValidationUtils.setError(null, couleurTXT, "Veuillez entrer la couleur!");
            return new VerificationError("");
        }
        if (FormValidationUtils.isBlank(anneeTXT)) {
            FormValidationUtils.setError(null, anneeTXT, "Veuillez entrer l'année!");
            return new VerificationError("");
        }
        if (FormValidationUtils.isBlank(numeroVehiculeTXT)) {
            FormValidationUtils.setError(null, numeroVehiculeTXT, "Veuillez entrer le matricule du véhicule!");
            return new VerificationError("");
        }

        return null;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // The year is stored as typed text; nothing here checks that it is a number.
        client.setVehiculeMarque(brand);
        client.setVehiculeModele(modeleTXT.getText().toString());
        client.setVehiculeCouleur(couleurTXT.getText().toString());
        client.setVehiculeAnnee(anneeTXT.getText().toString());
        client.setVehiculeNum(numeroVehiculeTXT.getText().toString());
        // The Client is saved locally and the stepper advances immediately, with no request to the
        // server.
        clientService.setEntite(client);
        // Calling showProgress and then hideProgress leaves no progress visible when the next step
        // opens.
        callback.getStepperLayout().showProgress(null);
        callback.getStepperLayout().hideProgress();
        callback.goToNextStep();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        // Shows progress only; this method neither saves the Client nor hides the progress.
        callback.getStepperLayout().showProgress("Operation en cours , veuillez patienter...");
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

}
