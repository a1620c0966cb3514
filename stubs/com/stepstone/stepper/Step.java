package com.stepstone.stepper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for material-stepper's Step: one page of a StepperLayout (a Fragment).
 */
public interface Step {

    /**
     * Null when the step may be left, else the error.
     */
    @Nullable
    VerificationError verifyStep();

    /**
     * The step is shown.
     */
    void onSelected();

    /**
     * verifyStep returned this error.
     */
    void onError(@NonNull VerificationError error);
}
