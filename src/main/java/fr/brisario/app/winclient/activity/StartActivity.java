package fr.brisario.app.winclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import fr.brisario.app.winclient.R;

/**
 * Opened after the splash and after boot: a client already connected on this device goes straight
 * to MainActivity; anyone else chooses between logging in and creating an account.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (clientService.estConnecte()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_start);

        Button btnConnexion = findViewById(R.id.btnConnexion);
        Button btnInscription = findViewById(R.id.btnInscription);

        btnConnexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, LoginActivity.class));
            }
        });

        btnInscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up, not the password reset that LoginActivity's "forgot" button starts.
                LoginActivity.MODE_MOT_DE_PASSE_OUBLIE = false;
                startActivity(new Intent(StartActivity.this, InscriptionActivity.class));
            }
        });
    }
}
