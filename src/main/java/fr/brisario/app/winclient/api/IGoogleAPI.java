package fr.brisario.app.winclient.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Route service; a relative url resolves against the "directions" server address.
 */
public interface IGoogleAPI {

    @GET
    Call<String> getPath(@Url String url);
}
