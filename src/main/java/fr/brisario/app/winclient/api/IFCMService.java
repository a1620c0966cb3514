package fr.brisario.app.winclient.api;

import fr.brisario.app.winclient.utils.FCMResponse;
import fr.brisario.app.winclient.utils.Sender;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Push message sending, relative to the "fcm" server address.
 */
public interface IFCMService {

    @POST("fcm/send")
    Call<FCMResponse> sendMessage(@Body Sender body);
}
