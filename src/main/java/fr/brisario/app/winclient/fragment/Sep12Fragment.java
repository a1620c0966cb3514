/*
 * Runs the code step that follows the number step of the sign-up stepper. It shows the number from
 * Sep0Fragment read-only, prefills the code field with any auto-retrieved code, and locks that
 * field after auto-verification. Next builds a Firebase phone credential from Sep0Fragment's
 * verification id and the entered code, then signs in; success advances the stepper, and failure
 * shows an error and keeps the step. The fragment stays registered on EventBus from its first
 * onStart until onDestroy.
 */
package fr.brisario.app.winclient.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import dmax.dialog.SpotsDialog;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.utils.EventBusObject;
import fr.brisario.app.winclient.utils.FormValidationUtils;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A simple {@link Fragment} subclass.
 */
public class Sep12Fragment extends Fragment implements BlockingStep {

    /**
     * Second step. It checks the SMS code against the verification id from Sep0Fragment and signs
     * in with Firebase. The field is static so Sep0Fragment's verification callbacks can write a
     * code into it directly; it is null while no such step exists.
     */
    public static  EditText codeTXT;
    /**
     * Holds the full number. It is filled and disabled in both onCreateView and onSelected.
     */
    EditText telTXT;
    TextInputLayout telInputLayout, codeInputLayout;
    CountryCodePicker ccp;
    /**
     * Obtained in onCreateView, so sign-in cannot run before the view exists.
     */
    private FirebaseAuth auth;


    public Sep12Fragment() {

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view  = inflater.inflate(R.layout.step_un_deux_fragment, container, false);

        auth = FirebaseAuth.getInstance();

        telTXT = view.findViewById(R.id.login_input_numclient);
        telTXT.setText(Sep0Fragment.PHONE_NUMBER);
        telTXT.setEnabled(false);


        telInputLayout = view.findViewById(R.id.login_input_layout_tel);
        codeInputLayout = view.findViewById(R.id.login_input_layout_code);

        // Assigning the static field here is what lets Sep0Fragment's delayed runnable write into
        // this view.
        codeTXT = view.findViewById(R.id.code_input_password);
        // Prefills the code, which can be empty or an auto-retrieved code from Sep0Fragment.
        codeTXT.setText(Sep0Fragment.PHONE_CODE);
        if(Sep0Fragment.AUTO_VERIFICATION){
            codeTXT.setEnabled(false);

        }



        return view;
    }


    @Override
    public VerificationError verifyStep() {

          FormValidationUtils.clearErrors(codeTXT);

        if (FormValidationUtils.isBlank(codeTXT)) {
            FormValidationUtils.setError(null, codeTXT, "Veuillez entrer le code que vous avez recu !");
            return new VerificationError("");
        }

        // A missing id means no SMS was sent, so no credential can be built. Navigation is blocked
        // and a generic error is shown.
        if(Sep0Fragment.VERIFIED_ID == "" || Sep0Fragment.VERIFIED_ID == null )
        {
            MobileFonctionUtils.affichierErreur(getContext(),"Désolé, une erreur est intervenue !");

            return new VerificationError("");
        }

        return null;
      }


    @Override
    public void onSelected() {

        // Re-reads the shared values on every selection, since they can change after onCreateView,
        // for example when the user goes back and submits another number.
        telTXT.setText(Sep0Fragment.PHONE_NUMBER);
        telTXT.setEnabled(false);
        telInputLayout.setBackground(getResources().getDrawable(R.drawable.background_edittext_disable));
        codeTXT.setText(Sep0Fragment.PHONE_CODE);
        if(Sep0Fragment.AUTO_VERIFICATION){
            codeTXT.setEnabled(false);

            codeInputLayout.setBackground(getResources().getDrawable(R.drawable.background_edittext_disable));
        }

    }

   @Override
    public void onError(@NonNull VerificationError verificationError) {

    }

    @Override
    public void onNextClicked(final StepperLayout.OnNextClickedCallback callback) {

        callback.getStepperLayout().showProgress("Operation en cours , veuillez patienter...");

        // Falls back to an empty code when the field has no text.
        String code = "";

        if(codeTXT.getText() != null){
            code = codeTXT.getText().toString();
        }

        // The credential pairs the id stored by Sep0Fragment with the code. A wrong code is caught
        // only when Firebase checks it during sign-in.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(Sep0Fragment.VERIFIED_ID,code);
        signInWithPhoneAuthCredential(credential, callback);

    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    @Subscribe
    public void onEvent(EventBusObject data){

        if(data != null){

            // Matches the key posted by Sep0Fragment, ignoring case.
            if("phone".equalsIgnoreCase(data.getCle())){



            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again after onStop, while the subscription lasts until onDestroy
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens in onDestroy, matching the one-time registration guarded in
        // onStart. The shared field lets go of this step's view.
        EventBus.getDefault().unregister(this);
        codeTXT = null;
    }


    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential, final StepperLayout.OnNextClickedCallback callback) {


        // A new dialog is built for each attempt and dismissed when the completion listener runs.
        final AlertDialog waitingDialog = new SpotsDialog.Builder().setContext(getContext()).setMessage("Verification du code").build();

        waitingDialog.show();
        // The completion listener is scoped to the activity, so Tasks removes it when the activity
        // stops. The failure listener below is not scoped this way.
        auth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                waitingDialog.dismiss();

                // Advancing needs both a successful task and a signed-in current user.
                if (task.isSuccessful() && task.getResult() != null) {

                    FirebaseUser user = auth.getCurrentUser();
                    if (user != null) {
                        callback.getStepperLayout().showProgress(null);
                        callback.getStepperLayout().hideProgress();
                        callback.goToNextStep();

                    }
                } else {

                    // Only invalid-credential failures reset the stepper here. The failure
                    // listener below also runs for every failed task, whatever the cause.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        callback.getStepperLayout().showProgress(null);
                        callback.getStepperLayout().hideProgress();
                        MobileFonctionUtils.affichierErreur(getView(), "Le code confirmation n'est pas correcte");

                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                callback.getStepperLayout().showProgress(null);
                callback.getStepperLayout().hideProgress();
                MobileFonctionUtils.affichierErreur(getView(), "Le code confirmation n'est pas correcte");

            }
        });
    }




}
