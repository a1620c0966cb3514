/*
 * Runs the first step of a phone sign-up stepper. The user enters a number and picks a country
 * code, and Next first asks the app's server whether an account already uses that number. If none
 * does, Firebase phone verification starts, and its callbacks either move the stepper on once an
 * SMS is sent or record an auto-retrieved code. The number, code, verification id and
 * auto-verification flag are kept in static fields, which Sep12Fragment reads when it is created
 * or selected.
 */
package fr.brisario.app.winclient.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import dmax.dialog.SpotsDialog;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.app.AppController;
import fr.brisario.app.winclient.utils.EventBusObject;
import fr.brisario.app.winclient.utils.FormValidationUtils;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;
import fr.brisario.app.winclient.utils.StRepCompte;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Sep0Fragment extends Fragment implements BlockingStep {

    EditText telTXT;
    /**
     * Country picker whose selected code is prefixed to the typed number when the full number is
     * built.
     */
    CountryCodePicker ccp;
    /**
     * Built once per view and reused for every attempt. It is shown in onNextClicked and dismissed
     * by whichever server or Firebase callback ends the attempt.
     */
    AlertDialog waitingDialog;
    /**
     * Full number with country code, e.g. "+33612345678". Sep12Fragment shows it read-only.
     */
    public static String PHONE_NUMBER = "";
    /**
     * SMS code from instant verification. Sep12Fragment uses it to prefill its code field.
     */
    public static String PHONE_CODE = "";
    /**
     * Verification id from Firebase. Sep12Fragment needs it to build the credential.
     */
    public static String VERIFIED_ID = "";
    /**
     * Only ever set to true here, when a code was retrieved automatically. Sep12Fragment then
     * locks its code field.
     */
    public static  boolean AUTO_VERIFICATION;


    public Sep0Fragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.step_init_fragment, container, false);

        telTXT = view.findViewById(R.id.login_input_numclient);
        ccp = view.findViewById(R.id.ccp);

        // Binds the number field to the picker, so the picker reads the carrier number from it
        // when it checks validity.
        ccp.registerCarrierNumberEditText(telTXT);
        ccp.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
      @Override
            public void onValidityChanged(boolean isValidNumber) {
              
            }
        });

        waitingDialog = new SpotsDialog.Builder().setContext(getContext()).setMessage("Verification de votre numero").build();


        return view;
    }

  @Override
    public VerificationError verifyStep() {
      FormValidationUtils.clearErrors(telTXT);

        // A blank number returns an error, so the stepper stays here and onNextClicked is not
        // reached. The empty message is never shown, because the field error carries the text.
        if (FormValidationUtils.isBlank(telTXT)) {
            FormValidationUtils.setError(null, telTXT, "Veuillez entrer votre numéro de téléphone !");
            return new VerificationError("");
        }

        return null;
    }

   @Override
    public void onSelected() {
    }

    @Override
    public void onError(@NonNull VerificationError verificationError) {

    }

    @Override
    public void onNextClicked(final StepperLayout.OnNextClickedCallback callback) {

        // The stepper progress stays visible until a server or Firebase callback hides it or moves
        // to the next step.
        callback.getStepperLayout().showProgress("Operation en cours , veuillez patienter...");
        waitingDialog.show();


        // Concatenates the country code and the raw field text. For example, code "33" and text
        // "612345678" give "+33612345678".
        String numberTel = "+" + ccp.getSelectedCountryCode() + telTXT.getText();

        // Posts only the typed text, without the country code, under the key "phone" that
        // Sep12Fragment's subscriber matches.
        EventBus.getDefault().post(new EventBusObject("phone",telTXT.getText()));

        PHONE_NUMBER = numberTel;
        // The account check always runs before any SMS is requested. sendCode is reached only from
        // its success branch.
        verification(PHONE_NUMBER, callback);
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }


    /**
     * Starts Firebase phone verification with a 60-second timeout, bound to the hosting activity.
     * Exactly how the attempt ends depends on which of the callbacks below fire.
     */
    private void sendCode(String number, final StepperLayout.OnNextClickedCallback callback){

        PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60, TimeUnit.SECONDS, getActivity(), new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // The SMS code may be null when Firebase verifies the number without an SMS, which
                // the check in the runnable handles.
                PHONE_CODE = phoneAuthCredential.getSmsCode();

                // The Handler binds to the looper of the thread running this callback, so the
                // runnable runs there one second later.
                final  Handler handler = new Handler();
                // Runs once, one second later. If the code field of the next step already exists
                // it is filled here. Otherwise Sep12Fragment reads PHONE_CODE itself when it is
                // created or selected. Without a code, the dialog and the progress are cleared so
                // that the step can be tried again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(PHONE_CODE != "" && PHONE_CODE != null)
                        {
                            waitingDialog.dismiss();
                            // Set before the field is filled, so that a Sep12Fragment created or
                            // selected later also locks its code field.
                            AUTO_VERIFICATION = true;

                            if(Sep12Fragment.codeTXT != null){
                                Sep12Fragment.codeTXT.setText(PHONE_CODE);
                            }
                            handler.removeCallbacks(this);
                        } else {
                            waitingDialog.dismiss();
                            callback.getStepperLayout().hideProgress();
                        }

                    }
                },1000);

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {

                waitingDialog.dismiss();
                // The stepper stays on this step, its progress hidden, and the toast tells why, so
                // that the user can correct the number and try again.
                callback.getStepperLayout().showProgress(null);
                callback.getStepperLayout().hideProgress();

                Toast.makeText(Sep0Fragment.this.getActivity(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {

               waitingDialog.dismiss();
               // Stored for Sep12Fragment, whose onNextClicked pairs it with the entered code.
               VERIFIED_ID = verificationId;

                callback.getStepperLayout().showProgress(null);
                callback.getStepperLayout().hideProgress();
                // Advancing happens only here. Auto-retrieval on its own fills the code but does
                // not change step.
                callback.goToNextStep();
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String verificationId) {
                // Auto-retrieval gave up. The id is kept so that a code typed by hand can still be
                // checked, and the step is left unchanged.
                waitingDialog.dismiss();
                VERIFIED_ID = verificationId;

            }
        });

    }


    /**
     * Sends {"phone": trimmed number} to the server's account check. Retrofit delivers the
     * callbacks below on the main thread, so they can touch views and the stepper directly.
     */
    private void verification(final String number, final StepperLayout.OnNextClickedCallback callback) {

        final JsonObject param = new JsonObject();

        try {

            param.addProperty("phone", number.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiService.getSimpleClient().verifierCompte(param).enqueue(new Callback<StRepCompte>() {

            @Override
            public void onResponse(@NonNull Call<StRepCompte> call, @NonNull Response<StRepCompte> response) {

                if(waitingDialog != null){
                    waitingDialog.dismiss();
                }

                StRepCompte stRepCompte = response.body();

                if(stRepCompte != null){

                    // A true error flag is treated as "number already registered". The user stays
                    // on this step and no SMS is sent.
                    if(stRepCompte.getError()){

                        callback.getStepperLayout().showProgress(null);
                        callback.getStepperLayout().hideProgress();
                        MobileFonctionUtils.affichierErreur(AppController.getInstance(),"Un compte existe déjà avec ce numero !");

                    }
                    else {
                                try {
                                   // The waiting dialog was already dismissed above, so only the
                                   // stepper progress stays visible while Firebase works.
                                   sendCode(number, callback);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                    }

                }
                else {
                    // A null body covers responses Retrofit could not turn into StRepCompte, such
                    // as non-success HTTP codes.
                    callback.getStepperLayout().showProgress(null);
                    callback.getStepperLayout().hideProgress();
                    waitingDialog.dismiss();
                    MobileFonctionUtils.affichierErreur(AppController.getInstance(),"Connexion impossible. Re-vérifiez vos informations saisies!");

                }
            }

            // Reached on network or conversion failures. The stepper is reset, so Next can be
            // pressed again.
            @Override
            public void onFailure(@NonNull Call<StRepCompte> call, @NonNull Throwable t) {

                try {
                    callback.getStepperLayout().showProgress(null);
                    callback.getStepperLayout().hideProgress();
                    if( waitingDialog !=  null){
                        waitingDialog.dismiss();
                    }
                    MobileFonctionUtils.affichierErreur(AppController.getInstance(),"Erreur au niveau du serveur");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }




}
