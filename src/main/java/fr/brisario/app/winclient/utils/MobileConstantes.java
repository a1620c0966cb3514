/*
 * Holds the shared Firebase node names and request status strings, plus public mutable static
 * fields that serve as process-wide state: current coordinates, a session key map, the pending
 * request id, notification text and the current client. Any class can read or overwrite the
 * mutable fields at any time, and nothing here orders or guards those writes.
 */
package fr.brisario.app.winclient.utils;

import android.util.ArrayMap;

import fr.brisario.app.winclient.entite.Client;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MobileConstantes {

    public static final String FIREBASE_DB_TOKEN_DRIVER = "tokens_driver";

    public static final String FIREBASE_DB_TOKEN_CLIENT = "tokens_client";
    public static final String FIREBASE_DB_DRIVER = "drivers";
    public static final String FIREBASE_DB_CLIENT = "clients";
    /**
     * Same value as FIREBASE_DB_DRIVER, so both constants name one node.
     */
    public static final String FIREBASE_DB_RATE_DRIVER = "drivers";
    public static final String FIREBASE_DB_RATE_DETAIL = "rates_detail";
    public static final String FIREBASE_DB_REQUETE = "requetes";
    public static final String FIREBASE_DB_COURSES = "courses";

    public static final String FIREBASE_DB_DRIVER_GEO = "drivers_geo";
    public static final String FIREBASE_DB_DRIVER_AVAILABLE = "drivers_available";

    /**
     * Pattern with no separators, giving 14 digits: day, month, year, hours, minutes, seconds.
     */
    public static final String DATE_FORMAT_HEURE_SECOND = "ddMMyyyyHHmmss";

    public static final String REQUETE_COURSE = "requete.course";
    public static final String REQUETE_ANNULEE = "requete.annulee";
    public static final String REQUETE_ACEPTEE = "requete.acceptee";
    public static final String REQUETE_REFUSEE = "requete.refusee";
    public static final String REQUETE_FIN_COURSE = "requete.fin.course";
    public static final String REQUETE_COURSE_COMMENCEE = "requete.course.commencee";
    public static final String REQUETE_ARRIVEE = "requete.arrivee";
    public static final String REQUETE_DEMANDE_PRICE = "requete.demande.price";
    public static final String CHANNEL_ID_ARRIVED = "ARRIVED";

    public static final String FIREBASE_DB_REQUETE_GEO = "requetes_geo";


    public static final String CODE_PAYS = "DZ";
    public static final String DEVISE_PAYS = "DZ";

    public static final Double DEFAULT_LAT = 51.0704;
    public static final Double DEFAULT_LNG = -104.957;
    /**
     * Mutable and unrelated to the rates MobileUtils.formulaPrice reads, so changing these does
     * not alter that formula.
     */
    public static double BASE_FIRE = 100;
    public static double TIME_RATE = 25;
    public static double DISTANCE_RATE = 53;
    /**
     * Null until assigned; unboxing them earlier throws NullPointerException.
     */
    public static Double CURRENT_LAT;
    public static Double CURRENT_LNG;

    /**
     * Android ArrayMap is not synchronized, so concurrent writers must coordinate.
     */
    public static Map<String, String> APPLICATION_SESSION_KEY = new ArrayMap<>();

    public static String REMOTE_MESSAGE_TITLE = "";
    public static String REMOTE_MESSAGE_BODY = "";

    public static String REQUEST_EN_COURS_UID = null;
    /**
     * Arrays.asList() with no arguments gives a fixed-size empty list; add throws
     * UnsupportedOperationException, so callers must assign a new list instead.
     */
    public static List<String> UPDATE_QUERY_UTILS = Arrays.asList();
    public static String REQUETE_MESSAGE_USER = "";


    /**
     * Created empty at class load, so it is never null unless reassigned.
     */
    public static Client CLIENT_COURANT = new Client();
}
