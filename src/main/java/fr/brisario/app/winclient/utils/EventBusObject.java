package fr.brisario.app.winclient.utils;

/**
 * A keyed value posted on the EventBus between steps.
 */
public class EventBusObject {

    private String cle;

    private Object value;

    public EventBusObject(String cle, Object value) {
        this.cle = cle;
        this.value = value;
    }

    public String getCle() {
        return cle;
    }

    public Object getValue() {
        return value;
    }
}
