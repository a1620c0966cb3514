/*
 * Shows the terms of use in a WebView, with a progress bar driven by HTMLUtils.myWebClient, under
 * the title "CGU". The up arrow closes the screen.
 */
package fr.brisario.app.winclient.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.utils.HTMLUtils;

public class PolitikActivity extends AppCompatActivity {
    public static final String FONT_FAMILY = "FONTC";
    public static final String REGULAR_FONT = "arial.ttf";
    WebView polikConf;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_politik);

        setTitle("CGU");

        ActionBar actionBar = getSupportActionBar();
        // The action bar may be absent depending on the theme, so the up arrow is enabled only
        // when it exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        polikConf = findViewById(R.id.polikConf);
        progressBar = findViewById(R.id.progressBarW);
        // The client is given the progress bar so that it can reflect page loading.
        polikConf.setWebViewClient(new HTMLUtils.myWebClient(progressBar));
        polikConf.loadUrl("https://www.legal-pages.example/terms");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here. finish returns to the screen that opened this one,
        // and all other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
