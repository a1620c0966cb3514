/*
 * Runs the client home screen: it builds the navigation drawer with a profile header, shows the
 * dashboard, and swaps fragments or starts other screens when a drawer entry is tapped. At startup
 * it may prompt the user to complete the profile or show a pushed message. It also sends the
 * device messaging token to the server and asks the server for a ride in progress. That ride is
 * kept in requeteEncours and in the shared MobileConstantes.REQUEST_EN_COURS_UID, and both are
 * read by the toolbar action that opens driver tracking.
 */
package fr.brisario.app.winclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.app.AppController;
import fr.brisario.app.winclient.entite.AppConfiguration;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.Configuration;
import fr.brisario.app.winclient.entite.Request;
import fr.brisario.app.winclient.fragment.DashboardFragment;
import fr.brisario.app.winclient.fragment.MessageFragment;
import fr.brisario.app.winclient.fragment.PaymentFragment;
import fr.brisario.app.winclient.fragment.TripHistoryFragment;
import fr.brisario.app.winclient.notification.SharedPrefManager;
import fr.brisario.app.winclient.service.AppConfigurationService;
import fr.brisario.app.winclient.utils.MobileConstantes;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;
import fr.brisario.app.winclient.utils.StRepCompte;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    private FirebaseAuth auth;

    Toolbar toolbar;
    /**
     * Stays null until AddDrawerNavigation builds it; loadFragment and sharedContent use it to
     * close or reset the drawer.
     */
    Drawer result = null;
    /**
     * Read once in onCreate from clientService and may be null; the profile dialog, the drawer
     * header, updateTokenToServer and restaureDriving check for null before using it.
     */
    protected Client client;
    /**
     * Filled only by the restaureDriving callback, so it stays null until that response arrives
     * and whenever the server returns no body.
     */
    private Request requeteEncours;

    /**
     * The steps run in a fixed order: image loader, then drawer (which also starts the token and
     * ride requests), then dashboard, then at most one startup dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        client = clientService.getClient();
        auth = FirebaseAuth.getInstance();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Subscribes this device to the "message_client" topic so that broadcast pushes for
        // clients reach it.
        FirebaseMessaging.getInstance().subscribeToTopic("message_client");

        // Registered before the drawer is built, because the profile header may hold a URL icon
        // that the drawer library resolves through this loader.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                // A null uri falls back to the local profile mipmap, so the header never stays
                // blank.
                if (uri == null) {
                    Picasso.get().load(R.mipmap.ic_profil_circle).into(imageView);
                } else {
                    Picasso.get().load(uri).into(imageView);
                }
            }

            @Override
            public void cancel(ImageView imageView) {
                // Cancels the pending Picasso load when the drawer recycles or drops the
                // ImageView, so a late image cannot land in the wrong view.
                Picasso.get().cancelRequest(imageView);
            }
        });


        AddDrawerNavigation(toolbar);



        // On recreation the fragment manager restores the current fragment itself, so the
        // dashboard is added only on a first launch; commitNow applies it at once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, DashboardFragment.newInstance())
                    .commitNow();
        }

        // The incomplete-profile prompt takes priority; the pushed message is checked only when
        // the client is null or complete.
        if (client != null && !client.isComplete()) {
            new MaterialDialog.Builder(this)
                    .title("Infos !")
                    .content("Veuillez completer votre profil")
                    .positiveText("Completer")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            startActivity(new Intent(MainActivity.this, ProfilActivity.class));
                        }
                    })
                    .negativeText("Pas pour le moment")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (MobileConstantes.REMOTE_MESSAGE_TITLE != null && !"".equals(MobileConstantes.REMOTE_MESSAGE_TITLE)){
            // Title and body come from shared static fields; an empty or null title means there is
            // nothing to show.
            new MaterialDialog.Builder(this)
                    .title(MobileConstantes.REMOTE_MESSAGE_TITLE)
                    .content(MobileConstantes.REMOTE_MESSAGE_BODY)
                    .positiveText("Fermer")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .negativeText("Ne plus afficher")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // Clearing the title hides this message for later onCreate calls while
                            // the process holds the static value.
                            MobileConstantes.REMOTE_MESSAGE_TITLE = "";
                        }
                    })
                    .show();
        }
    }

    /**
     * Builds the account header and the drawer, stores the drawer in result, then starts the token
     * update and the ride restore. Those two calls therefore run once for each onCreate.
     */
    private void AddDrawerNavigation(Toolbar toolbar) {
        PrimaryDrawerItem item1 = new PrimaryDrawerItem().withIdentifier(1).withName("Accueil");
        SecondaryDrawerItem item2 = new SecondaryDrawerItem().withIdentifier(2).withName("Param");

        PrimaryDrawerItem pditem1 = new PrimaryDrawerItem().withIcon(GoogleMaterial.Icon.gmd_wb_sunny);
        SecondaryDrawerItem pditem2 = new SecondaryDrawerItem().withIcon(FontAwesome.Icon.faw_github);

        // onProfileChanged returns false, so the library's default handling applies when the
        // single profile is tapped.
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTextColor(getResources().getColor(R.color.white_vrai))
                .withHeaderBackground(R.color.material_drawer_accent)
                .addProfiles(
                        getProfileDrawerItem()
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                        return false;
                    }
                })
                .build();

        //Create the drawer
        result = new DrawerBuilder()
                .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                .withActivity(this)
                .withToolbar(toolbar)
                .withTranslucentStatusBar(true)
                .withActionBarDrawerToggle(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Accueil").withIcon(GoogleMaterial.Icon.gmd_home).withIdentifier(1),
                        new SectionDrawerItem().withName("Activités").withTypeface(Typeface.DEFAULT_BOLD),
                        new SecondaryDrawerItem().withName("Courses").withIcon(FontAwesome.Icon.faw_car),
                        new SectionDrawerItem().withName("Configuration").withTypeface(Typeface.DEFAULT_BOLD),
                        new SecondaryDrawerItem().withName("Profil").withIcon(FontAwesome.Icon.faw_user),
                        new SecondaryDrawerItem().withName("Paiement").withIcon(GoogleMaterial.Icon.gmd_credit_card),
                        new SecondaryDrawerItem().withName("Code Promo").withIcon(GoogleMaterial.Icon.gmd_code),
                        new SectionDrawerItem().withName("A propos").withTypeface(Typeface.DEFAULT_BOLD),
                        new SecondaryDrawerItem().withName("CGU").withIcon(FontAwesome.Icon.faw_legal),
                        new SecondaryDrawerItem().withName("Besion d'aide ?").withIcon(FontAwesome.Icon.faw_question),
                        new SecondaryDrawerItem().withName("Parrainer").withIcon(GoogleMaterial.Icon.gmd_share).withTag("Bullhorn")


                )   // add the items we want to use with our Drawer
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Position counts every added item in order, section headers included,
                    // starting with Accueil at 1: 3 is Courses, 5 Profil, 6 Paiement, 7 Code
                    // Promo, 9 CGU, 10 help, 11 Parrainer.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Returning true tells the library the click was handled here.
                        loadFragment(result, position);
                        return true;
                    }
                })
                .addStickyDrawerItems(
                        new SecondaryDrawerItem().withName("Se deconnecter").withTypeface(Typeface.DEFAULT_BOLD).withIcon(FontAwesome.Icon.faw_power_off).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                            // The sticky logout entry has its own listener, so it never reaches
                            // loadFragment.
                            @Override
                            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                                Toast.makeText(getApplicationContext(), "Deconnexion en cours ...", Toast.LENGTH_LONG).show();
                                // Signs out of Firebase and clears the local client before going
                                // to login. CLEAR_TOP together with finish keeps this screen out
                                // of the back stack.
                                auth.signOut();
                                clientService.localDeconnectClient();
                                Intent signoutIntent = new Intent(MainActivity.this, LoginActivity.class);
                                signoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(signoutIntent);
                                finish();
                                return true;
                            }
                        })
                )
                .build();
        // Opening and then at once closing leaves the drawer closed after it is built.
        result.openDrawer();
        result.closeDrawer();

        // Both calls are asynchronous. Their results arrive later on the callbacks and do not
        // block drawer construction.
        updateTokenToServer();
        restaureDriving();
    }


    /**
     * Positions that start another activity or the share sheet leave fragment null, so the current
     * fragment stays in place. Only fragment positions replace the container and retitle the
     * toolbar.
     */
    private void loadFragment(Drawer result, int position) {
        Fragment fragment = null;
        // Paired cases map to the same screen (0/1 dashboard, 2/3 trips, 4/5 profile). Section
        // positions such as 8 match nothing and only pop the back stack.
        switch (position){
            case 0 :
                fragment = DashboardFragment.newInstance();
                toolbar.setTitle("Tableau de bord");
                break;
            case 1 :
                fragment = DashboardFragment.newInstance();
                toolbar.setTitle("Tableau de bord");
                break;
            case 2 :
                fragment = TripHistoryFragment.newInstance();
                toolbar.setTitle("Courses");
                break;
            case 3 :
                fragment = TripHistoryFragment.newInstance();
                toolbar.setTitle("Courses");
                break;
            case 4 :
                startActivity(new Intent(MainActivity.this, ProfilActivity.class));
                break;
            case 5 :
                startActivity(new Intent(MainActivity.this, ProfilActivity.class));
                break;
            case 6 :
                fragment = PaymentFragment.newInstance();
                toolbar.setTitle("Moyen de payement");
                break;
            case 7 :
                fragment = MessageFragment.newInstance();
                toolbar.setTitle("Code Promo");
                break;
            case 9 :
                Intent polikIntent = new Intent(MainActivity.this, PolitikActivity.class);
                startActivity(polikIntent);
                break;
            case 10 :
                Intent aideIntent = new Intent(MainActivity.this, AideActivity.class);
                startActivity(aideIntent);
                break;
            case 11 :
                sharedContent();
                break;
        }
        try {
            // Any exception from popping the back stack is swallowed so that navigation goes on.
            getSupportFragmentManager().popBackStack();
        } catch (Exception e) {

        }
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
            // After a fragment swap the drawer is reopened and closed again, so it ends closed.
            result.openDrawer();
            result.closeDrawer();
        }
    }


    /**
     * Shows the "go to course" action only when a ride uid is known at the moment the menu is
     * built; restaureDriving builds it again when the ride arrives.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_go_to_course);

        // restaureDriving sets this uid from its asynchronous callback, then has the menu built
        // again.
        if (MobileConstantes.REQUEST_EN_COURS_UID == null || "".equals(MobileConstantes.REQUEST_EN_COURS_UID)){
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_go_to_course) {
            try {

                // Tracking opens only when the restored ride's status equals "requete.acceptee",
                // ignoring case. The extras carry the current position, both uids, the destination
                // and the etat field.
                if (requeteEncours != null && requeteEncours.getStatus() != null && requeteEncours.getStatus().equalsIgnoreCase("requete.acceptee")) {
                    Intent driverTrackingIntent = new Intent(MainActivity.this, DriverTrackingActivity.class);
                    driverTrackingIntent.putExtra("lat", MobileConstantes.CURRENT_LAT);
                    driverTrackingIntent.putExtra("lng", MobileConstantes.CURRENT_LNG);
                    driverTrackingIntent.putExtra("riderID", requeteEncours.getClientUid());
                    driverTrackingIntent.putExtra("token", requeteEncours.getClientUid());
                    driverTrackingIntent.putExtra("driverID", requeteEncours.getDriverUid());
                    driverTrackingIntent.putExtra("latDest", requeteEncours.getLatDest());
                    driverTrackingIntent.putExtra("lngDest", requeteEncours.getLngDest());
                    driverTrackingIntent.putExtra("etat", requeteEncours.getEtat());

                    // Refreshes the shared uid from the ride actually opened, so other screens see
                    // the same ride.
                    MobileConstantes.REQUEST_EN_COURS_UID = requeteEncours.getUid();
                    startActivity(driverTrackingIntent);
                } else {
                    // Any other state clears the shared uid, so the next menu build hides the
                    // item.
                    MobileConstantes.REQUEST_EN_COURS_UID = null;

                    MobileFonctionUtils.affichierInFos(getCurrentFocus(), "Aucune course en cours");
                }
            } catch (Exception e) {

            }
            return true;
        }
        if (id == R.id.action_sos) {
            callAgence();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Asks the server for a configuration entry and, when its key is the SOS service key, offers
     * to dial its value.
     */
    private void callAgence() {
        AlertDialog waitingDialog = new SpotsDialog.Builder().setContext(this).setMessage("Veuillez patienter !").build();
        waitingDialog.show();


        // Authenticates with the token of the inherited appConfiguration; the request runs on
        // Retrofit's queue and answers on the callbacks.
        ApiService.getCusAuthenticatedClient(AppController.getInstance(), appConfiguration.getToken())
                .getInfosWinn()
                .enqueue(new Callback<Configuration>() {
                    @Override
                    public void onResponse(Call<Configuration> call, Response<Configuration> response) {
                        Configuration responseValidate = response.body();
                        if (responseValidate != null) {
                            // Only the entry keyed "cle.service.appel.sos" is acted on; any other
                            // key or an empty body shows nothing.
                            if ("cle.service.appel.sos".equals(responseValidate.getCleLibelle())) {

                                waitingDialog.dismiss();
                                new MaterialDialog.Builder(MainActivity.this)
                                        .title("Appel SOS")
                                        .content("Voulez vous contacter le centre d'urgence ?")
                                        .positiveText("OUI")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                dialog.dismiss();
                                                // ACTION_DIAL opens the dialer prefilled with the
                                                // number and leaves the user to place the call.
                                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                callIntent.setData(Uri.parse("tel:" + responseValidate.getValeur()));
                                                startActivity(callIntent);

                                            }
                                        })
                                        .negativeText("NON")
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Configuration> call, Throwable t) {
                        // A network failure reports that no number is configured.
                        MobileFonctionUtils.affichierInFos(getCurrentFocus(), "Desolé, aucun numéro parametré");
                    }
                });
    }

    /**
     * Closes the drawer first so the chooser is not shown over it, then shares a fixed plain-text
     * message.
     */
    private void sharedContent() {
        if (result.isDrawerOpen()) {
            result.closeDrawer();
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Informations about winn");
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Envoyer à"));
    }

    /**
     * Loads the avatar synchronously with Picasso's get, so the calling thread waits for the
     * download. It returns null when the load throws an IOException.
     */
    public Bitmap getProfilImage() {
        try {
            return Picasso.get().load(client.getAvatarUrl()).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Chooses a remote icon built from the avatar path when getAvatarUrl is non-null, and the
     * bundled person mipmap otherwise. Name and email fall back to empty strings when client is
     * null.
     */
    private ProfileDrawerItem getProfileDrawerItem() {
        ProfileDrawerItem profileDrawerItem = client != null && client.getAvatarUrl() != null ?
                new ProfileDrawerItem().withName(this.client != null ? this.client.getNomComplet() : "").withTextColor(getResources().getColor(R.color.white_vrai)).withEmail(this.client != null ? this.client.getEmail() : "").withTextColor(getResources().getColor(R.color.white_vrai)).withIcon(ApiService.getServerUrl("media") + this.client.getAvatarUrl() != null ? ApiService.getServerUrl("media") + this.client.getAvatarUrl() : "")
                :
                new ProfileDrawerItem().withName(this.client != null ? this.client.getNomComplet() : "").withTextColor(getResources().getColor(R.color.white_vrai)).withEmail(this.client != null ? this.client.getEmail() : "").withTextColor(getResources().getColor(R.color.white_vrai)).withIcon(getResources().getDrawable(R.mipmap.ic_person2));

        return profileDrawerItem;
    }


    /**
     * Does nothing without a client. The AppConfiguration is reloaded here rather than taken from
     * the inherited field, and that same instance is updated and saved on success.
     */
    public void updateTokenToServer() {
        if (client != null) {
            AppConfigurationService appConfigSrv = new AppConfigurationService(AppController.getInstance());
            final AppConfiguration ac = appConfigSrv.getAppConfiguration();
            JsonObject details = new JsonObject();
            // The device token is read from SharedPrefManager and sent under the "token_fcm" key.
            final String tokenFCM = SharedPrefManager.getInstance(getApplicationContext()).getDeviceToken();
            details.addProperty("token_fcm", tokenFCM);
            ApiService.getCusAuthenticatedClient(AppController.getInstance(), ac.getToken()).updateTokenFCM(details).enqueue(new Callback<StRepCompte>() {
                @Override
                public void onResponse(Call<StRepCompte> call, Response<StRepCompte> response) {
                    StRepCompte responseValidate = response.body();
                    // The new token is stored locally only after the server reports no error. A
                    // null body or an error flag shows a toast instead, and a network failure is
                    // ignored.
                    if (responseValidate != null && !responseValidate.getError()) {
                        ac.setFireBaseToken(tokenFCM);
                        appConfigSrv.setEntite(ac);
                    } else {
                        Toast.makeText(AppController.getInstance(), "Erreur token", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<StRepCompte> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Asks the server for the client's ride in progress so the toolbar action can reopen tracking
     * after a restart. Does nothing without a client.
     */
    private void restaureDriving() {
        if (client == null) {
            return;
        }

        JsonObject requestEntite = new JsonObject();
        requestEntite.addProperty("uid_client", client.getUid());

        ApiService.getCusAuthenticatedClient(AppController.getInstance(), appConfiguration.getToken()).getRequestEncours(requestEntite).enqueue(new Callback<Request>() {
            @Override
            public void onResponse(Call<Request> call, Response<Request> response) {
                Request requeteRecu = response.body();
                // An empty body leaves both the shared uid and requeteEncours as they were. The
                // menu is built again, so that it shows the action for the ride received.
                if (requeteRecu != null) {

                    try {
                        MobileConstantes.REQUEST_EN_COURS_UID = requeteRecu.getUid();
                        requeteEncours = requeteRecu;
                        invalidateOptionsMenu();
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onFailure(Call<Request> call, Throwable t) {

            }
        });
    }


}
