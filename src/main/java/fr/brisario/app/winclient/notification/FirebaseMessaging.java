/*
 * Handles incoming push messages for the client app. It reads the "title" entry of the message
 * data as an event name and reacts to each event: a system notification is shown through
 * showNotification, followed by an EventBus post, a write to static MobileConstantes fields, or
 * the start of MainActivity or RateActivity, depending on the event. The "body" entry is parsed
 * into the notificationData field before the dispatch, and the accepted-ride and end-of-ride
 * branches read their ride and driver ids from that field. New messaging tokens are saved locally
 * through SharedPrefManager.
 */
package fr.brisario.app.winclient.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.activity.MainActivity;
import fr.brisario.app.winclient.activity.RateActivity;
import fr.brisario.app.winclient.entite.Pickup;
import fr.brisario.app.winclient.utils.MobileConstantes;
import fr.brisario.app.winclient.utils.Notification;
import fr.brisario.app.winclient.utils.NotificationData;
import fr.brisario.app.winclient.utils.Token;

import org.greenrobot.eventbus.EventBus;

public class FirebaseMessaging extends FirebaseMessagingService {

    /**
     * Holds the body of the last message that parsed. It is replaced only when parsing throws no
     * exception; otherwise it keeps an earlier message's values, or the empty instance on first
     * use.
     */
    NotificationData notificationData = new NotificationData();

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {

        if (message != null){
            try
            {
                // The "body" entry is JSON text mapped onto NotificationData. An exception here is
                // swallowed, so the dispatch on "title" below still runs.
                notificationData = new Gson().fromJson(message.getData().get("body"),NotificationData.class);
            }catch (Exception e)
            {
            }
        }

        //if requete refusée par le chauffeur
        if ("requete.refusee".equals(message.getData().get("title"))){

            showNotification("Course rejetté", "Désolé, le chauffeur a rejetté la course");

            EventBus.getDefault().post(new Notification("requete.refusee"));//Pour changer l'interface UI coter home client

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                }
            });


        }
        //if requete annulée par le chauffeur
        else if ("requete.annulee".equals(message.getData().get("title"))){

            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service, which has no
            // task of its own. FLAG_ACTIVITY_CLEAR_TASK removes the activities already in that
            // task, so MainActivity starts fresh.
            Intent dialogIntent = new  Intent(getBaseContext(), MainActivity.class);

            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);


            // These static fields are written before MainActivity starts, so code running later in
            // the process can read the cancel text. Clearing REQUEST_EN_COURS_UID drops the id of
            // the current request.
            MobileConstantes.REMOTE_MESSAGE_TITLE = "Course annulée";
            MobileConstantes.REMOTE_MESSAGE_BODY = "Desolé, le chauffeur a annulé la course";

            MobileConstantes.REQUEST_EN_COURS_UID =null;

            showNotification("Course annulée", "Désolé, le chauffeur a annulé la course");

            startActivity(dialogIntent);
        }

        //If requêtes accepté
        else if ("requete.acceptee".equals(message.getData().get("title"))){
            // Builds a Pickup from the parsed body, with courseUID as the request uid and riderID
            // as the pickup ID. It is posted on the EventBus inside a Notification tagged
            // "requete.acceptee".
            showNotification("Course accepté", "Le chauffeur a accepté la course");

            Notification notification = new Notification("requete.acceptee");
            Pickup pickup = new Pickup();
            pickup.setResquestUid(notificationData.getCourseUID());
            pickup.setID(notificationData.getRiderID());
            pickup.setResquestUid(notificationData.getCourseUID());
            notification.setPickup(pickup);
            EventBus.getDefault().post(notification);
        }

        //if chauffeur est arivé
        else if ("requete.arrivee".equals(message.getData().get("title"))){

            showNotification("Chauffeur est là", "votre chauffeur est là");

            // The event is posted as the plain String "requete.arrivee" rather than as a
            // Notification, so it reaches subscribers of String events.
            MobileConstantes.REQUETE_MESSAGE_USER = "votre chauffeur est là";
            try {
                EventBus.getDefault().post("requete.arrivee");
            }catch (Exception e)
            {

            }
        }

        //if Fin de course
        else if ("requete.fin.course".equals(message.getData().get("title"))){

            showNotification("Fin de course", "Merci pour votre course");

            // Ending the ride clears the current request id, then opens the rating screen with the
            // raw body.
            MobileConstantes.REQUEST_EN_COURS_UID = null;
            openRateActivity(message.getData().get("body"));


        }
        //if  Course commencée
        else if ("requete.course.commencee".equals(message.getData().get("title"))){
            showNotification("Debut de la course", "Votre course est en cours !");
            Notification notification = new Notification("requete.course.commencee");
            // Here the whole body is parsed directly as a Pickup rather than read from
            // notificationData.
            Pickup pickup = new Gson().fromJson(message.getData().get("body"), Pickup.class);
            notification.setPickup(pickup);
            EventBus.getDefault().post(notification);
        }
        else if(message.getData().get("title") != null) {

            // Any other non-null title counts as a generic message: its title and body are kept in
            // MobileConstantes, and the title becomes the notification text under the fixed
            // heading "WINN". A message with no title gets only the body parse above.
            MobileConstantes.REMOTE_MESSAGE_TITLE = message.getData().get("title");
            MobileConstantes.REMOTE_MESSAGE_BODY = message.getData().get("body");

            showNotification("WINN", message.getData().get("title"));

        }

    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The new token is only stored locally here.
        storeToken(token);
    }



    private void storeToken(String token) {
        SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token);


    }

    /**
     * Writes the token as tokens_client/<uid> in the Realtime Database, keyed by the signed-in
     * user's uid. When no user is signed in, nothing is written.
     */
    private void updateTokenToServer(String newToken) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference tokens = db.getReference("tokens_client");
        Token token = new Token(newToken);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() != null)
        {
            tokens.child(auth.getUid()).setValue(token);
        }

    }

    private void openRateActivity(String body)
    {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from the service. The
        // driver and course ids come from notificationData as it stood after the parse at the top
        // of onMessageReceived.
        Intent dialogIntent = new Intent(this, RateActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra("",body);
        dialogIntent.putExtra("driverID", notificationData.getDriverID());
        dialogIntent.putExtra("courseUID", notificationData.getCourseUID());
        startActivity(dialogIntent);
    }

    private void showNotification(String title, String body)
    {
        try {
            // From Android 8.0 (API 26) a notification must belong to a channel, so the "ARRIVED"
            // channel is created first. Creating it again with the same id only updates its name
            // and description, here set to the current title and body.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("ARRIVED", title, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(body);

                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Tapping the notification relaunches MainActivity in a new, cleared task. With
            // request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one PendingIntent,
            // which is updated rather than duplicated.
            PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), "ARRIVED");
            builder.setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.client)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setChannelId("ARRIVED");
            NotificationManager notificationManager = ((NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE));
            // The fixed id 1 makes each new notification replace the previous one, so only the
            // latest ride event stays visible. Any exception while building or posting is
            // swallowed.
            notificationManager.notify(1, builder.build());
        } catch (Exception e) {
        }

    }

}
