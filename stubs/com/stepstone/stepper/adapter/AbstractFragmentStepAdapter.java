package com.stepstone.stepper.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * Stand-in for material-stepper's AbstractFragmentStepAdapter: makes the steps (Fragments that
 * implement Step) that StepperLayout adds through this adapter's FragmentManager.
 */
public abstract class AbstractFragmentStepAdapter {

    private final FragmentManager fragmentManager;
    private final Context context;

    public AbstractFragmentStepAdapter(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    /**
     * The step at this position; must be a Fragment.
     */
    public abstract Step createStep(int position);

    public abstract int getCount();

    /**
     * The step's title; none by default.
     */
    public StepViewModel getViewModel(int position) {
        return new StepViewModel.Builder(context).create();
    }

    /**
     * The FragmentManager the steps are added through.
     */
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
