/*
 * Body of a push request for Gson: target, payload and Android priority. Null fields are left out,
 * since Gson skips nulls by default.
 */
package fr.brisario.app.winclient.utils;

import com.google.gson.annotations.SerializedName;

public class Sender {

    public String to;
    /**
     * Written under the JSON key "data", not "notification".
     */
    @SerializedName("data")
    public Notification notification;
    /**
     * Written under the JSON key "android".
     */
    @SerializedName("android")
    public NotificationPriority notificationPriority;

    /**
     * Defaults the priority to "high".
     */
    public Sender(String to, Notification notification) {
        this.to = to;
        this.notification = notification;
        this.notificationPriority = new NotificationPriority("high");
    }

    public Sender(String to, Notification notification, NotificationPriority notificationPriority) {
        this.to = to;
        this.notification = notification;
        this.notificationPriority = notificationPriority;
    }

    public Sender() {
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public NotificationPriority getNotificationPriority() {
        return notificationPriority;
    }

    public void setNotificationPriority(NotificationPriority notificationPriority) {
        this.notificationPriority = notificationPriority;
    }
}
