package fr.brisario.app.winclient.utils;

import com.google.gson.annotations.SerializedName;

/**
 * Android delivery priority of a push message ("high"), sent under "android".
 */
public class NotificationPriority {

    @SerializedName("priority")
    private String priority;

    public NotificationPriority(String priority) {
        this.priority = priority;
    }
}
