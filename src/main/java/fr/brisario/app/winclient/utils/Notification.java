package fr.brisario.app.winclient.utils;

import fr.brisario.app.winclient.entite.Pickup;

/**
 * A push message (title = event name, body = text or JSON), also posted on the EventBus with the
 * pickup it concerns.
 */
public class Notification {

    public String title;

    public String body;

    private Pickup pickup;

    public Notification() {
    }

    public Notification(String title) {
        this.title = title;
    }

    public Notification(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public Pickup getPickup() {
        return pickup;
    }

    public void setPickup(Pickup pickup) {
        this.pickup = pickup;
    }
}
