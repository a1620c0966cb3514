package fr.brisario.app.winclient.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.app.AppController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Messages to the user, date formats, the ride price and the welcome mail.
 */
public class MobileFonctionUtils {

    /**
     * Shows an error in a Snackbar on the view, or in a Toast when there is no view.
     */
    public static void affichierErreur(View view, String message) {
        afficher(view, message);
    }

    /**
     * Shows an error in a Toast.
     */
    public static void affichierErreur(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows an information in a Snackbar on the view, or in a Toast when there is no view.
     */
    public static void affichierInFos(View view, String message) {
        afficher(view, message);
    }

    private static void afficher(View view, String message) {
        if (view == null) {
            affichierErreur(AppController.getInstance(), message);
        } else {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The date in the format MobileConstantes.DATE_FORMAT_HEURE_SECOND.
     */
    public static String getStringFromDate(Date date) {
        return new SimpleDateFormat(MobileConstantes.DATE_FORMAT_HEURE_SECOND, Locale.FRANCE).format(date);
    }

    /**
     * The hour of the date as "HH:mm".
     */
    public static String getTimeFromDate(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.FRANCE).format(date);
    }

    /**
     * Price of a ride with the tariff stored in MobileConstantes: base plus distance and time charges.
     */
    public static double formulaPrice(double km, double min) {
        return MobileConstantes.BASE_FIRE + MobileConstantes.DISTANCE_RATE * km + MobileConstantes.TIME_RATE * min;
    }

    /**
     * Kilometres of a route's distance text: "12.4 km" gives 12.4, and a short trip in metres,
     * "850 m", gives 0.85.
     */
    public static double kmFromText(String text) {
        double number = Double.parseDouble(text.replaceAll("[^0-9\\\\.]+", ""));
        return text.contains("km") ? number : number / 1000;
    }

    /**
     * Minutes of a route's duration text, each number by its unit: "1 hour 5 mins" gives 65.
     */
    public static double minutesFromText(String text) {
        double minutes = 0;
        Matcher part = Pattern.compile("(\\d+) (day|hour|min)").matcher(text);
        while (part.find()) {
            minutes += Integer.parseInt(part.group(1))
                    * ("day".equals(part.group(2)) ? 1440 : "hour".equals(part.group(2)) ? 60 : 1);
        }
        return minutes;
    }

    /**
     * Sends a mail through the back end; the result is not used.
     */
    public static void sendMail(String from, String to, String subject, String html) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        jsonObject.addProperty("subject", subject);
        jsonObject.addProperty("html", html);

        ApiService.getSimpleClient().sendMail(jsonObject).enqueue(new Callback<StRepCompte>() {
            @Override
            public void onResponse(Call<StRepCompte> call, Response<StRepCompte> response) {
            }

            @Override
            public void onFailure(Call<StRepCompte> call, Throwable t) {
            }
        });
    }
}
