package fr.brisario.app.winclient.entite;

/**
 * A promo code and its message for one client, read from the Firebase node "codes".
 */
public class MessageInfo {

    private String uid;
    private String clientUid;
    private String code;
    private String message;
    private String createdAt;

    public MessageInfo() {
    }

    public String getUid() {
        return uid;
    }

    public String getClientUid() {
        return clientUid;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
