/*
 * Supplies steps to a stepstone StepperLayout in one of two modes, fixed at construction.
 * createStep, getCount and getViewModel must agree on the positions. Example: position 1 gives
 * Sep12Fragment titled "Code SMS" in sign-up mode, and StepPhotoFragment titled "Photo" in profile
 * mode.
 */
package fr.brisario.app.winclient.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import fr.brisario.app.winclient.fragment.Sep0Fragment;
import fr.brisario.app.winclient.fragment.Sep12Fragment;
import fr.brisario.app.winclient.fragment.Sep1Fragment;
import fr.brisario.app.winclient.fragment.Sep2Fragment;
import fr.brisario.app.winclient.fragment.StepPhotoFragment;

/**
 * Steps of the stepper screens: sign-up (phone, SMS code, identity) by default, or the profile
 * (identity, photo) when built with profil = true.
 */
public class StepperAdapter extends AbstractFragmentStepAdapter {

    private final Context context;
    private final boolean profil;

    public StepperAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        // The two-argument form always builds the sign-up mode.
        this(fm, context, false);
    }

    public StepperAdapter(@NonNull FragmentManager fm, @NonNull Context context, boolean profil) {
        super(fm, context);
        this.context = context;
        this.profil = profil;
    }

    @Override
    public Step createStep(int position) {
        if (profil) {
            // Every position other than 0 gives the photo step; getCount keeps positions at 0 or
            // 1.
            return position == 0 ? new Sep2Fragment() : new StepPhotoFragment();
        }
        switch (position) {
            case 0:
                return new Sep0Fragment();
            case 1:
                return new Sep12Fragment();
            // Position 2, the identity step, lands here.
            default:
                return new Sep1Fragment();
        }
    }

    @Override
    public int getCount() {
        return profil ? 2 : 3;
    }

    @NonNull
    @Override
    public StepViewModel getViewModel(int position) {
        // The array is indexed directly by position, so its length must match getCount.
        String[] titres = profil
                ? new String[]{"Identité", "Photo"}
                : new String[]{"Téléphone", "Code SMS", "Identité"};
        return new StepViewModel.Builder(context).setTitle(titres[position]).create();
    }
}
