/*
 * Stand-in for the app's servers: the back end (accounts, rides, tariffs, photo upload, mail),
 * the push sending service (fcm/send) and the route service (Directions JSON). One local HTTP
 * server in the same process, state in memory.
 */
package server;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.Configuration;
import fr.brisario.app.winclient.entite.Driver;
import fr.brisario.app.winclient.entite.Pricing;
import fr.brisario.app.winclient.entite.Request;
import fr.brisario.app.winclient.entite.Ride;
import fr.brisario.app.winclient.utils.FCMResponse;
import fr.brisario.app.winclient.utils.Sender;

public class BackendStandIn {

    /** Average speed of the route service, km/h. */
    private static final double AVERAGE_SPEED_KMH = 40;

    private final Gson gson = new Gson();
    private HttpServer http;
    private String baseUrl;

    private final List<Client> clients = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();   // client uid -> password
    private final Map<String, String> sessions = new HashMap<>();    // token -> client uid
    private final Map<String, String> pushTokens = new HashMap<>();  // client uid -> push token
    private final Map<String, Driver> drivers = new HashMap<>();     // driver uid -> driver
    private final List<Pricing> tariffs = new ArrayList<>();
    private Configuration sos;
    private final Map<String, List<Ride>> rides = new HashMap<>();   // client uid -> past rides
    private final Map<String, Request> ridesInProgress = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<JsonObject> mails = new ArrayList<>();
    private final List<Sender> pushes = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();      // file name -> bytes

    /** Starts on a free local port; returns the base URL, e.g. "http://127.0.0.1:41234/". */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** Points the app's four server addresses ("server_settings" preferences) at this server. */
    public void writeSettings(Context context) {
        context.getSharedPreferences("server_settings", Context.MODE_PRIVATE).edit()
                .putString("backend", baseUrl + "app/")
                .putString("fcm", baseUrl)
                .putString("directions", baseUrl)
                .putString("media", baseUrl + "client/image/")
                .commit();
    }

    // ---- data the driver side provides ----

    public synchronized void addDriver(String uid, Driver driver, String pushToken, boolean active) {
        driver.setTokenFCM(pushToken);
        driver.setActif(active);
        drivers.put(uid, driver);
    }

    public synchronized void addTariff(Pricing pricing) {
        tariffs.add(pricing);
    }

    public synchronized void setSos(String number) {
        sos = new Configuration("sos", "cle.service.appel.sos", "Appel SOS", number);
    }

    public synchronized void addRide(String clientUid, Ride ride) {
        if (!rides.containsKey(clientUid)) {
            rides.put(clientUid, new ArrayList<Ride>());
        }
        rides.get(clientUid).add(ride);
    }

    /** A null request ends the ride in progress. */
    public synchronized void setRideInProgress(String clientUid, Request request) {
        ridesInProgress.put(clientUid, request);
    }

    // ---- what was recorded ----

    public synchronized Client getClientByPhone(String phone) {
        return findByPhone(phone);
    }

    public synchronized String getPushToken(String clientUid) {
        return pushTokens.get(clientUid);
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<JsonObject> getMails() {
        return new ArrayList<>(mails);
    }

    public synchronized List<Sender> getPushes() {
        return new ArrayList<>(pushes);
    }

    public synchronized byte[] getImage(String name) {
        return images.get(name);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/app/image/") || path.startsWith("/client/image/")) {
                byte[] image = images.get(path.substring(path.lastIndexOf('/') + 1));
                if (image == null) {
                    send(ex, 404, "text/plain", "Image introuvable");
                } else {
                    send(ex, 200, "image/jpeg", image);
                }
            } else if (path.equals("/app/sendprofil.php")) {
                upload(ex, body);
            } else if (path.equals("/fcm/send")) {
                json(ex, push(gson.fromJson(new String(body, StandardCharsets.UTF_8), Sender.class)));
            } else if (path.equals("/maps/api/directions/json")) {
                json(ex, route(query(ex.getRequestURI().getRawQuery())));
            } else if (path.startsWith("/app/")) {
                String text = new String(body, StandardCharsets.UTF_8);
                backend(ex, path.substring(5), text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject());
            } else {
                send(ex, 404, "text/plain", "Introuvable");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void backend(HttpExchange ex, String call, JsonObject in) throws IOException {
        switch (call) {
            case "verifierCompte":
                json(ex, rep(findByPhone(text(in, "phone")) != null, null));
                return;
            case "creerCompte":
                json(ex, creerCompte(in));
                return;
            case "connexion":
                json(ex, connexion(in));
                return;
            case "sendMail":
                mails.add(in);
                json(ex, rep(false, "Mail envoyé"));
                return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Client client = auth == null ? null : findByUid(sessions.get(auth.replaceFirst("^Bearer ", "")));
        if (client == null) {
            send(ex, 401, "text/plain", "Non autorisé");
            return;
        }
        Object out;
        switch (call) {
            case "getUser":
                out = client;
                break;
            case "profil":
                client.setEmail(text(in, "email"));
                client.setPhone(normalize(text(in, "phone")));
                client.setNom(text(in, "name"));
                client.setPrenom(text(in, "lastname"));
                client.setAdresse(text(in, "address"));
                out = rep(false, "Profil mis à jour");
                break;
            case "updateTokenFCM":
                pushTokens.put(client.getUid(), text(in, "token_fcm"));
                out = rep(false, "Token enregistré");
                break;
            case "getRequestEncours":
                out = ridesInProgress.get(text(in, "uid_client"));
                break;
            case "getInfosWinn":
                out = sos;
                break;
            case "requeteAsk":
                out = requeteAsk(in);
                break;
            case "getTarif":
                out = tariff(text(in, "heure"));
                break;
            case "listerPortemonaie":
                List<Ride> list = rides.get(text(in, "uid_client"));
                out = list == null ? new ArrayList<Ride>() : list;
                break;
            case "getDriver":
                out = drivers.get(text(in, "uid"));
                break;
            case "getDriverActif":
                Driver driver = drivers.get(text(in, "uid"));
                out = driver != null && driver.isActif() ? driver : null;
                break;
            default:
                send(ex, 404, "text/plain", "Introuvable");
                return;
        }
        json(ex, out);
    }

    private JsonObject creerCompte(JsonObject in) {
        String phone = normalize(text(in, "phone"));
        if (phone == null || phone.isEmpty() || findByPhone(phone) != null) {
            return rep(true, "Un compte existe déjà avec ce numéro !");
        }
        Client client = new Client();
        client.setUid(UUID.randomUUID().toString());
        client.setIdOnLine(String.valueOf(clients.size() + 1));
        client.setEmail(text(in, "email"));
        client.setNom(text(in, "name"));
        client.setPrenom(text(in, "lastname"));
        client.setPhone(phone);
        client.setComplete(false);
        clients.add(client);
        passwords.put(client.getUid(), text(in, "password"));
        return rep(false, "Compte créé");
    }

    private JsonObject connexion(JsonObject in) {
        Client client = findByPhone(text(in, "username"));
        JsonObject out = new JsonObject();
        if (client == null || !String.valueOf(text(in, "password")).equals(passwords.get(client.getUid()))) {
            out.addProperty("error", true);
            return out;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, client.getUid());
        out.addProperty("error", false);
        out.addProperty("token", token);
        out.addProperty("refresh_token", UUID.randomUUID().toString());
        return out;
    }

    /** Stores the ride request; the answer's message is its new id. */
    private JsonObject requeteAsk(JsonObject in) {
        Client client = null;
        for (Client c : clients) {
            if (c.getIdOnLine().equals(text(in, "id_client"))) {
                client = c;
            }
        }
        if (client == null) {
            return rep(true, "Client inconnu");
        }
        Request request = new Request();
        request.setUid(UUID.randomUUID().toString());
        request.setStatus(text(in, "statut"));
        request.setStartingPointUid(text(in, "debutCoord"));
        request.setArrivalPointUid(text(in, "finCoord"));
        request.setClientUid(client.getUid());
        request.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).format(new Date()));
        requests.add(request);
        return rep(false, request.getUid());
    }

    /** The tariff whose [start, end) time range holds the hour; a range may cross midnight. */
    private Pricing tariff(String heure) {
        int t = minutes(heure);
        for (Pricing p : tariffs) {
            int s = minutes(p.getStartTime());
            int e = minutes(p.getEndTime());
            if (s < e ? (t >= s && t < e) : (t >= s || t < e)) {
                return p;
            }
        }
        return null;
    }

    private FCMResponse push(Sender sender) {
        // Unlike Firebase Cloud Messaging, nothing is delivered and the Authorization header is
        // not checked. The message is only recorded for getPushes. Success is 1 only when "to"
        // equals a token a client registered through updateTokenFCM or a driver token given to
        // addDriver. Any other address, a topic such as "/topics/..." included, counts as one
        // failure.
        pushes.add(sender);
        boolean known = sender.getTo() != null && pushTokens.containsValue(sender.getTo());
        for (Driver d : drivers.values()) {
            known = known || sender.getTo() != null && sender.getTo().equals(d.getTokenFCM());
        }
        FCMResponse response = new FCMResponse();
        response.success = known ? 1 : 0;
        response.failure = known ? 0 : 1;
        return response;
    }

    /** Directions answer for "lat,lng" origin and destination: great-circle distance, fixed speed. */
    private JsonObject route(Map<String, String> q) {
        // Unlike the Directions service, no roads are used, and the key, travel mode and other
        // query parameters are ignored. The leg's distance is the haversine great-circle distance
        // on a 6371 km sphere. Its duration is that distance at 40 km/h, at least one minute. For
        // example, 20 km gives round(20 / 40 * 60) = 30 min, written "30 mins" with value 1800 and
        // distance "20.0 km" with value 20000. 70 km gives 105 min, written "1 hour 45 mins".
        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        out.add("routes", routes);
        double[] from = latLng(q.get("origin"));
        double[] to = latLng(q.get("destination"));
        // The real service also accepts addresses and place names. Here anything that is not two
        // comma-separated numbers gives status NOT_FOUND with an empty routes array.
        if (from == null || to == null) {
            out.addProperty("status", "NOT_FOUND");
            return out;
        }
        double la1 = Math.toRadians(from[0]), la2 = Math.toRadians(to[0]);
        double dLat = la2 - la1, dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        double km = 2 * 6371 * Math.asin(Math.sqrt(h));
        long min = Math.max(1, Math.round(km / AVERAGE_SPEED_KMH * 60));

        // Texts as the route service writes them: "850 m" under a kilometre, "1 hour 5 mins".
        long hours = min / 60;
        String minutes = min % 60 == 0 && hours > 0 ? "" : min % 60 + (min % 60 == 1 ? " min" : " mins");
        String duration = hours == 0 ? minutes
                : (hours + (hours == 1 ? " hour" : " hours") + (minutes.isEmpty() ? "" : " " + minutes));
        JsonObject leg = new JsonObject();
        leg.add("distance", textValue(km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km),
                Math.round(km * 1000)));
        leg.add("duration", textValue(duration, min * 60));
        leg.addProperty("start_address", q.get("origin"));
        leg.addProperty("end_address", q.get("destination"));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        routes.add(route);
        out.addProperty("status", "OK");
        return out;
    }

    /** Multipart photo upload: "image" file part and "uid_client" text part. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 keeps one char per byte, so the image bytes survive the split.
        Map<String, byte[]> parts = new HashMap<>();
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find()) {
                parts.put(m.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        Client client = parts.containsKey("uid_client")
                ? findByUid(new String(parts.get("uid_client"), StandardCharsets.UTF_8)) : null;
        if (client == null || !parts.containsKey("image")) {
            send(ex, 400, "text/plain", "Photo refusée");
            return;
        }
        images.put(client.getUid() + ".jpg", parts.get("image"));
        client.setAvatarUrl(client.getUid() + ".jpg");
        client.setComplete(true);
        send(ex, 200, "text/plain; charset=UTF-8", "Photo enregistrée");
    }

    // ---- helpers ----

    private Client findByPhone(String phone) {
        for (Client c : clients) {
            if (c.getPhone() != null && c.getPhone().equals(normalize(phone))) {
                return c;
            }
        }
        return null;
    }

    private Client findByUid(String uid) {
        for (Client c : clients) {
            if (c.getUid().equals(uid)) {
                return c;
            }
        }
        return null;
    }

    /** Phone numbers compare without their spaces. */
    private static String normalize(String phone) {
        return phone == null ? null : phone.replaceAll("\\s+", "");
    }

    private static String text(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
    }

    /** StRepCompte answer. */
    private static JsonObject rep(boolean error, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        out.addProperty("message", message);
        return out;
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject out = new JsonObject();
        out.addProperty("text", text);
        out.addProperty("value", value);
        return out;
    }

    /** "HH:mm" (or "HH:mm:ss") to minutes of the day. */
    private static int minutes(String time) {
        String[] p = time.trim().split("\\D+");
        return Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
    }

    private static double[] latLng(String text) {
        try {
            String[] p = text.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return q;
    }

    private void json(HttpExchange ex, Object out) throws IOException {
        if (out == null) {
            ex.sendResponseHeaders(204, -1);
            return;
        }
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
    }
}
