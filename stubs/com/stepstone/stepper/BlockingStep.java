package com.stepstone.stepper;

/**
 * Stand-in for material-stepper's BlockingStep: a step that decides itself, through the callback,
 * when the stepper moves on.
 */
public interface BlockingStep extends Step {

    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
