package fr.brisario.app.winclient.app;

import android.app.Application;

/**
 * The application object; screens and helpers reach the application context through
 * getInstance().
 */
public class AppController extends Application {

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static AppController getInstance() {
        return mInstance;
    }
}
