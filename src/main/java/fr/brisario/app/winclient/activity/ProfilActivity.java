/*
 * Hosts a StepperLayout whose adapter, built with profil = true, supplies the identity and photo
 * steps, and listens to the stepper itself.
 */
package fr.brisario.app.winclient.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.adapter.StepperAdapter;

/**
 * Completes or edits the client's profile in two steps, identity then photo; the screen closes
 * when the last step completes.
 */
public class ProfilActivity extends AppCompatActivity implements StepperLayout.StepperListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);
        setTitle("Profil");

        StepperLayout mStepperLayout = findViewById(R.id.stepperLayout);
        // The third argument selects the two-step profile mode instead of the three sign-up steps.
        mStepperLayout.setAdapter(new StepperAdapter(getSupportFragmentManager(), this, true));
        mStepperLayout.setListener(this);
    }

    @Override
    public void onCompleted(View completeButton) {
        finish();
    }

    /**
     * Verification errors and step changes need no action here.
     */
    @Override
    public void onError(VerificationError verificationError) {

    }

    @Override
    public void onStepSelected(int newStepPosition) {

    }

    /**
     * Going back from the first step also closes the screen.
     */
    @Override
    public void onReturn() {
        finish();
    }
}
