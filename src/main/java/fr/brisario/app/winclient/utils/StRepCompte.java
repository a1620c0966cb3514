package fr.brisario.app.winclient.utils;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of the account calls: an error flag and a message (for requeteAsk, the new
 * request id).
 */
public class StRepCompte {

    @SerializedName("error")
    private Boolean error;

    @SerializedName("message")
    private String message;

    public Boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
