/*
 * Help screen with a fixed layout; onCreate sets the view, the title and the up arrow, and
 * onOptionsItemSelected handles the action bar's home item.
 */
package fr.brisario.app.winclient.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import fr.brisario.app.winclient.R;

/**
 * The help screen of the drawer, under the title "Aide"; the up arrow closes it.
 */
public class AideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aide);

        setTitle("Aide");

        ActionBar actionBar = getSupportActionBar();
        // The action bar can be absent under a theme without one, so the arrow is only enabled
        // when it exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        // Every other menu item gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
