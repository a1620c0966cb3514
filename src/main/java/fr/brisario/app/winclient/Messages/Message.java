package fr.brisario.app.winclient.Messages;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short text to the user as a Toast.
 */
public class Message {

    public static void message(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as message, left on screen longer.
     */
    public static void messageError(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
