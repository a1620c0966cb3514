package fr.brisario.app.winclient.adapter;

import android.view.View;

/**
 * Receives the taps on a list row, with the row's position.
 */
public interface ClickListener {

    void onClick(View view, int position);
}
