/*
 * Stepper step that loads the stored Client and, on Complete, marks it complete and saves it
 * through ClientService. Its verifyStep returns a new VerificationError on every call, whatever
 * the step's state.
 */
package fr.brisario.app.winclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.service.ClientService;

public class Sep4Fragment extends Fragment implements BlockingStep {

    private EditText completemntAdresseTXT, villeTXT, codePostalTXT, adresseTXT;

    private ClientService clientService;
    private Client client;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.step_quatre_fragment, container, false);

        clientService = new ClientService(getActivity());
        // The Client loaded here is the object that onCompleteClicked later marks complete and
        // saves.
        client = clientService.getClient();

        return v;
    }

    @Override
    public VerificationError verifyStep() {

        // No input is checked; every call returns an error with an empty message.
        return new VerificationError("");
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {

    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        // The complete flag is saved through setEntite before the progress indicator appears.
        client.setComplete(true);
        clientService.setEntite(client);

        callback.getStepperLayout().showProgress("Operation en cours , veuillez patienter...");

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }
}
