/*
 * Runs the sign-up form as a sequence of steps in a StepperLayout, with the steps supplied by
 * StepperAdapter. When the last step completes, it emails an HTML welcome message to the current
 * client and opens MainActivity. The error, step-change and return callbacks do nothing.
 */
package fr.brisario.app.winclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.adapter.StepperAdapter;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;

public class InscriptionActivity extends BaseActivity implements StepperLayout.StepperListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inscription);


        StepperLayout mStepperLayout = findViewById(R.id.stepperLayout);
        // The adapter gets this activity's fragment manager, so the step fragments live inside
        // this activity.
        mStepperLayout.setAdapter(new StepperAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);


    }

    @Override
    public void onCompleted(View completeButton) {

        // The welcome body is assembled as one HTML string from line breaks, a heading and a list.
        String content = "<br/>";
        content += "<h2>Nous sommes heureux de vous compter parmi nous !  </h2>";

        content += "<ul>";
        content += "<li>Visitez notre site : http://www.orbix.example </li>";
        content += "<li>مرحبا بكم و شكرا لإستعمالكم التطبيق. </li>";
        content += "<li>زوروا موقعنا : http://www.orbix.example. </li>";
        content += "</ul>";
        content += "<br/>";
        content += "<i>Merci </i>:";
        // getClient comes from BaseActivity and must return a client here, because its email is
        // read without a null check.
        MobileFonctionUtils.sendMail("", getClient().getEmail(), "BIENVENUE SUR ORBIX", content);

        // The stepper activity is not finished, so Back from MainActivity returns to it.
        startActivity(new Intent(this, MainActivity.class));

    }

    @Override
    public void onError(VerificationError verificationError) {

    }

    @Override
    public void onStepSelected(int newStepPosition) {

    }

    @Override
    public void onReturn() {
        //don't call finish..
    }


}
