package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Places SDK's AutocompleteSupportFragment (a Google service): holds its settings
 * and listener; its view is a plain "Rechercher une adresse" field that searches nothing.
 */
public class AutocompleteSupportFragment extends Fragment {

    private List<Place.Field> placeFields = new ArrayList<>();
    private String country;
    /**
     * Never called, and placeFields and country are never read; the library's widget opens a
     * search and reports the chosen place or an error here.
     */
    private PlaceSelectionListener placeSelectionListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setHint("Rechercher une adresse");
        return view;
    }

    public AutocompleteSupportFragment setPlaceFields(@NonNull List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
        return this;
    }

    public AutocompleteSupportFragment setCountry(String country) {
        this.country = country;
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.placeSelectionListener = listener;
    }
}
