/*
 * Starts StartActivity whenever this receiver gets a broadcast, without checking the intent's
 * action.
 */
package fr.brisario.app.winclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.brisario.app.winclient.activity.StartActivity;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, StartActivity.class);
        // Needed because a receiver's context has no activity task.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
    }
}
