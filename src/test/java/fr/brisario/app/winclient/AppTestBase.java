package fr.brisario.app.winclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fr.brisario.app.winclient.activity.LoginActivity;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.app.AppController;
import fr.brisario.app.winclient.entite.AppConfiguration;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.Pricing;
import fr.brisario.app.winclient.fragment.DashboardFragment;
import fr.brisario.app.winclient.fragment.Sep0Fragment;
import fr.brisario.app.winclient.service.AppConfigurationService;
import fr.brisario.app.winclient.service.ClientService;
import fr.brisario.app.winclient.utils.MobileConstantes;
import fr.brisario.app.winclient.utils.StRepConnexion;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import server.BackendStandIn;

/**
 * Starts the server stand-in on a free local port for each test, points the app's server settings
 * at it, and empties the Firebase stand-ins and the statics the screens share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendStandIn server;
    protected AppController app;

    @Before
    public void startStandIns() throws Exception {
        app = AppController.getInstance();
        // A device creates the manifest's providers at start-up; Robolectric on first use. Picasso
        // takes its Context from its provider.
        app.getContentResolver().acquireContentProviderClient("fr.brisario.app.winclient.com.squareup.picasso").close();
        FirebaseDatabase.resetStandIn();
        FirebaseAuth.resetStandIn();
        FirebaseMessaging.resetStandIn();
        server = new BackendStandIn();
        server.start();
        server.writeSettings(app);
        // The driver side's tariff for the whole day: the dashboard loads it as it opens.
        server.addTariff(new Gson().fromJson("{base:'120', perMinute:'20', perKilometer:'40',"
                + " startTime:'00:00', endTime:'00:00', type:'jour'}", Pricing.class));
        MobileConstantes.REMOTE_MESSAGE_TITLE = "";
        MobileConstantes.REMOTE_MESSAGE_BODY = "";
        MobileConstantes.REQUEST_EN_COURS_UID = null;
        MobileConstantes.APPLICATION_SESSION_KEY.clear();
        LoginActivity.MODE_MOT_DE_PASSE_OUBLIE = false;
        Sep0Fragment.PHONE_NUMBER = "";
        Sep0Fragment.PHONE_CODE = "";
        Sep0Fragment.VERIFIED_ID = "";
        Sep0Fragment.AUTO_VERIFICATION = false;
        DashboardFragment.PLACE_RETOUR = null;
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the screens the test opened, as the system would, so none stays subscribed to EventBus. */
    @After
    public void closeScreensAndStopServer() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // the screen went through part of its end itself
            }
        }
        server.stop();
    }

    /** Runs the main looper until done, giving the stand-in server time to answer on OkHttp's threads. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for answers that are expected to change nothing. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * An account created on the server, then logged in on this device as LoginActivity leaves it:
     * the client stored as connected and the configuration holding the session token.
     */
    protected Client loggedInClient(String phone) throws Exception {
        createAccount(phone);
        RequestBody login = RequestBody.create(MediaType.parse("application/json"),
                "{\"username\":\"" + phone + "\",\"password\":\"123456789\"}");
        StRepConnexion session = ApiService.getSimpleClient().connexion(login).execute().body();
        Client client = ApiService.getCusAuthenticatedClient(app, session.getToken()).getUser().execute().body();
        client.setPhone(phone);
        client.setConnecte(true);
        new ClientService(app).setEntite(client);
        AppConfiguration configuration = new AppConfiguration(session.getToken(), session.getRefreshToken());
        new AppConfigurationService(app).setEntite(configuration);
        return client;
    }

    /** The stored session becomes one that the server does not know, as once it has expired. */
    protected void expireSession() {
        AppConfigurationService configurations = new AppConfigurationService(app);
        AppConfiguration configuration = configurations.getAppConfiguration();
        configuration.setToken("jeton-inconnu");
        configurations.setEntite(configuration);
    }

    /** An account on the server, as sign-up creates it (the app's fixed password). */
    protected static void createAccount(String phone) throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("email", "amine@mail.example");
        account.addProperty("name", "Benali");
        account.addProperty("lastname", "Amine");
        account.addProperty("phone", phone);
        account.addProperty("password", "123456789");
        assertEquals(Boolean.FALSE, ApiService.getSimpleClient().creerCompte(account).execute().body().getError());
    }

    /** The activity the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The texts of the views shown in the window (an activity's or a dialog's), in layout order. */
    protected static List<String> shownTexts(Window window) {
        List<String> texts = new ArrayList<>();
        collectTexts(window.getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
