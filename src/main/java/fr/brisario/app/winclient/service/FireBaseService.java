/*
 * Sends ride requests and cancellations from the client to a driver in two network steps. First
 * the driver is fetched from the app's API with the stored auth token; then the driver's FCM token
 * from that answer is used to push a Notification whose JSON body is a Pickup. The three send
 * methods are static and asynchronous, running through Retrofit callbacks and reporting results to
 * the user through the Message helpers. The two request methods also post the sent Notification on
 * the EventBus once FCM reports a success. The instance part holds only a context, a waiting
 * dialog and a reference to the drivers node of the Realtime Database.
 */
package fr.brisario.app.winclient.service;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dmax.dialog.SpotsDialog;

import fr.brisario.app.winclient.Messages.Errors;
import fr.brisario.app.winclient.Messages.Message;
import fr.brisario.app.winclient.Messages.Messages;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.entite.AppConfiguration;
import fr.brisario.app.winclient.entite.Driver;
import fr.brisario.app.winclient.entite.Pickup;
import fr.brisario.app.winclient.utils.FCMResponse;
import fr.brisario.app.winclient.utils.Notification;
import fr.brisario.app.winclient.utils.Sender;
import fr.brisario.app.winclient.utils.Token;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FireBaseService {

    private Context context;
    AlertDialog waitingDialog ;

    private FirebaseAuth auth;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference drivers;

    public FireBaseService(Context context){
        this.context = context;
        // The dialog is built with the constructor's context, so a later setContext call does not
        // change the context it belongs to.
        waitingDialog = new SpotsDialog.Builder().setContext(context).build();
        auth = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabase.getInstance();
        drivers = firebaseDatabase.getReference("drivers");
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }



    /**
     * Precondition: an AppConfiguration must be stored locally, because its token authenticates
     * the driver lookup. The method returns at once, and the outcome arrives later in the
     * callbacks.
     */
    public static void sendRequestToDriver(String driverUid, String userID, Context context, LatLng lastLocation, LatLng destinationLocation,String resquestUid){
        AppConfigurationService service = new AppConfigurationService(context);
        AppConfiguration appConfiguration = service.getAppConfiguration();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", driverUid);
        // The lookup body is a JSON object with the single property "uid", for example {"uid":
        // "<driverUid>"}.
        Call<Driver> responseCall = ApiService.getCusAuthenticatedClient(context, appConfiguration.getToken()).getDriver(jsonObject);
        responseCall.enqueue(new Callback<Driver>() {
            @Override
            public void onResponse(@NonNull Call<Driver> call, @NonNull Response<Driver> response) {
                Driver driver = response.body();
                // When the lookup returns no body, nothing is sent and the caller is not told; a
                // failed lookup says that the sending failed.
                if (driver != null) {
                    // The driver's FCM token addresses the push and is also embedded in the
                    // Pickup, so the receiving side gets it along with the ride data.
                    Token token = new Token(driver.getTokenFCM());

                    Pickup pickup =  new Pickup();
                    pickup.setLastLocation(lastLocation);
                    pickup.setDestinationLocation(destinationLocation);
                    pickup.setID(userID);
                    pickup.setResquestUid(resquestUid);
                    pickup.setToken(token);

                    // The Pickup carries the client's current and destination positions, the user
                    // id and the request uid. Gson turns it into the JSON text used as the body of
                    // a Notification tagged "requete.course".
                    String json = new Gson().toJson(pickup);

                    final Notification data =
                            new Notification("requete.course", json);
                    // Sender pairs the target token with the Notification for the FCM send call.
                    Sender sender = new Sender(token.getToken(), data);
                    ApiService.getFCMService()
                            .sendMessage(sender)
                            .enqueue(new Callback<FCMResponse>() {
                                @Override
                                public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                                    // A success count of 1 means the single target accepted the
                                    // message; an error status (no body) counts as a failure.
                                    if(response.body() != null && response.body().success == 1)
                                    {
                                        Message.message(context, Messages.REQUEST_SUCCESS);
                                        // The Pickup object is attached only after a confirmed
                                        // send. EventBus subscribers then receive the same request
                                        // data as the driver, as an object instead of JSON.
                                        data.setPickup(pickup);
                                        EventBus.getDefault().post(data);
                                    }
                                    else {
                                        Message.messageError(context, Errors.SENT_FAILED);
                                    }
                                }

                                @Override
                                public void onFailure(Call<FCMResponse> call, Throwable t) {
                                    // A transport failure of the push is only logged. The user
                                    // sees no message, unlike when the driver lookup fails.
                                    Log.d("ERROR", t.getMessage());
                                }
                            });
                }
            }

            @Override
            public void onFailure(@NonNull Call<Driver> call, @NonNull Throwable t) {
                Message.messageError(context, Errors.SENT_FAILED);
            }
        });

    }

    /**
     * Follows the same flow as sendRequestToDriver, but the driver is looked up through
     * getDriverActif, so the push goes out only when that endpoint returns a driver. When it
     * returns no body, nothing is sent and nothing is shown.
     */
    public static void sendRequestToActifDriver(String driverUid, String userID, Context context, LatLng lastLocation, LatLng destinationLocation,String resquestUid){
        AppConfigurationService service = new AppConfigurationService(context);
        AppConfiguration appConfiguration = service.getAppConfiguration();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", driverUid);
        Call<Driver> responseCall = ApiService.getCusAuthenticatedClient(context, appConfiguration.getToken()).getDriverActif(jsonObject);
        responseCall.enqueue(new Callback<Driver>() {
            @Override
            public void onResponse(@NonNull Call<Driver> call, @NonNull Response<Driver> response) {
                Driver driver = response.body();
                if (driver != null) {
                    Token token = new Token(driver.getTokenFCM());

                    Pickup pickup =  new Pickup();
                    pickup.setLastLocation(lastLocation);
                    pickup.setDestinationLocation(destinationLocation);
                    pickup.setID(userID);
                    pickup.setResquestUid(resquestUid);
                    pickup.setToken(token);

                    String json = new Gson().toJson(pickup);

                    final Notification data =
                            new Notification("requete.course", json);
                    Sender sender = new Sender(token.getToken(), data);
                    ApiService.getFCMService()
                            .sendMessage(sender)
                            .enqueue(new Callback<FCMResponse>() {
                                @Override
                                public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                                    if(response.body() != null && response.body().success == 1)
                                    {
                                        Message.message(context, Messages.REQUEST_SUCCESS);
                                        data.setPickup(pickup);
                                        EventBus.getDefault().post(data);
                                    }
                                    else {
                                        Message.messageError(context, Errors.SENT_FAILED);
                                    }
                                }

                                @Override
                                public void onFailure(Call<FCMResponse> call, Throwable t) {
                                    Log.d("ERROR", t.getMessage());
                                }
                            });
                }
            }

            @Override
            public void onFailure(@NonNull Call<Driver> call, @NonNull Throwable t) {
                Message.messageError(context, Errors.SENT_FAILED);
            }
        });
    }

    /**
     * Sends a "requete.annulee" push for an existing request. The Pickup holds only the user id,
     * the request uid and the driver token, with no positions.
     */
    public static void sendRequestAnnulerToDriver(String driverUid, String userID, Context context, String resquestUid){
        System.out.println("driver uid "+driverUid);
        AppConfigurationService service = new AppConfigurationService(context);

        AppConfiguration appConfiguration = service.getAppConfiguration();

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("uid", driverUid);




        // Looks up the driver through getDriver, as sendRequestToDriver does, rather than
        // getDriverActif.
        Call<Driver> responseCall = ApiService.getCusAuthenticatedClient(context, appConfiguration.getToken()).getDriver(jsonObject);
        responseCall.enqueue(new Callback<Driver>() {
            @Override
            public void onResponse(Call<Driver> call, Response<Driver> response) {
                Driver driver = response.body();
                if (driver != null) {
                    Token token = new Token(driver.getTokenFCM());
                    Pickup pickup =  new Pickup();
                    pickup.setID(userID);
                    pickup.setResquestUid(resquestUid);
                    pickup.setToken(token);
                    String json = new Gson().toJson(pickup);
                    final Notification data =  new Notification("requete.annulee", json);
                    Sender sender = new Sender(token.getToken(), data);
                    ApiService.getFCMService()
                            .sendMessage(sender)
                            .enqueue(new Callback<FCMResponse>() {
                                @Override
                                public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                                    if(response.body() != null && response.body().success == 1)
                                    {
                                        Message.message(context, Messages.REQUEST_SUCCESS);
                                        // On success the Pickup is attached, but the Notification
                                        // is not posted on the EventBus, so the success message is
                                        // the only local sign of the cancel.
                                        data.setPickup(pickup);

                                    }
                                    else {
                                        Message.messageError(context, Errors.SENT_FAILED);
                                    }
                                }

                                @Override
                                public void onFailure(Call<FCMResponse> call, Throwable t) {
                                    Log.d("ERROR", t.getMessage());
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<Driver> call, Throwable t) {
                Message.messageError(context, Errors.SENT_FAILED);
            }
        });
    }

}
