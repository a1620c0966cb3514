package com.stepstone.stepper.viewmodel;

import android.content.Context;

/**
 * Stand-in for material-stepper's StepViewModel: what the stepper shows for a step (its title).
 */
public class StepViewModel {

    private final CharSequence title;

    private StepViewModel(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Builds a StepViewModel.
     */
    public static class Builder {

        private CharSequence title;

        public Builder(Context context) {
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public StepViewModel create() {
            return new StepViewModel(title);
        }
    }
}
