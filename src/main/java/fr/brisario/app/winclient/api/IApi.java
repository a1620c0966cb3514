/*
 * Retrofit interface in which each method maps one back-end endpoint, by POST with a body or by
 * GET without one, and returns a Call that the caller executes or enqueues. Most bodies are Gson
 * JsonObjects. The responses are parsed by the converter of the Retrofit instance that creates the
 * interface.
 */
package fr.brisario.app.winclient.api;

import com.google.gson.JsonObject;

import java.util.List;

import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.Configuration;
import fr.brisario.app.winclient.entite.Driver;
import fr.brisario.app.winclient.entite.Pricing;
import fr.brisario.app.winclient.entite.Request;
import fr.brisario.app.winclient.entite.Ride;
import fr.brisario.app.winclient.utils.StRepCompte;
import fr.brisario.app.winclient.utils.StRepConnexion;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Calls of the app's back end, relative to the "backend" server address.
 */
public interface IApi {

    @POST("verifierCompte")
    Call<StRepCompte> verifierCompte(@Body JsonObject body);

    /**
     * The body is a raw OkHttp RequestBody, which Retrofit sends as given, without Gson
     * conversion.
     */
    @POST("connexion")
    Call<StRepConnexion> connexion(@Body RequestBody body);

    @POST("creerCompte")
    Call<StRepCompte> creerCompte(@Body JsonObject body);

    @POST("sendMail")
    Call<StRepCompte> sendMail(@Body JsonObject body);

    /**
     * No body is sent, so this call can only identify the client through headers added by the HTTP
     * client.
     */
    @GET("getUser")
    Call<Client> getUser();

    @POST("profil")
    Call<StRepCompte> profil(@Body JsonObject body);

    @POST("updateTokenFCM")
    Call<StRepCompte> updateTokenFCM(@Body JsonObject body);

    @POST("getRequestEncours")
    Call<Request> getRequestEncours(@Body JsonObject body);

    @GET("getInfosWinn")
    Call<Configuration> getInfosWinn();

    @POST("requeteAsk")
    Call<StRepCompte> requeteAsk(@Body JsonObject body);

    @POST("getTarif")
    Call<Pricing> getTarif(@Body JsonObject body);

    /**
     * Returns a JSON array, parsed into a list of Ride.
     */
    @POST("listerPortemonaie")
    Call<List<Ride>> listerPortemonaie(@Body JsonObject body);

    @POST("getDriver")
    Call<Driver> getDriver(@Body JsonObject body);

    @POST("getDriverActif")
    Call<Driver> getDriverActif(@Body JsonObject body);
}
