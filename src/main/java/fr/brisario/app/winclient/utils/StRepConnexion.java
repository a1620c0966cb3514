package fr.brisario.app.winclient.utils;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of the login call: an error flag and the session tokens.
 */
public class StRepConnexion {

    @SerializedName("error")
    private boolean error;

    @SerializedName("token")
    private String token;

    @SerializedName("refresh_token")
    private String refreshToken;

    public boolean isError() {
        return error;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
