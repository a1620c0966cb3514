package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Stand-in for SpotsDialog (dmax.dialog; the served 0.7 has no Builder): a plain waiting dialog,
 * its message ("Chargement ..." when none is given, so that a later setMessage shows) above a
 * spinner.
 */
public class SpotsDialog extends AlertDialog {

    private SpotsDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setView(new ProgressBar(context));
    }

    /**
     * Builds a SpotsDialog.
     */
    public static class Builder {

        private Context context;
        private String message = "Chargement ...";

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialog build() {
            return new SpotsDialog(context, message);
        }
    }
}
