/*
 * Spinner adapter for Marque items. Both the closed view and the drop-down rows use the platform's
 * simple spinner layouts, and each row's text is set from getLabel rather than toString.
 */
package fr.brisario.app.winclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fr.brisario.app.winclient.model.Marque;

import java.util.List;

/**
 * Spinner adapter that shows each brand by its label.
 */
public class MarqueAdapter extends ArrayAdapter<Marque> {

    public MarqueAdapter(Context context, List<Marque> marques) {
        super(context, android.R.layout.simple_spinner_item, marques);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super.getView inflates or reuses the row and sets its toString text. The cast holds
        // because simple_spinner_item is a single TextView, and the text is then replaced with the
        // label.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getLabel());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // The same replacement is applied to the drop-down rows.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getLabel());
        return view;
    }
}
