package fr.brisario.app.winclient.utils;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Checks of the form fields and display of their errors.
 */
public class FormValidationUtils {

    /**
     * Removes the error shown on each field.
     */
    public static void clearErrors(EditText... fields) {
        for (EditText field : fields) {
            field.setError(null);
        }
    }

    /**
     * True when the field is empty or holds only spaces.
     */
    public static boolean isBlank(EditText field) {
        return field.getText().toString().trim().isEmpty();
    }

    /**
     * Shows the message on the layout when one is given, else on the field itself.
     */
    public static void setError(TextInputLayout layout, EditText field, String message) {
        if (layout == null) {
            field.setError(message);
        } else {
            layout.setError(message);
        }
    }
}
