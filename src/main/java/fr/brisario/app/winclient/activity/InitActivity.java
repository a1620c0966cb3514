/*
 * Shows the splash layout for a fixed delay, then opens StartActivity and closes itself, unless
 * the activity is destroyed first.
 */
package fr.brisario.app.winclient.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import fr.brisario.app.winclient.R;

public class InitActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds, so 3000 keeps the splash on screen for about three seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private ProgressDialog progressDialog;
    /**
     * Created while the activity is built on the main thread, so it uses the main looper and its
     * posted tasks run on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_init);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(InitActivity.this, StartActivity.class);
                        // If StartActivity is already in the task, the activities above it are
                        // cleared instead of a second copy being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Finishing the splash means Back from StartActivity does not return to
                        // it.
                        finish();
                    }
                });

            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * A splash left before its delay opens nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

}
