/*
 * Lays out a title, a progress line, a container for the current step's fragment and three plain
 * buttons with fixed French labels, in place of the library's tabs, dots or progress bar. The
 * adapter creates each step fragment only when it is first shown. After that it is hidden or shown
 * through fragment transactions rather than paged. A lifecycle callback holds back onSelected
 * until the fragment's view exists.
 */
package com.stepstone.stepper;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

/**
 * Stand-in for material-stepper's StepperLayout: shows the current step's title, a progress
 * message (showProgress/hideProgress), the step's fragment and the buttons "Retour", "Suivant"
 * and "Terminer" ("Terminer" instead of "Suivant" on the last step).
 * Next and Complete first ask the step's verifyStep(); a BlockingStep then moves only when its
 * callback says so. Back on the first step calls the listener's onReturn().
 * Host side (tests): getNextButton(), getCompleteButton(),
 * getCurrentStepPosition(), isInProgress().
 */
public class StepperLayout extends LinearLayout {

    /**
     * Told of the stepper's events.
     */
    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    /**
     * Given to BlockingStep.onNextClicked.
     */
    public class OnNextClickedCallback {
        public void goToNextStep() {
            if (currentPosition + 1 < adapter.getCount()) {
                showStep(currentPosition + 1);
            }
        }

        public StepperLayout getStepperLayout() {
            return StepperLayout.this;
        }
    }

    /**
     * Given to BlockingStep.onCompleteClicked.
     */
    public class OnCompleteClickedCallback {
        public void complete() {
            if (listener != null) {
                listener.onCompleted(completeButton);
            }
        }

        public StepperLayout getStepperLayout() {
            return StepperLayout.this;
        }
    }

    /**
     * Given to BlockingStep.onBackClicked.
     */
    public class OnBackClickedCallback {
        public void goToPrevStep() {
            if (currentPosition == 0) {
                if (listener != null) {
                    listener.onReturn();
                }
            } else {
                showStep(currentPosition - 1);
            }
        }
    }

    private final TextView titleView;
    private final TextView progressView;
    private final FrameLayout stepContainer;
    private final Button backButton;
    private final Button nextButton;
    private final Button completeButton;

    private AbstractFragmentStepAdapter adapter;
    private StepperListener listener;
    private Fragment[] steps;
    private int currentPosition = -1;
    /**
     * The shown step whose view does not exist yet: it gets onSelected() once its view is made.
     */
    private Fragment stepAwaitingView;

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        titleView = new TextView(context);
        addView(titleView);

        progressView = new TextView(context);
        progressView.setVisibility(GONE);
        addView(progressView);

        stepContainer = new FrameLayout(context);
        stepContainer.setId(View.generateViewId());
        addView(stepContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        // The library hides the back button on the first step unless told otherwise. Here it is
        // always visible, and on the first step it leads to the listener's onReturn.
        backButton = addButton(buttons, "Retour");
        nextButton = addButton(buttons, "Suivant");
        completeButton = addButton(buttons, "Terminer");
        addView(buttons);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Step step = (Step) steps[currentPosition];
                if (step instanceof BlockingStep) {
                    ((BlockingStep) step).onBackClicked(new OnBackClickedCallback());
                } else {
                    new OnBackClickedCallback().goToPrevStep();
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Step step = verifiedStep();
                if (step instanceof BlockingStep) {
                    ((BlockingStep) step).onNextClicked(new OnNextClickedCallback());
                } else if (step != null) {
                    new OnNextClickedCallback().goToNextStep();
                }
            }
        });
        completeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Step step = verifiedStep();
                if (step instanceof BlockingStep) {
                    ((BlockingStep) step).onCompleteClicked(new OnCompleteClickedCallback());
                } else if (step != null) {
                    new OnCompleteClickedCallback().complete();
                }
            }
        });
    }

    /**
     * Shows the first step of the adapter.
     */
    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        this.adapter = adapter;
        this.steps = new Fragment[adapter.getCount()];
        adapter.getFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                                      @NonNull View v, @Nullable Bundle savedInstanceState) {
                        if (f == stepAwaitingView) {
                            stepAwaitingView = null;
                            ((Step) f).onSelected();
                        }
                    }
                }, false);
        showStep(0);
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the message over the step (an empty line for null).
     */
    public void showProgress(String progressMessage) {
        progressView.setText(progressMessage);
        progressView.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressView.setVisibility(GONE);
    }

    /**
     * Whether the progress is shown (from showProgress until hideProgress).
     */
    public boolean isInProgress() {
        return progressView.getVisibility() == VISIBLE;
    }

    public int getCurrentStepPosition() {
        return currentPosition;
    }

    public Button getNextButton() {
        return nextButton;
    }

    public Button getCompleteButton() {
        return completeButton;
    }

    private Button addButton(LinearLayout buttons, String label) {
        Button button = new Button(getContext());
        button.setText(label);
        buttons.addView(button);
        return button;
    }

    /**
     * The current step when its verifyStep() finds no error; else tells the step and the listener,
     * and gives null.
     */
    private Step verifiedStep() {
        Step step = (Step) steps[currentPosition];
        VerificationError error = step.verifyStep();
        if (error == null) {
            return step;
        }
        step.onError(error);
        if (listener != null) {
            listener.onError(error);
        }
        return null;
    }

    private void showStep(int position) {
        FragmentTransaction transaction = adapter.getFragmentManager().beginTransaction();
        if (currentPosition >= 0) {
            transaction.hide(steps[currentPosition]);
        }
        if (steps[position] == null) {
            steps[position] = (Fragment) adapter.createStep(position);
            transaction.add(stepContainer.getId(), steps[position]);
        } else {
            transaction.show(steps[position]);
        }
        transaction.commitNow();
        currentPosition = position;

        titleView.setText(adapter.getViewModel(position).getTitle());
        boolean last = position == adapter.getCount() - 1;
        nextButton.setVisibility(last ? GONE : VISIBLE);
        completeButton.setVisibility(last ? VISIBLE : GONE);

        if (steps[position].getView() != null) {
            stepAwaitingView = null;
            ((Step) steps[position]).onSelected();
        } else {
            stepAwaitingView = steps[position];
        }
        if (listener != null) {
            listener.onStepSelected(position);
        }
    }
}
