package fr.brisario.app.winclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.app.AppController;
import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit clients of the servers the app talks to.
 */
public class ApiService {

    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Delivers the Retrofit callbacks on the main thread, as on a device. */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Server address for "backend", "fcm", "directions" or "media" (ends with "/"): the
     * "server_settings" preferences, else res/values/settings.xml.
     */
    public static String getServerUrl(String key) {
        Context context = AppController.getInstance();
        int id;
        switch (key) {
            case "backend":
                id = R.string.server_backend;
                break;
            case "fcm":
                id = R.string.server_fcm;
                break;
            case "directions":
                id = R.string.server_directions;
                break;
            default:
                id = R.string.server_media;
        }
        return context.getSharedPreferences("server_settings", Context.MODE_PRIVATE)
                .getString(key, context.getString(id));
    }

    private static Retrofit build(String key, OkHttpClient http, Converter.Factory converter) {
        return new Retrofit.Builder()
                .baseUrl(getServerUrl(key))
                .client(http)
                .addConverterFactory(converter)
                .callbackExecutor(MAIN_THREAD)
                .build();
    }

    /** Back end calls that need no session (account check, sign-in, sign-up, mail). */
    public static IApi getSimpleClient() {
        return build("backend", HTTP, GsonConverterFactory.create()).create(IApi.class);
    }

    /** Back end calls of a signed-in client: the token goes with each request. */
    public static IApi getCusAuthenticatedClient(Context context, final String token) {
        OkHttpClient http = HTTP.newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + token)
                        .build()))
                .build();
        return build("backend", http, GsonConverterFactory.create()).create(IApi.class);
    }

    public static IFCMService getFCMService() {
        return build("fcm", HTTP, GsonConverterFactory.create()).create(IFCMService.class);
    }

    /** Route service; the body comes back as raw text. */
    public static IGoogleAPI getGoogleAPI() {
        return build("directions", HTTP, ScalarsConverterFactory.create()).create(IGoogleAPI.class);
    }
}
